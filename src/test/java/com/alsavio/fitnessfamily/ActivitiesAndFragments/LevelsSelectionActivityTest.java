/*
 * On a first run, the level selection screen is the third entry Start.launch returns, after the
 * main screen. Back without a choice keeps it open and shows a toast. GO on the middle level
 * finishes it. Once the main screen is driven back to the front, its plan shows that level's
 * weeks, with the first week at position 1, after the previous-level cell.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.Start;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** On a first run the level must be chosen; the chosen level's plan follows. */
@RunWith(RobolectricTestRunner.class)
public class LevelsSelectionActivityTest {

    @Test
    public void backWithoutAChoiceAsksForALevelAndTheChosenLevelsPlanFollows() throws Exception {
        List<Activity> screens = Start.launch();
        Activity main = screens.get(1);
        Activity levels = screens.get(2);
        // The middle choice on offer is Intermediate.
        assertEquals("Intermediate", ((TextView) levels.findViewById(R.id.tv_levelSelectVC_middleTitle)).getText().toString());

        // Back is sent as a down and up key pair, as a real key press would send it.
        levels.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        levels.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("Please select a level", ShadowToast.getTextOfLatestToast());
        // Without a chosen level, the screen stays open.
        assertFalse(levels.isFinishing());

        levels.findViewById(R.id.tv_levelSelectVC_middleGoButton).performClick();
        assertTrue(levels.isFinishing());
        // the device brings the main screen back to the front
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        // Pause, stop, restart, start and resume replay the calls an activity receives when it
        // comes back to the front.
        device.callActivityOnPause(main);
        device.callActivityOnStop(main);
        device.callActivityOnRestart(main);
        device.callActivityOnStart(main);
        device.callActivityOnResume(main);
        // One second of clock time is idled, so delayed work posted to the main looper runs before
        // the plan is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("4-8 PULLUPS", ((TextView) main.findViewById(R.id.tv_toolbar_title)).getText().toString());
        assertEquals("[Previous level, W9, W10, W11, W12, Go Pro, Next level]", MainFragmentTest.cells(main));
        // Position 1 is W9, the level's first week, right after the previous-level cell.
        assertEquals(1, ((MainFragment.MainScrollerAdapter) ((android.support.v7.widget.RecyclerView) main.findViewById(R.id.scroller1)).getAdapter()).getCurrentPosition());
    }
}
