/*
 * Supplies the app-specific pieces that ProfileFragment asks its subclass for: a background
 * drawable, a picture placeholder id, and the alerts shown when there is no connection or the
 * camera or gallery permission is refused. The main piece is a three-cell stats grid built from
 * counts read once from the DataManager singleton. Each cell's tap hands navigation to the host
 * MainActivity. Once the host activity exists, the fragment reports itself to the host through
 * IFragmentCallbacks, and it reports again on detach.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.interfaces.IFragmentCallbacks;
import com.nortedex.usermanager.model.ProfileFragment;
import com.nortedex.usermanager.model.Views.ProfileCollectionCellData;
import com.nortedex.usermanager.model.Views.ProfileCollectionView;

import java.util.ArrayList;

public class FitnessClubProfileFragment extends ProfileFragment {

	private IFragmentCallbacks mIFragmentCallbacks;

	@Override
	protected int setBackgroundRes() {
		return R.drawable.menu_list_selector;
	}

	@Override
	protected int getPicPlaceholderResId() {
		return 0;
	}

	@Override
	protected void showNoInternetAlert() {
		FitnessUtils.showNoInternetAlert(getActivity());
	}

	@Override
	protected void galleryDenied() {
		// Single-button popup: the cancel button is hidden, so OK is the only way out and it is
		// given no action.
		FitnessUtils.showPopup(getActivity(), getString(R.string.permission_storage_denied_dialog_title),
				getString(R.string.permission_storage_denied_dialog_msg), getString(R.string.ok), null)
				.hideCancelButton();
	}

	@Override
	protected void cameraDenied() {
		FitnessUtils.showPopup(getActivity(), getString(R.string.permission_camera_denied_dialog_title),
				getString(R.string.permission_camera_denied_dialog_msg), getString(R.string.ok), null)
				.hideCancelButton();
	}

	@Override
	protected void getCollectionContainer(FrameLayout viewToAddTo) {
		// The counts are read once here, when the container is built, so the cells show the values
		// from that moment and do not update later.
		final ArrayList<ProfileCollectionCellData> cellsCollection = new ArrayList<>();

		ProfileCollectionCellData cell1 = new ProfileCollectionCellData();
		// cellPosition sets each cell's slot, 0 to 2, in the grid.
		cell1.cellPosition = 0;
		cell1.imageResId = R.drawable.profile_badge_icon;
		cell1.title = getString(R.string.profile_badges);
		cell1.value = String.valueOf(DataManager.sharedInstance().getWinsNumber());
		cell1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title strings double as fragment names, so MainActivity must map these exact
				// strings to its fragments.
				navigateToFragment(getString(R.string.title_wins));
			}
		});
		cellsCollection.add(cell1);

		ProfileCollectionCellData cell2 = new ProfileCollectionCellData();
		cell2.cellPosition = 1;
		cell2.imageResId = R.drawable.profile_days_icon;
		cell2.title = getString(R.string.profile_days_active);
		cell2.value = String.valueOf(DataManager.sharedInstance().getDaysActive());
		cell2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateToFragment(getString(R.string.title_history));
			}
		});
		cellsCollection.add(cell2);

		ProfileCollectionCellData cell3 = new ProfileCollectionCellData();
		cell3.cellPosition = 2;
		cell3.imageResId = R.drawable.profile_apps_icon;
		cell3.title = getString(R.string.profile_apps_count);
		// This shows the size of installedAppsArray, not a stored count.
		cell3.value = String.valueOf(DataManager.sharedInstance().installedAppsArray.size());
		cell3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).openAppSwitchDrawer();
			}
		});
		cellsCollection.add(cell3);

		ProfileCollectionView collectionView = new ProfileCollectionView(getActivity());
		collectionView.setUpData(cellsCollection);
		viewToAddTo.addView(collectionView);
	}

	@Override
	public void onSet(double weight) {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host is looked up here rather than in onAttach; a host that does not implement
		// IFragmentCallbacks leaves the field null, and both notifications are then skipped.
		if (getActivity() instanceof IFragmentCallbacks) mIFragmentCallbacks = (IFragmentCallbacks) getActivity();
		if (mIFragmentCallbacks != null) {
			mIFragmentCallbacks.onFragmentAttached(this.getClass());
		}
	}

	@Override
	public void onDetach() {
		if (mIFragmentCallbacks != null) {
			// The detach callback is sent before super.onDetach(), while getActivity() still
			// returns the host.
			mIFragmentCallbacks.onFragmentDetach(this.getClass());
		}
		super.onDetach();
	}

	private void navigateToFragment(String fragmentName) {
		((MainActivity) getActivity()).navigateToFragmentWithDrawerAnimation(fragmentName);
	}
}
