/*
 * Shows a splash screen, checks for a network connection, and after a fixed delay sends the user
 * either to the main citizen screen or to login. A stored login is accepted only after the server
 * answers an assessee-list request made with the saved user id and token: a 200 opens
 * CitizenActivity, and most other answers open LoginActivity. When offline, a non-cancelable
 * dialog lets the user retry the check or close this screen. The delayed work is posted on
 * splashHandler, which onDestroy clears.
 */
package com.talbedex.holdingtaxapps.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.talbedex.holdingtaxapps.Dialog.PopupDialog;
import com.talbedex.holdingtaxapps.FormBody.CitizenProfileId;
import com.talbedex.holdingtaxapps.R;
import com.talbedex.holdingtaxapps.retrofit.ErrorResponseCode;
import com.talbedex.holdingtaxapps.retrofit.RestManager;
import com.talbedex.holdingtaxapps.utility.AppStatus;

import io.paperdb.Paper;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {


    /**
     * Delay in milliseconds, so 5000 is five seconds between the network check passing and the
     * stored login being read.
     */
    private final int SPLASH_ELAPSED_TIME = 5000;
    /**
     * Created while the activity is constructed, so its posted Runnable runs on that same UI
     * thread and can touch views and start activities.
     */
    private Handler splashHandler = new Handler();
    private String Title, Message;
    private View mProgressView;
    private int img;
    Context mContext = this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mProgressView = findViewById(R.id.splash_progress);
        check();

    }

    public void check() {
        // Only an online state starts the delayed routing; when offline, nothing is scheduled
        // until Retry runs check again.
        if (AppStatus.getNetworkState(mContext).isOnline()) {
            loadActivity();
        } else {
            Title = getResources().getString(R.string.no_internet_header);
            Message = getResources().getString(R.string.no_internet_dialog);
            img = R.drawable.ic_no_internet_red;
            DialogReturn(mContext, Title, Message, img);
        }
    }

    /**
     * Retry calls check again, which shows a fresh dialog if the device is still offline. Dismiss
     * casts the context to Activity and finishes it, so callers must pass an Activity, as check
     * does with mContext.
     */
    public void DialogReturn(final Context context, final String Title, String Message, int img) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle(Title)
                    .setMessage(Message)
                    .setIcon(img)
                    .setCancelable(false)
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            check();
                        }
                    })
                    .setNeutralButton("Dismiss", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Activity activity = (Activity) context;
                            activity.finish();

                        }
                    });
            alertDialog.show();
        } catch (Exception e) {
            Log.d("TAG", "Show Dialog: " + e.getMessage());
        }
    }

    private void loadActivity() {
        // The progress view stays visible through the delay and the server call.
        mProgressView.setVisibility(View.VISIBLE);
        splashHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Paper is initialised before the reads. Missing keys fall back to 0 and the
                // string "NULL", so a first launch has status 0 and goes straight to login.
                Paper.init(mContext);
                int status = Paper.book().read("LOGIN_STATUS", 0);
                String id = Paper.book().read("USER_ID", "NULL");
                String token = Paper.book().read("USER_TOKEN", "NULL");
                // Only status 1 counts as logged in, and the server call then checks that the
                // saved token is still accepted.
                if (status == 1) {
                    CitizenProfileId citizenProfileId = new CitizenProfileId(id);
                    Call<ResponseBody> call = RestManager.getInstance().getService().assesseeListApi(token, citizenProfileId);
                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            mProgressView.setVisibility(View.GONE);
                            int statuscode = response.code();
                            if (statuscode == 200) {
                                mProgressView.setVisibility(View.GONE);
                                Intent intent = new Intent(mContext, CitizenActivity.class);
                                startActivity(intent);
                                finish();
                            } else if (statuscode == 500) {
                                try {
                                    String Error = response.errorBody().string();
                                    JSONObject jsonObject = new JSONObject(Error);

                                    // A body with two or more keys is read as an error, and both
                                    // ErrorCode branches open LoginActivity; a body with zero or
                                    // one key opens CitizenActivity. For example,
                                    // {"ErrorCode":"E1","Message":"M"} has two keys and leads to
                                    // login. If ErrorCode is missing, getString throws and the
                                    // catch below sends the user to login.
                                    if (jsonObject.length() > 1) {
                                        String Code = jsonObject.getString("ErrorCode");
                                        if (Code.matches(ErrorResponseCode.TokenExpierd)) {
                                            Intent intent = new Intent(mContext, LoginActivity.class);
                                            startActivity(intent);
                                            finish();
                                        } else {
                                            Intent intent = new Intent(mContext, LoginActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    } else {
                                        mProgressView.setVisibility(View.GONE);
                                        Intent intent = new Intent(mContext, CitizenActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // An unreadable error body also leads to a fresh login.
                                    startActivity(new Intent(mContext, LoginActivity.class));
                                    finish();
                                }

                            } else {
                                // Any other status, such as 401 for an expired token, also
                                // leads to a fresh login.
                                startActivity(new Intent(mContext, LoginActivity.class));
                                finish();
                            }

                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // With no response at all, no screen is opened and PopupDialog.Dialog
                            // is handed the server-error title, text and yellow icon.
                            mProgressView.setVisibility(View.GONE);
                            Title = getResources().getString(R.string.server_error_header);
                            Message = getResources().getString(R.string.server_error_body);
                            img = R.drawable.ic_error_yel;
                            PopupDialog.Dialog(mContext, Title, Message, img);
                        }
                    });

                } else {
                    // With no stored login, the user goes straight to the login screen once the
                    // delay ends.
                    mProgressView.setVisibility(View.GONE);
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }, SPLASH_ELAPSED_TIME);
    }

    @Override
    protected void onDestroy() {
        // A screen left before the delay ends opens nothing.
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


}
