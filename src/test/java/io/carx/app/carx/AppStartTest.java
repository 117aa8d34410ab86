package io.carx.app.carx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import io.carx.app.TestSupport;
import io.carx.app.carx.activities.CarxHome;
import io.carx.app.carx.activityregistration.CarxLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    @Test
    public void nobodyLoggedInIsSentToLogin() {
        CarxHome home = Robolectric.buildActivity(CarxHome.class).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CarxLogin.class.getName(), next.getComponent().getClassName());
    }
}
