package com.alsavio.fitnessfamily.Managers.gpsmanager;

import android.location.Location;

/**
 * One GPS fix of a run, with the type of the activity running when it came in (for example "Run"
 * or "Walk") and its status from GPSManager.statusForLocation: 1 active, 2 paused, 3 invalid.
 */
public class RunningActivityLocation {

    /**
     * Set once in the constructor; there are no setters.
     */
    private Location location;
    private String activityType;
    private int runningActivityLocationStatus;

    /**
     * The status is stored as given; nothing keeps it within 1..3.
     */
    public RunningActivityLocation(Location location, String activityType, int runningActivityLocationStatus) {
        this.location = location;
        this.activityType = activityType;
        this.runningActivityLocationStatus = runningActivityLocationStatus;
    }

    public Location getLocation() {
        return location;
    }

    public String getActivityType() {
        return activityType;
    }

    public int getRunningActivityLocationStatus() {
        return runningActivityLocationStatus;
    }
}
