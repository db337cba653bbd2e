package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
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
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23: the right drawer lists the installed family apps first, then the others; a row opens the app or its store page. */
@RunWith(RobolectricTestRunner.class)
public class AppSwitchFragmentTest {

    /** A family app installed on the device, with its launcher activity. */
    static void install(String bundleID) {
        Context app = RuntimeEnvironment.getApplication();
        String name = "com.alsavio.fitnessfamily." + bundleID;
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = name;
        launcher.activityInfo.name = name + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(name), launcher);
    }

    @Test
    public void appSwitcherListsInstalledAppsFirstAndOpensTheAppOrItsStorePage() throws Exception {
        install("SquatsPro");
        List<Activity> screens = Start.launch();
        MainActivity main = (MainActivity) screens.get(1);
        main.findViewById(R.id.iv_right_navigation_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) main.findViewById(R.id.app_switcher_list);
        ListAdapter adapter = list.getAdapter();
        // the nine other family apps, this one left out, the installed one on top
        assertEquals(9, adapter.getCount());
        View installed = adapter.getView(0, null, list);
        assertEquals("Squats Pro", ((TextView) installed.findViewById(R.id.app_switcher_row_app_name)).getText().toString());
        assertTrue(((RadioButton) installed.findViewById(R.id.app_switcher_row_app_installed)).isChecked());
        installed.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals("com.alsavio.fitnessfamily.SquatsPro", opened.getComponent().getPackageName());

        View other = adapter.getView(1, null, list);
        assertFalse(((RadioButton) other.findViewById(R.id.app_switcher_row_app_installed)).isChecked());
        other.performClick();
        assertEquals("market://details?id=com.alsavio.fitnessfamily.Run5K&referrer=utm_source%3DPullupsPro%26utm_campaign%3Dapp_switch",
                shadowOf(main).getNextStartedActivity().getDataString());
    }
}
