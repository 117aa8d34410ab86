/*
 * These Robolectric tests cover the driver's sub-profiles: creating one with or without a PIN,
 * opening the list from the drawer, switching with a long click, deleting, editing, and retrying a
 * create that failed. Before each test the stub server is started and the driver is logged in with
 * sub-profile 0. Some tests also seed profile 1 in the server record, the local table and the
 * stored current profile, so those three stay consistent. Screens are built one at a time, and
 * started() checks where each screen sent the user.
 */
package io.carx.app.carx.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import carxserver.CarxServer;

import io.carx.app.TestSupport;
import io.carx.app.carx.R;
import io.carx.app.carx.activities.CarxEditSubProfile;
import io.carx.app.carx.activities.CarxHome;
import io.carx.app.carx.activities.CarxMakeProfile;
import io.carx.app.carx.activities.CarxSubProfile;
import io.carx.app.carx.activities.CarxSubuserKey;
import io.carx.app.carx.datamanagement.DatabaseHelper;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.helpers.Subuser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubProfileTest {
    CarxServer server;
    UserLocalStore store;
    DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        store = ProfilesLogin.driver(RuntimeEnvironment.getApplication());
        db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /**
     * Consumes the activity's next started Intent and returns its class name, or null if nothing
     * was started. Each call therefore checks only the latest navigation.
     */
    private static String started(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void makeAProfileWithAPinAndSwitchToIt() {
        CarxSubProfile list = Robolectric.buildActivity(CarxSubProfile.class).setup().get();
        // Only the driver's own profile 0 is listed before a new one is made.
        assertEquals(1, ((ListView) list.findViewById(R.id.profilelist)).getAdapter().getCount());
        list.findViewById(R.id.newprofile).performClick();
        assertEquals(CarxMakeProfile.class.getName(), started(list));

        CarxMakeProfile make = Robolectric.buildActivity(CarxMakeProfile.class).setup().get();
        make.findViewById(R.id.carxmakeprofilebutton).performClick();
        assertEquals("Please enter the name (mandatory)", ShadowToast.getTextOfLatestToast());
        ((EditText) make.findViewById(R.id.carxmakeprofilename)).setText("Priya");
        // The pin visibility toggle shows the PIN field, which must be visible before it is
        // filled.
        make.findViewById(R.id.pinvisibility).performClick();
        assertEquals(View.VISIBLE, make.findViewById(R.id.setpindiv).getVisibility());
        ((EditText) make.findViewById(R.id.carxmakeprofileinfo)).setText("4321");
        make.findViewById(R.id.carxmakeprofilebutton).performClick();
        // The screen finishes only once the create request has completed, so the test waits for
        // isFinishing before checking the next screen and the request.
        TestSupport.waitUntil("new profile", make::isFinishing);
        assertEquals(CarxSubProfile.class.getName(), started(make));
        // The getnextkey request carries the new profile's name.
        assertTrue(server.sent("/pages/getnextkey").get(0).contains("name=Priya"));

        list = Robolectric.buildActivity(CarxSubProfile.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.profilelist);
        assertEquals(2, rows.getChildCount());
        // The new profile is listed second, with sub-user id 1.
        assertEquals("1", ((TextView) rows.getChildAt(1).findViewById(R.id.profilesubuser)).getText().toString());
        // A short click only records the selected profile, 1. The long click switches, and because
        // Priya has a PIN it goes through CarxSubuserKey.
        rows.getChildAt(1).performClick();
        assertEquals(1, store.getSelectedSubProfile());
        rows.getChildAt(1).performLongClick();
        assertEquals(CarxSubuserKey.class.getName(), started(list));

        CarxSubuserKey key = Robolectric.buildActivity(CarxSubuserKey.class).setup().get();
        ((EditText) key.findViewById(R.id.subuserpin)).setText("1111");
        key.findViewById(R.id.subuserkeysubmit).performClick();
        // A wrong PIN shows a toast, starts nothing, and leaves profile 0 as the stored current
        // profile.
        assertEquals("Invalid PIN", ShadowToast.getTextOfLatestToast());
        assertNull(started(key));
        assertEquals(0, store.getStoredSubuser().key);
        ((EditText) key.findViewById(R.id.subuserpin)).setText("4321");
        key.findViewById(R.id.subuserkeysubmit).performClick();
        assertEquals(CarxHome.class.getName(), started(key));
        assertEquals("Priya", store.getStoredSubuser().name);

        // Profile 0 has no PIN, so a long click switches to it and goes home directly.
        rows.getChildAt(0).performLongClick();
        assertEquals(CarxHome.class.getName(), started(list));
        assertEquals(0, store.getStoredSubuser().key);
    }

    // the drawer's Profiles opens the list, where the driver makes his first sub-profile and switches to it
    @Test
    public void theDrawersProfilesLeadToMakingAndSwitchingAProfile() {
        CarxHome home = Robolectric.buildActivity(CarxHome.class).setup().get();
        ((android.support.design.widget.NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profiles, 0);
        assertEquals(CarxSubProfile.class.getName(), started(home));
        CarxSubProfile list = Robolectric.buildActivity(CarxSubProfile.class).setup().get();
        list.findViewById(R.id.newprofile).performClick();
        assertEquals(CarxMakeProfile.class.getName(), started(list));
        CarxMakeProfile make = Robolectric.buildActivity(CarxMakeProfile.class).setup().get();
        ((EditText) make.findViewById(R.id.carxmakeprofilename)).setText("Priya");
        make.findViewById(R.id.carxmakeprofilebutton).performClick();
        TestSupport.waitUntil("new profile", make::isFinishing);
        list = Robolectric.buildActivity(CarxSubProfile.class).setup().get();
        ((ListView) list.findViewById(R.id.profilelist)).getChildAt(1).performLongClick();
        assertEquals(CarxHome.class.getName(), started(list));
        assertEquals("Priya", store.getStoredSubuser().name);
    }

    @Test
    public void deleteTheCurrentProfile() throws Exception {
        // Profile 1 is seeded in the server record, the local table and the stored current
        // profile, so the delete has something to remove in each place.
        server.users.get("9000000001").put("subusers", new JSONObject().put("1", new JSONObject().put("name", "Priya")));
        db.addSubUser(1, "Priya", "", "", "4321", db.getWritableDatabase());
        store.storeSubuser(new Subuser(1, "Priya", "", "", "4321"));

        CarxEditSubProfile edit = Robolectric.buildActivity(CarxEditSubProfile.class).setup().get();
        // Deleting the current profile returns to the list and sends one deletesubuser request.
        // The server drops key "1", and the local table keeps only profile 0.
        edit.findViewById(R.id.deletebutton).performClick();
        assertEquals(CarxSubProfile.class.getName(), started(edit));
        TestSupport.waitUntil("deletesubuser", () -> server.sent("/pages/deletesubuser").size() == 1);
        assertFalse(server.users.get("9000000001").getJSONObject("subusers").has("1"));
        Cursor cursor = db.pullSubUser(db.getReadableDatabase());
        assertEquals(1, cursor.getCount());
        cursor.close();
    }

    @Test
    public void anEditedPinProfileStillAsksItsPinAfterANewLogin() throws Exception {
        // The seeded server record carries the PIN as "info", so it can survive an edit and a new
        // login.
        server.users.get("9000000001").put("subusers", new JSONObject().put("1", new JSONObject().put("name", "Priya").put("info", "4321")));
        db.addSubUser(1, "Priya", "", "", "4321", db.getWritableDatabase());
        store.storeSubuser(new Subuser(1, "Priya", "", "", "4321"));
        CarxEditSubProfile edit = Robolectric.buildActivity(CarxEditSubProfile.class).setup().get();
        ((EditText) edit.findViewById(R.id.carxmakeprofilename)).setText("Priya N");
        edit.findViewById(R.id.carxmakeprofilebutton).performClick();
        TestSupport.waitUntil("editsub", () -> server.sent("/pages/editsub").size() == 1);

        TestSupport.signOutAndLogIn();
        CarxSubProfile list = Robolectric.buildActivity(CarxSubProfile.class).setup().get();
        ((ListView) list.findViewById(R.id.profilelist)).getChildAt(1).performLongClick();
        assertEquals(CarxSubuserKey.class.getName(), started(list));
    }

    // the edit screen holds the profile's info (its PIN), and an edit of the name sends it back as it was
    @Test
    public void theEditScreenShowsTheInfoAndSendsItBack() throws Exception {
        server.users.get("9000000001").put("subusers", new JSONObject().put("1", new JSONObject().put("name", "Priya").put("info", "4321")));
        db.addSubUser(1, "Priya", "", "", "4321", db.getWritableDatabase());
        store.storeSubuser(new Subuser(1, "Priya", "", "", "4321"));
        CarxEditSubProfile edit = Robolectric.buildActivity(CarxEditSubProfile.class).setup().get();
        assertEquals("4321", ((EditText) edit.findViewById(R.id.carxmakeprofileinfo)).getText().toString());
        ((EditText) edit.findViewById(R.id.carxmakeprofilename)).setText("Priya N");
        edit.findViewById(R.id.carxmakeprofilebutton).performClick();
        TestSupport.waitUntil("editsub", () -> server.sent("/pages/editsub").size() == 1);
        // Editing only the name still ends the request with the unchanged info, &info=4321.
        assertTrue(server.sent("/pages/editsub").get(0).endsWith("&info=4321"));
    }

    // a profile not made, offline or with the server away, can be tried again
    @Test
    public void aProfileNotMadeCanBeTriedAgain() {
        CarxMakeProfile make = Robolectric.buildActivity(CarxMakeProfile.class).setup().get();
        ((EditText) make.findViewById(R.id.carxmakeprofilename)).setText("Priya");
        View create = make.findViewById(R.id.carxmakeprofilebutton);
        // The first attempt is made offline. It shows the connection toast, and the button stays
        // enabled so the user can try again.
        TestSupport.offline(create::performClick);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertTrue(create.isEnabled());
        // With the server stopped, the loop counts toasts from 2, because the offline toast was
        // the first. Tries 2 and 3 wait for 2 and then 3 toasts, each showing the failure text
        // with the button still enabled.
        TestSupport.stopServer();
        for (int tries = 2; tries <= 3; tries++) {
            create.performClick();
            // The loop counter is copied into an effectively final local so the lambda can capture
            // it.
            int shown = tries;
            TestSupport.waitUntil("the failure", () -> ShadowToast.shownToastCount() == shown);
            assertEquals("Unable to create the profile. Please try again", ShadowToast.getTextOfLatestToast());
            assertTrue(create.isEnabled());
        }
        // A failed create never closes the screen.
        assertFalse(make.isFinishing());
    }
}
