/*
 * Tests the trip-list screens: All Trips, Next Trips and Planned Trips. Small helpers read a row's
 * button or a text view from the shared trips list. Each test seeds the server's trips, syncs a
 * set number of them, and then clicks row buttons. It checks the toast, the screen started, the
 * local status and the server's trip record. The tests also cover refusals for off duty, starting
 * too early, a second live trip and disabled GPS, and a planned trip pushed to the device running
 * through to its summary.
 */
package io.carx.app.carx.trips;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import io.carx.app.TestSupport;
import io.carx.app.carx.R;
import io.carx.app.carx.activities.CarXNextTrip;
import io.carx.app.carx.activities.CarxHome;
import io.carx.app.carx.activities.CarxJourneyAnalytics;
import io.carx.app.carx.activities.CarxLive;
import io.carx.app.carx.activities.CarxPlannedTrips;
import io.carx.app.carx.activities.CarxUpcomingTrips;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carxsdk.datamanagement.CarXLibraryDatabaseHelper;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class TripListsTest extends TripsTestBase {

    private Button button(Activity screen, int row) {
        return (Button) row(screen, R.id.tripsrecylerview, row).findViewById(R.id.start_trip);
    }

    /**
     * Overloads the base text helper for the trips list, reading view id from row row.
     */
    private String text(Activity screen, int row, int id) {
        return ((TextView) row(screen, R.id.tripsrecylerview, row).findViewById(id)).getText().toString();
    }

    @Test
    public void allTripsInitiateAScheduledTripAndSummariseDoneOnes() throws Exception {
        driver("9000000001");
        sdk.setDutyStatus(true);
        syncTrips(2);
        CarxUpcomingTrips trips = launch(CarxUpcomingTrips.class);
        // Row 1 holds the completed trip; its button opens the journey analytics for journey 1.
        assertEquals("Completed", text(trips, 1, R.id.status));
        button(trips, 1).performClick();
        started(CarxJourneyAnalytics.class);
        assertEquals(1, new UserLocalStore(app).getSelectedJourneyId());

        assertEquals("Koramangala Depot", text(trips, 0, R.id.start_location));
        assertEquals("Initiate Trip", button(trips, 0).getText().toString());
        button(trips, 0).performClick();
        started(CarxLive.class);
        assertEquals("Live", localStatus(501));
        assertEquals(501, sdk.getLiveTripId());
        // The connect request is sent after the screen switch, so the test polls the server log
        // before checking the trip.
        TestSupport.waitUntil("the trip connected", () -> server.sent("/mobile/connecttrip").size() == 1);
        assertEquals("Live", trip(501).getString("status"));
        assertEquals(1, trip(501).getInt("journey_id"));
    }

    @Test
    public void aTripWithoutStopsIsLeftOutAndTheListKeepsOneDividerOnReturn() throws Exception {
        // Trip 501 is given an empty stops array before syncing, so only the completed trip is
        // listed in row 0. After a restart and resume the list still has exactly one item
        // decoration, so returning does not add a second divider.
        driver("9000000001");
        trip(501).put("stops", new JSONArray());
        syncTrips(2);
        ActivityController<CarxUpcomingTrips> controller = Robolectric.buildActivity(CarxUpcomingTrips.class).setup();
        CarxUpcomingTrips trips = controller.get();
        assertEquals("Koramangala Depot|Completed|12.0 kms", text(trips, 0, R.id.start_location) + "|" + text(trips, 0, R.id.status)
                + "|" + text(trips, 0, R.id.driving_distance));
        controller.pause().stop().restart().resume();
        assertEquals(1, ((RecyclerView) trips.findViewById(R.id.tripsrecylerview)).getItemDecorationCount());
    }

    @Test
    public void nextTripsComeNearestFirstAndRefuseAnEarlyOffDutyOrSecondTrip() throws Exception {
        // With trip 502 moved later, the list has two trips, nearest first. Off duty, a start is
        // refused and the home screen opens. On duty, the later trip is refused as too early. With
        // a trip already live, a start is refused and the live screen opens. Trip 501 stays
        // Scheduled throughout.
        driver("9000000001");
        trip(502).put("start", trip(502).getLong("start") + 7200); // the OTP trip moved two hours later
        syncTrips(3);
        CarXNextTrip next = launch(CarXNextTrip.class);
        assertEquals(2, ((android.support.v7.widget.RecyclerView) next.findViewById(R.id.tripsrecylerview)).getAdapter().getItemCount());
        assertEquals("Koramangala Depot", text(next, 0, R.id.start_location));
        assertEquals("Indiranagar Metro", text(next, 1, R.id.start_location));

        button(next, 0).performClick();
        assertEquals("Please Start duty to Initiate Trip", ShadowToast.getTextOfLatestToast());
        started(CarxHome.class);
        sdk.setDutyStatus(true);
        button(next, 1).performClick();
        assertEquals("Can not intiate trip earlier than 15 mins from start time", ShadowToast.getTextOfLatestToast());
        // Setting live status by hand is enough to trigger the second-trip refusal; no trip is
        // actually live.
        sdk.setliveStatus(true);
        button(next, 0).performClick();
        assertEquals("Please Complete the Live Trip first", ShadowToast.getTextOfLatestToast());
        started(CarxLive.class);
        assertEquals("Scheduled", localStatus(501));
    }

    @Test
    public void plannedTripStartsStopsAndShowsItsSummary() throws Exception {
        // A push made of alternating key and value strings creates one planned trip row in the
        // local database and a notification naming the account. With GPS off the start is refused
        // and the button stays Start Trip. With GPS on it turns to Stop Trip, opens the maps app
        // and connects the trip on the server. Stopping completes it and turns the button to Trip
        // Summary, which opens the analytics for journey 1.
        driver("9000000002");
        syncTrips(1);
        push("trip_id", "601", "Customer Name", "Mr. Kapoor", "Customer Info", "Room 405", "Start Location", "Taj MG Road",
                "Stop Location", "Airport Terminal 1", "Driving Distance", "35 km", "Expected Duration", "50 mins",
                "Start Time", "10:00", "Stop Time", "10:50");
        Cursor planned = CarXLibraryDatabaseHelper.getInstance(app).getPlannedTrip(CarXLibraryDatabaseHelper.getInstance(app).getReadableDatabase());
        assertEquals(1, planned.getCount());
        // The cursor is only counted, so it is closed at once to release it.
        planned.close();
        assertEquals("New Trip from Besto Logistics", notificationTitle(2));

        CarxPlannedTrips trips = launch(CarxPlannedTrips.class);
        assertEquals("Mr. Kapoor", text(trips, 0, R.id.customer_name));
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        button(trips, 0).performClick();
        assertEquals("Your GPS is Disabled. Please Enable it.", ShadowToast.getTextOfLatestToast());
        assertEquals("Start Trip", button(trips, 0).getText().toString());

        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        button(trips, 0).performClick();
        assertEquals("Stop Trip", button(trips, 0).getText().toString());
        // Starting also hands navigation to the maps app, checked by the package of the next
        // started activity.
        assertEquals("com.google.android.apps.maps", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        TestSupport.waitUntil("the trip connected", () -> server.sent("/mobile/connecttrip").size() == 1);
        assertEquals("Live", trip(601).getString("status"));

        button(trips, 0).performClick();
        assertEquals("Trip Summary", button(trips, 0).getText().toString());
        TestSupport.waitUntil("the trip stopped", () -> server.sent("/mobile/stoptripsync").size() == 1);
        assertEquals("Completed", trip(601).getString("status"));
        assertEquals(1, trip(601).getInt("journey_id"));
        assertEquals("Completed", localStatus(601));
        button(trips, 0).performClick();
        started(CarxJourneyAnalytics.class);
        assertEquals(1, new UserLocalStore(app).getSelectedJourneyId());

        // reopened, the screen still offers the done trip's summary
        trips = launch(CarxPlannedTrips.class);
        assertEquals("Trip Summary", button(trips, 0).getText().toString());
        button(trips, 0).performClick();
        started(CarxJourneyAnalytics.class);
    }
}
