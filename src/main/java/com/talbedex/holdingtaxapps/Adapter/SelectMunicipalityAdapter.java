/*
 * Gives an AdapterView one select_municipality_cell row per SelectMunicipalityList entry, showing
 * its municipality name. A row is inflated only when no recycled view arrives. Its TextView lookup
 * is then stored as a ViewHolder in the tag, so later calls only rebind the text.
 */
package com.talbedex.holdingtaxapps.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talbedex.holdingtaxapps.Data.SelectMunicipalityList;
import com.talbedex.holdingtaxapps.R;

import java.util.ArrayList;

public class SelectMunicipalityAdapter extends BaseAdapter {

    ArrayList<SelectMunicipalityList> arrayList;
    Context context;
    LayoutInflater inflater;


    public SelectMunicipalityAdapter(Context context, ArrayList<SelectMunicipalityList> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        inflater = LayoutInflater.from(context);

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
        // Using the position as the ID means an entry's ID changes if items are inserted or
        // removed before it.
        return i;
    }

    public class ViewHolder {
        TextView tv_muc_sel;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SelectMunicipalityAdapter.ViewHolder holder;

        if (view==null){
            // inflate the layout
            holder = new SelectMunicipalityAdapter.ViewHolder();
            // No parent is passed, so the root layout parameters declared in the cell XML are
            // dropped and the AdapterView supplies its own.
            view = inflater.inflate(R.layout.select_municipality_cell, null);

            // well set up the ViewHolder
            holder.tv_muc_sel = view.findViewById(R.id.tv_muc_sel);

            // store the holder with the view.
            view.setTag(holder);
        }else {
            // avoid calling findViewById() on resource
            holder = (SelectMunicipalityAdapter.ViewHolder) view.getTag();
        }


        // put data in cell
        holder.tv_muc_sel.setText(arrayList.get(i).getMunicipalityName());
        // For a recycled view, this is the caller's own view, now relabeled with entry i's
        // municipality name.
        return view;


    }
}
