/*
 * Tests the splash screen when a login is stored. The setup logs in 9000000031, so Paper holds a
 * valid token. splash() builds SplashActivity and idles the main looper for five seconds. The
 * activity started next shows whether the backend accepted the token.
 */
package com.talbedex.holdingtaxapps;

import android.os.Looper;

import com.talbedex.holdingtaxapps.Activity.CitizenActivity;
import com.talbedex.holdingtaxapps.Activity.LoginActivity;
import com.talbedex.holdingtaxapps.Activity.SplashActivity;

import io.paperdb.Paper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start when logged in: the stored token is checked with the assessee list call.
 */
public class StartLoggedInTest extends WithBackend {

    @Before
    public void loggedIn() throws Exception {
        loggedIn("9000000031");
    }

    private void splash() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void validTokenOpensCitizenHome() {
        splash();

        next(CitizenActivity.class);
    }

    @Test
    public void tokenTheServerNoLongerKnowsOpensLogin() {
        // The backend never issued this token, so the check must fail and the app must send the
        // user to login.
        Paper.book().write("USER_TOKEN", "an-old-token");

        splash();

        next(LoginActivity.class);
    }
}
