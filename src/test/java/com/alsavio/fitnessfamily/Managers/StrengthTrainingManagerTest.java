/*
 * Drives StrengthTrainingManager, built as a Robolectric service, through workout 0 of the app's
 * bundle. The tests cover stepping forward and back, pausing, finishing, stopping itself when
 * nothing is bound, and how it sets DataManager's pending-history state. setUp loads DataManager
 * first, because the workout and its activities come from there, and builds a freshly created
 * service for each test. Steps count only after setupWorkout; a startActivity call before it
 * leaves no current activity.
 */
package com.alsavio.fitnessfamily.Managers;

import android.content.Intent;
import android.os.Looper;

import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.DataModel.HistoryData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.FitnessConsts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules of StrengthTrainingManager's steps, pauses and end, and the pending history's resume state. */
@RunWith(RobolectricTestRunner.class)
public class StrengthTrainingManagerTest {

    private StrengthTrainingManager manager;
    private WorkoutInfo workout;
    /**
     * The workout's own activity list, so its indexes match the manager's steps.
     */
    private List<ActivityData> activities;

    @Before
    public void setUp() {
        DataManager.sharedInstance().loadManagersData();
        workout = DataManager.sharedInstance().getWorkoutInfoByWorkoutID(0, FitnessConsts.BUNDLE_ID);
        activities = workout.activitiesArray;
        manager = Robolectric.buildService(StrengthTrainingManager.class).create().get();
    }

    /** Workout 0: Stretching 120, Pullup 2, Rest 90, ... Stretching 120. */
    @Test
    public void stepsGoForwardAndBackWithinTheWorkoutAndTheLastStepEndsIt() {
        manager.startActivity(activities.get(1));
        // No workout has been set up yet, so starting an activity leaves nothing current.
        assertNull(manager.currentActivity());

        manager.setupWorkout(workout);
        manager.startWorkout();
        assertEquals(activities.get(0), manager.currentActivity());
        // skipBack at the first step stays on it.
        manager.skipBack();
        assertEquals(activities.get(0), manager.currentActivity());
        manager.skipForward();
        manager.skipForward();
        // Two skips forward from index 0 land on index 2.
        assertEquals(activities.get(2), manager.currentActivity());
        manager.skipBack();
        assertEquals(activities.get(1), manager.currentActivity());
        manager.skipBack();
        assertEquals(activities.get(0), manager.currentActivity());

        // size − 1 skips from index 0 reach the last step. One more skip ends the workout, clears
        // the initiated flag and clears the current activity.
        for (int i = 1; i < activities.size(); i++) {
            manager.skipForward();
        }
        assertEquals(activities.get(activities.size() - 1), manager.currentActivity());
        assertFalse(manager.isWorkoutFinished());
        manager.skipForward();
        assertTrue(manager.isWorkoutFinished());
        assertFalse(manager.isWorkoutManagerInitiated());
        assertNull(manager.currentActivity());

        // the next workout set up on the same service is not finished
        manager.setupWorkout(workout);
        // setupWorkout clears the finished flag left by the previous run.
        assertFalse(manager.isWorkoutFinished());
    }

    @Test
    public void onlyRestsAndStretchesPauseAndAPausedRestKeepsItsTimeLeftInMilliseconds() {
        manager.setupWorkout(workout);
        // Index 1 is a Pullup, which does not pause, so isResumed stays true.
        manager.startActivity(activities.get(1));
        manager.pauseWorkout();
        assertTrue(manager.isResumed());

        manager.startActivity(activities.get(2));
        // Index 2 is the Rest: its duration is given in seconds, 90, while its time left is in
        // milliseconds, about 90 000, with 2 000 ms allowed for elapsed time.
        assertEquals(90, manager.currentActivityDuration(), 0);
        manager.pauseWorkout();
        assertFalse(manager.isResumed());
        // the same unit as while running: about 90 000 ms
        assertEquals(90000, manager.currentActivityTimeLeft(), 2000);
        manager.resumeWorkout();
        assertTrue(manager.isResumed());
        assertEquals(90000, manager.currentActivityTimeLeft(), 2000);

        // skipping while paused starts the next step running
        manager.pauseWorkout();
        // Skipping during a pause moves to index 3 and leaves the manager running.
        manager.skipForward();
        assertTrue(manager.isResumed());
        assertEquals(activities.get(3), manager.currentActivity());
    }

    @Test
    public void aWorkoutCompletedWithNoScreenBoundStopsItsServiceLater() {
        Intent bind = new Intent();
        manager.onBind(bind);
        manager.setupWorkout(workout);
        // Binding and then unbinding means no screen is bound when the last step finishes.
        manager.onUnbind(bind);
        manager.startActivity(activities.get(activities.size() - 1));
        // Finishing the last step ends the workout at once, but the service stops itself only once
        // the main looper advances; 5 seconds of looper time is enough here.
        manager.finishedActivity();
        assertTrue(manager.isWorkoutFinished());
        assertFalse(shadowOf(manager).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(shadowOf(manager).isStoppedBySelf());
    }

    @Test
    public void pendingHistoryResumesOnlyWhileItsWorkoutIsActiveInTheService() {
        DataManager data = DataManager.sharedInstance();
        data.setPendingHistory(null);
        // A null pending record gives state None.
        assertEquals(DataManager.DataManagerPendingHistoryState.DataManagerPendingHistoryStateNone, data.pendingHistoryState());

        HistoryData pending = new HistoryData(workout, null);
        data.setPendingHistory(pending);
        manager.setupWorkout(workout);
        // A pending record for workout 0, with that workout set up in the service, is ResumeAble.
        assertEquals(DataManager.DataManagerPendingHistoryState.DataManagerPendingHistoryStateResumeAble, data.pendingHistoryState());

        manager.onDestroy();
        // After onDestroy the same record is NotResumeAble.
        assertEquals(DataManager.DataManagerPendingHistoryState.DataManagerPendingHistoryStateNotResumeAble, data.pendingHistoryState());

        int before = data.getHistoryArray().size();
        // The service serves as the context. Saving adds the record to history as workout 0's
        // record, clears the pending record and returns the state to None.
        data.savePendingHistory(manager);
        assertEquals(before + 1, data.getHistoryArray().size());
        assertEquals(pending, data.getHistoryDataForWorkoutID(0));
        assertNull(data.getPendingHistory());
        assertEquals(DataManager.DataManagerPendingHistoryState.DataManagerPendingHistoryStateNone, data.pendingHistoryState());
    }
}
