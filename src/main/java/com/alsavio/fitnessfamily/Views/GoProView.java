/*
 * Builds the "go pro" upgrade panel by inflating a layout and filling it from app state. Title and
 * subtitle come from a string-array resource picked by bundle id, the badge shows the last workout
 * of the current level, and the upgrade label shows the price of the first in-app item. The label
 * is set directly when getProductPrice returns false; otherwise the registered callback sets it
 * later.
 */
package com.alsavio.fitnessfamily.Views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Managers.AppearanceManager;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.R;
import com.nortedex.inappslib.BaseInAppItem;
import com.nortedex.inappslib.IAManager;

import java.util.ArrayList;

public class GoProView {

    /**
     * The view is inflated with no parent, so the caller must attach it; the click listener goes
     * only on the upgrade label.
     */
    public static View get(Context context, View.OnClickListener onClickListener){

        View view = LayoutInflater.from(context).inflate(R.layout.view_go_pro, null);


        BadgeView badge = (BadgeView) FitnessUtils.findView(view, R.id.go_pro_iv_badge);
        final TextView title  = (TextView) FitnessUtils.findView(view, R.id.go_pro_tv_title);
        TextView subtitle = (TextView) FitnessUtils.findView(view, R.id.go_pro_tv_subtitle);
        final TextView upgrade = (TextView) FitnessUtils.findView(view, R.id.go_pro_tv_upgrade);

        title.setTextColor(FitnessUtils.getColor(R.color.black));
        subtitle.setTextColor(FitnessUtils.getColor(R.color.black));

        setTexts(title, subtitle);
        setBadge(badge);

        // Upgrade text: set now if the price is already known, otherwise once it is fetched

        if (!IAManager.getInstance().getProductPrice((BaseInAppItem) DataManager.sharedInstance().getInAppsItems().get(0), new IAManager.IACallback() {
            @Override
            public void onPriceFetch(IAManager.IACallback listener) {
                // Unregisters itself before updating the label, so later price fetches don't call
                // it again.
                IAManager.getInstance().removeListener(this);
                // Reads the first in-app item again at callback time, so the item list must still
                // be non-empty.
                String upgradeText = String.format(FitnessUtils.getResources().getString(R.string.go_pro_view_upgrade_format), ((BaseInAppItem) DataManager.sharedInstance().getInAppsItems().get(0)).getProductPriceText());
                upgrade.setText(upgradeText);
            }
        })){
            String upgradeText = String.format(FitnessUtils.getResources().getString(R.string.go_pro_view_upgrade_format), ((BaseInAppItem) DataManager.sharedInstance().getInAppsItems().get(0)).getProductPriceText());
            upgrade.setText(upgradeText);
        }

        // 12 dp horizontal and 5 dp vertical padding, converted to pixels for the current screen
        // density.
        upgrade.setPadding(FitnessUtils.dpToPix(12), FitnessUtils.dpToPix(5), FitnessUtils.dpToPix(12), FitnessUtils.dpToPix(5));
        upgrade.setOnClickListener(onClickListener);

        return view;
    }

    private static void setBadge(BadgeView badge) {

        // The level id is used directly as an index into levelsArray. The level's workout list
        // must be non-empty, since its last entry supplies the badge.
        int level = DataManager.sharedInstance().appSettings.currentLevelID;
        ArrayList<WorkoutInfo> workouts = DataManager.sharedInstance().currentWorkoutPlan.levelsArray.get(level).workoutsArray;
        WorkoutInfo workoutInfo = workouts.get(workouts.size() - 1);

        badge.setVisualContentForWorkout(workoutInfo, true, AppearanceManager.BadgeSize.BadgeSizeLarge);
        badge.setTextVisibility(View.GONE);
    }

    private static void setTexts(final TextView title, final TextView subtitle){

        // Index 0 is the title and index 1 the subtitle, so the array needs at least two entries.
        String titleText = FitnessUtils.getStringArrayFromResForName("go_pro_" + FitnessUtils.getBundleId())[0];
        String subtitleText = FitnessUtils.getStringArrayFromResForName("go_pro_" + FitnessUtils.getBundleId())[1];

        // An empty entry leaves the layout's default text in place.
        if (!TextUtils.isEmpty(titleText)) {
            title.setText(titleText);
        }

        if (!TextUtils.isEmpty(subtitleText)){
            subtitle.setText(subtitleText);
        }


    }

}
