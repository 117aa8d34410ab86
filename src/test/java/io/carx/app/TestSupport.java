package io.carx.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;

import carxserver.CarxServer;

import io.carx.app.carx.R;
import io.carx.app.carx.activities.CarxSettings;
import io.carx.app.carx.activityregistration.CarxLogin;
import io.carx.app.carx.datamanagement.DatabaseHelper;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.helpers.Car;
import io.carx.app.carx.helpers.User;
import io.carx.app.carxsdk.datamanagement.CarXLibraryDatabaseHelper;
import io.carx.app.carxsdk.datamanagement.CarXLibraryLocalStore;
import io.carx.app.carxsdk.helpers.CarXUser;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

// What the tests share: a fresh CarX server stand-in, and waiting for background work while the main looper runs
public final class TestSupport {
    private static CarxServer server;

    private TestSupport() {
    }

    // A fresh server, on a new phone: the database helpers and LocalBroadcastManager are singletons,
    // so they are dropped with the last test's databases and receivers
    public static CarxServer startServer() throws Exception {
        stopServer();
        for (Class<?> c : new Class<?>[]{DatabaseHelper.class, CarXLibraryDatabaseHelper.class, LocalBroadcastManager.class}) {
            Field instance = c.getDeclaredField(c == LocalBroadcastManager.class ? "mInstance" : "sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        server = CarxServer.start();
        return server;
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    // What a login leaves on the phone for the seeded driver 9000000001 (CarX Demo Fleet), who allowed the location
    public static UserLocalStore logInDriver() {
        Application app = RuntimeEnvironment.getApplication();
        UserLocalStore store = new UserLocalStore(app);
        store.storeUserData(new User(1, "Ravi Kumar", "ravi@carx-demo.example", "9000000001", "2026-01-05 09:30:00"));
        store.storeCarData(new Car("11", "KA01AB1234", "Maruti Suzuki", "Swift", "Petrol"));
        store.storeOrganizationData("CarX Demo Fleet", "DEMO-FLEET-KEY");
        store.setUserLoggedIn(true);
        new CarXLibraryLocalStore(app).storeUserData(new CarXUser("Ravi Kumar", "KA01AB1234", "9000000001", "token", "DEMO-FLEET-KEY"));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return store;
    }

    // The seeded driver signs out in the settings (code 000000) and logs in again on the login screen, which connects CarX
    public static void signOutAndLogIn() {
        CarxSettings settings = Robolectric.buildActivity(CarxSettings.class).setup().get();
        settings.findViewById(R.id.signout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).setText("000000");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CarxLogin login = Robolectric.buildActivity(CarxLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.carxloginmobile)).setText("9000000001");
        ((EditText) login.findViewById(R.id.carxloginpassword)).setText("ravi1234");
        login.findViewById(R.id.carxloginsubmitbutton).performClick();
        waitUntil("the login", login::isFinishing);
    }

    // Does what is given with the phone offline, then brings the network back
    public static void offline(Runnable action) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        action.run();
        shadowOf(cm).setActiveNetworkInfo(online);
    }

    // Runs the main looper until the condition holds; fails after 15 seconds
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
