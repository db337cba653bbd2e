/*
 * Stores one route point as two doubles and an int type, and moves it between components as a
 * Parcelable; the CREATOR rebuilds each point, and newArray lets the platform unparcel typed
 * arrays of points.
 */
package com.nortedex.f22share.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One point of the workout's route. The point type tells the route drawing which part of the
 * workout the point belongs to (1: a point not counted in the route's distance).
 */
public class LocationPoint implements Parcelable {

    public static final Parcelable.Creator<LocationPoint> CREATOR = new Parcelable.Creator<LocationPoint>() {
        public LocationPoint createFromParcel(Parcel in) {
            return new LocationPoint(in);
        }

        public LocationPoint[] newArray(int size) {
            return new LocationPoint[size];
        }
    };

    private double latitude;
    private double longitude;
    /**
     * Kept as a plain int with no range check, so any value set here passes through parcelling
     * unchanged.
     */
    private int pointType;

    public LocationPoint() {
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getPointType() {
        return pointType;
    }

    public void setPointType(int pointType) {
        this.pointType = pointType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Fields go out as latitude, longitude, then type, the exact order the private constructor
        // reads them; a point made by the no-argument constructor writes 0.0, 0.0 and 0.
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeInt(pointType);
    }

    private LocationPoint(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        pointType = in.readInt();
    }
}
