/*
 * Supplies the app's look: colours per activity and workout plan, badge images, fonts, blurred
 * menu backgrounds, bar heights for charts, screen sizes and bitmap scaling helpers. Callers reach
 * it through the lazily created singleton returned by sharedInstance. Several results are built
 * once and then cached on that instance: the scaled background bitmap, its size, the real screen
 * size and the two blurred menu drawables. Typefaces are cached in a static map shared by all
 * callers. Colour and badge choices depend on string IDs read from ActivityData, WorkoutInfo,
 * DataManager's current plan or FitnessConsts.BUNDLE_ID.
 */
package com.alsavio.fitnessfamily.Managers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.DataModel.FitnessClubAppInfo;
import com.alsavio.fitnessfamily.DataModel.LevelData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.CSColor;
import com.alsavio.fitnessfamily.Helpers.FitnessApplication;
import com.alsavio.fitnessfamily.Helpers.FitnessConsts;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Helpers.Log;
import com.alsavio.fitnessfamily.R;
import com.enrique.stackblur.StackBlurManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppearanceManager {
    /**
     * Log tag used by the colour lookups when they receive a null activity.
     */
    static String TAG = "AppearanceManager";
    /**
     * Scaling mode values passed as the int scalingLogic argument of the bitmap helpers at the end
     * of the class; FIT keeps the whole source inside the target, CROP fills the target and trims
     * the overflow.
     */
    public static final int FIT = 1;
    public static final int CROP = 2;

    /* Orders activities by ascending value. */
    class ActivityValueComparator implements Comparator<ActivityData> {
        ActivityValueComparator() {
        }

        /**
         * Compares by double value, so 2.5 sorts after 2.0 even though
         * calculateVBarHeightsArrayForActivities later truncates both to 2 when measuring the
         * range.
         */
        public int compare(ActivityData s1, ActivityData s2) {
            return Double.valueOf(s1.value.doubleValue()).compareTo(Double.valueOf(s2.value.doubleValue()));
        }
    }

    /**
     * Marker annotation for the int scalingLogic parameters; it declares no members and adds no
     * checking of its own.
     */
    public @interface ScalingLogic {
    }

    public enum BadgeSize {
        BadgeSizeMedium,
        BadgeSizeLarge,
        BadgeSizeExtraLarge
    }

    public enum FontsType {
        FontTypeRegular,
        FontTypeLight,
        FontTypeSemiBold,
        FontTypeBold
    }

    /**
     * Single shared instance, created on the first sharedInstance call; the protected constructor
     * leaves subclassing open.
     */
    private static AppearanceManager instance;
    /**
     * Cached blurred and tinted background for the app switcher, built on first use by
     * getAppSwitchBGImage.
     */
    private Drawable appSwitchBGImage;
    /**
     * Cached {width, height} of the background once it is scaled to the screen height; see
     * getBGImageSize.
     */
    private int[] bgImageSize;
    /**
     * Background resource scaled to bgImageSize and reused as the source for both menu crops.
     */
    private Bitmap generalBGImage;
    private Drawable sideMenuBGimage;
    /**
     * Cached {width, height} of the physical display; it stays {0, 0} if the reflection path in
     * getRealScreenSize fails.
     */
    private int[] screenMetrics;

    /**
     * Static, so one loaded Typeface per FontsType is shared across the whole process.
     */
    private static Map<FontsType, Typeface> fontMap = new HashMap();

    static {
        instance = null;
    }

    protected AppearanceManager() {
    }

    public static AppearanceManager sharedInstance() {
        if (instance == null) {
            instance = new AppearanceManager();
        }
        return instance;
    }

    /**
     * Delegates to the single-argument overload.
     */
    public int getActiveColorForActivity(ActivityData activity, boolean AppTitle) {
        return getActiveColorForActivity(activity);
    }

    /**
     * Matching is exact and case-sensitive on activityType. Cooldown and Warmup get their
     * dedicated colours, the ten strength exercise types get green, and Rest and any other type
     * both get yellow. A null activity is logged and gets opaque black.
     */
    public int getActiveColorForActivity(ActivityData activity) {
        int activeColor;
        if (activity != null) {
            if (activity.activityType.equals("Cooldown")) {
                activeColor = getColorForCooldown();
            } else if (activity.activityType.equals("Warmup")) {
                activeColor = getColorForWarmup();
            } else if (activity.activityType.equals("Pushup") || activity.activityType.equals("SitUp") || activity.activityType.equals("Pullup") || activity.activityType.equals("Squat") || activity.activityType.equals("CounterPushups") || activity.activityType.equals("KneePushups") || activity.activityType.equals("FullBodyPushups") || activity.activityType.equals("RegularSitUp") || activity.activityType.equals("RegularPullUp") || activity.activityType.equals("RegularSquat")) {
                activeColor = Color.rgb(117, 247, 73);
            } else if (activity.activityType.equals("Rest")) {
                activeColor = Color.rgb(234, 248, 9);
            } else {
                activeColor = Color.rgb(234, 248, 9);
            }
        } else {
            Log.i(TAG, "GetColorForActivity Bug");
            activeColor = -16777216;
        }
        return activeColor;
    }

    /**
     * Opaque black is returned whether or not the activity is null; the null case only adds a log
     * line.
     */
    public int getTextColorForActivity(ActivityData activity) {
        if (activity == null) {
            Log.i("getTextColorForActivity Bug");
            return -16777216;
        }
        // The lock screen's labels sit on the activity's bright colour: dark text.
        return -16777216;
    }

    /**
     * Maps each activity value linearly onto a bar height, keeping input order. The sorted copy
     * supplies the minimum and maximum values, so the list must hold at least one activity,
     * because get(0) throws on an empty list. Values are truncated to int before use. When all
     * values are equal the range is 0, the unit height stays 0 and every bar gets the full top
     * height.
     */
    public ArrayList<Float> calculateVBarHeightsArrayForActivities(ArrayList<ActivityData> array, WorkoutInfo workout, float minVBarHeight, float maxVBarHeight, boolean avarageToWorkoutPlan) {
        float squeezFactor;
        ArrayList<ActivityData> activitiesArray = array;
        float vBarMinDrawableHeight = minVBarHeight;
        float vBarMaxDrawableHeight = maxVBarHeight;
        ArrayList<ActivityData> activitiesArrayByValue = new ArrayList();
        activitiesArrayByValue.addAll(activitiesArray);
        Collections.sort(activitiesArrayByValue, new ActivityValueComparator());
        int minValue = activitiesArrayByValue.get(0).value.intValue();
        int maxValue = activitiesArrayByValue.get(activitiesArrayByValue.size() - 1).value.intValue();
        int rangeFromMinToMax = maxValue - minValue;
        float vBarDrawableHeight;
        ArrayList<Float> vBarsHeightsArray = new ArrayList();
        float topGap;
        // Averaged mode lowers the top of the scale by a gap that depends on the workout's
        // position in its level. Example: max 200, min 50, four workouts in the level and this
        // workout at index 1 give a quarter of 50, so the gap is 3 * (50 / 4) = 37.5. Bars then
        // run from 50 up to 162.5.
        if (avarageToWorkoutPlan) {
            float squeezFactor2;
            topGap = 0.0f;
            LevelData level = DataManager.sharedInstance().getLevelByWorkout(workout);
            // When no level is found the gap stays 0 and the averaged branch gives the same
            // heights as the plain one.
            if (level != null) {
                squeezFactor2 = vBarMaxDrawableHeight / 4.0f;
                topGap = ((float) (level.workoutsArray.size() - level.workoutsArray.indexOf(workout))) * (squeezFactor2 / ((float) level.workoutsArray.size()));
            }
            vBarDrawableHeight = (vBarMaxDrawableHeight - vBarMinDrawableHeight) - topGap;
            float rangeOfUnitInHeight = 0.0f;
            if (rangeFromMinToMax > 0) {
                rangeOfUnitInHeight = vBarDrawableHeight / ((float) rangeFromMinToMax);
            }
            Iterator it = activitiesArray.iterator();
            while (it.hasNext()) {
                // The tallest value lands at the top minus the gap and the smallest at
                // minVBarHeight. With values 10 to 30 and the numbers above, the unit is 112.5 /
                // 20 = 5.625, so a value of 20 gives 162.5 - 10 * 5.625 = 106.25.
                vBarsHeightsArray.add(Float.valueOf((vBarMaxDrawableHeight - topGap) - (((float) (maxValue - ((ActivityData) it.next()).value.intValue())) * rangeOfUnitInHeight)));
            }
        } else {
            // Plain mode spreads values over the full span between the two heights. With heights
            // 50 and 200 and values 10 to 30, a value of 20 gives 200 - 10 * 7.5 = 125.
            squeezFactor = vBarMaxDrawableHeight - vBarMinDrawableHeight;
            float rangeOfUnitInHeight2 = 0.0f;
            if (rangeFromMinToMax > 0) {
                rangeOfUnitInHeight2 = squeezFactor / ((float) rangeFromMinToMax);
            }
            Iterator it2 = activitiesArray.iterator();
            while (it2.hasNext()) {
                vBarsHeightsArray.add(Float.valueOf(vBarMaxDrawableHeight - (((float) (maxValue - ((ActivityData) it2.next()).value.intValue())) * rangeOfUnitInHeight2)));
            }
        }
        return vBarsHeightsArray;
    }

    /**
     * Only Stretching gets a tint, 30% black; every other type gets 0, which is fully transparent.
     * A null activity is logged and gets opaque black.
     */
    public int getInactiveColorForActivity(ActivityData activity) {
        if (activity == null) {
            Log.i(TAG, "GetColorForActivity Bug");
            return -16777216;
        } else if (activity.activityType.equals("Stretching")) {
            return CSColor.rgba(0.0f, 0.0f, 0.0f, 0.3f);
        } else {
            return 0;
        }
    }

    public int getColorForCooldown() {
        return CSColor.argb(255, 0, 46, 114);
    }

    public int getColorForWarmup() {
        return CSColor.argb(255, 187, 52, 63);
    }

    /**
     * Stretching is coloured by context, warmup red when AppTitle is set and cooldown blue
     * otherwise; other types use the active colour. The activity must not be null, because
     * activityType is read before any check.
     */
    public int getGreatAppColorForActivity(ActivityData activity, boolean AppTitle) {
        if (activity.activityType.equalsIgnoreCase("Stretching")) {
            return AppTitle ? getColorForWarmup() : getColorForCooldown();
        } else {
            return getColorForActivity(activity);
        }
    }

    /**
     * Labels of the activity DataManager reports as active get 40% black; all others get 25%
     * white.
     */
    public int getInactiveProgressLabelColorForActivity(ActivityData activity) {
        if (DataManager.sharedInstance().isActiveActivity(activity)) {
            return CSColor.rgba(0.0f, 0.0f, 0.0f, 0.4f);
        }
        return CSColor.rgba(1.0f, 1.0f, 1.0f, 0.25f);
    }

    /**
     * Rest uses 50% black text and other activities 70% white.
     */
    public int getActiveProgressLabelColorForActivity(boolean isRestActivity) {
        if (isRestActivity) {
            return CSColor.rgba(0.0f, 0.0f, 0.0f, 0.5f);
        }
        return CSColor.rgba(1.0f, 1.0f, 1.0f, 0.7f);
    }

    public int getColorForActivity(ActivityData activity) {
        return getActiveColorForActivity(activity);
    }

    /**
     * Returns a black overlay whose alpha is chosen by the current workout plan ID, compared
     * without regard to case. Plans not listed fall back to the same value as RunC210K.
     * DataManager's currentWorkoutPlan must be set before this is called.
     */
    public int getMainScrollerColor() {
        if (DataManager.sharedInstance().currentWorkoutPlan.workoutPlanID.equalsIgnoreCase("RunC210K")) {
            return CSColor.parseColor("#8a000000");
        }
        if (DataManager.sharedInstance().currentWorkoutPlan.workoutPlanID.equalsIgnoreCase("Run5K") || DataManager.sharedInstance().currentWorkoutPlan.workoutPlanID.equalsIgnoreCase("Run5K-Free")) {
            return CSColor.parseColor("#8c000000");
        }
        if (DataManager.sharedInstance().currentWorkoutPlan.workoutPlanID.equalsIgnoreCase("Run21K")) {
            return CSColor.parseColor("#99000000");
        }
        if (DataManager.sharedInstance().currentWorkoutPlan.workoutPlanID.equalsIgnoreCase("5KForever")) {
            return CSColor.parseColor("#80000000");
        }
        if (DataManager.sharedInstance().currentWorkoutPlan.workoutPlanID.equalsIgnoreCase("10KForever")) {
            return CSColor.parseColor("#a6000000");
        }
        if (DataManager.sharedInstance().currentWorkoutPlan.workoutPlanID.equalsIgnoreCase("PushupsLite") || DataManager.sharedInstance().currentWorkoutPlan.workoutPlanID.equalsIgnoreCase("PushupsPro")) {
            return CSColor.parseColor("#8f000000");
        }
        if (DataManager.sharedInstance().currentWorkoutPlan.workoutPlanID.equalsIgnoreCase("PullupsPro")) {
            return CSColor.parseColor("#8f000000");
        }
        if (DataManager.sharedInstance().currentWorkoutPlan.workoutPlanID.equalsIgnoreCase("SitupsLite") || DataManager.sharedInstance().currentWorkoutPlan.workoutPlanID.equalsIgnoreCase("SitupsPro")) {
            return CSColor.parseColor("#8f000000");
        }
        if (DataManager.sharedInstance().currentWorkoutPlan.workoutPlanID.equalsIgnoreCase("SquatsPro")) {
            return CSColor.parseColor("#b9000000");
        }
        if (DataManager.sharedInstance().currentWorkoutPlan.workoutPlanID.equalsIgnoreCase("GreatAbsPro")) {
            return CSColor.parseColor("#33000000");
        }
        if (DataManager.sharedInstance().currentWorkoutPlan.workoutPlanID.equalsIgnoreCase("GreatLegsPro")) {
            return CSColor.parseColor("#33000000");
        }
        if (DataManager.sharedInstance().currentWorkoutPlan.workoutPlanID.equalsIgnoreCase("GreatButtPro")) {
            return CSColor.parseColor("#33000000");
        }
        return CSColor.parseColor("#8a000000");
    }

    /**
     * Opaque black.
     */
    public int getAlertColor() {
        return -16777216;
    }

    /**
     * Walks the view tree depth-first and resizes every ImageView it finds to 178 by 200 dp. The
     * unit code 1 is TypedValue's dip unit, so the pixel size follows screen density. Other leaf
     * views are left alone.
     */
    public void changeBadgeSizeToMatchLargeBadge(View v) {
        if (v instanceof ViewGroup) {
            for (int i = 0; ((ViewGroup) v).getChildCount() > i; i++) {
                changeBadgeSizeToMatchLargeBadge(((ViewGroup) v).getChildAt(i));
            }
        } else if (v instanceof ImageView) {
            // A view not yet attached may have no layout params, and writing width and height
            // needs an object to write to.
            if (v.getLayoutParams() == null) {
                v.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
            }
            Resources r = FitnessApplication.getContext().getResources();
            float w = TypedValue.applyDimension(1, 178.0f, r.getDisplayMetrics());
            float h = TypedValue.applyDimension(1, 200.0f, r.getDisplayMetrics());
            v.getLayoutParams().width = (int) w;
            v.getLayoutParams().height = (int) h;
        }
    }

    /**
     * Produces the size suffix that badge resource names end with: medium, large or extra large.
     */
    private String getSizeStrFormBadgeSize(BadgeSize badgeSize) {
        String sizeStr;
        String[] sizeStrArray = new String[]{"_M", "_L", "_XL"};
        switch (badgeSize) {
            case BadgeSizeMedium:
                sizeStr = sizeStrArray[0];
                break;
            case BadgeSizeLarge:
                sizeStr = sizeStrArray[1];
                break;
            case BadgeSizeExtraLarge:
                sizeStr = sizeStrArray[2];
                break;
            default:
                sizeStr = sizeStrArray[0];
                break;
        }
        return sizeStr;
    }

    public int getDrawableResourceIdFromName(String name) {
        return getDrawableResourceIdFromName(name, false);
    }

    /**
     * Builds a lookup such as "drawable/name" or "drawable/name_nodpi" in lower case.
     * Resources.getIdentifier returns 0 when no drawable of that name exists.
     */
    private int getDrawableResourceIdFromName(String name, boolean isNodpi) {
        String drawablePath = "drawable/" + name.toLowerCase() + (isNodpi ? "_nodpi" : "");
        return FitnessApplication.getContext().getResources().getIdentifier(drawablePath.toLowerCase(), "drawable", FitnessApplication.getContext().getPackageName());
    }

    /**
     * Falls back to the medium-size variant when the requested size is missing. For example
     * "run5k_1_2_xl" is retried as "run5k_1_2_m". The ImageView is still returned when both
     * lookups give 0; in that case it has no background.
     */
    private ImageView getBadgeImgFromName(String badgeName, boolean isForSharing) {
        int badgeImgId = getDrawableResourceIdFromName(badgeName, isForSharing);
        if (badgeImgId == 0) {
            badgeImgId = getDrawableResourceIdFromName(badgeName.replace("_XL", "_M").replace("_L", "_M"), isForSharing);
            if (badgeImgId == 0) {
                Log.i("Couldnt find Medium size of image: " + badgeImgId);
            }
        }
        ImageView img = new ImageView(FitnessApplication.getContext());
        img.setBackgroundResource(badgeImgId);
        return img;
    }

    /**
     * The lite and free plans share the full plan's artwork, so their IDs are mapped first.
     * Example: PushupsLite, level 2, badge 5, large and disabled becomes
     * "PushupsPro_2_5_L_disabled", which is looked up in lower case.
     */
    private ImageView getBadgeImgForAppId(String appId, int levelId, int badgeId, boolean disabled, BadgeSize badgeSize, boolean isForSharing) {
        if (appId.equalsIgnoreCase("PushupsLite")) {
            appId = "PushupsPro";
        } else if (appId.equalsIgnoreCase("SitupsLite")) {
            appId = "SitupsPro";
        } else if (appId.equalsIgnoreCase("Run5K-Free")) {
            appId = "Run5K";
        }
        return getBadgeImgFromName(appId + "_" + levelId + "_" + badgeId + getSizeStrFormBadgeSize(badgeSize) + (disabled ? "_disabled" : ""), isForSharing);
    }

    /**
     * Returns null when the workout has no badge name, and combinedBadgeImgForWorkoutID relies on
     * that null.
     */
    public ImageView getBadgeBaseImgForWorkoutID(WorkoutInfo workout, boolean disabled, BadgeSize badgeSize, boolean isForSharing) {
        ImageView imgView = null;
        if (workout.badgeName != null) {
            imgView = getBadgeBaseImgForAppId(workout.ownerAppId, workout.workoutLevelID.intValue(), disabled, badgeSize, isForSharing);
        }
        return imgView;
    }

    /**
     * Picks one of three base image name forms. Disabled badges use a shared
     * "badgebase_M_disabled"-style name. The three running plans use one base per plan, such as
     * "badgebase_L_Run5K". Every other plan uses one base per level, such as
     * "badgebase_SquatsPro_3_M".
     */
    private ImageView getBadgeBaseImgForAppId(String appId, int levelId, boolean disabled, BadgeSize badgeSize, boolean isForSharing) {
        String badgeBaseStr;
        if (appId.equalsIgnoreCase("PushupsLite")) {
            appId = "PushupsPro";
        } else if (appId.equalsIgnoreCase("SitupsLite")) {
            appId = "SitupsPro";
        } else if (appId.equalsIgnoreCase("Run5K-Free")) {
            appId = "Run5K";
        }
        String sizeStr = getSizeStrFormBadgeSize(badgeSize);
        if (disabled) {
            badgeBaseStr = "badgebase" + sizeStr + "_disabled";
        } else if (appId.equalsIgnoreCase("Run5K") || appId.equalsIgnoreCase("RunC210K") || appId.equalsIgnoreCase("Run21K")) {
            badgeBaseStr = "badgebase" + sizeStr + "_" + appId;
        } else {
            badgeBaseStr = "badgebase_" + appId + "_" + levelId + sizeStr;
        }
        return getBadgeImgFromName(badgeBaseStr, isForSharing);
    }

    /**
     * Stacks the base image under the badge image in one FrameLayout; the order of addView sets
     * that stacking. When the workout has no badge name the base is null and the frame is returned
     * empty.
     */
    public FrameLayout combinedBadgeImgForWorkoutID(Context context, WorkoutInfo workout, boolean disabled, BadgeSize badgeSize, boolean forSharing) {
        FrameLayout frameLayout = new FrameLayout(context);
        ImageView img = getBadgeImgForAppId(workout.ownerAppId, workout.workoutLevelID.intValue(), workout.badgeID.intValue(), disabled, badgeSize, forSharing);
        ImageView baseImg = getBadgeBaseImgForWorkoutID(workout, disabled, badgeSize, forSharing);
        frameLayout.removeAllViews();
        if (!(img == null || baseImg == null)) {
            frameLayout.addView(baseImg);
            frameLayout.addView(img);
            // Set after addView because FrameLayout gives a child with no params default layout
            // params as it adds it. Before that, getLayoutParams can be null.
            baseImg.getLayoutParams().width = -2;
            img.getLayoutParams().width = -2;
        }
        return frameLayout;
    }

    /**
     * Loads each font file from assets only once and keeps it in the static fontMap. Later calls
     * for the same type return the same Typeface object.
     */
    public Typeface getTypefaceForFontType(FontsType type) {
        Typeface tf;
        if (fontMap.containsKey(type)) {
            tf = fontMap.get(type);
        } else {
            String fileName = "";
            if (type.equals(FontsType.FontTypeRegular)) {
                fileName = "titillium_regular.otf";
            } else if (type.equals(FontsType.FontTypeLight)) {
                fileName = "titillium_light.otf";
            } else if (type.equals(FontsType.FontTypeSemiBold)) {
                fileName = "titillium_semibold.otf";
            } else if (type.equals(FontsType.FontTypeBold)) {
                fileName = "titillium_bold.otf";
            }
            tf = Typeface.createFromAsset(FitnessApplication.getContext().getAssets(), fileName);
            fontMap.put(type, tf);
        }
        return tf;
    }

    /**
     * Lite and free plans reuse the motivation content of their full plan; any other ID is
     * returned unchanged.
     */
    public String getMotivationFileIdFromPlanID(String planId) {
        String motivationId;
        if (planId.equalsIgnoreCase("Run5K") || planId.equalsIgnoreCase("Run5K-Free")) {
            motivationId = "Run5K";
        } else if (planId.equalsIgnoreCase("SitupsLite")) {
            motivationId = "SitupsPro";
        } else if (planId.equalsIgnoreCase("PushupsLite")) {
            motivationId = "PushupsPro";
        } else {
            motivationId = planId;
        }
        return motivationId;
    }

    /**
     * Names are matched ignoring case. Stretching gets white (-1), strength exercises green, Rest
     * yellow and everything else purple. A null activity gets opaque black.
     */
    public int getActiveTitleColorForActivity(ActivityData activity) {
        if (activity == null) {
            return -16777216;
        }
        if (activity.activityType.equalsIgnoreCase("Stretching")) {
            return -1;
        }
        if (activity.activityType.equalsIgnoreCase("Pushup") || activity.activityType.equalsIgnoreCase("SitUp") || activity.activityType.equalsIgnoreCase("Pullup") || activity.activityType.equalsIgnoreCase("Squat") || activity.activityType.equalsIgnoreCase("CounterPushups") || activity.activityType.equalsIgnoreCase("KneePushups") || activity.activityType.equalsIgnoreCase("FullBodyPushups") || activity.activityType.equalsIgnoreCase("RegularSitUp") || activity.activityType.equalsIgnoreCase("RegularPullUp") || activity.activityType.equalsIgnoreCase("RegularSquat")) {
            return CSColor.rgba(0.514f, 0.953f, 0.294f, 1.0f);
        }
        if (activity.activityType.equalsIgnoreCase("Rest")) {
            return CSColor.rgba(0.918f, 0.973f, 0.035f, 1.0f);
        }
        return CSColor.PURPLE;
    }

    /**
     * Built once from the right-hand crop of the background, blurred, then darkened by 60% black
     * drawn with SRC_ATOP, which tints only the image's own pixels. Later calls return the same
     * Drawable, filter included.
     */
    public Drawable getAppSwitchBGImage() {
        if (this.appSwitchBGImage == null) {
            Bitmap bgImage = getRightBGImage();
            this.appSwitchBGImage = blurImage(bgImage);
            this.appSwitchBGImage.setColorFilter(getColorForBlurMenuBGsIsMain(false), PorterDuff.Mode.SRC_ATOP);
        }
        return this.appSwitchBGImage;
    }

    /**
     * Same steps as getAppSwitchBGImage, but using the left-hand crop behind the navigation
     * drawer.
     */
    public Drawable getSideMenuBGImage() {
        if (this.sideMenuBGimage == null) {
            Bitmap bgImage = getLeftBGImage();
            this.sideMenuBGimage = blurImage(bgImage);
            this.sideMenuBGimage.setColorFilter(getColorForBlurMenuBGsIsMain(false), PorterDuff.Mode.SRC_ATOP);
        }
        return this.sideMenuBGimage;
    }

    private Drawable blurImage(Bitmap image) {
        return blurImageWithIntensity(image, 60);
    }

    private Drawable blurImageWithIntensity(Bitmap image, int intensity) {
        StackBlurManager mgr = new StackBlurManager(image);
        // The blur radius is the given percentage of the image width, capped at 40. With intensity
        // 60, a 300 px wide crop gives 180 and so 40, while a 50 px crop gives 30.
        mgr.process(Math.min((int) (((float) image.getWidth()) * (((float) intensity) / 100.0f)), 40));
        return new BitmapDrawable(FitnessApplication.getContext().getResources(), mgr.returnBlurredImage());
    }

    /**
     * SquatsPro uses a fixed 35% black; other bundles use the main menu tint.
     */
    public int getColorForBlurSettings() {
        if (FitnessConsts.BUNDLE_ID.equalsIgnoreCase("SquatsPro")) {
            return CSColor.rgba(0.0f, 0.0f, 0.0f, 0.35f);
        }
        return getColorForBlurMenuBGsIsMain(true);
    }

    /**
     * The main tint is 15% black for the sit-up, pull-up and 5KForever bundles and fully
     * transparent for others. Non-main menus always get 60% black.
     */
    public int getColorForBlurMenuBGsIsMain(boolean isMain) {
        if (isMain) {
            if (FitnessConsts.BUNDLE_ID.equalsIgnoreCase("SitupsLite") || FitnessConsts.BUNDLE_ID.equalsIgnoreCase("SitupsPro") || FitnessConsts.BUNDLE_ID.equalsIgnoreCase("SitupsLite") || FitnessConsts.BUNDLE_ID.equalsIgnoreCase("SitupsPro") || FitnessConsts.BUNDLE_ID.equalsIgnoreCase("PullupsPro") || FitnessConsts.BUNDLE_ID.equalsIgnoreCase("5KForever")) {
                return CSColor.rgba(0.0f, 0.0f, 0.0f, 0.15f);
            }
            return CSColor.rgba(0.0f, 0.0f, 0.0f, 0.0f);
        } else {
            return CSColor.rgba(0.0f, 0.0f, 0.0f, 0.6f);
        }
    }

    private Bitmap getLeftBGImage() {
        return getBGImage(true);
    }

    public Bitmap getRightBGImage() {
        return getBGImage(false);
    }

    /**
     * Scales the background resource to the screen height once and caches it. When that scaled
     * image is wider than the screen, a strip as wide as the navigation drawer and as tall as the
     * screen is cut from the left or right edge. Otherwise the whole shared bitmap is returned, so
     * callers receive the cached object itself.
     */
    private Bitmap getBGImage(boolean isLeft) {
        int[] screenMetrics = getRealScreenSize();
        int[] size = getBGImageSize();
        if (this.generalBGImage == null) {
            Bitmap original = BitmapFactory.decodeResource(FitnessApplication.getContext().getResources(), R.drawable.background);
            this.generalBGImage = Bitmap.createScaledBitmap(original, size[0], size[1], true);
        }
        Bitmap bitmap = null;
        if (screenMetrics[0] < this.generalBGImage.getWidth()) {
            if (isLeft) {
                bitmap = Bitmap.createBitmap(this.generalBGImage, 0, 0, (int) FitnessApplication.getContext().getResources().getDimension(R.dimen.navigation_drawer_width), screenMetrics[1]);
            } else {
                bitmap = Bitmap.createBitmap(this.generalBGImage, this.generalBGImage.getWidth() - ((int) FitnessApplication.getContext().getResources().getDimension(R.dimen.navigation_drawer_width)), 0, (int) FitnessApplication.getContext().getResources().getDimension(R.dimen.navigation_drawer_width), screenMetrics[1]);
            }
        }
        if (bitmap == null) {
            bitmap = this.generalBGImage;
        }
        return bitmap;
    }

    /**
     * Looks up a flat icon for run-app images or an app-switch icon for bundle IDs listed in
     * DataManager's fitnessClubAppInfos. Examples are "wins_run5k_flat_app_icon" and
     * "appswitch_run5k_icon". Unknown IDs, or neither flag set, fall back to the generic "icon"
     * drawable. When both flags are set only the run-app lookup runs.
     */
    public int getAppIcon(Context context, String bundleID, boolean isRunAppImage, boolean isForAppSwitch) {
        ArrayList<FitnessClubAppInfo> appsInfo = DataManager.sharedInstance().fitnessClubAppInfos;
        if (isRunAppImage) {
            for (int i = 0; i < appsInfo.size(); i++) {
                if (bundleID.equals(appsInfo.get(i).bundleID)) {
                    return context.getResources().getIdentifier("drawable/wins_" + bundleID.toLowerCase() + "_flat_app_icon", null, context.getPackageName());
                }
            }
        } else if (isForAppSwitch) {
            for (int i2 = 0; i2 < appsInfo.size(); i2++) {
                if (bundleID.equals(appsInfo.get(i2).bundleID)) {
                    return context.getResources().getIdentifier("drawable/appswitch_" + bundleID.toLowerCase() + "_icon", null, context.getPackageName());
                }
            }
        }
        return context.getResources().getIdentifier("drawable/icon", null, context.getPackageName());
    }

    /**
     * Sizes the view to the scaled background size plus one pixel in each direction.
     */
    public ImageView getBaseBGImageView() {
        ImageView imv = new ImageView(FitnessApplication.getContext());
        imv.setBackgroundResource(R.drawable.background);
        int[] imageViewSize = getBGImageSize();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-2, -2);
        lp.width = imageViewSize[0] + 1;
        lp.height = imageViewSize[1] + 1;
        imv.setLayoutParams(lp);
        return imv;
    }

    /**
     * Scales so the height equals the screen height and keeps the aspect ratio. Example: a 1000 by
     * 2000 image on a 1080 by 1920 screen gives a ratio of 0.96 and a size of 960 by 1920. The
     * decoded bitmap serves only for its dimensions and is recycled at once.
     */
    private int[] getBGImageSize() {
        int[] size;
        if (this.bgImageSize == null) {
            Bitmap bgImage = BitmapFactory.decodeResource(FitnessApplication.getContext().getResources(), R.drawable.background);
            int[] screenMetrics = getRealScreenSize();
            float imageScreenRatioY = ((float) screenMetrics[1]) / ((float) bgImage.getHeight());
            size = new int[]{(int) (((float) bgImage.getWidth()) * imageScreenRatioY), screenMetrics[1]};
            // The full-size decode is only needed for its dimensions, so its memory is released
            // right away.
            bgImage.recycle();
            this.bgImageSize = size;
        }
        return this.bgImageSize;
    }

    /**
     * Measures the full display, system bars included, once and caches it. Android 4.2 (API 17)
     * and later use getRealMetrics. Older versions call the getRawWidth and getRawHeight Display
     * methods through reflection, and if that fails the cached size stays {0, 0}. No shown code
     * clears the cache, so a later change in display size or orientation is not picked up.
     */
    public int[] getRealScreenSize() {
        int[] size;
        if (this.screenMetrics == null) {
            size = new int[2];
            if (Build.VERSION.SDK_INT > 16) {
                Display display = ((WindowManager) FitnessApplication.getContext().getSystemService("window")).getDefaultDisplay();
                DisplayMetrics dm = new DisplayMetrics();
                display.getRealMetrics(dm);
                size[0] = dm.widthPixels;
                size[1] = dm.heightPixels;
            } else {
                Display display2 = ((WindowManager) FitnessApplication.getContext().getSystemService("window")).getDefaultDisplay();
                try {
                    Method getRawH = Display.class.getMethod("getRawHeight", new Class[0]);
                    Method getRawW = Display.class.getMethod("getRawWidth", new Class[0]);
                    int realWidth = ((Integer) getRawW.invoke(display2, new Object[0])).intValue();
                    int realHeight = ((Integer) getRawH.invoke(display2, new Object[0])).intValue();
                    size[0] = realWidth;
                    size[1] = realHeight;
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e2) {
                    e2.printStackTrace();
                } catch (IllegalAccessException e3) {
                    e3.printStackTrace();
                }
            }
            this.screenMetrics = size;
        }
        return this.screenMetrics;
    }

    /**
     * Unlike getRealScreenSize this is not cached, and it uses Display.getSize, which reports the
     * app's usable area rather than the full physical display.
     */
    public static int getScreenWidth() {
        Display display = ((WindowManager) FitnessApplication.getContext().getSystemService("window")).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    public String getCertificateEmailSubject() {
        return FitnessUtils.stringForResourceId(R.string.i_did_it_im_a_true_winner);
    }

    public String getCertificateEmailBody() {
        return FitnessApplication.getContext().getString(R.string.certificate_email_body);
    }

    /**
     * The level number selects a string array resource, for example "end_workout_title_level_3".
     */
    public String[] getLastCompletionLinesForWorkout(WorkoutInfo workout) {
        return FitnessUtils.getStringArrayFromResForName("end_workout_title_level_" + workout.workoutLevelID.intValue());
    }

    /**
     * Resource names are built from the raw activity type, for example "dialog_how_to_Rest".
     */
    public String getShowHowToTextForActivity(ActivityData activity) {
        return FitnessUtils.getStringFromResForName("dialog_how_to_" + activity.activityType);
    }

    /**
     * Folds exercise variants into one family name, such as KneePushups into Pushups, before
     * looking up the localized string. Types not listed are looked up unchanged.
     */
    public String getActivityNameForActivityType(String type) {
        String activityName = type;
        if (activityName.equalsIgnoreCase("Squats") || activityName.equalsIgnoreCase("RegularSquat") || activityName.equalsIgnoreCase("Squat")) {
            activityName = "Squats";
        } else if (activityName.equalsIgnoreCase("FullBodyPushups") || activityName.equalsIgnoreCase("KneePushups") || activityName.equalsIgnoreCase("CounterPushups") || activityName.equalsIgnoreCase("Pushup")) {
            activityName = "Pushups";
        } else if (activityName.equalsIgnoreCase("Pullup") || activityName.equalsIgnoreCase("RegularPullUp")) {
            activityName = "Pullups";
        } else if (activityName.equalsIgnoreCase("RegularSitUp") || activityName.equalsIgnoreCase("SitUp")) {
            activityName = "SitUps";
        }
        return FitnessUtils.getStringFromResForName(activityName);
    }

    /**
     * Draws the chosen source region into a bitmap of the destination rect's size with bitmap
     * filtering (Paint flag 2). It then compresses and decodes again, so the returned bitmap
     * carries the given format's and quality's compression.
     */
    public Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight, @ScalingLogic int scalingLogic, Bitmap.CompressFormat format, int quality) {
        Rect srcR = calculateSrcRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), dstWidth, dstHeight, scalingLogic);
        Rect dstR = calculateDstRect(unscaledBitmap.getWidth(), unscaledBitmap.getHeight(), dstWidth, dstHeight, scalingLogic);
        Bitmap scaledBitmap = Bitmap.createBitmap(dstR.width(), dstR.height(), Bitmap.Config.ARGB_8888);
        new Canvas(scaledBitmap).drawBitmap(unscaledBitmap, srcR, dstR, new Paint(2));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaledBitmap.compress(format, quality, out);
        return BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
    }

    /**
     * Decodes twice. The first pass only reads the bounds, and the second uses them to pick a
     * sample size, so the full-resolution image never has to be held in memory.
     */
    public Bitmap decodeFile(String path, int dstWidth, int dstHeight, @ScalingLogic int scalingLogic) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight, scalingLogic);
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * FIT divides along the side that limits the fit, and any value other than 1 is treated as
     * CROP, which divides along the other side. Example: source 4000 by 3000 into 800 by 800 gives
     * 4000 / 800 = 5 for FIT and 3000 / 800 = 3 for CROP. Integer division can give 0 when the
     * source is smaller, and BitmapFactory treats that like 1.
     */
    public int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight, @ScalingLogic int scalingLogic) {
        int inSampleSize;
        if (scalingLogic == 1) {
            float srcAspect = ((float) srcWidth) / ((float) srcHeight);
            float dstAspect = ((float) dstWidth) / ((float) dstHeight);
            if (srcAspect > dstAspect) {
                inSampleSize = srcWidth / dstWidth;
            } else {
                inSampleSize = srcHeight / dstHeight;
            }
        } else {
            float srcAspect2 = ((float) srcWidth) / ((float) srcHeight);
            float dstAspect2 = ((float) dstWidth) / ((float) dstHeight);
            if (srcAspect2 > dstAspect2) {
                inSampleSize = srcHeight / dstHeight;
            } else {
                inSampleSize = srcWidth / dstWidth;
            }
        }
        return inSampleSize;
    }

    /**
     * Only CROP trims the source, cutting a centred region with the destination's aspect ratio.
     * Example: 4000 by 3000 into 800 by 800 takes 3000 px of width, giving the rect (500, 0, 3500,
     * 3000). Any other mode uses the whole source.
     */
    public Rect calculateSrcRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, @ScalingLogic int scalingLogic) {
        Rect rect;
        if (scalingLogic == 2) {
            float srcAspect = ((float) srcWidth) / ((float) srcHeight);
            float dstAspect = ((float) dstWidth) / ((float) dstHeight);
            if (srcAspect > dstAspect) {
                int srcRectWidth = (int) (((float) srcHeight) * dstAspect);
                rect = new Rect((srcWidth - srcRectWidth) / 2, 0, srcRectWidth + ((srcWidth - srcRectWidth) / 2), srcHeight);
            } else {
                int srcRectHeight = (int) (((float) srcWidth) / dstAspect);
                rect = new Rect(0, (srcHeight - srcRectHeight) / 2, srcWidth, srcRectHeight + ((srcHeight - srcRectHeight) / 2));
            }
        } else {
            rect = new Rect(0, 0, srcWidth, srcHeight);
        }
        return rect;
    }

    /**
     * Only FIT shrinks the destination to keep the source's aspect ratio. Example: 4000 by 3000
     * into 800 by 800 gives (0, 0, 800, 600). Any other mode fills the full destination size.
     */
    public Rect calculateDstRect(int srcWidth, int srcHeight, int dstWidth, int dstHeight, @ScalingLogic int scalingLogic) {
        Rect rect;
        if (scalingLogic == 1) {
            float srcAspect = ((float) srcWidth) / ((float) srcHeight);
            float dstAspect = ((float) dstWidth) / ((float) dstHeight);
            if (srcAspect > dstAspect) {
                rect = new Rect(0, 0, dstWidth, (int) (((float) dstWidth) / srcAspect));
            } else {
                rect = new Rect(0, 0, (int) (((float) dstHeight) * srcAspect), dstHeight);
            }
        } else {
            rect = new Rect(0, 0, dstWidth, dstHeight);
        }
        return rect;
    }
}
