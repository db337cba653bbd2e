/*
 * Loads a remote plist of related apps, keeps it as a map, and builds item and sorting lists from
 * it for a "more apps" screen and its badges. After initManager has set context, preferences and
 * URLs, loadMoreApps or reloadMoreApps runs on a pool thread: it downloads when the stored
 * timestamp is missing or over a day old, caches the parsed map in a private file, and otherwise
 * reads that file. loadMoreAppsDataFromHashMap then rebuilds mMoreAppsItems and
 * mMoreAppsSortingMapList from mMoreAppsData. Badges compare each app's upsell counter with a
 * per-app counter in SharedPreferences. Listeners report completion on the worker thread, the main
 * thread, or after image preloading.
 */
package moreapps.alsavio.com.moreapps;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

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

public class MoreAppsManager {

    /**
     * Lazily created by sharedInstance and shared by every caller; it holds no context until
     * initManager runs.
     */
    public static MoreAppsManager instance;

    /**
     * Preferences key for the time of the last successful download, in milliseconds since the
     * epoch.
     */
    private static final String keyLastUpdateDate = "LastDateMoreAppsDataUpdatedAt";

    private Context mContext;
    private SharedPreferences mSharedPreferences;

    /**
     * Root dictionary of the parsed plist, either downloaded or read back from the cache file;
     * null until one of those succeeds.
     */
    private Map<String, Object> mMoreAppsData;

    /**
     * Replaced by a new list on every rebuild, so a list a caller got earlier keeps its old
     * contents.
     */
    private ArrayList<MoreAppsItem> mMoreAppsItems;

    /**
     * Raw "apps-sorting" array from the plist; each element maps an "id" to an "apps-id" list of
     * app IDs.
     */
    private ArrayList<ArrayMap<String, ArrayList<String>>> mMoreAppsSortingMapList;

    /**
     * Zero means no download has been recorded, which forces a server update in
     * isUpdateFromServerNeeded.
     */
    private long lastUpdateDate;

    /**
     * Compared with the stored "more_apps_version" value; any lower or absent stored value counts
     * as a new version.
     */
    private static final int MORE_APPS_SETTINGS_VERSION = 5;

    /**
     * Milliseconds (8 seconds) to wait after the first badge image loads before notifying the
     * badge listener.
     */
    private static final int MORE_APPS_SETTINGS_DELAY_BEFORE_DELEGATE = 8000;

    private static final String MORE_APPS_SETTINGS_VERSION_KEY = "more_apps_version";

    private static final String MORE_APPS_SETTINGS_XML_PATH_KEY = "moreAppsXMLPath";
    private static final String MORE_APPS_SETTINGS_XML_URL_KEY = "moreAppsXMLURL";
    private static final String MORE_APPS_SETTINGS_XML_FILENAME_KEY = "moreAppsXMLFilename";

    private static final String MORE_APPS_XML_APPS = "apps";
    private static final String MORE_APPS_XML_APPS_SORTING = "apps-sorting";
    private static final String MORE_APPS_XML_APP_ID_KEY = "id";
    private static final String MORE_APPS_XML_APP_PACKAGE_NAME_KEY = "package-name";
    private static final String MORE_APPS_XML_ICON_URL_KEY = "icon-url";
    private static final String MORE_APPS_XML_CONTENT_URL_KEY = "content-url";
    private static final String MORE_APPS_XML_YOUTUBE_URL_KEY = "youtube-url";
    private static final String MORE_APPS_XML_TITLE_URL_KEY = "title-url";
    private static final String MORE_APPS_XML_LINK_FREE_KEY = "link-free";
    private static final String MORE_APPS_XML_LINK_PRO_KEY = "link-pro";
    private static final String MORE_APPS_XML_LINK_KEY = "link";
    private static final String MORE_APPS_XML_LINK_IMAGE_KEY = "link-image";
    private static final String MORE_APPS_XML_IS_WEB_LINK_KEY = "isWebLink";
    private static final String MORE_APPS_XML_UPSELL_KEY = "upsell";

