package com.alsavio.fitnessfamily.Managers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.DataModel.AppSettings;
import com.alsavio.fitnessfamily.DataModel.FitnessClubAppInfo;
import com.alsavio.fitnessfamily.DataModel.HistoryData;
import com.alsavio.fitnessfamily.DataModel.LevelData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.DataModel.WorkoutPlan;
import com.alsavio.fitnessfamily.Helpers.FitnessApplication;
import com.alsavio.fitnessfamily.Helpers.FitnessConsts;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Helpers.ManagerDelegate;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nortedex.inappslib.BaseInAppItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * DataManager - Holds the workout plan of this app (read from assets/data/&lt;bundle id&gt;.json),
 * the fitness club apps (assets/data/fitness_club_apps.json), the user settings and the workout
 * history. Settings, history and the pending history of a workout in progress are kept as JSON in
 * the app's shared preferences, so they survive a restart.
 */
public class DataManager {

    /**
     * The state of the pending history of a workout in progress.
     */
    public enum DataManagerPendingHistoryState {
        /**
         * There is no pending history.
         */
        DataManagerPendingHistoryStateNone,
        /**
         * The pending history belongs to the workout the workout service is running, so it goes on.
         */
        DataManagerPendingHistoryStateResumeAble,
        /**
         * The pending history was left by a workout that is no longer running.
         */
        DataManagerPendingHistoryStateNotResumeAble
    }

    private static final String WORKOUT_PLAN_FILE_FORMAT = "data/%s.json";
    private static final String FITNESS_CLUB_APPS_FILE = "data/fitness_club_apps.json";

    private static final String KEY_APP_SETTINGS = "data_manager_app_settings";
    private static final String KEY_HISTORY = "data_manager_history";
    private static final String KEY_PENDING_HISTORY = "data_manager_pending_history";

    /**
     * Activity types counted in repetitions; every other type is counted in seconds.
     */
    private static final List<String> STRENGTH_ACTIVITY_TYPES = Arrays.asList(
            FitnessConsts.ActivityTypePushup, FitnessConsts.ActivityTypeSitUp, FitnessConsts.ActivityTypeSquat,
            FitnessConsts.ActivityTypePullUp, FitnessConsts.ActivityTypeKneePushups, FitnessConsts.ActivityTypeFullBodyPushups,
            FitnessConsts.ActivityTypeCounterPushups, FitnessConsts.ActivityTypeRegularPullUp, FitnessConsts.ActivityTypeRegularSquat,
            FitnessConsts.ActivityTypeRegularSitUp, FitnessConsts.ActivityTypeButtRaises, FitnessConsts.ActivityTypeGreatOblique,
            FitnessConsts.ActivityTypeGreatCrunch, FitnessConsts.ActivityTypeGreatSquat, FitnessConsts.ActivityTypeGreatReverseCrunch,
            FitnessConsts.ActivityTypeReverseKicks, FitnessConsts.ActivityTypeGreatSideLegLifts, FitnessConsts.ActivityTypeGreatLunges,
            FitnessConsts.ActivityTypeReverseLegLifts);

    /**
     * Activity types done once for each side.
     */
    private static final List<String> RIGHT_LEFT_ACTIVITY_TYPES = Arrays.asList(
            FitnessConsts.ActivityTypeGreatOblique, FitnessConsts.ActivityTypeGreatSideLegLifts,
            FitnessConsts.ActivityTypeGreatLunges, FitnessConsts.ActivityTypeReverseKicks,
            FitnessConsts.ActivityTypeReverseLegLifts);

    /**
     * Activity types around the active part of a workout: warm-up, cool-down, rests and the like.
     */
    private static final List<String> PASSIVE_ACTIVITY_TYPES = Arrays.asList(
            FitnessConsts.ActivityTypeWarmup, FitnessConsts.ActivityTypeStretch, FitnessConsts.ActivityTypeCooldown,
            FitnessConsts.ActivityTypeRest, FitnessConsts.ActivityTypeWalkAndStretch, FitnessConsts.ActivityTypeHalfway,
            FitnessConsts.ActivityTypeFinished);

    private static DataManager instance;

    public WorkoutPlan currentWorkoutPlan;
    public ArrayList<FitnessClubAppInfo> fitnessClubAppInfos = new ArrayList<>();
    public AppSettings appSettings;
    /**
     * The bundle IDs of the fitness club apps installed on this device, this app included.
     */
    public ArrayList<String> installedAppsArray = new ArrayList<>();

    private ArrayList<HistoryData> historyArray = new ArrayList<>();
    private HistoryData pendingHistory;
    private ArrayList<BaseInAppItem> inAppsItems;
    private Context context;

