/*
 * Checks and requests runtime permissions for camera use (CAMERA with WRITE_EXTERNAL_STORAGE) and
 * for storage use (READ and WRITE_EXTERNAL_STORAGE). The request methods call permissionGranted at
 * once when everything is held; otherwise they start a system request under code 1 or 2 and
 * return. The host activity or fragment must then forward its onRequestPermissionsResult to
 * requestPermissionsResult, with a callback, to learn the outcome. The callback given to a request
 * method is not kept, so it only runs on the immediate granted path.
 */
package com.nortedex.f22share;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

public class Permissions {

    /**
     * Each handled check or result invokes one of these two methods.
     */
    public interface PermissionCheckCallback{
        void permissionGranted();
        void permissionDenied();
    }

    /**
     * For the camera code, every entry in grantResults must be granted, and an empty array counts
     * as denied. For the read/write code, only the first result is checked. Other request codes
     * are ignored without calling the callback.
     */
    public static void requestPermissionsResult(int requestCode, int[] grantResults, PermissionCheckCallback callback) {
        if (requestCode == PERMISSION_REQUEST_CODE_CAMERA) {
            boolean allGranted = grantResults.length > 0;
            for (int g : grantResults) {
                if (g != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                }
            }
            if (allGranted) {
                callback.permissionGranted();
            } else {
                callback.permissionDenied();
            }
        } else if (requestCode == PERMISSION_REQUEST_CODE_READ_WRITE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callback.permissionGranted();
            } else {
                callback.permissionDenied();
            }
        }
    }

    /**
     * These codes tie each request to its branch in requestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE_CAMERA = 1;
    private static final int PERMISSION_REQUEST_CODE_READ_WRITE = 2;

    private static final String[] PERMISSION_CAMERA = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] PERMISSION_READ_WRITE = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static boolean isCameraPermissionGranted(Context context){
        return checkForPermission(context, PERMISSION_CAMERA);
    }

    public static boolean isStoragePermissionGranted(Context context){
        return checkForPermission(context, PERMISSION_READ_WRITE);
    }

    /**
     * Every listed permission must be held: one missing entry makes the result false, and an empty
     * array gives true.
     */
    private static boolean checkForPermission(Context context, String permissions[]) {
        boolean result = true;
        for (String pTag : permissions) {
            if (ContextCompat.checkSelfPermission(context, pTag) != PackageManager.PERMISSION_GRANTED) {
                result = false;
            }
        }
        return result;
    }

    public static void requestCameraPermission(Activity activity, PermissionCheckCallback callback) {
        if (checkForPermission(activity, PERMISSION_CAMERA)) {
            callback.permissionGranted();
        } else {
            // The full camera set was not held; if both storage permissions are, CAMERA is the
            // only missing entry, so only it is requested.
            if (isStoragePermissionGranted(activity)) {
                requestPermission(activity, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE_CAMERA);
            } else if (isCameraPermissionGranted(activity)) {
                requestPermission(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_CAMERA);
            } else {
                // Otherwise both CAMERA and WRITE_EXTERNAL_STORAGE are asked for, still under the
                // camera code.
                requestPermission(activity, PERMISSION_CAMERA, PERMISSION_REQUEST_CODE_CAMERA);
            }
        }
    }
    /**
     * Same flow for a fragment, whose own requestPermissions delivers the result to that fragment;
     * it must be attached, since getActivity supplies the context for every check.
     */
    public static void requestCameraPermission(Fragment fragment, PermissionCheckCallback callback) {
        if (checkForPermission(fragment.getActivity(), PERMISSION_CAMERA)) {
            callback.permissionGranted();
        } else {
            if (isStoragePermissionGranted(fragment.getActivity())) {
                requestPermission(fragment, new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE_CAMERA);
            } else if (isCameraPermissionGranted(fragment.getActivity())) {
                requestPermission(fragment, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE_CAMERA);
            } else {
                requestPermission(fragment, PERMISSION_CAMERA, PERMISSION_REQUEST_CODE_CAMERA);
            }
        }
    }

    /**
     * Both storage permissions are requested together; the result handler then looks only at the
     * first entry, READ_EXTERNAL_STORAGE.
     */
    public static void requestReadWritePermission(Activity activity, PermissionCheckCallback callback) {
        if (checkForPermission(activity, PERMISSION_READ_WRITE)) {
            callback.permissionGranted();
        } else {
            requestPermission(activity, PERMISSION_READ_WRITE, PERMISSION_REQUEST_CODE_READ_WRITE);
        }
    }


    /**
     * The re-check keeps the system dialog from opening when every listed permission is already
     * held.
     */
    private static void requestPermission(Activity activity, String permissions[], int code) {
        if (!checkForPermission(activity, permissions)) {
            ActivityCompat.requestPermissions(activity, permissions, code);
        }
    }

    private static void requestPermission(Fragment fragment, String permissions[], int code) {
        if (!checkForPermission(fragment.getActivity(), permissions)) {
            fragment.requestPermissions(permissions, code);
        }
    }

    /**
     * True as soon as any listed permission needs a rationale, stopping at the first; an empty
     * array gives false.
     */
    private static boolean shouldShowRationale(Activity activity, String permissions[]) {
        boolean result = false;
        for (String pTag : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, pTag)) {
                result = true;
                break;
            }
        }
        return result;
    }

    private static boolean shouldShowRationale(Fragment fragment, String permissions[]) {
        boolean result = false;
        for (String pTag : permissions) {
            if (fragment.shouldShowRequestPermissionRationale(pTag)) {
                result = true;
                break;
            }
        }
        return result;
    }
}
