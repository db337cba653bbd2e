/*
 * Exercises DataManager against the PullupsPro plan after a simulated new process. It covers
 * activity kinds, level lookup, which history record counts for a workout, win and day totals,
 * level progress, and the keeping of history, settings and the pending workout. Each test starts
 * from restart(), which runs the same initial load as the splash screen. History enters only
 * through save(), which dates each record relative to now. Where save order and completion date
 * disagree, the assertions show the record with the newer date is the one that counts.
 */
package com.alsavio.fitnessfamily.Managers;

import android.os.Looper;

import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.DataModel.HistoryData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The plan and history rules that the plan, history and wins screens rest on, and their keeping across a restart. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    /**
     * Reassigned by each restart, so a reference held from before a restart points at the earlier
     * instance.
     */
    private DataManager data;

    @Before
    public void load() throws Exception {
        data = restart();
    }

    @Test
    public void activityKindsAndSuperDays() {
        // Of these types, only Pullup is active and not time-based; Rest and Stretching are
        // time-based; only Lunges is right-left.
        assertTrue(data.isActiveActivity(activity("Pullup")));
        assertFalse(data.isActiveActivity(activity("Stretching")));
        assertFalse(data.isActiveActivity(activity("Rest")));
        assertFalse(data.isTimeBasedActivity(activity("Pullup")));
        assertTrue(data.isTimeBasedActivity(activity("Rest")));
        assertTrue(data.isTimeBasedActivity(activity("Stretching")));
        assertTrue(data.isRightLeftActivity(activity("Lunges")));
        assertFalse(data.isRightLeftActivity(activity("Pullup")));

        WorkoutInfo day = workout(0);
        assertFalse(data.isSuperDayForWorkout(day));
        // Changing workoutType on the returned workout turns it into a super day; both type
        // strings, as spelled here, count.
        day.workoutType = "Rest";
        assertTrue(data.isSuperDayForWorkout(day));
        day.workoutType = "Walk+Streatch";
        assertTrue(data.isSuperDayForWorkout(day));
    }

    @Test
    public void levelsAndCompletionFollowTheNewestRecordOfThisPlan() {
        // Workout 11 lies in level 1. With no history saved, level 1 reports 9 as its last workout
        // ID.
        assertEquals(1, data.getLevelByWorkout(workout(11)).levelID.intValue());
        assertEquals(9, data.getLastWorkoutIDForLevel(1).intValue());

        HistoryData newest = save(workout(10), -1);
        // logged by hand later, dated earlier
        save(workout(10), -5);
        save(workout(12), -3);
        // Workout 12 has the higher ID, but its record is dated −3 days, older than workout 10's
        // −1-day record, so the level's last workout is 10.
        assertEquals(10, data.getLastWorkoutIDForLevel(1).intValue());
        // Workout 10 has records at −1 and −5 days; the −5 one, saved later, loses to the newer
        // date.
        assertSame(newest, data.getHistoryDataForWorkoutID(10));
        // No level 0 workout has history, so level 0 reports 0.
        assertEquals(0, data.getLastWorkoutIDForLevel(0).intValue());

        // another app's record of the same workout ID is not this plan's
        WorkoutInfo otherApp = (WorkoutInfo) workout(13).clone();
        // The clone keeps workoutID 13 but names another owner, so it does not count: 13 is
        // neither completed nor found, while 12, saved under this plan, is completed.
        otherApp.ownerAppId = "PushupsPro";
        save(otherApp, 0);
        assertTrue(data.isCompletedByWorkoutID(12));
        assertFalse(data.isCompletedByWorkoutID(13));
        assertNull(data.getHistoryDataForWorkoutID(13));
    }

    @Test
    public void historyTotalsWinsDaysRepsAndLevelProgress() {
        // Set to the first level so the unique-history count and progress below refer to level 0.
        data.appSettings.currentLevelID = 0;
        save(workout(0), -4);
        save(workout(2), -2);
        save(workout(5), -2);
        // Workout 5 is saved twice, at −2 and −3 days. The wins list shows 5 once, and the record
        // it keeps is this older one.
        HistoryData firstWin = save(workout(5), -3);
        save(workout(11), -1);
        WorkoutInfo otherApp = (WorkoutInfo) workout(8).clone();
        otherApp.ownerAppId = "PushupsPro";
        save(otherApp, -1);

        List<Integer> wins = new ArrayList<>();
        for (HistoryData win : data.getWinsArray()) {
            wins.add(win.workoutID);
        }
        // Wins are ordered by date, oldest first: 5 at −3, 2 at −2 and 11 at −1. Workout 0's
        // record and the other app's record are left out.
        assertEquals("[5, 2, 11]", wins.toString());
        assertSame(firstWin, data.getWinsArray().get(0));
        assertEquals(3, data.getNumberOfBadgesInLevel(1).intValue());
        // The records fall on days −4, −3, −2 and −1; records sharing a day count once, giving 4.
        assertEquals(4, data.getDaysActive());
        // W1/D1 of the first level: 2+1+1+1+2 pullups; stretching and rests are no reps
        ArrayList<HistoryData> one = new ArrayList<>();
        one.add(data.getHistoryDataForWorkoutID(0));
        assertEquals(7, data.getRepsInHistoryArray(one));
        // workouts 0, 2 and 5 of the 9 days of the first level
        assertEquals(3, data.getNumberOfUniqueHistoryForCurrentLevelInCurrentWorkoutPlan());
        // 3 unique workouts of the level's 9 days is 33.3 percent; the method returns 33, with the
        // fraction dropped.
        assertEquals(33, data.reloadProgress());
    }

    @Test
    public void historySettingsAndPendingWorkoutSurviveARestart() throws Exception {
        HistoryData kept = save(workout(3), -2);
        HistoryData removed = save(workout(4), -1);
        // Removed before the restart, so only workout 3's record should come back.
        data.removeHistoryData(removed);
        data.appSettings.currentLevelID = 2;
        data.appSettings.lastLevelID = 2;
        data.appSettings.isSoundEnabled = false;
        data.saveSettingsToArchive();
        // Set after the settings are saved, so both the archive and the pending record must
        // survive the restart on their own.
        data.setPendingHistory(new HistoryData(workout(19), null));

        data = restart();
        // Exactly one record returns, with the kept record's ID and date, and with workout 3's 11
        // activities loaded again.
        assertEquals(1, data.getHistoryArray().size());
        HistoryData history = data.getHistoryArray().get(0);
        assertEquals(kept.historyID, history.historyID);
        assertEquals(kept.completionDate, history.completionDate);
        assertEquals(3, history.workOutInfo.workoutID.intValue());
        assertEquals(11, history.workOutInfo.activitiesArray.size());
        assertTrue(data.isCompletedByWorkoutID(3));
        assertEquals(2, data.appSettings.currentLevelID.intValue());
        assertEquals(2, data.appSettings.lastLevelID.intValue());
        assertFalse(data.appSettings.isSoundEnabled);
        assertEquals(19, data.getPendingHistory().workoutID);

        // Saving the pending record moves it into history. After the next restart nothing is
        // pending and workout 19 is completed.
        data.savePendingHistory(RuntimeEnvironment.getApplication());
        data = restart();
        assertNull(data.getPendingHistory());
        assertTrue(data.isCompletedByWorkoutID(19));
    }

    /** A new process: the singleton is gone and the splash screen loads the data again. */
    private static DataManager restart() throws Exception {
        Start.endProcess();
        DataManager data = DataManager.sharedInstance();
        // The load runs with no delegate, and the tests read the data as soon as the call returns.
        data.initialLoadWithDelegate(RuntimeEnvironment.getApplication(), null);
        return data;
    }

    private WorkoutInfo workout(int workoutID) {
        // Every lookup names the PullupsPro owner, so records saved from it belong to this plan
        // and not to another app.
        return data.getWorkoutInfoByWorkoutID(workoutID, "PullupsPro");
    }

    /** Saves a record dated the given number of days from now; the clock moves on between saves. */
    private HistoryData save(WorkoutInfo workout, int days) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, days);
        HistoryData history = new HistoryData(workout, null, date.getTime());
        data.saveHistoryData(history);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        return history;
    }

    private static ActivityData activity(String type) {
        ActivityData activity = new ActivityData();
        activity.activityType = type;
        // The value is fixed; only the type decides the kind checks.
        activity.value = 10;
        return activity;
    }
}
