/*
 * Drives the citizen screen's toolbar menu under Robolectric. The setup logs a profile in, builds
 * the activity and takes its toolbar's menu, and each test fires one item by id. Logout must start
 * the login screen, finish the citizen screen and leave the stored login status at 0. Change
 * password must open a dialog that holds the old-password field.
 */
package com.talbedex.holdingtaxapps;

import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.talbedex.holdingtaxapps.Activity.CitizenActivity;
import com.talbedex.holdingtaxapps.Activity.LoginActivity;

import io.paperdb.Paper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The options menu of the citizen screen.
 */
public class CitizenMenuTest extends WithBackend {

    private CitizenActivity citizen;
    private Menu menu;

    @Before
    public void citizenScreen() throws Exception {
        loggedIn("9000000051");
        citizen = Robolectric.buildActivity(CitizenActivity.class).setup().get();
        menu = ((Toolbar) citizen.findViewById(R.id.toolbar)).getMenu();
    }

    @Test
    public void logoutOpensLogin() {
        assertTrue(menu.performIdentifierAction(R.id.action_logout, 0));

        next(LoginActivity.class);
        assertTrue(citizen.isFinishing());
        assertEquals(0, (int) Paper.book().read("LOGIN_STATUS", 1));
    }

    @Test
    public void changePasswordOpensItsDialog() {
        assertTrue(menu.performIdentifierAction(R.id.action_chng_profile, 0));

        assertNotNull(dialog().findViewById(R.id.et_old_password));
    }
}
