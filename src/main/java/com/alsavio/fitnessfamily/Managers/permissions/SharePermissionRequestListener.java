/*
 * Listener for the external-storage request that shows a one-time rationale popup before asking
 * and an explanation popup when the answer is denied. onPreAsking hands the listener to
 * usePermission, either directly or from the popup's button, and that is what moves the request on
 * after askForExternalStorage.
 */
package com.alsavio.fitnessfamily.Managers.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;

import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.R;

public abstract class SharePermissionRequestListener extends OnPermissionsRequestListener {

	private Context context;

	public SharePermissionRequestListener(Context context) {
		super();
		this.context = context;
	}


	public void onPermissionDenied() {
		Activity activity = findActivity(context);
		if (activity != null) {
			FitnessUtils.showPopup(activity,
					FitnessUtils.getResources().getString(R.string.permission_ext_storage_deny_dialog_title),
					FitnessUtils.getResources().getString(R.string.permission_ext_storage_deny_dialog_description),
					FitnessUtils.getResources().getString(R.string.ok),
					null).hideCancelButton();

		}
	}

	public void onPreAsking() {
		// getInstance(context) creates the manager if needed, so the later getInstance() calls
		// here do not throw.
		if (PermissionsManager.getInstance(context).shouldShowRationalForShare()) {
			Activity activity = findActivity(context);
			if (activity != null) {
				FitnessUtils.showPopup(activity,
						FitnessUtils.getResources().getString(R.string.permission_ext_storage_dialog_title),
						FitnessUtils.getResources().getString(R.string.permission_ext_storage_dialog_description),
						FitnessUtils.getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								PermissionsManager.getInstance().usePermission(SharePermissionRequestListener.this);
							}
						}).hideCancelButton();
			} else {
				// With no activity to host a popup, the request continues without a rationale.
				PermissionsManager.getInstance().usePermission(this);
			}
		} else {
			PermissionsManager.getInstance().usePermission(this);
		}
	}

	/**
	 * Unwraps ContextWrapper layers until an Activity is found. Returns null for a null context or
	 * for a chain that ends in a non-wrapper.
	 */
	private Activity findActivity(Context ctx) {
		if (ctx == null)  {
			return null;
		}
		if (ctx instanceof Activity || ctx instanceof AppCompatActivity) {
			return (Activity) ctx;
		}
		if (ctx instanceof ContextWrapper) {
			return findActivity(((ContextWrapper) ctx).getBaseContext());
		}
		return null;
	}
}
