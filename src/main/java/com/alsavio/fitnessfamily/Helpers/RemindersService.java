/*
 * Schedules and delivers re-engagement reminders for a user who has not yet logged the final
 * workout of the current plan. setupIdleReminders looks up that workout's history and, when none
 * exists, registers four wake-up alarms with AlarmManager. Each alarm is a PendingIntent that
 * restarts this service with a reminder text from the reminders_array resource. When an alarm
 * fires, onHandleIntent turns that text into a notification that opens the splash screen.
 */
package com.alsavio.fitnessfamily.Helpers;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.alsavio.fitnessfamily.ActivitiesAndFragments.SplashScreenActivity;
import com.alsavio.fitnessfamily.DataModel.HistoryData;
import com.alsavio.fitnessfamily.DataModel.LevelData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.R;

import java.util.Calendar;

public class RemindersService extends IntentService {

    /**
     * Used as PendingIntent request codes. Distinct values give each of the four alarms its own
     * PendingIntent, and reusing an id on a later schedule replaces that alarm instead of adding a
     * second one.
     */
    public final static int ID_ALARM_FIRST_REMINDER = 12323;
    public final static int ID_ALARM_SECOND_REMINDER = 12423;
    public final static int ID_ALARM_THIRD_REMINDER = 12523;
    public final static int ID_ALARM_FOURTH_REMINDER = 12623;

    /**
     * Extra key shared by getAlarm, which writes the reminder text, and onHandleIntent, which
     * reads it.
     */
    private static final String EXTRA_BODY = "notification.body";
    /**
     * Every reminder posts under this one id, so a newer reminder replaces an older one still
     * showing.
     */
    public static final int REMINDER_NOTIFICATION_ID = 79;

    private static final String[] REMINDER_ALERT;

    static {
        // Loaded once when the class is first used. scheduleReminderForIdleUser reads indices 0 to
        // 2, so the resource needs at least three entries.
        REMINDER_ALERT = FitnessUtils.getStringArrayFromResForName("reminders_array");
    }

    public RemindersService() {
        super("RemindersService");
    }

