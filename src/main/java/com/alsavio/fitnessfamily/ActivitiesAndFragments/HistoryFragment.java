package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alsavio.fitnessfamily.Managers.AppearanceManager;
import com.alsavio.fitnessfamily.Views.HistoryView;

/**
 * The history screen: a HistoryView over the menu screens' background, reloaded whenever the
 * screen comes back (for example after a workout was completed).
 */
public class HistoryFragment extends BaseFragment {

    private HistoryView mHistoryView;

    /**
     * Lets onResume skip the reload on the first resume, right after onCreateView has loaded.
     */
    private boolean isFirstOnResume = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mHistoryView = new HistoryView(getActivity());
        mHistoryView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mHistoryView.setBackgroundColor(AppearanceManager.sharedInstance().getColorForBlurMenuBGsIsMain(true));
        isFirstOnResume = true;
        return mHistoryView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isFirstOnResume) {
            mHistoryView.refreshData();
        }
        isFirstOnResume = false;
    }
}
