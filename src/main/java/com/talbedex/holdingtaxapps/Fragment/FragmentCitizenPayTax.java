/*
 * Lists the assessees mapped to the stored citizen profile in a one-column RecyclerView and lets
 * the user add another. onCreateView enqueues AssesseeListDetails and then builds the list,
 * adapter and layout; the request callback later clears and refills that same list and notifies
 * the adapter. An empty array, a 500 body with a single key, or the add button sends the user to
 * AddAssesseeActivity and finishes the host activity. While a request is pending the spinner shows
 * and the add button is hidden. GridSpacingItemDecoration supplies the padding around rows.
 */
package com.talbedex.holdingtaxapps.Fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talbedex.holdingtaxapps.Activity.AddAssesseeActivity;
import com.talbedex.holdingtaxapps.Adapter.AssesseeAdapter;
import com.talbedex.holdingtaxapps.Data.AssesseeList;
import com.talbedex.holdingtaxapps.Dialog.PopupDialog;
import com.talbedex.holdingtaxapps.FormBody.CitizenProfileId;
import com.talbedex.holdingtaxapps.R;
import com.talbedex.holdingtaxapps.retrofit.ErrorResponseCode;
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

public class FragmentCitizenPayTax extends Fragment {

    public static final String TAG = "CitizenPayTax";

    // Btn View
    FloatingActionButton fab_add_Assessee;

    Context mContext;
    /**
     * Same scratch fields as the dashboard: dialog title, text and icon, plus the request name for
     * Retry.
     */
    private String ProfileId, AuthToken, Title, Message, Method = "";
    private int img;
    private View mProgressView;

