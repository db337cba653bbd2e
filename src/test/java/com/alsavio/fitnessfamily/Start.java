package com.alsavio.fitnessfamily;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alsavio.fitnessfamily.ActivitiesAndFragments.MainFragment;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.nortedex.configurationfetcher.ConfigurationFetcher;
import com.nortedex.sharedutils.version.VersionUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import moreapps.alsavio.com.moreapps.MoreAppsManager;
import server.FeedServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start, run the way Android runs the app: Robolectric (the host) creates
 * FitnessApplication, then launches the launcher intent. The host only does what a device would:
 * the intro video reaches its end and the clock runs. Each screen that is reached is printed and
 * saved as a PNG under target/screens/.
 * Run with: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 * The user's steps, the device's part and the view look-ups that the tests share are here too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** The local settings and more-apps servers (stubs/server) stand for the real ones. */
    @BeforeClass
    public static void serve() throws Exception {
        // Started once before the tests of this class and stopped after them, so every launch in
        // between reaches the same local servers.
        FeedServer.start();
    }

    @AfterClass
    public static void stopServing() {
        FeedServer.stop();
    }

    @Test
    public void start() throws Exception {
        launch();
    }

    /** Launches the app and follows every screen it opens; returns them in order. */
    public static List<Activity> launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        List<Activity> screens = new ArrayList<>();
        // The launcher intent is the one a device starts from the home screen. It is the first
        // screen of the list.
        Activity front = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), screens);
        View video = front.findViewById(R.id.splash_video_view);
        // instanceof is also false for a null view, so a layout without this id skips the
        // completion.
        if (video instanceof VideoView) {
            // the device's player reaches the end of the intro video
            shadowOf((VideoView) video).getOnCompletionListener().onCompletion(null);
        }
        Intent next;
        // Only intents started by the activity in front are followed. The loop ends when that
        // activity starts nothing within the wait, and that activity is then the last screen.
        while ((next = waitForStart(front)) != null) {
            front = open(next, screens);
        }
        return screens;
    }

    /** Runs the clock (up to 10 s of it) until the activity in front starts another. */
    static Intent waitForStart(Activity front) throws InterruptedException {
        // 100 rounds of 100 ms give 10 s of looper time. The sleeps add only about 1 s of real
        // time.
        for (int i = 0; i < 100; i++) {
            // The intent is consumed when it is read. It is checked before the clock moves, so an
            // activity started during setup is found in the first round.
            Intent next = shadowOf(front).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // idleFor moves only the main looper's clock. The real sleep gives other threads time
            // to finish their work.
            Thread.sleep(10);
        }
        // Nothing was started within the 10 s, and launch takes the activity in front as the last
        // screen.
        return null;
    }

    static Activity open(Intent intent, List<Activity> screens) throws Exception {
        // The intent must name an explicit component. An implicit one has no component, and this
        // line then throws.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible, the lifecycle a device runs
        // to show a screen.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Tasks posted during setup run before the screen is printed and saved.
        shadowOf(Looper.getMainLooper()).idle();
        screens.add(activity);
        System.out.println("In front: " + type.getSimpleName());
        // The position prefix keeps the files in launch order, e.g. "1-SplashScreenActivity". Two
        // visits to one activity therefore do not overwrite each other.
        save(activity, screens.size() + "-" + type.getSimpleName());
        return activity;
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a width or height of 0, which a window not yet laid out reports.
        // Such a window is saved as a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. Saving again under the same name
        // overwrites the file.
        File file = new File("target/screens/" + name + ".png");
        // The result of mkdirs is ignored. If the folder cannot be made, FileOutputStream throws.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    // ---- the user's steps, shared by the tests ----

    /** Starts the app and picks the first level on the first run's level screen; returns the main screen. */
    public static Activity startOnFirstLevel() throws Exception {
        return chooseFirstLevel(launch());
    }

    /** Picks the first level on the level screen of a first run (screens from launch()); returns the main screen. */
    public static Activity chooseFirstLevel(List<Activity> screens) {
        // On a first run the screens are splash (0), main (1) and level selection (2). Any other
        // order breaks these indices.
        screens.get(2).findViewById(R.id.tv_levelSelectVC_topGoButton).performClick();
        idle();
        // The main screen is the one below the level screen.
        return screens.get(1);
    }

    /** Taps cells of the plan until the cell at the position is the centred one. */
    public static void centre(Activity main, int position) {
        RecyclerView plan = main.findViewById(R.id.scroller1);
        MainFragment.MainScrollerAdapter adapter = (MainFragment.MainScrollerAdapter) plan.getAdapter();
        // At most 20 taps are made. If the position is still not centred, the assertion below
        // fails.
        for (int i = 0; i < 20 && adapter.getCurrentPosition() != position; i++) {
            View cell = plan.getLayoutManager().findViewByPosition(position);
            if (cell == null) {
                // If the target cell is not laid out, this taps the outermost visible cell on the
                // side of the target, moving the plan one step towards it.
                cell = plan.getChildAt(position > adapter.getCurrentPosition() ? plan.getChildCount() - 1 : 0);
            }
            // getLeft and getTop are relative to the plan, which is the view the touches are
            // dispatched to, so these are the cell's centre in its coordinates.
            float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            plan.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            // The up comes 50 ms after the down at the same point, so it reads as a tap, not a
            // drag.
            plan.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            // 3 s of clock let the plan settle before the centred position is read again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        assertEquals(position, adapter.getCurrentPosition());
    }

    /** "Did it" on the day at the position, dated on the picker the given number of days from today. */
    public static void didIt(Activity main, int position, int days) {
        centre(main, position);
        Calendar date = Calendar.getInstance();
        // days may be negative. Calendar.add crosses month and year bounds as needed.
        date.add(Calendar.DAY_OF_MONTH, days);
        main.findViewById(R.id.tv_main_fragment_did_it).performClick();
        idle();
        // The "did it" tap must have opened a DatePickerDialog, or this cast fails.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH counts from 0, as updateDate expects, so it is passed unchanged.
        picker.getDatePicker().updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Opens the drawer and picks its row (0 plan, 1 wins, 2 history, 3 help, 4 plans page, 5 more apps). */
    public static ListView drawer(Activity main, int row) {
        main.findViewById(R.id.toolbar_menu_icon).performClick();
        idle();
        ListView list = main.findViewById(R.id.lv_navigation_drawer_list);
        // getChildAt counts only the visible children. The child index equals the row only while
        // the list is not scrolled.
        list.performItemClick(list.getChildAt(row), row, row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return list;
    }

    /** Opens the drawer and taps one of its own items (settings, join the community). */
    public static void drawerItem(Activity main, int id) {
        main.findViewById(R.id.toolbar_menu_icon).performClick();
        idle();
        main.findViewById(id).performClick();
        idle();
    }

    // ---- the device's part ----

    /** The process ends: the singletons that held its memory are gone, as a new process finds them. */
    public static void endProcess() throws Exception {
        // These fields are found by name. Renaming one makes this throw NoSuchFieldException. The
        // receiver is null because the fields are static.
        for (Field instance : new Field[]{DataManager.class.getDeclaredField("instance"), ConfigurationFetcher.class.getDeclaredField("INSTANCE"),
                VersionUtils.class.getDeclaredField("instance")}) {
            instance.setAccessible(true);
            instance.set(null, null);
        }
        MoreAppsManager.instance = null;
    }

    /** The process ends and Android starts the application again. */
    public static void restart() throws Exception {
        endProcess();
        // The same Application object is created again. Only the cleared singletons start empty,
        // and anything stored on disk before stays.
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** A family app installed on the device, with its launcher activity. */
    public static void install(String bundleID) {
        Context app = RuntimeEnvironment.getApplication();
        // install("x") adds package "com.alsavio.fitnessfamily.x" with the launcher activity
        // "com.alsavio.fitnessfamily.x.Main".
        String name = "com.alsavio.fitnessfamily." + bundleID;
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = name;
        launcher.activityInfo.name = name + ".Main";
        // Only an intent with this action, category and package resolves to the launcher.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(name), launcher);
    }

    public static void idle() {
        // Runs what is due now on the main looper, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- view look-ups ----

    /** The first view of the type in the tree. */
    public static <T extends View> T find(View view, Class<T> type) {
        // The search is depth first: the view itself, then its children in order. A subclass
        // counts as the type. Returns null when there is no match.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first text view in the tree that shows the text (in any case). */
    public static TextView findText(View view, String text) {
        // The whole text must match, not a part of it. Buttons are text views and match too.
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
