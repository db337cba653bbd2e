package com.alsavio.fitnessfamily.DataModel;

import java.util.ArrayList;

/**
 * LevelData - Container class for the information of one level.
 */

public class LevelData {

    /**
     * The level's name.
     */
    public String levelName;
    /**
     * The level difficulty name.
     */
    public String levelDifficultyName;
    /**
     * The level ID.
     */
    public Integer levelID;
    /**
     * The workouts array.
     */
    public ArrayList<WorkoutInfo> workoutsArray;

    /**
     * The minimum activity value in the level.
     */
    public Number minActivityVal;
    /**
     * The maximum activity value in the level.
     */
    public Number maxActivityVal;

    /**
     * Initializes the workouts array and returns this instance.
     */
    public LevelData LevelData(){
        // This is a method that happens to share the class name, not a constructor; workoutsArray
        // stays null until it is called.
        workoutsArray = new ArrayList<WorkoutInfo>();
        // Returns this so a caller can chain it right after new LevelData().
        return this;
    }
}
