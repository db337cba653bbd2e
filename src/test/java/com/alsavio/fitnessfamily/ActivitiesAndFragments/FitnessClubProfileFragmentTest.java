/*
 * Drives the profile screen, which is reached from the settings. Gender is picked from a list
 * dialog and age from a date picker. Weight and height come from a two-wheel picker with a
 * metric/imperial switch. After the values are set in imperial units, the stored user holds them
 * in kilograms and centimetres, and a restart shows the same texts again. Switching the height
 * picker back to metric then gives the stored height rounded to the half centimetre.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.Start;
import com.nortedex.usermanager.model.usermanager.LocalF22User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The profile, reached from the settings: gender, age, weight and height in both units, kept after a restart. */
@RunWith(RobolectricTestRunner.class)
public class FitnessClubProfileFragmentTest {

    /**
     * Opens the settings, optionally after a restart, and clicks the row that holds the "Profile"
     * label. It checks the toolbar title, then hands back the profile list.
     */
    private static ListView openProfile(boolean restart) throws Exception {
        MainActivity main = SettingsFragmentTest.openSettings(restart);
        // The settings fragment is looked up by the tag "7", and its view is searched for the
        // Profile label.
        View settings = main.getSupportFragmentManager().findFragmentByTag("7").getView();
        ((View) Start.findText(settings, "Profile").getParent()).performClick();
        // The main looper is run so that the navigation the click posted has happened before the
        // title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PROFILE", ((TextView) main.findViewById(R.id.tv_toolbar_title)).getText().toString());
        return (ListView) main.findViewById(com.nortedex.usermanager.R.id.profile_listView);
    }

    /** The value cell of a profile row (0 gender, 1 age, 2 weight, 3 height), the list header before them. */
    private static TextView value(ListView list, int row) {
        ListAdapter adapter = list.getAdapter();
        // A fresh row view is built on each call, so the text always reflects the value stored at
        // that moment.
        return (TextView) adapter.getView(row + 1, null, list).findViewById(com.nortedex.usermanager.R.id.profile_row_set_tv);
    }

    /**
     * When imperial is true, the English radio button is checked before the wheels are set, so the
     * two values are read in pounds or in feet and inches. OK applies both wheels.
     */
    private static void pick(int left, int right, boolean imperial) {
        Dialog picker = ShadowDialog.getLatestDialog();
        if (imperial) {
            ((RadioButton) picker.findViewById(com.nortedex.usermanager.R.id.picker_dialog_radio_button_english)).setChecked(true);
        }
        ((NumberPicker) picker.findViewById(com.nortedex.usermanager.R.id.picker_dialog_np_left)).setValue(left);
        ((NumberPicker) picker.findViewById(com.nortedex.usermanager.R.id.picker_dialog_np_right)).setValue(right);
        picker.findViewById(com.nortedex.usermanager.R.id.picker_dialog_btn_ok).performClick();
    }

    @Test
    public void profileValuesAreSetInBothUnitsAndKeptAfterARestart() throws Exception {
        ListView list = openProfile(false);
        value(list, 0).performClick();
        // Item 1 of the gender list is Female.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("Female", value(list, 0).getText().toString());

        value(list, 1).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // A birth date of 1 January thirty years ago makes the age read 30 on any day of the year
        // the test runs.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 30;
        date.getDatePicker().updateDate(year, 0, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("30", value(list, 1).getText().toString());

        // 160.5 lbs, then 5 ft 11 in (foot index 2 is 5 ft)
        value(list, 2).performClick();
        // 160 on the left wheel and index 1 on the right wheel give 160.5 lbs.
        pick(160, 1, true);
        value(list, 3).performClick();
        pick(2, 11, true);
        // The weight is stored in kilograms and unrounded: 160.5 × 0.45359237 = 72.80.
        assertEquals(72.8, LocalF22User.get().getUserWeight(), 0.01);
        // 5 ft 11 in is 71 in, and 71 × 2.54 = 180.34 cm, stored unrounded.
        assertEquals(180.34, LocalF22User.get().getUserHeight(), 0.01);

        list = openProfile(true);
        assertEquals("Female", value(list, 0).getText().toString());
        assertEquals("30", value(list, 1).getText().toString());
        // 72.80 kg converts back to 160.5 lbs, so the imperial display survives the restart.
        assertEquals("160.5 lbs", value(list, 2).getText().toString());
        // 180.34 / 2.54 = 71 in, which splits into 5 ft and 11 in.
        assertEquals("5 ft 11 in", value(list, 3).getText().toString());

        // back to metric: the pickers open in the imperial values and convert them
        value(list, 3).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((RadioButton) picker.findViewById(com.nortedex.usermanager.R.id.picker_dialog_radio_button_metric)).setChecked(true);
        // The stored 180.34 cm appears as 180 on the metric left wheel.
        assertEquals(180, ((NumberPicker) picker.findViewById(com.nortedex.usermanager.R.id.picker_dialog_np_left)).getValue());
        picker.findViewById(com.nortedex.usermanager.R.id.picker_dialog_btn_ok).performClick();
        // 180.34 rounded to the half gives this text: 180.34 × 2 = 360.68, which rounds to 361,
        // and halved that is 180.5.
        assertEquals("180.5 cm", value(list, 3).getText().toString());
    }
}
