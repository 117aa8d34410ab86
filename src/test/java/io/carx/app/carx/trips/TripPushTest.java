/*
 * Drives the app's handling of server pushes: each test feeds a key/value data map through
 * TripsTestBase.push into the messaging service, then checks what the handling left behind. The
 * checks cover rows in the SDK database, values in the user stores, local broadcasts, posted
 * notifications, requests recorded by the per-test server and the next started screen. Every test
 * except the token refresh first stores a logged-in driver with driver(), so the organisation name
 * and key are in place before the push. Where work lands on the main looper, idle() runs it before
 * the asserts.
 */
package io.carx.app.carx.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.google.firebase.iid.FirebaseInstanceId;

import io.carx.app.TestSupport;
import io.carx.app.carx.R;
import io.carx.app.carx.activities.CarXNextTrip;
import io.carx.app.carx.activities.CarxDriverSelect;
import io.carx.app.carx.activities.CarxHome;
import io.carx.app.carx.activities.NotifySmsReceived;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.firebase.FirebaseInstanceIDService;
import io.carx.app.carxsdk.datamanagement.CarXLibraryDatabaseHelper;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TripPushTest extends TripsTestBase {

    @Test
    public void supportMessageIsStoredAnnouncedAndNotified() throws Exception {
        driver("9000000001");
        // The receiver is registered before the push, so a broadcast sent while the push is
        // handled is captured; the returned list fills as broadcasts arrive.
        List<Intent> support = heard("my-event");
        push("message", "Please report at gate 3 by 9");
        // Local broadcasts are delivered through the main looper, so the list stays empty until
        // the queued work is run here.
        idle();
        assertEquals("support", support.get(0).getStringExtra("message"));
        // Column index 3 of the support cursor holds the message text; the cursor is closed before
        // the notification check.
        Cursor messages = CarXLibraryDatabaseHelper.getInstance(app).getSupportData(CarXLibraryDatabaseHelper.getInstance(app).getReadableDatabase());
        assertTrue(messages.moveToFirst());
        assertEquals("Please report at gate 3 by 9", messages.getString(3));
        messages.close();
        // Reads the notification posted under id 2; its title carries the organisation name stored
        // by driver().
        assertEquals("New Message from CarX Demo Fleet", notificationTitle(2));
    }

    @Test
    public void organisationConfirmationOpensTheNotice() throws Exception {
        driver("9000000001");
        // CarxHome is up when the org push arrives; started() then waits for the next started
        // activity and asserts it is NotifySmsReceived.
        launch(CarxHome.class);
        push("org", "DEMO-FLEET-KEY");
        idle();
        started(NotifySmsReceived.class);
    }

    @Test
    public void newTripIsStoredOnceAcknowledgedShownAndCancelled() throws Exception {
        driver("9000000002");
        launch(CarxDriverSelect.class);
        // Epoch seconds: the first location is 3600 s ahead and the second 6600 s ahead, so the
        // trip lies in the future and the gap of 3000 s matches the duration value.
        long now = System.currentTimeMillis() / 1000;
        // Keys and values alternate as push() expects; locations is a JSON array carried as one
        // string value.
        String[] trip = {"_id", "601", "journey_id", "0", "distance", "35000", "duration", "3000", "status", "Scheduled",
                "locations", "[{\"location\":\"Taj MG Road\",\"timeEpoch\":" + (now + 3600) + "},{\"location\":\"Airport Terminal 1\",\"timeEpoch\":" + (now + 6600) + "}]"};
        push(trip);
        // The same trip pushed twice must still leave a single local row, as the next assert
        // shows.
        push(trip);
        assertEquals(1, localTrips());
        assertEquals("New Trip from Besto Logistics", notificationTitle(2));
        // The acknowledgements are posted asynchronously, one per push, so two requests are
        // awaited even though only one row is stored.
        TestSupport.waitUntil("the acknowledgements", () -> server.sent("/mobile/updatereceive").size() == 2);
        // trip(601) reads the server's seeded trip, which the server marks received once
        // acknowledged.
        assertTrue(trip(601).getBoolean("received"));
        // follow() asserts the screen started after the push is CarXNextTrip and builds it with
        // that start intent.
        CarXNextTrip next = follow(CarXNextTrip.class);
        // row() lays the list out at phone size so the first row exists before its start location
        // is read.
        assertEquals("Taj MG Road", text(row(next, R.id.tripsrecylerview, 0), R.id.start_location));

        // A cancel push names the trip by _id; localStatus then reads the status column of that
        // local row.
        push("canceltrip", "1", "_id", "601");
        assertEquals("Cancelled", localStatus(601));
        assertEquals("Trip cancelled from Besto Logistics", notificationTitle(2));
    }

    @Test
    public void vehiclePushChangesTheCarAndItsDriver() throws Exception {
        driver("9000000002");
        // A vehicle push sets the car's number, make, model and fuel together with the driver's
        // name, all read back from UserLocalStore below.
        push("vehicleNumber", "KA02XY4321", "manufacturer", "Toyota", "model", "Etios", "fuel", "Diesel", "name", "Anil Kumar");
        UserLocalStore userLocalStore = new UserLocalStore(app);
        assertEquals("KA02XY4321", userLocalStore.getStoreCarData().car);
        assertEquals("Etios", userLocalStore.getStoreCarData().model);
        assertEquals("Anil Kumar", userLocalStore.getStoredSubuser().name);
    }

    @Test
    public void tokenRefreshIsTaken() {
        // The service is created and started with the instance-ID event action, after which a
        // token is available.
        Robolectric.buildService(FirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        assertNotNull(FirebaseInstanceId.getInstance().getToken());
    }
}
