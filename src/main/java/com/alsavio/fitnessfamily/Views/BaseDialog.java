/*
 * Base dialog that gives each window a transparent background and FLAG_NOT_FOCUSABLE, and with a
 * theme also dims the content behind to 0.7. Subclasses may keep their owning Activity through
 * setActivity. Once their content contains ll_general_dialog_layout_container, they may call
 * tryToSetMinimumWidth to make it at least 80% of the real screen width, waiting for the first
 * layout if the container has not been measured yet.
 */
package com.alsavio.fitnessfamily.Views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.alsavio.fitnessfamily.Managers.AppearanceManager;
import com.alsavio.fitnessfamily.R;

public class BaseDialog extends Dialog
{
    protected Activity mActivity;

    public BaseDialog(Context context)
    {
        super(context);

        // Unlike the themed constructor, this one adds no dimming behind the window.
        setNotFocusable();
    }

    public BaseDialog(Context context, int themeResId)
    {
        super(context, themeResId);

        setNotFocusable();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().getAttributes().dimAmount = 0.7f;
    }

    private void setNotFocusable()
    {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Passing the same value as flag and mask sets only NOT_FOCUSABLE and leaves the window's
        // other flags unchanged.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public void setActivity(Activity activity)
    {
        mActivity = activity;
    }

    protected void tryToSetMinimumWidth(){

        final LinearLayout container = (LinearLayout) findViewById(R.id.ll_general_dialog_layout_container);
        // A width of 0 means the container has not been laid out yet, so the minimum is applied on
        // the first global layout through a listener that removes itself.
        if(container.getWidth() > 0){
            setMinimumWidth(container);
        }else{
            container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout() {
                    container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    setMinimumWidth(container);
                }
            });
        }
    }

    private void setMinimumWidth(LinearLayout container){
        int screenWidth = AppearanceManager.sharedInstance().getRealScreenSize()[0];
        // For example, a real screen width of 1080px gives a minimum container width of 864px.
        container.setMinimumWidth((int) (screenWidth*0.8));
    }
}
