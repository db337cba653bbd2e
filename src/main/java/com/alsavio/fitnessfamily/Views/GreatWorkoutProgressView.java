/*
 * Shows a workout's activities as a vertical, scrollable column of progress rows, one row per run
 * of adjacent activities of the same type, with rest activities joined to the run they follow.
 * loadWithWorkout resets the state and waits for a non-zero width if needed;
 * createActivitiesArrays then groups the activities and reloadView builds one row per group. Each
 * row reports back through onLoad, and only after every row has reported is the view marked loaded
 * and the stored index and percent applied. updateWithIndex and updateWithPercent work only after
 * loading and only in workout mode. They map a workout-wide activity index to a row and a position
 * within it, mark earlier rows completed and later rows incomplete, and scroll to the current row.
 * Row taps on active activities go to a registered listener, except in end mode.
 */
package com.alsavio.fitnessfamily.Views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Helpers.Log;
import com.alsavio.fitnessfamily.Managers.DataManager;

import java.util.ArrayList;

public class GreatWorkoutProgressView extends FrameLayout implements GreatActivityProgressView.OnViewLoadedListener
{
    /**
     * Presentation modes passed to loadWithWorkout. Only the workout mode keeps stretching
     * activities, allows progress updates and lets rows grow taller than the minimum.
     */
    public static final int ProgressViewGreatAppsPresentationModeListVC = 0;
    public static final int ProgressViewGreatAppsPresentationModeWorkoutVC = 1;
    public static final int ProgressViewGreatAppsPresentationModeEndVC = 2;

    private WorkoutInfo mWorkout;
    private LinearLayout mainScrollView;
    private ScrollView scroller;

    /**
     * The inner lists hold the same ActivityData objects as mWorkout.activitiesArray, so identity
     * lookups from a workout index still find them.
     */
    private ArrayList<ArrayList<ActivityData>> _activitiesForView;//the shown activities grouped by adjacency and activity type, rest activities joined to the preceding group
    private ArrayList<ActivityData> _activeActivities;
    private int activitiesViewLoaded;
    private int progressViewPresentationMode;
    private ArrayList<GreatActivityProgressView> _rowsArr;
    private Handler mHandler;
    private int currentActivityIndex;
    private float currentActivityPercent;
    private boolean viewLoaded;
    private ProgressViewClickListener greatWorkoutProgressViewClickListener;


    /**
     * Called by each row once it has loaded. The counter is reset in reloadView, so viewLoaded
     * turns true only when the last row of the current build reports. With no groups, no row
     * reports and the view never becomes loaded.
     */
    @Override
    public void onLoad()
    {
        activitiesViewLoaded ++;
        if (activitiesViewLoaded == _activitiesForView.size())
        {
            viewLoaded = true;
            updateWithIndex(currentActivityIndex);
            ActivityData currentActivity;
            // currentActivityIndex indexes the full workout list, including any stretching
            // activities filtered out of the rows.
            currentActivity = mWorkout.activitiesArray.get(currentActivityIndex);
            if (DataManager.sharedInstance().isTimeBasedActivity(currentActivity))
                updateWithPercent(currentActivityPercent);
        }
    }



    private int ProgressRowHeight = 200;
    /**
     * Set by loadWithWorkout so the first updateWithIndex runs even when the index equals the
     * current one, and so that first scroll jumps instead of animating.
     */
    private boolean isInitialIndexSetup;

    public GreatWorkoutProgressView(Context context) {
        super(context);
        init();
    }

    public GreatWorkoutProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GreatWorkoutProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

