package com.alsavio.fitnessfamily.Views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Managers.AppearanceManager;
import com.alsavio.fitnessfamily.R;

/**
 * How to do an exercise: the exercise's name and its how-to text (string "dialog_how_to_" plus the
 * activity type), closed with the OK button.
 */
public class DialogHowTo extends BaseDialog {

    public DialogHowTo(Context context, WorkoutInfo workoutInfo, ActivityData activityData) {
        super(context, R.style.Theme_Dialog_WithAnimation);
        // Must run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        int padding = FitnessUtils.dpToPix(20);
        container.setPadding(padding, padding, padding, FitnessUtils.dpToPix(8));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(FitnessUtils.dpToPix(4));
        container.setBackground(background);

        FitnessTextView tvTitle = new FitnessTextView(context);
        tvTitle.setFont("titillium_bold");
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        tvTitle.setText(AppearanceManager.sharedInstance().getActivityNameForActivityType(activityData.activityType).toUpperCase());
        container.addView(tvTitle);

        FitnessTextView tvHowTo = new FitnessTextView(context);
        tvHowTo.setFont("titillium_regular");
        tvHowTo.setTextColor(Color.DKGRAY);
        tvHowTo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tvHowTo.setPadding(0, FitnessUtils.dpToPix(10), 0, FitnessUtils.dpToPix(16));
        tvHowTo.setText(AppearanceManager.sharedInstance().getShowHowToTextForActivity(activityData));
        container.addView(tvHowTo);

        FitnessTextView btnOk = new FitnessTextView(context);
        btnOk.setFont("titillium_semibold");
        btnOk.setTextColor(Color.BLACK);
        btnOk.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        btnOk.setText(context.getString(R.string.ok).toUpperCase());
        int buttonPadding = FitnessUtils.dpToPix(12);
        btnOk.setPadding(buttonPadding, buttonPadding, buttonPadding, buttonPadding);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LollipopAndAboveRippleView.on(btnOk).create();
        LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        okParams.gravity = Gravity.END;
        container.addView(btnOk, okParams);

        setContentView(container);
        // 80% of the screen width, set before the first layout so the dialog is sized once.
        getWindow().setLayout((int) (AppearanceManager.sharedInstance().getRealScreenSize()[0] * 0.8f),
                WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
