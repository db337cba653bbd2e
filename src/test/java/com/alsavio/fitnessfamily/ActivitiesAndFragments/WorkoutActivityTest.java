/*
 * Drives the strength-workout screen end to end. Each test starts the app afresh through Start and
 * taps LET'S GO, then hands the screen a StrengthTrainingManager built by the test, whose binder
 * the host returns on bind. The helpers share the fields app, main, service, workout and sounds,
 * so startWorkout or letsGo must run before any helper that reads workout. Time moves by advancing
 * the main looper with idleFor, and a polling loop gives the timer's own thread time to catch up.
 * Two shadows record task-stack starts and analytics events, which the tests check along with
 * notifications, saved history, alarms and dialogs.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.app.Instrumentation;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.DataModel.HistoryData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Views.BadgeViewDialog;
import com.alsavio.fitnessfamily.Views.FitnessRateUsDialog;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.nortedex.configurationfetcher.ConfigurationFetcher;
import com.nortedex.rateusmanager.RateUsDialog;
import com.nortedex.rateusmanager.RateUsManager;
import android.app.AlarmManager;
import org.robolectric.shadows.ShadowAlarmManager;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.Managers.StrengthTrainingManager;
import com.alsavio.fitnessfamily.Managers.gpsmanager.RunningActivityLocation;
import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.Start;
import com.alsavio.fitnessfamily.Views.DialogHowTo;
import com.alsavio.fitnessfamily.Views.EndWorkoutDataCollection;
import com.alsavio.fitnessfamily.Views.GeneralDialog;
import com.alsavio.fitnessfamily.Views.LockScreenWorkoutView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.alsavio.fitnessfamily.Start.find;
import static com.alsavio.fitnessfamily.Start.findText;
import static com.alsavio.fitnessfamily.Start.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * A workout run from the program's start. The host hands the started+bound
 * StrengthTrainingManager to the screen, plays its sounds and runs the clock (MyTimer reads the
 * device clock, so it is instrumented to see the host's clock).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.alsavio.fitnessfamily.Helpers.MyTimer", "com.mixpanel.android.mpmetrics"},
        shadows = {WorkoutActivityTest.TaskStarts.class, WorkoutActivityTest.MixpanelEvents.class})
public class WorkoutActivityTest {

    /** The system starts a task stack (TaskStackBuilder) as its activities, each recorded as started. */
    @Implements(Instrumentation.class)
    public static class TaskStarts extends ShadowInstrumentation {
        /**
         * Shadows the per-user variant so that a task stack goes through the ordinary
         * execStartActivities, where the shadow records each intent in the stack as a started
         * activity. Zero is the framework's start-success code.
         */
        @Implementation
        protected int execStartActivitiesAsUser(Context who, IBinder thread, IBinder token, Activity target,
                                                Intent[] intents, Bundle options, int userId) {
            execStartActivities(who, thread, token, target, intents, options);
            return 0;
        }
    }

    /** Records each event handed to Mixpanel (the real package), which then goes on as usual. */
    @Implements(MixpanelAPI.class)
    public static class MixpanelEvents {
        /**
         * These lists are static, so every MixpanelAPI instance in the process appends to the same
         * pair. Entry i of names goes with entry i of properties, and setUp empties both before
         * each test.
         */
        static final List<String> names = new ArrayList<>();
        static final List<JSONObject> properties = new ArrayList<>();

        /**
         * The shadowed instance itself, which the direct call below needs in order to run the real
         * track on it.
         */
        @RealObject
        private MixpanelAPI mixpanel;

        @Implementation
        protected void track(String eventName, JSONObject eventProperties) {
            names.add(eventName);
            properties.add(eventProperties);
            // The @Direct reflector runs the real method body rather than this shadow. The event
            // therefore still reaches the library after it is recorded, and calling mixpanel.track
            // here instead would re-enter this shadow.
            reflector(Tracking.class, mixpanel).track(eventName, eventProperties);
        }

        /**
         * A reflector interface that names the real track method, so the call above can reach it
         * past the shadow.
         */
        @ForType(MixpanelAPI.class)
        interface Tracking {
            @Direct
            void track(String eventName, JSONObject eventProperties);
        }
    }

    private Application app;
    private Activity main;
    private ServiceController<StrengthTrainingManager> serviceController;
    private StrengthTrainingManager service;
    private ActivityController<WorkoutActivity> workoutController;
    private WorkoutActivity workout;
    // The list is synchronized because a player may be created off the test thread, since the
    // timer runs a thread of its own, while the test reads the list. lastSound reads its newest
    // entry.
    private final List<ShadowMediaPlayer> sounds = Collections.synchronizedList(new ArrayList<ShadowMediaPlayer>());

    /** Each test is a new process of its own, from the application's start. */
    @Before
    public void setUp() throws Exception {
        // The lists outlive each test, so they are emptied first. That way a test sees only its
        // own events, which completedWorkoutIsSavedAndItsEndScreenShowsTheBadge compares exactly.
        MixpanelEvents.names.clear();
        MixpanelEvents.properties.clear();
        Start.restart();
        app = RuntimeEnvironment.getApplication();
        // Every sound source reports a length of 500 ms and no preparation delay, so the app's
        // players can be prepared and played for any resource.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Each player the app creates is added in creation order, and lastSound relies on that
        // order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
    }

    /** Start, first-run level choice, LET'S GO; the host hands the service's binder to the screen. */
    private void startWorkout() throws Exception {
        main = Start.startOnFirstLevel();
        letsGo();
    }

    // The label naming the current step, such as "STRETCH", "2 PULLUPS" or "REST".
    private String title() {
        return text(R.id.tv_workout_title_activity_time_left);
    }

    private String text(int id) {
        return ((TextView) workout.findViewById(id)).getText().toString();
    }

    // After the click, 300 ms of looper time let the work it posted, such as a step change or a
    // sound, run before the test asserts.
    private void tap(int id) {
        workout.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Runs the host's clock, then waits for the timer's thread to act on it. */
    private void runClock(int seconds, String expectedTitle) throws InterruptedException {
        // Advancing the looper moves the host clock that MyTimer reads. The loop then polls up to
        // 200 times, sleeping 10 ms and advancing 100 ms each round, until the title matches. If
        // the title never matches, as with the "never" passed during the pause, all 200 rounds run
        // and add about 20 s of host time on top of seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        for (int i = 0; i < 200 && !expectedTitle.equals(title()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    // Resource id of the newest player's source. It throws if no player has been created yet.
    private int lastSound() {
        return sounds.get(sounds.size() - 1).getSourceResId();
    }

    private Notification workoutNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification posted under id 1335, or null once it has been cancelled. The tests use
        // that null to show the workout was torn down.
        return shadowOf(manager).getNotification(1335);
    }

    @Test
    public void strengthWorkoutStepsRestsPausesAndSkipsBack() throws Exception {
        startWorkout();
        // The workout opens on its stretch, announced by the go sound, and the service has posted
        // its tracking notification.
        assertEquals("STRETCH", title());
        assertEquals(R.raw.sound_go, lastSound());
        Notification notification = workoutNotification();
        assertNotNull(notification);
        assertTrue(shadowOf(notification).getContentText().toString().endsWith("is tracking your workout"));

        tap(R.id.ib_workout_activity_next);
        assertEquals("2 PULLUPS", title());
        // the timed steps left: four rests of 90, the last stretch of 120
        assertEquals("8:00", text(R.id.tv_workout_activity_total_time_left));
        // The next-interval label shows the 90 s rest that follows this set.
        assertEquals("1:30", text(R.id.tv_workout_activity_next_time_interval));
        tap(R.id.ib_workout_activity_next);
        assertEquals("REST", title());
        // Entering a rest plays its own sound.
        assertEquals(R.raw.sound_rest, lastSound());

        // paused, the rest's clock stands still
        tap(R.id.tv_workout_activity_pause);
        assertEquals("GO", ((TextView) workout.findViewById(R.id.tv_workout_activity_pause)).getText().toString());
        // Two minutes plus up to 20 s of polling pass while paused, yet the step must still read
        // REST.
        runClock(120, "never");
        assertEquals("REST", title());
        tap(R.id.tv_workout_activity_pause);
        assertEquals("PAUSE", ((TextView) workout.findViewById(R.id.tv_workout_activity_pause)).getText().toString());
        // the rest's 90 s end it: the next set starts by itself
        runClock(91, "1 PULLUP");
        assertEquals("1 PULLUP", title());
        // The 8:00 left before, less the finished 90 s rest, gives 6:30.
        assertEquals("6:30", text(R.id.tv_workout_activity_total_time_left));

        // a refused pause keeps the labels following the workout (the rest's time left and the
        // time since LET'S GO are read off the device's own clock)
        tap(R.id.tv_workout_activity_pause);
        assertEquals("PAUSE", text(R.id.tv_workout_activity_pause));
        // Going back returns to the earlier rest. Its time is counted again, so the total left
        // rises from 6:30 into the sevens.
        tap(R.id.ib_workout_activity_prev);
        assertEquals("REST", title());
        String timeLeft = text(R.id.tv_workout_activity_total_time_left);
        String sinceStart = text(R.id.tv_workout_activity_since_start);
        assertTrue(timeLeft.startsWith("7:"));
        // A real sleep of just over a second, because these two labels follow the device clock,
        // not the looper. A short looper tick then lets them redraw.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotEquals(timeLeft, text(R.id.tv_workout_activity_total_time_left));
        assertNotEquals(sinceStart, text(R.id.tv_workout_activity_since_start));
    }

    @Test
    public void howToDialogExplainsTheCurrentExercise() throws Exception {
        startWorkout();
        // Show-me is hidden on the opening stretch. The test moves to the pull-up step before
        // tapping it.
        assertEquals(View.GONE, workout.findViewById(R.id.tv_workout_activity_show_me).getVisibility());
        tap(R.id.ib_workout_activity_next);
        tap(R.id.tv_workout_activity_show_me);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must be a DialogHowTo that is already showing, and its text must name the
        // pull-up exercise and its instructions.
        assertTrue(dialog instanceof DialogHowTo && dialog.isShowing());
        View content = dialog.getWindow().getDecorView();
        assertNotNull(findText(content, app.getString(R.string.pullups)));
        assertNotNull(findText(content, app.getString(R.string.dialog_how_to_pullup)));
        findText(content, app.getString(R.string.ok)).performClick();
        // Tapping OK must dismiss the dialog.
        assertFalse(dialog.isShowing());
    }

    // Sends one touch event of the given action at the centre of the unlock circle, with both its
    // down time and event time set to the current uptime.
    private void touchUnlock(int action) {
        View circle = workout.findViewById(R.id.lock_screen_unlock_circle);
        long t = SystemClock.uptimeMillis();
        circle.dispatchTouchEvent(MotionEvent.obtain(t, t, action, circle.getWidth() / 2f, circle.getHeight() / 2f, 0));
    }

    @Test
    public void lockScreenOpensOnlyWhenTheUnlockCircleIsHeldToTheEnd() throws Exception {
        startWorkout();
        LockScreenWorkoutView lock = workout.findViewById(R.id.workout_lock_screen);
        View root = workout.findViewById(R.id.fl_workout_screen_root_view);
        // Locking shows the lock view and hides the workout's root view.
        tap(R.id.ib_activity_workout_lock);
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertEquals(View.GONE, root.getVisibility());
        // The latest dialog is kept so that, after back, the test can show back neither finished
        // the screen nor opened a new dialog.
        Dialog shown = ShadowDialog.getLatestDialog();
        workout.onBackPressed();
        assertFalse(workout.isFinishing());
        assertEquals(shown, ShadowDialog.getLatestDialog());

        // released early: still locked
        touchUnlock(MotionEvent.ACTION_DOWN);
        touchUnlock(MotionEvent.ACTION_UP);
        // A down followed at once by an up must leave the screen locked, with the lock view still
        // shown.
        idle();
        assertEquals(View.GONE, root.getVisibility());
        assertTrue(lock.isShown());

        // held to the end: unlocked
        touchUnlock(MotionEvent.ACTION_DOWN);
        // Two seconds of looper time with the finger still down lets the hold complete, which
        // hides the lock and brings the root back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, root.getVisibility());
        assertFalse(lock.isShown());
        assertEquals(View.GONE, lock.getVisibility());
    }

    @Test
    public void musicButtonOpensTheMusicApp() throws Exception {
        startWorkout();
        workout.findViewById(R.id.iv_toolbar_music).performClick();
        Intent music = shadowOf(workout).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, music.getAction());
        // The intent is a MAIN action whose selector carries the music category, and it needs
        // NEW_TASK to open in its own task.
        assertTrue(music.getSelector().hasCategory(Intent.CATEGORY_APP_MUSIC));
        assertTrue((music.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void abandonedWorkoutLeavesNoHistoryNotificationOrService() throws Exception {
        startWorkout();
        tap(R.id.ib_workout_activity_next);
        // The count is taken before exiting so the test can show that exiting adds nothing to
        // history.
        int historyBefore = DataManager.sharedInstance().getHistoryArray().size();
        workout.findViewById(R.id.iv_toolbar_exit).performClick();
        idle();
        // Exit first asks for confirmation in a GeneralDialog, and only its end-workout button
        // ends the workout.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof GeneralDialog && confirm.isShowing());
        findText(confirm.getWindow().getDecorView(), app.getString(R.string.end_workout)).performClick();
        idle();
        assertTrue(workout.isFinishing());
        // Ending early saves no history and clears the pending record, cancels the notification,
        // stops the service from within and sends no End Workout event.
        assertEquals(historyBefore, DataManager.sharedInstance().getHistoryArray().size());
        assertNull(DataManager.sharedInstance().getPendingHistory());
        assertNull(workoutNotification());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(MixpanelEvents.names.contains("End Workout"));
    }

    @Test
    public void closedScreensReopenOnTheRunningWorkout() throws Exception {
        startWorkout();
        tap(R.id.ib_workout_activity_next);
        // The pending record is kept so the test can show the resumed workout is the same one, by
        // workout id and completion date.
        HistoryData pending = DataManager.sharedInstance().getPendingHistory();
        // Only the screen is destroyed. The service controller is left alone, so the workout and
        // its notification carry on.
        workoutController.pause().stop().destroy();
        // the workout goes on in the service; its notification opens the workout again
        Intent tap = shadowOf(workoutNotification().contentIntent).getSavedIntent();
        assertEquals(WorkoutResumingActivity.class.getName(), tap.getComponent().getClassName());
        // The resuming screen finishes during its own create.
        assertTrue(Robolectric.buildActivity(WorkoutResumingActivity.class, tap).create().get().isFinishing());

        // the app is opened again while the device runs the workout service
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, StrengthTrainingManager.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).create().get();
        assertTrue(splash.isFinishing());
        List<String> stack = new ArrayList<>();
        Intent resume = null;
        // Drains every recorded start in order. The second one, the workout screen, is kept as the
        // intent to resume with.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            stack.add(next.getComponent().getShortClassName());
            resume = stack.size() == 2 ? next : resume;
        }
        // newest first: the resuming screen on top of the workout, on top of the main screen
        assertEquals(java.util.Arrays.asList(".ActivitiesAndFragments.WorkoutResumingActivity",
                ".ActivitiesAndFragments.WorkoutActivity", ".ActivitiesAndFragments.MainActivity"), stack);

        // Building a new workout screen from that intent must show the step that was current
        // before the screen closed, 2 PULLUPS.
        workout = Robolectric.buildActivity(WorkoutActivity.class, resume).setup().get();
        idle();
        assertEquals("2 PULLUPS", title());
        assertEquals(pending.workoutID, DataManager.sharedInstance().getPendingHistory().workoutID);
        assertEquals(pending.completionDate, DataManager.sharedInstance().getPendingHistory().completionDate);
    }

    /** LET'S GO on the centred day, with the host handing a fresh service's binder. */
    private void letsGo() {
        // The LET'S GO click only records an intent to start. The test builds both the service and
        // the screen itself from it.
        main.findViewById(R.id.tv_main_fragment_lets_go).performClick();
        idle();
        Intent go = shadowOf(main).getNextStartedActivity();
        assertEquals(WorkoutActivity.class.getName(), go.getComponent().getClassName());
        // The service is only created through its controller. Its binder is registered for the
        // service's component, so the screen's bindService receives it directly.
        serviceController = Robolectric.buildService(StrengthTrainingManager.class).create();
        service = serviceController.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StrengthTrainingManager.class),
                service.onBind(new Intent(app, StrengthTrainingManager.class)));
        workoutController = Robolectric.buildActivity(WorkoutActivity.class, go).setup();
        workout = workoutController.get();
        // 100 ms of looper time let the bind callback and the first step's setup run before tests
        // read the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Taps "next" through every exercise; returns the end screen that the last one opens. */
    private EndWorkoutActivity finishWorkout() {
        // Presses next at most 40 times and stops at the first press that starts an activity, so a
        // workout needs no more than 40 steps for this helper to finish it.
        Intent end = null;
        for (int i = 0; i < 40 && end == null; i++) {
            tap(R.id.ib_workout_activity_next);
            end = shadowOf(workout).getNextStartedActivity();
        }
        assertEquals(EndWorkoutActivity.class.getName(), end.getComponent().getClassName());
        // The end screen is built from the very intent the workout sent. A second of looper time
        // lets its posted work, such as its dialogs, run.
        EndWorkoutActivity screen = Robolectric.buildActivity(EndWorkoutActivity.class, end).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return screen;
    }

    @Test
    public void completedWorkoutIsSavedAndItsEndScreenShowsTheBadge() throws Exception {
        main = Start.startOnFirstLevel();
        // the user brings day 3, a badge day, to the centre of the plan
        Start.centre(main, 2);
        // Alarms already scheduled are cancelled, so the count checked after the workout holds
        // only what finishing it schedules.
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            alarmManager.cancel(alarm.operation);
        }
        letsGo();
        // The service's current workout is the centred day, at index 2 of the plan.
        WorkoutInfo day3 = service.currentWorkout();
        assertEquals(2, day3.workoutID.intValue());
        int reps = 0;
        // Sums the value of every Pullup activity in the day. The first cell of the end screen
        // must show this total.
        for (ActivityData activity : day3.activitiesArray) {
            reps += "Pullup".equals(activity.activityType) ? activity.value : 0;
        }

        EndWorkoutActivity end = finishWorkout();
        // analytics: the first start's launch and install, then the end of day 3
        assertEquals(Arrays.asList("App Launch", "App Install", "End Workout"), MixpanelEvents.names);
        // The third event, End Workout, must carry the finished day's id and its name.
        JSONObject ended = MixpanelEvents.properties.get(2);
        assertEquals(2, ended.getInt("Workout_ID_actual"));
        assertEquals("W1/D3", ended.getString("Workout_Name_actual"));
        HistoryData saved = DataManager.sharedInstance().getHistoryDataForWorkoutID(2);
        // The history id the end screen received must lead to the same saved record as the lookup
        // by workout id.
        assertEquals(saved, DataManager.sharedInstance().getHistoryDataForHistoryID(end.getIntent().getStringExtra("extraKeyWorkoutActivity")));
        assertNull(DataManager.sharedInstance().getPendingHistory());
        assertNull(workoutNotification());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // After the alarms were cleared, finishing the workout leaves exactly four scheduled.
        assertEquals(4, shadowOf(alarmManager).getScheduledAlarms().size());

        EndWorkoutDataCollection cells = find(end.getWindow().getDecorView(), EndWorkoutDataCollection.class);
        // The first cell's third child shows the rep total, and the second cell's third child
        // begins with "1/".
        assertEquals(String.valueOf(reps), ((TextView) ((ViewGroup) cells.getChildAt(0)).getChildAt(2)).getText().toString());
        assertTrue(((TextView) ((ViewGroup) cells.getChildAt(1)).getChildAt(2)).getText().toString().startsWith("1/"));
        // first cycle: no rate-us; the badge of the day is shown
        Dialog badge = ShadowDialog.getLatestDialog();
        assertTrue(badge instanceof BadgeViewDialog && badge.isShowing());
        // Done is already enabled while the badge dialog is showing, and pressing it closes the
        // end screen.
        assertTrue(end.findViewById(R.id.tv_end_workout_activity_done).isEnabled());
        end.findViewById(R.id.tv_end_workout_activity_done).performClick();
        assertTrue(end.isFinishing());

        // a later start is launched, not installed again
        Start.restart();
        Start.launch();
        assertEquals(Arrays.asList("App Launch", "App Install", "End Workout", "App Launch"), MixpanelEvents.names);
    }

    /** A workout saved with a recorded route of about 110 m: its end screen shows the map, which opens. */
    @Test
    public void endScreenOfARecordedRouteShowsTheMapThatOpens() throws Exception {
        main = Start.startOnFirstLevel();
        // Marks the first day done, which creates the history record the route is attached to
        // below.
        Start.didIt(main, 0, 0);
        HistoryData saved = DataManager.sharedInstance().getHistoryArray().get(0);
        // The route replaces the saved record's points in memory, and the end screen then reads
        // the record by its history id.
        saved.runLocationPointsArray = new ArrayList<>(Arrays.asList(routePoint(52.5200), routePoint(52.5210)));
        EndWorkoutActivity end = Robolectric.buildActivity(EndWorkoutActivity.class,
                new Intent(app, EndWorkoutActivity.class).putExtra("extraKeyWorkoutActivity", saved.historyID)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View openMap = end.findViewById(R.id.iv_end_workout_activity_open_map);
        assertEquals(View.VISIBLE, openMap.getVisibility());
        openMap.performClick();
        // the map's frame grows over the screen; the host draws no frames, so the test steps its animation
        Animation opening = ((View) end.findViewById(R.id.end_activity_workout_map_container).getParent()).getAnimation();
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            opening.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
        }
        idle();
        assertEquals(View.VISIBLE, end.findViewById(R.id.iv_end_workout_activity_close_map).getVisibility());
        // Once open, the map offers its close button and hides the open button.
        assertEquals(View.GONE, openMap.getVisibility());
    }

    // Builds a route point at a fixed longitude with 5 m accuracy. The other constructor arguments
    // are passed as they stand.
    private static RunningActivityLocation routePoint(double latitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(13.4050);
        location.setAccuracy(5);
        return new RunningActivityLocation(location, "Run", 1);
    }

    @Test
    public void rateUsShowsAfterTheConfiguredWorkoutsAndRatingOpensTheStore() throws Exception {
        startWorkout();
        // The configured ramp-up count. The loop finishes cycles - 1 workouts without rate-us, and
        // the next must show it. With 3, for example, two workouts pass without the dialog and the
        // third shows it.
        int cycles = ConfigurationFetcher.getInstance().getRateUsConfiguration().getNumCyclesRampUpForNewUsers();
        for (int i = 1; i < cycles; i++) {
            // Done closes each end screen, and letsGo then builds a fresh service and workout
            // screen for the next round.
            finishWorkout().findViewById(R.id.tv_end_workout_activity_done).performClick();
            assertFalse(ShadowDialog.getLatestDialog() instanceof RateUsDialog);
            letsGo();
        }
        EndWorkoutActivity end = finishWorkout();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof FitnessRateUsDialog && rate.isShowing());

        // The rate button comes from the rate-us library's own layout ids.
        rate.findViewById(com.nortedex.rateusmanager.R.id.btn_rate).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Rating opens a store view whose market link starts with the app's package plus the
        // bundle id from FitnessUtils.
        assertTrue(store.getData().toString().startsWith("market://details?id=com.alsavio.fitnessfamily." + FitnessUtils.getBundleId()));
        assertFalse(rate.isShowing());
        // After rating, the dialog is gone and the manager records that this version was rated.
        assertTrue(RateUsManager.sharedInstance().userRateThisVersion());
    }
}
