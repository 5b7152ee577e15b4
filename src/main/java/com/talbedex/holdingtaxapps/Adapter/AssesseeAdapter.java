/*
 * Binds a list of assessees to RecyclerView cards that show the name, holding number, total due
 * and municipality. Tapping details opens TaxPayActivity with the assessee's fields, unless the
 * total due is "0.0", in which case a dialog appears instead. Delete asks for confirmation,
 * removes the row locally at once and sends the delete request through Retrofit. A 200 reply leads
 * to refreshing the fragment tagged "CitizenPayTax". Other replies, failures and missing
 * connectivity show dialogs, and DialogReturn's Retry calls DeleteAssessee again using the
 * AssesseeID field.
 */
package com.talbedex.holdingtaxapps.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbedex.holdingtaxapps.Activity.TaxPayActivity;
import com.talbedex.holdingtaxapps.Data.AssesseeList;
import com.talbedex.holdingtaxapps.Dialog.PopupDialog;
import com.talbedex.holdingtaxapps.FormBody.CitizenAssesseeRemove;
import com.talbedex.holdingtaxapps.Fragment.FragmentCitizenPayTax;
import com.talbedex.holdingtaxapps.R;
import com.talbedex.holdingtaxapps.retrofit.RestManager;
import com.talbedex.holdingtaxapps.utility.AppStatus;

