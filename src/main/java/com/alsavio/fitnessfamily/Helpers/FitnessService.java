/*
 * Android service that moves itself to the foreground with a notification while a workout is
 * tracked, so the system is less likely to stop the process. Each start command rebuilds the
 * notification, and tapping it opens WorkoutActivity with a flag marking the workout as active.
 * Components that bind get the same LocalBinder every time and can reach the running service
 * through it.
 */
package com.alsavio.fitnessfamily.Helpers;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.alsavio.fitnessfamily.ActivitiesAndFragments.WorkoutActivity;
import com.alsavio.fitnessfamily.R;

public class FitnessService extends Service {

    /**
     * Set to true on the intent that the notification opens, so WorkoutActivity can tell it was
     * reopened during an active workout.
     */
    public static final String EXTRA_IS_WORKOUT_ACTIVE = "fitness.service.workout.is.active";

    // Binder given to clients
    private final IBinder mBinder = new LocalBinder();

    /**
     * Every bind returns the same binder. Clients cast it to LocalBinder and call getService() to
     * get this instance directly, which only works inside the same process.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Intent showTaskIntent = new Intent(getApplicationContext(), WorkoutActivity.class);
        showTaskIntent.putExtra(EXTRA_IS_WORKOUT_ACTIVE, true);

        // Request code 0 together with FLAG_UPDATE_CURRENT reuses one pending intent, replacing
        // its extras on each start rather than adding more pending intents.
        PendingIntent contentIntent = PendingIntent.getActivity(
                getApplicationContext(),
                0,
                showTaskIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        String app = getString(R.string.app_name);
        Notification notification = new Notification.Builder(getApplicationContext())
                .setContentTitle(app)
                .setContentText(app + " is tracking your workout")
                .setSmallIcon(R.drawable.menu_home_icon_selected)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(contentIntent)
                .build();
        // A fixed notification id, so calling start again updates the same foreground notification
        // instead of posting a new one.
        startForeground(1335, notification);


        // If the system kills the service, it is not recreated unless a new start intent comes in.
        return Service.START_NOT_STICKY;
    }

    public class LocalBinder extends Binder {
        public FitnessService getService() {
            return FitnessService.this;
        }
    }

}
