/*
 * Starts and stops a recorded journey, keeping its state in CarXLibraryLocalStore and a journey
 * row in the SDK database. startJourney numbers the journey, saves its flags and start time, adds
 * the row, then starts GPS tracking and, in high-performance mode, detection. stopJourney stops
 * both services, clears the flags and asks CarXSendJsonData to send the journey. The stored
 * journey status makes a repeated call do nothing.
 */
package io.carx.app.carxsdk.helpers;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import io.carx.app.carxsdk.datamanagement.CarXLibraryDatabaseHelper;
import io.carx.app.carxsdk.datamanagement.CarXLibraryLocalStore;
import io.carx.app.carxsdk.services.CarXSendJsonData;
import io.carx.app.carxsdk.services.CarxDetection;
import io.carx.app.carxsdk.services.CarxGpsTracking;

public class CarXJourney {

    private Context context;
    private CarXLibraryLocalStore userLocalStore;
    private CarXLibraryDatabaseHelper userDbHelper;
    private SQLiteDatabase sqLiteDatabase;

    public CarXJourney(Context context) {
        this.context = context;
        userLocalStore = new CarXLibraryLocalStore(context);
        userDbHelper = CarXLibraryDatabaseHelper.getInstance(context);
        sqLiteDatabase = userDbHelper.getWritableDatabase();
    }

    public void startJourney() {
        // Already running: returning here keeps the current journey's id and row.
        if (userLocalStore.getJourneyStatus()) {
            return;
        }
        // Start time in whole seconds, e.g. 12345678 ms becomes 12345.
        long now = System.currentTimeMillis() / 1000;
        // Ids count up from the stored one: stored 4 gives journey 5, saved before the row is
        // added.
        int journeyId = userLocalStore.getJourneyId() + 1;
        userLocalStore.saveJourneyId(journeyId);
        userLocalStore.setJourneyStatus(true);
        userLocalStore.setJourneyWait(false);
        userLocalStore.saveJourneyStartTime(now);
        // The row gets the subuser key, the new id, five zero values and the start time.
        userDbHelper.addJourney(userLocalStore.getSubuserkey(), journeyId, 0, 0, 0, 0, 0, now, sqLiteDatabase);

        context.startService(serviceIntent(CarxGpsTracking.class, "io.carx.alertdialog.action.startforeground"));
        if (userLocalStore.getHighPerformance()) {
            context.startService(serviceIntent(CarxDetection.class, "io.carx.alertdialog.action.startforeground"));
        }
    }

    public void stopJourney() {
        if (!userLocalStore.getJourneyStatus()) {
            return;
        }
        context.stopService(serviceIntent(CarxGpsTracking.class, "io.carx.alertdialog.action.stopforeground"));
        // Detection is stopped even when high-performance mode never started it; stopping a
        // service that isn't running does nothing.
        context.stopService(serviceIntent(CarxDetection.class, "io.carx.alertdialog.action.stopforeground"));
        userLocalStore.setJourneyStatus(false);
        userLocalStore.setJourneyWait(false);

        // send the finished journey for analysis
        Intent send = serviceIntent(CarXSendJsonData.class, "io.carx.alertdialog.action.startforeground");
        // Read back from the store, where startJourney saved this journey's id.
        send.putExtra("journey_id", userLocalStore.getJourneyId());
        context.startService(send);
    }

    private Intent serviceIntent(Class<?> service, String action) {
        Intent intent = new Intent(context, service);
        intent.setAction(action);
        return intent;
    }
}
