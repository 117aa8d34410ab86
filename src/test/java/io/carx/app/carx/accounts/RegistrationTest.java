/*
 * Registers a new driver. The path runs through the form and an OTP screen with wrong-OTP, resend
 * and resubmit branches, then the car form and the organisation key, and ends on the home screen.
 * Results are checked both in local storage and in the server's records, where users are keyed by
 * mobile and each SMS is an array whose first element is the mobile. confirmAndAddCar holds the
 * shared middle part, so both tests take the same path once the OTP is confirmed.
 */
package io.carx.app.carx.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.carx.app.carx.R;
import io.carx.app.carx.activities.CarxHome;
import io.carx.app.carx.activityregistration.CarxOrg;
import io.carx.app.carx.activityregistration.CarxPickCar;
import io.carx.app.carx.activityregistration.CarxRegister;
import io.carx.app.carx.activityregistration.CarxValidationOtp;
import io.carx.app.carx.datamanagement.UserLocalStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest extends AccountFlow {
    /**
     * One store on the application context for the whole test, read whichever screen is open.
     */
    private final UserLocalStore store = new UserLocalStore(RuntimeEnvironment.getApplication());

    /**
     * Only name and mobile vary; the screen is returned so the call can be passed to next.
     */
    private CarxRegister register(CarxRegister screen, String name, String mobile) {
        type(screen, R.id.carxregistername, name);
        type(screen, R.id.carxregisteremail, "neha@example.com");
        type(screen, R.id.carxregistermobile, mobile);
        type(screen, R.id.carxregisterpassword, "neha1234");
        click(screen, R.id.carxregistersubmitbutton);
        return screen;
    }

    // the OTP arrives by SMS and confirms itself, then the car is added
    private CarxOrg confirmAndAddCar(CarxValidationOtp otp, String mobile) {
        // The SMS broadcast confirms the OTP without any typing, and the car screen follows.
        deliverSms(mobile);
        CarxPickCar pickCar = next(otp, CarxPickCar.class);
        type(pickCar, R.id.carxpickcarname, "KA09ZZ4321");
        type(pickCar, R.id.carxpickcarmanufacturer, "Hyundai");
        type(pickCar, R.id.carxpickcarmodel, "i20");
        type(pickCar, R.id.carxpickcarfuel, "Petrol");
        click(pickCar, R.id.carxpickcarsubmitbutton);
        return next(pickCar, CarxOrg.class);
    }

    @Test
    public void newDriverRegistersConfirmsAddsHisCarAndJoinsAnOrganisation() throws Exception {
        CarxRegister screen = follow(start(), R.id.carxloginregister, CarxRegister.class);
        // Nine digits are refused by the register screen with its own message, which differs from
        // the login screen's.
        register(screen, "Neha Verma", "900000010");
        assertEquals("Enter Valid Mobile", toast());
        CarxValidationOtp otp = next(register(screen, "Neha Verma", "9000000010"), CarxValidationOtp.class);
        // The typed name is stored as the sub-user before the OTP is confirmed.
        assertEquals("Neha Verma", store.getStoredSubuser().name);

        otp = refuseWrongOtp(otp, R.id.carxbutton, "9000000010");
        // Resend restarts the OTP screen; by then the server has sent two SMS to this mobile.
        otp = follow(otp, R.id.carxresend, CarxValidationOtp.class);
        assertEquals(2, server.sms.stream().filter(sms -> sms[0].equals("9000000010")).count());

        CarxOrg org = confirmAndAddCar(otp, "9000000010");
        assertEquals("KA09ZZ4321", store.getStoreCarData().car);
        // The driver already counts as logged in once the car is added, before an organisation is
        // chosen.
        assertTrue(store.getUserLoggedIn());
        type(org, R.id.carxorgkey, "NO-SUCH-KEY");
        click(org, R.id.carxorgsubmitbutton);
        // An unknown key restarts the organisation screen with a toast.
        org = next(org, CarxOrg.class);
        assertEquals("Invalid organisation key", toast());
        type(org, R.id.carxorgkey, "BESTO-KEY");
        click(org, R.id.carxorgsubmitbutton);
        next(org, CarxHome.class);
        assertEquals("Besto Logistics", store.getOrganizationData().org_name);
        assertEquals("BESTO-KEY", store.getOrganizationData().org_key);

        JSONObject user = server.users.get("9000000010");
        // The server record is checked directly: verification state "2", the joined key, and the
        // car id the app stored.
        assertEquals("2", user.getString("is_verified"));
        assertEquals("BESTO-KEY", user.getString("org_key"));
        assertEquals(store.getStoreCarData().car_id, user.getJSONObject("car").getString("car_id"));
    }

    @Test
    public void resubmitStartsTheRegistrationOverAndTheOrganisationCanBeSkipped() throws Exception {
        CarxRegister screen = follow(start(), R.id.carxloginregister, CarxRegister.class);
        CarxValidationOtp otp = next(register(screen, "Neha Verma", "9000000011"), CarxValidationOtp.class);
        // Resubmit goes back to the form, and the pending user is gone from the server, so the
        // next registration uses another mobile.
        screen = follow(otp, R.id.carxresubmit, CarxRegister.class);
        assertFalse(server.users.containsKey("9000000011"));

        otp = next(register(screen, "Neha Verma", "9000000012"), CarxValidationOtp.class);
        CarxOrg org = confirmAndAddCar(otp, "9000000012");
        // Skipping the organisation still reaches home logged in, with an empty org_key on the
        // server.
        click(org, R.id.skiporgconnect);
        next(org, CarxHome.class);
        assertTrue(store.getUserLoggedIn());
        assertEquals("", server.users.get("9000000012").getString("org_key"));
    }
}
