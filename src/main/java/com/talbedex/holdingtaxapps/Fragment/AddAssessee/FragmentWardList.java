/*
 * Shows the wards of the municipality saved under USER_SELECTED_MUNICIPALITY_ID as a one-column
 * RecyclerView. onCreateView reads that id from Paper and, if one is stored, calls SelectWard.
 * SelectWard creates the list, queues the ward request through WardList and then wires the list
 * into the adapter. The Retrofit callback fills that same list and notifies the adapter. A lost
 * connection and every error response end in DialogReturn, whose Retry button runs WardList again.
 * Title, Message and img are scratch fields that each error path overwrites before it shows its
 * dialog.
 */
package com.talbedex.holdingtaxapps.Fragment.AddAssessee;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbedex.holdingtaxapps.Activity.CitizenActivity;
import com.talbedex.holdingtaxapps.Adapter.AddAssessee.WardListAdapter;
import com.talbedex.holdingtaxapps.Data.SelectWardList;
import com.talbedex.holdingtaxapps.Dialog.PopupDialog;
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

public class FragmentWardList extends Fragment {

    /**
     * Used both as the tag for the fragment transaction and as the Method value that tells
     * DialogReturn's Retry button to call WardList again.
     */
    public static final String TAG = "WardList";
    private String MunicipalityID = "";
    /**
     * Passed to the adapter in SelectWard. The callback appends to this same object rather than
     * assigning a new list, then notifies the adapter.
     */
    private List<SelectWardList> selectWardLists;
    Context mContext;
    private WardListAdapter selectedWardAdapter;
    private RecyclerView recyclerView;
    public View WardCardView;
    private TextView txtWard;
    private View FragmentWard;
    private View mProgressView;
    /**
     * Set to TAG by WardList and carried into every dialog, so the button handlers can tell which
     * action raised it.
     */
    private String Method = "";
    private String Message;
    private String Title;
    private int img;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_ward_list,container,false);
        FragmentWard = view.findViewById(R.id.FragmentWard);
        mProgressView = view.findViewById(R.id.progressbar);
        mContext = getActivity();
        WardCardView = view.findViewById(R.id.ward_card_view);
        txtWard = view.findViewById(R.id.txt_ward);
        recyclerView = view.findViewById(R.id.recycler_view);
        // Paper returns the default "NULL" when no municipality was saved. The regex "NULL"
        // matches only that exact text, so in that case the whole ward section is hidden and no
        // request is sent.
        MunicipalityID = Paper.book().read("USER_SELECTED_MUNICIPALITY_ID","NULL");
        if(MunicipalityID.matches("NULL")) {
            FragmentWard.setVisibility(View.GONE);
        }
        else {
            SelectWard();
            // Tapping the card puts a fresh instance of this fragment into the holder, which runs
            // onCreateView again and fetches the wards again.
            WardCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentWardList fragmentWardList = new FragmentWardList();
                    replaceFragment(fragmentWardList,TAG);
                }
            });
        }
        return view;
    }

    private void SelectWard(){
        // The list must exist before WardList queues the request, because onResponse appends to
        // it.
        selectWardLists = new ArrayList<>();
        WardList();
        if (selectWardLists.size() > 0){
            recyclerView.setVisibility(View.VISIBLE);
        }
        // The adapter is assigned only after the request has been queued. onResponse calls
        // notifyDataSetChanged on this field, so it must be set before the response is handled.
        selectedWardAdapter = new WardListAdapter(mContext, selectWardLists, mProgressView, WardCardView, txtWard, recyclerView,getFragmentManager());
        GridLayoutManager mLayoutManager = new GridLayoutManager(mContext, 1);
        recyclerView.setLayoutManager(mLayoutManager);
        // One column with 1 dp converted to pixels, edges included: the first row gets top space
        // and every row gets left, right and bottom space.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(selectedWardAdapter);
    }

    private void WardList(){
        Method = TAG;
        // GetNetworkState returns 1 only when the device is online, and then it also shows the
        // progress bar. On 0 nothing is queued, and the no-internet dialog offers Retry instead.
        if(GetNetworkState(Method) == 1) {
            // An empty ward name is sent together with the stored municipality id.
            final Call<ResponseBody> ward = RestManager.getInstance().getService().wardApi(MunicipalityID, "");
            ward.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The progress bar is hidden first, whatever status code comes back.
                    mProgressView.setVisibility(View.GONE);
                    SelectWardList blankList;
                    switch (response.code()) {
                        case 200:
                            // A missing "Data" key or malformed JSON throws before any ward is
                            // added. The exception is only printed, and the adapter is not
                            // notified.
                            try {
                                String res = response.body().string();
                                JSONObject jsonObj = new JSONObject(res);
                                JSONArray jsonArray = jsonObj.getJSONArray("Data");
                                if (jsonArray.length() > 0){
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject obj = jsonArray.optJSONObject(i);
                                        // optString returns a default value instead of throwing
                                        // when a field is absent, so one incomplete ward object
                                        // does not abort the loop.
                                        String wardid = obj.optString("WardID");
                                        String wardName = obj.optString("WardName");
                                        SelectWardList selectWard = new SelectWardList(wardid,wardName);
                                        selectWardLists.add(selectWard);
                                    }
                                }
                                else {
                                    // An empty array adds a single placeholder with id "0" so the
                                    // list shows a message. For example, a body of {"Data":[]}
                                    // gives one row reading "No Ward Found".
                                    blankList = new SelectWardList("0","No Ward Found");
                                    selectWardLists.add(blankList);
                                }
                                selectedWardAdapter.notifyDataSetChanged();
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 500:
                            // A 500 response is handed as-is to PopupDialog; this path builds no
                            // Retry dialog here.
                            PopupDialog.ErrorDialogBox(mContext, response);
                            break;
                        // A 404 shows the maintenance dialog. Because it carries Method, its Retry
                        // button re-runs WardList.
                        case 404:
                            Title = mContext.getString(R.string.server_maintenance_header);
                            Message = mContext.getString(R.string.server_maintenance_body);
                            img = R.drawable.ic_maintenance_yel;
                            DialogReturn(mContext, Title, Message, img, Method);
                            break;
                        // Any other code, such as 401 or 503, gets the generic server-error
                        // dialog, which also has Retry.
                        default:
                            Title = mContext.getString(R.string.error_header);
                            Message = mContext.getString(R.string.server_error_body);
                            img = R.drawable.ic_error_red;
                            DialogReturn(mContext, Title, Message, img, Method);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    mProgressView.setVisibility(View.GONE);
                    Title=mContext.getResources().getString(R.string.server_error_header);
                    Message=mContext.getResources().getString(R.string.server_error_body);
                    img=R.drawable.ic_error_yel;
                    DialogReturn(mContext,Title,Message,img, Method);
                }
            });
        }
    }

    /**
     * Method is only passed through to the dialog, so that Retry can re-run the caller.
     */
    private int GetNetworkState(String Method){
        boolean isInternetConnected = AppStatus.getNetworkState(mContext).isOnline();
        if (isInternetConnected){
            mProgressView.setVisibility(View.VISIBLE);
            return 1;
        }
        else {
            mProgressView.setVisibility(View.GONE);
            Title=getResources().getString(R.string.no_internet_header);
            Message=getResources().getString(R.string.no_internet_dialog);
            img=R.drawable.ic_no_internet_red;
            DialogReturn(mContext,Title,Message,img, Method);
            return 0;
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must press Retry or Dismiss. Retry calls
     * WardList only when Method equals TAG. Dismiss restarts CitizenActivity with an empty
     * previousFragment extra and finishes the host only when Method is "ReturnFragment"; otherwise
     * it just closes the dialog. Any exception while building or showing the dialog is logged and
     * swallowed.
     */
    public void DialogReturn(final Context context, String Title, String Message, int Img, final String Method){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(Title)
                    .setMessage(Message)
                    .setIcon(Img)
                    .setCancelable(false)
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            if (Method.matches(TAG)){
                                WardList();
                            }
                        }
                    })
                    .setNeutralButton("Dismiss", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            if (Method.matches("ReturnFragment")){
                                Intent goToActivity = new Intent(context, CitizenActivity.class);
                                goToActivity.putExtra("previousFragment", "");
                                startActivity(goToActivity);
                                getActivity().finish();
                            }
                        }
                    });
            builder.show();
        }
        catch (Exception e) {
            Log.d("TAG", "Show Dialog: " + e.getMessage());
        }
    }

    /**
     * Multiplies dp by the display density and rounds the result. For example, 1 dp at density 2.0
     * gives 2 px, and at density 1.5 gives 1.5, which rounds to 2.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
    }

    /**
     * Gives each item gaps so that every column ends up with the same total horizontal spacing,
     * split between left and right. The counting is integer arithmetic on the adapter position.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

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
            int position = parent.getChildAdapterPosition(view); // item position
            // Column of the item, from 0 to spanCount-1, taken as position modulo spanCount.
            int column = position % spanCount; // item column
            if (includeEdge) {
                // With spanCount 3 and spacing 12, column 1 gets left 12-12/3=8 and right 24/3=8.
                // Column 0 gets left 12 and right 4, so the outer edges keep the full gap.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, spanCount 3 and spacing 12 give column 1 left 4 and right 4, and
                // column 0 left 0 and right 8. Only rows after the first get top space.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * R.id.wardFragmentHolder must be in the host activity's layout. commit schedules the swap
     * rather than running it at once.
     */
    public void replaceFragment(Fragment fragment, String TAG){
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.wardFragmentHolder,fragment,TAG);
        fragmentTransaction.commit();
    }
}
