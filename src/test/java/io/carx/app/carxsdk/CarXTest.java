/*
 * Tests the SDK's public CarX calls against a fresh server per test: connect and disconnect with
 * the history pull, form encoding of the name and vehicle, the CarxSendData upload, database
 * helper round trips, duty and updateconnect requests, and syncData through CarXUpdatedSyncData.
 * Results are checked as row counts in the SDK database and as request bodies the server recorded
 * per path. Services the SDK asks to start or stop are read, and where needed run, through
 * SdkTestSupport.started, runStarted and stopped. Most waits poll with TestSupport.waitUntil
 * because uploads and pulls finish after the call returns.
 */
package io.carx.app.carxsdk;

import static io.carx.app.carxsdk.SdkTestSupport.app;
import static io.carx.app.carxsdk.SdkTestSupport.count;
import static io.carx.app.carxsdk.SdkTestSupport.db;
import static io.carx.app.carxsdk.SdkTestSupport.helper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.net.ConnectivityManager;

import carxserver.CarxServer;

import com.google.firebase.iid.FirebaseInstanceId;

import io.carx.app.TestSupport;
import io.carx.app.carx.firebase.FirebaseInstanceIDService;
import io.carx.app.carxsdk.datamanagement.CarXLibraryLocalStore;
import io.carx.app.carxsdk.datatransfer.CarxSendData;
import io.carx.app.carxsdk.helpers.CarXUser;
import io.carx.app.carxsdk.services.CarXSendJsonData;
import io.carx.app.carxsdk.services.CarXUpdatedSyncData;
import io.carx.app.carxsdk.services.CarxGpsTracking;
import io.carx.app.carxsdk.services.CarxService;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CarXTest {
    private CarxServer server;
    private CarXLibraryLocalStore store;
    private CarX carX;

    @Before
    public void setUp() throws Exception {
        // start() also clears the list of stopped services kept across calls, so a stop from an
        // earlier test cannot count here.
        server = SdkTestSupport.start();
        store = new CarXLibraryLocalStore(app());
        carX = new CarX(app());
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void connectPullsTheHistoryAndDisconnectClearsIt() {
        // the phone's FCM token, issued through the app's FirebaseInstanceIDService
        Robolectric.buildService(FirebaseInstanceIDService.class).create().startCommand(0, 1);
        // The token is read after the service has run, so the later checks compare against the
        // value connect should send.
        String token = FirebaseInstanceId.getInstance().getToken();
        // Manual mode is switched on before connect; the check that manual journey is false
        // afterwards shows connect turns it off.
        carX.setManualMode();
        assertTrue(carX.connect("Ravi Kumar", "KA01AB1234", "9000000001", "DEMO-FLEET-KEY"));
        // connect returns before the history has been pulled, so the test waits for the planned
        // trip 501 to appear.
        TestSupport.waitUntil("the history", () -> count("trips_table", "trip_id = 501") == 1);

        // The first recorded connect request must carry the FCM token as its key parameter.
        assertTrue(server.sent("/mobile/connectserver").get(0).contains("&key=" + token));
        assertTrue(store.getConnectStatus());
        CarXUser user = store.getUserData();
        // The five fields are joined with | so one assertion compares them all; the stored key is
        // the FCM token, not a fixed value.
        assertEquals("Ravi Kumar|KA01AB1234|9000000001|" + token + "|DEMO-FLEET-KEY",
                user.name + "|" + user.vehicle + "|" + user.mobile + "|" + user.key + "|" + user.org_key);
        assertFalse(store.getManualJourney());
        // the seeded journeys 1 and 2 (6 and 5 fixes), the two support messages and the planned trip
        assertEquals(2, count("journey_list", "analytics = 1"));
        assertEquals(6, count("map_table", "journey_id = 1"));
        assertEquals(5, count("map_table", "journey_id = 2"));
        try (Cursor journey = db().rawQuery("select start_time, stop_time, duration, distance, start_location"
                + " from journey_analysis where journey_id = 1", null)) {
            assertTrue(journey.moveToFirst());
            // Stop minus start is 300 s, which matches the duration column below.
            assertEquals(1767690000, journey.getInt(0));
            assertEquals(1767690300, journey.getInt(1));
            assertEquals(300, journey.getDouble(2), 0);
            // The distance is compared within 0.05 of 3.89.
            assertEquals(3.89, journey.getDouble(3), 0.05);
            assertEquals("12.97560,77.60500", journey.getString(4));
        }
        // The admin's message is stored with state 0 and the driver's own message with state 1.
        assertEquals(1, count("support_table", "sender = 'admin' and state = 0"));
        assertEquals(1, count("support_table", "sender = 'me' and state = 1"));
        assertEquals(1, count("trips_table", "journey_id = 2 and customer_name = 'Anita Sharma'"));

        // Changing the organisation key rewrites only org_key; the mobile stays as stored.
        carX.updateOrganizationKey("BESTO-KEY");
        assertEquals("BESTO-KEY", store.getUserData().org_key);
        assertEquals("9000000001", store.getUserData().mobile);
        carX.setManualMode();
        assertTrue(store.getManualJourney());
        carX.setAutomode();
        assertFalse(store.getManualJourney());

        // disconnecting ends the running journey, stops the background service and forgets everything
        carX.startJourney();
        // Disconnecting while journey 1 runs starts CarXSendJsonData for that journey and asks
        // both tracking services to stop.
        carX.disconnect();
        assertTrue(SdkTestSupport.stopped(CarxGpsTracking.class));
        assertTrue(SdkTestSupport.stopped(CarxService.class));
        assertEquals(1, SdkTestSupport.started(CarXSendJsonData.class).getIntExtra("journey_id", 0));
        assertFalse(store.getConnectStatus());
        assertFalse(store.getJourneyStatus());
        assertEquals("", store.getUserData().mobile);
        // The condition "1" matches every row, so a sum of zero means all five tables were
        // emptied.
        assertEquals(0, count("journey_list", "1") + count("journey_analysis", "1") + count("map_table", "1")
                + count("support_table", "1") + count("trips_table", "1"));

        // logged in again, the history pull lists each planned trip once
        assertTrue(carX.connect("Ravi Kumar", "KA01AB1234", "9000000001", "DEMO-FLEET-KEY"));
        TestSupport.waitUntil("the login", () -> store.getConnectStatus());
        boolean[] pulled = {false};
        // AsyncTask.SERIAL_EXECUTOR runs its tasks one at a time in order, so once this flag is
        // set, every task queued on it before has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> pulled[0] = true);
        TestSupport.waitUntil("the history again", () -> pulled[0]);
        // After the second pull the planned trip is still stored once, not once per connect.
        assertEquals(1, count("trips_table", "trip_id = 501"));
    }

    @Test
    public void connectBeforeAnyTokenSendsNameAndVehicleAsTyped() throws Exception {
        // The name holds '&' and the vehicle holds a space and '=', characters a form body must
        // encode.
        assertTrue(carX.connect("Ravi & Sons", "KA 01 AB=1234", "9000000001", "DEMO-FLEET-KEY"));
        TestSupport.waitUntil("the login", () -> store.getConnectStatus());
        // Wrapping the body in '&' lets the patterns below find a parameter even when it comes
        // first or last.
        String form = "&" + server.sent("/mobile/connectserver").get(0) + "&";
        // The greedy pattern keeps only the value between "&name=" and the next '&', which
        // URLDecoder turns back into the typed text.
        assertEquals("Ravi & Sons", URLDecoder.decode(form.replaceAll(".*&name=([^&]*)&.*", "$1"), "UTF-8"));
        assertEquals("KA 01 AB=1234", URLDecoder.decode(form.replaceAll(".*&vehicle=([^&]*)&.*", "$1"), "UTF-8"));
        assertEquals("Ravi & Sons|KA 01 AB=1234", store.getUserData().name + "|" + store.getUserData().vehicle);
    }

    @Test
    public void carxSendDataSendsTheJourneysGpsRows() throws Exception {
        SdkTestSupport.driver();
        for (int i = 0; i < 3; i++) {
            // Three fixes for journey 5, each 0.002 further in latitude, 0.003 in longitude and 60
            // s later.
            helper().addGPSValue(0, 5, 12.9716 + 0.002 * i, 77.5946 + 0.003 * i, 900, 0, 5, 0, 1767690000 + 60 * i, db());
        }
        // The third argument is "5", matching the journey id of the rows above.
        new CarxSendData(app()).execute(app().getString(R.string.library_server_address) + "/api/putdata", "", "5");
        // The upload is done when the analysis row exists and the journey's GPS rows are gone.
        TestSupport.waitUntil("the analysis", () -> count("journey_analysis", "journey_id = 5") == 1
                && count("gps_table", "journey_id = 5") == 0);
        assertEquals(3, new JSONObject(server.sent("/api/putdata").get(0)).getJSONArray("data").length());
        // The three fixes reappear as map rows once the raw GPS rows have been cleared.
        assertEquals(3, count("map_table", "journey_id = 5"));
    }

    @Test
    public void theSdkTablesKeepAndGiveBackTheirRows() {
        SQLiteDatabase db = db();
        helper().addJoureyAnalysis(4, 0, 1767690000, 1767690300, 300, "12.97560,77.60500", 3.89, 90, 95, 85, 90, 46.7, 1, 0, 0, 0, 0, db);
        helper().addOrientationValue(0, 4, "0.1", "0.2", "0.3", "1767690001", db);
        helper().addPressureValue(0, 4, 1013f, "1767690001", db);
        helper().addTempValue(0, 4, 31f, "1767690001", db);
        helper().addHumidityValue(0, 4, 60f, "1767690001", db);
        helper().addSubUser(1, "Priya", "9000000002", "", "4321", db);
        // The edit applies to sub user 1 just added, so one row remains and its name is the edited
        // one.
        helper().editSubUser(1, "Priya S", "9000000002", "", "4321", db);
        // Each getter must return exactly one row after one insert; every cursor is closed in the
        // loop.
        for (Cursor cursor : new Cursor[]{helper().getJoureyAnalysis(db), helper().getOrientationValue(db), helper().getPressureValue(db),
                helper().getTempValue(db), helper().getHumidityValue(db), helper().pullSubUser(db)}) {
            assertTrue(cursor.moveToFirst());
            assertEquals(1, cursor.getCount());
            cursor.close();
        }
        assertEquals(1, count("journey_analysis", "distance = 3.89 and avg_speed = 46.7"));
        assertEquals(1, count("subuser", "name = 'Priya S'"));

        // a database from before the created trips were kept gains their table
        db.execSQL("drop table createtrips_table");
        // makeSure recreates the dropped table, so the insert that follows succeeds.
        helper().makeSure(db);
        helper().addCreateTrip(7, 4, "[]", 1200, 300, "Live", db);
        assertEquals(1, count("createtrips_table", "trip_id = 7"));
    }

    @Test
    public void dutyAndUpdateconnectReachTheServer() {
        SdkTestSupport.driver();
        // Both calls send their requests asynchronously, so the test waits until each path was hit
        // once.
        carX.updateconnect();
        assertTrue(carX.startDuty());
        TestSupport.waitUntil("the duty start", () -> server.sent("/mobile/startduty").size() == 1
                && server.sent("/mobile/updateconnect").size() == 1);
        assertEquals("mobile=9000000001", server.sent("/mobile/startduty").get(0));
        // The updateconnect body starts with '&' and carries the app version.
        assertEquals("&mobile=9000000001&version=1.0", server.sent("/mobile/updateconnect").get(0));

        // stopping duty ends the journey under way and sends it
        carX.startJourney();
        assertTrue(carX.stopDuty());
        assertFalse(store.getJourneyStatus());
        assertEquals(1, SdkTestSupport.started(CarXSendJsonData.class).getIntExtra("journey_id", 0));
        TestSupport.waitUntil("the duty stop", () -> server.sent("/mobile/stopduty").size() == 1);
        assertEquals("mobile=9000000001", server.sent("/mobile/stopduty").get(0));

        // With no active network, startDuty returns false and shows a toast instead of sending.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(carX.startDuty());
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void syncDataSendsTheGpsRowsAndStoresTheAnalysis() throws Exception {
        SdkTestSupport.driver();
        // Fix times start an hour in the past, 60 s apart.
        long start = System.currentTimeMillis() / 1000 - 3600;
        double[][] fixes = {{12.9716, 77.5946}, {12.9736, 77.5980}, {12.9760, 77.6020}};
        // GPS rows are added under journey numbers 1 and 2, the ids the later checks expect
        // startJourney to have given.
        for (int journey = 1; journey <= 2; journey++) {
            carX.startJourney();
            for (int i = 0; i < fixes.length; i++) {
                SdkTestSupport.helper().addGPSValue(0, journey, fixes[i][0], fixes[i][1], 900, 0, 5, 0, start + 60 * i, db());
            }
            carX.stopJourney();
        }
        // The receiver is registered before the sync starts, so the refresh broadcast is not
        // missed.
        List<String> refreshes = SdkTestSupport.broadcasts("refreshAnalytics");

        carX.syncData(2);
        // runStarted builds the service from its start intent and clears the recorded starts, so
        // the later call finds only the new one.
        ServiceController<CarXUpdatedSyncData> sync = SdkTestSupport.runStarted(CarXUpdatedSyncData.class);
        // while it runs, the history screens see a sync under way and start none
        assertTrue(store.isActiveCarxSendJsonData());
        TestSupport.waitUntil("the analysis", () -> !refreshes.isEmpty() && count("gps_table", "journey_id = 2") == 0);
        TestSupport.waitUntil("the sync to stop", () -> SdkTestSupport.stopped(CarXUpdatedSyncData.class));
        // Destroying the service after its stop request clears the sync-active flag checked next.
        sync.destroy();
        assertFalse(store.isActiveCarxSendJsonData());

        JSONObject sent = new JSONObject(server.sent("/api/syncdata").get(0));
        JSONArray rows = sent.getJSONArray("data");
        assertEquals(3, rows.length());
        assertEquals(2, rows.getJSONObject(0).getInt("journey_id"));
        // The third row is the third fix, latitude 12.976.
        assertEquals(12.976, rows.getJSONObject(2).getDouble("lat"), 1e-9);
        assertEquals(1, count("journey_list", "journey_id = 2 and analytics = 1"));
        assertEquals(3, count("map_table", "journey_id = 2"));
        try (Cursor journey = db().rawQuery("select duration, distance from journey_analysis where journey_id = 2", null)) {
            assertTrue(journey.moveToFirst());
            // Duration is the first to last fix, 2 × 60 s = 120.
            assertEquals(120, journey.getDouble(0), 0);
            // The distance over the three fixes is compared within 0.005 of 0.94.
            assertEquals(0.94, journey.getDouble(1), 0.005);
        }

        // journey 1 kept its rows; its own sync sends and analyses them
        carX.syncData(1);
        SdkTestSupport.runStarted(CarXUpdatedSyncData.class);
        TestSupport.waitUntil("the other analysis", () -> count("journey_list", "journey_id = 1 and analytics = 1") == 1
                && count("gps_table", "1") == 0);
        // Index 1 is the second syncdata request, the one for journey 1.
        rows = new JSONObject(server.sent("/api/syncdata").get(1)).getJSONArray("data");
        assertEquals(3, rows.length());
        assertEquals(1, rows.getJSONObject(0).getInt("journey_id"));
        assertEquals(3, count("map_table", "journey_id = 1"));
    }
}
