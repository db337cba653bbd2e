/*
 * Static helpers for a screen-size cache, dp/pixel conversion, connectivity, and null-tolerant
 * reads from loosely typed maps and lists. The parse methods build on the isValid checks and
 * return null instead of a value when the map is null or the entry is absent; the number and
 * string readers also return null for values of the wrong kind. getRealScreenSize stores its first
 * result in a static array that every later call returns.
 */
package moreapps.alsavio.com.moreapps;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

public class Utils {
    /**
     * Width then height in pixels; filled by the first getRealScreenSize call and returned to
     * every caller afterwards, whichever Context they pass.
     */
    private static int[] screenMetrics;

    public static int[] getRealScreenSize(Context context) {
        if (screenMetrics == null) {
            int[] size = new int[2];

            // API 17 and later expose getRealMetrics for the full display size; older versions
            // reach the raw width and height through reflection.
            if (Build.VERSION.SDK_INT > 16) {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getRealMetrics(displayMetrics);
                size[0] = displayMetrics.widthPixels;
                size[1] = displayMetrics.heightPixels;
            } else {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                // If any reflective step throws, the exception is printed and size stays {0, 0},
                // which is still cached below.
                try {
                    Method mGetRawH = Display.class.getMethod("getRawHeight");
                    Method mGetRawW = Display.class.getMethod("getRawWidth");
                    int realWidth = (Integer) mGetRawW.invoke(display);
                    int realHeight = (Integer) mGetRawH.invoke(display);
                    size[0] = realWidth;
                    size[1] = realHeight;
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            screenMetrics = size;
        }
        return screenMetrics;
    }

    public static int dpToPix(Context context, int dpValue) {
        Resources r = context.getResources();
        DisplayMetrics dm = r.getDisplayMetrics();
        // densityDpi / 160 is the scale factor: at 480 dpi, 10 dp becomes 10 * 3 = 30 px; the cast
        // truncates rather than rounds.
        return (int) (dpValue * (dm.densityDpi / 160f));
    }

    public static int pixToDp(Context context, int pixValue) {
        Resources r = context.getResources();
        DisplayMetrics dm = r.getDisplayMetrics();
        // Inverse of dpToPix with the same truncation: 45 px at 320 dpi is 45 / 2 = 22.5, returned
        // as 22.
        return (int) (pixValue / (dm.densityDpi / 160f));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means no connection; a network still connecting also counts as
        // available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public static Boolean isValidArrayListAndHasValue(ArrayList value) {
        return value != null && value.size() > 0;
    }

    public static Boolean isValidMapAndHasValue(Map value) {
        return value != null && value.size() > 0;
    }

    public static Boolean isValidStringAndHasValue(Object value) {
        Boolean isNull = value == null;
        Boolean isString = value instanceof String;
        Boolean isEmpty = true;
        if (isString) isEmpty = ((String) value).isEmpty();
        // True only for a non-null String with at least one character; any other type yields
        // false.
        return isNull || !isString || isEmpty ? false : true;
    }

    public static Boolean isValidNumber(Object number) {
        Boolean isNull = number == null;
        Boolean isNumber = number instanceof Number;
        // Any Number subclass passes, so Integer, Long and Double values are all accepted.
        return isNull || !isNumber ? false : true;
    }

    public static Number parseNumberWithKey(String key, Map map) {
        // Invalid dictionary
        if (map == null) return null;

        // Value at key doesnt exist
        Object valueObject = map.get(key);
        if (!isValidNumber(valueObject)) return null;

        // The cast cannot fail here because isValidNumber has already confirmed the value is a
        // Number.
        return (Number) valueObject;
    }

    public static String parseStringWithKey(String key, Map map) {
        // Invalid dictionary
        if (map == null) return null;

        // Value at key doesnt exist
        Object valueObject = map.get(key);
        // Empty strings are treated the same as missing keys and produce null.
        if (!isValidStringAndHasValue(valueObject)) return null;

        return (String) valueObject;
    }

    public static ArrayList parseArrayWithKey(String key, Map map) {
        // Invalid dictionary
        if (map == null) return null;

        // Value at key doesnt exist
        ArrayList valueArray = (ArrayList) map.get(key);
        if (valueArray == null) return null;

        return valueArray;
    }

    public static String getBundleId(Context context) {
        // Keeps only the last dot-separated segment: a package named a.b.c gives c, and a name
        // without dots is returned whole.
        String[] parts = context.getPackageName().split("\\.");

        if (parts.length > 0)
            return parts[parts.length - 1];
        else
            return null;
    }
}
