/*
 * Reports completed shares to Mixpanel through one shared instance. sendEventDone gathers the app,
 * category, network, origin, element and stat values into a JSON object, fills each null or empty
 * value with "undefined", adds readable names for the stat id and the category code, then logs the
 * object and tracks it as "Share done". Categories travel as one-letter codes:
 * getCategoryIdentifier turns a category object into its code and getCategoryNameByIdentifier
 * turns the code back into a name, so the two must list the same codes.
 */
package com.nortedex.f22share;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nortedex.f22share.categories.AbstractCategory;
import com.nortedex.f22share.categories.Image;
import com.nortedex.f22share.categories.InspirationCategory;
import com.nortedex.f22share.categories.Location;
import com.nortedex.f22share.categories.Map;
import com.nortedex.f22share.categories.MapSelfie;
import com.nortedex.f22share.categories.PhotoFilter;
import com.nortedex.f22share.categories.ShoutMyThoughts;
import com.nortedex.f22share.categories.Superheroes;
import com.nortedex.f22share.categories.TextCategory;
import com.nortedex.f22share.categories.ThatStrong;
import com.nortedex.f22share.categories.WeightCategory;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareKitAnalytics {

    /**
     * One-letter app codes sent under the "App" property; the same letters also appear among
     * category and origin codes, which do not collide because each goes to its own property.
     */
    public static final String SHARE_APP_IDENTIFIER_RUN_5K = "A";
    public static final String SHARE_APP_IDENTIFIER_RUN_10_K = "B";
    public static final String SHARE_APP_IDENTIFIER_RUN_21K = "D";
    public static final String SHARE_APP_IDENTIFIER_PULLUPS_PRO = "E";
    public static final String SHARE_APP_IDENTIFIER_SITUPS_PRO = "F";
    public static final String SHARE_APP_IDENTIFIER_SQUATS_PRO = "G";
    public static final String SHARE_APP_IDENTIFIER_PUSHUPS_PRO = "H";
    public static final String SHARE_APP_IDENTIFIER_GREAT_LEGS_PRO = "I";
    public static final String SHARE_APP_IDENTIFIER_GREAT_ABS_PRO = "J";
    public static final String SHARE_APP_IDENTIFIER_GREAT_BUTT_PRO = "K";
    public static final String SHARE_APP_IDENTIFIER_SLEEP_PILLOW = "M";
    public static final String SHARE_APP_IDENTIFIER_RUNNING = "N";
    public static final String SHARE_APP_IDENTIFIER_GYM_WORKOUT = "O";
    public static final String SHARE_APP_IDENTIFIER_HOME_WORKOUT = "S";

    //TEST
    public static final String SHARE_APP_IDENTIFIER_TEST= "Z";


    //CATEGORIES
    private static final String SHARE_CATEGORY_IDENTIFIER_SELFIE = "Z";
    /**
     * Category codes run downward from "Z" for selfie to "O" for none; a new category needs a
     * branch in both getCategoryIdentifier and getCategoryNameByIdentifier.
     */
    private static final String SHARE_CATEGORY_IDENTIFIER_WEIGHT = "Y";
    private static final String SHARE_CATEGORY_IDENTIFIER_THAT_STRONG = "X";
    private static final String SHARE_CATEGORY_IDENTIFIER_LOCATION = "W";
    private static final String SHARE_CATEGORY_IDENTIFIER_MAP = "V";
    private static final String SHARE_CATEGORY_IDENTIFIER_MAP_SELFIE = "U";
    private static final String SHARE_CATEGORY_IDENTIFIER_INSPIRATION= "T";
    private static final String SHARE_CATEGORY_IDENTIFIER_SUPERHEROES= "S";
    private static final String SHARE_CATEGORY_IDENTIFIER_SHOUT_MY_THOUGHTS = "R";
    private static final String SHARE_CATEGORY_IDENTIFIER_IMAGE_FROM_APP = "Q";
    private static final String SHARE_CATEGORY_IDENTIFIER_TEXT = "P";
    /**
     * Public so callers without a category object can pass it; it resolves to "No category".
     */
    public static final String SHARE_CATEGORY_IDENTIFIER_NONE = "O";

    /**
     * Property names in the tracked JSON; changing one changes what the analytics side receives.
     */
    private static final String KEY_APP_NAME = "AppName";
    private static final String KEY_APP = "App";
    private static final String KEY_CATEGORY = "Category";
    private static final String KEY_NETWORK = "Network";
    private static final String KEY_ORIGIN = "Origin";

    private static final String EVENT_NAME_SHARE_DONE = "Share done";
    private static final String KEY_ELEMENT_ID = "ElementID";
    private static final String KEY_STATS_ID = "StatID";
    private static final String KEY_CATEGORY_NAME = "CategoryName";

    private MixpanelAPI mMixPanel;
    /**
     * Created by the first getInstance call and then reused, so the Mixpanel client is built with
     * the context of that first call.
     */
    private static ShareKitAnalytics instance;

    /**
     * Origin codes; sendEventDone sends whatever origin string it gets under "Origin" without
     * checking it against these.
     */
    public static final String SHARE_LOCATION_CERTIFICATE = "C";
    public static final String SHARE_LOCATION_HISTORY = "H";
    public static final String SHARE_LOCATION_MAP_SHARE = "P";
    public static final String SHARE_LOCATION_BADGE = "D";
    public static final String SHARE_LOCATION_END_WORKOUT = "E";
    public static final String SHARE_LOCATION_PLAN_ACTIVITY = "J";
    public static final String SHARE_LOCATION_EXERCISE_SCREEN = "S";
    public static final String SHARE_LOCATION_TEST = "Z";



    private ShareKitAnalytics(Context context) {
        mMixPanel = MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN");
    }

    public static ShareKitAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new ShareKitAnalytics(context);
        }
        return instance;
    }

    /**
     * category is sent twice: raw under "Category" and resolved under "CategoryName". For example,
     * category "y" with statID 2 gives Category "y", CategoryName "Weight" (the lookup ignores
     * case) and StatID "Weight"; a null elementID gives ElementID "undefined".
     */
    public void sendEventDone(String appBundleSimpleName, String appID, String category, String network, String originName, Number elementID, Number statID) {
        JSONObject propsJSON = new JSONObject();

        addProperty(propsJSON, KEY_APP_NAME, appBundleSimpleName);
        addProperty(propsJSON, KEY_APP, appID);
        addProperty(propsJSON, KEY_CATEGORY, category);
        addProperty(propsJSON, KEY_NETWORK, network);
        addProperty(propsJSON, KEY_ORIGIN, originName);
        addProperty(propsJSON, KEY_ELEMENT_ID, elementID);
        addProperty(propsJSON, KEY_STATS_ID, getStatsString(statID));
        addProperty(propsJSON, KEY_CATEGORY_NAME, getCategoryNameByIdentifier(category));

        sendEvent(EVENT_NAME_SHARE_DONE, propsJSON);
    }

    /**
     * The properties are logged before tracking, so every event also shows in logcat under the tag
     * share_kit_analytics.
     */
    private void sendEvent(String eventName, JSONObject eventProperties) {
        Log.i("share_kit_analytics", eventProperties.toString());
        mMixPanel.track(eventName, eventProperties);
    }

    private void addProperty(JSONObject properties, String key, String value) {
        // TextUtils.isEmpty covers both null and "", so neither is ever sent as a value.
        String param = TextUtils.isEmpty(value) ? "undefined" : value;
        try {
            properties.put(key, param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addProperty(JSONObject properties, String key, Number value) {
        // Numbers are cut to int and sent as strings: 3.9 becomes "3", and a long above the int
        // range wraps.
        String param = (value == null) ? "undefined" : String.valueOf(value.intValue());
        try {
            properties.put(key, param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps stat ids 0 to 5 to names after truncation to int, so 2.7 reads as "Weight"; null and
     * any other id give "undefined".
     */
    private String getStatsString(Number statsID) {
        if (statsID != null) {

            switch (statsID.intValue()) {
                case 0: {
                    return "None";
                }
                case 1: {
                    return "Distance";
                }
                case 2: {
                    return "Weight";
                }
                case 3: {
                    return "Reps";
                }
                case 4: {
                    return "DistanceDurationCalories";
                }
                case 5: {
                    return "WeightRepsDuration";
                }

            }

        }
        return "undefined";
    }

    /**
     * The first matching instanceof wins, so if one of these classes extends another, the subclass
     * must be tested first; null and unlisted categories give "O".
     */
    public static String getCategoryIdentifier(AbstractCategory category) {
        if (category instanceof PhotoFilter) {
            return SHARE_CATEGORY_IDENTIFIER_SELFIE;
        } else if (category instanceof WeightCategory) {
            return SHARE_CATEGORY_IDENTIFIER_WEIGHT;
        } else if (category instanceof ThatStrong) {
            return SHARE_CATEGORY_IDENTIFIER_THAT_STRONG;
        } else if (category instanceof Location) {
            return SHARE_CATEGORY_IDENTIFIER_LOCATION;
        } else if (category instanceof Map) {
            return SHARE_CATEGORY_IDENTIFIER_MAP;
        } else if (category instanceof MapSelfie) {
            return SHARE_CATEGORY_IDENTIFIER_MAP_SELFIE;
        } else if (category instanceof InspirationCategory) {
            return SHARE_CATEGORY_IDENTIFIER_INSPIRATION;
        } else if (category instanceof Superheroes) {
            return SHARE_CATEGORY_IDENTIFIER_SUPERHEROES;
        } else if (category instanceof ShoutMyThoughts) {
            return SHARE_CATEGORY_IDENTIFIER_SHOUT_MY_THOUGHTS;
        } else if (category instanceof Image) {
            return SHARE_CATEGORY_IDENTIFIER_IMAGE_FROM_APP;
        } else if (category instanceof TextCategory) {
            return SHARE_CATEGORY_IDENTIFIER_TEXT;
        } else {
            return SHARE_CATEGORY_IDENTIFIER_NONE;
        }
    }

    /**
     * Matches ignoring case, so "z" also means "Selfie"; null or an unknown code gives
     * "undefined".
     */
    private static String getCategoryNameByIdentifier(String categoryIdentifier) {
        if (SHARE_CATEGORY_IDENTIFIER_SELFIE.equalsIgnoreCase(categoryIdentifier)) {
            return "Selfie";
        } else if (SHARE_CATEGORY_IDENTIFIER_WEIGHT.equalsIgnoreCase(categoryIdentifier)) {
            return "Weight";
        } else if (SHARE_CATEGORY_IDENTIFIER_THAT_STRONG.equalsIgnoreCase(categoryIdentifier)) {
            return "That Strong";
        } else if (SHARE_CATEGORY_IDENTIFIER_LOCATION.equalsIgnoreCase(categoryIdentifier)) {
            return "Location";
        } else if (SHARE_CATEGORY_IDENTIFIER_MAP.equalsIgnoreCase(categoryIdentifier)) {
            return "Map";
        } else if (SHARE_CATEGORY_IDENTIFIER_MAP_SELFIE.equalsIgnoreCase(categoryIdentifier)) {
            return "Map Selfie";
        } else if (SHARE_CATEGORY_IDENTIFIER_INSPIRATION.equalsIgnoreCase(categoryIdentifier)) {
            return "Inspiration";
        } else if (SHARE_CATEGORY_IDENTIFIER_SUPERHEROES.equalsIgnoreCase(categoryIdentifier)) {
            return "Im a superhero";
        } else if (SHARE_CATEGORY_IDENTIFIER_SHOUT_MY_THOUGHTS.equalsIgnoreCase(categoryIdentifier)) {
            return "Shout my thoughts";
        } else if (SHARE_CATEGORY_IDENTIFIER_IMAGE_FROM_APP.equalsIgnoreCase(categoryIdentifier)) {
            return "Image from app";
        } else if (SHARE_CATEGORY_IDENTIFIER_TEXT.equalsIgnoreCase(categoryIdentifier)) {
            return "Text";
        } else if (SHARE_CATEGORY_IDENTIFIER_NONE.equalsIgnoreCase(categoryIdentifier)) {
            return "No category";
        } else {
            return "undefined";
        }
    }

}