    private static final String MORE_APPS_XML_UPSELL_FREE_VER = "freeOnly";
    private static final String MORE_APPS_XML_UPSELL_COUNTER = "counter";
    private static final String MORE_APPS_XML_UPSELL_TEXT = "text";
    private static final String MORE_APPS_XML_UPSELL_DISABLE = "abort";

    private static final String MORE_APPS_XML_PREFERENCES = "preferences";
    private static final String MORE_APPS_XML_PREFERENCES_MAX_CACHE_AGE = "max-cache-age";

    private static final String MORE_APPS_XML_SORTING_APP_ID_KEY = "id";
    private static final String MORE_APPS_XML_SORTING_APPS_KEY = "apps-id";

    private static final String MORE_APPS_SETTINGS_SERVER_HOST = "https://content-host.example/";

    /**
     * 86,400,000 milliseconds, the maximum age of the downloaded data before another download is
     * tried.
     */
    private static final long ONE_DAY = 1000 * 3600 * 24;

    private String MORE_APPS_FILE_NAME = "more_apps_data.txt";

    private static final String MORE_APPS_DID_FINISH_LOADING_PLIST = "MORE_APPS_DID_FINISH_LOADING_PLIST";
    private static final int TIME_BETWEEN_PLIST_RELOADS = 14400;

    private static final String MORE_APPS_UPSELL_IS_ALREADY_DISPLAYED_KEY = "displayed";

    private static final int MORE_APPS_BADGE_DEFAULT_COUNTER = -1;

    /**
     * Suffix added to an app ID to form the preferences key that stores the badge counter already
     * seen for that app.
     */
    private static final String MORE_APPS_BADGE_COUNTER_KEY = "_more_apps_badge_counter";

    /**
     * Set on each rebuild; while true no badge items are offered for display.
     */
    private boolean hideBadgesIfNewVersion;

    /**
     * Created with the looper of the thread that constructs the manager, so delayed badge
     * callbacks run on that thread.
     */
    private Handler mHandler = new Handler();

    private String moreAppsDataUrl;

    private String moreAppsImagesUrl;

    private String appID;

    private boolean isLastAttemptToLoadServerDataSuccessfull;

