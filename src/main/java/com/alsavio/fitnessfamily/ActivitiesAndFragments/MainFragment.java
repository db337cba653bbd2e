/*
 * Drives the app's main screen: a horizontal snapping list of one level's workouts plus label
 * cells (previous level, upgrade, next level, finish line, stay fit), with a details area below
 * that changes with whichever cell locks in place. showLevel builds the mixed list into a new
 * MainScrollerAdapter. The scroller then calls onItemLocked, which picks the rest-day,
 * stretch-day, regular-workout or special panel. letsGo launches WorkoutActivity and slides the
 * toolbar and content away behind a blur, and onResume brings them back and rebuilds the list.
 * didIt records a completion in DataManager history. mCurrentLevel, mCurrentCellPosition and the
 * DataManager settings are shared by nearly every method, so views must be bound in onCreateView
 * before onResume first calls showLevel.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.animation.Animator;
import android.app.ActivityOptions;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsavio.fitnessfamily.Animations.BaseAnimatorListener;
import com.alsavio.fitnessfamily.DataModel.ActivityData;
import com.alsavio.fitnessfamily.DataModel.FitnessClubAppInfo;
import com.alsavio.fitnessfamily.DataModel.HistoryData;
import com.alsavio.fitnessfamily.DataModel.LevelData;
import com.alsavio.fitnessfamily.DataModel.WorkoutInfo;
import com.alsavio.fitnessfamily.Helpers.AdHelper;
import com.alsavio.fitnessfamily.Helpers.FitnessApplication;
import com.alsavio.fitnessfamily.Helpers.FitnessConsts;
import com.alsavio.fitnessfamily.Helpers.FitnessPremiumHelper;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Helpers.InAppUtils;
import com.alsavio.fitnessfamily.Helpers.LiveBlurHandler;
import com.alsavio.fitnessfamily.Helpers.Log;
import com.alsavio.fitnessfamily.Managers.AppearanceManager;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.Managers.FitnessAnalyticsManager;
import com.alsavio.fitnessfamily.Managers.SoundManager;
import com.alsavio.fitnessfamily.Managers.permissions.OnPermissionsRequestListener;
import com.alsavio.fitnessfamily.Managers.permissions.PermissionsManager;
import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.Views.A21KFirstPopup;
import com.alsavio.fitnessfamily.Views.BadgeView;
import com.alsavio.fitnessfamily.Views.BadgeViewDialog;
import com.alsavio.fitnessfamily.Views.BaseDialog;
import com.alsavio.fitnessfamily.Views.CertificateView;
import com.alsavio.fitnessfamily.Views.DialogHowTo;
import com.alsavio.fitnessfamily.Views.DialogMotivate;
import com.alsavio.fitnessfamily.Views.FitnessTextView;
import com.alsavio.fitnessfamily.Views.GoProView;
import com.alsavio.fitnessfamily.Views.GreatWorkoutProgressView;
import com.alsavio.fitnessfamily.Views.LollipopAndAboveRippleView;
import com.alsavio.fitnessfamily.Views.MainScrollerList;
import com.alsavio.fitnessfamily.Views.MyDatePickerDialog;
import com.alsavio.fitnessfamily.Views.NumberSwitcher;
import com.alsavio.fitnessfamily.Views.SnapScrollView;
import com.alsavio.fitnessfamily.Views.StayFitView;
import com.alsavio.fitnessfamily.Views.WorkoutDetailsView;
import com.crashlytics.android.Crashlytics;
import com.nortedex.inappslib.IAManager;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as its own listener for scroller locks and clicks, for every button click, and for
 * exercise-row presses from the progress view, which open a how-to dialog through
 * handleDialogState.
 */
public class MainFragment extends BaseFragment implements SnapScrollView.OnItemLockedListener, SnapScrollView.OnItemClickListener, View.OnClickListener, GreatWorkoutProgressView.ProgressViewClickListener {

	// Interface With View ==========================

	// ScrollView
	private MainScrollerList mScroller;
	/**
	 * Replaced by a new adapter on every showLevel call, and null until the first onResume, which
	 * is why onItemClick checks it.
	 */
	private MainScrollerAdapter mAdapter;
	/**
	 * Adapter position of the locked cell, counting the previous-level cell when there is one; set
	 * to -1 in onCreateView until the first lock.
	 */
	private int mCurrentCellPosition;
	/**
	 * Index into the plan's levelsArray for the list on screen; -1 means no level shown yet, and
	 * workoutForScrollPosition treats that as 0.
	 */
	private int mCurrentLevel = -1;

    //GreatProgressView
    private GreatWorkoutProgressView mGreatProgressView;

	// Current Workout
	private FitnessTextView tvLetsGo;
	private FitnessTextView tvInspiration;
	private WorkoutDetailsView mDetailsView;
	private FitnessTextView tvDidIt;

	/**
	 * Its first child is read as the light prefix label and its second as the bold value label, in
	 * both setPageTitle and clearScreen.
	 */
	private LinearLayout mLabelTextContainer;
	/**
	 * Shown only when ads are disabled and the history holds a non-zero rep total;
	 * setRepsButtonContentAnimated keeps it in sync.
	 */
	private LinearLayout llRepsButton;
	private NumberSwitcher llRepsCount;
	private FitnessTextView tvReps;
	/**
	 * Bound only by inflateViewForSuperDay, so these super-day fields stay null for other bundle
	 * IDs.
	 */
	private View llRestAndPowerDayView;
	private FitnessTextView tvSuperDayDescription;
	private FitnessTextView tvSuperDayTitle;
	private ImageButton ibSuperDayButton; // YouTube button
	private BadgeView mBadgeView;
	/**
	 * Hosts the change-level, upgrade, certificate and stay-fit views; onItemLocked empties it on
	 * every lock.
	 */
	private ViewGroup mSpecialScreensContainer;

	/**
	 * Starts hidden and is revealed by the AdHelper subclass once an ad loads while ads are still
	 * enabled.
	 */
	private FrameLayout flRemoveAds;
	private ImageView ivRemoveAds;

	/**
	 * Kept so letsGo can hide an open motivation popup before leaving for the workout.
	 */
	private DialogMotivate mDialogMotivate;
	/**
	 * Single slot for the dialog opened through handleDialogState; a new dialog always hides the
	 * previous one first.
	 */
	private BaseDialog mBaseDialog;

	private AdHelper mAdHelper;

	/**
	 * Resumed and paused together with the fragment in onResume and onPause.
	 */
	private AdView mAdView;

