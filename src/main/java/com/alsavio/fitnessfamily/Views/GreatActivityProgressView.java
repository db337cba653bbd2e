/*
 * Builds one row of a workout progress display: an upper-case title and a total value sit above a
 * strip of bars, which is either one time-based bar with minute marks or one bar per active
 * activity. init stores the row's activities and creates the text and check-mark views. initViews
 * then sizes and positions them, draws the bars (chosen by whether DataManager counts the first
 * activity as active) and notifies the loading listener. Afterwards callers drive the row through
 * updateWithIndex, updateWithPercent, updateToCompleted and updateToIncompleted, which recolour
 * bars, toggle check marks and animate widths or colours. Running animations are kept in view tags
 * or mResizeWidthAnimation so later calls can cancel them.
 */
package com.alsavio.fitnessfamily.Views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsavio.fitnessfamily.Animations.ColorAnimation;
import com.alsavio.fitnessfamily.Animations.ResizeWidthAnimation;
import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.Helpers.CSColor;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Helpers.Log;
import com.alsavio.fitnessfamily.Managers.AppearanceManager;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.R;

import java.util.ArrayList;

/**
 * Positions children as if absolutely placed: each child gets FrameLayout margins (left/top, or
 * bottom with bottom gravity) rather than relying on layout rules.
 */
public class GreatActivityProgressView extends FrameLayout {
    /**
     * First entry of rowActivities; it decides the title, the bar kind and the Stretching checks.
     */
    public ActivityData mainActivity;
    private FitnessTextView title;
    private ImageView mainCheckMark;
    private FitnessTextView value;
    private FrameLayout barPlaceHolder;
    private FrameLayout barForegroundView;
    private ResizeWidthAnimation mResizeWidthAnimation;
    /**
     * These three lists run in parallel: entry i of each belongs to activeActivities.get(i). They
     * are filled only by drawIndexBasedRow and stay null for time-based rows.
     */
    private ArrayList<FrameLayout> indexBasedBarViews;
    private ArrayList<TextView> indexBasedBarLabels;
    private ArrayList<ImageView> indexBasedBarCheckMarks;
    /**
     * Every activity of the row in workout order, including entries DataManager does not count as
     * active; updateWithIndex indexes into this list.
     */
    private ArrayList<ActivityData> rowActivities;
    private ArrayList<ActivityData> activeActivities;
    /**
     * Row 0 gets the variant colour from getBarColorForActivity.
     */
    private int rowIndex;
    /**
     * Mode 1 enables the index and percent updates and starts the row dimmed; mode 2 shows the
     * main check mark from the start.
     */
    private int progressViewPresentationMode;
    private boolean timeBasedRow;
    private boolean userInteractionEnabled;
    private int kBarTextColor;
    private int kBarTextActiveColor;
    private int kBarTextIncompletedColor;
    private int kBarTextCompletedColor;
    private int kTitleTextActiveFontSize;
    private int kTitleTextFontSize;
    private int kDescriptionTextActiveFontSize;
    private int kDescriptionTextFontSize;
    private int kTitleTextColor;
    private int kTitleTextActiveColor;
    private int kTitleTextCompletedColor;
    private int kTitleTextIncompletedColor;
    private int vGapTopToBarPresentationModeWorkoutVC;
    private int vGapTopToBarPresentationModeOther;
    private int vGapTopToBar;
    private int vGapTitleToBarPresentationModeWorkoutVC;
    private int vGapTitleToBarPresentationModeOther;
    private int vGapTitleToBar;
    private int vHeightBars;
    private int vGapBarsToBottom;
    private int kLineMarksWidth;
    private int ProgressRowHeight;
    private OnViewLoadedListener mLoadingListener;

    public GreatActivityProgressView(Context context) {
        super(context);
    }

