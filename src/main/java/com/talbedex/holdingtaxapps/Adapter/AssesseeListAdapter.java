/*
 * Shows each assessee as a colored card in a RecyclerView. When a card's details view is tapped,
 * it fetches that assessee's last payments from the server and opens TaxPayHistoryActivity with
 * the result. onBindViewHolder captures the row's values in a click listener that calls
 * Last5Payments, which copies them into adapter fields, checks connectivity through
 * GetNetworkState and enqueues the Retrofit call. The user ID and token read from Paper, the
 * Method name and the copied selection are shared adapter state, and DialogReturn's Retry button
 * reads them to replay the last request. The caller's progress view is shown while a request is
 * pending and hidden on each outcome.
 */
package com.talbedex.holdingtaxapps.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbedex.holdingtaxapps.Activity.TaxPayHistoryActivity;
import com.talbedex.holdingtaxapps.Data.AssesseeList;
import com.talbedex.holdingtaxapps.Dialog.PopupDialog;
import com.talbedex.holdingtaxapps.FormBody.CitizenPaymentHistoryList;
import com.talbedex.holdingtaxapps.R;
import com.talbedex.holdingtaxapps.retrofit.RestManager;
import com.talbedex.holdingtaxapps.utility.AppStatus;

import io.paperdb.Paper;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AssesseeListAdapter extends RecyclerView.Adapter<AssesseeListAdapter.MyViewHolder> {

    private Context mContext;
    private List<AssesseeList> assesseeList;
    private View mProgressView;
    /**
     * Title, Message and img are scratch values filled just before each dialog is shown. ProfileId
     * and AuthToken hold the user ID and token sent with each request.
     */
    private String Title, Message, AuthToken, ProfileId;
    private int img;
    /**
     * Name of the action the Retry button replays. It stays empty until Last5Payments runs, and
     * until then Retry only dismisses the dialog.
     */
    private String Method = "";

    /**
     * Copy of the most recently requested row, read by DialogReturn's Retry handler; each value
     * starts empty.
     */
    String DistrictID = "", MunicipalityID = "", WardID = "", LocationID = "", HoldingNo = "",
            AssesseeID = "", AssesseeName = "", MunicipalityName = "", WardName = "", LocationName = "";

    FragmentManager fragmentManager;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, tv_municipality, tv_holding_no, total_due;
        public ImageView thumbnail, overflow;
        public View rl_assessee, details, delete;

        public MyViewHolder(View view) {
            super(view);
            rl_assessee = view.findViewById(R.id.rl_assessee);
            details = view.findViewById(R.id.details);
            delete = view.findViewById(R.id.delete);
            title = view.findViewById(R.id.title);
            tv_municipality = view.findViewById(R.id.tv_municipality);
            tv_holding_no = view.findViewById(R.id.tv_holding_no);
            total_due = view.findViewById(R.id.tv_total_due);
            overflow = view.findViewById(R.id.overflow);
        }
    }

    /**
     * The progress view belongs to the hosting screen; this adapter only switches it between
     * VISIBLE and GONE.
     */
    public AssesseeListAdapter(Context mContext, List<AssesseeList> assesseeList, View mProgressView, FragmentManager fragmentManager) {
        this.mContext = mContext;
        this.assesseeList = assesseeList;
        this.mProgressView = mProgressView;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public AssesseeListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.assessee_card2, parent, false);

        // Both values are reread from Paper storage whenever a holder is created, so they are set
        // before any card can be tapped. A missing key yields the literal string "NULL".
        ProfileId = Paper.book().read("USER_ID", "NULL");
        AuthToken = Paper.book().read("USER_TOKEN", "NULL");

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final AssesseeListAdapter.MyViewHolder holder, int position) {
        final AssesseeList assessee = assesseeList.get(position);

        final String districtID = assessee.getDistrictID();
        final String municipalityID = assessee.getMunicipalityID();
        final String assesseeID = assessee.getAssesseeID();
        final String assesseeName = assessee.getAssesseeName();
        final String wardID = assessee.getWardID();
        final String locationID = assessee.getLocationID();
        final String municipalityName = assessee.getMunicipalityName();
        final String wardName = assessee.getWardName();
        final String locationName = assessee.getLocationName();
        // The label prefix stays in the value handed to Last5Payments, so the HoldingNo extra
        // passed on later carries the full "HoldingNo : ..." text rather than the bare number.
        final String holdingNo = "HoldingNo : " + assessee.getHoldingNo();

        holder.title.setText(assesseeName);
        holder.tv_holding_no.setText(holdingNo);
        holder.tv_municipality.setText(municipalityName);

        // Odd positions take the first color. Of the even ones, those with position % 3 == 2 take
        // the second and the rest take the third. For example, 1, 3 and 5 get the first, 2 and 8
        // the second, and 0, 4 and 6 the third.
        if (position % 2 == 1) {
            holder.rl_assessee.setBackgroundColor(Color.parseColor("#66ccff"));
        } else if (position % 3 == 2){
            holder.rl_assessee.setBackgroundColor(Color.parseColor("#478eb2"));
        }else{
            holder.rl_assessee.setBackgroundColor(Color.parseColor("#51a3cc"));
        }

        // The listener is replaced each time the holder is rebound, so a tap always sends the row
        // the holder currently shows.
        holder.details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Last5Payments(districtID, municipalityID, wardID, locationID, holdingNo, assesseeID, assesseeName, municipalityName, wardName, locationName);
            }
        });
    }

    @Override
    public int getItemCount() {
        return assesseeList.size();
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////CHECK INTERNET CONNECTION ///////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private int GetNetworkState(String Function) {
        // Returns 1 when online, after showing the progress view, which lets the caller start its
        // request. Otherwise it hides the progress view, shows the no-internet dialog whose Retry
        // replays the current Method, and returns 0.
        if (AppStatus.getNetworkState(mContext).isOnline()){
            mProgressView.setVisibility(View.VISIBLE);
            return 1;
        }else {
            mProgressView.setVisibility(View.GONE);
            Title = mContext.getResources().getString(R.string.no_internet_header);
            Message = mContext.getResources().getString(R.string.no_internet_dialog);
            img = R.drawable.ic_no_internet_red;
            DialogReturn(mContext, Title, Message, img, Method);
        }
        return 0;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////DIALOG RETURN ALERT ///////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void DialogReturn(Context context, String Title, String Message, int img, final String Method) {

        // Any exception while building or showing the dialog is logged and swallowed, so the
        // screen stays as it was and no retry is offered.
        try{
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            // The dialog is not cancelable, so the back key does not close it and the user must
            // pick Retry or Dismiss.
            alertDialog.setTitle(Title)
                    .setMessage(Message)
                    .setIcon(img)
                    .setCancelable(false)
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // Retry rebuilds the request from the adapter fields saved by the last
                            // Last5Payments call, not from this method's arguments. matches is a
                            // regex match, which for this plain literal acts like equality.
                            if (Method.matches("Last5Payments")){
                                Last5Payments(DistrictID, MunicipalityID, WardID, LocationID, HoldingNo, AssesseeID, AssesseeName, MunicipalityName, WardName, LocationName);
                            }
                        }
                    })
                    .setNeutralButton("Dismiss", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }catch (Exception ex){
            Log.d("TAG", "Show Dialog: "+ex.getMessage());
        }
    }

    /**
     * The holdingNo argument already carries the display prefix added in onBindViewHolder.
     */
    private void Last5Payments(final String districtID, final String municipalityID, final String wardID, final String locationID,
                               final String holdingNo, final String assesseeID, final String assesseeName, final String municipalityName, final String wardName, final String locationName) {
        Method = "Last5Payments";

        // Remember the selection first so a retry after a failed network check resends it
        DistrictID = districtID;
        MunicipalityID = municipalityID;
        WardID = wardID;
        LocationID = locationID;
        HoldingNo = holdingNo;
        AssesseeID = assesseeID;
        AssesseeName = assesseeName;
        MunicipalityName = municipalityName;
        WardName = wardName;
        LocationName = locationName;

        // When offline, GetNetworkState has already shown the retry dialog, so nothing more is
        // done here.
        if (GetNetworkState(Method) == 1){
            // The request pairs the stored user ID with the selected assessee; AuthToken travels
            // separately as the call's first argument.
            CitizenPaymentHistoryList citizenPaymentHistoryList = new CitizenPaymentHistoryList(ProfileId, assesseeID);

            // enqueue runs the call off the main thread and delivers onResponse or onFailure back
            // on it, so the views and dialogs below can be touched directly.
            RestManager.getInstance().getService().getLast5PaymentsApi(AuthToken, citizenPaymentHistoryList).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The spinner is hidden first, so every branch below, dialogs included, runs
                    // with it gone.
                    mProgressView.setVisibility(View.GONE);

                    int statusCode = response.code();
                    if (statusCode == 200){
                        try {
                            // The body is read once as a string. That string both feeds the JSON
                            // check and becomes the PaymentHistory extra. A body that is not a
                            // JSON array throws and is only printed.
                            String serverData = response.body().string();

                            JSONArray jsonarray = new JSONArray(serverData);
                            // A non-empty array opens the history screen. An empty one, such as
                            // "[]", shows a plain dialog with no retry.
                            if (jsonarray.length() > 0){
                                Intent intent = new Intent(mContext, TaxPayHistoryActivity.class);
                                // The raw JSON is passed on unparsed. The other extras come from
                                // this request's own parameters, so a later tap on another row
                                // can't change them.
                                intent.putExtra("PaymentHistory", serverData);
                                intent.putExtra("MunicipalityName", municipalityName);
                                intent.putExtra("MunicipalityID", municipalityID);
                                intent.putExtra("HoldingNo", holdingNo);
                                intent.putExtra("WardID", wardID);
                                intent.putExtra("WardName", wardName);
                                intent.putExtra("LocationID", locationID);
                                intent.putExtra("LocationName", locationName);
                                intent.putExtra("AssesseeID", assesseeID);
                                intent.putExtra("AssesseeName", assesseeName);
                                mContext.startActivity(intent);
                            }else {
                                try {
                                    final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();

                                    // Touches outside the dialog do not close it; only OK or the
                                    // back key do.
                                    alertDialog.setCanceledOnTouchOutside(false);
                                    // Setting Dialog Title
                                    alertDialog.setTitle("No Details Found");

                                    // Setting OK Button
                                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            alertDialog.dismiss();
                                        }
                                    });

                                    // Showing Alert Message
                                    alertDialog.show();
                                }catch (Exception ex){
                                    Log.d("TAG", "Show Dialog: "+ex.getMessage());
                                }
                            }
                        } catch (Exception e){
                            // Covers reading and parsing the body. On failure the progress view is
                            // already hidden and no dialog appears.
                            e.printStackTrace();
                        }
                    }else if (statusCode == 500){
                        // Server errors go to PopupDialog together with the full response instead
                        // of through DialogReturn.
                        PopupDialog.ErrorDialogBox_Return(mContext, response);
                    }else if (statusCode == 404){
                        // Not-found is treated as maintenance and offers Retry with the stored
                        // selection.
                        Title = mContext.getString(R.string.server_maintenance_header);
                        Message = mContext.getString(R.string.server_maintenance_body);
                        img = R.drawable.ic_maintenance_yel;
                        DialogReturn(mContext, Title, Message, img, Method);
                    }else {
                        // Any other status, such as 401 or 503, gets the generic error dialog with
                        // Retry.
                        Title = mContext.getString(R.string.error_header);
                        Message = mContext.getString(R.string.server_error_body);
                        img = R.drawable.ic_error_red;
                        DialogReturn(mContext, Title, Message, img, Method);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, Throwable t) {
                    // Network-level failures, where no HTTP response arrived, go to
                    // PopupDialog.Dialog instead of DialogReturn, so this class offers no Retry on
                    // this path.
                    mProgressView.setVisibility(View.GONE);

                    Title = mContext.getResources().getString(R.string.server_error_header);
                    Message = mContext.getResources().getString(R.string.server_error_body);
                    img = R.drawable.ic_error_yel;
                    PopupDialog.Dialog(mContext, Title, Message, img);
                }
            });
        }
    }
}
