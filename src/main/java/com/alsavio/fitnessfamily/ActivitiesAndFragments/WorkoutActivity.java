/*
 * Drives the screen for a running strength workout. In onStart it starts and binds the
 * StrengthTrainingManager service, takes the WorkoutManager from its binder and registers itself
 * as delegate. It then either reattaches to a workout already in progress or sets up and starts
 * the workout named in the intent. While the workout runs, a Handler runnable redraws the time
 * labels, progress bars, circle control and lock-screen overlay every 50 ms, and the manager's
 * delegate callbacks trigger per-activity redraws, completion and termination. Pause, skip,
 * how-to, lock and exit taps go through the manager first and then redraw. The pending history in
 * DataManager is created at start, saved on completion and cleared on exit.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.animation.Animator;
import android.app.TaskStackBuilder;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavio.fitnessfamily.Animations.BaseAnimatorListener;
import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.DataModel.HistoryData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.AdHelper;
import com.alsavio.fitnessfamily.Helpers.FitnessConsts;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Helpers.Highlighter;
import com.alsavio.fitnessfamily.Helpers.Log;
import com.alsavio.fitnessfamily.Helpers.RemindersService;
import com.alsavio.fitnessfamily.Helpers.WorkoutManagerDelegate;
import com.alsavio.fitnessfamily.Managers.AppearanceManager;
import com.alsavio.fitnessfamily.Managers.BaseManager;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.Managers.FitnessAnalyticsManager;
import com.alsavio.fitnessfamily.Managers.SoundManager;
import com.alsavio.fitnessfamily.Managers.StrengthTrainingManager;
import com.alsavio.fitnessfamily.Managers.WorkoutManager;
import com.alsavio.fitnessfamily.Managers.gpsmanager.GPSManager;
import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.Views.BaseDialog;
import com.alsavio.fitnessfamily.Views.CircleProgressView;
import com.alsavio.fitnessfamily.Views.DialogHowTo;
import com.alsavio.fitnessfamily.Views.GeneralDialog;
import com.alsavio.fitnessfamily.Views.GreatWorkoutProgressView;
import com.alsavio.fitnessfamily.Views.LockScreenWorkoutView;
import com.alsavio.fitnessfamily.Views.LollipopAndAboveRippleView;
import com.alsavio.fitnessfamily.Views.WorkoutProgressView;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as the manager's delegate, as the bound service's connection callback and as the click
 * listener for exercise rows in the progress view. Nearly every view update reads from
 * workoutManager, so most methods assume the service is already connected.
 */
