package com.alsavio.fitnessfamily.DataModel;

/**
 * HealthData - Data class to hold health-related data.
 */

public class HealthData {

    /**
     * The amount of calories burned while doing the workout.
     */
    public double kilocaloriesBurnedDuringWorkout;
    /**
     * The estimated amount of calories burned while and post workout.
     */
    public double kilocaloriesBurnedDuringAndPostWorkoutEstimate;

    /**
     * The amount of distance you have run in kilometers.
     */
    public double distanceRunInKilometers;

    /**
     * HealthData constructor with the calories taken as a parameter.
     * @param rkilocaloriesBurnedDuringWorkout a Double value of the amount of calories you burnt.
     * @param rdistanceRunInKilometers a Double value of the distance you ran in kilometers.
     */
    public HealthData(double rkilocaloriesBurnedDuringWorkout, double rdistanceRunInKilometers)
    {
        // kilocaloriesBurnedDuringAndPostWorkoutEstimate is left at 0.0 by this constructor.
        this.kilocaloriesBurnedDuringWorkout = rkilocaloriesBurnedDuringWorkout;
        this.distanceRunInKilometers = rdistanceRunInKilometers;
    }

    /**
     * HealthData constructor with only the distance.
     * @param rdistanceRunInKilometers a Double value of the distance you ran in kilometers.
     */
    public HealthData(double rdistanceRunInKilometers) {
        // Both calorie fields stay at 0.0 here.
        this.distanceRunInKilometers = rdistanceRunInKilometers;
    }
}
