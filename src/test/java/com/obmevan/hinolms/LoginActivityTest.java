/*
 * Tests the login screen. An empty password gives a toast and starts nothing. Good credentials
 * store the token, user and profile and open home with a welcome toast, while wrong ones store
 * nothing. A stored token skips the form. The show control switches the password field between its
 * hidden and visible input types.
 */
package com.obmevan.hinolms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Reads strings through the application, for tests that have no activity at hand after signing
     * in.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void emptyPasswordAsksForCredentialsAndSendsNothing() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_form_email)).setText(StandIn.USER);

        // Only the email was filled in, so the password is empty when enter is clicked.
        activity.findViewById(R.id.login_form_enter).performClick();

        assertEquals(activity.getString(R.string.enter_user_email), ShadowToast.getTextOfLatestToast());
        // Null means the empty field kept the screen from moving on.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void goodCredentialsStoreTheTokenAndOpenHomeWithWelcome() throws Exception {
        Intent started = StandIn.signIn(StandIn.USER, StandIn.PASSWORD);

        assertNotNull(StandIn.preferences().getToken());
        assertEquals("Ana", StandIn.preferences().getUser().getFirstName());
        // Sign-in stores the profile's level as well, not just the token and user.
        assertEquals("Diagnostico", StandIn.preferences().getProfile().getLevel());
        assertEquals(string(R.string.welcome_message) + " Ana", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsTheWrongCredentialsToastAndStoresNothing() throws Exception {
        Intent started = StandIn.signIn(StandIn.USER, "not-the-password");

        assertEquals(string(R.string.wrong_user_password), ShadowToast.getTextOfLatestToast());
        assertNull(StandIn.preferences().getToken());
        assertNull(StandIn.preferences().getUser());
        // A refused login starts no activity, so signIn returns null here.
        assertNull(started);
    }

    @Test
    public void storedTokenGoesStraightToHome() {
        // A token saved before the screen opens is enough on its own; no user is stored, yet home
        // still opens.
        StandIn.preferences().saveToken("stored-token");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showTogglesThePasswordField() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = login.findViewById(R.id.login_form_password);
        TextView show = login.findViewById(R.id.login_form_show);

        show.performClick();
        // The visible form keeps the text class and changes only the variation bits, and the
        // control's label switches to the hide string.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        assertEquals(login.getString(R.string.login_form_hide), show.getText().toString());

        show.performClick();
        // A second click restores the hidden password variation.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    }
}
