/*
 * Drives the live-trip screens end to end under Robolectric. Each test sets up a driver and
 * checks, starts or syncs a trip, then opens the live screen and waits for its main box before
 * reading anything. Clicks on rows, dialogs and buttons are followed by polls on the screen or on
 * the server's trip and pickup records. The tests cover pickups, OTP pickups, drops, riders added
 * on the way and a driving school's next session. Lifecycle tests leave screens and check that
 * wake locks, Wi‑Fi locks and local broadcast receivers are released and that a push starts
 * nothing.
 */
package io.carx.app.carx.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import io.carx.app.TestSupport;
import io.carx.app.carx.R;
import io.carx.app.carx.activities.CarXCustDetails;
import io.carx.app.carx.activities.CarXNextTrip;
import io.carx.app.carx.activities.CarxAddOnFly;
import io.carx.app.carx.activities.CarxConfirm;
import io.carx.app.carx.activities.CarxLive;
import io.carx.app.carx.activities.CarxPickupAdd;
import io.carx.app.carx.activities.CarxUpcomingTrips;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

public class LiveTripTest extends TripsTestBase {

    /**
     * Launches the live screen and blocks until its main box is visible, so callers read views
     * only after the trip's data has filled them.
     */
    private CarxLive live() {
        CarxLive live = launch(CarxLive.class);
        TestSupport.waitUntil("the live trip", () -> live.findViewById(R.id.mainlivebox).getVisibility() == View.VISIBLE);
        return live;
    }

    // confirms (or skips) row pos of a pickup or drop list and waits for the row's answer
    private void answer(CarxLive live, int list, int pos, int button, String outcome) {
        row(live, list, pos).findViewById(button).performClick();
        yes();
        // The row is looked up again on every poll rather than held, so the wait reads whichever
        // view is bound to position pos at that moment.
        TestSupport.waitUntil(outcome, () -> outcome.equals(text(row(live, list, pos), R.id.pickupmessage)));
    }

    // the live screen's Next Location, answered yes
    private void nextLocation(CarxLive live) {
        live.findViewById(R.id.start_trip).performClick();
        yes();
    }

    /**
     * Trip 501 is checked as scheduled first. A launch made offline only shows the no-connection
     * toast; that screen is dropped and a second launch is made online. Next Location is refused
     * until both pickups have an answer, and once both are answered it opens the live screen again
     * for stop 1.
     */
    @Test
    public void pickupsAreConfirmedOrSkippedBeforeTheNextLocation() throws Exception {
        driver("9000000001");
        assertTrue(carX.checkScheduledTrip(501));
        // The screen launched here is discarded; only the toast it raises is checked.
        TestSupport.offline(() -> launch(CarxLive.class));
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());

        CarxLive live = live();
        assertEquals("Koramangala Depot", text(live, R.id.start_location));
        assertEquals("Tech Park Gate 2", text(live, R.id.stop_location));
        assertEquals("Pickups: 2", text(live, R.id.pickupslabel));
        assertEquals(View.VISIBLE, live.findViewById(R.id.nodrops).getVisibility());
        nextLocation(live);
        // No row has been answered yet, so the press is refused with a toast and no new screen is
        // expected.
        assertEquals("Please confirm all Pickups and Drops.", ShadowToast.getTextOfLatestToast());

