/*
 * Tests a driving-school trainer's screens: the daily bill, booking a class session and asking to
 * unfreeze a used one. setUp stores the school car as the user, marks it as engineer with an
 * engineer mobile, and stores the organisation with its key and email, so every screen runs for
 * that school. Tests move between screens by taking the intent each screen started and building
 * the next activity from it, as the next helper does. billRow creates and binds one row holder of
 * the bill's recycler view directly, rather than using laid-out children, and reads one text view
 * from it.
 */
package io.carx.app.carx.support;

import static io.carx.app.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import carxserver.CarxServer;

import io.carx.app.TestSupport;
import io.carx.app.carx.R;
import io.carx.app.carx.activities.CarXDaily;
import io.carx.app.carx.activities.MarutiClass;
import io.carx.app.carx.activities.MarutiFreeze;
import io.carx.app.carx.adapters.AdapterBiling;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.helpers.User;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SupportSchoolTest {
    private CarxServer server;

    // a "Maruti Driving" trainer in the school's car 9000000050
    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        UserLocalStore store = new UserLocalStore(RuntimeEnvironment.getApplication());
        // The car's own mobile is the user's mobile; the engineer mobile stored next is a
        // different number.
        store.storeUserData(new User(50, "Maruti Car 1", "car1@maruti-driving.example", "9000000050", "2026-04-01 09:00:00"));
        store.setEngineer(true);
        store.saveEngineerMobile("9100000001");
        store.storeOrganizationData("Maruti Driving", "MARUTI-KEY");
        store.saveOrgEmail("school@maruti-driving.example");
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // the text of that view in a row of the bill
    private String billRow(CarXDaily daily, int position, int id) {
        RecyclerView trips = (RecyclerView) daily.findViewById(R.id.tripsrecylerview);
        AdapterBiling adapter = (AdapterBiling) trips.getAdapter();
        // Each call builds a fresh holder with view type 0 and the list as its parent, so reading
        // three fields of one row binds three holders.
        AdapterBiling.MyViewHolder row = adapter.onCreateViewHolder(trips, 0);
        adapter.onBindViewHolder(row, position);
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    private <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The started intent must target the expected screen before it is built, so a wrong
        // navigation fails here rather than later.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private MarutiClass openClass() {
        CarXDaily daily = Robolectric.buildActivity(CarXDaily.class).setup().get();
        // addclass on the daily screen opens the booking screen.
        daily.findViewById(R.id.addclass).performClick();
        return next(daily, MarutiClass.class);
    }

    @Test
    public void billOfTheChosenDateAndNoneForToday() {
        CarXDaily daily = Robolectric.buildActivity(CarXDaily.class).setup().get();
        // Today's bill is empty on open, and this is reported by a toast rather than by rows.
        waitUntil("today's empty bill", () -> "No session is booked yet!".equals(ShadowToast.getTextOfLatestToast()));

        daily.findViewById(R.id.date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 7 shows as 8 in the date text. That text is
        // written day/month/year without leading zeros.
        picker.updateDate(2026, 7, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's button handler posts work to the main thread, so the looper is idled before
        // the date is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3/8/2026", text(daily, R.id.date));
        daily.findViewById(R.id.search).performClick();
        // The chosen date has two completed sessions totalling 600, one bill row for each.
        waitUntil("the bill of 3/8/2026", () -> text(daily, R.id.amount).equals("600"));
        assertEquals("2", text(daily, R.id.completedSess));
        assertEquals(2, ((RecyclerView) daily.findViewById(R.id.tripsrecylerview)).getAdapter().getItemCount());
        // Position 1 is the second session of the day; its name, session and time are joined with
        // spaces.
        assertEquals("Rahul Verma Session 1 10:30", billRow(daily, 1, R.id.customer_name) + " "
                + billRow(daily, 1, R.id.session) + " " + billRow(daily, 1, R.id.time));
    }

    @Test
    public void aDateWithNoBillAfterOneWithSessionsShowsNoRows() {
        CarXDaily daily = Robolectric.buildActivity(CarXDaily.class).setup().get();
        ((TextView) daily.findViewById(R.id.date)).setText("3/8/2026");
        daily.findViewById(R.id.search).performClick();
        waitUntil("the bill of 3/8/2026", () -> text(daily, R.id.amount).equals("600"));
        ((TextView) daily.findViewById(R.id.date)).setText("2/8/2026");
        daily.findViewById(R.id.search).performClick();
        // Searching a date without sessions replaces the earlier amount with 0.
        waitUntil("the empty bill of 2/8/2026", () -> text(daily, R.id.amount).equals("0"));
        RecyclerView trips = (RecyclerView) daily.findViewById(R.id.tripsrecylerview);
        // The check accepts either outcome: no adapter, or an adapter with no items.
        assertTrue(trips.getAdapter() == null || trips.getAdapter().getItemCount() == 0);
    }

    @Test
    public void unknownCustomerIsRefusedThenASessionIsBookedAndStarted() throws Exception {
        // Granting fine location and simulating a GPS fix gives the booking screen coordinates,
        // which the booking request later carries.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(28.61);
        here.setLongitude(77.21);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        MarutiClass booking = openClass();
        Calendar now = Calendar.getInstance();
        // Built day/month/year, with Calendar's zero-based month plus one, to match the screen's
        // format.
        String today = now.get(Calendar.DAY_OF_MONTH) + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR);
        assertEquals("Date : " + today, text(booking, R.id.todaydates));

        EditText mobile = (EditText) booking.findViewById(R.id.guestMobile);
        mobile.setText("9800000099");
        // A number not registered to any customer gets a toast and no name.
        waitUntil("the unknown customer", () -> "Mobile not registered with any customer. Contact Admin".equals(ShadowToast.getTextOfLatestToast()));

        mobile.setText("9800000001");
        waitUntil("the customer", () -> text(booking, R.id.guestexistName).equals("Name: Anita Sharma"));
        Spinner sessions = (Spinner) booking.findViewById(R.id.sessions);
        // Two pending sessions of the default class type are offered, and Session 3 is selected
        // first.
        assertEquals(2, sessions.getAdapter().getCount());
        assertEquals("Session 3", sessions.getSelectedItem());
        ((Spinner) booking.findViewById(R.id.timespinner)).setSelection(7);
        booking.findViewById(R.id.carxpickupaddconfirm).performClick();
        waitUntil("the booking", () -> shadowOf(booking).peekNextStartedActivity() != null);
        // The booking request carries the simulated fix as lat and lng.
        assertTrue(server.sent("/mobile/marutitripnew").get(0).contains("&lat=28.61&lng=77.21"));

        CarXDaily daily = next(booking, CarXDaily.class);
        // The daily screen comes from the booking's intent, and its adapter appears once the bill
        // has loaded.
        waitUntil("today's bill", () -> ((RecyclerView) daily.findViewById(R.id.tripsrecylerview)).getAdapter() != null);
        assertEquals("Anita Sharma Session 3 9:30 " + today, billRow(daily, 0, R.id.customer_name) + " "
                + billRow(daily, 0, R.id.session) + " " + billRow(daily, 0, R.id.time) + " " + billRow(daily, 0, R.id.date));
        // The session just booked does not count as completed.
        assertEquals("0", text(daily, R.id.completedSess));
    }

    @Test
    public void unfreezeOfAUsedSessionIsRequested() throws Exception {
        MarutiClass booking = openClass();
        // unfreeze on the booking screen opens the unfreeze screen.
        booking.findViewById(R.id.unfreeze).performClick();
        MarutiFreeze freeze = next(booking, MarutiFreeze.class);
        ((EditText) freeze.findViewById(R.id.guestMobile)).setText("9800000001");
        waitUntil("the customer", () -> text(freeze, R.id.guestexistName).equals("Name: Anita Sharma"));
        Spinner sessions = (Spinner) freeze.findViewById(R.id.sessions);
        assertEquals(2, sessions.getAdapter().getCount());
        // Position 1 picks the second of the two used sessions, which the request records as
        // Session 2.
        sessions.setSelection(1);
        ((EditText) freeze.findViewById(R.id.remark)).setText("Booked by mistake");
        freeze.findViewById(R.id.carxpickupaddconfirm).performClick();
        waitUntil("the request", () -> shadowOf(freeze).peekNextStartedActivity() != null);
        // The request is not applied at once: the server stores it as pending, and the screen
        // returns to the daily bill.
        assertEquals("Your unfreeze request is waiting for Super Admin Approval", ShadowToast.getTextOfLatestToast());
        assertEquals(CarXDaily.class.getName(), shadowOf(freeze).getNextStartedActivity().getComponent().getClassName());
        JSONObject request = server.seed.getJSONObject("support").getJSONArray("unfreeze").getJSONObject(0);
        // The customer id, session, remark and status are joined with spaces so that one assertion
        // checks all four.
        assertEquals("MDS-101 Session 2 Booked by mistake pending", request.getString("customerId") + " "
                + request.getString("session") + " " + request.getString("remark") + " " + request.getString("status"));
    }

    // confirm before the customer's classes came, or with none pending of the chosen type, books nothing
    @Test
    public void noSessionIsBookedWithoutAPendingClass() {
        MarutiClass booking = openClass();
        // Confirming before any customer is looked up is refused by a toast.
        booking.findViewById(R.id.carxpickupaddconfirm).performClick();
        assertEquals("Please select a pending class", ShadowToast.getTextOfLatestToast());
        ((RadioButton) booking.findViewById(R.id.simulator)).performClick();
        ((EditText) booking.findViewById(R.id.guestMobile)).setText("9800000002");
        waitUntil("the customer", () -> text(booking, R.id.guestexistName).equals("Name: Rahul Verma"));
        // With the simulator type chosen, this customer has no pending sessions, so the spinner is
        // empty and confirming is refused again.
        assertEquals(0, ((Spinner) booking.findViewById(R.id.sessions)).getAdapter().getCount());
        booking.findViewById(R.id.carxpickupaddconfirm).performClick();
        assertEquals("Please select a pending class", ShadowToast.getTextOfLatestToast());
        // Neither refusal sends a booking request.
        assertTrue(server.sent("/mobile/marutitripnew").isEmpty());
    }

    @Test
    public void unfreezeWithNoSessionToPickAsksForOne() {
        // Built directly rather than from the booking screen, so nothing has been looked up yet.
        MarutiFreeze freeze = Robolectric.buildActivity(MarutiFreeze.class).setup().get();
        freeze.findViewById(R.id.carxpickupaddconfirm).performClick();
        assertEquals("Please select a session", ShadowToast.getTextOfLatestToast());

        // no simulator class of hers is used yet
        freeze.findViewById(R.id.simulator).performClick();
        ((EditText) freeze.findViewById(R.id.guestMobile)).setText("9800000001");
        waitUntil("the customer", () -> text(freeze, R.id.guestexistName).equals("Name: Anita Sharma"));
        // The customer has no used simulator class, so there is nothing to pick.
        assertEquals(0, ((Spinner) freeze.findViewById(R.id.sessions)).getAdapter().getCount());
        // Clearing the toasts makes the next assertion prove that a new toast was shown, not the
        // earlier one.
        ShadowToast.reset();
        freeze.findViewById(R.id.carxpickupaddconfirm).performClick();
        assertEquals("Please select a session", ShadowToast.getTextOfLatestToast());
        // Neither refusal sends an unfreeze request.
        assertEquals(0, server.sent("/mobile/marutiunfreeze").size());
    }
}
