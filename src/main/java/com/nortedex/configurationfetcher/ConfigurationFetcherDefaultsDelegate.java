package com.nortedex.configurationfetcher;

import java.util.ArrayList;
import java.util.Map;

//All keys that you want their default values return a value
public interface ConfigurationFetcherDefaultsDelegate {
    //Defaults
    Map<String,String> getDefaultFacebookAppData();
    Map<String,Integer> getDefaultAnalyticsPriority();
    Map<String,Integer> getRateUsDefaults();
    ArrayList<InAppProduct> getDefaultsInAppPackages();

    /**
     * Selects this app's section of the downloaded plist.
     */
    String getAppID();

}
