/*
 * Tests the OTP screen for a number the backend has just sent a code to. The setup calls the
 * mobile-existence check directly through the Retrofit service so that a code is issued, then
 * builds OTPActivity with that mobile and type "New". The right code must forward the mobile, code
 * and type to registration, and a wrong code must show an error and start nothing. Resend, Up for
 * a change-mobile code and Back each have their own checked outcome.
 */
package com.talbedex.holdingtaxapps;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.ImageButton;

import com.talbedex.holdingtaxapps.Activity.CitizenActivity;
import com.talbedex.holdingtaxapps.Activity.LoginActivity;
import com.talbedex.holdingtaxapps.Activity.OTPActivity;
import com.talbedex.holdingtaxapps.Activity.RegistrationActivity;
import com.talbedex.holdingtaxapps.FormBody.CitizenMobileCheck;
import com.talbedex.holdingtaxapps.retrofit.RestManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The OTP screen of a new number.
 */
public class OtpTest extends WithBackend {

    private static final String MOBILE = "9000000011";
    private OTPActivity otp;

    @Before
    public void codeSentToANewNumber() throws Exception {
        // The synchronous execute call makes the code exist before the screen starts, so
        // backend.lastOtp can return it in each test.
        RestManager.getInstance().getService().checkUserExistenceOnServer(new CitizenMobileCheck(MOBILE)).execute();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OTPActivity.class)
                .putExtra("Mobile", MOBILE).putExtra("Type", "New");
        otp = Robolectric.buildActivity(OTPActivity.class, intent).setup().get();
    }

    @Test
    public void rightPinOpensRegistration() {
        String pin = backend.lastOtp(MOBILE);
        enterPin(otp, pin);

        RegistrationActivity registration = next(RegistrationActivity.class);
        assertEquals(MOBILE, registration.getIntent().getStringExtra("Mobile"));
        assertEquals(pin, registration.getIntent().getStringExtra("OTP"));
        assertEquals("New", registration.getIntent().getStringExtra("Type"));
    }

    @Test
    public void wrongPinSaysInvalidOtp() {
        // The wrong pin is chosen to differ from the real one: "0000", unless that is the actual
        // code, in which case "1111".
        enterPin(otp, backend.lastOtp(MOBILE).equals("0000") ? "1111" : "0000");

        assertTrue(text(dialog()).startsWith("Invalid OTP / Invalid OTP Code."));
        // getNextStartedActivity returning null shows that the wrong code did not move on.
        assertEquals(null, shadowOf(otp).getNextStartedActivity());
    }

    @Test
    public void resendSendsANewCode() {
        click(otp.findViewById(R.id.resend_code));

        assertEquals("Done / A new code has been sent to your mobile number.", text(dialog()));
    }

    @Test
    public void upFromAChangeMobileCodeReturnsToCitizen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OTPActivity.class)
                .putExtra("Mobile", "9000000012").putExtra("Type", "ChangeMobile");
        OTPActivity changeMobile = Robolectric.buildActivity(OTPActivity.class, intent).setup().get();
        // The Up arrow is an ImageButton child of the toolbar with no id to look it up by, so the
        // loop clicks each ImageButton among the children.
        Toolbar toolbar = changeMobile.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                click(toolbar.getChildAt(i));
            }
        }

        // With type "ChangeMobile", Up leads to the citizen screen and finishes the OTP screen.
        next(CitizenActivity.class);
        assertTrue(changeMobile.isFinishing());
    }

    @Test
    public void backReturnsToLogin() {
        otp.onBackPressed();

        next(LoginActivity.class);
        assertTrue(otp.isFinishing());
    }
}
