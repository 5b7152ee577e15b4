/*
 * Each lookup enqueues one Retrofit call, then parks the calling thread on a CountDownLatch until
 * onResponse or onFailure has run. On a 200 reply the "Data" array is scanned for the wanted id.
 * Other statuses and network failures hide the progress view and raise a PopupDialog chosen by
 * status: 500 goes to ErrorDialogBox_Return, 404 to a maintenance box, and anything else to a
 * generic error box. The name returned stays "" after any error, parse failure or missing match,
 * so the result alone does not show which case occurred.
 */
package com.talbedex.holdingtaxapps.Data;

import android.content.Context;
import android.view.View;

import com.talbedex.holdingtaxapps.Dialog.PopupDialog;
import com.talbedex.holdingtaxapps.R;
import com.talbedex.holdingtaxapps.retrofit.RestManager;

import java.util.concurrent.CountDownLatch;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Static lookups that fetch a list from the server and pick out the name whose id matches. Each
 * waits for the server's answer, which Retrofit delivers on the main thread, so they are called
 * off the main thread. Title and Message are not used by these methods.
 */
public class GetName {
    private String Title;
    private String Message;

    public static String GetMunicipalityName(final Context mContext, final View mProgressView, String districtID, final String municipalityID) {

        // One-element array so the anonymous callback can write the result back; it starts as "",
        // the value returned when nothing matches.
        final String[] MunicipalityName = {""};
        // Counted down by either callback, so the name is returned once the answer is in.
        final CountDownLatch answered = new CountDownLatch(1);
        // Asks for every municipality of the district; the wanted id is filtered on the client,
        // not sent.
        Call<ResponseBody> mCall = RestManager.getInstance().getService().municipalDistrictApi(districtID);
        mCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Hidden before the status is checked, so the spinner goes away whatever the
                // outcome.
                mProgressView.setVisibility(View.GONE);
                int statusCode = response.code();
                if (statusCode == 200) {
                    try {
                        // string() consumes the body; an exception from it or from JSON parsing
                        // lands in the catch and leaves the name as "".
                        String jsonData = response.body().string();
                        JSONObject Jobject = new JSONObject(jsonData);
                        // getJSONArray throws when "Data" is absent, ending the lookup with "". An
                        // entry that is not an object gives null from optJSONObject and also ends
                        // the scan through the catch.
                        JSONArray Jarray = Jobject.getJSONArray("Data");
                        for (int i = 0; i < Jarray.length(); i++) {
                            JSONObject object = Jarray.optJSONObject(i);
                            String MuniID = object.optString("MunicipalityID");
                            // The loop never breaks, so if two entries match, the later name wins.
                            // matches treats municipalityID as a whole-string pattern: "7" picks
                            // entry "7" but not "17".
                            if (MuniID.matches(municipalityID)) {
                                MunicipalityName[0] = object.optString("MunicipalityName");
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (statusCode == 500) {
                    // The whole Response is handed over, not just its status.
                    PopupDialog.ErrorDialogBox_Return(mContext, response);
                } else if (statusCode == 404) {
                    // 404 is shown as server maintenance rather than a missing resource.
                    String mTitle = mContext.getString(R.string.server_maintenance_header);
                    String mMessage = mContext.getString(R.string.server_maintenance_body);
                    PopupDialog.DialogBox(mContext, mTitle, mMessage, R.drawable.ic_maintenance_yel);
                } else {
                    String mTitle = mContext.getString(R.string.error_header);
                    String mMessage = mContext.getString(R.string.server_error_body);
                    PopupDialog.DialogBox(mContext, mTitle, mMessage, R.drawable.ic_error_red);
                }
                // Runs after every branch, including the catch, so the waiting thread is released
                // even when parsing fails.
                answered.countDown();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network-level failure: there is no status, so one fixed server-error dialog is
                // shown.
                mProgressView.setVisibility(View.GONE);
                String txtTitle = mContext.getResources().getString(R.string.server_error_header);
                String txtMessage = mContext.getResources().getString(R.string.server_error_body);
                PopupDialog.DialogBox(mContext, txtTitle, txtMessage, R.drawable.ic_error_yel);
                answered.countDown();
            }
        });
        try {
            // A call on the main thread would block the very thread the callback needs, and never
            // return.
            answered.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns the name as it stands, which is "" if no
            // answer had arrived yet.
            Thread.currentThread().interrupt();
        }
        return MunicipalityName[0];
    }

    public static String GetWardName(final Context mContext, final View mProgressView, String districtID, String municipalityID, final String WardID) {

        final String[] WardName = {""};
        // Counted down by either callback, so the name is returned once the answer is in.
        final CountDownLatch answered = new CountDownLatch(1);
        // Wards are requested by municipality alone, with the second argument sent empty;
        // districtID does not enter the request.
        Call<ResponseBody> mCall = RestManager.getInstance().getService().wardApi(municipalityID, "");
        mCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mProgressView.setVisibility(View.GONE);
                int statusCode = response.code();
                if (statusCode == 200) {
                    try {
                        String jsonData = response.body().string();
                        JSONObject Jobject = new JSONObject(jsonData);
                        JSONArray Jarray = Jobject.getJSONArray("Data");
                        for (int i = 0; i < Jarray.length(); i++) {
                            JSONObject object = Jarray.optJSONObject(i);
                            String Id = object.optString("WardID");
                            // Same last-match, whole-string pattern rule as the municipality scan:
                            // WardID "2" matches "2", not "12".
                            if (Id.matches(WardID)) {
                                WardName[0] = object.optString("WardName");
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (statusCode == 500) {
                    PopupDialog.ErrorDialogBox_Return(mContext, response);
                } else if (statusCode == 404) {
                    String mTitle = mContext.getString(R.string.server_maintenance_header);
                    String mMessage = mContext.getString(R.string.server_maintenance_body);
                    PopupDialog.DialogBox(mContext, mTitle, mMessage, R.drawable.ic_maintenance_yel);
                } else {
                    String mTitle = mContext.getString(R.string.error_header);
                    String mMessage = mContext.getString(R.string.server_error_body);
                    PopupDialog.DialogBox(mContext, mTitle, mMessage, R.drawable.ic_error_red);
                }
                // Released after every onResponse branch, as in the municipality lookup.
                answered.countDown();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mProgressView.setVisibility(View.GONE);
                String txtTitle = mContext.getResources().getString(R.string.server_error_header);
                String txtMessage = mContext.getResources().getString(R.string.server_error_body);
                PopupDialog.Dialog(mContext, txtTitle, txtMessage, R.drawable.ic_error_yel);
                answered.countDown();
            }
        });
        try {
            answered.await();
        } catch (InterruptedException e) {
            // Interruption returns early with whatever name is set, often still "".
            Thread.currentThread().interrupt();
        }
        return WardName[0];
    }

    public static  String GetLocationName(final Context mContext, final View mProgressView, String districtID, String municipalityID, String wardID, final String LocationID) {

        final String[] LocationName = {""};
        // Counted down by either callback, so the name is returned once the answer is in.
        final CountDownLatch answered = new CountDownLatch(1);
        // Concatenating "" turns each id into text, so a null id is sent as "null"; the third
        // argument goes empty.
        Call<ResponseBody> mCall = RestManager.getInstance().getService().locationApi(municipalityID + "", wardID + "", "");
        mCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mProgressView.setVisibility(View.GONE);
                int statusCode = response.code();
                if (statusCode == 200) {
                    try {
                        String jsonData = response.body().string();
                        JSONObject Jobject = new JSONObject(jsonData);
                        JSONArray Jarray = Jobject.getJSONArray("Data");
                        for (int i = 0; i < Jarray.length(); i++) {
                            JSONObject object = Jarray.optJSONObject(i);
                            String Id = object.optString("LocationID");
                            // The last entry whose LocationID matches the wanted id as a
                            // whole-string pattern decides the name.
                            if (Id.matches(LocationID)) {
                                LocationName[0] = object.optString("LocationName");
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (statusCode == 500) {
                    PopupDialog.ErrorDialogBox_Return(mContext, response);
                } else if (statusCode == 404) {
                    String mTitle = mContext.getString(R.string.server_maintenance_header);
                    String mMessage = mContext.getString(R.string.server_maintenance_body);
                    PopupDialog.DialogBox(mContext, mTitle, mMessage, R.drawable.ic_maintenance_yel);
                } else {
                    String mTitle = mContext.getString(R.string.error_header);
                    String mMessage = mContext.getString(R.string.server_error_body);
                    PopupDialog.DialogBox(mContext, mTitle, mMessage, R.drawable.ic_error_red);
                }
                // Counted down on every response path, so the await below ends once the reply is
                // handled.
                answered.countDown();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mProgressView.setVisibility(View.GONE);
                String txtTitle = mContext.getResources().getString(R.string.server_error_header);
                String txtMessage = mContext.getResources().getString(R.string.server_error_body);
                PopupDialog.Dialog(mContext, txtTitle, txtMessage, R.drawable.ic_error_yel);
                answered.countDown();
            }
        });
        try {
            answered.await();
        } catch (InterruptedException e) {
            // Keeps the thread's interrupt status for the caller and returns early.
            Thread.currentThread().interrupt();
        }
        // An empty string means no match, an error reply, or no answer before interruption.
        return LocationName[0];
    }
}
