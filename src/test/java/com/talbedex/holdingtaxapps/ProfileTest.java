/*
 * Tests the profile screen of a logged-in citizen. The setup signs up and logs in 9000000041 with
 * password secret1, builds CitizenActivity, runs the drawer's profile item and waits for the
 * profile views. Each edit opens a dialog, and submit fills one field of it and taps its submit
 * button. The tests then check what Paper stores, what the screen shows, or the alert the app
 * raises.
 */
package com.talbedex.holdingtaxapps;

import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.talbedex.holdingtaxapps.Activity.CitizenActivity;
import com.talbedex.holdingtaxapps.Activity.LoginActivity;
import com.talbedex.holdingtaxapps.Activity.OTPActivity;

import io.paperdb.Paper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The profile screen, reached from the drawer.
 */
public class ProfileTest extends WithBackend {

    private CitizenActivity citizen;

    @Before
    public void profileScreen() throws Exception {
        loggedIn("9000000041");
        // setup() runs create, start and resume, so the drawer and its menu exist before they are
        // used.
        citizen = Robolectric.buildActivity(CitizenActivity.class).setup().get();
        NavigationView drawer = citizen.findViewById(R.id.nav_view);
        // This runs the menu item's handler as a tap would; the profile loads afterwards, hence
        // the wait.
        drawer.getMenu().performIdentifierAction(R.id.nav_user_profile, 0);
        waitFor("the profile", () -> citizen.findViewById(R.id.user_profile_mobile) != null);
    }

    private Dialog submit(int field, String text) {
        // This returns the newest dialog not yet returned in this test, so the caller must already
        // have opened the edit dialog.
        Dialog dialog = dialog();
        ((TextView) dialog.findViewById(field)).setText(text);
        click(dialog.findViewById(R.id.bt_submit));
        return dialog;
    }

    @Test
    public void showsTheStoredProfile() {
        // The profile was signed up without a name, and the screen then shows the label Name.
        assertEquals("Name", ((TextView) citizen.findViewById(R.id.user_profile_name)).getText().toString());
        // The stored mobile is shown with a +91- prefix.
        assertEquals("+91-9000000041", ((TextView) citizen.findViewById(R.id.user_profile_mobile)).getText().toString());
    }

    @Test
    public void changesTheName() {
        click(citizen.findViewById(R.id.im_change_name));
        Dialog dialog = submit(R.id.et_new_name, "Asha Devi");

        // The dialog closes once the update is answered, and only then are storage and the label
        // checked.
        waitFor("the dialog to close", () -> !dialog.isShowing());
        assertEquals("Asha Devi", Paper.book().read("USER_NAME", "NULL"));
        assertEquals("Asha Devi", ((TextView) citizen.findViewById(R.id.user_profile_name)).getText().toString());
    }

    @Test
    public void changesTheEmail() {
        click(citizen.findViewById(R.id.layout_profile_email));
        // The mixed-case address must be stored and shown exactly as typed.
        Dialog dialog = submit(R.id.et_new_email, "asha@Mail.Gov.example");

        waitFor("the dialog to close", () -> !dialog.isShowing());
        assertEquals("asha@Mail.Gov.example", Paper.book().read("USER_EMAIL", "NULL"));
        assertEquals("asha@Mail.Gov.example", ((TextView) citizen.findViewById(R.id.user_profile_email)).getText().toString());
    }

    @Test
    public void changesTheMobileThroughTheOtpScreen() {
        click(citizen.findViewById(R.id.layout_profile_mobile));
        submit(R.id.et_new_mobile, "9000000042");

        OTPActivity otp = next(OTPActivity.class);
        assertEquals("ChangeMobile", otp.getIntent().getStringExtra("Type"));
        // lastOtp gives the code the backend sent to the new number, as its owner would read it.
        enterPin(otp, backend.lastOtp("9000000042"));

        // The new number is only stored after the OTP screen returns to CitizenActivity.
        next(CitizenActivity.class);
        assertEquals("9000000042", Paper.book().read("USER_MOBILE", "NULL"));
    }

    @Test
    public void mobileOfAnotherProfileIsRefused() throws Exception {
        // This signs up a second profile with 9000000043, so that number belongs to someone else.
        signUp("9000000043", "", "secret1");
        click(citizen.findViewById(R.id.layout_profile_mobile));
        submit(R.id.et_new_mobile, "9000000043");

        assertEquals("Error / This mobile number is used by another profile.", text(dialog()));
        // After the refusal the stored mobile is still the old one.
        assertEquals("9000000041", Paper.book().read("USER_MOBILE", "NULL"));
    }

    @Test
    public void changesThePasswordOnlyWithTheOldOne() throws Exception {
        click(citizen.findViewById(R.id.layout_profile_password));
        Dialog dialog = dialog();
        ((TextView) dialog.findViewById(R.id.et_old_password)).setText("wrong1");
        ((TextView) dialog.findViewById(R.id.et_new_password)).setText("secret2");
        ((TextView) dialog.findViewById(R.id.et_conf_new_password)).setText("secret2");
        click(dialog.findViewById(R.id.bt_submit));
        // After a wrong old password the same dialog stays open, and the second attempt below
        // reuses it.
        assertEquals("Error / The old password is incorrect.", text(dialog()));

        ((TextView) dialog.findViewById(R.id.et_old_password)).setText("secret1");
        click(dialog.findViewById(R.id.bt_submit));
        // dialog() skips the error alert already seen and waits for this new one. Its message is
        // empty, hence the trailing " / ".
        assertEquals("Password Update Successfully. / ", text(dialog()));
        assertFalse(dialog.isShowing());
        // logIn asserts that the login succeeds, which proves the backend holds the new password.
        logIn("9000000041", "secret2");
    }

    @Test
    public void logoutOpensLogin() {
        click(citizen.findViewById(R.id.btn_logout));

        next(LoginActivity.class);
        // The default of 1 makes a missing key fail the check, so logout must store 0.
        assertEquals(0, (int) Paper.book().read("LOGIN_STATUS", 1));
    }
}
