/*
 * Draws a workout summary as a bar chart built from child views: a warmup block at the bottom
 * left, a cooldown block at the bottom right, a thin separator beside each, and a center area with
 * one vertical bar per active activity. loadNewWorkout waits for a first layout if the width is
 * still zero, then stores the flags, keeps only the activities DataManager reports as active while
 * summing their values, and rebuilds every child through reloadViewAnimated. Each child is placed
 * by leftMargin and topMargin from getLayoutParamsForXYPoint, so the build order matters:
 * separators read the blocks' params, and the center view reads the separators' params. Bars start
 * just below the center view and then either slide up with staggered delays or are moved into
 * place directly. Bitmaps made by addHBars are recycled when the view is detached.
 */
package com.alsavio.fitnessfamily.Views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.CSColor;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Helpers.Log;
import com.alsavio.fitnessfamily.Managers.AppearanceManager;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * A FrameLayout whose children are all placed by margins from its top-left corner; each reload
 * removes and recreates them.
 */
public class WorkoutDetailsView extends FrameLayout {

    /**
     * Filled by setAWorkout with the active activities, in workout order; addVBars draws one bar
     * per entry and reads this list directly, so a non-null workout must have been set before a
     * reload.
     */
    public ArrayList<ActivityData> activeActivities;
    public WorkoutInfo workout;
    /**
     * When true, both separators are hidden, the warmup and cooldown text labels are not added,
     * and the bar height calculation gets false as its last argument.
     */
    private boolean isEndWorkoutView = false;
    /**
     * When true, white checkmarks are added inside the warmup and cooldown blocks, and a checkmark
     * is added near the top of every bar.
     */
    private boolean isCompleted;

    /**
     * Bitmaps made by addHBars, kept here so recycleBitmaps can free them when the view leaves the
     * window.
     */
    private ArrayList<Bitmap> mBitmapsArray;

    //warmup view props:
    private final int kWarmupWidthPrecents = 19;
    /**
     * Warmup block height as a percent of this view's height, floored at kWarmupHightMinimum; for
     * example, a 200 px view gives 20 * 200 / 100 = 40 px.
     */
    private int kWarmupHightPrecents = 20;

    private int kWarmupHightMinimum;
    private FrameLayout warmupView;
    private FrameLayout leftSeperatorView;
    private final String kFitnessWarmupText = FitnessUtils.stringForResourceId(R.string.stretch);
    /**
     * Spaces become newlines so each word of the running text sits on its own line.
     */
    private final String kRunningWarmupText = FitnessUtils.stringForResourceId(R.string.warm_up).replace(" ", "\n");
    /**
     * The warmup sub-label always shows the fitness text, because this is bound to
     * kFitnessWarmupText.
     */
    private final String kWarmupText = kFitnessWarmupText;

    //cooldown view props:
    private final int kCooldownWidthPrecents = 19;
    /**
     * Cooldown block height percent, used in the same way as the warmup percent.
     */
    private int kCooldownHightPrecents = 20;

    private int kCooldownHightMinimum;
    private FrameLayout cooldownView;
    private FitnessTextView cooldownLabel;
    private FitnessTextView cooldownSubLabel;
    private final String kFitnessCooldownText = FitnessUtils.stringForResourceId(R.string.stretch);
    private final String kRunningCooldownText = FitnessUtils.stringForResourceId(R.string.cool_down).replace(" ", "\n");
    /**
     * As with warmup, the cooldown sub-label shows the fitness text.
     */
    private final String kCooldownText = kFitnessCooldownText;

    private int kRunningBottomGap = 0;
    private FrameLayout rightSeperatorView;
    /**
     * Horizontal space between each block and its separator, and between each separator and the
     * center view; 2dp by default and 5dp in the end-workout layout.
     */
    private int kSeperatorXGap;
    private int kSeperatorWidth;

    private FrameLayout centerView;
    /**
     * The bar views in the same order as activeActivities, recreated by each addVBars call and
     * then walked to place or animate them.
     */
    public ArrayList<FrameLayout> vBarsArr;

    private double totalRun;
    private double totalWalk;
    private double totalFaster;
    private double longestRun;

    private int kLabelLeading;
    /**
     * Dip size of the minute labels, set in init: the larger of a fixed size and 15/95 of the view
     * height.
     */
    private double kLabelFontSize;
    private double kSubLabelFontSize;

    private int kTopGap;
    private int kFitnessTopGap;
    private int kRunningTopGap;

    private int kBottomGap;
    private int kFitnessBottomGap;

