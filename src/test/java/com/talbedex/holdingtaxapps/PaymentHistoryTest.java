/*
 * Prepares a paid holding before opening Payment History. The setup logs in, links holdings "101"
 * and "102", and posts a payment for the first assessee's first quarter through the Retrofit
 * service. It then opens the redirect path from that reply on the backend host to complete the
 * payment. The screen is reached through the drawer, and row finds a list row by an assessee's
 * name, taking the parent of the view that shows it.
 */
package com.talbedex.holdingtaxapps;

import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import com.talbedex.holdingtaxapps.Activity.CitizenActivity;
import com.talbedex.holdingtaxapps.Activity.TaxPayHistoryActivity;
import com.talbedex.holdingtaxapps.FormBody.CitizenPayment;
import com.talbedex.holdingtaxapps.retrofit.RestManager;
import com.talbedex.holdingtaxapps.retrofit.subTask;

import io.paperdb.Paper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The last payments of a holding, chosen from the Payment History list.
 */
public class PaymentHistoryTest extends WithBackend {

    private CitizenActivity citizen;

    @Before
    public void paymentHistoryList() throws Exception {
        loggedIn("9000000101");
        link("101");
        link("102");
        ArrayList<subTask> firstQuarter = new ArrayList<>();
        firstQuarter.add(new subTask("2024-2025", 1, true, 1));
        String paid = RestManager.getInstance().getService().citizenPaymentApi(Paper.book().read("USER_TOKEN", "NULL"),
                new CitizenPayment(Paper.book().read("USER_ID", "NULL"), "11", "111", "1111", "A1001", "2026-12-17", "PG01", firstQuarter))
                .execute().body().string();
        // Opening and closing the stream is enough to send the request to the RedirectTo path; the
        // response body is never read.
        new URL("http://holdingtax.example" + new JSONObject(paid).getString("RedirectTo")).openStream().close();

        citizen = Robolectric.buildActivity(CitizenActivity.class).setup().get();
        ((NavigationView) citizen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_payment_info, 0);
        // The list loads after the drawer switch, so the test waits until the second holding's
        // name appears in the content view.
        waitFor("the list", () -> find(citizen.findViewById(android.R.id.content), "Rahul Sen") != null);
    }

    private View row(String assesseeName) {
        return (View) find(citizen.findViewById(android.R.id.content), assesseeName).getParent();
    }

    @Test
    public void showsTheHoldingsPaymentsAndItsReceipt() {
        tap(row("Anita Bora"), "Payments");

        TaxPayHistoryActivity history = next(TaxPayHistoryActivity.class);
        assertEquals("Payment ID : 5001", ((TextView) history.findViewById(R.id.paymentID)).getText().toString());
        assertEquals("Net Amount : 440.0", ((TextView) history.findViewById(R.id.netAmount)).getText().toString());
        // Only the date's yyyy-MM-dd shape is checked, not its value.
        assertTrue(((TextView) history.findViewById(R.id.date)).getText().toString().matches("Payment Receive Date : \\d{4}-\\d\\d-\\d\\d"));

        click(history.findViewById(R.id.btn_receipt));
        // The receipt button starts an ACTION_VIEW intent whose data carries payment id 5001 as a
        // query parameter.
        Intent receipt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, receipt.getAction());
        assertEquals(Uri.parse("http://municipal-portal.example/Municipality/MnReports/PaymentReciept?PaymentId=5001"), receipt.getData());
    }

    @Test
    public void holdingWithNoPaymentSaysNoDetailsFound() {
        tap(row("Rahul Sen"), "Payments");

        // The second holding has no payment, so its dialog has a title and an empty message.
        assertEquals("No Details Found / ", text(dialog()));
    }
}
