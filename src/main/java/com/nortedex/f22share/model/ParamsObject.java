/*
 * Bundles workout figures, a route, the current location, details of the source app and a cached
 * user image path into one Parcelable that can travel between Android components. Callers fill it
 * through setters. writeToParcel then writes the fields in a fixed order, and the private Parcel
 * constructor, reached through CREATOR, reads them back in that same order. The user image is not
 * parceled: setUserImage writes the bitmap to a cache file and keeps only its path, and
 * getUserImage loads that file again on request.
 */
package com.nortedex.f22share.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.nortedex.f22share.ImageUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class ParamsObject implements Parcelable {

    /**
     * Lets Android rebuild instances by handing the Parcel to the private constructor; newArray
     * only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<ParamsObject> CREATOR = new Parcelable.Creator<ParamsObject>() {
        public ParamsObject createFromParcel(Parcel in) {
            return new ParamsObject(in);
        }

        public ParamsObject[] newArray(int size) {
            return new ParamsObject[size];
        }
    };

    private double weight;
    private int reps;
    private long durationInMillis;
    /**
     * Stored as given; this class converts no units and only carries isMeasurementUnitMetric
     * alongside.
     */
    private double distanceInLongUnits;
    private int calories;
    private LatLng currentLocation;
    private ArrayList<LocationPoint> routeArray;
    private String imageFromAppCategoryName;
    /**
     * Path of the cache file written by setUserImage; this string, not the bitmap, is what gets
     * parceled.
     */
    private String userImagePath;
    private boolean isMeasurementUnitMetric;
    private String textFromApp;
    private String appName;
    private int appLogoResourceID;
    private String appIdentifier;
    private String locationIdentifier;
    private String locationName;

    public ParamsObject() {
    }

    public int getReps() {
        return this.reps;
    }

    public void setReps(int reps) {
        this.reps = reps;
    }

    public long getDurationInMillis() {
        return this.durationInMillis;
    }

    public void setDurationInMillis(long durationInMillis) {
        this.durationInMillis = durationInMillis;
    }

    public double getDistanceInLongUnits() {
        return this.distanceInLongUnits;
    }

    public void setDistanceInLongUnits(double distanceInLongUnits) {
        this.distanceInLongUnits = distanceInLongUnits;
    }

    public int getCalories() {
        return this.calories;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public LatLng getCurrentLocation() {
        return this.currentLocation;
    }

    public void setCurrentLocation(LatLng currentLocation) {
        this.currentLocation = currentLocation;
    }

    public ArrayList<LocationPoint> getRouteArray() {
        return routeArray;
    }

    public void setRouteArray(ArrayList<LocationPoint> array) {
        this.routeArray = array;
    }

    /**
     * No bitmap is held in memory; each call loads the image through ImageUtils from
     * userImagePath, so it depends on setUserImage having stored a path first.
     */
    public Bitmap getUserImage() {
        Bitmap map = ImageUtils.getBitmapFromPath(userImagePath);
        return map;
    }

    /**
     * A null bitmap leaves any earlier path in place. Otherwise the bitmap is written to the cache
     * and then recycled, so the caller must not draw or read the passed bitmap after this call.
     */
    public void setUserImage(Context context, Bitmap bitmap) {
        if (bitmap != null) {
            userImagePath = ImageUtils.writeImageToCache(context, bitmap);
            bitmap.recycle();
        }
    }

    public String getImageFromAppCategoryName() {
        return imageFromAppCategoryName;
    }

    public void setImageFromAppCategoryName(String categoryName) {
        this.imageFromAppCategoryName = categoryName;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public boolean isMeasurementUnitMetric() {
        return isMeasurementUnitMetric;
    }

    public void setIsMeasurementUnitMetric(boolean isMeasurementUnitMetric) {
        this.isMeasurementUnitMetric = isMeasurementUnitMetric;
    }

    public String getTextFromApp() {
        return textFromApp;
    }

    public void setTextFromApp(String textFromApp) {
        this.textFromApp = textFromApp;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getAppLogoResourceID() {
        return appLogoResourceID;
    }

    public void setAppLogoResourceID(int appLogoResourceID) {
        this.appLogoResourceID = appLogoResourceID;
    }

    public String getAppIdentifier() {
        return appIdentifier;
    }

    public void setAppIdentifier(String appIdentifier) {
        this.appIdentifier = appIdentifier;
    }

    public String getLocationIdentifier() {
        return locationIdentifier;
    }

    public void setLocationIdentifier(String locationIdentifier) {
        this.locationIdentifier = locationIdentifier;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of writes here is the wire format. The Parcel constructor must read the same types
     * in the same order, so adding or moving a field means changing both methods together.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(this.weight);
        out.writeInt(this.reps);
        out.writeLong(this.durationInMillis);
        out.writeDouble(this.distanceInLongUnits);
        out.writeInt(this.calories);

        out.writeTypedList(this.routeArray);

        out.writeString(this.userImagePath);
        out.writeString(this.imageFromAppCategoryName);
        out.writeString(this.textFromApp);
        // Booleans travel as an int, 1 for true and 0 for false, and are read back as true only
        // when the value is 1.
        out.writeInt(this.isMeasurementUnitMetric ? 1 : 0);

        out.writeString(this.getAppName());
        out.writeInt(this.getAppLogoResourceID());

        out.writeString(this.appIdentifier);
        out.writeString(this.locationIdentifier);
        out.writeString(this.locationName);

        // The location goes last, preceded by a presence flag, and is skipped when null.
        out.writeInt(this.currentLocation != null ? 1 : 0);
        if (this.currentLocation != null) {
            this.currentLocation.writeToParcel(out, flags);
        }
    }

    /**
     * Mirrors writeToParcel step for step. routeArray is created first because readTypedList fills
     * an existing list rather than returning a new one.
     */
    private ParamsObject(Parcel in) {
        this.routeArray = new ArrayList<>();

        this.weight = in.readDouble();
        this.reps = in.readInt();
        this.durationInMillis = in.readLong();
        this.distanceInLongUnits = in.readDouble();
        this.calories = in.readInt();

        in.readTypedList(this.routeArray, LocationPoint.CREATOR);

        this.userImagePath = in.readString();
        this.imageFromAppCategoryName = in.readString();
        this.textFromApp = in.readString();
        this.isMeasurementUnitMetric = (in.readInt() == 1);

        this.appName = in.readString();
        this.appLogoResourceID = in.readInt();

        this.appIdentifier = in.readString();

        this.locationIdentifier = in.readString();

        this.locationName = in.readString();

        // the location is only written when set, so read it only if the flag says so
        if (in.readInt() == 1) {
            this.currentLocation = LatLng.CREATOR.createFromParcel(in);
        }
    }
}
