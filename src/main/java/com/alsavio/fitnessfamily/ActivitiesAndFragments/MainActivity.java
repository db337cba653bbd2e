/*
 * Hosts the app's main screen: a drawer layout with a left navigation drawer fragment and a right
 * app-switch fragment, a toolbar restyled for whichever drawer position is selected, a
 * horizontally scrolling background image under a live blur overlay, and a more-apps badge in the
 * toolbar. onCreate looks up the views and fragments, builds the drawer toggle, and wires
 * listeners so that selecting a drawer item flows into setToolbarForFragment. That method records
 * lastPosition, which is saved in onSaveInstanceState and replayed by restoreAppUI after the first
 * layout pass. Two broadcast receivers run beside this: the blur-hide receiver lives from onCreate
 * to onDestroy, while the navigation-bar receiver is registered on demand and dropped again on the
 * next onResume.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsavio.fitnessfamily.Animations.BaseAnimatorListener;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Helpers.Highlighter;
import com.alsavio.fitnessfamily.Helpers.LiveBlurHandler;
import com.alsavio.fitnessfamily.Managers.AppearanceManager;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.Managers.FitnessAnalyticsManager;
import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.Views.LollipopAndAboveRippleView;
import com.alsavio.fitnessfamily.Views.MoreAppsBadge;
import com.alsavio.fitnessfamily.interfaces.IFragmentCallbacks;
import com.nortedex.inappslib.IAManager;
import com.nortedex.sharedutils.version.VersionUtils;

import moreapps.alsavio.com.moreapps.MoreAppsManager;

public class MainActivity extends BaseActivity implements IFragmentCallbacks {

    /**
     * Action strings for the two receivers below; a broadcast must use exactly these actions to
     * reach them.
     */
    public static final String MAIN_ACTIVITY_REMOVE_NAVIGATION_BAR_RECEIVER_FILTER = "filter22593";
    public static final String MAIN_ACTIVITY_HIDE_BLUR_RECEIVER_FILTER = "filter70029";
    private DrawerLayout mDrawerLayout;
    private Toolbar mToolbar;
    public ActionBarDrawerToggle mDrawerToggle;
    private ImageView rightDrawerButton;
    private ImageView navigationButton;

    private NavigationDrawerFragment mNavigationDrawerFragment;
    private  FrameLayout mContentViewContainer;
    private HorizontalScrollView mBackgroundScrollView;
    public LiveBlurHandler mLiveBlur;
    private TextView tvActivityTitle;
    /**
     * Number of more-apps items that carry badges; it stays 0 until the badge listener set in
     * onCreate first fires.
     */
    private int badgeCounter = 0;
    /**
     * Set true only by hideBadge and never reset in this class, so once position 5 has been shown,
     * shouldBadgeBeHidden keeps returning true.
     */
    private boolean wasMoreAppsFragmentOpen = false;
    private AppSwitchFragment mAppSwitchFragment;
    private MoreAppsBadge moreAppsBadge;
    /**
     * Last drawer position passed to setToolbarForFragment; it is written to the state bundle
     * under "lastFragmentPosition" and read back in onCreate.
     */
    private int lastPosition;
    /**
     * Tracks registration so the receiver is registered at most once, and unregistered only while
     * registered.
     */
    private boolean navigationRemovalReceiverRegistered;

    private final BroadcastReceiver navigationRemovalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Each broadcast on the removal action simply runs hideNavigationBarIfPossible on this
            // activity.
            hideNavigationBarIfPossible();
        }
    };

    private final BroadcastReceiver blurHideReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The receiver is registered at the start of onCreate, before mLiveBlur is assigned,
            // so the handler is checked for null first.
            if (getBlurHandler() != null) {
                //hide blur
                getBlurHandler().doAction(LiveBlurHandler.DO_HIDE_BLUR);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume drops the navigation-bar receiver, so it only listens between a call to
        // registerNavigationBarRemovalListener and the next resume.
        unregisterNavigationBarRemovalListener();
    }

    public void registerNavigationBarRemovalListener() {
        // Repeated calls do nothing while the flag is set; the flag is set only after
        // registerReceiver returns.
        if (!navigationRemovalReceiverRegistered) {
            registerReceiver(navigationRemovalReceiver, new IntentFilter(MAIN_ACTIVITY_REMOVE_NAVIGATION_BAR_RECEIVER_FILTER));
            navigationRemovalReceiverRegistered = true;
        }
    }

    private void unregisterNavigationBarRemovalListener() {
        try {
            if(navigationRemovalReceiverRegistered) {
                // The flag is cleared before unregistering, so even if unregisterReceiver throws,
                // the flag ends up false.
                navigationRemovalReceiverRegistered = false;
                unregisterReceiver(navigationRemovalReceiver);
            }
        } catch (IllegalArgumentException exception) {

        }
    }

    public void registerHideBlurListener() {
        try {
            // Called once from onCreate; unlike the navigation receiver there is no flag, and any
            // IllegalArgumentException is swallowed.
            registerReceiver(blurHideReceiver, new IntentFilter(MAIN_ACTIVITY_HIDE_BLUR_RECEIVER_FILTER));

        } catch (IllegalArgumentException exception) {

        }
    }

    private void unregisterHideBlurListener() {
        try {
            // Throws IllegalArgumentException if the receiver is not registered; that case is
            // swallowed.
            unregisterReceiver(blurHideReceiver);
        } catch (IllegalArgumentException exception) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBackCanExitApp();

        // Registered before the layout is set, and kept until onDestroy unregisters it.
        registerHideBlurListener();

        setContentView(R.layout.activity_main);

        // Both drawer fragments come from the layout; these lookups and mDrawerLayout must be set
        // before initDrawerToggle and setUp use them.
        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mAppSwitchFragment = (AppSwitchFragment) getSupportFragmentManager().findFragmentById(R.id.app_switcher);
        mContentViewContainer = (FrameLayout) FitnessUtils.findView(this,R.id.container);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // initToolbar must run before the badge lookup further down, because that lookup searches
        // inside mToolbar.
        initToolbar();
        initDrawerToggle();

        // The drawer fragment receives the same toggle built in initDrawerToggle, so its slide,
        // open and close callbacks below are the ones used.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout),
                mDrawerToggle);

        mNavigationDrawerFragment.setOnDrawerNavigateListener(new NavigationDrawerFragment.OnDrawerNavigateListener() {
            @Override
            public void drawerItemSelected(int selectedItemPosition) {
                // Every drawer selection restyles the toolbar for the chosen position.
                setToolbarForFragment(selectedItemPosition);
            }
        });

        mBackgroundScrollView = (HorizontalScrollView) findViewById(R.id.sv_main_background);
        // The scroll view is emptied and the shared base background image is placed as its first
        // child.
        mBackgroundScrollView.removeAllViews();
        ImageView bgIMV = AppearanceManager.sharedInstance().getBaseBGImageView();
        mBackgroundScrollView.addView(bgIMV, 0);
        moreAppsBadge = (MoreAppsBadge) FitnessUtils.findView(mToolbar, R.id.toolbar_more_app_badge);

        FrameLayout blurView = (FrameLayout) findViewById(R.id.bluredView);
        // The blur handler is given the scroll view's parent layout and the bluredView frame from
        // this layout.
        mLiveBlur = new LiveBlurHandler(this, (FrameLayout) mBackgroundScrollView.getParent(), blurView);
        // Install analytics are tracked only when addVersion returns true.
        if (VersionUtils.getInstance().addVersion(this)) {
            FitnessAnalyticsManager.sharedInstance(this).trackAppInstall();
        }

        MoreAppsManager.sharedInstance().preloadFirstBadgeImageURL();
        MoreAppsManager.sharedInstance().setOnBadgeUpdateListener(new MoreAppsManager.OnBadgeUpdateListener() {
            @Override
            public void onBadgeUpdate() {
                // The count is the size of the badge-bearing item list; the badge shows only when
                // it is above zero, and the drawer list is refreshed either way.
                badgeCounter = MoreAppsManager.sharedInstance().createMoreAppsItemArrayWithBadgesForDisplay().size();
                moreAppsBadge.setCounter(badgeCounter);
                moreAppsBadge.setVisibility(badgeCounter > 0? View.VISIBLE:View.GONE);
                notifyNavigationDrawerAdapterDataSetChanged();
            }
        });

        // restored is an inherited flag; savedInstanceState is read only on this path, and the
        // flag is cleared so the restore runs once.
        if(restored) {
            lastPosition = savedInstanceState.getInt("lastFragmentPosition");
            restored = false;
            restoreAppUI(lastPosition);
        }

    }



    public int getBadgeCounter() {
        return badgeCounter;
    }
    public MoreAppsBadge getMainMoreAppsBadge() {
        return moreAppsBadge;
    }
    /**
     * Returns true once position 5 has called hideBadge.
     */
    public boolean shouldBadgeBeHidden() {
        return wasMoreAppsFragmentOpen;
    }
    public void hideBadge() {
        wasMoreAppsFragmentOpen = true;
    }

    public void refreshSideMenu(int currentLevelID) {
        mNavigationDrawerFragment.refresh(currentLevelID);
    }

    public LiveBlurHandler getBlurHandler(){
        return  mLiveBlur;
    }

    public void initToolbar(){
        mToolbar = (Toolbar)findViewById(R.id.toolbar);

        setSupportActionBar(mToolbar);

        // The built-in title is hidden; titles go to the custom TextView through the setTitle
        // override below.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        tvActivityTitle = (TextView) mToolbar.findViewById(R.id.tv_toolbar_title);
        tvActivityTitle.setTextColor(Color.BLACK);
        addAppSwitchIcon();
        navigationButton = (ImageView) FitnessUtils.findView(mToolbar,R.id.toolbar_menu_icon);
        navigationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's menu icon opens the left drawer.
                openNavigationDrawer();
            }
        });

    }

    public Toolbar getActionBarToolbar(){
        return mToolbar;
    }

    public void addAppSwitchIcon(){
        // Lookup, click wiring and the ripple are done only the first time; later calls just make
        // the button visible again.
        if(rightDrawerButton == null) {
            rightDrawerButton = (ImageView) FitnessUtils.findView(mToolbar, R.id.iv_right_navigation_btn);
            rightDrawerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAppSwitchDrawer();
                }
            });
            LollipopAndAboveRippleView.on(rightDrawerButton).setColor(Color.parseColor("#30000000")).create();
        }
        rightDrawerButton.setVisibility(View.VISIBLE);

    }

    public void removeAppSwitchIcon(){
        // Relies on rightDrawerButton having been set, which initToolbar does through
        // addAppSwitchIcon.
        rightDrawerButton.setVisibility(View.GONE);
    }

    @Override
    public void setTitle(CharSequence title){
        // A null title, or a call before initToolbar has set tvActivityTitle, is ignored.
        // Activity.setTitle(int) resolves the text and calls this method, so resource titles land
        // here too.
        if(title != null && tvActivityTitle != null) {
            tvActivityTitle.setText(title);
        }
    }

    public void notifyNavigationDrawerAdapterDataSetChanged(){
        mNavigationDrawerFragment.notifyListDataSetChanged();
    }

    public HorizontalScrollView getScrollView() {
        return mBackgroundScrollView;
    }

    public void navigateToFragmentWithDrawerAnimation(String fragmentName){
        // Delegates to the drawer fragment, which navigates by fragment name without a user tap.
        mNavigationDrawerFragment.navigateWithoutClickTo(fragmentName);

    }

    public void openNavigationDrawer(){
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    public void openAppSwitchDrawer(){
        mDrawerLayout.openDrawer(Gravity.RIGHT);
    }



    private void initDrawerToggle() {
        if(mDrawerToggle == null){
            // Half-opaque black scrim, with a separate shadow drawable for each drawer side.
            mDrawerLayout.setScrimColor(Color.parseColor("#80000000"));

            mDrawerLayout.setDrawerShadow(R.drawable.shadow_right, Gravity.RIGHT);
            mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.LEFT);

            // Built without a toolbar, so the toolbar's own menu icon does the opening.
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close){
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    // Passing 0 to super keeps the toggle's indicator at its closed state,
                    // whatever the real offset.
                    super.onDrawerSlide(drawerView, 0);

                    getBlurHandler().doAction(LiveBlurHandler.DO_UPDATE_BLUR, 50.0f);
                    boolean shouldDarken = drawerView.equals(mAppSwitchFragment) || mNavigationDrawerFragment.getCurrentSelectedPosition() == 0;
                    // When shouldDarken holds, the blur alpha is twice the slide offset: 0.25
                    // gives 0.5 and a half-open drawer gives 1.0. Otherwise the alpha stays at 1.0
                    // for the whole slide.
                    getBlurHandler().doAction(LiveBlurHandler.DO_SET_ALPHA,(shouldDarken ? 2 * slideOffset : 1.0f));
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    // Undoes the lock that onDrawerOpened places on the opposite drawer.
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    // If the left drawer closes while its fragment is not added, the menu is not
                    // invalidated.
                    if(drawerView.getId() == R.id.navigation_drawer && !mNavigationDrawerFragment.isAdded()){
                        return;
                    }
                    supportInvalidateOptionsMenu();
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);

                    // keep the other drawer closed while one is open
                    if(mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
                    } else if(mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
                    }

                    // The left drawer triggers doManualNavigation only while its fragment is
                    // attached; otherwise the method returns before invalidating the menu.
                    if(mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                        if(!mNavigationDrawerFragment.isAdded()){
                            return;
                        }
                        mNavigationDrawerFragment.doManualNavigation();
                    }
                    supportInvalidateOptionsMenu();
                }
            };
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // IAManager gets first chance at each result, and only results it does not handle reach
        // the default handling.
        if(!IAManager.getInstance().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Both unregister calls swallow the not-registered error, so this is harmless if a
        // receiver was already removed.
        unregisterNavigationBarRemovalListener();
        unregisterHideBlurListener();
        super.onDestroy();
    }

    private void restoreAppUI(final int lastPosition) {

        // Waits for layout so toolbar and container heights are known; the listener removes itself
        // first so it runs only once.
        mContentViewContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

            @Override
            public void onGlobalLayout() {

                mContentViewContainer.getViewTreeObserver().removeOnGlobalLayoutListener( this );


                // Preference flag read on restore; when true, the screen is put into its blurred,
                // hidden state.
                boolean IS_END_WORKOUT_ACTIVITY_RUNNING =  FitnessUtils.getSharedPreferences().getBoolean("end.workout.activity.is.running", false);

                if(IS_END_WORKOUT_ACTIVITY_RUNNING){
                    mLiveBlur.doAction(LiveBlurHandler.DO_SHOW_BLUR);
                    // With duration 0 the toolbar jumps up by its own height, for example by 56
                    // pixels for a 56-pixel toolbar, and then becomes transparent.
                    mToolbar.animate().translationYBy(-mToolbar.getHeight()).setDuration(0).setListener(new BaseAnimatorListener(){
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mToolbar.setAlpha(0.0f);
                        }
                    });
                    // The content container likewise jumps down by its own height and is then made
                    // transparent.
                    mContentViewContainer.animate().translationYBy(mContentViewContainer.getHeight()).setDuration(0).setListener(new BaseAnimatorListener(){
                        @Override
                        public void onAnimationEnd(Animator animation) {

                            mContentViewContainer.setAlpha(0.0f);
                        }
                    });
                }else{

                    // The main fragment is tagged "0". If it is missing or hidden, the blur is
                    // applied at full alpha, as during a drawer slide.
                    MainFragment mainFragment = ((MainFragment) getSupportFragmentManager().findFragmentByTag("0"));
                    if(mainFragment == null || !mainFragment.isVisible()){
                        mLiveBlur.doAction(LiveBlurHandler.DO_UPDATE_BLUR, 50.0f);
                        mLiveBlur.doAction(LiveBlurHandler.DO_SET_ALPHA, 1.0f);
                    }

                    // Restyles the toolbar for the position saved before recreation.
                    setToolbarForFragment(lastPosition);
                }
            }
        });
    }

    /**
     * Updates the toolbar for the fragment at the given drawer position.
     * @param position - position of which fragment is currently visible
     */
    public void setToolbarForFragment(int position) {
        // Recorded before the switch, so positions with no case, such as 3 or 6, are still saved
        // even though they leave the toolbar unchanged.
        lastPosition = position;
        ImageView centerImage = (ImageView) FitnessUtils.findView(this,R.id.iv_toolbar_centered_image_view);

        switch (position) {

            case 0:
                // Position 0 shows the app name for the current bundle id in upper case.
                setTitle(DataManager.sharedInstance().getAppName(FitnessUtils.getBundleId()).toUpperCase());
                setToolbarHamburgerIcon(true);
                centerImage.setVisibility(View.GONE);
                break;
            case 1:
                setTitle(R.string.title_wins);
                setToolbarHamburgerIcon(true);
                centerImage.setVisibility(View.GONE);
                break;
            case 2:
                setTitle(R.string.title_history);
                setToolbarHamburgerIcon(true);
                centerImage.setVisibility(View.GONE);
                break;
            case 4:
                setTitle(R.string.title_plans);
                // The helper first resets the icon, title colour and background to their defaults
                // and hides the app-switch icon, so the overrides after it must come later.
                setToolbarHamburgerIcon(false);
                navigationButton.setImageResource(R.drawable.ic_menu_white_24dp);
                tvActivityTitle.setTextColor(Color.WHITE);
                // Falls back to a Highlighter when the ripple background cannot be set.
                if(!LollipopAndAboveRippleView.setSelectableBackground(this, navigationButton)){
                    new Highlighter(navigationButton);
                }
                mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.action_bar_web_view));
                centerImage.setVisibility(View.GONE);


                break;
            case 5:
                setTitle("");
                // Position 5 hides the badge for good through hideBadge, refreshes the drawer
                // list, and shows a centred logo on a white toolbar instead of a title.
                moreAppsBadge.setVisibility(View.GONE);
                hideBadge();
                setToolbarHamburgerIcon(false);
                mNavigationDrawerFragment.notifyListDataSetChanged();
                mToolbar.setBackgroundColor(Color.WHITE);
                navigationButton.setImageResource(R.drawable.ic_side_menu_black);
                centerImage.setVisibility(View.VISIBLE);
                centerImage.setImageResource(R.drawable.fitness22logo_black);
                break;
            case 7:
                setTitle(R.string.title_settings);
                setToolbarHamburgerIcon(true);
                centerImage.setVisibility(View.GONE);
                break;
            case 8:
                // Profile title in upper case; onFragmentAttached uses this position for the
                // profile fragment.
                setTitle(getText(R.string.title_profile).toString().toUpperCase());
                setToolbarHamburgerIcon(true);
                centerImage.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void setToolbarHamburgerIcon(boolean withAppSwitchIcon) {
        // The one-argument form always keeps the navigation button visible.
        setToolbarHamburgerIcon(withAppSwitchIcon,false);
    }

    private void setToolbarHamburgerIcon(boolean withAppSwitchIcon, boolean hide) {
        if (hide) {
            navigationButton.setVisibility(View.GONE);
        }else{
            navigationButton.setVisibility(View.VISIBLE);
        }
        // Each call resets the navigation icon, the black title text and the default toolbar
        // colour before the app-switch icon is shown or hidden.
        LollipopAndAboveRippleView.on(navigationButton);
        navigationButton.setImageResource(R.drawable.ic_side_menu);
        tvActivityTitle.setTextColor(Color.BLACK);
        mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.action_bar));
        if(withAppSwitchIcon){
            addAppSwitchIcon();
        }else{
            removeAppSwitchIcon();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the current position for the restore path in onCreate.
        outState.putInt("lastFragmentPosition",lastPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onFragmentDetach(Class<?> fragment) {

        // When the profile fragment leaves, the toolbar goes back to the drawer's selected
        // position; attaching it forces the position 8 style.
        if(fragment.equals(FitnessClubProfileFragment.class)){
            setToolbarForFragment(mNavigationDrawerFragment.getCurrentSelectedPosition());
        }

    }

    @Override
    public void onFragmentAttached(Class<?> fragment) {
        if(fragment.equals(FitnessClubProfileFragment.class)){
            setToolbarForFragment(8);
        }

    }


    @Override
    public void onBackPressed() {
        // An open drawer is closed first. Otherwise, if the profile fragment is present, it is
        // replaced by a new settings fragment tagged "7", the settings position, instead of
        // leaving the screen.
        if(!mDrawerLayout.isDrawerOpen(Gravity.RIGHT) && !mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(FitnessClubProfileFragment.class.getSimpleName());
            if (fragment == null) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, new SettingsFragment(), String.valueOf(7)).commit();
            }
        }else{
            mDrawerLayout.closeDrawers();
        }
    }
}
