package com.nortedex.f22share;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Static helpers of the share kit: views, resources, screen size, cache folders, number formatting
 * of the workout values and bitmap decoding and scaling.
 */
public class Utils {

    /**
     * Scaling logic for decodeFile and createScaledBitmap: CROP fills the whole destination and
     * cuts the overflow off the centre of the source, FIT keeps the whole source inside the
     * destination bounds.
     */
    public static final int SCALING_LOGIC_CROP = 1;
    /**
     * Any other value samples like CROP but stretches the whole source over the whole destination.
     */
    public static final int SCALING_LOGIC_FIT = 2;

    private static final String CACHE_SHARE_IMAGE_DIR = "f22share_images";
    private static final String CACHE_FILTERS_DIR = "f22share_filters";

    /**
     * The cast happens at the call site, so a wrong target type throws ClassCastException there.
     * The result is null when no view has the id.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View view, int id) {
        return (T) view.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }

    public static int dpToPix(Context context, int dp) {
        // Rounded to the nearest pixel; 15 dp at density 1.5 is 22.5, which gives 23 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getColor(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }

    public static Drawable getDrawable(Context context, int drawableResId) {
        return ContextCompat.getDrawable(context, drawableResId);
    }

    public static Resources getResources(Context context) {
        return context.getResources();
    }

    /**
     * @return {width, height} of the whole display in pixels, system bars included.
     */
    public static int[] getRealScreenSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        // getRealSize exists from API 17. Before that, getSize gives the area available to the
        // app, which can leave out system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else {
            display.getSize(size);
        }
        return new int[]{size.x, size.y};
    }

    /**
     * Duration as a number and a unit separated by one space, the unit last (the categories shrink
     * the word after the space): "45:07 min" under an hour, "1:05:30 h" from an hour on.
     */
    public static String getDurationAsString(Context context, long durationInMillis) {
        // Truncated to whole seconds, so 59,999 ms shows as 0:59 and 3,930,000 ms as 1:05:30.
        long totalSeconds = durationInMillis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            // Locale.US keeps ASCII digits whatever the device locale.
            return String.format(Locale.US, "%d:%02d:%02d %s", hours, minutes, seconds, context.getString(R.string.category_hr));
        }
        return String.format(Locale.US, "%d:%02d %s", minutes, seconds, context.getString(R.string.category_min));
    }

    /**
     * Distance in long units (km or mi) with at most two decimals, e.g. 5.2 or 10.25.
     */
    public static String getTextForDistance(double distance) {
        // Rounds half-even with a point as separator and drops trailing zeros, so 5.20 gives "5.2"
        // and 10.0 gives "10".
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(distance);
    }

    /**
     * Metric weights keep one decimal (72.5), pounds are whole numbers (160).
     */
    public static String getWeightAsString(double weight, boolean isMetric) {
        // 72.46 gives "72.5" in metric, and 160.4 gives "160" in pounds.
        return new DecimalFormat(isMetric ? "0.#" : "0", DecimalFormatSymbols.getInstance(Locale.US)).format(weight);
    }

    public static String getRepsAsString(int reps) {
        return String.valueOf(reps);
    }

    public static String getCaloriesAsString(int calories) {
        return String.valueOf(calories);
    }

    /**
     * Folder in the cache where the generated share images are written (inside the file provider's
     * cache path).
     */
    public static File getCacheShareImageDir(Context context) {
        File dir = new File(context.getCacheDir(), CACHE_SHARE_IMAGE_DIR);
        // Creates the folder when it is missing; an existing folder is left as it is.
        dir.mkdirs();
        return dir;
    }

    /**
     * Folder in the cache for the filtered and route images the categories reuse.
     */
    public static File getFiltersCacheDirectory(Context context) {
        File dir = new File(context.getCacheDir(), CACHE_FILTERS_DIR);
        dir.mkdirs();
        return dir;
    }

    /**
     * Empties the memory cache of the image loading library, so thumbnails rewritten under the same
     * file name are loaded again. Must run on the main thread.
     */
    public static void resetImagesCacheLibrary(Context context) {
        Glide.get(context).clearMemory();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isValidArrayListAndHasValue(ArrayList<?> list) {
        return list != null && !list.isEmpty();
    }

    /**
     * @return the drawable id for a drawable name, 0 when there is none.
     */
    public static int getResourceIdForImageName(Context context, String imageName) {
        return context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
    }

    /**
     * Decodes an image file subsampled by a power of two, as little as the scaling logic allows
     * for the destination size. Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeFile(String path, int dstWidth, int dstHeight, int scalingLogic) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size. A file that cannot be decoded leaves outWidth at -1,
        // which the check below returns null for.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight, scalingLogic);
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Scales the source to the destination size by the scaling logic, then passes it through the
     * given compression and quality. Always returns a new bitmap (the source is left as it is), or
     * null for a null source.
     */
    public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, int scalingLogic,
                                           Bitmap.CompressFormat format, int quality) {
        if (src == null) {
            return null;
        }
        Rect srcRect = calculateSrcRect(src.getWidth(), src.getHeight(), dstWidth, dstHeight, scalingLogic);
        Rect dstRect = calculateDstRect(src.getWidth(), src.getHeight(), dstWidth, dstHeight, scalingLogic);
        // The bitmap takes the destination rect's size: the full destination for CROP, or possibly
        // smaller on one side for FIT.
        Bitmap scaled = Bitmap.createBitmap(dstRect.width(), dstRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaled);
        canvas.drawBitmap(src, srcRect, dstRect, new Paint(Paint.FILTER_BITMAP_FLAG));

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The round trip through the encoder makes the returned pixels carry the compression's
        // losses at the given quality.
        scaled.compress(format, quality, stream);
        Bitmap compressed = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
        // When the encoded bytes cannot be decoded, the uncompressed scaled bitmap is returned
        // instead.
        if (compressed == null) {
            return scaled;
        }
        // Only the intermediate bitmap is recycled, never src.
        scaled.recycle();
        return compressed;
    }

    /**
     * A 4000x3000 file for 1000x1000 gives 4 with FIT (by width, 4000 / 1000, decoded 1000x750)
     * and 2 with CROP (by height, 3000 / 1000 = 3, decoded 2000x1500).
     */
    private static int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight, int scalingLogic) {
        float srcAspect = (float) srcWidth / (float) srcHeight;
        float dstAspect = (float) dstWidth / (float) dstHeight;
        // FIT is bounded by the side that overflows most, CROP by the one that overflows least.
        boolean byWidth = scalingLogic == SCALING_LOGIC_FIT ? srcAspect > dstAspect : srcAspect <= dstAspect;
        // Math.max(1, ...) keeps a zero destination side from dividing by zero.
        int ratio = byWidth ? srcWidth / Math.max(1, dstWidth) : srcHeight / Math.max(1, dstHeight);
        int sampleSize = 1;
        // Takes the largest power of two not above the ratio (3 gives 2, 7 gives 4), so the
        // bounding side never decodes smaller than the destination.
        while (sampleSize * 2 <= ratio) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    private static Rect calculateSrcRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, int scalingLogic) {
        if (scalingLogic == SCALING_LOGIC_CROP) {
            float srcAspect = (float) srcWidth / (float) srcHeight;
            float dstAspect = (float) dstWidth / (float) dstHeight;
            if (srcAspect > dstAspect) {
                // A 4000x3000 source cropped for 1000x1000 keeps the centre square, x from 500 to
                // 3500 over the full height.
                int srcRectWidth = (int) (srcHeight * dstAspect);
                int srcRectLeft = (srcWidth - srcRectWidth) / 2;
                return new Rect(srcRectLeft, 0, srcRectLeft + srcRectWidth, srcHeight);
            } else {
                int srcRectHeight = (int) (srcWidth / dstAspect);
                int srcRectTop = (srcHeight - srcRectHeight) / 2;
                return new Rect(0, srcRectTop, srcWidth, srcRectTop + srcRectHeight);
            }
        }
        // FIT and any unknown logic draw the whole source.
        return new Rect(0, 0, srcWidth, srcHeight);
    }

    private static Rect calculateDstRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, int scalingLogic) {
        if (scalingLogic == SCALING_LOGIC_FIT) {
            float srcAspect = (float) srcWidth / (float) srcHeight;
            float dstAspect = (float) dstWidth / (float) dstHeight;
            if (srcAspect > dstAspect) {
                // A 4000x3000 source fitted into 1000x1000 gives 1000x750. Math.max(1, ...) keeps
                // a very wide source at least one pixel tall.
                return new Rect(0, 0, dstWidth, Math.max(1, (int) (dstWidth / srcAspect)));
            } else {
                return new Rect(0, 0, Math.max(1, (int) (dstHeight * srcAspect)), dstHeight);
            }
        }
        return new Rect(0, 0, dstWidth, dstHeight);
    }
}