    /**
     * Sum of the active activities' values; the labels divide values by 60 to show minutes.
     */
    private float totalDuration;
    private int kLableMinimumH;
    private int kCheckmarkMinimumH;
    private int kLableVGaps;
    private int drawableHeight;
    private float kBigMaxHeight;
    /**
     * Smallest bar height: room for a label, a checkmark, two vertical gaps and 4dp more, which
     * comes to 18 + 11 + 5 * 2 + 4 = 43dp.
     */
    private int kBigMinHeight;
    private float maxAddedHeightForValue;
    /**
     * Upper limit on each vertical bar's width, so a few bars do not stretch across a wide center
     * area.
     */
    private int kBarsMaxWidth;
    /**
     * The gap between bars is 10% of the bar width.
     */
    private final int kGapWidthPrecentsFromBarWidth = 10;
    private final float kAnimationDuration = 0.2f;
    /**
     * When true, bars slide up from below the center view; setSizesToEndWorkoutView sets it to
     * false so bars are placed directly.
     */
    private boolean kAnimateUp = true;
    private boolean kAnimateDown = false;
    /**
     * kAnimateDown starts as false, so this field starts equal to kAnimationDuration, 0.2.
     */
    private float kFinalAnimationDuration = kAnimateDown ? 0.1f : kAnimationDuration;

    /**
     * Dip size of the numbers drawn inside each vertical bar.
     */
    private final int kBarsLableFontSize = 16;


    public WorkoutDetailsView(Context context) {
        this(context, null);
    }

