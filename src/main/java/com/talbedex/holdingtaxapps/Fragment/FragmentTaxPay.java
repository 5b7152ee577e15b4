/*
 * Loads a payment page in a WebView from a fixed base URL plus the RedirectTo argument, then
 * watches each finished page for a success marker in its URL. On success it sends a notification
 * request with the stored user id and the PaidAmount and NotificationText arguments, opens
 * CitizenActivity and finishes the hosting activity.
 */
package com.talbedex.holdingtaxapps.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talbedex.holdingtaxapps.Activity.CitizenActivity;
import com.talbedex.holdingtaxapps.FormBody.CitizenProfileId;
import com.talbedex.holdingtaxapps.R;
import com.talbedex.holdingtaxapps.retrofit.RestManager;

import io.paperdb.Paper;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentTaxPay extends Fragment {
    public static final String TAG = "FragmentTaxPay";
    Context mContext;
    private WebView wv1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tax_pay, container, false);
        mContext = getActivity();
        String RedirectTo = getArguments().getString("RedirectTo");
        wv1 = view.findViewById(R.id.webView);
        wv1.setWebViewClient(new MyBrowser());
        wv1.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // A URL containing "PaymentSuccessfull" marks a completed payment, handled once
                // while the screen is still shown.
                if (url.split("PaymentSuccessfull").length > 1 && isAdded() && !getActivity().isFinishing()) {
                    String Reference_Id = Paper.book().read("USER_ID", "NULL");
                    String PaidAmount = getArguments().getString("PaidAmount");
                    String NotificationText = getArguments().getString("NotificationText");
                    CitizenProfileId citizenProfileId = new CitizenProfileId(Reference_Id, PaidAmount, NotificationText);
                    // The notification request is not awaited; both callbacks are empty, and
                    // navigation goes ahead whatever its result.
                    RestManager
                            .getInstance()
                            .getService()
                            .citizenSendFCMmessage(citizenProfileId)
                            .enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                }
                            });
                    Intent intent = new Intent(mContext, CitizenActivity.class);
                    // Passes "FragmentCitizenPayTax" as the previousFragment extra to
                    // CitizenActivity.
                    intent.putExtra("previousFragment", "FragmentCitizenPayTax");
                    startActivity(intent);
                    // Finishing the host activity removes the payment page from the back stack.
                    getActivity().finish();
                }
            }
        });

        // RedirectTo is appended with no separator, so it must supply its own leading slash.
        String URL = "https://holdingtax.example" + RedirectTo;
        wv1.getSettings().setLoadsImagesAutomatically(true);
        // JavaScript is enabled so the payment page's scripts can run inside the WebView.
        wv1.getSettings().setJavaScriptEnabled(true);
        wv1.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wv1.loadUrl(URL);

        return view;
    }

    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
