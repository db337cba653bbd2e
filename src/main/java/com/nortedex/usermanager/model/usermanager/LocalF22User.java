package com.nortedex.usermanager.model.usermanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * Singleton store for the user's profile, kept in SharedPreferences, plus a history of profile
 * snapshots keyed by the time in millis, kept as JSON.
 */
public class LocalF22User {
    private static final String KEY_F22U_IS_METRIC_WEIGHT = "user.preferences.ShouldUseMetricForWeight";
    private static final String KEY_F22U_IS_METRIC_HEIGHT = "user.preferences.ShouldUseMetricForHeight";
    private static final String KEY_F22U_HEIGHT = "user.preferences.height";
    private static final String KEY_F22U_WEIGHT = "user.preferences.weight";
    private static final String KEY_F22U_NAME = "user.preferences.user_name";
    private static final String KEY_F22U_GENDER = "user.preferences.gender";
    private static final String KEY_F22U_BIRTH_DATE = "user.preferences.birthdate";
    private static final String KEY_F22U_ARRAY = "user.preferences.array";

    public static final String GENDER_MALE = "m";
    public static final String GENDER_FEMALE = "f";

    private static final String DEFAULT_NAME = "Awesome Me";
    private static final String IMAGE_FILE_NAME = "profile_user_image.jpg";
    private Context mContext;
    /**
     * Hooks to Shared Preferences
     */
    private SharedPreferences mPrefs;
    private TreeMap<String, PHealthData> healthDataMap;
    private Gson gson;


    private static LocalF22User instance;

    private LocalF22User() {

    }

    /**
     * Only the first call takes effect. Later calls keep the first context and preferences and
     * ignore the new ones.
     */
    public static void makeInstance(Context context, SharedPreferences defaultSharedPreferences) {
        if (instance == null) {
            instance = new LocalF22User();
            LocalF22User.instance.mContext = context;
            LocalF22User.instance.mPrefs = defaultSharedPreferences;
            LocalF22User.instance.gson = new Gson();
            LocalF22User.instance.initUserMap();
        }
    }

    public static LocalF22User get() {
        if (instance == null) {
            // Fails fast rather than return a store with no preferences behind it.
            throw new RuntimeException("you must call LocalF22User.makeInstance() before you call LocalF22User.get()");
        }
        return instance;
    }

    /**
     * Gets the user's name
     *
     * @return String - the name
     */
    public String getUserName() {
        return mPrefs.getString(KEY_F22U_NAME, DEFAULT_NAME);
    }

    /**
     * Sets the user's name
     *
     * @param userName - the name
     */
    public void setUserName(String userName) {
        writeToPreference(KEY_F22U_NAME, userName);
    }

    /**
     * Gets the user's gender
     *
     * @return String - the gender
     */
    public String getUserGender() {
        return mPrefs.getString(KEY_F22U_GENDER, "");
    }

    public void setUserGender(String userGender) {
        writeToPreference(KEY_F22U_GENDER, userGender);
    }
    /**
     * Sets the user's gender and if is the same date will update the gender object to the array also.
     *
     * @param userGender - the gender
     * @param currentDate - current date
     */
    public void setUserGender(String userGender, long currentDate) {
        // Each dated setter writes the single value first and then snapshots the whole profile. A
        // write within 30 seconds of an existing entry overwrites that entry instead of adding a
        // new one.
        writeToPreference(KEY_F22U_GENDER, userGender);
        String key = getKeyToUpdate(currentDate);
        if (TextUtils.isEmpty(key)) {
            addToUserObjectArray(currentDate);
        } else {
            updateMapValueByKey(key);
        }
    }

    /**
     * Gets the user's birth date
     *
     * @return long - the birth date
     */
    public long getUserBirthDate() {
        return mPrefs.getLong(KEY_F22U_BIRTH_DATE, 0);
    }

    /**
     * Sets the user's birth date
     *
     * @param userBirthDate - the birth date
     */
    public void setUserBirthDate(long userBirthDate) {
        writeToPreference(KEY_F22U_BIRTH_DATE, userBirthDate);
    }

    /**
     * Sets the user's birth date and if is the same date will update the date object to the array also.
     *
     * @param userBirthDate - the birth date
     * @param currentDate - current date
     */
    public void setUserBirthDate(long userBirthDate, long currentDate) {
        writeToPreference(KEY_F22U_BIRTH_DATE, userBirthDate);
        String key = getKeyToUpdate(currentDate);
        if (TextUtils.isEmpty(key)) {
            addToUserObjectArray(currentDate);
        } else {
            updateMapValueByKey(key);
        }
    }

