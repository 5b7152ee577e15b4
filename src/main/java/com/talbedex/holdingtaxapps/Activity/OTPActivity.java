/*
 * Lets a user type the one-time code sent to their mobile number, checks it with the server, and
 * then moves on according to the flow named by the "Type" extra. In the "ChangeMobile" flow the
 * code is posted with the profile id, mobile and stored auth token, and success returns to
 * CitizenActivity. Every other flow checks the mobile and code alone and hands them to
 * RegistrationActivity. Each network step first passes through GetNetworkState, which shows the
 * progress view or an offline dialog. Each step also records its name in Method, so the Retry
 * button built by DialogReturn can call that same step again.
 */
package com.talbedex.holdingtaxapps.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.talbedex.holdingtaxapps.Dialog.PopupDialog;
import com.talbedex.holdingtaxapps.FormBody.CitizenChangeMobile;
import com.talbedex.holdingtaxapps.FormBody.CitizenForgotPassword;
import com.talbedex.holdingtaxapps.FormBody.CitizenOTPverify;
import com.talbedex.holdingtaxapps.FormBody.CitizenOTPverifyOnMobileChange;
import com.talbedex.holdingtaxapps.R;
import com.talbedex.holdingtaxapps.retrofit.RestManager;
import com.talbedex.holdingtaxapps.utility.AppStatus;

import io.paperdb.Paper;

import me.philio.pinentry.PinEntryView;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the entered code, the flow type and the dialog text in fields that the asynchronous
 * Retrofit callbacks read and overwrite, so those callbacks depend on the activity's current field
 * values rather than on values captured at call time.
 */
public class OTPActivity extends AppCompatActivity {

    /**
     * Its listener starts verification as soon as a complete code has been typed, so there is no
     * separate submit button.
     */
    private PinEntryView pinEntryView;
    Context mContext;
    private TextView mManualOTPverificationMsg;
    private View mProgressView, mManualOTPverifyProgressView, mAutoOTPverifyProgressView;

    /**
     * Shared scratch values for the most recent dialog: each branch sets all three just before
     * building its popup, so stale values never reach a dialog.
     */
    private String Message, Title;
    private int img;
    /**
     * PIN holds the last code entered; both verify requests read it, and CheckUserOTP also
     * forwards it to RegistrationActivity. Mobile and ActivityType come from the launching intent.
     */
    String Pin, PIN, Mobile, ActivityType;
    /**
     * Name of the network step most recently started; dialogs pass it to DialogReturn so that
     * Retry can dispatch back to OTP_Verify, CheckUserOTP or ResendOTP.
     */
    private String Method = "";

    /**
     * Read from Paper storage in onCreate; only the mobile-change requests send them.
     */
    private String AuthToken, ProfileId;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;


