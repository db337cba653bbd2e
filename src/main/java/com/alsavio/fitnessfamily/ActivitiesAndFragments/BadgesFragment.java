/*
 * Shows the running app's workout wins. Each list row has an app header with icon, name and an
 * open or download action, followed by a non-scrolling grid of badges, and tapping a badge opens a
 * detail dialog. loadData fills fitnessBadges, which the list adapter shares by reference. It adds
 * an entry only when the wins array has values, so an empty result makes the ListView show its "no
 * wins yet" empty view. As in the app switcher, onCreateView loads first, and later resumes call
 * reloadData, rebuild the list and notify the adapter.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alsavio.fitnessfamily.DataModel.FitnessClubAppInfo;
import com.alsavio.fitnessfamily.DataModel.HistoryData;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Managers.AppearanceManager;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.Views.BadgeView;
import com.alsavio.fitnessfamily.Views.BadgeViewDialog;
import com.alsavio.fitnessfamily.Views.LollipopAndAboveRippleView;
import com.alsavio.fitnessfamily.Views.NoScrollGridView;

import java.util.ArrayList;

public class BadgesFragment extends BaseFragment {


    private ListView mListView;
    private WinsAdapter mAdapter;

    private boolean isFirstOnResume = true;
    /**
     * One AppWins per app row; the same list object is handed to WinsAdapter, so it must be
     * cleared and refilled, never reassigned.
     */
    private ArrayList<AppWins> fitnessBadges;

    public BadgesFragment() {
        super();
        fitnessBadges = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.fragment_badges, container, false);

        v.setBackgroundColor(AppearanceManager.sharedInstance().getColorForBlurMenuBGsIsMain(true));

        loadData();

        TextView noWinsYet = FitnessUtils.findView(v, R.id.tv_badge_no_wins_yet);
        // Starts hidden; once it is set as the empty view below, the ListView shows it only while
        // the adapter has no items.
        noWinsYet.setVisibility(View.GONE);

        mListView = FitnessUtils.findView(v, R.id.lv_badge_box_list);
        mAdapter = new WinsAdapter(getActivity(),  fitnessBadges);
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(noWinsYet);


        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isFirstOnResume) {
            // Reloads DataManager before loadData reads getWinsArray again.
            DataManager.sharedInstance().reloadData();
            loadData();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared on the first pause so that every resume after it refreshes the data.
        isFirstOnResume = false;
    }


    /**
     * Adds at most one entry, for this app. Example: with three wins it adds one AppWins holding
     * those three; with none, the list stays empty.
     */
    public void loadData() {
        fitnessBadges.clear();
        String myBundleId = FitnessUtils.getBundleId();

        ArrayList<HistoryData> myHistoryData = DataManager.sharedInstance().getWinsArray();

        String myAppName = DataManager.sharedInstance().getAppName(myBundleId);
        int myAppIconId = AppearanceManager.sharedInstance().getAppIcon(getActivity(), myBundleId, true, false);

        // Only a list that is valid and not empty creates a row, which keeps empty apps out of the
        // list.
        if (FitnessUtils.isValidArrayListAndHasValue(myHistoryData)) {
            AppWins myBadge = new AppWins(myBundleId, myAppName, myAppIconId, myHistoryData);
            fitnessBadges.add(myBadge);
        }

    }


    /**
     * Binds one row per AppWins, each with its own nested badge grid.
     */
    private class WinsAdapter extends BaseAdapter {

        Context mContext;
        ArrayList<AppWins> appsData;

        private WinsAdapter(Context mContext, ArrayList<AppWins> appsData) {
            this.mContext = mContext;
            this.appsData = appsData;
        }

        @Override
        public int getCount() {
            return appsData.size();
        }

        @Override
        public AppWins getItem(int position) {
            return appsData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflates through the fragment's activity rather than mContext.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.badge_black_square, parent, false);


                holder.appIcon = FitnessUtils.findView(convertView, R.id.iv_box_badge_app_icon);
                holder.appName = FitnessUtils.findView(convertView, R.id.tv_box_badge_app_name);
                holder.clickArea = FitnessUtils.findView(convertView, R.id.layout_box_badge_click);
                holder.rightIcon = FitnessUtils.findView(convertView, R.id.iv_box_badge_right_icon);
                holder.appDownload = FitnessUtils.findView(convertView, R.id.tv_box_badge_change_app);

                holder.gridView = FitnessUtils.findView(convertView, R.id.gv_box_badge_grid);

                // The ripple is set up once per inflated row, not on each rebind.
                LollipopAndAboveRippleView.on(holder.clickArea).setColor(Color.WHITE).create();

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Reset to visible first because a recycled row may have been hidden by an earlier
            // bind; it is then hidden for the running app's own bundleID, compared without case.
            holder.clickArea.setVisibility(View.VISIBLE);
            if (getItem(position).bundleID.equalsIgnoreCase(FitnessUtils.getBundleId())) {
                holder.clickArea.setVisibility(View.INVISIBLE);
            }


            // Installed apps get an open action; others get a store link whose package is the
            // family prefix plus bundleID.
            if (FitnessUtils.isAppInstalled(getItem(position).getBundleID())) {

                holder.rightIcon.setImageResource(R.drawable.wins_open_app_icon);
                holder.appDownload.setText(FitnessUtils.stringForResourceId(R.string.open_app).toUpperCase());

                holder.clickArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DataManager.sharedInstance().openApp(getActivity(), getItem(position).getBundleID());
                    }
                });

            } else {

                holder.rightIcon.setImageResource(R.drawable.wins_download_app_icon);
                holder.appDownload.setText(FitnessUtils.stringForResourceId(R.string.download).toUpperCase());

                holder.clickArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FitnessUtils.openGooglePlayForApp(getActivity(), "com.alsavio.fitnessfamily." + getItem(position).getBundleID(), "wins_screen_download_app", FitnessUtils.getBundleId());
                    }
                });
            }

            holder.appIcon.setImageResource(getItem(position).getAppIconId());
            holder.appName.setText(getItem(position).getAppName());


            // A new GridAdapter is built on each bind over that row's HistoryData list.
            holder.gridView.setAdapter(new GridAdapter(getActivity(), getItem(position).getBadgeData()));


            return convertView;
        }

        private class ViewHolder {
            ImageView appIcon;
            TextView appName;
            View clickArea;
            ImageView rightIcon;
            TextView appDownload;
            NoScrollGridView gridView;
        }
    }


    /**
     * Binds one BadgeView per HistoryData for the badge grid.
     */
    private class GridAdapter extends BaseAdapter {

        Context mContext;
        ArrayList<HistoryData> appData;

        private GridAdapter(Context mContext, ArrayList<HistoryData> appsData) {
            this.mContext = mContext;
            this.appData = appsData;
        }

        @Override
        public int getCount() {
            return appData.size();
        }

        @Override
        public HistoryData getItem(int position) {
            return appData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Recycled views are reused as BadgeView; the inflated layout root must be a
            // BadgeView, and mContext must be an Activity for the inflater cast.
            BadgeView view = (BadgeView) convertView;
            if (view == null) {
                view = (BadgeView) ((Activity) mContext).getLayoutInflater().inflate(R.layout.badge_grid_single_item, parent, false);
            }

            view.setVisualContentForWinsDisplay(appData.get(position).workOutInfo, true, AppearanceManager.BadgeSize.BadgeSizeMedium);
            view.setTextSize(13);
            // The owner app id is read at bind time, and its FitnessClubAppInfo is looked up only
            // when the badge is tapped.
            final String name = getItem(position).workOutInfo.ownerAppId;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    FitnessClubAppInfo fitnessClubAppInfo = DataManager.sharedInstance().getFitnessClubAppInfoForBundle(name);
                    HistoryData historyData = getItem(position);
                    BadgeViewDialog dialog = new BadgeViewDialog(getActivity(), historyData, fitnessClubAppInfo);
                    // Tapping outside the dialog dismisses it.
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            });


            return view;
        }
    }


    /**
     * Groups one app's bundleID, display name, icon resource id and wins list for a single list
     * row.
     */
    private class AppWins {
        private String bundleID, appName;
        private int appIconId;
        private ArrayList<HistoryData> badgeData;

        private AppWins(String bundleID, String appName, int appIconId, ArrayList<HistoryData> badgeData) {
            this.bundleID = bundleID;
            this.appName = appName;
            this.appIconId = appIconId;
            this.badgeData = badgeData;
        }

        public String getBundleID() {
            return bundleID;
        }

        public void setBundleID(String bundleID) {
            this.bundleID = bundleID;
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public int getAppIconId() {
            return appIconId;
        }

        public void setAppIconId(int appIconId) {
            this.appIconId = appIconId;
        }

        public ArrayList<HistoryData> getBadgeData() {
            return badgeData;
        }

        public void setBadgeData(ArrayList<HistoryData> badgeData) {
            this.badgeData = badgeData;
        }
    }

}
