/*
 * Lists municipalities as tappable cards and ties a choice to Paper storage and three fragment
 * holders further down the screen. Binding shows each name and puts a check on the row whose id
 * equals the stored USER_SELECTED_MUNICIPALITY_ID. Tapping a row collapses the list into a summary
 * card. If the municipality differs from the stored one, its id and name are written, ward and
 * location are reset to "NULL", and fresh ward, location and holding-number fragments replace the
 * old ones. WardListAdapter reads and writes the same ward and location keys, so the two adapters
 * form one cascading selection.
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

import com.talbedex.holdingtaxapps.Data.SelectMunicipalityList;
import com.talbedex.holdingtaxapps.Fragment.AddAssessee.FragmentHoldingNo;
import com.talbedex.holdingtaxapps.Fragment.AddAssessee.FragmentLocationList;
import com.talbedex.holdingtaxapps.Fragment.AddAssessee.FragmentWardList;
import com.talbedex.holdingtaxapps.R;

import io.paperdb.Paper;

import java.util.List;

public class MunicipalityListAdapter extends RecyclerView.Adapter<MunicipalityListAdapter.MyViewHolder> {

    /**
     * Overwritten by each replace method with its own new transaction; nothing reuses it across
     * calls.
     */
    FragmentTransaction fragmentTransaction;
    FragmentManager fragmentManager;
    /**
     * The caller's list itself, read by position in each bind and sized by getItemCount.
     */
    private List<SelectMunicipalityList> municipalityList;
    /**
     * Summary card made visible in place of the list after a tap; txtMunicipality shows the chosen
     * name on it.
     */
    private View municipalityCardView;
    private TextView txtMunicipality;
    private RecyclerView recyclerView;

    /**
     * fragmentManager must host the ward, location and holding holder views, or the replace
     * transactions fail when they run.
     */
    public MunicipalityListAdapter(Context mContext, List<SelectMunicipalityList> municipalityList, View mLayout, View municipalityCardView, TextView txtMunicipality, RecyclerView recyclerView, final FragmentManager fragmentManager) {
        this.municipalityList = municipalityList;
        this.fragmentManager = fragmentManager;
        this.municipalityCardView = municipalityCardView;
        this.txtMunicipality = txtMunicipality;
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
        // Get current position item
        final SelectMunicipalityList municipality = municipalityList.get(position);
        final String municipalityId = municipality.getMunicipalityId();
        final String municipalityName = municipality.getMunicipalityName();
        // This is read once per bind for the check mark; a click reads the stored selection again.
        // It is "" when nothing has been chosen yet.
        final String selectedId = Paper.book().read("USER_SELECTED_MUNICIPALITY_ID", "");

        holder.title.setText(municipalityName);
        // matches tests the whole stored id as a pattern, so stored "12" checks row "12" but not
        // "120", and the default "" checks no row with a real id.
        if (selectedId.matches(municipalityId)) {
            holder.check.setVisibility(View.VISIBLE);
        } else {
            holder.check.setVisibility(View.GONE);
        }

        // A row with id "0" gets no listener, so it shows its name but cannot be chosen.
        if (!municipalityId.matches("0")) {
            holder.card_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every tap, even on the already chosen row, collapses the list and shows the
                    // name on the summary card.
                    recyclerView.setVisibility(View.GONE);
                    municipalityCardView.setVisibility(View.VISIBLE);
                    txtMunicipality.setText(municipalityName);
                    // Re-tapping the stored municipality stops here, so its ward, location and
                    // fragments are kept.
                    if (!Paper.book().read("USER_SELECTED_MUNICIPALITY_ID", "").matches(municipalityId)) {
                        Paper.book().write("USER_SELECTED_MUNICIPALITY_ID", municipalityId);
                        Paper.book().write("USER_SELECTED_MUNICIPALITY_NAME", municipalityName);
                        // Ward and location belong to the old municipality, so both are reset to
                        // the text "NULL" before their fragments are rebuilt.
                        Paper.book().write("USER_SELECTED_LOCATION_ID", "NULL");
                        Paper.book().write("USER_SELECTED_WARD_ID", "NULL");
                        // Fresh fragments go in ward first, then location, then holding number,
                        // each committed in its own transaction.
                        FragmentWardList wardList = new FragmentWardList();
                        replaceWardFragment(wardList, "WardList");
                        FragmentLocationList locationList = new FragmentLocationList();
                        replaceLocationFragment(locationList, "LocationList");
                        FragmentHoldingNo holdingNo = new FragmentHoldingNo();
                        replaceHoldingNoFragment(holdingNo, "HoldingNo");
                    }
                }
            });
        } else {
            // A recycled row may still hold the listener of the municipality it showed before.
            holder.card_view.setOnClickListener(null);
        }
    }

    /**
     * Replaces whatever wardFragmentHolder shows, under the given tag; commit schedules the change
     * rather than running it at once.
     */
    public void replaceWardFragment(Fragment fragment, String tag) {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.wardFragmentHolder, fragment, tag);
        fragmentTransaction.commit();
    }

    public void replaceLocationFragment(Fragment fragment, String tag) {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.locationFragmentHolder, fragment, tag);
        fragmentTransaction.commit();
    }

    public void replaceHoldingNoFragment(Fragment fragment, String tag) {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.holdingFragmentHolder, fragment, tag);
        fragmentTransaction.commit();
    }

    @Override
    public int getItemCount() {
        return municipalityList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public View card_view, check;

        public MyViewHolder(View view) {
            super(view);
            card_view = view.findViewById(R.id.card_view);
            title = view.findViewById(R.id.title);
            check = view.findViewById(R.id.ic_check);
        }
    }
}
