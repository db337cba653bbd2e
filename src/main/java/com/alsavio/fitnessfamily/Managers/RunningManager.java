/*
 * Runs a timed interval workout as an Android service that clients bind to through LocalBinder and
 * drive with setupWorkout, startWorkout, pause, resume, skip and stop calls. setupWorkout must
 * come first: it resets state and builds activitySequenceCumulativeDuration, the running sum of
 * activity lengths in seconds, which the time queries and skips rely on. Progress is measured
 * against startDate, which is shifted rather than storing elapsed time, so that while running the
 * current time minus startDate gives active workout time. One handler runnable fires at the end of
 * each activity and calls skipForward, while others play halfway and motivational sounds; all
 * share mHandler and are cancelled together on pause, reset and destroy.
 */
package com.alsavio.fitnessfamily.Managers;

import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.DataModel.MotivationMessage;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.FitnessConsts;
import com.alsavio.fitnessfamily.Helpers.WorkoutManagerDelegate;

import java.util.ArrayList;
import java.util.Date;

public class RunningManager extends BaseManager implements WorkoutManager {

    public static final String TAG = "RunningManager";
    /**
     * Pending motivational-sound runnables, kept so cancelAllNotification can remove each one from
     * mHandler.
     */
    private ArrayList<Runnable> motivationRunnables;
    /**
     * Single end-of-activity timer; setActivityTimer removes any earlier posting before scheduling
     * it, so at most one is pending.
     */
    private Runnable activityRunnable;
    private Runnable halfWayRunnable;
    private Handler mHandler;
    private WorkoutManagerDelegate delegate;
    private WorkoutInfo currentWorkout;
    /**
     * Entry i is the time in seconds from workout start to the end of activity i, e.g. durations
     * 60, 30, 90 give 60, 90, 180.
     */
    private ArrayList<Double> activitySequenceCumulativeDuration;
    private ActivityData currentActivity;
    private boolean workoutCompleted;
    private boolean isPaused;
    /**
     * Kept shifted so that the current time minus startDate is the active time spent; skips and
     * resumes move it instead of storing elapsed time.
     */
    public Date startDate;
    /**
     * Moment the workout was paused; while paused, time queries add the span since this moment so
     * elapsed time stays frozen.
     */
    public Date pauseDate;
    /**
     * Seconds left in the current activity when paused; reused as the timer delay on resume.
     */
    private Double pausedActivityTimeRemaining;
    /**
     * Set by startWorkout and cleared by completion or reset; pauseWorkout and resumeWorkout do
     * nothing without it.
     */
    private boolean nowActive;
    /**
     * Sum of the durations of activities that DataManager counts as active, set once per
     * setupWorkout.
     */
    private double totalActiveTime;

    /**
     * Whether a client is bound; completeWorkout uses it to choose between stopping at once and a
     * delayed stopSelf.
     */
    private boolean isBound;

    // Binder given to clients
    private RunningManager.LocalBinder mBinder = new RunningManager.LocalBinder();


    /**
     * Marks the service bound and hands out the binder whose get() returns this instance.
     */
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


    //------------------------------------------------------
    //  Implementation of Workout Manager
    //------------------------------------------------------

    @Override
    public void onCreate() {
        // Timers and lists must exist before any workout call, since resetManger and
        // cancelAllNotification touch mHandler and motivationRunnables. blockSleepMode is called
        // here and again in resumeWorkout, with allowSleepMode in pauseWorkout.
        super.onCreate();
        activityRunnable = new ActivityRunnable();
        halfWayRunnable = new HalfWayRunnable();
        motivationRunnables = new ArrayList<>();
        mHandler = new Handler();
        activitySequenceCumulativeDuration = new ArrayList<>();
        blockSleepMode();
    }

