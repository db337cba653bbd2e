package com.alsavio.fitnessfamily.DataModel;

/**
 * AppSettings - This is the class that will hold all the user settings and info for the workouts. This class is mostly used as data model.
 */
public class AppSettings {
    /**
    * We will remember the last bundle user played
    */
    public String lastBundleID;
    /**
     * We will remember the current bundle user played
     */
    public String currentBundleID;
    /**
     * We will remember the last level user played
     */
    public Integer lastLevelID;
    /**
     * We will remember the current level user played
     */
    public Integer currentLevelID;
    /**
     * We will remember the last workout user performed
     */
    public Integer lastWorkoutID;
    /**
     * We will remember the current workout user performed
     */
    public Integer currentWorkoutID;
    /**
     * We will store if the user selected the preference to have halfway coaching.
     */
    public Boolean isHalfwaySoundEnabled;
    /**
     * The coaching sound type.
     */
    public Integer coachingSoundType;
    /**
     * Whether the motivational sounds are played while the user is working out.
     */
    public Boolean isMotivationalSoundsEnabled;
    /**
     * Let the user disable all the sounds of the app.
     */
    public Boolean isSoundEnabled;
    /**
     * Whether the user prefers Metric over Imperial distance units.
     */
    public Boolean isDistanceUnitMetric;
    /**
     * This will show if the reminders are enabled or not.
     */
    public Boolean isRemindersEnabled;

    /**
     * Kept as an Integer, so it may be null when never stored.
     */
    public Integer coachGenderType;

    /**
     * Kept as a String, so it may be null when never stored.
     */
    public String appLocale;
}
