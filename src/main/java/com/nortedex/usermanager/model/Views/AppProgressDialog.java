/*
 * Shows one shared, untitled, non-focusable progress dialog and hides it again. The dialog has a
 * transparent window holding a spinner on a rounded black background. show and dismiss share the
 * static mProgressDialog. show builds a new dialog only when none exists or the current one is
 * hidden, so repeated show calls don't stack dialogs.
 */
package com.nortedex.usermanager.model.Views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.nortedex.usermanager.model.UserManagerUtils;

public class AppProgressDialog {

    /**
     * Replaced each time createAndShow runs, so dismiss only reaches the most recently created
     * dialog.
     */
    public static Dialog mProgressDialog;

    public static void show(Context context) {
        if(mProgressDialog == null || !mProgressDialog.isShowing()) {
            createAndShow(context);
        }
    }

    public static void dismiss() {
        if(mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private static void createAndShow(Context context) {
        mProgressDialog = new Dialog(context);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_NOT_FOCUSABLE keeps the dialog window from taking input focus.
        mProgressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // A transparent window background leaves only the rounded black content view visible.
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mProgressDialog.setContentView(new MyProgressDialogView(context));
        // Touches outside the dialog don't close it.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    private static class MyProgressDialogView extends LinearLayout {

        public MyProgressDialogView(Context context) {
            super(context);

            ProgressBar pb = new ProgressBar(context);
            pb.setPadding(UserManagerUtils.dpToPix(getContext(), 10), UserManagerUtils.dpToPix(getContext(), 10),
                    UserManagerUtils.dpToPix(getContext(), 10), UserManagerUtils.dpToPix(getContext(), 10));
            pb.setIndeterminate(false);
            addView(pb);

            GradientDrawable blackRoundedShape = new GradientDrawable();
            // A 150dp corner radius, set after the 10dp spinner padding, rounds the black
            // background heavily around the spinner.
            blackRoundedShape.setCornerRadius(UserManagerUtils.dpToPix(getContext(), 150));
            blackRoundedShape.setColor(Color.BLACK);

            setBackground(blackRoundedShape);
        }
    }
}
