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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J14: the wins screen shows the badge of a badge day once that day is in the history. */
@RunWith(RobolectricTestRunner.class)
public class BadgesFragmentTest {

    @Test
    public void winsShowTheBadgeEarnedOnTheBadgeDay() throws Exception {
        Activity main = MainFragmentTest.startOnFirstLevel();
        MainFragmentTest.didIt(main, 0, HistoryFragmentTest.date(-2));
        MainFragmentTest.drawer(main, 1);
        assertTrue(main.findViewById(R.id.tv_badge_no_wins_yet).isShown());

        MainFragmentTest.drawer(main, 0);
        MainFragmentTest.didIt(main, 2, HistoryFragmentTest.date(-1));
        MainFragmentTest.drawer(main, 1);
        GridView badges = main.findViewById(R.id.gv_box_badge_grid);
        assertEquals(1, badges.getChildCount());
        badges.getChildAt(0).performClick();
        MainFragmentTest.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BadgeViewDialog && dialog.isShowing());
        String text = ((TextView) dialog.findViewById(R.id.tv_dialog_sharing)).getText().toString();
        assertTrue(text, text.endsWith("You earned the First Pull Badge"));
    }
}
