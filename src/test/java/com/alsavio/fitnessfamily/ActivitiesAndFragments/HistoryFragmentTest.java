/*
 * Covers the history screen, the third drawer entry. Records logged through the plan are listed
 * newest first. A long press asks for confirmation and then removes both the row and the stored
 * record. A row's share button starts the share category screen with that workout's rep count. A
 * second test saves a record while the empty history is open, brings the screen back through pause
 * and resume, and deletes that lone record down to an empty list and an empty store.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alsavio.fitnessfamily.DataModel.HistoryData;
import com.alsavio.fitnessfamily.Helpers.FitnessConsts;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.R;
import com.nortedex.f22share.activities.CategorySelectionActivity;
import com.nortedex.f22share.model.ParamsObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.alsavio.fitnessfamily.Start.didIt;
import static com.alsavio.fitnessfamily.Start.drawer;
import static com.alsavio.fitnessfamily.Start.find;
import static com.alsavio.fitnessfamily.Start.idle;
import static com.alsavio.fitnessfamily.Start.startOnFirstLevel;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The history lists the workouts newest first; a long press deletes one, a row shares. */
@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    @Test
    public void historyListsNewestFirstDeletesOnConfirmAndSharesARow() throws Exception {
        Activity main = startOnFirstLevel();
        // Workouts 1, 2 and 0 are logged 3, 1 and 2 days back, so sorted by date, newest first,
        // they read 2, 0, 1.
        didIt(main, 1, -3);
        didIt(main, 2, -1);
        didIt(main, 0, -2);

        drawer(main, 2);
        RecyclerView list = find(main.findViewById(R.id.container), RecyclerView.class);
        // The rows W1/D3, W1/D1 and W1/D2 are workouts 2, 0 and 1. The order follows the dates,
        // not the order of logging.
        assertEquals("[W1/D3, W1/D1, W1/D2]", rows(list));

        // Child 0 carries no date text, so child 2 is the second record: W1/D1, which is workout
        // 0.
        list.getChildAt(2).performLongClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete this record?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[W1/D3, W1/D2]", rows(list));
        List<Integer> kept = new ArrayList<>();
        for (HistoryData history : DataManager.sharedInstance().getHistoryArray()) {
            kept.add(history.workoutID);
        }
        // Workout 0 is gone from the stored history as well, not only from the list.
        assertEquals("[1, 2]", kept.toString());

        // After the deletion, child 2 is W1/D2, which is workout 1.
        list.getChildAt(2).findViewById(R.id.history_row_btn_share).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(CategorySelectionActivity.class.getName(), share.getComponent().getClassName());
        // the W1/D2 workout: 2+2+1+1+2 pullups
        ParamsObject params = share.getParcelableExtra("com.nortedex.f22share.EXTRA_PARAMS_OBJECT");
        assertEquals(8, params.getReps());
    }

    @Test
    public void theOnlyRecordSavedWhileTheEmptyHistoryWasOpenIsDeleted() throws Exception {
        Activity main = startOnFirstLevel();
        drawer(main, 2);
        // a workout ends on its own screen meanwhile, then the history comes back to the front
        DataManager data = DataManager.sharedInstance();
        // A record for workout 1 is made pending and saved directly through the data manager, away
        // from the history screen.
        data.setPendingHistory(new HistoryData(data.getWorkoutInfoByWorkoutID(1, FitnessConsts.BUNDLE_ID), null));
        data.savePendingHistory(main);
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        // Pausing and then resuming lets the open list pick up the record saved meanwhile, which
        // then shows as W1/D2.
        device.callActivityOnPause(main);
        device.callActivityOnResume(main);
        idle();
        RecyclerView list = find(main.findViewById(R.id.container), RecyclerView.class);
        assertEquals("[W1/D2]", rows(list));

        // Child 1 is the only record, since child 0 is the row without a date.
        list.getChildAt(1).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[]", rows(list));
        // The deletion empties the stored history as well as the list.
        assertEquals(0, data.getHistoryArray().size());
    }

    /** The week/day part of each record row's date text, top to bottom. */
    static String rows(RecyclerView list) {
        // Children without a date view are skipped. The part of the text before " - " is kept, for
        // example "W1/D2". Only children the RecyclerView currently holds are read.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView date = list.getChildAt(i).findViewById(R.id.history_row_tv_workout_date);
            if (date != null) {
                rows.add(date.getText().toString().split(" - ")[0]);
            }
        }
        return rows.toString();
    }
}
