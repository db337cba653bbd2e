/*
 * Builds the shareable location image: the recorded route drawn as a white line, distance,
 * calories and duration stats, and a Flickr photo taken near the user's current location as the
 * background. The public constructor sets up the stats options only when the category is enabled
 * and route and location data exist. setCanvas then keeps the context, starts the one-time Flickr
 * fetch and creates the image generator, which draws the route once into a cached file. When the
 * photos arrive, setLocationImages turns them into selectable elements and notifies the listeners.
 * Until then generateImage returns null, and a Parcel round-trip restores the activity data in the
 * order it was written.
 */
package com.nortedex.f22share.categories;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.nortedex.f22share.ImageUtils;
import com.nortedex.f22share.R;
import com.nortedex.f22share.Utils;
import com.nortedex.f22share.activities.ShareKit;
import com.nortedex.f22share.callbacks.OnElementsReadyListener;
import com.nortedex.f22share.callbacks.OnImageReadyListener;
import com.nortedex.f22share.flickr.FlickrPhoto;
import com.nortedex.f22share.flickr.FlickrPhotosFetcher;
import com.nortedex.f22share.model.Element;
import com.nortedex.f22share.model.LocationPoint;
import com.nortedex.f22share.model.ParamsObject;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * this class represents the location category
 */
public class Location extends AbstractCategory implements IStatsable, IElement, IDelayable {

    /**
     * Stats option IDs in display order, built by init; the first entry is the default selection
     * and 0 is always last.
     */
    private int[] mStatsOptions;
    private OnElementsReadyListener onElementsReadyListener;
    private OnImageReadyListener onImageReadyListener;
    private Element[] mElements; // holds the flickr photos as selectable elements
    /**
     * 1-based, matching the IDs that setLocationImages assigns (index + 1).
     */
    private int selectedElementID;
    private int selectedStats;
    private Context mContext;
    /**
     * Set when the fetch starts, not when it finishes, so later calls don't start a second fetch
     * while one is pending.
     */
    private boolean flickrLoaded = false;
    /**
     * URL of the background last requested from Glide; this stops the Glide callback's own call to
     * generateImage from requesting the same image again in a loop.
     */
    private String currentFlickrImage;
    private String cityName;
    private ArrayList<FlickrPhoto> flickrPhotos; // the fetched flickr photos, used for the attribution text

    /**
     * Fields are read after super's in exactly the order writeToParcel writes them; init runs here
     * without the shouldAppear check the public constructor makes.
     */
    private Location(Parcel in) {
        super(in);
        paramsObject.setDurationInMillis(in.readLong());
        paramsObject.setDistanceInLongUnits(in.readDouble());
        paramsObject.setCalories(in.readInt());
        ArrayList<LocationPoint> arr = new ArrayList<>();
        in.readTypedList(arr, LocationPoint.CREATOR);
        paramsObject.setRouteArray(arr);
        // The optional current location sits between the route list and the metric flag and is
        // preceded by a presence flag.
        // The order here must match writeToParcel exactly.
        if (in.readInt() == 1) {
            paramsObject.setCurrentLocation(LatLng.CREATOR.createFromParcel(in));
        }
        paramsObject.setIsMeasurementUnitMetric(in.readInt() == 1);
        init();
    }

    /**
     * init runs only when the category will be shown, so a hidden category has no stats options or
     * selection.
     */
    public Location(ParamsObject paramsObject){
        super(paramsObject);
        if (shouldAppear()) {
            init();
        }
    }

    /**
     * Example: duration 3600000 ms, distance 5.2 and 300 calories give options [4, 1, 0] with 4
     * selected; distance 2 with 0 calories gives [1, 0]; distance 0.05 gives only [0].
     */
    private void init() {
        ArrayList<Integer> arr = new ArrayList<>();
        if ( paramsObject.getDurationInMillis() > 0 && paramsObject.getDistanceInLongUnits() >= 0.1 && paramsObject.getCalories() > 0) {
            arr.add(4);
        }

        if (paramsObject.getDistanceInLongUnits() >= 0.1) {
            arr.add(1);
        }

        // add the last option which is always hidden
        arr.add(0);

        // Convert the array list into int array
        mStatsOptions = new int[arr.size()];
        for (int i = 0; i < arr.size(); i++) {
            mStatsOptions[i] = arr.get(i);
        }
        selectedStats = mStatsOptions[0];
        // Element IDs start at 1, so this selects the first photo by default.
        selectedElementID = 1;
    }

    public void clearListeners() {
        onImageReadyListener = null;
        onElementsReadyListener = null;
    }

