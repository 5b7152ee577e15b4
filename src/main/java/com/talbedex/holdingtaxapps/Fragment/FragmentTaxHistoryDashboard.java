/*
 * Shows a vertical list of past payments decoded from a JSON array string passed in the
 * "PaymentHistory" argument. Each element becomes a PayHisData with its payment id, net amount and
 * the date part of its receive timestamp, and the adapter is notified once after all rows are
 * added.
 */
package com.talbedex.holdingtaxapps.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talbedex.holdingtaxapps.Adapter.PaymentHistortyAdapter;
import com.talbedex.holdingtaxapps.Data.PayHisData;
import com.talbedex.holdingtaxapps.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentTaxHistoryDashboard extends Fragment {
    public static final String TAG = "TaxDashboard";
    Context mContext;
    PaymentHistortyAdapter paymentHistortyAdapter;
    private List<PayHisData> dataList;
    private RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tax_history_dashboard, container, false);
        mContext = getActivity();
        recyclerView = view.findViewById(R.id.recycler_view);
        dataList = new ArrayList<>();
        paymentHistortyAdapter = new PaymentHistortyAdapter(getActivity(), dataList);
        recyclerView.setAdapter(paymentHistortyAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        Bundle bundle = getArguments();
        if (bundle != null) {
            try {
                // The default "value" is not valid JSON, so a missing key makes the JSONArray
                // constructor throw; the catch leaves the list empty.
                String PaymentHistory = bundle.getString("PaymentHistory", "value");
                JSONArray jsonArray = new JSONArray(PaymentHistory);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        String PaymentID = jsonObject.optString("PaymentID");
                        String NetAmount = jsonObject.optString("NetAmount");
                        String PaymentReceivedDate = jsonObject.optString("PaymentReceiveDate");
                        // Keeps only the part before the first "T", for example "dateTtime" gives
                        // "date"; a string with no "T" is kept whole.
                        String[] date = PaymentReceivedDate.split("T");
                        PayHisData p = new PayHisData(PaymentID, NetAmount, date[0]);
                        dataList.add(p);
                    }
                    paymentHistortyAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                // A malformed element or array is only printed, and rows added before the failure
                // are kept but not announced to the adapter.
                e.printStackTrace();
            }
        }
        return view;
    }
}
