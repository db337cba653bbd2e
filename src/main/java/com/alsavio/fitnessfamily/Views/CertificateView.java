/*
 * Builds the finish-line view for the current level of the current workout plan and lets the user
 * share a certificate. get decides whether the screen is enabled from whether the level's last
 * workout is completed. That flag then drives colours, fonts, the button state and the medal
 * image. When enabled, tapping the button opens a name dialog. A non-empty name is stored and
 * share() asks for external storage permission. Once permission is granted, it renders the
 * certificate through CertificatePaperGenerator and shares it with the certificate email subject
 * and body.
 */
package com.alsavio.fitnessfamily.Views;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alsavio.fitnessfamily.DataModel.FitnessClubAppInfo;
import com.alsavio.fitnessfamily.DataModel.LevelData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.CSColor;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Helpers.Log;
import com.alsavio.fitnessfamily.Managers.AppearanceManager;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.Managers.permissions.PermissionsManager;
import com.alsavio.fitnessfamily.Managers.permissions.SharePermissionRequestListener;
import com.alsavio.fitnessfamily.R;
import com.nortedex.f22share.model.Caption;
import com.nortedex.usermanager.model.usermanager.LocalF22User;

public class CertificateView
{
    public static View get(final Context context)
    {
        // levelsArray is indexed directly by currentLevelID, so that ID must be a valid list
        // position.
        LevelData currentWorkoutLevel = DataManager.sharedInstance().currentWorkoutPlan.levelsArray.get(DataManager.sharedInstance().appSettings.currentLevelID);
        boolean isEnable = isFinishScreenEnabled(currentWorkoutLevel);

        View container = LayoutInflater.from(context).inflate(R.layout.view_finish_line, null);
        ImageView finishMedalImageView = (ImageView) FitnessUtils.findView(container, R.id.iv_finish_line_medal);
        TextView finishTitleLabel = (TextView) FitnessUtils.findView(container, R.id.tv_finish_line_greeting);
        TextView finishFirstSubtitleLabel = (TextView) FitnessUtils.findView(container, R.id.tv_finish_line_complement);
        TextView finishSecondSubtitleLabel = (TextView) FitnessUtils.findView(container, R.id.tv_finish_line_program);
        TextView finishCertificateButton = (TextView) FitnessUtils.findView(container, R.id.tv_finish_line_share);

        // Enabled titles use rgb(234, 248, 9) and white subtitles; disabled ones use white at 60%
        // for the title and 50% for the subtitles.
        finishTitleLabel.setTextColor((isEnable) ? CSColor.rgb(234, 248, 9) : CSColor.rgba(1.0f, 1.0f, 1.0f, 0.6f));
        finishSecondSubtitleLabel.setTextColor((isEnable) ? Color.WHITE : CSColor.rgba(1.0f, 1.0f, 1.0f, 0.5f));
        finishFirstSubtitleLabel.setTextColor((isEnable) ? Color.WHITE : CSColor.rgba(1.0f, 1.0f, 1.0f, 0.5f));


        finishCertificateButton.setEnabled(isEnable);
        // A disabled button gets no listener, is set disabled and is faded to 0.4 alpha below.
        finishCertificateButton.setOnClickListener( (isEnable) ? new MyCertificateClickListener(context) : null);
        LollipopAndAboveRippleView.on(finishCertificateButton).create();

        if(!isEnable){
            finishCertificateButton.setAlpha(0.4f);
        }

        finishTitleLabel.setTypeface(AppearanceManager.sharedInstance().getTypefaceForFontType((isEnable) ? AppearanceManager.FontsType.FontTypeBold : AppearanceManager.FontsType.FontTypeLight));
        finishFirstSubtitleLabel.setTypeface(AppearanceManager.sharedInstance().getTypefaceForFontType((isEnable) ? AppearanceManager.FontsType.FontTypeRegular : AppearanceManager.FontsType.FontTypeLight));
        finishSecondSubtitleLabel.setTypeface(AppearanceManager.sharedInstance().getTypefaceForFontType((isEnable) ? AppearanceManager.FontsType.FontTypeBold : AppearanceManager.FontsType.FontTypeLight));

        FitnessClubAppInfo appInfo = DataManager.sharedInstance().getFitnessClubAppInfoForThisApp();
        // The texts are replaced only when the app info lists finish lines; otherwise the layout's
        // own texts remain and only a log line is written.
        if (appInfo.finishLines != null && appInfo.finishLines.size() > 0)
        {
            int currentLevel = DataManager.sharedInstance().appSettings.currentLevelID;
            String title = FitnessUtils.stringForResourceId(R.string.certificate_view_title);
            String firstSubtitle = FitnessUtils.stringForResourceId(R.string.certificate_view_first_subtitle);
            // The name is built from the level, e.g. level 3 reads level_3_secondsubtitle.
            String secondSubtitle = FitnessUtils.getStringFromResForName("level_" + currentLevel + "_secondsubtitle");

            finishTitleLabel.setText(title);
            finishFirstSubtitleLabel.setText(firstSubtitle);
            finishSecondSubtitleLabel.setText(secondSubtitle);

        }
        else
        {
            Log.i("❌ERROR: this app has no finish screen info!❌");
        }

        Log.i(String.format("finish_program_medal_%s%s%s", ((isEnable) ? "" : "Disable_"), appInfo.appName, "_" + currentWorkoutLevel.levelDifficultyName));
        // The name is finish_program_medal, then _Disable when not enabled, then an underscore and
        // the level ID; level 2 gives finish_program_medal_2 when enabled and
        // finish_program_medal_Disable_2 when not.
        int medalResID = AppearanceManager.sharedInstance().getDrawableResourceIdFromName(
                String.format("finish_program_medal%s%s", ((isEnable) ? "" : "_Disable"), "_" + currentWorkoutLevel.levelID.intValue()));

        finishMedalImageView.setBackgroundResource(medalResID);

        return container;
    }

