/*
 * These Robolectric tests cover the two journey history screens: the recycler list and the older
 * list view. Each test either records a journey through CarX or pulls seeded journeys, then opens
 * the screens with helpers inherited from JourneyFlow. It checks the journey count, the row texts,
 * the id string the screens save under "js" in the shared store, and which activity each screen
 * starts next. Refreshing, analysing or filtering replaces the open screen with a new instance, so
 * each test follows the chain with next().
 */
package io.carx.app.carx.journeys;

import static io.carx.app.carxsdk.SdkTestSupport.app;
import static io.carx.app.carxsdk.SdkTestSupport.count;
import static io.carx.app.carxsdk.SdkTestSupport.db;
import static io.carx.app.carxsdk.SdkTestSupport.helper;
import static io.carx.app.carxsdk.SdkTestSupport.runStarted;
import static io.carx.app.carxsdk.SdkTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.maps.SupportMapFragment;

import io.carx.app.TestSupport;
import io.carx.app.carx.R;
import io.carx.app.carx.activities.CarxJourneyAnalytics;
import io.carx.app.carx.activities.CarxJourneyHistory;
import io.carx.app.carx.activities.CarxRecyclerHistory;
import io.carx.app.carxsdk.CarX;
import io.carx.app.carxsdk.services.CarXSendJsonData;
import io.carx.app.carxsdk.services.CarXUpdatedSyncData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class JourneyHistoryTest extends JourneyFlow {

    @Test
    public void aJourneyNotAnalysedIsSyncedUnlessASyncRunsAndTheListRefreshes() {
        // a journey recorded an hour ago (three fixes, 0.94 km in two minutes), stopped: its own sending starts
        CarX carX = new CarX(app());
        // The journey is started before the fixes are added, so the three GPS values belong to it;
        // it is journey 1 in the asserts below.
        carX.startJourney();
        long recorded = System.currentTimeMillis() / 1000;
        double[][] fixes = {{12.9716, 77.5946}, {12.9736, 77.5980}, {12.9760, 77.6020}};
        for (int i = 0; i < fixes.length; i++) {
            // Timestamps are recorded - 3600, - 3540 and - 3480. The fixes span 120 seconds, which
            // the row later shows as 00:02:00.
            helper().addGPSValue(0, 1, fixes[i][0], fixes[i][1], 900, 0, 5, 0, recorded - 3600 + 60 * i, db());
        }
        carX.stopJourney();
        // The sending service is built from the Intent that stopJourney started and is kept alive
        // on purpose. While it exists, the list must treat the journey as still being synced.
        ServiceController<CarXSendJsonData> sending = Robolectric.buildService(CarXSendJsonData.class, started(CarXSendJsonData.class)).create();
        // Clearing the started services means the later started(CarXUpdatedSyncData) checks only
        // see what the list itself starts.
        shadowOf(app()).clearStartedServices();
        // The list is opened only once the clock has moved past the second captured in recorded.
        TestSupport.waitUntil("the next second", () -> System.currentTimeMillis() / 1000 > recorded);

        // while that sync runs the list shows the journey as processing and starts no other
        CarxRecyclerHistory history = open(CarxRecyclerHistory.class, null);
        assertEquals("1", text(history, R.id.journeycount));
        assertEquals("Processing", text(rows(history).getChildAt(0), R.id.plduration));
        // The list must not start an analysis sync while the sending service is still running.
        assertNull(started(CarXUpdatedSyncData.class));
        sending.destroy();
        leave(history);

        // once none runs, opening the list syncs it; the analysis refreshes the list
        history = open(CarxRecyclerHistory.class, null);
        // With the sending service destroyed, opening the list starts the sync for journey 1,
        // which is passed as the "journey_id" extra.
        assertEquals(1, started(CarXUpdatedSyncData.class).getIntExtra("journey_id", 0));
        // Running the sync makes the recycler screen hand off to CarxJourneyHistory, which next()
        // picks up.
        runStarted(CarXUpdatedSyncData.class);
        CarxJourneyHistory trips = next(history, CarxJourneyHistory.class);
        ListView list = (ListView) trips.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The 0.94 km from the opening comment is shown rounded to one decimal, as 0.9.
        assertEquals("1|00:02:00|0.9", text(row, R.id.pljourneyid) + "|" + text(row, R.id.plduration) + "|" + text(row, R.id.pldistance));
        assertEquals("1", text(trips, R.id.journeycount));
        // "js" holds the listed journey ids in parentheses: "(1)" here, "(2)" after the date
        // filter, and "()" when nothing is listed.
        assertEquals("(1)", store.getStringData("js"));

        // Tapping the row opens the analysis and records journey 1 as the selected journey.
        row.performClick();
        next(trips, CarxJourneyAnalytics.class);
        assertEquals(1, store.getSelectedJourneyId());
    }

    @Test
    public void theDatesPickedFilterTheListAndAnEmptyListSaysSo() {
        // no journeys yet
        CarxRecyclerHistory history = open(CarxRecyclerHistory.class, null);
        assertEmpty(history);
        leave(history);
        CarxJourneyHistory trips = open(CarxJourneyHistory.class, null);
        assertEmpty(trips);
        leave(trips);

        // the two pulled journeys, listed from the registration day to today; then on 7 January only journey 2
        pullJourneys();
        history = open(CarxRecyclerHistory.class, null);
        // With no dates picked, the start date defaults to the registration day.
        assertEquals("05-Jan-2026", text(history, R.id.carxanalyticsstartdate));
        assertEquals("2", text(history, R.id.journeycount));
        // Months are zero-based for the picker, so 0 is January, as the 07-Jan-2026 text below
        // confirms.
        pick(history, R.id.carxanalyticsstartdate, 2026, 0, 7);
        pick(history, R.id.carxanalyticsenddate, 2026, 0, 7);
        click(history, R.id.refrshbutton);
        // Refresh replaces the screen with a new CarxRecyclerHistory, so the asserts read the new
        // instance.
        history = next(history, CarxRecyclerHistory.class);
        assertEquals("07-Jan-2026|07-Jan-2026", text(history, R.id.carxanalyticsstartdate) + "|" + text(history, R.id.carxanalyticsenddate));
        assertEquals("1", text(history, R.id.journeycount));
        RecyclerView rows = rows(history);
        assertEquals(1, rows.getChildCount());
        assertEquals("2", text(rows.getChildAt(0), R.id.pljourneyid));
        assertEquals("(2)", store.getStringData("js"));
        leave(history);

        // on the registration day there were none
        trips = open(CarxJourneyHistory.class, null);
        assertEquals("2", text(trips, R.id.journeycount));
        // Picking the registration day for both ends must leave the list empty, even though two
        // journeys exist.
        pick(trips, R.id.carxanalyticsstartdate, 2026, 0, 5);
        pick(trips, R.id.carxanalyticsenddate, 2026, 0, 5);
        click(trips, R.id.refrshbutton);
        assertEmpty(next(trips, CarxJourneyHistory.class));
    }

    @Test
    public void eachJourneyRowHoldsOneMapOfItsOwnRouteAsTheRowsAreBoundAgain() {
        pullJourneys();
        CarxRecyclerHistory history = open(CarxRecyclerHistory.class, null);
        assertOwnMaps(history);
        // scrolled away and back: the rows are bound again
        rows(history).getAdapter().notifyDataSetChanged();
        assertOwnMaps(history);
    }

    // one map per row, in the row's own place, starting where the row's journey started (1 at 12.9756, 2 at 12.9784)
    private void assertOwnMaps(Activity history) {
        rows(history);
        TestSupport.waitUntil("the maps", () -> true);
        RecyclerView rows = rows(history);
        // The activity's fragments are matched to rows by their root view, so no map fragment id
        // is needed.
        List<Fragment> fragments = ((AppCompatActivity) history).getSupportFragmentManager().getFragments();
        Map<SupportMapFragment, Double> starts = new HashMap<>();
        // Each row's map_layout must hold exactly one frame, and that frame exactly one view. A
        // fragment whose view is that view is the row's map, and it is keyed to the start latitude
        // of the row's journey.
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup place = (ViewGroup) rows.getChildAt(i).findViewById(R.id.map_layout);
            assertEquals(1, place.getChildCount());
            ViewGroup frame = (ViewGroup) place.getChildAt(0);
            assertEquals(1, frame.getChildCount());
            for (Fragment fragment : fragments) {
                if (fragment.getView() == frame.getChildAt(0)) {
                    starts.put((SupportMapFragment) fragment, "1".equals(text(rows.getChildAt(i), R.id.pljourneyid)) ? 12.9756 : 12.9784);
                }
            }
        }
        // Two distinct fragments show that the rows do not share one map.
        assertEquals(2, starts.size());
        for (Fragment fragment : fragments) {
            // Any SupportMapFragment not placed in a row would be a leftover from an earlier bind.
            assertTrue(!(fragment instanceof SupportMapFragment) || starts.containsKey(fragment));
        }
        for (Map.Entry<SupportMapFragment, Double> start : starts.entrySet()) {
            // The first marker of each map must sit at its journey's start latitude, within 1e-6.
            assertEquals(start.getValue(), map(start.getKey()).getMarkers().get(0).getPosition().latitude, 1e-6);
        }
    }

    @Test
    public void aRowTappedAfterComingBackOpensTheAnalysisOnce() {
        pullJourneys();
        ActivityController<CarxRecyclerHistory> history = Robolectric.buildActivity(CarxRecyclerHistory.class).setup();
        // The first tap, on row 1, is consumed by getNextStartedActivity in the wait, so only the
        // second tap's start is left to check.
        tap(rows(history.get()), 1);
        TestSupport.waitUntil("the analysis", () -> shadowOf(app()).getNextStartedActivity() != null);
        // The pause, stop, restart and resume round trip runs the same screen through its
        // lifecycle, as it would on coming back from the analysis.
        history.pause().stop().restart().resume();
        RecyclerView rows = rows(history.get());
        // Resuming must not add a second item decoration to the list.
        assertEquals(1, rows.getItemDecorationCount());
        tap(rows, 0);
        // peekNextStartedActivity waits without consuming, so the following get and assertNull
        // prove that exactly one analysis was started.
        TestSupport.waitUntil("the analysis", () -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals(CarxJourneyAnalytics.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app()).getNextStartedActivity());
        // Row 0 holds journey 2, so the last tap selected 2.
        assertEquals(2, store.getSelectedJourneyId());
    }

    /**
     * An empty screen shows a count of 0, hides the select-all button, shows drivinglayout and
     * saves "()" as the id string.
     */
    private void assertEmpty(Activity screen) {
        assertEquals("0", text(screen, R.id.journeycount));
        assertEquals(View.GONE, screen.findViewById(R.id.selectallbtn).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.drivinglayout).getVisibility());
        assertEquals("()", store.getStringData("js"));
    }
}
