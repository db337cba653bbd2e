package com.alsavio.fitnessfamily.Views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Managers.AppearanceManager;

/**
 * A ring with a progress arc. In Normal mode it is the workout screen's circle: the current
 * activity's progress in its colour, with the time left (timed activities) or the reps (rep
 * activities) in the middle. In UnlockButton mode it is the lock screen's unlock button, an empty
 * ring whose word is the "Hold to unlock" text under it: holding a finger on it fills the ring;
 * the fill running to its end is the unlock, reported to the listener set with
 * setAnimationListener. Lifting the finger earlier cancels the fill (onAnimationCancel, then
 * onAnimationEnd) and the ring empties again.
 */
public class CircleProgressView extends View {

    public enum PresentationMode {
        Normal,
        UnlockButton
    }

    /**
     * Both in milliseconds.
     */
    private static final long UNLOCK_DURATION_MS = 1000;
    private static final long VALUE_ANIMATION_DURATION_MS = 300;

    private PresentationMode mMode = PresentationMode.Normal;
    private float mProgress;
    private String mText = "";
    private int mColor = Color.WHITE;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    private Animator.AnimatorListener mAnimationListener;
    private ValueAnimator mUnlockAnimator;
    private ValueAnimator mValueAnimator;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        // White at alpha 60 of 255, about 24% opaque.
        mTrackPaint.setColor(Color.argb(60, 255, 255, 255));
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // The app font is set only outside the layout editor's preview.
        if (!isInEditMode()) {
            mTextPaint.setTypeface(FitnessTextView.getFont("titillium_semibold"));
        }
    }

    /**
     * The workout is not needed by the unlock button, which passes null.
     */
    public void setup(WorkoutInfo workout, PresentationMode mode) {
        mMode = mode;
        mText = "";
        mColor = Color.WHITE;
        // Cancelled before the reset, so a running animator cannot overwrite mProgress. A started
        // unlock fill that is cancelled calls the listener's onAnimationCancel and onAnimationEnd.
        cancelAnimators();
        mProgress = 0;
        invalidate();
    }

    /**
     * timePassed is the seconds already spent in a timed activity, or null for a rep activity,
     * which shows its reps on a full ring. The first activity is drawn like the others.
     */
    public void update(ActivityData activity, Number timePassed, boolean isFirstActivity) {
        mColor = AppearanceManager.sharedInstance().getActiveColorForActivity(activity);
        double total = activity.value;
        // A timed activity with value 0 or less is drawn like a rep activity. Example: total 30,
        // passed 12.4 gives progress 0.41 and a time left of ceil(17.6) = 18 s.
        if (timePassed != null && total > 0) {
            // Clamped, so time beyond the total keeps the ring full and shows 0.
            double passed = Math.max(0, Math.min(total, timePassed.doubleValue()));
            mProgress = (float) (passed / total);
            // Rounded up, so the last second shows 0:01 until it has fully passed.
            mText = FitnessUtils.formattedTimeLeftForTime(Math.ceil(total - passed));
        } else {
            mProgress = 1;
            // Reps are truncated to a whole number.
            mText = String.valueOf((int) total);
        }
        invalidate();
    }

    /**
     * Shows value out of max on the ring, moving there in a short animation when animated. This
     * animation never reports to the unlock listener.
     */
    public void showValue(int value, int max, boolean animated) {
        cancelAnimators();
        // max of 0 or less gives an empty ring; 3 of 4 gives 0.75, and values above max give 1.
        float target = max <= 0 ? 0 : Math.max(0, Math.min(1, value / (float) max));
        if (animated) {
            // Starts from the current progress, even if only part filled.
            mValueAnimator = ValueAnimator.ofFloat(mProgress, target);
            mValueAnimator.setDuration(VALUE_ANIMATION_DURATION_MS);
            mValueAnimator.addUpdateListener(progressUpdater);
            mValueAnimator.start();
        } else {
            mProgress = target;
            invalidate();
        }
    }

    public void setAnimationListener(Animator.AnimatorListener listener) {
        mAnimationListener = listener;
    }

    /**
     * Shared by both animators; it writes mProgress on every frame.
     */
    private final ValueAnimator.AnimatorUpdateListener progressUpdater = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            mProgress = (Float) animation.getAnimatedValue();
            invalidate();
        }
    };

    private void cancelAnimators() {
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
            mValueAnimator = null;
        }
        if (mUnlockAnimator != null) {
            mUnlockAnimator.cancel();
            mUnlockAnimator = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the unlock button handles touches itself.
        if (mMode != PresentationMode.UnlockButton) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startUnlock();
                // Returning true on down keeps this view receiving the gesture's up or cancel.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After the fill has ended, a release changes nothing and the ring stays full.
                if (mUnlockAnimator != null && mUnlockAnimator.isRunning()) {
                    // Released before the ring was full: the listener hears the cancel, and the
                    // ring empties again.
                    mUnlockAnimator.cancel();
                    mUnlockAnimator = null;
                    showValue(0, 100, true);
                }
                return true;
            default:
                // Moves are consumed, so the fill goes on while the finger moves.
                return true;
        }
    }

    private void startUnlock() {
        cancelAnimators();
        // The fill always takes the full duration from an empty ring.
        mProgress = 0;
        mUnlockAnimator = ValueAnimator.ofFloat(0, 1);
        mUnlockAnimator.setDuration(UNLOCK_DURATION_MS);
        mUnlockAnimator.addUpdateListener(progressUpdater);
        if (mAnimationListener != null) {
            // A listener set after the fill has started is not added to it.
            mUnlockAnimator.addListener(mAnimationListener);
        }
        mUnlockAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mUnlockAnimator != null) {
            // Dropping the listener first, so leaving the screen is not taken as a release.
            mUnlockAnimator.removeAllListeners();
        }
        cancelAnimators();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring is a square of the smaller padded side.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        // Example: size 200 gives stroke 12 and radius 94, so the stroke's outer edge lies 100
        // from the centre, inside the view.
        float stroke = size * 0.06f;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float radius = (size - stroke) / 2f;
        mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        mTrackPaint.setStrokeWidth(stroke);
        mArcPaint.setStrokeWidth(stroke);
        mArcPaint.setColor(mColor);
        canvas.drawOval(mRect, mTrackPaint);
        // Zero progress draws only the track. The sweep is 360 * mProgress, so 0.25 is 90 degrees.
        if (mProgress > 0) {
            // Clockwise from the top.
            canvas.drawArc(mRect, -90, 360 * mProgress, false, mArcPaint);
        }

        // The unlock button draws no text.
        if (mMode != PresentationMode.UnlockButton && mText.length() > 0) {
            mTextPaint.setColor(mColor);
            // Text over three characters, such as "0:45", gets 0.6 of the radius; shorter text
            // gets 0.8.
            mTextPaint.setTextSize(radius * (mText.length() > 3 ? 0.6f : 0.8f));
            // Centres the text vertically on the baseline offset.
            float baseline = cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
            canvas.drawText(mText, cx, baseline, mTextPaint);
        }
    }
}
