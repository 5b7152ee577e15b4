/*
 * Lists the wards of the chosen municipality and, on a tap, records the ward in Paper storage and
 * rebuilds the location and holding-number fragments. Binding checks the row whose id equals the
 * stored USER_SELECTED_WARD_ID. MunicipalityListAdapter resets that key to "NULL" on a
 * municipality change, so no row is checked then. A new ward clears the stored location to "NULL",
 * which keeps each level consistent with the one above it.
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

import com.talbedex.holdingtaxapps.Data.SelectWardList;
import com.talbedex.holdingtaxapps.Fragment.AddAssessee.FragmentHoldingNo;
import com.talbedex.holdingtaxapps.Fragment.AddAssessee.FragmentLocationList;
import com.talbedex.holdingtaxapps.R;

import io.paperdb.Paper;

import java.util.List;

public class WardListAdapter extends RecyclerView.Adapter<WardListAdapter.MyViewHolder> {

    /**
     * Each replace method overwrites this with a new transaction.
     */
    FragmentTransaction fragmentTransaction;
    FragmentManager fragmentManager;
    private List<SelectWardList> wardLists;
    private View wardCardView;
    private TextView txtWard;
    private RecyclerView recyclerView;

    /**
     * fragmentManager must host locationFragmentHolder and holdingFragmentHolder for the replace
     * transactions to find them.
     */
    public WardListAdapter(Context mContext, List<SelectWardList> wardLists, View mLayout, View wardCardView, TextView txtWard, RecyclerView recyclerView, final FragmentManager fragmentManager) {
        this.wardLists = wardLists;
        this.fragmentManager = fragmentManager;
        this.wardCardView = wardCardView;
        this.txtWard = txtWard;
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
        final SelectWardList ward = wardLists.get(position);
        final String wardId = ward.getWardID();
        final String wardName = ward.getWardName();
        // This is read once per bind for the check mark; a tap reads the stored ward again. Defaults
        // to "" when no ward has been stored, and holds "NULL" right after a municipality change.
        final String selectedId = Paper.book().read("USER_SELECTED_WARD_ID", "");

        holder.title.setText(wardName);
        // Whole-string pattern test: stored "3" checks row "3" only, and stored "NULL" or ""
        // checks no row whose id is a number.
        if (selectedId.matches(wardId)) {
            holder.check.setVisibility(View.VISIBLE);
        } else {
            holder.check.setVisibility(View.GONE);
        }

        // Rows with id "0" stay unclickable; only their name is shown.
        if (!wardId.matches("0")) {
            holder.card_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every tap collapses the list into the ward summary card, whether or not the
                    // ward changes.
                    recyclerView.setVisibility(View.GONE);
                    wardCardView.setVisibility(View.VISIBLE);
                    txtWard.setText(wardName);
                    // Choosing the stored ward again stops after the view swap, which keeps the
                    // location and the fragments.
                    if (!Paper.book().read("USER_SELECTED_WARD_ID", "").matches(wardId)) {
                        Paper.book().write("USER_SELECTED_WARD_ID", wardId);
                        Paper.book().write("USER_SELECTED_WARD_NAME", wardName);
                        // Location depends on the ward, so it is reset to "NULL"; the municipality
                        // keys are left as they are.
                        Paper.book().write("USER_SELECTED_LOCATION_ID", "NULL");
                        // Location is replaced before holding number, each in a separate commit.
                        final FragmentLocationList locationList = new FragmentLocationList();
                        replaceLocationFragment(locationList, "LocationList");
                        FragmentHoldingNo holdingNo = new FragmentHoldingNo();
                        replaceHoldingNoFragment(holdingNo, "HoldingNo");
                    }
                }
            });
        } else {
            // A recycled row may still hold the listener of the ward it showed before.
            holder.card_view.setOnClickListener(null);
        }
    }

    /**
     * Swaps the content of locationFragmentHolder for the given fragment under tag; the commit
     * runs later rather than at once.
     */
    public void replaceLocationFragment(Fragment fragment, String tag) {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.locationFragmentHolder, fragment, tag);
        fragmentTransaction.commit();
    }

    /**
     * Same, for holdingFragmentHolder.
     */
    public void replaceHoldingNoFragment(Fragment fragment, String tag) {
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.holdingFragmentHolder, fragment, tag);
        fragmentTransaction.commit();
    }

    @Override
    public int getItemCount() {
        return wardLists.size();
    }

    /**
     * Holds the card, title and check views of one district_card row, looked up once when the row
     * is inflated.
     */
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
