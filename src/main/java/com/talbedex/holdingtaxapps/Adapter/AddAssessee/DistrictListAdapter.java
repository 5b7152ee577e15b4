/*
 * Shows a list of districts and stores the user's pick in the Paper key-value book. Each row shows
 * a check mark when its ID equals the stored "USER_SELECTED_DISTRICT_ID". Tapping a row hides the
 * list and shows the district name in a summary card supplied by the host screen. Only when the
 * tapped district differs from the stored one, it saves the new ID and name and sets the
 * municipality, location and ward keys to "NULL". It then puts fresh fragments into the
 * municipality, ward, location and holding-number holders so they start over for the new district.
 */
package com.talbedex.holdingtaxapps.Adapter.AddAssessee;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbedex.holdingtaxapps.Data.DistrictList;
import com.talbedex.holdingtaxapps.Fragment.AddAssessee.FragmentHoldingNo;
import com.talbedex.holdingtaxapps.Fragment.AddAssessee.FragmentLocationList;
import com.talbedex.holdingtaxapps.Fragment.AddAssessee.FragmentMunicipalityList;
import com.talbedex.holdingtaxapps.Fragment.AddAssessee.FragmentWardList;
import com.talbedex.holdingtaxapps.R;

import io.paperdb.Paper;

import java.util.List;

public class DistrictListAdapter extends RecyclerView.Adapter<DistrictListAdapter.MyViewHolder> {

    private View mProgressView;
    private List<DistrictList> districtList;

    /**
     * Caches the title, check mark and tappable card of the district_card layout, so binding a row
     * does not search the view tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public View check;
        public View card_view;

        public MyViewHolder(View view) {
            super(view);
            card_view = view.findViewById(R.id.card_view);
            title = view.findViewById(R.id.title);
            check = view.findViewById(R.id.ic_check);
        }
    }

    /**
     * Shared by all four replace methods: each call overwrites it with a new transaction before
     * committing, so it only ever holds the most recent one.
     */
    FragmentTransaction fragmentTransaction;
    FragmentManager fragmentManager;
    private Context mContext;

    /**
     * These views belong to the host screen, not to a row, so every row's click listener updates
     * the same summary card, label and list.
     */
    private View districtCardView;
    private TextView txtDistrict;
    private RecyclerView recyclerView;

    public DistrictListAdapter(Context mContext, List<DistrictList> districtList, View mProgressView, View districtCardView,
                               TextView txtDistrict, RecyclerView recyclerView, FragmentManager fragmentManager) {
        this.mContext = mContext;
        this.districtList = districtList;
        this.mProgressView = mProgressView;
        this.fragmentManager = fragmentManager;

        this.districtCardView = districtCardView;
        this.txtDistrict = txtDistrict;
        this.recyclerView = recyclerView;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.district_card, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The position indexes districtList directly, so the list must not change without the
        // adapter being notified.
        final DistrictList lData = districtList.get(position);
        final String districtID = lData.getDistrictID();
        final String districtName = lData.getDistrictName();
        // This is read once per bind for the check mark. The click listener compares against
        // whatever is stored when the tap happens.
        final String DistrictID = Paper.book().read("USER_SELECTED_DISTRICT_ID", "");

        holder.title.setText(districtName);

        // Both branches set visibility because a recycled holder may still show the check mark of
        // the row it displayed before.
        if (DistrictID.matches(districtID)) {
            holder.check.setVisibility(View.VISIBLE);
        } else {
            holder.check.setVisibility(View.GONE);
        }

        holder.card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These three UI steps run on every tap, including a tap on the district already
                // stored; only the store writes and fragment swaps below are skipped in that case.
                districtCardView.setVisibility(View.VISIBLE);
                txtDistrict.setText(districtName);
                recyclerView.setVisibility(View.GONE);
                if (!Paper.book().read("USER_SELECTED_DISTRICT_ID", "").matches(districtID)) {
                    Paper.book().write("USER_SELECTED_DISTRICT_ID", districtID);
                    Paper.book().write("USER_SELECTED_DISTRICT_NAME", districtName);
                    // Choices below the district depend on it, so they are overwritten with the
                    // text "NULL" rather than removed; later reads of these keys get that string,
                    // not the "" default.
                    Paper.book().write("USER_SELECTED_MUNICIPALITY_ID", "NULL");
                    Paper.book().write("USER_SELECTED_LOCATION_ID", "NULL");
                    Paper.book().write("USER_SELECTED_WARD_ID", "NULL");

                    // Each swap uses its own transaction; commit only schedules the change, so all
                    // four replacements take effect after this listener returns, in the order
                    // issued.
                    FragmentMunicipalityList municipalityList = new FragmentMunicipalityList();
                        replaceMunicipalityFragment(municipalityList, "MunicipalityList", "MunicipalityList");

                    FragmentWardList wardList = new FragmentWardList();
                        replaceWardFragment(wardList, "WardList", "WardList");

                    FragmentLocationList locationList = new FragmentLocationList();
                        replaceLocationFragment(locationList, "LocationList", "LocationList");

                    FragmentHoldingNo holdingNo = new FragmentHoldingNo();
                        replaceHoldingNoFragment(holdingNo, "HoldingNo", "HoldingNo");
                }
            }
        });
    }

    /**
     * The tag lets the fragment be found later by tag; routename is not read by any of the four
     * replace methods.
     */
    public void replaceMunicipalityFragment(Fragment fragment, String tag, String routename) {

        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.municipalityFragmentHolder, fragment, tag);
        fragmentTransaction.commit();
    }

    public void replaceWardFragment(Fragment fragment, String tag, String routename) {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.wardFragmentHolder, fragment, tag);
        fragmentTransaction.commit();
    }

    public void replaceLocationFragment(Fragment fragment, String tag, String routename) {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.locationFragmentHolder, fragment, tag);
        fragmentTransaction.commit();
    }

    public void replaceHoldingNoFragment(Fragment fragment, String tag, String routename) {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.holdingFragmentHolder, fragment, tag);
        fragmentTransaction.commit();
    }


    @Override
    public int getItemCount() {
        return districtList.size();
    }
}
