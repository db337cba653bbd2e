/*
 * Exercises the plan screen: the scroller of week cells, and centring a cell to show either its
 * workout details or the level-change panel. It covers moving to the next level, keeping the same
 * day after a visit to the history, and, with the paid-user preference set, seeing every week plus
 * a finish-line cell. A second test logs a day as done yesterday and checks the stored record and
 * its done mark after a restart. A third test checks that the motivation button shows only on a
 * week's first day. The helpers cells and texts turn the adapter and the dialog views into
 * strings.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsavio.fitnessfamily.DataModel.HistoryData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.Start;
import com.alsavio.fitnessfamily.Views.DialogMotivate;
import com.alsavio.fitnessfamily.Views.WorkoutDetailsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.alsavio.fitnessfamily.Start.centre;
import static com.alsavio.fitnessfamily.Start.didIt;
import static com.alsavio.fitnessfamily.Start.drawer;
import static com.alsavio.fitnessfamily.Start.idle;
import static com.alsavio.fitnessfamily.Start.startOnFirstLevel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Browsing the plan, "did it" and the motivation popup. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    @Test
    public void browseThePlanItsDaysAndLevels() throws Exception {
        Activity main = startOnFirstLevel();
        // The first level lists weeks 0 to 3, then the Go Pro and next-level cells, which print
        // through String.valueOf.
        assertEquals("[W0, W1, W2, W3, Go Pro, Next level]", cells(main));
        centre(main, 2);
        WorkoutDetailsView details = main.findViewById(R.id.detailsView);
        assertEquals(2, details.workout.workoutID.intValue());
        // Workout 2's details hold five bars, one for each entry of vBarsArr.
        assertEquals(5, details.vBarsArr.size());

        // the next-level cell offers the level; its GO shows that level's plan
        centre(main, 5);
        // Centring a cell that is not a workout hides the details view.
        assertFalse(details.isShown());
        TextView bottom = main.findViewById(R.id.tv_change_level_bottom_label);
        assertEquals("4-8 pullups", bottom.getText().toString());
        main.findViewById(R.id.tv_change_level_go).performClick();
        idle();
        // The next level opens with a previous-level cell and holds weeks 9 to 12.
        assertEquals("[Previous level, W9, W10, W11, W12, Go Pro, Next level]", cells(main));
        assertEquals("4-8 PULLUPS", ((TextView) main.findViewById(R.id.tv_toolbar_title)).getText().toString());
        centre(main, 2);
        // Position 0 is now the previous-level cell and position 1 is W9, so position 2 is W10.
        assertEquals(10, details.workout.workoutID.intValue());

        // back from another screen the same day is centred
        drawer(main, 2);
        drawer(main, 0);
        // The details view is looked up again after the drawer round trip rather than reused from
        // before.
        details = main.findViewById(R.id.detailsView);
        assertEquals(10, details.workout.workoutID.intValue());

        // a paid user (state set by the test: the store stand-in answers unpaid) sees every day and the finish line
        FitnessUtils.writeToPreference("fitness.old.version.key", true);
        // Position 0 here is the previous-level cell, so GO returns to the first level, which now
        // lists weeks 0 to 8.
        centre(main, 0);
        main.findViewById(R.id.tv_change_level_go).performClick();
        idle();
        assertEquals("[W0, W1, W2, W3, W4, W5, W6, W7, W8, Next level, Finish line]", cells(main));
    }

    @Test
    public void didItLogsTheDayOnThePickedDateAndKeepsItAfterARestart() throws Exception {
        Activity main = startOnFirstLevel();
        // Workout 1 is logged as done one day ago.
        didIt(main, 1, -1);

        List<HistoryData> history = DataManager.sharedInstance().getHistoryArray();
        assertEquals(1, history.size());
        assertEquals(1, history.get(0).workoutID);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        Calendar logged = Calendar.getInstance();
        logged.setTime(history.get(0).completionDate);
        assertEquals(yesterday.get(Calendar.DAY_OF_YEAR), logged.get(Calendar.DAY_OF_YEAR));

        Start.restart();
        List<Activity> screens = Start.launch();
        // Only two screens come up after the restart, so the level is not asked for again.
        assertEquals(2, screens.size());
        main = screens.get(1);
        assertEquals(1, DataManager.sharedInstance().getHistoryArray().size());
        RecyclerView plan = main.findViewById(R.id.scroller1);
        // Position 1, W1, carries the done mark, while position 0, W0, does not.
        assertTrue(plan.getLayoutManager().findViewByPosition(1).findViewById(R.id.v_row_main_scroller_activity_status).isShown());
        assertFalse(plan.getLayoutManager().findViewByPosition(0).findViewById(R.id.v_row_main_scroller_activity_status).isShown());
    }

    @Test
    public void motivateMeShowsTheWeeksMessageOnItsFirstDayOnly() throws Exception {
        Activity main = startOnFirstLevel();
        // Centring W3 shows the motivate button, and its dialog speaks of week 2.
        centre(main, 3);
        View motivate = main.findViewById(R.id.tv_main_fragment_inspiration);
        assertTrue(motivate.isShown());
        motivate.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DialogMotivate && dialog.isShowing());
        // texts gathers the text of every TextView in the dialog's decor view, one per line.
        String text = texts(dialog.getWindow().getDecorView());
        assertTrue(text, text.contains("WEEK 2") && text.contains("Your grip is getting stronger"));

        centre(main, 2);
        // The same button is hidden on W2.
        assertFalse(motivate.isShown());
    }

    static String cells(Activity main) {
        // Cells are listed in adapter order, including any that are not on screen: workouts as W
        // plus their ID, other items through String.valueOf.
        RecyclerView plan = main.findViewById(R.id.scroller1);
        MainFragment.MainScrollerAdapter adapter = (MainFragment.MainScrollerAdapter) plan.getAdapter();
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            cells.add(item instanceof WorkoutInfo ? "W" + ((WorkoutInfo) item).workoutID : String.valueOf(item));
        }
        return cells.toString();
    }

    static String texts(View view) {
        // A TextView ends the descent with its own text and a newline; other leaf views give an
        // empty string.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            // A ViewGroup's children are visited depth-first, in child order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
