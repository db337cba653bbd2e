/*
 * Declares what a workout runner offers its clients: loading a workout, moving between its
 * activities, pausing, resuming, finishing, and reading timing and position.
 * StrengthTrainingManager implements it as a bound service.
 */
package com.alsavio.fitnessfamily.Managers;

import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.WorkoutManagerDelegate;

public interface WorkoutManager {
    /**
     * Interface fields are implicitly public, static and final; StrengthTrainingManager passes
     * this as the action of its activity countdown.
     */
    static String ACTION_ACTIVITY_DONE = "activity_done";
    void setDelegate(WorkoutManagerDelegate delegate);

    void setupWorkout(WorkoutInfo workout);

    void startWorkout();

    void skipBack();

    void skipForward();

    void stopWorkout();

    boolean isWorkoutFinished();

    void pauseWorkout();

    void resumeWorkout();

    void completeWorkout();

    void finishedActivity();

    double currentActivityTimeLeft();

    double nextActivityTimeLeft();

    double timeRemaining();

    double currentActivityDuration();

    double timeSinceStart();

    double totalWorkoutActiveTime();

    boolean isResumed();

    boolean isWorkoutManagerInitiated();

    ActivityData currentActivity();

    ActivityData nextActivity();

    ActivityData firstActivity();

    ActivityData lastActivity();

    WorkoutInfo currentWorkout();

}