    /**
     * Gets the user's weight
     *
     * @return double - the weight
     */
    public double getUserWeight() {
        // Weight is saved as raw double bits, but older data may hold a plain long. A decoded
        // value below 1 is read as that plain long; for example, a stored 70 decodes to a tiny
        // denormal, so 70 is returned.
        long valueFromDatabase = mPrefs.getLong(KEY_F22U_WEIGHT, 0);
        double doubleWeight = Double.longBitsToDouble(valueFromDatabase);
        if (doubleWeight < 1) {
            doubleWeight = valueFromDatabase;
        }
        return doubleWeight;
    }

    /**
     * Gets the user's weight for a specific date (return 0 if is not preset)
     *
     * @return double - the weight
     */
    public double getUserWeightForDate(long date){
            return getWeightValueFromMap(date);
    }


    /**
     * Sets the user's weight
     *
     * @param userWeight - the weight
     */
    public void setUserWeight(double userWeight) {
        writeToPreference(KEY_F22U_WEIGHT, userWeight);
    }

    /**
     * Sets the user's weight and if is the same date will update the weight object to the array also.
     *
     * @param userWeight - the weight
     * @param currentDate - current date
     */
    public void setUserWeight(double userWeight, long currentDate) {
        writeToPreference(KEY_F22U_WEIGHT, userWeight);
        String key = getKeyToUpdate(currentDate);
        if (TextUtils.isEmpty(key)) {
            addToUserObjectArray(currentDate);
        } else {
            updateMapValueByKey(key);
        }
    }

    /**
     * Gets the user's height
     *
     * @return double - the height
     */
    public double getUserHeight() {
        long valueFromDatabase = mPrefs.getLong(KEY_F22U_HEIGHT, 0);
        double doubleHeight = Double.longBitsToDouble(valueFromDatabase);
        if (doubleHeight < 1) {
            doubleHeight = valueFromDatabase;
        }
        return doubleHeight;
    }

    /**
     * Sets the user's height
     *
     * @param userHeight - the height
     */
    public void setUserHeight(double userHeight) {
        writeToPreference(KEY_F22U_HEIGHT, userHeight);
    }

    /**
     * Sets the user's height and if is the same date will update the height object to the array also.
     *
     * @param userHeight - the height
     * @param currentDate - current date
     */
    public void setUserHeight(double userHeight, long currentDate) {
        writeToPreference(KEY_F22U_HEIGHT, userHeight);
        String key = getKeyToUpdate(currentDate);
        if (TextUtils.isEmpty(key)) {
            addToUserObjectArray(currentDate);
        } else {
            updateMapValueByKey(key);
        }
    }

    /**
     * Gets the user's isMetricWeight
     *
     * @return boolean - the isMetric
     */
    public boolean isMetricWeight() {
        return mPrefs.getBoolean(KEY_F22U_IS_METRIC_WEIGHT, true);
    }

    /**
     * Sets the user's isMetricWeight
     *
     * @param isMetric - the isMetric
     */
    public void setMetricWeight(boolean isMetric) {
        writeToPreference(KEY_F22U_IS_METRIC_WEIGHT, isMetric);
    }

    /**
     * Sets the user's isMetricWeight and if is the same date will update the isMetric object to the array also.
     *
     * @param isMetric - the isMetric
     * @param currentDate - current date
     */
    public void setMetricWeight(boolean isMetric, long currentDate) {
        writeToPreference(KEY_F22U_IS_METRIC_WEIGHT, isMetric);
        String key = getKeyToUpdate(currentDate);
        if (TextUtils.isEmpty(key)) {
            addToUserObjectArray(currentDate);
        } else {
            updateMapValueByKey(key);
        }
    }

    /**
     * Gets the user's isMetricHeight
     *
     * @return boolean - the isMetric
     */
    public boolean isMetricHeight() {
        return mPrefs.getBoolean(KEY_F22U_IS_METRIC_HEIGHT, true);
    }

    /**
     * Sets the user's isMetricHeight
     *
     * @param isMetric - the isMetric
     */
    public void setMetricHeight(boolean isMetric) {
        writeToPreference(KEY_F22U_IS_METRIC_HEIGHT, isMetric);
    }

    /**
     * Sets the user's isMetricHeight and if is the same date will update the isMetric object to the array also.
     *
     * @param isMetric - the isMetric
     * @param currentDate - current date
     */
    public void setMetricHeight(boolean isMetric, long currentDate) {
        writeToPreference(KEY_F22U_IS_METRIC_HEIGHT, isMetric);
        String key = getKeyToUpdate(currentDate);
        if (TextUtils.isEmpty(key)) {
            addToUserObjectArray(currentDate);
        } else {
            updateMapValueByKey(key);
        }
    }

