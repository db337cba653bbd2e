/*
 * Makes a blurred background for one view from the drawn content of a wrapper view. It draws the
 * wrapper into a small, downscaled bitmap and cuts out the part behind the blurred view. It then
 * blurs that part with StackBlur and sets it as the blurred view's background. Callers send action
 * codes through doAction to refresh, show, hide or fade the blur. The reused bitmap, the isWorking
 * flag and the isUpdated flag are shared between these steps, and showing may wait for the first
 * layout pass.
 */
package com.alsavio.fitnessfamily.Helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v8.renderscript.RenderScript;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.alsavio.fitnessfamily.Views.blur.algorithms.StackBlur;

import java.util.concurrent.atomic.AtomicBoolean;

public class LiveBlurHandler {
    /**
     * Action codes for doAction(int) and doAction(int, float); any other value is ignored.
     */
    public static final int DO_UPDATE_BLUR = 0x01;
    public static final int DO_HIDE_BLUR = 0x02;
    public static final int DO_SHOW_BLUR = 0x03;
    public static final int DO_SET_ALPHA = 0x04;
    public static final int DO_SHOW_BLUR_WITHOUT_ANIMATION = 0x05;

    /**
     * Default downscale factor: the wrapper is drawn at 1/50 of its measured size before blurring.
     */
    private static final int IN_SAMPLE_SIZE = 50;
    private static final int RADIUS = 6;

    /**
     * Set while a blur is being built, so an update that starts at the same time returns without
     * doing anything.
     */
    private AtomicBoolean isWorking = new AtomicBoolean(false);
    /**
     * Once true, updateBlur without force does nothing; setIsUpdated(false) allows the next
     * unforced update to run.
     */
    private boolean isUpdated = false;

    private View view;
    private View bluredView;
    private RenderScript renderScript;
    private Context mCtx;
    private Bitmap dest;

    static {
        // Loads the RenderScript support library's native code when the class is first set up,
        // before any instance is made.
        System.loadLibrary("RSSupport");
    }

    public LiveBlurHandler(Context ctx, View wrapper, View bluredView) {
        view = wrapper;
        this.bluredView = bluredView;
        mCtx = ctx;
        renderScript = RenderScript.create(ctx);
    }


    private View getView() {
        return view;
    }

    private boolean updateBlurViewIfNeeded() {
        return updateBlur(false, IN_SAMPLE_SIZE);
    }

    private boolean updateBlurView(int sample) {
        return updateBlur(true, sample);
    }

    /**
     * Works when no blur has been made yet or when needed is true. It returns true only if a new
     * background was actually set. It returns false if the views are not laid out, another update
     * is running, or an exception occurred.
     */
    private boolean updateBlur(boolean needed, int sample) {
        boolean updated = false;
        if (!isUpdated || needed) {
            try {
                if (getView() != null && !isWorking.get() && bluredView.getWidth() != 0 && bluredView.getHeight() != 0) {
                    // Not an atomic guard: get() and compareAndSet are separate steps. If an
                    // exception occurs, the flag is cleared in the catch block.
                    isWorking.compareAndSet(false, true);
                    // Passes the previous bitmap in, so it is reused when the size has not
                    // changed.
                    dest = drawViewToBitmap(dest, view, sample);
                    // A mutable copy is cropped to the blurred view's bounds, scaled down by the
                    // same factor. Example: with sample 8, a view at x=80, y=160 that is 400 by
                    // 200 gives a crop at 10,20 of size 50 by 25.
                    final Bitmap bit = BlurUtil.blur(renderScript, mCtx, crop(dest.copy(dest.getConfig(), true), bluredView, sample), RADIUS);
                    bluredView.setBackground(new BitmapDrawable(mCtx.getResources(), bit));
                    isWorking.compareAndSet(true, false);
                    isUpdated = true;
                    updated = true;
                }
            } catch (Exception e) {
                Log.e("", "Could not create blur view", e);
                isWorking.set(false);
            }
        }
        return updated;
    }