    /**
     * Dates are written in one fixed pattern, so they read back the same in any locale. The
     * location points of a run are left out: they hold android Location objects.
     */
    private final Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return f.getDeclaringClass() == HistoryData.class && f.getName().equals("runLocationPointsArray");
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();

    public static synchronized DataManager sharedInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    /**
     * True while nothing is loaded, for example after the process was restarted (the launch event
     * of the application's start may have made the instance already).
     */
    public static boolean isNull() {
        return instance == null || instance.appSettings == null;
    }

    //region Loading

    /**
     * Loads everything, then tells the delegate.
     */
    public void initialLoadWithDelegate(Context context, ManagerDelegate delegate) {
        loadData(context);
        if (delegate != null) {
            delegate.managerDidFinishLoading();
        }
    }

    /**
     * Loads everything again when the process was restarted away from the splash screen.
     */
    public void loadManagersData() {
        loadData(FitnessApplication.getContext());
    }

    private void loadData(Context context) {
        this.context = context.getApplicationContext();
        loadSettingsFromArchive();
        currentWorkoutPlan = loadWorkoutPlan(FitnessConsts.BUNDLE_ID);
        loadFitnessClubAppInfos();
        reloadData();
        pendingHistory = readFromArchive(KEY_PENDING_HISTORY, HistoryData.class);
    }

    /**
     * Reloads the history from the archive.
     */
    public void reloadData() {
        ArrayList<HistoryData> history = readFromArchive(KEY_HISTORY, new TypeToken<ArrayList<HistoryData>>() {}.getType());
        historyArray = history != null ? history : new ArrayList<HistoryData>();
    }

    /**
     * Reads the fitness club apps and which of them are installed.
     */
    public void loadFitnessClubAppInfos() {
        ArrayList<FitnessClubAppInfo> appInfos = gson.fromJson(readAsset(FITNESS_CLUB_APPS_FILE), new TypeToken<ArrayList<FitnessClubAppInfo>>() {}.getType());
        ArrayList<String> installedApps = new ArrayList<>();
        for (FitnessClubAppInfo appInfo : appInfos) {
            appInfo.isInstalled = appInfo.bundleID.equals(FitnessConsts.BUNDLE_ID) || FitnessUtils.isAppInstalled(appInfo.bundleID);
            if (appInfo.isInstalled) {
                installedApps.add(appInfo.bundleID);
            }
        }
        fitnessClubAppInfos = appInfos;
        installedAppsArray = installedApps;
    }

    /**
     * Reads the plan of the bundle and fills in what each workout takes from its plan and level:
     * owner, level ID and name, activity IDs, and the level's smallest and largest active value.
     * Returns null when the app ships no plan for the bundle.
     */
    private WorkoutPlan loadWorkoutPlan(String bundleID) {
        String json = readAsset(String.format(WORKOUT_PLAN_FILE_FORMAT, bundleID));
        if (json == null) {
            return null;
        }
        WorkoutPlan plan = gson.fromJson(json, WorkoutPlan.class);
        for (LevelData level : plan.levelsArray) {
            int minValue = Integer.MAX_VALUE;
            int maxValue = 0;
            for (WorkoutInfo workout : level.workoutsArray) {
                workout.ownerAppId = plan.workoutPlanID;
                workout.workoutLevelID = level.levelID;
                workout.workoutLevelName = level.levelName;
                if (workout.timeBreakdownsArray == null) {
                    workout.timeBreakdownsArray = new ArrayList<>();
                }
                if (workout.motivationalMessagesArray == null) {
                    workout.motivationalMessagesArray = new ArrayList<>();
                }
                for (int i = 0; i < workout.activitiesArray.size(); i++) {
                    ActivityData activity = workout.activitiesArray.get(i);
                    activity.activityID = i;
                    if (isActiveActivity(activity)) {
                        minValue = Math.min(minValue, activity.value);
                        maxValue = Math.max(maxValue, activity.value);
                    }
                }
            }
            level.minActivityVal = minValue == Integer.MAX_VALUE ? 0 : minValue;
            level.maxActivityVal = maxValue;
        }
        return plan;
    }

    private String readAsset(String fileName) {
        try {
            InputStream inputStream = getContext().getAssets().open(fileName);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            inputStream.close();
            return outputStream.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    private Context getContext() {
        return context != null ? context : FitnessApplication.getContext();
    }
    //endregion

    //region Archive

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FitnessConsts.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private <T> T readFromArchive(String key, Type type) {
        String json = getPreferences(getContext()).getString(key, null);
        return json == null ? null : gson.<T>fromJson(json, type);
    }

    private void writeToArchive(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, gson.toJson(value));
        }
        editor.apply();
    }