        init();
    }

    private void init()
    {
        // Skips building the child views when the view is rendered in the layout editor.
        if (!isInEditMode())
        {
            currentActivityPercent = 0;
            mHandler = new Handler();
            scroller = new ScrollView(getContext());
            mainScrollView = new LinearLayout(getContext());
            mainScrollView.setOrientation(LinearLayout.VERTICAL);
            scroller.addView(mainScrollView);
            // The width may still be zero here, so reloadView sizes the scroller again once the
            // width is known.
            setMainScrollFrame();
        }
    }

    public void loadWithWorkout(WorkoutInfo workout, int presentationMode)
    {
        // The overridden removeAllViews also empties the previous rows before the scroller is
        // attached again.
        this.removeAllViews();
        this.addView(scroller);
        currentActivityIndex = 0;
        currentActivityPercent = 0;
        progressViewPresentationMode = presentationMode;
        viewLoaded = false;
        // Index and percent are reset to the start, and updates stay off until all new rows have
        // reported through onLoad.
        isInitialIndexSetup = true;
        loadNewWorkout(workout);
    }

    private void setMainScrollFrame()
    {
        // The scroller takes 85% of the width and is centred by its left margin. For example, a
        // width of 1000 gives 850 wide at x = 75.
        int scrollWidth = (int) (this.getWidth() * .85);
        int x = (this.getWidth() - scrollWidth) / 2;
        int y = 0;
        scroller.setLayoutParams(getLayoutParamsForView(x,y,scrollWidth,FrameLayout.LayoutParams.MATCH_PARENT));
        scroller.setVerticalScrollBarEnabled(false);

    }

    private void loadNewWorkout(WorkoutInfo workout)
    {
        // A null workout is ignored, so the view is left with an empty scroller.
        if (workout != null)
        {
            this.mWorkout = workout;
            if (getWidth() == 0)//width not known yet, wait for the layout
            {
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself, so the grouping and row build run once, on
                        // the first layout pass.
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        createActivitiesArrays();
                        reloadView();
                    }
                });
            }
            else
            {
                createActivitiesArrays();
                reloadView();
            }
        }
    }

    private void createActivitiesArrays()
    {
        _activeActivities = new ArrayList<>();
        _activitiesForView = new ArrayList<>();
        ArrayList<ActivityData> currentActivitiesOfSameTypeArr = null;
        String lastActivityType = "";
        ArrayList<ActivityData> activities = new ArrayList<>();
        for (ActivityData activity : mWorkout.activitiesArray)
        {
            // Stretching activities are kept only in workout mode.
            if (activity.activityType.equalsIgnoreCase("Stretching") && progressViewPresentationMode != ProgressViewGreatAppsPresentationModeWorkoutVC)//should exclude stretching activity when presenting in end vc or list vc
                continue;
            else
                activities.add(activity);
        }

        for (ActivityData activity : activities)
        {
            if (DataManager.sharedInstance().isActiveActivity(activity))//we need to add the activity to the active list
            {
                _activeActivities.add(activity);
            }
            // A new group starts only when a non-rest activity's type differs from the last
            // non-rest type, compared without case. For example, Pushups, Rest, Pushups, Squats
            // gives [Pushups, Rest, Pushups] and [Squats].
            if (!lastActivityType.equalsIgnoreCase(activity.activityType) && !activity.activityType.equalsIgnoreCase("Rest"))//new activity type found
            {
                if (FitnessUtils.isValidArrayListAndHasValue(currentActivitiesOfSameTypeArr))//we need to save the current array with activity type
                {
                     _activitiesForView.add(currentActivitiesOfSameTypeArr);
                }

                currentActivitiesOfSameTypeArr = new ArrayList<>();//crating new array for new activity type
                lastActivityType = activity.activityType;//save the activity type
                currentActivitiesOfSameTypeArr.add(activity);//add the activity to the current array

            }
            else//adding the activity to the same array
            {
                // A rest at the very start has no group yet, so one is created. Since
                // lastActivityType stays empty, the next non-rest activity starts its own group,
                // and the rest-only group is saved first.
                if (currentActivitiesOfSameTypeArr == null)
                    currentActivitiesOfSameTypeArr = new ArrayList<>();
                currentActivitiesOfSameTypeArr.add(activity);
            }
        }

        //saving the last activity type array
        if (FitnessUtils.isValidArrayListAndHasValue(currentActivitiesOfSameTypeArr))
        {
            _activitiesForView.add(currentActivitiesOfSameTypeArr);//add to final array
        }
    }

    private void reloadView()
    {
        // onLoad counts rows from zero again for this build.
        activitiesViewLoaded = 0;
        mainScrollView.removeAllViews();
        setMainScrollFrame();
        _rowsArr = new ArrayList<>();
        int inx = 0;
        for (ArrayList<ActivityData> activitiesArray : _activitiesForView)
        {
            GreatActivityProgressView activityProgressView = new GreatActivityProgressView(getContext());
            activityProgressView.setLoadingListener(this);
            int minimumHeight = FitnessUtils.dpToPix(55);
            // Rows are 55 dp tall outside workout mode, or when sharing the height evenly would
            // make them shorter than that. Otherwise they split the height evenly. For example, a
            // height of 1100 with 4 groups gives 275 per row if that is at least 55 dp. The
            // division sits inside the loop, so it never runs with zero groups.
            boolean minimumHeightRequire = (getHeight() / _activitiesForView.size() < FitnessUtils.dpToPix(55) || progressViewPresentationMode != ProgressViewGreatAppsPresentationModeWorkoutVC) ? true: false;
            int i = minimumHeightRequire ? minimumHeight : getHeight() / _activitiesForView.size();
            FrameLayout.LayoutParams activityProgressParams = getLayoutParamsForView(0,0,(int)(this.getWidth() * .85),i);
            activityProgressView.setLayoutParams(activityProgressParams);
            // inx is the row's position, the same as its section number in
            // indexPathFromActivityIndex.
            activityProgressView.init(activitiesArray,progressViewPresentationMode,inx);
            if (progressViewPresentationMode != ProgressViewGreatAppsPresentationModeEndVC)
            {
                activityProgressView.setOnClickListener(new ActivityRowClickListener());//not for the end vc progress view
            }
            mainScrollView.addView(activityProgressView);
            _rowsArr.add(activityProgressView);
            inx++;
        }
    }

    public void setActivityMode(WorkoutProgressView.ProgressViewActivityMode activityMode)
    {
        // Warm-up selects the first workout activity and cool-down the last. Other modes change
        // nothing. Both go through updateWithIndex, so they take effect only after loading and
        // only in workout mode.
        if (activityMode == WorkoutProgressView.ProgressViewActivityMode.ProgressViewActivityModeWarmUp)
        {
            updateWithIndex(0);
        }
        else if (activityMode == WorkoutProgressView.ProgressViewActivityMode.ProgressViewActivityModeCoolDown)
        {
            updateWithIndex(mWorkout.activitiesArray.size() - 1);
        }
    }

    public void updateWithPercent(float percent)
    {
        // Calls made before loading, or outside workout mode, are dropped without storing the
        // percent, so onLoad reapplies whatever was last stored.
        if (viewLoaded)
        {
            if (progressViewPresentationMode != ProgressViewGreatAppsPresentationModeEndVC && progressViewPresentationMode != ProgressViewGreatAppsPresentationModeListVC)
            {
                currentActivityPercent = percent;//saving the current percent
                IndexPair indexPathToUpdate = indexPathFromActivityIndex(currentActivityIndex);//getting the path of the current activity
                GreatActivityProgressView activityRow = _rowsArr.get(indexPathToUpdate.section);//getting the row for the current activity
                // Rows that are not time based ignore the percent.
                if (activityRow.isTimeBasedRow())//checking if the row is time based
                {
                    activityRow.updateWithPercent(percent);
                }
            }
            else
            {
                Log.i("Update percent is available only in ProgressViewGreatAppsPresentationModeWorkoutVC");
            }
        }
    }

    public void scrollToTop()
    {
        scroller.smoothScrollTo(0,0);
    }

    public void updateWithIndex(final int index)
    {
        if (viewLoaded)
        {
            if (progressViewPresentationMode != ProgressViewGreatAppsPresentationModeEndVC && progressViewPresentationMode != ProgressViewGreatAppsPresentationModeListVC)
            {
                if (isInitialIndexSetup || currentActivityIndex != index)//if index isn't equal to the current LastIndexPath we need to update the views and scroll to the section
                {
                    // The flag is captured before it is cleared, so the scroll at the end can tell
                    // the first positioning from later ones.
                    boolean initialSetup = isInitialIndexSetup;
                    isInitialIndexSetup = false;
                    currentActivityIndex = index;//save the current last index
                    IndexPair indexPathToUpdate = indexPathFromActivityIndex(currentActivityIndex);//getting the path of the current activity
                    GreatActivityProgressView indexedRow = _rowsArr.get(indexPathToUpdate.section);//getting the row for the current activity
                    int inx = 0;
                    // Rows before the current section are marked completed and rows after it
                    // incomplete. Only the current row gets the position inside its group. For
                    // example, with the current activity in section 2 of 4, rows 0 and 1 are
                    // completed, row 2 is updated and row 3 is incomplete.
                    for (GreatActivityProgressView activityRow : _rowsArr)
                    {
                        if (inx < indexPathToUpdate.section)
                        {
                            activityRow.updateToCompleted();
                        }
                        else if (inx == indexPathToUpdate.section)
                        {
                            activityRow.updateWithIndex(indexPathToUpdate.index);
                        }
                        else
                        {
                            activityRow.updateToIncompleted();
                        }
                        inx++;
                    }

                    // getTop is measured inside mainScrollView, which is the scroller's content,
                    // so it is the scroll offset that brings the row to the top.
                    int scrollTo = indexedRow.getTop();
                    if (initialSetup)
                    {
                        scroller.scrollTo(0,scrollTo);
                    }
                    else
                    {
                        scroller.smoothScrollTo(0,scrollTo);
                    }
                }
            }
            else
            {
                Log.i("Update index is available only in ProgressViewGreatAppsPresentationModeWorkoutVC");
            }

        }
    }

    /**
     * The default value of -1 for both fields means the activity was not found in any group.
     */
    private class IndexPair
    {
        int index;
        int section;

        public IndexPair()
        {
            index = -1;
            section = -1;
        }
    }

    /**
     * Takes the activity object from the full workout list and finds it in each group with
     * indexOf, which uses equals. For example, with groups [[A, R, A2], [B]], workout index 3 (B)
     * gives section 1, index 0.
     */
    private IndexPair indexPathFromActivityIndex(int activityIndexInWorkout)
    {
        int arrCount = 0;
        ActivityData requestedActivity = mWorkout.activitiesArray.get(activityIndexInWorkout);
        for (ArrayList<ActivityData> activitiesOfSameType : _activitiesForView)
        {
            int innerIndex = activitiesOfSameType.indexOf(requestedActivity);
            if (innerIndex != -1)
            {
                IndexPair pair = new IndexPair();
                pair.index = innerIndex;
                pair.section = arrCount;
                return pair;
            }
            arrCount++;
        }
        return new IndexPair();
    }

    private FrameLayout.LayoutParams getLayoutParamsForView(int x, int y, int width, int height)
    {
        // The margins place the child inside a FrameLayout, which otherwise stacks children at its
        // top-left corner.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width,height);
        layoutParams.topMargin = y;
        layoutParams.leftMargin = x;
        return layoutParams;
    }

    public void setOnProgressViewClickListener(ProgressViewClickListener greatWorkoutProgressViewClickListener)
    {
        this.greatWorkoutProgressViewClickListener = greatWorkoutProgressViewClickListener;

    }

    /**
     * Empties every row before detaching the direct children. mainScrollView itself still holds
     * the emptied rows until reloadView clears it.
     */
    @Override
    public void removeAllViews()//clearing the subviews of every row as well
    {
        if (_rowsArr != null)
        {
            for (GreatActivityProgressView view : _rowsArr)
            {
                view.removeAllViews();
            }
        }
        super.removeAllViews();
    }

    /**
     * Attached to rows only outside end mode.
     */
    public class ActivityRowClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            activityRowPressed(((GreatActivityProgressView) v));
        }
        private void activityRowPressed(GreatActivityProgressView sender)
        {
            // Taps are forwarded only for activities that DataManager reports as active, and only
            // when a listener is registered.
            if (DataManager.sharedInstance().isActiveActivity(sender.mainActivity))
            {
                if (greatWorkoutProgressViewClickListener != null)
                    greatWorkoutProgressViewClickListener.didPressedOnExerciseRowWithActivity(sender.mainActivity,mWorkout);
            }
        }
    }

    /**
     * Implemented by the host to react to a tap on an exercise row. It receives the row's activity
     * and the loaded workout.
     */
    public interface ProgressViewClickListener
    {
        public void didPressedOnExerciseRowWithActivity(ActivityData activity, WorkoutInfo workout);
    }
}
