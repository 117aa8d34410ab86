/*
 * Exercises the driver home screen on the helpers and fields inherited from TripsTestBase. It
 * covers the trip totals and status button, the duty button with its alarm and background service,
 * and where duty leads for each kind of organisation. It also covers refusals when GPS or the
 * network is off, and starting a trip from home. Each test picks a driver by mobile number, and
 * the number selects that driver's organisation and server data. Several steps start SDK services
 * and then wait on the local database, so their order matters: a trip is ended before tracking is
 * destroyed and the journey sender runs.
 */
package io.carx.app.carx.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import io.carx.app.TestSupport;
import io.carx.app.carx.R;
import io.carx.app.carx.activities.CarXNextTrip;
import io.carx.app.carx.activities.CarxDriverSelect;
import io.carx.app.carx.activities.CarxHome;
import io.carx.app.carx.activities.CarxLive;
import io.carx.app.carx.activities.CarxStart;
import io.carx.app.carx.activities.CarxUpcomingTrips;
import io.carx.app.carx.activities.CarxVehicleProfiles;
import io.carx.app.carx.activities.NotifySmsReceived;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carxsdk.SdkTestSupport;
import io.carx.app.carxsdk.services.CarXSendJsonData;
import io.carx.app.carxsdk.services.CarxGpsTracking;
import io.carx.app.carxsdk.services.CarxService;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

public class HomeDutyTest extends TripsTestBase {

