/*
 * Checks driver sign-in from the login screen. A verified driver reaches the home screen with the
 * account, car, organisation and own sub-user stored. Bad input is stopped before any request, and
 * server refusals restart the login screen with a toast. An unverified driver passes an OTP
 * confirmation first, and a trainer logs in with mobile, organisation email and an OTP. Each test
 * reads the outcome through one UserLocalStore on the application context and moves between
 * screens with AccountFlow's next.
 */
package io.carx.app.carx.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import io.carx.app.carx.R;
import io.carx.app.carx.activities.CarxHome;
import io.carx.app.carx.activityregistration.CarxEngineerOTP;
import io.carx.app.carx.activityregistration.CarxForgotOTPConfirmation;
import io.carx.app.carx.activityregistration.CarxLogin;
import io.carx.app.carx.activityregistration.CarxValidationOtp;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.helpers.Subuser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DriverLoginTest extends AccountFlow {
    /**
     * One store on the application context for the whole test, independent of which screen is
     * open.
     */
    private final UserLocalStore store = new UserLocalStore(RuntimeEnvironment.getApplication());

    /**
     * Returns the same screen so a call can be passed straight to next; it does not wait for any
     * reply.
     */
    private CarxLogin login(CarxLogin screen, String mobile, String password) {
        type(screen, R.id.carxloginmobile, mobile);
        type(screen, R.id.carxloginpassword, password);
        click(screen, R.id.carxloginsubmitbutton);
        return screen;
    }

    @Test
    public void verifiedDriverLandsOnHomeWithHisAccount() {
        // next waits until CarxHome has been started, so the stored values below are read only
        // after that.
        next(login(start(), "9000000001", "ravi1234"), CarxHome.class);
        assertTrue(store.getUserLoggedIn());
        assertEquals("Ravi Kumar", store.getLoggedInUser().name);
        assertEquals("9000000001", store.getLoggedInUser().mobile);
        assertEquals("KA01AB1234", store.getStoreCarData().car);
        assertEquals("Swift", store.getStoreCarData().model);
        assertEquals("CarX Demo Fleet", store.getOrganizationData().org_name);
        assertEquals("DEMO-FLEET-KEY", store.getOrganizationData().org_key);
        Subuser self = store.getStoredSubuser();
        // The driver's own sub-user is expected with key 0, the account's name and mobile, and the
        // email in its slot field.
        assertEquals(0, self.key);
        assertEquals("Ravi Kumar", self.name);
        assertEquals("9000000001", self.mobile);
        assertEquals("ravi@carx-demo.example", self.slot);
    }

    @Test
    public void wrongInputIsRefusedOnTheScreenAndAWrongPasswordByTheServer() {
        // Nine digits are refused with a toast before any request is sent.
        CarxLogin screen = login(start(), "900000001", "ravi1234");
        assertEquals("Enter Valid 10 digit mobile", toast());
        login(screen, "9000000001", "rav");
        assertEquals("Enter Valid Password", toast());
        // No request reached the login path, so both refusals happened on the screen itself.
        assertTrue(server.sent("/users/login").isEmpty());

        // A refusal from the server restarts the login screen, so the restarted instance replaces
        // `screen`.
        screen = next(login(screen, "9000000001", "ravi4321"), CarxLogin.class);
        assertEquals("Wrong password", toast());
        // An unregistered mobile takes the same restart path with its own message, and nothing is
        // marked as logged in.
        next(login(screen, "9000000077", "ravi1234"), CarxLogin.class);
        assertEquals("Mobile number is not registered", toast());
        assertFalse(store.getUserLoggedIn());
    }

    @Test
    public void unverifiedDriverConfirmsTheOtpThenLogsIn() {
        CarxLogin screen = start();
        // The validation OTP screen is left (back) rather than used, while the mobile it was given
        // stays stored under "mobile".
        leave(next(login(screen, "9000000009", "anita1234"), CarxValidationOtp.class));
        assertFalse(store.getUserLoggedIn());
        assertEquals("9000000009", store.getStringData("mobile"));

        // the OTP confirmation screen started with the driver's mobile
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarxForgotOTPConfirmation.class).putExtra("mobile", "9000000009");
        // The confirmation screen is opened directly with the mobile extra instead of being
        // reached through another screen.
        CarxForgotOTPConfirmation confirmation = open(CarxForgotOTPConfirmation.class, intent);
        assertEquals("OTP CONFIRMATION", confirmation.getSupportActionBar().getTitle());
        confirmation = refuseWrongOtp(confirmation, R.id.carxconfirmotp, "9000000009");
        // Here the right OTP arrives through the SMS broadcast instead of being typed, and
        // confirming it returns to the login screen.
        deliverSms("9000000009");
        screen = next(confirmation, CarxLogin.class);

        next(login(screen, "9000000009", "anita1234"), CarxHome.class);
        assertTrue(store.getUserLoggedIn());
        assertEquals("Anita Shah", store.getLoggedInUser().name);
    }

    @Test
    public void trainerLogsInWithTheOtp() {
        CarxLogin screen = start();
        // The trainer fields are typed on the same screen right after the link is clicked; no new
        // screen is expected there.
        click(screen, R.id.engineerlink);
        type(screen, R.id.engineermobile, "9100000001");
        type(screen, R.id.orgEmail, "ops@besto.example");
        click(screen, R.id.engineerloginbutton);
        // A non-matching organisation email restarts the login, so the link is clicked again on
        // the new instance.
        screen = next(screen, CarxLogin.class);
        assertEquals("No such trainer in this organisation", toast());

        click(screen, R.id.engineerlink);
        type(screen, R.id.engineermobile, "9100000001");
        type(screen, R.id.orgEmail, "school@maruti-driving.example");
        click(screen, R.id.engineerloginbutton);
        CarxEngineerOTP otp = next(screen, CarxEngineerOTP.class);
        // The trainer's name and organisation are stored before the OTP is entered.
        assertEquals("Arjun Mehta", store.getEngineerName());
        assertEquals("Maruti Driving", store.getOrganizationData().org_name);

        otp = refuseWrongOtp(otp, R.id.carxbutton, "9100000001");
        // The trainer flag stays unset after a wrong OTP and is set only once the right one leads
        // home.
        assertFalse(store.isEngineer());
        next(enterOtp(otp, R.id.carxbutton, "9100000001"), CarxHome.class);
        assertTrue(store.isEngineer());
    }
}
