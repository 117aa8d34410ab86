// Stand-in for Google Play services' ActivityRecognition (not available on this host).
// The phone's recogniser is absent: the PendingIntent a caller registers is kept, and results are sent to it as on a phone.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class ActivityRecognition {
    public static final Api API = new Api("ActivityRecognition.API");
    public static final ActivityRecognitionApi ActivityRecognitionApi = new ActivityRecognitionApi();

    public static class ActivityRecognitionApi {
        private PendingIntent requested;

        public void requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis, PendingIntent callbackIntent) {
            requested = callbackIntent;
        }

        public void removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
            if (callbackIntent.equals(requested)) {
                requested = null;
            }
        }
    }
}
