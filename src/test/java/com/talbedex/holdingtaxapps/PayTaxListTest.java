/*
 * Checks the Pay Tax list of assessees linked to a logged-in profile. payTax opens the citizen
 * screen straight on the Pay Tax fragment through the "previousFragment" extra. It then waits
 * until the RecyclerView shows the given number of rows and keeps that view in list, and row reads
 * a view out of one row by position. Tests first link holdings "101" and "102" through the
 * backend. They compare row text, the next started activity, dialogs and, after a delete, the
 * server's own assessee list.
 */
package com.talbedex.holdingtaxapps;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.talbedex.holdingtaxapps.Activity.AddAssesseeActivity;
import com.talbedex.holdingtaxapps.Activity.CitizenActivity;
import com.talbedex.holdingtaxapps.Activity.TaxPayActivity;
import com.talbedex.holdingtaxapps.FormBody.CitizenProfileId;
import com.talbedex.holdingtaxapps.retrofit.RestManager;

import io.paperdb.Paper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The list of linked assessees on the Pay Tax screen.
 */
public class PayTaxListTest extends WithBackend {

    private CitizenActivity citizen;
    private RecyclerView list;

    @Before
    public void loggedIn() throws Exception {
        loggedIn("9000000091");
    }

    private void payTax(int rows) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CitizenActivity.class)
                .putExtra("previousFragment", "FragmentCitizenPayTax");
        citizen = Robolectric.buildActivity(CitizenActivity.class, intent).setup().get();
        // The assignment inside the condition refreshes list on each poll, since the view may not
        // exist yet or may be replaced on reload; waiting for an exact child count also covers
        // zero rows.
        waitFor("the list", () -> (list = citizen.findViewById(R.id.recycler_view)) != null && list.getChildCount() == rows);
    }

    private void payTaxOfBoth() throws Exception {
        link("101");
        link("102");
        payTax(2);
    }

    private View row(int position, int id) {
        // getChildAt counts laid-out children, which match adapter positions only while every row
        // is on screen, as with the one or two rows used here.
        return list.getChildAt(position).findViewById(id);
    }

    @Test
    public void listsTheLinkedAssesseesWithTheirDue() throws Exception {
        payTaxOfBoth();

        assertEquals("Anita Bora", ((TextView) row(0, R.id.title)).getText().toString());
        assertEquals("Total Due : 3696.0", ((TextView) row(0, R.id.tv_total_due)).getText().toString());
        assertEquals("Total Due : 0.0", ((TextView) row(1, R.id.tv_total_due)).getText().toString());
    }

    @Test
    public void detailsOpenTheTaxDashboardOnlyWhenTaxIsDue() throws Exception {
        payTaxOfBoth();

        // The second row shows a zero due, so its details give a dialog instead of opening the tax
        // screen.
        click(row(1, R.id.details));
        assertEquals("No Outstanding Tax Found / ", text(dialog()));

        click(row(0, R.id.details));
        TaxPayActivity tax = next(TaxPayActivity.class);
        assertEquals("A1001", tax.getIntent().getStringExtra("AssesseeID"));
        assertEquals("HoldingNo : 101", tax.getIntent().getStringExtra("HoldingNo"));
    }

    @Test
    public void deleteUnlinksTheAssesseeAfterConfirming() throws Exception {
        payTaxOfBoth();

        click(row(0, R.id.delete));
        click(dialog().findViewById(android.R.id.button1));

        assertEquals("Assessee Successfully Removed from the profile.", text(dialog()));
        assertEquals(1, list.getAdapter().getItemCount());
        // The removal is also confirmed on the server: the assessee list is fetched with the
        // stored token and profile id, and the first assessee's id must be gone.
        String remaining = RestManager.getInstance().getService().assesseeListApi(Paper.book().read("USER_TOKEN", "NULL"),
                new CitizenProfileId(Paper.book().read("USER_ID", "NULL"))).execute().body().string();
        assertEquals(false, remaining.contains("A1001"));
    }

    @Test
    public void okAfterADeleteReloadsTheList() throws Exception {
        link("101");
        payTax(1);
        click(row(0, R.id.delete));
        click(dialog().findViewById(android.R.id.button1));
        Dialog removed = dialog();
        // The second holding is linked while the removal dialog is still open, so the reload that
        // OK triggers must fetch fresh data and show only the new assessee.
        link("102");

        click(removed.findViewById(android.R.id.button1));
        waitFor("the reloaded list", () -> (list = citizen.findViewById(R.id.recycler_view)) != null && list.getChildCount() == 1);
        assertEquals("Rahul Sen", ((TextView) row(0, R.id.title)).getText().toString());
    }

    @Test
    public void aListRequestFailingAfterTheUserLeftIsNoCrash() {
        citizen = Robolectric.buildActivity(CitizenActivity.class).setup().get();
        waitFor("the home cards", () -> citizen.findViewById(R.id.card_view_pay_tax) != null && citizen.findViewById(R.id.card_view_pay_tax).isEnabled());
        // The backend goes down only after the home count has loaded, so it is the Pay Tax
        // fragment's list request that fails.
        backendDown();
        NavigationView drawer = citizen.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_payTax, 0);
        // executePendingTransactions applies the fragment switch at once, so the progress bar
        // found next belongs to the Pay Tax fragment.
        citizen.getSupportFragmentManager().executePendingTransactions();
        View progress = citizen.findViewById(R.id.citizenActivity_fragmentHolder).findViewById(R.id.progressbar);

        drawer.getMenu().performIdentifierAction(R.id.nav_home, 0);
        citizen.getSupportFragmentManager().executePendingTransactions();
        // The saved progress bar outlives its fragment; its turning GONE shows the failure was
        // handled after the user went back home, without a crash.
        waitFor("the failed request", () -> progress.getVisibility() == View.GONE);
    }

    @Test
    public void addButtonOpensAddAssessee() throws Exception {
        link("101");
        payTax(1);

        click(citizen.findViewById(R.id.add_Assessee));

        next(AddAssesseeActivity.class);
    }

    @Test
    public void noAssesseeSendsTheUserToAddOne() {
        // With nothing linked, the list stays empty and the screen moves on to adding an assessee.
        payTax(0);

        next(AddAssesseeActivity.class);
    }
}
