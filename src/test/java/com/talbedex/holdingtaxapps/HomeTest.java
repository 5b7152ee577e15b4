/*
 * Exercises the citizen home screen for a profile with no linked assessee. The setup logs in,
 * builds the activity and waits until the assessee-count request has ended. Tests then click
 * cards, drive the navigation drawer and press Back. They check the next started activity, the
 * dialog text, the action bar title and the "FRAGMENT" key that the screen keeps in Paper storage.
 */
package com.talbedex.holdingtaxapps;

import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.view.View;

import com.talbedex.holdingtaxapps.Activity.AddAssesseeActivity;
import com.talbedex.holdingtaxapps.Activity.CitizenActivity;
import com.talbedex.holdingtaxapps.Activity.FeedbackActivity;

import io.paperdb.Paper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The citizen home of a profile with no assessee yet, its cards, drawer and
 * Back.
 */
public class HomeTest extends WithBackend {

    private CitizenActivity citizen;

    @Before
    public void home() throws Exception {
        loggedIn("9000000071");
        citizen = Robolectric.buildActivity(CitizenActivity.class).setup().get();
        // Waiting for both the enabled pay-tax card and the hidden progress bar makes the clicks
        // below act on the finished count and not on the loading state.
        waitFor("the assessee count", () -> citizen.findViewById(R.id.card_view_pay_tax).isEnabled()
                && citizen.findViewById(R.id.progressbar).getVisibility() == View.GONE);
    }

    /**
     * Polls until a view with this id exists and is shown, because fragment switches land later;
     * findViewById can return null until then, hence the null check before isShown.
     */
    private View shown(int id) {
        waitFor("the screen", () -> citizen.findViewById(id) != null && citizen.findViewById(id).isShown());
        return citizen.findViewById(id);
    }

    @Test
    public void payTaxWithNoAssesseeOpensAddAssessee() {
        click(citizen.findViewById(R.id.card_view_pay_tax));

        next(AddAssesseeActivity.class);
        assertTrue(citizen.isFinishing());
    }

    @Test
    public void paymentHistoryWithNoAssesseeSaysSo() {
        click(citizen.findViewById(R.id.card_view_pay_history));

        assertEquals("No assessee found for this profile.", text(dialog()));
    }

    @Test
    public void userInfoAndFeedbackCardsOpenTheirScreens() {
        click(citizen.findViewById(R.id.card_view_user));
        shown(R.id.user_profile_name);

        citizen.onBackPressed();
        click(shown(R.id.card_view_about));
        // The Info screen is recognised by the fragment name stored under "FRAGMENT", with "NULL"
        // read back when nothing is stored yet.
        waitFor("the Info screen", () -> "FragmentAboutUs".equals(Paper.book().read("FRAGMENT", "NULL")));
        assertEquals("Info", citizen.getSupportActionBar().getTitle());
        assertTrue(citizen.getSupportActionBar().isShowing());

        citizen.onBackPressed();
        click(shown(R.id.card_view_feedback));
        next(FeedbackActivity.class);
    }

    @Test
    public void drawerSwitchesScreensAndBackReturnsHome() {
        NavigationView drawer = citizen.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_user_profile, 0);
        shown(R.id.btn_logout);
        assertEquals("User Profile", citizen.getSupportActionBar().getTitle());

        citizen.onBackPressed();
        shown(R.id.card_view_exit);
        assertEquals("FragmentCitizenDashboard", Paper.book().read("FRAGMENT", "NULL"));
    }

    @Test
    public void cardsWorkAgainAfterTheCountRequestFailed() {
        // The backend is taken down before this second activity is built, so its count request
        // fails and the error dialog appears.
        backendDown();
        CitizenActivity offline = Robolectric.buildActivity(CitizenActivity.class).setup().get();
        Dialog failed = dialog();
        assertEquals("Server Error / The server could not be reached. Please try again.", text(failed));

        // button3 is the dialog's neutral button; after the error is dismissed both cards must be
        // enabled again, so a failed count does not lock the user out.
        click(failed.findViewById(android.R.id.button3));
        assertTrue(offline.findViewById(R.id.card_view_pay_tax).isEnabled());
        assertTrue(offline.findViewById(R.id.card_view_pay_history).isEnabled());
    }

    @Test
    public void exitAsksFirstFromTheCardAndFromBack() {
        citizen.onBackPressed();
        Dialog asked = dialog();
        assertEquals("Do You Want to Exit", text(asked));
        // button2 is the negative button, so the exit is refused and the activity keeps running;
        // button1 below is the positive one and does finish it.
        click(asked.findViewById(android.R.id.button2));
        assertFalse(citizen.isFinishing());

        click(citizen.findViewById(R.id.card_view_exit));
        click(dialog().findViewById(android.R.id.button1));
        assertTrue(citizen.isFinishing());
    }
}
