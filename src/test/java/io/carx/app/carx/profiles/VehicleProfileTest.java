/*
 * Drives the vehicle-profile screens under Robolectric against a local test server that is started
 * before each test and stopped after, with the trainer login in place. Each test opens the profile
 * list or the add-profile screen, types a mobile number, waits for the server lookup to reveal the
 * form, then presses add. It then checks the screen that follows and the request bodies the server
 * recorded. The lookUp helper holds the shared opening steps, so every test reads the form only
 * after a lookup has answered.
 */
package io.carx.app.carx.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import carxserver.CarxServer;

import io.carx.app.TestSupport;
import io.carx.app.carx.R;
import io.carx.app.carx.activities.CarxAddProfile;
import io.carx.app.carx.activities.CarxVehicleProfiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VehicleProfileTest {
    CarxServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // The profile screens are used as a trainer, so every test starts with that login in place
        // after the server is up.
        ProfilesLogin.trainer(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private CarxAddProfile lookUp(String mobile) {
        CarxAddProfile add = Robolectric.buildActivity(CarxAddProfile.class).setup().get();
        // The name box must start hidden, because it appears only after a lookup has answered.
        assertEquals(View.GONE, add.findViewById(R.id.drivernamebox).getVisibility());
        ((EditText) add.findViewById(R.id.vehmobile)).setText(mobile);
        // Typing the number is what starts the lookup. The wait ends only when the main container
        // turns visible, so callers read the form fields only after this returns.
        TestSupport.waitUntil("getmobile", () -> add.findViewById(R.id.maincontainer).getVisibility() == View.VISIBLE);
        return add;
    }

    @Test
    public void trainerAddsADriverProfile() {
        CarxVehicleProfiles profiles = Robolectric.buildActivity(CarxVehicleProfiles.class).setup().get();
        // A fresh trainer has no profiles: the list's adapter starts with zero rows.
        assertEquals(0, ((ListView) profiles.findViewById(R.id.vehiclelist)).getAdapter().getCount());
        profiles.findViewById(R.id.addprofile).performClick();
        // getNextStartedActivity takes the recorded intent off the queue. The add screen is then
        // built directly in lookUp, not from this intent.
        assertEquals(CarxAddProfile.class.getName(), shadowOf(profiles).getNextStartedActivity().getComponent().getClassName());

        CarxAddProfile add = lookUp("9000000001");
        assertEquals(View.VISIBLE, add.findViewById(R.id.drivernamebox).getVisibility());
        // For a known number the lookup fills in the name and the vehicle number from the server's
        // record.
        assertEquals("Ravi Kumar", ((EditText) add.findViewById(R.id.vehname)).getText().toString());
        assertEquals("KA01AB1234", ((EditText) add.findViewById(R.id.vehnumber)).getText().toString());
        add.findViewById(R.id.addvehicle).performClick();
        // peek leaves the intent queued, so the next line can still take it with get.
        TestSupport.waitUntil("addmobile", () -> shadowOf(add).peekNextStartedActivity() != null);
        assertEquals(CarxVehicleProfiles.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
        // get(0) is the first recorded add request, and the check is a substring match on its
        // form-encoded body.
        assertTrue(server.sent("/users/addmobile").get(0).contains("empMobile=9000000077"));

        // A new list screen is built so the profiles are loaded afresh. The added profile is row
        // 0, its text joined as name, mobile and vehicle number.
        profiles = Robolectric.buildActivity(CarxVehicleProfiles.class).setup().get();
        ListView list = (ListView) profiles.findViewById(R.id.vehiclelist);
        assertEquals("Ravi Kumar 9000000001 KA01AB1234", list.getAdapter().getItem(0));
    }

    @Test
    public void anUnknownMobileIsNotAddedWithoutANameThenAKnownOneIsLookedUp() {
        CarxAddProfile add = lookUp("9111111111");
        // Exactly one lookup was recorded for the number typed.
        assertEquals(1, server.sent("/users/getmobile").size());
        // the trainer types the name and vehicle of a driver the server doesn't know
        assertEquals(View.VISIBLE, add.findViewById(R.id.drivernamebox).getVisibility());
        assertEquals("", ((EditText) add.findViewById(R.id.vehname)).getText().toString());
        // With the name empty, the add is refused on the screen by a toast, and no add request
        // reaches the server.
        add.findViewById(R.id.addvehicle).performClick();
        assertEquals("Please enter the name (mandatory)", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.sent("/users/addmobile").size());

        ((EditText) add.findViewById(R.id.vehmobile)).setText("9000000001");
        // Typing a new number into the same box runs a new lookup, which refills the name field.
        TestSupport.waitUntil("the known driver", () -> "Ravi Kumar".equals(((EditText) add.findViewById(R.id.vehname)).getText().toString()));
    }

    @Test
    public void aSecondDriverIsAddedFromTheSameScreen() {
        CarxAddProfile add = lookUp("9000000001");
        add.findViewById(R.id.addvehicle).performClick();
        // get rather than peek is used inside this wait, so the first add's intent is consumed
        // here and the later wait sees only the second add's intent.
        TestSupport.waitUntil("addmobile", () -> shadowOf(add).getNextStartedActivity() != null);
        ((EditText) add.findViewById(R.id.vehmobile)).setText("9111111111");
        // The add button being enabled again marks the end of the second lookup. The unknown
        // number leaves the name for the test to type.
        TestSupport.waitUntil("the second lookup", () -> add.findViewById(R.id.addvehicle).isEnabled());
        ((EditText) add.findViewById(R.id.vehname)).setText("Suresh Rao");
        add.findViewById(R.id.addvehicle).performClick();
        TestSupport.waitUntil("the second addmobile", () -> shadowOf(add).getNextStartedActivity() != null);
        // get(1) is the second add request, and the space in the name is form-encoded as a plus.
        assertTrue(server.sent("/users/addmobile").get(1).contains("mobile=9111111111&name=Suresh+Rao"));
    }
}
