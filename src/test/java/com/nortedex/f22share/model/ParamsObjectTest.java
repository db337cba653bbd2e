/*
 * Checks that a ParamsObject comes back unchanged after being written to a Parcel and rebuilt
 * through CREATOR.createFromParcel, using Robolectric's Parcel. The full case covers the numbers,
 * the metric flag, the strings, a one-point route list and a LatLng. The empty case covers an
 * object with no route and no location.
 */
package com.nortedex.f22share.model;

import android.os.Parcel;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The workout values travel to the category list in a parcel. */
@RunWith(RobolectricTestRunner.class)
public class ParamsObjectTest {

    @Test
    public void workoutValuesAndRouteSurviveTheParcel() {
        // Each field gets its own value, so a read order that swapped two fields of the same type
        // would fail one of the assertions below.
        ParamsObject p = new ParamsObject();
        p.setWeight(82.5);
        p.setReps(14);
        p.setDurationInMillis(1800000);
        p.setDistanceInLongUnits(5.25);
        p.setCalories(310);
        p.setIsMeasurementUnitMetric(true);
        p.setTextFromApp("Just did 14 Pullups.");
        p.setAppName("Pullups pro");
        p.setAppLogoResourceID(7);
        p.setAppIdentifier("E");
        p.setLocationIdentifier("H");
        p.setLocationName("History");
        ArrayList<LocationPoint> route = new ArrayList<>();
        LocationPoint point = new LocationPoint();
        point.setLatitude(52.5);
        point.setLongitude(13.4);
        point.setPointType(6);
        route.add(point);
        p.setRouteArray(route);
        p.setCurrentLocation(new LatLng(52.5, 13.4));

        ParamsObject copy = roundTrip(p);
        assertEquals(82.5, copy.getWeight(), 0);
        assertEquals(14, copy.getReps());
        assertEquals(1800000, copy.getDurationInMillis());
        assertEquals(5.25, copy.getDistanceInLongUnits(), 0);
        assertEquals(310, copy.getCalories());
        assertTrue(copy.isMeasurementUnitMetric());
        assertEquals("Just did 14 Pullups.", copy.getTextFromApp());
        assertEquals("Pullups pro", copy.getAppName());
        assertEquals(7, copy.getAppLogoResourceID());
        assertEquals("E", copy.getAppIdentifier());
        assertEquals("H", copy.getLocationIdentifier());
        assertEquals("History", copy.getLocationName());
        // The route must keep its single point, and that point's longitude and point type must
        // survive the nested write.
        assertEquals(1, copy.getRouteArray().size());
        assertEquals(13.4, copy.getRouteArray().get(0).getLongitude(), 0);
        assertEquals(6, copy.getRouteArray().get(0).getPointType());
        assertEquals(52.5, copy.getCurrentLocation().latitude, 0);

        // a strength workout: no route and no location
        ParamsObject bare = roundTrip(new ParamsObject());
        // An object whose route was never set comes back with an empty list, not null, while its
        // unset location stays null.
        assertTrue(bare.getRouteArray().isEmpty());
        assertNull(bare.getCurrentLocation());
    }

    /**
     * Writes into a Parcel taken from the pool, then rewinds to position 0 before reading; without
     * the rewind, reading would start after the written data.
     */
    private static ParamsObject roundTrip(ParamsObject p) {
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return ParamsObject.CREATOR.createFromParcel(parcel);
    }
}
