/*
 * Shows one app-wide loading spinner on a rounded black background in a transparent, untitled
 * dialog. The dialog is held in a static field so any caller can dismiss it.
 */
package com.alsavio.fitnessfamily.Views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.alsavio.fitnessfamily.Helpers.FitnessUtils;

public class AppProgressDialog {

    public static Dialog mProgressDialog;

    /**
     * A new dialog is built only when none exists or the last one is no longer showing, so
     * repeated calls while it is visible add nothing.
     */
    public static  void show(Context c) {
        if (mProgressDialog == null || !mProgressDialog.isShowing())
            createAndShow(c);
    }

    public static void dismiss() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

    }

    private static void createAndShow(Context c) {
        mProgressDialog = new Dialog(c);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window leaves the rounded black view as the only visible background.
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mProgressDialog.setContentView(new MyProgressDialogView(c));
        // Touches outside do not close it; the back key is not blocked here.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    private static class MyProgressDialogView extends LinearLayout {

        public MyProgressDialogView(Context c) {
            super(c);
            ProgressBar mProgressBar = new ProgressBar(c);
            mProgressBar.setPadding(FitnessUtils.dpToPix(10), FitnessUtils.dpToPix(10), FitnessUtils.dpToPix(10), FitnessUtils.dpToPix(10));
            mProgressBar.setIndeterminate(false);
            addView(mProgressBar);

            GradientDrawable gd1 = new GradientDrawable();
            gd1.setCornerRadius(FitnessUtils.dpToPix(150));
            gd1.setColor(Color.BLACK);
            setBackground(gd1);
        }
    }
}