    @Test
    public void homeShowsTheMapTotalsAndTripStatus() throws Exception {
        driver("9000000001");
        fix(12.9352, 77.6245);
        CarxHome home = launch(CarxHome.class);
        // With no trips synced, the status reads None and the button leads to the upcoming trips
        // list.
        assertEquals("Trip Status : None", text(home, R.id.carxtripstatustext));
        home.findViewById(R.id.carxtripstatusbtn).performClick();
        started(CarxUpcomingTrips.class);
        // On first open the count is 0, before any sync has finished.
        assertEquals("0", text(home, R.id.carxhometripcount));
        // the home's synctrips brought the completed trip 500 (journey 1); its analysis comes with the history, as at login
        TestSupport.waitUntil("trip 500", () -> "Completed".equals(localStatus(500)));
        syncTrips(1);
        carX.connect("Ravi Kumar", "KA01AB1234", "9000000001", "DEMO-FLEET-KEY");
        // The connect call brings the history, which holds two analysis rows.
        TestSupport.waitUntil("the history", () -> SdkTestSupport.count("journey_analysis", "1") == 2);

        home = launch(CarxHome.class);
        // The reopened home reads its totals from the synced trip: one trip, 3.9 km, five minutes.
        assertEquals("1", text(home, R.id.carxhometripcount));
        assertEquals("3.9", text(home, R.id.carxhomedistance));
        assertEquals("00:05:00", text(home, R.id.carxhometime));
        // A scheduled trip changes the status, and the button then opens the next-trip screen.
        assertEquals("Trip Status : Scheduled", text(home, R.id.carxtripstatustext));
        home.findViewById(R.id.carxtripstatusbtn).performClick();
        started(CarXNextTrip.class);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.newmap)).getMapAsync(m -> map[0] = m);
        // The map is handed over asynchronously; its camera is checked against the earlier fix, to
        // within 1e-6 degrees.
        TestSupport.waitUntil("the map on the last location", () -> map[0] != null && map[0].getCameraPosition() != null);
        assertEquals(12.9352, map[0].getCameraPosition().target.latitude, 1e-6);

        // the journey counter the login gave him: trip 501 records his next journey
        sdk.saveJourneyId(server.users.get("9000000001").getInt("journey"));
        // With the journey id saved, checkScheduledTrip(501) returns true, and the home then
        // reports the trip as live.
        assertTrue(carX.checkScheduledTrip(501));
        home = launch(CarxHome.class);
        assertEquals("Trip Status : Live", text(home, R.id.carxtripstatustext));
        home.findViewById(R.id.carxtripstatusbtn).performClick();
        started(CarxLive.class);

        // 5.0 km driven, the trip ended and its journey sent: the home counts it once, beside trip 500
        ServiceController<CarxGpsTracking> tracking = SdkTestSupport.runStarted(CarxGpsTracking.class);
        // Idling lets the tracking service start before the first fix arrives.
        idle();
        fix(12.9352, 77.6245);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The second fix moves 0.045 degrees north. At about 111 km per degree that is about 5.0
        // km, which with trip 500's 3.9 km gives the 8.9 km checked below.
        fix(12.9802, 77.6245);
        carX.endScheduledTrip(501);
        TestSupport.waitUntil("trip 501 ended", () -> "Completed".equals(localStatus(501)));
        // Tracking is destroyed only after the trip is marked completed; the journey sender then
        // uploads it.
        tracking.destroy();
        SdkTestSupport.runStarted(CarXSendJsonData.class);
        // The wait ends when exactly one analysis row exists for journey 3.
        TestSupport.waitUntil("its analysis", () -> SdkTestSupport.count("journey_analysis", "journey_id = 3") == 1);
        home = launch(CarxHome.class);
        // The count is two, trip 500 and trip 501, each counted once.
        assertEquals("2", text(home, R.id.carxhometripcount));
        assertEquals("8.9", text(home, R.id.carxhomedistance));
    }

    @Test
    public void dutyStartsAndStopsWithItsAlarm() throws Exception {
        driver("9000000001");
        CarxHome home = launch(CarxHome.class);
        // The empty-bodied loop drains the services started on launch, so the later check sees
        // only the service the alarm starts.
        while (shadowOf(app).getNextStartedService() != null) {
            // CarX.checkService at start
        }
        home.findViewById(R.id.buttoncontainer).performClick();
        // One press starts duty: the label flips, the add-trip button shows, the SDK flag is set
        // and the next-trip screen opens.
        assertEquals("STOP DUTY", text(home, R.id.carxhomebutton));
        assertEquals(View.VISIBLE, home.findViewById(R.id.addcustom).getVisibility());
        assertTrue(sdk.getDutyStatus());
        started(CarXNextTrip.class);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Firing the scheduled alarm and idling starts the background service.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
        assertEquals(CarxService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        home.findViewById(R.id.buttoncontainer).performClick();
        // Stopping duty asks for confirmation first, and yes() answers it.
        yes();
        assertEquals("START DUTY", text(home, R.id.carxhomebutton));
        assertEquals(View.GONE, home.findViewById(R.id.addcustom).getVisibility());
        assertFalse(sdk.getDutyStatus());
        // Stopping duty cancels the alarm and stops the service.
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(CarxService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void dutyLeadsWhereTheOrganisationWorks() throws Exception {
        driver("9000000004");
        launch(CarxHome.class).findViewById(R.id.buttoncontainer).performClick();
        assertTrue(sdk.getDutyStatus());
        // For this driver, starting duty opens no screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        // The duty flag is reset between parts so that the next press starts duty again; each part
        // switches driver.
        sdk.setDutyStatus(false);
        driver("9000000005");
        new UserLocalStore(app).setEngineer(true);
        launch(CarxHome.class).findViewById(R.id.buttoncontainer).performClick();
        // With the engineer flag set, duty leads to the vehicle profiles.
        started(CarxVehicleProfiles.class);

        // a Besto driver first says who drives
        sdk.setDutyStatus(false);
        new UserLocalStore(app).setEngineer(false);
        driver("9000000002");
        launch(CarxHome.class).findViewById(R.id.buttoncontainer).performClick();
        CarxDriverSelect select = follow(CarxDriverSelect.class);
        Spinner drivers = (Spinner) select.findViewById(R.id.driversspinner);
        TestSupport.waitUntil("the organisation's drivers", () -> drivers.getAdapter() != null);
        // Two drivers are offered; selecting position 1 stores that driver as the sub-user before
        // home is started again.
        assertEquals(2, drivers.getAdapter().getCount());
        drivers.setSelection(1);
        select.findViewById(R.id.startbtn).performClick();
        assertEquals("Vijay Singh", new UserLocalStore(app).getStoredSubuser().name);
        started(CarxHome.class);
    }

    @Test
    public void startWithNoDriverListedAsksForOneAndAPushOnReturnOpensOneNotice() throws Exception {
        driver("9000000002");
        // The organisation's driver list is emptied in the server seed before the screen loads it.
        server.seed.getJSONObject("trips").getJSONObject("orgs").getJSONObject("BESTO-KEY").put("drivers", new JSONArray());
        ActivityController<CarxDriverSelect> controller = Robolectric.buildActivity(CarxDriverSelect.class).setup();
        CarxDriverSelect select = controller.get();
        Spinner drivers = (Spinner) select.findViewById(R.id.driversspinner);
        TestSupport.waitUntil("the organisation's drivers", () -> drivers.getAdapter() != null);
        select.findViewById(R.id.startbtn).performClick();
        // With no driver to choose, start is refused by a toast and the screen stays open.
        assertEquals("Please select a driver", ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());

        // The lifecycle round trip brings the screen back to the foreground before the push
        // arrives.
        controller.pause().stop().restart().resume();
        push("org", "BESTO-KEY");
        idle();
        started(NotifySmsReceived.class);
        // The push opens exactly one notice screen; no second intent is queued.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void dutyIsRefusedWithGpsOffOrOffline() throws Exception {
        driver("9000000001");
        CarxHome home = launch(CarxHome.class);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        home.findViewById(R.id.buttoncontainer).performClick();
        assertEquals("Your GPS is Disabled. Please Enable it.", ShadowToast.getTextOfLatestToast());
        // With GPS off, duty is refused by a toast and the location settings screen opens.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A null active network means offline: duty stays off and the button label is unchanged.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.findViewById(R.id.buttoncontainer).performClick();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertEquals("START DUTY", text(home, R.id.carxhomebutton));
        assertFalse(sdk.getDutyStatus());
    }

    @Test
    public void addTripStartsADriverTripUnlessOneIsLive() throws Exception {
        driver("9000000001");
        fix(12.9352, 77.6245);
        sdk.setDutyStatus(true);
        CarxHome home = launch(CarxHome.class);
        home.findViewById(R.id.addcustom).performClick();
        // The loading panel shows while the trip is requested, and the wait ends when home
        // finishes.
        assertEquals(View.VISIBLE, home.findViewById(R.id.loadingPanel).getVisibility());
        TestSupport.waitUntil("the trip started", home::isFinishing);
        started(CarxLive.class);
        assertTrue(sdk.getliveStatus() && sdk.getJourneyStatus());
        // The server gives the new trip id 602 and records it as live, with this driver and the
        // fix's latitude.
        assertEquals(602, sdk.getLiveTripId());
        assertEquals("Live", trip(602).getString("status"));
        assertEquals("9000000001", trip(602).getString("driver"));
        assertEquals("12.9352", trip(602).getString("lat"));

        home = launch(CarxHome.class);
        home.findViewById(R.id.addcustom).performClick();
        // A second add while a trip is live is refused, and the live screen opens instead.
        assertEquals("Please Complete the Live Trip first", ShadowToast.getTextOfLatestToast());
        started(CarxLive.class);
    }

    @Test
    public void balajeeStartsATripForAnEmployee() throws Exception {
        driver("9000000003");
        sdk.setDutyStatus(true);
        ActivityController<CarxHome> home = Robolectric.buildActivity(CarxHome.class).setup();
        home.get().findViewById(R.id.addcustom).performClick();
        // Home is paused and stopped, as it would be once the start screen opens in front of it.
        home.pause().stop();
        CarxStart start = follow(CarxStart.class);
        Button startTrip = (Button) start.findViewById(R.id.startbtn);
        ((EditText) start.findViewById(R.id.startempmobile)).setText("9100000001");
        startTrip.performClick();
        // The button is disabled while the employee check runs and is enabled again when the
        // answer comes.
        assertFalse(startTrip.isEnabled());
        // not one of Balajee's employees
        TestSupport.waitUntil("the refusal", startTrip::isEnabled);
        // The refusal leaves no live trip.
        assertFalse(sdk.getliveStatus());

        ((EditText) start.findViewById(R.id.startempmobile)).setText("9100000011");
        startTrip.performClick();
        TestSupport.waitUntil("the trip started", start::isFinishing);
        started(CarxLive.class);
        assertEquals(602, sdk.getLiveTripId());
        // The trip's first pickup carries the employee id the server matched to the typed number.
        assertEquals("B201", trip(602).getJSONArray("pickups").getJSONObject(0).getString("empId"));
    }

    @Test
    public void marutiTrainerReportsItsTrips() throws Exception {
        driver("9000000005");
        UserLocalStore userLocalStore = new UserLocalStore(app);
        userLocalStore.setEngineer(true);
        userLocalStore.saveEngineerMobile("9000000005");
        launch(CarxHome.class);
        // Opening home syncs the trainer's trips; the wait needs one local trip and one sync
        // report.
        TestSupport.waitUntil("trip 503", () -> localTrips() == 1 && server.sent("/mobile/marutisync").size() == 1);
        launch(CarxHome.class);
        // Each opening of home sends another report.
        TestSupport.waitUntil("the second report", () -> server.sent("/mobile/marutisync").size() == 2);
        // The server keeps the reported trip ids per trainer mobile as a comma-terminated list,
        // and a trip reported twice still appears once.
        assertEquals("503,", server.seed.getJSONObject("trips").getJSONObject("marutiSync").getString("9000000005"));
    }
}
