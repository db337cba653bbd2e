package com.alsavio.fitnessfamily.Helpers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

/**
 * A helper class that manages ads
 */

public class AdHelper extends AdListener implements OnAdsRemovedListener {

    /**
     * Static so one interstitial instance is shared by every AdHelper and reused across loads.
     */
    private static InterstitialAd interstitial;
    /**
     * Static list, created lazily on the first add, holding every registered listener until it is
     * removed.
     */
    private static ArrayList<OnAdsRemovedListener> mAdsRemovedListenersList;
    private Context mContext;
    private AdView mAdView;
    private View removeAds;

    private OnAdsRemovedUpdateViewsListener mOnAdsRemovedUpdateViewsListener;

    /**
     * Sets a listener that will be invoked after the ads were removed.
     * @param listener The listener.
     */
    public void setOnAdsRemovedUpdateViewsListener(OnAdsRemovedUpdateViewsListener listener){
        mOnAdsRemovedUpdateViewsListener = listener;
    }

    /**
     * The ads removed action - will clear the adView.
     */
    @Override
    public void onAdsRemoved() {
        // Requires initAd() to have run first, otherwise mAdView is null.
        mAdView.setVisibility(View.GONE);
        // The update-views callback fires only when a remove-ads view exists.
        if (removeAds != null) {
            removeAds.setVisibility(View.GONE);
            if (mOnAdsRemovedUpdateViewsListener != null){
                mOnAdsRemovedUpdateViewsListener.adsCleared();
            }
        }
    }

    /**
     * Will notify all the registered listeners that the ads were removed.
     */
    public static void notifyOnRemoval(){
        // Listeners are notified only once ads are actually disabled; otherwise the call does
        // nothing.
        if (FitnessUtils.isAdsDisabled() && mAdsRemovedListenersList != null){
            for(OnAdsRemovedListener listener : mAdsRemovedListenersList){
                //noinspection Convert2streamapi
                listener.onAdsRemoved();
            }
        }
    }

    /**
     * will add an ad removed listener and will use it whenever {@link #notifyOnRemoval()} is called.
     * @param listener The listener We would like to add.
     */
    public static void addAdRemovedListener(OnAdsRemovedListener listener){
        // Duplicates are not filtered, so registering twice means two notifications.
        if (mAdsRemovedListenersList == null){
            mAdsRemovedListenersList = new ArrayList<>();
        }
        mAdsRemovedListenersList.add(listener);
    }

    /**
     * Will remove an AdRemoved listener if exists.
     * @param listener The listener that was registered in list.
     */
    public static void removeAdRemovedListener(OnAdsRemovedListener listener){
        if (mAdsRemovedListenersList != null) {
            // Static list holds listeners strongly; callers should unregister so the helper and
            // its views are not kept alive.
            mAdsRemovedListenersList.remove(listener);
        }
    }

    /**
     * A constructor with a Context always as a parameter;
     * @param context The activity context.
     */
    public AdHelper(Context context) {
        mContext = context;
    }

    /**
     * This is an intial Adview loading + loading an ad mechanism.
     * @param adView The adView.
     * @param removeAds The "remove ads" view, may be null.
     */
    public void initAd(AdView adView, ViewGroup removeAds) {
        mAdView = adView;
        this.removeAds = removeAds;
        // Registration happens before the null check, so a null adView still leaves this helper in
        // the listener list.
        registerAdForInAppChanges();
        if (adView == null) {
            throw new RuntimeException("You must initiate mAdView (could be: mAdView = findViewById(R.id" +
                    ".adView)");
        }

        if (!FitnessUtils.isAdsDisabled()) {
            // This helper receives the banner's load callbacks.
            adView.setAdListener(this);
            adView.loadAd(getAdRequest());
        } else {
            adView.setVisibility(View.GONE);
            if (removeAds != null) {
                removeAds.setVisibility(View.GONE);
            }
        }
    }

    /***
     * Load an interstitial (full screen) add
     * @param context The context
     * @param adUnitId The unit id of the ad
     */
    public static void loadInterstitialAd(Context context, String adUnitId) {
        if (!FitnessUtils.isAdsDisabled()) {
            Log.i("loadInterstitialAd");
            // The unit id and listener are set only on first creation; later calls with a
            // different adUnitId reuse the first one.
            if (interstitial == null) {
                interstitial = new InterstitialAd(context);
                interstitial.setAdUnitId(adUnitId);
                interstitial.setAdListener(new InterstitialAdListener());
            }
            interstitial.loadAd(getAdRequest());
        }
    }

    /***
     * Shows the interstitial add if loaded
     */
    public static void showInterstitialAd() {
        if (!FitnessUtils.isAdsDisabled()) {
            // Nothing is shown unless an earlier load has completed.
            if (interstitial != null && interstitial.isLoaded()) {
                interstitial.show();
            }
        }
    }

    /**
     * Get AdRequest.
     * @return {@link AdRequest} object.
     */
    private static AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * An interface which will be used to notify AdClearance listeners.
     */
    public interface OnAdsRemovedUpdateViewsListener{
        /**
         * Will be called (calls only by AdHelper, not from external callers).
         */
        void adsCleared();
    }

    /**
     * Explicitly cancel the registration for In-App changes.
     */
    public void unregisterAdForInAppChanges(){
        removeAdRemovedListener(this);
    }

    /**
     * Will register this adView for any ads-removed and such changes.
     */
    public void registerAdForInAppChanges(){
        // Paired with unregisterAdForInAppChanges(), which should be called when the view goes
        // away.
        addAdRemovedListener(this);
    }

    /**
     * The callback for an ad close scenario
     */
    @Override
    public void onAdClosed() {
        Log.i("AdHelper onAdClosed");
    }

    /**
     * The callback for an ad success loading
     */
    @Override
    public void onAdLoaded() {
        Log.i("AdHelper onAdLoaded");

    }

    /**
     * The callback for a failed to load ad.
     * @param errorCode The type of error occurred.
     */
    @Override
    public void onAdFailedToLoad(int errorCode) {
        Log.i("AdHelper onAdFailedToLoad with code " + errorCode);
    }

    /**
     * The callback for on ad left. Will lead the user out to some other App.
     */
    @Override
    public void onAdLeftApplication() {
        Log.i("AdHelper onAdLeftApplication");
    }

    /**
     * The action for an open Action during the Ad playing.
     */
    @Override
    public void onAdOpened() {
        Log.i("AdHelper onAdOpened");
    }

    /**
     * A concrete {@link AdListener} implementation. A listener which will listen for ad status and load another one when the current one is closed.
     */
    private static class InterstitialAdListener extends AdListener {
        /**
         * Load a new interstitial Ad when the current one is closed.
         */
        @Override
        public void onAdClosed() {
            // Preloads the next ad as soon as one closes, so showInterstitialAd() can show it
            // immediately.
            requestNewInterstitial();
        }

        /**
         * Logging to know that a new Interstitial Ad was loaded.
         */
        @Override
        public void onAdLoaded() {
            Log.i("interstitial loaded");
        }

        /**
         * Will load a new InterstitialAd.
         */
        private void requestNewInterstitial() {
            // Uses the shared static interstitial, which exists whenever this listener was
            // attached.
            interstitial.loadAd(getAdRequest());
        }

        /**
         * Will log the status to know if ad failed to load.
         * @param errorCode The errorCode.
         */
        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.i("interstitial failed to load");
        }
    }
}
