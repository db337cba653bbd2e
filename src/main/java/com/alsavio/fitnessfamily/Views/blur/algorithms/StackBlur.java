package com.alsavio.fitnessfamily.Views.blur.algorithms;

import android.graphics.Bitmap;

import com.alsavio.fitnessfamily.Views.blur.IBlur;

/**
 * Stack blur in plain Java: a horizontal then a vertical pass, where each pixel takes the average
 * of its neighbours within the radius, weighted by a triangle (nearer pixels count more). The
 * running sums make each pass linear in the number of pixels, whatever the radius.
 */
public class StackBlur implements IBlur {

    /**
     * Returns a blurred copy of the bitmap; the bitmap passed in is left as it is. A radius below 1
     * returns the copy unblurred.
     */
    @Override
    public Bitmap blur(int radius, Bitmap original) {
        // The copy is mutable ARGB_8888, which setPixels below needs. The caller's bitmap is never
        // written.
        Bitmap bitmap = original.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Two int arrays of w * h are held during the blur; a 1000x1000 bitmap needs 4 MB each, 8
        // MB in all.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

        int[] buffer = new int[w * h];
        // Horizontal pass from pixels into buffer, then vertical pass from buffer into pixels.
        blurPass(pixels, buffer, w, h, radius, 1, w);
        // Columns use the same code with roles swapped: h long, w of them, pixels w apart, and
        // each column starting 1 after the previous.
        blurPass(buffer, pixels, h, w, radius, w, 1);

        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs lines of length 'length' (count 'lines'), where consecutive pixels of a line are 'step'
     * apart in the arrays and consecutive lines start 'lineStep' apart. Edge pixels are repeated
     * beyond the ends of each line.
     */
    private static void blurPass(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        // Window size: a radius of 3 gives 7 stack slots.
        int div = 2 * radius + 1;
        // Sum of the triangle weights: (r + 1)^2.
        int weightSum = (radius + 1) * (radius + 1);
        // A ring buffer of the window's pixels. For r = 2 the weights are 1+2+3+2+1 = 9 = (2+1)^2.
        int[] stack = new int[div];

        for (int line = 0; line < lines; line++) {
            int lineStart = line * lineStep;
            // Per channel: sum is the weighted window total, in covers the right half (positions
            // 1..r), and out covers the left half with the centre (positions -r..0).
            long sumA = 0, sumR = 0, sumG = 0, sumB = 0;
            long inA = 0, inR = 0, inG = 0, inB = 0;
            long outA = 0, outR = 0, outG = 0, outB = 0;

            // Fill the stack for the first pixel: positions -r..r, with weights 1..r+1..1.
            for (int i = -radius; i <= radius; i++) {
                // Before the line start, the first pixel is repeated.
                int p = in[lineStart + clamp(i, length) * step];
                stack[i + radius] = p;
                int weight = radius + 1 - Math.abs(i);
                sumA += ((p >>> 24) & 0xff) * weight;
                sumR += ((p >> 16) & 0xff) * weight;
                sumG += ((p >> 8) & 0xff) * weight;
                sumB += (p & 0xff) * weight;
                // The centre counts to the left half, because it loses one weight at the next
                // step.
                if (i > 0) {
                    inA += (p >>> 24) & 0xff;
                    inR += (p >> 16) & 0xff;
                    inG += (p >> 8) & 0xff;
                    inB += p & 0xff;
                } else {
                    outA += (p >>> 24) & 0xff;
                    outR += (p >> 16) & 0xff;
                    outG += (p >> 8) & 0xff;
                    outB += p & 0xff;
                }
            }

            // The oldest entry of the stack (position x - r) sits at stackStart.
            int stackStart = 0;
            for (int x = 0; x < length; x++) {
                // The weighted average of 0..255 values stays in 0..255, so no masking is needed.
                // For example, r = 1 and pixels 0, 90, 180 give (0 + 180 + 180) / 4 = 90.
                out[lineStart + x * step] = ((int) (sumA / weightSum) << 24) | ((int) (sumR / weightSum) << 16)
                        | ((int) (sumG / weightSum) << 8) | (int) (sumB / weightSum);

                // Moving one pixel on: the left half loses one weight for every pixel.
                sumA -= outA;
                sumR -= outR;
                sumG -= outG;
                sumB -= outB;

                // The pixel at x - r leaves the window.
                int old = stack[stackStart];
                outA -= (old >>> 24) & 0xff;
                outR -= (old >> 16) & 0xff;
                outG -= (old >> 8) & 0xff;
                outB -= old & 0xff;

                // The pixel at x + r + 1 enters the window, in the slot just freed.
                int p = in[lineStart + clamp(x + radius + 1, length) * step];
                stack[stackStart] = p;
                inA += (p >>> 24) & 0xff;
                inR += (p >> 16) & 0xff;
                inG += (p >> 8) & 0xff;
                inB += p & 0xff;

                // The right half, now including the new pixel, gains one weight for every pixel.
                sumA += inA;
                sumR += inR;
                sumG += inG;
                sumB += inB;

                // Advances the ring. The slot just written becomes the newest position, and
                // stackStart now holds position x + 1 - r.
                stackStart = (stackStart + 1) % div;

                // The pixel at x + 1 (the new centre) moves from the right half to the left half.
                int centre = stack[(stackStart + radius) % div];
                int ca = (centre >>> 24) & 0xff, cr = (centre >> 16) & 0xff, cg = (centre >> 8) & 0xff, cb = centre & 0xff;
                outA += ca;
                outR += cr;
                outG += cg;
                outB += cb;
                inA -= ca;
                inR -= cr;
                inG -= cg;
                inB -= cb;
            }
        }
    }

    /**
     * Maps indices outside the line to its nearest end; with length 5, -2 gives 0 and 7 gives 4.
     */
    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
