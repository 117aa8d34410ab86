/*
 * Logs one Firebase Analytics screen_view event per setAnalytics call, carrying the screen name
 * given to the constructor; building the object sends nothing.
 */
package io.carx.app.carx.helpers;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

// Reports a screen view
public class Analytics {
    Application application;
    String screen;
    Context context;

    public Analytics(Application application, String screen, Context context) {
        this.application = application;
        this.screen = screen;
        this.context = context;
    }

    public void setAnalytics() {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screen);
        // getInstance hands back the app-wide analytics object, so each call logs to the same
        // instance.
        FirebaseAnalytics.getInstance(context).logEvent("screen_view", bundle);
    }
}
