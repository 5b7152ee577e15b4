/*
 * Tests the screen that finishes registration once a new number's OTP is verified. register
 * performs the OTP steps through the app's own requests and starts RegistrationActivity with the
 * extras the OTP screen would pass. It then fills the email and both password fields and taps
 * sign-up. Each test checks where the app goes next.
 */
package com.talbedex.holdingtaxapps;

import android.content.Intent;

import com.talbedex.holdingtaxapps.Activity.CitizenActivity;
import com.talbedex.holdingtaxapps.Activity.RegistrationActivity;

import io.paperdb.Paper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering a new number after its OTP was verified.
 */
public class RegistrationTest extends WithBackend {

    private RegistrationActivity register(String mobile, String email, String password) throws Exception {
        String otp = verifiedOtp(mobile);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistrationActivity.class)
                .putExtra("Mobile", mobile).putExtra("OTP", otp).putExtra("Type", "New");
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
        type(registration, R.id.email, email);
        type(registration, R.id.new_password, password);
        type(registration, R.id.conf_new_password, password);
        click(registration.findViewById(R.id.btn_signup));
        return registration;
    }

    @Test
    public void registersLogsInAndStoresTheProfile() throws Exception {
        register("9000000021", "asha@Mail.Gov.example", "secret1");

        next(CitizenActivity.class);
        // The default of 0 makes a missing key fail the check.
        assertEquals(1, (int) Paper.book().read("LOGIN_STATUS", 0));
        assertEquals("9000000021", Paper.book().read("USER_MOBILE", "NULL"));
        assertEquals("asha@Mail.Gov.example", Paper.book().read("USER_EMAIL", "NULL"));
    }

    @Test
    public void emailOfAnotherProfileIsRefused() throws Exception {
        // The first profile takes this email, and register then offers the same address for
        // another number.
        signUp("9000000022", "asha@mail.example", "secret1");

        RegistrationActivity registration = register("9000000023", "asha@mail.example", "secret2");

        assertEquals("Error / Email_Already_Exist", text(dialog()));
        // After the refusal no activity is started, so the user stays on registration.
        assertEquals(null, shadowOf(registration).getNextStartedActivity());
    }
}
