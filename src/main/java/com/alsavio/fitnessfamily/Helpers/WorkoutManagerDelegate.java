/*
 * Callbacks a workout manager invokes to report an adjusted start date, completion of one
 * activity, and termination or completion of the whole active workout, passing the current workout
 * info where relevant.
 */
package com.alsavio.fitnessfamily.Helpers;

import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;

import java.util.Date;

/**
 * Workout manager delegate interface
 */
public interface WorkoutManagerDelegate {
    void didUpdateAdjustedStartDateToDate(Date adjustedStartDate);

    void didCompleteCurrentActivity(ActivityData currentActivity, WorkoutInfo currentWorkoutInfo);

    void didTerminateActiveWorkout(WorkoutInfo currentWorkoutInfo);

    void didCompleteActiveWorkout(WorkoutInfo currentWorkoutInfo);
}
