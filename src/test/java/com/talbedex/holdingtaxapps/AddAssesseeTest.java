/*
 * Tests linking a holding on AddAssesseeActivity against the backend that WithBackend provides.
 * Each test starts logged in for one mobile number, with the screen fully set up. Some tests walk
 * the four pickers by visible name and read the resulting dialog. Others drive the list adapters
 * directly, binding one holder twice and checking what is stored in Paper. The name lookups run on
 * their own thread, and the test thread polls with waitFor until that thread ends.
 */
package com.talbedex.holdingtaxapps;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talbedex.holdingtaxapps.Activity.AddAssesseeActivity;
import com.talbedex.holdingtaxapps.Activity.CitizenActivity;
import com.talbedex.holdingtaxapps.Adapter.AddAssessee.DistrictListAdapter;
import com.talbedex.holdingtaxapps.Adapter.AddAssessee.LocationListAdapter;
import com.talbedex.holdingtaxapps.Adapter.AddAssessee.MunicipalityListAdapter;
import com.talbedex.holdingtaxapps.Adapter.AddAssessee.WardListAdapter;
import com.talbedex.holdingtaxapps.Data.DistrictList;
import com.talbedex.holdingtaxapps.Data.GetName;
import com.talbedex.holdingtaxapps.Data.SelectLocationList;
import com.talbedex.holdingtaxapps.Data.SelectMunicipalityList;
import com.talbedex.holdingtaxapps.Data.SelectWardList;

import io.paperdb.Paper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Linking a holding through the district, municipality, ward and location pickers.
 */
public class AddAssesseeTest extends WithBackend {

    private AddAssesseeActivity add;
    /**
     * The content view that pick searches by visible name.
     */
    private View screen;

    @Before
    public void addAssesseeScreen() throws Exception {
        loggedIn("9000000081");
        add = Robolectric.buildActivity(AddAssesseeActivity.class).setup().get();
        screen = add.findViewById(android.R.id.content);
    }

    /**
     * Each name is awaited before it is tapped, so names must come in picker order. The wait ends
     * when the holding-number field shows.
     */
    private void pick(String... names) {
        for (String name : names) {
            waitFor(name, () -> find(screen, name) != null);
            tap(screen, name);
        }
        waitFor("the holding number", () -> add.findViewById(R.id.et_holdin_no) != null && add.findViewById(R.id.et_holdin_no).isShown());
    }

    /**
     * Always takes the same four choices. An empty holdingNo still presses bt_process.
     */
    private void addHolding(String holdingNo) {
        pick("North District", "Riverside Municipality", "Ward 1", "Market Road");
        type(add, R.id.et_holdin_no, holdingNo);
        click(add.findViewById(R.id.bt_process));
    }

    @Test
    public void linksTheHoldingAndOpensPayTax() {
        addHolding("101");

        Dialog done = dialog();
        // The asserted dialog text is the title and the message joined by " / ".
        assertEquals("Done / Holding No 101 of Anita Bora is now linked to your profile.", text(done));
        // button1 is the dialog's positive button.
        click(done.findViewById(android.R.id.button1));
        CitizenActivity citizen = next(CitizenActivity.class);
        assertEquals("FragmentCitizenPayTax", citizen.getIntent().getStringExtra("previousFragment"));
    }

    @Test
    public void unknownHoldingNumberIsRefused() {
        addHolding("999");

        assertEquals("Error / AssesseeNotFound", text(dialog()));
    }

    @Test
    public void holdingLinkedBeforeIsRefused() throws Exception {
        // The holding is linked once beforehand, so the second attempt meets an existing link.
        link("101");
        addHolding("101");

        assertEquals("Error / AssesseeAlreadyMapped", text(dialog()));
    }

