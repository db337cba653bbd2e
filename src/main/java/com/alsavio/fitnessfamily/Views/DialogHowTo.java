package com.alsavio.fitnessfamily.Views;

import android.content.Context;

import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Managers.AppearanceManager;

/**
 * How to do an exercise: the exercise's name and its how-to text (string "dialog_how_to_" plus the
 * activity type), closed with the OK button or a touch outside.
 */
public class DialogHowTo extends GeneralDialog {

    public DialogHowTo(Context context, WorkoutInfo workoutInfo, ActivityData activityData) {
        super(context);
        setTitleCustom(AppearanceManager.sharedInstance().getActivityNameForActivityType(activityData.activityType).toUpperCase());
        setMessage(AppearanceManager.sharedInstance().getShowHowToTextForActivity(activityData));
        // With cancel hidden, OK is the only button; unlike the base dialog's default, a touch
        // outside also closes it.
        hideCancelButton();
        setCanceledOnTouchOutside(true);
    }
}
