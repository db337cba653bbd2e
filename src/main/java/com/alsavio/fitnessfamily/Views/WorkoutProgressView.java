/*
 * Draws a horizontal workout progress strip, or a row of vertical bars in active mode when isRun
 * is false, from child FrameLayouts and canvas-drawn bitmaps. setupView must run first. It resets
 * the child layers, stores the presentation mode and derives the active activities and their
 * summed duration, which every drawing method reads. setActivityMode or reDraw then tears down the
 * children and rebuilds them for the current mode. updateWithPercent slides the active layer to
 * show progress, and updateVBarsWithIndex recolors the bars for the current activity. Each bitmap
 * created on the way is kept in mBitmapsArray so it can be recycled on redraw and on detach.
 */
package com.alsavio.fitnessfamily.Views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.DataModel.LevelData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.CSColor;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Helpers.Log;
import com.alsavio.fitnessfamily.Managers.AppearanceManager;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Children stack in the order they are added, so the active layer added after the background layer
 * draws above it, and each marks layer is the last child of its parent.
 */
public class WorkoutProgressView extends FrameLayout {

    public enum ProgressViewPresentationMode {
        ProgressViewPresentationModeLock, ProgressViewPresentationModeRegular
    }

    public enum ProgressViewActivityMode {
        ProgressViewActivityModeNone, ProgressViewActivityModeWarmUp, ProgressViewActivityModeCoolDown, ProgressViewActivityModeActive
    }


    public static final double kDividerColor = 0.25;
    /**
     * Gap between neighbouring vertical bars as a percentage of one bar's width, so nine means
     * each gap is 0.09 of a bar.
     */
    public static final float kGapWidthPrecentsFromBarWidth = 9.f;
    /**
     * Fixed height of the value label placed at the foot of each vertical bar.
     */
    public static final int kLableMinimumH = FitnessUtils.dpToPix(22);
    public static final int kCheckmarkMinimumH = FitnessUtils.dpToPix(16);
    public static final int kLableVGaps = FitnessUtils.dpToPix(5);
    /**
     * Set on each bar's label so updateVBarsWithIndex can find it with findViewWithTag; the bar
     * view's own tag is kept for its pulse animator.
     */
    private static final int TEXT_VIEW_LABEL_TAG = 1337;
    /**
     * Space kept above and below the vertical bar area inside this view.
     */
    public static final int kVbarsTopAndBottomGap = FitnessUtils.dpToPix(4);
    /**
     * Upper limit on one bar's width; bars grow no wider even when the area would allow it.
     */
    public static final float kBarsMaxWidth = FitnessUtils.dpToPix(50);
    /**
     * Height given to the bar with the lowest value when values differ: room for the label, a
     * checkmark height, two label gaps and four extra pixels.
     */
    public static final int kBigMinHeight = kLableMinimumH +kCheckmarkMinimumH+2*kLableVGaps+4;
    /**
     * Extra height per value unit over the level's range; at zero the level adjustment in
     * calculateChartsizesArrayForActivities adds nothing.
     */
    public static final int maxAddedHeightForValue = 0;
    /**
     * Text size in dp for numbers drawn on canvas marks, converted to pixels before use.
     */
    public static final int kRunLabelFontSize = 16;

    /**
     * Lock mode draws no minute or time marks; only Regular mode adds the marks layers.
     */
    public ProgressViewPresentationMode currentPresentationMode;
    /**
     * Null until the first setActivityMode; None draws nothing, WarmUp and CoolDown draw one
     * activity, Active draws all active activities.
     */
    public ProgressViewActivityMode currentActivityMode;

    /**
     * Background layer in inactive colors, under activityView; replaced on every rebuild.
     */
    public FrameLayout bgView;

    public FrameLayout bgBarsView;

    public FrameLayout bgViewMarksLayer;

    /**
     * Layer in active colors drawn above bgView; updateWithPercent moves its left margin so the
     * background shows to the left of it.
     */
    public FrameLayout activityView;

    /**
     * Inner layer of activityView holding the active-color segments bitmap in run mode; moved left
     * as far as activityView moves right.
     */
    public FrameLayout multyActivityActiveView;

    public FrameLayout activeViewMarksLayer;

    /**
     * Container for the vertical bars, centred horizontally inside this view.
     */
    public FrameLayout vBarsView;

    public WorkoutInfo workout;

    /**
     * Activities DataManager reports as active, in workout order; bars, segments and index lookups
     * all follow this order.
     */
    public ArrayList<ActivityData> activeActivities;

    /**
     * One bar view per active activity in the same order as activeActivities; a bar's tag holds
     * its pulse animator while it is the current one.
     */
    public ArrayList<FrameLayout> vBarsArray;

    /**
     * In Active mode, true draws the proportional strip and false draws vertical bars; setAWorkout
     * resets it to false.
     */
    public boolean isRun;

    /**
     * Sum of the active activities' values; the time-mark code divides it by 60 to count minutes.
     */
    public int totalDuration;

    private final static int DEFAULT_ANIMATION_DURATION=195;

    /**
     * Progress animator; a new update starts only when this one is absent or finished, unless the
     * caller asks to stop it.
     */
    ValueAnimator animator;

    /**
     * Every bitmap drawn for backgrounds and marks, so clearBitmaps can recycle them all.
     */
    ArrayList<Bitmap> mBitmapsArray;