    public WorkoutDetailsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WorkoutDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // In the layout editor preview, init is skipped.
        if (!isInEditMode()) {

            init();
        }
    }

    /**
     * Converts the dp sizes to pixels and derives the font sizes from getHeight(), which is read
     * at construction time.
     */
    private void init() {
        mBitmapsArray = new ArrayList<>();
        kWarmupHightMinimum = FitnessUtils.dpToPix(18);
        kCooldownHightMinimum = FitnessUtils.dpToPix(18);
        kCheckmarkMinimumH = FitnessUtils.dpToPix(11);
        kLableVGaps = FitnessUtils.dpToPix(5);

        kFitnessTopGap = FitnessUtils.dpToPix(1);
        kRunningTopGap = FitnessUtils.dpToPix(1);
        // The top and bottom gaps start at their fitness values of 1dp; setSizesToEndWorkoutView
        // replaces them with raw pixel counts.
        kTopGap =  kFitnessTopGap;

        kFitnessBottomGap = FitnessUtils.dpToPix(1);
        kBottomGap = kFitnessBottomGap;
        kSeperatorXGap = FitnessUtils.dpToPix(2);
        kSeperatorWidth = FitnessUtils.dpToPix(1);
        kLableMinimumH = FitnessUtils.dpToPix(18);

        drawableHeight = getHeight() - kTopGap - kBottomGap;
        maxAddedHeightForValue = drawableHeight * 0.45f;
        kBigMaxHeight = (float)(drawableHeight * 0.55);
        kBigMinHeight = kLableMinimumH + kCheckmarkMinimumH + kLableVGaps * 2 + FitnessUtils.dpToPix(4);
        kLabelLeading = FitnessUtils.dpToPix(3);
        // Picks the larger value, in dip. With a supported locale and a height of 95, 15 > 12
        // gives 15. With a height of 60, 9.47 < 12 gives 12.
        kLabelFontSize = (FitnessUtils.isDeviceLocaleSupported() ? 12 : 16)  >      getHeight()   * (15.0 / 95.0) ? (FitnessUtils.isDeviceLocaleSupported() ? 12 : 16)   : getHeight()   * (15.0 / 95.0);
        // Same rule for sub-labels: a supported locale and a height of 95 gives max(10, 14) = 14.
        kSubLabelFontSize = (FitnessUtils.isDeviceLocaleSupported() ? 10 : 15) > (double) getHeight() * (14.0 / 95.0) ? (FitnessUtils.isDeviceLocaleSupported() ? 10 : 15) : (double) getHeight() * (14.0 / 95.0);
        kBarsMaxWidth = FitnessUtils.dpToPix(50);

        this.setBackgroundColor(CSColor.rgba(0,0,0,0.14f));
    }


    /**
     * All positions are derived from getWidth(). Before the first layout the width is 0, so the
     * load is deferred to the next global layout pass. The listener removes itself, so the load
     * runs only once. This entry point always passes false for the end-workout layout.
     */
    public void loadNewWorkout(final WorkoutInfo newWorkout, final boolean isCompleted) {

        if (getWidth() > 0) {
            loadNewWorkout(newWorkout, isCompleted, false);
        } else {
            getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            loadNewWorkout(newWorkout, isCompleted, false);
                        }
                    }
            );
        }
    }

    /**
     * setSizesToEndWorkoutView has to run before the reload, because it changes the gaps,
     * percentages and height that the add methods read.
     */
    public void loadNewWorkout(final WorkoutInfo newWorkout, final boolean isCompleted, boolean isEndWorkoutView) {

        if (isEndWorkoutView) {
            setSizesToEndWorkoutView();
        }

        this.isEndWorkoutView = isEndWorkoutView;
        this.isCompleted = isCompleted;

        setAWorkout(newWorkout);

        reloadViewAnimated(true);
    }

    /**
     * Switches to the end-workout layout: no slide-up animation, a fixed height, wider separator
     * gaps and a near-black translucent background. Nothing in this class resets these values
     * afterwards, so they also apply to later loads.
     */
    private void setSizesToEndWorkoutView() {

        kAnimateUp = false;
        int thisHeight;

        // The height is 130dp when the second value of the real screen size is over 2000,
        // otherwise 100dp.
        if (AppearanceManager.sharedInstance().getRealScreenSize()[1] > 2000) {
            thisHeight = FitnessUtils.dpToPix(130);
        } else {
            thisHeight = FitnessUtils.dpToPix(100);
        }

        kWarmupHightPrecents = 20;
        kCooldownHightPrecents = 20;
        // Unlike init, these gaps are raw pixel counts, not converted from dp.
        kTopGap = 15;
        kBottomGap = 10;

        // Only the layout params height is changed. getHeightFromView prefers a positive params
        // height, so the rebuild that follows already uses thisHeight before any new layout pass.
        this.getLayoutParams().height = thisHeight;
        kSeperatorXGap = FitnessUtils.dpToPix(5);

        this.setBackgroundColor(CSColor.rgba(1,1,1,0.14f));
    }

    /**
     * A null workout keeps the previous workout, activities and total.
     */
    private void setAWorkout(WorkoutInfo newWorkout) {

        if (newWorkout != null) {
            workout = newWorkout;
            // The total is reset before summing, so reloading the same workout does not add its
            // values twice.
            totalDuration = 0;

            activeActivities = new ArrayList<>();

            for (ActivityData activity : newWorkout.activitiesArray) {

                if (DataManager.sharedInstance().isActiveActivity(activity)) {
                    activeActivities.add(activity);
                    totalDuration += activity.value;
                }
            }
        }
    }


    /**
     * The build order is required: each separator reads its block's params, addCenterView reads
     * both separators, and addVBars reads the center view and warmup block.
     */
    private void reloadViewAnimated(boolean isAnimated) {

        // Removes every child from earlier loads before recreating them.
        removeAllViews();
        addWarmupView();
        addWarmupSeperatorLine();
        if (!isEndWorkoutView) {
            addWarmupLabels();
        }
        addCoolDownView();
        addCoolDownSeparatorLine();
        if (!isEndWorkoutView) {
            addCoolDownLabels();
        }
        addCenterView();
        addVBars();
    }

    private void addWarmupView() {

        // Integer division happens first, so a width of 1080 gives 1080 / 100 = 10, then 10 * 19 =
        // 190 px, not 205.
        int warmupW = (((getWidth() / 100) * kWarmupWidthPrecents));
        int warmupH = Math.max((kWarmupHightPrecents * getHeightFromView(this)) / 100, kWarmupHightMinimum);
        int warmupX = 0;
        // Sits on the bottom edge, raised by kBottomGap.
        int warmupY = getHeightFromView(this)-warmupH-kBottomGap;

        warmupView = new FrameLayout(getContext());
        FrameLayout.LayoutParams params = getLayoutParamsForXYPoint(warmupX, warmupY, warmupW, warmupH);
        warmupView.setLayoutParams(params);
        warmupView.setBackgroundColor(AppearanceManager.sharedInstance().getColorForWarmup());
        addView(warmupView);

        if (isCompleted) {

            ImageView vLabel = new ImageView(getContext());
            warmupView.addView(vLabel);
            vLabel.setImageResource(R.drawable.checkmark_white);

            // addView gave the checkmark FrameLayout's default params, so only its height is fixed
            // at 11dp and it is centered inside the block.
            vLabel.getLayoutParams().height = kCheckmarkMinimumH;
            ((FrameLayout.LayoutParams)vLabel.getLayoutParams()).gravity = Gravity.CENTER;
        }
    }

    private void addWarmupSeperatorLine() {

        // The warmup block starts at x = 0, so its width is also its right edge; the separator
        // sits kSeperatorXGap past it.
        int seperatorX = warmupView.getLayoutParams().width + kSeperatorXGap;
        int seperatorY = kTopGap;
        // Spans from kTopGap down to kBottomGap above the bottom.
        int seperatorH = getHeightFromView(this) - kTopGap + 0 - kBottomGap;
        int seperatorW = kSeperatorWidth;

        leftSeperatorView = new FrameLayout(getContext());
        FrameLayout.LayoutParams params = getLayoutParamsForXYPoint(seperatorX, seperatorY, seperatorW, seperatorH);
        leftSeperatorView.setLayoutParams(params);
        leftSeperatorView.setBackgroundColor(CSColor.rgba(1, 1, 1, 0.24f));
        addView(leftSeperatorView);

        // The separator is still added when hidden, because addCenterView reads its params to
        // place the center view.
        if (isEndWorkoutView) {
            leftSeperatorView.setVisibility(INVISIBLE);
        }
    }

    private FitnessTextView warmupLabel;
    private FitnessTextView warmupSubLabel;

    private void addWarmupLabels() {

        // Needs a Warmup activity, or a Stretching activity in first place; without one this is
        // null and reading its value below throws.
        ActivityData warmupActivity = getWarmUpActivity();
        FrameLayout.LayoutParams warmupParams = ((FrameLayout.LayoutParams)warmupView.getLayoutParams());

        //LABEL:
        int warmupLabelX = warmupParams.leftMargin;
        // Offset by 1/40 of the space above the block minus two top gaps. For example, height 200,
        // block 40 and gap 3 give (200 - 40 - 6) / 40 = 3, so Y = 6.
        int warmupLabelY = kTopGap + ((getHeightFromView(this) - warmupParams.height - kTopGap - kTopGap) / 40);
        int warmupLabelW = (warmupParams.width-kSeperatorXGap);
        int warmupLabelH = FitnessUtils.dpToPix(20);

        warmupLabel = new FitnessTextView(getContext());
        warmupLabel.setFont("titillium_bold");
        warmupLabel.setLayoutParams(getLayoutParamsForXYPoint(warmupLabelX, warmupLabelY, warmupLabelW, warmupLabelH));

        // Truncating division gives whole minutes; for example, 330 becomes 5.
        int timeInMinutes = (int)(warmupActivity.value / 60.0);

        warmupLabel.setText(String.format("%s %s", timeInMinutes, getContext().getString(R.string.min)));

        warmupLabel.setTextColor(Color.WHITE);
        warmupLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(float)kLabelFontSize);
        warmupLabel.setGravity(Gravity.CENTER_HORIZONTAL);

        addView(warmupLabel);

        //SUB LABEL:
        int warmupSubLabelX = warmupParams.leftMargin  + kSeperatorXGap;
        // Placed below the minute label, with a further 1/25 of the same space as its gap.
        int warmupSubLabelY = warmupLabelY + warmupLabelH + ((getHeightFromView(this) - warmupParams.height - kTopGap - kTopGap) / 25);
        int warmupSubLabelW = warmupView.getLayoutParams().width - kSeperatorXGap;
        int warmupSubLabelH = FitnessUtils.dpToPix(40);

        warmupSubLabel = new FitnessTextView(getContext());
        warmupSubLabel.setFont("titillium_regular");
        warmupSubLabel.setLayoutParams(getLayoutParamsForXYPoint(warmupSubLabelX, warmupSubLabelY, warmupSubLabelW, warmupSubLabelH));
        warmupSubLabel.setText(kWarmupText);

        warmupSubLabel.setTextColor(Color.WHITE);
        // The size is cut to an int here, while the minute label keeps its fractional size.
        warmupSubLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,(int)kSubLabelFontSize);
        warmupSubLabel.setGravity(Gravity.CENTER_HORIZONTAL);

        addView(warmupSubLabel);
    }

    private void addCoolDownSeparatorLine() {

        FrameLayout.LayoutParams coolDownParams = ((FrameLayout.LayoutParams)cooldownView.getLayoutParams());
        // Mirrors the left separator: it is placed one gap plus its own width to the left of the
        // cooldown block.
        int separatorX = coolDownParams.leftMargin - kSeperatorXGap - kSeperatorWidth;
        int separatorY = kTopGap;
        int separatorH = getHeightFromView(this) - kTopGap + 0 - kBottomGap;
        int separatorW = kSeperatorWidth;

        rightSeperatorView = new FrameLayout(getContext());
        FrameLayout.LayoutParams params = getLayoutParamsForXYPoint(separatorX, separatorY, separatorW, separatorH);
        rightSeperatorView.setLayoutParams(params);
        rightSeperatorView.setBackgroundColor(CSColor.rgba(1, 1, 1, 0.24f));
        addView(rightSeperatorView);

        if (isEndWorkoutView) {
            rightSeperatorView.setVisibility(INVISIBLE);
        }
    }

    private void addCoolDownLabels() {
        FrameLayout.LayoutParams coolDownParams = ((FrameLayout.LayoutParams)cooldownView.getLayoutParams());

        // Needs a Cooldown activity, or a Stretching activity in last place; otherwise this is
        // null and reading its value throws.
        ActivityData cooldownActivity = getCoolDownActivity();

        //LABEL:
        int cooldownLabelX = coolDownParams.leftMargin;
        // Same vertical offset rule as the warmup label, using the cooldown block height.
        int cooldownLabelY = kTopGap + ((getHeightFromView(this) - coolDownParams.height - kTopGap - kTopGap) / 40);
        int cooldownLabelW = coolDownParams.width - kSeperatorXGap;
        int cooldownLabelH = FitnessUtils.dpToPix(20);

        cooldownLabel = new FitnessTextView(getContext());
        cooldownLabel.setFont("titillium_bold");
        cooldownLabel.setLayoutParams(getLayoutParamsForXYPoint(cooldownLabelX, cooldownLabelY, cooldownLabelW, cooldownLabelH));

        int timeInMinutes = (int)(cooldownActivity.value / 60.0);

        cooldownLabel.setText(String.format("%s %s", timeInMinutes, getContext().getString(R.string.min)));
        cooldownLabel.setTextColor(Color.WHITE);
        cooldownLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        cooldownLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) kLabelFontSize);

        addView(cooldownLabel);

        //SUB LABEL:
        int cooldownSubLabelX = coolDownParams.leftMargin;
        // Uses the warmup block's height. It equals the cooldown height here, because both
        // percentages are 20 and both minimums are 18dp.
        int cooldownSubLabelY = cooldownLabelY + cooldownLabelH + ((getHeightFromView(this)  - getHeightFromView(warmupView) - kTopGap - kTopGap) / 25);
        int cooldownSubLabelW = cooldownView.getLayoutParams().width - kSeperatorXGap;
        int cooldownSubLabelH = FitnessUtils.dpToPix(40);

        cooldownSubLabel = new FitnessTextView(getContext());
        cooldownSubLabel.setFont("titillium_regular");
        cooldownSubLabel.setLayoutParams(getLayoutParamsForXYPoint(cooldownSubLabelX, cooldownSubLabelY, cooldownSubLabelW, cooldownSubLabelH));
        cooldownSubLabel.setText(kCooldownText);
        cooldownSubLabel.setTextColor(Color.WHITE);
        cooldownSubLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        cooldownSubLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (int) kSubLabelFontSize);

        addView(cooldownSubLabel);
    }

    private void addCoolDownView() {

        // Same truncating width rule as warmup: a width of 1080 gives 190 px.
        int cooldownW = (((getWidth() / 100) * kCooldownWidthPrecents));
        int cooldownH = Math.max((kCooldownHightPrecents * getHeightFromView(this)) / 100, kCooldownHightMinimum);

        // Right-aligned: with a width of 1080 the block's left edge is at 1080 - 190 = 890.
        int cooldownX = getWidth() - cooldownW;
        int cooldownY = getHeightFromView(this)-cooldownH-kBottomGap;

        cooldownView = new FrameLayout(getContext());
        FrameLayout.LayoutParams params = getLayoutParamsForXYPoint(cooldownX, cooldownY, cooldownW, cooldownH);
        cooldownView.setLayoutParams(params);
        cooldownView.setBackgroundColor(AppearanceManager.sharedInstance().getColorForCooldown());
        addView(cooldownView);

        if (isCompleted) {

            ImageView vLabel = new ImageView(getContext());
            cooldownView.addView(vLabel);
            vLabel.setImageResource(R.drawable.checkmark_white);

            vLabel.getLayoutParams().height = kCheckmarkMinimumH;
            ((FrameLayout.LayoutParams)vLabel.getLayoutParams()).gravity = Gravity.CENTER;
        }
    }

    private void addCenterView() {

        FrameLayout.LayoutParams leftSepParams = ((FrameLayout.LayoutParams) leftSeperatorView.getLayoutParams());
        FrameLayout.LayoutParams rightSpeParams = ((FrameLayout.LayoutParams) rightSeperatorView.getLayoutParams());

        // Starts one gap past the left separator. For example, a separator at 195 that is 3 px
        // wide, with a 5 px gap, gives X = 203.
        int centerViewX = leftSepParams.leftMargin + leftSepParams.width + kSeperatorXGap;
        int centerViewY = kTopGap;
        int centerViewH = getHeightFromView(this) - kTopGap - kBottomGap;
        // Ends one gap before the right separator. A separator at 882 gives 882 - 5 - 203 = 674
        // px.
        int centerViewW = rightSpeParams.leftMargin - kSeperatorXGap - centerViewX;

        centerView = new FrameLayout(getContext());
        FrameLayout.LayoutParams params = getLayoutParamsForXYPoint(centerViewX, centerViewY, centerViewW, centerViewH);
        centerView.setLayoutParams(params);
        addView(centerView);
    }

    /**
     * Adds a total-minutes label to the center view, then one column per string in the workout's
     * time breakdown, with thin dividers between columns.
     */
    private void addCenterLabels() {

        //LABEL:
        int centerLabelX = 0;
        // Y is relative to the center view, which already begins at kTopGap, so the gap is not
        // added again here.
        int centerLabelY = ((getHeightFromView(this) - getHeightFromView(warmupView) - kTopGap - kTopGap) / 40);
        int centerLabelW = centerView.getLayoutParams().width;
        int centerLabelH = FitnessUtils.dpToPix(20);

        FitnessTextView centerLabel = new FitnessTextView(getContext());
        centerLabel.setFont("titillium_bold");
        centerLabel.setLayoutParams(getLayoutParamsForXYPoint(centerLabelX, centerLabelY, centerLabelW, centerLabelH));

        double totalInMins = totalDuration / 60.0;

        // With "0.#", a total of 1350 gives 22.5 and is shown as "22.5", while 1200 gives 20 and
        // is shown as "20".
        DecimalFormat format = new DecimalFormat("0.#");
        format.setDecimalSeparatorAlwaysShown(false);
        String str = format.format(totalInMins);
        centerLabel.setText(String.format("%s %s",str, getContext().getString(R.string.min)));

        centerLabel.setTextColor(Color.WHITE);
        centerLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        centerLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float)kLabelFontSize);

        centerView.addView(centerLabel);

        //SMALL LABELS:
        int gap = FitnessUtils.dpToPix(4);
        int centerStringIndex = 0;

        ArrayList<FrameLayout> arrOfVerticalDevidersInCenter = new ArrayList<>();
        float maxDeviderHeight = 0.0f;

        for (String theWorkoutString:workout.timeBreakdownsArray) {
            theWorkoutString = theWorkoutString.replaceAll("<br>", "\n");

            // Columns share the center width equally; for example, 674 px and 3 strings give 224
            // px each.
            int centerSubLabelW = (int)((float) centerView.getLayoutParams().width / workout.timeBreakdownsArray.size());
            int centerSubLabelH = FitnessUtils.dpToPix(40);
            int centerSubLabelX = centerSubLabelW * centerStringIndex;
            int centerSubLabelY = centerLabelY + centerLabelH + ((getHeightFromView(this) - getHeightFromView(warmupView) - kTopGap - kTopGap) / 25);

            int seperatorX =  centerSubLabelX;
            int seperatorY;
            int seperatorH = FitnessUtils.dpToPix(29);
            int seperatorW = kSeperatorWidth;

            // The text is inset by 4dp on each side, while the divider keeps the column's original
            // left edge.
            centerSubLabelX+=gap;
            centerSubLabelW-=gap*2;

            FitnessTextView centerSubLabel;

            // With more than one column an AutoResizeTextView is used, presumably to keep narrow
            // text inside its column; a single column gets a plain view.
            if (workout.timeBreakdownsArray.size() > 1) {

                centerSubLabel = new AutoResizeTextView(getContext());
                centerSubLabel.setTypeface(AppearanceManager.sharedInstance().getTypefaceForFontType(AppearanceManager.FontsType.FontTypeRegular));
            } else {

                centerSubLabel = new FitnessTextView(getContext());
                centerSubLabel.setFont("titillium_regular");
            }

            centerSubLabel.setLayoutParams(getLayoutParamsForXYPoint(centerSubLabelX, centerSubLabelY, centerSubLabelW, centerSubLabelH));
            centerSubLabel.setText(theWorkoutString);

            centerSubLabel.setTextColor(Color.WHITE);
            centerSubLabel.setGravity(Gravity.CENTER_HORIZONTAL);
            centerSubLabel.setMaxLines(2);
            centerSubLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) kSubLabelFontSize);

            centerView.addView(centerSubLabel);

            FrameLayout.LayoutParams sepYparams = (FrameLayout.LayoutParams)centerSubLabel.getLayoutParams();
            seperatorY = sepYparams.topMargin;

            // The first column gets no divider, so n columns get n - 1 dividers.
            if (centerStringIndex != 0) {

                FrameLayout verticalDeviderInCenter = new FrameLayout(getContext());
                FrameLayout.LayoutParams params = getLayoutParamsForXYPoint(seperatorX, seperatorY, seperatorW, seperatorH);
                verticalDeviderInCenter.setLayoutParams(params);
                verticalDeviderInCenter.setBackgroundColor(AppearanceManager.sharedInstance().getColorForCooldown());
                verticalDeviderInCenter.setBackgroundColor(CSColor.rgba(1, 1, 1, 0.24f));

                centerView.addView(verticalDeviderInCenter);
                maxDeviderHeight = Math.max(maxDeviderHeight,seperatorH);
                arrOfVerticalDevidersInCenter.add(verticalDeviderInCenter);
            }

            centerStringIndex++;
        }

        // Gives all dividers the tallest height seen. Each height is the same 29dp here, so they
        // stay equal.
        for (FrameLayout frmaeLayout:arrOfVerticalDevidersInCenter) {
            frmaeLayout.getLayoutParams().height = (int)maxDeviderHeight;
        }
    }


    /**
     * Paints one horizontal strip, as tall as the warmup block, into a bitmap as wide as the
     * center view. Each active activity becomes a colored rectangle in order, with width value
     * times pixels per unit. For example, width 600 and total 1200 give 0.5 px per unit, so a
     * value of 300 gets 150 px.
     */
    private void addHBars() {

        float totalWidth = centerView.getLayoutParams().width;
        float addFactor = totalWidth / totalDuration;
        // Returns with nothing drawn when there is no active duration.
        if (totalDuration==0) {
            return;
        }
        float aUnitWidth = addFactor;

        if (aUnitWidth <= 0.0f) {

            Log.i("Can't Draw Bars (No Space)");
        } else {

            int inx = 0;
            float lastXpos = 0;
            FrameLayout.LayoutParams warmupParams = ((FrameLayout.LayoutParams)warmupView.getLayoutParams());

            View centerViewHBars = new View(getContext());

            // The bitmap is stored in mBitmapsArray so onDetachedFromWindow can recycle it.
            Bitmap bitmap = Bitmap.createBitmap((int)totalWidth, warmupParams.height, Bitmap.Config.ARGB_8888);
            mBitmapsArray.add(bitmap);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            FrameLayout.LayoutParams params = getLayoutParamsForXYPoint(0, 0, bitmap.getWidth(), bitmap.getHeight());
            centerViewHBars.setLayoutParams(params);

            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            centerViewHBars.setBackground(drawable);

            for (ActivityData activity:activeActivities) {

                float barH = warmupParams.height;
                float barW = (activity.value.floatValue() * aUnitWidth);
                float barX = lastXpos;
                float barY = warmupParams.topMargin - kTopGap;

                paint.setColor(AppearanceManager.sharedInstance().getColorForActivity(activity));
                // Each rectangle spans the bitmap's full height; only its x range depends on the
                // activity.
                canvas.drawRect(barX, 0, barX+barW, barH, paint);

                lastXpos+=barW;
                inx++;
            }

            centerView.addView(centerViewHBars);
            ((FrameLayout.LayoutParams)centerViewHBars.getLayoutParams()).gravity = Gravity.BOTTOM;
        }
    }

    /**
     * Adds the dark checkmark, centered in the center view.
     */
    private void addCenterCheckMark() {

        ImageView vLabel = new ImageView(getContext());
        centerView.addView(vLabel);
        vLabel.setImageResource(R.drawable.checkmark);

        vLabel.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        ((FrameLayout.LayoutParams)vLabel.getLayoutParams()).gravity = Gravity.CENTER;
    }

    private void addVBars() {

        int numOfactivities = activeActivities.size();
        // The total width is measured in bar widths: n bars plus 10% of a bar for each of the n -
        // 1 gaps. Four bars need 4.3 units.
        float totalNeededW = numOfactivities + ((numOfactivities - 1) * (kGapWidthPrecentsFromBarWidth * 0.01f));
        float vBarsViewW = centerView.getLayoutParams().width;
        float maxWidthOfBar = kBarsMaxWidth;

        // Shrinks the drawing width when the bars would otherwise exceed kBarsMaxWidth. With a 150
        // px limit, 4.3 * 150 = 645 < 674, so 645 is used.
        if (totalNeededW * maxWidthOfBar < vBarsViewW) {

            vBarsViewW = totalNeededW * maxWidthOfBar;
        }

        // 645 / 4.3 = 150 px per bar; the gap is then 10% of that, 15 px.
        int barWidth = (int)(vBarsViewW / (numOfactivities + ((numOfactivities - 1) * (kGapWidthPrecentsFromBarWidth * 0.01))));
        int gapWidth = (int)(kGapWidthPrecentsFromBarWidth * 0.01 * barWidth);

        int drawWidth = barWidth * numOfactivities + gapWidth * (numOfactivities - 1);
        // Centers the group: a draw width of 600 + 45 = 645 in a 674 px view gives an xOffset of
        // 14.
        int xOffset = (centerView.getLayoutParams().width - drawWidth) / 2;

        // This happens when bars are under 10 px wide; it only logs, and the bars are still drawn
        // with no gaps.
        if (gapWidth <= 0) {

            Log.i("Can't Draw Bars (No Space)");
        }

        int minHeight = kBigMinHeight;

        int placeholderHeight = getHeightFromView(this) - kTopGap - kBottomGap;

        // One height per active activity, in the same order, so heightArr is indexed with inx.
        ArrayList<Float> heightArr = AppearanceManager.sharedInstance().calculateVBarHeightsArrayForActivities(activeActivities, workout, minHeight, placeholderHeight,!isEndWorkoutView);

        int inx = 0;

        vBarsArr = new ArrayList<>();

        for (ActivityData activity:activeActivities) {

            int barH = heightArr.get(inx).intValue();
            int barW = barWidth;
            int barX = xOffset + (barW + gapWidth) * inx;
            // Each bar starts just below the center view's visible area; the final loop moves it
            // up.
            int barY = getHeightFromView(centerView);

            FrameLayout barView = new FrameLayout(getContext());
            FrameLayout.LayoutParams params = getLayoutParamsForXYPoint(barX, barY, barW, barH);
            barView.setLayoutParams(params);
            barView.setBackgroundColor(AppearanceManager.sharedInstance().getColorForActivity(activity));
            centerView.addView(barView);

            vBarsArr.add(barView);

            FitnessTextView textLabel = new FitnessTextView(getContext());
            textLabel.setFont("titillium_regular");
            textLabel.setIncludeFontPadding(false);
            int labelX = FitnessUtils.dpToPix(2);
            // Centers the number inside a bottom band as tall as the warmup block. getTextSize()
            // is read before setTextSize, so it is the view's default size. For example, bar 120,
            // text 40 and band 40 give 120 - 40 - 0 = 80.
            int labelY = (int)(getHeightFromView(barView) - textLabel.getTextSize() - (getHeightFromView(warmupView) - textLabel.getTextSize())/2);
            int labelW = barView.getLayoutParams().width - FitnessUtils.dpToPix(4);
            int labelH = FrameLayout.LayoutParams.WRAP_CONTENT;

            // With false, the label keeps its Y and gets no 10dp upward shift.
            textLabel.setLayoutParams(getLayoutParamsForXYPoint(labelX,labelY,labelW,labelH,false));
            textLabel.setText(String.valueOf(activity.value.intValue()));
            textLabel.setTextColor(Color.BLACK);
            textLabel.setGravity(Gravity.CENTER);
            textLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) kBarsLableFontSize);
            barView.addView(textLabel);

            if (isCompleted) {

                int vLabelX = 0;
                // The checkmark sits one vertical gap below the top of the bar.
                int vLabelY = kLableVGaps;
                int vLabelW = barView.getLayoutParams().width;
                int vLabelH = kCheckmarkMinimumH;

                ImageView vLabel = new ImageView(getContext());
                vLabel.setLayoutParams(getLayoutParamsForXYPoint(vLabelX, vLabelY, vLabelW, vLabelH));
                vLabel.setImageResource(R.drawable.checkmark);
                barView.addView(vLabel);
            }

            inx++;
        }

        // Starting at 1 means bar k starts after a delay of 70 * k ms, so even the first bar waits
        // 70 ms.
        int animIndex = 1;

        for (FrameLayout view:vBarsArr) {

            // This top position makes every bar's bottom line up with the bottom of the center
            // view.
            float yPosition = getHeightFromView(centerView) - getHeightFromView(view);

            if (kAnimateUp) {

                // Animates the view's y property from its starting spot below the center view to
                // yPosition.
                ObjectAnimator animY = ObjectAnimator.ofFloat(view, "y", yPosition);
                AnimatorSet animSetXY = new AnimatorSet();
                animSetXY.playTogether(animY);
                animSetXY.setStartDelay(animIndex * 70);
                animSetXY.start();
                animSetXY.setDuration(180);

            } else {

                FrameLayout.LayoutParams lp1 = ((FrameLayout.LayoutParams)view.getLayoutParams());
                // Without animation the bar is placed directly by its margin.
                lp1.topMargin = (int)yPosition;
            }
            animIndex++;
        }
    }

    private FrameLayout.LayoutParams getLayoutParamsForXYPoint(int x, int y, int width, int height) {

        return getLayoutParamsForXYPoint(x, y, width, height, false);
    }

    /**
     * When isCount is true, the view is raised by 10dp; otherwise y is used as the top margin as
     * given.
     */
    private FrameLayout.LayoutParams getLayoutParamsForXYPoint(int x, int y, int width, int height, boolean isCount) {

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);

        if (isCount) {

            params.topMargin = y - FitnessUtils.dpToPix(10);
        } else {

            params.topMargin = y;
        }
        params.leftMargin = x;

        return params;
    }

    /**
     * Returns the first Cooldown activity, or a Stretching activity only if it is the list's last
     * element by reference; returns null when neither is found. Because of the break, the earliest
     * match in list order wins.
     */
    private ActivityData getCoolDownActivity() {

        ActivityData coolDownActivity = null;

        for (ActivityData activity:workout.activitiesArray) {

            if (activity.activityType.equals("Cooldown") || (activity.activityType.equals("Stretching") && activity == workout.activitiesArray.get(workout.activitiesArray.size() - 1))) {

                coolDownActivity = activity;

                break;
            }
        }

        return coolDownActivity;
    }

    /**
     * Returns the first Warmup activity, or a Stretching activity only if it is the list's first
     * element; returns null if neither is found, including for an empty list.
     */
    private ActivityData getWarmUpActivity() {

        ActivityData warmUpActivity = null;

        for (ActivityData activity:workout.activitiesArray) {

            if (activity.activityType.equals("Warmup") || (activity.activityType.equals("Stretching") && activity == workout.activitiesArray.get(0))) {

                warmUpActivity = activity;

                break;
            }
        }
        return warmUpActivity;
    }

    /**
     * Prefers a positive height set in the layout params, which this class sets right after
     * creating each child and before any layout. It falls back to the laid-out height when the
     * params hold MATCH_PARENT, WRAP_CONTENT or 0.
     */
    private int getHeightFromView(View v) {

        return v.getLayoutParams().height > 0 ? v.getLayoutParams().height : v.getHeight();
    }

    /**
     * Frees every stored bitmap and empties the list, so a later detach does not recycle them
     * again.
     */
    private void recycleBitmaps() {
        for (Bitmap bitmap:mBitmapsArray) {
            bitmap.recycle();
        }
        mBitmapsArray.clear();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Bitmaps from addHBars are released when the view leaves the window.
        recycleBitmaps();
    }
}