    @Override
    public boolean shouldAppear() {
        boolean shouldAppear = false;
        // Without a configuration delegate the category is hidden.
        if (ShareKit.getConfigurationFetcherDelegate() != null) {
            shouldAppear = ShareKit.getConfigurationFetcherDelegate().shouldShowLocationCategory();
        }
        // The route must be non-empty because it is drawn, and the current location must exist
        // because the Flickr search uses it.
        return shouldAppear &&
                paramsObject.getRouteArray() != null && paramsObject.getRouteArray().size() > 0  && paramsObject.getCurrentLocation() != null;
    }

    @Override
    public Bitmap generateImage() {
        return mImageGenerator.generateImage();
    }

    @Override
    public String getCategoryName(Context context) {
        return context.getString(R.string.category_name_location);
    }

    @Override
    public Bitmap setCanvas(Context context) {
        // mContext must be set first, because loadFlickr and the generator's route drawing both
        // use it.
        mContext = context;
        loadFlickr(getUserLocation());
        mImageGenerator = new LocationImageGenerator(context);
        // Returns null until the Flickr photos have been delivered, because the generator needs
        // mElements.
        return mImageGenerator.generateImage();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.bot_bar_bg);
    }

    @Override
    public void getElementsAsync(OnElementsReadyListener listener) {
        // Only stores the listener; the elements are delivered later from setLocationImages, or
        // null if no photos came back.
        onElementsReadyListener = listener;
    }

    @Override
    public Bitmap setElement(int elementID) {
        // The ID is stored without checking it; getSelectedElement falls back to the first element
        // when no element has that ID.
        selectedElementID = elementID;
        return mImageGenerator.generateImage();
    }

    @Override
    public int getSelectedElementID() {
        return selectedElementID;
    }

    private Element getSelectedElement(){
        for (Element e : mElements) {
            if (e.getElementID() == selectedElementID) {
                return e;
            }
        }
        return mElements[0];
    }

    @Override
    public int[] getStatsOptions() {
        // Returns a copy so callers can't change the options held here.
        int[] copy = new int[mStatsOptions.length];
        System.arraycopy(mStatsOptions, 0, copy, 0, mStatsOptions.length);
        return copy;
    }

    @Override
    public Bitmap setStats(int stats) {
        // A stats ID not in mStatsOptions is rejected: null is returned and the selection stays
        // unchanged.
        for (int i : mStatsOptions)
        {
            if (i == stats)
            {
                selectedStats = stats;
                return generateImage();
            }
        }
        return null;
    }

    @Override
    public int getSelectedStatsID() {
        return selectedStats;
    }

    private void loadFlickr(LatLng userLocation){
        // Runs at most once per instance; after a fetch that returned no photos, generateImage
        // keeps returning null.
        if (userLocation != null && !flickrLoaded) {
            flickrLoaded = true;
            FlickrPhotosFetcher fetcher = new FlickrPhotosFetcher(mContext, userLocation);
            fetcher.setCallback(Location.this::setLocationImages);
            fetcher.getPhotosAsync();
        }
    }

    /**
     * Element i gets ID i + 1 and uses the URL of flickrPhotos[i], so an element ID minus 1
     * indexes flickrPhotos. The elements listener is told first, then the image listener gets the
     * first generated image.
     */
    private void setLocationImages(String cityName, ArrayList<FlickrPhoto> photos) {
        if (Utils.isValidArrayListAndHasValue(photos)) {
            this.cityName = cityName;
            this.flickrPhotos = photos;
            mElements = new Element[flickrPhotos.size()];
            for (int i = 0; i < flickrPhotos.size(); i++) {
                FlickrPhoto photo = flickrPhotos.get(i);
                Element e = new Element();
                e.setElementID(i + 1);
                e.setPathToThumbnail(photo.getPhotoUrl());
                mElements[i] = e;
            }
            
            if (onElementsReadyListener != null) {
                onElementsReadyListener.onElementsReady(mElements);
            }
            
            if (onImageReadyListener != null) {
                onImageReadyListener.onImageReady(generateImage());
            }
        }
        else {
            if (onElementsReadyListener != null) {
                onElementsReadyListener.onElementsReady(null);
            }
        }
    }

    @Override
    public void setOnImageReadyListener(OnImageReadyListener onImageReadyListener) {
        this.onImageReadyListener = onImageReadyListener;
    }

    private LatLng getUserLocation() {
        return paramsObject.getCurrentLocation();
    }


    private Bitmap getMapRouteBitmap() {
        // Reads the PNG that saveMapRouteBitmap wrote under the same fixed name in the filters
        // cache directory.
        File cacheDir = Utils.getFiltersCacheDirectory(mContext);
        File cacheFile = new File(cacheDir, "map_route_image");
        return ImageUtils.getBitmapFromPath(cacheFile.getPath());
    }

    private void saveMapRouteBitmap(Bitmap bitmap) {
        File cacheDir = Utils.getFiltersCacheDirectory(mContext);
        File cacheFile = new File(cacheDir, "map_route_image");
        try {
            cacheFile.createNewFile();
            FileOutputStream fos = new FileOutputStream(cacheFile);
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        bitmap.recycle();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeLong(paramsObject.getDurationInMillis());
        out.writeDouble(paramsObject.getDistanceInLongUnits());
        out.writeInt(paramsObject.getCalories());
        out.writeTypedList(paramsObject.getRouteArray());
        // A presence flag precedes the optional current location so the reader knows whether to
        // read it.
        out.writeInt(paramsObject.getCurrentLocation() != null ? 1 : 0);
        if (paramsObject.getCurrentLocation() != null) {
            paramsObject.getCurrentLocation().writeToParcel(out, flags);
        }
        out.writeInt(paramsObject.isMeasurementUnitMetric() ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The view fields are looked up in mainImage as field initializers, which run after the
     * superclass constructor returns.
     */
    private class LocationImageGenerator extends ImageGenerator {

        private ImageView background = mainImage.findViewById(R.id.location_background);
        private LinearLayout labelsContainer =  mainImage.findViewById(R.id.location_labels_container);
        private LinearLayout leftTextArea =  mainImage.findViewById(R.id.location_left_text_area);
        private LinearLayout centerTextArea =  mainImage.findViewById(R.id.location_center_text_area);
        private LinearLayout rightTextArea =  mainImage.findViewById(R.id.location_right_text_area);
        private TextView leftValue = mainImage.findViewById(R.id.location_left_text_area_value);
        private TextView centerValue = mainImage.findViewById(R.id.location_center_text_area_value);
        private TextView rightValue = mainImage.findViewById(R.id.location_right_text_area_value);
        private ImageView routeImage = mainImage.findViewById(R.id.location_map_route);
        private TextView tvCity = mainImage.findViewById(R.id.location_city_name);
        private TextView attribute = mainImage.findViewById(R.id.location_attribute);

        LocationImageGenerator(Context context) {
            // The route is drawn once here, and each generateImage call reloads it from the cache
            // file.
            super(context, R.layout.location_layout, paramsObject.getAppName(), paramsObject.getAppLogoResourceID());
            // draw route...
            drawRoutePath(paramsObject.getRouteArray());
        }

        private void drawRoutePath(ArrayList<LocationPoint> locationPoints) {

            // The starting values lie outside any valid latitude or longitude, so the first point
            // replaces them.
            float minLat = 9999, minLon = 9999, maxLat = -9999, maxLon = -9999;
            for (LocationPoint locationPoint : locationPoints) {
                minLat = (float) Math.min(minLat, locationPoint.getLatitude());
                minLon = (float) Math.min(minLon, locationPoint.getLongitude());
                maxLat = (float) Math.max(maxLat, locationPoint.getLatitude());
                maxLon = (float) Math.max(maxLon, locationPoint.getLongitude());
            }

            float latDelta = maxLat - minLat;
            float lonDelta = maxLon - minLon;

            float A = 143;
            float B = 143;

            // The larger extent decides the scale, so the route keeps its aspect ratio inside a
            // 143 by 143 square. A zero extent on one axis gives an infinite factor there, so
            // Math.min picks the other axis.
            float latFactor = A / latDelta;
            float lonFactor = B / lonDelta;
            float factor = Math.min(latFactor, lonFactor);

            // Centers the shorter axis. Example: latDelta 0.01 and lonDelta 0.02 give factor 7150,
            // xPos 0 and yPos 35.75.
            float xPos = (B - lonDelta * factor) / 2;
            float yPos = (A - latDelta * factor) / 2;

            Path path = new Path();

            int widthX = 0, heightY = 0;
            for (int i = 0; i < locationPoints.size(); i++) {
                LocationPoint locationPoint = locationPoints.get(i);
                int x = (int) (xPos + (locationPoint.getLongitude() - minLon) * factor);
                // Latitude is flipped because canvas y grows downward. Continuing the example, the
                // lowest latitude maps to y = 143 - 35.75 ≈ 107 and the highest to 35, centered in
                // 0..143.
                int y = (int) (-yPos + (A - (locationPoint.getLatitude() - minLat) * factor));
                Point xyPoint = new Point(x, y);
                if (i == 0) {
                    path.moveTo(xyPoint.x, xyPoint.y);
                } else {
                    path.lineTo(xyPoint.x, xyPoint.y);
                }
                // The largest x and y reached set the bitmap size, so the bitmap is just big
                // enough for the path.
                if (xyPoint.x > widthX) {
                    widthX = xyPoint.x;
                }
                if (xyPoint.y > heightY) {
                    heightY = xyPoint.y;
                }
            }

            // The 2 dp margin keeps the stroke at the far edges from being cut off.
            Bitmap bitmap = Bitmap.createBitmap(widthX + Utils.dpToPix(mContext, 2), heightY + Utils.dpToPix(mContext, 2), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Paint paint = new Paint();

            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            // A stroke of 1.2 dp, converted to pixels.
            paint.setStrokeWidth(1.2f * Utils.dpToPix(mContext, 1));
            paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

            canvas.drawPath(path, paint);

            saveMapRouteBitmap(bitmap);
            bitmap.recycle();
        }

        /**
         * generate image for main menu, if this is first time then use async to get flickr photos
         *
         * @return bitmap to be placed in main menu
         */
        @Override
        protected Bitmap generateImage() {
            // Without loaded photos this asks loadFlickr again, which does nothing once a fetch
            // has started, and returns null.
            if (flickrLoaded && mElements != null) {
                Element e = getSelectedElement();

                // Only a newly selected photo starts a Glide load. When it arrives, the background
                // is set and generateImage runs again; that second call sees the same URL, so no
                // new load starts.
                if (!e.getPathToThumbnail().equals(currentFlickrImage)) {
                    currentFlickrImage = e.getPathToThumbnail();
                    Target glideTarget = new SimpleTarget<BitmapDrawable>() {
                        @Override
                        public void onResourceReady(BitmapDrawable resource, Transition<? super BitmapDrawable> transition) {
                            background.setImageBitmap(resource.getBitmap());

                            if (onImageReadyListener != null) {
                                onImageReadyListener.onImageReady(generateImage());
                            }
                        }
                    };
                    Glide.with(mContext).load(e.getPathToThumbnail()).into(glideTarget);
                }

                routeImage.setImageBitmap(getMapRouteBitmap());
                tvCity.setText(cityName);
                attribute.setText(getAttributeText(e.getElementID()));

                // All stat areas are hidden first; stats 1 shows distance only, 4 shows distance,
                // calories and duration, and 0 shows none.
                labelsContainer.setVisibility(View.GONE);
                leftTextArea.setVisibility(View.GONE);
                centerTextArea.setVisibility(View.GONE);
                rightTextArea.setVisibility(View.GONE);

                if (selectedStats == 1) {
                    labelsContainer.setVisibility(View.VISIBLE);
                    leftTextArea.setVisibility(View.VISIBLE);
                    leftValue.setText(getTextForDistance());
                } else if (selectedStats == 4) {
                    labelsContainer.setVisibility(View.VISIBLE);
                    leftTextArea.setVisibility(View.VISIBLE);
                    centerTextArea.setVisibility(View.VISIBLE);
                    rightTextArea.setVisibility(View.VISIBLE);
                    leftValue.setText(getTextForDistance());
                    centerValue.setText(getTextForCalories());
                    rightValue.setText(getTextForDuration());
                }

                // Renders the updated layout through the base generator.
                return super.generateImage();

            } else {
                loadFlickr(getUserLocation());
                return null;
            }
        }

        /**
         * returns a nice to show text based on the photo
         */
        private String getAttributeText(int elementID) {
            String atr = "";

            if (flickrPhotos != null) {
                // Element IDs are 1-based, so elementID - 1 is the photo's index.
                FlickrPhoto p = flickrPhotos.get(elementID - 1);
                String name = TextUtils.isEmpty(p.getRealName()) ? "" : p.getRealName();
                String username = TextUtils.isEmpty(p.getUsername()) ? "" : p.getUsername().toUpperCase();
                // The " || " separator appears only when both the real name and the username are
                // non-empty; for example a name of Ana and a username of ana123 give "Ana ||
                // ANA123".
                atr = String.format("Photo from Flickr, taken by %s%s%s : %s", name, (name.isEmpty() || username.isEmpty() ? "" : " || "), username, p.getProfile_url());
            }
            return atr;
        }

        String getTextForDistance() {
            // The distance is shown with km or mi depending on the metric flag.
            int unitString = paramsObject.isMeasurementUnitMetric() ? R.string.category_km : R.string.category_mi;
            return Utils.getTextForDistance(paramsObject.getDistanceInLongUnits()) + " " + mainImage.getContext().getString(unitString);
        }


        String getTextForDuration() {
            return Utils.getDurationAsString(mContext, paramsObject.getDurationInMillis());
        }

        String getTextForCalories() {
            String callString = getString(R.string.category_cal);
            return Utils.getCaloriesAsString(paramsObject.getCalories()) + " " + callString;
        }
    }

    /**
     * Rebuilds a Location through the private Parcel constructor.
     */
    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        public Location createFromParcel(Parcel in) {
            return new Location(in);
        }

        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