    /**
     * Set on detach when bitmaps were recycled, telling the next attach to rebuild them.
     */
    private boolean mRedrawOnAttach;

    public WorkoutProgressView(Context context) {
        this(context, null);
    }

    public WorkoutProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds no children; nothing shows until setupView and then setActivityMode or reDraw have
     * run.
     */
    public WorkoutProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Resets the view for a new workout: cancels bar pulse animators, empties each child layer
     * that exists, stores the mode and recomputes the active activities; it draws nothing itself,
     * so a reDraw or mode change must follow.
     */
    public void setupView(WorkoutInfo workoutInfo, ProgressViewPresentationMode mode) {

        // Replaced before any drawing so each bitmap created from here on is tracked for
        // clearBitmaps.
        mBitmapsArray = new ArrayList<>();

        if (activeActivities != null) {
            activeActivities.clear();
        }
        // Bar tags hold ValueAnimator objects; cancelling them stops infinite pulse animations
        // that would otherwise keep recoloring the old bars.
        if (vBarsArray != null) {
            for (FrameLayout bar : vBarsArray) {
                if (bar.getTag() != null) {
                    ((ValueAnimator) bar.getTag()).cancel();
                }
            }
            vBarsArray.clear();
        }

        if (vBarsView != null) {
            vBarsView.removeAllViews();
        }

        if (bgView != null) {
            bgView.removeAllViews();
        }
        if (bgBarsView != null) {
            bgBarsView.removeAllViews();
        }
        if (bgViewMarksLayer != null) {
            bgViewMarksLayer.removeAllViews();
        }

        if (activityView != null) {
            activityView.removeAllViews();
        }
        if (multyActivityActiveView != null) {
            multyActivityActiveView.removeAllViews();
        }
        if (activeViewMarksLayer != null) {
            activeViewMarksLayer.removeAllViews();
        }

        currentPresentationMode = mode;

        setAWorkout(workoutInfo);
    }

    /**
     * Keeps only activities DataManager reports as active and adds each one's integer value to
     * totalDuration; active values 300, 600 and 120 give 1020.
     */
    private void setAWorkout(WorkoutInfo workout) {
        this.workout = workout;
        isRun = false;
        totalDuration = 0;
        activeActivities = new ArrayList<>();

        for (ActivityData ad : workout.activitiesArray) {
            if (DataManager.sharedInstance().isActiveActivity(ad)) {
                activeActivities.add(ad);
                totalDuration += ad.value.intValue();
            }
        }
    }

    /**
     * A repeat of the current mode is ignored, so callers can set it on every tick without a
     * rebuild; the first call always rebuilds because the field starts null.
     */
    public void setActivityMode(ProgressViewActivityMode activityMode) {
        if (currentActivityMode != activityMode) {
            reloadWithActivityMode(activityMode);
        }

    }

    private void reloadWithActivityMode(ProgressViewActivityMode activityMode) {
        currentActivityMode = activityMode;
        reDraw();
    }

    /**
     * Tears down and rebuilds all children for the current activity mode; None leaves the view
     * empty.
     */
    public void reDraw() {
        if (multyActivityActiveView != null) {
            multyActivityActiveView.removeAllViews();
        }
        if (activeViewMarksLayer != null) {
            activeViewMarksLayer.removeAllViews();
        }

        // Children are removed before their bitmaps are recycled, so no view in this layout keeps
        // drawing from a recycled bitmap.
        removeAllViews();

        clearBitmaps();


        // Warm-up and cool-down share one path; the two add methods choose the activity and color
        // from the mode.
        if (currentActivityMode == ProgressViewActivityMode.ProgressViewActivityModeWarmUp || currentActivityMode == ProgressViewActivityMode.ProgressViewActivityModeCoolDown) {

            addSingleActivityBgView();
            addSingleActivityActiveView();

        } else if (currentActivityMode == ProgressViewActivityMode.ProgressViewActivityModeActive) {

            if (isRun) {
                addMultiActivityBgView();
                addMultiActivityActiveView();
            } else {
                addVBars();
            }

        }
    }

    /**
     * Fills the background with the inactive color of the workout's first activity for warm-up or
     * its last for cool-down, then adds per-minute marks in Regular mode.
     */
    private void addSingleActivityBgView() {
        ActivityData workoutActivity;

        if (currentActivityMode == ProgressViewActivityMode.ProgressViewActivityModeWarmUp) {
            workoutActivity = workout.activitiesArray.get(0);
        } else {
            workoutActivity = workout.activitiesArray.get(workout.activitiesArray.size() - 1);
        }

        bgView = new FrameLayout(getContext());
        // Width comes from the real screen size rather than getWidth, so this layer has a size
        // even before this view is measured; getLayoutParams must already be set.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(AppearanceManager.sharedInstance().getRealScreenSize()[0], getLayoutParams().height);

        bgView.setLayoutParams(params);
        bgView.setBackgroundColor(AppearanceManager.sharedInstance().getInactiveColorForActivity(workoutActivity));
        addView(bgView);


        // Add line marks
        if (currentPresentationMode == ProgressViewPresentationMode.ProgressViewPresentationModeRegular) {

            bgViewMarksLayer = new FrameLayout(getContext());
            FrameLayout.LayoutParams paramsBgViewMarksLayer = new FrameLayout.LayoutParams(getWidth(), getHeight());

            bgViewMarksLayer.setLayoutParams(paramsBgViewMarksLayer);
            bgView.addView(bgViewMarksLayer);
            // Marks use the inactive label color so they read against the inactive background.
            addLineMarksForActivity(workoutActivity, bgViewMarksLayer, AppearanceManager.sharedInstance().getInactiveProgressLabelColorForActivity(workoutActivity));
        }
    }

