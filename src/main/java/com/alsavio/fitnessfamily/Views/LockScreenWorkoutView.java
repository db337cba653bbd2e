/*
 * Full-screen workout overlay for the lock screen. It inflates its layout once, caches the labels,
 * the progress view, the unlock circle and an ad view, and then offers setters that a caller
 * drives as the workout advances. show() and hide() slide the two halves of the layout in and out.
 * They also keep a private flag that the overridden isShown() reports, so percent updates are
 * dropped while the overlay is hidden. When the unlock circle's fill animation finishes, the
 * dismiss callback runs; when that animation is cancelled, the circle shakes instead.
 */
package com.alsavio.fitnessfamily.Views;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsavio.fitnessfamily.Animations.BaseAnimatorListener;
import com.alsavio.fitnessfamily.Animations.F22BounceInterpolator;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.AdHelper;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.R;
import com.google.android.gms.ads.AdView;

public class LockScreenWorkoutView extends FrameLayout {

    private TextView tvCurrentActivity;
    private TextView tvActivityTimeLeft;
    private TextView tvNextActivity;
    private TextView tvWorkoutTimeLeft;
    private WorkoutProgressView progressView;
    private CircleProgressView unlockButton;
    /**
     * Set by setDismissCallback and may stay null; while it is null, a finished fill does nothing,
     * and the circle is not reset either.
     */
    private OnDismissCallback dismissCallback;
    /**
     * Backs the overridden isShown(). It is true from show() until hide(), and it turns false at
     * the start of the hide animation, not when the view finally becomes GONE.
     */
    private boolean isShown;
    private AdView mAdView;
    private AdHelper mAdHelper;

    public LockScreenWorkoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LockScreenWorkoutView(Context context) {
        super(context);
        init();
    }

    public LockScreenWorkoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setDismissCallback(LockScreenWorkoutView.OnDismissCallback mDismissCallback) {
        this.dismissCallback = mDismissCallback;
    }

    /**
     * Runs from every constructor. It inflates fragment_screen_lock into this FrameLayout, so
     * every findView lookup below relies on that layout containing these ids.
     */
    private void init() {
        inflate(getContext(), R.layout.fragment_screen_lock, this);
        mAdView = (AdView) FitnessUtils.findView(this, R.id.lock_screen_ad_view);
        mAdHelper = new AdHelper(getContext());
        // The ad is set up during construction, before any show() call.
        mAdHelper.initAd(mAdView, null);
        tvCurrentActivity = (TextView) FitnessUtils.findView(this, R.id.tv_lock_screen_top_label);
        tvActivityTimeLeft = (TextView) FitnessUtils.findView(this, R.id.tv_lock_screen_activity_time_left);
        tvNextActivity = (TextView) FitnessUtils.findView(this, R.id.tv_lock_screen_next_activity);
        tvWorkoutTimeLeft = (TextView) FitnessUtils.findView(this, R.id.tv_lock_screen_bottom_label);
        progressView = (WorkoutProgressView) FitnessUtils.findView(this, R.id.lock_screen_progress_view);

        unlockButton = (CircleProgressView) FitnessUtils.findView(this, R.id.lock_screen_unlock_circle);
        // Puts the circle into its unlock-button mode; the listener attached below reacts to the
        // circle's fill animation.
        unlockButton.setup(null, CircleProgressView.PresentationMode.UnlockButton);

        unlockButton.setAnimationListener(new BaseAnimatorListener() {
            // Android's Animator calls onAnimationEnd after onAnimationCancel as well, so this
            // flag tells a finished fill from an aborted one. It is cleared on every start.
            private boolean isCanceled;

            @Override
            public void onAnimationStart(Animator animation) {
                isCanceled = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isCanceled = true;
                shakeUnlockButton();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a fill that ends without being cancelled counts as an unlock. After the
                // callback, the circle is set back to 0 of 100 for the next round.
                if (!isCanceled && dismissCallback != null) {
                    dismissCallback.onDismiss();
                    //reset the counter for the next time
                    unlockButton.showValue(0, 100, false);
                }
            }
        });

    }

    public void setupWorkoutProgressView(WorkoutInfo workout) {
        if (progressView != null) {
            progressView.setupView(workout, WorkoutProgressView.ProgressViewPresentationMode.ProgressViewPresentationModeLock);
        }
    }

    public void updateProgressViewMode(WorkoutProgressView.ProgressViewActivityMode activity) {
        if (progressView != null) {
            progressView.setActivityMode(activity);
        }
    }

    public void updateProgressViewWithPercent(float percent) {
        // Percent updates are ignored while the overlay is hidden. The check uses the
        // show()/hide() flag, not real visibility.
        if (progressView != null && isShown()) {
            progressView.updateWithPercent(percent);
        }
    }

    public void updateProgressViewIndex(int index) {
        if (progressView != null) {
            progressView.updateVBarsWithIndex(index);
        }

    }

    public void updateTopLabel(String activityTitle, int color) {
        if (tvCurrentActivity != null) {
            tvCurrentActivity.setText(activityTitle);
            tvCurrentActivity.setTextColor(color);
        }
    }

