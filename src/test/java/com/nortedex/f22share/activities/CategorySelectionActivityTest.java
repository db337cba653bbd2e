/*
 * Opens the category screen with a two-point route passed as a params extra and reads the category
 * names off its grid. The spacing and the kind of the points decide whether the map categories are
 * listed. With the long route it then drops the network and taps Map, expecting the internet toast
 * instead of a new screen.
 */
package com.nortedex.f22share.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.nortedex.f22share.Constants;
import com.nortedex.f22share.R;
import com.nortedex.f22share.model.LocationPoint;
import com.nortedex.f22share.model.ParamsObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The map categories need a route longer than 20 m, and a network to open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen lays out the whole grid
public class CategorySelectionActivityTest {

    @Test
    public void mapCategoriesNeedARouteOver20mAndOpenOnlyOnline() {
        // about 11 m between the points
        List<String> shortRoute = names(open(route(0.0001, 5)));
        // Map stays out of the short route while Shout My Thoughts, which also needs a route, is
        // still listed.
        assertFalse(shortRoute.contains("Map"));
        assertTrue(shortRoute.contains("Shout My Thoughts"));
        // about 33 m, but both points are of the kind the route distance does not count
        assertFalse(names(open(route(0.0003, 1))).contains("Map"));

        Activity list = open(route(0.0003, 5));
        List<String> longRoute = names(list);
        assertTrue(longRoute.contains("Map"));
        assertTrue(longRoute.contains("Map + Selfie"));

        Context app = RuntimeEnvironment.getApplication();
        // A null active network is how the shadow connectivity manager reports being offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // indexOf gives the adapter position, because names reads the cells in adapter order.
        grid(list).findViewHolderForAdapterPosition(longRoute.indexOf("Map")).itemView.performClick();
        assertEquals(app.getString(R.string.this_category_require_internet_connection), ShadowToast.getTextOfLatestToast());
        // No intent is queued, so the tap ended at the toast.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    private static ParamsObject route(double latitudeStep, int pointType) {
        ArrayList<LocationPoint> route = new ArrayList<>();
        // Each point moves north by the step from the same start; longitude is fixed, so the
        // distance comes from latitude alone.
        for (int i = 0; i < 2; i++) {
            LocationPoint point = new LocationPoint();
            point.setLatitude(52.52 + i * latitudeStep);
            point.setLongitude(13.40);
            point.setPointType(pointType);
            route.add(point);
        }
        ParamsObject p = new ParamsObject();
        p.setReps(10);
        p.setRouteArray(route);
        return p;
    }

    private static Activity open(ParamsObject p) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategorySelectionActivity.class)
                .putExtra(Constants.EXTRA_PARAMS_OBJECT, p);
        // setup runs the activity through create, start and resume to visible, so the grid is
        // bound before names reads it.
        return Robolectric.buildActivity(CategorySelectionActivity.class, intent).setup().get();
    }

    private static RecyclerView grid(Activity a) {
        return a.findViewById(R.id.category_selection_grid_view);
    }

    private static List<String> names(Activity a) {
        RecyclerView grid = grid(a);
        List<String> names = new ArrayList<>();
        // The loop stops one short of the item count, so the last cell is not read as a category
        // name; a position with no laid-out holder would throw here.
        for (int i = 0; i < grid.getAdapter().getItemCount() - 1; i++) {
            names.add(((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.category_view_holder_text)).getText().toString());
        }
        return names;
    }
}
