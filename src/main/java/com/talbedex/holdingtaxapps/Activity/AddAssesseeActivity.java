/*
 * Hosts the add-assessee flow: on creation it resets the stored district, municipality, location
 * and ward selections in Paper to the string "NULL", reads the user id and token, and shows
 * FragmentDistrictList in the fragment holder. Leaving by Back asks the server for the citizen's
 * assessee list. It then reopens CitizenActivity on pay tax when that list is non-empty, or on its
 * dashboard otherwise. Network, server and parse outcomes share the Title, Message and img fields,
 * which are filled just before each DialogReturn call. Method names which request the dialog's
 * Retry button should repeat.
 */
package com.talbedex.holdingtaxapps.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.talbedex.holdingtaxapps.Dialog.PopupDialog;
import com.talbedex.holdingtaxapps.FormBody.CitizenProfileId;
import com.talbedex.holdingtaxapps.Fragment.AddAssessee.FragmentDistrictList;
import com.talbedex.holdingtaxapps.R;
import com.talbedex.holdingtaxapps.retrofit.RestManager;
import com.talbedex.holdingtaxapps.utility.AppStatus;

import io.paperdb.Paper;

import okhttp3.ResponseBody;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddAssesseeActivity extends AppCompatActivity {

    private Context mContext;
    private Toolbar toolbar;
    /**
     * img, Title and Message hold the next dialog's content; each caller sets all three right
     * before calling DialogReturn.
     */
    private int img;
    private String Title, Message;
    /**
     * Method names the request in progress; DialogReturn compares it with "ReturnFragment" to
     * decide what Retry and Dismiss do.
     */
    private String Method="";

    private View mProgressView;
    private String ProfileId, AuthToken;

    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_assessee);
        mContext = this;
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's up arrow goes straight to CitizenActivity with no extra, so it opens the
        // dashboard without the assessee check that Back performs.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, CitizenActivity.class));
                finish();
            }
        });

        mProgressView = findViewById(R.id.progressbar);
        // Each selection key is overwritten with the string "NULL" on every creation, so a value
        // stored by an earlier visit is not kept.
        Paper.book().write("USER_SELECTED_DISTRICT_ID", "NULL");
        Paper.book().write("USER_SELECTED_MUNICIPALITY_ID", "NULL");
        Paper.book().write("USER_SELECTED_LOCATION_ID", "NULL");
        Paper.book().write("USER_SELECTED_WARD_ID", "NULL");
        Paper.book().write("USER_SELECTED_DISTRICT_NAME", "NULL");
        Paper.book().write("USER_SELECTED_MUNICIPALITY_NAME", "NULL");
        Paper.book().write("USER_SELECTED_LOCATION_NAME", "NULL");
        Paper.book().write("USER_SELECTED_WARD_NAME", "NULL");
        // Both fall back to the string "NULL" when nothing has been stored; they are sent as they
        // are with the assessee list request.
        ProfileId = Paper.book().read("USER_ID", "NULL");
        AuthToken = Paper.book().read("USER_TOKEN", "NULL");
        Fragment fragment = new FragmentDistrictList();
        replaceFragment(fragment,"DistrictList");
    }

    @Override
    public void onBackPressed() {
        // Back never calls super, so it neither pops fragments nor closes the screen directly;
        // every exit by Back goes through the server check in ReturnFragment.
        ReturnFragment();
    }

    private void ReturnFragment(){
        // Method is set before the network check, so the Retry button of a no-internet dialog
        // repeats this same request.
        Method = "ReturnFragment";
        if(GetNetworkState(Method)==1){
            CitizenProfileId citizenProfileId = new CitizenProfileId(ProfileId);
            Call<ResponseBody> call = RestManager.getInstance().getService().assesseeListApi(AuthToken,citizenProfileId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The progress bar shown by GetNetworkState is hidden first in every branch,
                    // and also in the failure callback.
                    mProgressView.setVisibility(View.GONE);
                    int status = response.code();
                    if(status==200){
                        try{
                            String json = response.body().string();
                            JSONArray array = new JSONArray(json);
                            // For example, a body holding two objects gives 2 and opens pay tax;
                            // an empty array gives 0 and sends no extra, which CitizenActivity
                            // treats as the dashboard.
                            int totalData = array.length();
                            Intent intent = new Intent(mContext,CitizenActivity.class);
                            if(totalData>0){
                                intent.putExtra("previousFragment","FragmentCitizenPayTax");
                            }
                            startActivity(intent);
                            finish();
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    else if(status==500){
                        // ErrorDialogBox_Return handles the 500 response and returns a message;
                        // "AuthenticationError" only finishes this screen without starting
                        // CitizenActivity, while any other message returns to it.
                        String Msg = PopupDialog.ErrorDialogBox_Return(mContext, response);
                        if(Msg.matches("AuthenticationError")){
                            finish();
                        }
                        else{
                            Intent intent = new Intent(mContext,CitizenActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }

                    else if(status==404){
                        // A 404 is shown as server maintenance, and Retry in that dialog sends the
                        // request again.
                        Title = mContext.getString(R.string.server_maintenance_header);
                        Message = mContext.getString(R.string.server_maintenance_body);
                        img = R.drawable.ic_maintenance_yel;
                        DialogReturn(mContext,Title,Message,img,Method);
                    }

                    else{
                        Title = mContext.getString(R.string.error_header);
                        Message = mContext.getString(R.string.server_error_body);
                        img = R.drawable.ic_error_red;
                        DialogReturn(mContext,Title,Message,img,Method);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    mProgressView.setVisibility(View.GONE);
                    Title = mContext.getString(R.string.server_error_header);
                    Message = mContext.getString(R.string.server_error_body);
                    img = R.drawable.ic_error_yel;
                    DialogReturn(mContext,Title,Message,img,Method);
                }
            });
        }
    }


    /**
     * Replaces whatever is in districtFragmentHolder and tags it; nothing goes on the back stack,
     * which fits onBackPressed ignoring fragment history.
     */
    public void replaceFragment(Fragment fragment,String fragmentTag){
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.districtFragmentHolder,fragment,fragmentTag);
        fragmentTransaction.commit();
    }


    /**
     * Returns 1 when online, showing the progress bar for the request that follows. Otherwise it
     * hides the bar, shows a no-internet dialog whose Retry repeats the named request, and returns
     * 0.
     */
    private int GetNetworkState(String Method){
        if(AppStatus.getNetworkState(mContext).isOnline()){
            mProgressView.setVisibility(View.VISIBLE);
            return 1;
        }
        else{
            mProgressView.setVisibility(View.GONE);
            Title = getResources().getString(R.string.no_internet_header);
            Message = getResources().getString(R.string.no_internet_dialog);
            img = R.drawable.ic_no_internet_red;
            DialogReturn(mContext,Title,Message,img,Method);
            return 0;
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose Retry or Dismiss; for any Method
     * other than "ReturnFragment" both buttons only close it. If building or showing fails, the
     * message is logged and no dialog appears.
     */
    public void DialogReturn(final Context context, String title, String message, int image, final String Method){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title)
                    .setMessage(message)
                    .setIcon(image)
                    .setCancelable(false)
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            if(Method.matches("ReturnFragment")){
                                ReturnFragment();
                            }
                        }
                    })
                    .setNeutralButton("Dismiss", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            if(Method.matches("ReturnFragment")){
                                Intent intent = new Intent(context, CitizenActivity.class);
                                // Dismiss still leaves for CitizenActivity, with an empty
                                // previousFragment extra, which opens its dashboard.
                                intent.putExtra("previousFragment","");
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
            builder.show();
        } catch (Exception e) {
            Log.d("TAG", "Show Dialog: " + e.getMessage());
        }
    }

}
