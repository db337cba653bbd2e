/*
 * Builds the alert in code as a vertical white card: a hidden title, the message, a row holding
 * cancel and then the main button, and a hidden bottom button. The text views are kept in fields,
 * so the chained setters change the live views, and the stored listeners are read only when a
 * button is clicked. The main and bottom buttons call their listener and then dismiss. Cancel
 * calls cancel instead, so only it reaches a cancel listener. DialogHowTo calls these setters from
 * its own constructor.
 */
package com.alsavio.fitnessfamily.Views;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.R;

/**
 * The app's alert: a title, a message, a main button with its listener, a cancel button, and an
 * optional second action below them (for example "don't show again"). Any button closes the
 * dialog after its listener ran. The setters work before and after the dialog is shown.
 */
public class GeneralDialog extends BaseDialog {

    private TextView tvTitle;
    /**
     * Protected, so subclasses can reach the message view directly.
     */
    protected TextView tvMessage;
    private TextView tvMainButton;
    private TextView tvCancelButton;
    private TextView tvBottomButton;
    /**
     * Null until set; with a null listener the button only closes the dialog.
     */
    private DialogInterface.OnClickListener mainButtonListener;
    private DialogInterface.OnClickListener bottomButtonListener;

    public GeneralDialog(Context context) {
        super(context, R.style.Theme_Dialog_WithAnimation);
        // Must run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout container = new LinearLayout(context);
        container.setId(R.id.ll_general_dialog_layout_container);
        container.setOrientation(LinearLayout.VERTICAL);
        int padding = FitnessUtils.dpToPix(20);
        // The bottom padding is 8dp only; the buttons above it add 12dp padding of their own.
        container.setPadding(padding, padding, padding, FitnessUtils.dpToPix(8));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(FitnessUtils.dpToPix(4));
        container.setBackground(background);

        tvTitle = newText(20, "titillium_bold", Color.BLACK);
        // Hidden until setTitleCustom gives a non-empty title.
        tvTitle.setVisibility(View.GONE);
        container.addView(tvTitle);

        tvMessage = newText(16, "titillium_regular", Color.DKGRAY);
        tvMessage.setPadding(0, FitnessUtils.dpToPix(10), 0, FitnessUtils.dpToPix(16));
        container.addView(tvMessage);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // With END gravity, and cancel added before the main button, the main button sits at the
        // right edge.
        buttons.setGravity(Gravity.END);
        tvCancelButton = newButton(context.getString(R.string.cancel).toUpperCase());
        tvCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        buttons.addView(tvCancelButton);
        tvMainButton = newButton(context.getString(R.string.ok).toUpperCase());
        tvMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, while the dialog is still showing, and gets
                // BUTTON_POSITIVE as the button id.
                if (mainButtonListener != null) {
                    mainButtonListener.onClick(GeneralDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
                dismiss();
            }
        });
        buttons.addView(tvMainButton);
        container.addView(buttons);

        // Empty and GONE until setBottomButtonClickListener, so it takes no space.
        tvBottomButton = newButton("");
        tvBottomButton.setVisibility(View.GONE);
        tvBottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomButtonListener != null) {
                    // Reported as BUTTON_NEUTRAL, so a shared listener can tell it from the main
                    // button.
                    bottomButtonListener.onClick(GeneralDialog.this, DialogInterface.BUTTON_NEUTRAL);
                }
                dismiss();
            }
        });
        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // END aligns the button with the right edge, under the button row.
        bottomParams.gravity = Gravity.END;
        container.addView(tvBottomButton, bottomParams);

        setContentView(container);
        tryToSetMinimumWidth();
        // By default a touch outside does nothing; DialogHowTo turns this back on.
        setCanceledOnTouchOutside(false);
    }

    private TextView newText(int sizeDp, String font, int color) {
        FitnessTextView textView = new FitnessTextView(getContext());
        textView.setFont(font);
        textView.setTextColor(color);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        return textView;
    }

    private TextView newButton(String text) {
        // Every button uses the semibold font at 15dp, has 12dp padding on all sides and a ripple
        // for touch feedback.
        TextView button = newText(15, "titillium_semibold", Color.BLACK);
        button.setText(text);
        int padding = FitnessUtils.dpToPix(12);
        button.setPadding(padding, padding, padding, padding);
        LollipopAndAboveRippleView.on(button).create();
        return button;
    }

    public GeneralDialog setTitleCustom(String title) {
        tvTitle.setText(title);
        // A null or empty title hides the view, so it takes no space.
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    public GeneralDialog setMessage(String message) {
        tvMessage.setText(message);
        return this;
    }

    /**
     * Sets the main button's text and listener; a null listener only closes the dialog.
     */
    public GeneralDialog setOnClickListener(String buttonText, DialogInterface.OnClickListener listener) {
        // A null text keeps the current label (OK by default), but the listener is always
        // replaced, even by null.
        if (buttonText != null) {
            tvMainButton.setText(buttonText.toUpperCase());
        }
        mainButtonListener = listener;
        return this;
    }

    /**
     * Shows the second action below the buttons with the given text.
     */
    public void setBottomButtonClickListener(DialogInterface.OnClickListener listener, String buttonText) {
        bottomButtonListener = listener;
        tvBottomButton.setText(buttonText);
        // Once shown, nothing in this class hides it again.
        tvBottomButton.setVisibility(View.VISIBLE);
    }

    public void hideCancelButton() {
        // GONE rather than INVISIBLE, so the main button stays alone at the right edge.
        tvCancelButton.setVisibility(View.GONE);
    }
}
