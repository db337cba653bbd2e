// Stand-in for the StackBlur library's StackBlurManager (not served here): hands the blur on to the
// app's own stack blur (Views.blur.algorithms.StackBlur), which blurs a copy of the image.
package com.enrique.stackblur;

import android.graphics.Bitmap;

import com.alsavio.fitnessfamily.Views.blur.algorithms.StackBlur;

public class StackBlurManager {
    private final Bitmap image;
    private Bitmap result;

    public StackBlurManager(Bitmap image) {
        this.image = image;
        this.result = image;
    }

    public Bitmap process(int radius) {
        result = new StackBlur().blur(radius, image);
        return result;
    }

    public Bitmap returnBlurredImage() {
        return result;
    }
}
