package com.nortedex.usermanager.model;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.ArrayMap;
import android.util.TypedValue;
import android.view.View;

/**
 * Static helpers of the user manager: unit conversions for the profile values (stored in kg and
 * cm), view lookups, dp to pixels and the fonts the app hands over.
 */
public class UserManagerUtils {

    /**
     * The international pound in kilograms; dividing kg by it gives pounds.
     */
    private static final double KG_IN_LB = 0.45359237;
    private static final double CM_IN_INCH = 2.54;
    private static final int INCHES_IN_FOOT = 12;

    /**
     * Fonts by name ("Regular", "Light", "Semi_Bold", "Bold"), set by the app at start.
     */
    private static ArrayMap<String, Typeface> mTypefaces = new ArrayMap<>();

    /**
     * The map is kept by reference, so later changes to the caller's map show up in getFont.
     */
    public static void setTypefaceMap(ArrayMap<String, Typeface> typefaceMap) {
        mTypefaces = typefaceMap;
    }

    /**
     * The font of that name in the app's typeface map; a name the map lacks gives the default
     * typeface. The callers all pass isAssetPath false: fontName is a key of the map.
     */
    public static Typeface getFont(Context context, String fontName, boolean isAssetPath) {
        Typeface typeface = mTypefaces.get(fontName);
        return typeface != null ? typeface : Typeface.DEFAULT;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View view, int id) {
        // The cast is unchecked. A wrong T throws ClassCastException at the caller's assignment,
        // not here.
        return (T) view.findViewById(id);
    }

    public static int dpToPix(Context context, int dp) {
        // The cast truncates toward zero: at density 1.5, 3 dp is 4.5 px and gives 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Centimetres to whole feet and inches, rounded to the nearest inch: 180 cm gives {5, 11}.
     */
    public static int[] calculateCmToFoot(double cm) {
        // Rounding the total inches before the split keeps the inch part below 12. For example,
        // 180 / 2.54 = 70.87 rounds to 71, which is 5 ft 11 in.
        int totalInches = (int) Math.round(cm / CM_IN_INCH);
        return new int[]{totalInches / INCHES_IN_FOOT, totalInches % INCHES_IN_FOOT};
    }

    /**
     * Feet and inches to centimetres: 5 ft 11 in gives 180.34, or 180.5 when rounded to the half.
     */
    public static double calculateFootToCm(int foot, int inches, boolean roundToHalf) {
        double cm = (foot * INCHES_IN_FOOT + inches) * CM_IN_INCH;
        return roundToHalf ? roundToHalf(cm) : cm;
    }

    /**
     * Kilograms to pounds: 70 kg gives 154.32, or 154.5 when rounded to the half.
     */
    public static double calculateKgToLbs(double kg, boolean roundToHalf) {
        double lbs = kg / KG_IN_LB;
        return roundToHalf ? roundToHalf(lbs) : lbs;
    }

    /**
     * Pounds to kilograms: 155 lbs gives 70.31, or 70.5 when rounded to the half.
     */
    public static double calculateLbsToKg(double lbs, boolean roundToHalf) {
        double kg = lbs * KG_IN_LB;
        return roundToHalf ? roundToHalf(kg) : kg;
    }

    private static double roundToHalf(double value) {
        // Math.round breaks ties upward. 154.32 * 2 = 308.64 rounds to 309, giving 154.5, and
        // 70.25 becomes 70.5.
        return Math.round(value * 2) / 2.0;
    }
}
