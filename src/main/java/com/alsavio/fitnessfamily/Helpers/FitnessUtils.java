/*
 * Static helpers shared across the app, all reading global state through
 * FitnessApplication.getContext() and DataManager.sharedInstance() instead of taking it as
 * arguments. Resource helpers build names such as an owner prefix plus "_workout_" plus an ID, and
 * resolve them with getResourceId. When a resource is missing they return "", an empty array or -1
 * rather than throwing. The public share overload flows into the private one, which gathers
 * duration, reps, distance, route points, a rendered badge bitmap and a share text into a
 * ParamsObject and hands it to ShareKit. The share text comes from
 * getShareTextContentForWorkoutInfo, which dispatches on the app type to the runner, strength or
 * "great" text builders. Other helpers cover map parsing for data models, unit and locale choices,
 * preferences, dialogs and service checks.
 */
package com.alsavio.fitnessfamily.Helpers;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.View;

import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.DataModel.AppSettings;
import com.alsavio.fitnessfamily.DataModel.FitnessClubAppInfo;
import com.alsavio.fitnessfamily.DataModel.HistoryData;
import com.alsavio.fitnessfamily.DataModel.LevelData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.DataModel.WorkoutPlan;
import com.alsavio.fitnessfamily.Managers.AppearanceManager;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.Managers.RunningManager;
import com.alsavio.fitnessfamily.Managers.StrengthTrainingManager;
import com.alsavio.fitnessfamily.Managers.gpsmanager.GPSManager;
import com.alsavio.fitnessfamily.Managers.gpsmanager.RunningActivityLocation;
import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.Views.BadgeView;
import com.alsavio.fitnessfamily.Views.DialogHowTo;
import com.alsavio.fitnessfamily.Views.DialogMotivate;
import com.alsavio.fitnessfamily.Views.GeneralDialog;
import com.nortedex.f22share.activities.ShareKit;
import com.nortedex.f22share.model.Caption;
import com.nortedex.f22share.model.FileProperties;
import com.nortedex.f22share.model.LocationPoint;
import com.nortedex.f22share.model.ParamsObject;
import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Utility methods for the Fitness project.
 */

public class FitnessUtils {
    /**
     * Builds a fresh map on each call with four keys, "Regular", "Light", "Semi_Bold" and "Bold",
     * each loaded from a font file in the app's assets. Callers must use these exact keys.
     * Typeface.createFromAsset throws if an asset file is absent, so renaming a font file breaks
     * every caller.
     */
    public static ArrayMap<String,Typeface> getTypefaceMap(){
        ArrayMap<String,Typeface> fonts = new ArrayMap<>();


        // Each entry creates a new Typeface from the asset, so calling this method repeatedly
        // allocates new font objects rather than reusing cached ones.
        fonts.put("Regular", Typeface.createFromAsset(FitnessApplication.getContext().getAssets(), "titillium_regular.otf"));
        fonts.put("Light", Typeface.createFromAsset(FitnessApplication.getContext().getAssets(), "titillium_light.otf"));
        fonts.put("Semi_Bold", Typeface.createFromAsset(FitnessApplication.getContext().getAssets(), "titillium_semibold.otf"));
        fonts.put("Bold", Typeface.createFromAsset(FitnessApplication.getContext().getAssets(), "titillium_bold.otf"));
        return fonts;
    }

    /**
     * Formats a number of seconds as minutes and zero-padded seconds. The fraction is dropped
     * first, so 125.7 becomes 125, which gives 2 minutes and 5 seconds, shown as "2:05". Minutes
     * are not wrapped at an hour, so 3725 seconds shows as "62:05".
     */
    public static String formattedTimeLeftForTime(double t){
        int time = (int)t;
        // time is an int, so time / 60 is already integer division and Math.floor changes nothing.
        // The seconds line's % 3600 then % 60 reduces to plain % 60 for non-negative input.
        double minutes = Math.floor(time / 60);
        double seconds = Math.floor((time % 3600) % 60);

        String formattedTime = "";
        formattedTime += (int)minutes;
        formattedTime += ":";
        // A seconds value below 10 gets a leading zero so that, for example, 5 seconds prints as
        // ":05" and not ":5".
        if (seconds < 10){
            formattedTime += "0";
        }

        formattedTime += (int)seconds;

        return formattedTime;
    }

    /**
     * Returns the given date minus the current time, in milliseconds. A future date gives a
     * positive value and a past date a negative one. A null date returns 0, which cannot be told
     * apart from a date equal to now.
     */
    public static long timeIntervalSinceNow(Date date){
        long interval = 0;

        if (null != date) {
            Date dateNow = new Date();
            interval = (date.getTime() - dateNow.getTime()) ;
        }
        return interval;
    }

    /**
     * Converts the millisecond interval to seconds by long division, which truncates toward zero.
     * So -1500 ms gives -1 and 999 ms gives 0.
     */
    public static long secondsSinceNow(Date date){
        long timeInSeconds = timeIntervalSinceNow(date) / 1000;
        return timeInSeconds;
    }

    /**
     * Tells whether the workout is the last one in the level whose ID matches
     * appSettings.currentLevelID in the current workout plan. The level is found by matching
     * levelID, not by list position. As a precondition, that level must exist in the plan and hold
     * at least one workout. Workouts are compared by the int value of workoutID.
     */
    static  public boolean isLastInProgramForWorkout(WorkoutInfo workout) {

        boolean isLastWorkout = false;

        AppSettings settings = DataManager.sharedInstance().appSettings;
        int currentLevelID = settings.currentLevelID;
        LevelData currentLevel = null;

        // The loop does not stop at the first match, so if two levels shared the current ID, the
        // later one in levelsArray would be used.
        for (LevelData level : DataManager.sharedInstance().currentWorkoutPlan.levelsArray){

            if (level.levelID.intValue() == currentLevelID) {
                currentLevel = level;
            }
        }

        // The last entry of the level's workoutsArray is treated as the level's final workout, so
        // the list order defines which workout ends the program.
        int idOfLastWorkoutInLevel = currentLevel.workoutsArray.get(currentLevel.workoutsArray.size()-1).workoutID.intValue();

        if (workout.workoutID.intValue() == idOfLastWorkoutInLevel) {
            isLastWorkout = true;
        }

        return isLastWorkout;
    }

    static public Resources getResources() {
        return FitnessApplication.getContext().getResources();
    }
    /**
     * Resolves a color resource ID to a packed ARGB int through ContextCompat, using the
     * application context rather than any activity theme.
     */
    @ColorInt static public int getColor(int resourcesID) {
        return ContextCompat.getColor(FitnessApplication.getContext(),resourcesID);
    }

    static public Drawable getDrawable(int resourcesID) {
        return ContextCompat.getDrawable(FitnessApplication.getContext(),resourcesID);
    }

    /**
     * Looks up a resource by type and name in this app's package. The name is normalised first,
     * and the method returns 0 when nothing matches, which callers check for.
     */
    private static int getResourceId(String resourceType, String resourceName){
        // Plus signs and spaces become underscores and everything is lowercased, because resource
        // names allow only lowercase letters, digits and underscores. For example, "Walk+Streatch"
        // becomes "walk_streatch".
        String resName = resourceName.replaceAll("[+ ]", "_").toLowerCase();

        return FitnessApplication.getContext().getResources().getIdentifier(resName, resourceType, FitnessApplication.getContext().getPackageName());
    }

    /**
     * Finds a raw resource by file name, without an extension, and maps the "not found" result of
     * 0 to -1. Callers should test for -1 rather than 0.
     */
    static public int resourceIdForFileName(String fileName){
        int resId = FitnessUtils.getResourceId("raw", fileName);
        if (resId <= 0) {
            Log.i("File", "NOT FOUND ID FOR FILE NAME: : " + fileName);
            resId = -1;
        }
        return resId;
    }

