/*
 * Collects an optional email and a password typed twice, checks them on the device, and then
 * either registers a new citizen account or updates a forgotten password, chosen by the "Type"
 * extra of the starting intent. Both server calls reuse the Mobile and OTP extras read in
 * onCreate. On success, both go on to UserLoginTask, which signs in with the stored mobile number
 * and password and opens CitizenActivity. Each network step first records its name in the Method
 * field and passes it through GetNetworkState to DialogReturn, so the Retry button of an error
 * dialog reruns the step that failed. The validated password and email are kept in fields because
 * the asynchronous callbacks and retries read them later.
 */
package com.talbedex.holdingtaxapps.Activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.messaging.FirebaseMessaging;
import com.talbedex.holdingtaxapps.Dialog.PopupDialog;
import com.talbedex.holdingtaxapps.FormBody.CitizenLogin;
import com.talbedex.holdingtaxapps.FormBody.CitizenPasswordUpdate;
import com.talbedex.holdingtaxapps.FormBody.CitizenRegistration;
import com.talbedex.holdingtaxapps.R;
import com.talbedex.holdingtaxapps.retrofit.Constant;
import com.talbedex.holdingtaxapps.retrofit.RestManager;
import com.talbedex.holdingtaxapps.utility.AppStatus;
import com.talbedex.holdingtaxapps.utility.LoginProcess;

