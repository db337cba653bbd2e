/*
 * Builds the motivation card entirely in code: a vertical white container with rounded corners
 * holds a bold title line and a regular message line, and the container becomes the dialog's
 * content view. Afterwards the window is resized to a share of the screen width. The card closes
 * through dismiss on a tap on it, or through cancel on a touch outside it.
 */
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

import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.R;

/**
 * The motivation message of a workout (its motivationSentence) under the workout's week; a tap
 * anywhere on it closes it.
 */
public class DialogMotivate extends BaseDialog {

    public DialogMotivate(Context context, WorkoutInfo workoutInfo) {
        super(context, R.style.Theme_Dialog_WithAnimation);
        // Must run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = FitnessUtils.dpToPix(24);
        container.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(FitnessUtils.dpToPix(4));
        container.setBackground(background);

        FitnessTextView tvTitle = new FitnessTextView(context);
        tvTitle.setFont("titillium_bold");
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        tvTitle.setGravity(Gravity.CENTER);
        // With a null weekNumber the title stays empty but is still added. Otherwise the whole
        // line is upper-cased: if the week string were "Week" and weekNumber 3, the title reads
        // "WEEK 3".
        if (workoutInfo.weekNumber != null) {
            tvTitle.setText((context.getString(R.string.week) + " " + workoutInfo.weekNumber.intValue()).toUpperCase());
        }
        container.addView(tvTitle);

        FitnessTextView tvMessage = new FitnessTextView(context);
        tvMessage.setFont("titillium_regular");
        tvMessage.setTextColor(Color.DKGRAY);
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        tvMessage.setGravity(Gravity.CENTER);
        // The 12dp top padding sets the message apart from the title.
        tvMessage.setPadding(0, FitnessUtils.dpToPix(12), 0, 0);
        tvMessage.setText(workoutInfo.motivationSentence);
        container.addView(tvMessage);

        // The listener is on the container, so a tap on the title or message, which have no
        // listener of their own, also reaches it and closes the card.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(container);
        // 85% of the screen width, so the message reads as a card rather than a narrow column.
        getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f),
                WindowManager.LayoutParams.WRAP_CONTENT);
        // A touch outside the card also closes it, in addition to the tap on the card.
        setCanceledOnTouchOutside(true);
    }
}
