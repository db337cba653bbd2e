package com.alsavio.fitnessfamily.DataModel;

import com.alsavio.fitnessfamily.Managers.gpsmanager.RunningActivityLocation;

import java.util.ArrayList;
import java.util.Date;

/**
 * HistoryData - Model class for each workout information when saving the workout information after a workout.
 */

public class HistoryData {

    /**
     * The ID of the workout.
     */
    public int workoutID;
    /**
     * The workout PLAN ID.
     */
    public String workoutPlanID;
    /**
     * The health data for this workout.
     */
    public HealthData healthData;
    /**
     * The Workout Information for the workout.
     */
    public WorkoutInfo workOutInfo;
    /**
     * Date when user has completed the workout.
     */
    public Date completionDate;
    /**
     * A list of {@link RunningActivityLocation} points.
     */
    public ArrayList<RunningActivityLocation> runLocationPointsArray;
    /**
     * The history ID.
     */
    public String historyID;

    /**
     * HistoryData constructor with initial Workout Information and the Health data.
     * @param _workout The workout information.
     * @param _healthdata The health data of the workout.
     * @param _completionDate The completion date, or null to use the current date.
     */
    public HistoryData(WorkoutInfo _workout, HealthData _healthdata, Date _completionDate)
    {
        // A null date means the workout completed now, so the current time is stamped.
        if (_completionDate == null) {
            completionDate = new Date();
        } else {
            completionDate = _completionDate;
        }

        // Unboxes workoutID, so _workout and its workoutID must be non-null or this throws
        // NullPointerException.
        this.workoutID = _workout.workoutID.intValue();
        this.workoutPlanID = _workout.ownerAppId;
        this.healthData = _healthdata;
        this.workOutInfo = _workout;
    }
    /**
     * Shortcut that stamps the current date as completion time.
     */
    public HistoryData(WorkoutInfo workoutInfo, HealthData healthData) {
        this(workoutInfo, healthData, null);
    }

    /**
     * Only the location points are set; workoutID stays 0 and every reference field stays null.
     */
    public HistoryData(ArrayList<RunningActivityLocation> runLocationPointsArray)
    {
        this.runLocationPointsArray = runLocationPointsArray;
    }
}
