/*
 * Lists payment history entries as RecyclerView rows showing payment ID, net amount and receive
 * date, each with a receipt button. Tapping the button builds a receipt path from that row's
 * payment ID and hands the full address to whatever app handles ACTION_VIEW, normally a browser.
 * The inflater is created once from the constructor's context and reused for every row.
 */
package com.talbedex.holdingtaxapps.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbedex.holdingtaxapps.Data.PayHisData;
import com.talbedex.holdingtaxapps.R;

import java.util.List;

public class PaymentHistortyAdapter extends RecyclerView.Adapter<PaymentHistortyAdapter.MyViewHolder> {

    private Context mContext;
    private List<PayHisData> dataList;
    LayoutInflater inflater;

    public PaymentHistortyAdapter(final Context mContext, List<PayHisData> dataList){
        this.mContext = mContext;
        this.dataList = dataList;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public PaymentHistortyAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.payment_hist_cell, parent, false);

        return new PaymentHistortyAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PaymentHistortyAdapter.MyViewHolder holder, final int position) {

        // Each label is joined with the raw getter value, so a null field shows as the text
        // "null".
        holder.paymentID.setText("Payment ID : "+dataList.get(position).getPaymentID());
        holder.netAmount.setText("Net Amount : "+dataList.get(position).getNetAmount());
        holder.date.setText("Payment Receive Date : "+dataList.get(position).getPaymentReceiveDate());

        holder.receipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is fixed when the row is bound, and the listener is replaced on every
                // rebind, so it looks up the entry the holder currently shows. For payment ID 42
                // the path ends in PaymentId=42.
                String url = "/Municipality/MnReports/PaymentReciept?PaymentId="+dataList.get(position).getPaymentID();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://municipal-portal.example"+url));
                mContext.startActivity(browserIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView paymentID, netAmount, date;
        View  receipt;
        View itemView;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            paymentID = itemView.findViewById(R.id.paymentID);
            netAmount = itemView.findViewById(R.id.netAmount);
            date = itemView.findViewById(R.id.date);
            receipt = itemView.findViewById(R.id.btn_receipt);
        }
    }
}
