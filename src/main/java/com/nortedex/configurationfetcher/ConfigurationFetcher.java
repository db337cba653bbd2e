/*
 * Fetches a per-app configuration property list over HTTP, caches it as a serialized map in
 * app-private storage, and exposes it through five typed views that fall back to delegate-supplied
 * defaults. initConfigurationFetcher must run first: it stores the Context and defaults delegate,
 * then reads the cached file, which also restores the last download time. A load call runs
 * ConfigLoader on the thread pool; it contacts the server only when no download time is known or
 * more than an hour has passed. On success the map is replaced, saved and the views rebuilt. Each
 * public getter builds its view on first use if no load has built it yet.
 */
package com.nortedex.configurationfetcher;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import xmlwise.Plist;
import xmlwise.XmlParseException;

public class ConfigurationFetcher {
    /**
     * One hour in milliseconds (60 * 60 * 1000), the minimum age of the cached data before
     * isDataNeedsServerUpdate asks for a new download.
     */
    private static final long HOUR_INTERVAL = 3600000;
    private static final String LOG_TAG = "ConfigurationFetcher";
    private static final String DATA_DOWNLOAD_URL = "https://www.config-content.example/Components/CSConfigurationFetcher/Production/Android/CSInfrastructureSettings.plist";
    /**
     * Lazily created by getInstance; every caller shares this one instance and its loaded state.
     */
    private static ConfigurationFetcher INSTANCE;
    /**
     * False while a ConfigLoader run is loading and true once it finishes; reloadData also clears
     * it before starting a new load.
     */
    private boolean mInitialized;
    private Context mContext;
    private ConfigurationFetcherDefaultsDelegate mDefaultsDelegate;
    /**
     * Set when a download was skipped for lack of a network and cleared after a successful
     * download, so the host can poll it and retry when connectivity returns.
     */
    private boolean shouldListenToNetworkChanges = false;
    private static final String keyLastDataUpdatedDate = "LastDateConfigurationDataUpdatedAt";

    /**
     * Epoch milliseconds of the last successful download as restored from the cached file; zero
     * means unknown and forces a download attempt.
     */
    private long lastDataUpdateDate;

    private ShareKitConfiguration shareKitConfiguration;
    private RateUsConfiguration rateUsConfiguration;
    private FacebookAppPageData facebookAppPageData;
    private AnalyticsPriorityConfigurationData analyticsPriority;
    private InAppConfiguration inAppConfiguration;

    /**
     * The current configuration section for this app: the downloaded dictionary keyed by section
     * name, or the map read back from the cached file. Null until one of those succeeds.
     */
    private Map<String, Object> mConfiguration;
    private String CONFIGURATION_FILE_NAME = "app_configuration.txt";

    private DidFinishLoadingListener mDidFinishLoadingListener;
    private DidFinishLoadingAndInBackgroundListener mBackgroundLoadingDoneListener;

    public boolean isInitialized() {
        return mInitialized;
    }

    public boolean isShouldListenToNetworkChanges() {
        return shouldListenToNetworkChanges;
    }

    public void setDidFinishLoadingListener(DidFinishLoadingListener listener){
        this.mDidFinishLoadingListener = listener;
    }

    //Callbacks
    public interface DidFinishLoadingAndInBackgroundListener{
        void onLoadingDoneAndStillInBackground();
    }

    public interface DidFinishLoadingListener{
        void onLoadingDone();
    }

    // Configuration keys
    private static final String KEY_CONFIGURATION_SHARE_KIT = "ShareKit";

    private static final String kConfigurationRateUsConfigurationDataKey = "RateUs";

    private static final String kConfigurationFacebookAppIDConfigurationDataKey = "FacebookAppID";

    private static final String kConfigurationUserLoginConfigurationDataKey = "UserLogin";

    private static final String kConfigurationUpgradeDialogConfigurationDataKey = "UpgradeDialog";

    private static final String KEY_CONFIGURATION_ANALYTICS_MANAGER_PRIORITY = "AnalyticsManager";