    @Test
    public void blankHoldingNumberIsRefusedWithoutARequest() {
        addHolding("");

        assertEquals("Cant be blank", ((TextView) add.findViewById(R.id.et_holdin_no)).getError().toString());
        // Only checks that no dialog was shown at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void dismissingTheOfflineDialogOfBackOpensCitizenHome() {
        // With no active network, AppStatus.isOnline returns false.
        shadowOf((ConnectivityManager) add.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        add.onBackPressed();
        // button3 is the dialog's neutral button.
        click(dialog().findViewById(android.R.id.button3));

        CitizenActivity citizen = next(CitizenActivity.class);
        waitFor("the home cards", () -> citizen.findViewById(R.id.card_view_pay_tax) != null);
    }

    /**
     * A row view bound to the first row, then reused for the second.
     */
    private <H extends RecyclerView.ViewHolder> View reused(RecyclerView.Adapter<H> adapter, int first, int second) {
        // The FrameLayout serves only as the parent for inflation; the view type is 0.
        H holder = adapter.onCreateViewHolder(new FrameLayout(add), 0);
        adapter.onBindViewHolder(holder, first);
        // Binding the same holder twice imitates RecyclerView reusing a row for another position.
        adapter.onBindViewHolder(holder, second);
        return holder.itemView;
    }

    @Test
    public void reusedRowsMarkOnlyTheStoredChoiceAndTheEmptyWardRowPicksNothing() {
        // These stored ids all match row 0, so a row rebound to row 1 must hide its check mark.
        Paper.book().write("USER_SELECTED_DISTRICT_ID", "1");
        Paper.book().write("USER_SELECTED_MUNICIPALITY_ID", "11");
        Paper.book().write("USER_SELECTED_LOCATION_ID", "1111");
        TextView label = new TextView(add);
        RecyclerView list = new RecyclerView(add);
        FragmentManager fragments = add.getSupportFragmentManager();

        assertEquals(View.GONE, reused(new DistrictListAdapter(add, Arrays.asList(new DistrictList("1", "North District"),
                new DistrictList("2", "South District")), label, label, label, list, fragments), 0, 1).findViewById(R.id.ic_check).getVisibility());
        assertEquals(View.GONE, reused(new MunicipalityListAdapter(add, Arrays.asList(new SelectMunicipalityList("11", "Riverside Municipality"),
                new SelectMunicipalityList("12", "Hilltop Municipality")), label, label, label, list, fragments), 0, 1).findViewById(R.id.ic_check).getVisibility());
        assertEquals(View.GONE, reused(new LocationListAdapter(add, Arrays.asList(new SelectLocationList("1111", "Market Road"),
                new SelectLocationList("1112", "Station Road")), label, label, label, list, fragments), 0, 1).findViewById(R.id.ic_check).getVisibility());

        // Row 1 of the ward list has id "0"; tapping it must store the text "NULL", not that id.
        reused(new WardListAdapter(add, Arrays.asList(new SelectWardList("111", "Ward 1"), new SelectWardList("0", "No Ward Found")),
                label, label, label, list, fragments), 0, 1).performClick();
        assertEquals("NULL", Paper.book().read("USER_SELECTED_WARD_ID", ""));
    }

    @Test
    public void aWardPickedAgainAfterAnotherIsStoredAgain() {
        Paper.book().write("USER_SELECTED_MUNICIPALITY_ID", "11");
        Paper.book().write("USER_SELECTED_WARD_ID", "111");
        TextView label = new TextView(add);
        WardListAdapter wards = new WardListAdapter(add, Arrays.asList(new SelectWardList("111", "Ward 1"), new SelectWardList("112", "Ward 2")),
                label, label, label, new RecyclerView(add), add.getSupportFragmentManager());
        // Bound to row 1, then row 0, so wardOne shows Ward 1; wardTwo ends on Ward 2.
        View wardOne = reused(wards, 1, 0);
        View wardTwo = reused(wards, 0, 1);

        // Picking Ward 2 and then Ward 1 again must end with 111 stored, not stay at 112.
        wardTwo.performClick();
        wardOne.performClick();
        assertEquals("111", Paper.book().read("USER_SELECTED_WARD_ID", ""));
    }

    @Test
    public void nameLookupsAnswerWithTheServersNames() {
        View progress = new View(add);
        String[] names = new String[3];
        // Calls made from this thread are read only after isAlive turns false. A thread's end
        // happens-before that observation, so the array is safe to read.
        Thread lookups = new Thread(() -> {
            names[0] = GetName.GetMunicipalityName(add, progress, "1", "11");
            names[1] = GetName.GetWardName(add, progress, "1", "11", "111");
            names[2] = GetName.GetLocationName(add, progress, "1", "11", "111", "1111");
        });
        lookups.start();

        waitFor("the lookups", () -> !lookups.isAlive());
        assertEquals(Arrays.asList("Riverside Municipality", "Ward 1", "Market Road"), Arrays.asList(names));
    }

    @Test
    public void leavingBeforeTheDistrictListFailsIsNoCrash() {
        backendDown();
        // The activity is created and started but never resumed, so the district request is still
        // in flight.
        ActivityController<AddAssesseeActivity> screen = Robolectric.buildActivity(AddAssesseeActivity.class).create().start();
        // Fetched before destroy, since it is awaited after the activity is gone.
        View districtProgress = screen.get().findViewById(R.id.districtFragmentHolder).findViewById(R.id.progressbar);

        screen.stop().destroy();
        // Passing means the failure reply was handled on a destroyed screen without an exception
        // ending the test.
        waitFor("the failed request", () -> districtProgress.getVisibility() == View.GONE);
    }

    @Test
    public void cancelAndBackReturnToCitizen() {
        pick("North District", "Riverside Municipality", "Ward 1", "Market Road");
        click(add.findViewById(R.id.bt_cancel));
        next(CitizenActivity.class);

        // Back is tried after cancel on the same activity, and it too must lead to
        // CitizenActivity.
        add.onBackPressed();
        next(CitizenActivity.class);
    }
}