    private void writeDateToArchive(String key, long timeInMillis) {
        getPreferences(getContext()).edit().putLong(key, timeInMillis).apply();
    }

    /**
     * Reads the settings, or makes the first-run settings: first level and workout, no level
     * chosen yet, every sound and the reminders on.
     */
    private void loadSettingsFromArchive() {
        appSettings = readFromArchive(KEY_APP_SETTINGS, AppSettings.class);
        if (appSettings == null) {
            appSettings = new AppSettings();
            appSettings.currentLevelID = 0;
            appSettings.currentWorkoutID = 0;
            appSettings.isSoundEnabled = true;
            appSettings.isHalfwaySoundEnabled = true;
            appSettings.isMotivationalSoundsEnabled = true;
            appSettings.coachingSoundType = FitnessConsts.SoundType.SoundTypeVoice.ordinal();
            appSettings.isRemindersEnabled = true;
        }
    }

    public void saveSettingsToArchive() {
        writeToArchive(getContext(), KEY_APP_SETTINGS, appSettings);
    }
    //endregion

    //region Workout plan

    public WorkoutPlan getWorkoutPlanForBundleID(String bundleID) {
        if (currentWorkoutPlan != null && currentWorkoutPlan.workoutPlanID.equalsIgnoreCase(bundleID)) {
            return currentWorkoutPlan;
        }
        return loadWorkoutPlan(bundleID);
    }

