package com.nortedex.inappslib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * In-App manager
 * use makeInstance to set it
 */
public class IAManager implements BillingProcessor.IBillingHandler {

    /**
     * Created once by makeInstance and never replaced; later makeInstance calls with a different
     * context or delegate are ignored.
     */
    private static IAManager instance;
    private static final Object mLock = new Object();
    private ArrayList<IACallback> mListeners;
    private BillingProcessor billingProcessor;
    private ArrayList<AsyncTask<Void, Void, Void>> pendingTasks;
    boolean initialLoad = true;
    private OnPurchasedItemsLoaded onPurchasedItemsLoaded;
    private Context context;
    private IiaManagerDelegate managerDelegate;

    // private constructor / make instance
    private IAManager(Context context, IiaManagerDelegate managerDelegate) {

        this.managerDelegate = managerDelegate;
        this.context = context;

        // Without a delegate the billing processor is built with an empty license key.
        String licenseKey = "";
        if (managerDelegate != null) {
            licenseKey = managerDelegate.getKey();
        }
        billingProcessor = new BillingProcessor(context, licenseKey, this);

        pendingTasks = new ArrayList<>();
        mListeners = new ArrayList<>();
    }

    /**
     * Initialize IAManager with IiaManagerDelegate as param
     *
     * @param context        Context
     * @param managerDelegate IiaManagerDelegate
     */
    public static void makeInstance(Context context, IiaManagerDelegate managerDelegate) {

        if (instance == null) {
            instance = new IAManager(context, managerDelegate);
            // If the billing processor reports itself initialized at once, the initialized
            // callback is run here so pending work and listeners are not left waiting.
            if (instance.billingProcessor.isInitialized()) {
                instance.onBillingInitialized();
            }
        }
    }

    /**
     * Initialize IAManager without IiaManagerDelegate param
     *
     * @param context Context
     */
    public static void makeInstance(Context context) {

        makeInstance(context, null);
    }

    /**
     * @return IAManager A singleton instance
     */
    public static IAManager getInstance() {

        if (instance == null) {
            throw new RuntimeException("You must call makeInstance() before using this method");
        }
        return instance;
    }

    public void loadInAppItems(OnPurchasedItemsLoaded onPurchasedItemsLoaded) {

        this.onPurchasedItemsLoaded = onPurchasedItemsLoaded;
    }

    /**
     * Add an IACallback listener.
     * Add a new listener.
     * True if the IAManager is initialized, in this case the new listener will not be added because it does not need,
     * so onInitialized callback won't occur.
     *
     * False if the IAManager isn't initialized yet; The listener will be added to listener list so the callback will be
     * executed later, when initialized, you can take the the inistialized IAManager in the initialized callback.
     *
     * @return boolean True if IAManager is initialized, false if not.
     * @param listener IACallback
     */
    public boolean isInitialized(IACallback listener) {

        if (billingProcessor.isInitialized()) {
            return true;
        } else {
            if (listener != null) {
                // Unlike addListener, this does not check for duplicates, so calling it twice
                // before initialization registers and notifies the same listener twice.
                synchronized (mLock) {
                    mListeners.add(listener);
                }
            }
            return false;
        }
    }

