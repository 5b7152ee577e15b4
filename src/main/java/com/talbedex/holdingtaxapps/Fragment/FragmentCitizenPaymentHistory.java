/*
 * Lists the signed-in citizen's assessees in a one-column list, loaded from the server when the
 * view is created. onCreateView reads the stored user id and token, binds the RecyclerView to an
 * adapter over assesseeList, and calls AssesseeListDetails. That method checks connectivity first,
 * then posts the request. Its callback refills the list and notifies the adapter, or turns each
 * error status into a dialog. Method, Title, Message and icon are shared fields that each attempt
 * overwrites. DialogReturn's Retry button uses the Method value to decide whether to run
 * AssesseeListDetails again.
 */
package com.talbedex.holdingtaxapps.Fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talbedex.holdingtaxapps.Activity.CitizenActivity;
import com.talbedex.holdingtaxapps.Adapter.AssesseeListAdapter;
import com.talbedex.holdingtaxapps.Data.AssesseeList;
import com.talbedex.holdingtaxapps.Dialog.PopupDialog;
import com.talbedex.holdingtaxapps.FormBody.CitizenProfileId;
import com.talbedex.holdingtaxapps.R;
import com.talbedex.holdingtaxapps.retrofit.RestManager;
import com.talbedex.holdingtaxapps.utility.AppStatus;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentCitizenPaymentHistory extends Fragment {

    public static final String TAG="CitizenPaymentHistory";
    /**
     * Both values fall back to the literal string "NULL" when nothing is stored, and they are sent
     * to the API unchanged.
     */
    private String ProfileId,AuthToken;
    /**
     * Method is the key DialogReturn's Retry matches on. Title, Message and icon hold whatever the
     * latest error path wrote before it calls DialogReturn.
     */
    private String Method="",Title,Message;
    private int icon;

    private RecyclerView recyclerView;
    private View mProgressView;
    /**
     * The adapter holds this same list instance, so the callback clears and refills it in place.
     * Assigning a new list here would leave the adapter showing the old one.
     */
    private List<AssesseeList> assesseeList;
    private AssesseeListAdapter adapter;

    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    Context mContext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_citizen_pay_tax, container, false);

        mProgressView = v.findViewById(R.id.progressbar);
        recyclerView = v.findViewById(R.id.recycler_view);

        FloatingActionButton btn_addassessee =v.findViewById(R.id.add_Assessee);
        // The add-assessee button in this layout stays hidden, so this screen only lists
        // assessees.
        btn_addassessee.setVisibility(View.GONE);

        //Calling Context
        mContext = getActivity();

        //Retrieve Shared Preferences using Paper Library
        Paper.init(mContext);
        Paper.book().write("FRAGMENT", "FragmentCitizenPaymentHistory");
        // These reads run after Paper.init above, which the Paper library requires before book()
        // is used.
        ProfileId = Paper.book().read("USER_ID", "NULL");
        AuthToken = Paper.book().read("USER_TOKEN", "NULL");

        assesseeList = new ArrayList<>();
        adapter = new AssesseeListAdapter(mContext, assesseeList, mProgressView, getFragmentManager());

        //Showing the action bar
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();

        //Initializing RecyclerView
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(mContext, 1);
        recyclerView.setLayoutManager(mLayoutManager);
        // With one span, column is always 0, so each item gets spacing on the left, right and
        // bottom, and only position 0 also gets it on top. At 1dp and a density of 2.0, that is
        // 2px per side.
        recyclerView.addItemDecoration(new FragmentCitizenPaymentHistory.GridSpacingItemDecoration(1, dpToPx(1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        //Load the assessee list from the server
        AssesseeListDetails();

        return v;
    }

    /**
     * Loads the assessee list. When offline, it sends no request; GetNetworkState has already
     * shown the no-internet dialog, whose Retry calls this method again.
     */
    private void AssesseeListDetails() {

        Method="AssesseeListDetails";
        // A value of 1 means online, and the progress view is already visible; 0 means nothing
        // more happens here.
        final int state=GetNetworkState(Method);

        if (state==1){
            CitizenProfileId profileBody= new CitizenProfileId(ProfileId);

            // Creating a call to the assessee list API
            Call<ResponseBody> call = RestManager.getInstance().getService().assesseeListApi(AuthToken, profileBody);

            // Await execution of the request // and running call in a callback
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                    // The progress view is hidden before the status is checked, so it goes away on
                    // every response branch.
                    mProgressView.setVisibility(View.GONE);

                    if (response.code() == 200) {
                        try {
                            // The body is read once as a whole and must parse as a JSON array of
                            // assessee objects. Anything else throws into the catch below.
                            String responseRetunString = response.body().string();
                            JSONArray assesseeDetails = new JSONArray(responseRetunString);

                            //Clearing previous Elements in the List
                            assesseeList.clear();

                            //Number of assessees
                            int assesseeListCount = assesseeDetails.length();

                            //Loop through the Array and fetch data from JSONArray
                            if (assesseeListCount>0){
                                for (int i=0; i<assesseeListCount; i++){
                                    // optString returns "" for a missing key. getString for
                                    // WardName throws a JSONException instead, which ends the loop
                                    // in the catch, leaving the entries added so far in the list
                                    // with no adapter notify.
                                    JSONObject optJsonObject = assesseeDetails.optJSONObject(i);
                                    String DistrictID = optJsonObject.optString("DistrictID");
                                    String MunicipalityID = optJsonObject.optString("MunicipalityID");
                                    String WardID = optJsonObject.optString("WardID");
                                    String LocationID = optJsonObject.optString("LocationID");
                                    // The AssesseeList constructor below takes HoldingNo before
                                    // AssesseeID, the reverse of the order they are read here.
                                    String AssesseeID = optJsonObject.optString("AssesseeID");
                                    String HoldingNo = optJsonObject.optString("HoldingNo");
                                    String AssesseeName = optJsonObject.optString("AssesseeName");
                                    String MunicipalityName = optJsonObject.optString("MunicipalityName");
                                    String WardName = optJsonObject.getString("WardName");
                                    String LocationName = optJsonObject.optString("LocationName");

                                    // Build the assessee list item
                                    AssesseeList assessee_list = new AssesseeList(DistrictID, MunicipalityID, WardID, LocationID,
                                            HoldingNo, AssesseeID, AssesseeName, MunicipalityName, WardName, LocationName);

                                    //Adding List Item in the List
                                    assesseeList.add(assessee_list);

                                }

                                //notifying adapter to sync the list whenever there is a change
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            // Parse failures print only a stack trace; the user sees no dialog.
                            e.printStackTrace();
                        }
                    } else if (response.code() == 500) {

                        try {
                            // A 500 body must be a JSON object with a "Message" key; without one,
                            // getString throws to the outer catch and nothing is shown.
                            String responseRetunString = response.errorBody().string();
                            JSONObject errorbody = new JSONObject(responseRetunString);
                            String error_message = errorbody.getString("Message");

                            // A body with more than one key goes to
                            // PopupDialog.ErrorDialogBox_Return. When that returns
                            // "AuthenticationError", the citizen activity is finished through its
                            // static reference. A body with only "Message" shows that text in a
                            // dialog that cannot be cancelled.
                            if (errorbody.length() > 1) {
                                String messageReturn = PopupDialog.ErrorDialogBox_Return(mContext, response);
                                if (messageReturn.matches("AuthenticationError")) {
                                    CitizenActivity.citizenActivity.finish();
                                }

                            } else {
                                //Show AlertDialog when Authorization is not OK
                                try {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                    builder.setMessage(error_message)
                                            .setCancelable(false)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                    // OK leads back to the dashboard through
                                                    // replaceFragment, which puts this screen on the
                                                    // back stack.
                                                    replaceFragment(new FragmentCitizenDashboard(), "CitizenDashboard", "Home");

                                                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Home");
                                                }
                                            });
                                    builder.show();
                                } catch (Exception e) {
                                    Log.d("TAG", "Show Dialog: " + e.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (response.code() == 404) {
                        // A 404 is presented as server maintenance, and the dialog still offers
                        // Retry.
                        Title = mContext.getString(R.string.server_maintenance_header);
                        Message = mContext.getString(R.string.server_maintenance_body);
                        icon = R.drawable.ic_maintenance_yel;

                        DialogReturn(mContext, Title, Message, icon, Method);
                    } else {
                        // Every other status gets the generic server-error dialog.
                        Title = mContext.getString(R.string.error_header);
                        Message = mContext.getString(R.string.server_error_body);
                        icon = R.drawable.ic_error_red;

                        DialogReturn(mContext, Title, Message, icon, Method);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    // Runs when no response arrives at all. The progress view is hidden and a
                    // Retry dialog is shown.
                    mProgressView.setVisibility(View.GONE);
                    Title = mContext.getString(R.string.server_error_header);
                    Message = mContext.getString(R.string.server_error_body);
                    icon = R.drawable.ic_error_yel;

                    DialogReturn(mContext, Title, Message, icon, Method);
                }
            });
        }
    }

    //Method to replace Fragment from CitizenActivity
    public void replaceFragment(Fragment fragment, String tag, String title) {
        // Swaps the content of citizenActivity_fragmentHolder for the given fragment under the
        // given tag. addToBackStack(null) lets Back return to the previous fragment.
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.citizenActivity_fragmentHolder, fragment, tag);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Rounds to the nearest pixel. For example, 1dp at a density of 1.5 gives 1.5, which rounds to
     * 2px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    //Item decoration adding equal spacing around grid items
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Number of columns; the modulo below divides by it, so it must not be 0.
         */
        private int spanCount;
        /**
         * Gap size in pixels.
         */
        private int spacing;
        /**
         * When true, the outer edges also get the full gap; when false, gaps appear only between
         * items.
         */
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // Items fill rows left to right, so position modulo spanCount gives the column.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Integer division splits each gap between neighbours. With spanCount 3 and
                // spacing 12, column 0 gets left 12 and right 4, column 1 gets 8 and 8, and column
                // 2 gets 4 and 12. Every gap adds up to 12.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing; later rows sit under the previous row's
                // bottom spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // No outer gap: with spanCount 3 and spacing 12, column 0 gets left 0 and right 8,
                // and column 2 gets left 8 and right 0.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Every row after the first gets top spacing to separate it from the row above.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    //Method to Check Device has connected with Internet or not
    private int GetNetworkState(String method){
        // Returns 1 when online, after showing the progress view. Returns 0 when offline, after
        // hiding it and showing the no-internet dialog tagged with the given method name so Retry
        // can re-run it.
        if (AppStatus.getNetworkState(mContext).isOnline()) {
            mProgressView.setVisibility(View.VISIBLE);
            return 1;
        } else {
            mProgressView.setVisibility(View.GONE);
            Title = getResources().getString(R.string.no_internet_header);
            Message = getResources().getString(R.string.no_internet_dialog);
            icon = R.drawable.ic_no_internet_red;

            DialogReturn(mContext, Title, Message, icon, method);
            return 0;
        }
    }

    //Alert Dialog Boxes
    public void DialogReturn( Context context, String title, String msg, int icon, final String method){
        // The dialog cannot be cancelled, so the user must choose Retry or Dismiss. A failure to
        // build or show it is only logged.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title)
                    .setMessage(msg)
                    .setIcon(icon)
                    .setCancelable(false)
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // matches is a whole-string regex match; this pattern has no special
                            // characters, so it acts as equality. Any other method name makes
                            // Retry only dismiss.
                            if (method.matches("AssesseeListDetails")){
                                AssesseeListDetails();
                            }
                        }
                    }).setNeutralButton("Dismiss", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (Exception e){
            Log.d("TAG", "Show Dialog: "+e.getMessage());
        }
    }
}