    /**
     * Must run after progressViewPresentationMode is set, since the gaps are chosen by mode. Font
     * sizes go to TextView.setTextSize(float), so they are read as scaled pixels, while gaps are
     * converted from dp to pixels.
     */
    private void setColorsAndFonts() {
        // Text colors, fonts and sizes
        kBarTextColor = CSColor.rgba(0.0f, 0.0f, 0.0f, 0.8f);
        kBarTextActiveColor = Color.BLACK;
        kBarTextCompletedColor = CSColor.rgba(0.0f, 0.0f, 0.0f, 0.8f);
        kBarTextIncompletedColor = CSColor.rgba(1.0f, 1.0f, 1.0f, 0.3f);
        kTitleTextFontSize = 17;
        kTitleTextActiveFontSize = 21;

        kTitleTextColor = Color.WHITE;
        kTitleTextActiveColor = Color.WHITE;
        kTitleTextCompletedColor = CSColor.rgba(1.0f, 1.0f, 1.0f, 0.8f);
        kTitleTextIncompletedColor = CSColor.rgba(1.0f, 1.0f, 1.0f, 0.3f);

        // Vertical gaps
        vGapTopToBarPresentationModeWorkoutVC = FitnessUtils.dpToPix(15);
        vGapTopToBarPresentationModeOther = FitnessUtils.dpToPix(15);
        // Both choices are 15dp, so the mode does not change this gap at present.
        vGapTopToBar = (progressViewPresentationMode == 1) ? vGapTopToBarPresentationModeWorkoutVC : vGapTopToBarPresentationModeOther;

        vGapTitleToBarPresentationModeWorkoutVC = FitnessUtils.dpToPix(3);
        vGapTitleToBarPresentationModeOther = FitnessUtils.dpToPix(1);
        // Mode 1 keeps 3dp between title and bars; every other mode keeps 1dp.
        vGapTitleToBar = (progressViewPresentationMode == 1) ? vGapTitleToBarPresentationModeWorkoutVC : vGapTitleToBarPresentationModeOther;

        vHeightBars = FitnessUtils.dpToPix(25);
        vGapBarsToBottom = 0;

        kLineMarksWidth = FitnessUtils.dpToPix(2);
        // Sum of the gap above the bars, the bar height and the (zero) gap below.
        ProgressRowHeight = vGapTopToBar + vHeightBars + vGapBarsToBottom;
    }

    /**
     * Needs a non-empty activitiesArray, because get(0) is read. This view's own layout params
     * must already be set, since initViews reads their width to size every bar. Set the loading
     * listener before calling this if it should fire.
     */
    public void init(ArrayList<ActivityData> activitiesArray, int progressViewPresentationMode, int index) {
        this.progressViewPresentationMode = progressViewPresentationMode;

        userInteractionEnabled = true;

        rowActivities = activitiesArray;
        // DataManager picks the subset that becomes individual bars; its order sets the bar order.
        activeActivities = DataManager.sharedInstance().activeActivitiesFromActivityArray(rowActivities);
        this.progressViewPresentationMode = progressViewPresentationMode;
        rowIndex = index;
        mainActivity = activitiesArray.get(0);

        barPlaceHolder = new FrameLayout(getContext());
        title = new FitnessTextView(getContext());
        title.setFont("titillium_regular");
        mainCheckMark = new ImageView(getContext());
        value = new FitnessTextView(getContext());
        value.setFont("titillium_regular");

        title.setIncludeFontPadding(false);
        value.setIncludeFontPadding(false);

        // Adding the children first gives each one FrameLayout.LayoutParams, which the lines below
        // and the position methods read and cast.
        addView(barPlaceHolder);
        addView(title);
        addView(mainCheckMark);
        addView(value);

        title.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
        title.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        mainCheckMark.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
        mainCheckMark.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        // The value view's width is left at the default FrameLayout gives added children (match
        // parent), so the right gravity set in positionValue places the number at the row's right
        // edge.
        value.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        value.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        initViews();
    }