    /**
     * Add an IACallback listener.
     * Add a new listener
     *
     * @param listener IACallback
     */
    public void addListener(IACallback listener) {

        synchronized (mLock) {

            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    /**
     * Remove an IACallback listener.
     *
     * @param listener IACallback
     */
    public void removeListener(IACallback listener) {

        synchronized (mLock) {

            mListeners.remove(listener);
        }
    }

    /**
     * Check if product was purchased.
     * If IAManager is initialized, this method sets the purchased state in BaseInAppItem, and return false.
     * If IAManager isn't initialized, you will get the right value of isPurchased in the callback isPurchasedDetermined
     *
     * @param inAppItem BaseInAppItem
     * @param listener  IACallback
     * @return boolean True if the result will be delivered through the callback, false if it is already set
     *
     */
    public boolean isPurchased(BaseInAppItem inAppItem, IACallback listener) {

        // If the item knows whether it's purchased then no need for further action
        if (inAppItem.isPurchased() != null) {
            // A non-null purchased state is treated as final and is never refreshed here.
            return false;
        } else if (billingProcessor.isInitialized()) {
            inAppItem.setIsPurchased(billingProcessor.isPurchased(inAppItem.getIdentifier()));
            return false;
        } else {
            // if the billing processor is not yet initialized, queue the check until onBillingInitialized runs it
            IsProductPurchasedRunnable isProductPurchasedRunnable = new IsProductPurchasedRunnable(inAppItem, listener);
            synchronized (mLock) {
                // Queued tasks run from executeAllTasks when billing initializes; until then the
                // item's purchased state stays null.
                pendingTasks.add(isProductPurchasedRunnable);
            }
            return true;
        }
    }

    /**
     * Stores whether the user currently owns any subscription or in-app product
     */
    private void savePremiumState() {

        if (billingProcessor.isInitialized()) {

            boolean isHavePremium = premiumPackageExist();

            // The stored flag lets isPremium answer true before billing is initialized or when the
            // owned lists are empty for a moment.
            context.getSharedPreferences("com.nortedex.inappslib", Context.MODE_PRIVATE).edit()
                    .putBoolean("com.nortedex.inappslib.PR_STATE", isHavePremium).apply();
        }
    }

    /**
     * @return boolean
     */
    private boolean premiumPackageExist() {
        return billingProcessor.isInitialized() && (isHaveActiveSubscription() || isHaveActiveInApp());
    }

    /**
     * Return if the user has an active subscription of inApp purchase
     *
     * @return boolean True if user purchased a product, false if not
     */
    public boolean isPremium() {

        // Once true has been saved it stays true until savePremiumState runs again after a later
        // initialization and writes false.
        return premiumPackageExist() || context.getSharedPreferences("com.nortedex.inappslib", Context.MODE_PRIVATE).getBoolean("com.nortedex.inappslib.PR_STATE", false);
    }

    /**
     * Consume product
     *
     * @param productID String product ID
     * @return boolean True if the consumption was successful, false if not
     */
    public boolean consumeProduct(String productID) {

        return billingProcessor.isInitialized() && billingProcessor.consumePurchase(productID);
    }

    public boolean getProductPrice(BaseInAppItem inAppItem, IACallback listener) {

        return getProductPrice(inAppItem, false, listener);
    }

    public boolean getProductPrice(BaseInAppItem inAppItem, boolean isSubs, IACallback listener) {

        // Any price above 0.1 counts as already known, so items priced at 0.1 or less are always
        // fetched again.
        if (inAppItem.getProductPriceValue() > 0.1) {
            return false;
        }

        FetchPriceRunnable fetchPriceRunnable = new FetchPriceRunnable(inAppItem, isSubs, listener);

        if (billingProcessor.isInitialized()) {
            fetchPriceRunnable.execute();
        } else {

            synchronized (mLock) {
                pendingTasks.add(fetchPriceRunnable);
            }
        }


        // Returns true whenever a fetch is started or queued; the price arrives through
        // onPriceFetch.
        return true;
    }

    /**
     * Restore method will recover your previous In-App Purchases and will grant premium
     * to user that are already purchased premium in the past
     * call to premium
     *
     * @param callback IACallback
     */
    public void restore(final IACallback callback) {

        // Every RestoreRunnable equals every other, so this blocks a second restore while one is
        // still queued; a callback passed here while another restore is queued is dropped and
        // never called.
        if (!pendingTasks.contains(new RestoreRunnable(null))) {
            final RestoreRunnable rr = new RestoreRunnable(callback);
            if (billingProcessor.isInitialized()) {
                rr.execute();
            } else {
                synchronized (mLock) {
                    pendingTasks.add(rr);
                }
                // Posts to the Looper of the calling thread, so restore must be called from a
                // thread that has one, normally the main thread.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (!billingProcessor.isInitialized()) {
                            // Removes without taking mLock, and a restore queued here that later
                            // runs inside executeAllTasks still calls back, so a callback can get
                            // both onBillingError and onRestore only if initialization lands after
                            // the 4000 ms check.
                            pendingTasks.remove(rr);
                            if (callback != null) {
                                callback.onBillingError(0, null);
                            }
                        }

                    }
                }, 4000);  // give up if the billing processor is still not initialized

            }
        }
    }

    /**
     * Starts a purchase of a one-time product
     *
     * @param activity  Activity
     * @param productId String productId
     * @param callback  IACallback
     */
    public void makePurchase(Activity activity, String productId, IACallback callback) {

        makePurchase(activity, productId, false, callback);
    }

    /**
     * Starts a purchase of a product or a subscription
     *
     * @param activity  Activity
     * @param productId String productId
     * @param isSubs    boolean
     * @param callback  IACallback
     */
    public void makePurchase(Activity activity, String productId, boolean isSubs, IACallback callback) {

        purchase(activity, productId, isSubs, callback);
    }

    /**
     * @param activity Activity
     * @param listener IACallback
     */
    private void purchase(Activity activity, String productId, boolean isSubs, IACallback listener) {

        // The purchase listener stays registered after the purchase and keeps getting later
        // purchase and error callbacks until removed.
        addListener(listener);

        PurchaseRunnable purchaseRunnable = new PurchaseRunnable(activity, productId, isSubs);

        if (billingProcessor.isInitialized()) {
            purchaseRunnable.execute();
        } else {
            synchronized (mLock) {
                pendingTasks.add(purchaseRunnable);
            }
        }
    }

    /**
     * Callback called after purchase
     *
     * @param productID String product ID
     * @param details   TransactionDetails in-app details
     */
    @Override
    public void onProductPurchased(String productID, TransactionDetails details) {

        // Listener callbacks are dropped while billing is not initialized.
        if (billingProcessor.isInitialized()) {
            for (int i = 0; i < mListeners.size(); i++) {
                mListeners.get(i).onPurchaseItem(productID);

            }
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {


    }

    /**
     * Callback will be called when something goes wrong
     *
     * @param errorCode Integer error code
     * @param error     Throwable error
     */
    @Override
    public void onBillingError(int errorCode, Throwable error) {

        if (billingProcessor.isInitialized()) {
            for (int i = 0; i < mListeners.size(); i++) {
                mListeners.get(i).onBillingError(errorCode, error);
            }
        }
    }

    /**
     * Callback will be called when manager is initialized
     */
    @Override
    public void onBillingInitialized() {

        //Save premium state
        savePremiumState();

        // initialLoad makes the owned-purchases load and onItemsLoaded happen at most once, even
        // if initialization is reported again.
        if (initialLoad && billingProcessor.isInitialized()) {
            //Load owned purchases
            if (billingProcessor.loadOwnedPurchasesFromGoogle()) {
                //if there is data call to onPurchasedItemsLoaded listener
                if (onPurchasedItemsLoaded != null) {
                    onPurchasedItemsLoaded.onItemsLoaded();
                }
            }

            // Cleared even when the load fails, so a failed first load is not retried here.
            initialLoad = false;
        }

        //Call initialized call back to all listeners
        if (billingProcessor.isInitialized()) {
            executeAllTasks();

            // Listeners are notified without mLock, so adding or removing a listener from another
            // thread during this loop can skip one or throw.
            for (int i = 0; i < mListeners.size(); i++) {
                // Each listener receives itself as the argument.
                mListeners.get(i).onInitialized(mListeners.get(i));
            }
        }

        if (managerDelegate != null) {
            managerDelegate.onBillingInitialized();
        }
    }

    public boolean isHaveActiveSubscription() {
        // Each call asks the billing processor for the list twice; empty or null both mean no
        // subscription.
        return billingProcessor.listOwnedSubscriptions() != null && billingProcessor.listOwnedSubscriptions().size() > 0;
    }

    public boolean isHaveActiveInApp() {

        return billingProcessor.listOwnedProducts() != null && billingProcessor.listOwnedProducts().size() > 0;
    }

    public List<String> listActiveSubscription() {
        return billingProcessor.listOwnedSubscriptions();
    }

    public List<String> listActiveInApp() {
        return billingProcessor.listOwnedProducts();
    }


    public void setAllInAppPrices(boolean isSubs, ArrayList<? extends BaseInAppItem> packagesList) {

        // Does nothing unless billing is initialized and the list has items; this runs on the
        // calling thread.
        if (billingProcessor.isInitialized() && packagesList != null && packagesList.size() != 0) {
            ArrayList<String> skuList = new ArrayList<>();

            for (BaseInAppItem temppackage : packagesList) {
                skuList.add(temppackage.getIdentifier());
            }

            List<SkuDetails> skuDetails = null;

            if (isSubs) {
                skuDetails = billingProcessor.getSubscriptionListingDetails(skuList);
            } else {
                skuDetails = billingProcessor.getPurchaseListingDetails(skuList);
            }



            if (skuDetails != null) {
                for (int counter = 0; counter < packagesList.size(); counter++) {
                    BaseInAppItem tempInApp = packagesList.get(counter);

                    SkuDetails skuDetailsToRemove = null;
                    for (SkuDetails skuDetail : skuDetails) {
                        // Product ids are matched without regard to case; if several match, the
                        // last match wins and only that one is removed.
                        if (skuDetail.productId.equalsIgnoreCase(tempInApp.getIdentifier())) {
                            tempInApp.setProductPriceText(skuDetail.priceText);

                            tempInApp.setProductPriceValue(skuDetail.priceValue);
                            // Strips digits, dots and commas from the price text, so a text of
                            // 1,99 followed by a euro sign leaves just the sign, including any
                            // spaces around it.
                            tempInApp.setCurrencySymbol(tempInApp.getProductPriceText().replaceAll("[0-9\\.,]", ""));
                            tempInApp.setCurrencyCode(skuDetail.currency);
                            skuDetailsToRemove = skuDetail;

                        }
                    }

                    if (skuDetailsToRemove != null) {
                        // Removing the used entry shortens the inner search for the items that
                        // follow.
                        skuDetails.remove(skuDetailsToRemove);
                    }
                }
            }
        }
    }


    private void executeAllTasks() {

        // Tasks are started while holding mLock; execute() only queues the AsyncTask, so the lock
        // is held briefly, and each task can run only once, which is why it is removed before
        // execute.
        synchronized (mLock) {
            while (pendingTasks.size() > 0) {
                AsyncTask<Void, Void, Void> task = pendingTasks.remove(0);
                task.execute();
            }
        }
    }


    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {


        return billingProcessor.handleActivityResult(requestCode, resultCode, data);
    }


    /**
     * Loads owned purchases off the main thread, then reports the premium state to the callback.
     */
    private class RestoreRunnable extends AsyncTask<Void, Void, Void> {

        IACallback callback = null;

        public RestoreRunnable(IACallback callback) {

            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... params) {

            billingProcessor.loadOwnedPurchasesFromGoogle();
            return null;
        }

        protected void onPostExecute(Void nothing) {

            if (callback != null) {
                callback.onRestore(isPremium());
            }
        }

        /**
         * All restore tasks compare equal so the contains check in restore can detect any queued
         * restore; hashCode is not overridden to match.
         */
        @Override
        public boolean equals(Object o) {

            return (o instanceof RestoreRunnable);
        }
    }

    public class PurchaseRunnable extends AsyncTask<Void, Void, Void> {

        WeakReference<Activity> activityReference;

        String productId;
        boolean isSubScribe;

        public PurchaseRunnable(Activity activity, String productId) {
            this(activity, productId, false);
        }

        public PurchaseRunnable(Activity activity, String productId, boolean isSubscribe) {

            activityReference = new WeakReference<Activity>(activity);
            this.productId = productId;
            this.isSubScribe = isSubscribe;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Purchase and subscribe open a billing screen and must run in onPostExecute on the
            // main thread.
            return null;        // no background task needs to be done
        }

        protected void onPostExecute(Void nothing) {

            // The activity is held weakly so a queued purchase does not keep a closed activity
            // alive; if it is gone, listeners get error code -1.
            if (activityReference != null && activityReference.get() != null) {

                if (isSubScribe) {
                    billingProcessor.subscribe(activityReference.get(), productId);
                } else {
                    billingProcessor.purchase(activityReference.get(), productId);
                }

            } else {
                onBillingError(-1, null);
            }
        }
    }


    public class FetchPriceRunnable extends AsyncTask<Void, Void, Void> {

        private BaseInAppItem inAppItem;
        private IACallback listener;
        boolean isSubs;


        public FetchPriceRunnable(BaseInAppItem inAppItem, boolean isSubs, IACallback listener) {

            this.inAppItem = inAppItem;
            this.isSubs = isSubs;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {

            SkuDetails sp = null;

            if (isSubs) {
                sp = billingProcessor.getSubscriptionListingDetails(inAppItem.getIdentifier());
            } else {
                sp = billingProcessor.getPurchaseListingDetails(inAppItem.getIdentifier());
            }

            // A missing listing leaves an empty price text, a 0.0 price value and an empty
            // currency code, so a later getProductPrice call fetches again.
            inAppItem.setProductPriceText(sp != null ? sp.priceText : "");
            inAppItem.setProductPriceValue(sp != null ? sp.priceValue.doubleValue() : 0.0);
            inAppItem.setCurrencyCode(sp != null ? sp.currency : "");
            return null;
        }

        protected void onPostExecute(Void nothing) {

            // The listener must not be null, or this throws on the main thread.
            listener.onPriceFetch(listener);
        }
    }


    public class IsProductPurchasedRunnable extends AsyncTask<Void, Void, Void> {

        private BaseInAppItem inAppItem;
        private IACallback listener;

        IsProductPurchasedRunnable(BaseInAppItem inAppItem, IACallback listener) {

            this.inAppItem = inAppItem;
            this.listener = listener;
        }

        @Override
        protected Void doInBackground(Void... params) {

            inAppItem.setIsPurchased(billingProcessor.isPurchased(inAppItem.getIdentifier()));
            return null;
        }

        protected void onPostExecute(Void nothing) {

            // The listener must not be null, or this throws on the main thread.
            listener.isPurchasedDetermined(listener);
        }
    }

    public interface OnPurchasedItemsLoaded {

        /**
         * Will be called when owned purchases are loaded and you can set your items as purchased
         */
        void onItemsLoaded();
    }

    // allows to attach listeners to this non-activity class so it can send messages after it finishes its work.
    public static class IACallback {

        /**
         * This callback will be called after you will create IAManager
         */
        public void onInitialized(IACallback listener) {

        }

        public void isPremiumDetermined(boolean isPremium) {

        }

        /**
         * This callback will be called if error occur or the billing was canceled
         *
         * @param errorCode Integer error code
         * @param error     Throwable
         */
        public void onBillingError(int errorCode, Throwable error) {

        }

        /**
         * This callback will be called after each purchase
         *
         */
        public void onPurchaseItem(String productId) {

        }

        public void onPriceFetch(IACallback listener) {

        }

        /**
         * This callback will be called after you call isPurchased and the purchased state of BaseInAppItem is determined
         *
         * @param listener IACallback
         */
        public void isPurchasedDetermined(IACallback listener) {

        }

        public void onRestore(boolean isRestored) {

        }
    }
}
