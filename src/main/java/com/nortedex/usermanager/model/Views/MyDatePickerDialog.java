/*
 * Wraps a DatePickerDialog so that, on API 16 and up, the date callback fires only from its own OK
 * button. It fires only when the picked day is not after an optional maximum. The constructor
 * builds the dialog once, so every other method delegates to mDialog and works right after
 * construction. Below API 16, the listener goes to the platform constructor and no custom buttons
 * are installed. setMaxDate both limits the picker and records the limit that the OK button
 * checks.
 */
package com.nortedex.usermanager.model.Views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;

import java.util.Calendar;

public class MyDatePickerDialog {

    private DatePickerDialog mDialog;

    private DatePickerDialog.OnDateSetListener mListener;
    private DialogInterface.OnDismissListener mOnDismissListener;

    private Context context;
    private Context getContext() {
        return context;
    }

    public MyDatePickerDialog (Context context, DatePickerDialog.OnDateSetListener callBack, int year, int month,
                               int day) {
        this.context = context;
        mListener = callBack;
        createContent(year, month, day);
    }

    private void createContent(int year, int month, int day) {

        // On API 16+ getConstructorListener returns null, so only the custom OK button calls
        // mListener, and the platform's own date-set callback does not.
        final DatePickerDialog picker = new DatePickerDialog(getContext(), getConstructorListener(), year, month, day);

        picker.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (hasJellyBeanAndAbove()) {
            picker.setButton(DatePickerDialog.BUTTON_POSITIVE, getContext().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DatePicker dp = picker.getDatePicker();
                    // When the picked day is past the maximum, pressing OK calls no listener.
                    if (isMaxDateOk(dp)) {
                        mListener.onDateSet(dp, dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
                    }
                }
            });
            // The empty handler means Cancel only closes the dialog, with no date callback.
            picker.setButton(DatePickerDialog.BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
        if (hasLollipopAndAbove()) {
            // On API 21+, the custom title is cleared to null.
            picker.setCustomTitle(null);
        }
        mDialog = picker;
    }

    private static boolean hasJellyBeanAndAbove() {
        return Build.VERSION.SDK_INT >= 16;
    }

    private static boolean hasLollipopAndAbove() {
        return Build.VERSION.SDK_INT >= 21;
    }

    private DatePickerDialog.OnDateSetListener getConstructorListener() {
        return hasJellyBeanAndAbove() ? null : mListener;
    }

    /**
     * Cancelling, for example with the back key, is also routed to callBack.onDismiss. callBack
     * must be non-null if the dialog can be cancelled, since onCancel calls it without a check.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener callBack) {
        mOnDismissListener = callBack;
        mDialog.setOnDismissListener(mOnDismissListener);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mOnDismissListener.onDismiss(dialog);
            }
        });
    }

    public void updateDate(int year, int monthOfYear, int dayOfMonth) {
        mDialog.updateDate(year,monthOfYear,dayOfMonth);
    }

    public void setCustomTitle(View view) {
        mDialog.setCustomTitle(view);
    }

    public void show() {
        mDialog.show();
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
    }

    /**
     * -1 means no maximum; isMaxDateOk treats any value of zero or less as no limit.
     */
    private long mMaxDate = -1;
    public void setMaxDate(long date) {
        mDialog.getDatePicker().setMaxDate(date);
        mMaxDate = date;
    }

    /**
     * Builds midnight of the picked day in the default time zone and compares it with mMaxDate.
     * Both Calendar and DatePicker use 0-based months. For example, with a maximum of noon on 10
     * May, picking 10 May gives midnight 10 May, which passes. Picking 11 May gives midnight 11
     * May, which is after the maximum and fails.
     */
    private boolean isMaxDateOk(DatePicker datePicker) {
        boolean result = false;
        if (mMaxDate > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 0, 0, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            if (calendar.getTimeInMillis() > mMaxDate) {
                result = false;
            }
            else {
                result = true;
            }
        }
        else {
            result = true;
        }
        return result;
    }

}
