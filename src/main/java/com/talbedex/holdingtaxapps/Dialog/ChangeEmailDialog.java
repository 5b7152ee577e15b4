/*
 * Shows a dialog that replaces the signed-in user's email address. Submit runs the checks in
 * UpdateEmail, which then calls EmailUpdateTask. That method checks connectivity, sends the
 * profile id and new email with the stored bearer token, and on HTTP 200 saves the address, writes
 * it into the caller's TextView and closes the dialog. Other outcomes open an alert through
 * DialogReturn, whose Retry button calls EmailUpdateTask again, keyed by the Method name recorded
 * before the request.
 */
package com.talbedex.holdingtaxapps.Dialog;

import android.app.Activity;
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
import android.widget.TextView;

import com.talbedex.holdingtaxapps.FormBody.CitizenProfileId;
import com.talbedex.holdingtaxapps.R;
import com.talbedex.holdingtaxapps.retrofit.RestManager;
import com.talbedex.holdingtaxapps.utility.AppStatus;

import io.paperdb.Paper;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangeEmailDialog extends Dialog {

    private ImageView ivCross;
    private EditText mEmailView;
    private Button submit;
    /**
     * Email holds the trimmed value from the last submit. Both EmailUpdateTask and Retry send this
     * stored value, not whatever is typed in the field now.
     */
    private String ProfileId, AuthToken,Email = "";

    private int img;
    private String Title, Message;
    private View mProgressView;
    /**
     * Name of the request in progress. DialogReturn compares it to decide what Retry reruns.
     */
    private String Method = "";
    private TextView EmailView;

    Context mContext;

    /**
     * The Dismiss handler in DialogReturn casts this context to Activity, so a non-Activity
     * context throws ClassCastException there.
     */
    public ChangeEmailDialog(@NonNull Context context, TextView EmailView) {
        super(context);
        this.mContext = context;
        this.EmailView = EmailView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android throws if a
        // feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.change_email_dialog);
        // Read once per creation. Each value falls back to the literal text NULL when its key is
        // missing and is sent as it is.
        ProfileId = Paper.book().read("USER_ID", "NULL");
        AuthToken = Paper.book().read("USER_TOKEN", "NULL");
        mProgressView = findViewById(R.id.progressbar);

        ivCross = findViewById(R.id.ivCross);
        mEmailView = findViewById(R.id.et_new_email);
        submit  = findViewById(R.id.bt_submit);




        /*Submit Button on Click*/
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpdateEmail();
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


    private void UpdateEmail(){
        // Reset errors.
        mEmailView.setError(null);

        // Store the entered value.
        Email = mEmailView.getText().toString().trim();
        View focusView = null;
        boolean cancel = false;

        // Check for a valid email address.
        if (TextUtils.isEmpty(Email)) {
            mEmailView.setError(mContext.getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        }

     // This check runs only on non-empty input, so an empty field gets just the required-field
     // error.
     if (!TextUtils.isEmpty(Email) && !isEmailValid(Email)) {
            mEmailView.setError(mContext.getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        }

        // focusView is non-null here because every branch that sets cancel also sets it.
        if (cancel) {
            // There was an error; focus the field with the error.
            focusView.requestFocus();
        } else {
            EmailUpdateTask();
        }

    }



    private void EmailUpdateTask(){
// Check Network Status
        Method = "EmailUpdateTask";
        // A result of 0 means the device is offline: the no-internet alert is already showing and
        // nothing is sent. When online, the progress bar is now visible, and each callback below
        // hides it.
        int Status = GetNetworkState(Method);
        if (Status == 0) {
            return;
        }


        CitizenProfileId citizenProfileId = new CitizenProfileId(ProfileId,Email);

        RestManager.getInstance().getService().updateEmailApi(AuthToken,citizenProfileId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mProgressView.setVisibility(View.GONE);


                int statusCode = response.code();

                // Only 200 counts as success. The new address is saved under USER_EMAIL and shown
                // in the caller's view before the dialog closes.
                if (statusCode == 200) {

                    Paper.book().write("USER_EMAIL", Email);
                    EmailView.setText(Email);


                    dismiss();
                } else if (statusCode == 500) {
                    // A 500 response goes to PopupDialog.ErrorDialogBox along with the whole
                    // response. Every other non-200 code, including 404 as a maintenance message,
                    // goes through DialogReturn with a Retry option.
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
                // Reached when no HTTP response arrives. This path also offers Retry through
                // DialogReturn.
                Title = mContext.getResources().getString(R.string.server_error_header);
                Message = mContext.getResources().getString(R.string.server_error_body);
                img = R.drawable.ic_error_yel;
                DialogReturn(mContext, Title, Message, img, Method);
            }
        });


    }


    private boolean isEmailValid(String email) {
        return email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+") && email.length() > 0 ? true : false;

    }




    /*Check network state: returns 1 when online, otherwise shows a dialog and returns 0*/
    private int GetNetworkState(String Method) {
        int Callback = 0;
        if (AppStatus.getNetworkState(mContext).isOnline()) {
            mProgressView.setVisibility(View.VISIBLE);
            Callback = 1;
        } else {
            mProgressView.setVisibility(View.GONE);
            Title = mContext.getResources().getString(R.string.no_internet_header);
            Message = mContext.getResources().getString(R.string.no_internet_dialog);
            img = R.drawable.ic_no_internet_red;
            DialogReturn(mContext, Title, Message, img, Method);
        }
        return Callback;
    }


    /* Show Dialog
    *   title,message
    * */
    public void DialogReturn(final Context context, final String Title, String Message, final int img, final String Method) {
        // Exceptions from building or showing the alert are only logged, so in that case no alert
        // appears and nothing is retried.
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


                            // Only EmailUpdateTask is rerun. Any other Method value just closes
                            // the alert.
                            if (Method.matches("EmailUpdateTask")) {
                                EmailUpdateTask();
                            }


                        }


                    })
                    .setNeutralButton("Dismiss", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // After closing the alert, Dismiss also finishes the hosting Activity,
                            // not just this dialog.
                            dialog.dismiss();
                            ((Activity) context).finish();

                        }
                    });
            // Showing Alert Message
            alertDialog.show();
        } catch (Exception e) {
            Log.d("TAG", "Show Dialog: " + e.getMessage());
        }
    }


}
