package io.carx.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import carxserver.CarxServer;

import io.carx.app.carx.datamanagement.DatabaseHelper;
import io.carx.app.carxsdk.datamanagement.CarXLibraryDatabaseHelper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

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
