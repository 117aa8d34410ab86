package io.carx.app.carxsdk;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import carxserver.CarxServer;

import io.carx.app.TestSupport;
import io.carx.app.carxsdk.datamanagement.CarXLibraryDatabaseHelper;
import io.carx.app.carxsdk.datamanagement.CarXLibraryLocalStore;
import io.carx.app.carxsdk.helpers.CarXUser;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

// What the SDK's tests share: a fresh server and SDK database per test, the seeded driver, local broadcasts,
// counting rows, and the system's part in running the services the SDK starts (Robolectric only records
// startService/stopService)
public final class SdkTestSupport {
    private static final List<String> stopped = new ArrayList<>();

    private SdkTestSupport() {
    }

    // A fresh server stand-in on a new phone
    public static CarxServer start() throws Exception {
        stopped.clear();
        return TestSupport.startServer();
    }

    // The seeded driver, stored as CarX.connect stores him
    public static CarXLibraryLocalStore driver() {
        CarXLibraryLocalStore store = new CarXLibraryLocalStore(app());
        store.storeUserData(new CarXUser("Ravi Kumar", "KA01AB1234", "9000000001", "token", "DEMO-FLEET-KEY"));
        return store;
    }

    // The "message" extras of the local broadcasts of that action, as they arrive
    public static List<String> broadcasts(String action) {
        List<String> messages = new ArrayList<>();
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                messages.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter(action));
        return messages;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static CarXLibraryDatabaseHelper helper() {
        return CarXLibraryDatabaseHelper.getInstance(app());
    }

    public static SQLiteDatabase db() {
        return helper().getWritableDatabase();
    }

    public static int count(String table, String where) {
        try (Cursor cursor = db().rawQuery("select count(*) from " + table + " where " + where, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    // The intent that last started that service, or null
    public static Intent started(Class<?> service) {
        List<Intent> all = shadowOf(app()).getAllStartedServices();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).getComponent().getClassName().equals(service.getName())) {
                return all.get(i);
            }
        }
        return null;
    }

    // As the system does: creates the service last started of that class and hands it its intent
    public static <T extends Service> ServiceController<T> runStarted(Class<T> service) {
        Intent intent = started(service);
        assertNotNull(service.getSimpleName() + " was not started", intent);
        shadowOf(app()).clearStartedServices();
        return Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    // Whether the app has asked to stop that service
    public static boolean stopped(Class<?> service) {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
            stopped.add(intent.getComponent().getClassName());
        }
        return stopped.contains(service.getName());
    }
}
