/*
 * Lets a citizen add an assessee by holding number, for the district, municipality, ward and
 * location read from Paper storage, and then returns to CitizenActivity. onCreateView loads the
 * stored user and selection IDs. If no location is stored, the form is hidden and no buttons are
 * wired. The process button validates the field and calls AddAssessee. Cancel, and the Back button
 * of the error dialog, call ReturnFragment, which fetches the assessee list to pick the extra
 * passed to CitizenActivity. Both requests share GetNetworkState, DialogReturn and the Title,
 * Message, img and Method fields, and Method tells Retry which request to repeat.
 */
package com.talbedex.holdingtaxapps.Fragment.AddAssessee;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.talbedex.holdingtaxapps.Activity.CitizenActivity;
import com.talbedex.holdingtaxapps.Dialog.PopupDialog;
import com.talbedex.holdingtaxapps.FormBody.CitizenAssesseeDetailsAdd;
import com.talbedex.holdingtaxapps.FormBody.CitizenProfileId;
import com.talbedex.holdingtaxapps.R;
import com.talbedex.holdingtaxapps.retrofit.RestManager;
import com.talbedex.holdingtaxapps.utility.AppStatus;

import io.paperdb.Paper;

import okhttp3.ResponseBody;

import org.json.JSONArray;

import retrofit2.Response;

public class FragmentHoldingNo extends Fragment {

    public static final String TAG = "HoldingNo";
    Context mContext;

    /**
     * Each request sets Method before it starts. The callbacks read this field when they run, not
     * the value it held when their request began, so it names whichever request set it last.
     */
    private String Title, Message, Method = "";
    private int img;

    private View fragmentHoldingNoView;
    private  View mProgressView;

    private EditText etHoldingNo;
    private Button bt_process, bt_cancel;

