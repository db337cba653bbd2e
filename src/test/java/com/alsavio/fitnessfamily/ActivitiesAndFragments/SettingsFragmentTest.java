package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings toggles are saved and are there again after a restart, the intro video's sound too. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /** Starts the program and opens the settings from the drawer; returns the main screen. */
    static MainActivity openSettings(boolean restart) throws Exception {
        // Without the restart the managers answer from memory, so only this path proves the
        // choices were written to storage.
        if (restart) {
            // a new process: the managers read everything back from storage
            Start.restart();
        }
        // The cast fails if index 1 is anything but the main screen.
        MainActivity main = (MainActivity) Start.launch().get(1);
        Start.drawerItem(main, R.id.drawer_item_settings);
        return main;
    }

    @Test
    public void soundAndCoachingChoicesAreSavedAndSurviveARestart() throws Exception {
        MainActivity main = openSettings(false);
        View settings = main.getSupportFragmentManager().findFragmentByTag("7").getView();
        assertEquals(main.getString(R.string.title_settings), ((TextView) main.findViewById(R.id.tv_toolbar_title)).getText().toString());
        SwitchCompat sound = Start.find(settings, SwitchCompat.class);
        // Sound starts on. The row holding the switch takes the tap, which is why its parent is
        // clicked.
        assertTrue(sound.isChecked());
        ((View) sound.getParent()).performClick();
        // Choosing "Bip" must come back after the restart as coachingSoundType 1, with its label
        // drawn in 0xFFFFFFFF.
        Start.findText(settings, "Bip").performClick();
        assertFalse(DataManager.sharedInstance().appSettings.isSoundEnabled);

        main = openSettings(true);
        settings = main.getSupportFragmentManager().findFragmentByTag("7").getView();
        assertFalse(Start.find(settings, SwitchCompat.class).isChecked());
        assertEquals(1, (int) DataManager.sharedInstance().appSettings.coachingSoundType);
        assertEquals(0xFFFFFFFF, Start.findText(settings, "Bip").getCurrentTextColor());
        // Sound off also mutes the splash's intro video: volume 0 rather than 1.
        assertEquals(0f, introVolume(), 0);

        // sound on again: the next start's intro video plays with sound
        ((View) Start.find(settings, SwitchCompat.class).getParent()).performClick();
        // The switch is flipped without reopening settings, so only the restart carries the new
        // value to a fresh splash.
        Start.restart();
        assertEquals(1f, introVolume(), 0);
    }

    /** The volume that the splash gives its intro video's player once the video shows. */
    private static float introVolume() {
        Context app = RuntimeEnvironment.getApplication();
        // A new splash built from the launcher intent reads the stored setting itself.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        MediaPlayer player = new MediaPlayer();
        // Nothing plays media here, so the prepare and first-frame callbacks are fired by hand;
        // the volume is read only after rendering starts.
        shadowOf((VideoView) splash.findViewById(R.id.splash_video_view)).getOnPreparedListener().onPrepared(player);
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        // The left channel stands for both; only 0 or 1 is expected.
        return shadowOf(player).getLeftVolume();
    }
}
