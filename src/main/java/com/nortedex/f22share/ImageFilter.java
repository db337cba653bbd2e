package com.nortedex.f22share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * The five colour filters of the photo category. Each returns a new bitmap of the same size and
 * leaves the source untouched; a null source gives null.
 */
public class ImageFilter {

    /**
     * Sepia: greyscale, then tinted brown.
     */
    public static Bitmap getFilter1(Bitmap src) {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 makes every pixel grey first, so the tint scales one grey value; a grey of
        // 200 becomes 200, 190, 164.
        matrix.setSaturation(0);
        ColorMatrix tint = new ColorMatrix();
        tint.setScale(1f, 0.95f, 0.82f, 1f);
        // postConcat applies the tint after the greyscale.
        matrix.postConcat(tint);
        return applyColorMatrix(src, matrix);
    }

    /**
     * Greyscale.
     */
    public static Bitmap getFilter2(Bitmap src) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        return applyColorMatrix(src, matrix);
    }

    /**
     * Warm: more red, less blue.
     */
    public static Bitmap getFilter3(Bitmap src) {
        // The offsets are in 0..255 units and are added after the scale, and results clamp to
        // 0..255. A red of 240 becomes 240 * 1.1 + 15 = 279, which shows as 255.
        return applyColorMatrix(src, new ColorMatrix(new float[]{
                1.1f, 0, 0, 0, 15,
                0, 1.0f, 0, 0, 5,
                0, 0, 0.85f, 0, -10,
                0, 0, 0, 1, 0}));
    }

    /**
     * Cool: more blue, less red.
     */
    public static Bitmap getFilter4(Bitmap src) {
        return applyColorMatrix(src, new ColorMatrix(new float[]{
                0.85f, 0, 0, 0, -10,
                0, 1.0f, 0, 0, 5,
                0, 0, 1.15f, 0, 15,
                0, 0, 0, 1, 0}));
    }

    /**
     * Higher contrast around the middle grey, slightly more saturated.
     */
    public static Bitmap getFilter5(Bitmap src) {
        float contrast = 1.4f;
        // This offset keeps 128 fixed, since 128 * 1.4 - 51.2 = 128. A value of 200 becomes 228.8
        // and 50 becomes 18.8.
        float translate = (1f - contrast) * 128f;
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(1.2f);
        // Saturation is applied first and contrast second.
        matrix.postConcat(new ColorMatrix(new float[]{
                contrast, 0, 0, 0, translate,
                0, contrast, 0, 0, translate,
                0, 0, contrast, 0, translate,
                0, 0, 0, 1, 0}));
        return applyColorMatrix(src, matrix);
    }

    private static Bitmap applyColorMatrix(Bitmap src, ColorMatrix matrix) {
        if (src == null) {
            return null;
        }
        // The output is always ARGB_8888, whatever the source config.
        Bitmap output = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(src, 0, 0, paint);
        return output;
    }
}
