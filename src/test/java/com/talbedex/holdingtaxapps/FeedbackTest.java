/*
 * Checks that sending feedback hands a mail to an email app: the subject and message typed on the
 * feedback screen must reach a send intent wrapped in a chooser. Back must then lead to the
 * citizen screen.
 */
package com.talbedex.holdingtaxapps;

import android.content.Intent;

import com.talbedex.holdingtaxapps.Activity.CitizenActivity;
import com.talbedex.holdingtaxapps.Activity.FeedbackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Feedback goes out through the email app the user picks.
 */
public class FeedbackTest extends WithBackend {

    @Test
    public void sendOffersTheEmailAppsAMessageToTheFixedAddress() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        type(feedback, R.id.editText, "Receipt");
        type(feedback, R.id.editText2, "Please mail me the receipt.");
        click(feedback.findViewById(R.id.button));

        // The send click starts a chooser that wraps the send intent, so the mail intent is read
        // from the chooser's EXTRA_INTENT extra and not from the started intent itself.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"feedback@contact.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Receipt", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Please mail me the receipt.", mail.getStringExtra(Intent.EXTRA_TEXT));

        // Back from feedback is expected to land on the citizen screen rather than close the app.
        feedback.onBackPressed();
        next(CitizenActivity.class);
    }
}
