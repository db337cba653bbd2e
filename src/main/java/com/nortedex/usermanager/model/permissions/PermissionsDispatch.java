/*
 * Gates the profile fragment's camera and gallery actions behind runtime permissions. Each check
 * method runs the action at once when the permissions are already held; otherwise it asks the
 * fragment to request them under a request code. The fragment must pass the framework's result
 * back to onRequestPermissionsResult, which matches the code and then either runs the action or
 * calls the fragment's denied callback. PermissionUtils holds the grant checks and treats a
 * permission the running SDK does not define as granted.
 */
package com.nortedex.usermanager.model.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v4.util.SimpleArrayMap;

import com.nortedex.usermanager.model.ProfileFragment;

import java.lang.ref.WeakReference;

public class PermissionsDispatch {
    /**
     * Request codes must stay distinct, because onRequestPermissionsResult tells the two flows
     * apart only by this number.
     */
    private static final int REQUEST_SHOWCAMERA = 1;

    private static final int REQUEST_READEXTERNALSTRORAGE = 2;
    /**
     * Opening the camera needs storage read access too, so both must be granted before showCamera
     * runs.
     */
    private static final String[] PERMISSION_SHOWCAMERA = new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE};

    private static final String[] PERMISSION_READEXTERNALSTRORAGE = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * The camera opens only after the check or the permission result succeeds, never directly from
     * a denied state.
     */
    public static void showCameraWithCheck(ProfileFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SHOWCAMERA)) {
            target.showCamera();
        } else {
            // Asynchronous: the answer arrives later through the fragment's result callback, which
            // must forward it here.
            target.requestPermissions(PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA);
        }
    }

    public static void showGalleryWithCheck(ProfileFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_READEXTERNALSTRORAGE)) {
            target.showGallery();
        } else {
                target.requestPermissions(PERMISSION_READEXTERNALSTRORAGE, REQUEST_READEXTERNALSTRORAGE);
        }
    }


    /**
     * Expects the array that the framework gives the fragment; the permission names are not needed
     * because each code maps to a fixed set.
     */
    public static void onRequestPermissionsResult(ProfileFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SHOWCAMERA:
                // An empty array counts as denial, which covers a request that was interrupted
                // before the user answered.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.showCamera();
                } else {
                    target.onCameraDenied();
                }
                break;
            case REQUEST_READEXTERNALSTRORAGE :
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.showGallery();
                } else {
                    target.onGalleryDenied();
                }
                break;
            // Codes from other requests in the same fragment are ignored.
            default:
                break;
        }
    }

    /**
     * Holds the fragment weakly so that a pending request does not keep a destroyed fragment in
     * memory.
     */
    private static final class ShowCameraPermissionRequest implements PermissionRequest {
        private final WeakReference<ProfileFragment> weakTarget;

        private ShowCameraPermissionRequest(ProfileFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ProfileFragment target = weakTarget.get();
            // If the fragment has already been collected, nothing is requested or reported.
            if (target == null) return;
            target.requestPermissions(PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA);
        }

        @Override
        public void cancel() {
            ProfileFragment target = weakTarget.get();
            if (target == null) return;
            target.onCameraDenied();
        }
    }

    /**
     * Same weak-reference pattern as the camera request, for gallery access.
     */
    private static final class ShowReadExternalStoragePermissionRequest implements PermissionRequest {
        private final WeakReference<ProfileFragment> weakTarget;

        private ShowReadExternalStoragePermissionRequest(ProfileFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            ProfileFragment target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_READEXTERNALSTRORAGE, REQUEST_READEXTERNALSTRORAGE);
        }

        @Override
        public void cancel() {
           }
    }

    private static class PermissionUtils {
        /**
         * Check given permissions are granted for current app.
         */
        public static boolean verifyPermissions(int... grantResults) {
            // Without this check an empty array would pass the loop and report success.
            if (grantResults.length == 0) {
                return false;
            }
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }

        /**
         * An empty permission list returns true.
         */
        public static boolean hasSelfPermissions(Context context, String... permissions) {
            for (String permission : permissions) {
                // A permission missing on this SDK is skipped, so it counts as granted; for
                // example, READ_EXTERNAL_STORAGE on API 15 never reaches checkSelfPermission.
                if (permissionExists(permission) && PermissionChecker.checkSelfPermission(context, permission) != PermissionChecker.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Maps a permission name to the lowest API level that defines it; the capacity matches the
         * six entries below.
         */
        private static final SimpleArrayMap<String, Integer> MIN_SDK_PERMISSIONS = new SimpleArrayMap<>(6);

        static {
            MIN_SDK_PERMISSIONS.put("com.android.voicemail.permission.ADD_VOICEMAIL", 14);
            MIN_SDK_PERMISSIONS.put(android.Manifest.permission.BODY_SENSORS, 20);
            MIN_SDK_PERMISSIONS.put(android.Manifest.permission.READ_CALL_LOG, 16);
            MIN_SDK_PERMISSIONS.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, 16);
            MIN_SDK_PERMISSIONS.put(android.Manifest.permission.USE_SIP, 9);
            MIN_SDK_PERMISSIONS.put(android.Manifest.permission.WRITE_CALL_LOG, 16);
        }

        /**
         * Checks if the permission exists on this SDK version
         *
         * @param permission the permission to check
         * @return {@code true} if the permission exists on this SDK version, otherwise {@code false}
         */
        private static boolean permissionExists(String permission) {
            // Check if the permission could potentially be missing on this device
            Integer minVersion = MIN_SDK_PERMISSIONS.get(permission);
            // If null was returned from the above call, there is no need for the API level check,
            // the permission _must_ exist.
            if (minVersion == null) {
                // Permissions not listed are assumed to exist on every supported level.
                return true;
            }
            // Otherwise, check if the SDK version is high enough to guarantee the permission exist
            return Build.VERSION.SDK_INT >= minVersion;
        }

        /**
         * Checks given permissions have been denied by the user,
         * and should show permission rationale or not.
         */
        public static boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
            // Returns true as soon as any one permission needs a rationale; an empty list gives
            // false.
            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    return true;
                }
            }
            return false;
        }
    }

}
