/*
 * These Robolectric tests cover the settings screen and the screens it opens: journey mode and
 * performance switches, profile and car info editing, and code-guarded reset and sign-out, plus
 * the compliance list adapter. Before each test the stub server is started and the seeded driver
 * is logged in, and the server is stopped afterwards. Asserts read both the app's UserLocalStore
 * and the SDK's CarXLibraryLocalStore, since settings are expected to reach both, and they inspect
 * the server's recorded requests and user records.
 */
package io.carx.app.carx.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import carxserver.CarxServer;

import io.carx.app.TestSupport;
import io.carx.app.carx.R;
import io.carx.app.carx.activities.CarxCarInfo;
import io.carx.app.carx.activities.CarxEditSubProfile;
import io.carx.app.carx.activities.CarxSettings;
import io.carx.app.carx.activities.CarxSubProfile;
import io.carx.app.carx.activities.UpdateCompliace;
import io.carx.app.carx.activityregistration.CarxLogin;
import io.carx.app.carx.adapters.AdapterCompliance;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carxsdk.datamanagement.CarXLibraryLocalStore;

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
public class SettingsProfileTest {
    CarxServer server;
    UserLocalStore store;
    CarXLibraryLocalStore sdk;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        store = ProfilesLogin.driver(RuntimeEnvironment.getApplication());
        sdk = new CarXLibraryLocalStore(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void journeyModeAndPerformanceGoThroughCarX() {
        CarxSettings settings = Robolectric.buildActivity(CarxSettings.class).setup().get();
        CheckBox auto = (CheckBox) settings.findViewById(R.id.checkbox_automode);
        CheckBox saver = (CheckBox) settings.findViewById(R.id.checkbox_powersaver);
        // Both boxes start checked for the logged-in driver.
        assertTrue(auto.isChecked());
        assertTrue(saver.isChecked());

        // Unticking auto mode turns manual journeys on in the SDK and keeps background logging on;
        // ticking it again turns manual journeys off.
        auto.performClick();
        assertTrue(sdk.getManualJourney());
        assertTrue(store.getBackgroundLogging());
        auto.performClick();
        assertFalse(sdk.getManualJourney());

        // The power saver click must set high performance in both stores, and the second click
        // turns the SDK flag off again.
        saver.performClick();
        assertTrue(sdk.getHighPerformance());
        assertTrue(store.getHighPerformance());
        saver.performClick();
        assertFalse(sdk.getHighPerformance());
    }

    @Test
    public void editProfileAndCarInfo() throws Exception {
        CarxSettings settings = Robolectric.buildActivity(CarxSettings.class).setup().get();
        assertEquals("Ravi Kumar", ((TextView) settings.findViewById(R.id.username)).getText().toString());
        // The edit car info click only starts CarxCarInfo. The test builds that screen from the
        // captured Intent and expects the seeded car and model.
        settings.findViewById(R.id.editcarinfo).performClick();
        Intent carInfo = shadowOf(settings).getNextStartedActivity();
        CarxCarInfo car = Robolectric.buildActivity(CarxCarInfo.class, carInfo).setup().get();
        assertEquals("KA01AB1234", ((TextView) car.findViewById(R.id.carinfocar)).getText().toString());
        assertEquals("Swift", ((TextView) car.findViewById(R.id.carinfomodel)).getText().toString());

        settings.findViewById(R.id.editprofile).performClick();
        Intent edit = shadowOf(settings).getNextStartedActivity();
        CarxEditSubProfile profile = Robolectric.buildActivity(CarxEditSubProfile.class, edit).setup().get();
        EditText name = (EditText) profile.findViewById(R.id.carxmakeprofilename);
        assertEquals("Ravi Kumar", name.getText().toString());
        // An empty name is refused with a toast, and nothing is sent.
        name.setText("");
        profile.findViewById(R.id.carxmakeprofilebutton).performClick();
        assertEquals("Please enter the name (mandatory)", ShadowToast.getTextOfLatestToast());

        name.setText("Ravi K");
        profile.findViewById(R.id.carxmakeprofilebutton).performClick();
        // A valid save returns to settings. One editsub request then updates subusers.0.name on
        // the server record and the locally stored sub-profile, and a fresh settings screen shows
        // the new name.
        assertEquals(CarxSettings.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        TestSupport.waitUntil("editsub", () -> server.sent("/pages/editsub").size() == 1);
        assertEquals("Ravi K", server.users.get("9000000001").getJSONObject("subusers").getJSONObject("0").getString("name"));
        assertEquals("Ravi K", store.getStoredSubuser().name);
        CarxSettings again = Robolectric.buildActivity(CarxSettings.class).setup().get();
        assertEquals("Ravi K", ((TextView) again.findViewById(R.id.username)).getText().toString());

        // after a new login his edited profile is listed once
        TestSupport.signOutAndLogIn();
        ListView profiles = (ListView) Robolectric.buildActivity(CarxSubProfile.class).setup().get().findViewById(R.id.profilelist);
        // After signing out and back in, the edited profile appears once in the list, not as an
        // old and a new entry.
        assertEquals(1, profiles.getAdapter().getCount());
        assertEquals("Ravi K", store.getStoredSubuser().name);
    }

    /**
     * Clicks the button, fills the latest dialog's text field with the code and confirms it. The
     * main looper is then idled so the toast and any activity start have happened before the
     * caller asserts.
     */
    private void enterCode(CarxSettings settings, int button, String code) {
        settings.findViewById(button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ProfilesLogin.editText(dialog.getWindow().getDecorView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void resetAndSignOutNeedTheCode() {
        CarxSettings settings = Robolectric.buildActivity(CarxSettings.class).setup().get();
        // Live status is set first so that the reset can be seen clearing it, and a refused code
        // can be seen leaving it.
        sdk.setliveStatus(true);
        // These tests expect "000000" to be accepted for both reset and sign-out, and other codes
        // to be refused with the same toast.
        enterCode(settings, R.id.reset, "123456");
        assertEquals("Invalid Verification Code", ShadowToast.getTextOfLatestToast());
        assertTrue(sdk.getliveStatus());
        enterCode(settings, R.id.reset, "000000");
        assertEquals("Reset Successful!", ShadowToast.getTextOfLatestToast());
        assertFalse(sdk.getliveStatus());

        enterCode(settings, R.id.signout, "111111");
        assertEquals("Invalid Verification Code", ShadowToast.getTextOfLatestToast());
        assertTrue(store.getUserLoggedIn());
        // A refused sign-out keeps the user logged in and starts nothing.
        assertNull(shadowOf(settings).getNextStartedActivity());

        enterCode(settings, R.id.signout, "000000");
        assertEquals(CarxLogin.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertFalse(store.getUserLoggedIn());
        // A successful sign-out opens the login screen and clears the login flag, the SDK connect
        // status and the SDK user's mobile, which reads back as "".
        assertFalse(sdk.getConnectStatus());
        assertEquals("", sdk.getUserData().mobile);
    }

    @Test
    public void complianceRowsKeepTheirOwnTickWhenTheirViewIsReused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdapterCompliance adapter = new AdapterCompliance(activity, new String[]{"Seat belt", "First aid kit"}, new String[]{"Worn by all", "On board"}, new String[]{"", ""});
        // A single holder is reused for several positions, just as a scrolled list reuses a row's
        // view.
        AdapterCompliance.MyViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        CheckBox tick = (CheckBox) holder.itemView.findViewById(R.id.checkboxComp);
        adapter.onBindViewHolder(holder, 0);
        // Ticking position 0 stores "Seat belt:checked;" in the SDK store. Binding position 1 must
        // show its own unticked state, and binding 0 again must bring the tick back.
        tick.performClick();
        // the list scrolls: the ticked row's view shows the next item, then the first again
        adapter.onBindViewHolder(holder, 1);
        assertFalse(tick.isChecked());
        adapter.onBindViewHolder(holder, 0);
        assertTrue(tick.isChecked());
        assertEquals("Seat belt:checked;", sdk.getComplianceInfo());
    }

    @Test
    public void complianceItemOpensItsScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdapterCompliance adapter = new AdapterCompliance(activity, new String[]{"Seat belt"}, new String[]{"Worn by all"}, new String[]{""});
        AdapterCompliance.MyViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.checkboxComp).performClick();
        assertEquals("Seat belt:checked;", sdk.getComplianceInfo());

        // The update button starts UpdateCompliace for the row's item, and that screen shows the
        // item's name.
        holder.itemView.findViewById(R.id.compupdatebtn).performClick();
        Intent update = shadowOf(activity).getNextStartedActivity();
        UpdateCompliace screen = Robolectric.buildActivity(UpdateCompliace.class, update).setup().get();
        assertEquals("Seat belt", ((TextView) screen.findViewById(R.id.compliancename)).getText().toString());
    }
}
