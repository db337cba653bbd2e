/*
 * Shows the rating pop-up from the library's layout and style, and turns a click on its rate,
 * feedback or close view into one of RateUsManager's button identifiers. The constructor routes
 * all three views to onClick. onClick matches the view id by resource name and calls
 * buttonClicked. buttonClicked passes the identifier to the registered callback and then dismisses
 * the dialog. setRateUsCallback must be called before any click, since the callback is used
 * without a null check.
 */
package com.nortedex.rateusmanager;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class RateUsDialog extends Dialog implements View.OnClickListener {
    private RateUsCallback callback;

    public RateUsDialog(Context context) {
        super(context, R.style.RatePopUpStyle);
        setContentView(R.layout.layout);

        // All three views must exist under these ids in the layout; a missing one makes
        // findViewById return null and the setOnClickListener calls below throw.
        LinearLayout btnOk = (LinearLayout) findViewById(R.id.btn_rate);
        LinearLayout btnFeedback = (LinearLayout) findViewById(R.id.btn_feedback);
        ImageView btnClose = (ImageView) findViewById(R.id.btn_close);

        btnClose.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        btnFeedback.setOnClickListener(this);
    }

    public void setRateUsCallback(RateUsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        int currentButtonId = v.getId();
        // Ids are looked up by name at run time; getIdentifier gives 0 for an unknown name, so a
        // missing id simply never matches and the click does nothing.
        if (currentButtonId == getRecourseID("btn_rate")) {
            buttonClicked(RateUsManager.RATE_US_BUTTON_GIVE_RATING);
        } else if (currentButtonId == getRecourseID("btn_feedback")) {
            buttonClicked(RateUsManager.RATE_US_BUTTON_GIVE_FEEDBACK);
        } else if(currentButtonId == getRecourseID("btn_close")) {
            buttonClicked(RateUsManager.RATE_US_BUTTON_DONT_SHOW);
        }
    }

    private void buttonClicked(String buttonIdentifier) {
        // The callback runs while the dialog is still showing, and the dismiss is posted to the
        // clicking thread's looper to run 200 ms later.
        callback.buttonWithIdentifierClicked(RateUsDialog.this,buttonIdentifier);
        //Dismiss the dialog shortly after the click
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        },200);
    }

    private int getRecourseID(String resName) {
        return getContext().getResources().getIdentifier(resName, "id", getContext().getPackageName());
    }

    private int getLayoutID(String resName) {
        return getContext().getResources().getIdentifier(resName, "layout", getContext().getPackageName());
    }

    private int getAnimID(String resName) {
        return getContext().getResources().getIdentifier(resName, "anim", getContext().getPackageName());
    }

    private int getStringID(String stringName) {
        return getContext().getResources().getIdentifier(stringName, "string", getContext().getPackageName());
    }

    private String getStringFromID(String stringName) {
        int resourceID = getContext().getResources().getIdentifier(stringName, "string", getContext().getPackageName());
        String theString = "";
        // getIdentifier returns 0 when the resource does not exist
        if (resourceID > 0) {
            theString = getContext().getString(resourceID);
        }
        return theString;
    }

    private String getAppName() {
        String appName = getStringFromID("app_name");
        // An empty app_name string is treated like a missing one, and both give the fallback "us".
        if (appName.isEmpty()) {
            appName = "us";
        }
        return appName;
    }

}