    /**
     * Reads the intent extras and stored credentials, builds the prompt text and wires the code
     * entry, resend link and navigation arrow; no request is sent until the user acts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        mContext = OTPActivity.this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Intent intent = getIntent();
        Mobile = intent.getStringExtra("Mobile");
        ActivityType = intent.getStringExtra("Type");

        // Paper returns the given default when a key is absent, so these fields then hold the
        // literal text "NULL", not a null reference.
        ProfileId = Paper.book().read("USER_ID", "NULL");
        AuthToken = Paper.book().read("USER_TOKEN", "NULL");

        mAutoOTPverifyProgressView = findViewById(R.id.autoVerify_OPT_progress);
        mManualOTPverifyProgressView = findViewById(R.id.manualVerify_OPT_progress);

        mProgressView = findViewById(R.id.progress);
        final TextView codeManual = findViewById(R.id.code_manual);
        TextView progressMsg = findViewById(R.id.txt_progressbar_msg);
        mManualOTPverificationMsg = findViewById(R.id.txt_verification_msg);
        TextView loginErrorMsg = findViewById(R.id.tv_login_error_messages);
        final TextView resendCode = findViewById(R.id.resend_code);

        // Starts in the manual-entry state; ResendOTP hides the manual panel while its request
        // runs, and each of its responses shows the panel again.
        mAutoOTPverifyProgressView.setVisibility(View.GONE);
        mManualOTPverifyProgressView.setVisibility(View.VISIBLE);
        final String manual_verify_txt = getString(R.string.manual_verify_txt);
        final String manual_verify_txt2 = getString(R.string.manual_verify_txt2);
        // Plain concatenation: the first resource text, then the mobile number, then the second
        // text, with no separator added between them.
        mManualOTPverificationMsg.setText(manual_verify_txt + Mobile + manual_verify_txt2);
        loginErrorMsg.setVisibility(View.GONE);

        pinEntryView = findViewById(R.id.pin_entry_otp);
        // The pin is stored in the field before OTP_Verify runs, because the verify methods read
        // PIN rather than taking it as a parameter.
        pinEntryView.setOnPinEnteredListener(new PinEntryView.OnPinEnteredListener() {
            @Override
            public void onPinEntered(String pin) {
                PIN = pin;
                OTP_Verify();
            }
        });


        resendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResendOTP();

            }
        });


        // Returns to the screen that fits the flow. String.matches needs the whole string to fit
        // the pattern, and "ChangeMobile" has no regex metacharacters, so this behaves as an exact
        // comparison.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityType.matches("ChangeMobile")){
                    Intent intent = new Intent(mContext, CitizenActivity.class);
                    startActivity(intent);
                    finish();

                }else {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        });
    }

    /**
     * Routes back exactly as the toolbar arrow does: it starts a new target screen and finishes
     * this one rather than relying on the back stack.
     */
    @Override
    public void onBackPressed() {
        if (ActivityType.matches("ChangeMobile")){
            startActivity(new Intent(mContext, CitizenActivity.class));
            finish();

        }else {
            startActivity(new Intent(mContext, LoginActivity.class));
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * For the mobile-change flow, sends the profile id, mobile and code with the auth token. Any
     * other type is delegated to CheckUserOTP, which runs its own network check and sets Method to
     * its own name.
     */
    private void OTP_Verify() {
        Method = "OTP_Verify";
        // A result of 0 means GetNetworkState has already shown the no-internet dialog, with Retry
        // bound to this method, so nothing else is done here.
        final int state = GetNetworkState(Method);

        if(state==1){

            if (ActivityType.matches("ChangeMobile")){
                CitizenOTPverifyOnMobileChange otPverifyOnMobileChange = new CitizenOTPverifyOnMobileChange(ProfileId, Mobile, PIN);
                Call<ResponseBody> call = RestManager.getInstance().getService().checkUserOTPonMobileChange(AuthToken, otPverifyOnMobileChange);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                        // The progress view is hidden first on every response code, since it was
                        // shown by GetNetworkState before the call.
                        mProgressView.setVisibility(View.GONE);
                        int responseCode = response.code();
                        if (responseCode==200){
                            //manually close activity
                            CitizenActivity.citizenActivity.finish();

                            // Stores the newly verified number as the saved mobile before
                            // CitizenActivity is restarted.
                            Paper.book().write("USER_MOBILE", Mobile);
                            Intent intent = new Intent(mContext, CitizenActivity.class);
                            startActivity(intent);
                            finish();

                        }else if (responseCode==500){

                            // A 500 response is handed whole to PopupDialog.ErrorDialogBox, which
                            // shows its own dialog without a Retry bound to this step.
                            PopupDialog.ErrorDialogBox(mContext, response);

                        }else if (responseCode==404) {
                            // A 404 is shown as maintenance. Since Method is "OTP_Verify" here,
                            // Retry resends the same code.
                            Title = mContext.getString(R.string.server_maintenance_header);
                            Message = mContext.getString(R.string.server_maintenance_body);
                            img = R.drawable.ic_maintenance_yel;
                            DialogReturn(mContext, Title, Message, img, Method);

                        }else {
                            // Any other code, for example 401 or 403, falls through to a generic
                            // error dialog that still offers Retry.
                            Title = mContext.getString(R.string.error_header);
                            Message = mContext.getString(R.string.server_error_body);
                            img = R.drawable.ic_error_red;
                            DialogReturn(mContext, Title, Message, img, Method);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Reached when no HTTP response arrives at all, as opposed to an error
                        // status code.
                        mProgressView.setVisibility(View.GONE);
                        Title = getResources().getString(R.string.server_error_header);
                        Message = getResources().getString(R.string.server_error_body);
                        img = R.drawable.ic_error_yel;
                        DialogReturn(mContext, Title, Message, img, Method);
                    }
                });
            }else {
                CheckUserOTP();
            }
        }
    }


