/*
 * Lets the user rename their profile. onCreate reads the stored user id and token, and a submit
 * checks that the typed name is not empty. It then checks connectivity and sends the id and name
 * to the update-name API asynchronously. On a 200 the name is saved under USER_NAME in Paper and
 * written into the TextView passed to the constructor. No-internet, maintenance and generic errors
 * go through DialogReturn, whose Retry button re-runs ChangeNameTask by the Method string, so
 * onCreate must have run before any request is made.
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
import android.widget.TextView;

import com.talbedex.holdingtaxapps.FormBody.CitizenProfileName;
import com.talbedex.holdingtaxapps.R;
import com.talbedex.holdingtaxapps.retrofit.RestManager;
import com.talbedex.holdingtaxapps.utility.AppStatus;

import io.paperdb.Paper;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangeNameDialog extends Dialog {
    private EditText et_new_name;
    /**
     * ProfileId and AuthToken are filled in onCreate. Name holds the last submitted text, and the
     * response callback stores and displays that value, so it must stay unchanged until the
     * request returns.
     */
    private String ProfileId, AuthToken, Name = "";
    private View ivCross, mProgressView;
    /**
     * Title, Message and img are scratch values overwritten before each DialogReturn call; Method
     * names the operation the Retry button should run again.
     */
    private String Title, Message, Method = "";
    private int img;
    /**
     * The caller's TextView, updated in place after a 200 response so the screen shows the new
     * name without reloading.
     */
    private TextView ProfileName;
    private Button submit;
    Context mContext;

    public ChangeNameDialog(@NonNull Context context, TextView ProfileName) {
        super(context);
        this.mContext = context;
        this.ProfileName = ProfileName;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.change_name_dialog);

        // When a key is absent Paper returns the given default, so these hold the string "NULL"
        // rather than null.
        ProfileId = Paper.book().read("USER_ID", "NULL");
        AuthToken = Paper.book().read("USER_TOKEN", "NULL");

        mProgressView = findViewById(R.id.progressbar);
        ivCross = findViewById(R.id.ivCross);

        et_new_name = findViewById(R.id.et_new_name);
        submit = findViewById(R.id.bt_submit);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeName();
            }
        });

        ivCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void ChangeName() {
        et_new_name.setError(null);

        boolean cancel = false;
        View focusView = null;

        // Store the entered name.
        Name = et_new_name.getText().toString();

        // Only emptiness is checked: TextUtils.isEmpty tests for length zero, so a name made only
        // of spaces passes.
        if (TextUtils.isEmpty(Name)) {
            et_new_name.setError(mContext.getString(R.string.error_field_required));
            focusView = et_new_name;
            cancel = true;
        }
        //check for error else proceed
        if (cancel) {
            // There was an error; focus the field with the error.
            focusView.requestFocus();
        } else {
            ChangeNameTask();
        }
    }

    private void ChangeNameTask() {
        // Set before the network check so that the no-internet dialog's Retry button can route
        // back here.
        Method = "ChangeNameTask";

        //Network connection
        int NetworkStat = GetNetworkState(Method);

        // A 0 means GetNetworkState has already shown the no-internet dialog, so nothing more
        // happens here.
        if (NetworkStat == 1) {
            CitizenProfileName update = new CitizenProfileName(ProfileId, Name);

            Call<ResponseBody> profileCall;
            profileCall = RestManager.getInstance().getService().updateNameApi(AuthToken, update);
            profileCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Hidden first on every response, because GetNetworkState made it visible
                    // before the call was queued.
                    mProgressView.setVisibility(View.GONE);
                    int statusCode = response.code();

                    // Only 200 counts as success; another 2xx such as 201 falls into the final
                    // generic error branch.
                    if (statusCode == 200) {
                        Paper.book().write("USER_NAME", Name);
                        ProfileName.setText(Name);
                        ChangeNameDialog.this.dismiss();
                    } else if (statusCode == 500) {
                        // A 500 is handed to PopupDialog together with the raw response instead of
                        // going through DialogReturn.
                        PopupDialog.ErrorDialogBox(mContext, response);
                    } else if (statusCode == 404) {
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
                    // A transport failure with no response uses the same retry dialog, so Retry
                    // resends the unchanged Name.
                    Title = mContext.getResources().getString(R.string.server_error_header);
                    Message = mContext.getResources().getString(R.string.server_error_body);
                    img = R.drawable.ic_error_yel;
                    DialogReturn(mContext, Title, Message, img, Method);
                }
            });
        }
    }

    /**
     * Returns 1 and shows the progress bar when online. Otherwise it hides the bar, opens the
     * retry dialog for Method and returns 0. The parameter shadows the field of the same name.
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
     * Builds a non-cancelable alert whose Retry runs the named operation again and whose Dismiss
     * closes the host screen. An exception while building or showing it is only logged.
     */
    public void DialogReturn(final Context ctx, String title, String Message, int icon, final String method) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle(title)
                    .setMessage(Message)
                    .setIcon(icon)
                    .setCancelable(false)
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // matches treats its argument as a regex, but with no special
                            // characters it acts as an exact comparison. A retry re-checks
                            // connectivity, so while still offline it reopens this alert.
                            if (method.matches("ChangeNameTask")) {
                                ChangeNameTask();
                            }
                        }
                    })
                    .setNeutralButton("Dismiss", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            // Closes the alert, then finishes the activity behind it; ctx must be
                            // an Activity or the cast throws.
                            dialog.dismiss();
                            ((Activity) ctx).finish();
                        }
                    });
            builder.show();
        } catch (Exception e) {
            Log.d("TAG", "Show Dialog: " + e.getMessage());
        }
    }
}
