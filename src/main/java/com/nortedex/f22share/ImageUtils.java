/*
 * Static helpers that load, orient and cache bitmaps for sharing. Images read from disk are turned
 * upright from their EXIF orientation tag, either with rotation only (getResizedBitmap, which also
 * shrinks through Utils) or with rotation and mirroring (modifyOrientation). Cached images are PNG
 * files in the directory from Utils.getCacheShareImageDir; writeImageToCache and
 * getCachedBitmapWithName apply the same ".png" naming rule, so a name written by one is found by
 * the other. Failures are printed and become a null bitmap or a zero angle rather than being
 * thrown.
 */
package com.nortedex.f22share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class ImageUtils {

    /**
     * Decodes the file through Utils at a 1080 bound, rotates it upright, then passes it to
     * Utils.createScaledBitmap with JPEG quality 85 and recycles the intermediate, so the returned
     * bitmap must be a different object from the one recycled.
     */
    public static Bitmap getResizedBitmap(String picturePath) {
        int size = 1080;
        Bitmap bmp = Utils.decodeFile(picturePath, size, size, 2);
        Matrix mat = new Matrix();
        mat.postRotate(getImageOrientation(picturePath));
        if (bmp != null) {
            Bitmap bmRotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mat, true);
            // createBitmap may return the source itself when nothing changes, as with a zero
            // angle, so the source is recycled only when a new bitmap came back.
            if (bmp != bmRotated) {
                bmp.recycle();
                bmp = bmRotated;
            }
        }
        Bitmap bmp2 = Utils.createScaledBitmap(bmp, size, size, 2, Bitmap.CompressFormat.JPEG, 85);
        if (bmp != null) {
            bmp.recycle();
        }
        return bmp2;
    }

    /**
     * Maps the EXIF tag to clockwise degrees: ROTATE_90 gives 90, ROTATE_180 gives 180 and
     * ROTATE_270 gives 270. Flipped and transposed tags, a missing tag and an unreadable file all
     * give 0, so no rotation is applied.
     */
    private static int getImageOrientation(String imagePath) {
        int rotate = 0;
        try {

            File imageFile = new File(imagePath);

            ExifInterface exif = new ExifInterface(
                    imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * A random UUID keeps each call from overwriting an earlier image; the overload appends
     * ".png".
     */
    public static String writeImageToCache(Context context, Bitmap bitmap) {
        String imgName = UUID.randomUUID().toString();
        return writeImageToCache(context, bitmap, imgName);
    }

    public static String writeImageToCache(Context context, Bitmap bitmap, String imgName) {
        // The test is containment, not a suffix check: "a.png.bak" is left as is, while "a"
        // becomes "a.png".
        if (!imgName.contains(".png")) {
            imgName += ".png";
        }

        File dstDirectory = Utils.getCacheShareImageDir(context);
        File myNewFile = new File(dstDirectory, imgName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(myNewFile.getPath());

            // convert Bitmap to ByteArrayOutputStream
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The bitmap is encoded as JPEG at quality 100 in memory and decoded again before the
            // PNG write, so the stored pixels are those of the JPEG round trip, not the original
            // bitmap.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            // convert ByteArrayOutputStream to ByteArrayInputStream
            ByteArrayInputStream inputStream = new ByteArrayInputStream(stream.toByteArray());

            // convert ByteArrayInputStream to Bitmap
            Bitmap decodedBmp = BitmapFactory.decodeStream(inputStream, null, null);

            // compress and write to desired localtion
            decodedBmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The path is returned even when writing failed, so the file there may be missing or
        // partial.
        return myNewFile.getPath();
    }

    public static Bitmap getCachedBitmapWithName(Context context, String name) {
        // Same naming rule as writeImageToCache, so a name given there without ".png" resolves to
        // the same file here.
        if (!name.contains(".png")) {
            name += ".png";
        }

        File dstDirectory = Utils.getCacheShareImageDir(context);
        File myNewFile = new File(dstDirectory, name);
        return getBitmapFromPath(myNewFile.getPath());
    }

    /**
     * Returns null for a null or empty path, a missing file or data BitmapFactory cannot decode;
     * once opened, the stream is closed in every case.
     */
    public static Bitmap getBitmapFromPath(String path) {
        Bitmap bitmap = null;
        if (path != null && !path.isEmpty()) {
            File cachedFile = new File(path);
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(cachedFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            if (fis != null) {
                try {
                    bitmap = BitmapFactory.decodeStream(fis);
                } finally {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Unlike getResizedBitmap, decodes at full size and also handles the two mirror tags;
     * transpose and transverse tags leave the bitmap unchanged. Returns null when the EXIF data
     * cannot be read.
     */
    public static Bitmap modifyOrientation(String imageAbsolutePath) {
        ExifInterface ei = null;
        try {
            ei = new ExifInterface(imageAbsolutePath);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }


        Bitmap bitmap = BitmapFactory.decodeFile(imageAbsolutePath);

        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                bitmap = rotate(bitmap, 90);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                bitmap = rotate(bitmap, 180);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                bitmap = rotate(bitmap, 270);
                break;

            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                bitmap = flip(bitmap, true, false);
                break;

            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                bitmap = flip(bitmap, false, true);
                break;
        }
        return bitmap;
    }

    /**
     * The source is recycled, so callers must not use it afterwards; for 90 and 270 degrees width
     * and height swap, e.g. 400x300 becomes 300x400.
     */
    private static Bitmap rotate(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap rotatedBitmap= Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        source.recycle();
        return rotatedBitmap;
    }

    private static Bitmap flip(Bitmap source, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        // A scale of -1 on one axis mirrors across it: horizontal true gives (-1, 1), a left-right
        // mirror.
        matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);
        Bitmap flipedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        source.recycle();
        return flipedBitmap;
    }

}
