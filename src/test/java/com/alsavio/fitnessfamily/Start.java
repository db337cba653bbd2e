package com.alsavio.fitnessfamily;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.FeedServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start, run the way Android runs the app: Robolectric (the host) creates
 * FitnessApplication, then launches the launcher intent. The host only does what a device would:
 * the intro video reaches its end and the clock runs. Each screen that is reached is printed and
 * saved as a PNG under target/screens/.
 * Run with: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** The local settings and more-apps servers (stubs/server) stand for the real ones. */
    @BeforeClass
    public static void serve() throws Exception {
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
        Activity front = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), screens);
        View video = front.findViewById(R.id.splash_video_view);
        if (video instanceof VideoView) {
            // the device's player reaches the end of the intro video
            shadowOf((VideoView) video).getOnCompletionListener().onCompletion(null);
        }
        Intent next;
        while ((next = waitForStart(front)) != null) {
            front = open(next, screens);
        }
        return screens;
    }

    /** Runs the clock (up to 10 s of it) until the activity in front starts another. */
    static Intent waitForStart(Activity front) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(front).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        return null;
    }

    static Activity open(Intent intent, List<Activity> screens) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screens.add(activity);
        System.out.println("In front: " + type.getSimpleName());
        save(activity, screens.size() + "-" + type.getSimpleName());
        return activity;
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
