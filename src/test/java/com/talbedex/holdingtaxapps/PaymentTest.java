/*
 * Tests paying holding 101's selected quarters from the payment dialog of its tax dashboard. The
 * setup logs in, links the holding, opens the dashboard, taps Pay and waits until the dialog has
 * loaded its two gateways. Each test then works on that dialog. The full payment test acts as the
 * WebView itself: it fetches the gateway page over http through the proxy set in WithBackend,
 * hands the final URL to the app's WebViewClient, and checks the screen that follows, the push,
 * the payment history and the due amount.
 */
package com.talbedex.holdingtaxapps;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;

import com.talbedex.holdingtaxapps.Activity.CitizenActivity;
import com.talbedex.holdingtaxapps.Activity.TaxPayActivity;
import com.talbedex.holdingtaxapps.FormBody.CitizenPaymentHistoryList;
import com.talbedex.holdingtaxapps.retrofit.RestManager;

import io.paperdb.Paper;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Paying the selected quarters through a gateway. The test plays the WebView: it loads
 * the gateway page from the backend and hands the page it ends on to the app's WebViewClient.
 */
public class PaymentTest extends WithBackend {

    private TaxPayActivity tax;
    private Dialog payment;

    @Before
    public void paymentDialog() throws Exception {
        tax = taxDashboardOf101();
        click(tax.findViewById(R.id.bt_pay));
        // dialog() records this dialog as seen, so a later dialog() call in a test waits for a
        // newer one, such as an error alert.
        payment = dialog();
        // The gateways arrive asynchronously, so tapping one before both radio buttons exist would
        // find nothing.
        waitFor("the gateways", () -> ((RadioGroup) payment.findViewById(R.id.hour_radio_group)).getChildCount() == 2);
    }

    @Test
    public void payWithoutAGatewayAsksForOne() {
        // No gateway was tapped, so the app must raise its validation alert instead of paying.
        click(payment.findViewById(R.id.bt_pay));

        assertEquals("Error / Please Select Your Payment gateway", text(dialog()));
    }

    @Test
    public void payTakesNoSecondTapUntilItIsAnswered() {
        tap(payment.getWindow().getDecorView(), "Card Payment");
        View pay = payment.findViewById(R.id.bt_pay);

        // performClick is used instead of click() so the looper is not idled, and the disabled
        // state is seen before any reply is handled.
        pay.performClick();
        assertFalse(pay.isEnabled());
        waitFor("the gateway page", () -> tax.findViewById(R.id.webView) != null);
    }

    @Test
    public void payThroughTheGatewayEndsOnPayTaxWithThePaymentRecorded() throws Exception {
        // 3696.0 is the net of every outstanding quarter, which the dashboard selects at first.
        assertEquals("3696.0", String.valueOf(((android.widget.TextView) payment.findViewById(R.id.tv_dig_pay_amt)).getText()));
        tap(payment.getWindow().getDecorView(), "Card Payment");
        click(payment.findViewById(R.id.bt_pay));

        waitFor("the gateway page", () -> tax.findViewById(R.id.webView) != null);
        WebView page = tax.findViewById(R.id.webView);
        // The shadow only records the URL the app asked to load and fetches nothing.
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://holdingtax.example/PG/Pay/"));
        // https becomes http because WithBackend sets only http.proxyHost. HttpURLConnection
        // follows the redirect, so getURL gives the page the gateway ends on.
        HttpURLConnection gateway = (HttpURLConnection) new URL(url.replaceFirst("^https:", "http:")).openConnection();
        // Opening the stream is what sends the request, so the payment is received here.
        gateway.getInputStream().close();
        shadowOf(page).getWebViewClient().onPageFinished(page, gateway.getURL().toString());

        CitizenActivity citizen = next(CitizenActivity.class);
        assertEquals("FragmentCitizenPayTax", citizen.getIntent().getStringExtra("previousFragment"));
        waitFor("the push notification", () -> backend.pushes().size() == 1);
        assertTrue(backend.pushes().get(0), backend.pushes().get(0).contains("paid 3696.0\nHoldingNo : HoldingNo : 101"));
        // Index 0 is the newest received payment for assessee A1001.
        JSONArray history = new JSONArray(RestManager.getInstance().getService().getLast5PaymentsApi(Paper.book().read("USER_TOKEN", "NULL"),
                new CitizenPaymentHistoryList(Paper.book().read("USER_ID", "NULL"), "A1001")).execute().body().string());
        assertEquals("3696.0", history.getJSONObject(0).getString("NetAmount"));
        // The reopened Pay Tax list must show the holding with nothing left due.
        waitFor("the paid holding", () -> find(citizen.findViewById(android.R.id.content), "Total Due : 0.0") != null);
    }
}
