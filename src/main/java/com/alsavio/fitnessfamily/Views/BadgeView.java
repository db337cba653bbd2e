/*
 * Lays out a workout's badge image, supplied by AppearanceManager, beside or above an uppercase
 * caption, and hides itself when the workout has no badge name. Each setVisualContent call
 * rebuilds the children from scratch, reusing one caption view. The wins variant switches to a
 * vertical stack, rewraps the caption over two lines and centers every leaf view.
 */
package com.alsavio.fitnessfamily.Views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Managers.AppearanceManager;
import com.alsavio.fitnessfamily.R;

public class BadgeView extends LinearLayout {

	private WorkoutInfo mWorkoutInfo;
	private FitnessTextView mBadgeText;
	private FrameLayout imageContainer;
	private boolean forSharing;

	/**
	 * forSharing is set after the chained constructors finish and is read only when content is
	 * set. The other constructors leave it false.
	 */
	public BadgeView(Context context, boolean forSharing) {
		this(context, null);
		this.forSharing = forSharing;
	}

	public BadgeView(Context context) {
		this(context, null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setGravity(Gravity.CENTER_VERTICAL);

		mBadgeText = new FitnessTextView(context);
		mBadgeText.setFont("titillium_regular");
	}

	public void setVisualContentForWorkout(WorkoutInfo workoutInfo, boolean isWinned,
										   AppearanceManager.BadgeSize badgeSize) {
		setVisualContentForWorkout(workoutInfo, isWinned, badgeSize, false);
	}

	public void setVisualContentForWorkout(WorkoutInfo workoutInfo, boolean isWinned,
										   AppearanceManager.BadgeSize badgeSize, boolean rippleEnabled) {
		// Clearing first lets the reused caption view be added again without it already having a
		// parent.
		removeAllViews();
		setVisibility(VISIBLE);
		mWorkoutInfo = workoutInfo;
		if (!TextUtils.isEmpty(workoutInfo.badgeName)) {
			String badgeNameString = mWorkoutInfo.badgeName.toUpperCase() + "\n" + getContext().getString(R.string.badge).toUpperCase();

			mBadgeText.setText(badgeNameString);
			mBadgeText.setTextColor(Color.WHITE);
			// Unearned badges show their caption at 70% opacity.
			mBadgeText.setAlpha(isWinned ? 1f : 0.7f);

			TypedValue typedValue = new TypedValue();
			getResources().getValue(R.dimen.great_apps_badge_text_size, typedValue, true);
			typedValue.getFloat();

			imageContainer = AppearanceManager.sharedInstance().combinedBadgeImgForWorkoutID(getContext(), mWorkoutInfo, !isWinned, badgeSize, forSharing);
			// Medium badges get 17 sp text; every other size gets 35 sp.
			float textSize = badgeSize.equals(AppearanceManager.BadgeSize.BadgeSizeMedium) ? 17f : 35;
			mBadgeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

			// Adding the caption to this LinearLayout gives it LinearLayout params, which the
			// margin step below casts to. Horizontal layouts get an 8 dp left margin; vertical
			// ones get a top margin of 10.
			addView(imageContainer);
			addView(mBadgeText);
			// The ripple goes on the container's first child, and only for earned badges.
			if (rippleEnabled && isWinned) {
				LollipopAndAboveRippleView.on(imageContainer.getChildAt(0))
						.setColor(Color.parseColor("#800493D4"))
						.create();
			}

			((LayoutParams) mBadgeText.getLayoutParams()).setMargins(getOrientation() == HORIZONTAL ? FitnessUtils.dpToPix(8) : 0, getOrientation() == HORIZONTAL ? 0 : 10, 0, 0);
		} else {
			setVisibility(INVISIBLE);
		}
	}

	public void setVisualContentForWinsDisplay(WorkoutInfo workoutInfo, boolean isWinned,
											   AppearanceManager.BadgeSize badgeSize) {
		setOrientation(VERTICAL);
		setVisualContentForWorkout(workoutInfo, isWinned, badgeSize, true);
		// A null or empty name leaves the view invisible and stops here.
		if (TextUtils.isEmpty(mWorkoutInfo.badgeName)) {
			return;
		}
		String badgeName = mWorkoutInfo.badgeName.toUpperCase();
		String[] words = badgeName.split(" ");
		// For example, MARATHON RUNNER becomes MARATHON over RUNNER. HALF MARATHON keeps both
		// words on the first line with an empty second line. When splitting, any words after the
		// second are dropped.
		if (words[0].length() > 5 && words.length > 1) {
			badgeName = words[0] + "\n" + words[1];
		} else {
			badgeName = badgeName + "\n";
		}

		mBadgeText.setText(badgeName);
		mBadgeText.getLayoutParams().width = LayoutParams.WRAP_CONTENT;

		mBadgeText.setGravity(Gravity.CENTER_HORIZONTAL);
		mBadgeText.setLines(2);
		((LayoutParams) mBadgeText.getLayoutParams()).setMargins(0, 8, 0, 0);

		// Only leaf views are recentered; view groups keep their own gravity.
		alignAllViewsToCenterOfParent(this);

	}
	public void setTextVisibility(int visible) {
		mBadgeText.setVisibility(visible);
	}

	public String getBadgeName() {
		return mWorkoutInfo != null ? mWorkoutInfo.badgeName : "";
	}

	public void setTextSize(int fontSize) {
		mBadgeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

	}

	private void alignAllViewsToCenterOfParent(View v) {
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				alignAllViewsToCenterOfParent(((ViewGroup) v).getChildAt(i));
			}
		} else {
			if (v.getParent() instanceof LinearLayout) {
				((LinearLayout.LayoutParams) v.getLayoutParams()).gravity = Gravity.CENTER;
			} else if (v.getParent() instanceof FrameLayout) {
				((FrameLayout.LayoutParams) v.getLayoutParams()).gravity = Gravity.CENTER;

			}
		}
	}

    /**
     * Before any content is set, this returns a new empty FrameLayout on each call, and the view
     * does not keep it.
     */
    public FrameLayout getImageContainer() {
        return imageContainer == null ? new FrameLayout(getContext()) : imageContainer;
    }
}
