/*
 * Checks the wins screen. After only day 0 is logged, the screen shows its empty label. After day
 * 2 is also logged, it shows exactly one badge, and tapping that badge opens a BadgeViewDialog
 * whose sharing text names the badge earned.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.app.Activity;
import android.app.Dialog;
import android.widget.GridView;
import android.widget.TextView;

import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.Views.BadgeViewDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.alsavio.fitnessfamily.Start.didIt;
import static com.alsavio.fitnessfamily.Start.drawer;
import static com.alsavio.fitnessfamily.Start.idle;
import static com.alsavio.fitnessfamily.Start.startOnFirstLevel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The wins screen shows the badge of a badge day once that day is in the history. */
@RunWith(RobolectricTestRunner.class)
public class BadgesFragmentTest {

    @Test
    public void winsShowTheBadgeEarnedOnTheBadgeDay() throws Exception {
        Activity main = startOnFirstLevel();
        didIt(main, 0, -2);
        drawer(main, 1);
        // Logging day 0 alone earns nothing, so the empty-state label is what shows.
        assertTrue(main.findViewById(R.id.tv_badge_no_wins_yet).isShown());

        // The test goes back to the plan before logging day 2 a day ago; reopening the wins then
        // gives a single badge cell.
        drawer(main, 0);
        didIt(main, 2, -1);
        drawer(main, 1);
        GridView badges = main.findViewById(R.id.gv_box_badge_grid);
        assertEquals(1, badges.getChildCount());
        badges.getChildAt(0).performClick();
        // The queued work is idled before the latest dialog is fetched, so the dialog found is the
        // one the click opened.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BadgeViewDialog && dialog.isShowing());
        String text = ((TextView) dialog.findViewById(R.id.tv_dialog_sharing)).getText().toString();
        // The text is passed as the failure message, so a mismatch prints what the dialog actually
        // showed.
        assertTrue(text, text.endsWith("You earned the First Pull Badge"));
    }
}