	@SuppressWarnings("all")
	protected void initAd() {
		AdHelper.loadInterstitialAd(getActivity(), getString(R.string.post_end_workout_full_screen_unit_id));
		mAdHelper = new AdHelper(getActivity()){
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// The remove-ads button starts a purchase only when the network is up; otherwise
				// the no-internet alert is shown.
				if (!FitnessUtils.isAdsDisabled()){
					flRemoveAds.setVisibility(View.VISIBLE);
					flRemoveAds.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (FitnessUtils.isNetworkAvailable()) {
								IAManager.getInstance().makePurchase(getActivity(), FitnessConsts.REMOVE_ADS_PURCHASE_KEY, new LocalIACallback());
							}else{
								FitnessUtils.showNoInternetAlert(getActivity());
							}
						}
					});
				}

			}
		};
		mAdHelper.initAd(mAdView, flRemoveAds);
		// After registering for purchase changes, a removal of ads re-runs the reps-button logic,
		// which can now show it, and hides the remove-ads button.
		mAdHelper.registerAdForInAppChanges();
		mAdHelper.setOnAdsRemovedUpdateViewsListener(new AdHelper.OnAdsRemovedUpdateViewsListener() {
			@Override
			public void adsCleared() {
				setInspirationGravity();
				setRepsButtonContentAnimated(false, false);
				flRemoveAds.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * True when onCreateView received saved state; blockTouchesIfNeeded uses it to decide whether
	 * a pending touch block is kept.
	 */
	private boolean wasRestored;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// onAttach runs before onCreateView, so this only hides the activity's toolbar and
		// content, with no animation, and blurs them when a workout service is already running.
		if (FitnessUtils.isWorkoutServiceRunning()){
			removeViewsAndAddBlur(false);
            ((MainActivity)getActivity()).registerNavigationBarRemovalListener();
		}
	}

	/**
	 * Unregisters itself on the first purchase, records analytics, passes the item to InAppUtils,
	 * then writes the fragment's attach flags to the crash log.
	 */
	private class LocalIACallback extends IAManager.IACallback{

		@Override
		public void onPurchaseItem(String purchaseItemIdentifier) {
			IAManager.getInstance().removeListener(this);

			// Tracking
			Context ctx;
			// The callback can arrive after the fragment has lost its activity, so the application
			// context is used for tracking in that case.
			if (getActivity() != null){
				ctx = getActivity();
			}else {
				ctx = FitnessApplication.getContext();
			}
			FitnessAnalyticsManager.sharedInstance(ctx)
					.trackInAppPurchase(
							"Premium Unlocked",
							FitnessAnalyticsManager
									.sharedInstance(ctx)
									.getInAppPurchaseAdditionalVariables(
											purchaseItemIdentifier));
			// Tracking

			InAppUtils.handlePurchase(purchaseItemIdentifier);

			// Writes isDetached and isAdded to the crash log as breadcrumbs whenever this
			// condition holds.
			if (!isDetached() || !isAdded()){
				String message = "Main Fragment - LocalIACallback - isDetached() = " + isDetached();
				Crashlytics.log(message);
				message = "Main Fragment - LocalIACallback - isAdded() = " + isAdded();
				Crashlytics.log(message);
			}
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		// Recorded before any view work so onResume can tell a recreated fragment from a fresh
		// one.
		wasRestored = savedInstanceState != null;
		ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_main, container, false);

		mSpecialScreensContainer = (ViewGroup) FitnessUtils.findView(rootView,R.id.fl_fragment_main_container);
		mScroller = (MainScrollerList) findView(rootView, R.id.scroller1);
		tvInspiration = (FitnessTextView) findView(rootView, R.id.tv_main_fragment_inspiration);
		mBadgeView = (BadgeView) findView(rootView, R.id.badge_view_main_fragment);
		tvDidIt = (FitnessTextView) findView(rootView, R.id.tv_main_fragment_did_it);
		tvLetsGo = (FitnessTextView) findView(rootView, R.id.tv_main_fragment_lets_go);
		tvInspiration.setTextColor(Color.BLACK);
		tvInspiration.setFont("titillium_semibold");
        // The inspiration and did-it buttons get black text on their own shape backgrounds.
        Drawable popupBackground = ContextCompat.getDrawable(getActivity(), R.drawable.shape_inspiration_btn);
		tvInspiration.setBackground(popupBackground);
		tvDidIt.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.shape_did_it_btn));
		tvDidIt.setTextColor(Color.BLACK);
        setInspirationGravity();
		// No cell is locked yet; onItemLocked sets the real position.
		mCurrentCellPosition = -1;
		// Only the lets-go ripple gets an explicit white ripple colour; the other two use the
		// default.
		LollipopAndAboveRippleView.on(tvLetsGo).setColor(getResources().getColor(R.color.white_ripple)).create();
		LollipopAndAboveRippleView.on(tvDidIt).create();
		LollipopAndAboveRippleView.on(tvInspiration).create();
		tvLetsGo.setOnClickListener(this);
		tvDidIt.setOnClickListener(this);
		tvInspiration.setOnClickListener(this);
		mScroller.setOnItemLockedListener(this);
		mScroller.setOrientation(LinearLayoutManager.HORIZONTAL);
		mScroller.setOnItemClickListener(this);

		// The scroller is linked to the activity's HorizontalScrollView only when the host is
		// MainActivity.
		if (getActivity() instanceof MainActivity){
			HorizontalScrollView scrollView = ((MainActivity) getActivity()).getScrollView();
			mScroller.setScrollableView(scrollView);
		}

		// Every scroll step marks the activity's live blur as stale; the cast assumes the host is
		// MainActivity.
		mScroller.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				((MainActivity)getActivity()).mLiveBlur.setIsUpdated(false);
			}
		});

		findView(rootView, R.id.tv_main_fragment_lets_go).setOnClickListener(this);
		findView(rootView, R.id.tv_main_fragment_did_it).setOnClickListener(this);

		// Ad views are looked up here, before initAd, which reads them.
		mAdView = (AdView) FitnessUtils.findView(rootView, R.id.mainFragment_ad_view);
		flRemoveAds = (FrameLayout) FitnessUtils.findView(rootView,R.id.fl_main_fragment_remove_ad);
		ivRemoveAds = (ImageView) FitnessUtils.findView(rootView, R.id.iv_main_fragment_remove_ad);
		ivRemoveAds.setImageResource(R.drawable.ic_close_black_36dp);
		flRemoveAds.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.shape_remove_ads_btn));
		flRemoveAds.setVisibility(View.GONE);
		initAd();

		// A plan with more than one level and no stored level (null or negative lastLevelID) sends
		// the user to level selection, with back navigation disabled by the extra. Example: three
		// levels and lastLevelID null opens the selection screen.
		boolean hasLevels = DataManager.sharedInstance().currentWorkoutPlan.levelsArray.size() > 1;
		boolean hasLastLevel = (DataManager.sharedInstance().appSettings.lastLevelID != null && DataManager.sharedInstance().appSettings.lastLevelID > -1);
		if (hasLevels && !hasLastLevel) { // show level selection activity if no level was chosen yet
			Intent intent = new Intent(getActivity(), LevelsSelectionActivity.class);
			intent.putExtra("levelSelectionBackEnabled", false);
			getActivity().startActivity(intent);
		}

		// Arguments run top, left, right, bottom, so the did-it button grows 20dp up, right and
		// down, and not to the left.
		increaseTouchArea((View) tvDidIt.getParent(), tvDidIt, FitnessUtils.dpToPix(20), 0, FitnessUtils.dpToPix(20), FitnessUtils.dpToPix(20));

		// Only this bundle ID gets the rest/power-day panel bound and its first-run popup offered.
		if (FitnessConsts.BUNDLE_ID.equalsIgnoreCase("Run21K")){
			inflateViewForSuperDay(rootView);
			A21KFirstPopup.tryToShow(getActivity());
		}
		initUniqueViews(rootView);

		return rootView;
	}

	/**
	 * Has an empty body, so the calls to it here and in adsCleared change nothing.
	 */
	private void setInspirationGravity() { }

	/**
	 * Binds the workout details, title label and reps button; the reps button's first visibility
	 * depends only on the ad state and is refined later by setRepsButtonContentAnimated.
	 */
	private void initUniqueViews(View v) {
			mDetailsView = (WorkoutDetailsView) findView(v, R.id.detailsView);
			mLabelTextContainer = (LinearLayout) findView(v, R.id.ll_main_fragment_workout_label_container);
			tvReps = (FitnessTextView) findView(v, R.id.tv_main_fragment_reps);
			llRepsButton = (LinearLayout) findView(v, R.id.ll_main_fragment_reps);
			llRepsButton.setVisibility(FitnessUtils.isAdsDisabled() ? View.VISIBLE : View.GONE);
			llRepsCount = (NumberSwitcher) findView(v, R.id.ll_main_fragment_reps_count);
			LollipopAndAboveRippleView.on(llRepsButton).create();
			llRepsButton.setOnClickListener(this);
	}

	/**
	 * Binds the super-day panel and its link button; clearScreen and the rest/stretch screens read
	 * these fields.
	 */
	private void inflateViewForSuperDay(View view) {
			llRestAndPowerDayView = FitnessUtils.findView(view, (R.id.super_day_layout));
			tvSuperDayDescription = (FitnessTextView) FitnessUtils.findView(llRestAndPowerDayView, R.id.tv_super_day_description);
			tvSuperDayTitle = (FitnessTextView) FitnessUtils.findView(llRestAndPowerDayView, R.id.tv_super_day_title);
			ibSuperDayButton = (ImageButton) FitnessUtils.findView(llRestAndPowerDayView, (R.id.ib_super_day_button));
			ibSuperDayButton.setOnClickListener(this);
	}

	/**
	 * Posted to the parent so it runs after layout, when the child's hit rect is known. The rect
	 * is widened by the given pixel amounts and installed as the parent's touch delegate. Example:
	 * if dpToPix(20) gives 40, a hit rect of (100,200,300,260) with paddings 40,0,40,40 becomes
	 * (100,160,340,300). A parent keeps one delegate, so a later call on the same parent replaces
	 * the earlier one.
	 */
	private static void increaseTouchArea(final View parentView, final View childView, final int paddingTop, final int paddingLeft, final int paddingRight, final int paddingBottom) {
		parentView.post(new Runnable() {
			@Override
			public void run() {
				Rect rect = new Rect();
				childView.getHitRect(rect);
				rect.top -= paddingTop;
				rect.left -= paddingLeft;
				rect.right += paddingRight;
				rect.bottom += paddingBottom;
				parentView.setTouchDelegate(new TouchDelegate(rect, childView));
			}
		});
	}

	/**
	 * The parameter shadows the field of the same name. As a side effect, a negative mCurrentLevel
	 * is set to 0.
	 */
	private WorkoutInfo workoutForScrollPosition(int mCurrentCellPosition) {
		if (mCurrentLevel < 0) mCurrentLevel = 0;
		ArrayList<LevelData> levelsArray = DataManager.sharedInstance().currentWorkoutPlan.levelsArray;
		ArrayList<WorkoutInfo> workouts = levelsArray.get(mCurrentLevel).workoutsArray;
		// Adapter positions are shifted by one when the list starts with the previous-level cell.
		// Example: on level 1, position 3 maps to workout index 2.
		mCurrentCellPosition = hasPrevLevel()?mCurrentCellPosition-1:mCurrentCellPosition;
		// Any position outside the level's workoutsArray, such as the previous-level cell at
		// position 0 (index -1), yields null.
		if (mCurrentCellPosition >= 0 && mCurrentCellPosition < workouts.size()) {
			return workouts.get(mCurrentCellPosition);
		}
		return null;
	}

	/**
	 * Power and rest days show fixed strings; other workouts show the total count followed by the
	 * workout type with an "s". Example: time 50 and type "Pushup" give "50 Pushups".
	 */
	private void setPageTitle(WorkoutInfo wi, int time) {

		int week = wi.weekNumber;
		int day = wi.dayNumber;
		String value;
		if (isWorkoutIsPowerDay(wi)) {
			value = getResources().getString(R.string.stretch_power_day);
		} else if (isWorkoutIsRest(wi)) {
			value = getResources().getString(R.string.rest_day);
		} else {
			value = time + " " + wi.workoutType + "s"; // pluralize the workout type
		}

		FitnessTextView first = (FitnessTextView) mLabelTextContainer.getChildAt(0);
		first.setFont("titillium_light");
		FitnessTextView second = (FitnessTextView) mLabelTextContainer.getChildAt(1);
		second.setFont("titillium_bold");
		// Super days get the compact prefix, so week 2 day 3 reads "W2-D3 / ". Other workouts
		// spell out the localized week and day words.
		String prefix = isWorkoutRestOrPowerDay(wi) ?
				"W" + week + "-D" + day + " / " :
				getString(R.string.week) + " " + week + " - " + getString(R.string.day) + " " + day + " / ";
		first.setText(prefix);
		second.setText(value);
	}


	// All actions from screen ===============================================

	private void letsGo() {

		// Nothing happens when the locked cell is a label cell rather than a workout.
		if (workoutForScrollPosition(mCurrentCellPosition) == null) {
			return;
		}

		// For this bundle, a rest or power day has no workout screen. Tapping records it as done
		// today, and the did-it button, relabeled Clear, becomes visible.
		if ("Run21K".equalsIgnoreCase(FitnessConsts.BUNDLE_ID) && workoutForScrollPosition(mCurrentCellPosition) != null && isWorkoutRestOrPowerDay(workoutForScrollPosition(mCurrentCellPosition))) {
			saveFromDidIt((WorkoutInfo) mAdapter.getItem(mCurrentCellPosition), new Date());
			tvDidIt.setVisibility(View.VISIBLE);
		} else {
			// All touches on the window are blocked before the launch; blockTouchesIfNeeded in
			// onResume is what clears this flag again.
			getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			// The start time is stored before the workout activity is started.
			DataManager.sharedInstance().setWorkoutStartDate(System.currentTimeMillis());
			goToWorkoutScreen();

			if (mDialogMotivate != null && mDialogMotivate.isShowing()) {
				mDialogMotivate.hide();
			}
			// Passing null with show false hides any open dialog and empties the dialog slot.
			handleDialogState(null, false);
			mAdHelper.initAd(mAdView, flRemoveAds);
		}

	}

	/**
	 * Opens the link string with ACTION_VIEW, so any app that handles it may show it.
	 */
	public void onStretchingYoutubeClick() {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.stretching_routines_youtube_link)));
		startActivity(i);
	}

	/**
	 * If the platform asks for a rationale, a popup with only an OK button explains the location
	 * request first. Either way the permission result, granted or denied, leads to
	 * goToWorkoutScreen through LocationPermissionRequestListener.
	 */
	private void checkPermissionAndGoToWorkoutScreen() {
		// Check if we need to show rational and then go to workoutScreen else, just go to workout screen.
		if (PermissionsManager.getInstance(getActivity()).shouldShowRationalForLocation()) {
			FitnessUtils.showPopup(getActivity(), FitnessUtils.getResources().getString(R.string.permission_location_dialog_title), FitnessUtils.getResources().getString(R.string.permission_location_dialog_description),
					FitnessUtils.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							PermissionsManager.getInstance(getActivity()).askForLocation(new LocationPermissionRequestListener());
						}
					}).hideCancelButton();
		} else {
			PermissionsManager.getInstance(getActivity()).askForLocation(new LocationPermissionRequestListener());
		}
	}

	/**
	 * Launches the workout activity first, then hides the main screen with animation.
	 */
	private void goToWorkoutScreen() {
		startWorkoutActivity(true);
		removeViewsAndAddBlur(true);
	}

	/**
	 * Logs the host state to the crash log at each step. It shows the blur, slides the toolbar up
	 * by its height and the content down by the screen height minus that height, and then sets
	 * both to alpha 0. Example: a 1920px screen and a 168px toolbar move the content 1752px.
	 * Non-animated calls use duration 0.
	 */
	private void removeViewsAndAddBlur(boolean animated) {
		Crashlytics.log(android.util.Log.INFO, "removeViewsAndAddBlur", "animated ? " + animated);
		Crashlytics.log(android.util.Log.INFO, "removeViewsAndAddBlur", "getActivity() == null ?  " + (getActivity() == null));
		Crashlytics.log(android.util.Log.INFO, "removeViewsAndAddBlur", "getActivity() == instance of MainActivity ? " + (getActivity() instanceof MainActivity));

		LiveBlurHandler liveBlurHandler = ((MainActivity)getActivity()).getBlurHandler();
		Crashlytics.log(android.util.Log.INFO, "removeViewsAndAddBlur", "liveBlurHandler == null ?  " + (liveBlurHandler == null));
		if (liveBlurHandler != null){
			liveBlurHandler.doAction(animated ? LiveBlurHandler.DO_SHOW_BLUR : LiveBlurHandler.DO_SHOW_BLUR_WITHOUT_ANIMATION);
		}
		final Toolbar toolbar = ((MainActivity)getActivity()).getActionBarToolbar();
		Crashlytics.log(android.util.Log.INFO, "removeViewsAndAddBlur", "toolbar == null ?  " + (toolbar == null));
		final FrameLayout content = (FrameLayout) getActivity().findViewById(R.id.container);

		// The blur is already requested before this check, so a missing toolbar or container
		// leaves the blur on and the views unmoved.
		if (toolbar == null || content == null) return;
		Crashlytics.log(android.util.Log.INFO, "removeViewsAndAddBlur", "toolbar.getLayoutParams() == null ? " + (toolbar.getLayoutParams() == null));
		int toolbarHeight = toolbar.getLayoutParams().height;
		Crashlytics.log(android.util.Log.INFO, "removeViewsAndAddBlur", "toolbar.height == " + toolbar.getLayoutParams().height);
		toolbar.animate().translationY(-toolbarHeight).setDuration(animated ? 500 : 0).setListener(new BaseAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				toolbar.setAlpha(0);
			}

		}).start();
		int contentHeight = AppearanceManager.sharedInstance().getRealScreenSize()[1] - toolbarHeight;
		content.animate().translationY(contentHeight).setDuration(animated ? 500 : 0).setListener(new BaseAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				content.setAlpha(0);
			}
		}).start();
	}

	/**
	 * Alpha 0 serves as the marker left by removeViewsAndAddBlur. Only views carrying it are slid
	 * back to translation 0, and their alpha is restored as the animation starts.
	 */
	private void animateScreenBackInIfNeeded() {
		final Toolbar toolbar = ((MainActivity)getActivity()).getActionBarToolbar();
		if (toolbar.getAlpha() == 0){
			toolbar.animate().translationY(0).setDuration(500).setListener(new BaseAnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					toolbar.setAlpha(1);
				}
			});
		}
		final FrameLayout content = (FrameLayout) getActivity().findViewById(R.id.container);
		if (content.getAlpha() == 0){
			content.animate().translationY(0).setDuration(500).setListener(new BaseAnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					content.setAlpha(1);
				}
			});
		}
	}

	/**
	 * Resolves the locked workout again, passes its ID under the activity's extra key with
	 * CLEAR_TOP, and uses a slide-from-top enter animation or none. The stored currentWorkoutID is
	 * what onResume reselects on return.
	 */
	private void startWorkoutActivity(boolean animated) {

        if (workoutForScrollPosition(mCurrentCellPosition) == null) {
            return;
        }

        int workoutID = workoutForScrollPosition(mCurrentCellPosition).workoutID;
        Intent intent = new Intent(getActivity(), WorkoutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extraKeyWorkoutActivity", workoutID);
		ActivityOptions options = ActivityOptions.makeCustomAnimation(getActivity(), animated ? R.anim.enter_anim_slide_from_top : 0,0);
        getActivity().startActivity(intent,options.toBundle());

		DataManager.sharedInstance().appSettings.currentWorkoutID = workoutID;

		((MainActivity)getActivity()).registerNavigationBarRemovalListener();
	}

	/**
	 * Both outcomes continue to the workout screen; only the platform dialog differs.
	 */
	private class LocationPermissionRequestListener extends OnPermissionsRequestListener{

		@Override
		public void onGotPermissions() {
			MainFragment.this.goToWorkoutScreen();
		}

		@Override
		public void onPermissionDenied() {
			MainFragment.this.goToWorkoutScreen();
		}
	}

	/**
	 * Holds at most one dialog. The previous one is hidden, the new one is stored even when not
	 * shown, and it is shown only if requested while the fragment is resumed, so a show call made
	 * in the background does nothing.
	 */
	private void handleDialogState(BaseDialog dialog, boolean show){
		if (mBaseDialog != null && mBaseDialog.isShowing()){
			mBaseDialog.hide();
		}

		mBaseDialog = dialog;
		if (show && isResumed()){
			mBaseDialog.show();
		}
	}

	/**
	 * For this bundle's rest and power days the button acts as Clear: it deletes the stored
	 * completion and redraws the panel. For other workouts it asks for the completion date.
	 */
	private void didIt() {

		if ("Run21K".equalsIgnoreCase(FitnessConsts.BUNDLE_ID) && workoutForScrollPosition(mCurrentCellPosition) != null && isWorkoutRestOrPowerDay(workoutForScrollPosition(mCurrentCellPosition))) {
			WorkoutInfo currentWorkout = workoutForScrollPosition(mCurrentCellPosition);
			HistoryData historyData = DataManager.sharedInstance().getHistoryDataForWorkoutID(currentWorkout.workoutID);
			if (historyData != null) {
				DataManager.sharedInstance().removeHistoryData(historyData);
			}

			if (isWorkoutIsRest(currentWorkout)) {
				showRestDayDetailsScreen();
			} else if (isWorkoutIsPowerDay(currentWorkout)) {
				showStretchDayDetailsScreen();
			}

			// Rebinds the cells so the completion circle of the cleared day empties.
			mAdapter.notifyDataSetChanged();
		} else {
			// The picker opens on today's date; Calendar months are zero-based, as
			// DatePickerDialog expects.
			Calendar calendar = Calendar.getInstance();
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int month = calendar.get(Calendar.MONTH);
			int year = calendar.get(Calendar.YEAR);
			MyDatePickerDialog datePickerDialog = new MyDatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// The new Calendar keeps the current time of day; only year, month and day
					// come from the picker.
					Calendar c = Calendar.getInstance();
					c.set(Calendar.YEAR, year);
					c.set(Calendar.MONTH, monthOfYear);
					c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					saveFromDidIt((WorkoutInfo) mAdapter.getItem(mCurrentCellPosition), c.getTime());
					mAdapter.notifyDataSetChanged();
				}
			}, year, month, day);
			datePickerDialog.setCanceledOnTouchOutside(true);
			// Dates after the current moment cannot be chosen.
			datePickerDialog.setMaxDate(calendar.getTimeInMillis());

			datePickerDialog.show();
		}
	}

    // Listeners --------------------------------------------------------------------------------------

	@Override
	public void onItemClick(View v, int position) {
		// The adapter is null before the first showLevel.
		if (mAdapter == null) return;

		if (position != mAdapter.getCurrentPosition()) { // only the locked item reacts to clicks
			return;
		}

		// Label cells are told apart by their displayed text, matched case-insensitively against
		// the adapter's label constants.
		if (mAdapter.getItem(position) instanceof WorkoutInfo) {
			letsGo();
		} else {
			String item = String.valueOf(mAdapter.getItem(position));
			if (item.equalsIgnoreCase(MainScrollerAdapter.NEXT_LEVEL)) {
				showOtherLevel(true);
			} else if (item.equalsIgnoreCase(MainScrollerAdapter.PREV_LEVEL)) {
				showOtherLevel(false);
			} else if (item.equalsIgnoreCase(MainScrollerAdapter.GO_PRO)) {
				if (FitnessUtils.isNetworkAvailable()) {
					IAManager.getInstance().makePurchase(getActivity(), FitnessConsts.REMOVE_ADS_PURCHASE_KEY, new LocalIACallback());
				}else{
					FitnessUtils.showNoInternetAlert(getActivity());
				}
			}
		}
    }

	/**
	 * Delegates to DataManager, while the two checks below compare workoutType strings
	 * case-insensitively.
	 */
	private boolean isWorkoutRestOrPowerDay(WorkoutInfo workoutInfo) {
		return DataManager.sharedInstance().isSuperDayForWorkout(workoutInfo);
	}

	private boolean isWorkoutIsRest(WorkoutInfo workoutInfo) {
		return workoutInfo.workoutType.equalsIgnoreCase("Rest");
	}

	private boolean isWorkoutIsPowerDay(WorkoutInfo workoutInfo) {
		return workoutInfo.workoutType.equalsIgnoreCase("Walk+Streatch");
	}

	/**
	 * Steps from the stored lastLevelID, which showLevel keeps equal to mCurrentLevel, so on level
	 * 1 the next cell leads to level 2. The first active activity of the target level's first
	 * workout is read even when the dialog is not shown, so that list must not be empty.
	 * lastWorkoutID 0 makes showLevel select the first workout cell unless a workout has ID 0.
	 */
	private void showOtherLevel(boolean isNext) {

		int currentLevelID = DataManager.sharedInstance().appSettings.lastLevelID;
		int levelID = currentLevelID + (isNext ? 1 : -1);
		DataManager.sharedInstance().appSettings.currentLevelID = levelID;
		LevelData l = DataManager.sharedInstance().currentWorkoutPlan.levelsArray.get(levelID);
		WorkoutInfo wi = l.workoutsArray.get(0);
		ArrayList<ActivityData> activeActivitiesArray = DataManager.sharedInstance().activeActivitiesFromActivityArray(wi.activitiesArray);
		ActivityData activity = activeActivitiesArray.get(0);
		if (FitnessUtils.getBundleId().equals("PushupsPro")){
			DialogHowTo howToDialog = FitnessUtils.getHowToDialog(
					getActivity(),
					wi,
					activity
			);
			handleDialogState(howToDialog, true);
		}
		showLevel(levelID, 0, true);
	}

	/**
	 * The container is emptied and the adapter redrawn before the new cell's panel is built, so
	 * panels never stack.
	 */
	@Override
	public void onItemLocked(View v, int position, boolean shouldAnimate) {

		mSpecialScreensContainer.removeAllViews();
		mCurrentCellPosition = position;
		mAdapter.setCurrentLockedPosition(position, shouldAnimate);

		Object item = mAdapter.getItem(position);
		// Rest and stretch days take their own panels; everything else goes through
		// loadWorkoutScreen, which fills the details and badge.
		if (item instanceof WorkoutInfo) {
			if (isWorkoutIsPowerDay((WorkoutInfo)item)) {
				showStretchDayDetailsScreen();
				setPageTitle((WorkoutInfo) item, 0);
			} else if (isWorkoutIsRest((WorkoutInfo)item)){
				showRestDayDetailsScreen();
				setPageTitle((WorkoutInfo) item, 0);
			} else { // Regular workout
				showWorkoutDetailsScreen();
				loadWorkoutScreen((WorkoutInfo) item);
			}
			DataManager.sharedInstance().appSettings.currentWorkoutID = ((WorkoutInfo) item).workoutID;

		} else {
			// Clear the screen from workout components for empty cells
			clearScreen();

			String s = String.valueOf(item);
			if (s.equalsIgnoreCase(MainScrollerAdapter.PREV_LEVEL)) {
				showChangeLevelScreen(false);
			} else if (s.equalsIgnoreCase(MainScrollerAdapter.NEXT_LEVEL)) {
				showChangeLevelScreen(true);
			} else if (s.equalsIgnoreCase(MainScrollerAdapter.GO_PRO)) {
				showUpdateScreen();
			} else if (s.equalsIgnoreCase(MainScrollerAdapter.FINISH_LINE)) {
				showFinishLineScreen();
			} else if (s.equalsIgnoreCase(MainScrollerAdapter.STAY_FIT)) {
				showStayFitScreen();
			}

			// For label cells the stored value is 1 at position 0, or else the adapter position of
			// the last workout cell. Example: [PREV, w1..w5, NEXT] locked on NEXT stores 5, which
			// onResume then looks up as a workout ID.
			if (mCurrentCellPosition == 0) {
				DataManager.sharedInstance().appSettings.currentWorkoutID = 1;
			} else {
				DataManager.sharedInstance().appSettings.currentWorkoutID = mAdapter.getLastWorkoutPosition();
			}
		}
	}

	/**
	 * The target level is mCurrentLevel plus or minus one; the cell only exists when that level
	 * does. The icon resource is named after the level's difficulty name, except for one bundle ID
	 * that uses a fixed name. A lookup result of 0 means no such drawable, and the icon is hidden.
	 */
	private void showChangeLevelScreen(final boolean isNext) {
		final View container = LayoutInflater.from(getActivity()).inflate(R.layout.view_change_level, null);

		FitnessTextView topLabel = (FitnessTextView) FitnessUtils.findView(container,R.id.tv_change_level_top_label);
		FitnessTextView bottomLabel = (FitnessTextView) FitnessUtils.findView(container, R.id.tv_change_level_bottom_label);
		FitnessTextView go = (FitnessTextView) FitnessUtils.findView(container, R.id.tv_change_level_go);
		ImageView icon = (ImageView) FitnessUtils.findView(container, R.id.iv_change_level_icon);

		LevelData level = DataManager.sharedInstance().currentWorkoutPlan.levelsArray.get(mCurrentLevel + (isNext ? 1 : -1));
        String iconName;
        if (FitnessConsts.BUNDLE_ID.equalsIgnoreCase("PullupsPro")){
            iconName = "next_level_pullups";
        }else {
            iconName = "next_level_" + level.levelDifficultyName;
        }
		int imageResource = AppearanceManager.sharedInstance().getDrawableResourceIdFromName(iconName);
		if (imageResource != 0) {
			icon.setVisibility(View.VISIBLE);
			icon.setBackgroundResource(imageResource);
		} else {
			icon.setVisibility(View.GONE);
		}

		topLabel.setText(level.levelDifficultyName);
		bottomLabel.setText(level.levelName);


		// The go button runs the same level switch as tapping the level cell itself.
		go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showOtherLevel(isNext);
			}
		});
		mSpecialScreensContainer.addView(container);

		((MainActivity)getActivity()).refreshSideMenu(DataManager.sharedInstance().appSettings.lastLevelID);
	}

	/**
	 * Each special screen is a ready-made view added to the container that onItemLocked just
	 * emptied.
	 */
	private void showStayFitScreen() {
		View stayFitView = StayFitView.setupView(getActivity());
		mSpecialScreensContainer.addView(stayFitView);
	}

	private void showFinishLineScreen() {
		View certificateView = CertificateView.get(getActivity());
		mSpecialScreensContainer.addView(certificateView);
	}

	/**
	 * The upgrade view's button runs the same network-checked purchase as the remove-ads button.
	 */
	private void showUpdateScreen() {
		View goProView = GoProView.get(getActivity(), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (FitnessUtils.isNetworkAvailable()) {
					IAManager.getInstance().makePurchase(getActivity(), FitnessConsts.REMOVE_ADS_PURCHASE_KEY, new LocalIACallback());
				}else{
					FitnessUtils.showNoInternetAlert(getActivity());
				}
			}
		});
		mSpecialScreensContainer.addView(goProView);
	}

	/**
	 * Needs the super-day views bound, so it only suits this bundle's rest days. Lets-go is
	 * relabeled Did It and did-it becomes Clear, shown only once the day is completed.
	 */
	private void showRestDayDetailsScreen() {
        llRestAndPowerDayView.setVisibility(View.VISIBLE);
		tvLetsGo.setVisibility(View.VISIBLE);
        tvLetsGo.setText(getString(R.string.did_it));
        tvDidIt.setText(getString(R.string.clear));
        tvSuperDayDescription.setText(getString(R.string.rest_day_description));
        tvSuperDayTitle.setVisibility(View.VISIBLE);
		tvSuperDayTitle.setText(getText(R.string.today_is_a_rest_day));
        ibSuperDayButton.setVisibility(View.GONE);
        handleInspirationButtonVisibility();
        mDetailsView.setVisibility(View.GONE);
        mBadgeView.setVisibility(View.GONE);
        handleDidItBtnVisibility();
	}

    /**
     * Same as the rest-day panel, except that the title is hidden and the link button is shown.
     */
    private void showStretchDayDetailsScreen() {
        llRestAndPowerDayView.setVisibility(View.VISIBLE);
		tvLetsGo.setVisibility(View.VISIBLE);
        tvLetsGo.setText(getString(R.string.did_it));
        tvDidIt.setText(getString(R.string.clear));
        tvSuperDayDescription.setText(getResources().getString(R.string.stretch_power_day_description));
        tvSuperDayTitle.setVisibility(View.GONE);
        ibSuperDayButton.setVisibility(View.VISIBLE);
        handleInspirationButtonVisibility();
        mDetailsView.setVisibility(View.GONE);
        mBadgeView.setVisibility(View.GONE);
        handleDidItBtnVisibility();
    }

    /**
     * The super-day panel is hidden only if it was bound; both buttons are given their regular
     * labels.
     */
    private void showWorkoutDetailsScreen() {
        if (llRestAndPowerDayView != null) {
            llRestAndPowerDayView.setVisibility(View.GONE);
        }
        tvDidIt.setVisibility(View.VISIBLE);
        tvDidIt.setText(getString(R.string.did_it));
        handleInspirationButtonVisibility();
		tvLetsGo.setVisibility(View.VISIBLE);
        tvLetsGo.setText(getString(R.string.lets_go));
        mDetailsView.setVisibility(View.VISIBLE);
        mBadgeView.setVisibility(View.VISIBLE);
    }

	/**
	 * Hides every workout control and blanks both title labels, reapplying their fonts; the
	 * super-day panel is hidden only for the bundle that binds it.
	 */
	private void clearScreen() {
		tvInspiration.setVisibility(View.GONE);
		tvDidIt.setVisibility(View.GONE);
		tvLetsGo.setVisibility(View.GONE);
		mDetailsView.setVisibility(View.GONE);

		FitnessTextView first = (FitnessTextView) mLabelTextContainer.getChildAt(0);
		first.setFont("titillium_light");
		FitnessTextView second = (FitnessTextView) mLabelTextContainer.getChildAt(1);
		second.setFont("titillium_bold");

		first.setText("");
		second.setText("");

		mBadgeView.setVisibility(View.GONE);

		if ("Run21K".equalsIgnoreCase(FitnessConsts.BUNDLE_ID)) {
			llRestAndPowerDayView.setVisibility(View.GONE);
		}
	}

	/**
	 * Needs the locked cell to be a workout, since the result of workoutForScrollPosition is
	 * dereferenced without a check.
	 */
	private void handleDidItBtnVisibility() {
		boolean completed = DataManager.sharedInstance().isCompletedByWorkoutID(workoutForScrollPosition(mCurrentCellPosition).workoutID);
		if (!completed) {
			tvDidIt.setVisibility(View.GONE);
		} else {
			tvDidIt.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The inspiration button shows only on day-1 workouts, with its touch area grown 20dp on every
	 * side; for a label cell its visibility is left as it was.
	 */
	private void handleInspirationButtonVisibility() {
		boolean visible = false;

		Object o = mAdapter.getItem(mCurrentCellPosition);
		if (o instanceof WorkoutInfo) {
			visible = ((WorkoutInfo) o).dayNumber == 1;
			tvInspiration.setVisibility(visible ? View.VISIBLE : View.GONE);
			increaseTouchArea((View)tvInspiration.getParent(), tvInspiration, FitnessUtils.dpToPix(20), FitnessUtils.dpToPix(20), FitnessUtils.dpToPix(20), FitnessUtils.dpToPix(20));
		}

	}

	/**
	 * The badge reacts to taps only when the workout is completed; otherwise its listener is
	 * removed.
	 */
	private void setBadgeClickable(WorkoutInfo wi) {
		boolean isComplete = DataManager.sharedInstance().isCompletedByWorkoutID(wi.workoutID);
		mBadgeView.setVisualContentForWorkout(wi, isComplete, AppearanceManager.BadgeSize.BadgeSizeMedium, true);
		mBadgeView.setOnClickListener(isComplete ? badgeClickListener : null);
	}

    /**
     * Opens a badge dialog for the locked workout's stored history record and this app's club
     * info.
     */
    private View.OnClickListener badgeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Object o = mAdapter.getItem(mCurrentCellPosition);
            if (o instanceof WorkoutInfo) {
                WorkoutInfo wi = (WorkoutInfo) o;
                FitnessClubAppInfo app = DataManager.sharedInstance().getFitnessClubAppInfoForThisApp();
                HistoryData historyData = DataManager.sharedInstance().getHistoryDataForWorkoutID(wi.workoutID);
				BadgeViewDialog badgeDialog = new BadgeViewDialog(
						getActivity(),
						historyData,
						app
				);
				handleDialogState(badgeDialog, true);
            }
        }
    };

    /**
     * Regular workouts get a title total summed from the value of their active activities only.
     * Example: values 10, 15 and 20 with the middle one inactive give 30.
     */
    private void loadWorkoutScreen(WorkoutInfo wi) {

		if (isWorkoutRestOrPowerDay(wi)) {
			if (isWorkoutIsPowerDay(wi)) {
				showStretchDayDetailsScreen();
				setPageTitle(wi, 0);
			} else if (isWorkoutIsRest(wi)) {
				showRestDayDetailsScreen();
				setPageTitle(wi, 0);
			}
		} else {
			int sumOfActivities = 0;
			for (ActivityData ad : wi.activitiesArray) {
				if (DataManager.sharedInstance().isActiveActivity(ad)) {
					sumOfActivities += ad.value;
				}
			}
			setPageTitle(wi, sumOfActivities);
			mDetailsView.loadNewWorkout(wi, false);
			setBadgeClickable(wi);
		}
	}

	// Lifecycle --------------------------------------------------------------------------------------

    @Override
    public void onResume() {

		// Runs before super.onResume so a pending touch block is settled first.
		blockTouchesIfNeeded();

		super.onResume();

		animateScreenBackInIfNeeded();

        // Every resume rebuilds the list for the stored level and reselects the stored workout
        // without animation.
        int workoutID = DataManager.sharedInstance().appSettings.currentWorkoutID;
        showLevel(DataManager.sharedInstance().appSettings.currentLevelID, workoutID, false);

		setRepsButtonContentAnimated(false,false);
		mAdView.resume();
    }

	/**
	 * A preference flag written elsewhere marks a running end-of-workout screen. When it is set
	 * and the fragment was recreated from saved state, touches stay blocked. When it is set on a
	 * fresh fragment, the flag is reset and touches are unblocked. When it is unset, touches are
	 * unblocked, which also lifts the block letsGo set.
	 */
	private void blockTouchesIfNeeded() {
		boolean endWorkoutActivityRunning = FitnessUtils.getSharedPreferences().getBoolean("end.workout.activity.is.running", false);
		if (endWorkoutActivityRunning){
			if (wasRestored) getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			else {
				FitnessUtils.writeToPreference("end.workout.activity.is.running", false);
				getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			}
		} else getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	@Override
	public void onPause() {
		super.onPause();
		mAdView.pause();
	}

	// Actions --------------------------------------------------------------------------------------

	@Override
	public void onClick(View v) {

		// The reps button opens the history screen through the activity's drawer animation; the
		// super-day button id exists only when that panel was bound.
		int id = v.getId();
		switch (id) {

			case R.id.tv_main_fragment_lets_go:
				letsGo();
				break;
			case R.id.tv_main_fragment_did_it:
				didIt();
				break;
			case R.id.tv_main_fragment_inspiration:
				onInspirationClick(v);
				break;
			case R.id.ll_main_fragment_reps:
				((MainActivity)getActivity()).navigateToFragmentWithDrawerAnimation(getString(R.string.title_history));
				break;
			case R.id.ib_super_day_button:
				onStretchingYoutubeClick();
				break;
			default:
				break;
		}
	}

	/**
	 * After showing the popup, FLAG_NOT_FOCUSABLE is cleared from its window so it can take focus.
	 */
	public void onInspirationClick(View v) {
		if (mAdapter.getItem(mCurrentCellPosition) instanceof WorkoutInfo) {
			mDialogMotivate = FitnessUtils.getMotivationPopup(
					getActivity(),
					(WorkoutInfo) mAdapter.getItem(mCurrentCellPosition)
			);
			mDialogMotivate.show();
			mDialogMotivate.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
	}

	/**
	 * Out-of-range level IDs are ignored and leave the current list in place. The list order is:
	 * previous-level cell, workouts, upgrade, next level, finish line, stay fit. Example: level 1
	 * of 3, not premium, paid plan, 7 unlocked workouts gives [PREV, w0..w6, GO_PRO, NEXT].
	 */
	private void showLevel(int levelID, int lastWorkoutID, boolean shouldAnimate) {
		if (levelID >= DataManager.sharedInstance().currentWorkoutPlan.levelsArray.size() || levelID < 0) {
			return;
		}
		mCurrentLevel = levelID;
		// CREATE ARRAY OF OBJECTS
		ArrayList<Object> arr = new ArrayList<>();

		if (hasPrevLevel()) {
			arr.add(MainScrollerAdapter.PREV_LEVEL);
		}

		if (FitnessPremiumHelper.isPremium()) {
			for (WorkoutInfo w : DataManager.sharedInstance().currentWorkoutPlan.levelsArray.get(levelID).workoutsArray) {
				arr.add(w);
			}
		} else {
			// Non-premium users get only the first N workouts, and that count must not exceed the
			// level's workoutsArray size.
			int size = FitnessPremiumHelper.getLockedSizeForBundleID(FitnessUtils.getBundleId());
			for (int i = 0; i < size; i++) {
				WorkoutInfo workoutInfo = DataManager.sharedInstance().currentWorkoutPlan.levelsArray.get(levelID).workoutsArray.get(i);
				arr.add(workoutInfo);
			}
		}

		if (hasUpgradeScreen()) {
			arr.add(MainScrollerAdapter.GO_PRO);
		}

		if (hasNextLevel()) {
			arr.add(MainScrollerAdapter.NEXT_LEVEL);
		}

		if (hasFinishLine()) {
			arr.add(MainScrollerAdapter.FINISH_LINE);
		}

		if (hasStayFit()) {
			arr.add(MainScrollerAdapter.STAY_FIT);
		}

		setTitleForLevel(levelID);

		mAdapter = new MainScrollerAdapter(getActivity(), arr);
		// Defaults to the first workout cell, then moves to the cell whose workout ID matches
		// lastWorkoutID, if any.
		int index = hasPrevLevel() ? 1 : 0;

		for (int i = 0; i < arr.size(); i++) {
			if (arr.get(i) instanceof WorkoutInfo) {
				if (((WorkoutInfo)arr.get(i)).workoutID == lastWorkoutID) {
					index = i;
					Log.i("Index = " + index);
					break;
				}
			}
		}
		mScroller.setAdapter(mAdapter);
		mScroller.setSelection(index);

		// This saves position of last active level
		DataManager.sharedInstance().appSettings.lastLevelID = mCurrentLevel;

		// The side menu is refreshed one second later, and only if the fragment still has an
		// activity by then.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null){
					((MainActivity)getActivity()).refreshSideMenu(mCurrentLevel);
				}
			}
		}, 1000);

	}

	/**
	 * Bound to the looper of the thread that constructs the fragment; used only for the delayed
	 * side-menu refresh.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * Both checks read mCurrentLevel, so showLevel sets it before building the list.
	 */
	private boolean hasNextLevel() {
		return mCurrentLevel + 1 < DataManager.sharedInstance().currentWorkoutPlan.levelsArray.size();
	}

	private boolean hasPrevLevel() {
		return mCurrentLevel - 1 >= 0;
	}

	/**
	 * These two are exact complements, so each list gets either the upgrade cell or the
	 * finish-line cell, never both.
	 */
	private boolean hasUpgradeScreen() {
		return !DataManager.sharedInstance().currentWorkoutPlan.isFree && !FitnessPremiumHelper.isPremium();
	}

	private boolean hasFinishLine() {
		return DataManager.sharedInstance().currentWorkoutPlan.isFree || FitnessPremiumHelper.isPremium();
	}

	/**
	 * With the condition ANDed with false, the inner branch never runs, so this returns false for
	 * every bundle.
	 */
	private boolean hasStayFit() {
		boolean isPreviewBonusPage = !FitnessConsts.BUNDLE_ID.equalsIgnoreCase("Run21K");
		// the stay fit page is currently disabled
		if (isPreviewBonusPage & false) {
			return !hasNextLevel() && (FitnessPremiumHelper.isPremium() || FitnessConsts.kIsFree);
		}
		return false;
	}

	/**
	 * The plan name is used for single-level plans; otherwise the level name is. Both are
	 * upper-cased, and the title is set only while attached.
	 */
	private void setTitleForLevel(int levelID) {
		String title = DataManager.sharedInstance().currentWorkoutPlan.workoutPlanName.toUpperCase();
		if (DataManager.sharedInstance().currentWorkoutPlan.levelsArray.size() > 1) {
			LevelData currentLevel = DataManager.sharedInstance().currentWorkoutPlan.levelsArray.get(levelID);
			title = currentLevel.levelName.toUpperCase();
		}

		if (getActivity() != null){
			getActivity().setTitle(title);
		}
	}

	/**
	 * Null input and super days that are already completed are skipped. A regular workout is saved
	 * again each time, with the chosen date.
	 */
	private void saveFromDidIt(WorkoutInfo wi, Date date) {

		if (wi == null ||
				(DataManager.sharedInstance().isSuperDayForWorkout(wi) && DataManager.sharedInstance().isCompletedByWorkoutID(wi.workoutID))) { // Already completed
			return;
		}

		HistoryData curHistory = new HistoryData(wi, null, date);
		DataManager.sharedInstance().saveHistoryData(curHistory);
		// Stores the completed workout's own level and ID, then writes the settings to storage
		// before the cells are redrawn.
		DataManager.sharedInstance().appSettings.lastLevelID = wi.workoutLevelID;
		DataManager.sharedInstance().appSettings.lastWorkoutID = curHistory.workoutID;
		DataManager.sharedInstance().saveSettingsToArchive();
		mAdapter.notifyDataSetChanged();

		if (DataManager.sharedInstance().isSuperDayForWorkout(wi)) {
			// Nothing to do here
		} else {
			onWorkoutFinished(wi);
		}

	}

	/**
	 * Refreshes the details and the badge as completed, refreshes the side menu for the workout's
	 * level, and animates the reps counter with sound.
	 */
	private void onWorkoutFinished(WorkoutInfo wi) {
		mDetailsView.loadNewWorkout(wi, false);
		mBadgeView.setVisualContentForWorkout(wi, true, AppearanceManager.BadgeSize.BadgeSizeMedium);
		setBadgeClickable(wi);
		((MainActivity)getActivity()).refreshSideMenu(DataManager.sharedInstance().getLevelByWorkout(wi).levelID);
		setRepsButtonContentAnimated(true, true);
	}

	/**
	 * Hidden when the history rep total is 0; otherwise shown only while ads are disabled. The
	 * label and number are updated in both cases, and the counter sound plays only with ads
	 * disabled and playSound set.
	 */
	private void setRepsButtonContentAnimated(boolean animated, boolean playSound) {
		boolean hasHistory = DataManager.sharedInstance().getRepsInHistoryArray(DataManager.sharedInstance().getHistoryArray()) != 0;
		if (!hasHistory) {
			llRepsButton.setVisibility(View.GONE);
		} else {
			llRepsButton.setVisibility(FitnessUtils.isAdsDisabled() ? View.VISIBLE : View.GONE);
			increaseTouchArea((View)llRepsButton.getParent(), llRepsButton, FitnessUtils.dpToPix(20), FitnessUtils.dpToPix(20), FitnessUtils.dpToPix(20), FitnessUtils.dpToPix(20));
		}

		tvReps.setText(getTextForRepsButton());
		// play the counter sound and switch the number of reps
		if (FitnessUtils.isAdsDisabled() && playSound){
			SoundManager.sharedInstance().playIncrementCounterSound();
		}
		llRepsCount.switchNumber(numberForRepsButtonCounter(), animated);
	}

	/* Returns only the text */
	private String getTextForRepsButton() {
		// Negative totals count as 0 here, so only exactly 1 gives the singular form. Example: 1
		// turns "PUSHUPS" into "PUSHUP".
		int repNumber = DataManager.sharedInstance().getRepsInHistoryArray(DataManager.sharedInstance().getHistoryArray());
		repNumber = repNumber < 0 ? 0 : repNumber;
		String repText = getTextForCurrentWorkoutPlanActivityTypePlural(repNumber != 1);
		return repText;
	}

	/* Returns only the number */
	private String numberForRepsButtonCounter() {
		// Unlike the label, the number is not clamped, so a negative total is shown as it is.
		int repNumber = DataManager.sharedInstance().getRepsInHistoryArray(DataManager.sharedInstance().getHistoryArray());
		return String.valueOf(repNumber);
	}

	/**
	 * The singular form drops the last character, so the plan's activity type must be non-empty
	 * and carry a one-letter plural suffix.
	 */
	private String getTextForCurrentWorkoutPlanActivityTypePlural(boolean isPlural) {
		String workoutActivityType = DataManager.sharedInstance().currentWorkoutPlan.workoutActivityType.toUpperCase();
		if (!isPlural) {
			workoutActivityType = workoutActivityType.substring(0, workoutActivityType.length() - 1);
		}
		return workoutActivityType;
	}

	/**
	 * Called by the progress view when an exercise row is pressed; the how-to dialog goes through
	 * the single dialog slot.
	 */
	@Override
	public void didPressedOnExerciseRowWithActivity(ActivityData activity, WorkoutInfo parentWorkout) {
		DialogHowTo dialogHowTo = FitnessUtils.getHowToDialog(
				getActivity(),
				parentWorkout,
				activity
		);
		handleDialogState(dialogHowTo, true);
	}



	/**
	 * Holds a mixed list of WorkoutInfo objects and label strings. It tracks the locked and
	 * previously locked positions so that a rebind lifts the locked cell's text and fades its
	 * indicator in, while the previous cell's text drops and its indicator fades out.
	 */
	public static class MainScrollerAdapter extends RecyclerView.Adapter<MainScrollerAdapter.ViewHolder> {

		private Context mContext;
		private ArrayList mList;

		/**
		 * Resolved from resources once, at class initialization. Each label is both a cell's text
		 * and the key onItemClick and onItemLocked match on, so two labels with equal text would
		 * be treated alike.
		 */
		public static final String PREV_LEVEL = FitnessUtils.stringForResourceId(R.string.prev_level);
		public static final String NEXT_LEVEL = FitnessUtils.stringForResourceId(R.string.next_level);
		public static final String GO_PRO = FitnessUtils.stringForResourceId(R.string.go_pro);
		public static final String FINISH_LINE = FitnessUtils.stringForResourceId(R.string.finish_line);
		public static final String STAY_FIT = FitnessUtils.stringForResourceId(R.string.stay_fit);


		/**
		 * Both start at 0 and are shifted by setCurrentLockedPosition.
		 */
		private int currentLockedPosition;
		private int prevLockedPosition;
		private final int ANIMATION_DURATION = 300;
		/**
		 * How far the locked cell's text is lifted.
		 */
		private final int Y_PIXELS_COUNT = FitnessUtils.dpToPix(5);

		public MainScrollerAdapter(Context context, ArrayList arr) {
			mContext = context;
			mList = arr;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View v = LayoutInflater.from(mContext).inflate(R.layout.row_main_scroller, viewGroup, false );
			return new ViewHolder(v);
		}

		/**
		 * Every item reports the same ID, 0.
		 */
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemCount() {
			return mList.size();
		}

		@Override
		public void onBindViewHolder(final ViewHolder viewHolder, final int pos) {
			// Holders are recycled, so every bind first resets whatever an earlier bind changed.
			viewHolder.restore();
			if (getItem(pos) instanceof WorkoutInfo) {
				WorkoutInfo item = (WorkoutInfo)getItem(pos);
				// Workout cells show the week/day title and a completion circle; label cells hide
				// the circle and show their text centred.
				String cellTitle = getCellWDTitle(item.weekNumber, item.dayNumber);
				viewHolder.text.setText(cellTitle);

				boolean completed = DataManager.sharedInstance().isCompletedByWorkoutID(item.workoutID);
				setWorkoutStatusIndicator(viewHolder.image, completed);
			} else {
				ViewGroup indicatorContainer = (ViewGroup) viewHolder.image.getParent();
				indicatorContainer.setVisibility(View.GONE);
				viewHolder.image.setVisibility(View.GONE);
				viewHolder.text.setText(String.valueOf(getItem(pos)));
				viewHolder.text.setGravity(Gravity.CENTER);
				viewHolder.text.setTextSize(FitnessUtils.dpToPix(16));
			}

			// Only the last cell draws the right-hand divider.
			viewHolder.rightDivider.setVisibility(pos == getItemCount() - 1 ? View.VISIBLE : View.GONE);
			// The previous locked cell starts raised with its indicator visible, so it can animate
			// back down and out.
			if (pos == currentLockedPosition) {
				animateIndicator(viewHolder.text, -Y_PIXELS_COUNT, viewHolder.indicator, 1);
			} else if (pos == prevLockedPosition) {
				viewHolder.text.setY(viewHolder.text.getY() - Y_PIXELS_COUNT);
				viewHolder.indicator.setAlpha(1);
				animateIndicator(viewHolder.text, 0, viewHolder.indicator, 0);
			}
		}

		/**
		 * A completed workout gets the filled circle with the status image visible; otherwise the
		 * empty circle with the image hidden.
		 */
		public void setWorkoutStatusIndicator(ImageView vIndicator, boolean isComplete) {
			FrameLayout indicatorFrame = (FrameLayout) vIndicator.getParent();
			indicatorFrame.setBackgroundResource(isComplete ? R.drawable.circle_filled : R.drawable.circle_not_filled);
			vIndicator.setVisibility(isComplete ? View.VISIBLE : View.GONE);
		}

		/**
		 * Set on each lock and cleared when any indicator fade ends, so later rebinds jump
		 * straight to the final state.
		 */
		boolean isShouldAnimate;

		public class ViewHolder extends RecyclerView.ViewHolder {
			ImageView image;
			TextView text;
			View rightDivider;
			View indicator;
			private float originalY;

			public ViewHolder(View itemView) {
				super(itemView);

				image = (ImageView) itemView.findViewById(R.id.v_row_main_scroller_activity_status);
				rightDivider = itemView.findViewById(R.id.v_row_main_scroller_last_divider);
				indicator = itemView.findViewById(R.id.v_row_main_scroller_indicator);
				text = (TextView) itemView.findViewById(R.id.tv_row_main_scroller_text);
				text.setTypeface(AppearanceManager.sharedInstance().getTypefaceForFontType(AppearanceManager.FontsType.FontTypeRegular));
				// Captured in the constructor, before the row is laid out; restore moves the text
				// back to it.
				originalY = text.getY() - text.getHeight();
			}

			/**
			 * Shows the indicator frame, hides the status image and indicator, and resets text
			 * gravity, size and position.
			 */
			public void restore() {
				indicator.setAlpha(0);
				((View)image.getParent()).setVisibility(View.VISIBLE);
				image.setVisibility(View.GONE);
				text.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				text.setTextSize(FitnessUtils.dpToPix(20));
				text.setY(originalY);
			}
		}

		/**
		 * The old locked position becomes the previous one, and the whole list is rebound to apply
		 * both animations.
		 */
		public void setCurrentLockedPosition(int position, boolean shouldAnimate) {
			prevLockedPosition = currentLockedPosition;
			currentLockedPosition = position;
			isShouldAnimate = shouldAnimate;
			notifyDataSetChanged();
		}

		/**
		 * The animated path uses translationY, while the direct path sets the absolute Y to the
		 * same number.
		 */
		private void animateIndicator(TextView text, int ty, View indicator, int alpha) {
			if (isShouldAnimate) {
				text.animate().translationY(ty).setDuration(ANIMATION_DURATION);
				indicator.animate().alpha(alpha).setDuration(ANIMATION_DURATION).setListener(new BaseAnimatorListener(){
					@Override
					public void onAnimationEnd(Animator animation) {
						isShouldAnimate = false;
					}
				}).start();
			} else {
				text.setY(ty);
				indicator.setAlpha(alpha);
			}
		}


		public int getCurrentPosition() {
			return currentLockedPosition;
		}

		/**
		 * Example: week 2, day 3 gives the week string, "2/", the day string, and "3", with no
		 * spaces added.
		 */
		private String getCellWDTitle(int weekNumber, int dayNumber) {
			return FitnessUtils.stringForResourceId(R.string.main_scroller_week) + weekNumber + "/" + FitnessUtils.stringForResourceId(R.string.main_scroller_day) + dayNumber;
		}

		/**
		 * Any out-of-range position, including -1, throws from ArrayList.get.
		 */
		public Object getItem(int position) {
			return mList.get(position);
		}

		/**
		 * Scans from the end for the last workout cell and returns 0 when the list holds none.
		 */
		public int getLastWorkoutPosition() {
			int idx = 0;
			for (int i = mList.size() - 1; i >= 0; i--) {
				if (mList.get(i) instanceof WorkoutInfo) {
					idx = i;
					Log.i("getLastWorkoutPosition, i == " + i);
					break;
				}
			}
			return idx;
		}
	}
}
