/*
 * Builds the citizen home screen of six cards and, on creation, fetches the assessee list mapped
 * to the stored profile only to count its entries. That count decides what the two tax cards do:
 * with at least one entry they swap in the pay-tax or payment-history fragment through
 * replaceFragment; otherwise pay-tax opens AddAssesseeActivity and history shows the last server
 * message. The profile id and token are read from Paper storage before the request is sent.
 * Offline, server-error and maintenance cases all end in DialogReturn, whose Retry re-runs
 * MappedAssesseeCount by the name held in the shared Method field.
 */
package com.talbedex.holdingtaxapps.Fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talbedex.holdingtaxapps.Activity.AddAssesseeActivity;
import com.talbedex.holdingtaxapps.Activity.CitizenActivity;
import com.talbedex.holdingtaxapps.Activity.FeedbackActivity;
import com.talbedex.holdingtaxapps.Dialog.PopupDialog;
import com.talbedex.holdingtaxapps.FormBody.CitizenProfileId;
import com.talbedex.holdingtaxapps.R;
import com.talbedex.holdingtaxapps.retrofit.RestManager;
import com.talbedex.holdingtaxapps.utility.AppStatus;

import io.paperdb.Paper;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentCitizenDashboard extends Fragment {

    public static final String TAG = "CitizenDashboard";

    /**
     * pay_tax and pay_history are disabled while the count request is pending and re-enabled by
     * its callback.
     */
    public View pay_tax, pay_history, user, about, feedback, exit;
    Context mContext;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;

    /**
     * Title, Message and img are scratch values filled just before each dialog is shown. Method
     * holds the name of the request a Retry should repeat, and only Method gets an initial value.
     */
    private String ProfileId, AuthToken, Title, Message, Method = "";
    /**
     * Array length from the last 200 response. It stays 0 until such a response arrives, so before
     * that, and after offline or failed calls, both tax cards take their no-assessee branch.
     */
    private int mappedAssesseeCount, img;
    /**
     * Set from the "Message" key of a 500 body and shown by the payment-history card when the
     * count is 0; otherwise it keeps its initial value.
     */
    private String ErrorMessage = "";
    private View mProgressView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view= inflater.inflate(R.layout.fragment_citizen_dashboard, container, false);
        /*Init View*/
        mProgressView = view.findViewById(R.id.progressbar);
        // Kept for the listeners and callbacks below, which build dialogs and intents after
        // onCreateView has returned.
        mContext = getActivity();

        Paper.book().write("FRAGMENT","FragmentCitizenDashboard");
        // Both reads fall back to the literal "NULL" when nothing is stored, and the values are
        // sent to the API as they are.
        ProfileId = Paper.book().read("USER_ID" , "NULL");
        AuthToken = Paper.book().read("USER_TOKEN", "NULL");

        pay_tax = view.findViewById(R.id.card_view_pay_tax);
        pay_history = view.findViewById(R.id.card_view_pay_history);
        user = view.findViewById(R.id.card_view_user);
        about = view.findViewById(R.id.card_view_about);
        feedback = view.findViewById(R.id.card_view_feedback);
        exit = view.findViewById(R.id.card_view_exit);
        // Called only after all card views are found, because the request disables pay_tax and
        // pay_history as soon as the device is online.
        MappedAssesseeCount();

        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();

        // Dashboard card listeners
        pay_tax.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A count of 0 covers both an empty list and a response that has not arrived yet.
                if (mappedAssesseeCount > 0) {
                    replaceFragment(new FragmentCitizenPayTax(), "CitizenPayTax", "PayTax");
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Pay Tax");
                }
                else {
                    // Written under the key "Fragment", which is a different key from the
                    // "FRAGMENT" entry written in onCreateView; the host activity is then
                    // finished.
                    Paper.book().write("Fragment","FragmentCitizenPayTax");
                    startActivity(new Intent(mContext, AddAssesseeActivity.class));
                    getActivity().finish();
                }
            }
        });

        pay_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mappedAssesseeCount > 0) {
                    replaceFragment(new FragmentCitizenPaymentHistory(), "CitizenPaymentHistory","Payment History");
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Payment History");
                }
                else {
                    // Shows ErrorMessage, the text from the most recent 500 response.
                    PopupDialog.Dialog2(mContext, ErrorMessage);
                }
            }
        });

        user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(new FragmentProfileDashboard(), "ProfileDashboard","User Panel");
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("User Panel");
            }
        });

        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(new FragmentAboutUs(), "Info","Info");
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Info");
            }
        });

        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving for feedback finishes the host activity, so this dashboard is not kept
                // underneath.
                startActivity(new Intent(mContext,FeedbackActivity.class));
                getActivity().finish();
            }
        });

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmation before leaving: OK finishes the host activity and Cancel only
                // closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("Do You Want to Exit")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().finish();
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        return view;
    }

    /**
     * Replaces whatever is in citizenActivity_fragmentHolder and pushes the transaction on the
     * back stack, so Back returns to this dashboard. Each caller sets the action bar title itself
     * right after this call.
     */
    public void replaceFragment (Fragment someFragment, String tag, String toolbar) {
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.citizenActivity_fragmentHolder, someFragment, tag);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
    /**
     * Sends a request only when online. The two tax cards are disabled while it is in flight and
     * re-enabled inside onResponse and onFailure.
     */
    private void MappedAssesseeCount() {
        // Stored in the shared field so every failure path below passes the same name to
        // DialogReturn.
        Method = "MappedAssesseeCount";
        // Offline, GetNetworkState shows the retry dialog and returns 0; no request is made, the
        // cards stay enabled and the count keeps its old value.
        if (GetNetworkState(Method) == 1) {
            pay_tax.setEnabled(false); pay_history.setEnabled(false);
            //Setup RestApi Call
            CitizenProfileId citizenProfileId = new CitizenProfileId(ProfileId);
            // Same endpoint as the pay-tax screen's list request; only the length of the returned
            // array is kept here.
            Call<ResponseBody> call = RestManager.getInstance().getService().assesseeListApi(AuthToken, citizenProfileId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    mProgressView.setVisibility(View.GONE);
                    int statusCode = response.code();
                    // Cards are re-enabled for every status code, before the status is examined.
                    pay_tax.setEnabled(true); pay_history.setEnabled(true);

                    if(statusCode == 200) {
                        try {
                            String jsonData = response.body().string();
                            JSONArray object = new JSONArray(jsonData);
                            // For example, a body holding three objects gives a count of 3. A body
                            // that is not a JSON array is only logged and leaves the previous
                            // count.
                            mappedAssesseeCount = object.length();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else if (statusCode == 500) {
                        try {
                            String jsonData = response.errorBody().string();
                            JSONObject object = new JSONObject(jsonData);
                            // If the body lacks "Message", the exception skips both this
                            // assignment and the popup below.
                            ErrorMessage = object.getString("Message");
                            // popup dialog for API return
                            PopupDialog.ErrorDialogBox(mContext, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // To detect session time out to finish activity
                        String return_statement = PopupDialog.ErrorDialogBox_Return(mContext, response);
                        // This check sits outside the try, so it runs even when parsing above
                        // failed. An "AuthenticationError" result finishes the host activity
                        // through a static field of CitizenActivity.
                        if (return_statement.matches("AuthenticationError")) {
                            CitizenActivity.citizenActivity.finish();
                        }
                    } // Server under maintenance
                    else if (statusCode == 404) {
                        // A 404 is shown as server maintenance, with Retry still offered.
                        Title = mContext.getString(R.string.server_maintenance_header);
                        Message = mContext.getString(R.string.server_maintenance_body);
                        img = R.drawable.ic_maintenance_yel;
                        DialogReturn(mContext, Title, Message, img, Method);
                    } else {
                        // Any other status, for example 401 or 503, gets the generic error dialog
                        // with Retry.
                        Title = mContext.getString(R.string.error_header);
                        Message = mContext.getString(R.string.server_error_body);
                        img = R.drawable.ic_error_red;
                        DialogReturn(mContext, Title, Message, img, Method);
                    }
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Network or conversion failure: the same cleanup as onResponse, followed by a
                    // retry dialog.
                    mProgressView.setVisibility(View.GONE);
                    pay_tax.setEnabled(true); pay_history.setEnabled(true);
                    Title = mContext.getString(R.string.server_error_header);
                    Message = mContext.getString(R.string.server_error_body);
                    img = R.drawable.ic_error_yel;
                    DialogReturn(mContext, Title, Message, img, Method);
                }
            });
        }
    }

    /**
     * Returns 1 and shows the spinner when online. Otherwise it hides the spinner, shows the
     * no-internet dialog with Retry bound to Method, and returns 0. Callers compare the result
     * only against 1.
     */
    private int GetNetworkState (String Method) {
        // To check Network Error Show Dismiss Dialog
        if(AppStatus.getNetworkState(mContext).isOnline()) {
            mProgressView.setVisibility(View.VISIBLE);
            return 1;
        } else {
            mProgressView.setVisibility(View.GONE);
            Title = getResources().getString(R.string.no_internet_header);
            Message = getResources().getString(R.string.no_internet_dialog);
            img = R.drawable.ic_no_internet_red;
            DialogReturn(mContext, Title, Message, img, Method);
            return 0;
        }
    }

    // Shows a dialog whose Retry button re-runs the named API method
    public void DialogReturn (Context context, String Title, String Message, int img, final String Method) {
        try {
            // Uses the platform AlertDialog builder, unlike the support builder in the exit
            // dialog. It is not cancelable, so the user must choose Retry or Dismiss.
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
            builder.setTitle(Title)
                    .setMessage(Message)
                    .setIcon(img)
                    .setCancelable(false)
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // String.matches treats its argument as a regex, but this plain name
                            // matches only itself. Any other Method value makes Retry just close
                            // the dialog.
                            if (Method.matches("MappedAssesseeCount")) { MappedAssesseeCount(); }
                        }
                    })
                    .setNeutralButton("Dismiss", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        } catch(Exception e) {
            // Any exception from building or showing the dialog is logged under the literal tag
            // "TAG" and otherwise ignored.
            Log.d("TAG", "Show Dialog: " + e.getMessage());
        }
    }
}// End of Class
