/*
 * Drives the CarX SDK's journey services end to end under Robolectric, against a local CarxServer
 * whose sent(path) returns the request bodies posted to a path, and a driver store whose flags the
 * tests both read and set. Activity results sent through ActivityRecognition.sendResult run
 * ActivityRecognizedService, which starts or ends journeys. CarxGpsTracking turns simulated fixes
 * into gps_table rows and live updates. Stopping a journey hands its rows to CarXSendJsonData,
 * while CarXLibrarySendData posts every table in one body. Robolectric only records startService
 * calls, so each test runs a started service itself with runStarted or buildService and waits on a
 * visible result before it asserts.
 */
package io.carx.app.carxsdk.services;

import static io.carx.app.carxsdk.SdkTestSupport.app;
import static io.carx.app.carxsdk.SdkTestSupport.count;
import static io.carx.app.carxsdk.SdkTestSupport.db;
import static io.carx.app.carxsdk.SdkTestSupport.helper;
import static io.carx.app.carxsdk.SdkTestSupport.runStarted;
import static io.carx.app.carxsdk.SdkTestSupport.started;
import static io.carx.app.carxsdk.SdkTestSupport.stopped;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import carxserver.CarxServer;

import com.google.android.gms.location.ActivityRecognition;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import io.carx.app.TestSupport;
import io.carx.app.carxsdk.CarX;
import io.carx.app.carxsdk.SdkTestSupport;
import io.carx.app.carxsdk.datamanagement.CarXLibraryLocalStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JourneyTest {
    /**
     * Each assertion on a request parses a body taken from server.sent(path).
     */
    private CarxServer server;
    /**
     * Besides reading the SDK's flags from this store, tests write to it (duty status, wait time)
     * to steer the services.
     */
    private CarXLibraryLocalStore store;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, which expects a new store where the first journey gets id 1 and a
        // server with no requests yet.
        server = SdkTestSupport.start();
        store = SdkTestSupport.driver();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void afterBootActivityRecognitionStartsAJourneyAndALongStopEndsIt() throws Exception {
        // A boot broadcast must bring up CarxService with the startforeground action; runStarted
        // then runs that intent, which registers the activity updates recognise() relies on.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestSupport.waitUntil("CarxService to start", () -> started(CarxService.class) != null);
        assertEquals("io.carx.alertdialog.action.startforeground", started(CarxService.class).getAction());
        ServiceController<CarxService> carxService = runStarted(CarxService.class);

        // off duty, or with the GPS off, driving starts no journey
        recognise(DetectedActivity.IN_VEHICLE);
        // Duty goes on only after the first IN_VEHICLE, so that call covers driving off duty; the
        // asserts after the GPS-off call cover both refusals at once.
        store.setDutyStatus(true);
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        recognise(DetectedActivity.IN_VEHICLE);
        assertEquals("Your GPS is Disabled. Please Enable it.", ShadowToast.getTextOfLatestToast());
        assertFalse(store.getJourneyStatus());
        assertNull(started(CarxGpsTracking.class));

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        recognise(DetectedActivity.IN_VEHICLE);
        // With duty and GPS both on, the same result starts journey 1 and adds its journey_list
        // row with analytics still 0.
        assertTrue(store.getJourneyStatus());
        assertEquals(1, store.getJourneyId());
        assertEquals(1, count("journey_list", "journey_id = 1 and analytics = 0"));
        // Running the tracking service here lets the later STILL be seen stopping a live service.
        ServiceController<CarxGpsTracking> tracking = runStarted(CarxGpsTracking.class);

        // standing still: the wait starts; still standing more than four minutes later: the journey ends
        recognise(DetectedActivity.STILL);
        assertTrue(store.isJourneyWait());
        assertTrue(store.getJourneyStatus());
        // Back-dates the wait start by 300 s: now minus 300 s is five minutes ago, past the limit,
        // so the next STILL ends the journey rather than keeping the wait.
        store.saveJourneyWaitTime(System.currentTimeMillis() / 1000 - 300);
        recognise(DetectedActivity.STILL);
        assertFalse(store.getJourneyStatus());
        assertTrue(stopped(CarxGpsTracking.class));
        // Ending the journey asks CarXSendJsonData to upload it, naming journey 1 in the intent
        // extra.
        assertEquals(1, started(CarXSendJsonData.class).getIntExtra("journey_id", 0));
        tracking.destroy();

        carxService.destroy();
        // sendResult returns false once no PendingIntent is held, so this shows CarxService
        // removed its activity updates on destroy.
        assertFalse(ActivityRecognition.ActivityRecognitionApi.sendResult(app(), result(DetectedActivity.IN_VEHICLE)));
    }

    @Test
    public void aJourneyRecordsItsFixesSendsLiveUpdatesAndIsSentWhenItStops() throws Exception {
        CarX carX = new CarX(app());
        carX.startJourney();
        ServiceController<CarxGpsTracking> tracking = runStarted(CarxGpsTracking.class);
        // connect() answers through a post to the main looper, so waiting here lets location
        // updates be requested before the first fix.
        TestSupport.waitUntil("location updates", () -> tracking.get().mGoogleApiClient.isConnected());
        // time_ini counts seconds while time_speed_ini counts milliseconds, as the two offsets and
        // their notes show.
        tracking.get().time_ini -= 10; // the journey began ten seconds ago
        fix(12.9716, 77.5946, 0);
        tracking.get().time_speed_ini -= 5000; // five seconds since that fix
        // This fix is stamped 5 s ahead, matching the 5000 ms taken off time_speed_ini, so the two
        // fixes look five seconds apart.
        fix(12.9740, 77.5990, 5);
        TestSupport.waitUntil("the live update", () -> server.sent("/mobile/liveupdate").size() == 1);
        Map<String, String> live = form(server.sent("/mobile/liveupdate").get(0));
        // 12.9740 and 77.5990 come back as 12.974 and 77.599, since Java prints those doubles
        // without trailing zeros.
        assertEquals("9000000001|1|12.974|77.599", live.get("mobile") + "|" + live.get("journey_id") + "|"
                + live.get("lat") + "|" + live.get("lng"));
        assertEquals(2, count("gps_table", "journey_id = 1"));

        // what the sensors recorded on the way
        helper().addAccelerometerValue(0, 1, 0.2f, 9.8f, 0.1f, "1767690001", db());
        helper().addAccelerometerValue(0, 1, 0.3f, 9.7f, 0.1f, "1767690002", db());
        helper().addGyroscopeValue(0, 1, 0.01f, 0.02f, 0.03f, "1767690001", db());
        helper().addMagnetometerValue(0, 1, 20f, -5f, 40f, "1767690001", db());
        helper().addProximityValue(0, 1, 1767690001, db());

        carX.stopJourney();
        assertTrue(stopped(CarxGpsTracking.class));
        tracking.destroy(); // keeps the last fix
        // Only the destroy adds the third gps_table row, so the count is taken after it.
        assertEquals(3, count("gps_table", "journey_id = 1"));
        ServiceController<CarXSendJsonData> send = runStarted(CarXSendJsonData.class);
        // Done when the sender has stopped itself, five bodies (one per sensor kind) are posted
        // and gps_table is empty.
        TestSupport.waitUntil("the journey's data", () -> stopped(CarXSendJsonData.class)
                && server.sent("/api/putdata").size() == 5 && count("gps_table", "1") == 0);
        // A TreeMap sorts sensor names, so the string below compares the same whatever order the
        // bodies arrive in.
        Map<String, Integer> rows = new TreeMap<>();
        for (String body : server.sent("/api/putdata")) {
            JSONObject sent = new JSONObject(body);
            assertEquals(1, sent.getInt("journey_id"));
            rows.put(sent.getString("sensor"), sent.getJSONArray("data").length());
        }
        // Three gps rows are the two fixes plus the one written on destroy; the other counts match
        // the rows added above.
        assertEquals("{accelerometer=2, gps=3, gyroscope=1, magnetometer=1, proximity=1}", rows.toString());
        // Sent sensor rows are deleted, while the journey keeps one journey_analysis row and three
        // map_table rows, as many as its fixes.
        assertEquals(0, count("accelerometer_table", "1") + count("gyroscope_table", "1")
                + count("magnetometer_table", "1") + count("proximity_table", "1"));
        assertEquals(1, count("journey_analysis", "journey_id = 1"));
        assertEquals(3, count("map_table", "journey_id = 1"));
        send.destroy();
        assertFalse(store.isActiveCarxSendJsonData());
    }

    @Test
    public void carxDetectionReadsTheAccelerometerOnlyInHighPerformance() {
        SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added before CarX starts, so CarxDetection finds it when it
        // registers.
        shadowOf(sensors).addSensor(accelerometer);
        CarX carX = new CarX(app());
        carX.setHighPerformanceMode();
        carX.startJourney();
        // High performance makes startJourney start CarxDetection too; the end of this test shows
        // power saver does not.
        ServiceController<CarxDetection> detection = runStarted(CarxDetection.class);
        assertTrue(store.isActiveCarxDetection());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0.2f, 9.8f, 0.1f}).build());
        // The reading loop runs on its own thread, so the test polls until it has counted the
        // single event's sample.
        TestSupport.waitUntil("the reading loop to take the sample", () -> detection.get().total_acc_i == 1);

        carX.setPowerSaverMode();
        // Power saver must end the loop: the wait passes once no live thread shows a frame from a
        // class ending in $GetAccSensorsData.
        TestSupport.waitUntil("the reading loop to end", () -> Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> Arrays.stream(stack).anyMatch(frame -> frame.getClassName().endsWith("$GetAccSensorsData"))));
        carX.stopJourney();
        assertTrue(stopped(CarxDetection.class));
        detection.destroy();
        assertFalse(store.isActiveCarxDetection());

        // in power saver a journey is tracked without CarxDetection
        carX.startJourney();
        assertNotNull(started(CarxGpsTracking.class));
        assertNull(started(CarxDetection.class));
    }

    @Test
    public void carXLibrarySendDataSendsEverySensorRow() {
        // Six tables each get rows for journey 3 for one body to carry.
        helper().addGPSValue(0, 3, 12.9716, 77.5946, 900, 8.5f, 5, 90, 1767690000, db());
        helper().addGPSValue(0, 3, 12.9740, 77.5990, 901, 9.5f, 5, 91, 1767690060, db());
        helper().addProximityValue(0, 3, 1767690010, db());
        helper().addAccelerometerValue(0, 3, 0.2f, 9.8f, 0.1f, "1767690011", db());
        helper().addGyroscopeValue(0, 3, 0.25f, 0.5f, 0.75f, "1767690012", db());
        helper().addMagnetometerValue(0, 3, 20f, -5f, 40f, "1767690013", db());
        helper().addEventDetectionValue(0, 3, "80", "1767690014", db());

        ServiceController<CarXLibrarySendData> send = org.robolectric.Robolectric.buildService(CarXLibrarySendData.class)
                .create().startCommand(0, 1);
        TestSupport.waitUntil("the data", () -> stopped(CarXLibrarySendData.class)
                && server.sent("/mobile/gzipdata").size() == 1);
        // Each row ends in ',/', tables are joined by '&' in the order gps, proximity,
        // accelerometer, gyroscope, magnetometer, event detection, and the number closes the body.
        // The gps call's 5 and 90 come out as 90.0,5.0, so column order decides, and the int 900
        // reads back as 900.0.
        assertEquals("0,3,12.9716,77.5946,900.0,8.5,90.0,5.0,1767690000,/0,3,12.974,77.599,901.0,9.5,91.0,5.0,1767690060,/"
                + "&0,3,1767690010,/&0,3,0.2,9.8,0.1,1767690011,/&0,3,0.25,0.5,0.75,1767690012,/"
                + "&0,3,20.0,-5.0,40.0,1767690013,/&0,3,80,1767690014,/&9000000001", server.sent("/mobile/gzipdata").get(0));
        // Every table is emptied once the body is posted.
        assertEquals(0, count("gps_table", "1") + count("proximity_table", "1") + count("accelerometer_table", "1")
                + count("gyroscope_table", "1") + count("magnetometer_table", "1") + count("eventdetection_table", "1"));
        send.destroy();
    }

    @Test
    public void aFixsSpeedIsKeptInMetresPerSecondAndTheWakeLockEndsWithTheJourney() {
        CarX carX = new CarX(app());
        carX.startJourney();
        ServiceController<CarxGpsTracking> tracking = runStarted(CarxGpsTracking.class);
        TestSupport.waitUntil("location updates", () -> tracking.get().mGoogleApiClient.isConnected());
        fix(12.9716, 77.5946, 0);
        // Taken off after the first fix so the next one looks over 1.2 s later; previous holds
        // that back-dated value.
        tracking.get().time_speed_ini -= 1200; // over a second since that fix
        long previous = tracking.get().time_speed_ini;
        fix(12.9740, 77.5990, 4);
        // The expected speed divides by the change in time_speed_ini, not by the fix's 4 s stamp
        // offset.
        double seconds = (tracking.get().time_speed_ini - previous) / 1000.0;
        float[] metres = new float[1];
        // The points are about 546 m apart, so over about 1.2 s the expected speed is near 455
        // m/s; the 2% delta allows about 9 m/s, far below what a km/h value (about 1640) would
        // miss by.
        Location.distanceBetween(12.9716, 77.5946, 12.9740, 77.5990, metres);
        try (Cursor cursor = db().rawQuery("select speed from gps_table where lat = 12.974", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(metres[0] / seconds, cursor.getDouble(0), metres[0] / seconds * 0.02);
        }
        carX.stopJourney();
        tracking.destroy();
        // The wake lock must be released once the journey stops and tracking is destroyed.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void carXLibrarySendDataKeepsTheRowsItCannotSend() {
        helper().addGPSValue(0, 3, 12.9716, 77.5946, 900, 8.5f, 5, 90, 1767690000, db());
        // Offline, the service stops itself without sending and the gps row stays.
        TestSupport.offline(() -> {
            ServiceController<CarXLibrarySendData> offline = Robolectric.buildService(CarXLibrarySendData.class).create().startCommand(0, 1);
            TestSupport.waitUntil("the service to stop", () -> shadowOf(offline.get()).isStoppedBySelf());
            assertEquals(1, count("gps_table", "1"));
            offline.destroy();
        });

        // a full table ends a batch: what was read is sent, the rest waits for the next start
        SQLiteDatabase db = db();
        db.beginTransaction();
        // One transaction keeps 6600 inserts fast; the accelerometer row goes in after them.
        for (int i = 0; i < 6600; i++) {
            helper().addProximityValue(0, 3, 1767690000 + i, db);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        helper().addAccelerometerValue(0, 3, 0.2f, 9.8f, 0.1f, "1767690011", db);
        ServiceController<CarXLibrarySendData> send = Robolectric.buildService(CarXLibrarySendData.class).create().startCommand(0, 1);
        TestSupport.waitUntil("the batch", () -> server.sent("/mobile/gzipdata").size() == 1);
        // Split on '&': the first part is the gps row kept from the offline run, the second holds
        // 6600 proximity rows (split on '/' drops the trailing empty piece), the last is the
        // number.
        String[] parts = server.sent("/mobile/gzipdata").get(0).split("&");
        assertEquals("0,3,12.9716,77.5946,900.0,8.5,90.0,5.0,1767690000,/|6600|9000000001",
                parts[0] + "|" + parts[1].split("/").length + "|" + parts[parts.length - 1]);
        assertEquals(0, count("proximity_table", "1"));
        // The accelerometer row missed this batch and waits for the next start.
        assertEquals(1, count("accelerometer_table", "1"));
        send.destroy();
    }

    @Test
    public void sendServicesRestartedWithoutTheirIntentRunAndStop() {
        for (Class<? extends android.app.Service> service : Arrays.asList(CarXSendJsonData.class, CarXUpdatedSyncData.class)) {
            ServiceController<? extends android.app.Service> restarted = Robolectric.buildService(service).create();
            // Each service must cope with the null intent and still stop itself, or the wait
            // fails.
            restarted.get().onStartCommand(null, 0, 2); // as the system restarts a sticky service
            TestSupport.waitUntil(service.getSimpleName() + " to stop", () -> stopped(service));
            restarted.destroy();
        }
    }

    /**
     * The activity at confidence 90 beside UNKNOWN at 10 makes it the most probable one.
     */
    private static ActivityRecognitionResult result(int activity) {
        return new ActivityRecognitionResult(Arrays.asList(new DetectedActivity(activity, 90),
                new DetectedActivity(DetectedActivity.UNKNOWN, 10)), System.currentTimeMillis(), SystemClock.elapsedRealtime());
    }

    // The phone's recogniser reports an activity; the system runs ActivityRecognizedService with it
    private void recognise(int activity) throws Exception {
        // sendResult is true only while a PendingIntent is registered, so this also checks that
        // activity updates were requested.
        assertTrue(ActivityRecognition.ActivityRecognitionApi.sendResult(app(), result(activity)));
        // runStarted runs the intent the PendingIntent started; the wait ends when the service
        // calls stopSelf.
        ActivityRecognizedService service = runStarted(ActivityRecognizedService.class).get();
        TestSupport.waitUntil("the activity to be handled", () -> shadowOf(service).isStoppedBySelf());
    }

    private void fix(double lat, double lon, int second) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5);
        // Fix time and elapsed time both move on by second, so fixes can be spaced without real
        // waiting.
        location.setTime(System.currentTimeMillis() + second * 1000L);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + second * 1000000000L);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // The wait wants exactly one row at that latitude, so every fix in a test needs its own
        // latitude.
        TestSupport.waitUntil("the fix to be recorded", () -> count("gps_table", "lat = " + lat) == 1);
    }

    /**
     * Splits a form body on '&' and each pair's first '='; values stay URL-encoded, pairs without
     * '=' are dropped and a repeated name keeps its last value.
     */
    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.contains("=")) {
                form.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        return form;
    }
}
