package io.carx.app.carx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import io.carx.app.TestSupport;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.helpers.Car;
import io.carx.app.carx.helpers.User;
import io.carx.app.carxsdk.datamanagement.CarXLibraryLocalStore;
import io.carx.app.carxsdk.helpers.CarXUser;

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
public class EveryScreenOpensTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    // Each activity of the manifest, built with what a logged-in driver's phone holds and the extras its callers send
    @Test
    @SuppressWarnings("unchecked")
    public void everyActivityOfTheManifestOpens() throws Exception {
        UserLocalStore store = new UserLocalStore(RuntimeEnvironment.getApplication());
        store.storeUserData(new User(1, "Ravi Kumar", "ravi@carx-demo.example", "9000000001", "2026-01-05 09:30:00"));
        store.storeCarData(new Car("11", "KA01AB1234", "Maruti Suzuki", "Swift", "Petrol"));
        store.storeOrganizationData("CarX Demo Fleet", "DEMO-FLEET-KEY");
        store.setUserLoggedIn(true);
        new CarXLibraryLocalStore(RuntimeEnvironment.getApplication())
                .storeUserData(new CarXUser("Ravi Kumar", "KA01AB1234", "9000000001", "token", "DEMO-FLEET-KEY"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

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
        assertEquals(new ArrayList<String>(), failed);
    }
}