    private void initViews() {
        setColorsAndFonts();

        // The strip is as wide as this row and pinned to its bottom; titles are then lifted above
        // it through bottom margins.
        FrameLayout.LayoutParams barHolderParams = new LayoutParams(getLayoutParams().width, vHeightBars);
        barHolderParams.bottomMargin = vGapBarsToBottom;
        barHolderParams.gravity = Gravity.BOTTOM;

        barPlaceHolder.setLayoutParams(barHolderParams);

        setActivityTitle();
        // Mode 1 starts dimmed until the row is activated; the other modes start in plain white.
        title.setTextColor((progressViewPresentationMode == 1) ? kTitleTextIncompletedColor : kTitleTextColor);
        // Passing true outside mode 1 still yields the normal size, because setTextForActivity
        // applies the active size only in mode 1.
        setTextForActivity(mainActivity, (progressViewPresentationMode != 1));

        mainCheckMark.setImageResource(R.drawable.checkmark_great);
        // The check mark is shown from the start only in mode 2; updateToCompleted shows it later.
        mainCheckMark.setVisibility((progressViewPresentationMode == 2) ? VISIBLE : GONE);

        value.setText(activitiesValue());
        value.setTextColor((progressViewPresentationMode == 1) ? kTitleTextIncompletedColor : kTitleTextColor);
        // Order matters: positionMainCheckMark reads the title's bottom margin and measured text
        // width, and positionValue copies the title's margin, so the title must have its text and
        // position first.
        positionTitle();
        positionMainCheckMark();
        positionValue();

        // Draw the bars that match the row's activity kind
        if (DataManager.sharedInstance().isActiveActivity(mainActivity)) {
            drawIndexBasedRow();
        } else {
            drawTimeBasedRow();
        }

        // Called once, at the end of building; a listener set after init is not notified.
        if (mLoadingListener != null) {
            mLoadingListener.onLoad();
        }
    }

    /**
     * Stacks two full-height layers: a dark translucent background and a coloured foreground whose
     * width shows progress. The foreground starts empty in mode 1 and full width otherwise. Both
     * layers get minute marks, with different label colours, so labels read differently over the
     * filled and unfilled parts.
     */
    private void drawTimeBasedRow() {

        ActivityData firstActivity = rowActivities.get(0);

        FrameLayout barBackgroundView = new FrameLayout(getContext());
        barBackgroundView.setLayoutParams(getLayoutParamsForXY(0, 0, getLayoutParams().width, vHeightBars));
        barBackgroundView.setBackgroundColor(getBarBackgroundColor());
        barPlaceHolder.addView(barBackgroundView);

        // Draw lines for the background bar
        addLineMarksForActivity(firstActivity, barBackgroundView, CSColor.rgba(0.184f, 0.239f, 0.478f, 1.0f), kBarTextIncompletedColor);


        int foregroundWidth = (progressViewPresentationMode == 1) ? 0 : getLayoutParams().width;
        barForegroundView = new FrameLayout(getContext());
        // barForegroundView is kept so the percent and completion updates can resize it later.
        barForegroundView.setLayoutParams(getLayoutParamsForXY(0, 0, foregroundWidth, vHeightBars));
        barForegroundView.setBackgroundColor(getBarColorForActivity(firstActivity));
        barPlaceHolder.addView(barForegroundView);

        // Draw lines for the foreground bar
        addLineMarksForActivity(firstActivity, barForegroundView, CSColor.rgba(0.184f, 0.239f, 0.478f, 1.0f), kBarTextCompletedColor);

    }

