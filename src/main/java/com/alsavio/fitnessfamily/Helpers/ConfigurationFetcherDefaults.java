package com.alsavio.fitnessfamily.Helpers;

import com.nortedex.configurationfetcher.ConfigurationFetcherDefaultsDelegate;
import com.nortedex.configurationfetcher.InAppProduct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides the default values for the configuration fetcher.
 */

public class ConfigurationFetcherDefaults implements ConfigurationFetcherDefaultsDelegate {


    /**
     * Will return an array of default purchase ids to initialize with (in case there is no initial data).
     * @return The array of {@link InAppProduct}'s, here always null.
     */
    @Override
    public ArrayList<InAppProduct> getDefaultsInAppPackages() {
        // Returning null means no default in-app products are supplied.
        return null;
    }

    /**
     * The application ID to use.
     * @return The application ID.
     */
    @Override
    public String getAppID() {
        return FitnessUtils.getBundleId();
    }

    /**
     * Will return the default rate-us values.
     * @return A {@code Map} which will contains default values and their keys.
     */
    @Override
    public Map<String, Integer> getRateUsDefaults() {
        Map<String,Integer> map = new HashMap<>();

        // The keys must match the names the configuration fetcher reads.
        map.put("NUM_CYCLES_BEFORE_ASKING_FOR_RATING_NEW_CUSTOMERS", 5);
        map.put("NUM_CYCLES_BEFORE_ASKING_FOR_RATING_EXISTING_CUSTOMERS", 5);
        map.put("NUM_CYCLES_RAMP_UP_FOR_NEW_USERS", 5);
        // These values are defaults and apply when no other configuration is available.
        map.put("DONT_SHOW_DAYS_LIMIT", 30);
        map.put("DONT_SHOW_COUNTER", 2);

        return map;
    }

    /**
     * The default facebook page data.
     * @return A {@code Map} containing the facebook keys with default values for them.
     */
    @Override
    public Map<String, String> getDefaultFacebookAppData() {
        Map<String, String> map = new HashMap<>();

        // Facebook page address and page suffix supplied as defaults.
        map.put("appIdKey", "https://www.facebook.com/example.apps");
        map.put("WebPageSuffix", "example.apps");

        return map;
    }

    /**
     * Will return the default Analytics percentage values.
     * @return A {@code Map} containing the predefined analytics percentage keys for sending the analytics with and their percentage values.
     */
    @Override
    public Map<String, Integer> getDefaultAnalyticsPriority() {

        Map<String, Integer> map = new HashMap<>();

        // The key names show the range is 0 to 100; 100 sends every event.
        map.put("ANALYTICS_UNCONFIGURED_EVENTS_PERCENTAGE_0TO100", 100);
        map.put("ANALYTICS_APP_LAUNCH_PERCENTAGE_0TO100", 100);

        return map;

    }
}
