/*
 * Resets a driver's password: the forgot screen takes the mobile and the new password, an OTP
 * confirms the change, and the login screen then refuses the old password and accepts the new one.
 * The login helper fixes the mobile, so the whole test concerns one seeded account.
 */
package io.carx.app.carx.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.carx.app.carx.R;
import io.carx.app.carx.activities.CarxHome;
import io.carx.app.carx.activityregistration.CarxForgot;
import io.carx.app.carx.activityregistration.CarxLogin;
import io.carx.app.carx.activityregistration.CarxResetOtp;
import io.carx.app.carx.datamanagement.UserLocalStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest extends AccountFlow {

    /**
     * Only the password varies; the screen is returned so the call can be passed to next.
     */
    private CarxLogin login(CarxLogin screen, String password) {
        type(screen, R.id.carxloginmobile, "9000000002");
        type(screen, R.id.carxloginpassword, password);
        click(screen, R.id.carxloginsubmitbutton);
        return screen;
    }

    @Test
    public void newPasswordLogsInAndTheOldOneNoLonger() {
        CarxForgot forgot = follow(start(), R.id.carxloginforgot, CarxForgot.class);
        // A nine-digit mobile is refused with a toast; the typed password stays for the retry, so
        // only the mobile is typed again.
        type(forgot, R.id.carxloginmobile, "900000002");
        type(forgot, R.id.carxloginpassword, "suresh99");
        click(forgot, R.id.carxloginsubmitbutton);
        assertEquals("Enter Valid 10 digit mobile", toast());
        type(forgot, R.id.carxloginmobile, "9000000002");
        click(forgot, R.id.carxloginsubmitbutton);
        CarxResetOtp otp = next(forgot, CarxResetOtp.class);

        otp = refuseWrongOtp(otp, R.id.carxbutton, "9000000002");
        // After the right OTP the app returns to the login screen with a toast rather than logging
        // in.
        CarxLogin screen = next(enterOtp(otp, R.id.carxbutton, "9000000002"), CarxLogin.class);
        assertEquals("Your password is reset, please login", toast());

        // The old password now fails, and the failure restarts the login screen.
        screen = next(login(screen, "besto1234"), CarxLogin.class);
        assertEquals("Wrong password", toast());
        next(login(screen, "suresh99"), CarxHome.class);
        assertTrue(new UserLocalStore(RuntimeEnvironment.getApplication()).getUserLoggedIn());
    }
}