    /**
     * Finds the activity whose minute marks go on the colored layer: the first Warmup or
     * Stretching activity scanning forward for warm-up, or the last Cooldown or Stretching one
     * scanning backward for cool-down, ignoring case.
     */
    private void addSingleActivityActiveView() {
        ActivityData workoutActivity = null;
        int activityColor;

        if (currentActivityMode == ProgressViewActivityMode.ProgressViewActivityModeWarmUp) {

            for (int i = 0; i < workout.activitiesArray.size(); i++) {
                if (workout.activitiesArray.get(i).activityType.equalsIgnoreCase("Warmup") || workout.activitiesArray.get(i).activityType.equalsIgnoreCase("Stretching")) {
                    workoutActivity = workout.activitiesArray.get(i);
                    break;
                }
            }
            // The layer color comes from the mode, not from the activity found above.
            activityColor = AppearanceManager.sharedInstance().getColorForWarmup();

        } else {

            for (int i = workout.activitiesArray.size() - 1; i >= 0; i--) {
                if (workout.activitiesArray.get(i).activityType.equalsIgnoreCase("Cooldown") || workout.activitiesArray.get(i).activityType.equalsIgnoreCase("Stretching")) {
                    workoutActivity = workout.activitiesArray.get(i);
                    break;
                }
            }
            activityColor = AppearanceManager.sharedInstance().getColorForCooldown();

        }


        // Sized to the current measured size; updateWithPercent later moves its left margin.
        activityView = new FrameLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getWidth(), getHeight());
        activityView.setLayoutParams(params);
        activityView.setBackgroundColor(activityColor);
        addView(activityView);

