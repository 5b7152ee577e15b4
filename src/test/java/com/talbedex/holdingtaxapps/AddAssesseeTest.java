package com.talbedex.holdingtaxapps;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.talbedex.holdingtaxapps.Activity.AddAssesseeActivity;
import com.talbedex.holdingtaxapps.Activity.CitizenActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Job 10: linking a holding through the district, municipality, ward and location pickers.
 */
public class AddAssesseeTest extends WithBackend {

    private AddAssesseeActivity add;
    private View screen;

    @Before
    public void addAssesseeScreen() throws Exception {
        loggedIn("9000000081");
        add = Robolectric.buildActivity(AddAssesseeActivity.class).setup().get();
        screen = add.findViewById(android.R.id.content);
    }

    private void pick(String... names) {
        for (String name : names) {
            waitFor(name, () -> find(screen, name) != null);
            tap(screen, name);
        }
        waitFor("the holding number", () -> add.findViewById(R.id.et_holdin_no) != null && add.findViewById(R.id.et_holdin_no).isShown());
    }

    private void addHolding(String holdingNo) {
        pick("North District", "Riverside Municipality", "Ward 1", "Market Road");
        type(add, R.id.et_holdin_no, holdingNo);
        click(add.findViewById(R.id.bt_process));
    }

    @Test
    public void linksTheHoldingAndOpensPayTax() {
        addHolding("101");

        Dialog done = dialog();
        assertEquals("Done / Holding No 101 of Anita Bora is now linked to your profile.", text(done));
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
        link("101");
        addHolding("101");

        assertEquals("Error / AssesseeAlreadyMapped", text(dialog()));
    }

    @Test
    public void blankHoldingNumberIsRefusedWithoutARequest() {
        addHolding("");

        assertEquals("Cant be blank", ((TextView) add.findViewById(R.id.et_holdin_no)).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void cancelAndBackReturnToCitizen() {
        pick("North District", "Riverside Municipality", "Ward 1", "Market Road");
        click(add.findViewById(R.id.bt_cancel));
        next(CitizenActivity.class);

        add.onBackPressed();
        next(CitizenActivity.class);
    }
}