    /**
     * Splits the row width into one cell per whole minute of the activity's value (seconds). The
     * value must be at least 60 seconds, or totalMinutes is zero and the division throws
     * ArithmeticException.
     */
    private void addLineMarksForActivity(ActivityData activity, FrameLayout view, int dividerColor, int textColor) {

        // Integer division drops leftover seconds: 150 seconds gives 2 cells.
        int totalMinutes = activity.value.intValue() / 60;

        // iterate in minutes
        int lineXGap = (getLayoutParams().width - (totalMinutes - 1) * 2) / totalMinutes;

        for (int index = 1; index <= totalMinutes; index++) {
            // Draw line mark
            int markLineX = (lineXGap * index) + (index - 1) * 2;
            // Marks cover the lower 70% of the bar: for a 25px bar, height 17 and y = 0 + 25 - 17
            // = 8.
            int markLineH = (int) (vHeightBars * 0.7);
            int markLineY = ((LayoutParams) view.getLayoutParams()).topMargin + (vHeightBars - markLineH);
            int markLineW = kLineMarksWidth;

            View markLine = new View(getContext());
            markLine.setLayoutParams(getLayoutParamsForXY(markLineX, markLineY, markLineW, markLineH));
            markLine.setBackgroundColor(dividerColor);
            // The last cell's mark would sit at the right edge, so only its label is added.
            if (index != totalMinutes)
                view.addView(markLine); // Only draw a divider between cells

            //Draw label next to the line mark
            FitnessTextView markLabel = new FitnessTextView(getContext());
            markLabel.setFont("titillium_regular");
            markLabel.setText(String.valueOf(index));
            markLabel.setTextColor(textColor);
            markLabel.setGravity(Gravity.CENTER);

            // Label x is the mark's x minus the text size in pixels times the digit count, plus 2,
            // which places the number to the left of its mark.
            int markLabelX = (int) (markLineX - markLabel.getTextSize() * markLabel.getText().length() + 2);
            markLabel.setLayoutParams(getLayoutParamsForXY(markLabelX, 0, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            view.addView(markLabel);
        }
    }


    /**
     * Needs at least one active activity, since barWidth divides by their count. Example: width
     * 301 with 3 bars and gapWidth 4 gives totalWidthForBars 293, barWidth 97, bars at x = 0, 101
     * and 202, and a spare width of 2.
     */
    private void drawIndexBasedRow() {
        int numberOfBars = activeActivities.size();
        int numberOfGaps = activeActivities.size() - 1;

        int gapWidth = kLineMarksWidth;
        int totalWidthForBars = getLayoutParams().width - gapWidth * numberOfGaps;
        int barWidth = totalWidthForBars / numberOfBars;

        indexBasedBarViews = new ArrayList<>();
        indexBasedBarLabels = new ArrayList<>();
        indexBasedBarCheckMarks = new ArrayList<>();

        int xPosition = 0;
        for (ActivityData activity : activeActivities) {
            FrameLayout barView = new FrameLayout(getContext());
            barView.setLayoutParams(getLayoutParamsForXY(xPosition, 0, barWidth, vHeightBars));
            barView.setBackgroundColor(getBarColorForActivity(activity));
            barPlaceHolder.addView(barView);

            indexBasedBarViews.add(barView);
            // Each bar starts one bar width plus one gap after the previous one.
            xPosition += (barWidth + gapWidth);

            FitnessTextView barLabel = new FitnessTextView(getContext());
            barLabel.setFont("titillium_regular");
            barLabel.setIncludeFontPadding(false);

            boolean isRightLeftActivity = DataManager.sharedInstance().isRightLeftActivity(activity);
            if (isRightLeftActivity) {
                // A right/left activity of value 10 is labelled "10L+10R"; its total elsewhere
                // still counts 10.
                barLabel.setText(String.format("%sL+%sR", String.valueOf(activity.value.intValue()), String.valueOf(activity.value.intValue())));
            } else {
                barLabel.setText(String.valueOf(activity.value.intValue()));
            }
            barLabel.setTextColor(kBarTextCompletedColor);
            barLabel.setGravity(Gravity.CENTER);
            barView.addView(barLabel);

            indexBasedBarLabels.add(barLabel);
            // The label fills its bar with a 1px top offset, and centre gravity centres the text
            // in it.
            barLabel.setLayoutParams(getLayoutParamsForXY(0, 1, barWidth, vHeightBars));

            ImageView barCheckMark = new ImageView(getContext());
            // Hidden until updateWithIndex marks this bar as done; it sits 3dp from the bar's left
            // edge, centred vertically.
            barCheckMark.setImageResource(AppearanceManager.sharedInstance().getDrawableResourceIdFromName("checkmark"));
            barView.addView(barCheckMark);
            barCheckMark.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
            ((FrameLayout.LayoutParams) barCheckMark.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
            ((FrameLayout.LayoutParams) barCheckMark.getLayoutParams()).leftMargin = FitnessUtils.dpToPix(3);
            barCheckMark.setVisibility(GONE);

            indexBasedBarCheckMarks.add(barCheckMark);
        }

        // Integer division can leave spare pixels (2 in the example above); they are passed to the
        // last bar through its minimum width.
        int spareWidth = totalWidthForBars - barWidth * numberOfBars;
        View lastBar = indexBasedBarViews.get(indexBasedBarViews.size() - 1);
        if (spareWidth > 0) {
            lastBar.setMinimumWidth(barWidth + spareWidth);
        }
    }

    private int getBarBackgroundColor() {
        return (CSColor.rgba(0.0f, 0.0f, 0.0f, 0.3f));
    }

    private int getBarColorForActivity(ActivityData activity) {
        // The second argument is true only for the row at index 0.
        return AppearanceManager.sharedInstance().getGreatAppColorForActivity(activity, this.rowIndex == 0);
    }

    /**
     * percent is the filled fraction of the row width: 0.4 of 300px resizes the foreground to
     * 120px over 200ms. Returns early in modes 0 and 2, and does nothing on rows without a
     * foreground bar.
     */
    public void updateWithPercent(float percent) {
        if ((progressViewPresentationMode == 2) || (progressViewPresentationMode == 0)) {
            Log.i("Update percent is available only in ProgressViewGreatAppsPresentationModeWorkoutVC");
            return;
        }
        if (barForegroundView != null) {
            float activityView_NewWidth = getLayoutParams().width * percent;
            // Cancelling first means a fast series of updates does not leave several resize
            // animations on the bar.
            if (mResizeWidthAnimation != null) {
                mResizeWidthAnimation.cancel();
            }
            mResizeWidthAnimation = new ResizeWidthAnimation(barForegroundView, (int) activityView_NewWidth);
            mResizeWidthAnimation.setDuration(200);
            // The value text switches to the time remaining at this percent.
            value.setText(this.activitiesValueWithPercent(percent));
            barForegroundView.setAnimation(mResizeWidthAnimation);
            barForegroundView.startAnimation(mResizeWidthAnimation);
            barForegroundView.setTag(mResizeWidthAnimation);
        }
    }

    /**
     * Lifts the title's bottom edge above the bar strip by the bar height plus both gaps.
     */
    private void positionTitle() {
        ((FrameLayout.LayoutParams) title.getLayoutParams()).gravity = Gravity.BOTTOM;
        ((FrameLayout.LayoutParams) title.getLayoutParams()).bottomMargin = vHeightBars + vGapTitleToBar + vGapBarsToBottom;
    }

    private void positionValue() {
        value.setGravity(Gravity.RIGHT);
        ((FrameLayout.LayoutParams) value.getLayoutParams()).gravity = Gravity.BOTTOM;
        ((FrameLayout.LayoutParams) value.getLayoutParams()).bottomMargin = ((FrameLayout.LayoutParams) title.getLayoutParams()).bottomMargin;
    }

    /**
     * Measuring with UNSPECIFIED gives natural sizes before any layout pass. The check mark goes
     * 5dp right of the title text and is centred on the title's first line: title margin 40, line
     * height 30 and check height 20 give 40 + 15 - 10 = 45.
     */
    private void positionMainCheckMark() {
        title.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        mainCheckMark.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        ((FrameLayout.LayoutParams) mainCheckMark.getLayoutParams()).gravity = Gravity.BOTTOM;
        ((FrameLayout.LayoutParams) mainCheckMark.getLayoutParams()).leftMargin = title.getMeasuredWidth() + FitnessUtils.dpToPix(5);
        ((FrameLayout.LayoutParams) mainCheckMark.getLayoutParams()).bottomMargin = ((FrameLayout.LayoutParams) title.getLayoutParams()).bottomMargin + title.getLineHeight() / 2 - mainCheckMark.getMeasuredHeight() / 2;
    }

    ////-------------------------------------------
    /////////// Business logic methods
    ////-------------------------------------------

    public void makeRowActive() {
        // The title gets the larger size only in mode 1, but the value is set to the active size
        // below whatever the mode.
        setTextForActivity(mainActivity, true);
        title.setTextColor(kTitleTextActiveColor);
        positionTitle();

        value.setTextSize(kTitleTextActiveFontSize);
        value.setTextColor(kTitleTextActiveColor);
        positionValue();
    }

    /**
     * Stops the pulses stored in the bar tags and restores normal text sizes; it leaves colours
     * alone, so callers set them afterwards.
     */
    public void makeRawInactive() {
        if (indexBasedBarViews != null) {
            for (View view : indexBasedBarViews) {
                // Tags may hold either a view Animation or a ValueAnimator, so both are checked
                // before cancelling.
                if (view.getTag() instanceof Animation) {
                    ((Animation) view.getTag()).cancel();
                } else if (view.getTag() instanceof ValueAnimator) {
                    ((ValueAnimator) view.getTag()).cancel();
                }
            }
        }
        setTextForActivity(mainActivity, false);
        title.setTextSize(kTitleTextFontSize);
        positionTitle();

        value.setTextSize(kTitleTextFontSize);
        positionValue();
    }

    /**
     * index is a position in rowActivities, rests included. Bars before it are marked done, the
     * bar at it pulses, and later bars wait. Example with [A0, rest, A1, rest, A2]: index 2 gives
     * realIndex 1, so bar 0 is done, bar 1 pulses and bar 2 waits.
     */
    public void updateWithIndex(int index) {
        Log.i("updateWithIndex " + rowIndex);
        if ((progressViewPresentationMode == 2) || (progressViewPresentationMode == 0)) {
            Log.i("Update index is available only in ProgressViewGreatAppsPresentationModeWorkoutVC");
            return;
        }
        // While the row is in progress its main check mark stays hidden.
        this.mainCheckMark.setVisibility(GONE);
        makeRowActive();

        // Time based rows have no index bars to update
        if (mainActivity.activityType.equalsIgnoreCase("Stretching")) {
            return;
        }

        boolean isRestUpdate = false;

        int realIndex = indexFromActivityIndex(index); // searches through 'active activities' only
        if (realIndex == -1) { // not an active activity, so this is a rest
            // For a rest, the bar after the previous activity waits without pulsing: index 3 in
            // the example gives indexFromActivityIndex(2) + 1 = 2. Index 0 must not be a rest,
            // since get(-1) throws. Two rests in a row give -1 + 1 = 0, so every bar waits.
            realIndex = indexFromActivityIndex(index - 1) + 1;
            isRestUpdate = true;
        }

        for (int inx = 0; inx < activeActivities.size(); inx++) {
            ImageView checkMark = indexBasedBarCheckMarks.get(inx);
            View barView = indexBasedBarViews.get(inx);
            TextView barLabel = indexBasedBarLabels.get(inx);

            if (inx < realIndex) {
                // Completed activity
                checkMark.setVisibility(VISIBLE);
                // The pulse started by animateBar is cancelled before the bar gets its fixed
                // colour.
                if (barView.getTag() instanceof ColorAnimation) {
                    ((ColorAnimation) barView.getTag()).cancel();
                }
                barView.setBackgroundColor(this.getBarColorForActivity(activeActivities.get(inx)));
                barLabel.setTextColor(kBarTextCompletedColor);
            } else if (inx == realIndex) {
                checkMark.setVisibility(GONE);
                if (!isRestUpdate) {
                    // Active activity
                    barView.setBackgroundColor(this.getBarBackgroundColor());
                    animateBar(barView, this.getBarColorForActivity(activeActivities.get(inx)));
                    barLabel.setTextColor(kBarTextActiveColor);
                } else {
                    // Pending activity
                    if (barView.getTag() instanceof ColorAnimation) {
                        ((ColorAnimation) barView.getTag()).cancel();
                    }
                    barView.setBackgroundColor(this.getBarBackgroundColor());
                    barLabel.setTextColor(kBarTextIncompletedColor);
                }
            } else {
                // Pending activity
                checkMark.setVisibility(GONE);
                barLabel.setTextColor(kBarTextIncompletedColor);
                if (barView.getTag() instanceof ColorAnimation) {
                    ((ColorAnimation) barView.getTag()).cancel();
                }
                barView.setBackgroundColor(this.getBarBackgroundColor());
            }
        }
    }

    /**
     * Pulses without end between the bar background colour and the activity colour, 800ms each
     * way. The animation is stored in the bar's tag so later updates and makeRawInactive can
     * cancel it.
     */
    private void animateBar(View barToAnimate, int animateColor) {
        // Pulse between the bar background color and the bar color
        ColorAnimation colorAnimation = new ColorAnimation(barToAnimate, this.getBarBackgroundColor(), animateColor);
        barToAnimate.setTag(colorAnimation);
        colorAnimation.setDuration(800);
        colorAnimation.setRepeatMode(ValueAnimator.REVERSE);
        colorAnimation.setRepeatCount(ValueAnimator.INFINITE);
        colorAnimation.start();
    }

    /**
     * makeRawInactive cancels pulses first. A time bar then grows to full width and shows its full
     * duration again; index bars all take their activity colour with their own check marks hidden,
     * since the main check mark now stands for the row.
     */
    public void updateToCompleted() {
        Log.i("updateToCompleted " + rowIndex);
        this.mainCheckMark.setVisibility(VISIBLE);
        makeRawInactive();

        title.setTextColor(kTitleTextCompletedColor);
        value.setTextColor(kTitleTextCompletedColor);

        if (this.isTimeBasedRow()) {
            value.setText(this.activitiesValue());
            if (mResizeWidthAnimation != null) {
                mResizeWidthAnimation.cancel();
            }
            mResizeWidthAnimation = new ResizeWidthAnimation(barForegroundView, getLayoutParams().width);
            mResizeWidthAnimation.setDuration(200);
            barForegroundView.setAnimation(mResizeWidthAnimation);
            barForegroundView.startAnimation(mResizeWidthAnimation);
        } else {
            for (int inx = 0; inx < activeActivities.size(); inx++) {
                ImageView checkMark = indexBasedBarCheckMarks.get(inx);
                View barView = indexBasedBarViews.get(inx);
                TextView barLabel = indexBasedBarLabels.get(inx);

                // Completed activity
                checkMark.setVisibility(GONE);
                barView.setBackgroundColor(this.getBarColorForActivity(activeActivities.get(inx)));
                barLabel.setTextColor(kBarTextCompletedColor);
            }
        }
    }

    /**
     * Returns the row to its dimmed start: a time bar shrinks to zero width over 200ms, and index
     * bars lose any pulse and go back to the background colour.
     */
    public void updateToIncompleted() {
        Log.i("updateToIncompleted " + rowIndex);
        this.mainCheckMark.setVisibility(GONE);
        makeRawInactive();
        title.setTextColor(kTitleTextIncompletedColor);
        value.setTextColor(kTitleTextIncompletedColor);
        if (this.isTimeBasedRow()) {
            if (mResizeWidthAnimation != null) {
                mResizeWidthAnimation.cancel();
            }
            mResizeWidthAnimation = new ResizeWidthAnimation(barForegroundView, 0);
            mResizeWidthAnimation.setDuration(200);
            barForegroundView.setAnimation(mResizeWidthAnimation);
            barForegroundView.startAnimation(mResizeWidthAnimation);
        } else {
            for (int inx = 0; inx < activeActivities.size(); inx++) {
                ImageView checkMark = indexBasedBarCheckMarks.get(inx);
                View barView = indexBasedBarViews.get(inx);
                TextView barLabel = indexBasedBarLabels.get(inx);
                // Incomplete activity
                checkMark.setVisibility(GONE);

                if (barView.getTag() instanceof ColorAnimation) {
                    ((ColorAnimation) barView.getTag()).cancel();
                }
                barView.setBackgroundColor(this.getBarBackgroundColor());
                barLabel.setTextColor(kBarTextIncompletedColor);
            }
        }
    }

    /**
     * True only when the row holds exactly one non-null activity whose type is "Stretching",
     * ignoring case.
     */
    public boolean isTimeBasedRow() {

        boolean result = true;
        if (this.rowActivities.size() != 1) {
            result = false;
        } else {
            ActivityData singleActivity = rowActivities.get(0);
            if ((singleActivity == null) || !singleActivity.activityType.equalsIgnoreCase("Stretching")) {
                result = false;
            }
        }
        return result;
    }

    private void setActivityTitle() {
        // Guards the get(0) below against a null or empty list.
        if (FitnessUtils.isValidArrayListAndHasValue(this.rowActivities)) {
            ActivityData singleActivity = rowActivities.get(0);
            setTextForActivity(singleActivity, false);
        }
    }

    private void setTextForActivity(ActivityData activity, boolean active) {
        // The larger size applies only when active and in mode 1; every other case gets the normal
        // size.
        if (active && (progressViewPresentationMode == 1)) {
            title.setTextSize(kTitleTextActiveFontSize);
            value.setTextSize(kTitleTextActiveFontSize);
        } else {
            title.setTextSize(kTitleTextFontSize);
            value.setTextSize(kTitleTextFontSize);
        }

        // The title is the display string for the activity type, in upper case.
        title.setText(FitnessUtils.getStringForActivityType(activity.activityType).toUpperCase());
    }

    private String activitiesValue() {
        return activitiesValueWithPercent(1);
    }

    /**
     * Time rows show the seconds left, rounded up: 300 seconds at 0.25 gives ceil(300 - 75) = 225
     * before formatting. A percent of 1 or more shows the full 300, not zero. Index rows show the
     * sum of active values, so 10, 12 and 15 give "37".
     */
    private String activitiesValueWithPercent(float percent) {
        String value;
        if (this.isTimeBasedRow()) {

            ActivityData firstActivity = rowActivities.get(0);
            float totalInSeconds = firstActivity.value.floatValue();
            value = FitnessUtils.formattedTimeLeftForTime(Math.ceil((percent < 1) ? totalInSeconds - (totalInSeconds * percent) : totalInSeconds));
        } else {
            int total = 0;
            for (ActivityData activity : activeActivities) {
                total = total + activity.value.intValue();
            }

            value = String.valueOf(total);
        }
        return value;
    }

    /**
     * indexOf matches with equals; -1 means the row entry is not among the active activities,
     * which updateWithIndex treats as a rest.
     */
    private int indexFromActivityIndex(int activityIndexInWorkout) {
        ActivityData activityInWorkout = rowActivities.get(activityIndexInWorkout);
        return activeActivities.indexOf(activityInWorkout);
    }

    /**
     * Places a child at (x, y) inside a FrameLayout through left and top margins; with no gravity
     * set, FrameLayout measures these from the top-left corner.
     */
    private FrameLayout.LayoutParams getLayoutParamsForXY(int x, int y, int width, int height) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        return layoutParams;
    }

    @Override
    public void removeAllViews() {
        // First empties each direct child that is a ViewGroup, one level down, then removes the
        // children themselves.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ViewGroup) {
                ((ViewGroup) getChildAt(i)).removeAllViews();
            }
        }
        super.removeAllViews();
    }

    public void setLoadingListener(OnViewLoadedListener listener) {
        this.mLoadingListener = listener;
    }

    /**
     * onLoad is called once, when initViews finishes building the row.
     */
    interface OnViewLoadedListener {
        void onLoad();
    }
}
