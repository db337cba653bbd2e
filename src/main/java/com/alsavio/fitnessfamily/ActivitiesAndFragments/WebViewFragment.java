/*
 * Shows either the current workout plan's help page or the online training-plans page in a
 * WebView, chosen by the type argument set in newInstance. onCreateView configures the WebView,
 * puts back/forward buttons into MainActivity's toolbar container, and loads the page. Its
 * WebViewClient refreshes the buttons and the progress bar around each page load. Link navigation
 * goes through shouldStartLoadWithRequest, which hands mail links, video links and links to
 * sibling fitness apps to other handlers instead of loading them in place. onDestroyView hides the
 * toolbar container again.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.alsavio.fitnessfamily.DataModel.FitnessClubAppInfo;
import com.alsavio.fitnessfamily.Helpers.FitnessConsts;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Helpers.Highlighter;
import com.alsavio.fitnessfamily.Helpers.UserVoiceUtils;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.Views.LollipopAndAboveRippleView;

import java.util.ArrayList;

public class WebViewFragment extends BaseFragment {

    private WebView webView;
    private ProgressBar mProgress;
    private LinearLayout mButtonsLayout;
    private static final String URL_TRAINING_PLANS = "https://content.example/Components/WebPages/TrainingPlans/Android/OnLineTrainingPlans.html";
    /**
     * Argument key written by newInstance and read in onCreate.
     */
    private static final String WEBVIEW_TYPE = "webview_type";

    /**
     * The WEBVIEW_TYPE_* value from the arguments; it picks both the URL and the activity title.
     */
    private int mWebViewControllerType;

    // WebView Type
    public static final int WEBVIEW_TYPE_HELP = 1;
    /**
     * Both constants are non-zero, because getInt returns 0 for a missing key and onCreate treats
     * 0 as no type.
     */
    public static final int WEBVIEW_TYPE_TRAINING_PLANS = 2;

    /**
     * Created lazily by addNavButtonsToToolbar; setButtonsState needs both to be non-null.
     */
    private ImageView prevButton, nextButton;

    public static WebViewFragment newInstance(int webViewType) {

        Bundle args = new Bundle();
        args.putInt(WEBVIEW_TYPE, webViewType);

        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        int webviewType = args.getInt(WEBVIEW_TYPE);

        // Rejects a fragment built without newInstance, where the missing key reads as 0.
        if(webviewType == 0){
            throw new RuntimeException("WebviewFragment must have type! Use WebViewFragment.newInstance()");
        }

        mWebViewControllerType = webviewType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help, container, false);
        mProgress = (ProgressBar) FitnessUtils.findView(v, R.id.webView_progressBar);
        webView = (WebView) FitnessUtils.findView(v, R.id.webView);
        // A wide viewport plus overview mode lets pages scale to fit the screen width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Must run before the page loads, because onPageFinished calls setButtonsState on these
        // buttons.
        addNavButtonsToToolbar();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the URL itself.
                return shouldStartLoadWithRequest(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The progress bar is shown only while the fragment is attached to an activity.
                if(getActivity() != null)
                    mProgress.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Refreshes the enabled state from the WebView's history after every finished
                // page.
                setButtonsState(webView.canGoBack(), webView.canGoForward());

                // hide the progress bar shortly after the page finished loading
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mProgress.setVisibility(View.GONE);
                    }
                }, 600);

            }
        });

        webView.loadUrl(getURLToShowForType(mWebViewControllerType));
        return v;
    }

    @Override
    public void onDestroyView() {
        // Only hides the container; the buttons stay in it and in the fields, so a later
        // onCreateView shows them again without re-adding them.
        removeNavButtonsFromToolbar();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    private void addNavButtonsToToolbar() {
        // The host must be MainActivity, since the container is looked up in its action bar
        // toolbar.
        mButtonsLayout = (LinearLayout) FitnessUtils.findView(((MainActivity) getActivity()).getActionBarToolbar(), R.id.toolbar_right_butons_container);
        mButtonsLayout.setVisibility(View.VISIBLE);

        if (prevButton == null || nextButton == null) {
            // clear whatever the toolbar container holds before adding the buttons once
            mButtonsLayout.removeAllViews();

            prevButton = new ImageView(getActivity());
            prevButton.setImageResource(R.drawable.help_prev_btn_enabled);
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            });

            nextButton = new ImageView(getActivity());
            nextButton.setImageResource(R.drawable.help_next_btn_enabled);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webView.canGoForward()) {
                        webView.goForward();
                    }
                }
            });

            mButtonsLayout.addView(prevButton);
            mButtonsLayout.addView(nextButton);

            // add margins
            LinearLayout.LayoutParams prevBtnParams = (LinearLayout.LayoutParams) prevButton.getLayoutParams();
            prevBtnParams.setMargins(0, 0, FitnessUtils.dpToPix(25), 0);
            prevBtnParams.gravity = Gravity.CENTER_VERTICAL;
            prevBtnParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            LinearLayout.LayoutParams nextBtnParams = (LinearLayout.LayoutParams) nextButton.getLayoutParams();
            nextBtnParams.setMargins(0, 0, FitnessUtils.dpToPix(18), 0);
            nextBtnParams.gravity = Gravity.CENTER_VERTICAL;
            nextBtnParams.height = LinearLayout.LayoutParams.MATCH_PARENT;

            // Both buttons start disabled until the first page finishes and reports its history.
            setButtonsState(false, false);

            // Falls back to a Highlighter when the ripple background cannot be applied.
            if (!LollipopAndAboveRippleView.setSelectableBackground(getActivity(), prevButton))
                new Highlighter(prevButton);
            if (!LollipopAndAboveRippleView.setSelectableBackground(getActivity(), nextButton))
                new Highlighter(nextButton);

        }
    }

    private void removeNavButtonsFromToolbar() {
        mButtonsLayout.setVisibility(View.GONE);
    }

    /**
     * Matches the app info whose bundleID equals the current workout plan's ID. Help returns that
     * app's phone help URL; training plans returns the fixed URL. Any other type, or help with no
     * matching app, returns null.
     */
    private String getURLToShowForType(int type) {
        DataManager dataManager = DataManager.sharedInstance();

        ArrayList<FitnessClubAppInfo> appsInfo = dataManager.fitnessClubAppInfos;

        FitnessClubAppInfo fitnessAppToShow = null;
        for (FitnessClubAppInfo appInfo : appsInfo) {
            if (appInfo.bundleID.equals(dataManager.currentWorkoutPlan.workoutPlanID)) {
                fitnessAppToShow = appInfo;
                break;
            }
        }

        if (type == WEBVIEW_TYPE_HELP) {
            if (fitnessAppToShow != null) {
                return fitnessAppToShow.helpURLPhone;
            }
        } else if (type == WEBVIEW_TYPE_TRAINING_PLANS) {
            return URL_TRAINING_PLANS;
        }

        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        int stringResId = 0;
        // Only the two known types set a title resource; training plans is the last case, so it
        // needs no break.
        switch (mWebViewControllerType) {
            case WEBVIEW_TYPE_HELP: {
                stringResId = R.string.title_help;
                break;
            }

            case WEBVIEW_TYPE_TRAINING_PLANS: {
                stringResId = R.string.title_plans;
            }
        }
        getActivity().setTitle(stringResId);

        if (webView != null)
            webView.onResume();
    }


    /**
     * Returns true when the link is handled outside the WebView and false to let the WebView load
     * it.
     */
    private boolean shouldStartLoadWithRequest(String request) {

        if (request.startsWith("mailto:")) {
            // Without an attached activity, the mail link is left to the WebView.
            if (getActivity() == null)
                return false;
            UserVoiceUtils.launchContactUs(getActivity());
        } else if (request.startsWith("https://www.youtube.com")) {
            // Video links open in an external viewer through ACTION_VIEW.
            Intent launchVideoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(request));
            startActivity(launchVideoIntent);
        } else if (mWebViewControllerType == WEBVIEW_TYPE_TRAINING_PLANS &&
                request.contains("com.alsavio.fitnessfamily.")) {
            Uri uri = Uri.parse(request);
            // The id query parameter is the full package name. For example, with
            // id=com.alsavio.fitnessfamily.X, fitnessAppID is X.
            String appID = uri.getQueryParameter("id");
            String fitnessAppID = appID.replace("com.alsavio.fitnessfamily.", "");

            ArrayList<FitnessClubAppInfo> appInfos = DataManager.sharedInstance().fitnessClubAppInfos;
            for (FitnessClubAppInfo appInfo : appInfos) {
                // Compares full package names case-insensitively against each known app.
                String id = "com.alsavio.fitnessfamily." + appInfo.bundleID;
                if (id.equalsIgnoreCase(appID)) {
                    // A link to this same app is left to the WebView instead of launching
                    // anything.
                    if (appInfo.bundleID.equalsIgnoreCase(FitnessConsts.BUNDLE_ID)) {
                        return false;
                    }
                    // When openApp returns false, the Play store listing opens instead, passing
                    // training_plans and this app's bundle ID.
                    if (!DataManager.sharedInstance().openApp(getActivity(), fitnessAppID)) {
                        FitnessUtils.openGooglePlayForApp(getActivity(), "com.alsavio.fitnessfamily." + fitnessAppID, "training_plans", FitnessUtils.getBundleId());
                    }
                    return true;
                }
            }

            // A package link that matches no known app loads in the WebView.
            return false;
        } else {
            return false;
        }
        return true;
    }

    private void setButtonsState(boolean backwardBtnEnable, boolean forwardBtnEnable) {
        // Disabled buttons are dimmed to 30% opacity as well as made unclickable.
        nextButton.setAlpha(forwardBtnEnable ? 1.0f : 0.3f);
        prevButton.setAlpha(backwardBtnEnable ? 1.0f : 0.3f);
        nextButton.setEnabled(forwardBtnEnable);
        prevButton.setEnabled(backwardBtnEnable);
    }

}