    /**
     * Same lookup as resourceIdForFileName, but the locale-dependent prefix from
     * getSoundFilePrefixForLocal is prepended before the lookup. The log message still shows only
     * the unprefixed name.
     */
    static public int resourceIdForSoundFileName(String fileName){

        int resId = FitnessUtils.getResourceId("raw",getSoundFilePrefixForLocal() + fileName);
        if (resId <= 0) {
            Log.i("File", "NOT FOUND ID FOR FILE NAME: : " + fileName);
            resId = -1;
        }
        return resId;
    }

    /**
     * Returns "ru_" only when the bundle ID equals "Run5K", ignoring case, and the default
     * locale's country is "ru" after lowercasing. Otherwise it returns "", so sound lookups use
     * the plain file name.
     */
    private static String getSoundFilePrefixForLocal(){
        Locale locale = Locale.getDefault();

        String realCountry = locale.getCountry().toLowerCase();

        if ("Run5K".equalsIgnoreCase(getBundleId())) {
            if ("ru".equals(realCountry)) {
                return "ru_";
            }
        }

        return "";
    }

    /**
     * Applies the same bundle and country test as getSoundFilePrefixForLocal. The two must stay in
     * step, so that a true result here matches a prefixed sound set.
     */
    public static boolean isDeviceLocaleSupported(){
        Locale locale = Locale.getDefault();

        String realCountry = locale.getCountry().toLowerCase();

        if ("Run5K".equalsIgnoreCase(getBundleId())) {
            if ("ru".equals(realCountry)) {
                return true;
            }
        }

        return false;
    }



    /**
     * Throws Resources.NotFoundException for an unknown ID. The name-based helpers guard against
     * this by checking for 0 first.
     */
    static public String stringForResourceId(int id){
        return FitnessApplication.getContext().getResources().getString(id);
    }


    /**
     * Resolves a string resource by name, after the normalisation done in getResourceId. It
     * returns "" when no resource has that name, so callers cannot tell a missing resource from an
     * empty one.
     */
    static public String getStringFromResForName(String name){

        int resId = FitnessUtils.getResourceId("string",name);

        if (resId != 0){
            return stringForResourceId(resId);
        }
        return "";
    }

    /**
     * Resolves a string-array resource by name. When none exists it returns a new zero-length
     * array rather than null, so callers can loop over the result without a null check.
     */
    static public String[] getStringArrayFromResForName(String name){

        String[] retStringArray = new String[0];

        int resIdArray = FitnessUtils.getResourceId("array",name);

        if (resIdArray != 0){

            retStringArray = FitnessApplication.getContext().getResources().getStringArray(resIdArray);
        }
        return retStringArray;
    }

    /**
     * Returns an android.resource URI string for a raw resource, or null when the name does not
     * resolve. Unlike getResourceId, the file name is used as given, without lowercasing or
     * replacing characters.
     */
    static public String rawPathForFileName(String fileName){
        String path = null;
        int resId = FitnessUtils.getResources().getIdentifier(fileName, "raw", FitnessApplication.getContext().getPackageName());

        if (resId > 0) {
            path = "android.resource://android.com.alsavio.fitnessfamily.fitnessfamily/raw/" + fileName;
            Log.i("File", "LOADING FILE : " + fileName);
        } else {
            Log.i("File", "PATH NOT FOUND FOR FILE NAME: : " + fileName);
        }

        return path;
    }


    /**
     * True only for a non-null map with at least one entry. The result is a boxed Boolean, but it
     * is never null.
     */
    static public Boolean isValidMapAndHasValue(Map map){

        Boolean isValidMap = false;

        if ((null != map)) {
            if (map.size() > 0) {
                isValidMap = true;
            }
        }

        return isValidMap;
    }

    /**
     * True only for a non-null list with at least one element.
     */
    static public Boolean isValidArrayListAndHasValue(ArrayList arrayList){
        Boolean isValidArrayList = false;

        if ((null != arrayList)) {
            if (arrayList.size() > 0) {
                isValidArrayList = true;
            }
        }

        return isValidArrayList;
    }

    /**
     * True only when the value is a String of length above zero. Null and non-String objects such
     * as numbers give false. A string of only spaces counts as having a value.
     */
    static public Boolean isValidStringAndHasValue(Object value){

        Boolean isNull = (value == null);
        Boolean isString = (value instanceof String);
        Boolean isEmpty = true;

        if (isString) {
            isEmpty = ((String)value).isEmpty();
        }

        // The ternary maps any disqualifying condition to false. It is equivalent to the value
        // being a non-empty String.
        return (isNull || !isString || isEmpty) ? false : true;
    }

    /**
     * True for any non-null java.lang.Number subclass, whether Integer, Long, Double or another.
     * Any other type, including a numeric String such as "5", gives false.
     */
    static public Boolean isValidNumber(Object value){

        Boolean isNull = (value == null);
        Boolean isNumber = (value instanceof Number);

        return ((isNull || !isNumber) ? false : true);
    }

    /**
     * Reads a Number stored under the key. A missing key, a null value or a non-Number value
     * returns null, and the key is logged only when isMandatory is set.
     */
    public static Number parseNumberWithKey(String keyToParse,Map fromData,boolean isMandatory){
        Number retValue = null;

        // A null map returns null at once, without logging, even for mandatory keys.
        if (null == fromData){
            return null;
        }

        Object rawValue = fromData.get(keyToParse);

        if (FitnessUtils.isValidNumber(rawValue)) {
            retValue = (Number)rawValue;
        } else {
            if (isMandatory) {
                logMissingValueOfKey(keyToParse);
            }
        }

        return retValue;
    }

    /**
     * Reads a non-empty String stored under the key. An empty string is treated the same as a
     * missing one: it returns null and, if mandatory, is logged.
     */
    public static String parseStringWithKey(String keyToParse,Map fromData, boolean isMandatory){
        String retValue = null;

        if (null == fromData){
            return null;
        }

        Object rawValue = fromData.get(keyToParse);

        if (FitnessUtils.isValidStringAndHasValue(rawValue)) {
            retValue = (String)rawValue;
        } else {
            if (isMandatory) {
                logMissingValueOfKey(keyToParse);
            }
        }

        return retValue;
    }

    /**
     * Reads a list stored under the key without checking its type. A value of another type makes
     * the cast throw ClassCastException instead of returning null. An empty list is returned as
     * is, and only a null value is logged when mandatory.
     */
    public static ArrayList parseArrayWithKey(String keyToParse,Map fromData, boolean isMandatory){
        ArrayList retValue  = null;

        if (null == fromData){
            return null;
        }

        retValue = (ArrayList)fromData.get(keyToParse);

        if (null == retValue) {
            if (isMandatory) {
                logMissingValueOfKey(keyToParse);
                retValue = null;
            }
        }

        return retValue;
    }

    /**
     * Writes an info-level log entry naming the missing key. It is shared by the parse helpers and
     * getWorkoutBreakdowns.
     */
    static public void logMissingValueOfKey(String key) {
        Log.i("","\uD83D\uDC1E Missing " + key);
    }


    /**
     * Maps the two bundle IDs that begin with digits, "5KForever" and "10KForever", to word forms,
     * and returns every other ID unchanged. The match is exact and case-sensitive, and a null ID
     * throws.
     */
    static public String UrlSchemeIDFromBundleId(String bundleId){

        String idStr = bundleId;

        if (idStr.equals("5KForever")) {
            idStr = "FiveKForever";
        } else if (idStr.equals("10KForever")) {
            idStr = "TenKForever";
        }

        return idStr;
    }

    /**
     * Returns true when the package manager can find the package, and false when it raises
     * NameNotFoundException.
     */
    static public boolean isAppInstalled(String bundle){

        // The package name is built by appending the bundle ID to the fixed package prefix, so
        // "Run5K" checks "com.alsavio.fitnessfamily.Run5K".
        String curAppName = "com.alsavio.fitnessfamily." + bundle;

        PackageManager pm = FitnessApplication.getContext().getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(curAppName, PackageManager.GET_ACTIVITIES);
            app_installed  = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed ;
    }