    /**
     * Runs reloadPlist on a pool thread, then calls the finish listener on the main thread from
     * onPostExecute.
     */
    private class ReloadData
            extends
            AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... aurl) {
            reloadPlist();
            return null;
        }

        @Override
        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);

            if (mDidFinishLoadingListener != null) {
                mDidFinishLoadingListener.onLoadingDone();
            }
        }
    }

    /**
     * Runs the full load (cache age check, download or file read, rebuild) on a pool thread; the
     * background listener fires on the worker thread first, then the finish listener on the main
     * thread.
     */
    private class DataLoader
            extends
            AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... aurl) {
            // Raises the worker thread's priority for the load.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            loadMoreAppsData();

            if (mBackgroundLoadingDoneListener != null) {
                mBackgroundLoadingDoneListener.onLoadingFinishAndStillInBackground();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String o) {
            if (mDidFinishLoadingListener != null) {
                mDidFinishLoadingListener.onLoadingDone();
            }
        }
    }

    private boolean isFromAmazon;

    private MoreAppsManager() {
    }

    private ImageLoaderConfiguration config;

    private DisplayImageOptions options;

    private OnBadgeUpdateListener mBadgeUpdateListener;
    private DidFinishLoadingListener mDidFinishLoadingListener;
    private DidFinishLoadingAndInBackgroundListener mBackgroundLoadingDoneListener;

    public void setDidFinishLoadingListener(MoreAppsManager.DidFinishLoadingListener listener) {
        this.mDidFinishLoadingListener = listener;
    }

    public void setOnBadgeUpdateListener(OnBadgeUpdateListener listener) {
        this.mBadgeUpdateListener = listener;
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards; initManager must
     * be called before any loading because the loaders use mContext and mSharedPreferences.
     */
    public static MoreAppsManager sharedInstance() {
        if (instance == null) {
            instance = new MoreAppsManager();
        }
        return instance;
    }

    /**
     * Stores context, preferences and app ID, builds the data and image URLs, and initialises the
     * global ImageLoader with disk-only caching.
     */
    public void initManager(Context context,
                            SharedPreferences sharedPreferences,
                            String appID,
                            boolean isFromAmazon,
                            boolean isDebugMode) {
        this.mContext = context;
        this.mSharedPreferences = sharedPreferences;

        this.appID = appID;

        this.isFromAmazon = isFromAmazon;

        // With isDebugMode true the plist path becomes
        // "Components/MoreApps/Dev/Android/V5/Phone/android_moreapps.plist" under the host;
        // otherwise "Production/" replaces "Dev/".
        String moreAppsSettingsPath = "Components/MoreApps/" + (isDebugMode ? "Dev/" : "Production/") + "Android/V5/Phone/";
        // The "moreapps.host" system property, when set, replaces the default host for both the
        // data and image URLs.
        String host = System.getProperty("moreapps.host", MORE_APPS_SETTINGS_SERVER_HOST);
        moreAppsDataUrl = host + moreAppsSettingsPath
                + "android_moreapps.plist";

        moreAppsImagesUrl = host + moreAppsSettingsPath;

        // Images are cached on disk and not in memory, which the preloading code relies on since
        // it discards the loaded bitmaps.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .build();

        config = new ImageLoaderConfiguration.Builder(mContext)
                .defaultDisplayImageOptions(options)
                .build();
        // Initialises the process-wide ImageLoader singleton that preloadFirstBadgeImageURL uses.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Reads back the map written by saveMoreAppsFile and rebuilds the lists from it; if the file
     * is missing or unreadable the exception is printed and mMoreAppsData keeps its earlier value.
     */
    private void loadFile() {
        try {
            FileInputStream f = mContext.openFileInput(MORE_APPS_FILE_NAME);
            ObjectInputStream s = new ObjectInputStream(f);
            // Java deserialisation restores the HashMap that ObjectOutputStream wrote, including
            // nested lists and maps.
            mMoreAppsData = (HashMap) s.readObject();
            s.close();
            f.close();

            if (mMoreAppsData != null) {
                loadMoreAppsDataFromHashMap();
            }
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<MoreAppsItem> getMoreAppsItems() {
        return mMoreAppsItems;
    }

    public ArrayList<ArrayMap<String, ArrayList<String>>> getMoreAppsSortingMap() {
        return mMoreAppsSortingMapList;
    }

    /**
     * Returns true when the stored settings version is absent or below 5, and at the same time
     * stores 5, so a second call returns false. For example, stored 4 gives true and writes 5; the
     * next call gives false.
     */
    private boolean isNewVersion() {

        boolean isNewVersion = true;

        if (mSharedPreferences.contains(MORE_APPS_SETTINGS_VERSION_KEY)) {
            int versionNum = mSharedPreferences.getInt(MORE_APPS_SETTINGS_VERSION_KEY, 0);
            if (versionNum >= MORE_APPS_SETTINGS_VERSION) {
                isNewVersion = false;
            }
        }
        if (isNewVersion) {
            // Written only when the version is new, so a stored value above 5 is left as it is.
            mSharedPreferences.edit().putInt(MORE_APPS_SETTINGS_VERSION_KEY, MORE_APPS_SETTINGS_VERSION).apply();
        }

        return isNewVersion;
    }

    /**
     * Replaces the finish listener, then downloads and rebuilds on a pool thread without checking
     * the cache age.
     */
    public void reloadMoreApps(DidFinishLoadingListener loadingListener) {
        this.mDidFinishLoadingListener = loadingListener;

        ReloadData reloadData = new ReloadData();
        reloadData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Downloads fresh data and rebuilds the lists as new objects. If the download fails, the
     * lists are rebuilt from the data already held.
     */
    private void reloadPlist() {
        // isFromServerAvailable returns false on every path, so this rebuild runs after each
        // attempt, using whatever mMoreAppsData holds then.
        if (!isFromServerAvailable()) {
            loadMoreAppsDataFromHashMap();
        }
    }

    /**
     * Replaces the finish listener before starting the background load, so only the most recent
     * listener passed here gets onLoadingDone.
     */
    public void loadMoreApps(DidFinishLoadingListener loadingListener) {
        this.mDidFinishLoadingListener = loadingListener;
        loadMoreApps();
    }

    /**
     * Sets only the background listener; a finish listener set earlier stays and is also called
     * when the load ends.
     */
    public void loadMoreAppsWithCallbackInBackground(DidFinishLoadingAndInBackgroundListener loadingListener) {
        this.mBackgroundLoadingDoneListener = loadingListener;
        loadMoreApps();
    }

    private void loadMoreApps() {
        DataLoader dataLoader = new DataLoader();
        dataLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Runs on the DataLoader thread. Stale or missing data triggers a download attempt, followed
     * by a rebuild that first reads the cache file if nothing is in memory; fresh data is read
     * from the cache file.
     */
    public void loadMoreAppsData() {

        // Refreshes lastUpdateDate from preferences so a timestamp saved by an earlier session is
        // used.
        if (mSharedPreferences.contains(keyLastUpdateDate)) {
            lastUpdateDate = mSharedPreferences.getLong(keyLastUpdateDate, 0);
        }

        // For example, with the stored time 90,000,000 ms before now, 90,000,000 is greater than
        // 86,400,000, so a download is attempted.
        if (isUpdateFromServerNeeded()) {
            if (!isFromServerAvailable()) {
                // The file is read only when nothing is held in memory, so a map downloaded during
                // this attempt is not replaced by the older cached copy.
                if (mMoreAppsData == null) {
                    loadFile();
                }
                loadMoreAppsDataFromHashMap();
            }
        } else {
            // Data under a day old comes from the cache file; the file is read again even if the
            // map is already in memory.
            loadFile();
        }
    }

    /*
     Check if update from server is needed -
         in case its first time, or needs to update
          */
    private boolean isUpdateFromServerNeeded() {
        // True when no download has been recorded or more than ONE_DAY milliseconds have passed
        // since the last one.
        return lastUpdateDate == 0
                || (lastUpdateDate != 0 && (System.currentTimeMillis() - lastUpdateDate) > ONE_DAY);
    }

    private boolean isFromServerAvailable() {
        return updateDataFromServerWithURL(moreAppsDataUrl);
    }

    /**
     * On a reachable network, downloads and parses the plist; a non-null result replaces
     * mMoreAppsData, stamps the update time, writes the cache file and rebuilds the lists.
     */
    private boolean updateDataFromServerWithURL(String urlForData) {

        if (Utils.isNetworkAvailable(mContext)) {
            Map<String, Object> moreAppsData = loadPlistFromServer(urlForData);
            if (moreAppsData != null) {
                mMoreAppsData = moreAppsData;
                // The timestamp is saved only after a successful parse, so failed downloads are
                // retried on the next load.
                mSharedPreferences.edit().putLong(keyLastUpdateDate, System.currentTimeMillis()).apply();
                saveMoreAppsFile();
                loadMoreAppsDataFromHashMap();
            }
        }

        // The result is false whether or not the download succeeded.
        return false;
    }

    /**
     * Fetches the URL and parses the body as a plist, following redirects by hand; any non-200
     * final status, empty body, I/O error or parse error gives null.
     */
    private Map<String, Object> loadPlistFromServer(String urlForData) {

        Map<String, Object> moreAppsData = null;

        final String URLRedirect = "Location";

        HttpURLConnection connection = null;
        URL url;

        try {
            //loop until you find a definite HTTP response,
            //   a 200 - OK
            //  or some HTTP response other than a redirect response

            while (true) {
                //create connection
                url = new URL(urlForData);
                connection = (HttpURLConnection) url.openConnection();
                // Automatic redirects are off, so 301, 302 and 303 responses are handled in the
                // loop by taking the "Location" header as the next URL and connecting again.
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(60000);
                connection.connect();
                int status = connection.getResponseCode();

                switch (status) {
                    case HttpURLConnection.HTTP_OK:
                        break;

                    case HttpURLConnection.HTTP_MOVED_PERM:
                    case HttpURLConnection.HTTP_MOVED_TEMP:
                    case HttpURLConnection.HTTP_SEE_OTHER:
                        // The next pass of the loop opens a new connection to this address; the
                        // previous connection object is simply replaced.
                        urlForData = connection.getHeaderField(URLRedirect);

                        break;

                    default:
                        return null;
                }

                //if its sucessfull response, end loop
                if (status == HttpURLConnection.HTTP_OK) break;
            }

            //read the response here ..
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String inputLine;
            String total = "";
            // Lines are joined without separators, so line breaks in the XML are dropped before
            // parsing.
            while ((inputLine = in.readLine()) != null) {
                total = total + inputLine;
            }
            in.close();
            String string = total;

            // An empty body is treated like a failure rather than being passed to the parser.
            if (TextUtils.isEmpty(string)) {
                return null;
            }

            // Plist.fromXml turns the root dictionary into a Map with nested lists and maps, which
            // loadMoreAppsItemArray and loadMoreAppsSortingList then cast.
            moreAppsData = Plist.fromXml(string);

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (XmlParseException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return moreAppsData;
    }

    /**
     * Serialises mMoreAppsData into the app's private storage so loadFile can restore it when the
     * data is under a day old or a download fails.
     */
    private void saveMoreAppsFile() {
        if (mMoreAppsData != null) {
            try {
                // MODE_PRIVATE replaces the previous cache file instead of appending to it.
                FileOutputStream fileOutputStream = mContext.openFileOutput(MORE_APPS_FILE_NAME, Context.MODE_PRIVATE);
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
                objectOutputStream.writeObject(mMoreAppsData);
                objectOutputStream.close();
                fileOutputStream.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records the item's current upsell counter as seen, which stops
     * createMoreAppsItemArrayWithBadgesForDisplay from listing it until the plist carries a higher
     * counter. The item must have an upsell.
     */
    public void updateBadgeCounter(MoreAppsItem item) {
        mSharedPreferences.edit().putInt(item.getAppID() + MORE_APPS_BADGE_COUNTER_KEY, item.getUpsell().getCounter()).apply();
    }

    /**
     * Returns the items whose upsell is present, not aborted, and whose counter exceeds the stored
     * seen counter (0 when none is stored). For example, plist counter 3 with stored 2 is listed;
     * after updateBadgeCounter stores 3 it is not. The list is empty while hideBadgesIfNewVersion
     * is true or before any items are loaded.
     */
    public ArrayList<MoreAppsItem> createMoreAppsItemArrayWithBadgesForDisplay() {

        ArrayList<MoreAppsItem> moreAppsItemArrayForDisplay = new ArrayList<>();
        ArrayList<String> appSorting = getListOfAppsForBundleID(appID);

        if (!hideBadgesIfNewVersion && mMoreAppsItems != null) {
            if (Utils.isValidArrayListAndHasValue(appSorting)) {
                // check badges and display according to sorting
                for (MoreAppsItem item : mMoreAppsItems) {
                    // The sorting list only filters here; the result keeps the order of
                    // mMoreAppsItems.
                    if (appSorting.contains(item.getAppID())
                            && !(item.upsell == null)
                            && !item.upsell.isAbort()
                            && (item.upsell.getCounter() > mSharedPreferences.getInt(item.getAppID() + MORE_APPS_BADGE_COUNTER_KEY, 0))) {

                        moreAppsItemArrayForDisplay.add(item);
                    }
                }
            } else {
                // check badges and display according to regular order
                for (MoreAppsItem item : mMoreAppsItems) {
                    // With no sorting list for this app ID, every badged item qualifies.
                    if ((item.upsell != null)
                            && !item.upsell.isAbort()
                            && (item.upsell.getCounter() > mSharedPreferences.getInt(item.getAppID() + MORE_APPS_BADGE_COUNTER_KEY, 0))) {
                        moreAppsItemArrayForDisplay.add(item);
                    }
                }
            }
        }

        return moreAppsItemArrayForDisplay;
    }

    /**
     * Changes the app ID used to look up this app's sorting list in both the badge and display
     * lists.
     */
    public void setAppId(String appId) {
        this.appID = appId;
    }

    /**
     * Empty or null values are ignored; initManager overwrites this URL, so it must be called
     * after initManager to take effect.
     */
    public void setMoreAppsURL(String url) {
        if (!TextUtils.isEmpty(url)) {
            this.moreAppsDataUrl = url;
        }
    }

    /**
     * Empty or null values are ignored and, as with the data URL, initManager overwrites this
     * value.
     */
    public void setMoreAppsImagesUrl(String moreAppsImagesUrl) {
        if (!TextUtils.isEmpty(moreAppsImagesUrl)) {
            this.moreAppsImagesUrl = moreAppsImagesUrl;
        }
    }

    /**
     * Returns items in the order given by this app's sorting list, matching IDs
     * case-insensitively; an item is added once for each ID that matches it.
     */
    public ArrayList<MoreAppsItem> getListOfMoreAppsItemsForBundleID() {

        ArrayList<MoreAppsItem> moreAppsItems = new ArrayList<>();
        ArrayList<String> listOfApps = getListOfAppsForBundleID(appID);

        for (String appId : listOfApps) {
            for (MoreAppsItem item : mMoreAppsItems) {
                if (item.getAppID().equalsIgnoreCase(appId)) {
                    moreAppsItems.add(item);
                }
            }
        }

        // If no items match, the full item list is returned instead, which may be null when
        // nothing has been loaded.
        if (!Utils.isValidArrayListAndHasValue(moreAppsItems)) {
            moreAppsItems = getMoreAppsItems();
        }

        return moreAppsItems;
    }

    public String getImageURLPrefix() {
        return moreAppsImagesUrl;
    }

    /**
     * Returns the upsell text or an empty string when it is null or empty; the item's upsell must
     * not be null.
     */
    public String getBadgeText(MoreAppsItem item) {

        return !TextUtils.isEmpty(item.upsell.getText()) ? item.upsell.getText() : "";

    }

    public interface DidFinishLoadingListener {
        void onLoadingDone();
    }

    /**
     * Called on the DataLoader worker thread before onPostExecute, so implementations must not
     * touch views directly.
     */
    public interface DidFinishLoadingAndInBackgroundListener {
        void onLoadingFinishAndStillInBackground();
    }

    public interface OnBadgeUpdateListener {
        void onBadgeUpdate();
    }

    /**
     * Evaluates the version check before the items are built, since the item builder reads
     * hideBadgesIfNewVersion. Because isNewVersion stores the version, only the first rebuild
     * after a version change sees true.
     */
    private void loadMoreAppsDataFromHashMap() {
        hideBadgesIfNewVersion = isNewVersion();

        loadMoreAppsItemArray();
        loadMoreAppsSortingList();
    }

    /**
     * Builds a new item list from each dictionary under the "apps" key (matched
     * case-insensitively); an exception partway through is printed and leaves the items built so
     * far.
     */
    private void loadMoreAppsItemArray() {

        mMoreAppsItems = new ArrayList<>();

        if (Utils.isValidMapAndHasValue(mMoreAppsData)) {

            try {
                for (Map.Entry<String, Object> entry : mMoreAppsData.entrySet()) {

                    if (entry.getKey()
                            .equalsIgnoreCase(MORE_APPS_XML_APPS)) {

                        ArrayList<Map> array = (ArrayList<Map>) entry.getValue();

                        for (Map map : array) {

                            MoreAppsItem moreAppsItem = new MoreAppsItem();

                            moreAppsItem.setAppID(Utils.parseStringWithKey(MORE_APPS_XML_APP_ID_KEY, map));
                            moreAppsItem.setPackageName(Utils.parseStringWithKey(MORE_APPS_XML_APP_PACKAGE_NAME_KEY, map));
                            moreAppsItem.setIconURL(Utils.parseStringWithKey(MORE_APPS_XML_ICON_URL_KEY, map));
                            moreAppsItem.setContentURL(Utils.parseStringWithKey(MORE_APPS_XML_CONTENT_URL_KEY, map));
                            moreAppsItem.setLink(Utils.parseStringWithKey(MORE_APPS_XML_LINK_KEY, map));
                            moreAppsItem.setIsWebLink((Boolean) map.get(MORE_APPS_XML_IS_WEB_LINK_KEY));

                            Map upsellData = (Map) map.get(MORE_APPS_XML_UPSELL_KEY);

                            if (upsellData != null) {

                                AppUpsell upsell = new AppUpsell();

                                upsell.setCounter(Utils.parseNumberWithKey(MORE_APPS_XML_UPSELL_COUNTER, upsellData).intValue());
                                // On a new version the plist counters are stored as already seen,
                                // so existing upsells do not raise badges after the upgrade.
                                if (hideBadgesIfNewVersion) {
                                    mSharedPreferences.edit().putInt(Utils.parseStringWithKey(MORE_APPS_XML_APP_ID_KEY, map) + MORE_APPS_BADGE_COUNTER_KEY, Utils.parseNumberWithKey(MORE_APPS_XML_UPSELL_COUNTER, upsellData).intValue()).apply();
                                }

                                upsell.setText(Utils.parseStringWithKey(MORE_APPS_XML_UPSELL_TEXT, upsellData));
                                upsell.setAbort((Boolean) upsellData.get(MORE_APPS_XML_UPSELL_DISABLE));

                                moreAppsItem.setUpsell(upsell);
                            }

                            mMoreAppsItems.add(moreAppsItem);
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Takes the "apps-sorting" array as it is; if that key is absent the list becomes null, and a
     * cast failure is printed and leaves the empty list.
     */
    private void loadMoreAppsSortingList() {

        mMoreAppsSortingMapList = new ArrayList<>();

        if (Utils.isValidMapAndHasValue(mMoreAppsData)) {
            try {

                mMoreAppsSortingMapList = (ArrayList<ArrayMap<String, ArrayList<String>>>) mMoreAppsData.get(MORE_APPS_XML_APPS_SORTING);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a map from each sorting entry's "id" to its "apps-id" list; when an ID appears twice,
     * the later entry replaces the earlier one.
     */
    private ArrayMap<String, ArrayList<String>> getMoreAppsListForAllBundleIDs() {

        ArrayList<ArrayMap<String, ArrayList<String>>> mapArrayList = mMoreAppsSortingMapList;
        ArrayMap<String, ArrayList<String>> thisAppMap = new ArrayMap<>();

        if (Utils.isValidArrayListAndHasValue(mapArrayList)) {

            try {

                for (Map map : mapArrayList) {

                    String appID = (String) map.get(MORE_APPS_XML_SORTING_APP_ID_KEY);

                    ArrayList<String> arrayList = (ArrayList<String>) map.get(MORE_APPS_XML_SORTING_APPS_KEY);

                    thisAppMap.put(appID, arrayList);

                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        return thisAppMap;
    }

    /**
     * Returns a copy of the app ID list for the entry whose ID matches bundleID
     * case-insensitively. No match gives an empty list, and a null bundleID with a non-empty map
     * throws inside the try, which is printed and also yields an empty list.
     */
    public ArrayList<String> getListOfAppsForBundleID(String bundleID) {

        ArrayList<String> listOfAppsForBundleID = new ArrayList<>();

        ArrayMap<String, ArrayList<String>> map = getMoreAppsListForAllBundleIDs();

        try {

            // only the first matching bundle ID is used
            for (Map.Entry<String, ArrayList<String>> entry : map.entrySet()) {
                if (bundleID.equalsIgnoreCase(entry.getKey())) {
                    listOfAppsForBundleID.addAll(entry.getValue());
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return listOfAppsForBundleID;
    }

    public void openGooglePlayFitnessPage(Context context) {
        String url = "dev?id=DEVELOPER_ID_PLACEHOLDER";
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://" + url)));
        } catch (android.content.ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/" + url)));
        }
    }

    // To open the app
    public boolean openApp(Context context, String appPackageName, String appName) {
        // The two arguments are joined with no separator to form the package name whose launch
        // intent is requested.
        PackageManager manager = context.getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(appPackageName + appName);
        if (i == null) {
            // There is no launch activity for the package
            return false;
        }
        i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
        return true;
    }

    public void openGooglePlayForApp(Context context, String targetPackageName, String referral, String sourceBundleId, String extraInfo) {

        // The '=' and '&' inside the referrer are percent-encoded as %3D and %26 so they stay one
        // parameter value. For example, "a", "b" and "c" give
        // "&referrer=utm_source%3Da%26utm_content%3Db%26utm_campaign%3Dc".
        String link = "&referrer=utm_source%3D" + sourceBundleId + "%26utm_content%3D" + extraInfo + "%26utm_campaign%3D" + referral;

        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + targetPackageName + link));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (ActivityNotFoundException anfe) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + targetPackageName + link));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    /**
     * Joins the two arguments into a package name and reports whether the package manager knows
     * it; NameNotFoundException means not installed.
     */
    public boolean isAppInstalled(String appPackageName, String bundle) {
        String uri = appPackageName + bundle;
        PackageManager pm = mContext.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Warms the image cache: the first badged item, or else the first item of the display list,
     * has its content image loaded, then every item in that list has its icon loaded. The badge
     * listener fires 8 seconds after the content image finishes.
     */
    public void preloadFirstBadgeImageURL() {

        ArrayList<MoreAppsItem> arrayList = createMoreAppsItemArrayWithBadgesForDisplay();

        // Falls back to the sorted display list when no item currently has a badge to show.
        if (!Utils.isValidArrayListAndHasValue(arrayList)) {
            arrayList = getListOfMoreAppsItemsForBundleID();
        }

        if (Utils.isValidArrayListAndHasValue(arrayList)) {

            MoreAppsItem item = arrayList.get(0);
            final String preloadImageUrl = getImageURLPrefix() + item.getContentURL();

            // The image URL is the image prefix plus the item's relative content path.
            ImageLoader.getInstance().loadImage(preloadImageUrl, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                    // The callback goes through mHandler, so it runs on the thread that created
                    // the manager after the delay.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mBadgeUpdateListener != null) {
                                mBadgeUpdateListener.onBadgeUpdate();
                            }
                        }
                    }, MORE_APPS_SETTINGS_DELAY_BEFORE_DELEGATE);

                    // The bitmap is recycled at once because only the disk-cached copy is needed
                    // later.
                    if (loadedImage != null) {
                        loadedImage.recycle();
                    }
                }
            });

            // Icons are requested one by one through the same loader; each decoded bitmap is
            // recycled just as the content image is.
            for (MoreAppsItem item1 : arrayList) {
                ImageLoader.getInstance().loadImage(getImageURLPrefix() + item1.getIconURL(), options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                        if (loadedImage != null) {
                            loadedImage.recycle();
                        }
                    }
                });
            }
        }
    }

    /**
     * Notifies the badge listener at once on the caller's thread, without the delay used after
     * preloading.
     */
    public void callOnBadgeUpdate() {
        if (mBadgeUpdateListener != null) {
            mBadgeUpdateListener.onBadgeUpdate();
        }
    }
}
