/*
 * Checks the client-side validation of login, registration and the profile-change dialogs by
 * filling fields, clicking submit and comparing the error text set on each field. error reads a
 * TextView's error as a String, or null when there is none. submit shows a dialog, fills one
 * field, clicks its bt_submit and returns that field's error. Where the backend keeps a record, as
 * with the OTP lookup for the short number, the test also checks that nothing was sent.
 */
package com.talbedex.holdingtaxapps;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talbedex.holdingtaxapps.Activity.LoginActivity;
import com.talbedex.holdingtaxapps.Activity.RegistrationActivity;
import com.talbedex.holdingtaxapps.Dialog.ChangeEmailDialog;
import com.talbedex.holdingtaxapps.Dialog.ChangeMobileDialog;
import com.talbedex.holdingtaxapps.Dialog.ChangeNameDialog;
import com.talbedex.holdingtaxapps.Dialog.ChangePasswordDialog;

import io.paperdb.Paper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The input rules of the account screens and dialogs: each refusal shows its error on the field
 * and sends nothing.
 */
public class InputRulesTest extends WithBackend {

    /**
     * Returns null when the field carries no error, so assertNull can show that a field passed
     * validation.
     */
    private static String error(View field) {
        CharSequence error = ((TextView) field).getError();
        return error == null ? null : error.toString();
    }

    private static String submit(Dialog dialog, int field, String text) {
        // The dialog is shown before its fields are looked up and filled.
        dialog.show();
        ((TextView) dialog.findViewById(field)).setText(text);
        click(dialog.findViewById(R.id.bt_submit));
        return error(dialog.findViewById(field));
    }

    @Test
    public void loginNeedsTenCharacterMobileAndSixCharacterPassword() throws Exception {
        signUp("9000000060", "", "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.mobile, "98765");
        click(login.findViewById(R.id.btn_continue));
        assertEquals("Enter a 10 digit mobile number", error(login.findViewById(R.id.mobile)));
        // Clearing the field switches the message to the required one, so blank input is told
        // apart from a short number.
        type(login, R.id.mobile, "");
        click(login.findViewById(R.id.btn_continue));
        assertEquals("This field is required", error(login.findViewById(R.id.mobile)));
        // No code was recorded for the five-digit number, which shows the refused input never
        // reached the backend's OTP step.
        assertNull(backend.lastOtp("98765"));

        // The profile made by signUp makes this number reveal the password panel; the wait is
        // needed because the mobile check answers later.
        type(login, R.id.mobile, "9000000060");
        click(login.findViewById(R.id.btn_continue));
        waitFor("the password panel", () -> login.findViewById(R.id.login_form).getVisibility() == View.VISIBLE);
        type(login, R.id.password, "abcde");
        click(login.findViewById(R.id.btn_signin));
        assertEquals("This password is too short", error(login.findViewById(R.id.password)));
    }

    @Test
    public void registrationChecksEmailAndPasswords() {
        // The extras copy what the OTP screen passes on for a new number: the mobile, the code and
        // the type "New".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegistrationActivity.class)
                .putExtra("Mobile", "9000000061").putExtra("OTP", "1234").putExtra("Type", "New");
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
        type(registration, R.id.email, "not-an-email");
        type(registration, R.id.new_password, "secret1");
        type(registration, R.id.conf_new_password, "secret2");
        click(registration.findViewById(R.id.btn_signup));

        assertEquals("This email address is invalid", error(registration.findViewById(R.id.email)));
        assertEquals("Passwords do not match", error(registration.findViewById(R.id.conf_new_password)));
        // Only the confirmation field carries the mismatch; the new password itself passes without
        // an error.
        assertNull(error(registration.findViewById(R.id.new_password)));
    }

    @Test
    public void profileDialogsRefuseBlankBadAndSameValues() {
        // The stored mobile is what ChangeMobileDialog compares against, so entering the same
        // number gives the "already your mobile" refusal.
        Paper.book().write("USER_MOBILE", "9000000062");
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // The LoginActivity only serves as the host context for the dialogs; the name and email
        // dialogs each get a fresh TextView.
        assertEquals("This field is required", submit(new ChangeNameDialog(screen, new TextView(screen)), R.id.et_new_name, ""));
        assertEquals("This email address is invalid", submit(new ChangeEmailDialog(screen, new TextView(screen)), R.id.et_new_email, "a@b"));
        assertEquals("This is already your mobile number", submit(new ChangeMobileDialog(screen), R.id.et_new_mobile, "9000000062"));
        // Nine digits fail the length rule, just as the same-number case fails the duplicate rule.
        assertEquals("Enter a 10 digit mobile number", submit(new ChangeMobileDialog(screen), R.id.et_new_mobile, "900000006"));

        ChangePasswordDialog password = new ChangePasswordDialog(screen);
        // All three fields are checked in one submit: a blank old password, a three-character new
        // one and an empty confirmation each get their own error, so validation does not stop at
        // the first bad field.
        password.show();
        ((TextView) password.findViewById(R.id.et_new_password)).setText("abc");
        ((TextView) password.findViewById(R.id.et_conf_new_password)).setText("");
        click(password.findViewById(R.id.bt_submit));
        assertEquals("Cant be blank", error(password.findViewById(R.id.et_old_password)));
        assertEquals("This password is too short", error(password.findViewById(R.id.et_new_password)));
        assertEquals("Password Unmatched", error(password.findViewById(R.id.et_conf_new_password)));
    }
}
