/*
 * Robolectric tests of app start and drawer navigation, each run against a freshly started server
 * from TestSupport that is stopped afterwards. launch resolves the manifest's launcher, checks
 * that it is CarxHome and builds it fully; the tests then read the next started activity from
 * Robolectric's shadow to see where the app went. Login state is prepared by writing to the local
 * stores rather than through the login screen.
 */
package io.carx.app.carx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;
import android.view.Menu;

import io.carx.app.TestSupport;
import io.carx.app.carx.activities.CarXDaily;
import io.carx.app.carx.activities.CarxHome;
import io.carx.app.carx.activities.CarxLive;
import io.carx.app.carx.activities.CarxPlannedTrips;
import io.carx.app.carx.activities.CarxRecyclerHistory;
import io.carx.app.carx.activities.CarxReward;
import io.carx.app.carx.activities.CarxSettings;
import io.carx.app.carx.activities.CarxSupport;
import io.carx.app.carx.activities.CarxUpcomingTrips;
import io.carx.app.carx.activityregistration.CarxLogin;
import io.carx.app.carx.customer.CustomerHistory;
import io.carx.app.carx.customer.CustomerHome;
import io.carx.app.carx.datamanagement.UserLocalStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private static Activity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("io.carx.app.carx");
        // Fails if the launcher entry stops being CarxHome; the activity is then built with the
        // launcher intent itself.
        assertEquals(CarxHome.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(CarxHome.class, launcher).setup().get();
    }

    @Test
    public void nobodyLoggedInIsSentToTheLoginScreen() {
        // With nothing stored, the first activity CarxHome starts is the login screen.
        Intent next = shadowOf(launch()).getNextStartedActivity();
        assertEquals(CarxLogin.class.getName(), next.getComponent().getClassName());

        CarxLogin login = Robolectric.buildActivity(CarxLogin.class, next).setup().get();
        // isShown needs the view and all its ancestors visible, so the three login controls must
        // really be on screen.
        assertTrue(login.findViewById(R.id.carxloginmobile).isShown());
        assertTrue(login.findViewById(R.id.carxloginpassword).isShown());
        assertTrue(login.findViewById(R.id.carxloginsubmitbutton).isShown());
    }

    @Test
    public void aLoggedInDriverLandsOnHomeWithItsDrawer() {
        TestSupport.logInDriver();
        Activity home = launch();
        // null: a logged-in driver is not sent anywhere else.
        assertNull(shadowOf(home).getNextStartedActivity());
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // Home's own drawer item must be the checked one.
        assertTrue(drawer.getMenu().findItem(R.id.nav_home).isChecked());
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        TestSupport.logInDriver();
        Activity home = launch();
        // nav_home and nav_profiles are left out; items and screens are paired by position.
        int[] items = {R.id.nav_live, R.id.nav_trips, R.id.nav_all, R.id.nav_daily, R.id.nav_analytics,
                R.id.nav_rewards, R.id.nav_settings, R.id.nav_support};
        Class<?>[] screens = {CarxLive.class, CarxPlannedTrips.class, CarxUpcomingTrips.class, CarXDaily.class,
                CarxRecyclerHistory.class, CarxReward.class, CarxSettings.class, CarxSupport.class};
        assertOpens(home, items, screens);

        Activity customerHome = Robolectric.buildActivity(CustomerHome.class).setup().get();
        // Customer screens are built without a customer logged in; each one is checked with the
        // item leading to the other screen.
        assertOpens(customerHome, new int[]{R.id.cust_trips}, new Class<?>[]{CustomerHistory.class});
        Activity customerHistory = Robolectric.buildActivity(CustomerHistory.class).setup().get();
        assertOpens(customerHistory, new int[]{R.id.nav_home}, new Class<?>[]{CustomerHome.class});
    }

    // a trainer (CarxEngineerOTP stores no driver): each item his drawer shows after Home opens its screen
    @Test
    @SuppressWarnings("unchecked")
    public void aTrainersDrawerOpensEveryItemItShows() throws Exception {
        // Only an organization and an engineer's mobile are stored, with the engineer flag set;
        // the driver login flag stays unset.
        UserLocalStore store = new UserLocalStore(RuntimeEnvironment.getApplication());
        store.storeOrganizationData("CarX Demo Fleet", "DEMO-FLEET-KEY");
        store.saveEngineerMobile("9000000077");
        store.setEngineer(true);
        Activity home = launch();
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // Starting at 1 skips the first item, Home; the test passes if every started screen builds
        // without throwing.
        for (int i = 1; i < menu.size(); i++) {
            // performIdentifierAction triggers the item like a tap, and the intent it started is
            // then read back from the shadow.
            menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            Intent started = shadowOf(home).getNextStartedActivity();
            Robolectric.buildActivity((Class<? extends Activity>) Class.forName(started.getComponent().getClassName()), started).setup();
        }
    }

    private static void assertOpens(Activity activity, int[] items, Class<?>[] screens) {
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // Clearing first drops whatever the activity started while it was being built, so each
        // read returns the intent of the tap just made.
        shadowOf(activity).clearNextStartedActivities();
        for (int i = 0; i < items.length; i++) {
            menu.performIdentifierAction(items[i], 0);
            Intent started = shadowOf(activity).getNextStartedActivity();
            // getNextStartedActivity takes intents in start order, so tap i's intent is compared
            // with screens[i].
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    // Each activity of the manifest, built with what a logged-in driver's phone holds and the extras its callers send
    @Test
    @SuppressWarnings("unchecked")
    public void everyActivityOfTheManifestOpens() throws Exception {
        // The stored value is written before any activity is built, so every activity sees it.
        TestSupport.logInDriver().setAlljs("()");
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("io.carx.app.carx", PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : activities) {
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(info.name);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                    .putExtra("mobile", "9000000001").putExtra("password", "ravi1234")
                    .putExtra("name", "Driving licence").putExtra("dd", "3/8/2026")
                    .putExtra("redeem_credit", "170").putExtra("total_credit", "270")
                    .putExtra("startTime", "09:00").putExtra("stopTime", "10:00").putExtra("pendingSessions", 1).putExtra("classes", "1,2,3")
                    .putExtra("empId", "E100").putExtra("tripid", "1");
            try {
                Robolectric.buildActivity(screen, intent).setup();
            } catch (RuntimeException e) {
                failed.add(info.name + ": " + e + " at " + e.getStackTrace()[0]);
            }
        }
        // Comparing with an empty list makes the assertion message show every failing activity.
        assertEquals(new ArrayList<String>(), failed);
    }
}
