/*
 * Shows outstanding tax as an expandable list: each group is a financial year and its children are
 * that year's quarter rows. Children are found by looking up the group model's FinYear in
 * listDataChild. Checkbox taps keep the selection contiguous from the first row. Checking a row
 * also checks every row before it, and unchecking one also unchecks every row after it. After each
 * change, createJson reads the checked flags from the flat taxOutStandingsModelArrayList and
 * passes a JSON array of those rows, plus an all-selected flag, to the dashboard fragment.
 * Selections made through the map reach that flat list only when both hold the same model objects.
 */
package com.talbedex.holdingtaxapps.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talbedex.holdingtaxapps.Data.TaxOutStandingsModel;
import com.talbedex.holdingtaxapps.Fragment.FragmentTaxDashboard;
import com.talbedex.holdingtaxapps.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaxExpandableListViewAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<TaxOutStandingsModel> listDataHeader;
    /**
     * Keyed by FinYear; every header's year must be present, because getChildrenCount and getChild
     * call methods on the lookup result, and a missing key throws NullPointerException.
     */
    HashMap<String, List<TaxOutStandingsModel>> listDataChild;
    private FragmentTaxDashboard fragmentDashboard;
    /**
     * The flat list that createJson scans; it decides both the JSON contents and the all-selected
     * flag.
     */
    private ArrayList<TaxOutStandingsModel> taxOutStandingsModelArrayList;
    double amt;

    public TaxExpandableListViewAdapter(Context context, HashMap<String, List<TaxOutStandingsModel>> listDataChild,
                                        List<TaxOutStandingsModel> listDataHeader, ArrayList<TaxOutStandingsModel> taxOutStandingsModelArrayList,
                                        FragmentTaxDashboard fragmentDashboard) {
        this.context = context;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
        this.taxOutStandingsModelArrayList = taxOutStandingsModelArrayList;
        this.fragmentDashboard = fragmentDashboard;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Children are found through the header's FinYear, not by group index, so the order of the
        // header list alone sets the group order.
        return this.listDataChild.get(this.listDataHeader.get(groupPosition).getFinYear()).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.listDataHeader.size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.listDataChild.get(this.listDataHeader.get(groupPosition).getFinYear())
                .get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // IDs are just positions and hasStableIds is false, so the list cannot keep row identity
        // across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final TaxOutStandingsModel outStandingsModel = (TaxOutStandingsModel) getChild(groupPosition, childPosition);

        // fails early on a non-numeric quarter number
        Integer.parseInt(outStandingsModel.getQtrNo());
        //check value of position for header
        if (childPosition == 0) { //check if 0 for header
            // The first child of each group is inflated from the header-style layout, and later
            // children from the holder layout. Both layouts must contain the same view IDs,
            // because the lookups below run on either one. A new view is inflated on every call,
            // so convertView is never reused for children.
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.tax_child_view_header,
                    null);
        } else { //switch layout to custom
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.tax_child_view_holder,
                    null);
        }

        //assign views here
        TextView qtr_tv = convertView.findViewById(R.id.tv_qtr);
        TextView p_tax = convertView.findViewById(R.id.tv_p_tax);
        TextView rebt = convertView.findViewById(R.id.tv_rebt);
        TextView total = convertView.findViewById(R.id.tv_total);
        CheckBox cb_sel = convertView.findViewById(R.id.cb_sel);


        String p_tax_s = outStandingsModel.getPropertyTaxValue();
        String custom_cess = outStandingsModel.getSurchargeValue();
        // The checkbox is set from the model on each bind, so the model, not the view, holds the
        // selection state.
        if (outStandingsModel.isChecked())
            cb_sel.setChecked(true);
        else
            cb_sel.setChecked(false);
        //property tax plus surcharge
        double _p_tax_s = (Double.parseDouble(p_tax_s) + Double.parseDouble(custom_cess));
        amt = Double.parseDouble(outStandingsModel.getCalculatedValue()) + _p_tax_s;

        // The line total is shown with two decimals, e.g. "1234.5" becomes "1234.50"; a
        // non-numeric value throws NumberFormatException.
        String s = String.format("%.2f", Double.parseDouble(outStandingsModel.getLineTotal()));
        //set them here
        qtr_tv.setText(outStandingsModel.getQtrNo());
        // This cell shows property tax plus surcharge without fixed decimals: "100" and "15.5"
        // give 115.5, shown as "115.5".
        p_tax.setText(String.valueOf(_p_tax_s));
        // The rebate cell shows the calculated value string exactly as stored.
        rebt.setText(outStandingsModel.getCalculatedValue());
        total.setText(s);


        cb_sel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Is the view now checked?
                boolean checked = cb_sel.isChecked();
                // Checking selects this row, every child of all earlier groups, and the earlier
                // children of this group. For example, with group 1 and child 2, all of group 0 is
                // checked, then children 0 and 1 of group 1, plus child 2 itself above.
                if (checked) {
                    listDataChild.get(listDataHeader.get(groupPosition)
                            .getFinYear()).get(childPosition).setChecked(true);
                    // The loop includes groupPosition so that the current group's earlier children
                    // are handled in the else branch.
                    for (int j = 0;
                         j <= groupPosition;
                         j++) {
                        if (j < groupPosition) {
                            for (int k = 0; k < listDataChild.get(listDataHeader.get(j)
                                            .getFinYear())
                                    .size(); k++) {
                                listDataChild.get(listDataHeader.get(j)
                                                .getFinYear()).get(k)
                                        .setChecked(true);
                            }
                        } else {
                            for (int k = 0; k < listDataChild.get(listDataHeader.get(j)
                                            .getFinYear())
                                    .size(); k++) {
                                // The strict < leaves this child's own flag to the line before the
                                // loop.
                                if (k < childPosition) {
                                    listDataChild.get(listDataHeader.get(j)
                                                    .getFinYear()).get(k)
                                            .setChecked(true);
                                }
                            }

                        }
                    }
                } else {
                    // uncheck this child and every one after it
                    for (int i = groupPosition; i < listDataHeader.size(); i++) {
                        // For example, with group 1 and child 2, group 1 children 2 and up are
                        // cleared, then every child of groups 2 and later.
                        if (i > groupPosition) {
                            for (int j = 0; j < listDataChild.get(listDataHeader.get(i)
                                            .getFinYear())
                                    .size(); j++) {
                                listDataChild.get(listDataHeader.get(i)
                                                .getFinYear()).get(j)
                                        .setChecked(false);
                            }
                        } else {
                            for (int k = 0; k < listDataChild.get(listDataHeader.get(i)
                                            .getFinYear())
                                    .size(); k++) {
                                if (k >= childPosition) {
                                    listDataChild.get(listDataHeader.get(i)
                                                    .getFinYear()).get(k)
                                            .setChecked(false);
                                }
                            }

                        }
                    }
                }
                // refresh the selection of checked children
                createJson();
            }
        });
        return convertView;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        TaxOutStandingsModel outStandingsModel = (TaxOutStandingsModel) getGroup(groupPosition);

        // Group rows reuse convertView when one is supplied, unlike child rows, which always
        // inflate a new view.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.tax_group_view_holder,
                    null);
        }
        //changing colours here
        if (groupPosition % 2 == 1) {
            convertView.setBackgroundColor(Color.parseColor("#66ccff"));
        } else {
            if (groupPosition % 3 == 2) {
                convertView.setBackgroundColor(Color.parseColor("#478eb2"));
            } else {
                convertView.setBackgroundColor(Color.parseColor("#51a3cc"));
            }

        }


        CheckBox cb_hrd_sel = convertView.findViewById(R.id.cb_hrd_sel);

        TextView lblListHeader = convertView
                .findViewById(R.id.tv_header_year);
        TextView total = convertView.findViewById(R.id.tv_header_total);

        // The leading spaces pad the year text inside the row.
        lblListHeader.setText("   " + outStandingsModel.getFinYear());
        double _pay = 0.00;
        boolean headerChecked = false;

        // sum the group total; the header follows the last child's checked state
        for (int i = 0, size = getChildrenCount(groupPosition);
             i < size; i++) {
            TaxOutStandingsModel _mdlChild =
                    (TaxOutStandingsModel) getChild
                            (groupPosition, i);
            _pay += Double.parseDouble(_mdlChild.getLineTotal());
            headerChecked = _mdlChild.isChecked();
        }
        // A group with no children leaves headerChecked false, so its checkbox shows unchecked.
        if (headerChecked)
            cb_hrd_sel.setChecked(true);
        else
            cb_hrd_sel.setChecked(false);

        // The sum of child line totals is shown with two decimals, e.g. 500.0 and 250.25 give
        // "750.25".
        String s = String.format("%.2f", _pay);
        total.setText(s);


        // A header tap changes whole groups. Checking selects every child of this group and all
        // earlier groups. Unchecking clears every child of this group and all later groups, so the
        // selection stays contiguous from the first year.
        cb_hrd_sel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Is the view now checked?
                boolean checked = cb_hrd_sel.isChecked();
                // The bound uses <= so the tapped group is included with the earlier ones.
                if (checked) {
                    for (int i = 0;
                         i <= groupPosition;
                         i++) {
                        for (int k = 0; k < listDataChild.get(listDataHeader.get(i)
                                        .getFinYear())
                                .size(); k++) {
                            listDataChild.get(listDataHeader.get(i)
                                            .getFinYear()).get(k)
                                    .setChecked(true);
                        }
                    }
                } else {
                    // uncheck this group and every group after it
                    for (int i = groupPosition; i < listDataHeader.size(); i++) {
                        for (int k = 0; k < listDataChild.get(listDataHeader.get(i)
                                        .getFinYear())
                                .size(); k++) {
                            listDataChild.get(listDataHeader.get(i)
                                            .getFinYear()).get(k)
                                    .setChecked(false);
                        }
                    }
                }
                // refresh the selection of checked children
                createJson();
            }
        });


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * The flat list is rebuilt into JSON on every call, with one object per checked row, then
     * handed to the dashboard with a flag that is true only when every row in that list is
     * checked.
     */
    private void createJson() {
        JSONArray jarray = new JSONArray();
        JSONObject object;
        // For example, 8 rows with 8 checked give true and 7 checked give false; an empty list
        // gives count 0 equal to size 0, so the flag is true with an empty array.
        boolean case_all = false;
        int count = 0;


        for (int i = 0; i < taxOutStandingsModelArrayList.size(); i++) {
            if (taxOutStandingsModelArrayList.get(i).isChecked()) {
                try {

                    // IsChecked is always true here, since only checked rows reach this block.
                    object = new JSONObject();

                    object.put("FinYear", taxOutStandingsModelArrayList.get(i).getFinYear());
                    object.put("QtrNo", taxOutStandingsModelArrayList.get(i).getQtrNo());
                    object.put("Rank", taxOutStandingsModelArrayList.get(i).getRank());
                    object.put("IsChecked", taxOutStandingsModelArrayList.get(i).isChecked());

                    jarray.put(object);

                } catch (JSONException e) {
                    // The row is left out of the array, but count++ after the catch still counts
                    // it toward the all-selected check.
                    e.printStackTrace();
                }

                //count to check all is checked
                count++;
            }
        }

        //signal for all or not
        if (count == taxOutStandingsModelArrayList.size())
            case_all = true;
        else
            case_all = false;


        // pass the selection to the dashboard
        fragmentDashboard.PropertyTaxDetails(jarray, case_all);

    }

}
