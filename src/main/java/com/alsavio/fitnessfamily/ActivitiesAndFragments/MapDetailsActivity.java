package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alsavio.fitnessfamily.DataModel.HistoryData;
import com.alsavio.fitnessfamily.Helpers.FitnessUtils;
import com.alsavio.fitnessfamily.Managers.DataManager;
import com.alsavio.fitnessfamily.Managers.gpsmanager.GPSManager;
import com.alsavio.fitnessfamily.Managers.gpsmanager.RunningActivityLocation;
import com.alsavio.fitnessfamily.R;
import com.alsavio.fitnessfamily.Views.LollipopAndAboveRippleView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

/**
 * The route of a history record on a full-screen map, with its start and finish markers. Opened
 * from a history row whose record has a route; the extra "history.data.id" is the record's
 * history ID.
 */
public class MapDetailsActivity extends BaseActivity {

    private static final String EXTRA_HISTORY_DATA_ID = "history.data.id";

    private HistoryData mHistoryData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHistoryData = DataManager.sharedInstance().getHistoryDataForHistoryID(getIntent().getStringExtra(EXTRA_HISTORY_DATA_ID));

        FrameLayout root = new FrameLayout(this);
        FrameLayout mapContainer = new FrameLayout(this);
        mapContainer.setId(R.id.container);
        root.addView(mapContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView ivClose = new ImageView(this);
        ivClose.setImageResource(R.drawable.ic_close_black_36dp);
        int padding = FitnessUtils.dpToPix(10);
        ivClose.setPadding(padding, padding, padding, padding);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LollipopAndAboveRippleView.on(ivClose).create();
        root.addView(ivClose, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        setContentView(root);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (mapFragment == null) {
            mapFragment = new SupportMapFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, mapFragment).commit();
        }
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                addMapRoute(googleMap);
            }
        });
    }

    /**
     * Draws only the high-accuracy points, as the end-of-workout map does, and fits the camera to
     * the route once the map has loaded.
     */
    private void addMapRoute(final GoogleMap googleMap) {
        if (mHistoryData == null || mHistoryData.runLocationPointsArray == null) {
            return;
        }
        ArrayList<RunningActivityLocation> locations = GPSManager.sharedInstance().getLocationArrayWithHighAccuracy(mHistoryData.runLocationPointsArray);
        if (locations.size() < 2) {
            return;
        }

        final LatLngBounds.Builder mapBounds = new LatLngBounds.Builder();
        // Background polylines first, so the route is drawn over them.
        for (PolylineOptions polyline : GPSManager.sharedInstance().drawOnMap(locations, true)) {
            googleMap.addPolyline(polyline);
        }
        for (PolylineOptions polyline : GPSManager.sharedInstance().drawOnMap(locations, false)) {
            googleMap.addPolyline(polyline);
            for (LatLng latLng : polyline.getPoints()) {
                mapBounds.include(latLng);
            }
        }

        RunningActivityLocation start = locations.get(0);
        RunningActivityLocation finish = locations.get(locations.size() - 1);
        googleMap.addMarker(new MarkerOptions().position(new LatLng(start.getLocation().getLatitude(), start.getLocation().getLongitude()))
                .title("Start").icon(BitmapDescriptorFactory.fromResource(R.drawable.map_startpoint)).anchor(0.5f, 0.5f));
        googleMap.addMarker(new MarkerOptions().position(new LatLng(finish.getLocation().getLatitude(), finish.getLocation().getLongitude()))
                .title("Finish").icon(BitmapDescriptorFactory.fromResource(R.drawable.map_finishline)).anchor(1f, 1f));

        // Padded by the finish marker's height, so the markers are not cut at the map's edge.
        final int markerHeight = ContextCompat.getDrawable(this, R.drawable.map_finishline).getIntrinsicHeight();
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mapBounds.build(), (int) (markerHeight * 1.2f)));
            }
        });
    }
}
