/*
 * Shows the selectable locations for the add-assessee flow, reusing the district_card row layout.
 * The stored "USER_SELECTED_LOCATION_ID" decides which row carries the check mark. Rows whose
 * location ID is "0" are shown but cannot be tapped. A tap on any other row saves the location ID
 * and name, hides the list, shows the name in the host's summary card, and puts a fresh
 * holding-number fragment in its holder. The context and progress view passed to the constructor
 * are not kept.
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

import com.talbedex.holdingtaxapps.Data.SelectLocationList;
import com.talbedex.holdingtaxapps.Fragment.AddAssessee.FragmentHoldingNo;
import com.talbedex.holdingtaxapps.R;

import io.paperdb.Paper;

import java.util.List;

public class LocationListAdapter extends RecyclerView.Adapter<LocationListAdapter.MyViewHolder> {

    /**
     * Bound by position in onBindViewHolder and sized by getItemCount, so it must not change
     * without notifying the adapter.
     */
    private List<SelectLocationList> LocationLists;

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

    FragmentTransaction fragmentTransaction;
    FragmentManager fragmentManager;

    /**
     * Owned by the host screen and shared by every row's click listener.
     */
    private View locationCardView;
    private TextView txtLocation;
    private RecyclerView recyclerView;

    public LocationListAdapter(Context mContext, List<SelectLocationList> LocationLists, View mProgressView, View locationCardView,
                               TextView txtLocation, RecyclerView recyclerView, FragmentManager fragmentManager) {
        this.LocationLists = LocationLists;
        this.fragmentManager = fragmentManager;

        this.locationCardView = locationCardView;
        this.txtLocation = txtLocation;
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
        final SelectLocationList lData = LocationLists.get(position);
        final String locationId = lData.getLocationId();
        final String locationName = lData.getLocationName();
        // Read once per bind, so the check mark shows the stored ID as it was when the row was
        // last bound, not after later taps.
        final String LocationId = Paper.book().read("USER_SELECTED_LOCATION_ID", "");

        holder.title.setText(locationName);

        // Both branches are needed because a recycled holder may still show the mark of its
        // previous row.
        if (LocationId.matches(locationId)) {
            holder.check.setVisibility(View.VISIBLE);
        } else {
            holder.check.setVisibility(View.GONE);
        }

        // The "0" ID marks a row that is listed but not selectable; it gets no listener, so
        // tapping it stores nothing.
        if (!locationId.matches("0")){
            holder.card_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Writes happen on every tap, even on the already selected location, and each
                    // tap commits a new holding-number fragment; unlike the district list, no
                    // other stored keys are reset here.
                    Paper.book().write("USER_SELECTED_LOCATION_ID", locationId);
                    Paper.book().write("USER_SELECTED_LOCATION_NAME", locationName);

                    recyclerView.setVisibility(View.GONE);
                    locationCardView.setVisibility(View.VISIBLE);
                    txtLocation.setText(locationName);

                    FragmentHoldingNo holdingNo = new FragmentHoldingNo();
                    replaceFragment(holdingNo, "HoldingNo");
                }
            });
        } else {
            // A recycled row may still hold the listener of the location it showed before.
            holder.card_view.setOnClickListener(null);
        }
    }

    /**
     * Only the holding-number holder changes; commit schedules the transaction to run later rather
     * than at once.
     */
    public void replaceFragment(Fragment fragment, String tag) {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.holdingFragmentHolder, fragment, tag);
        fragmentTransaction.commit();
    }

    @Override
    public int getItemCount() {
        return LocationLists.size();
    }
}
