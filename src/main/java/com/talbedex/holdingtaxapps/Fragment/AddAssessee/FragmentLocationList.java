/*
 * Shows a one-column list of locations for the ward and municipality chosen earlier, whose IDs are
 * read from Paper storage. onCreateView hides the whole section when no ward is stored. Otherwise
 * SelectLocation creates an empty list, starts the request through LocationList and binds an
 * adapter to that same list; the Retrofit callback later fills the list and calls
 * notifyDataSetChanged. GetNetworkState gates each request, and every failure path ends in
 * DialogReturn, whose Retry button runs LocationList again. Tapping the card swaps in a fresh copy
 * of this fragment, which repeats the read and the request.
 */
package com.talbedex.holdingtaxapps.Fragment.AddAssessee;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.talbedex.holdingtaxapps.Adapter.AddAssessee.LocationListAdapter;
import com.talbedex.holdingtaxapps.Data.SelectLocationList;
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

public class FragmentLocationList extends Fragment {

    public static final String TAG = "LocationList";
    public View LocationCardView;
    private RecyclerView recyclerView;
    /**
     * The adapter is given this same list, so rows that the callback adds appear once
     * notifyDataSetChanged runs.
     */
    private List<SelectLocationList> selectLocationLists;
    private LocationListAdapter selectedLocationAdapter;
    Context mContext;
    private View FragmentLocation;
    private View mProgressView;
    /**
     * Title, Message and img are scratch fields. Each error path sets them just before calling
     * DialogReturn, and they carry nothing from one call to the next.
     */
    private String Title;
    private String Message;
    private int img;
    private String MunicipalityID = "";
    private String WardID = "";
    /**
     * Set to "WardList" before each request and passed to DialogReturn, where it decides what
     * Retry and Dismiss do.
     */
    private String Method = "";
    private TextView txtLocation;
    FragmentTransaction fragmentTransaction;
    FragmentManager fragmentManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_location_list, container, false);

        FragmentLocation = view.findViewById(R.id.FragmentLocation);
        mProgressView = view.findViewById(R.id.progressbar);
        mContext = getActivity();
        LocationCardView = view.findViewById(R.id.location_card_view);
        txtLocation = view.findViewById(R.id.txt_location);
        recyclerView = view.findViewById(R.id.recycler_view);

        // Paper returns the "NULL" string when the key is absent, so neither ID is ever null. The
        // municipality ID is sent as it is, even when it is "NULL".
        MunicipalityID = Paper.book().read("USER_SELECTED_MUNICIPALITY_ID", "NULL");
        WardID = Paper.book().read("USER_SELECTED_WARD_ID", "NULL");

        // matches treats "NULL" as a regex, which matches only the exact text NULL, meaning no
        // ward was ever stored.
        if (WardID.matches("NULL")) {

            // Without a ward there is nothing to query, so the section stays hidden and neither a
            // request nor a click handler is set up.
            FragmentLocation.setVisibility(View.GONE);

        } else {

            SelectLocation();

            LocationCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new instance rather than this one, so onCreateView runs again, rereads the
                    // stored IDs and sends a new request into a new list.
                    FragmentLocationList fragmentLocationList = new FragmentLocationList();
                    replaceFragment(fragmentLocationList, TAG);
                }
            });
        }

        return view;
    }

    private void SelectLocation() {

        // A fresh list on each call; the adapter created below keeps this exact instance.
        selectLocationLists = new ArrayList<>();

        // This only enqueues the request. The response arrives later on the main thread, and by
        // then the adapter below has been assigned, so the callback can notify it.
        LocationList();

        if (selectLocationLists.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
        }

        // Besides the data, the adapter receives the progress view, card, label, recycler and
        // fragment manager.
        selectedLocationAdapter = new LocationListAdapter(mContext, selectLocationLists, mProgressView, LocationCardView, txtLocation, recyclerView, getFragmentManager());
        GridLayoutManager mLayoutManager = new GridLayoutManager(mContext, 1);
        recyclerView.setLayoutManager(mLayoutManager);
        // One column with 1 dp of spacing. On a 2.0-density screen dp(1) gives 2 px on each side
        // of a row (see getItemOffsets).
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dp(1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(selectedLocationAdapter);
    }

    private void LocationList() {

        Method = "WardList";

        // A value of 1 means online, and the progress bar is now showing. Any other value means
        // the offline dialog is already up, so nothing is sent.
        int networkState = GetNetworkState(Method);
        switch (networkState) {
            case 1:

                // The query uses the municipality and ward IDs; the third argument is sent empty.
                Call<ResponseBody> locationCall = RestManager.getInstance().getService().locationApi(
                        MunicipalityID,
                        WardID,
                        ""
                );

                locationCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                        // Hidden before the status switch so the spinner stops on every outcome,
                        // including each dialog below.
                        mProgressView.setVisibility(View.GONE);

                        int statusCode = response.code();
                        switch (statusCode) {
                            case 200:
                                try {
                                    // The body is read once as a string. A missing body, malformed
                                    // JSON or a reply without a "Data" array throws into the catch
                                    // below, which leaves the list as it was.
                                    String jsonData = response.body().string();
                                    JSONObject jsonResults = new JSONObject(jsonData);
                                    JSONArray jsonArray = jsonResults.getJSONArray("Data");

                                    if (jsonArray.length() > 0) {

                                        for (int i = 0; i < jsonArray.length(); i++) {

                                            JSONObject jsonLocationData = jsonArray.optJSONObject(i);
                                            SelectLocationList selectLocationList = new SelectLocationList();

                                            // optString yields an empty string for a missing key,
                                            // so a record without LocationID or LocationName still
                                            // becomes a row.
                                            String LocationID = jsonLocationData.optString("LocationID");
                                            String LocationName = jsonLocationData.optString("LocationName");

                                            selectLocationList = new SelectLocationList(LocationID, LocationName);
                                            selectLocationLists.add(selectLocationList);

                                        }
                                    } else {

                                        // An empty Data array still yields one row, with ID "0",
                                        // so a successful reply never leaves the list blank.
                                        SelectLocationList selectLocationList = new SelectLocationList("0", "No Location Found");
                                        selectLocationLists.add(selectLocationList);
                                    }

                                    // Runs after either branch so the adapter redraws from the
                                    // list it shares with this fragment.
                                    selectedLocationAdapter.notifyDataSetChanged();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 500:
                                // A 500 status is handed to the shared popup together with the raw
                                // response, not to DialogReturn.
                                PopupDialog.ErrorDialogBox(mContext, response);
                                break;
                            // 404 is reported as maintenance, and any other status falls to the
                            // generic error below. Both pass Method, so Retry sends the request
                            // again.
                            case 404:

                                Title = mContext.getString(R.string.server_maintenance_header);
                                Message = mContext.getString(R.string.server_maintenance_body);
                                img = R.drawable.ic_maintenance_yel;

                                DialogReturn(mContext, Title, Message, img, Method);
                                break;
                            default:

                                Title = mContext.getString(R.string.error_header);
                                Message = mContext.getString(R.string.server_error_body);
                                img = R.drawable.ic_error_red;

                                DialogReturn(mContext, Title, Message, img, Method);
                                break;
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                        // Reached when no HTTP response was obtained or handling the call failed.
                        // The spinner is hidden, and the server-error dialog offers Retry.
                        mProgressView.setVisibility(View.GONE);

                        Title = mContext.getResources().getString(R.string.server_error_header);
                        Message = mContext.getResources().getString(R.string.server_error_body);
                        img = R.drawable.ic_error_yel;

                        DialogReturn(mContext, Title, Message, img, Method);

                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Returns 1 after showing the progress bar when AppStatus reports online. Otherwise it hides
     * the bar, opens the no-internet dialog and returns 0; that dialog's Retry runs the request
     * again and so checks connectivity again.
     */
    private int GetNetworkState(String Method) {
        AppStatus appStatus = AppStatus.getNetworkState(mContext);
        if (appStatus.isOnline()) {
            mProgressView.setVisibility(View.VISIBLE);
            return 1;
        } else {
            mProgressView.setVisibility(View.GONE);
            Title = getResources().getString(R.string.no_internet_header);
            Message = getResources().getString(R.string.no_internet_dialog);
            img = R.drawable.ic_no_internet_red;
            DialogReturn(mContext, Title, Message, img, Method);
            return 0;
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must pick Retry or Dismiss. Any exception while
     * building or showing it is only logged.
     */
    public void DialogReturn(Context context, String title, String message, int icon, final String method) {

        try {

            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(title)
                    .setMessage(message)
                    .setIcon(icon)
                    .setCancelable(false)
                    .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // Retry sends the request again only for "WardList". That is the only
                            // value Method takes in this class, so every dialog raised here can
                            // retry.
                            if (method.matches("WardList")) {
                                LocationList();
                            }
                        }
                    })
                    .setNeutralButton("Dismiss", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // Dismiss restarts CitizenActivity only for "ReturnFragment". Since
                            // Method is always "WardList" here, Dismiss just closes the dialog.
                            if (method.matches("ReturnFragment")) {
                                Intent intent = new Intent(context, CitizenActivity.class);
                                intent.putExtra("previousFragment","");
                                startActivity(intent);
                                getActivity().finish();
                            }

                        }
                    });
            dialog.show();

        } catch (Exception e) {
            Log.d("TAG", "Show Dialog: " + e.getMessage());
        }

    }

    /**
     * Converts dp to whole pixels using the screen density, rounding to nearest: dp(1) is 2 px at
     * density 2.0, and also 2 px at 1.5, because 1.5 rounds up.
     */
    private int dp(int size) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics()));
    }

    /**
     * Adds per-item margins so the gaps between columns come out equal; includeEdge also pads the
     * outer edges.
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
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With spanCount 3 and spacing 9, the left/right pairs for the three columns are
                // 9/3, 6/6 and 3/9. Every gap between neighbours is 3+6=9, and both outer edges
                // are 9. Integer division rounds down, so a spacing not divisible by spanCount
                // leaves slightly uneven gaps.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top padding. Later rows rely on the bottom padding of
                // the row above, so vertical gaps equal spacing rather than double it.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, spanCount 3 and spacing 9 give 0/6, 3/3 and 6/0. Inner gaps stay
                // at 9 and the outer edges are flush.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Puts the fragment into the location holder under the given tag. The commit is scheduled
     * rather than run at once, and nothing goes on the back stack, so Back does not return to the
     * replaced fragment.
     */
    public void replaceFragment(Fragment someFragment, String TAG) {
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.locationFragmentHolder, someFragment, TAG);
        fragmentTransaction.commit(); // save the changes
    }
}
