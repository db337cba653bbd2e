/*
 * Builds a shareable workout image that pairs a snapshot of the recorded route on a Google map
 * with the user's photo and optional stats. It appears only when the route has points. The inner
 * generator places an off-screen MapView in the hosting Activity, fits the camera to the route's
 * bounds, draws the route and markers, snapshots the map and crops it into the image cache. Later
 * renders lay out the cached map, the user image and the stat texts for the selected layout. Each
 * change of layout, stats or image re-renders through the generator that setCanvas creates, so
 * setCanvas must run before setElement, setStats or getElementsAsync.
 */
package com.nortedex.f22share.categories;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortedex.f22share.ImageUtils;
import com.nortedex.f22share.R;
import com.nortedex.f22share.Utils;
import com.nortedex.f22share.callbacks.OnElementsReadyListener;
import com.nortedex.f22share.callbacks.OnImageReadyListener;
import com.nortedex.f22share.model.Element;
import com.nortedex.f22share.model.LocationPoint;
import com.nortedex.f22share.model.ParamsObject;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Map & Selfie category
 */
public class MapSelfie extends AbstractCategory implements IDelayable, IImageable, IStatsable, IElement {

    /**
     * Layout IDs for the map's position against the selfie. They match the element IDs given in
     * init, and the generator switches on them.
     */
    private static final int ELEMENT_ID_MAP_ON_LEFT = 1;
    private static final int ELEMENT_ID_MAP_ON_BOTTOM = 2;
    private static final int ELEMENT_ID_MAP_ON_TOP = 3;

    /**
     * Starts as 3 (map on top), the first element built in init.
     */
    private int selectedElementID;

    /**
     * Stats codes offered to the picker: 4 shows distance, calories and duration, 1 shows distance
     * only, and 0 shows none.
     */
    private int[] mStatsOptions;
    private int selectedStats;

    /**
     * Set only by setCanvas. The generator casts it to an Activity to find the map's host
     * container.
     */
    private Context mContext;
    private Element[] mElements;

    private OnImageReadyListener onImageReadyListener;


    /**
     * init runs only when the route has points. Otherwise the elements and stats options stay
     * null, and the category is expected not to be shown.
     */
    public MapSelfie(ParamsObject paramsObject) {
        super(paramsObject);
        // Check if you should make values assignments.
        if (shouldAppear()) {
            init();
        }
    }

    /**
     * Builds the three layout elements and the stats options. The first entry in each becomes the
     * default selection.
     */
    private void init() {
        mElements = new Element[3];

        Element element = new Element();
        element.setElementID(3);
        element.setPathToThumbnail("map_n_selfi_thumb_bg3");
        Element element2 = new Element();
        element2.setElementID(2);
        element2.setPathToThumbnail("map_n_selfi_thumb_bg2");
        Element element3 = new Element();
        element3.setElementID(1);
        element3.setPathToThumbnail("map_n_selfi_thumb_bg1");

        // The default layout is 3, the map-on-top element placed first in the array.
        selectedElementID = element.getElementID();

        mElements[0] = element;
        mElements[1] = element2;
        mElements[2] = element3;

        ArrayList<Integer> statsOptions = new ArrayList<>();
        // The full stats set needs a duration, a distance of at least 0.1 long units and some
        // calories. For example, 30 minutes, 5.2 units and 0 calories yields the options [1, 0].
        if (paramsObject.getDurationInMillis() > 0 && paramsObject.getDistanceInLongUnits() >= 0.1 && paramsObject.getCalories() > 0) {
            statsOptions.add(4);
        }

        if (paramsObject.getDistanceInLongUnits() >= 0.1) {
            statsOptions.add(1);
        }

        // Code 0 is always added, so the array is never empty and index 0 below is always valid.
        statsOptions.add(0);

        mStatsOptions = new int[statsOptions.size()];
        for (int i = 0; i < statsOptions.size(); i++) {
            mStatsOptions[i] = statsOptions.get(i);
        }

        selectedStats = mStatsOptions[0];
    }

