package com.nortedex.configurationfetcher;

import android.app.Activity;
import android.content.Intent;

import com.alsavio.fitnessfamily.ActivitiesAndFragments.MainActivity;
import com.alsavio.fitnessfamily.Managers.RateUs.LocalRateUsManagerHelper;
import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.Start;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.FeedServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Remote settings fetched at the start from the local settings server (here through a redirect), cached, and defaults without it. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationFetcherTest {

    private static String host;

    @BeforeClass
    public static void serve() throws Exception {
        // The returned base must end with a slash, since file names are appended to it directly.
        host = FeedServer.start();
    }

    @AfterClass
    public static void stopServing() {
        FeedServer.stop();
    }

    /** The process ends with the test: the in-memory settings and feed go with it. */
    @After
    public void endProcess() throws Exception {
        // Each test starts with empty singletons and the served settings URL, unless the test sets
        // its own.
        Start.endProcess();
        System.setProperty("configuration.url", host + "CSInfrastructureSettings.plist");
    }

    @Test
    public void defaultsApplyWhenTheServerIsUnreachable() throws Exception {
        // Nothing answers on port 1 of the loopback address, so the fetch fails at once.
        System.setProperty("configuration.url", "http://127.0.0.1:1/CSInfrastructureSettings.plist");
        MainActivity main = (MainActivity) Start.launch().get(1);
        // 5, 30 and the example page are the values used when no settings were ever fetched.
        assertEquals(5, new LocalRateUsManagerHelper().getNumCyclesBeforeAskingForRatingNewCustomers());
        assertEquals(30, new LocalRateUsManagerHelper().getRateUsDontShowDaysLimit());
        assertEquals("https://www.facebook.com/example.apps", joinTheCommunity(main));
    }

    @Test
    public void settingsReachedThroughARedirectAreCachedForAnOfflineStart() throws Exception {
        System.setProperty("configuration.url", host + "moved/CSInfrastructureSettings.plist");
        Start.launch();
        // 3 differs from the default 5, so the settings file was reached through the redirect.
        assertEquals(3, new LocalRateUsManagerHelper().getNumCyclesBeforeAskingForRatingNewCustomers());

        // the program starts again without the server
        System.setProperty("configuration.url", "http://127.0.0.1:1/CSInfrastructureSettings.plist");
        // The restart clears the settings in memory and the server is unreachable, so 3, 20 and
        // the served page can only come from the cache.
        Start.restart();
        MainActivity main = (MainActivity) Start.launch().get(1);
        assertEquals(3, new LocalRateUsManagerHelper().getNumCyclesBeforeAskingForRatingNewCustomers());
        assertEquals(20, new LocalRateUsManagerHelper().getRateUsDontShowDaysLimit());
        assertEquals("https://www.facebook.com/served.page", joinTheCommunity(main));
    }

    /** The drawer's "join the community" row, with no Facebook app installed: the page opens in the browser. */
    private static String joinTheCommunity(Activity main) {
        Start.drawerItem(main, R.id.drawer_item_facebook);
        // The intent is consumed here. A tap that starts nothing makes the next line throw a
        // NullPointerException.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        return started.getDataString();
    }
}