    @Override
    public void setDelegate(WorkoutManagerDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setupWorkout(WorkoutInfo workout) {
        // Reset first: generateActivitySequenceCumulativeDurationArray appends to the list, so
        // without the fresh list from resetManger the sums of an earlier workout would stay at its
        // front.
        resetManger();
        workoutCompleted = false;
        currentWorkout = workout;
        generateActivitySequenceCumulativeDurationArray();
        // currentActivity starts at the first activity; with none it stays null after the reset.
        if (workout.activitiesArray.size() > 0) {
            currentActivity = workout.activitiesArray.get(0);
        }
        totalActiveTime = calculateTotalWorkoutActiveTime();
        Log.v("RunningManager", "\ud83d\udd38\ud83d\udd38\ud83d\udd38\ud83d\udd38\ud83d\udd38\ud83d\udd38\ud83d\udd38\ud83d\udd38\ud83d\udd38\ud83d\udd38\ud83d\udd38\nsetupWorkout\n\ud83d\udd38\ud83d\udd38\ud83d\udd38\ud83d\udd38\ud83d\udd38\ud83d\udd38\ud83d\udd38\ud83d\udd38\ud83d\udd38\ud83d\udd38\ud83d\udd38\ud83d\udd38?");
        bindWithNotification(currentWorkout.workoutID);
    }

    public boolean isActivityPaused() {
        return isPaused;
    }

    /**
     * Clears timing and pause state, replaces the cumulative sums and cancels the activity timer
     * and sound callbacks; currentWorkout and workoutCompleted are left as they are.
     */
    public void resetManger() {
        nowActive = false;
        startDate = null;
        pauseDate = null;
        isPaused = false;
        nowActive = false;
        currentActivity = null;
        pausedActivityTimeRemaining = 0d;
        totalActiveTime = 0;
        activitySequenceCumulativeDuration = new ArrayList<Double>();
        stopActivityTimer();
        cancelAllNotification();
    }

    @Override
    public void startWorkout() {
        Log.i(TAG, "\ud83d\udd39\ud83d\udd39\ud83d\udd39\ud83d\udd39\ud83d\udd39Stated Workout\ud83d\udd39\ud83d\udd39\ud83d\udd39\ud83d\udd39\ud83d\udd39");
        // startDate is kept when already set, so a later call continues from existing progress
        // instead of restarting.
        nowActive = true;
        if (startDate == null)
            startDate = new Date();
        // Schedule the full current activity first; adjustWorkoutTimersAndMatchingActivity below
        // may replace it with the activity matching the elapsed time and a shorter delay.
        setActivityTimer(currentActivity.value.floatValue());
        addWorkoutNotifications();
        SoundManager.sharedInstance().playSoundWithWorkout(currentWorkout, currentActivity);
        // When a pause was recorded, startDate is pushed later by the time since pauseDate so the
        // paused span is not counted.
        if (pauseDate != null) {
            adjustStartDateForPauseDate(pauseDate);
            pauseDate = new Date();
        }
        adjustWorkoutTimersAndMatchingActivity();
        // The delegate hears about the activity now running, after the matching step may have
        // changed it.
        if (delegate != null) {
            delegate.didCompleteCurrentActivity(currentActivity, currentWorkout);
        }
    }

    @Override
    public boolean isWorkoutManagerInitiated() {
        return (nowActive && currentWorkout != null);
    }

    @Override
    public void pauseWorkout() {
        // Only an active workout records the pause; sleep mode is allowed either way.
        if (nowActive) {
            pauseDate = new Date();
            // activityEndTime minus now in ms, converted to seconds; e.g. an end 42.5 s from now
            // stores 42.5.
            pausedActivityTimeRemaining = (double) timeIntervalSinceNow(activityEndTime()) / 1000d;
            isPaused = true;
            stopActivityTimer();
            cancelAllNotification();
        }
        allowSleepMode();

    }

    @Override
    public void resumeWorkout() {
        blockSleepMode();
        // Resume applies only to a paused active workout; the timer restarts with the saved
        // remainder and sound callbacks are scheduled again from the adjusted elapsed time.
        if (nowActive && isPaused) {
            // timeIntervalSinceNow(pauseDate) is negative, so subtracting it moves startDate later
            // by the paused span; e.g. a 30 s pause moves it 30 s forward.
            adjustStartDateForPauseDate(pauseDate);
            setActivityTimer(pausedActivityTimeRemaining);
            isPaused = false;
            pausedActivityTimeRemaining = 0d;
            addWorkoutNotifications();
        }
    }

    @Override
    public boolean isResumed() {
        return !isPaused;
    }

    @Override
    public void skipBack() {
        if (currentActivity != null) {
            double activityDuration = currentActivity.value.floatValue();
            // If less than 2 s of the activity have elapsed, step back to the previous activity;
            // otherwise restart the current one. currentActivityTimeLeft() is in ms while the
            // duration is in seconds, so it is converted to seconds first.
            if (activityDuration - currentActivityTimeLeft() / 1000d < 2) {
                currentActivity = previousActivity();
            }
            // Restart the chosen activity from its beginning: with sums 60, 90, 180 and index 2,
            // startDate becomes now minus 90 s, so elapsed time equals the start of that activity.
            int newActivityIndex = currentWorkout.activitiesArray.indexOf(currentActivity);
            if (newActivityIndex > 0) {
                long cumulativeDuration = activitySequenceCumulativeDuration.get(newActivityIndex - 1).longValue();
                startDate = new Date();
                startDate.setTime(startDate.getTime() - (1000 * cumulativeDuration));
            } else {
                // Index 0, or an activity not found in the list, starts the workout clock from
                // zero.
                startDate = new Date();
            }
            if (currentActivity != null) {
                setActivityTimer(currentActivity.value.floatValue());
                addWorkoutNotifications();
            }

            if (delegate != null) {
                delegate.didCompleteCurrentActivity(currentActivity, currentWorkout);
            }
        }


    }

    @Override
    public void skipForward() {
        // Advances past the current activity; also called by ActivityRunnable when its timer
        // expires.
        int currentActivityIndex = currentActivityIndex();
        if (currentActivityIndex != -1) {
            // Set elapsed time to the end of the current activity, e.g. index 1 with sums 60, 90,
            // 180 gives now minus 90 s.
            long cumulativeDuration = activitySequenceCumulativeDuration.get(currentActivityIndex).longValue();
            startDate = new Date();
            startDate.setTime(startDate.getTime() - (1000 * cumulativeDuration));
            currentActivity = nextActivity();
            // When the current activity was the last, nextActivity returned that same activity, so
            // the workout is completed instead of scheduling it again.
            if ((currentActivityIndex + 1) >= currentWorkout.activitiesArray.size()) {
                SoundManager.sharedInstance().playSoundWithWorkout(currentWorkout, SoundManager.SoundManagerStandaloneSoundType.SoundManagerStandaloneSoundTypeFinished);
                completeWorkout();
            } else {
                SoundManager.sharedInstance().playSoundWithWorkout(currentWorkout, currentActivity);
                setActivityTimer(currentActivity.value.floatValue());
                addWorkoutNotifications();
                if (delegate != null) {
                    delegate.didCompleteCurrentActivity(currentActivity, currentWorkout);
                }
                Log.i(TAG, "didCompleteCurrentActivity");
            }
        }

    }

    @Override
    public boolean isWorkoutFinished() {
        return workoutCompleted;
    }

    @Override
    public void completeWorkout() {
        workoutCompleted = true;
        nowActive = false;

        // Foreground state is dropped here only when a client is bound; otherwise the delayed
        // stopSelf below ends the service after 5000 ms.
        if (isBound)
            stopForeground(true);

        if (delegate != null) {
            delegate.didCompleteActiveWorkout(currentWorkout);
        }
        // Reset after the delegate callback, which still receives the finished workout;
        // resetManger also clears currentActivity and the timers.
        resetManger();

        if (isBound) {
            stopSelf();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopSelf();
                }
            }, 5000);
        }

    }

    @Override
    public void stopWorkout() {
        // Unlike completeWorkout, this drops the foreground state and stops the service at once
        // whether or not a client is bound, reporting a termination rather than a completion.
        stopForeground(true);
        if (delegate != null) {
            delegate.didTerminateActiveWorkout(currentWorkout);
        }
        resetManger();
        stopSelf();
    }

    @Override
    public double currentActivityTimeLeft() {
        // Returns milliseconds, not seconds: startDate plus the cumulative end of the current
        // activity, minus now. E.g. startDate 70 s ago and an end at 90 s gives 20000. While
        // paused, the span since pauseDate plus 150 ms is added so the value stays fixed.
        double timeLeft = 0d;
        if (startDate != null) {
            long pausedDuration = 0;
            int curActivityIndex = currentActivityIndex();
            if (curActivityIndex != -1 && curActivityIndex < activitySequenceCumulativeDuration.size()) {
                if (isPaused && pauseDate != null) {
                    pausedDuration = System.currentTimeMillis() - pauseDate.getTime() + 150;
                }
                double acumulativeTime = activitySequenceCumulativeDuration.get(curActivityIndex);
                Date date = new Date();
                date.setTime((long) (date.getTime() - (1000 * acumulativeTime)));
                timeLeft = (startDate.getTime() - date.getTime()) + pausedDuration;
            }
        }
        return timeLeft;
    }

    @Override
    public double nextActivityTimeLeft() {
        // Returns the next activity's length in seconds, or -1 with no current activity; on the
        // last activity nextActivity falls back to that same activity, so its own length is
        // returned.
        ActivityData nextActivity = nextActivity();
        double timeLeft = -1;
        if (nextActivity != null) {
            timeLeft = nextActivity.value.floatValue();
        }
        return timeLeft;
    }

    @Override
    public double timeRemaining() {
        double remaining = 0d;
        // Total length in seconds minus whole seconds elapsed, since the long division truncates:
        // a 180 s total and 125.4 s elapsed give 180 - 125 = 55. A pause adds back the span since
        // pauseDate.
        if (startDate != null && activitySequenceCumulativeDuration.size() != 0) {
            long pauseDiff = 0;
            if (isPaused && pauseDate != null) {
                pauseDiff = System.currentTimeMillis() - pauseDate.getTime();
            }
            remaining = activitySequenceCumulativeDuration.get(activitySequenceCumulativeDuration.size() - 1) + ((timeIntervalSinceNow(startDate) + pauseDiff) / 1000);
        }
        return remaining;
    }

    @Override
    public double currentActivityDuration() {
        return currentActivity != null ? currentActivity.value.floatValue() : 0d;
    }

    @Override
    public double timeSinceStart() {
        double timeSinceStart = 0d;
        if (startDate != null) {
            // Elapsed whole seconds; while paused, startDate is viewed as moved later by the pause
            // span so the value stops growing. E.g. started 95.8 s ago and paused for the last 10
            // s gives 85800 ms, truncated to 85.
            Date date = new Date(startDate.getTime());
            if (isPaused) {
                date.setTime(startDate.getTime() + (System.currentTimeMillis() - pauseDate.getTime()));
            }
            timeSinceStart = -timeIntervalSinceNow(date) / 1000L;
        }
        return timeSinceStart;
    }

    @Override
    public double totalWorkoutActiveTime() {
        return totalActiveTime;
    }

    @Override
    public void finishedActivity() {

    }

    @Override
    public ActivityData nextActivity() {
        ActivityData nextActiveActivity = null;
        if (currentActivity != null) {
            // Finds the current position with indexOf, which compares by equals; past the end the
            // last activity is returned rather than null.
            int currentIndexOfActiveActivity = currentWorkout.activitiesArray.indexOf(currentActivity);
            int nextActiveIndex = currentIndexOfActiveActivity + 1;
            if (nextActiveIndex < (currentWorkout.activitiesArray.size())) {
                nextActiveActivity = currentWorkout.activitiesArray.get(nextActiveIndex);
            } else {
                nextActiveActivity = lastActivity();
            }
        }
        return nextActiveActivity;
    }

    @Override
    public ActivityData currentActivity() {
        return currentActivity;
    }

    @Override
    public ActivityData firstActivity() {
        return (currentWorkout.activitiesArray != null && currentWorkout.activitiesArray.size() > 0) ? currentWorkout.activitiesArray.get(0) : null;
    }

    @Override
    public ActivityData lastActivity() {
        return (currentWorkout.activitiesArray != null && currentWorkout.activitiesArray.size() > 0) ? currentWorkout.activitiesArray.get(currentWorkout.activitiesArray.size() - 1) : null;
    }

    @Override
    public WorkoutInfo currentWorkout() {
        return currentWorkout;
    }

    //------------------------------------------------------
    //  Implementation of Helper Methods
    //------------------------------------------------------

    public void generateActivitySequenceCumulativeDurationArray() {
        // Builds the running totals from activity values in list order; it appends, so it relies
        // on resetManger having replaced the list.
        Double durationSum = 0d;
        if (currentWorkout.activitiesArray != null) {
            for (ActivityData activity : currentWorkout.activitiesArray) {
                durationSum = (durationSum + activity.value.doubleValue());
                activitySequenceCumulativeDuration.add(durationSum);
            }
        }
    }

    public double calculateTotalWorkoutActiveTime() {
        double totalTime = 0;
        if (currentWorkout.activitiesArray != null) {
            for (ActivityData activity : currentWorkout.activitiesArray) {
                // Only activities DataManager reports as active count here; the rest still count
                // in the cumulative sums.
                if (DataManager.sharedInstance().isActiveActivity(activity)) {
                    totalTime += activity.value.doubleValue();
                }
            }
        }
        return totalTime;
    }

    private void stopActivityTimer() {
        mHandler.removeCallbacks(activityRunnable);
    }


    private void setActivityTimer(double seconds) {
        stopActivityTimer();
        // seconds becomes a millisecond delay; the earlier posting was removed just before, so at
        // most one end-of-activity callback is pending.
        mHandler.postDelayed(activityRunnable, (long) (seconds * 1000));
    }

    private class ActivityRunnable implements Runnable {
        @Override
        public void run() {
            skipForward();
        }
    }

    private void addWorkoutNotifications() {
        // Previous sound callbacks are removed first, so calls after skips or resumes do not stack
        // duplicates.
        cancelAllNotification();
        // halfWay and playTimeFromWorkoutStart are seconds from workout start and only moments not
        // yet passed are scheduled. E.g. halfWay 300 at 120 s elapsed posts the halfway sound 180
        // s later; the delay is truncated to whole seconds.
        boolean setHalfWaySound = currentWorkout.halfWay != null && (currentWorkout.halfWay >= timeSinceStart())
                && DataManager.sharedInstance().appSettings.isHalfwaySoundEnabled;
        if (setHalfWaySound) {
            long halfWaySoundAlertTime = (long) (currentWorkout.halfWay - this.timeSinceStart());
            mHandler.postDelayed(halfWayRunnable, 1000 * halfWaySoundAlertTime);
        }

        // Motivational sounds need the setting on, a message list, and a coaching sound type other
        // than the bip ordinal.
        boolean setMotivationSounds = DataManager.sharedInstance().appSettings.isMotivationalSoundsEnabled
                && (currentWorkout.motivationalMessagesArray != null) && DataManager.sharedInstance().appSettings.coachingSoundType != FitnessConsts.SoundType.SoundTypeBip.ordinal();
        if (setMotivationSounds) {
            for (MotivationMessage motivation : currentWorkout.motivationalMessagesArray) {
                boolean shouldSetNotification = motivation.playTimeFromWorkoutStart != null && motivation.playTimeFromWorkoutStart >= this.timeSinceStart();
                if (shouldSetNotification) {
                    long notificationPlayTime = (long) (motivation.playTimeFromWorkoutStart - this.timeSinceStart());
                    MotivationRunnable run = new MotivationRunnable(motivation.messageIdentifier);
                    mHandler.postDelayed(run, 1000 * notificationPlayTime);
                    // Each posted runnable is remembered so cancelAllNotification can remove it.
                    motivationRunnables.add(run);
                }
            }
        }
    }

    private void cancelAllNotification() {
        mHandler.removeCallbacks(halfWayRunnable);
        // The list is drained only when the workout has messages; each runnable is removed from
        // the list and from mHandler in the same step.
        if (currentWorkout != null && currentWorkout.motivationalMessagesArray != null)
            while (motivationRunnables.size() > 0) {
                mHandler.removeCallbacks(motivationRunnables.remove(0));
            }
    }


    /**
     * Plays the motivational sound for one message identifier when its delay ends.
     */
    private class MotivationRunnable implements Runnable {

        private String motivationIdentifier;

        private MotivationRunnable(String motivationIdentifier) {
            this.motivationIdentifier = motivationIdentifier;
        }

        @Override
        public void run() {
            SoundManager.sharedInstance().playMotivationalSound(motivationIdentifier);
        }
    }

    /**
     * Plays the standalone halfway sound; posted once per addWorkoutNotifications call.
     */
    private class HalfWayRunnable implements Runnable {
        @Override
        public void run() {
            SoundManager.sharedInstance().playSoundWithWorkout(null, SoundManager.SoundManagerStandaloneSoundType.SoundManagerStandaloneSoundTypeHalfway);
        }
    }


    private void adjustStartDateForPauseDate(Date pDate) {
        double diffTime = timeIntervalSinceNow(pDate);
        startDate.setTime((long) (startDate.getTime() - diffTime));
    }

    private void adjustWorkoutTimersAndMatchingActivity() {
        // Finds the activity holding the elapsed time and restarts the timer with what is left of
        // it. With sums 60, 90, 180 and 75 s elapsed, i = 0 matches 60 to 90, so activity 1 runs
        // with 15 s done and a 15 s timer. At the last index the loop stops without jumping,
        // keeping the timer already set.
        double totalTimePassed = timeSinceStart();
        if (activitySequenceCumulativeDuration != null) {
            for (int i = 0; i < activitySequenceCumulativeDuration.size(); i++) {
                Double currentDurationSum = activitySequenceCumulativeDuration.get(i);
                Double nextDurationSum = null;
                if ((i + 1) < activitySequenceCumulativeDuration.size()) {
                    nextDurationSum = activitySequenceCumulativeDuration.get(i + 1);
                }
                if (nextDurationSum == null) {//we are in the end of the workout
                    Log.i(TAG, "WORKOUT IS FINISHED");
                    return;
                } else if ((i == 0 && totalTimePassed < currentDurationSum)) {//we are in the beginning of the workout
                    jumpToActivity(firstActivity(), totalTimePassed);
                    return;
                } else if (totalTimePassed >= currentDurationSum && totalTimePassed <= nextDurationSum) {//we are somewhere in the middle of the workout
                    ActivityData newActivity = currentWorkout.activitiesArray.get(i + 1);
                    double timeDiff = totalTimePassed - currentDurationSum;
                    jumpToActivity(newActivity, timeDiff);
                    return;
                }
            }
        }
    }

    private void jumpToActivity(ActivityData activity, double time) {
        // time is the seconds already spent in the activity and the timer gets the rest, e.g. a 30
        // s activity with 15 s spent gives 15 s.
        if (activity != null) {
            Log.i(TAG, "Jumping to activity" + activity.activityID + "timeInternval:" + time);
            currentActivity = activity;
            stopActivityTimer();
            setActivityTimer(currentActivity.value.floatValue() - time);
        } else {
            Log.i(TAG, "CAN'T JUMP TO ACTIVITY");
        }
    }

    private Date activityEndTime() {
        // Absolute end of the current activity: startDate plus its cumulative end time; null when
        // there is no current activity.
        int curActivityIndex = currentActivityIndex();
        Date date = null;
        if (curActivityIndex != -1) {
            double accumulativeTimeUntilActivity = activitySequenceCumulativeDuration.get(curActivityIndex);
            date = new Date();
            date.setTime((long) (startDate.getTime() + (1000 * accumulativeTimeUntilActivity)));
            Log.i(TAG, "activityEndTime:" + date);
        }
        return date;

    }

    public long timeIntervalSinceNow(Date date) {
        long interval;
        // Milliseconds from now to date, negative for past dates; a null date gives -1.
        if (date != null) {
            Date now = new Date();
            long diffTime = date.getTime() - now.getTime();
            interval = (int) diffTime;
        } else {
            interval = -1;
        }
        return interval;
    }

    public int currentActivityIndex() {
        // -1 when there is no current activity or it is not in the list.
        return (currentActivity != null && currentWorkout.activitiesArray != null) ?
                currentWorkout.activitiesArray.indexOf(currentActivity) : -1;
    }

    public ActivityData previousActivity() {
        ActivityData nextActiveActivity = null;
        // Returns the activity before the current one, or the first activity when at index 0 or 1
        // or not found; null without a current activity.
        if (currentActivity != null && currentWorkout.activitiesArray != null) {
            int currentIndexOfActiveActivity = currentWorkout.activitiesArray.indexOf(currentActivity);
            int nextActiveIndex = currentIndexOfActiveActivity - 1;
            if (nextActiveIndex > 0 && nextActiveIndex < (currentWorkout.activitiesArray.size())) {
                nextActiveActivity = currentWorkout.activitiesArray.get(nextActiveIndex);
            } else {
                nextActiveActivity = firstActivity();
            }
        }
        return nextActiveActivity;
    }

    /**
     * Lets a bound client in the same process reach this service object directly.
     */
    public class LocalBinder extends Binder {
        public RunningManager get() {
            // Return this instance so clients can call public methods
            return RunningManager.this;
        }
    }

    @Override
    public void onDestroy() {
        // Removes the activity timer, the tracked sound runnables and then every remaining
        // callback on mHandler, so no workout timer or sound from mHandler runs after destruction,
        // then clears the active workout id.
        stopActivityTimer();
        cancelAllNotification();
        mHandler.removeCallbacksAndMessages(null);
        setActiveWorkoutID(-1);
        super.onDestroy();
    }


}
