/*
 * Fetches the municipalities of the district chosen earlier, whose ID is read from Paper storage,
 * and shows them in a one-column list. onCreateView always calls SelectMunicipality. That method
 * creates the list, enqueues the request via MunicipalityList and attaches an adapter bound to
 * that same list; the Retrofit callback appends rows and notifies the adapter. GetNetworkState
 * checks connectivity before each request, and failures open DialogReturn, where Retry sends the
 * request again. Tapping the card replaces this fragment with a new instance, which rereads the
 * district and fetches again.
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
import com.talbedex.holdingtaxapps.Adapter.AddAssessee.MunicipalityListAdapter;
import com.talbedex.holdingtaxapps.Data.SelectMunicipalityList;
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

public class FragmentMunicipalityList extends Fragment {

    public static final String TAG = "MunicipalityList";
    public View MunicipalityCardView;
    private RecyclerView recyclerView;
    /**
     * The adapter receives this same instance, so rows the callback appends become visible once
     * notifyDataSetChanged is called.
     */
    private List<SelectMunicipalityList> selectMunicipalityLists;
    private MunicipalityListAdapter selectedMunicipalityAdapter;
    Context mContext;
    private View mProgressView;
    /**
     * Title, Message and img are scratch values. Each error branch fills them immediately before
     * calling DialogReturn.
     */
    private String Title;
    private String Message;
    private int img;
    private String DistrictID = "";
    /**
     * Holds "MunicipalityList" during a request; DialogReturn compares it to decide whether Retry
     * sends the request again.
     */
    private String Method = "";
    private TextView txtMunicipality;
    FragmentTransaction fragmentTransaction;
    FragmentManager fragmentManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_municipality_list, container, false);

        mProgressView = view.findViewById(R.id.progressbar);
        mContext = getActivity();
        MunicipalityCardView = view.findViewById(R.id.municipality_card_view);
        txtMunicipality = view.findViewById(R.id.txt_municipality);
        recyclerView = view.findViewById(R.id.recycler_view);

        // A missing key yields the string "NULL". The value is not checked, so "NULL" is sent as
        // the district ID when nothing was stored.
        DistrictID = Paper.book().read("USER_SELECTED_DISTRICT_ID", "NULL");

        SelectMunicipality();

        MunicipalityCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new instance, so onCreateView runs again with a new list, a new adapter and a
                // fresh read of the district.
                FragmentMunicipalityList fragmentMunicipalityList = new FragmentMunicipalityList();
                replaceFragment(fragmentMunicipalityList, TAG);
            }
        });

        return view;
    }

    private void SelectMunicipality() {

        // A new list for this screen; the adapter created below is bound to this exact object.
        selectMunicipalityLists = new ArrayList<>();

        // Only enqueues the request. The callback runs later on the main thread, after the adapter
        // below exists, so notifying it there works.
        MunicipalityList();

        if (selectMunicipalityLists.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
        }

        // Besides the data, the adapter is handed the progress view, card, label, recycler and
        // fragment manager.
        selectedMunicipalityAdapter = new MunicipalityListAdapter(mContext, selectMunicipalityLists, mProgressView, MunicipalityCardView, txtMunicipality, recyclerView, getFragmentManager());
        GridLayoutManager mLayoutManager = new GridLayoutManager(mContext, 1);
        recyclerView.setLayoutManager(mLayoutManager);
        // A single column with 1 dp spacing. On a 3.0-density screen, dp(1) is 3 px on each side
        // of a row.
        recyclerView.addItemDecoration(new FragmentMunicipalityList.GridSpacingItemDecoration(1, dp(1), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(selectedMunicipalityAdapter);
    }

    private void MunicipalityList() {

        Method = "MunicipalityList";

        // Returns 1 when online, and only then is the request sent. Offline, the no-internet
        // dialog is already showing and the switch does nothing.
        int networkState = GetNetworkState(Method);
        switch (networkState) {
            case 1:

                // Only the district ID is sent.
                Call<ResponseBody> municipalityCall = RestManager.getInstance().getService().municipalDistrictApi(
                        DistrictID
                );

                municipalityCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                        // Hidden first so the progress bar stops whatever the status code is.
                        mProgressView.setVisibility(View.GONE);

                        int statusCode = response.code();
                        switch (statusCode) {
                            case 200:
                                try {
                                    // The body string is read once. A null body, bad JSON or a
                                    // missing "Data" array throws into the catch below, and the
                                    // list keeps its current rows.
                                    String jsonData = response.body().string();
                                    JSONObject jsonResults = new JSONObject(jsonData);
                                    JSONArray jsonArray = jsonResults.getJSONArray("Data");

                                    if (jsonArray.length() > 0) {

                                        for (int i = 0; i < jsonArray.length(); i++) {

                                            JSONObject jsonMunicipalityData = jsonArray.optJSONObject(i);

                                            // optString returns an empty string for an absent key,
                                            // so incomplete records still produce rows.
                                            String MunicipalityID = jsonMunicipalityData.optString("MunicipalityID");
                                            String MunicipalityName = jsonMunicipalityData.optString("MunicipalityName");

                                            SelectMunicipalityList selectMunicipalityList = new SelectMunicipalityList(MunicipalityID, MunicipalityName);
                                            selectMunicipalityLists.add(selectMunicipalityList);

                                        }
                                    } else {

                                        // An empty result still gives one placeholder row with ID
                                        // "0" rather than an empty list.
                                        SelectMunicipalityList selectMunicipalityList = new SelectMunicipalityList("0", "No Municipality Found");
                                        selectMunicipalityLists.add(selectMunicipalityList);
                                    }

                                    // Called after both branches so the adapter redraws from the
                                    // shared list.
                                    selectedMunicipalityAdapter.notifyDataSetChanged();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 500:
                                // A 500 status goes to the shared popup with the response, not to
                                // DialogReturn.
                                PopupDialog.ErrorDialogBox(mContext, response);
                                break;
                            // 404 shows the maintenance message, and any other status shows the
                            // generic error. Both keep Method, so Retry is available.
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

                        // No HTTP response was obtained, or handling the call failed. The spinner
                        // stops and the server-error dialog opens.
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
     * When online, shows the progress bar and returns 1. Otherwise it hides the bar, raises the
     * no-internet dialog and returns 0; Retry there calls MunicipalityList again, which checks
     * connectivity again.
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
     * Not cancellable, so the dialog closes only through its buttons. Failures while building or
     * showing it are logged and otherwise ignored.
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
                            // Retry sends the request again only for "MunicipalityList", the only
                            // value Method holds in this class.
                            if (method.matches("MunicipalityList")) {
                                MunicipalityList();
                            }
                        }
                    })
                    .setNeutralButton("Dismiss", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // Dismiss restarts CitizenActivity only for "ReturnFragment". No call
                            // in this class passes that value, so here Dismiss only closes the
                            // dialog.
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
     * Scales dp by the display density and rounds to nearest: dp(1) at density 2.625 is 3 px.
     */
    private int dp(int size) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics()));
    }

    /**
     * Computes per-item margins so the gaps between columns are equal, optionally padding the
     * outer edges too.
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
                // With spanCount 2 and spacing 8, the left/right pairs for the two columns are 8/4
                // and 4/8, giving a middle gap of 4+4=8 and outer edges of 8. With spanCount 1
                // both sides are simply spacing.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row pads its top; each later row's top gap comes from the bottom
                // padding of the row above.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, spanCount 2 and spacing 8 give 0/4 and 4/0: outer edges are flush
                // and the middle gap is 8.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Swaps the fragment into the municipality holder under the given tag. The commit runs later,
     * not at once, and the transaction is not added to the back stack.
     */
    public void replaceFragment(Fragment someFragment, String TAG) {
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.municipalityFragmentHolder, someFragment, TAG);
        fragmentTransaction.commit(); // save the changes
    }
}