    /**
     * Given to the adapter when it is created; the callback clears and refills this same object
     * and then calls notifyDataSetChanged.
     */
    private List<AssesseeList> assesseeList;
    private AssesseeAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_citizen_pay_tax, container, false);

        // Init View
        mProgressView = view.findViewById(R.id.progressbar);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);

        Paper.book().write("FRAGMENT","FragmentCitizenPayTax");
        mContext = getActivity();
        // Initialize PaperDB
        Paper.init(mContext);
        // Both reads fall back to the literal "NULL" when no session values are stored.
        ProfileId = Paper.book().read("USER_ID" , "NULL");
        AuthToken = Paper.book().read("USER_TOKEN", "NULL");

        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Pay Tax");

        fab_add_Assessee = view.findViewById(R.id.add_Assessee);

        // Starts the request. GetNetworkState inside it uses mProgressView and fab_add_Assessee,
        // and both are found above.
        AssesseeListDetails();
        assesseeList = new ArrayList<>();
        adapter = new AssesseeAdapter(mContext, assesseeList, mProgressView, getFragmentManager());
        // A span count of 1 makes a single column; the decoration below is given the same span
        // count.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(mContext, 1);
        recyclerView.setLayoutManager(mLayoutManager);
        // dpToPx(1) converts 1 dp to pixels, for example 3 px at density 2.75 after rounding.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Setup onClick Listener
        fab_add_Assessee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the pay-tax screen under "Fragment", then finishes the host activity
                // after opening the add screen.
                Paper.book().write("Fragment","FragmentCitizenPayTax");
                startActivity(new Intent(mContext, AddAssesseeActivity.class));
                getActivity().finish();
            }
        });

        return view;
    }

    /**
     * applyDimension multiplies dp by the display density, and Math.round picks the nearest whole
     * pixel; for example, 2 dp at density 1.5 gives 3.0, which rounds to 3.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    private void AssesseeListDetails() {
        Method = "AssesseeListDetails";
        // Offline, no request is made and the add button keeps its current visibility, since only
        // the online branch hides it.
        if (GetNetworkState(Method) == 1) {

            //Setup RestApi Call
            CitizenProfileId citizenProfileId = new CitizenProfileId(ProfileId);
            Call<ResponseBody> call = RestManager.getInstance().getService().assesseeListApi(AuthToken, citizenProfileId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    mProgressView.setVisibility(View.GONE);
                    // Shown again on every response because GetNetworkState hid it when the
                    // request started.
                    fab_add_Assessee.setVisibility(View.VISIBLE);
                    int statusCode = response.code();
                    // Only 200 and 500 are handled; any other status only gets the spinner hidden
                    // and the button shown above.
                    if(statusCode == 200) {
                        try {
                            String jsonData = response.body().string();
                            JSONArray object = new JSONArray(jsonData);
                            // Cleared before parsing so a Retry replaces the rows instead of
                            // appending to them.
                            assesseeList.clear();
                            String holdingNo, assessee_ID, assessee_name, netAmount, district_ID, municipality_ID,
                                    municipalityName, ward_ID, wardNo, village_ID, villageName;

                            if(object.length() > 0) {
                                for (int i=0; i<object.length(); i++) {
                                    // optString returns a default for a missing key, but WardName
                                    // uses getString, which throws. That jumps to the catch with
                                    // only the earlier rows added and no adapter refresh.
                                    JSONObject jb = object.optJSONObject(i);
                                    district_ID = jb.optString("DistrictID");
                                    municipality_ID = jb.optString("MunicipalityID");
                                    municipalityName = jb.optString("MunicipalityName");
                                    ward_ID = jb.optString("WardID");
                                    wardNo = jb.getString("WardName");
                                    village_ID = jb.optString("LocationID");
                                    villageName = jb.optString("LocationName");
                                    assessee_ID = jb.optString("AssesseeID");
                                    holdingNo = jb.optString("HoldingNo");
                                    assessee_name = jb.optString("AssesseeName");
                                    netAmount = jb.optString("NetAmount");
                                    // Argument order differs from the read order: the four ids
                                    // come first, then the holding number, assessee id, name and
                                    // amount, then the three display names.
                                    AssesseeList list = new AssesseeList(district_ID, municipality_ID, ward_ID, village_ID, holdingNo, assessee_ID, assessee_name, netAmount, municipalityName, wardNo, villageName);
                                    assesseeList.add(list);
                                }
                                // One refresh after the loop covers every added row.
                                adapter.notifyDataSetChanged();
                            } else {
                                // An empty array means no assessee is mapped, so the user is sent
                                // to add one instead of seeing an empty list.
                                Paper.book().write("Fragment","FragmentCitizenPayTax");
                                startActivity(new Intent(mContext, AddAssesseeActivity.class));
                                getActivity().finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else if (statusCode == 500) {
                        try {
                            String jsonData = response.errorBody().string();
                            JSONObject object = new JSONObject(jsonData);

                            String message = object.getString("Message");
                            // A body holding only "Message" (length 1) is treated as no assessee
                            // and goes to AddAssesseeActivity. A longer body must include
                            // "ErrorCode", or the lookup throws into the catch.
                            if (object.length() > 1) {
                                String ErrorCode = object.getString("ErrorCode");
                                // Condition on Errorcode
                                if(!ErrorCode.matches(ErrorResponseCode.ProfileNotVerified) && !ErrorCode.matches(ErrorResponseCode.ProfileDoesNotExist) && !ErrorCode.matches(ErrorResponseCode.AuthenticationRequired)) {
                                    PopupDialog.Dialog2(mContext, message);
                                } else {
                                    Title = mContext.getResources().getString(R.string.error_header);
                                    img = R.drawable.ic_error_red;
                                    // Dialog to close session
                                    PopupDialog.Dialog(mContext, Title, message, img);
                                }

                            } else {
                                startActivity(new Intent(mContext, AddAssesseeActivity.class));
                                getActivity().finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Network or conversion failure. The dialog comes from PopupDialog.Dialog
                    // instead of DialogReturn, so Method is not passed on for a retry.
                    mProgressView.setVisibility(View.GONE);
                    fab_add_Assessee.setVisibility(View.VISIBLE);

                    Title = mContext.getResources().getString(R.string.server_error_header);
                    Message = mContext.getResources().getString(R.string.server_error_body);
                    img = R.drawable.ic_error_yel;
                    PopupDialog.Dialog(mContext, Title, Message, img);                }
            });
        }
    }

    /**
     * Returns 1 after showing the spinner and hiding the add button when online. Otherwise it
     * shows the no-internet dialog with Retry bound to Method and returns 0.
     */
    private int GetNetworkState (String Method) {
        // To check Network Error Show Dismiss Dialog
        if(AppStatus.getNetworkState(mContext).isOnline()) {
            mProgressView.setVisibility(View.VISIBLE);
            fab_add_Assessee.setVisibility(View.GONE);
            return 1;
        } else {
            mProgressView.setVisibility(View.GONE);
            Title = mContext.getResources().getString(R.string.no_internet_header);
            Message = mContext.getResources().getString(R.string.no_internet_dialog);
            img = R.drawable.ic_no_internet_red;
            DialogReturn(mContext, Title, Message, img, Method);
            return 0;
        }
    }

    // Shows a dialog whose Retry button re-runs the named API method
    public void DialogReturn (Context context, String Title, String Message, int img, final String Method) {
        try {
            // Not cancelable, so the user must press Retry or Dismiss.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(Title)
                    .setMessage(Message)
                    .setIcon(img)
                    .setCancelable(false)
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Plain-name regex match; any other Method value makes Retry only
                            // close the dialog.
                            if (Method.matches("AssesseeListDetails")) { AssesseeListDetails(); }
                        }
                    })
                    .setNeutralButton("Dismiss", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        } catch(Exception e) {
            // Dialog failures are only logged, under the literal tag "TAG".
            Log.d("TAG", "Show Dialog: " + e.getMessage());
        }
    }



    /**
     * RecyclerView item decoration - give equal margin around grid item
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Number of columns. Offsets are split across columns using this count.
         */
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // For a view without an adapter position the result is RecyclerView.NO_POSITION, -1.
            // Java's remainder then gives column 0 when there is one span and -1 when there are
            // more.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            // Integer division is used. For example, with 3 spans and spacing 30, columns 0, 1 and
            // 2 get left 30, 20, 10 and right 10, 20, 30, so both outer edges and each gap between
            // neighbours are 30. With this screen's single span, left and right both equal
            // spacing, every row gets a bottom margin and only the first row gets a top margin.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, 3 spans and spacing 30 give left 0, 10, 20 and right 20, 10, 0.
                // Inner gaps are still 30 and outer edges are 0, and every row after the first
                // gets a top margin.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}// End of Class
