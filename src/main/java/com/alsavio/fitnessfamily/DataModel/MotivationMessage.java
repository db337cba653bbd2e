package com.alsavio.fitnessfamily.DataModel;

/**
 * MotivationMessage - Data class for the motivational information.
 */

public class MotivationMessage {

    /**
     * The messageIdentifier.
     */
    public String messageIdentifier;
    /**
     * The message play time from workout start.
     */
    public Integer playTimeFromWorkoutStart;
    /**
     * The message Text.
     */
    public String messageText;

}
