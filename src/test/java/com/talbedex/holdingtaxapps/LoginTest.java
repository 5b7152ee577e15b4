/*
 * Walks the login screen from the mobile check to its outcomes. An unknown or unverified number
 * starts the OTP screen with type "New". A registered one swaps the phone-check form for the
 * password form. Forgot password runs the OTP and reset screens. checkMobile builds a fresh
 * LoginActivity, types the number, clicks continue and returns the activity so a test can keep
 * driving it.
 */
package com.talbedex.holdingtaxapps;

import android.view.View;

import com.talbedex.holdingtaxapps.Activity.CitizenActivity;
import com.talbedex.holdingtaxapps.Activity.LoginActivity;
import com.talbedex.holdingtaxapps.Activity.OTPActivity;
import com.talbedex.holdingtaxapps.Activity.RegistrationActivity;

import io.paperdb.Paper;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/**
 * The mobile check, the password login and forgot password.
 */
public class LoginTest extends WithBackend {

    private LoginActivity checkMobile(String mobile) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.mobile, mobile);
        click(login.findViewById(R.id.btn_continue));
        return login;
    }

    @Test
    public void newNumberGoesToOtpScreenAsNew() {
        checkMobile("9000000001");

        OTPActivity otp = next(OTPActivity.class);
        assertEquals("New", otp.getIntent().getStringExtra("Type"));
        assertEquals("9000000001", otp.getIntent().getStringExtra("Mobile"));
    }

    @Test
    public void unverifiedNumberGoesToOtpScreenAgain() {
        checkMobile("9000000001");
        next(OTPActivity.class);

        // A second check of the same number before registration still gets type "New", so a number
        // whose code was sent but never used counts as new.
        checkMobile("9000000001");
        assertEquals("New", next(OTPActivity.class).getIntent().getStringExtra("Type"));
    }

    @Test
    public void existingProfileLogsInWithItsPassword() throws Exception {
        signUp("9000000002", "", "secret1");
        LoginActivity login = checkMobile("9000000002");
        // The mobile check answers later, so the password form is awaited before typing; the
        // phone-check form must then be gone.
        waitFor("the password panel", () -> login.findViewById(R.id.login_form).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, login.findViewById(R.id.phone_check_form).getVisibility());

        type(login, R.id.password, "secret1");
        click(login.findViewById(R.id.btn_signin));

        next(CitizenActivity.class);
        assertEquals(1, (int) Paper.book().read("LOGIN_STATUS", 0));
        assertEquals("9000000002", Paper.book().read("USER_MOBILE", "NULL"));
        // An empty email at sign-up comes back stored as the text "null", which differs from
        // Paper's "NULL" default for a missing key.
        assertEquals("null", Paper.book().read("USER_EMAIL", "NULL"));
    }

    @Test
    public void wrongPasswordShowsTheError() throws Exception {
        signUp("9000000002", "", "secret1");
        LoginActivity login = checkMobile("9000000002");
        waitFor("the password panel", () -> login.findViewById(R.id.login_form).getVisibility() == View.VISIBLE);

        type(login, R.id.password, "secret2");
        click(login.findViewById(R.id.btn_signin));

        // A failed sign-in never sets LOGIN_STATUS, so the default 0 is read back.
        assertEquals("Error / The password is incorrect.", text(dialog()));
        assertEquals(0, (int) Paper.book().read("LOGIN_STATUS", 0));
    }

    @Test
    public void forgotPasswordSendsACodeAndResetsThePassword() throws Exception {
        signUp("9000000003", "", "secret1");
        LoginActivity login = checkMobile("9000000003");
        waitFor("the password panel", () -> login.findViewById(R.id.login_form).getVisibility() == View.VISIBLE);
        click(login.findViewById(R.id.fogotPassword));

        OTPActivity otp = next(OTPActivity.class);
        assertEquals("F", otp.getIntent().getStringExtra("Type"));
        // The code comes from the backend's record of the last OTP sent to this number.
        enterPin(otp, backend.lastOtp("9000000003"));

        RegistrationActivity reset = next(RegistrationActivity.class);
        // In reset mode, type "F", the registration screen hides the email field and takes only
        // the new password.
        assertEquals(View.GONE, reset.findViewById(R.id.email).getVisibility());
        type(reset, R.id.new_password, "newsecret");
        type(reset, R.id.conf_new_password, "newsecret");
        click(reset.findViewById(R.id.btn_signup));

        next(CitizenActivity.class);
        // Clearing all Paper storage logs the user out locally, so the following logIn must
        // succeed with the new password alone.
        Paper.book().destroy();
        logIn("9000000003", "newsecret");
    }
}
