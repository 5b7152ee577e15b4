/*
 * Supplies SelectList entries to an AdapterView, showing each entry's getCb_sel text in a
 * select_cell row. A new row is inflated only when no recycled view is passed in. Its TextView
 * lookup is cached in a ViewHolder stored as the view's tag, so recycled rows only need their text
 * replaced.
 */
package com.talbedex.holdingtaxapps.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talbedex.holdingtaxapps.Data.SelectList;
import com.talbedex.holdingtaxapps.R;

import java.util.ArrayList;

public class SelectAdapter extends BaseAdapter {

    ArrayList<SelectList> arrayList;
    Context context;
    LayoutInflater inflater;



    public SelectAdapter(Context context, ArrayList<SelectList> arrayList) {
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
        // The position doubles as the item ID, so an ID stays tied to an entry only while the list
        // keeps its order.
        return i;
    }

    public class ViewHolder {
        TextView tv_sel;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SelectAdapter.ViewHolder holder;

        if (view==null){
            // inflate the layout
            holder = new SelectAdapter.ViewHolder();
            // Inflating with a null parent means the root layout parameters from the cell's XML
            // are not applied; the AdapterView assigns its own.
            view = inflater.inflate(R.layout.select_cell, null);

            // well set up the ViewHolder
            holder.tv_sel = view.findViewById(R.id.tv_sel);

            // store the holder with the view.
            view.setTag(holder);
        }else {
            // avoid calling findViewById() on resource
            holder = (SelectAdapter.ViewHolder) view.getTag();
        }


        // put data in cell
        holder.tv_sel.setText(arrayList.get(i).getCb_sel());
        // When recycling, the view it was given is returned, now showing entry i's text.
        return view;


    }
}