    /**
     * Runs on the IntentService worker thread for each delivered alarm intent. Intents without
     * extras produce no notification, and a missing body falls back to an empty string.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("alarm fired");
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Log.i("alarm fired extras not null");
            Uri soundUri = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            String body = extras.getString(EXTRA_BODY, "");
            String title = this.getString(R.string.app_name);

            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, SplashScreenActivity.class),
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // BigTextStyle lets a long reminder expand in full instead of being cut to the single
            // line shown by setContentText.
            NotificationCompat.BigTextStyle bigTextStyle =
                    new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(title);
            bigTextStyle.bigText(body);

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(FitnessApplication.getContext())
                            .setSmallIcon(R.drawable.menu_home_icon_selected)
                            .setStyle(bigTextStyle)
                            .setContentText(body)
                            .setContentTitle(title)
                            .setContentIntent(contentIntent)
                            .setSound(soundUri);

            NotificationManager mNotificationManager =
                    (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(REMINDER_NOTIFICATION_ID, mBuilder.build());
        }
    }

    /**
     * Entry point that fetches the system AlarmManager from the application context, so callers
     * need no Context of their own.
     */
    public static void setupIdleReminders() {
        scheduleReminderForIdleUser((AlarmManager) FitnessApplication.getContext().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Expects the current plan to have at least one level, and the chosen level at least one
     * workout, because it indexes size() - 1. Alarms are set only when getHistoryDataForWorkoutID
     * returns null. If history exists for that workout, nothing is scheduled or cancelled here.
     */
    private static void scheduleReminderForIdleUser(AlarmManager alarmManager) {
        DataManager dataManager = DataManager.sharedInstance();
        LevelData levelData = dataManager.currentWorkoutPlan.levelsArray
                .get(dataManager.currentWorkoutPlan.levelsArray.size() - 1);
        WorkoutInfo lastWorkout = null;
        // This bundle looks up workout 3 instead of taking the final level's last workout.
        if (FitnessConsts.BUNDLE_ID.equalsIgnoreCase("Run5K-Free")) {
            lastWorkout = dataManager.getWorkoutInfoByWorkoutID(3, FitnessConsts.BUNDLE_ID);
        } else {
            lastWorkout = levelData.workoutsArray.get(levelData.workoutsArray.size() - 1);
        }
        HistoryData lastHistory = dataManager.getHistoryDataForWorkoutID(lastWorkout.workoutID);
        if (lastHistory == null) {
            // reminders after 4 and 8 days, then two more two weeks apart
            int REMINDER_TIMEOUT_SUBSEQUENT = 60 * 60 * 24 * 4;
            int TIMEOUT_TWO_WEEKS = 60 * 60 * 24 * 14;
            // Offsets are in seconds: 4 days is 345600 and 14 days is 1209600. Each date is cloned
            // from the one before, so the alarms land at 4, 8, 22 and 36 days from now.
            Calendar calendar = Calendar.getInstance();

            // First
            Calendar firstAlarmDate = (Calendar) calendar.clone();
            firstAlarmDate.add(Calendar.SECOND, REMINDER_TIMEOUT_SUBSEQUENT);
            long firstTimeInMillis = firstAlarmDate.getTimeInMillis();

            // Second
            Calendar secondAlarmDate = (Calendar) firstAlarmDate.clone();
            secondAlarmDate.add(Calendar.SECOND, REMINDER_TIMEOUT_SUBSEQUENT);
            long secondTimeInMillis = secondAlarmDate.getTimeInMillis();

            // Third
            Calendar thirdAlarmDate = (Calendar) secondAlarmDate.clone();
            thirdAlarmDate.add(Calendar.SECOND, TIMEOUT_TWO_WEEKS);
            long thirdTimeInMillis = thirdAlarmDate.getTimeInMillis();

            // Forth
            Calendar forthAlarmDate = (Calendar) thirdAlarmDate.clone();
            forthAlarmDate.add(Calendar.SECOND, TIMEOUT_TWO_WEEKS);
            long forthTimeInMillis = forthAlarmDate.getTimeInMillis();

            // RTC_WAKEUP uses wall-clock time and wakes the device. AlarmManager.set cancels any
            // earlier alarm with an equal PendingIntent, so calling setupIdleReminders again
            // pushes all four reminders forward instead of duplicating them.
            alarmManager.set(AlarmManager.RTC_WAKEUP, firstTimeInMillis,
                    getAlarm(ID_ALARM_FIRST_REMINDER, REMINDER_ALERT[0]));
            alarmManager.set(AlarmManager.RTC_WAKEUP, secondTimeInMillis,
                    getAlarm(ID_ALARM_SECOND_REMINDER, REMINDER_ALERT[1]));
            alarmManager.set(AlarmManager.RTC_WAKEUP, thirdTimeInMillis,
                    getAlarm(ID_ALARM_THIRD_REMINDER, REMINDER_ALERT[2]));
            alarmManager.set(AlarmManager.RTC_WAKEUP, forthTimeInMillis,
                    getAlarm(ID_ALARM_FOURTH_REMINDER, REMINDER_ALERT[2]));
        }
    }

    /**
     * Builds an explicit intent back to this service with the body as an extra.
     * FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent that has the same
     * request code.
     */
    private static PendingIntent getAlarm(int alarmNumber, String extraBody) {
        Intent reminderIntent = new Intent(FitnessApplication.getContext(), RemindersService.class);
        reminderIntent.putExtra(EXTRA_BODY, extraBody);
        PendingIntent reminderAlarm = PendingIntent.getService(FitnessApplication.getContext(),
                alarmNumber, reminderIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        return reminderAlarm;
    }
}
