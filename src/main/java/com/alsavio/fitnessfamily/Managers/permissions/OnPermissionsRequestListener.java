package com.alsavio.fitnessfamily.Managers.permissions;

/**
 * Carries its own request code and permission list so PermissionsManager can match a result back
 * to this listener.
 */
public abstract class OnPermissionsRequestListener implements IPermissionsRequestListener
{
	private int requestCode;
	private String[] permissions;

	/**
	 * Set by PermissionsManager when asking; results are matched against this value.
	 */
	int getRequestCode() {
		return requestCode;
	}

	void setRequestCode(int requestCode) {
		this.requestCode = requestCode;
	}

	String[] getPermissions() {
		return permissions;
	}

	/**
	 * The array is stored as passed, not copied.
	 */
	void setPermissions(String[] permissions) {
		this.permissions = permissions;
	}

	/*
	 * Called when the permission is denied.
	 */
	public void onPermissionDenied() {}

	/*
	 * Called right before the permission operation.
	 */
	public void onPreAsking() {}
}
