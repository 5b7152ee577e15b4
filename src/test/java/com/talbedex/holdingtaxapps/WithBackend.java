package com.talbedex.holdingtaxapps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbedex.holdingtaxapps.Activity.CitizenActivity;
import com.talbedex.holdingtaxapps.Activity.TaxPayActivity;
import com.talbedex.holdingtaxapps.FormBody.CitizenAssesseeDetailsAdd;
import com.talbedex.holdingtaxapps.FormBody.CitizenLogin;
import com.talbedex.holdingtaxapps.FormBody.CitizenMobileCheck;
import com.talbedex.holdingtaxapps.FormBody.CitizenOTPverify;
import com.talbedex.holdingtaxapps.FormBody.CitizenRegistration;
import com.talbedex.holdingtaxapps.retrofit.APIService;
import com.talbedex.holdingtaxapps.retrofit.RestManager;
import com.talbedex.holdingtaxapps.utility.LoginProcess;

import holdingtax.HoldingTaxBackend;

import io.paperdb.Paper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests that drive the app's screens against the backend stand-in, which runs in-process and is
 * reached as the http proxy, with fresh Paper storage and seed data for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithBackend {

    protected static HoldingTaxBackend backend;
    private static Dialog seen;

    @Before
    public void freshBackendAndStorage() throws IOException {
        if (backend == null) {
            backend = new HoldingTaxBackend();
            backend.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        }
        backend.reset();
        seen = null;
        Paper.init(RuntimeEnvironment.getApplication());
        Paper.book().destroy();
    }

    /**
     * The backend goes down: every request fails until the next test starts it again.
     */
    protected static void backendDown() {
        backend.stop();
        backend = null;
    }

    /**
     * Runs the main looper until the condition holds, while the backend answers.
     */
    protected static void waitFor(String what, Condition condition) {
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected interface Condition {
        boolean holds();
    }

    /**
     * Waits for the app to start an activity, checks which, and builds it as Android would.
     */
    protected static <T extends Activity> T next(Class<T> expected) {
        Intent[] started = new Intent[1];
        waitFor("an activity to start", () -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /**
     * Waits for a dialog that this test has not looked at yet to show, and returns it.
     */
    protected static Dialog dialog() {
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != seen
                && ShadowDialog.getLatestDialog().isShowing());
        seen = ShadowDialog.getLatestDialog();
        return seen;
    }

    /**
     * The title and message of an alert, on one line: "title / message", or the message alone.
     */
    protected static String text(Dialog dialog) {
        CharSequence title = dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getTitle() : null;
        TextView message = dialog.findViewById(android.R.id.message);
        String body = message == null ? "" : message.getText().toString();
        return title == null || title.length() == 0 ? body : title + " / " + body;
    }

    protected static void click(View view) {
        assertTrue(view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Types the PIN into the OTP screen's PinEntryView.
     */
    protected static void enterPin(Activity activity, String pin) {
        ((TextView) ((ViewGroup) activity.findViewById(R.id.pin_entry_otp)).getChildAt(0)).setText(pin);
    }

    /**
     * Taps the shown text: on the card or row around it when the text itself takes no taps.
     */
    protected static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            fail("nothing shows " + text);
        }
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        click(view);
    }

    protected static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Links the holding with this number in Market Road (Ward 1, Riverside, North District) to the
     * logged-in profile, by the app's own request.
     */
    protected static void link(String holdingNo) throws IOException {
        link("111", "1111", holdingNo);
    }

    /**
     * Links the holding with this number in that ward and location of Riverside, North District.
     */
    protected static void link(String wardId, String locationId, String holdingNo) throws IOException {
        assertEquals(200, RestManager.getInstance().getService().addAssesseeListApi(Paper.book().read("USER_TOKEN", "NULL"),
                new CitizenAssesseeDetailsAdd(Paper.book().read("USER_ID", "NULL"), "1", "11", wardId, locationId, holdingNo))
                .execute().code());
    }

    /**
     * Logged in with holding 101 linked, its tax dashboard opened from the Pay Tax list.
     */
    protected static TaxPayActivity taxDashboardOf101() throws IOException {
        loggedIn("9000000099");
        link("101");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CitizenActivity.class)
                .putExtra("previousFragment", "FragmentCitizenPayTax");
        CitizenActivity citizen = Robolectric.buildActivity(CitizenActivity.class, intent).setup().get();
        waitFor("the list", () -> citizen.findViewById(R.id.details) != null);
        click(citizen.findViewById(R.id.details));
        TaxPayActivity tax = next(TaxPayActivity.class);
        waitFor("the net amount", () -> ((TextView) tax.findViewById(R.id.tv_total_amt)).length() > 0);
        return tax;
    }

    /**
     * A new number whose OTP is verified, by the app's own requests; returns the OTP.
     */
    protected static String verifiedOtp(String mobile) throws IOException {
        APIService api = RestManager.getInstance().getService();
        api.checkUserExistenceOnServer(new CitizenMobileCheck(mobile)).execute();
        String otp = backend.lastOtp(mobile);
        api.checkUserOTP(new CitizenOTPverify(mobile, otp)).execute();
        return otp;
    }

    /**
     * A verified profile with a password, signed up through the app's own requests.
     */
    protected static void signUp(String mobile, String email, String password) throws IOException {
        String otp = verifiedOtp(mobile);
        assertEquals(200, RestManager.getInstance().getService()
                .citizenRegistration(new CitizenRegistration(mobile, email, password, otp)).execute().code());
    }

    /**
     * A new profile (password secret1), logged in.
     */
    protected static void loggedIn(String mobile) throws IOException {
        signUp(mobile, "", "secret1");
        logIn(mobile, "secret1");
    }

    /**
     * Logged in as the app leaves it after a password login.
     */
    protected static void logIn(String mobile, String password) throws IOException {
        assertEquals(1, LoginProcess.ServerResponse(RestManager.getInstance().getService()
                .citizenLoginApi(new CitizenLogin(mobile, password, "")).execute()));
    }
}
