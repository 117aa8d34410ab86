package io.carx.app.carx.accounts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import carxserver.CarxServer;

import io.carx.app.TestSupport;
import io.carx.app.carx.R;
import io.carx.app.carx.activities.CarxHome;
import io.carx.app.carx.activityregistration.CarxLogin;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

// Drives the account screens as the app joins them, against a fresh server stand-in
abstract class AccountFlow {
    CarxServer server;
    private final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
        // the user allows what the app asks for: location (CarxHome) and receiving the OTP SMS (CarxRegister)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECEIVE_SMS);
    }

    @After
    public void stopServer() {
        TestSupport.stopServer();
    }

    <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.put(controller.get(), controller);
        return controller.get();
    }

    // the app's start: the launcher sends whoever is not logged in to the login
    CarxLogin start() {
        return next(open(CarxHome.class, null), CarxLogin.class);
    }

    // waits for the screen `from` starts, leaves `from` (as the system would) and opens the new one
    <T extends Activity> T next(Activity from, Class<T> screen) {
        TestSupport.waitUntil(screen.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(intent.toString(), new ComponentName(RuntimeEnvironment.getApplication(), screen), intent.getComponent());
        ActivityController<? extends Activity> left = screens.remove(from);
        left.pause().stop();
        if (from.isFinishing()) {
            left.destroy();
        }
        return open(screen, intent);
    }

    <T extends Activity> T follow(Activity from, int id, Class<T> screen) {
        click(from, id);
        return next(from, screen);
    }

    // the user leaves the screen (back)
    void leave(Activity screen) {
        screens.remove(screen).pause().stop().destroy();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        TestSupport.waitUntil("click", () -> true);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    String otp(String mobile) {
        return server.lastSms(mobile).substring(12);
    }

    // an OTP that is not the one sent is refused: the screen says so and starts itself again
    @SuppressWarnings("unchecked")
    <T extends Activity> T refuseWrongOtp(T screen, int button, String mobile) {
        String otp = otp(mobile);
        type(screen, R.id.carxotp, (otp.charAt(0) == '9' ? "0" : String.valueOf((char) (otp.charAt(0) + 1))) + otp.substring(1));
        click(screen, button);
        T again = next(screen, (Class<T>) screen.getClass());
        assertEquals("Wrong OTP", toast());
        return again;
    }

    // the user types the OTP the SMS brought and confirms
    <T extends Activity> T enterOtp(T screen, int button, String mobile) {
        type(screen, R.id.carxotp, otp(mobile));
        click(screen, button);
        return screen;
    }

    // the OTP SMS arrives: IncomingSms passes its text on as an "otp-event"
    void deliverSms(String mobile) {
        Intent sms = new Intent("otp-event").putExtra("message", server.lastSms(mobile));
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(sms);
        TestSupport.waitUntil("otp-event", () -> true);
    }
}
