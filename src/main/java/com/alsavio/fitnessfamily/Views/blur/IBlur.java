package com.alsavio.fitnessfamily.Views.blur;

import android.graphics.Bitmap;

/**
 * Implementations expose a timing threshold in milliseconds, named for keeping blurring smooth.
 */
public interface IBlur {
    int MS_THRESHOLD_FOR_SMOOTH = 16;

    /**
     * @param radius blur radius
     * @param bitmap bitmap to blur
     * @return blurred bitmap
     */
    Bitmap blur(int radius, Bitmap bitmap);
}