    /**
     * Returns a fixed bundle ID. getSoundFilePrefixForLocal, isDeviceLocaleSupported and
     * getCrossPlatformDownloadAppIdentifier all compare against this value.
     */
    static public String getBundleId(){
        return "PullupsPro";
    }

    /**
     * Generic lookup that casts to the caller's expected view type. The cast is unchecked, so a
     * wrong type fails with ClassCastException at the assignment, and a missing ID gives null.
     */
    static public <T extends View> T findView(View rootView, int id){
        return (T) rootView.findViewById(id);
    }
    static public <T extends View> T findView(Activity activity, int id){
        return (T) activity.findViewById(id);
    }


    /**
     * Converts density-independent pixels to pixels by scaling with densityDpi / 160. For example,
     * 10 dp at 480 dpi gives 10 × 3 = 30 px. The cast truncates, so 1 dp at 240 dpi gives 1, not
     * 1.5.
     */
    static public int dpToPix(int dp) {
        Resources r = FitnessApplication.getContext().getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        return (int)(dp * (metrics.densityDpi / 160f));
    }

    /**
     * Inverse of dpToPix, also truncating. For example, 45 px at 480 dpi gives 15 dp.
     */
    static public int pixToDp(int pixels) {
        Resources r = FitnessApplication.getContext().getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        return (int)(pixels / (metrics.densityDpi / 160f));
    }

    /**
     * Builds the localized "on" prefix followed by the short month name, a two-digit day, a comma
     * and a four-digit year. The month name follows the device locale, because DateFormat.format
     * uses it.
     */
    static public String getCompletionDateAsString(Date date) {
        StringBuilder stringBuilder = new StringBuilder();

        String stringMonth = (String) DateFormat.format("MMM",date);
        String year = (String) DateFormat.format("yyyy",date);
        String day = (String) DateFormat.format("dd",date);

        stringBuilder.append(FitnessUtils.stringForResourceId(R.string.badge_dialog_on)).append(" ").append(stringMonth).append(" ").append(day).append(", ").append(year);

        return stringBuilder.toString();
    }

    /**
     * Chooses one of four unit strings from two flags: long km, short km, long miles or short
     * miles. Metric or imperial comes from isDistanceUnitMetric, and longVersion picks the full
     * word.
     */
    public static String getDistanceUnitSuffix(boolean longVersion) {
        boolean isMetric = isDistanceUnitMetric();

        String retString;

        if (isMetric && longVersion){
            retString = FitnessUtils.stringForResourceId(R.string.km);
        } else if (isMetric){
            retString = FitnessUtils.stringForResourceId(R.string.km_short);
        }else if (longVersion){
            retString = FitnessUtils.stringForResourceId(R.string.miles);
        } else {
            retString = FitnessUtils.stringForResourceId(R.string.miles_short);
        }

        return retString;
    }

    /**
     * A null Boolean in the app settings means the user has made no choice, so the default comes
     * from the device country. An explicit true or false always wins.
     */
    public static boolean isDistanceUnitMetric(){
        AppSettings appSettings = DataManager.sharedInstance().appSettings;

        if (null == appSettings.isDistanceUnitMetric){
            return isDeviceLocaleMetric();
        } else {
            return appSettings.isDistanceUnitMetric;
        }
    }

    /**
     * Multiplies by the miles-per-kilometre factor, then rounds with
     * GPSManager.roundTotalKilometers. For example, 5 km gives 3.106855 before rounding. Any
     * result below 0.01 is raised to 0.01, so even 0 km returns 0.01 miles.
     */
    public static double convertKiloToMiles(double kilos){

        double miles = kilos * 0.621371; // kilometers to miles

        miles = GPSManager.sharedInstance().roundTotalKilometers(miles);

        if (miles < 0.01){
            miles = 0.01;
        }

        return miles;
    }

    /**
     * Only the countries "US" and "GB" default to miles. Every other country, including an empty
     * country code, defaults to kilometres. The comparison is exact and uppercase, as
     * Locale.getCountry returns it.
     */
    public static boolean isDeviceLocaleMetric(){
        Locale locale = Locale.getDefault();

        String realCountry = locale.getCountry();

        boolean kmsIsDefault = true;

        if ("US".equals(realCountry)) {
            kmsIsDefault = false;
        } else if ("GB".equals(realCountry)) {
            kmsIsDefault = false;
        }

        return kmsIsDefault;
    }

    /**
     * True when there is an active network that is connected or still connecting. No active
     * network gives false.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) FitnessApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Shows a one-button "no internet" dialog with a null click listener.
     */
    public static void showNoInternetAlert(Activity activity){
        GeneralDialog dialog = FitnessUtils.showPopup(activity, activity.getResources().getString(R.string.dialog_no_internet_title),
                activity.getResources().getString(R.string.dialog_no_internet_description), "OK",
                null);
        // showPopup has already shown the dialog, so the cancel button is hidden on a visible
        // dialog.
        dialog.hideCancelButton();
    }

    /**
     * Only constructs the dialog. The caller is responsible for showing it.
     */
    static public DialogMotivate getMotivationPopup(Context context,WorkoutInfo workoutInfo) {
        DialogMotivate dialog = new DialogMotivate(context, workoutInfo);
        return dialog;
    }

    /**
     * Entry point for sharing a saved history entry. Passing a null workout makes the private
     * overload take the workout from historyData.workOutInfo, so historyData must be non-null
     * here.
     */
    static public void share(Context context, HistoryData historyData, String locationIdentifier,String locationName) {

        FitnessUtils.share(context, historyData, null, locationIdentifier,locationName);
    }

