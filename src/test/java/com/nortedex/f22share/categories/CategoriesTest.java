/*
 * Builds ParamsObject values with and without weight, a user image and a route, and checks which
 * share categories say they should appear. It then fills one params object with every value, sends
 * each of nine categories through a Parcel, and compares name, app name, stats options and element
 * ids between original and copy. The Location category's answer follows the delegate handed to
 * ShareKit.shareWithEditor, so those calls must come before its checks.
 */
package com.nortedex.f22share.categories;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.nortedex.f22share.activities.ShareKit;
import com.nortedex.f22share.callbacks.ConfigurationFetcherDelegate;
import com.nortedex.f22share.model.LocationPoint;
import com.nortedex.f22share.model.ParamsObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Which share categories the workout values let appear, and what reaches the editor through a parcel. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    @Test
    public void categoriesAppearByTheWorkoutData() {
        ParamsObject none = new ParamsObject();
        // With an empty params object only the four categories that need no workout data appear.
        assertTrue(new PhotoFilter(none).shouldAppear());
        assertTrue(new InspirationCategory(none).shouldAppear());
        assertTrue(new Superheroes(none).shouldAppear());
        assertTrue(new TextCategory(none).shouldAppear());
        assertFalse(new WeightCategory(none).shouldAppear());
        assertFalse(new ThatStrong(none).shouldAppear());
        assertFalse(new Map(none).shouldAppear());
        assertFalse(new MapSelfie(none).shouldAppear());
        assertFalse(new ShoutMyThoughts(none).shouldAppear());
        assertFalse(new Image(none).shouldAppear());

        ParamsObject light = new ParamsObject();
        light.setWeight(0.1);
        // Weight 0.1 is enough for the weight category but not for ThatStrong; 3000 is enough for
        // both.
        assertTrue(new WeightCategory(light).shouldAppear());
        assertFalse(new ThatStrong(light).shouldAppear());
        light.setWeight(3000);
        assertTrue(new ThatStrong(light).shouldAppear());

        ParamsObject withImage = new ParamsObject();
        withImage.setUserImage(RuntimeEnvironment.getApplication(), Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        // Any user bitmap, here 20×20, lets the Image category appear.
        assertTrue(new Image(withImage).shouldAppear());

        ParamsObject run = withRoute(new ParamsObject());
        assertTrue(new Map(run).shouldAppear());
        assertTrue(new MapSelfie(run).shouldAppear());
        assertTrue(new ShoutMyThoughts(run).shouldAppear());
        // the location category also needs the remote setting and the current location
        assertFalse(new Location(run).shouldAppear());
        run.setCurrentLocation(new LatLng(52.52, 13.40));
        ShareKit.shareWithEditor(RuntimeEnvironment.getApplication(), run, delegate(false));
        // A route and a current location are not enough: with the delegate answering false,
        // Location still stays hidden, and it appears only once a delegate answering true is
        // passed.
        assertFalse(new Location(run).shouldAppear());
        ShareKit.shareWithEditor(RuntimeEnvironment.getApplication(), run, delegate(true));
        assertTrue(new Location(run).shouldAppear());
    }

    @Test
    public void categoriesKeepTheirStatsAndBackgroundsThroughTheParcel() {
        ParamsObject p = withRoute(new ParamsObject());
        // 3500 is above the 3000 that lets ThatStrong appear, so the weight categories have data
        // to carry.
        p.setWeight(3500);
        p.setReps(12);
        p.setDurationInMillis(600000);
        p.setDistanceInLongUnits(5.2);
        p.setCalories(300);
        p.setIsMeasurementUnitMetric(true);
        p.setAppName("App");
        Context context = RuntimeEnvironment.getApplication();
        // Location and Image are not among the categories sent through the parcel.
        for (AbstractCategory category : Arrays.<AbstractCategory>asList(new PhotoFilter(p), new WeightCategory(p), new ThatStrong(p),
                new Map(p), new MapSelfie(p), new InspirationCategory(p), new Superheroes(p), new ShoutMyThoughts(p), new TextCategory(p))) {
            AbstractCategory copy = roundTrip(category);
            String name = category.getCategoryName(context);
            assertEquals(name, copy.getCategoryName(context));
            assertEquals(name, "App", copy.getParamsObject().getAppName());
            if (category instanceof IStatsable) {
                assertArrayEquals(name, ((IStatsable) category).getStatsOptions(), ((IStatsable) copy).getStatsOptions());
            }
            // PhotoFilter, Map and MapSelfie are left out of the element comparison.
            if (category instanceof IElement && !(category instanceof PhotoFilter || category instanceof Map || category instanceof MapSelfie)) {
                // ids sees only the elements the callback delivers before getElementsAsync
                // returns.
                assertEquals(name, ids((IElement) category), ids((IElement) copy));
            }
        }
    }

    private static ParamsObject withRoute(ParamsObject p) {
        ArrayList<LocationPoint> route = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            LocationPoint point = new LocationPoint();
            // 0.001 degrees of latitude is about 111 m, well past the 20 m the map categories
            // need.
            point.setLatitude(52.52 + i * 0.001);
            point.setLongitude(13.40);
            // Point type 5 counts toward the route distance; type 1 does not, as the category
            // screen test shows.
            point.setPointType(5);
            route.add(point);
        }
        p.setRouteArray(route);
        return p;
    }

    private static ConfigurationFetcherDelegate delegate(final boolean showLocation) {
        return new ConfigurationFetcherDelegate() {
            // Only shouldShowLocationCategory varies between the two delegates; the Flickr answers
            // are null.
            public String getFacebookShareType() { return FacebookShareType_SDK; }
            public boolean shouldShowLocationCategory() { return showLocation; }
            public String getFlickrUserInfoGetString() { return null; }
            public String getFlickrQueryUrl() { return null; }
        };
    }

    @SuppressWarnings("unchecked")
    private static AbstractCategory roundTrip(AbstractCategory category) {
        Parcel parcel = Parcel.obtain();
        // writeParcelable also writes the class name, and rewinding to position 0 lets the read
        // start at it.
        parcel.writeParcelable(category, 0);
        parcel.setDataPosition(0);
        // Reading with the category's own class loader lets the concrete class come back rather
        // than a failure to find it.
        return parcel.readParcelable(category.getClass().getClassLoader());
    }

    private static String ids(IElement category) {
        final StringBuilder ids = new StringBuilder();
        category.getElementsAsync(new com.nortedex.f22share.callbacks.OnElementsReadyListener() {
            @Override
            public void onElementsReady(com.nortedex.f22share.model.Element[] elements) {
                for (com.nortedex.f22share.model.Element e : elements) {
                    // Each element adds its id and thumbnail path followed by a comma, so order
                    // and paths both count in the comparison.
                    ids.append(e.getElementID()).append(e.getPathToThumbnail()).append(',');
                }
            }
        });
        return ids.toString();
    }
}
