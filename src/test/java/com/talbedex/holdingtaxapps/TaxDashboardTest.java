/*
 * Tests TaxPayActivity's list of holding 101's unpaid quarters, grouped by financial year, which
 * the setup opens through taxDashboardOf101. Year headers and quarter rows carry checkboxes, and
 * each change is priced by the server. waitForNet therefore waits until the new total shows and
 * Pay is enabled. Other tests cover a holding with some quarters paid, a missing CitizenActivity,
 * and a request that fails after the screen is destroyed.
 */
package com.talbedex.holdingtaxapps;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talbedex.holdingtaxapps.Activity.CitizenActivity;
import com.talbedex.holdingtaxapps.Activity.TaxPayActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The outstanding quarters of a holding, grouped by financial year, and the selection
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
        // Pay must be enabled as well, so a test does not go on while the screen still holds it
        // disabled.
        waitFor("net amount " + amount, () -> net().equals(amount) && tax.findViewById(R.id.bt_pay).isEnabled());
    }

    /**
     * The checkbox of the quarter in the first, expanded year.
     */
    private View quarter(String qtrNo) {
        // Quarter rows exist as views only in an expanded group, and find matches only shown text.
        years.expandGroup(0);
        waitFor("the quarters", () -> find(years, qtrNo) != null);
        // This finds the quarter number's label, goes to its row and takes that row's checkbox.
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
        // Unchecking quarter 3 leaves the net at 880.0. Checking quarter 4 then raises it to
        // 1760.0, still short of the full 3696.0, and the header box restores everything.
        click(quarter("3"));
        waitForNet("880.0");
        // With any quarter out, select-all must clear.
        assertFalse(((CheckBox) tax.findViewById(R.id.cb_dash_sel_all)).isChecked());

        click(quarter("4"));
        waitForNet("1760.0");

        click(tax.findViewById(R.id.cb_dash_sel_all));
        waitForNet("3696.0");
    }

    @Test
    public void yearsWithPaidQuartersKeepTheirOwnGroups() throws Exception {
        // This links holding 401 in ward 112, location 1122, and opens its dashboard directly with
        // the extras the list would pass.
        link("112", "1122", "401");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaxPayActivity.class).putExtra("MunicipalityID", "11")
                .putExtra("WardID", "112").putExtra("LocationID", "1122").putExtra("AssesseeID", "A1005");
        tax = Robolectric.buildActivity(TaxPayActivity.class, intent).setup().get();
        waitForNet("1870.0");

        ExpandableListAdapter groups = ((ExpandableListView) tax.findViewById(R.id.elv_list)).getExpandableListAdapter();
        assertEquals(3, groups.getGroupCount());
        // The second year lists only two quarters, so a year with paid quarters keeps its own
        // group, holding only its unpaid rows.
        assertEquals(2, groups.getChildrenCount(1));
        assertEquals(4, groups.getChildrenCount(2));
    }

    @Test
    public void opensWhenTheCitizenScreenIsGone() {
        // Clearing the static field acts as if that screen were gone, and the dashboard must still
        // load and price.
        CitizenActivity.citizenActivity = null;

        tax = Robolectric.buildActivity(TaxPayActivity.class, tax.getIntent()).setup().get();
        waitForNet("3696.0");
    }

    @Test
    public void aRequestFailingAfterTheUserLeftIsNoCrash() {
        // From here every request fails.
        backendDown();
        // The activity is only created and started, so the failing request is still out when it is
        // destroyed.
        ActivityController<TaxPayActivity> screen = Robolectric.buildActivity(TaxPayActivity.class, tax.getIntent()).create().start();
        View progress = screen.get().findViewById(R.id.progressbar);

        screen.stop().destroy();
        // The progress view is kept from the destroyed activity. The late failure must only hide
        // it, with no crash.
        waitFor("the failed request", () -> progress.getVisibility() == View.GONE);
    }

    @Test
    public void uncheckingAYearLeavesTheEarlierYears() {
        waitFor("the years", () -> years.getChildCount() == 2);
        // The child at index 1 is the second year's header.
        click(years.getChildAt(1).findViewById(R.id.cb_hrd_sel));

        // Unchecking the later year leaves the earlier year's total of 1760.0.
        waitForNet("1760.0");
    }
}
