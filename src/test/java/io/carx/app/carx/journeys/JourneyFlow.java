/*
 * Shared base for the journey screen tests: before each test it starts the server through the SDK
 * support and logs in the seeded driver. It then offers helpers to open and leave screens, read
 * text and titles, pick dates, lay out and tap list rows, and fetch placed fragments and their
 * maps. Screens are tracked in one map from activity to controller: open adds an entry and leave
 * removes one, so a screen must be opened through open before it can be left. Several helpers wait
 * through TestSupport.waitUntil so that work the app posts has run before assertions.
 */
package io.carx.app.carx.journeys;

import static io.carx.app.carxsdk.SdkTestSupport.app;
import static io.carx.app.carxsdk.SdkTestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import carxserver.CarxServer;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import io.carx.app.TestSupport;
import io.carx.app.carx.R;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carxsdk.CarX;
import io.carx.app.carxsdk.SdkTestSupport;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

// The journey screens as the app joins them, for the seeded driver 9000000001 logged in (registered 2026-01-05)
abstract class JourneyFlow {
    /**
     * Set by logIn before each test, from what the SDK support's start returns.
     */
    CarxServer server;
    /**
     * The store returned by logging in the driver, read by the tests for values the screens saved.
     */
    UserLocalStore store;
    /**
     * Controllers of the screens currently open, keyed by their activity; leaving a screen that
     * open never added finds no entry and fails.
     */
    private final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();

    @Before
    public void logIn() throws Exception {
        // The server is started first and the driver is logged in after it, in that order.
        server = SdkTestSupport.start();
        store = TestSupport.logInDriver();
    }

    @After
    public void stopServer() {
        TestSupport.stopServer();
    }

    // CarX.connect, as the login calls it, pulls the seeded journeys 1 (6 fixes) and 2 (5 fixes)
    void pullJourneys() {
        // Connects with the seeded driver's details; the wait ends when the count over map_table
        // for "1" reaches 11, the 6 + 5 fixes of the two journeys.
        new CarX(app()).connect("Ravi Kumar", "KA01AB1234", "9000000001", "DEMO-FLEET-KEY");
        TestSupport.waitUntil("the journeys", () -> count("map_table", "1") == 11);
    }

    <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start and resume, so the returned screen is
        // already live.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.put(controller.get(), controller);
        return controller.get();
    }

    // waits for the screen `from` starts, leaves `from` (as the system would) and opens the new one
    <T extends Activity> T next(Activity from, Class<T> screen) {
        // Polls with peek so that no intent is consumed until one is there; get then takes it, so
        // a later call sees the following start.
        TestSupport.waitUntil(screen.getSimpleName(), () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // The started intent must name the expected class, and on a mismatch the message shows the
        // whole intent.
        assertEquals(intent.toString(), new ComponentName(app(), screen), intent.getComponent());
        // The old screen is left before the new one opens, just as the system stops the old
        // screen.
        leave(from);
        return open(screen, intent);
    }

    void leave(Activity screen) {
        ActivityController<? extends Activity> left = screens.remove(screen).pause().stop();
        // Only a finishing screen is destroyed; one still on the back stack is left stopped.
        if (screen.isFinishing()) {
            left.destroy();
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // The always-true condition is used only for the wait, so work the click posted can run
        // before the caller asserts.
        TestSupport.waitUntil("click", () -> true);
    }

    static String title(Activity screen) {
        // Expects an AppCompatActivity with a support action bar and a title set; otherwise the
        // cast or getTitle call fails.
        return ((AppCompatActivity) screen).getSupportActionBar().getTitle().toString();
    }

    // the user picks a date in the dialog the date field opens
    static void pick(Activity screen, int id, int year, int month, int day) {
        click(screen, id);
        // The date field is expected to have just shown a DatePickerDialog; updateDate takes
        // months from zero, so 0 is January.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the positive button has dismissed the dialog.
        TestSupport.waitUntil("the date", () -> !dialog.isShowing());
    }

    // the journey list of CarxRecyclerHistory, laid out on a 1080x1920 screen
    static RecyclerView rows(Activity history) {
        RecyclerView rows = (RecyclerView) history.findViewById(R.id.recylerview);
        // Fixed EXACTLY specs give the list a full-screen size, so its adapter binds rows as
        // children.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        return rows;
    }

    // a single tap on a row
    static void tap(RecyclerView rows, int position) {
        View row = rows.getChildAt(position);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 10 px inside the row and 50 ms apart, make one tap;
        // row.getTop() places it on the chosen row.
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, row.getTop() + 10, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, row.getTop() + 10, 0));
    }

    static Fragment placed(Activity screen) {
        TestSupport.waitUntil("the fragment", () -> true);
        // Returns whatever fragment sits in the placeholder after the wait, or null if there is
        // none.
        return ((AppCompatActivity) screen).getSupportFragmentManager().findFragmentById(R.id.your_placeholder);
    }

    // the map a map fragment hands out, once what it drew is there
    static GoogleMap map(SupportMapFragment fragment) {
        GoogleMap[] map = new GoogleMap[1];
        // getMapAsync may call back later, so the one-element array carries the map out of the
        // lambda while the wait polls for it.
        fragment.getMapAsync(googleMap -> map[0] = googleMap);
        TestSupport.waitUntil("the map", () -> map[0] != null);
        return map[0];
    }

    static GoogleMap routeMap(Fragment fragmentMap) {
        // The route map is a SupportMapFragment nested in the given fragment's child manager, not
        // in the activity's.
        return map((SupportMapFragment) fragmentMap.getChildFragmentManager().findFragmentById(R.id.journeymap));
    }
}
