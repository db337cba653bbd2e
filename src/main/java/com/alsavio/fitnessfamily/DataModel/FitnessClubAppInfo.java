package com.alsavio.fitnessfamily.DataModel;

import java.util.ArrayList;
import java.util.Map;

/**
 * FitnessClubAppInfo - This is a data class for the promotion cross-app logo buttons.
 */

public class FitnessClubAppInfo {

    /**
     * Is the app installed on the device.
     */
    public boolean isInstalled;
    /**
     * AppInfo Type. Is Run, Is Strength or Is Great.
     */
    public AppInfoAppType appType;

    /**
     * These fields start null; nothing in this class fills them.
     */
    public String appName;
    public String bundleID;
    public Boolean isFreeApp;
    public ArrayList reminders;
    public String helpURLPhone;
    /**
     * Each entry is a raw Map, so keys and values are unchecked at compile time.
     */
    public ArrayList<Map> finishLines;
    public ArrayList completionLines;
    public Number numberOfBadges;
    public String planGoal;
    public Map<String, String> stayFit;

    /**
     * Enum to define the types of apps
     */
    public enum AppInfoAppType {
        /**
         * This is an app whose type is Is Run app.
         */
        AppInfoAppTypeIsRun,
        /**
         * This is an app whose type is Is Strength app.
         */
        AppInfoAppTypeIsStrength,
        /**
         * This is an app whose type is Is Great.
         */
        AppInfoAppTypeIsGreat,
    }
    /**
     * This stray semicolon ends the enum member list and has no effect.
     */
    ;
}