    /**
     * Assembles the share payload. Duration and reps come from the workout's activities, and the
     * badge image and text come from the workout. Distance, calories and the route come only from
     * historyData. Values not found stay at 0 or null before everything is copied into the
     * ParamsObject.
     */
    private static void share(Context context,HistoryData historyData, WorkoutInfo currentWorkoutInfo,String locationIdentifier,String locationName){
        WorkoutInfo workoutInfo;

        if (null == currentWorkoutInfo) {
            workoutInfo = historyData.workOutInfo;
        } else {
            workoutInfo = currentWorkoutInfo;
        }

        ArrayList<LocationPoint> locationArray = null;
        LatLng currentLocation = null;


        // calculateDurationForWorkoutInfo sums seconds as an int. The result is widened to long
        // before multiplying by 1000, so large durations do not overflow int milliseconds.
        long durationInSeconds = calculateDurationForWorkoutInfo(workoutInfo);
        long durationInMiliseconds = durationInSeconds * 1000;

        boolean isUnitMetric = isDistanceUnitMetric();

        double distance = 0;
        double calories = 0;
        int reps = getTotalRepsInActivities(workoutInfo.activitiesArray);
        Bitmap badgeImage = getBitmapForShareBadgeImage(context,workoutInfo);
        String textContent = getShareTextContentForWorkoutInfo(workoutInfo);

        // When historyData is null, distance and calories stay 0 and the route and current
        // location stay null.
        if (historyData != null) {

            // Distance and calories are used only together and only when at least 0.01 km was
            // recorded. A session shorter than that shares 0 for both, even if calories were
            // logged.
            if (null != historyData.healthData && historyData.healthData.distanceRunInKilometers >= 0.01) {

                calories = historyData.healthData.kilocaloriesBurnedDuringWorkout;

                distance = GPSManager.sharedInstance().roundTotalKilometers(historyData.healthData.distanceRunInKilometers);


                if (!isUnitMetric) {
                    distance = convertKiloToMiles(distance);
                }
            }

            ArrayList<RunningActivityLocation> RunningActivityLocationArray = historyData.runLocationPointsArray;

            if (null != RunningActivityLocationArray && RunningActivityLocationArray.size() > 0) {
                // The raw points are filtered through GPSManager first. The result is checked for
                // empty again, because the filter can remove every point.
                RunningActivityLocationArray = GPSManager.sharedInstance().getLocationArrayWithHighAccuracy(RunningActivityLocationArray);

                if (null != RunningActivityLocationArray && RunningActivityLocationArray.size() > 0) {

                    locationArray = new ArrayList<LocationPoint>();

                    for (int i = 0; i < RunningActivityLocationArray.size(); i++) {
                        RunningActivityLocation runningActivityLocation = RunningActivityLocationArray.get(i);
                        LocationPoint locationPoint = new LocationPoint();
                        locationPoint.setLatitude(runningActivityLocation.getLocation().getLatitude());
                        locationPoint.setLongitude(runningActivityLocation.getLocation().getLongitude());

                        // Point type used by the share route drawing; 5 is the default
                        int type = 5;

                        // The paused status overrides the activity type, so such a point gets type 1
                        // whatever its activity. The other types follow from the activity name,
                        // compared case-insensitively.
                        if (runningActivityLocation.getRunningActivityLocationStatus() == GPSManager.runningActivityLocationStatusPaused){
                            type = 1;
                        } else if (runningActivityLocation.getActivityType().equalsIgnoreCase("FastRun")){
                            type = 6;
                        } else if (runningActivityLocation.getActivityType().equalsIgnoreCase("Warmup")){
                            type = 4;
                        } else if (runningActivityLocation.getActivityType().equalsIgnoreCase("Cooldown")){
                            type = 8;
                        } else if (runningActivityLocation.getActivityType().equalsIgnoreCase("Walk") || runningActivityLocation.getActivityType().equalsIgnoreCase("Walk+Streatch")){
                            type = 7;
                        }

                        locationPoint.setPointType(type);
                        locationArray.add(locationPoint);
                    }

                    // The last filtered route point becomes the current location shown in the
                    // share, so the route's order matters.
                    LocationPoint locValue = locationArray.get(locationArray.size() - 1);

                    currentLocation = new LatLng(locValue.getLatitude(),locValue.getLongitude());
                }
            }
        }

        ParamsObject paramsObject = new ParamsObject();



        paramsObject.setDurationInMillis(durationInMiliseconds);
        paramsObject.setIsMeasurementUnitMetric(isUnitMetric);
        // Rounds to two decimals. For example, 3.14159 gives Math.round(314.159) = 314, which is
        // divided by 100 to give 3.14. The distance is in miles when the unit is not metric,
        // because the conversion happened above.
        paramsObject.setDistanceInLongUnits((double)Math.round(distance * 100) / 100);
        paramsObject.setCalories((int)calories);
        paramsObject.setCurrentLocation(currentLocation);
        paramsObject.setRouteArray(locationArray);
        paramsObject.setReps(reps);

        paramsObject.setTextFromApp(textContent);
        // The badge bitmap may be null when the workout has no badge name, as
        // getBitmapForShareBadgeImage returns null in that case.
        paramsObject.setUserImage(context,badgeImage);
        paramsObject.setAppLogoResourceID(R.drawable.icon);
        paramsObject.setAppName(context.getString(R.string.app_name));
        paramsObject.setAppIdentifier(getCrossPlatformDownloadAppIdentifier());
        paramsObject.setLocationIdentifier(locationIdentifier);
        paramsObject.setLocationName(locationName);

        // A fresh ShareKitConfigDelegate is created for each share call.
        ShareKit.shareWithEditor(context, paramsObject, new ShareKitConfigDelegate());

    }

    /**
     * Writes the bitmap as a PNG to a fixed file name in the cache directory, so each call
     * overwrites the previous image. It then passes the file to ShareKit with the caption and
     * location details.
     */
    static public void shareImage (Context context,Bitmap image, String locationIdentifier,Caption mailCaption,String locationName){

        // createNewFile does nothing if the file already exists. FileOutputStream truncates it, so
        // old content is replaced.
        File file = new File(context.getCacheDir(), "image_from_app.png");
        try {
            file.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            // An IOException is only printed. Sharing still goes ahead with whatever the file
            // holds, which may be empty or an older image.
            e.printStackTrace();
        }

        FileProperties fileProperties = new FileProperties();
        fileProperties.setFile(file);

        // No message text is given to ShareKit here. The caption is the only accompanying content.
        ShareKit.share(context, fileProperties, mailCaption, null, getCrossPlatformDownloadAppIdentifier(),locationIdentifier,locationName);
    }

    /**
     * Chooses the text builder by the app type of this app's FitnessClubAppInfo. For an app type
     * outside the three handled cases it returns null.
     */
    static public String getShareTextContentForWorkoutInfo(WorkoutInfo workout) {

        String retString = null;
        String trimmedBadge = null;

        FitnessClubAppInfo fitnessAppInfo = DataManager.sharedInstance().getFitnessClubAppInfoForThisApp();

        // Newlines are stripped from the badge name for the runner text only. The strength and
        // "great" builders read workout.badgeName directly, through getBadgeStringForWorkout.
        if (!TextUtils.isEmpty(workout.badgeName)) {
            trimmedBadge = workout.badgeName.replace("\n","");
        }

        if (fitnessAppInfo.appType == FitnessClubAppInfo.AppInfoAppType.AppInfoAppTypeIsRun) {
            retString = getRunnersShareText(workout.workoutDescription, trimmedBadge, workout);
        } else if (fitnessAppInfo.appType == FitnessClubAppInfo.AppInfoAppType.AppInfoAppTypeIsStrength) {
            retString = getStrengthShareTextForWorkout(workout);
        } else if (fitnessAppInfo.appType == FitnessClubAppInfo.AppInfoAppType.AppInfoAppTypeIsGreat) {
            retString = getGreatShareTextForWorkout(workout);
        }

        return retString;
    }

