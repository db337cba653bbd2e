package com.alsavio.fitnessfamily.Helpers;

import android.graphics.Color;

/**
 * A helper class that manages colors
 */

public class CSColor extends Color {

    /**
     * Resolved once when the class loads.
     */
    public static final int PURPLE = parseColor("#8A2BE2");

    /**
     * Convert color values from 0.0->1.0 to rgba value
     * @param red Red value 0.0 -> 1.0
     * @param green Green value 0.0 -> 1.0
     * @param blue Blue value 0.0 -> 1.0
     * @param alpha Alpha value 0.0 -> 1.0
     * @return The color as an ARGB int.
     */
    public static int rgba(float red, float green, float blue, float alpha) {
        // Each channel is truncated, not rounded; 0.5 gives (int)127.5 = 127. Inputs outside 0.0
        // to 1.0 produce out-of-range channel values.
        return Color.argb((int)(255 * alpha),(int)(255 * red),(int)(255 * green),(int)(255 * blue));
    }

    public static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