        // Add line marks
        if (currentPresentationMode == ProgressViewPresentationMode.ProgressViewPresentationModeRegular) {

            activeViewMarksLayer = new FrameLayout(getContext());
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(getWidth(), getHeight());
            activeViewMarksLayer.setLayoutParams(params2);
            activityView.addView(activeViewMarksLayer);

            addLineMarksForActivity(workoutActivity, activeViewMarksLayer, AppearanceManager.sharedInstance().getActiveProgressLabelColorForActivity(false));
        }
    }

    /**
     * Draws the inactive strip: each active activity gets a rectangle whose width is its share of
     * totalDuration, laid left to right in activeActivities order into one bitmap used as
     * bgBarsView's background.
     */
    private void addMultiActivityBgView() {
        bgView = new FrameLayout(getContext());
        addView(bgView);

        FrameLayout.LayoutParams bgLayoutParams = new FrameLayout.LayoutParams(getWidth(), getHeight());
        bgView.setLayoutParams(bgLayoutParams);

        bgBarsView = new FrameLayout(getContext());
        bgBarsView.setLayoutParams(new FrameLayout.LayoutParams(getWidth(), getHeight()));
        bgView.addView(bgBarsView);
        //---------------------------

        float gWidth;
        float gHeight;
        // Taken from getWidth at build time, so segment widths scale to the measured width of this
        // view.
        float totalWidth = bgBarsView.getLayoutParams().width;
        Canvas canvas;

        // Skipping when the total is zero avoids dividing by it; the layer then gets no bitmap.
        if (totalDuration != 0) {
            // Pixels per value unit; with 1000 px and totalDuration 1020, an activity valued 300
            // gets about 294 px.
            float oneUnitWidth = totalWidth / totalDuration;

            float barX;
            float barY = 0;
            float barW;
            float barH;
            float lastXpos = 0;

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);

            // Before the first layout getWidth and getHeight are zero, so the bitmap falls back to
            // the screen width and the dimen height, since createBitmap rejects a zero size.
            gWidth = getWidth() > 0 ? getWidth() : AppearanceManager.sharedInstance().getRealScreenSize()[0];
            gHeight = getHeight() > 0 ? getHeight() : (int) getResources().getDimension(R.dimen.workout_progress_bar_view_height);
            Bitmap bitmap = Bitmap.createBitmap((int) gWidth, (int) gHeight, Bitmap.Config.ARGB_8888);
            mBitmapsArray.add(bitmap);

            canvas = new Canvas(bitmap);
            BitmapDrawable myDrawable = new BitmapDrawable(getResources(), bitmap);
            bgBarsView.setBackground(myDrawable);

            for (ActivityData a : activeActivities) {

                barX = lastXpos;
                barH = bgBarsView.getLayoutParams().height;
                barW = a.value.floatValue() * oneUnitWidth;

                paint.setColor(AppearanceManager.sharedInstance().getInactiveColorForActivity(a));

                canvas.drawRect(barX, barY, lastXpos + barW, barY + barH, paint);

                // Running edge so each segment starts where the previous one ended, leaving no
                // gaps.
                lastXpos += barW;
            }
        }
        //---------------------------

        if (currentPresentationMode == ProgressViewPresentationMode.ProgressViewPresentationModeRegular) {
            bgViewMarksLayer = new FrameLayout(getContext());
            bgViewMarksLayer.setLayoutParams(new FrameLayout.LayoutParams(bgView.getLayoutParams().width, bgView.getLayoutParams().height));
            bgView.addView(bgViewMarksLayer);

            // Time marks on the background use black ticks.
            addTimeMarksOnView(bgViewMarksLayer, Color.BLACK);

        }
    }

    /**
     * Builds the active-color copy of the strip, with the same geometry as addMultiActivityBgView,
     * inside multyActivityActiveView so it can be shifted against activityView.
     */
    private void addMultiActivityActiveView() {
        activityView = new FrameLayout(getContext());
        addView(activityView);

        FrameLayout.LayoutParams activityLayoutParams = new FrameLayout.LayoutParams(getWidth(), getHeight());
        activityView.setLayoutParams(activityLayoutParams);

        multyActivityActiveView = new FrameLayout(getContext());
        multyActivityActiveView.setLayoutParams(new FrameLayout.LayoutParams(activityView.getLayoutParams().width, activityView.getLayoutParams().height));
        activityView.addView(multyActivityActiveView);
        //---------------------------------------------

        float gWidth;
        float gHeight;
        float totalWidth = multyActivityActiveView.getLayoutParams().width;
        Canvas canvas;

        gWidth = getWidth() > 0 ? getWidth() : AppearanceManager.sharedInstance().getRealScreenSize()[0];
        gHeight = getHeight() > 0 ? getHeight() : (int) getResources().getDimension(R.dimen.workout_progress_bar_view_height);

        // Unlike the background version, this bitmap is created even when totalDuration is zero
        // and then stays blank.
        Bitmap bitmap = Bitmap.createBitmap((int) gWidth, (int) gHeight, Bitmap.Config.ARGB_8888);
        mBitmapsArray.add(bitmap);
        canvas = new Canvas(bitmap);

        BitmapDrawable myDrawable = new BitmapDrawable(getResources(), bitmap);
        multyActivityActiveView.setBackground(myDrawable);

        //------------------------
        if (totalDuration != 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);

            float oneUnitWidth = totalWidth / totalDuration;
            float lastXpos = 0;

            for (ActivityData a : activeActivities) {
                float barX = lastXpos;
                float barY = 0f;
                float barH = multyActivityActiveView.getLayoutParams().height;
                float barW = a.value.floatValue() * oneUnitWidth;

                paint.setColor(AppearanceManager.sharedInstance().getActiveColorForActivity(a));

                canvas.drawRect(barX, barY, barX + barW, barH, paint);

                lastXpos += barW;
            }
        }
        //---------------------------------------------

        if (currentPresentationMode == ProgressViewPresentationMode.ProgressViewPresentationModeRegular) {
            activeViewMarksLayer = new FrameLayout(getContext());

            FrameLayout.LayoutParams paramsActiveViewMarksLayer = new FrameLayout.LayoutParams(getWidth(), getHeight());
            activeViewMarksLayer.setLayoutParams(paramsActiveViewMarksLayer);
            activityView.addView(activeViewMarksLayer);

            addTimeMarksOnView(activeViewMarksLayer, AppearanceManager.sharedInstance().getActiveProgressLabelColorForActivity(true));
        }
    }

    /**
     * Minute marks need the view's real size, so when the view has no height yet, drawing waits
     * for the next global layout.
     */
    private void addLineMarksForActivity(final ActivityData activity, final FrameLayout view, final int color) {
        if (view.getHeight() > 0) {
            addLineMarks(activity, view, color);
        } else {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener first makes it run once; otherwise each later layout
                    // would draw and track another bitmap.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    addLineMarks(activity, view, color);
                }
            });
        }
    }

    /**
     * Draws one mark per whole minute of an activity across this view's width, each with its
     * minute number to its left, into a bitmap set as the view's background.
     */
    private void addLineMarks(ActivityData activity, FrameLayout view, int color) {
        // Integer division happens before the float conversion, so 150 gives 2 minutes and any
        // value under 60 returns without drawing.
        float totalMinutes = activity.value.intValue() / 60;
        if (totalMinutes < 1) {
            return;
        }
        // Marks sit at multiples of this gap, so the last lands at the right edge; 5 minutes
        // across 1000 px put marks at 200, 400, 600, 800 and 1000.
        float lineXGap = getWidth() / totalMinutes;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        float gWidth = view.getWidth() > 0 ? view.getWidth() : AppearanceManager.sharedInstance().getRealScreenSize()[0];
        float gHeight = view.getHeight() > 0 ? view.getHeight() : (int) getResources().getDimension(R.dimen.workout_progress_bar_view_height);

        Bitmap bitmap = Bitmap.createBitmap((int) gWidth, (int) gHeight, Bitmap.Config.ARGB_8888);
        mBitmapsArray.add(bitmap);
        Canvas canvas = new Canvas(bitmap);

        BitmapDrawable myDrawable = new BitmapDrawable(getResources(), bitmap);
        view.setBackground(myDrawable);

        for (int i = 1; i <= totalMinutes; i++) {
            float markLineX = lineXGap * i;
            // Lines are bottom-aligned and cover 70 percent of this view's height.
            float markLineH = getHeight() * 0.7f;
            float markLineY = getHeight() - markLineH;
            float markLineW = FitnessUtils.dpToPix(1);

            // setColor also resets alpha, so only the line gets alpha 63 and the label below is
            // drawn with the given color's own alpha.
            paint.setColor(Color.WHITE);
            paint.setAlpha(63);

            canvas.drawRect(markLineX, markLineY, markLineX + markLineW, markLineY + markLineH, paint);


            String labelText = String.valueOf(i);
            float labelSize= FitnessUtils.dpToPix(kRunLabelFontSize);

            paint.setColor(color);
            paint.setTypeface(AppearanceManager.sharedInstance().getTypefaceForFontType(AppearanceManager.FontsType.FontTypeRegular));
            paint.setTextSize(labelSize);
            // The number's right edge sits 2 dp left of its line, with its baseline 5 dp above the
            // bottom.
            float markLabelX = markLineX - FitnessUtils.dpToPix(2) - paint.measureText(labelText);
            float markLabelY = getHeight() - FitnessUtils.dpToPix(5);

            canvas.drawText(labelText, markLabelX, markLabelY, paint);

        }
    }

    /**
     * Draws a time scale for the whole workout: a thin tick each minute, and a taller tick and a
     * minute label every dividedMinute minutes.
     */
    private void addTimeMarksOnView(FrameLayout view, int color) {
        float dividedMinute;
        float smallBarH = 0.07f;
        float bigBarH = 0.27f;
        // Integer minutes of totalDuration; under one minute this is zero, the divisions below
        // give infinity or NaN, and neither loop draws, leaving a blank bitmap.
        float totalMinutes = totalDuration / 60;

        // Label spacing grows with length to keep labels apart: over 100 minutes every 20, over 35
        // every 10, otherwise every 5.
        if (totalMinutes > 100) {
            dividedMinute = 20;
        } else {
            if (totalMinutes > 35) {
                dividedMinute = 10;
            } else {
                dividedMinute = 5;
            }
        }

        float lineXGap = (getWidth() / totalMinutes) * dividedMinute;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        float gWidth = view.getWidth() > 0 ? view.getWidth() : AppearanceManager.sharedInstance().getRealScreenSize()[0];
        float gHeight = view.getHeight() > 0 ? view.getHeight() : (int) getResources().getDimension(R.dimen.workout_progress_bar_view_height);

        Bitmap bitmap = Bitmap.createBitmap((int) gWidth, (int) gHeight, Bitmap.Config.ARGB_8888);
        mBitmapsArray.add(bitmap);
        Canvas canvas = new Canvas(bitmap);

        BitmapDrawable myDrawable = new BitmapDrawable(getResources(), bitmap);
        view.setBackground(myDrawable);

        // Float division, so 47 minutes at a spacing of 10 runs i from 1 to 4 and labels 10, 20,
        // 30 and 40.
        for (int i = 1; i <= totalMinutes / dividedMinute; i++) {
            float markLineX = lineXGap * i;

            //Draw Text
            String markText = String.valueOf((int) (i * dividedMinute));
            paint.setTextSize(FitnessUtils.dpToPix(kRunLabelFontSize));
            // Labels are always black; the color argument applies only to the ticks.
            paint.setColor(Color.BLACK);
            paint.setTypeface(AppearanceManager.sharedInstance().getTypefaceForFontType(AppearanceManager.FontsType.FontTypeRegular));

            float markLabelX = markLineX - FitnessUtils.dpToPix(2) - paint.measureText(markText);
            // The baseline sits 3 dp above the top of the short ticks.
            float markLabelY = getHeight() * (1 - smallBarH) - FitnessUtils.dpToPix(3);

            canvas.drawText(markText, markLabelX, markLabelY, paint);

        }

        float oneMinuteWidth = getWidth() / totalMinutes;
        float currentSpace = oneMinuteWidth;
        float currentI = 1;

        // The loop stops before the right edge, so no tick is drawn at the full width.
        while (currentSpace < getWidth()) {
            float markLineX = currentSpace;
            // Every dividedMinute-th tick is tall, 27 percent of the height, and the rest short at
            // 7 percent; with spacing 5, ticks 5, 10 and 15 are tall.
            float markLineH = getHeight() * (currentI % dividedMinute == 0 ? bigBarH : smallBarH);

            float markLineW = FitnessUtils.dpToPix(1);
            markLineX -= 0.5f;
            float markLineY = getHeight() - markLineH;


            paint.setColor(color);

            canvas.drawRect(markLineX, markLineY, markLineX + markLineW, markLineY + markLineH, paint);

            currentSpace += oneMinuteWidth;
            currentI++;
        }

    }

    /**
     * Lays out one vertical bar per active activity, bottom-aligned and centred, with a gap of
     * kGapWidthPrecentsFromBarWidth percent of a bar between bars and a value label at the foot of
     * each.
     */
    private void addVBars() {
        float numOfActivities = activeActivities.size();
        float numberOfGaps = numOfActivities - 1;
        // Total width in bar-width units: four activities need 4 + 0.09 × 3 = 4.27 bar widths.
        float totalNeededW = numOfActivities + kGapWidthPrecentsFromBarWidth / 100 * numberOfGaps;
        float vBarsViewW = getWidth() * 0.8f;
        float maxWidthOfBar = kBarsMaxWidth;

        // The area is 80 percent of this view's width, narrowed when all bars fit at
        // kBarsMaxWidth; with 4.27 units and a 150 px maximum that is 640.5 px against 800 px of a
        // 1000 px view, so 640.5 is used.
        if (totalNeededW * maxWidthOfBar < vBarsViewW) {
            vBarsViewW = totalNeededW * maxWidthOfBar;
        }
        int vBarsViewH = getHeight() - 2 * kVbarsTopAndBottomGap;
        float vBarsViewX = (getWidth() - vBarsViewW) / 2;
        int vBarsViewY = kVbarsTopAndBottomGap;

        vBarsView = new FrameLayout(getContext());
        vBarsView.setLayoutParams(getLayoutParamsForXYPoint((int) vBarsViewX, vBarsViewY, (int) vBarsViewW, vBarsViewH));
        addView(vBarsView);

        // Recomputed from the truncated int width; 640 / 4.27 gives bars of about 149.9 px and
        // gaps of about 13.5 px, and xOffset centres any remainder.
        float barWidth = vBarsView.getLayoutParams().width / (kGapWidthPrecentsFromBarWidth / 100 * numberOfGaps + numOfActivities);
        float gapWidth = barWidth * (kGapWidthPrecentsFromBarWidth / 100);
        float drawWidth = barWidth * numOfActivities + gapWidth * numberOfGaps;
        float xOffset = (vBarsView.getLayoutParams().width - drawWidth) / 2;

        // One activity means zero gaps and gapWidth 0, and an empty list makes it negative, so
        // both cases log and leave vBarsView empty.
        if (gapWidth <= 0) {
            Log.i("Can't Draw Bars (No Space)");
            return;
        } else {
            // Heights come back in activeActivities order, so inx indexes both lists.
            ArrayList<Integer> heightArr = calculateChartsizesArrayForActivities(activeActivities);
            vBarsArray = new ArrayList<FrameLayout>();
            int inx = 0;
            for (ActivityData activity : activeActivities) {
                int barH = heightArr.get(inx);
                float barX = xOffset + inx * (barWidth + gapWidth);
                int barY = vBarsView.getLayoutParams().height - barH;

                FrameLayout barView = new FrameLayout(getContext());
                barView.setLayoutParams(getLayoutParamsForXYPoint((int) barX, barY, (int) barWidth, barH));
                barView.setBackgroundColor(CSColor.rgba(1, 1, 1, 0.5f));
                vBarsView.addView(barView);

                //Add lable
                int labelX = FitnessUtils.dpToPix(2);
                // The label is inset 2 dp at the sides and bottom of its bar and keeps the fixed
                // label height.
                int labelY = barView.getLayoutParams().height - kLableMinimumH - FitnessUtils.dpToPix(2);
                int labelW = barView.getLayoutParams().width - FitnessUtils.dpToPix(4);
                int labelH = kLableMinimumH;


                FitnessTextView textView = new FitnessTextView(getContext());
                textView.setFont("titillium_regular");
                textView.setLayoutParams(getLayoutParamsForXYPoint(labelX, labelY, labelW, labelH));
                textView.setText(String.valueOf(activity.value.intValue()));
                textView.setTextColor(AppearanceManager.sharedInstance().getColorForActivity(activity));
                textView.setGravity(Gravity.CENTER);
                textView.setTag(TEXT_VIEW_LABEL_TAG);
                textView.setTextSize(18);

                barView.addView(textView);
                vBarsArray.add(barView);

                inx++;
            }
        }
    }

    //---Update Methods----
    public void updateWithPercent(float percent) {
        // Uses 195 ms, the same value as DEFAULT_ANIMATION_DURATION.
        updateWithPercent(percent, false, 195);
    }

    /**
     * Animates activityView's left margin to percent of this view's width; the layer under it
     * stays put, so the region left of the margin shows the background layer.
     */
    public void updateWithPercent(float percent, boolean stopCurrentAnimation, int animDuration) {
        // Percentages outside 0 to 1 are ignored, and so are calls made before any active layer
        // exists.
        if (percent < 0 || percent > 1 || activityView == null) {
            return;
        }

        FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) activityView.getLayoutParams();
        // Distance from the current margin to the target, added back below so the animation ends
        // at getWidth times percent, from margin 250 to 400 for 0.4 of 1000 px.
        float activityView_NewXpos = getWidth() * percent - lp1.leftMargin;
        final int startMargin = lp1.leftMargin;

        final FrameLayout.LayoutParams activityViewLayoutParams = (FrameLayout.LayoutParams) activityView.getLayoutParams();

        FrameLayout.LayoutParams activityBarsViewLayoutParams = null;
        if (multyActivityActiveView != null) {
            activityBarsViewLayoutParams = (FrameLayout.LayoutParams) multyActivityActiveView.getLayoutParams();
        }


        final FrameLayout.LayoutParams params = activityBarsViewLayoutParams;
        // While an animation runs, a new call is dropped unless stopCurrentAnimation is true, in
        // which case a new animator is started and stored.
        if (animator == null || !animator.isRunning() || stopCurrentAnimation) {
            animator = ValueAnimator.ofInt(startMargin, (int) (activityView_NewXpos) + startMargin);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int valueAnimated = (int) valueAnimator.getAnimatedValue();

                    activityViewLayoutParams.leftMargin = valueAnimated;
                    activityView.requestLayout();

                    // The mode check matters because multyActivityActiveView can still hold layout
                    // params from an earlier run-mode build while a single-activity layout is
                    // shown.
                    if (currentActivityMode == ProgressViewActivityMode.ProgressViewActivityModeActive && params != null) {
                        // Moving the inner layer left by the amount activityView moves right keeps
                        // its content fixed on screen, lined up with the background.
                        params.leftMargin = -valueAnimated;
                        multyActivityActiveView.requestLayout();
                    }

                    if (currentPresentationMode == ProgressViewPresentationMode.ProgressViewPresentationModeRegular) {
                        // In Regular mode the marks layer is moved the same way so its marks stay
                        // over their minutes; it must exist whenever this runs in that mode.
                        FrameLayout.LayoutParams activeViewMarksLayerLayoutParams = (FrameLayout.LayoutParams) activeViewMarksLayer.getLayoutParams();
                        activeViewMarksLayerLayoutParams.leftMargin = -valueAnimated;
                        activeViewMarksLayer.requestLayout();
                    }

                }
            });
            animator.setDuration(animDuration);
            animator.start();
        }
    }

    /**
     * Colors the vertical bars for the activity at the given index of workout.activitiesArray:
     * bars before it take their active color, its own bar pulses, and later bars get
     * kNewActivityAlpha.
     */
    public void updateVBarsWithIndex(int index) {
        if (!FitnessUtils.isValidArrayListAndHasValue(vBarsArray)) {
            return;
        }

        int kOldActivityAlpha = CSColor.rgba(0,0,0,0.3f);
        int kNewActivityAlpha = CSColor.rgba(0,0,0,0.3f);
        int kOldLabelColor =Color.BLACK;
        int kNewLabelColor = Color.BLACK;


        // The index counts every workout activity, so its activityID is matched against
        // activeActivities to find the bar position.
        ActivityData updateToActivity = workout.activitiesArray.get(index);
        int realIndex = -1;
        for (int i = 0; i < activeActivities.size(); i++) {
            if (activeActivities.get(i).activityID.intValue() == updateToActivity.activityID.intValue()) {
                realIndex = i;
                break;
            }
        }

        if (realIndex != -1) {
            int inx = 0;

            for (ActivityData a : activeActivities) {
                int vBar_OldColor = AppearanceManager.sharedInstance().getActiveColorForActivity(a);
                int vBar_currentColor = AppearanceManager.sharedInstance().getActiveColorForActivity(a);
                int vBar_newColor = kNewActivityAlpha;

                int label_OldColor = kOldLabelColor;
                int label_currentColor = kNewLabelColor;
                int label_newColor = AppearanceManager.sharedInstance().getColorForActivity(a);

                View vBar = vBarsArray.get(inx);

                TextView label = (TextView) vBar.findViewWithTag(TEXT_VIEW_LABEL_TAG);
                // Any pulse from an earlier call is stopped and its listeners removed, so only the
                // current bar animates.
                ValueAnimator animator = (ValueAnimator) vBar.getTag();
                if (animator != null) {
                    animator.removeAllUpdateListeners();
                    animator.cancel();
                }

                if (inx < realIndex) {
                    vBar.setBackgroundColor(vBar_OldColor);
                    label.setTextColor(label_OldColor);
                } else if (inx == realIndex) {

                    vBar.setTag(null);
                    label.setTextColor(label_currentColor);

                    // Pulses between kOldActivityAlpha and the active color over 500 ms, reversing
                    // forever until a later call or setupView cancels it.
                    ValueAnimator vBarColorAnimation = ValueAnimator.ofFloat(0, 1);
                    final int finalVBar_OldColor = kOldActivityAlpha;
                    final int finalVBar_CurrentColor = vBar_currentColor;
                    vBarColorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {

                            float position = animator.getAnimatedFraction();
                            int blended = blendColors(finalVBar_OldColor, finalVBar_CurrentColor, position);

                            vBar.setBackgroundColor(blended);
                        }

                        // Blends each channel, alpha included, linearly; at ratio 0.25 a channel
                        // going from 0 to 200 is 50.
                        int blendColors(int from, int to, float ratio) {
                            final float inverseRatio = 1f - ratio;

                            final float r = Color.red(to) * ratio + Color.red(from) * inverseRatio;
                            final float g = Color.green(to) * ratio + Color.green(from) * inverseRatio;
                            final float b = Color.blue(to) * ratio + Color.blue(from) * inverseRatio;
                            final float a = Color.alpha(to) * ratio + Color.alpha(from) * inverseRatio;

                            return Color.argb((int) a, (int) r, (int) g, (int) b);
                        }
                    });
                    vBarColorAnimation.setDuration(500);
                    vBarColorAnimation.setRepeatMode(ValueAnimator.REVERSE);
                    vBarColorAnimation.setRepeatCount(ValueAnimator.INFINITE);
                    vBarColorAnimation.start();

                    // Stored on the bar so the next update, setupView and the attach hooks can
                    // reach it.
                    vBar.setTag(vBarColorAnimation);

                } else {
                    vBar.setBackgroundColor(vBar_newColor);
                    label.setTextColor(label_newColor);
                }
                inx++;
            }
            return;
        }

        // Fall back to the activity before the given index
        if (index == 0) {
            return;
        }
        // Activities missing from activeActivities have no bar, so the one before is tried; only
        // this one step back is made, and if it has no bar either, every bar stays as it was.
        updateToActivity = workout.activitiesArray.get(index - 1);

        realIndex = -1;
        for (int i = 0; i < activeActivities.size(); i++) {
            if (activeActivities.get(i).activityID.intValue() == updateToActivity.activityID.intValue()) {
                realIndex = i;
                break;
            }
        }

        if (realIndex != -1) {
            int inx = 0;

            for (ActivityData a : activeActivities) {
                int vBar_OldColor = AppearanceManager.sharedInstance().getActiveColorForActivity(a);
                int vBar_newColor = kNewActivityAlpha;

                int label_OldColor = kOldLabelColor;
                int label_newColor = AppearanceManager.sharedInstance().getActiveColorForActivity(a);

                FrameLayout vBar = vBarsArray.get(inx);

                TextView label = (TextView) vBar.findViewWithTag(TEXT_VIEW_LABEL_TAG);
                ValueAnimator animator = (ValueAnimator) vBar.getTag();
                if (animator != null) {
                    animator.removeAllUpdateListeners();
                    animator.cancel();
                }

                // No bar pulses here: bars up to and including the found one take their active
                // color, later ones get kNewActivityAlpha.
                if (inx <= realIndex) {
                    vBar.setBackgroundColor(vBar_OldColor);
                    label.setTextColor(label_OldColor);
                } else {
                    vBar.setBackgroundColor(vBar_newColor);
                    label.setTextColor(label_newColor);
                }
                inx++;
            }

        }
    }

    /**
     * Gives each activity a bar height from its value: when values differ the lowest gets
     * kBigMinHeight and the rest grow linearly, returned in the order of the input list.
     */
    private ArrayList<Integer> calculateChartsizesArrayForActivities(ArrayList<ActivityData> activities) {
        ArrayList<Integer> sizesArray = new ArrayList<>();

        int max=0;
        int min=0;

        float valueUnit =0;

        // A sorted copy supplies min and max while the input keeps its order for the output.
        ArrayList<ActivityData> sortedByValueArray = new ArrayList<ActivityData>();
        sortedByValueArray.addAll(activities);

        Collections.sort(sortedByValueArray, new Comparator<ActivityData>() {
            @Override
            public int compare(ActivityData s1, ActivityData s2) {
                Double value1 = s1.value.doubleValue();
                Double value2 = s2.value.doubleValue();

                return value1.compareTo(value2);
            }
        });


        LevelData levelData = DataManager.sharedInstance().getLevelByWorkout(workout);

        int maxActivityValue = levelData.maxActivityVal.intValue();
        int minActivityValue = levelData.minActivityVal.intValue();

        if (maxActivityValue - minActivityValue != 0) {
            // Integer division of maxAddedHeightForValue, so with it at 0 valueUnit stays 0 and
            // the level range adds no height.
            valueUnit = maxAddedHeightForValue / (maxActivityValue - minActivityValue);
        }

        // An empty list leaves min and max at 0.
        if (sortedByValueArray.size() > 0) {
            ActivityData legitFirst = sortedByValueArray.get(0);
            ActivityData legitLast = sortedByValueArray.get(sortedByValueArray.size() - 1);
            min = legitFirst.value.intValue();
            max = legitLast.value.intValue();
        }

        int maxHeight = getHeight() - 2*kVbarsTopAndBottomGap;
        int sizeDiff = max - min;

        int unitValue=0;

        if (sizeDiff != 0) {
            // Pixels per value unit, integer-divided and at least 1; with maxHeight 180,
            // kBigMinHeight 60 and values 60, 90 and 120, unitValue is 2 and the heights are 60,
            // 120 and 180.
            unitValue = (maxHeight - kBigMinHeight) / (sizeDiff);
            if (unitValue == 0) {
                unitValue = 1;
            }
        }


        for (ActivityData a : activities) {

            Integer newHeight;

            if (sizeDiff != 0) {
                int currentDiff = (a.value.intValue() - min) * unitValue;
                newHeight = kBigMinHeight + currentDiff;
            } else {
                // When all values are equal, each bar takes the full height.
                newHeight = maxHeight;
            }

            int addedHeightForValue = (int) ((a.value.intValue() - minActivityValue) * valueUnit);
            newHeight += addedHeightForValue;

            sizesArray.add(newHeight);
        }
        return sizesArray;
    }

    //---Utils---
    private FrameLayout.LayoutParams getLayoutParamsForXYPoint(int x, int y, int width, int height) {
        // Places a child at x, y through its left and top margins, which FrameLayout applies from
        // its top-left corner.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = x;
        params.topMargin = y;
        return params;
    }

    /**
     * Recycles each tracked bitmap and empties the list; views still using one must be removed or
     * redrawn first.
     */
    public void clearBitmaps() {
        // Nothing to release before setupView has been called
        if (mBitmapsArray == null) {
            return;
        }
        for (Bitmap bitmap : mBitmapsArray) {
            bitmap.recycle();
        }

        mBitmapsArray.clear();
    }

    /**
     * After a detach that recycled bitmaps the whole layout is rebuilt; otherwise any paused bar
     * pulse resumes.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mRedrawOnAttach) {
            mRedrawOnAttach = false;
            reDraw();
        } else if (vBarsArray != null) {
            for (FrameLayout bar : vBarsArray) {
                if (bar.getTag() != null) {
                    ((ValueAnimator) bar.getTag()).resume();
                }
            }
        }
    }

    /**
     * Pauses bar pulses and recycles bitmaps while off screen, noting whether any existed so the
     * next attach knows to redraw.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (vBarsArray != null) {
            for (FrameLayout bar : vBarsArray) {
                if (bar.getTag() != null) {
                    ((ValueAnimator) bar.getTag()).pause();
                }
            }
        }
        mRedrawOnAttach = mBitmapsArray != null && !mBitmapsArray.isEmpty();
        clearBitmaps();
    }
}
