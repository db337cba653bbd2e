package com.alsavio.fitnessfamily.DataModel;

import com.alsavio.fitnessfamily.Managers.DataManager;

import java.util.ArrayList;

/**
 * WorkoutInfo - This holds the information of each workout.
 */
public class WorkoutInfo implements Cloneable {

    public String ownerAppId;

    /**
     * The Badge Name.
     */
    public String badgeName;
    /**
    * The Badge Id.
    */
    public Integer badgeID;

    /**
     * The workout level ID to which this workout belongs to.
     */
    public Integer workoutLevelID;

    /**
     * The workout Level name to which this workout belongs to.
     */
    public String workoutLevelName;

    /**
     * The workout ID.
     */
    public Integer workoutID;

    /**
     * The motivational string to user.
     */
    public String motivationSentence;

    /**
     * The timeBreakdownsArray. An array holding the values of the 'time breakdown' strings.
     */
    public ArrayList<String> timeBreakdownsArray;

    /**
     * The workout description.
     */
    public String workoutDescription;

    /**
     * An array of ActivityData, which will have all the activities of the workout.
     */
    public ArrayList<ActivityData> activitiesArray;

    /**
     * The array which will hold all the motivational data for each workout.
     */
    public ArrayList<MotivationMessage> motivationalMessagesArray;

    /**
     * This will determine when will the halfway mark (or any other mark we will need) will be reached for this workout.
     */
    public Integer halfWay;

    /**
     * The workout type.
     */
    public String workoutType;

    /**
     * The weekNumber.
     */
    public Integer weekNumber;

    /**
     * The dayNumber.
     */
    public Integer dayNumber;

    /**
     * The appReferralName
     */
    public String appReferralName;

    /**
     * Init method for the WorkoutInfo .. initiating the data classes for this class.
     */
    public void init() {
        // Must run before totalWorkoutTime(), which iterates activitiesArray and would throw on
        // null.
        activitiesArray = new ArrayList<>();
        timeBreakdownsArray = new ArrayList<>();
        motivationalMessagesArray = new ArrayList<>();
    }

    /**
     * Get the workout time of the workout.
     * @return the time.
     */
    public int totalWorkoutTime() {
        // Sums only time-based activities as doubles, then truncates; for example 30.5 + 45.7 =
        // 76.2 gives 76.
        double workoutTime = 0.0;
        DataManager manager = DataManager.sharedInstance();
        for (ActivityData data: activitiesArray) {
            if (manager.isTimeBasedActivity(data)) {
                // Each counted activity needs a non-null value, or this throws
                // NullPointerException.
                workoutTime += data.value.doubleValue();
            }
        }
        return (int) workoutTime;
    }

    /**
     * Shallow copy: the lists and Number fields are shared with the original, not duplicated.
     */
    @Override
    public Object clone() {
        Object obj;
        try {
            obj =  super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            // Fallback instance has every field null, including the lists init() would create.
            obj = new WorkoutInfo();
        }
        return obj;
    }
}