    @Override
    public boolean shouldAppear() {
        // Returns false for a null or empty route, since there is nothing to draw on the map.
        return paramsObject.getRouteArray() != null && paramsObject.getRouteArray().size() > 0;
    }

    @Override
    public Bitmap generateImage() {
        return mImageGenerator.generateImage();
    }

    @Override
    public String getCategoryName(Context context) {
        return context.getString(R.string.category_name_map_n_selfie);
    }

    /**
     * Stores the context and builds a new generator, which clears the cached map images and starts
     * the map. The first render therefore usually returns null, and the finished image arrives
     * later through the image-ready listener.
     */
    @Override
    public Bitmap setCanvas(Context context) {
        mContext = context;
        mImageGenerator = new MapSelfieImageGenerator();
        return mImageGenerator.generateImage();
    }

    @Override
    public void setOnImageReadyListener(OnImageReadyListener onImageReadyListener) {
        this.onImageReadyListener = onImageReadyListener;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.bottom_bar_layout_style);
    }

    @Override
    public void getElementsAsync(OnElementsReadyListener listener) {
        // Uses the context from setCanvas. A null array tells the listener that no elements are
        // available without a network, since the layouts depend on the map snapshot.
        if (!Utils.isNetworkAvailable(mContext)) {
            listener.onElementsReady(null);
        } else {
            listener.onElementsReady(mElements);
        }
    }

    @Override
    public Bitmap setElement(int elementID) {
        // A layout whose map is not cached yet gives null here and starts a new snapshot. The
        // result then arrives through the image-ready listener.
        selectedElementID = elementID;
        return mImageGenerator.generateImage();
    }

    @Override
    public int getSelectedElementID() {
        return selectedElementID;
    }

    @Override
    public Bitmap setImage(Context context, Bitmap image) {
        // The user image is stored even before setCanvas. Rendering happens only once a generator
        // exists.
        paramsObject.setUserImage(context, image);

        if (mImageGenerator != null) {
            return mImageGenerator.generateImage();
        }
        return null;
    }

    @Override
    public int[] getStatsOptions() {
        return mStatsOptions;
    }

    @Override
    public Bitmap setStats(int stats) {
        // Expects one of the codes from getStatsOptions. Any code other than 4 or 1 renders with
        // no stats.
        selectedStats = stats;
        return mImageGenerator.generateImage();
    }

    @Override
    public int getSelectedStatsID() {
        return selectedStats;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(paramsObject.getDurationInMillis());
        dest.writeDouble(paramsObject.getDistanceInLongUnits());
        dest.writeInt(paramsObject.getCalories());
        dest.writeTypedList(paramsObject.getRouteArray());
        dest.writeInt(paramsObject.isMeasurementUnitMetric() ? 1 : 0);
    }

    public static final Parcelable.Creator<MapSelfie> CREATOR = new Parcelable.Creator<MapSelfie>() {
        @Override
        public MapSelfie createFromParcel(Parcel parcel) {
            return new MapSelfie(parcel);
        }

        @Override
        public MapSelfie[] newArray(int size) {
            return new MapSelfie[size];
        }
    };

    /**
     * Reads back in the order writeToParcel wrote: duration, distance, calories, route and the
     * metric flag (1 means metric). Unlike the public constructor, it always calls init.
     */
    private MapSelfie(Parcel parcel) {
        super(parcel);
        paramsObject.setDurationInMillis(parcel.readLong());
        paramsObject.setDistanceInLongUnits(parcel.readDouble());
        paramsObject.setCalories(parcel.readInt());
        ArrayList<LocationPoint> routeArray = new ArrayList<>();
        parcel.readTypedList(routeArray, LocationPoint.CREATOR);
        paramsObject.setRouteArray(routeArray);
        paramsObject.setIsMeasurementUnitMetric(parcel.readInt() == 1);
        init();
    }


    /**
     * Renders the layout into a bitmap through the parent generator. It also owns the off-screen
     * GoogleMap whose snapshots fill the cached map images.
     */
    private class MapSelfieImageGenerator extends ImageGenerator {

        ImageView leftImage;
        ImageView topImage;
        ImageView rightImage;
        ImageView bottomImage;
        ImageView googleBigLogo;
        ImageView googleSmallLogo;
        TextView leftDistance;
        TextView middleBurned;
        TextView rightDuration;
        private View divider;

        /**
         * Null until the MapView reports it is ready. Until then, snapshot requests return without
         * doing anything.
         */
        private GoogleMap googleMap;


        private MapSelfieImageGenerator() {
            // Layout and branding come from the parent generator, which also supplies mainImage
            // for the view lookups below.
            super(mContext, R.layout.map_selfie_layout, paramsObject.getAppName(), paramsObject.getAppLogoResourceID());

            // Clear cached images
            for (Element element : mElements) {
                // Elements 1 and 2 share the square file name and element 3 uses the wide one.
                // This loop therefore removes both cached maps, so a new generator never shows a
                // map snapshotted for an earlier route.
                File cacheDir = Utils.getCacheShareImageDir(mContext);
                File cachedImage = new File(cacheDir,
                        getCachedMapImageName(element.getElementID()));
                if (cachedImage.exists() && cachedImage.isFile()) {
                    //noinspection ResultOfMethodCallIgnored
                    cachedImage.delete();
                }
            }

            leftImage = (ImageView) mainImage.findViewById(R.id.map_selfie_category_view_left_image);
            topImage = (ImageView) mainImage.findViewById(R.id.map_selfie_category_view_top_image);
            rightImage = (ImageView) mainImage.findViewById(R.id.map_selfie_category_view_right_image);
            bottomImage = (ImageView) mainImage.findViewById(R.id.map_selfie_category_view_bottom_image);
            googleBigLogo = (ImageView) mainImage.findViewById(R.id.map_selfie_category_view_google_big_logo);
            googleSmallLogo = (ImageView) mainImage.findViewById(R.id.map_selfie_category_view_google_small_logo);
            leftDistance = (TextView) mainImage.findViewById(R.id.map_selfie_category_left_text);
            middleBurned = (TextView) mainImage.findViewById(R.id.map_selfie_category_middle_text);
            rightDuration = (TextView) mainImage.findViewById(R.id.map_selfie_category_right_text);
            divider = mainImage.findViewById(R.id.map_selfie_category_bottom_divider);

            // The context must be an Activity that holds this container. The MapView has to sit in
            // a real view hierarchy to render.
            FrameLayout frameLayout = (FrameLayout) ((Activity) mContext).findViewById(R.id.fake_fragment_container);

            // The map is at least 1080 px square and grows with wider screens. For example, a
            // width of 1440 gives 1440, while 720 gives 1080.
            int mapSize = Math.max(1080, (int) (1080 * getScreenSizeFactor()));

            final MapView mapView = new MapView(mContext);
            mapView.setLayoutParams(new FrameLayout.LayoutParams(mapSize, mapSize));
            frameLayout.addView(mapView);
            // MapView needs onCreate and then onResume forwarded by hand, since no lifecycle owner
            // drives it here. The ready callback then starts the first snapshot for the current
            // layout.
            mapView.onCreate(null);
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    googleMap = map;
                    // Indoor maps and 3D buildings are turned off before any snapshot is taken.
                    googleMap.setIndoorEnabled(false);
                    googleMap.setBuildingsEnabled(false);
                    startMapSnapshotProcess(selectedElementID);
                }
            });
            mapView.onResume();

            mapView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // When the map view leaves the window, the app-wide image cache library is
                    // reset.
                    Utils.resetImagesCacheLibrary(v.getContext());
                }
            });
        }

        @Override
        protected Bitmap generateImage() {
            // Returns null when the selected layout's map is not cached. In that case a snapshot
            // starts, and its callback calls this method again once the file exists.
            Bitmap outputImage = null;
            Bitmap cachedMapImage = getCachedMapImage(selectedElementID);
            if (cachedMapImage == null) {
                startMapSnapshotProcess(selectedElementID);
            } else {
                // Each layout puts the map and the user image into different views, and all other
                // image views are cleared. The big logo goes with layouts 1 and 3 and the small
                // one with layout 2. Any other ID leaves the views as they were.
                switch (selectedElementID) {
                    case ELEMENT_ID_MAP_ON_LEFT:
                        leftImage.setImageBitmap(cachedMapImage);
                        rightImage.setImageBitmap(paramsObject.getUserImage());
                        topImage.setImageBitmap(null);
                        bottomImage.setImageBitmap(null);
                        googleBigLogo.setVisibility(View.VISIBLE);
                        googleSmallLogo.setVisibility(View.GONE);
                        break;
                    case ELEMENT_ID_MAP_ON_BOTTOM:
                        leftImage.setImageBitmap(null);
                        rightImage.setImageBitmap(null);
                        topImage.setImageBitmap(paramsObject.getUserImage());
                        bottomImage.setImageBitmap(cachedMapImage);
                        googleBigLogo.setVisibility(View.GONE);
                        googleSmallLogo.setVisibility(View.VISIBLE);
                        break;
                    case ELEMENT_ID_MAP_ON_TOP:
                        leftImage.setImageBitmap(null);
                        rightImage.setImageBitmap(null);
                        topImage.setImageBitmap(cachedMapImage);
                        bottomImage.setImageBitmap(paramsObject.getUserImage());
                        googleBigLogo.setVisibility(View.VISIBLE);
                        googleSmallLogo.setVisibility(View.GONE);
                        break;
                }

                // The stat texts are cleared first, so a layout with fewer stats does not keep
                // text from an earlier render.
                leftDistance.setText("");
                middleBurned.setText("");
                rightDuration.setText("");

                if (selectedStats == 4) {
                    divider.setVisibility(View.VISIBLE);
                    leftDistance.setText(getTextForDistance());
                    middleBurned.setText(getTextForCalories());
                    rightDuration.setText(getTextForDuration());
                } else if (selectedStats == 1) {
                    divider.setVisibility(View.VISIBLE);
                    leftDistance.setText(getTextForDistance());
                } else {
                    divider.setVisibility(View.GONE);
                }

                // The parent renders the filled layout into the output bitmap.
                outputImage = super.generateImage();
            }
            return outputImage;
        }

        private void startMapSnapshotProcess(final int selectedElementID) {
            if (googleMap == null) {
                return;
            }

            // Reads the outer selected layout, not the parameter. Map on top gets 50 px of side
            // padding and the other layouts get 190 px.
            if (MapSelfie.this.selectedElementID == ELEMENT_ID_MAP_ON_TOP) {
                googleMap.setPadding(50, 0, 50, 0);
            } else {
                googleMap.setPadding(190, 0, 190, 0);
            }
            animateMapToSnapshotPosition(selectedElementID);
        }

        private void animateMapToSnapshotPosition(final int selectedElementID) {
            ArrayList<LocationPoint> routeArray = paramsObject.getRouteArray();

            // Boxed values stay null until the first point, so the bounds come only from real
            // coordinates.
            Double maxLat = null;
            Double minLat = null;
            Double maxLng = null;
            Double minLng = null;

            int padding;

            for (int i = 0; i < routeArray.size(); i++) {
                LocationPoint locationPoint = routeArray.get(i);
                LatLng latLng = new LatLng(locationPoint.getLatitude(), locationPoint.getLongitude());
                maxLat = maxLat != null ? Math.max(latLng.latitude, maxLat) : latLng.latitude;
                minLat = minLat != null ? Math.min(latLng.latitude, minLat) : latLng.latitude;
                maxLng = maxLng != null ? Math.max(latLng.longitude, maxLng) : latLng.longitude;
                minLng = minLng != null ? Math.min(latLng.longitude, minLng) : latLng.longitude;
            }

            // maxLat is null only for an empty route. In that case no camera move and no snapshot
            // happen.
            if (maxLat != null) {
                CameraUpdate cu;
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(new LatLng(maxLat, maxLng));
                builder.include(new LatLng(minLat, minLng));

                if (selectedElementID == ELEMENT_ID_MAP_ON_TOP) {
                    padding = 120;
                } else {
                    padding = 120;
                }

                // The bounds are fitted to a fixed 1080 by 1080 px area with 120 px of padding,
                // whatever the real size of the map view.
                cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 1080, 1080, padding);

                // Registers the map-loaded callback before the camera moves, so the snapshot is
                // taken once the map has loaded after the move.
                createAndSaveImage(selectedElementID);
                googleMap.animateCamera(cu);
            }

            // Marks the first and last route points. Reading index 0 assumes a route with at least
            // one point.
            LatLng start = new LatLng(routeArray.get(0).getLatitude(), routeArray.get(0).getLongitude());
            LatLng end = new LatLng(routeArray.get(routeArray.size() - 1).getLatitude(), routeArray.get(routeArray.size() - 1).getLongitude());
            addStartMarker(start);
            addEndMarker(end);
        }

        private float getScreenSizeFactor() {
            int width = Utils.getRealScreenSize(mContext)[0];
            // Screen width relative to a 1080 px baseline. For example, 1440 px gives 1.333.
            return width / 1080.0f;
        }

        private void addStartMarker(LatLng startPoint) {
            googleMap.addMarker(new MarkerOptions()
                    .position(startPoint)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_start_run))
                    .anchor(0.5f, 0.5f));
        }

        private void addEndMarker(LatLng startPoint) {
            googleMap.addMarker(new MarkerOptions()
                    .position(startPoint)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_end_run))
                    .anchor(0.5f, 0.5f));
        }

        /**
         * Draws the route and applies the style, then waits for the map to finish loading before
         * it snapshots. The cropped snapshot is cached under this element's name, and the listener
         * receives a re-render.
         */
        private void createAndSaveImage(final int elementID) {

            if (googleMap == null) {
                return;
            }

            drawRouteOnMap();

            // The normal map type plus the raw style resource set how the map looks in the
            // snapshot.
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mContext, R.raw.map_style_running_gps));
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                        @Override
                        public void onSnapshotReady(Bitmap bitmap) {

                            // Crops 200 px from the top and from the bottom. For example, a
                            // 1080x1080 snapshot becomes 1080x680.
                            int top = 200;
                            Bitmap outputImage = Bitmap.createBitmap(bitmap, 0, top, bitmap.getWidth(), bitmap.getHeight() - 2 * top);

                            ImageUtils.writeImageToCache(mContext, outputImage, getCachedMapImageName(elementID));
                            // Both bitmaps are recycled after the cache write, so only the cached
                            // file is used afterwards.
                            outputImage.recycle();
                            bitmap.recycle();
                            if (onImageReadyListener != null) {
                                // The cache now holds this map, so generateImage lays out the full
                                // image instead of starting another snapshot.
                                onImageReadyListener.onImageReady(mImageGenerator.generateImage());
                            }
                        }
                    });
                }
            });
        }

        /**
         * Splits the route into runs of the same point type and draws each run as a 20 px polyline
         * in that type's color.
         */
        private void drawRouteOnMap() {
            ArrayList<LocationPoint> route_array = paramsObject.getRouteArray();
            List<LatLng> partialPolyline_array = new ArrayList<>();
            int prev = route_array.get(0).getPointType();
            for (int i = 0; i < route_array.size(); i++) {
                LocationPoint location = route_array.get(i);
                LatLng newLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                partialPolyline_array.add(newLatLng);

                // A type change closes the current run, including the point where the change
                // happens. That point also starts the next run, so the lines join. For example,
                // types [1,1,4,4] give a type-1 line over points 0 to 2 and a type-4 line over
                // points 2 to 3.
                if (location.getPointType() != prev || i == route_array.size() - 1) {
                    // Different kind of point (valid/invalid/...)
                    googleMap.addPolyline(
                            new PolylineOptions().addAll(partialPolyline_array)
                                    .width(20)
                                    .color(getColorForPointType(prev))
                    );

                    partialPolyline_array.clear();

                    prev = location.getPointType();
                    partialPolyline_array.add(newLatLng);
                }
            }

            LatLng start = new LatLng(route_array.get(0).getLatitude(), route_array.get(0).getLongitude());
            LatLng end = new LatLng(route_array.get(route_array.size() - 1).getLatitude(), route_array.get(route_array.size() - 1).getLongitude());
            addStartMarker(start);
            addEndMarker(end);
        }

        /**
         * Turns a point type into a color resource. Type 5 and any unlisted type share the same
         * color.
         */
        private int getColorForPointType(int type) {
            int color;
            switch (type) {
                case 1:
                    color = ContextCompat.getColor(mContext, R.color.deep_purple);
                    break;
                case 8:
                    color = ContextCompat.getColor(mContext, R.color.deep_sky);
                    break;
                case 4:
                    color = ContextCompat.getColor(mContext, R.color.firebrick);
                    break;
                case 5:
                    color = ContextCompat.getColor(mContext, R.color.avocado);
                    break;
                case 6:
                    color = ContextCompat.getColor(mContext, R.color.forest_green);
                    break;
                case 7:
                    color = ContextCompat.getColor(mContext, R.color.gold);
                    break;
                default:
                    color = ContextCompat.getColor(mContext, R.color.avocado);
                    break;
            }

            return color;
        }

        /**
         * Layouts 1 and 2 share the square cache file and layout 3 uses the wide one. A snapshot
         * for one square layout therefore serves the other as well.
         */
        private String getCachedMapImageName(int elementID) {
            String imageName = "map_selfie_map_square.png";
            if (elementID == ELEMENT_ID_MAP_ON_TOP) {
                imageName = "map_selfie_map_wide.png";
            }
            return imageName;
        }

        private Bitmap getCachedMapImage(int elementID) {
            String imageName = getCachedMapImageName(elementID);
            // generateImage treats a null result as "not cached yet" and starts a snapshot.
            return ImageUtils.getCachedBitmapWithName(mContext, imageName);
        }


        /**
         * Builds a two-line label: the caption, a newline, then the distance in km or mi depending
         * on the metric flag. The value line, from the end of the caption to the end of the text,
         * is drawn 1.6 times larger and white.
         */
        SpannableString getTextForDistance() {

            String measurementUnit = paramsObject.isMeasurementUnitMetric() ? getString(R.string.category_km) : getString(R.string.category_mi);
            String firstLine = getString(R.string.category_distance) + "\n";
            String secondLine = firstLine + Utils.getTextForDistance(paramsObject.getDistanceInLongUnits()) + " " + measurementUnit;

            SpannableString sensitiveText = new SpannableString(secondLine);
            sensitiveText.setSpan(new RelativeSizeSpan(1.6f), firstLine.length(), secondLine.length(), 0);
            sensitiveText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mainImage.getContext(), R.color.white)), firstLine.length(), secondLine.length(), 0);
            return sensitiveText;
        }

        /**
         * The caption is on the first line and the formatted duration on the second. The second
         * line gets the same larger white styling as the distance label.
         */
        SpannableString getTextForDuration() {

            String firstLine = getString(R.string.category_duration) + "\n";
            String secondLine = firstLine + Utils.getDurationAsString(mainImage.getContext(), paramsObject.getDurationInMillis());

            SpannableString sensitiveText = new SpannableString(secondLine);
            sensitiveText.setSpan(new RelativeSizeSpan(1.6f), firstLine.length(), secondLine.length(), 0);
            sensitiveText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mainImage.getContext(), R.color.white)), firstLine.length(), secondLine.length(), 0);
            return sensitiveText;
        }

        /**
         * The caption is on the first line and the calories with their unit on the second. Only
         * the span after the caption's newline is enlarged and colored white.
         */
        SpannableString getTextForCalories() {

            String measurementUnit = getString(R.string.category_cal);
            String firstLine = getString(R.string.category_burned) + "\n";
            String secondLine = firstLine + Utils.getCaloriesAsString(paramsObject.getCalories()) + " " + measurementUnit;

            SpannableString sensitiveText = new SpannableString(secondLine);
            sensitiveText.setSpan(new RelativeSizeSpan(1.6f), firstLine.length(), secondLine.length(), 0);
            sensitiveText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mainImage.getContext(), R.color.white)), firstLine.length(), secondLine.length(), 0);
            return sensitiveText;
        }
    }

}
