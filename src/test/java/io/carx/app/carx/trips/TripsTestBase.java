/*
 * Base for the app's trip tests: setUp gives each test a fresh server, the Robolectric application
 * with fine location granted and GPS enabled, an SDK local store and a CarX instance, and tearDown
 * stops the server. Helpers fall into four groups: seeding a logged-in driver, reading the local
 * trip table and the server's seed, delivering pushes and capturing local broadcasts, and driving
 * screens, dialogs and lists. Helpers whose effects do not arrive within the call poll with
 * TestSupport.waitUntil rather than asserting at once. Later helpers build on earlier ones, such
 * as pickup on trip and follow on started.
 */
package io.carx.app.carx.trips;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import carxserver.CarxServer;
import com.google.firebase.messaging.RemoteMessage;
import io.carx.app.TestSupport;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.firebase.FirebaseMessagingService;
import io.carx.app.carxsdk.CarX;
import io.carx.app.carxsdk.datamanagement.CarXLibraryDatabaseHelper;
import io.carx.app.carxsdk.datamanagement.CarXLibraryLocalStore;
import io.carx.app.carxsdk.helpers.CarXUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

// What the trip tests share: a fresh server and app state, a logged-in driver, and ways to work the screens
@RunWith(RobolectricTestRunner.class)
public abstract class TripsTestBase {
    /**
     * The per-test server; tests read its users, seed and the request bodies it recorded per path.
     */
    CarxServer server;
    Application app;
    CarXLibraryLocalStore sdk;
    CarX carX;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // Permission and the GPS provider are set up before any test runs, so location code finds
        // both; fix() then feeds positions through the same shadow manager.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        sdk = new CarXLibraryLocalStore(app);
        carX = new CarX(app);
    }

    @After
    public void tearDown() {
        // Stopping the server after each test lets the next setUp start a fresh one.
        TestSupport.stopServer();
    }

    LocationManager locationManager() {
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    void fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Both the wall time and the elapsed realtime are set so the fix is complete and counts as
        // current when simulated.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(location);
    }

    // a logged-in driver (seeded user) of his organisation, known to the SDK
    void driver(String mobile) throws Exception {
        // Users are keyed by mobile; the JSON must hold org_key, name and a car object with a car
        // field, or getString throws.
        JSONObject user = server.users.get(mobile);
        String orgKey = user.getString("org_key");
        UserLocalStore userLocalStore = new UserLocalStore(app);
        // The driver is written to both the app's store and the SDK's store; the SDK user gets the
        // fixed key "token".
        userLocalStore.setUserLoggedIn(true);
        userLocalStore.storeOrganizationData(server.org(orgKey).getString("name"), orgKey);
        sdk.storeUserData(new CarXUser(user.getString("name"), user.getJSONObject("car").getString("car"), mobile, "token", orgKey));
    }

    // the driver's next n trips from the server, as CarX.synctrips brings them
    void syncTrips(int n) {
        // Each pass expects exactly one more trip and one more acknowledgement, with targets taken
        // before the call: with 2 trips and 3 acks stored, it waits for 3 trips and 4 acks.
        for (int i = 1; i <= n; i++) {
            int trips = localTrips() + 1;
            int acks = server.sent("/mobile/updatereceive").size() + 1;
            carX.synctrips();
            TestSupport.waitUntil("a trip stored and acknowledged", () -> localTrips() == trips && server.sent("/mobile/updatereceive").size() == acks);
        }
    }

    int localTrips() {
        Cursor cursor = CarXLibraryDatabaseHelper.getInstance(app).getCreateTrip(CarXLibraryDatabaseHelper.getInstance(app).getReadableDatabase());
        // The count is read and the cursor closed before returning, so callers get a plain number.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    String localStatus(int tripId) {
        Cursor cursor = CarXLibraryDatabaseHelper.getInstance(app).getCreateTripWithId(CarXLibraryDatabaseHelper.getInstance(app).getReadableDatabase(), tripId);
        // Column 6 holds the trip status; with no row for that id the result is null.
        String status = cursor.moveToFirst() ? cursor.getString(6) : null;
        cursor.close();
        return status;
    }

    JSONObject trip(int id) throws Exception {
        // Linear search of the seeded trips.trips array; the first match wins and null means no
        // such trip.
        JSONArray trips = server.seed.getJSONObject("trips").getJSONArray("trips");
        for (int i = 0; i < trips.length(); i++) {
            if (trips.getJSONObject(i).getInt("_id") == id) {
                return trips.getJSONObject(i);
            }
        }
        return null;
    }

    // the pickup of empId on the server's trip
    JSONObject pickup(int tripId, String empId) throws Exception {
        // The trip must exist in the seed, since trip() returns null otherwise and this call would
        // then throw.
        JSONArray pickups = trip(tripId).getJSONArray("pickups");
        for (int i = 0; i < pickups.length(); i++) {
            if (pickups.getJSONObject(i).getString("empId").equals(empId)) {
                return pickups.getJSONObject(i);
            }
        }
        return null;
    }

    // a push from the CarX server, delivered as the host would
    void push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        // Arguments pair up as key, value; an odd count throws on the missing value, and a
        // repeated key keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // A new service is built and created for every push, and onMessageReceived is called
        // directly on the test thread with the data map.
        Robolectric.buildService(FirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage.Builder("carx").setData(data).build());
    }

    // the local broadcasts of that action, as they come
    List<Intent> heard(String action) {
        List<Intent> intents = new ArrayList<>();
        // The receiver is never unregistered, so it keeps collecting for the rest of the test.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                intents.add(intent);
            }
        }, new IntentFilter(action));
        return intents;
    }

    String notificationTitle(int id) {
        // getNotification returns null when nothing was posted under that id, so this throws
        // instead of returning a title.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    String text(View view, int id) {
        // The view under that id must be a TextView, otherwise the cast throws.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    <T extends Activity> T launch(Class<T> screen) {
        // setup() takes the activity through create, start and resume, so the screen is live when
        // returned.
        return Robolectric.buildActivity(screen).setup().get();
    }

    // the screen the app started last, asserted and brought up with its intent
    <T extends Activity> T follow(Class<T> screen) {
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    Intent started(Class<?> screen) {
        // peekNextStartedActivity only looks, so polling consumes nothing; getNextStartedActivity
        // then takes the intent off the queue.
        TestSupport.waitUntil(screen.getSimpleName(), () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // A null intent compares as a null class name, so the assertion fails with a message
        // instead of throwing.
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // answers the dialog on screen with its positive button
    void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the work triggered by the button click finish before the
        // test goes on.
        idle();
    }

    // row pos of a list, laid out as on a phone screen
    View row(Activity screen, int listId, int pos) {
        RecyclerView list = (RecyclerView) screen.findViewById(listId);
        // Exact 1080 by 4000 measure specs followed by a layout make the layout manager create
        // rows; findViewByPosition returns null for a row not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getLayoutManager().findViewByPosition(pos);
    }
}
