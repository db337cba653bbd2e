/*
 * Adapts this app to the rate-us library's helper interface, answering its questions and carrying
 * out its actions. Each of the five threshold getters reads the ConfigurationFetcher singleton's
 * rate-us configuration afresh on every call and keeps no copy. Store navigation, dialog creation,
 * font, preferences, analytics and feedback are passed to app-wide helpers and singletons.
 */
package com.alsavio.fitnessfamily.Managers.RateUs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.alsavio.fitnessfamily.Helpers.FitnessApplication;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Helpers.UserVoiceUtils;
import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.Views.FitnessRateUsDialog;
import com.alsavio.fitnessfamily.Views.FitnessTextView;
import com.nortedex.analyticsmanager.RateUsAnalyticsManager;
import com.nortedex.configurationfetcher.ConfigurationFetcher;
import com.nortedex.rateusmanager.RateUsDialog;
import com.nortedex.rateusmanager.interfaces.RateUsManagerHelper;
import com.uservoice.uservoicesdk.UserVoice;

public class LocalRateUsManagerHelper implements RateUsManagerHelper {

    @Override
    public int getNumCyclesBeforeAskingForRatingNewCustomers() {
        return ConfigurationFetcher.getInstance().getRateUsConfiguration().getNumCyclesBeforeAskingForRatingNewCustomers();
    }

    @Override
    public int getNumCyclesBeforeAskingForRatingExistingCustomers() {
        return ConfigurationFetcher.getInstance().getRateUsConfiguration().getNumCyclesBeforeAskingForRatingExistingCustomers();
    }

    @Override
    public int getNumCyclesRampUpForNewUsers() {
        return ConfigurationFetcher.getInstance().getRateUsConfiguration().getNumCyclesRampUpForNewUsers();
    }

    @Override
    public int getRateUsDontShowDaysLimit() {

        return ConfigurationFetcher.getInstance().getRateUsConfiguration().getDontShowDaysLimit();
    }

    @Override
    public int getRateUsDontShowCounter() {
        return ConfigurationFetcher.getInstance().getRateUsConfiguration().getDontShowCounter();
    }

    @Override
    public void sendUserToAppStore() {
        // The Play package name is the fixed prefix plus the bundle id; "rate_us" and the bundle
        // id travel as separate arguments.
        FitnessUtils.openGooglePlayForApp(FitnessApplication.getContext(),"com.alsavio.fitnessfamily." + FitnessUtils.getBundleId(),"rate_us", FitnessUtils.getBundleId());
    }

    @Override
    public int getAppVersionCode() {
        // A fixed constant, not read from the installed package, so it changes only when this line
        // is edited.
        return 53;
    }

    @Override
    public boolean isAppFree() {
        // Fixed true for every build.
        return true;
    }

    @Override
    public String getAppName() {
        return FitnessApplication.getContext().getString(R.string.app_name);
    }

    @Override
    public void reportEventRateUsResponse(String actionType, int currentCycle, int currentPopup, long timeFromFirstCycle) {
        RateUsAnalyticsManager.getInstance().reportEventRateUsResponse(actionType,currentCycle,currentPopup,timeFromFirstCycle);
    }

    @Override
    public RateUsDialog getRateUsDialog(Context context) {
        // Builds a new dialog on each call, bound to the caller's context.
        return new FitnessRateUsDialog(context);
    }

    @Override
    public SharedPreferences getSharedPreference() {
        // The same app-wide preferences store that UserData reads and writes.
        return FitnessUtils.getSharedPreferences();
    }

    @Override
    public void onGiveFeedbackClick(Context context) {
        //UserVoice
        UserVoiceUtils.initializeUserVoice(context);
        // UserVoice is initialised with this context before every launch of the contact screen.
        UserVoice.launchContactUs(context);
    }

    @Override
    public Typeface getRateUsPopupFont(Context context) {
        // The font is looked up by the name held in the font_normal string resource.
        return FitnessTextView.getFont(context.getString(R.string.font_normal));
    }
}
