/*
 * Shows a list of promoted apps as a swipeable pager of large images, with a horizontal icon strip
 * (MoreAppsScrollView) that drives it. onCreateView picks one of three layouts: offline, no app
 * data (the whole view opens a store page when tapped), or the pager with its strip. Both adapters
 * read the same appsList, so index i is the same app in each. Locking an icon in the strip moves
 * the pager and updates badges. The fragment and the strip adapter share appsWithActiveBadges and
 * currentLockedPosition.
 */
package moreapps.alsavio.com.moreapps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import moreapps.alsavio.com.moreapps.Views.MoreAppsScrollView;

public class MoreAppsFragment extends Fragment {

    /**
     * Read from the manager singleton when the fragment object is built, so the manager must be
     * set up before this fragment is created. Every image and icon URL is this prefix plus the
     * item's relative URL.
     */
    private final String IMAGE_URL_PREFIX = MoreAppsManager.sharedInstance().getImageURLPrefix();
    private ArrayList<MoreAppsItem> appsList;
    /**
     * Items that still show a badge. updateBadgeByPosition removes entries from this list as the
     * user moves off them.
     */
    private ArrayList<MoreAppsItem> appsWithActiveBadges;
    private ViewPager mPager;
    private MoreAppsScrollView mScroller;
    private MoreAppsScrollerAdapter mScrollAdapter;
    /**
     * -1 means no strip item has been locked yet. updateBadgeByPosition reads it as the previous
     * position and skips clearing while it is -1.
     */
    private int currentLockedPosition = -1;
    private DisplayImageOptions options;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Options for the pager pages: disk caching only, and the same placeholder while loading,
        // on failure and for an empty URI.
        View v;
        // Build Image Loader options builder
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.moreapps_loadingimage)
                .showImageOnFail(R.drawable.moreapps_loadingimage)
                .showImageForEmptyUri(R.drawable.moreapps_loadingimage)
                .build();

        // build myAppsList from PList
        buildMoreAppsList();

        // Check Internet connection first
        if (!Utils.isNetworkAvailable(getActivity())) {
            // The network check comes before the data check, so a device that is offline gets this
            // layout even when the list has data. In this branch and the next, mPager, mScroller
            // and mScrollAdapter stay null.
            v = inflater.inflate(R.layout.more_app_layout_no_internet, container, false);
        } else if (!Utils.isValidArrayListAndHasValue(appsList)) {
            //If there is no data in Plist, the open google play page
            v = inflater.inflate(R.layout.more_app_layout_no_plist, container, false);
            // The listener is set on the root view, so a tap anywhere on this layout opens the
            // store page.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MoreAppsManager.sharedInstance().openGooglePlayFitnessPage(getActivity());
                }
            });
        } else {
            //Display Fragment
            v = inflater.inflate(R.layout.fragment_more_apps, container, false);
            mPager = (ViewPager) v.findViewById(R.id.more_app_pager);
            // Both adapters get the same appsList instance, so page positions and icon positions
            // match one to one.
            final AppsPagerAdapter mAdapter = new AppsPagerAdapter(this, appsList);
            mPager.setAdapter(mAdapter);
            mScroller = (MoreAppsScrollView) v.findViewById(R.id.more_app_pager_indicator);
            mScrollAdapter = new MoreAppsScrollerAdapter(getActivity(), appsList);
            mScroller.setOrientation(RecyclerView.HORIZONTAL);
            mScroller.setAdapter(mScrollAdapter);
            // Links the strip to the pager before the lock listener is added and before the first
            // selection is made.
            mScroller.setViewPager(mPager);
            mScroller.setOnItemLockedListener(new MoreAppsScrollView.OnItemLockedListener() {
                @Override
                public void onItemLocked(View lockedView, int position, boolean animate) {
                    // position is an index into appsList. It selects the pager page and also
                    // drives the badge update.
                    mPager.setCurrentItem(position, true);
                    mScrollAdapter.updateBadgeByPosition(position);
                }
            });
            // Runs only after both adapters are attached, because it calls mScroller.setSelection.
            setSelectionToFirstBadgeIfAvailable();
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Method to build <MoreAppsItem> for ImagePager
     */
    private void buildMoreAppsList() {
        appsList = new ArrayList<MoreAppsItem>();
        // Both lists come from the manager. Later code checks them with
        // Utils.isValidArrayListAndHasValue before it relies on them.
        appsList = MoreAppsManager.sharedInstance().getListOfMoreAppsItemsForBundleID();

        appsWithActiveBadges = new ArrayList<MoreAppsItem>();
        appsWithActiveBadges = MoreAppsManager.sharedInstance().createMoreAppsItemArrayWithBadgesForDisplay();
    }

    /**
     * Selects the lowest appsList index whose app ID matches any badged item, compared without
     * regard to case. Example: appsList [A, B, C] and badges [C, B] selects index 1 (B), because
     * the outer loop walks appsList. Nothing happens when there are no badged items.
     */
    private void setSelectionToFirstBadgeIfAvailable() {
        if (!Utils.isValidArrayListAndHasValue(appsWithActiveBadges)) {
            return;
        }
        boolean isSelected = false;
        for (int i = 0; i < appsList.size(); i++) {
            for (int z = 0; z < appsWithActiveBadges.size(); z++) {
                MoreAppsItem witem = appsList.get(i);
                if (witem.getAppID().equalsIgnoreCase(appsWithActiveBadges.get(z).getAppID())) {
                    isSelected = true;
                    mScroller.setSelection(i);
                    break;
                }
            }
            // Ends the outer loop after the first match, so setSelection is called at most once.
            if (isSelected)
                break;
        }
    }

    /**
     * Creates a bare ImageView for each page on demand. instantiateItem returns the view itself,
     * so isViewFromObject can compare identity and destroyItem can cast the key back to a View.
     */
    private class AppsPagerAdapter extends PagerAdapter {

        private Context mContext;
        private ArrayList<MoreAppsItem> mList;

        public AppsPagerAdapter(MoreAppsFragment frag, ArrayList<MoreAppsItem> list) {
            // The context is taken from the fragment's activity when the adapter is built, which
            // here is inside onCreateView.
            mContext = frag.getActivity();
            mList = list;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View v = (View) object;
            container.removeView(v);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView v = new ImageView(mContext);
            container.addView(v);
            v.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The page image URL is IMAGE_URL_PREFIX followed by the item's content URL, loaded
            // with the fragment's options.
            ImageLoader.getInstance().displayImage(IMAGE_URL_PREFIX + mList.get(position).getContentURL(), v, options);
            // The page index is kept in the tag so the shared click listener can read it back. The
            // (int) cast unboxes the Integer.
            v.setTag(position);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageTap((int) v.getTag());
                }
            });
            return v;
        }

        /**
         * Checks in this order: a web link opens in a viewer, an installed app is launched, and
         * otherwise the store page opens. The first check that matches ends the method.
         */
        private void onImageTap(int position) {
            // 1. Check if item is weblink then open in the browser
            if (mList.get(position).isWebLink()) {
                // Any exception from parsing the link or starting the activity, such as no app to
                // handle it, is printed and dropped. The method returns in both cases.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mList.get(position).getLink()));
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            // 2. If the app is installed then simply launch the app
            if (MoreAppsManager.sharedInstance().isAppInstalled(mList.get(position).getPackageName(), mList.get(position).getAppID())) {
                MoreAppsManager.sharedInstance().openApp(mContext, mList.get(position).getPackageName(), mList.get(position).getAppID());
            }
            // 3. If the app is not installed then open play store
            else {
                // Passes the package name and app ID joined as one string, the "more_apps" label,
                // the host app's bundle ID and the content URL.
                MoreAppsManager.sharedInstance().openGooglePlayForApp(mContext,(mList.get(position).getPackageName() + mList.get(position).getAppID()), "more_apps", Utils.getBundleId(mContext),mList.get(position).getContentURL());
            }
        }
    }

    /**
     * Fills the icon strip. Each cell shows the app icon and, for badged apps, a badge with the
     * item's upsell text.
     */
    public class MoreAppsScrollerAdapter extends RecyclerView.Adapter<MoreAppsScrollerAdapter.ViewHolder> {

        private ArrayList<MoreAppsItem> mList;
        private Context mContext;
        /**
         * Index of the item that was locked before the current one. It is copied from the
         * fragment's currentLockedPosition on every lock.
         */
        private int prevLockedPosition;

        /**
         * method for finding whether badge image should be set
         *
         */
        private boolean isCellWithActiveBadge(MoreAppsItem witem) {
            // Matches by app ID without regard to case, not by object identity, so a cell counts
            // as badged if any item in the list has the same ID.
            if (!Utils.isValidArrayListAndHasValue(appsWithActiveBadges)) {
                return false;
            }
            for (MoreAppsItem item : appsWithActiveBadges) {
                if (item.getAppID().equalsIgnoreCase(witem.getAppID())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Custom ViewHolder class
         *
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView image;
            TextView badgeText;

            public ViewHolder(View itemView) {
                super(itemView);
                image = (ImageView) itemView.findViewById(R.id.tab_layout_icon);
                badgeText = (TextView) itemView.findViewById(R.id.tab_layout_badge_text);
            }
        }

        /**
         * Custom constructor
         *
         */
        public MoreAppsScrollerAdapter(Context ctx, ArrayList<MoreAppsItem> list) {
            mContext = ctx;
            mList = list;
        }

        /**
         * onCreateViewHolder implementation of RecyclerView adapter
         *
         * Obtain the tab cell layout, and pass it into custom view holder.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.more_app_custom_tab_item, viewGroup, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        /**
         * My Apps implementation of RecyclerView adapter
         *
         * Populate the RecyclerView cells with app icons and badges.
         */
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            //Initialized Views
            viewHolder.badgeText.setVisibility(View.GONE);
            // The badge is hidden above because ViewHolders are reused, and it is shown again
            // below only for badged items. Icons use their own options with disk caching and no
            // placeholder.
            ImageLoader.getInstance().displayImage(IMAGE_URL_PREFIX + mList.get(viewHolder.getAdapterPosition()).getIconURL(), viewHolder.image, new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).build());

            //Set App Badge width and text
            if (isCellWithActiveBadge(getItem(viewHolder.getAdapterPosition()))) {
                // The minimum width is 20dp when the upsell text is empty and 40dp when it has
                // text.
                viewHolder.badgeText.setMinWidth(TextUtils.isEmpty(getItem(viewHolder.getAdapterPosition()).getUpsell().getText()) ? Utils.dpToPix(getActivity(), 20) : Utils.dpToPix(getActivity(), 40));
                viewHolder.badgeText.setVisibility(View.VISIBLE);
                viewHolder.badgeText.setText(getItem(viewHolder.getAdapterPosition()).getUpsell().getText());
            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * Updates the badge counter for the newly locked item and clears the badge of the previously locked one
         *
         * @param position : adapter position
         */
        public void updateBadgeByPosition(int position) {
            // Example: the first lock at 2 sets prev to -1 and current to 2, updates the badge
            // counter if item 2 is badged, then returns. A later lock at 5 sets prev to 2, so item
            // 2 is removed from the badged list and its cell is redrawn without its badge. The
            // badge of the locked item stays until the user moves to another item.
            prevLockedPosition = currentLockedPosition;
            currentLockedPosition = position;

            if (isCellWithActiveBadge(getItem(currentLockedPosition))) {
                MoreAppsManager.sharedInstance().updateBadgeCounter(getItem(currentLockedPosition));
            }

            if (prevLockedPosition <= -1) {
                return;
            }

            // ArrayList.remove(Object) finds the item through MoreAppsItem's equals and returns
            // false if it is not there. The cell is redrawn only when something was actually
            // removed.
            if (appsWithActiveBadges.remove(getItem(prevLockedPosition))) {
                notifyItemChanged(prevLockedPosition);
            }
        }

        /**
         * Fetches item info from data List
         *
         * @param position : adapter position
         * @return MoreApps Item
         */
        public MoreAppsItem getItem(int position) {
            // There is no bounds check, so callers must pass an index from 0 to mList.size() - 1.
            return mList.get(position);
        }
    }
}
