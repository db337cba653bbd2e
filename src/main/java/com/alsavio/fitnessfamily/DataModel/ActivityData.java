package com.alsavio.fitnessfamily.DataModel;

/**
 * ActivityData - This class holds the data for the each activity in the workout plan. This is a very simple data class for each activity information.
 */

public class ActivityData {

    /**
     * the value for the activity.
     */
    public Integer value;
    /**
     * the activity id.
     */
    public Number activityID;
    /**
     * the activity type string.
     */
    public String activityType;
}
