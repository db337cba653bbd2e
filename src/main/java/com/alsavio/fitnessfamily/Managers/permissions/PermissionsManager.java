/*
 * Tracks runtime permission requests in a process-wide singleton. An ask method stamps a listener
 * with its permissions and a new request code. usePermission then either answers at once when all
 * of them are granted, or queues the listener and starts PermissionsActivity, whose result comes
 * back through onRequestPermissionsResult to dequeue and call it. The pending list and the code
 * counter are shared by every caller. getInstance(Context) must run before the package-private
 * getInstance(), which throws otherwise.
 */
package com.alsavio.fitnessfamily.Managers.permissions;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import java.util.ArrayList;

/**
 * This class is responsible of handling permissions requests on android M and above devices-
 * All you have to do is to call the appropriate method and implement the callback.
 */
public class PermissionsManager {

    public static final String EXTERNAL_STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String LOCATION_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;

    private final static String PREFERENCES_NAME = "permissions_preferences";
    private final static String PREFS_KEY_SHARE_RATIONAL_NEEDED = "rational_share_needed";
    private final static String PREFS_KEY_LOCATION_RATIONAL_NEEDED = "rational_location_needed";

    /**
     * Each ask takes the current value and then increments it, so requests get 0, 1, 2 and so on,
     * and pending listeners never share a code.
     */
    private static int sRequestCode;

    private Context mContext;
    private ArrayList<IPermissionsRequestListener> mCurrentPendingRequests;
    private static PermissionsManager instance;

    /**
     * Only the first call builds the instance, so the context given then is kept for every later
     * permission check, preference read and activity start.
     */
    public static PermissionsManager getInstance(Context ctx) {
        if (instance == null)
            instance = new PermissionsManager(ctx);
        return instance;
    }

    static PermissionsManager getInstance() {
        if (instance == null)
            throw new RuntimeException("instance is null. call get instance(Context) instead.");
        return instance;
    }

    private PermissionsManager(Context ctx) {
        mContext = ctx;
        mCurrentPendingRequests = new ArrayList<>();
        sRequestCode = 0;
    }

    /**
     * This hands off to the listener's onPreAsking instead of calling usePermission. The request
     * moves on only if onPreAsking calls usePermission, as SharePermissionRequestListener does.
     */
    public void askForExternalStorage(OnPermissionsRequestListener onPermissionGranted) {
        onPermissionGranted.setPermissions(new String[]{ EXTERNAL_STORAGE_PERMISSION });
        onPermissionGranted.setRequestCode(sRequestCode++);
        onPermissionGranted.onPreAsking();
    }

    public void askForLocation(OnPermissionsRequestListener onPermissionGranted) {
        onPermissionGranted.setPermissions(new String[]{ LOCATION_PERMISSION });
        onPermissionGranted.setRequestCode(sRequestCode++);
        usePermission(onPermissionGranted);
    }

    /**
     * The first pending listener whose code matches is removed and notified once. One denied entry
     * in grantResults makes the whole request denied. An empty array counts as denied. Unknown
     * codes are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull int[] grantResults) {
        for (int i=0; i<mCurrentPendingRequests.size(); i++) {
            // The cast holds because only usePermission adds entries, and it takes an
            // OnPermissionsRequestListener.
            OnPermissionsRequestListener listener = (OnPermissionsRequestListener) mCurrentPendingRequests.get(i);
            if (listener.getRequestCode() == requestCode) {
                // The listener is removed before the callback, so another report with the same
                // code finds nothing.
                mCurrentPendingRequests.remove(listener);
                if (grantResults.length == 0) {
                    listener.onPermissionDenied();
                    return;
                }
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        listener.onPermissionDenied();
                        return;
                    }
                }
                listener.onGotPermissions();
                return;
            }
        }
    }

    public boolean locationPermissionAvailable() {
        return permissionAvailable(LOCATION_PERMISSION);
    }

    /**
     * Returns true at most once while the permission is missing. The first call reads the default
     * true and stores false, so later calls return false. A granted permission returns false
     * without touching the flag.
     */
    public boolean shouldShowRationalForLocation() {
        boolean shouldShow;
        if (permissionAvailable(LOCATION_PERMISSION))
            shouldShow = false;
        else {
            shouldShow = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).
                    getBoolean(PREFS_KEY_LOCATION_RATIONAL_NEEDED, true);
            if (shouldShow)
                mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).
                        edit().putBoolean(PREFS_KEY_LOCATION_RATIONAL_NEEDED, false).apply();
        }
        return shouldShow;
    }

    /**
     * Same one-time rule as the location check, with its own flag.
     */
    boolean shouldShowRationalForShare() {
        boolean shouldShow;
        if (permissionAvailable(EXTERNAL_STORAGE_PERMISSION))
            shouldShow = false;
        else {
            shouldShow = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).
                    getBoolean(PREFS_KEY_SHARE_RATIONAL_NEEDED, true);
            if (shouldShow)
                mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).
                        edit().putBoolean(PREFS_KEY_SHARE_RATIONAL_NEEDED, false).apply();
        }
        return shouldShow;
    }

    void usePermission(OnPermissionsRequestListener onPermissionGranted) {
        if (!permissionAvailable(onPermissionGranted.getPermissions())) {
            Intent intent = new Intent(mContext, PermissionsActivity.class);
            intent.putExtra(PermissionsActivity.EXTRA_REQUEST_CODE, onPermissionGranted.getRequestCode());
            intent.putExtra(PermissionsActivity.EXTRA_PERMISSIONS_ARRAY, onPermissionGranted.getPermissions());
            // Queued before the activity starts so the listener is found when the result arrives.
            mCurrentPendingRequests.add(onPermissionGranted);
            mContext.startActivity(intent);
        } else {
            // Already granted, so the listener is answered synchronously and never queued.
            onPermissionGranted.onGotPermissions();
        }
    }

    private boolean permissionAvailable(String permission) {
        return permissionAvailable(new String[] {permission});
    }

    /**
     * Stops at the first permission not granted. An empty array counts as available.
     */
    private boolean permissionAvailable(@NonNull String[] permissions) {
        for (String permission : permissions) {
            int res = mContext.checkCallingOrSelfPermission(permission);
            if (!(res == PackageManager.PERMISSION_GRANTED)) {
                return false;
            }
        }

        return true;
    }
}