    /**
     * Get the image from disk (or null if no image have been set \ saved)
     *
     * @return Bitmap the image
     */
    public Bitmap getUserImage() {
        // Returns null when no image has been saved, since decoding a missing file yields no
        // bitmap.
        return BitmapFactory.decodeFile(mContext.getFilesDir() + File.separator + IMAGE_FILE_NAME);
    }

/**
     * Set the image to disk
     *
     * @param userImage the bitmap to be saved as the user's image
     */
    public boolean setUserImage(Bitmap userImage) {
        File usersImage = new File(mContext.getFilesDir() + File.separator + IMAGE_FILE_NAME);
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(usersImage);
            // JPEG at quality 85 overwrites the existing file. Any failure, including a null
            // bitmap, returns false.
            userImage.compress(Bitmap.CompressFormat.JPEG, 85, fileOutputStream);
            fileOutputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    // region settings helper methods
    private void writeToPreference(String key, String value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private void writeToPreference(String key, double value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        // Doubles go in as raw bits because SharedPreferences cannot store a double. The getters
        // must decode them with longBitsToDouble.
        editor.putLong(key, Double.doubleToRawLongBits(value));
        editor.apply();
    }

    private void writeToPreference(String key, boolean value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private void writeToPreference(String key, long value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    //map saving
    private void writeObjectAsJsonToPreference(String key, TreeMap<String, PHealthData> value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        String userArrayJson = gson.toJson(value);
        editor.putString(key, userArrayJson);
        editor.apply();
    }

    private TreeMap<String, PHealthData> getUserTreeMap() {
        if (healthDataMap == null){
            initUserMap();
        }
        return healthDataMap;
    }

    private void initUserMap() {
        // Sorted newest first. Keys that cannot be parsed compare as 0.
        healthDataMap = new TreeMap<>(new KeyMapComparator(false));
        String userArrayString = mPrefs.getString(KEY_F22U_ARRAY, "");
        if (!TextUtils.isEmpty(userArrayString)) {
            try {
                 // Parsed entries are copied into the map so it keeps the custom comparator; a
                 // plain Gson TreeMap would sort the keys as strings.
                 TreeMap<String, PHealthData> map = gson.fromJson(userArrayString, new TypeToken<TreeMap<String, PHealthData>>() {
                }.getType());
                healthDataMap.putAll(map);
            } catch (JsonSyntaxException jsx) {
                jsx.printStackTrace();
            }
        }

        // Seeds a first snapshot from the stored values. The first setter adds an entry stamped
        // with currDate, and the later ones land within 30 seconds of it, so they overwrite that
        // same entry.
        if (healthDataMap.size() == 0 && getUserWeight() > 0.0) { // seed the history from the stored values
            long currDate = System.currentTimeMillis();
            setUserWeight(getUserWeight(), currDate);
            setUserHeight(getUserHeight(), currDate);
            setUserGender(getUserGender(), currDate);
            setUserBirthDate(getUserBirthDate(), currDate);
            setMetricWeight(isMetricWeight(), currDate);
            setMetricHeight(isMetricHeight(), currDate);
        }
    }

    private void addToUserObjectArray(long currentDate) {
        getUserTreeMap().put(String.valueOf(currentDate), getUserObject());
        writeObjectAsJsonToPreference(KEY_F22U_ARRAY, getUserTreeMap());
    }
    private void updateMapValueByKey(String currentDate) {
        getUserTreeMap().put(currentDate, getUserObject());
        writeObjectAsJsonToPreference(KEY_F22U_ARRAY, getUserTreeMap());
    }

    private String getKeyToUpdate(long currentDate) {
        TreeMap<String, PHealthData> map = getUserTreeMap();
        // The map is ordered newest first, so the newest entry within 30 seconds of the date is
        // the one returned.
        for (Map.Entry<String, PHealthData> entry : map.entrySet()) {
            if (isIn30SecondsFilter(Long.valueOf(entry.getKey()), currentDate))
                return entry.getKey();
        }
        return "";
    }

    private double getWeightValueFromMap(long dateInMillis) {
        // Prefers the closest entry at or before the date and falls back to the closest one after
        // it. A stored weight of 0 also triggers the fallback.
        double weightValue = getPriorWeightValue(dateInMillis);
        if (weightValue == 0) {
            weightValue = getFollowingWeightValue(dateInMillis);
        }
        return weightValue;
    }

    private double getPriorWeightValue(long dateInMillis) {
        double weightValue = 0.0;
        long keyAsDate = 0;
        TreeMap<String, PHealthData> map = getUserTreeMap();

        // Walks newest first, so the first key older than the date is the nearest earlier entry.
        for (Map.Entry<String, PHealthData> entry : map.entrySet()) {
            try {
                // If a key fails to parse, keyAsDate keeps the previous entry's value.
                keyAsDate = Long.valueOf(entry.getKey());
            } catch (NumberFormatException nfx) {
                nfx.printStackTrace();
            }
            if (isIn30SecondsFilter(keyAsDate, dateInMillis)) {
                weightValue = entry.getValue().getWeight();
                break;
            } else {
                if (keyAsDate != 0 && keyAsDate < dateInMillis) {
                    weightValue = entry.getValue().getWeight();
                    break;
                }
            }
        }

        return weightValue;
    }
    private double getFollowingWeightValue(long dateInMillis) {
        double weightValue = 0.0;
        long keyAsDate = 0;
        // Copies the history into an oldest-first map so the first key later than the date is the
        // nearest later entry.
        TreeMap<String, PHealthData> map = new TreeMap<>(new KeyMapComparator(true));
        map.putAll(getUserTreeMap());

        for (Map.Entry<String, PHealthData> entry : map.entrySet()) {
            try {
                keyAsDate = Long.valueOf(entry.getKey());
            } catch (NumberFormatException nfx) {
                nfx.printStackTrace();
            }
            if (isIn30SecondsFilter(keyAsDate, dateInMillis)) {
                weightValue = entry.getValue().getWeight();
                break;
            } else {
                if (keyAsDate != 0 && keyAsDate > dateInMillis) {
                    weightValue = entry.getValue().getWeight();
                    break;
                }
            }
        }
        return weightValue;
    }

    private boolean isIn30SecondsFilter(long key, long searchKey){
        // Strictly less than 30000 ms apart; a gap of exactly 30 seconds does not match.
        return TimeUnit.SECONDS.toMillis(30) > (Math.abs(key - searchKey));
    }


    /**
     * Snapshot of the values currently saved in the singleton's preferences.
     */
    private PHealthData getUserObject(){
        PHealthData healthData = new PHealthData();
        healthData.setBirthdate(LocalF22User.get().getUserBirthDate());
        healthData.setGender(LocalF22User.get().getUserGender());
        healthData.setHeight(LocalF22User.get().getUserHeight());
        healthData.setWeight(LocalF22User.get().getUserWeight());
        healthData.setShouldUseMetricForHeight(LocalF22User.get().isMetricHeight());
        healthData.setShouldUseMetricForWeight(LocalF22User.get().isMetricWeight());
        return healthData;
    }

    private class KeyMapComparator implements Comparator<String> {
        private boolean ascend;

        KeyMapComparator(boolean ascend) {
            this.ascend = ascend;
        }

        @Override
        public int compare(String s1, String s2) {
            long s1Long = 0 , s2Long = 0;
            try {
                 // Swapping the operands reverses the order: ascend gives oldest first, and
                 // otherwise newest first.
                 s1Long = Long.valueOf(ascend ? s2 : s1);
                 s2Long = Long.valueOf(ascend ? s1 : s2);
            } catch (NumberFormatException	nfx){
                // An unparsable key compares as 0, and any key that compares equal to 0 collapses
                // with it in the TreeMap.
                nfx.printStackTrace();
            }
            if (s1Long > s2Long) {
                return -1;
            } else if (s1Long < s2Long) {
                return 1;
            } else {
                return 0;
            }
        }
    }

        /**
         * Gson serialises these fields by name into the history JSON, so renaming a field breaks
         * reading history that was already stored.
         */
        private class PHealthData {
        private long birthdate;
        private String gender;
        private double weight;
        private double height;
        private boolean shouldUseMetricForWeight;
        private boolean shouldUseMetricForHeight;


        public long getBirthdate() {
            return birthdate;
        }

        public void setBirthdate(long birthdate) {
            this.birthdate = birthdate;
        }

        public String getGender() {
            return gender;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public double getWeight() {
            return weight;
        }

        public void setWeight(double weight) {
            this.weight = weight;
        }

        public boolean isShouldUseMetricForWeight() {
            return shouldUseMetricForWeight;
        }

        public void setShouldUseMetricForWeight(boolean shouldUseMetricForWeight) {
            this.shouldUseMetricForWeight = shouldUseMetricForWeight;
        }

        public boolean isShouldUseMetricForHeight() {
            return shouldUseMetricForHeight;
        }

        public void setShouldUseMetricForHeight(boolean shouldUseMetricForHeight) {
            this.shouldUseMetricForHeight = shouldUseMetricForHeight;
        }


        public double getHeight() {
            return height;
        }

        public void setHeight(double height) {
            this.height = height;
        }
    }

}
