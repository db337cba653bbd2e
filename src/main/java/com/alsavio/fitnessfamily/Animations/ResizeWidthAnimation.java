package com.alsavio.fitnessfamily.Animations;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Resizes a view's width from its current width to a target width.
 */
public class ResizeWidthAnimation extends Animation {

    private final View mView;
    private final int mTargetWidth;
    private int mStartWidth;

    public ResizeWidthAnimation(View view, int targetWidth) {
        mView = view;
        mTargetWidth = targetWidth;
        // An explicit layout width is the current width; otherwise the measured one is used.
        mStartWidth = view.getLayoutParams() != null && view.getLayoutParams().width >= 0
                ? view.getLayoutParams().width : view.getWidth();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        mView.getLayoutParams().width = (int) (mStartWidth + (mTargetWidth - mStartWidth) * interpolatedTime);
        mView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
