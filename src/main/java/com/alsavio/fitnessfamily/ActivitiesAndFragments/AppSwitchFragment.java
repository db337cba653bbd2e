/*
 * Builds and shows a list of sibling fitness apps: installed ones, except the running app, come
 * first, sorted by name, followed by the app-switch apps that are not installed. Each row shows an
 * icon, a name and a radio button that reflects install state, and tapping a row opens the app or
 * its store page. mArrayList is filled in place by loadAppSwitchInfo and read by the adapter
 * through the same reference, so notifyDataSetChanged is enough to show a rebuilt list.
 * onCreateView does the first load, and onResume reloads only after a pause has happened.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alsavio.fitnessfamily.DataModel.FitnessClubAppInfo;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Managers.AppearanceManager;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class AppSwitchFragment extends Fragment {

    private ArrayList<FitnessClubAppInfo> mArrayList;
    private AppSwitchListAdapter mAdapter;
    private ListView mListView;

    /**
     * Stays true until the first onPause, so the resume that follows onCreateView does not repeat
     * the load onCreateView just did.
     */
    private boolean isFirstOnResume = true;

    public AppSwitchFragment() {
        // Created once and never replaced, because the adapter keeps this same reference.
        mArrayList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.fragment_app_switch, container, false);

        v.setBackground(AppearanceManager.sharedInstance().getAppSwitchBGImage());

        // Fills the shared list before the adapter is attached, so the first layout already has
        // rows.
        loadAppSwitchInfo();

        mListView = FitnessUtils.findView(v, R.id.app_switcher_list);
        mAdapter = new AppSwitchListAdapter(this, mArrayList);
        mListView.setAdapter(mAdapter);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isFirstOnResume) {
            // Reloads DataManager's fitnessClubAppInfos, which loadAppSwitchInfo reads next, so
            // changes in install state show up.
            DataManager.sharedInstance().loadFitnessClubAppInfos();
            loadAppSwitchInfo();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isFirstOnResume = false;
    }

    /**
     * Reads the fragment's shared list directly rather than a copy.
     */
    private class AppSwitchListAdapter extends BaseAdapter {

        private ArrayList<FitnessClubAppInfo> mAppInfoList;
        private Context mContext;

        public AppSwitchListAdapter(AppSwitchFragment fragment, ArrayList<FitnessClubAppInfo> arrayList) {
            mAppInfoList = arrayList;
            // Taken from the fragment's activity when the adapter is built in onCreateView; used
            // for inflating, icons and launching.
            mContext = fragment.getActivity();
        }

        @Override
        public int getCount() {
            return mAppInfoList.size();
        }

        @Override
        public FitnessClubAppInfo getItem(int i) {
            return mAppInfoList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Inflates a row and caches its child views in a ViewHolder tag only when no recycled
            // view is offered.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.row_app_switch, parent, false);


                holder.appIcon = FitnessUtils.findView(convertView, R.id.app_switcher_row_app_icon);
                holder.appName = FitnessUtils.findView(convertView, R.id.app_switcher_row_app_name);
                holder.appInstalled = FitnessUtils.findView(convertView, R.id.app_switcher_row_app_installed);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // The shown name is looked up by bundleID, while sorting uses the item's own appName
            // field.
            final String appName = DataManager.sharedInstance().getAppName(getItem(position).bundleID);

            holder.appName.setText(appName);

            holder.appIcon.setImageResource(AppearanceManager.sharedInstance().getAppIcon(mContext, getItem(position).bundleID, false, true));
            // The radio button is only an indicator; making it unclickable lets the row's click
            // listener get the tap.
            holder.appInstalled.setClickable(false);
            holder.appInstalled.setChecked(getItem(position).isInstalled);


            // Re-set on every bind so that a recycled row acts on its current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getItem(position).isInstalled) {
                        DataManager.sharedInstance().openApp(mContext, getItem(position).bundleID);
                    } else {
                        // The store package is the family prefix plus bundleID, e.g. "X" becomes
                        // "com.alsavio.fitnessfamily.X".
                        FitnessUtils.openGooglePlayForApp(mContext, "com.alsavio.fitnessfamily." + getItem(position).bundleID, "app_switch", FitnessUtils.getBundleId());
                    }
                }
            });

            return convertView;
        }


    }

    /**
     * Example: fitnessApps holds installed "b", installed "A" and the running app, and the
     * app-switch list holds one installed app and not-installed "C". The result is [A, b, C].
     */
    private void loadAppSwitchInfo() {
        mArrayList.clear();

        ArrayList<FitnessClubAppInfo> installedApps = new ArrayList<>();
        ArrayList<FitnessClubAppInfo> fitnessApps = DataManager.sharedInstance().fitnessClubAppInfos;
        ArrayList<FitnessClubAppInfo> pListFitnessApps = DataManager.sharedInstance().getAppSwitchApps();



        // first filter to add the installed apps
        for (FitnessClubAppInfo app : fitnessApps) {
            // Skips the running app by comparing bundleIDs.
            if (app.isInstalled && !app.bundleID.equals(FitnessUtils.getBundleId())) {
                installedApps.add(app);
            }
        }

        // filter the plist only to keep the apps that are not installed
        Iterator<FitnessClubAppInfo> iterator = pListFitnessApps.iterator();
        while (iterator.hasNext()) {
            FitnessClubAppInfo app = iterator.next();
            if (app.isInstalled) {
                // Removing through the iterator avoids a ConcurrentModificationException; this
                // changes the list returned by getAppSwitchApps.
                iterator.remove();
            }
        }

        // sort array alphabetically
        Collections.sort(installedApps, new Comparator<FitnessClubAppInfo>() {

            @Override
            public int compare(FitnessClubAppInfo lhs, FitnessClubAppInfo rhs) {
                String strA = lhs.appName;
                String strB = rhs.appName;
                // Ignores case, so "A" sorts before "b".
                return strA.compareToIgnoreCase(strB);
            }
        });

        // create list of installed on top then list of remaining from array
        mArrayList.addAll(installedApps);
        mArrayList.addAll(pListFitnessApps);
    }

    /**
     * Caches a row's child views in the row's tag so rebinding does not repeat findViewById.
     */
    public static class ViewHolder {
        ImageView appIcon;
        RadioButton appInstalled;
        TextView appName;
    }
}
