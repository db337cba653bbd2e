/*
 * Shows a full-width dialog with a completed workout's badge, its completion date and, for other
 * programs, the program name, plus an optional share button. The constructor inflates the layout
 * and wires the close, share and background taps. It then stores the history record and app info
 * before calling setVisualContent, which reads those fields and so must run after they are
 * assigned. A one-shot global layout listener checks the badge's laid-out width and asks
 * AppearanceManager to enlarge it when it is under 160dp. onClick turns the share tap into a
 * bitmap and caption for FitnessUtils.shareImage.
 */
package com.alsavio.fitnessfamily.Views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsavio.fitnessfamily.ActivitiesAndFragments.EndWorkoutActivity;
import com.alsavio.fitnessfamily.DataModel.FitnessClubAppInfo;
import com.alsavio.fitnessfamily.DataModel.HistoryData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.FitnessConsts;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Managers.AppearanceManager;
import com.alsavio.fitnessfamily.R;
import com.nortedex.f22share.model.Caption;

public class BadgeViewDialog extends BaseDialog implements View.OnClickListener
{
    private WorkoutInfo workoutInfo;
    private TextView textView;
    private BadgeView badgeView;
    private TextView tvProgram;
    private HistoryData historyData;
    private FitnessClubAppInfo fitnessClubAppInfo;

    public BadgeViewDialog(Activity activity, HistoryData historyData, FitnessClubAppInfo fitnessClubAppInfo)
    {
        // The themed BaseDialog constructor also dims what is behind the dialog to 0.7 and makes
        // the window non-focusable.
        super(activity, R.style.Theme_Dialog_WithAnimation);

        // Android requires window features to be requested before setContentView, which is why
        // this comes well ahead of the setContentView call below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setActivity(activity);
        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_badge, null);

        textView = (TextView) FitnessUtils.findView(v, R.id.tv_dialog_sharing);
        badgeView = (BadgeView) FitnessUtils.findView(v, R.id.bv_share_dialog);
        tvProgram = (TextView) FitnessUtils.findView(v, R.id.tv_dialog_sharing_program);
        // The badge's own caption is hidden because textView carries the date and badge wording
        // instead.
        badgeView.setTextVisibility(View.GONE);

        ImageView btnClose = (ImageView) FitnessUtils.findView(v, R.id.tv_dialog_badge_sharing_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ImageButton shareBtn = (ImageButton) FitnessUtils.findView(v, R.id.b_dialog_badge_share);
        shareBtn.setOnClickListener(this);
        // The share button is hidden when the host is EndWorkoutActivity and visible for any other
        // activity.
        shareBtn.setVisibility( activity instanceof EndWorkoutActivity ? View.GONE : View.VISIBLE);

        LollipopAndAboveRippleView.on(shareBtn).setColor(ContextCompat.getColor(getContext(), R.color.white_ripple)).create();
        LollipopAndAboveRippleView.on(btnClose).create();

        this.historyData = historyData;
        this.fitnessClubAppInfo = fitnessClubAppInfo;
        // Cached here because setVisualContent and the share handler both read workoutInfo.
        workoutInfo = historyData.workOutInfo;

        setContentView(v);
        // Must follow the three field assignments above, since setVisualContent dereferences
        // historyData, workoutInfo and fitnessClubAppInfo.
        setVisualContent();

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // MATCH_PARENT makes the dialog window span the screen width rather than wrap its content.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        ViewTreeObserver vto = badgeView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                ViewTreeObserver vto = badgeView.getViewTreeObserver();
                // Removing the listener first makes the size check run only on the first layout
                // pass, so the later relayout caused by resizing the badge does not trigger it
                // again.
                vto.removeOnGlobalLayoutListener(this);

                // 160dp converted to pixels; at a density of 2.0 the threshold is 320px, so a
                // badge laid out 300px wide is switched to the large badge size.
                float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getContext().getResources().getDisplayMetrics());
                if(badgeView.getWidth() < px)
                {
                    AppearanceManager.sharedInstance().changeBadgeSizeToMatchLargeBadge(badgeView);
                }
            }
        });


        setCanceledOnTouchOutside(true);

        // A tap on the root view that no child handles closes the dialog, matching
        // setCanceledOnTouchOutside above.
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }



    /**
     * Fills the badge graphic at large size, the two-line earned text and the program label from
     * the stored history and app info.
     */
    private void setVisualContent()
    {
        badgeView.setVisualContentForWorkout(workoutInfo, true, AppearanceManager.BadgeSize.BadgeSizeLarge);
        // Produces two lines: the formatted completion date, then the you_earned_the string, the
        // badge name and the badge string joined by spaces.
        String text = String.format("%s\n%s %s", FitnessUtils.getCompletionDateAsString(historyData.completionDate), getContext().getString(R.string.you_earned_the) + " " + workoutInfo.badgeName, getContext().getString(R.string.badge));
        textView.setText(text);

        String appName = FitnessUtils.getLocalizedAppNameFromEn(fitnessClubAppInfo.appName);
        tvProgram.setText(String.format("(%s %s)", appName, getContext().getString(R.string.program)));

        // The program label is hidden when the app info's bundle ID equals this app's own,
        // compared case-insensitively, so only badges from other programs name their program.
        if (fitnessClubAppInfo.bundleID.equalsIgnoreCase(FitnessConsts.BUNDLE_ID))
        {
            tvProgram.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v)
    {
        // Only the share button routes here; the close button and root view have their own
        // listeners.
        switch (v.getId())
        {
            case R.id.b_dialog_badge_share:
                Bitmap bitmap = FitnessUtils.getBitmapForShareBadgeImage(this.getContext(), workoutInfo);

                Caption caption = new Caption();
                String body = FitnessUtils.getShareTextContentForWorkoutInfo(workoutInfo);
                String title = FitnessUtils.getEmailTitleForWorkout(workoutInfo);
                caption.setBody(body);
                caption.setSubject(title);

                // The "D" and "Badge" arguments are passed to shareImage as they stand.
                FitnessUtils.shareImage(getContext(), bitmap, "D", caption, "Badge");
                break;

            default:
                break;
        }
    }
}
