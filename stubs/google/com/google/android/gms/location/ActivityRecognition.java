// Stand-in for Google Play services' ActivityRecognition (not available on this host).
// The phone's recogniser is absent: the PendingIntent a caller registers is kept, and the host (here a test)
// sends results to it with sendResult, in the Intent extra a phone uses.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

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

        // The recogniser's side: sends a result to the PendingIntent requested; false if none is
        public boolean sendResult(Context context, ActivityRecognitionResult result) throws PendingIntent.CanceledException {
            if (requested == null) {
                return false;
            }
            requested.send(context, 0, new Intent().putExtra(ActivityRecognitionResult.EXTRA_ACTIVITY_RESULT, result));
            return true;
        }
    }
}
