/*
 * Collects app analytics and sends them to Mixpanel through a client obtained once in the
 * constructor with a token the subclass supplies. Subclasses provide the token, bundle ID, version
 * code, premium flag and sampling percentages, and may override the empty launch, install and
 * rate-us property hooks. Install and launch events go through trackEvent, which may sample the
 * event and then merges its properties with the general ones (app ID, version code, premium flag)
 * before sending. Install events are sampled inside trackEvent, while launch events are sampled
 * before it is called, so each passes exactly one random check.
 */
package com.nortedex.analyticsmanager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AnalyticsManager {


    //----------------------------------------------------
    // Event types
    //----------------------------------------------------
    public static final String kAnalyticsEventTypeAppInstall = "App Install";
    public static final String kAnalyticsEventTypeAppLaunch = "App Launch";

    //----------------------------------------------------
    // User Login Dictionary Keys
    //----------------------------------------------------
    protected WeakReference<Context> context;
    public static String kUserLoginAction = "User Login Action";
    /**
     * Key for the YES/NO premium flag that getGeneralProperties writes into every event sent
     * through trackEvent.
     */
    private static final String JSON_KEY_IS_PREMIUM = "isPremium";

    //----------------------------------------------------
    // User Login Values
    //----------------------------------------------------
    public static final String kUserLoginAction_Mail_Sign_Up = "Mail_SignUp";
    public static final String kUserLoginAction_Mail_Sign_In = "Mail_SignIn";
    public static final String kUserLoginAction_Facebook_Sign_Up = "Facebook_SignUp";
    public static final String kUserLoginAction_Facebook_Sign_In = "Facebook_SignIn";
    public static final String kUserLoginAction_Skipped = "Skipped";

    //----------------------------------------------------
    // Referring stuff
    //----------------------------------------------------
    public static final String kReferringDictionaryKey = "ReferringDictionaryKey";
    public static final String kReferringDataToBundleId = "ReferringDataToBundleId";
    public static final String kReferringDataFromBundleId = "Referring Bundle Id";
    public static final String kReferringDataImageName = "Referring Image";
    public static final String kReferringDataDate = "Time Since Last Action";

    //----------------------------------------------------
    // Referring Component
    //----------------------------------------------------
    public static final String kReferringDataComponentName = "Referring Component";
    public static final String kReferringComponent_TrainingPlans = "TrainingPlans";
    public static final String kReferringComponent_MoreApps = "MoreApps";
    public static final String kReferringComponent_AppSwitcher = "AppSwitcher";

    //----------------------------------------------------
    // In App Purchase
    //----------------------------------------------------
    public static final String kReferringDataInAppType = "In App Type";

    //----------------------------------------------------
    // Rate us
    //----------------------------------------------------
    public static final String KEY_VERSION_CODE = "Version Code";

    /**
     * Key under which getGeneralProperties stores the bundle ID; an event property with the same
     * key is overwritten by it.
     */
    public static final String JSON_KEY_APP_ID = "App_ID";
    public static final String JSON_KEY_IS_DEVICE_ROOTED = "Is Rooted";
    public static final String INSTALLER = "App Store";


    //----------------------------------------------------
    // Member Variables
    //----------------------------------------------------
    private MixpanelAPI mMixPanel;

    //----------------------------------------------------
    // Constructor
    //----------------------------------------------------

    /**
     * Default constructor
     *
     * @param c context
     */
    protected AnalyticsManager(Context c) {
        // Held weakly so the manager does not keep the context alive once it is released
        // elsewhere.
        context = new WeakReference<>(c);
        // getToken is a subclass override called during superclass construction, so it runs before
        // subclass fields are initialised and must not depend on them.
        mMixPanel = MixpanelAPI.getInstance(c, getToken());
    }

    /**
     * Tracks track event name with the given event properties.
     *
     * @param eventName       event's name.
     * @param eventProperties properties describing the event.
     * @param applyFilter     whether to track only a percentage of events.
     */
    protected void trackEvent(String eventName, JSONObject eventProperties, boolean applyFilter) {
        Log.i("AnalyticsManager", "Event name:        " + eventName);
        // eventProperties must be non-null, since toString is called on it here before any
        // sampling happens.
        Log.i("AnalyticsManager", "Event properties : " + eventProperties.toString());
        boolean track = false;
        if (applyFilter) {
            int trackPercentage = getUnConfiguredTrackPercentage();
            // nextInt(100) yields 0..99, so a percentage of 25 sends about one call in four, 100
            // or more always sends, and 0 or less never sends.
            int rnd = new Random().nextInt(100);
            if (rnd < trackPercentage) {
                track = true;
            }
        } else {
            track = true;
        }

        Log.i("AnalyticsManager", "Event tracked ? " + track);
        if (track) {
            // General properties are merged last, so on a shared key such as App_ID they replace
            // the event's own value.
            mMixPanel.track(eventName, merge(eventProperties, getGeneralProperties()));
        }

    }

    /**
     * Track install.
     */
    public void trackAppInstall() {
        // Passing true makes trackEvent sample this event with getUnConfiguredTrackPercentage.
        trackEvent(kAnalyticsEventTypeAppInstall, getAppInstallProperties(), true);
    }

    /**
     * Track launch.
     */
    public void trackAppLaunch() {
        // Launch is sampled here with its own percentage and then handed to trackEvent unfiltered,
        // so it is not sampled a second time.
        int trackPercentage = getAppLaunchTrackPercentage();
        int rnd = new Random().nextInt(100);
        if (rnd < trackPercentage) {
            trackEvent(kAnalyticsEventTypeAppLaunch, getAppLaunchProperties(), false);
        }
    }

    /**
     * Returns common properties for the current project.
     */
    protected JSONObject getGeneralProperties() {
        JSONObject rValue = new JSONObject();
        try {

            // App_ID is added only for a non-empty bundle ID, so null or "" leaves the key out,
            // while version code and premium flag are written unless a put throws first.
            if (!TextUtils.isEmpty(getBundleID())) {
                rValue.put(JSON_KEY_APP_ID, getBundleID());
            }
            rValue.put(KEY_VERSION_CODE, getAppVersionCode());
            rValue.put(JSON_KEY_IS_PREMIUM, getPremiumValue());
        } catch (JSONException e) {
            // The exception is only logged; the object built so far is returned and may lack the
            // keys after the failing put.
            e.printStackTrace();
        }
        return rValue;
    }

    //----------------------------------------------------
    // Protected Getters
    //----------------------------------------------------

    /**
     * Should return app version code.
     */
    protected abstract int getAppVersionCode();

    /**
     * Should return what percentage of this type should be send to MP
     */
    protected abstract int getUnConfiguredTrackPercentage();

    /**
     * Should return the mixpanel token.
     */
    protected abstract String getToken();

    protected abstract String getBundleID();

    /**
     * Default hook returns a new empty object; subclasses override it to supply extra rate-us
     * properties.
     */
    protected JSONObject getRateUsAnalyticsManagerAdditionalVariables() {
        JSONObject ret = new JSONObject();
        return ret;
    }

    protected abstract Context getContext();

    protected abstract boolean isPremium();

    public abstract JSONObject getInAppPurchaseAdditionalVariables(String productIdentifier);

    public abstract void trackInAppPurchase(String productIdentifier, JSONObject additionalVariables);


    /**
     * Compared with nextInt(100) in trackAppLaunch, so it acts as a percentage where 0 or less
     * sends nothing and 100 or more sends every launch.
     */
    protected abstract int getAppLaunchTrackPercentage();

    //----------------------------------------------------
    // Launch
    //----------------------------------------------------
    protected JSONObject getAppLaunchProperties() {
        // Empty by default, so a launch event carries only the general properties unless a
        // subclass overrides this.
        JSONObject ret = new JSONObject();
        return ret;
    }

    //----------------------------------------------------
    // Install
    //----------------------------------------------------
    protected JSONObject getAppInstallProperties() {
        // Empty by default, so an install event carries only the general properties unless a
        // subclass overrides this.
        JSONObject ret = new JSONObject();
        return ret;
    }

    //----------------------------------------------------
    // Public functions
    //----------------------------------------------------

    /**
     * Merge a list of {@link JSONObject} in to one single {@link JSONObject}
     * On duplicate keys the later object's value wins; null objects are skipped.
     */
    public static JSONObject merge(JSONObject... jsonObjects) {
        final JSONObject jsonOut = new JSONObject();
        // Objects are read in argument order, so merge({a:1}, null, {a:2,b:3}) yields {a:2,b:3},
        // and calling it with no arguments returns an empty object.
        for (final JSONObject jsonObj : jsonObjects) {
            if (jsonObj != null) {
                final Iterator<String> i = jsonObj.keys();
                String key;
                while (i.hasNext()) {
                    key = i.next();
                    try {
                        jsonOut.put(key, jsonObj.get(key));
                    } catch (JSONException e) {
                        // A value that cannot be put is logged and that key is left out, while the
                        // remaining keys are still merged.
                        e.printStackTrace();
                    }
                }
            }
        }
        return jsonOut;
    }

    /**
     * will add json object as superproperty for future track event calls.
     *
     * @param jsonObject a json object with super properties
     */
    public void addSuperProperty(JSONObject jsonObject) {
        mMixPanel.registerSuperProperties(jsonObject);
    }


    private String getPremiumValue() {
        // The flag is sent as the strings YES or NO, not as a JSON boolean.
        return isPremium() ? "YES" : "NO";
    }


}
