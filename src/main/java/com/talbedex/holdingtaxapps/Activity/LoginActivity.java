/*
 * Runs a mobile-number sign-in screen that switches between a number-check form, a password form
 * and a registration form inside one layout. The user first enters a number, which is posted to
 * the server. Depending on the reply, the screen opens OTPActivity, reveals the password form, or
 * shows an error dialog. Password sign-in and the forgot-password request both reuse the number
 * that the first step stored in the Mobile field. Every request first passes through
 * GetNetworkState, and each failure dialog offers a Retry that replays the step named in the
 * shared Method field.
 */
package com.talbedex.holdingtaxapps.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.talbedex.holdingtaxapps.Dialog.PopupDialog;
import com.talbedex.holdingtaxapps.FormBody.CitizenForgotPassword;
import com.talbedex.holdingtaxapps.FormBody.CitizenLogin;
import com.talbedex.holdingtaxapps.FormBody.CitizenMobileCheck;
import com.talbedex.holdingtaxapps.R;
import com.talbedex.holdingtaxapps.retrofit.Constant;
import com.talbedex.holdingtaxapps.retrofit.RestManager;
import com.talbedex.holdingtaxapps.utility.AppStatus;
import com.talbedex.holdingtaxapps.utility.LoginProcess;
import com.talbedex.holdingtaxapps.utility.PushNotificationUtils;

import io.paperdb.Paper;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the checked number and the name of the current step in fields, because the asynchronous
 * callbacks and the retry dialog need them after the starting method has returned.
 */