    /**
     * Checks the mobile and code without an auth token. On a 200 the flow continues in
     * RegistrationActivity and this screen is finished.
     */
    private void CheckUserOTP() {
        Method = "CheckUserOTP";
        final int state = GetNetworkState(Method);

        if(state==1){

            CitizenOTPverify citizenOTPverify = new CitizenOTPverify(Mobile, PIN);
            Call<ResponseBody> call = RestManager.getInstance().getService().checkUserOTP(citizenOTPverify);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    mProgressView.setVisibility(View.GONE);
                    int responseCode = response.code();
                    if (responseCode==200){

                        Intent intent = new Intent(OTPActivity.this, RegistrationActivity.class);
                        // Forwards the mobile, the accepted code and the original type so the next
                        // screen can continue the same flow.
                        intent.putExtra("Mobile", Mobile);
                        intent.putExtra("OTP", PIN);
                        intent.putExtra("Type", ActivityType);
                        startActivity(intent);
                        finish();

                    }else if (responseCode==500){

                        PopupDialog.ErrorDialogBox(mContext, response);

                    }else if (responseCode==404){
                        Title = mContext.getString(R.string.server_maintenance_header);
                        Message = mContext.getString(R.string.server_maintenance_body);
                        img = R.drawable.ic_maintenance_yel;
                        DialogReturn(mContext, Title, Message, img, Method);

                    }else {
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
                    // A transport failure here shows a plain PopupDialog instead of the
                    // Retry/Dismiss dialog, so the user re-enters the code to try again.
                    PopupDialog.Dialog(mContext, Title, Message, img);

                }
            });
        }
    }

    /**
     * Asks the server to send a new code. The mobile-change flow repeats the change-mobile request
     * with the token, while every other flow calls the forgot-password endpoint with a one-letter
     * flow code.
     */
    private void ResendOTP() {
        Method = "ResendOTP";
        final int state = GetNetworkState(Method);

        if(state==1){
            mProgressView.setVisibility(View.VISIBLE);
            // Hides the manual-entry panel while the request is running; both onResponse handlers
            // restore it whatever the status code.
            mManualOTPverifyProgressView.setVisibility(View.GONE);

            if (ActivityType.matches("ChangeMobile")){
                CitizenChangeMobile citizenChangeMobile = new CitizenChangeMobile(ProfileId, Mobile);
                Call<ResponseBody> call = RestManager.getInstance().getService().citizenChangeMobile(AuthToken, citizenChangeMobile);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                        mProgressView.setVisibility(View.GONE);
                        mManualOTPverifyProgressView.setVisibility(View.VISIBLE);

                        int responseCode = response.code();
                        if (responseCode==200){

                            // The success title is a literal string, unlike the other dialog
                            // titles, which come from resources.
                            Title = "Done";
                            Message = getResources().getString(R.string.new_otp_body);
                            img = R.drawable.ic_done_green;
                            PopupDialog.Dialog(mContext, Title, Message, img);

                        }else if (responseCode==500){

                            PopupDialog.ErrorDialogBox(mContext, response);

                        }else if (responseCode==404){
                            Title = mContext.getString(R.string.server_maintenance_header);
                            Message = mContext.getString(R.string.server_maintenance_body);
                            img = R.drawable.ic_maintenance_yel;
                            DialogReturn(mContext, Title, Message, img, Method);

                        }else {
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
                        DialogReturn(mContext, Title,Message, img, Method);
                    }
                });
            }else {
                // Maps the flow type to the code the endpoint receives: "New" becomes "R", "F"
                // stays "F", and anything else becomes an empty string. For example, Type "New"
                // sends the mobile together with "R".
                String Activity;
                if (ActivityType.matches("New")) {
                    Activity = "R";
                } else if (ActivityType.matches("F")) {
                    Activity = "F";
                } else {
                    Activity = "";
                }

                CitizenForgotPassword citizenForgotPassword = new CitizenForgotPassword(Mobile, Activity);
                Call<ResponseBody> call = RestManager.getInstance().getService().citizenForgotPassword(citizenForgotPassword);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                        mProgressView.setVisibility(View.GONE);
                        mManualOTPverifyProgressView.setVisibility(View.VISIBLE);

                        int responseCode = response.code();
                        if (responseCode == 200) {

                            Title = "Done";
                            Message = getResources().getString(R.string.new_otp_body);
                            img = R.drawable.ic_done_green;
                            PopupDialog.Dialog(mContext, Title, Message, img);

                        } else if (responseCode == 500) {

                            PopupDialog.ErrorDialogBox(mContext, response);

                        } else if (responseCode == 404) {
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
    }


    /**
     * Returns 1 when AppStatus reports the device online, after showing the progress view.
     * Otherwise it returns 0 after hiding the progress view and opening a no-internet dialog whose
     * Retry calls the step named by method.
     */
    private int GetNetworkState(String method) {
        int state = 0;
        // Check to see if I'm online
        if(AppStatus.getNetworkState(mContext).isOnline()){
            mProgressView.setVisibility(View.VISIBLE);
            state=1;
        } else {
            mProgressView.setVisibility(View.GONE);
            Title = getResources().getString(R.string.no_internet_header);
            Message = getResources().getString(R.string.no_internet_dialog);
            img = R.drawable.ic_no_internet_red;
            DialogReturn(mContext, Title, Message, img, method);
        }

        return state;
    }


    /**
     * Builds a dialog that cannot be cancelled, so the user must pick Retry or Dismiss. Dismiss
     * casts context to Activity and finishes it, which holds because every caller passes mContext.
     */
    public void DialogReturn(final Context context, String title, String message, int icon, final String method) {
        try {
            AlertDialog.Builder builder=new AlertDialog.Builder(context);
            builder.setTitle(title).setMessage(message).setIcon(icon).setCancelable(false);
            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The three names are distinct whole-string matches, so at most one of these
                    // calls runs. That call sets Method again and, through GetNetworkState, may
                    // open a new dialog.
                    if (method.matches("OTP_Verify")){
                        OTP_Verify();
                    }
                    if (method.matches("CheckUserOTP")) {
                        CheckUserOTP();
                    }
                    if (method.matches("ResendOTP")) {
                        ResendOTP();
                    }

                }
            }).setNeutralButton("Dismiss", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ((Activity) context).finish();
                }
            });
            // Any exception while building or showing the dialog is caught and logged at debug
            // level under the tag "TAG", so the caller carries on without a dialog.
            builder.show();
        }
        catch (Exception e)
        {Log.d("TAG", "Show Dialog: "+e.getMessage());}
    }


}