        assertEquals("Asha Nair", text(row(live, R.id.pickupview, 0), R.id.emptext));
        answer(live, R.id.pickupview, 0, R.id.confirmButton, "Confirmed");
        answer(live, R.id.pickupview, 1, R.id.skipButton, "Skipped");
        assertEquals("Confirmed", pickup(501, "E101").getString("status"));
        // A skipped pickup is checked through its dropStatus field, while the confirmed one is
        // checked through status.
        assertEquals("Skipped", pickup(501, "E102").getString("dropStatus"));
        nextLocation(live);
        // The live screen starts itself again for the next stop, and the server's trip records
        // that stop index.
        started(CarxLive.class);
        assertEquals(1, trip(501).getInt("stop"));
    }

    /**
     * Confirms the first pickup but lets its answer arrive only after the same ViewHolder has been
     * rebound to the second pickup. The late answer must not mark the second pickup's view, and
     * rebinding to the first must show the confirmed state.
     */
    @Test
    public void aPickupRowShowsItsOwnStateWhenItsViewIsReused() throws Exception {
        driver("9000000001");
        assertTrue(carX.checkScheduledTrip(501));
        CarxLive live = live();
        RecyclerView list = (RecyclerView) live.findViewById(R.id.pickupview);
        RecyclerView.ViewHolder view = list.getChildViewHolder(row(live, R.id.pickupview, 0));
        int counter = sdk.getPickDropCounter();
        view.itemView.findViewById(R.id.confirmButton).performClick();
        idle();
        // Yes, handled on its own: the answer is still on its way
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only one main-looper task runs, so the dialog's work starts but the network answer has
        // not been handled when the view is rebound.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // scrolled before the answer comes: the first pickup's view is bound to the second pickup, as the list reuses views
        list.getAdapter().bindViewHolder(view, 1);
        TestSupport.waitUntil("the confirmation", () -> sdk.getPickDropCounter() == counter - 1);
        // The view now shows the second pickup, which is still unanswered, so its buttons stay
        // visible even though the first pickup's answer has arrived.
        assertEquals(View.VISIBLE, view.itemView.findViewById(R.id.pickupbuttonview).getVisibility());
        assertEquals(View.GONE, view.itemView.findViewById(R.id.pickupmessageview).getVisibility());
        // scrolled back: the first pickup shows it is confirmed and offers no second confirmation; then the second again
        list.getAdapter().bindViewHolder(view, 0);
        assertEquals(View.GONE, view.itemView.findViewById(R.id.pickupbuttonview).getVisibility());
        assertEquals("Confirmed", text(view.itemView, R.id.pickupmessage));
        list.getAdapter().bindViewHolder(view, 1);
        assertEquals(View.VISIBLE, view.itemView.findViewById(R.id.pickupbuttonview).getVisibility());
        assertEquals(View.GONE, view.itemView.findViewById(R.id.pickupmessageview).getVisibility());
        // On the server only the first pickup is confirmed; the second stays Planned.
        assertEquals("Confirmed", pickup(501, "E101").getString("status"));
        assertEquals("Planned", pickup(501, "E102").getString("status"));
    }

    /**
     * Syncs three trips on duty and initiates the top trip from All Trips. Confirming its pickup
     * needs an OTP: a wrong code is refused and the digits from the SMS are accepted. Next
     * Location then reaches the final stop with one drop, which is confirmed singly and then
     * through Confirm All. Ending the trip opens the next-trip screen and completes the trip on
     * the server.
     */
    @Test
    public void otpPickupThenTheDropAndTheTripEnds() throws Exception {
        driver("9000000001");
        sdk.setDutyStatus(true);
        syncTrips(3);
        // All Trips, newest first: trip 502 starts within the quarter hour
        CarxUpcomingTrips trips = launch(CarxUpcomingTrips.class);
        row(trips, R.id.tripsrecylerview, 0).findViewById(R.id.start_trip).performClick();
        started(CarxLive.class);
        TestSupport.waitUntil("the OTP SMS", () -> server.lastSms("9100000003") != null);
        CarxLive live = live();
        row(live, R.id.pickupview, 0).findViewById(R.id.confirmButton).performClick();
        yes();
        // Confirming this pickup opens the OTP screen instead of answering in the row, and the
        // intent names the employee.
        Intent otpScreen = started(CarxConfirm.class);
        assertEquals("E103", otpScreen.getStringExtra("empId"));
        // Robolectric only records started intents, so the OTP screen is built and set up by hand
        // from the recorded intent.
        CarxConfirm confirm = org.robolectric.Robolectric.buildActivity(CarxConfirm.class, otpScreen).setup().get();
        EditText otp = (EditText) confirm.findViewById(R.id.confirmotp);
        otp.setText("0000");
        confirm.findViewById(R.id.confirmotpbtn).performClick();
        TestSupport.waitUntil("the refusal", () -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        // After the wrong code the pickup is still Planned, so a refusal leaves no trace on the
        // server.
        assertEquals("Planned", pickup(502, "E103").getString("status"));
        // Every non-digit is stripped from the SMS text, leaving only the code to type in.
        otp.setText(server.lastSms("9100000003").replaceAll("\\D", ""));
        confirm.findViewById(R.id.confirmotpbtn).performClick();
        TestSupport.waitUntil("the pickup confirmed", confirm::isFinishing);
        assertEquals("Confirmed", pickup(502, "E103").getString("status"));

        // A fresh live screen is launched after the OTP screen finishes, and Next Location is
        // pressed on it.
        nextLocation(live());
        started(CarxLive.class);
        live = live();
        // At the last stop the stop label shows the final-destination text and End Trip becomes
        // visible.
        assertEquals("Final Destination reached", text(live, R.id.stop_location));
        assertEquals(View.VISIBLE, live.findViewById(R.id.end_trip).getVisibility());
        assertEquals("Drops: 1", text(live, R.id.dropslabel));
        answer(live, R.id.dropview, 0, R.id.confirmButton, "Confirmed");
        assertEquals("Confirmed", pickup(502, "E103").getString("dropStatus"));
        // the confirmed drop's row, bound again, offers no second confirmation
        RecyclerView drops = (RecyclerView) live.findViewById(R.id.dropview);
        drops.getAdapter().bindViewHolder(drops.getChildViewHolder(row(live, R.id.dropview, 0)), 0);
        assertEquals(View.GONE, row(live, R.id.dropview, 0).findViewById(R.id.pickupbuttonview).getVisibility());
        live.findViewById(R.id.confirmall).performClick();
        yes();
        CarxLive done = live;
        TestSupport.waitUntil("all drops confirmed", () -> done.findViewById(R.id.confirmalltext).getVisibility() == View.VISIBLE);

        // Ending the trip clears the SDK's live status and records Completed and journey 1 for the
        // trip on the server.
        live.findViewById(R.id.end_trip).performClick();
        yes();
        started(CarXNextTrip.class);
        assertFalse(sdk.getliveStatus());
        assertEquals("Completed", trip(502).getString("status"));
        assertEquals(1, trip(502).getInt("journey_id"));
    }

    /**
     * On trip 501, the add screen lists the two stops ahead, with the trip's stop preselected. An
     * ID typed without its letter prefix looks up the name and adds that employee's pickup with
     * drop 1. An unknown ID is refused by toast. A guest mobile shows either the known-guest panel
     * or the new-guest form, and a new guest is added as a confirmed pickup.
     */
    @Test
    public void employeesAndGuestsGetInOnTheWay() throws Exception {
        driver("9000000001");
        assertTrue(carX.checkScheduledTrip(501));
        live().findViewById(R.id.carxpickupaddbtn).performClick();
        CarxPickupAdd add = follow(CarxPickupAdd.class);
        Spinner drops = (Spinner) add.findViewById(R.id.dropLocations);
        TestSupport.waitUntil("the stops ahead", () -> drops.getAdapter() != null);
        assertEquals(2, drops.getAdapter().getCount());
        assertEquals("Tech Park Gate 2", drops.getSelectedItem());

        ((EditText) add.findViewById(R.id.empIdMobile)).setText("1103");
        TestSupport.waitUntil("the name", () -> "Employee Name: Divya Rao".equals(text(add, R.id.employeename)));
        add.findViewById(R.id.carxpickupaddconfirm).performClick();
        TestSupport.waitUntil("Divya added", () -> text(add, R.id.addedusers).contains("Divya Rao"));
        // The typed ID has no prefix, but the server stores the pickup under E103.
        assertEquals(1, pickup(501, "E103").getInt("drop"));
        ((EditText) add.findViewById(R.id.empIdMobile)).setText("E999");
        add.findViewById(R.id.carxpickupaddconfirm).performClick();
        TestSupport.waitUntil("the refusal", () -> "No employee with ID/UID E999".equals(ShadowToast.getTextOfLatestToast()));

        add.findViewById(R.id.addguestbtn).performClick();
        EditText guestMobile = (EditText) add.findViewById(R.id.guestMobile);
        guestMobile.setText("9200000001");
        TestSupport.waitUntil("a known guest", () -> add.findViewById(R.id.guestexist).getVisibility() == View.VISIBLE);
        assertEquals("Name: Peter Dsouza", text(add, R.id.guestexistName));
        // Changing the mobile to an unknown number swaps the known-guest panel for the new-guest
        // form, which needs a name.
        guestMobile.setText("9200000009");
        TestSupport.waitUntil("a new guest", () -> add.findViewById(R.id.guestnew).getVisibility() == View.VISIBLE);
        ((EditText) add.findViewById(R.id.guestName)).setText("Meera Iyer");
        add.findViewById(R.id.carxpickupaddconfirm).performClick();
        TestSupport.waitUntil("Meera added", () -> text(add, R.id.addedusers).contains("Meera Iyer"));
        // The new guest's pickup is stored under the key 9002.
        assertEquals("Confirmed", pickup(501, "9002").getString("status"));
    }

    /**
     * A driver's own trip is started with only an account name. For this account the add button
     * opens the on-the-way customer form, not the employee pickup form. The name and room are
     * stored together on pickup C1 of trip 602, as the name followed by the room in parentheses.
     */
    @Test
    public void bestoTakesACustomerOnTheWay() throws Exception {
        driver("9000000002");
        carX.initiateDriverTrip(0, "Besto Logistics", "", "", "");
        // initiateDriverTrip completes later, so the test polls the live status before opening the
        // screen.
        TestSupport.waitUntil("the driver's trip", sdk::getliveStatus);
        live().findViewById(R.id.carxpickupaddbtn).performClick();
        CarxAddOnFly onFly = follow(CarxAddOnFly.class);
        ((EditText) onFly.findViewById(R.id.customername)).setText("Mr. Rao");
        ((EditText) onFly.findViewById(R.id.customerroom)).setText("405");
        onFly.findViewById(R.id.startbtn).performClick();
        started(CarxLive.class);
        assertEquals("Mr. Rao (405)", pickup(602, "C1").getString("name"));
    }

    /**
     * Tapping a driving-school pickup's name opens the customer details screen. Its start time is
     * labelled and Class 2 is preselected. Starting records Class 2 as the trip's session and
     * raises the fifth seeded employee's sessionsDone to 2.
     */
    @Test
    public void drivingSchoolCustomerGetsTheNextSession() throws Exception {
        driver("9000000005");
        assertTrue(carX.checkScheduledTrip(503));
        row(live(), R.id.pickupview, 0).findViewById(R.id.emptext).performClick();
        CarXCustDetails details = follow(CarXCustDetails.class);
        assertTrue(text(details, R.id.starttime).startsWith("Start Time : "));
        assertEquals("Class 2", ((Spinner) details.findViewById(R.id.classpinner)).getSelectedItem());
        details.findViewById(R.id.startbtn).performClick();
        started(CarxLive.class);
        assertEquals("Class 2", trip(503).getString("session"));
        // Index 4 is the fifth employee in the server seed's employees array.
        assertEquals(2, server.seed.getJSONObject("trips").getJSONArray("employees").getJSONObject(4).getInt("sessionsDone"));
    }

    /**
     * Same wait as live(), but the controller is returned so tests can drive pause, stop and
     * destroy themselves.
     */
    private ActivityController<CarxLive> liveController() {
        ActivityController<CarxLive> live = Robolectric.buildActivity(CarxLive.class).setup();
        TestSupport.waitUntil("the live trip", () -> live.get().findViewById(R.id.mainlivebox).getVisibility() == View.VISIBLE);
        return live;
    }

    // the screens, left, answer no push and leave none of their receivers behind
    private void leave(ActivityController<?>... screens) throws Exception {
        List<Class<?>> left = new ArrayList<>();
        for (ActivityController<?> screen : screens) {
            // Each screen is paused, stopped and destroyed in the order given, so callers pass the
            // topmost screen first.
            screen.pause().stop().destroy();
            left.add(screen.get().getClass());
        }
        // Starts recorded earlier are cleared, so the next assertion sees only an activity the
        // push itself would start.
        shadowOf(app).clearNextStartedActivities();
        push("org", "KEY");
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // LocalBroadcastManager exposes no public way to list receivers, so its private mReceivers
        // map is read by reflection.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        for (Object receiver : ((Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(app))).keySet()) {
            // Each registered receiver's enclosing class is compared with the left screens, so
            // this finds receivers declared as inner or anonymous classes of those screens.
            assertFalse(left.contains(receiver.getClass().getEnclosingClass()));
        }
    }

    // the driving school's live trip: its class screen, tried offline, can be started again; left, the screens let go
    @Test
    public void leftTripScreensLetGoOfLocksAndPushes() throws Exception {
        // The live screen takes a wake lock. An offline start on the class screen leaves the
        // button enabled and the loading panel hidden, so it can be pressed again. Leaving the
        // add, class and live screens releases the wake lock and leaves no active Wi‑Fi lock.
        driver("9000000005");
        assertTrue(carX.checkScheduledTrip(503));
        ActivityController<CarxLive> live = liveController();
        // The lock is captured right after the live screen is set up so it can be checked after
        // every screen is gone.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        row(live.get(), R.id.pickupview, 0).findViewById(R.id.emptext).performClick();
        ActivityController<CarXCustDetails> details = Robolectric.buildActivity(CarXCustDetails.class, started(CarXCustDetails.class)).setup();
        View start = details.get().findViewById(R.id.startbtn);
        TestSupport.offline(start::performClick);
        assertTrue(start.isEnabled());
        assertEquals(View.GONE, details.get().findViewById(R.id.loadingPanel).getVisibility());
        live.get().findViewById(R.id.carxpickupaddbtn).performClick();
        ActivityController<CarxPickupAdd> add = Robolectric.buildActivity(CarxPickupAdd.class, started(CarxPickupAdd.class)).setup();
        // The wake lock is still held while the child screens are open; only leaving all three
        // must release it.
        assertTrue(wakeLock.isHeld());
        leave(add, details, live);
        assertFalse(wakeLock.isHeld());
        assertEquals(0, shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getActiveLockCount());
    }

    // Besto's customer on the way, not taken offline or with the server away, can be tried again
    @Test
    public void anOnTheWayCustomerNotTakenCanBeTriedAgain() throws Exception {
        // The offline press is refused but leaves the start button usable. With the server
        // stopped, the test waits for the button to be enabled again and the form panel to be
        // showing. Leaving then releases the screens' receivers.
        driver("9000000002");
        carX.initiateDriverTrip(0, "Besto Logistics", "", "", "");
        TestSupport.waitUntil("the driver's trip", sdk::getliveStatus);
        ActivityController<CarxLive> live = liveController();
        live.get().findViewById(R.id.carxpickupaddbtn).performClick();
        ActivityController<CarxAddOnFly> onFly = Robolectric.buildActivity(CarxAddOnFly.class, started(CarxAddOnFly.class)).setup();
        View start = onFly.get().findViewById(R.id.startbtn);
        TestSupport.offline(start::performClick);
        assertTrue(start.isEnabled());
        // From here on requests fail at the server, unlike the offline case above, which is caught
        // before any request is sent.
        TestSupport.stopServer();
        start.performClick();
        TestSupport.waitUntil("the failure", start::isEnabled);
        assertEquals(View.VISIBLE, onFly.get().findViewById(R.id.contentPanel).getVisibility());
        leave(onFly, live);
    }

    // the pickup screen, come back to after an employee got in, lists the stops ahead again
    @Test
    public void thePickupScreenComeBackToListsTheStopsAgain() throws Exception {
        // After an employee is added, the screen goes through restart. The test waits for the
        // spinner to get a new adapter object, not the one captured before, and that adapter still
        // holds both stops.
        driver("9000000001");
        assertTrue(carX.checkScheduledTrip(501));
        ActivityController<CarxPickupAdd> add = Robolectric.buildActivity(CarxPickupAdd.class).setup();
        Spinner drops = (Spinner) add.get().findViewById(R.id.dropLocations);
        TestSupport.waitUntil("the stops ahead", () -> drops.getAdapter() != null);
        ((EditText) add.get().findViewById(R.id.empIdMobile)).setText("1103");
        add.get().findViewById(R.id.carxpickupaddconfirm).performClick();
        TestSupport.waitUntil("Divya added", () -> text(add.get(), R.id.addedusers).contains("Divya Rao"));
        SpinnerAdapter before = drops.getAdapter();
        // restart runs between stop and start, which is the path taken when the user returns to a
        // screen they left.
        add.pause().stop().restart().start().resume();
        TestSupport.waitUntil("the stops again", () -> drops.getAdapter() != before);
        assertEquals(2, drops.getAdapter().getCount());
    }

    // with the stops ahead not to be had, an employee confirmed gets an answer
    @Test
    public void anEmployeeConfirmedWithoutTheStopsAheadGetsAnAnswer() throws Exception {
        // The server is stopped before the screen opens, so the stops ahead cannot load, yet the
        // form still appears. A confirm must end with its button visible again and the loading
        // indicator hidden.
        driver("9000000001");
        assertTrue(carX.checkScheduledTrip(501));
        TestSupport.stopServer();
        CarxPickupAdd add = launch(CarxPickupAdd.class);
        TestSupport.waitUntil("the form", () -> add.findViewById(R.id.mainpickupbox).getVisibility() == View.VISIBLE);
        ((EditText) add.findViewById(R.id.empIdMobile)).setText("1103");
        View confirm = add.findViewById(R.id.carxpickupaddconfirm);
        confirm.performClick();
        TestSupport.waitUntil("the answer", () -> confirm.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, add.findViewById(R.id.adduserloading).getVisibility());
    }
}
