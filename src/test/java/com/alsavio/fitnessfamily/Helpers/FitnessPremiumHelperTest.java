package com.alsavio.fitnessfamily.Helpers;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.Start;
import com.alsavio.fitnessfamily.Views.MainScrollerList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A free user sees the unlocked days, the go-pro cell and ads; without the store nothing unlocks. */
@RunWith(RobolectricTestRunner.class)
public class FitnessPremiumHelperTest {

    @Test
    public void freeUserSeesUnlockedDaysGoProAndAdsAndAPurchaseWithoutTheStoreUnlocksNothing() throws Exception {
        Activity main = Start.startOnFirstLevel();
        MainScrollerList plan = (MainScrollerList) main.findViewById(R.id.scroller1);
        View banner = main.findViewById(R.id.mainFragment_ad_view);
        View removeAds = main.findViewById(R.id.fl_main_fragment_remove_ad);
        // 4 unlocked days, then the go-pro cell and the next level
        assertEquals(6, plan.getAdapter().getItemCount());
        // A free user's banner holds exactly one ad view.
        assertTrue(banner.isShown() && ((ViewGroup) banner).getChildCount() == 1);
        assertTrue(removeAds.isShown());

        // Scrolling to the go-pro cell and idling lays it out, so its upgrade button exists.
        plan.setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        View upgrade = main.findViewById(R.id.go_pro_tv_upgrade);
        assertTrue(upgrade.isShown());
        // There is no billing store here, so the tap must unlock nothing.
        upgrade.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FitnessPremiumHelper.isPremium());
        assertTrue(banner.isShown());

        // the remove-ads purchase reported while not premium writes no paid flag and keeps the ads
        InAppUtils.handlePurchase(FitnessConsts.REMOVE_ADS_PURCHASE_KEY);
        // handlePurchase alone does not make the user premium.
        assertFalse(FitnessPremiumHelper.isPremium());
        // paid state set by the test: the ads-removed notice hides the banner and its button
        FitnessUtils.writeToPreference(FitnessConsts.ADS_REMOVED_PREF_KEY, true);
        // Only the notice is sent here; it must hide every view the flag now disables.
        AdHelper.notifyOnRemoval();
        assertFalse(banner.isShown());
        assertFalse(removeAds.isShown());
    }

    /** The old-version flag makes premium, the ads-removed flag disables ads; the locked sizes per app. */
    @Test
    public void premiumSourcesAndLockedDays() {
        assertFalse(FitnessPremiumHelper.isPremium());
        // Premium follows the old-version flag; the ads-removed flag only disables ads.
        FitnessUtils.writeToPreference("fitness.old.version.key", true);
        assertTrue(FitnessPremiumHelper.isPremium());
        FitnessUtils.writeToPreference("fitness.old.version.key", false);
        FitnessUtils.writeToPreference(FitnessConsts.ADS_REMOVED_PREF_KEY, true);
        assertTrue(FitnessUtils.isAdsDisabled());

        // Run21K locks 9. Every other name, unknown ones and null included, falls back to 4.
        assertEquals(9, FitnessPremiumHelper.getLockedSizeForBundleID("Run21K"));
        assertEquals(4, FitnessPremiumHelper.getLockedSizeForBundleID("PullupsPro"));
        assertEquals(4, FitnessPremiumHelper.getLockedSizeForBundleID("Unknown"));
        assertEquals(4, FitnessPremiumHelper.getLockedSizeForBundleID(null));
    }
}
