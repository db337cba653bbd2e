package com.nortedex.rateusmanager.interfaces;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.nortedex.rateusmanager.RateUsDialog;

/**
 * What the app hands to RateUsManager: the thresholds that gate the dialog, the store and feedback
 * actions, the dialog itself and the preferences that keep the rate-us counters.
 */
public interface RateUsManagerHelper {

    /**
     * Separate cycle thresholds for new and existing customers before the dialog first asks.
     */
    int getNumCyclesBeforeAskingForRatingNewCustomers();

    int getNumCyclesBeforeAskingForRatingExistingCustomers();

    int getNumCyclesRampUpForNewUsers();

    int getRateUsDontShowDaysLimit();

    int getRateUsDontShowCounter();

    void sendUserToAppStore();

    int getAppVersionCode();

    boolean isAppFree();

    String getAppName();

    /**
     * Receives the chosen action, together with the cycle and popup counters current at that
     * moment.
     */
    void reportEventRateUsResponse(String actionType, int currentCycle, int currentPopup, long timeFromFirstCycle);

    RateUsDialog getRateUsDialog(Context context);

    /**
     * Holds the counters RateUsManager reads and writes between launches.
     */
    SharedPreferences getSharedPreference();

    void onGiveFeedbackClick(Context context);

    Typeface getRateUsPopupFont(Context context);
}