public class WorkoutActivity extends BaseActivity implements WorkoutManagerDelegate,
        ServiceConnection, GreatWorkoutProgressView.ProgressViewClickListener
{
    /**
     * Length in milliseconds of the fill-to-full animation that plays on the progress bar before
     * some forward skips; prepareToSkipForward waits this long before calling the manager.
     */
    public static final int SKIP_ACTIVITY_ANIMATION_DURATION = 200;
    /**
     * Period in milliseconds of updateLabelsRunnable, which gives about 20 refreshes per second
     * while the workout runs.
     */
    private static final int UPDATE_INTERVAL               = 50;
    /**
     * The single how-to dialog the screen keeps track of; handleDialogState replaces it.
     */
    private BaseDialog         mBaseDialog;
    private GreatWorkoutProgressView mGreatWorkoutProgressView;
    /**
     * True only between a successful service connection and the unbind. It guards unbindService so
     * the service is never unbound twice.
     */
    private boolean mBound;
    private Toolbar mToolbar;
    private TextView tvTopTimeLeft;
    private TextView tvSinceStart;
    private TextView tvNext;
    private TextView tvNextInterval;
    private TextView tvTotalTimeLeft;
    private TextView tvStrengthsToGo;
    private TextView tvStrengthsDone;
    private TextView ibShowHowTo;
    private ImageButton ibLockScreen;
    private TextView bPause;
    private View mLinearScrollView;
    private CircleProgressView mCircleProgressView;
    private WorkoutProgressView mWorkoutProgressView;
    private WorkoutManager workoutManager;
    private AdHelper mAdHelper;
    private AdView mAdView;

    int kProgressViewDefaultBackgroundColor = 0;
    int kProgressViewActiveBackgroundColorRunner = 0;
    int kProgressViewActiveBackgroundColorStrength = 0;
    /**
     * Takes the strength colour's value once, at construction; later changes to that field do not
     * reach this one.
     */
    int kProgressViewActiveBackgroundColor = kProgressViewActiveBackgroundColorStrength;

    /**
     * These labels are read from resources and upper-cased once per instance, when the activity
     * object is constructed.
     */
    final String kTextFasterRun = FitnessUtils.stringForResourceId(R.string.faster_run).toUpperCase();
    final String kTextFasterRunAbbreviated = FitnessUtils.stringForResourceId(R.string.faster).toUpperCase();
    final String kTextStretching = FitnessUtils.stringForResourceId(R.string.stretch).toUpperCase();
    final String kTextNoNextActivity = FitnessUtils.stringForResourceId(R.string.almost_done).toUpperCase();
    final String kTextNext = FitnessUtils.stringForResourceId(R.string.next).toUpperCase();
    private WorkoutInfo mWorkoutInfo;
    /**
     * The popup currently shown (the volume or exit popup); onBackPressed dismisses it before
     * treating back as an exit request.
     */
    private GeneralDialog currentOpenDialog;

    private Handler mHandler;
    private LockScreenWorkoutView lockScreenView;

    private View mRootView;
    private View ibNext;
    private View ibPrev;
    /**
     * Set by a manual skip so the next didCompleteCurrentActivity does not redraw what the skip
     * already redrew; that callback resets it.
     */
    boolean manualSkip = false;
    /**
     * True while the lock overlay is shown; onBackPressed ignores back presses while it is set.
     */
    private boolean onLockStatus;

    /**
     * Hides any dialog that is still showing before storing the new one, so at most one tracked
     * dialog is on screen. The old dialog is hidden, not dismissed, and its reference is then
     * dropped.
     */
    private void handleDialogState(BaseDialog dialog, boolean toShow) {
        if(mBaseDialog != null && mBaseDialog.isShowing()) {
            mBaseDialog.hide();
        }

        mBaseDialog = dialog;
        if(toShow) {
            mBaseDialog.show();
        }
    }

    /**
     * Hides the toolbar's menu icon and wires the music and exit icons. Each icon gets the
     * platform ripple when setSelectableBackground succeeds; otherwise it falls back to a
     * Highlighter.
     */
    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ImageView menu = (ImageView) FitnessUtils.findView(mToolbar, R.id.toolbar_menu_icon);
        menu.setVisibility(View.GONE);

        ImageView ibMusicPlayer = (ImageView) mToolbar.findViewById(R.id.iv_toolbar_music);
        ibMusicPlayer.setImageResource(R.drawable.player_btn);
        ibMusicPlayer.setVisibility(View.VISIBLE);
        ibMusicPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MusicChooserActivity.startMusicApp(WorkoutActivity.this);
            }
        });
        if(!LollipopAndAboveRippleView.setSelectableBackground(WorkoutActivity.this, ibMusicPlayer)) {
            new Highlighter(ibMusicPlayer);
        }

        ImageView exit = (ImageView) mToolbar.findViewById(R.id.iv_toolbar_exit);
        exit.setImageResource(R.drawable.ic_close_black_36dp);
        exit.setVisibility(View.VISIBLE);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onExitPressed();
            }
        });
        if(!LollipopAndAboveRippleView.setSelectableBackground(WorkoutActivity.this, exit)) {
            new Highlighter(exit);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Sets up views and the pending history only. The workout itself is not touched here,
        // because workoutManager exists only after the service binding that starts in onStart.
        super.onCreate(savedInstanceState);
        mHandler =  new Handler();
        setContentView(getLayoutResIdForThisApp());

        mAdView = (AdView)findViewById(R.id.workout_ad_view);
        mAdHelper = new AdHelper(WorkoutActivity.this);
        mAdHelper.initAd(mAdView, null);

        // If the extra is absent, the default -1 skips the lookup and mWorkoutInfo stays null.
        int workoutId = getIntent().getIntExtra("extraKeyWorkoutActivity", -1);
        Log.i("workoutManager == null ? " + (workoutManager == null));
        if(workoutId != -1) {
            this.mWorkoutInfo = DataManager.sharedInstance().getWorkoutInfoByWorkoutID(workoutId, FitnessConsts.BUNDLE_ID);
        }

        initToolbar();
        // Forces the window to fill the screen in both directions.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lockScreenView = (LockScreenWorkoutView) FitnessUtils.findView(this, R.id.workout_lock_screen);
        mRootView = FitnessUtils.findView(this, R.id.fl_workout_screen_root_view);
        mLinearScrollView = FitnessUtils.findView(this, R.id.ll_workout_activity_scrollView);
        tvTopTimeLeft = (TextView) FitnessUtils.findView(this, R.id.tv_workout_title_activity_time_left);
        tvSinceStart = (TextView) FitnessUtils.findView(this, R.id.tv_workout_activity_since_start);
        tvNext = (TextView) FitnessUtils.findView(this, R.id.tv_workout_activity_next);
        tvNextInterval = (TextView) FitnessUtils.findView(this, R.id.tv_workout_activity_next_time_interval);
        tvTotalTimeLeft = (TextView) FitnessUtils.findView(this, R.id.tv_workout_activity_total_time_left);
        tvStrengthsToGo = (TextView) FitnessUtils.findView(this, R.id.tv_workout_activity_reps_to_go);
        tvStrengthsDone = (TextView) FitnessUtils.findView(this, R.id.tv_workout_activity_reps_done);
        ibNext = FitnessUtils.findView(this, R.id.ib_workout_activity_next);
        ibPrev = FitnessUtils.findView(this, R.id.ib_workout_activity_prev);
        bPause = (TextView) FitnessUtils.findView(this, R.id.tv_workout_activity_pause);
        ibLockScreen = (ImageButton) FitnessUtils.findView(this, R.id.ib_activity_workout_lock);
        ibShowHowTo = (TextView) FitnessUtils.findView(this, R.id.tv_workout_activity_show_me);
        LollipopAndAboveRippleView.on(ibShowHowTo).create();
        LollipopAndAboveRippleView.on(ibLockScreen).create();

        mWorkoutProgressView = (WorkoutProgressView) findViewById(R.id.workout_activity_progress_bar);
        mCircleProgressView = (CircleProgressView) findViewById(R.id.circleDisplay);
        // The circle view may be missing from the layout, so every use of it is null-checked.
        if(mCircleProgressView != null) {
            mCircleProgressView.setup(mWorkoutInfo, CircleProgressView.PresentationMode.Normal);
        }
        // Order matters here: setVisualContent uses mToolbar and mWorkoutProgressView found above,
        // and initWithWorkout needs mWorkoutInfo from the intent.
        setVisualContent();
        initWithWorkout();
        // Called while workoutManager is still unassigned, so the volume check runs here as well
        // as its sound-setting condition allows.
        verifyHasVolume();
        // Makes the hardware volume keys adjust the music stream, which is the same stream
        // verifyHasVolume checks.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStart() {
        // The service is started as well as bound, so it keeps running after onStop unbinds it and
        // the workout continues while this screen is not visible.
        Intent intent = new Intent(this, StrengthTrainingManager.class);
        startService(intent);
        bindService(intent, this, Context.BIND_AUTO_CREATE);
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbinding leaves the service running but stops using it; mBound goes false so later
        // unbind calls are skipped.
        unbindService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mBound = false;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Clears every pending runnable on this handler, including a label loop left over from
        // before an onStop and rebind, so the loop is never posted twice.
        mHandler.removeCallbacksAndMessages(null);
        StrengthTrainingManager.LocalBinder binder = (StrengthTrainingManager.LocalBinder) service;
        workoutManager = binder.get();

        // A workout that already ended leaves nothing to show, so the screen closes without
        // becoming the delegate.
        if (workoutManager.isWorkoutFinished()) {
            finish();
            return;
        }

        mBound = true;
        workoutManager.setDelegate(this);
        // An initiated manager means this is a reattach, for example after the activity was
        // recreated. The views are rebuilt from the manager's current state, and the label loop is
        // restarted only if the workout is not paused.
        if (workoutManager.isWorkoutManagerInitiated()) {
            ((BaseManager)workoutManager).updateNotificationWithOpenApp();
            updateVisualContentForActivityChange();
            setPauseState();

            if (workoutManager.isResumed()) {
                mHandler.post(updateLabelsRunnable);
            }
            updateStrengthLabels();
        }
        else {
            mBound = true;
            // First connection for this workout: the manager is set up with the workout from the
            // intent, the label loop begins, and only then is the workout started.
            workoutManager.setupWorkout(mWorkoutInfo);
            mHandler.post(updateLabelsRunnable);
            updateStrengthLabels();
            workoutManager.startWorkout();
        }
    }

    private void unbindService() {
        if(mBound) {
            unbindService(this);
            mBound = false;
        }
    }

    /**
     * Shows a no-volume popup 800 ms after launch when sound is enabled, the music stream volume
     * is 0, and the user has not opted out. The popup's bottom button stores the
     * "UserDisableSilentModeAlert" flag, so it is never shown again after that.
     */
    private void verifyHasVolume() {
        if(DataManager.sharedInstance().appSettings.isSoundEnabled &&
            workoutManager == null) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            boolean hasVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != 0;
            boolean shouldShowPopup = !FitnessUtils.getSharedPreferences().getBoolean("UserDisableSilentModeAlert", false);
            if(hasVolume == false && shouldShowPopup) {
                // Uses its own Handler rather than mHandler, so the removeCallbacksAndMessages
                // call in onServiceConnected does not cancel this popup.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String title = FitnessUtils.stringForResourceId(R.string.no_volume_popup_title);
                        String message = getString(R.string.no_volume_popup_message);
                        String secondButtonText = getString(R.string.got_it_dont_show_again);
                        currentOpenDialog = FitnessUtils.showPopup(WorkoutActivity.this, title, message, FitnessUtils.stringForResourceId(R.string.ok), null);
                        currentOpenDialog.setBottomButtonClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FitnessUtils.getSharedPreferences().edit().putBoolean("UserDisableSilentModeAlert", true).apply();
                            }
                        }, secondButtonText);
                    }
                }, 800);
            }
        }
    }

    /**
     * Creates a fresh pending history for this workout unless DataManager reports one that can be
     * resumed. In that case the existing record is kept, so progress from an interrupted session
     * is not overwritten.
     */
    private void initWithWorkout() {
        if(DataManager.sharedInstance().pendingHistoryState() != DataManager.DataManagerPendingHistoryState.DataManagerPendingHistoryStateResumeAble) {
            HistoryData pendingHistory = new HistoryData(mWorkoutInfo, null);
            DataManager.sharedInstance().setPendingHistory(pendingHistory);
        }
    }

    @Override
    public void onBackPressed()
    {
        // The back button does nothing while the lock screen is shown
        if(onLockStatus == true) {
            return;
        }

        // An open popup takes the back press; only without one does back ask to end the workout.
        if(currentOpenDialog != null && currentOpenDialog.isShowing()) {
            currentOpenDialog.dismiss();
        }
        else {
            onExitPressed();
        }
    }

    @Override
    public void didTerminateActiveWorkout(WorkoutInfo workout) {
        Log.i("workoutActivity didCompleteActiveWorkout");
        finish();
        sendBroadcast(new Intent("filter70029"));
        overridePendingTransition(0, R.anim.exit_anim_slide_to_top);
    }

    private void updateRunningData() {
        GPSManager.sharedInstance().stopGPSTracking();
    }

    /**
     * Runs when the manager reports the whole workout done. It stops the label loop, stamps the
     * pending history with a millisecond-time ID, stops GPS, saves history and the last level and
     * workout IDs, resets idle reminders, then opens the end screen with that ID.
     */
    @Override
    public void didCompleteActiveWorkout(WorkoutInfo workout) {
        Log.i("workoutActivity didCompleteActiveWorkout");
        mHandler.removeCallbacks(updateLabelsRunnable);
        // The history ID is the current time in milliseconds as a string; the same value is passed
        // to EndWorkoutActivity so it can load the saved record.
        String historyID = String.valueOf(System.currentTimeMillis());
        DataManager.sharedInstance().getPendingHistory().historyID = historyID;

        updateRunningData();

        // reported while the pending history still holds the workout that ends
        FitnessAnalyticsManager.sharedInstance(this).trackEndWorkoutEvent();
        DataManager.sharedInstance().savePendingHistory(this);
        DataManager.sharedInstance().appSettings.lastLevelID = workout.workoutLevelID.intValue();
        DataManager.sharedInstance().appSettings.lastWorkoutID = workout.workoutID.intValue();
        DataManager.sharedInstance().saveSettingsToArchive();
        RemindersService.setupIdleReminders();

        Intent endWorkoutActivityIntent = new Intent(this, EndWorkoutActivity.class);
        endWorkoutActivityIntent.putExtra("extraKeyWorkoutActivity", historyID);
        // If this activity is already finishing, a plain startActivity plus finish is not used. A
        // task stack of MainActivity, WorkoutResumingActivity and the end screen is built instead,
        // so back navigation from the end screen has those screens beneath it.
        if(isFinishing() == false) {
            startActivity(endWorkoutActivityIntent);
            finish();
            overridePendingTransition(R.anim.enter_anim_slide_from_top, R.anim.exit_anim_slide_to_bottom);
        }
        else {
            TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
            taskStackBuilder.addNextIntent(new Intent(this, MainActivity.class));
            taskStackBuilder.addNextIntent(new Intent(this, WorkoutResumingActivity.class));
            taskStackBuilder.addNextIntent(endWorkoutActivityIntent);
            taskStackBuilder.startActivities();
        }
    }

    @Override
    public void didCompleteCurrentActivity(ActivityData activity, WorkoutInfo workout) {

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(manualSkip == false) {
                    updateVisualContentForActivityChange();
                }
                manualSkip = false;
                setButtonsEnabled(true, false);
                Log.i("workoutActivity didCompleteCurrentActivity");
            }
        }, 50);
    }

    @Override
    public void didUpdateAdjustedStartDateToDate(Date adjustedStartDate) {

    }

    /**
     * Called every tick of updateLabelsRunnable. Time labels always refresh, but the title, bar
     * and circle refresh only for time-based activities, since rep-based ones do not change
     * between ticks.
     */
    private void refreshViews() {
        updateTimeLabels();
        ActivityData currentActivity = workoutManager.currentActivity();
        if (DataManager.sharedInstance().isTimeBasedActivity(currentActivity)) {
            updateVisualContentForTick();
        }
    }

    /**
     * Full redraw for a new current activity. It does nothing when the manager reports no current
     * activity.
     */
    private void updateVisualContentForActivityChange() {
        ActivityData activity = workoutManager.currentActivity();
        if(activity != null) {
            updateControlCircleWithActivity(activity);
            updateShowMeButtonVisibility();
            updateStrengthLabels();
            updateButtonColorsForActivity(activity);
            updateProgressViewModeForActivity(activity);
            updateLockViewForActivity(activity);
            updateVisualContentForTick();
        }
    }

    /**
     * Copies the activity's title and colours onto the lock overlay, using AppearanceManager
     * colours rather than the white-for-warmup rule in getTextColorForActivity.
     */
    private void updateLockViewForActivity(ActivityData activity) {
        if(lockScreenView != null) {
            lockScreenView.updateTopLabel(getTextForActivityNameWithActivity(activity),
                    AppearanceManager.sharedInstance().getTextColorForActivity(activity));
            lockScreenView.updateTopViewColor(AppearanceManager.sharedInstance().getColorForActivity(activity));
            lockScreenView.updateActivityTimeLeftTextColor(AppearanceManager.sharedInstance().getTextColorForActivity(activity));
            lockScreenView.updateNextActivityTextColor(AppearanceManager.sharedInstance().getTextColorForActivity(activity));
        }
    }

    private void updateButtonColorsForActivity(ActivityData activity) {

    }

    private void updateVisualContentForTick() {

        ActivityData currentActivity = workoutManager.currentActivity();
        if(currentActivity != null) {
            updateTitleLabelWithActivity(currentActivity);
            updateProgressViewProgressWithTimeLeft(workoutManager.currentActivityTimeLeft());
            updateControlCircleWithActivity(currentActivity);
        }
    }

    /**
     * The bar index moves only for rep-based activities and Rest, as
     * isProgressViewShouldUpdateIndexForActivity decides. Percent progress is set only for
     * time-based ones, so a rep activity leaves the bar's percent where it was.
     */
    private void updateProgressViewProgressWithTimeLeft(double timeLeft) {

        ActivityData currentActivity = workoutManager.currentActivity();

        if (currentActivity == null)
        {
            return;
        }

        if(isProgressViewShouldUpdateIndexForActivity(currentActivity)) {
            int index = getIndexOfActivity(currentActivity);
            updateProgressViewToIndex(index);
        }

        if(DataManager.sharedInstance().isTimeBasedActivity(currentActivity)) {
            // timeLeft is in milliseconds, taken from currentActivityTimeLeft.
            float progress = getPercentProgressBarProgressForActivity(currentActivity, (float)timeLeft);
            updateProgressViewsWithPercentProgress(progress);
        }
    }

    /**
     * Keeps the main bar and the lock overlay's bar on the same segment index.
     */
    private void updateProgressViewToIndex(int index) {
        mWorkoutProgressView.updateVBarsWithIndex(index);
        if(lockScreenView != null) {
            lockScreenView.updateProgressViewIndex(index);
        }
    }

    private void updateProgressViewsWithPercentProgress(float progress) {
        mWorkoutProgressView.updateWithPercent(progress);
        if(lockScreenView != null) {
            lockScreenView.updateProgressViewWithPercent(progress);
        }
    }

    private void updateTimeLabels() {

        updateSinceStartValueLabel();
        updateNextActivityLabels();
        updateTimeLeftLabels();
    }

    /**
     * The overlay also gets the current activity's number, which is null for time-based
     * activities.
     */
    private void updateTimeLeftLabels() {
        String timeLeftString = getTextForTotalTimeLeftNumericComponent();
        tvTotalTimeLeft.setText(timeLeftString);
        if(lockScreenView != null) {
            lockScreenView.updateWorkoutTimeLeft(timeLeftString);
            lockScreenView.updateActivityTimeLeft(getTextForActivityNumericValueWithActivity(workoutManager.currentActivity()));
        }
    }

    private void updateSinceStartValueLabel() {
        String sinceStartValueLabelText = getTextForTimeSinceStartNumericComponent();
        // The label is left unchanged when there is no text, which happens while workoutManager is
        // null.
        if(TextUtils.isEmpty(sinceStartValueLabelText) == false) {
            tvSinceStart.setText(getTextForTimeSinceStartNumericComponent());
        }
    }

    /**
     * Looks up the activity after the current one in mWorkoutInfo by position. On the last
     * activity, index plus one equals the size, so the almost-done text is shown and the interval
     * label is cleared. If the current activity is not found, the index is -1 and the first
     * activity is shown as next.
     */
    private void updateNextActivityLabels() {

        ActivityData currentActivity = workoutManager.currentActivity();
        String nextActivityLabelsText;
        String nextActivityLabelsNumeral = "";

        int nextActivityIndex = getIndexOfActivity(currentActivity) + 1;

        if(nextActivityIndex == mWorkoutInfo.activitiesArray.size()) {
            nextActivityLabelsText = kTextNoNextActivity;
        }
        else {
            ActivityData nextActivity = mWorkoutInfo.activitiesArray.get(nextActivityIndex);
            nextActivityLabelsText = getNextActivityLabelsTextComponentForActivity(nextActivity);
            nextActivityLabelsNumeral = FitnessUtils.formattedTimeLeftForTime(workoutManager.nextActivityTimeLeft());
        }
        tvNext.setText(nextActivityLabelsText);
        tvNextInterval.setText(nextActivityLabelsNumeral);

        if(lockScreenView != null) {
            // The overlay shows both parts on one line. For example "NEXT\nREST" with numeral
            // "0:30" becomes "NEXT REST 0:30" once the newline is replaced.
            String nextActivityText = nextActivityLabelsText + (TextUtils.isEmpty(nextActivityLabelsText) ? "" : " ")
                            + nextActivityLabelsNumeral;
            lockScreenView.updateNextActivityLabel(nextActivityText.replace("\n", " "));
        }
    }

    private void updateStrengthLabels() {
        tvStrengthsDone.setText(String.valueOf(getRepsDone()));
        tvStrengthsToGo.setText(String.valueOf(getRepsToGo()));
    }

    /**
     * Sums reps over the activities before the current one, walking backwards. With activities
     * A,B,C,D and current C at index 2, it collects B and A. Math.max keeps the start index at 0
     * or more, so index 0 is always included, even when the current activity is first or is not
     * found.
     */
    private int getRepsDone() {
        ArrayList workoutActivities = workoutManager.currentWorkout().activitiesArray;
        int indexOfLastActivityDone = Math.max(0, workoutActivities.indexOf(workoutManager.currentActivity()) - 1);
        ArrayList activitiesDone = new ArrayList<>();
        for(int i = indexOfLastActivityDone; i >= 0; i--) {
            activitiesDone.add(workoutActivities.get(i));
        }

        return FitnessUtils.getTotalRepsInActivities(activitiesDone);
    }

    /**
     * Sums reps from the current activity to the end. With A,B,C,D and current C it collects C and
     * D; if indexOf returns -1 the start clamps to 0 and every activity is counted.
     */
    private int getRepsToGo() {
        ArrayList workoutActivities = workoutManager.currentWorkout().activitiesArray;
        ArrayList activitiesToGo = new ArrayList();
        int startIndex = Math.max(0, workoutActivities.indexOf(workoutManager.currentActivity()));
        for(int i = startIndex; i < workoutActivities.size(); i++) {
            activitiesToGo.add(workoutActivities.get(i));
        }

        return FitnessUtils.getTotalRepsInActivities(activitiesToGo);
    }

    private int getTotalReps() {
        return getRepsDone() + getRepsToGo();
    }

    /**
     * For time-based activities, the elapsed seconds are activity.value minus milliseconds left
     * divided by 1000. For example, value 45 with 15000 ms left gives 30. Rep-based activities
     * pass null.
     */
    private void updateControlCircleWithActivity(ActivityData activity) {
        Number timePassed = null;
        if(DataManager.sharedInstance().isTimeBasedActivity(activity)) {
            timePassed = activity.value.intValue() - workoutManager.currentActivityTimeLeft() / 1000.0;
        }

        if(mCircleProgressView != null) {
            mCircleProgressView.update(activity, timePassed, isFirstActivity(activity));
        }
    }

    /**
     * The bar's background uses the active colour only in Active mode; warm-up and cool-down use
     * the default colour.
     */
    private void updateProgressViewModeForActivity(ActivityData activity) {
        WorkoutProgressView.ProgressViewActivityMode mode = progressViewActivityModeForActivity(activity);
        mWorkoutProgressView.setActivityMode(mode);
        if(lockScreenView != null) {
            lockScreenView.updateProgressViewMode(mode);
        }
        mWorkoutProgressView.setBackgroundColor(progressViewBackgroundColorForMode(mode));
    }

    private void updateTitleLabelWithActivity(ActivityData activity) {
        setTextForAttributedActivityTitleWithActivity(activity, tvTopTimeLeft);
    }

    /**
     * The colour is set before the text; the text joins the name and number in an order that
     * depends on the activity type.
     */
    private void setTextForAttributedActivityTitleWithActivity(ActivityData activity, TextView textView) {
        String numericComponent = getTextForActivityNumericValueWithActivity(activity);
        String nameComponent = getTextForActivityNameWithActivity(activity);
        int textColor = getTextColorForActivity(activity);
        textView.setTextColor(textColor);
        textView.setText(textForAttributedActivityTitleWithNameComponent(nameComponent, numericComponent, activity));
    }

    /**
     * Time-based activities put the name first with a null number, giving just the name. Rep-based
     * ones put the count first, for example "12" and "SQUATS" gives "12 SQUATS".
     */
    private String textForAttributedActivityTitleWithNameComponent(String textComponent,
                                                             String numericComponent,
                                                             ActivityData activity)
    {
        return DataManager.sharedInstance().isTimeBasedActivity(activity) ?
                textForAttributedTitleWithFirstComponent(textComponent, numericComponent) :
                textForAttributedTitleWithFirstComponent(numericComponent, textComponent);
    }


    /**
     * Joins two parts with one space, dropping any part that is null or empty. "A" and null gives
     * "A"; null and null gives "".
     */
    private String textForAttributedTitleWithFirstComponent(String first, String second)
    {
        String title = "";
        if(TextUtils.isEmpty(first) == false) {
            title = first;
        }

        if(TextUtils.isEmpty(first) == false && TextUtils.isEmpty(second) == false) {
            title += " ";
        }

        if(TextUtils.isEmpty(second) == false) {
            title += second;
        }

        return title;
    }

    /**
     * FastRun and Stretching use the fixed labels. Strength types are pluralised by appending "S"
     * unless the value is exactly 1, so value 1 stays singular and 0 or 12 get the suffix. Any
     * other type uses its resource string, upper-cased.
     */
    private String getTextForActivityNameWithActivity(ActivityData activity) {
        String activityType = activity.activityType;
        String activityString;

        if (activityType.equalsIgnoreCase("FastRun")) {
            activityString = kTextFasterRun;
        }
        else if (activityType.equalsIgnoreCase("Stretching")) {
            activityString = kTextStretching;
        }
        else if(DataManager.sharedInstance().isStrengthActivityType(activityType)) {
            activityString = FitnessUtils.getStringForActivityType(activityType).toUpperCase();
            if(activity.value.intValue() != 1) {
                activityString += "S";
            }
        }
        else {
            activityString = FitnessUtils.getStringForActivityType(activityType).toUpperCase();
        }

        return activityString;
    }

    /**
     * Position in the workout decides the mode: the first activity is warm-up and the last is
     * cool-down. Both are matched by activityID against the manager's first and last activities.
     */
    private WorkoutProgressView.ProgressViewActivityMode progressViewActivityModeForActivity(ActivityData activity) {
        return isFirstActivity(activity) ? WorkoutProgressView.ProgressViewActivityMode.ProgressViewActivityModeWarmUp
                : isLastActivity(activity) ? WorkoutProgressView.ProgressViewActivityMode.ProgressViewActivityModeCoolDown
                : WorkoutProgressView.ProgressViewActivityMode.ProgressViewActivityModeActive;
    }

    private int progressViewBackgroundColorForMode(WorkoutProgressView.ProgressViewActivityMode mode) {
        return mode == WorkoutProgressView.ProgressViewActivityMode.ProgressViewActivityModeActive ? kProgressViewActiveBackgroundColor : kProgressViewDefaultBackgroundColor;
    }

    /**
     * Compares IDs as ints, so two distinct activities that share an ID both count as first.
     */
    private boolean isFirstActivity(ActivityData activity) {
        return activity.activityID.intValue() == workoutManager.firstActivity().activityID.intValue();
    }

    private boolean isLastActivity(ActivityData activity) {
        return activity.activityID.intValue() == workoutManager.lastActivity().activityID.intValue();
    }

    private void setVisualContent() {
        mToolbar.setBackgroundResource(R.color.transparent);
        tvTopTimeLeft.setTypeface(AppearanceManager.sharedInstance().getTypefaceForFontType(AppearanceManager.FontsType.FontTypeLight));
        // Adds extra title padding when the second entry of the real screen size is above 2000
        // pixels.
        if(AppearanceManager.sharedInstance().getRealScreenSize()[1] > 2000) {
            tvTopTimeLeft.setPadding(FitnessUtils.dpToPix(17), FitnessUtils.dpToPix(20), FitnessUtils.dpToPix(17), FitnessUtils.dpToPix(20));
        }

        mWorkoutProgressView.setupView(mWorkoutInfo, WorkoutProgressView.ProgressViewPresentationMode.ProgressViewPresentationModeRegular);

        if(lockScreenView != null) {
            lockScreenView.setupWorkoutProgressView(mWorkoutInfo);
        }

        LollipopAndAboveRippleView.on(ibNext);
        LollipopAndAboveRippleView.on(ibPrev);
    }

    /**
     * enabled always applies to next, prev and the circle tap. The lock button is enabled or
     * disabled, and all three buttons dimmed to 0.6 or restored to 1, only when changeAlpha is
     * true. That is the pause path; the skip path passes false so nothing visibly dims.
     */
    public void setButtonsEnabled(boolean enabled, boolean changeAlpha) {

        if(ibLockScreen != null && changeAlpha) {
            ibLockScreen.setEnabled(enabled);
        }

        ibNext.setEnabled(enabled);
        ibPrev.setEnabled(enabled);

        if(mCircleProgressView != null) {
            // Removing the listener is how circle taps are disabled; a tap on the circle is a
            // forward skip.
            mCircleProgressView.setOnClickListener(enabled ? onCircleProgressViewTapListener : null);
        }

        if(changeAlpha) {
            ibNext.setAlpha(enabled ? 1f : 0.6f);
            ibPrev.setAlpha(enabled ? 1f : 0.6f);
            if(ibLockScreen != null) {
                ibLockScreen.setAlpha(!enabled ? 0.6f : 1f);
            }
        }

    }

    public void onPauseButtonClick(View v) {
        if (workoutManager.isResumed()) {
            // The pause sound plays before pauseWorkout, whatever the manager then decides.
            SoundManager.sharedInstance().playPauseSound();
            workoutManager.pauseWorkout();
            // Stopping the refresh loop once really paused freezes the labels at the pause moment.
            // A refused pause keeps the loop running. On resume the loop is posted again.
            if (!workoutManager.isResumed()) {
                mHandler.removeCallbacks(updateLabelsRunnable);
            }
        }
        else
        {
            SoundManager.sharedInstance().playResumeSound();
            // The loop is posted before resumeWorkout, so it starts on the handler's next pass
            // after the resume has taken effect.
            mHandler.post(updateLabelsRunnable);
            workoutManager.resumeWorkout();
        }

        setPauseState();
    }

    /**
     * Reads the manager's resumed flag. When paused it disables and dims the controls and shows
     * the go text on the pause button; otherwise it re-enables them and shows the pause text.
     */
    public void setPauseState() {
        if (workoutManager.isResumed() == false) {
            setButtonsEnabled(false, true);

            if(bPause != null) {
                bPause.setText(FitnessUtils.stringForResourceId(R.string.go).toUpperCase());
            }
        }
        else
        {
            setButtonsEnabled(true, true);

            if(bPause != null) {
                bPause.setText(FitnessUtils.stringForResourceId(R.string.pause).toUpperCase());
            }
        }
    }

    public void onShowHowToClicked(View v) {
        DialogHowTo d = FitnessUtils.getHowToDialog(this, mWorkoutInfo, workoutManager.currentActivity());
        handleDialogState(d, true);
    }

    private View.OnClickListener onCircleProgressViewTapListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            nextActivityTap(null);
        }
    };

    /**
     * Disables the skip controls until the following didCompleteCurrentActivity re-enables them,
     * so repeated taps cannot queue several skips.
     */
    public void nextActivityTap(View v) {
        manualSkip = true;
        setButtonsEnabled(false, false);
        prepareToSkipForward();
    }

    /**
     * Shows the overlay, fades the main content to transparent over 300 ms, and only hides the
     * toolbar and root view when that fade ends. Dismissing the overlay calls
     * returnFromLockScreen.
     */
    public void onLockButtonPressed(View v) {
        if(lockScreenView != null) {
            lockScreenView.show();

            mRootView.animate()
                    .alpha(0f)
                    .setDuration(300)
                    .setListener(new BaseAnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mToolbar.setVisibility(View.GONE);
                            mRootView.setVisibility(View.GONE);
                        }
                    })
                    .start();
            onLockStatus = true;
            lockScreenView.setDismissCallback(new LockScreenWorkoutView.OnDismissCallback() {
                @Override
                public void onDismiss() {
                    returnFromLockScreen();
                }
            });
        }
    }

    /**
     * The toolbar is shown at once; the root view becomes visible when its 500 ms fade-in starts,
     * so it does not flash at full opacity first.
     */
    public void returnFromLockScreen() {
        if(lockScreenView != null) {
            mToolbar.setVisibility(View.VISIBLE);
            lockScreenView.hide();
            mRootView.animate()
                    .alpha(1f)
                    .setDuration(500)
                    .setListener(new BaseAnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            mRootView.setVisibility(View.VISIBLE);
                        }
                    })
                    .start();
            onLockStatus = false;
        }
    }

    /**
     * Stops the label loop, then skips after 0 ms or after SKIP_ACTIVITY_ANIMATION_DURATION. In
     * the delayed case the bar first animates to full over that time. The loop is posted again
     * just before skipForward, so it resumes after the skip.
     */
    private void prepareToSkipForward() {
        int delayDuration = 0 ;

        mHandler.removeCallbacks(updateLabelsRunnable);

        if(isDelayNeeded(workoutManager.currentActivity())) {
            delayDuration = SKIP_ACTIVITY_ANIMATION_DURATION;
            mWorkoutProgressView.updateWithPercent(1, true, delayDuration);
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHandler.post(updateLabelsRunnable);
                skipForward();
            }
        }, delayDuration);
    }

    /**
     * The manager is advanced first so that the redraw reads the new current activity.
     */
    private void skipForward() {
        workoutManager.skipForward();
        updateVisualContentForActivityChange();
    }

    /**
     * Warmup, Stretching and Cooldown activities, or a skip that lands on the last activity, get
     * the fill animation; the type names are compared case-insensitively.
     */
    private boolean isDelayNeeded(ActivityData activityData) {
        return activityData.activityType.equalsIgnoreCase("Warmup")
                || activityData.activityType.equalsIgnoreCase("Stretching")
                || activityData.activityType.equalsIgnoreCase("Cooldown")
                || isLastActivity(workoutManager.nextActivity());
    }

    @Override
    public void didPressedOnExerciseRowWithActivity(ActivityData activityData, WorkoutInfo workoutInfo) {
        DialogHowTo d = FitnessUtils.getHowToDialog(this, workoutInfo, activityData);
        handleDialogState(d, true);
    }

    /**
     * Unlike a forward skip, this steps back at once, with no animation and without disabling the
     * buttons.
     */
    public void prevActivityTap(View v) {
        manualSkip = true;
        workoutManager.skipBack();
        updateVisualContentForActivityChange();
    }

    /**
     * Clears the stored start date, pending history, adjusted start and pause date so nothing
     * resumable remains, then unbinds before stopping the workout and GPS. When fromWear is true
     * it also sends the "filter70029" broadcast.
     */
    private void stopAndExitWorkout(boolean fromWear) {
        mHandler.removeCallbacks(updateLabelsRunnable);

        DataManager.sharedInstance().setWorkoutStartDate(0);
        DataManager.sharedInstance().setPendingHistory(null);
        DataManager.sharedInstance().setPendingHistoryAdjustedStartDate(0);
        DataManager.sharedInstance().setPendingHistoryPauseDate(0);

        unbindService();
        workoutManager.stopWorkout();
        GPSManager.sharedInstance().stopGPSTracking();
        if(fromWear == true) {
            sendBroadcast(new Intent("filter70029"));
        }
    }

    /**
     * Asks for confirmation before ending. Only the confirm button calls stopAndExitWorkout; the
     * popup is kept in currentOpenDialog so back can dismiss it.
     */
    private void onExitPressed()
    {
        currentOpenDialog = FitnessUtils.showPopup(this, getString(R.string.end_workout_upper_case) + "?"
                , getString(R.string.your_pogress_will_not_be_saved), getString(R.string.end_workout) , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopAndExitWorkout(false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The label loop must stop here, since it would otherwise keep calling into destroyed
        // views through mHandler.
        mHandler.removeCallbacks(updateLabelsRunnable);

        mWorkoutProgressView.clearBitmaps();
        if(lockScreenView != null) {
            lockScreenView.onDestroyed();
        }

        // workoutManager is null if the service never connected. For an unfinished workout the
        // notification is told the screen has closed.
        if(workoutManager != null) {
            if(workoutManager.isWorkoutFinished() == false) {
                ((BaseManager)workoutManager).updateNotificationWithCloseApp();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mAdView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdView.resume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A broadcast with action "filter22593" is sent each time the window gains focus, not when
        // it loses it.
        if(hasFocus == true) {
            sendBroadcast(new Intent("filter22593"));
        }
    }

    /**
     * Refreshes and then reschedules itself every UPDATE_INTERVAL ms. It runs until
     * removeCallbacks, or onServiceConnected's removeCallbacksAndMessages, takes it off mHandler.
     */
    private Runnable updateLabelsRunnable = new Runnable() {
        @Override
        public void run() {
            refreshViews();
            mHandler.postDelayed(this, UPDATE_INTERVAL);
        }
    };

    /**
     * Time-based activities return null, so the title and overlay show only the name. Rep-based
     * ones return the count, for example "12".
     */
    private String getTextForActivityNumericValueWithActivity(ActivityData activity) {
        return DataManager.sharedInstance().isTimeBasedActivity(activity) ? null : String.valueOf(activity.value.intValue());
    }

    private void updateShowMeButtonVisibility() {
        ibShowHowTo.setVisibility(shouldHideShowMeButton() ? View.GONE : View.VISIBLE);
    }

    /**
     * The how-to button shows only for rep-based activities.
     */
    private boolean shouldHideShowMeButton() {
        return DataManager.sharedInstance().isTimeBasedActivity(workoutManager.currentActivity());
    }
    
    /**
     * Warmup, Cooldown and Stretching titles are white; every other type takes the active title
     * colour from AppearanceManager.
     */
    private int getTextColorForActivity(ActivityData activity) {
        String activityType = activity.activityType;
        return activityType.equalsIgnoreCase("Cooldown") ||
                activityType.equalsIgnoreCase("Warmup") ||
                activityType.equalsIgnoreCase("Stretching") ?
                Color.WHITE :
                AppearanceManager.sharedInstance().getActiveTitleColorForActivity(activity);
    }

    private String getTextForTimeSinceStartNumericComponent()  {
        return workoutManager == null ? null : FitnessUtils.formattedTimeLeftForTime(workoutManager.timeSinceStart());
    }

    /**
     * Produces two lines, the next text and the name. FastRun uses the shorter faster label here
     * in place of the full name.
     */
    private String getNextActivityLabelsTextComponentForActivity(ActivityData activity) {
        String nextActivityLabelsText;
        if (activity.activityType.equalsIgnoreCase("FastRun")) {
            nextActivityLabelsText = kTextFasterRunAbbreviated; // use abbreviated faster for next activity
        }
        else
        {
            nextActivityLabelsText = getTextForActivityNameWithActivity(activity);
        }
        return kTextNext + "\n" + nextActivityLabelsText;
    }

    private String getTextForTotalTimeLeftNumericComponent() {
        return FitnessUtils.formattedTimeLeftForTime(workoutManager.timeRemaining());
    }

    private float getPercentProgressBarProgressForActivity(ActivityData activity, float timeLeft) {
        float percent;
        if(DataManager.sharedInstance().isActiveActivity(activity)) {
            float timeSinceStart = (float)workoutManager.timeSinceStart();
            percent = getPercentProgressBarProgressForActiveActivityWithTimeLeft(timeSinceStart);
        }
        else {
            percent = getPercentProgressBarProgressForPassiveActivityWithTimeLeft(timeLeft);
        }

        return percent;
    }

    /**
     * Fraction of the current activity done, from milliseconds left over the duration in seconds
     * times 1000. With 30 s total and 12000 ms left: 1 - 12000/30000 = 0.6.
     */
    private float getPercentProgressBarProgressForPassiveActivityWithTimeLeft(float timeLeft) {
        return 1 - timeLeft / ((float) workoutManager.currentActivityDuration() * 1000);
    }

    /**
     * Progress across the whole workout's active time, not the current activity. When the first
     * activity is not active its value is subtracted from the time since start. For example, first
     * value 300, time since start 600 and total active time 1200 give (600 - 300) / 1200 = 0.25.
     */
    private float getPercentProgressBarProgressForActiveActivityWithTimeLeft(double timeSinceStart) {
        ActivityData firstActivity = workoutManager.firstActivity();
        double timeDuration = !DataManager.sharedInstance().isActiveActivity(firstActivity) ?
                timeSinceStart - firstActivity.value.floatValue() :
                timeSinceStart;
        float totalWorkoutActiveTime = (float)workoutManager.totalWorkoutActiveTime();
        return (float)timeDuration / totalWorkoutActiveTime;
    }

    /**
     * Rest is time-based but still moves the bar index, like any rep-based activity.
     */
    private boolean isProgressViewShouldUpdateIndexForActivity(ActivityData activity)  {
        return DataManager.sharedInstance().isTimeBasedActivity(activity) == false || activity.activityType.equalsIgnoreCase("Rest");
    }

    /**
     * Linear search by activityID in mWorkoutInfo's list; returns the first match, or -1 when no
     * activity has that ID.
     */
    private int getIndexOfActivity(ActivityData activity) {
        int i = 0;
        int index = -1;

        while(i < mWorkoutInfo.activitiesArray.size()) {
            if (activity.activityID.intValue() == mWorkoutInfo.activitiesArray.get(i).activityID.intValue()) {
                index = i;
                break;
            }
            i++;
        }
        return index;
    }

    private int getLayoutResIdForThisApp() {
        return R.layout.activity_workout_strength;
    }
}
