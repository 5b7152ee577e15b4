/*
 * Shows a dialog that replaces the signed-in user's mobile number. changeMobile checks that the
 * entry is present, has exactly ten characters and differs from the stored USER_MOBILE.
 * ChangeMobileServerProcess then checks connectivity, posts the profile id and new number with the
 * stored token, and on HTTP 200 opens OTPActivity with the number so it can be verified. This
 * dialog does not store the new number itself. Error codes open an alert through DialogReturn,
 * whose Retry resends new_mobile.
 */
package com.talbedex.holdingtaxapps.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.talbedex.holdingtaxapps.Activity.OTPActivity;
import com.talbedex.holdingtaxapps.FormBody.CitizenChangeMobile;
import com.talbedex.holdingtaxapps.R;
import com.talbedex.holdingtaxapps.retrofit.RestManager;
import com.talbedex.holdingtaxapps.utility.AppStatus;

import io.paperdb.Paper;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangeMobileDialog extends Dialog {

    private ImageView ivCross;
    private Button submit;
    private EditText et_new_mobile ;
    /**
     * Set by changeMobile before any request is made, so it holds the submitted number whenever
     * Retry can fire.
     */
    private String new_mobile ;

    private int img;
    private String Title, Message;
    private View mProgressView;
    /**
     * Name of the call in progress. DialogReturn matches it to choose what Retry runs.
     */
    private String Method = "";

    Context mContext;

    public ChangeMobileDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.change_mobile_dialog);

        mProgressView = findViewById(R.id.progressbar);

        ivCross = findViewById(R.id.ivCross);
        et_new_mobile = findViewById(R.id.et_new_mobile);
        submit  = findViewById(R.id.bt_submit);




        /*Submit Button on Click*/
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeMobile();
            }
        });


        /*Cross Button on Click*/
        ivCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }


    private void changeMobile(){
        // Reset errors.
        et_new_mobile.setError(null);
        // The current number from Paper storage, or the text NULL when none is stored. It is used
        // to reject an unchanged entry.
        String Mobile = Paper.book().read("USER_MOBILE", "NULL");

        // Store the entered value.
        new_mobile = et_new_mobile.getText().toString();
        View focusView = null;
        boolean cancel = false;

        // Check for a valid, different mobile number.
        if (TextUtils.isEmpty(new_mobile)) {
            et_new_mobile.setError(mContext.getString(R.string.error_field_required));
            focusView = et_new_mobile;
            cancel = true;
        }else if (!isMobileValid(new_mobile)) {
            et_new_mobile.setError(mContext.getString(R.string.error_invalid_mobile));
            focusView = et_new_mobile;
            cancel = true;
        }else if (new_mobile.matches(Mobile)) {
            et_new_mobile.setError(mContext.getString(R.string.error_same_mobile));
            focusView = et_new_mobile;
            cancel = true;
        }



        // At most one branch above sets cancel, and that branch also sets focusView, so focusView
        // is non-null here.
        if (cancel) {
            // There was an error; focus the field with the error.
            focusView.requestFocus();
        } else {
            ChangeMobileServerProcess(new_mobile);
        }

    }



    /**
     * Mobile is captured by the anonymous callback below, which puts it into the OTP intent.
     */
    private void ChangeMobileServerProcess(final String Mobile){
// Check Network Status
        Method = "ChangeMobileServerProcess";
        // A result of 0 means the device is offline: the no-internet alert is already up and
        // nothing is sent. A result of 1 means the progress bar is showing until a callback hides
        // it.
        int Status = GetNetworkState(Method);
        if (Status == 0) {
            return;
        }

        // Both values are read again on every attempt, including retries. Each falls back to the
        // text NULL when its key is missing.
        String ProfileId = Paper.book().read("USER_ID", "NULL");
        String bearerToken = Paper.book().read("USER_TOKEN", "NULL");
        CitizenChangeMobile citizenChangeMobile = new CitizenChangeMobile(ProfileId,Mobile);
        RestManager.getInstance().getService().citizenChangeMobile( bearerToken,citizenChangeMobile).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                mProgressView.setVisibility(View.GONE);

                int statusCode = response.code();

                // On success, control passes to OTPActivity with the extras Mobile and
                // Type=ChangeMobile. This dialog is not dismissed here.
                if (statusCode == 200) {

                    Intent intent =  new Intent(mContext, OTPActivity.class);
                    intent.putExtra("Mobile", Mobile);
                    intent.putExtra("Type","ChangeMobile");
                    mContext.startActivity(intent);


                } else if (statusCode == 500) {
                    // A 500 response goes to PopupDialog.ErrorDialogBox with the whole response. A
                    // 404 shows a maintenance message and any other code a generic error, both
                    // through DialogReturn with Retry.
                    PopupDialog.ErrorDialogBox(mContext, response);


                }else if (statusCode == 404 ) {
                    Title = mContext.getString(R.string.server_maintenance_header);
                    Message = mContext.getString(R.string.server_maintenance_body);
                    img = R.drawable.ic_maintenance_yel;
                    DialogReturn(mContext, Title, Message, img, Method);
                } else {
                    Title = mContext.getString(R.string.error_header);
                    Message = mContext.getString(R.string.server_error_body);
                    img = R.drawable.ic_error_red;
                    DialogReturn(mContext, Title, Message, img, Method);
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mProgressView.setVisibility(View.GONE);
                Title = mContext.getResources().getString(R.string.server_error_header);
                Message = mContext.getResources().getString(R.string.server_error_body);
                img = R.drawable.ic_error_yel;
                // When no response arrives, the error goes to PopupDialog.Dialog rather than
                // DialogReturn, so the Retry handler here is not involved.
                PopupDialog.Dialog(mContext, Title, Message, img);
            }
        });


    }


    private boolean isMobileValid(String mobile) {
        // Only the number of characters is tested: any ten characters pass, while 9 or 11 fail.
        return mobile.length() == 10 ? true : false;
    }




    /*Check network state: returns 1 when online, otherwise shows a dialog and returns 0*/
    private int GetNetworkState(String Method) {
        // Returns 0 when offline and 1 when online, the value ChangeMobileServerProcess tests
        // before sending.
        int NetworkStat = 0;
        if (AppStatus.getNetworkState(mContext).isOnline()) {
            mProgressView.setVisibility(View.VISIBLE);
            NetworkStat = 1;
        } else {
            mProgressView.setVisibility(View.GONE);
            Title = mContext.getResources().getString(R.string.no_internet_header);
            Message = mContext.getResources().getString(R.string.no_internet_dialog);
            img = R.drawable.ic_no_internet_red;
            DialogReturn(mContext, Title, Message, img, Method);
        }
        return NetworkStat;
    }


    /* Show Dialog
    *   title,message
    * */
    public void DialogReturn(final Context context, final String Title, String Message, final int img, final String Method) {
        // Exceptions from building or showing the alert are only logged, so the user then sees no
        // alert.
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);


            // Setting Dialog Title
            alertDialog.setTitle(Title)
                    // Setting Dialog Message
                    .setMessage(Message)
                    // Setting Icon to Dialog
                    .setIcon(img)
                    // Setting Cancelable
                    .setCancelable(false)
                    // Setting "Retry" Button
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();


                            // Retry reruns ChangeMobileServerProcess with the stored new_mobile,
                            // not the field's current text.
                            if (Method.matches("ChangeMobileServerProcess")) {
                                ChangeMobileServerProcess(new_mobile);
                            }



                        }


                    })
                    .setNeutralButton("Dismiss", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Unlike the email dialog, Dismiss here closes only the alert and
                            // leaves the Activity running.
                            dialog.dismiss();

                        }
                    });
            // Showing Alert Message
            alertDialog.show();
        } catch (Exception e) {
            Log.d("TAG", "Show Dialog: " + e.getMessage());
        }
    }


}
