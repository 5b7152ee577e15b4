/*
 * Shows a list of districts fetched from the server in a single-column RecyclerView. onCreateView
 * finds the views and calls SelectDistrict, which creates an empty list, starts the asynchronous
 * DistrictList request and attaches an adapter over that same list. The request callback later
 * appends rows and notifies the adapter. Connectivity and HTTP failures go through GetNetworkState
 * and DialogReturn, which share the Title, Message, img and Method fields and use Method to pick
 * what Retry runs again. Tapping the district card replaces this fragment with a fresh instance,
 * which repeats the whole load.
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
import com.talbedex.holdingtaxapps.Adapter.AddAssessee.DistrictListAdapter;
import com.talbedex.holdingtaxapps.Data.DistrictList;
import com.talbedex.holdingtaxapps.Dialog.PopupDialog;
import com.talbedex.holdingtaxapps.R;
import com.talbedex.holdingtaxapps.retrofit.RestManager;
import com.talbedex.holdingtaxapps.utility.AppStatus;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

public class FragmentDistrictList extends Fragment {

    public static final String TAG = "DistrictList";
    Context mContext;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;

    /**
     * Method names the request that last started, and DialogReturn's Retry reads it to decide what
     * to call again; Title, Message and img are scratch values overwritten before each dialog.
     */
    private String Title, Message, Method = "";
    private int img;

    /**
     * Filled only inside the DistrictList callback and handed to the adapter, so rows reach the
     * screen when that callback calls notifyDataSetChanged.
     */
    private List<DistrictList> districtList;
    private RecyclerView recyclerView;
    private View mProgressView, districtCardView;
    private TextView txtDistrict;
    private DistrictListAdapter selectedDistrictAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_district_list, container, false);

        // Set the Progress View
        mProgressView = view.findViewById(R.id.progressbar);

        // Context For the Activity
        mContext = getActivity();

        districtCardView = view.findViewById(R.id.district_card_view);
        txtDistrict = view.findViewById(R.id.txt_district);
        recyclerView = view.findViewById(R.id.recycler_view);

        SelectDistrict();

        // Clicking the card puts a brand-new FragmentDistrictList into districtFragmentHolder,
        // which rebuilds the list and sends the district request again.
        districtCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Initialize the Fragment
                FragmentDistrictList fragment = new FragmentDistrictList();

                replaceFragment(fragment, FragmentDistrictList.TAG);
            }
        });

        return view;
    }

    // Populate District list into the RecyclerView
    private void SelectDistrict() {
        // A new list on each call; the adapter built below receives this same reference, and the
        // request callback fills it later.
        districtList = new ArrayList<>();

        // The call is only queued here and returns before its callback runs, so the list has no
        // rows yet at the size check below; the callback uses selectedDistrictAdapter, which must
        // therefore be assigned before that callback arrives.
        DistrictList();

        // Visibility is switched on only if rows already exist at this moment; rows added later by
        // the callback do not change visibility here.
        if (districtList.size() > 0)
            recyclerView.setVisibility(View.VISIBLE);

        selectedDistrictAdapter = new DistrictListAdapter(mContext, districtList,
                mProgressView, districtCardView,
                txtDistrict, recyclerView, getFragmentManager());

        // One span gives a plain vertical list, matching the span count of 1 and 1 dp spacing
        // passed to the decoration.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 1);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(selectedDistrictAdapter);
    }

    // Populate District List from Back-End Server
    private void DistrictList() {
        // Stored so that a Retry in DialogReturn knows to run DistrictList again.
        Method = "DistrictList";

        // When offline, GetNetworkState has already shown the no-internet dialog, so no request is
        // sent.
        if (GetNetworkState(Method) == 1) {
            RestManager restManager = RestManager.getInstance();
            retrofit2.Call<ResponseBody> call = restManager.getService().district("");
            call.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                    // The spinner is hidden on every response, whatever the status code.
                    mProgressView.setVisibility(View.GONE);
                    int code = response.code();
                    // 200 is parsed; 500 goes to PopupDialog.ErrorDialogBox, 404 gets the
                    // maintenance dialog and any other code a generic error dialog, the last two
                    // offering Retry.
                    if (code == 200) {
                        try {
                            final JSONObject jsonObject = new JSONObject(response.body().string());
                            // Expects an object whose "Data" array holds entries with DistrictName
                            // and DistrictID; optString returns an empty string for a missing key
                            // instead of throwing.
                            JSONArray jsonArray = jsonObject.getJSONArray("Data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonDistrictData = jsonArray.optJSONObject(i);
                                String districtName = jsonDistrictData.optString("DistrictName");
                                String districtID = jsonDistrictData.optString("DistrictID");

                                districtList.add(new DistrictList(districtID, districtName));
                            }

                            // The adapter learns of the new rows only here; if parsing throws
                            // part-way, this call is skipped and the exception is just printed.
                            selectedDistrictAdapter.notifyDataSetChanged();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (code == 500)
                        PopupDialog.ErrorDialogBox(mContext, response);
                    else if (code == 404) {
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
                    // No response at all, e.g. the connection failed, gets the server-error dialog
                    // with Retry.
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
     * Returns 1 and shows the spinner when online; otherwise it hides the spinner, shows the
     * no-internet dialog tied to method and returns 0, so the caller sends nothing.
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
     * Shows a dialog that cannot be cancelled. Retry reruns the request named by method. Dismiss
     * closes it and, for "ReturnFragment", opens CitizenActivity with an empty previousFragment
     * and finishes the host activity. matches is a regex test, but these names contain no special
     * characters, so it works as exact equality. Any exception while building or showing the
     * dialog is only logged.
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

                            if (method.matches("DistrictList"))
                                DistrictList();
                        }
                    })

                    .setNeutralButton("Dismiss", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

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

    // Convert to Pixel
    private int dpToPx(int dp) {
        // Converts dp to pixels using the screen density and rounds; e.g. 1 dp at density 2.0 is 2
        // px, and at density 1.5 it is 1.5, rounded to 2.
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Swaps the given fragment into districtFragmentHolder under tag; the FragmentManager applies
     * the commit asynchronously, and the manager and transaction are kept in fields.
     */
    public void replaceFragment(Fragment fragment, String tag){
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.districtFragmentHolder, fragment, tag);
        fragmentTransaction.commit();
    }

    // Grid spacing decoration for the RecyclerView items
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * spanCount is the number of columns, spacing is in pixels (dpToPx output here), and
         * includeEdge also puts spacing on the outer edges.
         */
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing,
                                         boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // Items fill rows left to right, so the position modulo the span count gives the
            // column; position 7 with 3 columns is column 1.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Left and right shares are chosen so that outer edges get full spacing and the
                // two sides meeting between columns add up to spacing. E.g. spanCount 3 and
                // spacing 12 give left/right of 12/4, 8/8 and 4/12, so neighbours meet at 4+8=12.
                // Integer division truncates odd cases.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top offset; every item gets a bottom one, so the gap
                // between rows is a single spacing. With spanCount 1, as used here, each row gets
                // spacing on both sides and below, and the first row also above.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the outer sides get 0. spanCount 3 and spacing 12 give left/right
                // of 0/8, 4/4 and 8/0, still 12 between neighbours. Only rows after the first get
                // a top offset.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