    /**
     * Colours the parent container of the activity-time label, not the label itself.
     */
    public void updateTopViewColor(int color) {
        if (tvActivityTimeLeft != null) {
            ((View) tvActivityTimeLeft.getParent()).setBackgroundColor(color);
        }
    }

    public void updateActivityTimeLeftTextColor(int activityTimeLeftTextColor) {
        if (tvActivityTimeLeft != null) {
            tvActivityTimeLeft.setTextColor(activityTimeLeftTextColor);
        }
    }

    public void updateNextActivityTextColor(int color) {
        if (tvNextActivity != null) {
            tvNextActivity.setTextColor(color);
        }
    }

    public void updateWorkoutTimeLeft(String text) {
        if (tvWorkoutTimeLeft != null) {
            // Adds a leading space, e.g. "12:30" is shown as " 12:30".
            tvWorkoutTimeLeft.setText(" " + text);
        }

    }

    public void updateActivityTimeLeft(String text) {
        if (tvActivityTimeLeft != null) {
            tvActivityTimeLeft.setText(text);
        }
    }

    public void updateNextActivityLabel(String nextActivityLabel) {
        if (tvNextActivity != null) {
            tvNextActivity.setText(nextActivityLabel);
        }

    }

    /**
     * Sets the flag first so progress updates are accepted while the views animate in. The two
     * slide animations and the circle's scale and fade all use the same 1000 ms duration.
     */
    public void show() {
        isShown = true;
        final int animDuration = 1000;
        // topAnim is later started on the workout-time label's container, and bottomAnim on the
        // progress view's container. Both get the bounce interpolator.
        final Animation topAnim = AnimationUtils.loadAnimation(getContext(), R.anim.abc_slide_in_bottom);
        final Animation bottomAnim = AnimationUtils.loadAnimation(getContext(), R.anim.abc_slide_in_top);
        topAnim.setInterpolator(new F22BounceInterpolator());
        bottomAnim.setInterpolator(new F22BounceInterpolator());
        topAnim.setDuration(animDuration);
        bottomAnim.setDuration(animDuration);
        bottomAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The progress view is redrawn as its container starts sliding in, so its content
                // is current when it appears.
                progressView.reDraw();
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Grows the circle from half to full size around its own centre while it fades from 0.5 to
        // full opacity. The AnimationSet is built with true, so both animations share a single
        // interpolator.
        Animation circleScaleAnimation = new ScaleAnimation(0.5f, 1, 0.5f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        circleScaleAnimation.setDuration(animDuration);
        Animation circleAlphaAnimation = new AlphaAnimation(0.5f, 1);
        circleAlphaAnimation.setDuration(animDuration);
        AnimationSet circleAnimationSet = new AnimationSet(true);
        circleAnimationSet.addAnimation(circleScaleAnimation);
        circleAnimationSet.addAnimation(circleAlphaAnimation);

        // The root must be made visible again before the child animations start, because hide()
        // leaves it GONE.
        setVisibility(VISIBLE);
        unlockButton.setVisibility(VISIBLE);
        unlockButton.startAnimation(circleAnimationSet);
        ((View) progressView.getParent()).startAnimation(bottomAnim);
        ((View) tvWorkoutTimeLeft.getParent()).startAnimation(topAnim);
    }

    /**
     * Clears the flag at once and hides the circle without animation. The whole view becomes GONE
     * only when the slide-out of the workout-time container ends.
     */
    public void hide() {
        isShown = false;
        final Animation topAnim = AnimationUtils.loadAnimation(getContext(), R.anim.abc_slide_out_top);
        final Animation bottomAnim = AnimationUtils.loadAnimation(getContext(), R.anim.abc_slide_out_bottom);
        unlockButton.setVisibility(INVISIBLE);
        bottomAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal from the layout waits for this animation so that the slide-out stays
                // visible.
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ((View) progressView.getParent()).startAnimation(topAnim);
        ((View) tvWorkoutTimeLeft.getParent()).startAnimation(bottomAnim);
    }


    /**
     * Overrides View.isShown() with the show()/hide() flag, so the result does not depend on the
     * parents' visibility.
     */
    @Override
    public boolean isShown() {
        return isShown;
    }

    /**
     * Shifts the circle between -10 and +10 px horizontally at 40 ms per pass. With 3 repeats in
     * reverse mode that gives 4 passes, about 160 ms in all.
     */
    private void shakeUnlockButton() {
        //shake animation when user dispose the circle before reach 100%
        Animation unlockAnim = new TranslateAnimation(-10f, 10f, 0, 0);
        unlockAnim.setDuration(40);
        unlockAnim.setRepeatCount(3);
        unlockAnim.setRepeatMode(Animation.REVERSE);
        unlockButton.startAnimation(unlockAnim);
    }


    /**
     * Frees the progress view's bitmaps. The owner calls this on teardown, and progressView is
     * used here without a null check.
     */
    public void onDestroyed() {
        clearProgressViewBitmaps();
    }

    private void clearProgressViewBitmaps() {
        progressView.clearBitmaps();
    }

    /**
     * Implemented by the owner to close the overlay once the unlock circle's fill completes.
     */
    public interface OnDismissCallback {
        public void onDismiss();
    }
}
