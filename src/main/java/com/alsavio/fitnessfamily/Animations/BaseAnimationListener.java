package com.alsavio.fitnessfamily.Animations;

import android.view.animation.Animation;

/**
 * View-animation listener with empty callbacks, so users override only the ones they need.
 */
public class BaseAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
