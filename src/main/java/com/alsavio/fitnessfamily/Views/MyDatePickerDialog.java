/*
 * Wraps a DatePickerDialog so that on API 16 and above the caller's listener fires only from the
 * wrapper's own OK button, and only for dates not after an optional maximum. On those versions the
 * dialog is built without a listener, and custom OK and Cancel buttons read the picker directly.
 * On older versions the listener goes to the dialog as usual, and the maximum is enforced only by
 * the picker's own range. The dialog is created in the constructor, so the other methods can be
 * called right away.
 */
package com.alsavio.fitnessfamily.Views;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;

import java.util.Calendar;

public class MyDatePickerDialog {

    private Context                        context;
    private DatePickerDialog               mDialog;
    private DatePickerDialog.OnDateSetListener mListener;
    private DialogInterface.OnDismissListener  mOnDismissListener;
    /**
     * -1 means no maximum; isMaxDateOk only checks values above zero.
     */
    private long                               mMaxDate = -1;

    public  MyDatePickerDialog(Context aContext, DatePickerDialog.OnDateSetListener aListener, int aYear, int aMonth, int aDay) {
        context = aContext;
        mListener = aListener;
        createContent(aYear, aMonth, aDay);
    }

    private Context getContext() {
        return context;
    }

    private void createContent(int aYear, int aMonth, int aDay) {
        final DatePickerDialog picker = new DatePickerDialog(getContext(), getConstructorListener(), aYear, aMonth, aDay);
        // Requests a window without a title bar, before the dialog is first shown.
        picker.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (hasJellyBeanAndAbove()){
            // OK reads the picker's current year, month and day and calls the listener only if
            // isMaxDateOk passes. Otherwise the button simply closes the dialog with no callback.
            picker.setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DatePicker dp = picker.getDatePicker();
                    if (isMaxDateOk(dp)){
                       mListener.onDateSet(dp, dp.getYear(), dp.getMonth(), dp.getDayOfMonth());
                    }
                }
            });
            picker.setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //dialog will close automatically (default behavior) - mListener code will not execute

                }
            });
        }

        if (hasLollipopAndAbove()){
            // On API 21 and above, any custom title is cleared.
            picker.setCustomTitle(null);
        }

        mDialog = picker;
    }


    private static boolean hasJellyBeanAndAbove(){
        return android.os.Build.VERSION.SDK_INT >= 16;
    }

    private static boolean hasLollipopAndAbove(){
        return android.os.Build.VERSION.SDK_INT >= 21;
    }

    /**
     * Returns null on API 16 and above so the dialog's built-in date-set path does not also reach
     * the listener; the custom OK button calls it instead.
     */
    private DatePickerDialog.OnDateSetListener getConstructorListener(){
        return (hasJellyBeanAndAbove()) ? null : mListener;
    }

    /**
     * Cancel events are forwarded to the same dismiss listener. Calling this stores the listener
     * and replaces both the dismiss and cancel handlers.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener){
        mOnDismissListener = onDismissListener;
        mDialog.setOnDismissListener(mOnDismissListener);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mOnDismissListener.onDismiss(dialog);
            }
        });
    }

    public void updateDate(int aYear, int aMonth, int aDay){
        mDialog.updateDate(aYear, aMonth, aDay);
    }

    public void setCustomTitle(View aView){
        mDialog.setCustomTitle(aView);
    }

    public void show(){
        mDialog.show();
    }

    public void setCanceledOnTouchOutside(boolean aMode){
        mDialog.setCanceledOnTouchOutside(aMode);
    }

    /**
     * Limits the picker's selectable range and stores the same millisecond value for the check
     * made by the OK button.
     */
    public void setMaxDate(long aDate){
        mDialog.getDatePicker().setMaxDate(aDate);
        mMaxDate = aDate;
    }

    /**
     * Sets the calendar to 00:00:00 on the picked day and rejects the date when that is later than
     * mMaxDate. E.g. a maximum at noon on the 10th accepts the 10th, because its midnight is
     * earlier, and rejects the 11th.
     */
    private boolean isMaxDateOk(DatePicker aDatePicker){
        boolean result = false;

        if (mMaxDate > 0) {
            Calendar c = Calendar.getInstance();
            c.set(aDatePicker.getYear(), aDatePicker.getMonth(), aDatePicker.getDayOfMonth(), 0, 0, 0);
            if (c.getTimeInMillis() > mMaxDate){
                return result;
            }
        }

        result = true;
        return result;
    }
}