    /**
     * A level counts as finished once its last workout is completed; with an empty workoutsArray,
     * get(-1) throws IndexOutOfBoundsException.
     */
    private static boolean isFinishScreenEnabled(LevelData curLevel){
        WorkoutInfo w = curLevel.workoutsArray.get(curLevel.workoutsArray.size()-1);
        return DataManager.sharedInstance().isCompletedByWorkoutID(w.workoutID);
    }

    private static class MyCertificateClickListener implements View.OnClickListener
    {
        /**
         * Recreated on each click; the positive-button callback reads whichever field is current
         * when pressed.
         */
        EditText etUserName;
        /**
         * Holds the last accepted name so that share's later permission callback can read it.
         */
        String mUserName;

        private Context mContext;

        private MyCertificateClickListener(Context context)
        {
            mContext = context;
        }

        @Override
        public void onClick(View v)
        {
            String userName = LocalF22User.get().getUserName();

            AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
            alert.setMessage(FitnessUtils.stringForResourceId(R.string.enter_your_name));

            etUserName = new EditText(mContext);
            etUserName.setInputType(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
            etUserName.setHint(FitnessUtils.stringForResourceId(R.string.my_name));
            etUserName.setSingleLine();
            etUserName.setGravity(Gravity.CENTER);
            // append prefills the stored user name with the cursor placed after it.
            etUserName.append(userName);

            alert.setView(etUserName);
            alert.setPositiveButton(FitnessUtils.stringForResourceId(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Empty input shows a toast and shares nothing.
                    if (TextUtils.isEmpty(etUserName.getText().toString()))
                    {
                        Toast.makeText(mContext, FitnessUtils.stringForResourceId(R.string.cant_share_certificate_without_user_name), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        mUserName = etUserName.getText().toString();
                        share();
                    }
                }
            });

            alert.setNegativeButton(FitnessUtils.stringForResourceId(R.string.cancel), null);

            AlertDialog alertDialog = alert.create();
            // Requests that the soft keyboard be shown as soon as the dialog opens.
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            alertDialog.show();
        }

        private Bitmap createCertificateBitmap(String userName)
        {
            return CertificatePaperGenerator.generate(mContext,userName);
        }


        private void share()
        {
            // The certificate bitmap is rendered only inside onGotPermissions, not when share is
            // called.
            PermissionsManager.getInstance(mContext).askForExternalStorage(new SharePermissionRequestListener(mContext){
                @Override
                public void onGotPermissions() {
                    Caption caption = new Caption();
                    String body = AppearanceManager.sharedInstance().getCertificateEmailBody();
                    String title = AppearanceManager.sharedInstance().getCertificateEmailSubject();
                    caption.setBody(body);
                    caption.setSubject(title);

                    // The "C" and "Certificate" arguments are passed to shareImage as they stand.
                    FitnessUtils.shareImage(mContext, createCertificateBitmap(mUserName),"C" ,caption ,"Certificate");
                }
            });
        }
    }
}
