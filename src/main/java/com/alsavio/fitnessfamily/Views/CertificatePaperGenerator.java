/*
 * Renders an offscreen certificate bitmap for the current level, showing the given user name and
 * today's date. generate pads the name, inflates certificate_layout and fills in the medal, name,
 * program and date views chosen by the current level ID. It sizes the underline strokes from text
 * widths measured by getTextWidth. It then measures the layout at a fixed 840 by 594 pixels, lays
 * it out and draws it into an ARGB_8888 bitmap of that size. The private constructor leaves the
 * static generate as the only entry point.
 */
package com.alsavio.fitnessfamily.Views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Managers.AppearanceManager;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.R;

import java.text.SimpleDateFormat;
import java.util.Date;

class CertificatePaperGenerator {

   private CertificatePaperGenerator(){}

    static Bitmap generate(Context context, String userName){
        String etMyName = userName;

        // Each loop pass adds a space on both sides, so a shorter name gains twice the floor of
        // half its shortfall from 30; an 11-character name gives a diff of 9.5, 9 passes and 29
        // characters, while names of 30 or more are left unchanged.
        if (etMyName.length() < 30)
        {
            double diff = 30 - etMyName.length();
            diff /= 2;

            for (int i=0; i<(int) diff; i++)
            {
                etMyName = " " + etMyName + " ";
            }
        }

        int currentLevel = DataManager.sharedInstance().appSettings.currentLevelID;
        View layout = LayoutInflater.from(context).inflate(R.layout.certificate_layout, null, false);

        // Medal image
        ImageView medal = (ImageView) FitnessUtils.findView(layout, R.id.certificate_medal);
        // Resource names are built by appending the level ID, so level 2 loads
        // certificate_medal_2, and the program text below comes from certificate_program_level_2.
        String medalName = "certificate_medal_" + currentLevel;
        int medalRecourseID = AppearanceManager.sharedInstance().getDrawableResourceIdFromName(medalName);
        medal.setBackgroundResource(medalRecourseID);

        // Username
        TextView userNameView = (TextView) FitnessUtils.findView(layout, R.id.certificate_user_name);
        View userNameBottomStroke = FitnessUtils.findView(layout, R.id.certificate_user_stroke);
        userNameView.setText(etMyName);
        userNameView.setTypeface(AppearanceManager.sharedInstance().getTypefaceForFontType(AppearanceManager.FontsType.FontTypeBold));

        // The width is measured on the padded string with the bold typeface already applied, so
        // the padding spaces count, and the stroke is made 50px wider than that.
        int width = getTextWidth(userNameView,etMyName);
        userNameBottomStroke.getLayoutParams().width = width + 50;

        // Completion text
        TextView completionText = (TextView) FitnessUtils.findView(layout, R.id.certificate_completion_text);
        TextView programName = (TextView) FitnessUtils.findView(layout, R.id.certificate_program_text);

        String program = FitnessUtils.getStringFromResForName("certificate_program_level_" + currentLevel).toUpperCase();
        programName.setText(program);
        programName.setTypeface(AppearanceManager.sharedInstance().getTypefaceForFontType(AppearanceManager.FontsType.FontTypeBold));
        completionText.setTypeface(AppearanceManager.sharedInstance().getTypefaceForFontType(AppearanceManager.FontsType.FontTypeRegular));

        // Completion date
        TextView completionDate = (TextView) FitnessUtils.findView(layout, R.id.certificate_completion_date);
        View completionDateBottomStroke = FitnessUtils.findView(layout, R.id.certificate_completion_date_stroke);
        // The pattern uses the device's default locale for the month abbreviation.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
        String today = sdf.format(new Date());
        completionDate.setTypeface(AppearanceManager.sharedInstance().getTypefaceForFontType(AppearanceManager.FontsType.FontTypeRegular));
        String on = FitnessUtils.stringForResourceId(R.string.on) + " ";
        // The date stroke's left margin, set next, is 1.2 times the width of the "on " prefix, so
        // the underline starts after the prefix.
        completionDate.setText(on + today);
        ((RelativeLayout.LayoutParams)completionDateBottomStroke.getLayoutParams()).leftMargin = (int) (getTextWidth(completionDate,on) * 1.2);

        // The inflated view is never attached to a window, so it must be measured and laid out by
        // hand; the exact 840 by 594 specs fix the bitmap size regardless of screen.
        layout.measure(
                View.MeasureSpec.makeMeasureSpec(840, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(594, View.MeasureSpec.EXACTLY));

        // Certificate bitmap
        Bitmap bitmap = Bitmap.createBitmap(
                layout.getMeasuredWidth(),
                layout.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(bitmap);
        // Layout assigns the child positions that draw relies on, so it has to come between
        // measure and draw.
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());
        layout.draw(c);

        return bitmap;
    }

    /**
     * Measures through the view's own Paint, so its current typeface and text size decide the
     * result, and returns the width of the text's bounding rectangle.
     */
    private static int getTextWidth(TextView textView,String text){
        Rect bounds = new Rect();
        Paint textPaint = textView.getPaint();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width();
    }

}
