/*
 * Runs a workout as an Android service, stepping through the activities of a WorkoutInfo in list
 * order. setupWorkout resets state and selects the first activity. startWorkout and the skip
 * methods hand a chosen activity to startActivity, which plays its sound, tells the delegate and,
 * for time-based activities, starts a MyTimer countdown; its expiry runs onTimeUp, then
 * finishedActivity, then skipForward. Skipping past the last activity completes the workout,
 * notifies the delegate and stops the service. The time queries read startDate, pauseDate and the
 * current activity's value, so pause and resume shift startDate to leave paused time out.
 */
package com.alsavio.fitnessfamily.Managers;

import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Helpers.Log;
import com.alsavio.fitnessfamily.Helpers.MyTimer;
import com.alsavio.fitnessfamily.Helpers.WorkoutManagerDelegate;

import java.util.Date;

/**
 * Implements OnTimeUpListener so the countdown it owns reports back to this same instance.
 */
public class StrengthTrainingManager extends BaseManager implements WorkoutManager, MyTimer.OnTimeUpListener {

    public static final String TAG = "StrengthTrainingManager";

    /**
     * True from setupWorkout until resetManager; startActivity and finishedActivity do nothing
     * while it is false.
     */
    private boolean isInWorkout;
    private WorkoutInfo currentWorkout;
    private ActivityData currentActivity;
    /**
     * Set together with pauseDate by pauseWorkout and cleared together by resumeWorkout,
     * startActivity and resetManager, so pauseDate is non-null only while paused.
     */
    private boolean isPaused;
    private Date pauseDate;
    /**
     * Moment the current activity started; resumeWorkout moves it forward by the paused span so
     * the time-left math ignores pauses.
     */
    public Date startDate;
    private boolean workoutCompleted;
    /**
     * Set by startActivity for every activity, timed or not, and cleared by finishedActivity and
     * resetManager; startWorkout checks it so a running activity is not restarted.
     */
    private boolean timeBasedActivityNowActive;
    private MyTimer timer;
    /**
     * Tracked through onBind, onUnbind and onRebind; completeWorkout uses it to choose between
     * stopping at once or after a delay.
     */
    private boolean isBound;
    private WorkoutManagerDelegate delegate;
    DataManager dataManager;
    SoundManager soundManager;

    // Binder given to clients
    private LocalBinder mBinder = new LocalBinder();

    /**
     * Class used for the client Binder.
     */
    public class LocalBinder extends Binder {
        /**
         * Lets a client in the same process reach this service instance directly after binding.
         */
        public StrengthTrainingManager get() {
            // Return this instance so clients can call public methods
            return StrengthTrainingManager.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        isBound = true;
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        isBound = false;
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        isBound = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The timer is created here, so resetManager and every other timer caller must not run
        // before onCreate.
        timer = new MyTimer(this);
        soundManager = SoundManager.sharedInstance();
        dataManager = DataManager.sharedInstance();
    }


