package com.alsavio.fitnessfamily.Managers.permissions;

/**
 * Callback for a permission request; only invoked once every requested permission is granted.
 */
public interface IPermissionsRequestListener {

	/*
	 * Called when the permission was granted.
	 */
	public void onGotPermissions();
}
