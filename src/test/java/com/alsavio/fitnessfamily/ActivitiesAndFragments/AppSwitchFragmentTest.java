/*
 * Checks the app-switcher drawer from start to end. One sibling app is marked installed before
 * launch, and the right navigation button then opens the drawer. The test reads the list adapter's
 * rows and clicks them: the installed row should start that app by its package, and a row that is
 * not installed should start a market URI whose referrer names this app as the source of the
 * switch.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The right drawer lists the installed family apps first, then the others; a row opens the app or its store page. */
@RunWith(RobolectricTestRunner.class)
public class AppSwitchFragmentTest {

    @Test
    public void appSwitcherListsInstalledAppsFirstAndOpensTheAppOrItsStorePage() throws Exception {
        // The install is set up before the launch, so it is already in place when the drawer list
        // is read.
        Start.install("SquatsPro");
        MainActivity main = (MainActivity) Start.launch().get(1);
        main.findViewById(R.id.iv_right_navigation_btn).performClick();
        Start.idle();

        ListView list = (ListView) main.findViewById(R.id.app_switcher_list);
        ListAdapter adapter = list.getAdapter();
        // the nine other family apps, this one left out, the installed one on top
        assertEquals(9, adapter.getCount());
        // Rows are built straight from the adapter with a null convertView, so the checks do not
        // depend on what the ListView has laid out.
        View installed = adapter.getView(0, null, list);
        assertEquals("Squats Pro", ((TextView) installed.findViewById(R.id.app_switcher_row_app_name)).getText().toString());
        assertTrue(((RadioButton) installed.findViewById(R.id.app_switcher_row_app_installed)).isChecked());
        installed.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("com.alsavio.fitnessfamily.SquatsPro", opened.getComponent().getPackageName());

        View other = adapter.getView(1, null, list);
        assertFalse(((RadioButton) other.findViewById(R.id.app_switcher_row_app_installed)).isChecked());
        other.performClick();
        // The referrer is percent-encoded inside the query: %3D and %26 are = and &, so it carries
        // utm_source=PullupsPro&utm_campaign=app_switch.
        assertEquals("market://details?id=com.alsavio.fitnessfamily.Run5K&referrer=utm_source%3DPullupsPro%26utm_campaign%3Dapp_switch",
                shadowOf(main).getNextStartedActivity().getDataString());
    }
}