    /**
     * Builds the runner share text. The program counts as finished when the workout's ID equals
     * that of the last workout in the last level of the plan for the owner's bundle. Each owner ID
     * has three shapes: finished with a badge, in progress with a badge, or in progress without a
     * badge. An unrecognised owner ID returns null.
     */
    private static String getRunnersShareText(String longDesc, String trimmedBadge,WorkoutInfo workout) {
        String retString = null;

        FitnessClubAppInfo currentAppInfo = DataManager.sharedInstance().getFitnessClubAppInfoForBundle(workout.ownerAppId);
        String currentBundleId = currentAppInfo.bundleID;

        WorkoutPlan currentPlan = DataManager.sharedInstance().getWorkoutPlanForBundleID(currentBundleId);

        boolean isLastWorkout = false;

        // With no plan for the bundle, isLastWorkout stays false, so only the "on my way" texts
        // can be produced.
        if (currentPlan != null) {

            LevelData lastlevel = currentPlan.levelsArray.get(currentPlan.levelsArray.size() - 1);
            WorkoutInfo lastWorkout = lastlevel.workoutsArray.get(lastlevel.workoutsArray.size() -1);

            if (workout.workoutID.intValue() == lastWorkout.workoutID.intValue()) {
                isLastWorkout = true;
            } else {
                isLastWorkout = false;
            }
        }


        // Both the free and the paid 5K owner IDs share the same texts. Matching ignores case.
        if (workout.ownerAppId.equalsIgnoreCase("Run5K-Free") || workout.ownerAppId.equalsIgnoreCase("Run5K")) {

            if (!TextUtils.isEmpty(trimmedBadge)) {
                if (isLastWorkout) {

                    retString = FitnessUtils.stringForResourceId(R.string.i_did_it_i_just_ran_5k) +
                            FitnessUtils.stringForResourceId(R.string.exercised) +
                            longDesc + FitnessUtils.stringForResourceId(R.string.and_got_the) +
                            trimmedBadge + FitnessUtils.stringForResourceId(R.string.the_badge);
                } else {
                    retString = FitnessUtils.stringForResourceId(R.string.im_on_my_way_to_5k) +
                            FitnessUtils.stringForResourceId(R.string.exercised) +
                            longDesc + FitnessUtils.stringForResourceId(R.string.and_got_the) +
                            trimmedBadge + FitnessUtils.stringForResourceId(R.string.the_badge);
                }

            } else {
                retString = FitnessUtils.stringForResourceId(R.string.im_on_my_way_to_5k) +
                        FitnessUtils.stringForResourceId(R.string.exercised) + longDesc + "!";
            }

        } else if (workout.ownerAppId.equalsIgnoreCase("RunC210K")) {

            if (!TextUtils.isEmpty(trimmedBadge)) {
                if (isLastWorkout) {

                    retString = FitnessUtils.stringForResourceId(R.string.i_did_it_i_just_ran_10k) +
                            FitnessUtils.stringForResourceId(R.string.exercised) +
                            longDesc + FitnessUtils.stringForResourceId(R.string.and_got_the) +
                            trimmedBadge + FitnessUtils.stringForResourceId(R.string.the_badge);
                } else {
                    retString = FitnessUtils.stringForResourceId(R.string.im_on_my_way_to_10k) +
                            FitnessUtils.stringForResourceId(R.string.exercised) +
                            longDesc + FitnessUtils.stringForResourceId(R.string.and_got_the) +
                            trimmedBadge + FitnessUtils.stringForResourceId(R.string.the_badge);
                }

            } else {
                retString = FitnessUtils.stringForResourceId(R.string.im_on_my_way_to_10k) +
                        FitnessUtils.stringForResourceId(R.string.exercised) + longDesc + "!";
            }

        } else if (workout.ownerAppId.equalsIgnoreCase("Run21K")) {

            if (!TextUtils.isEmpty(trimmedBadge)) {
                if (isLastWorkout) {

                    retString = FitnessUtils.stringForResourceId(R.string.i_did_it_i_just_ran_21k) +
                            FitnessUtils.stringForResourceId(R.string.exercised) +
                            longDesc + FitnessUtils.stringForResourceId(R.string.and_got_the) +
                            trimmedBadge + FitnessUtils.stringForResourceId(R.string.the_badge);
                } else {
                    retString = FitnessUtils.stringForResourceId(R.string.im_on_my_way_to_21k) +
                            FitnessUtils.stringForResourceId(R.string.exercised) +
                            longDesc + FitnessUtils.stringForResourceId(R.string.and_got_the) +
                            trimmedBadge + FitnessUtils.stringForResourceId(R.string.the_badge);
                }

            } else {
                retString = FitnessUtils.stringForResourceId(R.string.im_on_my_way_to_21k) +
                        FitnessUtils.stringForResourceId(R.string.exercised) + longDesc + "!";
            }

        } else if (workout.ownerAppId.equalsIgnoreCase("5KForever")) {

            // These two owner IDs use fixed English sentences rather than string resources, so
            // they are not localized.
            if (!TextUtils.isEmpty(trimmedBadge)) {

                if (isLastWorkout) {


                    retString = "I did it! I finished the 5K Run Pacer program! Exercised " + longDesc + ", and got the "+ trimmedBadge + " badge!";

                } else {

                    retString = "I'm working on making my 5K awesome! Exercised " + longDesc + ", and got the "+ trimmedBadge + " badge!";
                }

            } else {
                retString = "I'm working on making my 5K awesome! Exercised " + longDesc + "!";
            }

        } else if (workout.ownerAppId.equalsIgnoreCase("10KForever")) {

            if (!TextUtils.isEmpty(trimmedBadge)) {
                if (isLastWorkout) {

                    retString = "I did it! I finished the 10K Run Pacer program! Exercised " + longDesc + ", and got the "+ trimmedBadge + " badge!";
                } else {

                    retString = "I'm working on making my 10K awesome! Exercised " + longDesc + ", and got the "+ trimmedBadge + " badge!";
                }

            } else {
                retString = "I'm working on making my 10K awesome! Exercised " + longDesc + "!";
            }
        }

        // May be null for an owner ID not listed above. Unlike the strength and "great" builders,
        // there is no fallback to "".
        return retString;
    }

    /**
     * Builds the strength share text. A completion message is produced only for a paid app when
     * the workout is in the final level and matches the last workout of the current level.
     * Otherwise it produces a progress message with the total strength reps from
     * totalNumberOfActivitiesForWorkout. The badge sentence is appended in both cases.
     */
    private static String getStrengthShareTextForWorkout(WorkoutInfo workout) {
        String retString = null;


        int currentLevel = DataManager.sharedInstance().appSettings.currentLevelID;
        // currentLevelID is used directly as a list index into levelsArray, not matched against
        // levelID as in isLastInProgramForWorkout.
        LevelData level = DataManager.sharedInstance().currentWorkoutPlan.levelsArray.get(currentLevel);
        WorkoutInfo currentLevelLastWorkout = level.workoutsArray.get(level.workoutsArray.size() - 1);

        FitnessClubAppInfo appInfo = DataManager.sharedInstance().getFitnessClubAppInfoForBundle(workout.ownerAppId);

        boolean isLastLevel;

        // For the push-ups and pull-ups owners, only workoutLevelID 2 counts as the final level.
        // For any other owner, isLastLevel is always true, so only the free-app and last-workout
        // tests apply.
        if ((workout.ownerAppId.equalsIgnoreCase("PushupsLite") ||
                workout.ownerAppId.equalsIgnoreCase("PushupsPro") ||
                workout.ownerAppId.equalsIgnoreCase("PullupsPro") ) &&
                workout.workoutLevelID.intValue() != 2) {
            isLastLevel = false;
        } else
            isLastLevel = true;

        String badge = getBadgeStringForWorkout(workout);

        if (appInfo.isFreeApp == false &&
                isLastLevel &&
                (currentLevelLastWorkout.workoutID.intValue() == workout.workoutID.intValue())) {

           if (workout.ownerAppId.equalsIgnoreCase("PushupsLite") ||
                   workout.ownerAppId.equalsIgnoreCase("PushupsPro")) {

               retString = FitnessUtils.stringForResourceId(R.string.i_did_it_ive_finished_the_100_pushups_program) + badge;
           } else if (workout.ownerAppId.equalsIgnoreCase("SitupsLite") ||
                   workout.ownerAppId.equalsIgnoreCase("SitupsPro")){

               retString = FitnessUtils.stringForResourceId(R.string.i_did_it_ive_finished_the_200_situps_program) + badge;
           } else if (workout.ownerAppId.equalsIgnoreCase("PullupsPro")) {

               retString = FitnessUtils.stringForResourceId(R.string.i_did_it_ive_finished_the_20_pullups_program) + badge;
           } else if (workout.ownerAppId.equalsIgnoreCase("SquatsPro")) {

               retString = FitnessUtils.stringForResourceId(R.string.i_did_it_ive_finished_the_100_squats_program) + badge;
           }

        } else {
            // The push-ups progress text uses the workout's level name after the count. The
            // sit-ups and squats texts use a localized exercise word instead.
            if (workout.ownerAppId.equalsIgnoreCase("PushupsLite") ||
                    workout.ownerAppId.equalsIgnoreCase("PushupsPro")) {

                String levelName = workout.workoutLevelName;
                retString = FitnessUtils.stringForResourceId(R.string.im_on_my_way_to) + appInfo.planGoal + FitnessUtils.stringForResourceId(R.string.pushups_just_did) + totalNumberOfActivitiesForWorkout(workout) + " " + levelName + ". " + badge;
             } else if (workout.ownerAppId.equalsIgnoreCase("SitupsLite") ||
                    workout.ownerAppId.equalsIgnoreCase("SitupsPro")) {

                retString = FitnessUtils.stringForResourceId(R.string.im_on_my_way_to) + appInfo.planGoal + FitnessUtils.stringForResourceId(R.string.situps_just_did) + totalNumberOfActivitiesForWorkout(workout) + " " +  FitnessUtils.stringForResourceId(R.string.situps) + "." + badge;

            } else if (workout.ownerAppId.equalsIgnoreCase("PullupsPro")) {

                // The pull-ups progress text uses a fixed "healthier life" opening and does not
                // include appInfo.planGoal.
                retString = FitnessUtils.stringForResourceId(R.string.im_on_my_way_to_a_healthier_life_just_did) + totalNumberOfActivitiesForWorkout(workout) + " " +  FitnessUtils.stringForResourceId(R.string.pullups) + "." + badge;

            } else if (workout.ownerAppId.equalsIgnoreCase("SquatsPro")) {

                retString = FitnessUtils.stringForResourceId(R.string.im_on_my_way_to) + appInfo.planGoal + FitnessUtils.stringForResourceId(R.string.squats_just_did) + totalNumberOfActivitiesForWorkout(workout) + " " + FitnessUtils.stringForResourceId(R.string.squats) + "." + badge;
            }

        }

        // An owner ID outside the listed strength apps leaves retString null, so it is replaced
        // with "".
        if (null == retString) {
            retString = "";
        }

        return retString;
    }

