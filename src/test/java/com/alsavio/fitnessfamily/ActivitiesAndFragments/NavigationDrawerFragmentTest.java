/*
 * Checks, under Robolectric, which view link the drawer's community row starts as the installed
 * packages change: first with no such app, then with one at versionCode 3002850, then with one
 * just below it. Each click's intent is taken from the activity shadow's queue of started
 * activities, so the three checks must run in this order on one activity, each reading the intent
 * of the click just before it.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** "Join the community" opens the page in the Facebook app when it is installed, else on the web. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerFragmentTest {

    @Test
    public void joinCommunityOpensTheFacebookAppWhenInstalledElseTheWebPage() throws Exception {
        // Element 1 of what Start.launch returns is used as the main screen for every click below.
        Activity main = Start.launch().get(1);
        Start.drawerItem(main, R.id.drawer_item_facebook);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.facebook.com/example.apps", web.getDataString());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.versionCode = 3002850;
        shadowOf(main.getPackageManager()).installPackage(facebook);
        // From here on the row is clicked directly on the main activity's view, not through
        // Start.drawerItem.
        main.findViewById(R.id.drawer_item_facebook).performClick();
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/example.apps", shadowOf(main).getNextStartedActivity().getDataString());

        // an old Facebook app gets the page link
        facebook.versionCode = 3002849;
        // Installing again under the same package name swaps in versionCode 3002849, so the
        // boundary sits between the two values: 3002850 gets the facewebmodal link and 3002849
        // gets the page link.
        shadowOf(main.getPackageManager()).installPackage(facebook);
        main.findViewById(R.id.drawer_item_facebook).performClick();
        assertEquals("fb://page/100000000000000", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
