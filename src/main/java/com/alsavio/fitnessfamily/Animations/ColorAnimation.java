package com.alsavio.fitnessfamily.Animations;

import android.animation.ArgbEvaluator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view's background colour from one colour to another. start() attaches the animation to
 * the view, so callers only set duration and repeat and then call start().
 */
public class ColorAnimation extends Animation {

    private final View mView;
    private final int mFromColor;
    private final int mToColor;
    private final ArgbEvaluator mEvaluator = new ArgbEvaluator();

    public ColorAnimation(View view, int fromColor, int toColor) {
        mView = view;
        mFromColor = fromColor;
        mToColor = toColor;
    }

    @Override
    public void start() {
        // startAnimation sets the start time to the first frame and invalidates the view.
        mView.startAnimation(this);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        mView.setBackgroundColor((Integer) mEvaluator.evaluate(interpolatedTime, mFromColor, mToColor));
    }
}