    /**
     * Builds the "great" share text. A completion message needs a paid app and the workout being
     * the last one of the level found by using currentLevelID as an index. Otherwise it gives a
     * "just finished week and day" message. The badge sentence is appended, and an unlisted owner
     * gives "".
     */
    static private String getGreatShareTextForWorkout(WorkoutInfo workout) {
        String retString = null;

        int currentLevel = DataManager.sharedInstance().appSettings.currentLevelID;
        LevelData level = DataManager.sharedInstance().currentWorkoutPlan.levelsArray.get(currentLevel);
        WorkoutInfo currentLevelLastWorkout = level.workoutsArray.get(level.workoutsArray.size() -1);

        FitnessClubAppInfo appInfo = DataManager.sharedInstance().getFitnessClubAppInfoForBundle(workout.ownerAppId);

        String badge = getBadgeStringForWorkout(workout);

        // The workout IDs are compared with equals on the boxed Number objects, not with
        // intValue() as in the strength builder.
        if (appInfo.isFreeApp == false &&
                currentLevelLastWorkout.workoutID.equals(workout.workoutID))  {

            if (workout.ownerAppId.equalsIgnoreCase("GreatAbsPro")) {
                retString = FitnessUtils.stringForResourceId(R.string.i_did_it_ive_finished_the_great_abs_program) + badge;
            } else if (workout.ownerAppId.equalsIgnoreCase("GreatButtPro")) {
                retString = FitnessUtils.stringForResourceId(R.string.i_did_it_ive_finished_the_great_butt_program) + badge;
            } else if (workout.ownerAppId.equalsIgnoreCase("GreatLegsPro")) {
                retString = FitnessUtils.stringForResourceId(R.string.i_did_it_ive_finished_the_great_legs_program) + badge;
            }

        } else {
            if (workout.ownerAppId.equalsIgnoreCase("GreatAbsPro")) {

                // Builds a compact week and day tag. For example, week 3 and day 2 give "W3D2".
                String currentWorkoutText = String.format("W%sD%s", workout.weekNumber.intValue(),workout.dayNumber.intValue());
                retString = FitnessUtils.stringForResourceId(R.string.ive_just_finished) + currentWorkoutText + FitnessUtils.stringForResourceId(R.string.and_im_on_my_way_to_complete_the_great_abs_app) + badge;

            } else if (workout.ownerAppId.equalsIgnoreCase("GreatButtPro")) {

                String currentWorkoutText = String.format("W%sD%s", workout.weekNumber.intValue(),workout.dayNumber.intValue());
                retString = FitnessUtils.stringForResourceId(R.string.ive_just_finished) + currentWorkoutText + FitnessUtils.stringForResourceId(R.string.and_im_on_my_way_to_complete_the_great_butt_app) + badge ;

            } else if (workout.ownerAppId.equalsIgnoreCase("GreatLegsPro")) {

                String currentWorkoutText = String.format("W%sD%s", workout.weekNumber.intValue(),workout.dayNumber.intValue());
                retString = FitnessUtils.stringForResourceId(R.string.ive_just_finished) + currentWorkoutText + FitnessUtils.stringForResourceId(R.string.and_im_on_my_way_to_complete_the_great_legs_app) + badge;
            }

        }

        if (null == retString) {
            retString = "";
        }

        return retString;
    }

    private static String getBadgeStringForWorkout(WorkoutInfo workout) {
        String retString =  "";

        if (!TextUtils.isEmpty(workout.badgeName)) {
            retString = FitnessUtils.stringForResourceId(R.string.i_got_the) + workout.badgeName + FitnessUtils.stringForResourceId(R.string.the_badge);
        }

        return retString;
    }


    /**
     * Sums the value field of activities that DataManager classifies as strength types. Activities
     * of any other type are skipped, so rests add nothing.
     */
    private static int totalNumberOfActivitiesForWorkout(WorkoutInfo workout) {
        int activitiesValue = 0;

        for (ActivityData activityData : workout.activitiesArray){
            if (DataManager.sharedInstance().isStrengthActivityType(activityData.activityType)){
                activitiesValue += activityData.value;
            }
        }
        return activitiesValue;
    }

    /**
     * Picks an email subject by the owner app's bundle ID, using the same last-workout test as
     * getRunnersShareText, which needs a plan for that bundle. Unlike the share text, it never
     * returns null or "". An unknown bundle falls through to the generic "healthier life" line.
     */
    public static String getEmailTitleForWorkout(WorkoutInfo workout) {
        String retString = "";

        FitnessClubAppInfo currentAppInfo = DataManager.sharedInstance().getFitnessClubAppInfoForBundle(workout.ownerAppId);
        String currentBundleId = currentAppInfo.bundleID;

        WorkoutPlan currentPlan = DataManager.sharedInstance().getWorkoutPlanForBundleID(currentBundleId);

        boolean isLastWorkout = false;

        if (currentPlan != null) {

            LevelData lastlevel = currentPlan.levelsArray.get(currentPlan.levelsArray.size() - 1);
            WorkoutInfo lastWorkout = lastlevel.workoutsArray.get(lastlevel.workoutsArray.size() -1);

            if (workout.workoutID.intValue() == lastWorkout.workoutID.intValue()) {
                isLastWorkout = true;
            } else {
                isLastWorkout = false;
            }
        }

        // The branches test currentBundleId, taken from the owner's FitnessClubAppInfo, rather
        // than workout.ownerAppId directly.
        if (currentBundleId.equalsIgnoreCase("Run5K") || currentBundleId.equalsIgnoreCase("Run5K-Free")) {

            if (isLastWorkout) {
                retString = FitnessUtils.stringForResourceId(R.string.i_did_it_i_just_ran_5k);
            } else {
                retString = FitnessUtils.stringForResourceId(R.string.im_on_my_way_to_5k);
            }

        } else if (currentBundleId.equalsIgnoreCase("RunC210K")) {

            if (isLastWorkout) {
                retString = FitnessUtils.stringForResourceId(R.string.i_did_it_i_just_ran_10k);
            } else {
                retString = FitnessUtils.stringForResourceId(R.string.im_on_my_way_to_10k);
            }

        } else if (currentBundleId.equalsIgnoreCase("Run21K")) {

            if (isLastWorkout) {
                retString = FitnessUtils.stringForResourceId(R.string.i_did_it_i_just_ran_21k);
            } else {
                retString = FitnessUtils.stringForResourceId(R.string.im_on_my_way_to_21k);
            }

        } else if (currentBundleId.equalsIgnoreCase("GreatAbsPro")) {

            if (isLastWorkout) {
                retString = FitnessUtils.stringForResourceId(R.string.i_did_it_ive_finished_the_great_abs_program);
            } else {
                retString = FitnessUtils.stringForResourceId(R.string.im_on_my_way_to_a_great_body);
            }

        } else if (currentBundleId.equalsIgnoreCase("GreatLegsPro")) {

            if (isLastWorkout) {
                retString = FitnessUtils.stringForResourceId(R.string.i_did_it_ive_finished_the_great_legs_program);
            } else {
                retString = FitnessUtils.stringForResourceId(R.string.im_on_my_way_to_a_great_body);
            }

        } else if (currentBundleId.equalsIgnoreCase("GreatButtPro")) {

            if (isLastWorkout) {
                retString = FitnessUtils.stringForResourceId(R.string.i_did_it_ive_finished_the_great_butt_program);
            } else {
                retString = FitnessUtils.stringForResourceId(R.string.im_on_my_way_to_a_great_body);
            }

        } else if (currentBundleId.equalsIgnoreCase("PushupsLite") || currentBundleId.equalsIgnoreCase("PushupsPro")) {
            if (isLastWorkout) {
                retString = FitnessUtils.stringForResourceId(R.string.i_did_it_ive_finished_the_100_pushups_program);
            } else {
                retString = FitnessUtils.stringForResourceId(R.string.im_on_my_way_to_a_healthier_life);
            }

        } else if (currentBundleId.equalsIgnoreCase("SitupsLite") || currentBundleId.equalsIgnoreCase("SitupsPro")) {

            if (isLastWorkout) {
                retString = FitnessUtils.stringForResourceId(R.string.i_did_it_ive_finished_the_200_situps_program);
            } else {
                retString = FitnessUtils.stringForResourceId(R.string.im_on_my_way_to_a_healthier_life);
            }

        } else if (currentBundleId.equalsIgnoreCase("PullupsPro")) {

            if (isLastWorkout) {
                retString = FitnessUtils.stringForResourceId(R.string.i_did_it_ive_finished_the_20_pullups_program);
            } else {
                retString = FitnessUtils.stringForResourceId(R.string.im_on_my_way_to_a_healthier_life);
            }

        } else if (currentBundleId.equalsIgnoreCase("SquatsPro")) {

            if (isLastWorkout) {
                retString = FitnessUtils.stringForResourceId(R.string.i_did_it_ive_finished_the_100_squats_program);
            } else {
                retString = FitnessUtils.stringForResourceId(R.string.im_on_my_way_to_a_healthier_life);
            }

        } else {
            // Default subject for any bundle not matched above.
            retString = FitnessUtils.stringForResourceId(R.string.im_on_my_way_to_a_healthier_life);
        }
        return retString;
    }

