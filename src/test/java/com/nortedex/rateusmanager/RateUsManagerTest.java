package com.nortedex.rateusmanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Managers.RateUs.LocalRateUsManagerHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * RateUsManager's cycle rules (ramp-up, then new or existing customers) and its don't-show rules,
 * with the app's helper set to distinct numbers: ramp-up 2, new 3, existing 4, don't show twice,
 * 20 days apart.
 */
@RunWith(RobolectricTestRunner.class)
public class RateUsManagerTest {

    private RateUsManager manager;
    private Activity activity;
    private Dialog shown;

    @Before
    public void setUp() {
        // Cleared before init and again after each test, so each test gets a manager built on its
        // own helper.
        RateUsManager.INSTANCE = null;
        RateUsManager.init(new LocalRateUsManagerHelper() {
            @Override
            public int getNumCyclesRampUpForNewUsers() {
                return 2;
            }

            @Override
            public int getNumCyclesBeforeAskingForRatingNewCustomers() {
                return 3;
            }

            @Override
            public int getNumCyclesBeforeAskingForRatingExistingCustomers() {
                return 4;
            }

            @Override
            public int getRateUsDontShowCounter() {
                return 2;
            }

            @Override
            public int getRateUsDontShowDaysLimit() {
                return 20;
            }
        });
        manager = RateUsManager.sharedInstance();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void restoreTheAppsHelper() {
        // Puts the app's helper back so later tests in the same run see its numbers.
        RateUsManager.INSTANCE = null;
        RateUsManager.init(new LocalRateUsManagerHelper());
    }

    /** Runs cycles until the dialog shows (kept in shown); returns how many it took (0 if not within 10). */
    private int cyclesToDialog() {
        // Ten is well above the largest count here (4), so 0 means the dialog is held, not just
        // late.
        for (int cycle = 1; cycle <= 10; cycle++) {
            shown = manager.alertRateUs(activity);
            if (shown != null) {
                return cycle;
            }
        }
        return 0;
    }


    @Test
    public void dialogComesAfterTheRampUpThenTheNewOrExistingCustomersCycles() {
        // Two ramp-up cycles, then three per dialog while the user has rated no version.
        assertEquals(2, cyclesToDialog());
        assertEquals(3, cyclesToDialog());
        assertEquals(3, cyclesToDialog());
        // rated an older version: an existing customer
        manager.setLastRatedVersionNumber(52);
        assertEquals(4, cyclesToDialog());
        // rated this version: never again
        manager.setLastRatedVersionNumber(53);
        assertEquals(0, cyclesToDialog());
    }

    @Test
    public void closeAndFeedbackHoldTheDialogForTheDaysLimitUpToTheCounter() {
        assertEquals(2, cyclesToDialog());
        // Close counts one "don't show" and holds the dialog for the 20-day limit.
        shown.findViewById(R.id.btn_close).performClick();
        assertEquals(1, manager.getDontShowCounter());
        assertEquals(0, cyclesToDialog());

        // 21 days later it may show again; feedback opens the mail and counts as a second "don't show"
        manager.setLastDontShowDate(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(21));
        // (the held cycles did not count)
        assertEquals(3, cyclesToDialog());
        shown.findViewById(R.id.btn_feedback).performClick();
        // Runs the main-thread work the click posted, so the mail intent has been started before
        // it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(2, manager.getDontShowCounter());

        // the counter reached its limit: no dialog even after the days limit
        manager.setLastDontShowDate(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(40));
        assertEquals(0, cyclesToDialog());
    }
}