    public WorkoutInfo getWorkoutInfoByWorkoutID(int workoutID, String bundleID) {
        WorkoutPlan plan = getWorkoutPlanForBundleID(bundleID);
        if (plan != null) {
            for (LevelData level : plan.levelsArray) {
                for (WorkoutInfo workout : level.workoutsArray) {
                    if (workout.workoutID == workoutID) {
                        return workout;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The level of the current plan that the workout belongs to, or null.
     */
    public LevelData getLevelByWorkout(WorkoutInfo workout) {
        for (LevelData level : currentWorkoutPlan.levelsArray) {
            if (level.levelID.equals(workout.workoutLevelID)) {
                return level;
            }
        }
        return null;
    }

    private LevelData getCurrentLevel() {
        return currentWorkoutPlan.levelsArray.get(appSettings.currentLevelID);
    }

    public int getNumberOfWorkoutsForCurrentLevel() {
        return getCurrentLevel().workoutsArray.size();
    }

    /**
     * The workout to show first in a level: the one last done in it, else its first workout.
     */
    public Integer getLastWorkoutIDForLevel(int levelID) {
        LevelData level = currentWorkoutPlan.levelsArray.get(levelID);
        for (int i = historyArray.size() - 1; i >= 0; i--) {
            WorkoutInfo workout = historyArray.get(i).workOutInfo;
            if (isInCurrentWorkoutPlan(historyArray.get(i)) && level.levelID.equals(workout.workoutLevelID)) {
                return workout.workoutID;
            }
        }
        return level.workoutsArray.get(0).workoutID;
    }

    /**
     * The number of badges that the workouts of the level give.
     */
    public Integer getNumberOfBadgesInLevel(Number levelID) {
        int badges = 0;
        for (LevelData level : currentWorkoutPlan.levelsArray) {
            if (level.levelID == levelID.intValue()) {
                for (WorkoutInfo workout : level.workoutsArray) {
                    if (workout.badgeID != null) {
                        badges++;
                    }
                }
            }
        }
        return badges;
    }

    /**
     * Rest days and stretch (power) days.
     */
    public boolean isSuperDayForWorkout(WorkoutInfo workout) {
        return workout.workoutType.equalsIgnoreCase(FitnessConsts.ActivityTypeRest)
                || workout.workoutType.equalsIgnoreCase(FitnessConsts.ActivityTypeWalkAndStretch);
    }

    public ArrayList<BaseInAppItem> getInAppsItems() {
        if (inAppsItems == null) {
            BaseInAppItem premium = new BaseInAppItem();
            premium.setIdentifier(FitnessConsts.REMOVE_ADS_PURCHASE_KEY);
            inAppsItems = new ArrayList<>();
            inAppsItems.add(premium);
        }
        return inAppsItems;
    }
    //endregion

    //region Activities

    public boolean isStrengthActivityType(String activityType) {
        return STRENGTH_ACTIVITY_TYPES.contains(activityType);
    }

    /**
     * Activities that are not counted in repetitions run for their value in seconds.
     */
    public boolean isTimeBasedActivity(ActivityData activity) {
        return !isStrengthActivityType(activity.activityType);
    }

    /**
     * The activities that make the workout itself: sets and runs, not warm-up, cool-down or rests.
     */
    public boolean isActiveActivity(ActivityData activity) {
        return !PASSIVE_ACTIVITY_TYPES.contains(activity.activityType);
    }

    public boolean isRightLeftActivity(ActivityData activity) {
        return RIGHT_LEFT_ACTIVITY_TYPES.contains(activity.activityType);
    }

    public ArrayList<ActivityData> activeActivitiesFromActivityArray(ArrayList<ActivityData> activities) {
        ArrayList<ActivityData> activeActivities = new ArrayList<>();
        for (ActivityData activity : activities) {
            if (isActiveActivity(activity)) {
                activeActivities.add(activity);
            }
        }
        return activeActivities;
    }
    //endregion

    //region Fitness club apps

    public FitnessClubAppInfo getFitnessClubAppInfoForBundle(String bundleID) {
        for (FitnessClubAppInfo appInfo : fitnessClubAppInfos) {
            if (appInfo.bundleID.equalsIgnoreCase(bundleID)) {
                return appInfo;
            }
        }
        return null;
    }

    public FitnessClubAppInfo getFitnessClubAppInfoForThisApp() {
        return getFitnessClubAppInfoForBundle(FitnessConsts.BUNDLE_ID);
    }

    public String getAppName(String bundleID) {
        FitnessClubAppInfo appInfo = getFitnessClubAppInfoForBundle(bundleID);
        return appInfo != null ? appInfo.appName : null;
    }

    public ArrayList<String> getFitnessClubBundleIDs() {
        ArrayList<String> bundleIDs = new ArrayList<>();
        for (FitnessClubAppInfo appInfo : fitnessClubAppInfos) {
            bundleIDs.add(appInfo.bundleID);
        }
        return bundleIDs;
    }

    /**
     * A new list of the other club apps, for the app switch.
     */
    public ArrayList<FitnessClubAppInfo> getAppSwitchApps() {
        ArrayList<FitnessClubAppInfo> apps = new ArrayList<>();
        for (FitnessClubAppInfo appInfo : fitnessClubAppInfos) {
            if (!appInfo.bundleID.equals(FitnessConsts.BUNDLE_ID)) {
                apps.add(appInfo);
            }
        }
        return apps;
    }

    public FitnessClubAppInfo.AppInfoAppType checkAppTypeByWorkoutPlan(String workoutPlanID) {
        FitnessClubAppInfo appInfo = getFitnessClubAppInfoForBundle(workoutPlanID);
        return appInfo != null ? appInfo.appType : null;
    }

    /**
     * Launches the club app of the bundle ID if it is installed.
     * @return whether the app was launched.
     */
    public boolean openApp(Context context, String bundleID) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(FitnessConsts.kAppIDPrefix + bundleID);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
    //endregion

    //region History

    private boolean isInCurrentWorkoutPlan(HistoryData historyData) {
        return currentWorkoutPlan.workoutPlanID.equalsIgnoreCase(historyData.workoutPlanID);
    }

    /**
     * A copy of the history, oldest completion date first.
     */
    public ArrayList<HistoryData> getHistoryArray() {
        return new ArrayList<>(historyArray);
    }

    /**
     * Adds the record in completion date order (a workout logged by hand may be dated earlier
     * than records saved before it), giving it a history ID when it has none, and archives the
     * history.
     */
    public void saveHistoryData(HistoryData historyData) {
        if (historyData.historyID == null) {
            historyData.historyID = String.valueOf(System.currentTimeMillis());
        }
        int index = historyArray.size();
        while (index > 0 && historyArray.get(index - 1).completionDate.after(historyData.completionDate)) {
            index--;
        }
        historyArray.add(index, historyData);
        writeToArchive(getContext(), KEY_HISTORY, historyArray);
    }

    public void removeHistoryData(HistoryData historyData) {
        for (int i = historyArray.size() - 1; i >= 0; i--) {
            HistoryData item = historyArray.get(i);
            if (item == historyData || (historyData.historyID != null && historyData.historyID.equals(item.historyID))) {
                historyArray.remove(i);
            }
        }
        writeToArchive(getContext(), KEY_HISTORY, historyArray);
    }

    public HistoryData getHistoryDataForHistoryID(String historyID) {
        for (HistoryData historyData : historyArray) {
            if (historyData.historyID != null && historyData.historyID.equals(historyID)) {
                return historyData;
            }
        }
        return null;
    }

    /**
     * The latest record of the workout in the current plan, or null.
     */
    public HistoryData getHistoryDataForWorkoutID(Number workoutID) {
        for (int i = historyArray.size() - 1; i >= 0; i--) {
            HistoryData historyData = historyArray.get(i);
            if (historyData.workoutID == workoutID.intValue() && isInCurrentWorkoutPlan(historyData)) {
                return historyData;
            }
        }
        return null;
    }

    public boolean isCompletedByWorkoutID(Number workoutID) {
        return getHistoryDataForWorkoutID(workoutID) != null;
    }

    /**
     * How many workouts of the current level have been done at least once.
     */
    public int getNumberOfUniqueHistoryForCurrentLevelInCurrentWorkoutPlan() {
        int completed = 0;
        for (WorkoutInfo workout : getCurrentLevel().workoutsArray) {
            if (isCompletedByWorkoutID(workout.workoutID)) {
                completed++;
            }
        }
        return completed;
    }

    /**
     * The percent of the current level's workouts that have been done.
     */
    public int reloadProgress() {
        return getNumberOfUniqueHistoryForCurrentLevelInCurrentWorkoutPlan() * 100 / getNumberOfWorkoutsForCurrentLevel();
    }

    public int getRepsInHistoryArray(ArrayList<HistoryData> historyArray) {
        int reps = 0;
        for (HistoryData historyData : historyArray) {
            reps += FitnessUtils.getTotalRepsInActivities(historyData.workOutInfo.activitiesArray);
        }
        return reps;
    }

    /**
     * The first record of each workout of the current plan that gives a badge.
     */
    public ArrayList<HistoryData> getWinsArray() {
        ArrayList<HistoryData> wins = new ArrayList<>();
        HashSet<Integer> workoutIDs = new HashSet<>();
        for (HistoryData historyData : getHistoryArray()) {
            if (historyData.workOutInfo.badgeID != null && isInCurrentWorkoutPlan(historyData) && workoutIDs.add(historyData.workoutID)) {
                wins.add(historyData);
            }
        }
        return wins;
    }

    public int getWinsNumber() {
        return getWinsArray().size();
    }

    /**
     * The number of calendar days with at least one workout.
     */
    public int getDaysActive() {
        HashSet<Integer> days = new HashSet<>();
        Calendar calendar = Calendar.getInstance();
        for (HistoryData historyData : historyArray) {
            calendar.setTime(historyData.completionDate);
            days.add(calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR));
        }
        return days.size();
    }
    //endregion

    //region Pending history

    public HistoryData getPendingHistory() {
        return pendingHistory;
    }

    /**
     * Sets and archives the record of the workout in progress; null clears it.
     */
    public void setPendingHistory(HistoryData historyData) {
        pendingHistory = historyData;
        writeToArchive(getContext(), KEY_PENDING_HISTORY, pendingHistory);
    }

    public DataManagerPendingHistoryState pendingHistoryState() {
        if (pendingHistory == null) {
            return DataManagerPendingHistoryState.DataManagerPendingHistoryStateNone;
        }
        if (pendingHistory.workoutID == BaseManager.getActiveWorkoutID()) {
            return DataManagerPendingHistoryState.DataManagerPendingHistoryStateResumeAble;
        }
        return DataManagerPendingHistoryState.DataManagerPendingHistoryStateNotResumeAble;
    }

    /**
     * Moves the record of the finished workout to the history, completed now, and clears the
     * workout in progress.
     */
    public void savePendingHistory(Context context) {
        if (pendingHistory == null) {
            return;
        }
        pendingHistory.completionDate = new Date();
        saveHistoryData(pendingHistory);
        pendingHistory = null;
        writeToArchive(context, KEY_PENDING_HISTORY, null);
        setWorkoutStartDate(0);
        setPendingHistoryAdjustedStartDate(0);
        setPendingHistoryPauseDate(0);
    }

    public void setWorkoutStartDate(long timeInMillis) {
        writeDateToArchive(FitnessConsts.kWorkoutStartDate, timeInMillis);
    }

    /** 0 while no workout is in progress. */
    public long getWorkoutStartDate() {
        return getPreferences(getContext()).getLong(FitnessConsts.kWorkoutStartDate, 0);
    }

    public void setPendingHistoryAdjustedStartDate(long timeInMillis) {
        writeDateToArchive(FitnessConsts.kAdjustedActiveWorkoutStartDate, timeInMillis);
    }

    public void setPendingHistoryPauseDate(long timeInMillis) {
        writeDateToArchive(FitnessConsts.kCurrentActiveWorkoutPauseDateKey, timeInMillis);
    }
    //endregion
}
