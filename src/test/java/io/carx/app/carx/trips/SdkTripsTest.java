/*
 * Tests SDK trip calls made straight on carX, with no screen involved. Each call's result comes
 * back as a local broadcast; heard collects those broadcasts and await blocks until the expected
 * number have arrived. The tests cover initiating an unknown or known trip, checking availability
 * before and after cancelling, and a sync that stores, acknowledges and announces trips.
 */
package io.carx.app.carx.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import io.carx.app.TestSupport;

import java.util.List;

import org.junit.Test;

// The SDK's trip calls no screen makes
public class SdkTripsTest extends TripsTestBase {

    /**
     * Waits until exactly count broadcasts have been heard and returns the last one, so count is
     * 1-based; any extra broadcast means the size never equals count.
     */
    private Intent await(List<Intent> heard, int count) {
        TestSupport.waitUntil("broadcast " + count, () -> heard.size() == count);
        return heard.get(count - 1);
    }

    @Test
    public void initiateTripGoesLiveOrIsRefused() throws Exception {
        driver("9000000001");
        syncTrips(2);
        List<Intent> initiated = heard("Initiate-trip");
        carX.initiateTrip(999);
        assertEquals("failure", await(initiated, 1).getStringExtra("status"));
        // The refused initiation leaves the manual-journey flag unset.
        assertFalse(sdk.getManualJourney());

        carX.initiateTrip(501);
        Intent success = await(initiated, 2);
        assertEquals("success", success.getStringExtra("status"));
        assertEquals("initiatetrip", success.getStringExtra("intentName"));
        assertTrue(sdk.getliveStatus() && sdk.getJourneyStatus());
        assertEquals("Live", localStatus(501));
        assertEquals(501, sdk.getLiveTripId());
        // A successful initiation sets local state (live, journey, status Live, live trip id) and
        // the server's journey id 1 for trip 501.
        assertEquals(1, trip(501).getInt("journey_id"));
    }

    @Test
    public void tripIsAvailableUntilCancelled() throws Exception {
        driver("9000000001");
        List<Intent> available = heard("available-trip");
        List<Intent> cancelled = heard("Cancel-trip");
        carX.isTripAvailable(502);
        // An available trip's broadcast carries its start location as the message.
        assertEquals("Indiranagar Metro", await(available, 1).getStringExtra("message"));
        carX.cancelTrip(502);
        assertEquals("success", await(cancelled, 1).getStringExtra("status"));
        assertEquals("Cancelled", trip(502).getString("status"));
        // Cancelling an already cancelled trip fails, and the cancelled trip is no longer
        // available.
        carX.cancelTrip(502);
        assertEquals("failure", await(cancelled, 2).getStringExtra("status"));
        carX.isTripAvailable(502);
        assertEquals("failure", await(available, 2).getStringExtra("status"));
    }

    @Test
    public void synctripsStoresAcknowledgesAndAnnouncesANewTrip() throws Exception {
        driver("9000000001");
        List<Intent> planned = heard("planned-trip");
        syncTrips(1);
        assertEquals("Completed", localStatus(500));
        assertEquals("trip", await(planned, 1).getStringExtra("message"));
        assertEquals("CarX", notificationTitle(7));
        assertTrue(trip(500).getBoolean("received"));
        // The first synctrips request's body is only the driver's mobile parameter.
        assertEquals("&mobile=9000000001", server.sent("/mobile/synctrips").get(0));
    }
}
