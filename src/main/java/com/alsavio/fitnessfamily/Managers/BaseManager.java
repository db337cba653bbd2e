/*
 * Keeps a workout tracker alive as a foreground service. bindWithNotification must run first: it
 * stores the workout id in a field and in shared preferences and posts the ongoing notification.
 * Until then both notification methods do nothing. The two notification variants share one
 * foreground id, so switching between them replaces the notification. blockSleepMode and
 * allowSleepMode manage a partial wake lock, which onDestroy releases.
 */
package com.alsavio.fitnessfamily.Managers;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.app.TaskStackBuilder;

import com.alsavio.fitnessfamily.ActivitiesAndFragments.MainActivity;
import com.alsavio.fitnessfamily.ActivitiesAndFragments.WorkoutActivity;
import com.alsavio.fitnessfamily.ActivitiesAndFragments.WorkoutResumingActivity;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.R;

/**
 * Base manager class that implements the WorkoutManager interface
 */
public abstract class BaseManager extends Service implements WorkoutManager {

    // Members
    private PowerManager.WakeLock wakeLock;
    /**
     * Null until bindWithNotification runs. It gates the notification updates and the rebind in
     * onStartCommand.
     */
    private Integer workoutID;

    /**
     * Reposts the notification when the service is started again after being bound.
     * START_NOT_STICKY means the system does not recreate the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (workoutID != null) {
            bindWithNotification(workoutID);
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Free wakelock
        allowSleepMode();
        super.onDestroy();
    }

    /**
     * Blocks device sleep mode while keeping the cpu on
     */
    protected void blockSleepMode() {
        // Create wakelock and keep CPU alive
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Service.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Workout Manager");
        }
        // Wake locks are reference counted by default. The isHeld check keeps repeated calls from
        // stacking acquisitions that a single release in allowSleepMode could not undo.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    /**
     * Frees device sleep mode after device was previously blocked
     */
    protected void allowSleepMode() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    protected void bindWithNotification(int workoutID) {
        this.workoutID = workoutID;
        setActiveWorkoutID(workoutID);
        updateNotificationWithOpenApp();
    }

    /**
     * Tapping this notification opens WorkoutResumingActivity directly, with no back stack built
     * behind it.
     */
    public void updateNotificationWithOpenApp() {
        if (this.workoutID != null) {
            Intent testActivityIntent = new Intent(this, WorkoutResumingActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    testActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            String app = this.getString(R.string.app_name);
            Notification notification = new Notification.Builder(getApplicationContext()).setContentTitle
                    (app).setContentText(app + " is tracking your workout").setSmallIcon(R.drawable.menu_home_icon_selected)
                    .setWhen(System.currentTimeMillis()).setContentIntent(contentIntent).build();
            startForeground(1335, notification);
        }
    }

    public void updateNotificationWithCloseApp() {
        if (this.workoutID != null) {
            Intent workoutActivityIntent = new Intent(this, WorkoutActivity.class);
            workoutActivityIntent.putExtra("extraKeyWorkoutActivity", workoutID);
            Intent mainActivityIntent = new Intent(this, MainActivity.class);
            Intent testActivityIntent = new Intent(this, WorkoutResumingActivity.class);

            // The back stack is built as MainActivity, then WorkoutActivity with the workout id,
            // then WorkoutResumingActivity on top. Back therefore returns through the workout
            // screen to the main screen.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
            stackBuilder.addNextIntent(mainActivityIntent);
            stackBuilder.addNextIntent(workoutActivityIntent);
            stackBuilder.addNextIntent(testActivityIntent);
            PendingIntent contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            String app = this.getString(R.string.app_name);
            Notification notification = new Notification.Builder(getApplicationContext()).setContentTitle
                    (app).setContentText(app + " is tracking your workout").setSmallIcon(R.drawable.menu_home_icon_selected)
                    .setWhen(System.currentTimeMillis()).setContentIntent(contentIntent).build();
            startForeground(1335, notification);
        }
    }

    /**
     * Returns -1 when no workout id has been stored.
     */
    public static int getActiveWorkoutID() {
        return FitnessUtils.getSharedPreferences().getInt("active_workout_id", -1);
    }

    protected void setActiveWorkoutID(int workoutID) {
        FitnessUtils.writeToPreference("active_workout_id", workoutID);
    }
}