    /**
     * Filled from Paper in onCreateView; "NULL" is the default returned when a key is absent, and
     * only LocationID is checked against it.
     */
    private String ProfileId="", AuthToken="", DistrictID="", MunicipalityID="", WardID="", LocationID="";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_holding_no, container, false);

        // Set the Main Layout and Progress View
        fragmentHoldingNoView = view.findViewById(R.id.FragmentHoldingNo);
        mProgressView = view.findViewById(R.id.progressbar);

        // Context For the Activity
        mContext = getActivity();

        etHoldingNo = view.findViewById(R.id.et_holdin_no);
        bt_process = view.findViewById(R.id.bt_process);
        bt_cancel = view.findViewById(R.id.bt_cancel);

        // Paper.book().read returns the stored value, or the given default "NULL" when the key has
        // never been written.
        ProfileId = Paper.book().read("USER_ID", "NULL");
        AuthToken = Paper.book().read("USER_TOKEN", "NULL");

        DistrictID = Paper.book().read("USER_SELECTED_DISTRICT_ID", "NULL");
        MunicipalityID = Paper.book().read("USER_SELECTED_MUNICIPALITY_ID", "NULL");
        WardID = Paper.book().read("USER_SELECTED_WARD_ID", "NULL");
        LocationID = Paper.book().read("USER_SELECTED_LOCATION_ID", "NULL");

        // With no stored location, the whole form is hidden and neither button gets a listener, so
        // nothing can be sent from this screen.
        if (LocationID.matches("NULL")) {
            fragmentHoldingNoView.setVisibility(View.GONE);
        } else {
            bt_process.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A blank field puts an error on the EditText and no request is made.
                    if (validated())
                        AddAssessee();
                }
            });

            bt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Return to Citizen Activity
                    ReturnFragment();
                }
            });
        }

        return view;
    }

    // Validated Data Entry
    private boolean validated() {
        // Only an exactly empty string is rejected; a value made of spaces passes and is sent as
        // typed.
        if (etHoldingNo.getText().toString().equals("")) {
            etHoldingNo.setError("Cant be blank");
            return false;
        }

        return true;
    }

    private void AddAssessee() {
        // Stored so that Retry in DialogReturn calls AddAssessee again.
        Method = "AddAssessee";

        if (GetNetworkState(Method) == 1) {
            // The holding number is read only after the online check passes. The body carries
            // profile, district, municipality, ward and location IDs plus the holding number, in
            // that order.
            String HoldingNo = etHoldingNo.getText().toString();

            CitizenAssesseeDetailsAdd params = new CitizenAssesseeDetailsAdd(
                    ProfileId, DistrictID, MunicipalityID, WardID, LocationID, HoldingNo
            );

            RestManager restManager = RestManager.getInstance();
            // The stored AuthToken is passed with the request body; it is the token read from
            // Paper in onCreateView.
            retrofit2.Call<ResponseBody> call = restManager.getService().addAssesseeListApi(AuthToken, params);
            call.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                    mProgressView.setVisibility(View.GONE);
                    int code = response.code();
                    if (code == 200) {
                        try {
                            // On 200 the raw body text is shown as the dialog message; it is not
                            // parsed.
                            String MessageResponse = response.body().string();

                            Title = mContext.getResources().getString(R.string.ok_header);
                            img = R.drawable.ic_done_green;

                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                            builder.setTitle(Title)
                                    .setMessage(MessageResponse)
                                    .setIcon(img)
                                    .setCancelable(false)

                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        // The dialog cannot be cancelled, so OK is the only way
                                        // out: it opens CitizenActivity asking for
                                        // "FragmentCitizenPayTax" and finishes the host activity.
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(mContext, CitizenActivity.class);
                                            intent.putExtra("previousFragment", "FragmentCitizenPayTax");
                                            startActivity(intent);
                                            getActivity().finish();
                                        }
                                    });

                            builder.show();
                        } catch (Exception e) {
                            // If reading the body fails, the exception is only printed: no dialog
                            // appears, and the spinner is already hidden, so the user stays on the
                            // form.
                            e.printStackTrace();
                        }
                    } else if (code == 500) {
                        // ErrorDialogBox_Return gives back a string. Only "AssesseeNotFound" and
                        // "AssesseeAlreadyMapped" lead to DialogResponse, which shows that string;
                        // any other value gets no further dialog from this callback.
                        String errorMessage = PopupDialog.ErrorDialogBox_Return(mContext, response);
                        if (errorMessage.matches("AssesseeNotFound"))
                            DialogResponse(mContext, errorMessage);
                        else if (errorMessage.matches("AssesseeAlreadyMapped"))
                            DialogResponse(mContext, errorMessage);
                    } else if (code == 404) {
                        // Maintenance (404), other statuses and transport failures all use
                        // DialogReturn with Method, so Retry repeats the request that last set
                        // Method.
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
                public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                    mProgressView.setVisibility(View.GONE);
                    Title = mContext.getResources().getString(R.string.server_error_header);
                    Message = mContext.getResources().getString(R.string.server_error_body);
                    img = R.drawable.ic_error_yel;
                    DialogReturn(mContext, Title, Message, img, Method);
                }
            });
        }
    }

    /**
     * Error dialog that cannot be cancelled. Back dismisses it and runs ReturnFragment to leave
     * through CitizenActivity. Dismiss only closes it, leaving the form open for another attempt.
     * Exceptions while showing it are logged.
     */
    private void DialogResponse(Context context, String message) {
        try {
            String heading = context.getString(R.string.error_header);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(heading)
                    .setMessage(message)
                    .setIcon(R.drawable.ic_error_red)
                    .setCancelable(false)

                    .setPositiveButton("Back", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            ReturnFragment();
                        }
                    })

                    .setNeutralButton("Dismiss", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        } catch (Exception exception) {
            Log.d("TAG", "Show Dialog: " + exception.getMessage());
        }
    }

    /**
     * Fetches the profile's assessee list only to decide how CitizenActivity should open, then
     * finishes the host activity. This is the shared exit for Cancel and for Back in
     * DialogResponse.
     */
    private void ReturnFragment() {
        Method = "ReturnFragment";

        if (GetNetworkState(Method) == 1) {
            CitizenProfileId paramProfiles = new CitizenProfileId(ProfileId);

            RestManager restManager = RestManager.getInstance();
            retrofit2.Call<ResponseBody> call = restManager.getService().assesseeListApi(AuthToken, paramProfiles);

            call.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                    mProgressView.setVisibility(View.GONE);
                    int code = response.code();
                    if (code == 200) {
                        try {
                            String profilesList = response.body().string();
                            // The body must be a top-level JSON array; if parsing fails, the
                            // exception is only printed and the user stays on this screen.
                            JSONArray profileArray = new JSONArray(profilesList);

                            int totalProfiles = profileArray.length();

                            // Navigate to Citizen Activity
                            Intent intent = new Intent(mContext, CitizenActivity.class);

                            // A list with 2 entries opens CitizenActivity asking for
                            // "FragmentCitizenPayTax"; an empty array opens it with no extra.
                            if (totalProfiles > 0) {
                                intent.putExtra("previousFragment", "FragmentCitizenPayTax");
                            }

                            startActivity(intent);
                            getActivity().finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (code == 500) {
                        String errorMessage = PopupDialog.ErrorDialogBox_Return(mContext, response);
                        // "AuthenticationError" finishes the host activity without opening
                        // CitizenActivity; any other error string opens CitizenActivity with no
                        // extra.
                        if (errorMessage.matches("AuthenticationError")) {
                            getActivity().finish();
                        } else {
                            // Navigate to Citizen Activity
                            Intent intent = new Intent(mContext, CitizenActivity.class);

                            startActivity(intent);
                            getActivity().finish();
                        }
                    } else if (code == 404) {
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
                public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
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
     * Online: shows the spinner and returns 1. Offline: hides the spinner, shows the no-internet
     * dialog carrying method so Retry can repeat that request, and returns 0, so the caller skips
     * its request.
     */
    private int GetNetworkState(String method) {
        AppStatus appStatus = AppStatus.getNetworkState(mContext);
        if (appStatus.isOnline()) {
            mProgressView.setVisibility(View.VISIBLE);
            return 1;
        } else {
            mProgressView.setVisibility(View.GONE);
            Title = getResources().getString(R.string.no_internet_header);
            Message = getResources().getString(R.string.no_internet_dialog);
            img = R.drawable.ic_no_internet_red;
            DialogReturn(mContext, Title, Message, img, method);
            return 0;
        }
    }

    /**
     * Shows a dialog that cannot be cancelled. Retry tests both request names in separate ifs, but
     * the names differ, so at most one request reruns. Dismiss after a failed ReturnFragment still
     * opens CitizenActivity with an empty previousFragment and finishes the host activity, so the
     * user leaves even without the list. After AddAssessee, Dismiss only closes the dialog and
     * leaves the form. matches is a regex test that acts as exact equality for these plain names.
     */
    public void DialogReturn(final Context context, String title, String message, int icon, final String method) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(title)
                    .setMessage(message)
                    .setIcon(icon)
                    .setCancelable(false)

                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            if (method.matches("AddAssessee"))
                                AddAssessee();

                            if (method.matches("ReturnFragment"))
                                ReturnFragment();
                        }
                    })

                    .setNeutralButton("Dismiss", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // Only the ReturnFragment case navigates away, because that flow is
                            // already leaving this screen; dismissing an AddAssessee failure keeps
                            // the entered holding number in place.
                            if (method.matches("ReturnFragment")) {
                                Intent intent = new Intent(context, CitizenActivity.class);
                                intent.putExtra("previousFragment", "");
                                startActivity(intent);
                                getActivity().finish();
                            }
                        }
                    });

            builder.show();
        } catch (Exception exception) {
            Log.d("TAG", "Show Dialog: " + exception.getMessage());
        }
    }
}
