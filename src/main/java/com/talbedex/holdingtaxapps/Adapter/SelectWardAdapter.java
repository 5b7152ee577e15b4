/*
 * Presents SelectWardList entries in an AdapterView, each as a select_ward_cell row showing its
 * ward name. Rows handed back for reuse keep their TextView in a ViewHolder tag, so only new rows
 * are inflated and looked up.
 */
package com.talbedex.holdingtaxapps.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talbedex.holdingtaxapps.Data.SelectWardList;
import com.talbedex.holdingtaxapps.R;

import java.util.ArrayList;

public class SelectWardAdapter extends BaseAdapter {
    ArrayList<SelectWardList> arrayList;
    Context context;
    LayoutInflater inflater;


    public SelectWardAdapter(Context context, ArrayList<SelectWardList> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        inflater=LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return arrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The returned ID equals the position, so it identifies an entry only while the list order
        // is unchanged.
        return i;
    }

    public class ViewHolder {
        TextView tv_word_sel;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SelectWardAdapter.ViewHolder holder;

        if (view==null){
            // inflate the layout
            holder = new SelectWardAdapter.ViewHolder();
            // Inflating without a parent skips the root layout parameters from the cell XML; the
            // AdapterView applies its own.
            view = inflater.inflate(R.layout.select_ward_cell, null);

            // well set up the ViewHolder
            holder.tv_word_sel = view.findViewById(R.id.tv_word_sel);

            // store the holder with the view.
            view.setTag(holder);
        }else {
            // avoid calling findViewById() on resource
            holder = (SelectWardAdapter.ViewHolder) view.getTag();
        }


        // put data in cell
        holder.tv_word_sel.setText(arrayList.get(i).getWardName());
        // A recycled view is returned after its text is replaced with entry i's ward name.
        return view;


    }
}
