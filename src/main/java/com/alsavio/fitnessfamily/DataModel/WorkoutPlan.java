package com.alsavio.fitnessfamily.DataModel;

import java.util.ArrayList;

/**
 * {@code WorkoutPlan} - Holds information post-parsing about the Workout Plan
 */

public class WorkoutPlan {

    /**
     * The workout plan ID.
     */
    public String workoutPlanID;

    /**
     * The workout plan name.
     */
    public String workoutPlanName;

    /**
     * The workout plan goal.
     */
    public String workoutPlanGoal;

    /**
     * The type of activity for the plan.
     */
    public String workoutActivityType;

    /**
     * The number of badges in the plan.
     */
    public Number numberOfBadges;

    /**
     * The workout plan file name.
     */
    public String workoutPlanFileName;

    /**
     * A boolean indicating if this plan is a free plan.
     */
    public boolean isFree;

    /**
     * The {@code proUpgradeAppID} - The ID of the upgrade product.
     */
    public String proUpgradeAppID;

    /**
     * The {@code upgradeTopLabelText} - Used as the top button title which should be pressed to upgrade.
     */
    public String upgradeTopLabelText;

    /**
     * The {@code upgradeBottomLabelText} - Used as the bottom button title which should be pressed to upgrade.
     */
    public String upgradeBottomLabelText;

    /**
     * The levels array.
     */
    public ArrayList<LevelData> levelsArray;

    /**
     * The Workout level limit of the workout plan.
     */
    public Number workoutLevelLimit;

    /**
     * Init method which will init the LevelDataArray.
     */
    public void init() {
        // Must be called before levelsArray is used; it is null until then.
        this.levelsArray = new ArrayList<>();
   }

    /**
     * Set independently of appType; nothing here keeps the two in step.
     */
    public boolean isRun;

    /**
     * The enum where we will keep track of the possible workout plan types.
     */
    public enum WorkoutPlanAppType {
        /**
         * A run workout plan.
         */
        WorkoutPlanAppTypeIsRun,
        /**
         * A strength workout plan.
         */
        WorkoutPlanAppTypeIsStrength,
        /**
         * A "great" workout plan.
         */
        WorkoutPlanAppTypeIsGreat
    }

    /**
     * This stray semicolon after the enum is an empty member declaration and has no effect.
     */
    ;
    /**
     * Null until assigned.
     */
    public WorkoutPlanAppType appType;
}
