/*
 * Inflates a stay-fit promo card and returns it. The card is dimmed and its button disabled until
 * the last workout of the current level is completed. When the app info holds stay-fit data, the
 * texts and icon come from resources and the "FirstBundleID" entry. Tapping the enabled button
 * opens that app if it is installed, or otherwise its store page.
 */
package com.alsavio.fitnessfamily.Views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavio.fitnessfamily.DataModel.FitnessClubAppInfo;
import com.alsavio.fitnessfamily.DataModel.LevelData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.CSColor;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Managers.AppearanceManager;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.R;

public class StayFitView {
    public static View setupView(final Context context) {
        // currentLevelID is used directly as an index into levelsArray.
        LevelData levelData = DataManager.sharedInstance().currentWorkoutPlan.levelsArray.get(DataManager.sharedInstance().appSettings.currentLevelID);
        boolean isEnabled = isProgramCompleted(levelData);
        View itemView = LayoutInflater.from(context).inflate(R.layout.view_stay_fit, null);
        TextView tvGreet = (TextView) FitnessUtils.findView(itemView, R.id.tv_stay_fit_greeting);
        TextView tvDes = (TextView) FitnessUtils.findView(itemView, R.id.tv_stay_fit_description);
        TextView tvIcon = (TextView) FitnessUtils.findView(itemView, R.id.tv_stay_fit_icon_text);
        ImageView ivIcon = (ImageView) FitnessUtils.findView(itemView, R.id.tv_stay_fit_icon);
        // -1 and -16777216 are the colour ints for opaque white and opaque black. The disabled
        // colours are translucent versions built from 0–1 float channels.
        tvGreet.setTextColor(isEnabled? CSColor.rgb(234, 248, 9) : CSColor.rgba(1.f,1.f,1.f,0.5f));
        tvDes.setTextColor(isEnabled? -1 : CSColor.rgba(1.f,1.f,1.f,0.5f));
        tvIcon.setTextColor(isEnabled? -16777216 : CSColor.rgba(0.f,0.f,0.f,0.3f));
        if(!isEnabled){
            ivIcon.setAlpha(0.3f);
        }
        final FitnessClubAppInfo appInfo = DataManager.sharedInstance().getFitnessClubAppInfoForThisApp();
        // With no stay-fit entries, the layout's own texts and icon stay in place.
        if(appInfo.stayFit!=null && appInfo.stayFit.size()>0){
            tvGreet.setText(FitnessUtils.getStringFromResForName("stay_fit_title"));
            tvDes.setText(FitnessUtils.getStringFromResForName("stay_fit_subtitle"));
            tvIcon.setText(FitnessUtils.getStringFromResForName("stay_fit_first_text"));
            // The same "FirstBundleID" value picks the icon here, checks installation, and becomes
            // the package suffix passed to the store page.
            ivIcon.setImageResource(AppearanceManager.sharedInstance().getAppIcon(context, appInfo.stayFit.get("FirstBundleID"), false, true));

        }
        LinearLayout btnIcon = (LinearLayout) FitnessUtils.findView(itemView, R.id.layout_stay_fit_icon);
        btnIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the app if installed, else its store page; does nothing when the
                // app info lists no stay-fit data.
                if(appInfo.stayFit==null || appInfo.stayFit.size()==0){
                    return;
                }
                if (DataManager.sharedInstance().installedAppsArray.contains(appInfo.stayFit.get("FirstBundleID"))) {
                    DataManager.sharedInstance().openApp(context, appInfo.stayFit.get("FirstBundleID"));
                } else
                    FitnessUtils.openGooglePlayForApp(context, "com.alsavio.fitnessfamily."+appInfo.stayFit.get("FirstBundleID"), "Stay_Fit", FitnessUtils.getBundleId());
            }
        });
        // A disabled view does not perform clicks, so the listener above runs only once the
        // program is completed.
        btnIcon.setEnabled(isEnabled);
        return itemView;
    }
    
    private static boolean isProgramCompleted(LevelData curLevel){
        // Completion is judged by the level's final workout alone. An empty workoutsArray makes
        // get(-1) throw.
        WorkoutInfo levelLastWorkout = curLevel.workoutsArray.get(curLevel.workoutsArray.size()-1);
        return DataManager.sharedInstance().isCompletedByWorkoutID(levelLastWorkout.workoutID.intValue());
    }
}
