package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J25: the settings toggles are saved and are there again after a restart. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /** Starts the program and opens the settings from the drawer; returns the main screen. */
    static MainActivity openSettings(boolean restart) throws Exception {
        if (restart) {
            // a new process: the managers read everything back from storage
            Field instance = DataManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        List<Activity> screens = Start.launch();
        MainActivity main = (MainActivity) screens.get(1);
        main.findViewById(R.id.toolbar_menu_icon).performClick();
        main.findViewById(R.id.drawer_item_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void soundAndCoachingChoicesAreSavedAndSurviveARestart() throws Exception {
        MainActivity main = openSettings(false);
        View settings = main.getSupportFragmentManager().findFragmentByTag("7").getView();
        assertEquals(main.getString(R.string.title_settings), ((TextView) main.findViewById(R.id.tv_toolbar_title)).getText().toString());
        SwitchCompat sound = (SwitchCompat) find(settings, SwitchCompat.class, null);
        assertTrue(sound.isChecked());
        ((View) sound.getParent()).performClick();
        find(settings, TextView.class, "Bip").performClick();
        assertFalse(DataManager.sharedInstance().appSettings.isSoundEnabled);

        main = openSettings(true);
        settings = main.getSupportFragmentManager().findFragmentByTag("7").getView();
        assertFalse(((SwitchCompat) find(settings, SwitchCompat.class, null)).isChecked());
        assertEquals(1, (int) DataManager.sharedInstance().appSettings.coachingSoundType);
        assertEquals(0xFFFFFFFF, ((TextView) find(settings, TextView.class, "Bip")).getCurrentTextColor());
    }
}