    //region WorkoutManager implementation
    @Override
    public void setDelegate(WorkoutManagerDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setupWorkout(WorkoutInfo workout) {

        // A null workout is ignored and leaves any running workout untouched.
        if (workout != null) {
            // First reset in case a previous workout was running
            resetManager();
            workoutCompleted = false;

            currentWorkout = workout;
            // With a null or empty activity list, currentActivity stays null after the reset.
            if (workout.activitiesArray != null && workout.activitiesArray.size() > 0) {
                currentActivity = workout.activitiesArray.get(0);
            }
            isInWorkout = true;
            Log.i(TAG, "Workout Manager is ready for action");
            bindWithNotification(currentWorkout.workoutID.intValue());
        }

    }

    @Override
    public void startWorkout() {
        // Start the current activity unless one is already running
        if (!timeBasedActivityNowActive) {
            startActivity(currentActivity);
        }
    }


    @Override
    public void skipBack() {
        Log.i(TAG, "Skip Back");
        ActivityData previousActivity = previousActivity();
        if (previousActivity != null) {
            startActivity(previousActivity);
        }
    }

    @Override
    public void skipForward() {
        Log.i(TAG, "Skip Forward");
        ActivityData nextActivity = nextActivity();

        // Both conditions are checked because nextActivity also returns null when the current
        // activity is missing from the list. Example: with 5 activities at index 4 there is no
        // next and 4 + 1 >= 5, so the workout completes; at index -1, 0 >= 5 is false and nothing
        // happens.
        if (nextActivity == null && isLastActivity()) {
            // The sound is played before completeWorkout because its resetManager call clears
            // currentWorkout.
            playFinishSoundWithActivity(this.currentActivity);
            completeWorkout();
        } else if (nextActivity != null) {
            startActivity(nextActivity);
        }
    }

    boolean isLastActivity() {
        int currentActivityIndex = currentActivityIndex();
        return (currentActivityIndex + 1)
                >= (currentWorkout.activitiesArray.size());
    }

    public void startActivity(ActivityData activity) {
        // Calls before setupWorkout or after a reset are ignored.
        if ((currentWorkout == null) || (!isInWorkout)) {
            return;
        }

        Log.i(TAG, "Starting Activity: " + activity.activityID + "  type=" + activity.activityType + " value=" + activity.value);

        this.currentActivity = activity;
        timeBasedActivityNowActive = true;
        startDate = new Date();

        // Starting a new activity discards any pause, so resumeWorkout cannot later apply an old
        // pauseDate to it.
        if (isPaused) {
            pauseDate = null;
            isPaused = false;
        }

        // Invalidate current activity countdown timer
        cancelActivityTimer();

        // Start the countdown for time based activities
        if (dataManager.isTimeBasedActivity(this.currentActivity)) {
            // The countdown gets the activity value directly; resumeWorkout passes its remaining
            // time in the same unit.
            setActivityTimer(this.currentActivity.value.longValue());
        } else if (dataManager.isStrengthActivityType(this.currentActivity.activityType)) {

        } else {
            Log.i(TAG, "#-Activity type not found!-#");
        }

        soundManager.playSoundWithWorkout(currentWorkout, currentActivity);
        if (delegate != null) {
            // The delegate is told after each started activity, with the new activity already
            // current.
            delegate.didCompleteCurrentActivity(currentActivity, currentWorkout);
        }
    }

    @Override
    public void stopWorkout() {
        this.stopForeground(true);
        // Let the delegate know that the workout has been terminated
        if (delegate != null) {
            // Called before resetManager so the delegate still receives the workout rather than
            // null.
            delegate.didTerminateActiveWorkout(currentWorkout);
        }
        resetManager();
        this.stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes -1 to the inherited setActiveWorkoutID when the service is destroyed.
        this.setActiveWorkoutID(-1);
    }

    @Override
    public boolean isWorkoutFinished() {
        return workoutCompleted;
    }

    @Override
    public void completeWorkout() {
        workoutCompleted = true;

        // The foreground notification is only removed here when a client is bound.
        if (isBound) {
            // Remove the notification
            this.stopForeground(true);
        }

        if (delegate != null) {
            // Notified before resetManager so the delegate still sees the workout.
            delegate.didCompleteActiveWorkout(currentWorkout);
        }
        resetManager();

        // A bound service stops immediately; otherwise stopSelf is posted on the main thread 5000
        // ms later.
        if (isBound) {
            this.stopSelf();
        } else {
            /*
            Try to automatically stop the service even if it is not closed by the user.
             */
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopSelf();
                }
            }, 5000);
        }
    }

    public void resetManager() {
        // Cancelling first keeps a pending countdown from firing after the reset and lets the
        // device sleep again.
        cancelActivityTimer();
        currentActivity = null;
        currentWorkout = null;
        isInWorkout = false;
        timeBasedActivityNowActive = false;
        isPaused = false;
        pauseDate = null;
        startDate = null;

        Log.i(TAG, "Workout manager was reset");
    }

    @Override
    public void pauseWorkout() {
        // Only an active Stretching or Rest activity that is not already paused can pause; the
        // type check matters because the active flag is also set for strength activities.
        if (timeBasedActivityNowActive && !isPaused && currentActivity != null &&
                (currentActivity.activityType.equals("Stretching") || currentActivity.activityType.equals("Rest"))) {
            // Cancelling the timer freezes the countdown, and the stored pause time lets resume
            // work out what is left.
            pauseDate = new Date();
            isPaused = true;
            cancelActivityTimer();
            Log.i(TAG, "Workout Paused");
        } else {
            Log.i(TAG, "Pause not available");
        }
    }

    @Override
    public void resumeWorkout() {
        if (timeBasedActivityNowActive && isPaused) {
            Date resumeDate = new Date();

            // readjust start date for proper time remaining calculations
            double diffTime = resumeDate.getTime() - pauseDate.getTime();
            startDate.setTime((long)(startDate.getTime() + diffTime));

            // Whole seconds, truncated. Example: value 30 started at 0 s, paused at 10 s and
            // resumed at 25 s; the 15000 ms pause moves startDate to 15 s, so (15000 + 30000 -
            // 25000) / 1000 = 20.
            long remainingTime = (startDate.getTime() + currentActivity.value.longValue() * 1000 - resumeDate.getTime()) / 1000;
            setActivityTimer(remainingTime);

            isPaused = false;
            pauseDate = null;
            Log.i(TAG, "Workout Resumed - remaining time: " + remainingTime);
        } else {
            Log.i(TAG, "Resume not available");
        }
    }

    @Override
    public void finishedActivity() {
        if ((isInWorkout) && (currentWorkout != null)) {
            // The flag is cleared and the timer stopped before moving on; skipForward either
            // starts the next activity, which sets the flag again, or completes the workout.
            timeBasedActivityNowActive = false;
            cancelActivityTimer();
            skipForward();
        }
    }

    @Override
    public double currentActivityTimeLeft() {
        // The result is in milliseconds, with -1 when no activity is running.
        double timeLeft = -1;

        if ((startDate == null) || (!timeBasedActivityNowActive) || (currentWorkout == null) || (!isInWorkout)) {
            return timeLeft;
        }

        if (isPaused) {
            // Resuming with previous time left

            double timeSinceStart = FitnessUtils.timeIntervalSinceNow(this.startDate); // negative number, meaning it's in the past
            double timeSincePause = FitnessUtils.timeIntervalSinceNow(this.pauseDate);
            // Both intervals are negative, and their difference gives the elapsed running time.
            // Example: value 30, started 15s ago, paused 5s ago: 30000 + (-15000 + 5000) = 20000 ms.
            timeLeft = (currentActivity.value.floatValue() * 1000) + (timeSinceStart - timeSincePause);

        } else {
            // Running all the way
            double finishTime = (double)startDate.getTime() + (currentActivity.value.longValue() * 1000);
            // Example: value 30 started 12 s ago gives 30000 - 12000 = 18000 ms; it turns negative
            // once the time has passed.
            timeLeft = finishTime - System.currentTimeMillis();
        }

        return timeLeft;
    }

    @Override
    public double nextActivityTimeLeft() {
        ActivityData nextActivity = nextActivity();
        // Steps counted in repetitions have no time.
        return (nextActivity != null && dataManager.isTimeBasedActivity(nextActivity)) ? nextActivity.value : 0;
    }

    /**
     * Seconds that the timed steps still take: what is left of the current one plus the steps after it.
     */
    @Override
    public double timeRemaining() {
        double remaining = 0;
        if (currentActivity == null) {
            return remaining;
        }
        if (dataManager.isTimeBasedActivity(currentActivity)) {
            // Milliseconds become seconds and are clamped at 0, so an overrun or the -1 sentinel
            // adds nothing.
            remaining = Math.max(0, currentActivityTimeLeft() / 1000);
        }
        // Example: 18 s left, then later steps of 30 s timed, 10 repetitions and 20 s timed give
        // 18 + 30 + 20 = 68. If the current activity is not in the list, its index is -1 and every
        // activity is counted.
        for (int i = currentActivityIndex() + 1; i < currentWorkout.activitiesArray.size(); i++) {
            ActivityData activity = currentWorkout.activitiesArray.get(i);
            if (dataManager.isTimeBasedActivity(activity)) {
                remaining += activity.value;
            }
        }
        return remaining;
    }

    @Override
    public double currentActivityDuration() {
        // Only Stretching and Rest report a duration, the same types that pauseWorkout accepts;
        // others give 0.
        if (currentActivity != null &&
                (currentActivity.activityType.equals("Stretching") || currentActivity.activityType.equals("Rest"))) {
            return currentActivity.value.floatValue();
        }
        return 0;
    }

    /**
     * Whole seconds since LET'S GO, from the start date that DataManager keeps for the workout.
     */
    @Override
    public double timeSinceStart() {
        long workoutStartDate = dataManager.getWorkoutStartDate();
        // 0 means no start date is stored; the negation turns the interval to a past date into a
        // positive count.
        return workoutStartDate == 0 ? 0 : -FitnessUtils.secondsSinceNow(new Date(workoutStartDate));
    }

    @Override
    public double totalWorkoutActiveTime() {
        // Always reports 0.
        return 0;
    }

    @Override
    public ActivityData currentActivity() {
        return currentActivity;
    }

    @Override
    public ActivityData nextActivity() {
        if (currentActivity != null && currentWorkout.activitiesArray != null && (currentWorkout.activitiesArray.size() > 0)) {
            // indexOf finds the first matching entry; if the current activity is not in the list,
            // no next activity is returned.
            int currentActivityIndex = currentWorkout.activitiesArray.indexOf(currentActivity);

            if (currentActivityIndex != -1) {
                int nextIndex = currentActivityIndex + 1;
                if (currentWorkout.activitiesArray.size() > nextIndex) {
                    return currentWorkout.activitiesArray.get(nextIndex);
                }
            }
        }

        return null;
    }

    public ActivityData previousActivity() {
        if (currentActivity != null &&
                currentWorkout.activitiesArray != null &&
                (currentWorkout.activitiesArray.size() > 0)) {
            int currentActivityIndex = currentWorkout.activitiesArray.indexOf(currentActivity);

            if (currentActivityIndex != -1) {
                int prevIndex = currentActivityIndex - 1;
                // Never goes before the first entry: index 2 gives index 1, while index 1 or 0
                // gives the first activity, so skipBack at the start restarts it.
                return (prevIndex > 0) ? currentWorkout.activitiesArray.get(prevIndex) : currentWorkout.activitiesArray.get(0);
            }
        }
        return null;
    }

    @Override
    public ActivityData firstActivity() {
        if ((currentWorkout != null) && (currentWorkout.activitiesArray != null) && (currentWorkout.activitiesArray.size() > 0)) {
            return currentWorkout.activitiesArray.get(0);
        }
        return null;
    }

    @Override
    public ActivityData lastActivity() {
        ActivityData activity = null;

        if ((currentWorkout != null) && (currentWorkout.activitiesArray != null) && (currentWorkout.activitiesArray.size() > 0)) {
            int lastIndex = currentWorkout.activitiesArray.size() - 1;
            activity = currentWorkout.activitiesArray.get(lastIndex);
        }

        return activity;
    }

    @Override
    public WorkoutInfo currentWorkout() {
        return currentWorkout;
    }

    @Override
    public boolean isResumed() {
        // True whenever not paused, including when no workout is set.
        return !isPaused;
    }

    @Override
    public boolean isWorkoutManagerInitiated() {
        return isInWorkout;
    }
    //endregion

    //region Helper functions
    public int currentActivityIndex() {
        int index = -1;
        if (currentActivity != null) {
            // -1 when there is no current activity or it is not in the list.
            index = currentWorkout.activitiesArray.indexOf(currentActivity);
        }
        return index;
    }

    // Stop timer and allow sleep mode
    public void cancelActivityTimer() {
        timer.cancel();
        allowSleepMode();
    }

    private void setActivityTimer(long time) {
        // Cancelling first ensures only one countdown runs; the device is kept awake until
        // cancelActivityTimer runs.
        cancelActivityTimer();
        timer.startTimer(time, this, ACTION_ACTIVITY_DONE);
        blockSleepMode();
    }
    //endregion

    //region OnTimeUpListener implementation
    @Override
    public void onTimeUp(String[] action) {
        // The action array is ignored; any expiry finishes the current activity.
        finishedActivity();
    }
    //endregion

    public void playFinishSoundWithActivity(ActivityData activity) {
        SoundManager.sharedInstance().playSoundWithWorkout(currentWorkout, SoundManager.SoundManagerStandaloneSoundType.SoundManagerStandaloneSoundTypeFinished);
    }


}