import io.paperdb.Paper;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AssesseeAdapter extends RecyclerView.Adapter<AssesseeAdapter.MyViewHolder> {
    /**
     * Log tag for exceptions raised while building or showing dialogs.
     */
    private static final String TAG = "TAG";
    /**
     * Only Method starts as ""; Title and Message are null until a dialog path sets them. Method
     * tells DialogReturn's Retry which request to repeat.
     */
    private String Title,Message,Method = "";
    private List<AssesseeList> assesseeList;
    /**
     * Only AssesseeID is initialised here; it holds the last confirmed delete target so Retry can
     * resend it.
     */
    private String AuthToken, AssesseeID ="";
    private String ProfileId;
    private int img;
    private Context mContext;
    /**
     * Made visible when a request is about to go out, and hidden on any response, on failure or
     * when offline.
     */
    private View mProgressView;
    /**
     * Used after a successful delete to find and refresh the fragment tagged "CitizenPayTax".
     */
    FragmentManager fragmentManager;
    /**
     * Caches the card's views once per inflation so rebinding does not search the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View rl_assessee,details,delete;
        public TextView title, tv_municipality, tv_holding_no, total_due;
        public ImageView overflow, thumbnail;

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
     * The list is stored as given, so removals made by the delete flow also change the caller's
     * list.
     */
    public AssesseeAdapter(Context mContext, List<AssesseeList> AssesseeList, View mProgressView, FragmentManager fragmentManager) {
        this.mContext = mContext;
        this.assesseeList = AssesseeList;
        this.mProgressView = mProgressView;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the card proper layout params
        // while leaving attachment to RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.assessee_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final AssesseeList assesseeList_item = assesseeList.get(position);
        final String municipalityID = assesseeList_item.getMunicipalityID();
        final String wardID = assesseeList_item.getWardID();
        final String locationID = assesseeList_item.getLocationID();
        final String assesseeID = assesseeList_item.getAssesseeID();
        final String assesseeName = assesseeList_item.getAssesseeName();
        final String total_due = assesseeList_item.getTotalDue();
        final String municipalityName = assesseeList_item.getMunicipalityName();
        final String wardName = assesseeList_item.getWardName();
        final String locationName = assesseeList_item.getLocationName();
        // Odd positions get #66ccff; even positions where position%3 is 2 (2, 8, 14) get #478eb2;
        // other even positions (0, 4, 6) get #51a3cc.
        if (position%2==1){
            holder.rl_assessee.setBackgroundColor(Color.parseColor("#66ccff"));
        }
        else if (position%3==2){
            holder.rl_assessee.setBackgroundColor(Color.parseColor("#478eb2"));
        }
        else {
            holder.rl_assessee.setBackgroundColor(Color.parseColor("#51a3cc"));
        }
        holder.title.setText(assesseeName);
        // The "HoldingNo : " label is part of the extra sent to TaxPayActivity, so its address
        // text starts with this label.
        final String houldingNo = "HoldingNo : " + assesseeList_item.getHoldingNo();
        holder.tv_holding_no.setText(houldingNo);
        holder.total_due.setText("Total Due : "+total_due);
        holder.tv_municipality.setText(municipalityName);
        holder.details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // matches tests the whole string as a regular expression: "0.0" opens the no-tax
                // dialog, while "0" or "0.00" open TaxPayActivity.
                if (total_due.matches("0.0")){
                    try {
                        // An exception while building or showing the dialog is logged rather than
                        // thrown.
                        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.setTitle("No Outstanding Tax Found");
                        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    } catch (Exception e) {
                        Log.d(TAG, "Show Dialog: " + e.getMessage());
                    }
                }else {
                    // These extra keys must match the ones TaxPayActivity reads in onCreate.
                    Intent assesseeProfile_out = new Intent(mContext, TaxPayActivity.class);
                    assesseeProfile_out.putExtra("MunicipalityName", municipalityName);
                    assesseeProfile_out.putExtra("MunicipalityID", municipalityID);
                    assesseeProfile_out.putExtra("HoldingNo", houldingNo);
                    assesseeProfile_out.putExtra("WardID", wardID);
                    assesseeProfile_out.putExtra("WardName", wardName);
                    assesseeProfile_out.putExtra("LocationID", locationID);
                    assesseeProfile_out.putExtra("LocationName", locationName);
                    assesseeProfile_out.putExtra("AssesseeID", assesseeID);
                    assesseeProfile_out.putExtra("AssesseeName", assesseeName);
                    mContext.startActivity(assesseeProfile_out);
                }
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(mContext);
                builder.setMessage("Do You Want to Delete ?")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Stored in the field before the call so that DialogReturn's Retry
                                // resends this same ID.
                                AssesseeID = assesseeID;
                                DeleteAssessee(AssesseeID);

                                //remove the item from recycler view.
                                AssesseeAdapter.this.assesseeList.remove(position);
                                // The row disappears before the server answers.
                                // notifyItemRangeChanged rebinds the rows that follow, so their
                                // listeners capture their new positions and colours.
                                AssesseeAdapter.this.notifyItemRemoved(position);
                                AssesseeAdapter.this.notifyItemRangeChanged(position, AssesseeAdapter.this.assesseeList.size());
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
            }
        });


    }

    @Override
    public int getItemCount() {
        // Follows the live list, so the notify calls after a removal must match the list's new
        // size.
        return assesseeList.size();
    }

    /**
     * Method is set first, so a no-internet dialog shown by GetNetworkState offers a Retry that
     * repeats this delete; the request is sent only when online.
     */
    private void DeleteAssessee(String assesseeId) {
        Method = "DeleteAssessee";
        if (GetNetworkState() == 1) {

            // If a key was never stored, the literal text "NULL" is used as the value.
            ProfileId = Paper.book().read("USER_ID", "NULL");
            AuthToken = Paper.book().read("USER_TOKEN", "NULL");

            final CitizenAssesseeRemove assesseeRemove = new CitizenAssesseeRemove(ProfileId, assesseeId);

            Call<ResponseBody> call;
            // enqueue runs the request in the background, and Retrofit delivers the callbacks on
            // Android's main thread, so dialogs and views can be touched there.
            call = RestManager.getInstance().getService().deleteAssesseeApi(AuthToken, assesseeRemove);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The progress view is hidden before the status code is inspected, whatever
                    // the code turns out to be.
                    mProgressView.setVisibility(View.GONE);
                    int statusCode = response.code();
                    // A 200 confirms removal. A 500 shows a dialog built from the response. A 404
                    // shows a maintenance message with Retry, and any other code shows a generic
                    // error with Retry.
                    if (statusCode == 200) {
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setMessage("Assessee Successfully Removed from the profile.")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The shown pay-tax list is detached and attached again, so it reloads.
                                            FragmentCitizenPayTax fragmentCitizenPayTax = (FragmentCitizenPayTax) fragmentManager.findFragmentByTag("CitizenPayTax");
                                            FragmentTransaction transaction_in = fragmentManager.beginTransaction();
                                            // Assumes a fragment tagged "CitizenPayTax" is present
                                            // in this manager; findFragmentByTag returns null when
                                            // no fragment has that tag.
                                            transaction_in.detach(fragmentCitizenPayTax).attach(fragmentCitizenPayTax).commit();
                                        }
                                    });
                            builder.show();
                        } catch (Exception e) {
                            Log.d(TAG, "Show Dialog: " + e.getMessage());
                        }
                    } else if (statusCode == 500) {
                        PopupDialog.ErrorDialogBox_Return(mContext, response);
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
                    // Transport failures go to PopupDialog.Dialog rather than DialogReturn, so
                    // Method is not consulted on this path.
                    mProgressView.setVisibility(View.GONE);
                    Title = mContext.getResources().getString(R.string.server_error_header);
                    Message = mContext.getResources().getString(R.string.server_error_body);
                    img = R.drawable.ic_error_yel;
                    PopupDialog.Dialog(mContext, Title, Message, img);
                }
            });
        }
    }

    // Returns 1 when online (and shows the progress view), 0 otherwise.
    private int GetNetworkState() {
        if (AppStatus.getNetworkState(mContext).isOnline()) {
            mProgressView.setVisibility(View.VISIBLE);
            return 1;
        } else {
            // The offline dialog passes the current Method, so its Retry re-runs DeleteAssessee,
            // which checks the network again.
            mProgressView.setVisibility(View.GONE);
            Title = mContext.getResources().getString(R.string.no_internet_header);
            Message = mContext.getResources().getString(R.string.no_internet_dialog);
            img = R.drawable.ic_no_internet_red;
            DialogReturn(mContext, Title, Message, img, Method);
            return 0;
        }
    }
    /**
     * The dialog cannot be cancelled by touching outside it. Method is fixed when the dialog is
     * shown, while AssesseeID is read from the field when Retry is pressed.
     */
    public void DialogReturn(Context context, String Title, String Message, int img, final String Method){
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setTitle(Title)
                    .setMessage(Message)
                    .setIcon(img)
                    .setCancelable(false)
                    .setPositiveButton("Retry",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // The pattern has no special characters, so this works as an exact
                            // equality test.
                            if (Method.matches("DeleteAssessee")) {
                                DeleteAssessee(AssesseeID);
                            }
                        }
                    })
                    .setNeutralButton("Dismiss", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
        } catch (Exception e) {
            // If showing the dialog throws, the exception is logged and no dialog appears.
            Log.d(TAG, "Show Dialog: " + e.getMessage());
        }
    }
}
