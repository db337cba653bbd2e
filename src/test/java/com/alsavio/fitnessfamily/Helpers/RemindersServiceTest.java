/*
 * Checks the idle reminders through Robolectric's alarm manager shadow. A launch leaves four
 * scheduled alarms. The earliest alarm's saved intent, replayed into RemindersService, posts a
 * notification whose text is the first entry of reminders_array. The second test calls
 * setupIdleReminders directly and measures trigger times against the current clock. It then shows
 * that history for the plan's last workout stops any new scheduling. Both tests read the
 * application's shared AlarmManager, so alarms cancelled there are gone from the next count.
 */
package com.alsavio.fitnessfamily.Helpers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alsavio.fitnessfamily.DataModel.LevelData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Idle reminders scheduled at the start; a fired alarm posts the reminder notification. */
@RunWith(RobolectricTestRunner.class)
public class RemindersServiceTest {

    /**
     * Fetched afresh on each call from the application's AlarmManager.
     */
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void startSchedulesIdleRemindersAndAFiredAlarmPostsTheNotification() throws Exception {
        Start.launch();
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(4, scheduled.size());

        // Alarms order by trigger time, the same order the sort in the second test relies on, so
        // min is the first reminder due.
        ShadowAlarmManager.ScheduledAlarm first = Collections.min(scheduled);
        // The pending intent's saved intent is what the alarm would deliver, so starting the
        // service with it replays the alarm firing.
        Intent fired = shadowOf(first.operation).getSavedIntent();
        Robolectric.buildService(RemindersService.class, fired).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        // The notification may appear only after startCommand returns, so the loop sleeps 10 ms
        // and drains the main looper up to 200 times. That is about two seconds, and the loop
        // stops as soon as a notification under the reminder ID is found.
        for (int i = 0; i < 200 && notification == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            notification = shadowOf(manager).getNotification(RemindersService.REMINDER_NOTIFICATION_ID);
        }
        assertNotNull(notification);
        String[] messages = FitnessUtils.getStringArrayFromResForName("reminders_array");
        // The earliest reminder carries the first message of the array.
        assertEquals(messages[0], shadowOf(notification).getContentText().toString());
    }

    /** Days 4, 8, 22 and 36 from now, while the plan's last workout has no history; none after it. */
    @Test
    public void remindersFollowTheIdleDaysUntilThePlansLastWorkoutIsDone() {
        DataManager data = DataManager.sharedInstance();
        // No launch happens in this test, so the plan is loaded here before its levels are read.
        data.loadManagersData();
        ArrayList<LevelData> levels = data.currentWorkoutPlan.levelsArray;
        // the first level's last workout leaves the plan unfinished
        ArrayList<WorkoutInfo> firstLevel = levels.get(0).workoutsArray;
        // History for the first level's last workout leaves the plan unfinished, so reminders are
        // still set.
        data.saveHistoryData(new com.alsavio.fitnessfamily.DataModel.HistoryData(firstLevel.get(firstLevel.size() - 1), null));
        // Taken just before scheduling. Each offset must be within 60 000 ms of its whole-day
        // value; for example, the second reminder must land at 8 × 86 400 000 = 691 200 000 ms ±
        // one minute.
        long now = System.currentTimeMillis();
        RemindersService.setupIdleReminders();
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = new ArrayList<>(alarms().getScheduledAlarms());
        // Sorted on a copy so index i lines up with days[i].
        Collections.sort(scheduled);
        int[] days = {4, 8, 22, 36};
        assertEquals(4, scheduled.size());
        for (int i = 0; i < days.length; i++) {
            long offset = scheduled.get(i).triggerAtTime - now;
            assertTrue("reminder " + i, Math.abs(offset - TimeUnit.DAYS.toMillis(days[i])) < 60000);
            assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(i).type);
        }

        // the plan's last workout done: no new reminders
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            ((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        }
        // All earlier alarms were cancelled above, so a count of zero shows the second
        // setupIdleReminders call scheduled nothing once the last level's last workout has
        // history.
        ArrayList<WorkoutInfo> lastLevel = levels.get(levels.size() - 1).workoutsArray;
        data.saveHistoryData(new com.alsavio.fitnessfamily.DataModel.HistoryData(lastLevel.get(lastLevel.size() - 1), null));
        RemindersService.setupIdleReminders();
        assertEquals(0, alarms().getScheduledAlarms().size());
    }
}
