/*
 * Runs as a started, unbound service that registers for activity-recognition updates through
 * Google Play services. onCreate connects the GoogleApiClient, onConnected asks for updates to be
 * delivered to ActivityRecognizedService through a PendingIntent, and onDestroy undoes both. A
 * flag in CarXLibraryLocalStore is set on creation and cleared on destruction, marking while the
 * service exists.
 */
package io.carx.app.carxsdk.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;

import io.carx.app.carxsdk.datamanagement.CarXLibraryLocalStore;

// Keeps activity recognition running, so that ActivityRecognizedService starts and stops journeys
public class CarxService extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    CarXLibraryLocalStore userLocalStore;
    GoogleApiClient mGoogleApiClient;
    PendingIntent pendingIntent;

    @Override
    public void onCreate() {
        super.onCreate();
        userLocalStore = new CarXLibraryLocalStore(this);
        userLocalStore.setActiveCarxService(true);
        pendingIntent = PendingIntent.getService(this, 0, new Intent(this, ActivityRecognizedService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(ActivityRecognition.API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed, which runs
        // onCreate again and registers afresh.
        return START_STICKY;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Asks for an update about every 3000 ms, each delivered through the single PendingIntent
        // built in onCreate.
        ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(mGoogleApiClient, 3000, pendingIntent);
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnecting leads back to onConnected, which requests the updates again.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onDestroy() {
        // Updates can only be removed through a connected client; passing the same PendingIntent
        // removes the registration made in onConnected.
        if (mGoogleApiClient.isConnected()) {
            ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(mGoogleApiClient, pendingIntent);
        }
        mGoogleApiClient.disconnect();
        userLocalStore.setActiveCarxService(false);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, never bind to it.
        return null;
    }
}
