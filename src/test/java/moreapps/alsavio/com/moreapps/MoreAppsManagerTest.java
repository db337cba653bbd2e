package moreapps.alsavio.com.moreapps;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.alsavio.fitnessfamily.ActivitiesAndFragments.MainActivity;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.Start;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import moreapps.alsavio.com.moreapps.Views.MoreAppsScrollView;
import server.FeedServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The more-apps feed from the local server, its screen reached from the drawer, and the badge counter. */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsManagerTest {

    /**
     * One local feed server for the whole class; endProcess restarts it after each test.
     */
    @BeforeClass
    public static void serve() throws Exception {
        FeedServer.start();
    }

    @AfterClass
    public static void stopServing() {
        FeedServer.stop();
    }

    /** The process ends with the test: the in-memory feed and settings go with it. */
    @After
    public void endProcess() throws Exception {
        // Serves the default feed again for the next test, undoing a test's switch to the new one.
        Start.endProcess();
        FeedServer.serve("android_moreapps.plist", "android_moreapps.plist");
        FeedServer.start();
    }

    @Test
    public void feedIsCachedForADayAndSortedForThisApp() throws Exception {
        Start.launch();
        // the program starts again the same day, without the server
        System.setProperty("moreapps.host", "http://127.0.0.1:1/");
        Start.restart();
        Start.launch();
        // Within the day the kept feed is used, sorted for this app: AppTwo ahead of AppOne.
        assertEquals(Arrays.asList("AppTwo", "AppOne"), ids());

        // and again a day later, still without the server: the kept feed is shown
        FitnessUtils.getSharedPreferences().edit().putLong("LastDateMoreAppsDataUpdatedAt", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).commit();
        Start.restart();
        Start.launch();
        assertEquals(Arrays.asList("AppTwo", "AppOne"), ids());
    }

    private static List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (MoreAppsItem item : MoreAppsManager.sharedInstance().getListOfMoreAppsItemsForBundleID()) {
            ids.add(item.getAppID());
        }
        return ids;
    }

    @Test
    public void newAppsRaiseTheBadgeThatOpeningMoreAppsClears() throws Exception {
        List<Activity> screens = Start.launch();
        // a first run shows no badge for the apps already in the feed; the user picks a level
        assertEquals(0, MoreAppsManager.sharedInstance().createMoreAppsItemArrayWithBadgesForDisplay().size());
        Start.chooseFirstLevel(screens);

        // a day later the feed has a new app and a raised counter; the program starts again
        FeedServer.serve("android_moreapps.plist", "android_moreapps_new.plist");
        // Two days back (172,800,000 ms) puts the last update past the one-day cache, so this
        // launch fetches the new feed.
        FitnessUtils.getSharedPreferences().edit().putLong("LastDateMoreAppsDataUpdatedAt", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).commit();
        Start.restart();
        MainActivity main = (MainActivity) Start.launch().get(1);

        View toolbarBadge = main.findViewById(R.id.toolbar_more_app_badge);
        // Up to 300 rounds of 100 ms looper time (30 s) plus a 20 ms sleep, giving other threads
        // time to finish work the looper then runs.
        for (int i = 0; i < 300 && toolbarBadge.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, toolbarBadge.getVisibility());
        assertEquals("2", ((android.widget.TextView) toolbarBadge).getText().toString());

        Start.drawer(main, 5);

        ViewPager pager = main.findViewById(R.id.more_app_pager);
        assertEquals(3, pager.getAdapter().getCount());
        MoreAppsFragment.MoreAppsScrollerAdapter cells = (MoreAppsFragment.MoreAppsScrollerAdapter) ((MoreAppsScrollView) main.findViewById(R.id.more_app_pager_indicator)).getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < cells.getItemCount(); i++) {
            ids.add(cells.getItem(i).getAppID());
        }
        // The new app is listed first, ahead of the two already known.
        assertEquals(Arrays.asList("AppThree", "AppTwo", "AppOne"), ids);
        assertEquals(View.GONE, toolbarBadge.getVisibility());
        assertTrue(main.shouldBadgeBeHidden());
        assertEquals(1, MoreAppsManager.sharedInstance().createMoreAppsItemArrayWithBadgesForDisplay().size());
    }
}
