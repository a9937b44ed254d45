/*
 * Robolectric tests of the settings screen. Each entry must start its own screen on a tap. Signing
 * out must wipe the stored token and user, show a goodbye toast and open login. A touch that is
 * cancelled midway must do nothing. The touch helper sends raw down then up or down then cancel
 * events instead of calling performClick, so the screen's own touch handling is what gets
 * exercised.
 */
package com.obmevan.hinolms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;

import com.obmevan.hinolms.help.AboutActivity;
import com.obmevan.hinolms.help.ContactActivity;
import com.obmevan.hinolms.help.FAQsActivity;
import com.obmevan.hinolms.help.PrivacyActivity;
import com.obmevan.hinolms.help.ReportActivity;
import com.obmevan.hinolms.help.TermsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

    /** A finger down on an entry, then up (a tap) or cancelled (the touch became a scroll). */
    private static void touch(ConfigActivity settings, int id, int end) {
        // Both events share time zero and position (0,0) and differ only in their action, so the
        // second event alone decides whether the gesture counts as a tap.
        settings.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        settings.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, end, 0, 0, 0));
    }

    private static void touch(ConfigActivity settings, int id) {
        touch(settings, id, MotionEvent.ACTION_UP);
    }

    @Test
    public void eachEntryOpensItsScreenOnTouch() {
        ConfigActivity settings = Robolectric.buildActivity(ConfigActivity.class).setup().get();
        // entries and screens are parallel arrays, so a new entry must be added with its screen at
        // the same index.
        int[] entries = {R.id.config_about, R.id.config_privacy, R.id.config_terms, R.id.config_faqs,
                R.id.config_problem, R.id.config_contact};
        Class<?>[] screens = {AboutActivity.class, PrivacyActivity.class, TermsActivity.class, FAQsActivity.class,
                ReportActivity.class, ContactActivity.class};
        for (int i = 0; i < entries.length; i++) {
            touch(settings, entries[i]);
            // getNextStartedActivity takes the queued intent off the queue, so each pass sees only
            // the activity that its own touch started.
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void signOutClearsEverythingSaysGoodbyeAndOpensLogin() throws Exception {
        StandIn.signIn(StandIn.USER, StandIn.PASSWORD);
        ConfigActivity settings = Robolectric.buildActivity(ConfigActivity.class).setup().get();

        touch(settings, R.id.config_sign_out);

        assertNull(StandIn.preferences().getToken());
        assertNull(StandIn.preferences().getUser());
        // The expected text is the goodbye string, a space, then the first name of the signed-in
        // user.
        assertEquals(settings.getString(R.string.goodbye_message) + " Ana", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTouchThatTurnsIntoAScrollOpensNothingAndKeepsTheUserSignedIn() throws Exception {
        StandIn.signIn(StandIn.USER, StandIn.PASSWORD);
        ConfigActivity settings = Robolectric.buildActivity(ConfigActivity.class).setup().get();

        touch(settings, R.id.config_about, MotionEvent.ACTION_CANCEL);
        touch(settings, R.id.config_sign_out, MotionEvent.ACTION_CANCEL);

        // Null means neither cancelled touch queued an intent, and the token still being set shows
        // that sign-out did not run.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertNotNull(StandIn.preferences().getToken());
    }
}
