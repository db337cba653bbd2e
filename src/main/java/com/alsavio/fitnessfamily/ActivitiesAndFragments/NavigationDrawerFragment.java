/*
 * Runs the app's side navigation drawer: a six-row list plus Facebook and settings footer items
 * that swap the screen fragment in R.id.container, open the help tool or open a Facebook page.
 * mCurrentSelectedPosition is the shared selection that clicks, programmatic navigation, state
 * saving and the list's checked row all read or update. onCreateView must run before setUp,
 * because setUp reloads the progress bar that onCreateView finds, and setUp must run before
 * configuration or menu events reach mDrawerToggle. refresh reloads the progress bar and counts
 * wins on a background task, then redraws the list so the wins row shows the new total.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alsavio.fitnessfamily.DataModel.HistoryData;
import com.alsavio.fitnessfamily.DataModel.LevelData;
import com.alsavio.fitnessfamily.Helpers.FitnessConsts;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Helpers.Log;
import com.alsavio.fitnessfamily.Helpers.UserVoiceUtils;
import com.alsavio.fitnessfamily.Managers.AppearanceManager;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.Views.LollipopAndAboveRippleView;
import com.alsavio.fitnessfamily.Views.MoreAppsBadge;
import com.nortedex.configurationfetcher.ConfigurationFetcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import moreapps.alsavio.com.moreapps.MoreAppsFragment;

public class NavigationDrawerFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle key under which onSaveInstanceState stores the selection and onCreate reads it back.
     */
    public static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    /**
     * Positions 0 to 5 match the order of the adapter's six rows. Positions 6 and 7 belong to the
     * footer views, which are not list rows, so isPositionInRange rejects them.
     */
    public static final int MAIN_SCREEN_LIST_POSITION = 0;
    public static final int WINS_SCREEN_LIST_POSITION = 1;
    public static final int HISTORY_SCREEN_LIST_POSITION = 2;
    public static final int HELP_INFO_SCREEN_LIST_POSITION = 3;
    public static final int TRAINING_PLANS_SCREEN_LIST_POSITION = 4;
    public static final int MORE_APPS_SCREEN_LIST_POSITION = 5;
    public static final int FACEBOOK_APP_LIST_POSITION = 6;
    public static final int SETTINGS_SCREEN_LIST_POSITION = 7;
    public static final int PROFILE_SCREEN_LIST_POSITION = 8;

    /**
     * Last selected screen. selectItem leaves it unchanged for the help position, so it always
     * names a screen fragment rather than the external help tool.
     */
    private int mCurrentSelectedPosition = 0;
    private NavigationDrawerArrayListAdapter mAdapter;
    private ArrayList<NavigationDrawerCallbacks> mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;
    private OnDrawerNavigateListener mOnDrawerNavigateListener;
    /**
     * Suffix appended to the wins row title, such as " - 5/8". It starts empty until
     * FetcherWinsCount fills it.
     */
    private String winsCount = "";
    private ProgressBar mProgressBar;
    private Handler mHandler;
    /**
     * this variable notes the position of the new menu selected
     * programmatically
     */
    private int programmaticallyNavigationPosition;

    public NavigationDrawerFragment() {
    }

    public void setWinsCount(String winsCount) {
        this.winsCount = winsCount;
    }

    public void setOnDrawerNavigateListener(OnDrawerNavigateListener listener) {
        mOnDrawerNavigateListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        mAdapter = new NavigationDrawerArrayListAdapter(getActivity(), this);

        // Restores the selection saved by onSaveInstanceState. On a fresh start it stays 0, the
        // main screen.
        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }

        programmaticallyNavigationPosition = -1;
        Log.i("savedInstanceState == null ? " + (savedInstanceState == null));
        // Only a fresh start selects a screen here. After recreation the fragment manager restores
        // the container's fragment itself. This runs before the view and drawer exist, so
        // selectItem's null checks skip the list and the drawer-closing steps.
        if (savedInstanceState == null) {
            selectItem(mCurrentSelectedPosition);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets onCreateOptionsMenu take part in building the host's menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        v.setBackground(AppearanceManager.sharedInstance().getSideMenuBGImage());

        v.findViewById(R.id.drawer_item_facebook).setOnClickListener(this);
        v.findViewById(R.id.drawer_item_settings).setOnClickListener(this);

        LollipopAndAboveRippleView.on(v.findViewById(R.id.drawer_item_facebook)).create();
        LollipopAndAboveRippleView.on(v.findViewById(R.id.drawer_item_settings)).create();

        mProgressBar = FitnessUtils.findView(v, R.id.pb_drawer_progress_bar);
        mDrawerListView = FitnessUtils.findView(v, R.id.lv_navigation_drawer_list);

        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Training plans needs the network. Without it an alert is shown and the check
                // goes back to the current selection instead of the tapped row.
                if (position == TRAINING_PLANS_SCREEN_LIST_POSITION && !FitnessUtils.isNetworkAvailable()) {

                    FitnessUtils.showNoInternetAlert(getActivity());
                    mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);
                } else {

                    selectItem(position);

                }
            }
        });

        mDrawerListView.setAdapter(mAdapter);
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);


        return v;
    }

    public boolean isDrawerOpen() {
        // Returns false until setUp has supplied the drawer layout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * fragmentId names the drawer's container view in the activity. isDrawerOpen and closeDrawer
     * both test that view.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, ActionBarDrawerToggle drawerToggle) {
        mDrawerToggle = drawerToggle;
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // Posting defers syncState until the layout has been laid out, so the toggle icon matches
        // the drawer's real state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

        mDrawerLayout.setDrawerListener(drawerToggle);
        // mProgressBar is set in onCreateView, so the view must exist before setUp is called.
        reloadProgressBar(DataManager.sharedInstance().appSettings.currentLevelID);
    }

    /**
     * Steps run in a fixed order: notify callbacks, check the row, swap the fragment, tell the
     * navigate listener, then close the drawer after 350 ms. The delay lets the click feedback
     * show before the drawer slides away.
     */
    private void selectItem(int position) {
        if (position != HELP_INFO_SCREEN_LIST_POSITION) {
            mCurrentSelectedPosition = position;
        }

        // Calls the one-argument method below. It overloads Object.notifyAll rather than
        // overriding it.
        notifyAll(position);

        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        commitFragmentByPosition(position);
        if (mOnDrawerNavigateListener != null) {
            mOnDrawerNavigateListener.drawerItemSelected(position);
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDrawerLayout != null) {
                    mDrawerLayout.closeDrawer(mFragmentContainerView);
                }
            }
        }, 350);

    }

    /**
     * Positions with a fragment replace the container's content, tagged with the position as a
     * string. Help has no fragment, so it launches the help tool instead. Any other position does
     * nothing here.
     */
    private void commitFragmentByPosition(int position) {
        Fragment f = getFragmentInstanceForSelection(position);
        if (f != null) {
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, getFragmentInstanceForSelection(position), String.valueOf(position)).commit();
        } else if (position == HELP_INFO_SCREEN_LIST_POSITION) {
            UserVoiceUtils.launchUserVoice(getActivity());
            // After 500 ms the check moves back to the previous screen's row, because the help
            // tool covers the app rather than replacing the container.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mDrawerListView != null) {
                        mDrawerListView.setItemChecked(mCurrentSelectedPosition, true);

                    }
                }
            }, 500);
        }

    }

    /**
     * Creates the list on first use and ignores a callback already present, so each listener is
     * told about each selection only once.
     */
    public void addDrawerCallback(NavigationDrawerCallbacks callback) {
        if (mCallbacks == null) {
            mCallbacks = new ArrayList<NavigationDrawerCallbacks>();
        }

        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    /**
     * Safe to call before any callback was added, because a null list is skipped.
     */
    public void removeDrawerCallback(NavigationDrawerCallbacks callback) {
        if (mCallbacks != null) {
            mCallbacks.remove(callback);
        }
    }

    private void notifyAll(int position) {
        if (mCallbacks != null) {
            for (NavigationDrawerCallbacks callback : mCallbacks) {
                callback.onNavigationDrawerItemSelected(position);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Depends on setUp having set mDrawerToggle. Before that the field is null.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The global menu is shown only while the drawer is open.
        if (mDrawerLayout != null && isDrawerOpen()) {
            inflater.inflate(R.menu.global, menu);
            showGlobalContextActionBar();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle claims the home or up button presses that open and close the drawer. Other
        // items go to the default handling.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void notifyListDataSetChanged() {

        mAdapter.notifyDataSetChanged();
    }

    private void showGlobalContextActionBar() {
    }

    /**
     * Returns a new fragment for each call. The help and footer Facebook positions return null, so
     * the caller handles them separately.
     */
    private Fragment getFragmentInstanceForSelection(int sectionNumber) {
        switch (sectionNumber) {
            case MAIN_SCREEN_LIST_POSITION:
                return new MainFragment();
            case TRAINING_PLANS_SCREEN_LIST_POSITION:

                // The 2 is passed through to WebViewFragment unchanged.
                return WebViewFragment.newInstance(2);

            case HISTORY_SCREEN_LIST_POSITION:
                return new HistoryFragment();

            case SETTINGS_SCREEN_LIST_POSITION:
                return new SettingsFragment();

            case MORE_APPS_SCREEN_LIST_POSITION:
                return new MoreAppsFragment();
            case WINS_SCREEN_LIST_POSITION:
                return new BadgesFragment();

            default:
                return null;
        }

    }

    @Override
    public void onClick(View v) {
        // The Facebook footer item bypasses selectItem, so it changes neither the selection nor
        // the container. The settings footer item goes through the normal selection path.
        switch (v.getId()) {
            case R.id.drawer_item_facebook:

                joinFitnessCommunity();
                break;
            case R.id.drawer_item_settings:
                selectItem(SETTINGS_SCREEN_LIST_POSITION);

                break;
            default:
                break;
        }
    }

    /**
     * Tries the Facebook app first and falls back to the web page. getPackageInfo throws when the
     * app is not installed, which routes to the web URI and sets app to false. At version code
     * 3002850 and above the app gets the facewebmodal form; below that it gets the fixed page URI.
     */
    private void joinFitnessCommunity() {
        if (!FitnessUtils.isNetworkAvailable()) {
            FitnessUtils.showNoInternetAlert(getActivity());
            return;
        }

        Intent facebookIntent = null;
        boolean app;

        try {
            String uri = "";
            PackageInfo info = getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
            if (info.versionCode >= 3002850) {
                uri = getUriForJoinFBCommunity(true, true);
            } else {
                uri = getUriForJoinFBCommunity(false, true);
            }
            app = true;
            facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

        } catch (Exception e) {
            app = false;
            facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getUriForJoinFBCommunity(false, false)));
        }

        // If the app intent cannot be started, the web URI is tried. If even the web intent fails,
        // a toast is shown instead.
        try {
            startActivity(facebookIntent);
        } catch (Exception e) {
            if (app == false) {
                Toast.makeText(getActivity(), "Can't open Facebook app", Toast.LENGTH_LONG).show();
            } else {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getUriForJoinFBCommunity(false, false)));
                startActivity(i);
            }
        }
    }

    /**
     * Three results come out of this method. forApp with newVersion gives the facewebmodal prefix
     * plus the configured app ID. forApp without newVersion keeps the fixed page URI. No forApp
     * gives the site address plus the configured page suffix.
     */
    private String getUriForJoinFBCommunity(boolean newVersion, boolean forApp) {
        String URL_FACEBOOK_APP_OLD_VERSION = "fb://page/100000000000000";
        String URL_FOR_FACEBOOK_APP = "fb://facewebmodal/f?href=";
        String URL_FOR_FACEBOOK_SITE = "https://www.facebook.com/";
        String ret = URL_FACEBOOK_APP_OLD_VERSION;

        if (forApp) {
            String fbID = ConfigurationFetcher.getInstance().getFacebookAppPageData().getAppID();
            if (newVersion) {
                ret = URL_FOR_FACEBOOK_APP + fbID;
            }
        } else {

            String fbPageSuffix = ConfigurationFetcher.getInstance().getFacebookAppPageData().getWebPageSuffix();

            ret = URL_FOR_FACEBOOK_SITE + fbPageSuffix;
        }
        return ret;
    }

    public static interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    public static interface OnDrawerNavigateListener {
        void drawerItemSelected(int position);
    }

    /**
     * Reloads the progress bar at once. The wins label is then rebuilt on a background task, which
     * triggers a list redraw when it finishes.
     */
    public void refresh(int currentLevelID) {

        reloadProgressBar(currentLevelID);
        new FetcherWinsCount(FitnessConsts.BUNDLE_ID).execute();
    }

    private void reloadProgressBar(int currentLevelID) {
        // The progress value comes from DataManager.reloadProgress. The level argument is not read
        // here.
        mProgressBar.setProgress(DataManager.sharedInstance().reloadProgress());

    }

    private boolean isPositionInRange(int position) {
        // Only the adapter's six rows count as valid, so names of footer items never match.
        return mAdapter.getCount() > position && position >= 0;
    }

    /**
     * The two-argument form with animated set to true.
     */
    public void navigateWithoutClickTo(String fragmentName) {
        navigateWithoutClickTo(fragmentName, true);
    }

    /**
     * Unknown names give -1 and are ignored. With animated, the position is stored and the drawer
     * is locked open, and doManualNavigation completes the move later. Without animated, the row
     * is selected at once.
     */
    public void navigateWithoutClickTo(String fragmentName, boolean animated) {
        int position = mAdapter.getPositionByName(fragmentName);
        if (isPositionInRange(position)) {

            if (animated) {
                this.programmaticallyNavigationPosition = position;
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN, Gravity.LEFT);

            } else {
                selectItem(position);
            }

        }
    }

    /**
     * Does nothing unless a position is pending. Otherwise it selects that position, clears it
     * back to -1, removes the layout's touch listener and unlocks the drawer, ending what the
     * animated navigateWithoutClickTo began.
     */
    void doManualNavigation() {
        if (programmaticallyNavigationPosition != -1) {
            selectItem(programmaticallyNavigationPosition);
            programmaticallyNavigationPosition = -1;
            mDrawerLayout.setOnTouchListener(null);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    public int getCurrentSelectedPosition() {
        return this.mCurrentSelectedPosition;
    }

    /**
     * Builds the wins label " - wins/total". total adds the badge counts of each level from
     * currentLevelID onward, plus levels from the lowest earlier level that has a win. The map is
     * keyed by level index, so overlapping ranges are not double counted. Example: with badges
     * [2,3,1,4], currentLevelID 2, and five wins of which one is at level 1, the sum is levels 1
     * to 3, so 3+1+4=8, giving " - 5/8".
     */
    private String getWinsCount(ArrayList<HistoryData> winsArray) {

        int numberOfLevels = DataManager.sharedInstance().currentWorkoutPlan.levelsArray.size();
        ArrayList<Integer> numberOfBadgesInLevelsArray = new ArrayList<Integer>();
        Map<Integer, Integer> levelsWithWinsBadges = new HashMap<Integer, Integer>();
        int sumTotalBadges = 0, i;

        for (i = 0; i < numberOfLevels; i++) {
            LevelData levelData = DataManager.sharedInstance().currentWorkoutPlan.levelsArray.get(i);
            numberOfBadgesInLevelsArray.add(DataManager.sharedInstance().getNumberOfBadgesInLevel(levelData.levelID));
            // The loop index is compared directly with currentLevelID, and later workoutLevelID is
            // used as an index into the same list.
            if (i >= DataManager.sharedInstance().appSettings.currentLevelID) {
                levelsWithWinsBadges.put(i, numberOfBadgesInLevelsArray.get(i));
            }
        }
        for (HistoryData currentHistory : winsArray) {
            Number workoutLevelID = currentHistory.workOutInfo.workoutLevelID;
            if (workoutLevelID.intValue() < DataManager.sharedInstance().appSettings.currentLevelID) {
                for (i = workoutLevelID.intValue(); i < numberOfLevels; i++) {
                    levelsWithWinsBadges.put(i, numberOfBadgesInLevelsArray.get(i));
                }
            }
        }

        for (int key : levelsWithWinsBadges.keySet()) {
            Number value = levelsWithWinsBadges.get(key);
            sumTotalBadges += value.intValue();
        }

        String buildString = String.format(" - %s/%s", winsArray.size(), sumTotalBadges);

        return buildString;
    }

    /**
     * Supplies the six drawer rows. Titles are read once when the adapter is built in onCreate,
     * and their order must match the position constants.
     */
    private class NavigationDrawerArrayListAdapter extends BaseAdapter {

        private Context mContext;
        /**
         * Row titles indexed by position. getPositionByName matches against these, ignoring case.
         */
        private String[] mList;
        private Fragment mContent;

        public NavigationDrawerArrayListAdapter(Context ctx, Fragment fragment) {
            mContext = ctx;
            mContent = fragment;

            mList = new String[]{mContent.getString(R.string.navigation_drawer_main_screen_title), mContent.getString(R.string.title_wins),

                    mContent.getString(R.string.title_history), mContent.getString(R.string.title_help_and_info), mContent.getString(R.string.title_training_plans), mContent.getString(R.string.title_more_apps),

            };
        }

        @Override
        public int getCount() {

            return mList.length;
        }

        @Override
        public Object getItem(int position) {

            return mList[position];
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.row_drawer_table, parent, false);

                holder.icon = FitnessUtils.findView(convertView, R.id.im_rowDrawerTable_Icon);
                holder.text = FitnessUtils.findView(convertView, R.id.tv_rowDrawerTable_text);
                holder.badge = FitnessUtils.findView(convertView, R.id.rowDrawerTable_badge);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.badge.setVisibility(View.GONE);

            holder.text.setText(getRowTitle(mList[position], position));
            // Row 0 always uses "home". The other rows take entry position-1 of the
            // nav_drawer_icons array, with " FREE" removed. For example, "Training Plans" becomes
            // the drawable name menu_trainingplans_icon.
            String s = position == 0 ? "home" : FitnessUtils.getStringArrayFromResForName("nav_drawer_icons")[position - 1];
            holder.icon.setImageResource(getDrawableResourceByName(s.replace(" FREE", "")));

            // The cast requires the host activity to be MainActivity. The badge appears only when
            // that activity does not hide it and reports a count above zero.
            if (position == MORE_APPS_SCREEN_LIST_POSITION && !((MainActivity) mContext).shouldBadgeBeHidden()) {

                int badgeCount = ((MainActivity) mContext).getBadgeCounter();
                if (badgeCount > 0) {
                    holder.badge.setVisibility(View.VISIBLE);
                    holder.badge.setCounter(badgeCount);
                }
            }

            return convertView;
        }

        private int getDrawableResourceByName(String string) {
            // Lowercases the name, strips spaces and wraps it as menu_<name>_icon. getIdentifier
            // returns 0 when no such drawable exists.
            return mContext.getResources().getIdentifier(String.format("%s%s%s", "menu_", string.toLowerCase().replace(" ", ""), "_icon"), "drawable", mContext.getPackageName());
        }

        private String getRowTitle(String name, int position) {
            // Only the wins row gets the winsCount suffix.
            return (position == WINS_SCREEN_LIST_POSITION) ? name + winsCount : name;
        }

        /**
         * Returns the first row whose title equals name, ignoring case, or -1 when none does.
         */
        public int getPositionByName(String name) {
            for (int i = 0; i < mList.length; i++) {
                if (name.equalsIgnoreCase(mList[i])) {
                    return i;
                }
            }
            return -1;
        }

    }

    /**
     * Caches a row's views in its tag so getView avoids repeated lookups on recycled rows.
     */
    public static class ViewHolder {
        ImageView icon;
        TextView text;
        MoreAppsBadge badge;
    }

    /**
     * Loads the wins list off the main thread. onPostExecute then runs on the main thread, where
     * it can update winsCount and redraw the list.
     */
    private class FetcherWinsCount extends AsyncTask<String, Void, ArrayList<HistoryData>> {

        String bundleId;

        public FetcherWinsCount(String bundleId) {
            this.bundleId = bundleId;
        }

        @Override
        protected ArrayList<HistoryData> doInBackground(String... params) {
            return DataManager.sharedInstance().getWinsArray();
        }

        @Override
        protected void onPostExecute(ArrayList<HistoryData> arrayList) {
            super.onPostExecute(arrayList);
            // Formats the label first, then notifies the adapter so getRowTitle picks up the new
            // suffix.
            setWinsCount(getWinsCount(arrayList));
            notifyListDataSetChanged();
        }
    }
}
