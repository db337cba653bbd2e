package com.alsavio.fitnessfamily.Managers.permissions;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class PermissionsActivity extends AppCompatActivity {

	/**
	 * Request code and permissions are kept so onDestroy can report a denial if no result arrived.
	 */
	private int mRequestCode;
	private String[] mPermissions;
	private boolean gotResult;

	public static final String EXTRA_PERMISSIONS_ARRAY = "permissions_array";
	public static final String EXTRA_REQUEST_CODE = "request_code";  
	
	@Override
	@TargetApi(Build.VERSION_CODES.M)
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPermissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS_ARRAY);
		mRequestCode = getIntent().getIntExtra(EXTRA_REQUEST_CODE, 0);
		
		// Opens the system permission dialog; the result comes back in onRequestPermissionsResult.
		// An activity recreated after a rotation gets the result of the dialog already shown.
		if (savedInstanceState == null)
			requestPermissions(mPermissions, mRequestCode);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The manager's singleton must already exist; getInstance() throws otherwise.
		PermissionsManager.getInstance().onRequestPermissionsResult(requestCode, grantResults);
		// Marks the request as answered so onDestroy does not report a second, denied result.
		gotResult = true;
		finish();
	}

	@Override
	protected void onDestroy() {
		// If the activity closes without a result, every permission is reported as denied so the
		// pending listener still gets an answer. One destroyed only to be recreated, as on a
		// rotation, leaves the answer to the new one.
		if (!gotResult && !isChangingConfigurations()) {
			// Assumes mPermissions is non-null, i.e. the intent carried the permissions extra.
			int[] results = new int[mPermissions.length];
			fillWithDeniedResults(results);
			PermissionsManager.getInstance().onRequestPermissionsResult(mRequestCode, results);
		}
		super.onDestroy();
	}

	private void fillWithDeniedResults(int[] result) {
		for (int i=0; i<result.length; i++) {
			result[i] = PackageManager.PERMISSION_DENIED;
		}
	}
}
