/*
 * Handles a finished purchase: if it is the remove-ads product, it stores the ads-removed flag and
 * notifies AdHelper.
 */
package com.alsavio.fitnessfamily.Helpers;

public class InAppUtils {

    public static void handlePurchase(String productID) {
        // Both conditions must hold; any other product id, or a false isAdsDisabled(), leaves the
        // preference unchanged.
        if (FitnessUtils.isAdsDisabled() && FitnessConsts.REMOVE_ADS_PURCHASE_KEY.equals(productID)) {
            FitnessUtils.writeToPreference(FitnessConsts.ADS_REMOVED_PREF_KEY, true);

            //
            // RESET AN AD IF NEEDED
            //
            AdHelper.notifyOnRemoval();
        }
    }

}
