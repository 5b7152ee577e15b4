package com.talbedex.holdingtaxapps;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talbedex.holdingtaxapps.Activity.TaxPayActivity;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 12: the outstanding quarters of a holding, grouped by financial year, and the selection
 * that the server prices.
 */
public class TaxDashboardTest extends WithBackend {

    private TaxPayActivity tax;
    private ExpandableListView years;

    @Before
    public void dashboard() throws Exception {
        tax = taxDashboardOf101();
        years = tax.findViewById(R.id.elv_list);
    }

    private String net() {
        return ((TextView) tax.findViewById(R.id.tv_total_amt)).getText().toString();
    }

    private void waitForNet(String amount) {
        waitFor("net amount " + amount, () -> net().equals(amount) && tax.findViewById(R.id.bt_pay).isEnabled());
    }

    /**
     * The checkbox of the quarter in the first, expanded year.
     */
    private View quarter(String qtrNo) {
        years.expandGroup(0);
        waitFor("the quarters", () -> find(years, qtrNo) != null);
        return ((View) find(years, qtrNo).getParent()).findViewById(R.id.cb_sel);
    }

    @Test
    public void everyQuarterIsSelectedAtFirst() {
        assertEquals(2, years.getExpandableListAdapter().getGroupCount());
        assertEquals(4, years.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("3696.0", net());
        assertTrue(((CheckBox) tax.findViewById(R.id.cb_dash_sel_all)).isChecked());
    }

    @Test
    public void uncheckingAQuarterLeavesOnlyTheEarlierOnes() {
        click(quarter("3"));
        waitForNet("880.0");
        assertFalse(((CheckBox) tax.findViewById(R.id.cb_dash_sel_all)).isChecked());

        click(quarter("4"));
        waitForNet("1760.0");

        click(tax.findViewById(R.id.cb_dash_sel_all));
        waitForNet("3696.0");
    }

    @Test
    public void uncheckingAYearLeavesTheEarlierYears() {
        waitFor("the years", () -> years.getChildCount() == 2);
        click(years.getChildAt(1).findViewById(R.id.cb_hrd_sel));

        waitForNet("1760.0");
    }
}
