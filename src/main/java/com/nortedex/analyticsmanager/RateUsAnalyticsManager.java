package com.nortedex.analyticsmanager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the rate-us answers through the app's analytics manager, as one event per answer.
 */
public class RateUsAnalyticsManager {

    private static final String kAnalyticsEventTypeRateUsResponse = "Rate Us Response";
    private static final String kRateUsResponseType = "Response Type";
    private static final String kRateUsCurrentCycle = "Current Cycle";
    private static final String kRateUsCurrentPopup = "Current Popup";
    private static final String kRateUsTimeFromFirstCycle = "Time From First Cycle";

    /**
     * Set only by initWithAnalyticsManager. getInstance throws until that has been called.
     */
    private static RateUsAnalyticsManager instance;

    private AnalyticsManager mAnalyticsManager;

    private RateUsAnalyticsManager(AnalyticsManager analyticsManager) {
        mAnalyticsManager = analyticsManager;
    }

    /**
     * Every call replaces the analytics manager the events go to.
     */
    public static void initWithAnalyticsManager(AnalyticsManager analyticsManager) {
        instance = new RateUsAnalyticsManager(analyticsManager);
    }

    public static RateUsAnalyticsManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("you must call RateUsAnalyticsManager.initWithAnalyticsManager() before you call RateUsAnalyticsManager.getInstance()");
        }
        return instance;
    }

    /**
     * Every answer is tracked (no sampling). The time is in milliseconds since the first cycle; -1
     * values mean the counter was never written.
     */
    public void reportEventRateUsResponse(String actionType, int currentCycle, int currentPopup, long timeFromFirstCycle) {
        JSONObject properties = new JSONObject();
        try {
            // A null actionType leaves the key out, because JSONObject.put with a null value
            // removes it.
            properties.put(kRateUsResponseType, actionType);
            properties.put(kRateUsCurrentCycle, currentCycle);
            properties.put(kRateUsCurrentPopup, currentPopup);
            properties.put(kRateUsTimeFromFirstCycle, timeFromFirstCycle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The answer's properties are merged with the manager's additional variables into the
        // single event sent.
        mAnalyticsManager.trackEvent(kAnalyticsEventTypeRateUsResponse,
                AnalyticsManager.merge(mAnalyticsManager.getRateUsAnalyticsManagerAdditionalVariables(), properties), false);
    }
}
