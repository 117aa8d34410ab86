/*
 * Tests the reward and redeem screens against a local server. Each test logs a driver in by
 * writing the logged-in flag and a user record straight into the local store, so the mobile number
 * picks that driver's credits from the server's data. openRewards opens the reward screen and
 * waits for it to fetch the credits and start the redeem screen. It then builds the redeem screen
 * from that same intent, so the redeem screen sees the credits that were handed on. Tests then tap
 * a payout option and check the toast, the next screen and the recorded redeem request.
 */
package io.carx.app.carx.support;

import static io.carx.app.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import carxserver.CarxServer;

import io.carx.app.TestSupport;
import io.carx.app.carx.R;
import io.carx.app.carx.activities.CarxRedeem;
import io.carx.app.carx.activities.CarxReward;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.helpers.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SupportRewardTest {
    private CarxServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    private void login(String mobile) {
        UserLocalStore store = new UserLocalStore(RuntimeEnvironment.getApplication());
        // Both the flag and the user record are written, and the mobile is the only field the
        // tests vary.
        store.setUserLoggedIn(true);
        store.storeUserData(new User(1, "Driver", "", mobile, ""));
    }

    // the reward screen fetches the credits and hands them on to the redeem screen
    private CarxRedeem openRewards() {
        CarxReward reward = Robolectric.buildActivity(CarxReward.class).setup().get();
        // The reward screen starts the redeem screen itself once the credits arrive; peek leaves
        // that intent for the next line to take.
        waitUntil("the credits", () -> shadowOf(reward).peekNextStartedActivity() != null);
        Intent next = shadowOf(reward).getNextStartedActivity();
        assertEquals(CarxRedeem.class.getName(), next.getComponent().getClassName());
        // Building from the intent carries its extras, the credits among them, into the redeem
        // screen.
        return Robolectric.buildActivity(CarxRedeem.class, next).setup().get();
    }

    private String text(CarxRedeem redeem, int id) {
        return ((TextView) redeem.findViewById(id)).getText().toString();
    }

    @Test
    public void creditsAreShownAndRedeemedThroughPaytm() {
        login("9000000001");
        CarxRedeem redeem = openRewards();
        assertEquals("170", text(redeem, R.id.availablecredits));
        // Available and lifetime credits differ: 170 of 270 remain.
        assertEquals("Total Credits Earned: 270", text(redeem, R.id.lifetimecredit));

        redeem.findViewById(R.id.paytm).performClick();
        waitUntil("the redeem reply", () -> shadowOf(redeem).peekNextStartedActivity() != null);
        assertEquals("Your redeem request will be processed in 48 hours", ShadowToast.getTextOfLatestToast());
        assertEquals(CarxReward.class.getName(), shadowOf(redeem).getNextStartedActivity().getComponent().getClassName());
        // The whole available balance is requested, with the provider named last in the body.
        assertTrue(server.sent("/mobile/redeem").get(0).endsWith("&credit=170&provider=paytm"));

        CarxRedeem after = openRewards();
        // After the redeem the available balance is 0, while the lifetime total stays at 270.
        assertEquals("0", text(after, R.id.availablecredits));
        assertEquals("Total Credits Earned: 270", text(after, R.id.lifetimecredit));
    }

    @Test
    public void tooFewCreditsAreNotRedeemed() {
        login("9000000002");
        CarxRedeem redeem = openRewards();
        assertEquals("60", text(redeem, R.id.availablecredits));
        // 60 credits are below the redeem screen's minimum, so the tap is refused on the spot: a
        // toast, no request and no next screen.
        redeem.findViewById(R.id.zeta).performClick();
        assertEquals("Redeem Amount is less than minimum", ShadowToast.getTextOfLatestToast());
        assertTrue(server.sent("/mobile/redeem").isEmpty());
        assertNull(shadowOf(redeem).getNextStartedActivity());
    }

    // the reward screen's redeem button, tapped before the credits came, hands on none: nothing is redeemed
    @Test
    public void redeemTappedBeforeTheCreditsCameRedeemsNothing() {
        login("9000000001");
        // With the server stopped first the credits never arrive, so the button hands on the
        // redeem screen with none.
        TestSupport.stopServer();
        CarxReward reward = Robolectric.buildActivity(CarxReward.class).setup().get();
        reward.findViewById(R.id.redeembutton).performClick();
        // The redeem screen is built from the intent the button started.
        CarxRedeem redeem = Robolectric.buildActivity(CarxRedeem.class, shadowOf(reward).getNextStartedActivity()).setup().get();
        redeem.findViewById(R.id.paytm).performClick();
        // With no credits handed on, the amount counts as below the minimum.
        assertEquals("Redeem Amount is less than minimum", ShadowToast.getTextOfLatestToast());
    }

    // a redeem request that didn't reach the server is not told as taken
    @Test
    public void aRedeemThatFailedIsNotToldAsTaken() {
        login("9000000001");
        CarxRedeem redeem = openRewards();
        // The server is stopped only after the credits came, so only the redeem request fails.
        TestSupport.stopServer();
        redeem.findViewById(R.id.paytm).performClick();
        // The test waits for any toast, because the failure is reported asynchronously.
        waitUntil("the reply", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Unable to send the redeem request. Please try again", ShadowToast.getTextOfLatestToast());
        // Unlike a successful redeem, a failure starts no next screen.
        assertNull(shadowOf(redeem).getNextStartedActivity());
    }
}
