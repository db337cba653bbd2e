// Stand-in for the Google Play services maps SDK (not served here): a map that draws nothing; the
// map-loaded callback is posted to the main thread once per registration; snapshot hands a plain
// bitmap of the view's size.
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    private final View view;
    private OnMapLoadedCallback mapLoadedCallback;

    GoogleMap(View view) {
        this.view = view;
    }

    public void setIndoorEnabled(boolean enabled) {
    }

    public void setBuildingsEnabled(boolean enabled) {
    }

    public void setMapType(int type) {
    }

    public boolean setMapStyle(MapStyleOptions style) {
        // Returns true without reading the style; the maps SDK returns false when the style cannot
        // be parsed.
        return true;
    }

    public void setPadding(int left, int top, int right, int bottom) {
    }

    public void addPolyline(PolylineOptions options) {
    }

    public void addMarker(MarkerOptions options) {
    }

    public void clear() {
    }

    public void animateCamera(CameraUpdate update) {
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mapLoadedCallback == callback) {
                        mapLoadedCallback = null;
                        callback.onMapLoaded();
                    }
                }
            });
        }
    }

    public void snapshot(SnapshotReadyCallback callback) {
        int width = 0;
        int height = 0;
        if (view != null) {
            width = view.getWidth();
            height = view.getHeight();
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if ((width == 0 || height == 0) && params != null) {
                width = params.width;
                height = params.height;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(MapView.PLACEHOLDER_COLOR);
        // Calls back at once with a one-colour bitmap of at least 1×1, unlike the maps SDK, which
        // delivers a rendered image of the map later.
        callback.onSnapshotReady(bitmap);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    public interface CancelableCallback {
    }
}