public class LoginActivity extends AppCompatActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Method holds the name of the last step started ("MobileNoCheck", "UserLogin" or
     * "ForgotPassword"), and DialogReturn's Retry button uses it to pick what to rerun.
     * FirebaseRegId is not assigned anywhere in this class, so the login body carries its initial
     * empty value.
     */
    private String Method = "", FirebaseRegId = "";
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    Context mContext;
    private View mProgressView, mMobileCheck, mLoginFormView, mRegistrationFormView;
    /**
     * Title, Message and img are scratch values filled just before each DialogReturn call. Mobile
     * stays null until MobileNoCheck runs, and UserLogin and ForgotPassword later send whatever
     * number it last stored.
     */
    private String Title, Message, Mobile;
    private int img;

    Button mButtonContinue, mButtonSignIn;
    /**
     * mMobileView is the editable number input on the first form; mMobile displays the confirmed
     * number on the password form.
     */
    private EditText mMobileView, mMobile, mPasswordView;
    private TextView mChangeMobileView, mForgotPasswordView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mContext = LoginActivity.this;
        // Initialises the Paper storage library with this context before any request can be made
        // from this screen.
        Paper.init(mContext);

        // One receiver serves both registered actions. A registration-complete broadcast
        // subscribes this device to the global messaging topic.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Constant.REGISTRATION_COMPLETE)) {
                    FirebaseMessaging.getInstance().subscribeToTopic(Constant.TOPIC_GLOBAL);
                } else if (intent.getAction().equals(Constant.PUSH_NOTIFICATION)) {
                    intent.getStringExtra("message");
                }
            }
        };

        // The three forms live in the same layout, and each step shows one of them by toggling
        // visibility rather than starting a new screen.
        mProgressView = findViewById(R.id.login_progress);
        mMobileCheck = findViewById(R.id.phone_check_form);
        mLoginFormView = findViewById(R.id.login_form);
        mRegistrationFormView = findViewById(R.id.registration_form);

        mMobileView = findViewById(R.id.mobile);
        mMobile = findViewById(R.id.tv_mobile);
        mPasswordView = findViewById(R.id.password);

        mChangeMobileView = findViewById(R.id.changeMobile);
        mForgotPasswordView = findViewById(R.id.fogotPassword);

        mButtonContinue = findViewById(R.id.btn_continue);
        mButtonSignIn = findViewById(R.id.btn_signin);

        mButtonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobileNoCheck();
            }
        });

        mButtonSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserLogin();
            }
        });

        // Re-enables the number field that MobileNoCheck disabled and returns to the number-check
        // form, so a different number can be checked.
        mChangeMobileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMobileView.setEnabled(true);

                mMobileCheck.setVisibility(View.VISIBLE);
                mLoginFormView.setVisibility(View.GONE);
                mRegistrationFormView.setVisibility(View.GONE);
            }
        });

        mForgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgotPassword();
            }
        });

    }

    @Override
    protected void onResume() {

        // The same receiver object is registered for both filters, which lets the single
        // unregisterReceiver call in onPause remove both registrations at once.
        super.onResume();

        // register registration complete receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter(Constant.REGISTRATION_COMPLETE));

        // register new push message receiver
        // by doing this, the activity will be notified each time a new message arrives
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter(Constant.PUSH_NOTIFICATION));

        // clear the notification area when the app is opened
        PushNotificationUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause stops local broadcasts from reaching the activity
        // while it is not in the foreground.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }


    /**
     * Validates the typed number, stores it in the Mobile field, and starts the server check. For
     * example, an empty field gets the "required" error, "98765" (5 characters) gets the "invalid"
     * error, and a 10-character entry proceeds.
     */
    private void MobileNoCheck() {

        // Reset errors.
        mMobileView.setError(null);

        // Store values at the time of the login attempt.
        Mobile = mMobileView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid mobile number.
        if (TextUtils.isEmpty(Mobile)) {
            mMobileView.setError(getString(R.string.error_field_required));
            focusView = mMobileView;
            cancel = true;
        } else if (!isMobileValid(Mobile)) {
            mMobileView.setError(getString(R.string.error_invalid_mobile));
            focusView = mMobileView;
            cancel = true;
        }

        // focusView is non-null whenever cancel is true, because both error branches set the two
        // together.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            mMobileCheck.setVisibility(View.VISIBLE);
            mLoginFormView.setVisibility(View.GONE);
            mRegistrationFormView.setVisibility(View.GONE);

            // Locks the number while its check is in flight and afterwards, so the number shown on
            // the password form matches the one sent. The change-number link is the only way to
            // unlock it.
            mMobileView.setEnabled(false);

            // Kick off a background task to check the mobile number.
            UserMobileCheckTask(Mobile);
        }
    }


    /**
     * The parameter shadows the Mobile field and is final so the anonymous callback can capture
     * it.
     */
    private void UserMobileCheckTask(final String Mobile) {

        Method = "MobileNoCheck";
        int networkState = GetNetworkState(Method);
        // A result of 0 means offline. GetNetworkState has already shown the no-internet dialog,
        // so nothing else happens here.
        if (networkState == 1) {

            CitizenMobileCheck loginCheck = new CitizenMobileCheck(Mobile);

            Call<ResponseBody> loginCall = RestManager.getInstance().getService().checkUserExistenceOnServer(loginCheck);
            loginCall.enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    // Hides the progress indicator that GetNetworkState showed, whatever status
                    // code came back.
                    mProgressView.setVisibility(View.GONE);

                    int ResponseCode = response.code();

                    // A 200 reply treats the number as new. The user goes to OTP verification with
                    // Type "New", and the activity finishes so Back does not return to this
                    // screen.
                    if (ResponseCode == 200) {

                        Intent i = new Intent(LoginActivity.this, OTPActivity.class);
                        i.putExtra("Mobile", Mobile);
                        i.putExtra("Type", "New");
                        startActivity(i);
                        finish();

                    } else if (ResponseCode == 500) {

                        // Server Error
                        String returnValue = PopupDialog.ErrorDialogBox_Return(mContext, response);

                        // For a 500 reply, the helper turns the body into a keyword. matches needs
                        // the whole string to match, so only these exact keywords act, and any
                        // other value leaves the screen as it is with the number still locked.
                        if (returnValue.matches("ProfileAlreadyExist")) {

                            // An existing profile moves on to the password form, with the
                            // confirmed number shown above the password field.
                            mMobile.setText(Mobile);
                            mMobileCheck.setVisibility(View.GONE);
                            mLoginFormView.setVisibility(View.VISIBLE);
                            mRegistrationFormView.setVisibility(View.GONE);

                        } else if (returnValue.matches("ProfileNotVerified")) {

                            // An unverified profile takes the same OTP path as a new number.
                            Intent i = new Intent(LoginActivity.this, OTPActivity.class);
                            i.putExtra("Mobile", Mobile);
                            i.putExtra("Type", "New");
                            startActivity(i);
                            finish();


                        }
                    } else if (ResponseCode == 404) {

                        // API Url not found - Server maintenance
                        Title = mContext.getString(R.string.server_maintenance_header);
                        Message = mContext.getString(R.string.server_maintenance_body);
                        img = R.drawable.ic_maintenance_yel;

                        DialogReturn(mContext, Title, Message, img, Method);

                    } else {

                        // Server Error
                        Title = mContext.getString(R.string.error_header);
                        Message = mContext.getString(R.string.server_error_body);
                        img = R.drawable.ic_error_red;
                        DialogReturn(mContext, Title, Message, img, Method);

                    }
                }

                // Reached when no HTTP response arrives at all. It uses a yellow icon, unlike the
                // red one used for unexpected status codes.
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Network Error

                    mProgressView.setVisibility(View.GONE);

                    Title = mContext.getString(R.string.server_error_header);
                    Message = mContext.getString(R.string.server_error_body);
                    img = R.drawable.ic_error_yel;
                    DialogReturn(mContext, Title, Message, img, Method);
                }


            });
        }

    }


    /**
     * Checks the password locally and, if it passes, signs in with the number stored by the
     * earlier check.
     */
    private void UserLogin() {

        // Reset errors.
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String password = mPasswordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a password.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a valid password, if the user entered one.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Keeps the password form on screen while the request runs, so an error dialog or
            // failed result leaves the user where they were.
            mLoginFormView.setVisibility(View.VISIBLE);
            mRegistrationFormView.setVisibility(View.GONE);
            // Kick off a background task to perform the user login attempt.

            UserLoginTask(Mobile, password);
        }
    }


    /**
     * Sends the stored number, the typed password and FirebaseRegId in one login body.
     */
    private void UserLoginTask(final String Mobile, final String Password) {

        Method = "UserLogin";
        int networkState = GetNetworkState(Method);
        if (networkState == 1) {

            CitizenLogin login = new CitizenLogin(Mobile, Password, FirebaseRegId);

            Call<ResponseBody> loginCall = RestManager.getInstance().getService().citizenLoginApi(login);
            loginCall.enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    mProgressView.setVisibility(View.GONE);

                    int ResponseCode = response.code();

                    if (ResponseCode == 200) {

                        // LoginProcess.ServerResponse decides the outcome of a 200 reply. Only a
                        // result of 1 opens CitizenActivity and closes this screen; any other
                        // value leaves the password form as it is.
                        int resultValue = LoginProcess.ServerResponse(response);

                        if (resultValue == 1) {


                            Intent i = new Intent(mContext, CitizenActivity.class);
                            startActivity(i);
                            finish();


                        }
                    } else if (ResponseCode == 500) {

                        // Server Error
                        PopupDialog.ErrorDialogBox(mContext, response);

                    } else if (ResponseCode == 404) {

                        // API Url not found - Server maintenance
                        Title = mContext.getString(R.string.server_maintenance_header);
                        Message = mContext.getString(R.string.server_maintenance_body);
                        img = R.drawable.ic_maintenance_yel;

                        // Unlike the 500 branch, which uses PopupDialog without a retry hook, this
                        // path goes through DialogReturn so the user can retry the login.
                        DialogReturn(mContext, Title, Message, img, Method);

                    } else {

                        // Server Error
                        Title = mContext.getString(R.string.error_header);
                        Message = mContext.getString(R.string.server_error_body);
                        img = R.drawable.ic_error_red;
                        DialogReturn(mContext, Title, Message, img, Method);

                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Network Error

                    mProgressView.setVisibility(View.GONE);

                    // getResources() returns the same strings as mContext here, because mContext
                    // is this activity.
                    Title = getResources().getString(R.string.server_error_header);
                    Message = getResources().getString(R.string.server_error_body);
                    img = R.drawable.ic_error_yel;

                    DialogReturn(mContext, Title, Message, img, Method);

                }


            });
        }
    }


    /**
     * Requests a password reset for the stored number without any local validation. It relies on
     * MobileNoCheck having set Mobile, which the reachable flow ensures before the link can be
     * used on the password form.
     */
    private void ForgotPassword() {

        Method = "ForgotPassword";

        int networkState = GetNetworkState(Method);
        if (networkState == 1) {

            // The "F" flag in the request is mirrored by the Type "F" extra on success, so
            // OTPActivity can tell a reset apart from the "New" registration path.
            CitizenForgotPassword login = new CitizenForgotPassword(Mobile, "F");

            Call<ResponseBody> loginCall = RestManager.getInstance().getService().citizenForgotPassword(login);
            loginCall.enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    mProgressView.setVisibility(View.GONE);

                    int ResponseCode = response.code();


                    if (ResponseCode == 200) {


                        // Only a 200 reply moves to OTP verification, passing the same number that
                        // was sent.
                        Intent i = new Intent(mContext, OTPActivity.class);
                        i.putExtra("Mobile", Mobile);
                        i.putExtra("Type", "F");
                        startActivity(i);
                        finish();


                    } else if (ResponseCode == 500) {

                        // Server Error
                        PopupDialog.ErrorDialogBox(mContext, response);

                    } else if (ResponseCode == 404) {

                        // API Url not found - Server maintenance
                        Title = mContext.getString(R.string.server_maintenance_header);
                        Message = mContext.getString(R.string.server_maintenance_body);
                        img = R.drawable.ic_maintenance_yel;

                        DialogReturn(mContext, Title, Message, img, Method);

                    } else {

                        // Server Error
                        Title = mContext.getString(R.string.error_header);
                        Message = mContext.getString(R.string.server_error_body);
                        img = R.drawable.ic_error_red;
                        DialogReturn(mContext, Title, Message, img, Method);

                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Network Error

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
     * Requires exactly 10 characters and checks length only, so "12345abcde" passes while
     * "+911234567890" fails.
     */
    private boolean isMobileValid(String mobile) {
        return (mobile.length() == 10);
    }

    /**
     * Accepts 6 or more characters: "12345" is rejected and "123456" is accepted.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 5;
    }


    /**
     * Returns 1 when online, after showing the progress view that the response callbacks later
     * hide. Otherwise it returns 0, hides the progress view and shows a no-internet dialog, whose
     * Retry reruns the step named by the Method argument.
     */
    private int GetNetworkState(String Method) {

        int returnValue = 0;

        if (AppStatus.getNetworkState(mContext).isOnline()) {

            mProgressView.setVisibility(View.VISIBLE);
            returnValue = 1;

        } else {

            mProgressView.setVisibility(View.GONE);
            returnValue = 0;

            Title = getResources().getString(R.string.no_internet_header);
            Message = getResources().getString(R.string.no_internet_dialog);
            img = R.drawable.ic_no_internet_red;
            DialogReturn(mContext, Title, Message, img, Method);
        }

        return returnValue;
    }


    /**
     * Shows a blocking dialog with two choices. Retry reruns the whole named step, including
     * validation and the network check; Dismiss closes this activity. Every caller passes
     * mContext, so the cast to Activity holds. Any exception while building or showing the dialog
     * is only logged, and no dialog appears.
     */
    public void DialogReturn(final Context context, String Title, String Message, int Icon, final String Method) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // setCancelable(false) stops Back or an outside tap from closing the dialog, so the
            // user must choose Retry or Dismiss.
            builder.setTitle(Title)
                    .setMessage(Message)
                    .setIcon(Icon)
                    .setCancelable(false)
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();

                            // Each name matches only itself, so exactly one branch runs for the
                            // three names assigned in this class.
                            if (Method.matches("MobileNoCheck")) {
                                MobileNoCheck();
                            }

                            if (Method.matches("UserLogin")) {
                                UserLogin();
                            }

                            if (Method.matches("ForgotPassword")) {
                                ForgotPassword();
                            }


                        }
                    })
                    .setNeutralButton("Dismiss", new DialogInterface.OnClickListener() {
                        // Dismiss ends the whole screen, not just the dialog, so an unrecoverable
                        // error returns the user to whatever was below this activity.
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            ((Activity) context).finish();
                        }
                    });
            builder.show();

        } catch (Exception e) {
            Log.d("TAG", "Show Dialog: " + e.getMessage());
        }
    }
}
