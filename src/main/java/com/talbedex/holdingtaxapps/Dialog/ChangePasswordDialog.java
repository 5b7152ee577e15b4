/*
 * Lets a logged-in user change their password. The dialog collects the old, new and confirmation
 * values and validates them locally. It then checks connectivity and posts the stored user id with
 * the old and new passwords to the change-password API. The typed passwords are kept in fields, so
 * DialogReturn's Retry button can resend the same pair after a no-internet, maintenance or generic
 * error. A 200 closes the form and shows a confirmation alert.
 */
package com.talbedex.holdingtaxapps.Dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.talbedex.holdingtaxapps.FormBody.CitizenChangePassword;
import com.talbedex.holdingtaxapps.R;
import com.talbedex.holdingtaxapps.retrofit.RestManager;
import com.talbedex.holdingtaxapps.utility.AppStatus;

import io.paperdb.Paper;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordDialog extends Dialog {
    private EditText et_old_password, et_new_password, et_conf_new_password;
    private ImageView ivCross;
    /**
     * Set on every submit in ChangePassword and read again by the Retry path, so a retry sends the
     * values from the most recent submit.
     */
    private String old_password, new_password, conf_new_password;
    private View mProgressView;
    /**
     * Title, Message and img are scratch values overwritten before each alert; Method names the
     * operation the Retry button should run again.
     */
    private String Title, Message, Method = "";
    private Button submit;
    private int img;
    Context mContext;

    public ChangePasswordDialog(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.change_password_dialog);

        mProgressView = findViewById(R.id.progressbar);
        ivCross = findViewById(R.id.ivCross);

        et_old_password = findViewById(R.id.et_old_password);
        et_new_password = findViewById(R.id.et_new_password);
        et_conf_new_password = findViewById(R.id.et_conf_new_password);
        submit = findViewById(R.id.bt_submit);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePassword();
            }
        });

        ivCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Runs every check instead of stopping at the first, so all invalid fields show their errors
     * at once. Each failing check overwrites focusView, so focus ends on the last field flagged.
     */
    private void ChangePassword() {
        // Clearing old errors first stops a corrected field from still showing its message after
        // resubmitting.
        et_old_password.setError(null);
        et_new_password.setError(null);
        et_conf_new_password.setError(null);

        boolean cancel = false;
        View focusView = null;

        // Store the entered values.
        old_password = et_old_password.getText().toString();
        new_password = et_new_password.getText().toString();
        conf_new_password = et_conf_new_password.getText().toString();

        if (TextUtils.isEmpty(old_password)) {
            et_old_password.setError("Cant be blank");
            focusView = et_old_password;
            cancel = true;
        }

        if (TextUtils.isEmpty(new_password)) {
            et_new_password.setError(mContext.getString(R.string.error_field_required));
            focusView = et_new_password;
            cancel = true;
        }

        // Guarded by the emptiness test so an empty field shows only the required message; the
        // length rule itself is in isPasswordValid.
        if (!TextUtils.isEmpty(new_password) && !isPasswordValid(new_password)) {
            et_new_password.setError("This password is too short");
            focusView = et_new_password;
            cancel = true;
        }

        if (TextUtils.isEmpty(conf_new_password)) {
            et_conf_new_password.setError(mContext.getString(R.string.error_field_required));
            focusView = et_conf_new_password;
            cancel = true;
        }

        // The match check sits in the else branch, so it runs when the confirmation is empty or
        // long enough. For new "abcdef" and confirmation "", the required error set above is
        // replaced by "Password Unmatched". For "abcdef" and "abcdeg", both pass the length check
        // and only the mismatch is reported.
        if (!TextUtils.isEmpty(conf_new_password) && !isPasswordValid(conf_new_password)) {
            et_conf_new_password.setError("This password is too short");
            focusView = et_conf_new_password;
            cancel = true;
        } else {
            if (!new_password.equals(conf_new_password)) {
                et_conf_new_password.setError("Password Unmatched");
                focusView = et_conf_new_password;
                cancel = true;
            }
        }

        //check for error else proceed
        if (cancel) {
            // There was an error; focus the last field with an error.
            focusView.requestFocus();
        } else {
            ChangePasswordServerProcess(old_password, new_password);
        }
    }

    private boolean isPasswordValid(String password) {
        // Requires at least six characters: "abcde" (5) fails and "abcdef" (6) passes. No other
        // content rule applies.
        return password.length() > 5;
    }

    /**
     * The parameters shadow the fields of the same name. Both callers, ChangePassword and the
     * Retry button, pass those fields in.
     */
    private void ChangePasswordServerProcess(String old_password, String new_password) {
        Method = "ChangePasswordServerProcess";

        //Network connection
        int NetworkStat = GetNetworkState(Method);
        if (NetworkStat == 1) {
            // Id and token are read for each request rather than at creation, and fall back to the
            // string "NULL" when Paper has no entry.
            String ProfileId = Paper.book().read("USER_ID", "NULL");
            String token = Paper.book().read("USER_TOKEN", "NULL");

            CitizenChangePassword send = new CitizenChangePassword(ProfileId, old_password, new_password);

            Call<ResponseBody> profileCall;
            profileCall = RestManager.getInstance().getService().citizenChangePassword(token, send);
            profileCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Hidden on every response, because GetNetworkState made it visible before the
                    // call was queued.
                    mProgressView.setVisibility(View.GONE);
                    int statusCode = response.code();

                    if (statusCode == 200) {
                        // The form closes first. The confirmation alert is built from mContext,
                        // the context given to the constructor, so it appears on its own after
                        // this dialog is gone.
                        ChangePasswordDialog.this.dismiss();
                        try {
                            AlertDialog dialog = new AlertDialog.Builder(mContext).create();
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setIcon(R.drawable.ic_done_green);
                            dialog.setTitle("Password Update Successfully.");
                            dialog.setButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        } catch (Exception e) {
                            Log.d("TAG", "Show Dialog: " + e.getMessage());
                        }
                    } else if (statusCode == 500) {
                        // A 500 goes to PopupDialog's _Return variant with the raw response
                        // instead of to the retry dialog.
                        PopupDialog.ErrorDialogBox_Return(mContext, response);
                    } else if (statusCode == 404) {
                        Title = mContext.getString(R.string.server_maintenance_header);
                        Message = mContext.getString(R.string.server_maintenance_body);
                        img = R.drawable.ic_maintenance_yel;
                        // A 404 is treated as server maintenance and offers a retry of the same
                        // request.
                        DialogReturn(mContext, Title, Message, img, Method);
                    } else {
                        // Any other code, including a 2xx other than 200, gets the generic error
                        // alert with Retry.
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
                    // A transport failure goes to PopupDialog.Dialog, which receives no Method, so
                    // no retry target is passed on this path.
                    PopupDialog.Dialog(mContext, Title, Message, img);
                }
            });
        }
    }

    /**
     * Returns 1 and shows the progress bar when online. Otherwise it hides the bar, opens the
     * retry dialog for Method and returns 0, which makes the caller skip the request.
     */
    private int GetNetworkState(String Method) {
        int NetworkStat = 1;
        if (AppStatus.getNetworkState(mContext).isOnline()) {
            // Showing progress view before making http request
            mProgressView.setVisibility(View.VISIBLE);
        } else {
            //No network connection
            NetworkStat = 0;
            mProgressView.setVisibility(View.GONE);

            Title = mContext.getResources().getString(R.string.no_internet_header);
            Message = mContext.getResources().getString(R.string.no_internet_dialog);
            img = R.drawable.ic_no_internet_red;
            DialogReturn(mContext, Title, Message, img, Method);
        }
        return NetworkStat;
    }

    /**
     * A non-cancelable alert. Retry dismisses it and runs the named operation again. Dismiss only
     * closes the alert and leaves the password form open. An exception from building or showing it
     * is logged and swallowed.
     */
    public void DialogReturn(Context ctx, String title, String Message, int icon, final String method) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle(title)
                    .setMessage(Message)
                    .setIcon(icon)
                    .setCancelable(false)
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // With no regex metacharacters, matches acts as an equality test. A
                            // retry re-runs the network check, so repeated retries while offline
                            // keep reopening this alert.
                            if (method.matches("ChangePasswordServerProcess")) {
                                ChangePasswordServerProcess(old_password, new_password);
                            }
                        }
                    })
                    .setNeutralButton("Dismiss", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        } catch (Exception e) {
            Log.d("TAG", "Show Dialog: " + e.getMessage());
        }
    }
}
