/*
 * Checks the start path through Start.launch(): the splash screen comes first, then the main
 * screen with a shown, non-empty plan list, and on a first run the level screen opened after it.
 */
package com.alsavio.fitnessfamily;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.alsavio.fitnessfamily.ActivitiesAndFragments.LevelsSelectionActivity;
import com.alsavio.fitnessfamily.ActivitiesAndFragments.MainActivity;
import com.alsavio.fitnessfamily.ActivitiesAndFragments.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start reaches the main screen with the plan list; a first run asks for a level. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startReachesThePlanAndAsksForALevelOnFirstRun() throws Exception {
        // The list holds the screens in the order they came to the front, so indexes 0, 1 and 2
        // depend on that order.
        List<Activity> screens = Start.launch();
        assertEquals(SplashScreenActivity.class, screens.get(0).getClass());
        Activity main = screens.get(1);
        assertEquals(MainActivity.class, main.getClass());
        RecyclerView plan = main.findViewById(R.id.scroller1);
        // isShown is true only when the list and all its parents are visible; a plan with no items
        // fails here too.
        assertTrue(plan.isShown() && plan.getAdapter().getItemCount() > 0);
        assertEquals(LevelsSelectionActivity.class, screens.get(2).getClass());
    }
}
