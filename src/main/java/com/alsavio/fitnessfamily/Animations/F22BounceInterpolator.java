package com.alsavio.fitnessfamily.Animations;

import android.view.animation.Interpolator;

/**
 * F22BounceInterpolator - A Custom interpolator for the animations in the app.
 */
public class F22BounceInterpolator implements Interpolator {

    /**
     * Quadratic arc used by each segment; at t = 0.25 it gives 0.25 * 0.25 * 8 = 0.5.
     */
    private static float bounce(float t) {
        return t * t * 8.0f;
    }

    public float getInterpolation(float t) {
        // _b(t) = t * t * 8
        // bs(t) = _b(t) for t < 0.3535
        // bs(t) = _b(t - 0.54719) + 0.7 for t < 0.7408
        // bs(t) = _b(t - 0.8526) + 0.9 for t < 0.9644
        // bs(t) = _b(t - 1.0435) + 0.95 for t <= 1.0
        // b(t) = bs(t * 1.1226)
        t *= 1.1226f;
        // Each branch scales its arc by a factor that steps down 1.05, 1.03, 1.01, 1.0, so later
        // bounces overshoot less.
        if (t < 0.3535f) return bounce(t)*1.05f;
        else if (t < 0.7408f) return (t-0.54719f <= 0 ? (bounce(t - 0.54719f) + 0.7f)*1.05f : (bounce(t - 0.54719f) + 0.7f)*1.03f);
        else if (t < 0.9644f) return (t-0.8526f <= 0 ? (bounce(t - 0.8526f) + 0.9f)*1.03f : (bounce(t - 0.8526f) + 0.9f)*1.01f);
        else return (t-1.0435f <= 0 ? (bounce(t - 1.0435f) + 0.95f)*1.01f : bounce(t - 1.0435f) + 0.95f);
    }
}