import io.paperdb.Paper;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationActivity extends AppCompatActivity {
    private static final String TAG = RegistrationActivity.class.getSimpleName();

    private EditText mEmailView;
    private EditText mNewPasswordView;
    private EditText mConfirmNewPasswordView;

    private View mProgressView;

    Context mContext;
    /**
     * Title, Message and img are shared scratch values for the dialog being built, and Method
     * holds the name of the latest network step so Retry knows what to rerun; only Method starts
     * as an empty string, while Title and Message start null.
     */
    private String Title, Message, Method = "";
    private int img;

    /**
     * Email and Password are filled only after both password fields match; the callbacks and the
     * retry path read them from here rather than from the edit fields.
     */
    private String Mobile, Email, Password, FirebaseRegId = "";
    /**
     * Mobile and OTP come from the starting intent and are sent unchanged in both the registration
     * body and the password-update body.
     */
    private String OTP,ActivityType;
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        mContext = this;
        Intent intent = getIntent();
        Paper.init(mContext);
        // On a registration-complete action this receiver subscribes the device to the global
        // messaging topic; it reacts to no other action except reading the push message extra.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Constant.REGISTRATION_COMPLETE)) {
                    // Subscribing registration is success
                    FirebaseMessaging.getInstance().subscribeToTopic(Constant.TOPIC_GLOBAL);

                } else if (intent.getAction().equals(Constant.PUSH_NOTIFICATION)) {
                    intent.getStringExtra("message");
                }
            }
        };

        Mobile = intent.getStringExtra("Mobile");
        OTP=intent.getStringExtra("OTP");
        ActivityType=intent.getStringExtra("Type");

        mProgressView = findViewById(R.id.login_progress);
        mEmailView = findViewById(R.id.email);
        mNewPasswordView = findViewById(R.id.new_password);
        mConfirmNewPasswordView = findViewById(R.id.conf_new_password);
        final Button btnRegister = findViewById(R.id.btn_signup);

        // String.matches treats its argument as a whole-string regex, so only exactly "New"
        // selects registration and only exactly "F" selects the password update; any other value
        // leaves the button with no click listener.
        if(ActivityType.matches("New")){
            btnRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserRegistration();
                }
            });
        }else if (ActivityType.matches("F")){
            // The password-update path needs no email, so the email field is hidden and the button
            // is relabelled.
            mEmailView.setVisibility(View.GONE);
            btnRegister.setText("Update");
            btnRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UpdatePassword();
                }
            });
        }


    }

    private void UserRegistration() {
        // Errors from a previous attempt are cleared first, so only problems with the current
        // input are shown.
        mEmailView.setError(null);
        mNewPasswordView.setError(null);
        mConfirmNewPasswordView.setError(null);

        String Email = mEmailView.getText().toString().trim();
        String Password = mNewPasswordView.getText().toString().trim();
        String ConfirmPassword = mConfirmNewPasswordView.getText().toString().trim();

        // Every failed check sets cancel and overwrites focusView, so focus goes to the last
        // failing field in check order; for example, an invalid email together with an empty
        // confirm field leaves focus on the confirm field.
        boolean cancel = false;
        View focusView = null;

        // Email is optional: an empty field passes, and only a non-empty value must fit
        // isEmailValid.
        if (!TextUtils.isEmpty(Email) && !isEmailValid(Email)) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        }

        if (TextUtils.isEmpty(Password)) {
            mNewPasswordView.setError(getString(R.string.error_field_required));
            focusView = mNewPasswordView;
            cancel = true;
        }

        if (!TextUtils.isEmpty(Password) && !isPasswordValid(Password)) {
            mNewPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mNewPasswordView;
            cancel = true;
        }

        if (TextUtils.isEmpty(ConfirmPassword)) {
            mConfirmNewPasswordView.setError(getString(R.string.error_field_required));
            focusView = mConfirmNewPasswordView;
            cancel = true;
        }

        if (!TextUtils.isEmpty(ConfirmPassword) && !isPasswordValid(ConfirmPassword)) {
            mConfirmNewPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mConfirmNewPasswordView;
            cancel = true;
        }

        // The match test runs even when earlier checks failed. Two empty fields are equal, so they
        // pass here but were already stopped by the required-field checks. The values are stored
        // as soon as they match, before cancel is examined.
        if (Password.equals(ConfirmPassword)) {
            this.Password = Password;
            this.Email = Email;
        } else {
            mConfirmNewPasswordView.setError(getString(R.string.error_unmatch_password));
            focusView = mConfirmNewPasswordView;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            UserRegistrationTask();
        }
    }

    private void UserRegistrationTask() {
        // Method is set before the network check, so the no-internet dialog's Retry also reruns
        // this step.
        Method = "UserRegistration";
        // GetNetworkState returns 1 only when online, after it has already shown the progress
        // view; otherwise it has shown a dialog and nothing is sent.
        if (GetNetworkState(Method) == 1) {
            CitizenRegistration citizenRegistration = new CitizenRegistration(Mobile, Email, Password, OTP);
            Call<ResponseBody> call = RestManager.getInstance().getService().citizenRegistration(citizenRegistration);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The progress view is hidden first, so every status branch below leaves the
                    // screen idle.
                    mProgressView.setVisibility(View.GONE);
                    int statusCode = response.code();
                    if (statusCode == 200) {
                        // A successful registration signs in right away with the same mobile
                        // number and the stored password.
                        UserLoginTask();
                    } else if (statusCode == 500) {
                        String returnValue = PopupDialog.ErrorDialogBox_Return(mContext, response);
                        // Only an exact "Email_Already_Exist" result marks the email field.
                        if (returnValue.matches("Email_Already_Exist")) {
                            mEmailView.setError(getString(R.string.error_email_exists));
                        }
                    }else if (statusCode == 404) {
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
                    // When no response arrives at all, the server-error dialog is shown with the
                    // yellow icon instead of the red one used for unexpected statuses.
                    mProgressView.setVisibility(View.GONE);
                    Title = getResources().getString(R.string.server_error_header);
                    Message = getResources().getString(R.string.server_error_body);
                    img = R.drawable.ic_error_yel;
                    DialogReturn(mContext, Title, Message, img, Method);
                }
            });
        }
    }

    private void UserLoginTask() {
        // Method now names the login step, so if login fails after a successful registration or
        // update, Retry repeats only the login and not the earlier call.
        Method = "UserLoginTask";
        if (GetNetworkState(Method) == 1) {
            CitizenLogin citizenLogin = new CitizenLogin(Mobile, Password, FirebaseRegId);
            Call<ResponseBody> Calls = RestManager.getInstance().getService().citizenLoginApi(citizenLogin);
            Calls.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    mProgressView.setVisibility(View.GONE);
                    int statusCode = response.code();
                    if (statusCode == 200) {
                        // LoginProcess.ServerResponse decides whether the body holds a successful
                        // login; only a result of 1 opens CitizenActivity and closes this screen,
                        // and otherwise the screen stays as it is.
                        if (LoginProcess.ServerResponse(response) == 1) {
                            Intent intent = new Intent(mContext, CitizenActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else if (statusCode == 500) {
                        // A 500 here goes to PopupDialog.ErrorDialogBox, with no field-specific
                        // handling as in registration.
                        PopupDialog.ErrorDialogBox(mContext, response);
                    }else if (statusCode == 404) {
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
                    Title = getResources().getString(R.string.server_error_header);
                    Message = getResources().getString(R.string.server_error_body);
                    img = R.drawable.ic_error_yel;
                    DialogReturn(mContext, Title, Message, img, Method);
                }
            });
        }
    }

    /**
     * Runs the same password checks as UserRegistration but without the email field, and stores
     * only the password for the update call.
     */
    private void UpdatePassword(){
        mNewPasswordView.setError(null);
        mConfirmNewPasswordView.setError(null);

        String Password = mNewPasswordView.getText().toString().trim();
        String ConfirmPassword = mConfirmNewPasswordView.getText().toString().trim();

        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(Password)) {
            mNewPasswordView.setError(getString(R.string.error_field_required));
            focusView = mNewPasswordView;
            cancel = true;
        }

        if (!TextUtils.isEmpty(Password) && !isPasswordValid(Password)) {
            mNewPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mNewPasswordView;
            cancel = true;
        }

        if (TextUtils.isEmpty(ConfirmPassword)) {
            mConfirmNewPasswordView.setError(getString(R.string.error_field_required));
            focusView = mConfirmNewPasswordView;
            cancel = true;
        }

        if (!TextUtils.isEmpty(ConfirmPassword) && !isPasswordValid(ConfirmPassword)) {
            mConfirmNewPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mConfirmNewPasswordView;
            cancel = true;
        }

        if (Password.equals(ConfirmPassword)) {
            this.Password = Password;
        } else {
            mConfirmNewPasswordView.setError(getString(R.string.error_unmatch_password));
            focusView = mConfirmNewPasswordView;
            cancel = true;
        }


        // As in registration, focus goes to the last field that failed.
        if (cancel) {
            focusView.requestFocus();
        } else {
            UserPasswordUpdateTask();
        }
    }

    private void UserPasswordUpdateTask(){
        // This Method value makes Retry rerun UpdatePassword, which validates the fields again;
        // the registration retry instead resends the stored values directly.
        Method = "UpdatePassword";
        if (GetNetworkState(Method) == 1) {
            CitizenPasswordUpdate citizenPasswordUpdate=new CitizenPasswordUpdate(Mobile,Password,OTP);
            Call<ResponseBody> call = RestManager.getInstance().getService().citizenPasswordUpdate(citizenPasswordUpdate);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    mProgressView.setVisibility(View.GONE);
                    int statusCode = response.code();
                    if (statusCode == 200) {
                        // Once the server accepts the new password, the same login step used after
                        // registration signs the user in with it.
                        UserLoginTask();
                    } else if (statusCode == 500) {
                        PopupDialog.ErrorDialogBox(mContext, response);
                    }else if (statusCode == 404) {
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
                    Title = getResources().getString(R.string.server_error_header);
                    Message = getResources().getString(R.string.server_error_body);
                    img = R.drawable.ic_error_yel;
                    DialogReturn(mContext, Title, Message, img, Method);
                }
            });
        }
    }

    private boolean isEmailValid(String Email) {
        return Email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+") && Email.length() > 0;
    }

    private boolean isPasswordValid(String password) {
        // Accepts six or more characters of any kind: "abcde" (5) fails and "abcdef" (6) passes.
        return password.length() > 5;
    }

    /**
     * Method is only forwarded to the dialog so its Retry button knows which step to rerun.
     */
    private int GetNetworkState(String Method) {
        if (AppStatus.getNetworkState(mContext).isOnline()) {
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

    /**
     * Builds a non-cancelable dialog, so the user must choose Retry or Dismiss; Dismiss only
     * closes it and leaves the form open for new input.
     */
    public void DialogReturn(final Context context, final String Title, String Message, int img, final String Method) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle(Title)
                    .setMessage(Message)
                    .setIcon(img)
                    .setCancelable(false)
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Method is compared by exact match against the three step names;
                            // because the names differ, at most one branch runs, and any other
                            // value makes Retry only close the dialog.
                            if (Method.matches("UserLoginTask")) {
                                UserLoginTask();
                            }

                            if (Method.matches("UserRegistration")){
                                UserRegistrationTask();
                            }

                            if (Method.matches("UpdatePassword")){
                                UpdatePassword();
                            }
                        }
                    })
                    .setNeutralButton("Dismiss", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        } catch (Exception e) {
            Log.d("TAG", "Show Dialog: " + e.getMessage());
        }
    }
}