    private static final String KEY_CONFIGURATION_IN_APPS = "InApps";

    public static ConfigurationFetcher getInstance(){
        if(INSTANCE == null){
            INSTANCE = new ConfigurationFetcher();
        }
        return INSTANCE;
    }

    //HAS TO BE CALLED BEFORE USING ANYTHING
    //HOST APP MUST SET THE CONFIGURATION DELEGATE
    public void initConfigurationFetcher(Context context,ConfigurationFetcherDefaultsDelegate delegate){
        // The context and delegate must be stored before loadFileIfPossible, because reading the
        // file needs mContext and later view building needs the delegate.
        mContext = context;
        mDefaultsDelegate = delegate;
        loadFileIfPossible();
    }

    public void setDefaultsDelegate(ConfigurationFetcherDefaultsDelegate delegate){
        mDefaultsDelegate = delegate;
    }

    //Callbacks
    public void loadConfigurationWithCallbackOnForeground(DidFinishLoadingListener listener){
        // This field is never cleared, so a later load started through the other entry point still
        // calls the listener set here.
        mDidFinishLoadingListener = listener;
        ConfigLoader connectTask = new ConfigLoader();
        connectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    private class ConfigLoader extends AsyncTask<String,String,String>{
        @Override
        protected String doInBackground(String... params) {
            // doInBackground runs on a pool thread, so loadData and the background listener both
            // run off the main thread; only onPostExecute returns to it.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            mInitialized = false;
            loadData();
            mInitialized = true;
            // Called on the worker thread right after loading, before onPostExecute; the listener
            // must not touch views.
            if(mBackgroundLoadingDoneListener != null){
                mBackgroundLoadingDoneListener.onLoadingDoneAndStillInBackground();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread after doInBackground returns, so the foreground listener can
            // update the UI.
            if(mDidFinishLoadingListener != null){
                mDidFinishLoadingListener.onLoadingDone();
            }
        }
    }


    public void loadConfigurationWithCallbackInBackground(DidFinishLoadingAndInBackgroundListener listener){
        // Both loader entry points share the same ConfigLoader, so whichever listener fields are
        // set when a run finishes are the ones called.
        mBackgroundLoadingDoneListener = listener;
        ConfigLoader connectTask = new ConfigLoader();
        connectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    private void loadData(){
        // If the data is still fresh nothing is rebuilt here; the views keep whatever a previous
        // load or a lazy getter built.
        if(isDataNeedsServerUpdate()){
            Log.i(LOG_TAG,"Determined need data update from server - updating");
            if(!canUpdateDataFromServer()){
                // When the server step does not report success, the views are rebuilt from
                // whatever mConfiguration currently holds, such as the map read from the cached
                // file, or from delegate defaults if it is null.
                loadDataFromHashMap();
            }
        }
    }

    //Callbacks
    public interface ConfigurationReloadCallback{
        void reloadAdditionalData();
    }

    private ConfigurationReloadCallback reloadCallback;

    public void setConfigurationReloadCallback(ConfigurationReloadCallback callback){
        reloadCallback = callback;
    }

    //Data Loading

    public void reloadData(){
        mInitialized = false;
        // Replaces any foreground listener set earlier with an empty one, so callers that need a
        // completion signal should use the load methods instead.
        loadConfigurationWithCallbackOnForeground(new DidFinishLoadingListener() {
            @Override
            public void onLoadingDone() {

            }
        });
    }

    /**
     * On first launch the file does not exist; the resulting IOException is only logged, leaving
     * mConfiguration null and lastDataUpdateDate zero, which makes the next load try the server.
     */
    private void loadFileIfPossible(){
        FileInputStream fis = null;
        try {
            fis = mContext.openFileInput(CONFIGURATION_FILE_NAME);
            ObjectInputStream is = new ObjectInputStream(fis);
            mConfiguration = (HashMap) is.readObject();
            is.close();
            fis.close();
            if(mConfiguration.containsKey(keyLastDataUpdatedDate)) {
                // The download time is stored inside the map itself, so it is saved and restored
                // together with the configuration.
                lastDataUpdateDate = (Long) mConfiguration.get(keyLastDataUpdatedDate);
            }
        } catch (IOException|ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    //Public getters

    public ShareKitConfiguration getShareKitConfiguration() {
        // Lazy build: if no load has run yet, the view is built from the current map or from
        // defaults when the map is null.
        if(shareKitConfiguration == null){
            buildShareKitConfiguration();
        }
        return shareKitConfiguration;
    }

    public RateUsConfiguration getRateUsConfiguration() {
        if(rateUsConfiguration == null){
            buildRateUpConfiguration();
        }
        return rateUsConfiguration;
    }

    public FacebookAppPageData getFacebookAppPageData() {
        if(facebookAppPageData == null){
            buildFacebookAppData();
        }
        return facebookAppPageData;
    }

    public AnalyticsPriorityConfigurationData getAnalyticsPriority() {
        if(analyticsPriority == null){
            buildAnalyticsPriorityData();
        }
        return analyticsPriority;
    }

    public InAppConfiguration getInAppConfiguration() {
        if(inAppConfiguration == null){
            buildInAppConfiguration();
        }
        return inAppConfiguration;
    }

    private boolean isDataNeedsServerUpdate(){
        // Worked example: a time restored as 3,000,000 ms ago gives 3,000,000 < 3,600,000, so no
        // update; 3,600,001 ms ago exceeds the interval and triggers one.
        return lastDataUpdateDate == 0 || (System.currentTimeMillis() - lastDataUpdateDate > HOUR_INTERVAL);
    }

    private boolean canUpdateDataFromServer(){
        boolean updateSuccess = updateDataFromServerForBundleId();
        return updateSuccess;
    }

    private boolean updateDataFromServerForBundleId(){
        // The system property "configuration.url", when set, overrides the built-in download
        // address.
        String updateUrl = System.getProperty("configuration.url", DATA_DOWNLOAD_URL);
        return updateDataFromServerWithURL(updateUrl);
    }

    private boolean updateDataFromServerWithURL(String dataURL){
        if(!isNetworkAvailable()) {
            Log.i(LOG_TAG, "Tried to update configuration file from server but no internet connection was available.");
            shouldListenToNetworkChanges = true;
        } else{
            Map<String,Object> downloadedData = getDataFromServer(dataURL);
            if(downloadedData != null){
                mConfiguration = downloadedData;
                // Stamps the fresh map with the current time before saving, so the next
                // loadFileIfPossible restores this value into lastDataUpdateDate.
                mConfiguration.put(keyLastDataUpdatedDate,System.currentTimeMillis());
                saveConfigurationFile();
                // Rebuilds all five views from the new map right away so getters stop returning
                // data built from the old one.
                loadDataFromHashMap();
                shouldListenToNetworkChanges = false;
            }
        }
        return false;
    }

    private Map<String,Object> getDataFromServer(String dataUrl){
        Map<String, Object> dataPlist = null;
        URL url;
        HttpURLConnection connection = null;
        try {
            url = new URL(dataUrl);
            connection = (HttpURLConnection)url.openConnection();
            // Automatic redirects are turned off so the loop below decides which statuses to
            // follow; a connection attempt waits up to 60 seconds.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(60000);
            int status = connection.getResponseCode();
            // Follow redirects manually
            while(status != HttpURLConnection.HTTP_OK){
                if(status == HttpURLConnection.HTTP_MOVED_TEMP
                        || status == HttpURLConnection.HTTP_MOVED_PERM
                        || status == HttpURLConnection.HTTP_SEE_OTHER){
                    String newUrl = connection.getHeaderField("Location");
                    url = new URL(newUrl);
                    connection = (HttpURLConnection)url.openConnection();
                    connection.setInstanceFollowRedirects(false);
                    connection.setConnectTimeout(60000);
                    status = connection.getResponseCode();
                } else {
                    return null;
                }
            }
            final BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            StringBuilder total = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                // Lines are joined without newlines; the XML parser only needs the markup, so the
                // lost line breaks do not change the parsed result.
                total.append(line);
            }
            in.close();
            String fileAsString = total.toString();
            // An empty body is treated as a failed download rather than handed to the parser.
            if(TextUtils.isEmpty(fileAsString)){
                return null;
            }
            dataPlist = Plist.fromXml(fileAsString);
            // The downloaded plist holds one dictionary per app, keyed by the delegate's app id;
            // only that sub-dictionary is kept, and a missing entry yields null, which callers
            // treat as a failed download.
            String appId = mDefaultsDelegate.getAppID();
            if(dataPlist.containsKey(appId)) {
                dataPlist = (Map) dataPlist.get(appId);
            } else {
                dataPlist = null;
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (XmlParseException e) {
            e.printStackTrace();
            return null;
        } finally {
            if(connection != null) {
                // Runs on every exit path, including the early null returns inside the try.
                connection.disconnect();
            }
        }
        return dataPlist;
    }

    private void saveConfigurationFile() {
        if (mConfiguration != null) {
            try {
                // MODE_PRIVATE overwrites any earlier file and keeps it readable only by this app;
                // write errors are logged and leave the in-memory map unchanged.
                FileOutputStream fos = mContext.openFileOutput(CONFIGURATION_FILE_NAME, Context.MODE_PRIVATE);
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(mConfiguration);
                os.close();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadDataFromHashMap(){
        // Order matters only for the in-app view: it is built last, so the reload callback it
        // fires sees every other view already rebuilt.
        buildShareKitConfiguration();
        buildRateUpConfiguration();
        buildFacebookAppData();
        buildAnalyticsPriorityData();
        buildInAppConfiguration();
    }

    private void buildShareKitConfiguration(){
        Map datafromMap = null;
        // A missing section, or a null map, gives an empty map, which ShareKitConfiguration treats
        // as "leave all fields unset".
        if(mConfiguration != null && mConfiguration.containsKey(KEY_CONFIGURATION_SHARE_KIT)){
            datafromMap = (Map) mConfiguration.get(KEY_CONFIGURATION_SHARE_KIT);
        } else {
            datafromMap = new HashMap();
        }
        shareKitConfiguration = new ShareKitConfiguration();
        shareKitConfiguration.init(datafromMap);
    }

    private void buildRateUpConfiguration() {
        Map datafromMap = null;
        if(mConfiguration != null && mConfiguration.containsKey(kConfigurationRateUsConfigurationDataKey)){
            datafromMap = (Map) mConfiguration.get(kConfigurationRateUsConfigurationDataKey);
        } else {
            datafromMap = new HashMap();
        }
        rateUsConfiguration = new RateUsConfiguration();
        rateUsConfiguration.init(datafromMap);
    }

    private void buildFacebookAppData() {
        Map datafromMap = null;
        if(mConfiguration != null && mConfiguration.containsKey(kConfigurationFacebookAppIDConfigurationDataKey)){
            datafromMap = (Map) mConfiguration.get(kConfigurationFacebookAppIDConfigurationDataKey);
        } else {
            datafromMap = new HashMap();
        }
        facebookAppPageData = new FacebookAppPageData();
        facebookAppPageData.init(datafromMap);
    }

    private void buildAnalyticsPriorityData() {
        Map datafromMap = null;
        if(mConfiguration != null && mConfiguration.containsKey(KEY_CONFIGURATION_ANALYTICS_MANAGER_PRIORITY)){
            datafromMap = (Map) mConfiguration.get(KEY_CONFIGURATION_ANALYTICS_MANAGER_PRIORITY);
        } else {
            datafromMap = new HashMap();
        }
        analyticsPriority = new AnalyticsPriorityConfigurationData();
        analyticsPriority.init(datafromMap);
    }

    private void buildInAppConfiguration() {
        Map conataningMap = null;
        if(mConfiguration != null && mConfiguration.containsKey(KEY_CONFIGURATION_IN_APPS)){
            conataningMap = (Map) mConfiguration.get(KEY_CONFIGURATION_IN_APPS);
        } else {
            conataningMap = new HashMap();
        }
        inAppConfiguration = new InAppConfiguration();
        inAppConfiguration.init(conataningMap);
        // Fires after every in-app build, including a lazy build from getInAppConfiguration, not
        // only after a download.
        if (this.reloadCallback != null){
            this.reloadCallback.reloadAdditionalData();
        }
    }

    /**
     * Holds the rate-prompt counters; a field stays null when its key is absent, and the getters
     * then use the delegate default.
     */
    public class RateUsConfiguration {
        private Number numCyclesBeforeAskingForRatingNewCustomers;
        private Number numCyclesBeforeAskingForRatingExistingCustomers;
        private Number numCyclesRampUpForNewUsers;
        private Number dontShowDaysLimit;
        private Number dontShowCounter;

        //Keys
        public static final String kRateUsNumCyclesBeforeAskingForRatingNewCustomersKey = "NUM_CYCLES_BEFORE_ASKING_FOR_RATING_NEW_CUSTOMERS";
        public static final String kRateUsNumCyclesBeforeAskingForRatingExistingCustomersKey = "NUM_CYCLES_BEFORE_ASKING_FOR_RATING_EXISTING_CUSTOMERS";
        public static final String kRateUsNumCyclesRampUpForNewUsersKey = "NUM_CYCLES_RAMP_UP_FOR_NEW_USERS";
        public static final String kRateUsDontShowDaysLimitKey = "DONT_SHOW_DAYS_LIMIT";
        public static final String kRateUsDontShowCounterKey = "DONT_SHOW_COUNTER";

        void init(Map dataMap){
            try{
                if(dataMap == null || dataMap.isEmpty()){
                    // Whole-section fallback: an empty or missing section reads every key from the
                    // delegate's defaults instead.
                    dataMap = mDefaultsDelegate.getRateUsDefaults();
                }
                numCyclesBeforeAskingForRatingNewCustomers = (Number) dataMap.get(kRateUsNumCyclesBeforeAskingForRatingNewCustomersKey);
                numCyclesBeforeAskingForRatingExistingCustomers = (Number) dataMap.get(kRateUsNumCyclesBeforeAskingForRatingExistingCustomersKey);
                numCyclesRampUpForNewUsers = (Number) dataMap.get(kRateUsNumCyclesRampUpForNewUsersKey);
                dontShowDaysLimit = (Number) dataMap.get(kRateUsDontShowDaysLimitKey);
                dontShowCounter = (Number) dataMap.get(kRateUsDontShowCounterKey);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        public int getNumCyclesBeforeAskingForRatingNewCustomers() {
            // Null means the key was absent or unparsed; the delegate default for that key is
            // returned instead, and it must not be null either.
            return (numCyclesBeforeAskingForRatingNewCustomers == null ? mDefaultsDelegate.getRateUsDefaults().get(kRateUsNumCyclesBeforeAskingForRatingNewCustomersKey) : numCyclesBeforeAskingForRatingNewCustomers).intValue();
        }

        public int getNumCyclesBeforeAskingForRatingExistingCustomers() {
            return (numCyclesBeforeAskingForRatingExistingCustomers == null ? mDefaultsDelegate.getRateUsDefaults().get(kRateUsNumCyclesBeforeAskingForRatingExistingCustomersKey) : numCyclesBeforeAskingForRatingExistingCustomers).intValue();
        }

        public int getNumCyclesRampUpForNewUsers() {
            return (numCyclesRampUpForNewUsers == null ? mDefaultsDelegate.getRateUsDefaults().get(kRateUsNumCyclesRampUpForNewUsersKey) : numCyclesRampUpForNewUsers).intValue();
        }

        public int getDontShowDaysLimit() {
            return (dontShowDaysLimit == null ? mDefaultsDelegate.getRateUsDefaults().get(kRateUsDontShowDaysLimitKey) : dontShowDaysLimit).intValue();
        }

        public int getDontShowCounter() {
            return (dontShowCounter == null ? mDefaultsDelegate.getRateUsDefaults().get(kRateUsDontShowCounterKey) : dontShowCounter).intValue();
        }
    }

    /**
     * Facebook identifiers read from the section, with the delegate map used whenever a value is
     * null or empty.
     */
    public class FacebookAppPageData{
        private String appID;
        private String webPageSuffix;

        public static final String FACEBOOK_APP_PAGE_DATA_ID_KEY = "appIdKey";
        public static final String FACEBOOK_APP_PAGE_DATA_WEB_SUFFIX_KEY = "WebPageSuffix";

        void init(Map data){
            try{
                if(data == null || data.isEmpty()){
                    data = mDefaultsDelegate.getDefaultFacebookAppData();
                }
                appID = (String) data.get(FACEBOOK_APP_PAGE_DATA_ID_KEY);
                webPageSuffix = (String) data.get(FACEBOOK_APP_PAGE_DATA_WEB_SUFFIX_KEY);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        public String getAppID() {
            // TextUtils.isEmpty covers both null and "", so an empty string from the server also
            // falls back to the default.
            return TextUtils.isEmpty(appID)? mDefaultsDelegate.getDefaultFacebookAppData().get(FACEBOOK_APP_PAGE_DATA_ID_KEY) : appID;
        }

        public String getWebPageSuffix() {
            return TextUtils.isEmpty(webPageSuffix)?  mDefaultsDelegate.getDefaultFacebookAppData().get(FACEBOOK_APP_PAGE_DATA_WEB_SUFFIX_KEY) : webPageSuffix;
        }
    }

    public class ShareKitConfiguration{
        private String flickrURL;
        private String userInfoGetString;
        private boolean shouldShowLocationCategory;
        private String facebookType;

        private static final String KEY_SHARE_KIT_FLICKR_URL = "FlickrSearchString";
        private static final String KEY_SHARE_KIT_USER_INFO = "FlickrUserInfoGetString";
        private static final String KEY_SHARE_KIT_SHOW_LOCATION_CATEGORY = "ShowLocationCategory";
        private static final String KEY_SHARE_KIT_FACEBOOK_SHARE_TYPE = "FacebookShareType";

        /**
         * Unlike the other views this one has no delegate defaults: an empty section leaves every
         * string null and the flag false.
         */
        void init (Map<String,Object> data){
            try{
                if(data == null || data.isEmpty()){
                    return;
                }
                flickrURL = (String) data.get(KEY_SHARE_KIT_FLICKR_URL);
                userInfoGetString = (String) data.get(KEY_SHARE_KIT_USER_INFO);
                facebookType = (String) data.get(KEY_SHARE_KIT_FACEBOOK_SHARE_TYPE);
                // The plist integer is compared with 1, so 1 gives true and any other number
                // false; an absent key makes the unboxing throw, which is logged, leaving the flag
                // false while the three strings read above stay set.
                shouldShowLocationCategory = (Integer) data.get(KEY_SHARE_KIT_SHOW_LOCATION_CATEGORY) == 1;
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        public String getFlickrURL() {
            return flickrURL;
        }

        public String getUserInfoGetString() {
            return userInfoGetString;
        }

        public String getFacebookType() {
            return facebookType;
        }

        public boolean isShouldShowLocationCategory() {
            return shouldShowLocationCategory;
        }
    }

    public class AnalyticsPriorityConfigurationData{
        /**
         * -1 marks "not set"; it survives init when the key is absent because the failed unboxing
         * throws before the assignment.
         */
        private int unConfiguredEventsPercentage = -1;
        private int appLaunchPercentage = -1;

        public static final String KEY_ANALYTICS_UNCONFIGURED_EVENTS_PERCENTAGE = "ANALYTICS_UNCONFIGURED_EVENTS_PERCENTAGE_0TO100";
        public static final String KEY_ANALYTICS_APP_LAUNCH_PERCENTAGE = "ANALYTICS_APP_LAUNCH_PERCENTAGE_0TO100";

        private AnalyticsPriorityConfigurationData(){}

        void init(Map data){
            try{
                if(data == null || data.isEmpty()){
                    data = mDefaultsDelegate.getDefaultAnalyticsPriority();
                }
                // Example: if the section has only the app-launch key, unboxing the missing first
                // value throws, so both fields stay -1 and both getters return delegate defaults.
                unConfiguredEventsPercentage = (Integer) data.get(KEY_ANALYTICS_UNCONFIGURED_EVENTS_PERCENTAGE);
                appLaunchPercentage = (Integer) data.get(KEY_ANALYTICS_APP_LAUNCH_PERCENTAGE);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        public int getUnConfiguredEventsPercentage() {
            // The delegate map must contain this key, since unboxing a missing default into int
            // would throw.
            return unConfiguredEventsPercentage == -1 ? mDefaultsDelegate.getDefaultAnalyticsPriority().get(KEY_ANALYTICS_UNCONFIGURED_EVENTS_PERCENTAGE) : unConfiguredEventsPercentage;
        }

        public int getAppLaunchPercentage() {
            return appLaunchPercentage == -1 ? mDefaultsDelegate.getDefaultAnalyticsPriority().get(KEY_ANALYTICS_APP_LAUNCH_PERCENTAGE) : appLaunchPercentage;
        }
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as available, so the download may then fail
        // and be handled as a failed fetch.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public class InAppConfiguration{

        private final String KEY_IN_APP_CONFIG_PRODUCT_ID_MAP = "products";
        private final String KEY_IN_APP_CONFIG_PRODUCTS_TYPE = "type";
        private final String KEY_IN_APP_CONFIG_PRODUCTS_DAYS = "days";

        /**
         * Rebuilt on every init, so callers holding the old list keep a separate snapshot.
         */
        public ArrayList<InAppProduct> productIds;

        void init(Map<String,Object> dataMap){
            productIds = new ArrayList<>();
            try{
                // buildInAppConfiguration passes an empty map when the section is missing, so this
                // branch and the delegate fallback below both stay reachable without a null check.
                if(dataMap.containsKey(KEY_IN_APP_CONFIG_PRODUCT_ID_MAP)){
                    HashMap<String,Object> productMap = (HashMap) dataMap.get(KEY_IN_APP_CONFIG_PRODUCT_ID_MAP);
                    for(Map.Entry<String,Object> entry:productMap.entrySet()){
                        InAppProduct product = new InAppProduct();
                        // Product ids are lower-cased, for example "Premium_Year" becomes
                        // "premium_year", so lookups must use lower case.
                        product.productId = entry.getKey().toLowerCase();
                        HashMap<String,Object> productExtras = (HashMap) entry.getValue();
                        if(productExtras.containsKey(KEY_IN_APP_CONFIG_PRODUCTS_TYPE)){
                            product.productType = (String) productExtras.get(KEY_IN_APP_CONFIG_PRODUCTS_TYPE);
                        }
                        if(productExtras.containsKey(KEY_IN_APP_CONFIG_PRODUCTS_DAYS)){
                            // Type and days are optional per product; a missing key leaves the
                            // InAppProduct field at its initial value.
                            product.days = (Integer) productExtras.get(KEY_IN_APP_CONFIG_PRODUCTS_DAYS);
                        }
                        productIds.add(product);
                    }
                } else {
                    // Copies the delegate's list so later changes to productIds do not alter the
                    // delegate's own list.
                    productIds = new ArrayList<>(mDefaultsDelegate.getDefaultsInAppPackages());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
