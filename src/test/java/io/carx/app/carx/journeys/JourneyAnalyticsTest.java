/*
 * Checks the journey history list and the screens it opens once the seeded journeys are pulled:
 * single-journey analytics from a row tap, and the all-journeys overview from the select-all
 * button. Each test asserts the summary text, the route polylines and markers on the map inside
 * the placed fragment, and the title and fragment that each tab places. Screens are reached
 * through JourneyFlow's open and next, and their fragments are read only after that.
 */
package io.carx.app.carx.journeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import io.carx.app.carx.R;
import io.carx.app.carx.activities.CarxJourneyAnalytics;
import io.carx.app.carx.activities.CarxOverview;
import io.carx.app.carx.activities.CarxRecyclerHistory;
import io.carx.app.carx.fragments.FragmentCarxMap;
import io.carx.app.carx.fragments.FragmentMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JourneyAnalyticsTest extends JourneyFlow {

    @Test
    public void theListedJourneysShowTheirDistanceAndTimeAndATapShowsOneWithItsRoute() {
        // The journeys are pulled and stored before the history screen opens, because its count
        // and list are checked right after open.
        pullJourneys();
        CarxRecyclerHistory history = open(CarxRecyclerHistory.class, null);
        assertEquals("Analytics", title(history));
        assertEquals("2", text(history, R.id.journeycount));
        // rows lays the list out first; only then do getChildCount and getChildAt see the rows.
        RecyclerView rows = rows(history);
        assertEquals(2, rows.getChildCount());
        // the latest first
        assertEquals("2|00:05:00|5.9", text(rows.getChildAt(0), R.id.pljourneyid) + "|" + text(rows.getChildAt(0), R.id.plduration)
                + "|" + text(rows.getChildAt(0), R.id.pldistance));
        assertEquals("1|00:05:00|3.9", text(rows.getChildAt(1), R.id.pljourneyid) + "|" + text(rows.getChildAt(1), R.id.plduration)
                + "|" + text(rows.getChildAt(1), R.id.pldistance));
        // The listed ids are also stored, in the same order, as a string under "js".
        assertEquals("(2,1)", store.getStringData("js"));

        // Tapping the second row picks the older journey, id 1, which then becomes the selected
        // id.
        tap(rows, 1);
        CarxJourneyAnalytics analytics = next(history, CarxJourneyAnalytics.class);
        assertEquals(1, store.getSelectedJourneyId());
        assertEquals("Overview", title(analytics));
        Fragment fragment = placed(analytics);
        assertEquals("Journeys: 1\nCarX score: 100\nSpeed score: 100\nControl score: 100\nFocus score: 100\nDistance: 3.9 km\nDuration: 00:05:00",
                text(fragment.getView(), R.id.journeysummary));
        // routeMap waits for the nested map; one polyline of six points matches journey 1's six
        // fixes, with markers at its start and stop.
        GoogleMap map = routeMap(fragment);
        assertEquals(1, map.getPolylines().size());
        assertEquals(6, map.getPolylines().get(0).getPoints().size());
        assertMarker(map.getMarkers().get(0), "Start Location", 12.9756, 77.605);
        assertMarker(map.getMarkers().get(1), "Stop Location", 12.9784, 77.6408);

        // the tabs change the title and place the journey again
        int[] tabs = {R.id.fragmentmap, R.id.fragmentgraph, R.id.fragmentoverview};
        String[] titles = {"Route", "Charts", "Overview"};
        // Each tab places a new FragmentMap instance, even the Overview tab already shown, so
        // `fragment` is replaced each time to compare against the last one placed.
        for (int i = 0; i < tabs.length; i++) {
            click(analytics, tabs[i]);
            assertEquals(titles[i], title(analytics));
            Fragment placed = placed(analytics);
            assertTrue(placed instanceof FragmentMap && placed != fragment);
            fragment = placed;
        }
    }

    @Test
    public void theOverviewSumsUpAllListedJourneysAndItsHeatMapShowsTheirPoints() {
        pullJourneys();
        CarxRecyclerHistory history = open(CarxRecyclerHistory.class, null);
        // Select-all opens the overview over every listed journey instead of a single one.
        click(history, R.id.selectallbtn);
        CarxOverview overview = next(history, CarxOverview.class);
        Fragment fragment = placed(overview);
        // journey 2 went above 80 km/h for its last two minutes, with two rapid accelerations
        assertEquals("Journeys: 2\nCarX score: 92\nSpeed score: 80\nControl score: 95\nFocus score: 100\nDistance: 9.8 km\nDuration: 00:10:00",
                text(fragment.getView(), R.id.journeysummary));
        // Two polylines of six and five points match the two journeys' 6 and 5 fixes, and the four
        // markers are a start and a stop for each.
        GoogleMap map = routeMap(fragment);
        assertEquals(2, map.getPolylines().size());
        assertEquals(6, map.getPolylines().get(0).getPoints().size());
        assertEquals(5, map.getPolylines().get(1).getPoints().size());
        assertEquals(4, map.getMarkers().size());

        // On the overview screen the map tab places a FragmentCarxMap, titled Heat Map, instead of
        // the route map.
        click(overview, R.id.fragmentmap);
        assertEquals("Heat Map", title(overview));
        assertTrue(placed(overview) instanceof FragmentCarxMap);
        map = map((SupportMapFragment) placed(overview));
        // Eleven circles, one per fix over both journeys (6 + 5), the same 11 that pullJourneys
        // waits for; only the last circle's latitude is checked.
        assertEquals(11, map.getCircles().size());
        LatLng last = map.getCircles().get(10).getCenter();
        assertEquals(12.9352, last.latitude, 1e-9);

        click(overview, R.id.fragmentgraph);
        assertEquals("Charts", title(overview));
        assertTrue(placed(overview) instanceof FragmentMap);
        click(overview, R.id.fragmentoverview);
        assertEquals("Overview", title(overview));
        assertTrue(placed(overview) instanceof FragmentMap);
    }

    /**
     * Positions are doubles, so they are compared to within 1e-9 degrees.
     */
    private static void assertMarker(Marker marker, String title, double lat, double lon) {
        assertEquals(title, marker.getTitle());
        assertEquals(lat, marker.getPosition().latitude, 1e-9);
        assertEquals(lon, marker.getPosition().longitude, 1e-9);
    }
}
