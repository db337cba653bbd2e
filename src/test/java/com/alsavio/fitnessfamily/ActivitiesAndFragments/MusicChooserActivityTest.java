/*
 * Sets up a package manager in which one activity, in a made-up package, both plays audio files
 * and appears in the launcher. Calling MusicChooserActivity.startMusicApp from a plain activity
 * should start the chooser screen, and setting that screen up should in turn start the player's
 * package.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** With no music app, the chooser opens the one installed audio player. */
@RunWith(RobolectricTestRunner.class)
public class MusicChooserActivityTest {

    @Test
    public void withoutAMusicAppTheAudioPlayerIsOpened() {
        // With checkActivities on, starting an intent that nothing resolves throws, so each
        // started activity has to match a registered component.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName player = new ComponentName("org.example.player", "org.example.player.Main");
        IntentFilter plays = new IntentFilter(Intent.ACTION_VIEW);
        plays.addDataScheme("file");
        try {
            plays.addDataType("audio/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // The checked MalformedMimeTypeException is wrapped, so the test method needs no
            // throws clause.
            throw new AssertionError(e);
        }
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The activity is registered first, and both intent filters are then attached to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(player);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(player, plays);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(player, launcher);

        // A bare Activity is enough as the caller of startMusicApp.
        Activity workout = Robolectric.buildActivity(Activity.class).setup().get();
        MusicChooserActivity.startMusicApp(workout);
        Intent chooser = shadowOf(workout).getNextStartedActivity();
        assertEquals(MusicChooserActivity.class.getName(), chooser.getComponent().getClassName());
        // The chooser intent is handed to the new screen, so the screen starts as startMusicApp
        // asked.
        Activity screen = Robolectric.buildActivity(MusicChooserActivity.class, chooser).setup().get();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals("org.example.player", opened.getComponent().getPackageName());
    }
}