    private Bitmap drawViewToBitmap(Bitmap dest, View wrapperView, int downSampling) {
        float scale = 1f / (float) downSampling;

        // Measures with UNSPECIFIED, so the bitmap size comes from the wrapper's content size
        // rather than its laid-out size.
        wrapperView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int viewWidth = wrapperView.getMeasuredWidth();
        int viewHeight = wrapperView.getMeasuredHeight();

        // A sample of 0 gives an infinite scale; doAction(DO_UPDATE_BLUR) without a value passes
        // the default IN_SAMPLE_SIZE.
        int bmpWidth = Math.round(viewWidth * scale);
        // Example: a 1080 by 1920 measured view at sample 50 gives 22 by 38 (21.6 and 38.4
        // rounded).
        int bmpHeight = Math.round(viewHeight * scale);
        if (dest == null || dest.getWidth() != bmpWidth || dest.getHeight() != bmpHeight) {
            dest = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
        }
        Canvas c = new Canvas(dest);
        // At sample 1 no scaling is applied and the view is drawn at full size.
        if (downSampling > 1) {
            c.scale(scale, scale);
        }
        wrapperView.draw(c);
        return dest;
    }


    private Bitmap crop(final Bitmap srcBmp, View canvasView, int downsampling) {
        // Floors every coordinate, so with large samples a small view can end up with a crop width
        // or height of 0.
        float scale = 1f / (float) downsampling;
        return Bitmap.createBitmap(srcBmp,
                (int) Math.floor(canvasView.getX() * scale),
                (int) Math.floor(canvasView.getY() * scale),
                (int) Math.floor(canvasView.getWidth() * scale),
                (int) Math.floor(canvasView.getHeight() * scale));
    }

    private void setAlpha(float alpha) {
        bluredView.setAlpha(alpha);
    }

    private void showBlur(final boolean animated) {
        // Width is 0 before the first layout. In that case the update waits for a global layout
        // callback, which removes itself so that it runs only once.
        if (bluredView.getWidth() == 0) {
            bluredView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    bluredView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Forces an update at sample 8, which is finer than the default of 50, and
                    // ignores isUpdated.
                    updateBlurView(8);
                    if(animated) {
                        bluredView.animate().alpha(1).setDuration(500).start();
                    } else {
                        bluredView.setAlpha(1);
                    }
                }
            });
        } else {
            updateBlurView(8);
            if(animated) {
                bluredView.animate().alpha(1).setDuration(500).start();
            } else {
                bluredView.setAlpha(1);
            }
        }
    }

    private void hideBlur() {
        bluredView.animate().alpha(0).setDuration(500).start();
    }

    public float getAlpha() { return bluredView.getAlpha(); }

    /**
     * Runs the given blur action.
     * @param what action to be done
     */
    public void doAction(int what) {
        // Without a value, DO_UPDATE_BLUR uses the default sample of 50 and every other action
        // gets 0, so DO_SET_ALPHA sets alpha to 0.
        doAction(what, what == DO_UPDATE_BLUR ? IN_SAMPLE_SIZE : 0.f);
    }

    public void doAction(int what, float value) {
        switch(what) {
            // The float is cut down to an int, so 7.9 gives sample 7.
            case DO_UPDATE_BLUR: updateBlurView((int) value); break;
            case DO_HIDE_BLUR: hideBlur(); break;
            case DO_SHOW_BLUR: showBlur(true); break;
            case DO_SET_ALPHA: setAlpha(value); break;
            case DO_SHOW_BLUR_WITHOUT_ANIMATION: showBlur(false); break;
        }
    }

    public void setIsUpdated(boolean isUpdated) {
        this.isUpdated = isUpdated;
    }

    /**
     * Blurs with StackBlur at the given radius and returns what StackBlur.blur gives back.
     */
    public static class BlurUtil {
        public static Bitmap blur(RenderScript rs, Context ctx, Bitmap bitmap, int radius) {
            StackBlur stackBlur = new StackBlur();
            return stackBlur.blur(radius, bitmap);
        }
    }

}