    /**
     * Only constructs the how-to dialog. The caller must show it.
     */
    public static DialogHowTo getHowToDialog(Context context, WorkoutInfo workoutInfo,ActivityData activityData){

        return new DialogHowTo(context,workoutInfo,activityData);
    }

    /**
     * Opens the store listing for the package with a campaign referrer. It tries the market:
     * scheme first and falls back to the web store URL when no app can handle it.
     */
    public static void openGooglePlayForApp(Context context,String app_package_name,String stringItem,String bundle_id_key) {

        // The referrer's inner "=" and "&" are percent-encoded as %3D and %26, so the store treats
        // the whole string as one referrer parameter. For example, a key "X" and item "Y" give
        // "&referrer=utm_source%3DX%26utm_campaign%3DY".
        String referrer = "&referrer=utm_source%3D" + bundle_id_key
                + "%26utm_campaign%3D" + stringItem;
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + app_package_name
                            + referrer));

            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as the
            // application context, which would otherwise throw.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (ActivityNotFoundException anf) {
            // No market app installed, fall back to the web store
            Intent i = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + app_package_name + referrer));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    /**
     * All writeToPreference overloads share one private preferences file, so keys must be unique
     * across value types. Reading a key with the wrong getter throws ClassCastException.
     */
    static public void writeToPreference(String key,String value){
        SharedPreferences.Editor editor = FitnessUtils.getPreferenceEditor();
        editor.putString(key,value);
        // The String overload uses commit, which writes synchronously and returns a result that is
        // ignored here. The other overloads use apply, which updates memory at once and writes to
        // disk in the background.
        editor.commit();
    }

    static public void writeToPreference(String key,int value){
        SharedPreferences.Editor editor = FitnessUtils.getPreferenceEditor();
        editor.putInt(key,value);
        // apply returns immediately, but later reads in this process already see the new value.
        editor.apply();
    }

    static public void writeToPreference(String key,boolean value){
        SharedPreferences.Editor editor = FitnessUtils.getPreferenceEditor();
        editor.putBoolean(key,value);
        editor.apply();
    }

    static public void writeToPreference(String key,long value){
        SharedPreferences.Editor editor = FitnessUtils.getPreferenceEditor();
        editor.putLong(key,value);
        editor.apply();
    }


    /**
     * Each call creates a new editor. Changes take effect only after commit or apply is called on
     * that same editor.
     */
    static public SharedPreferences.Editor getPreferenceEditor() {
        return FitnessUtils.getSharedPreferences().edit();
    }

    /**
     * Opens the single app-private preferences file named "MyPreferences", which is shared by all
     * the preference helpers.
     */
    static public SharedPreferences getSharedPreferences(){
        return FitnessApplication.getContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Configures a GeneralDialog with a title, a message and one button with its listener, then
     * shows it before returning. Callers can then hide buttons on the visible dialog, as
     * showNoInternetAlert does.
     */
    static public GeneralDialog showPopup(Activity activity, String title, String message,String buttonText, DialogInterface.OnClickListener clickListener) {
        GeneralDialog dialog = new GeneralDialog(activity)
                .setTitleCustom(title)
                .setMessage(message)
                .setOnClickListener(buttonText, clickListener);

        dialog.show();

        return dialog;
    }

    /**
     * Renders a BadgeView off-screen into a bitmap sized to the view's own measured size. When the
     * workout has no badge name it returns null and no view is created.
     */
    public static Bitmap getBitmapForShareBadgeImage(Context ctx,WorkoutInfo workoutInfo) {
        Bitmap bitmap;
        if (TextUtils.isEmpty(workoutInfo.badgeName)) {

            bitmap = null;

        } else {
            BadgeView badgeView = new BadgeView(ctx,true);

            badgeView.setVisualContentForWorkout(workoutInfo,true, AppearanceManager.BadgeSize.BadgeSizeLarge);
            badgeView.setBackgroundColor(ContextCompat.getColor(ctx,R.color.badge_popup_background));

            // Measuring once before setting the padding and once after means the final measured
            // size includes the 200 px side padding and 100 px top and bottom padding.
            badgeView.measure(0, 0);
            badgeView.setPadding(200,100,200,100);
            // UNSPECIFIED specs let the view report its natural size. Without a measure pass the
            // measured width and height would be 0, and Bitmap.createBitmap throws for a zero
            // size.
            badgeView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

             // ARGB_8888 keeps transparency and full color, using four bytes per pixel.
             bitmap = Bitmap.createBitmap(badgeView.getMeasuredWidth(), badgeView.getMeasuredHeight(),
                    Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            // layout must run before draw so the view and its children have bounds to paint into.
            // The view is never attached to a window.
            badgeView.layout(0, 0, badgeView.getMeasuredWidth(), badgeView.getMeasuredHeight());
            badgeView.draw(canvas);
        }

        return bitmap;
    }

    /**
     * Ads are disabled exactly when FitnessPremiumHelper reports the user as premium.
     */
    static public boolean isAdsDisabled() {
        return FitnessPremiumHelper.isPremium();
    }
    /**
     * Sums the value field of every activity that DataManager reports as time-based, and skips
     * rep-based activities. share treats the total as seconds and multiplies it by 1000 for the
     * payload.
     */
    public static int calculateDurationForWorkoutInfo(WorkoutInfo workoutInfo) {

        int durationInSeconds = 0;

        for (ActivityData eachActivity : workoutInfo.activitiesArray) {
            if (DataManager.sharedInstance().isTimeBasedActivity(eachActivity)) {
                durationInSeconds += eachActivity.value;
            }
        }

        return durationInSeconds;
    }

    /**
     * Counts repetitions across the list for the share payload. The list must be non-null.
     */
    public static int getTotalRepsInActivities(ArrayList<ActivityData> activitiesArray) {

        int reps = 0;

        for (ActivityData eachActivity : activitiesArray) {

            // Only active activities counted in repetitions add to the rep count.
            if (DataManager.sharedInstance().isActiveActivity(eachActivity) && !DataManager.sharedInstance().isTimeBasedActivity(eachActivity)) {

                reps += eachActivity.value;
            }
        }

        return reps;
    }

    /**
     * Looks up the workout's description by a built resource name, then swaps English fragments
     * for localized ones. For example, owner "Run5K" and workout 7 give
     * "RunC210K_workout_7_description", which getResourceId lowercases. A missing resource gives
     * "", on which the replacements do nothing.
     */
    static public String getWorkoutDescription(WorkoutInfo workoutInfo){
        String appOwnerId = getResourcePrefix(workoutInfo);
        String descriptionResName = appOwnerId + "_workout_" + workoutInfo.workoutID.intValue() + "_description";
        // The replacements run in order on plain substrings. "min" is replaced first and would
        // also match inside longer words, and the later phrases are matched against the already
        // changed text.
        return FitnessUtils.getStringFromResForName(descriptionResName).replace("min",FitnessUtils.stringForResourceId(R.string.low_min)).replace("running",FitnessUtils.stringForResourceId(R.string.running)).replace("total",FitnessUtils.stringForResourceId(R.string.low_total)).replace("distance intervals",FitnessUtils.stringForResourceId(R.string.distance_intervals)).replace("max run",FitnessUtils.stringForResourceId(R.string.max_run));
    }

    /**
     * Maps three English runner plan names, ignoring case, to app-name resource names. Any other
     * plan name is itself used as the resource name, after getResourceId normalises it. When no
     * string resolves, the original plan name is returned unchanged.
     */
    static public String getLocalizedAppNameFromEn(String workoutPlanName){

        String appName = workoutPlanName;


        if (workoutPlanName.equalsIgnoreCase("5k runner")){
            appName = "app_name_run5k";
        } else if (workoutPlanName.equalsIgnoreCase("10k runner")){
            appName = "app_name_runc210k";
        } else if (workoutPlanName.equalsIgnoreCase("21k runner")){
            appName = "app_name_run21k";
        }

        // The result is empty when no resource matches, which triggers the fallback below.
        String appNameLocalized = FitnessUtils.getStringFromResForName(appName);

        if (TextUtils.isEmpty(appNameLocalized)){
            appNameLocalized = workoutPlanName;
        }

        return appNameLocalized;
    }

    /**
     * Returns the badge name unchanged. No lookup is made.
     */
    static public String getLocalizedBadgeName(String badge){
        return badge;
    }

    /**
     * Builds a resource name such as type "X" with level 2 giving "X_workout_level_name_2", and
     * returns "" when it does not exist.
     */
    static public String getWorkoutType(String workoutType,int workoutLevelID){
        return getStringFromResForName(workoutType+"_workout_level_name_"+workoutLevelID);
    }

    /**
     * Resolves the completion lines array for the bundle, giving a zero-length array when none
     * exists.
     */
    static public String[] getCompletionLines(String bundleID){
        return getStringArrayFromResForName("end_workout_complete_lines_"+bundleID);
    }

    /**
     * Resolves "activity_type_" plus the type through getResourceId, so a '+' or a space in the
     * type becomes '_'. It returns "" when no string exists.
     */
    static public String getStringForActivityType(String activityType) {
        String text = "";
        int id = getResourceId("string","activity_type_" + activityType);

        if (id != 0 ) {
            text = stringForResourceId(id);
        }

        return text;
    }

    /**
     * Returns the localized time breakdown lines for run workouts only. A non-run call returns
     * null without logging. A run workout with no breakdown resource logs the key and also returns
     * null.
     */
    static public ArrayList<String> getWorkoutBreakdowns(String key,WorkoutInfo workoutInfo, boolean kIsRun) {

        // Non-run workouts have no breakdown resources, so no lookup is attempted.
        if (kIsRun) {
            String appOwnerId = getResourcePrefix(workoutInfo);

            String menuResourceName = appOwnerId + "_workout_" + workoutInfo.workoutID.intValue() + "_time_breakdowns";

            String[] list = getStringArrayFromResForName(menuResourceName);

            ArrayList<String> breakdownList = new ArrayList<>();

            for (String breakdown : list) {
                // Replaces English words and placeholder tokens with localized text in a fixed
                // order. The tokens "capital_r", "capital_w" and "capital_fr" stand for localized
                // short run, walk and fast-run labels.
                breakdown = breakdown.replace("Min",stringForResourceId(R.string.min)).replace("Run",stringForResourceId(R.string.run)).replace("Walk",stringForResourceId(R.string.walk)).replace("Times",stringForResourceId(R.string.times)).replace("capital_r",stringForResourceId(R.string.r_for_run)).replace("capital_w",stringForResourceId(R.string.w_for_walk)).replace("capital_fr",stringForResourceId(R.string.fr_for_fast_run));
                breakdownList.add(breakdown);
                Log.i("breakdown "+ breakdown.replace("\n"," "));
            }


            // An empty array from getStringArrayFromResForName gives an empty list, which is
            // treated as missing.
            if (null != breakdownList && breakdownList.size() > 0) {
                return breakdownList;
            } else {
                FitnessUtils.logMissingValueOfKey(key);
                return null;
            }
        } else {

            return null;

        }
    }


    /**
     * Run5K and RunC210K share the "RunC210K" resource set, and Run21K has its own. Every other
     * owner gets an empty prefix, so the resource names built from it start with "_workout_".
     */
    private static String getResourcePrefix(WorkoutInfo workoutInfo) {

        String prefix = "";

        if (workoutInfo.ownerAppId.equalsIgnoreCase("Run5K") ||
                workoutInfo.ownerAppId.equalsIgnoreCase("RunC210K")) {

            prefix = "RunC210K";

        } else if (workoutInfo.ownerAppId.equalsIgnoreCase("Run21K")) {

            prefix = "Run21K";
        }

        return prefix;
    }


    /**
     * True when either the running or the strength training service of this app is currently
     * running.
     */
    public static boolean isWorkoutServiceRunning(){
        return (isServiceRunning(RunningManager.class)  || isServiceRunning(StrengthTrainingManager.class));
    }

    /**
     * Scans every running service the system reports. A match needs both the exact class name and
     * this app's package name, the latter compared ignoring case, so a service with the same class
     * name in another package is not counted.
     */
    private static boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) FitnessApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for all running services with no cap, so no match is lost to a
        // short list.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                // The package check keeps a same-named service class from another app from
                // counting as a match.
                if (FitnessApplication.getContext().getPackageName().equalsIgnoreCase(service.service.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Maps the current bundle ID, ignoring case, to a one-letter identifier that is passed to
     * ShareKit as the app identifier. Any bundle not listed gives "".
     */
    private static String getCrossPlatformDownloadAppIdentifier()
    {
        String appIdentifier = "";

        if (FitnessUtils.getBundleId().equalsIgnoreCase("Run5K"))
        {
            appIdentifier = "A";
        }
        else if (FitnessUtils.getBundleId().equalsIgnoreCase("RunC210K"))
        {
            appIdentifier = "B";
        }
        else if (FitnessUtils.getBundleId().equalsIgnoreCase("Run21K"))
        {
            appIdentifier = "D";
        }
        else if (FitnessUtils.getBundleId().equalsIgnoreCase("PullupsPro"))
        {
            appIdentifier = "E";
        }
        else if (FitnessUtils.getBundleId().equalsIgnoreCase("SitupsPro"))
        {
            appIdentifier = "F";
        }
        else if (FitnessUtils.getBundleId().equalsIgnoreCase("SquatsPro"))
        {
            appIdentifier = "G";
        }
        else if (FitnessUtils.getBundleId().equalsIgnoreCase("PushupsPro"))
        {
            appIdentifier = "H";
        }
        else if (FitnessUtils.getBundleId().equalsIgnoreCase("GreatLegsPro"))
        {
            appIdentifier = "I";
        }
        else if (FitnessUtils.getBundleId().equalsIgnoreCase("GreatAbsPro"))
        {
            appIdentifier = "J";
        }
        else if (FitnessUtils.getBundleId().equalsIgnoreCase("GreatButtPro"))
        {
            appIdentifier = "K";
        }

        return appIdentifier;
    }

}
