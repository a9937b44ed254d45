/*
 * Checks the help ReportActivity against StandIn's server. After sign-in the form comes filled
 * with the user's name and email. Sent details reach the server's feedback list, and the activity
 * then thanks the user and clears the field. Empty details only show a toast. A token that the
 * server never issued signs the user out and opens the login screen.
 */
package com.obmevan.hinolms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.obmevan.hinolms.help.ReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    private static String text(ReportActivity report, int id) {
        return ((EditText) report.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsReachTheServerWithThanksAndTheFieldCleared() throws Exception {
        StandIn.signIn(StandIn.USER, StandIn.PASSWORD);
        // getFeedback returns a copy taken now, so its size marks where this test's entry will
        // land.
        int received = StandIn.get().getFeedback().size();
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
        assertEquals("Ana García", text(report, R.id.form_name));
        assertEquals(StandIn.USER, text(report, R.id.form_email));

        ((EditText) report.findViewById(R.id.form_details)).setText("El video 2 no carga");
        report.findViewById(R.id.report_submit).performClick();
        // The details field empties only after the server's answer is handled, so this wait also
        // covers the request.
        StandIn.idleUntil(() -> text(report, R.id.form_details).isEmpty());

        assertEquals(report.getString(R.string.feedback_thanks), ShadowToast.getTextOfLatestToast());
        // Index received is the first entry added after the count was taken; each entry is {email,
        // message}.
        String[] last = StandIn.get().getFeedback().get(received);
        assertEquals(StandIn.USER, last[0]);
        assertEquals("El video 2 no carga", last[1]);
    }

    @Test
    public void emptyDetailsShowTheToastAndSendNothing() throws Exception {
        StandIn.signIn(StandIn.USER, StandIn.PASSWORD);
        int received = StandIn.get().getFeedback().size();
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();

        report.findViewById(R.id.report_submit).performClick();

        assertEquals(report.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        // The count is unchanged, so no request was sent for empty details.
        assertEquals(received, StandIn.get().getFeedback().size());
    }

    @Test
    public void unknownTokenSignsOut() throws Exception {
        // Starts the server without signing in, so the saved "revoked" token matches no issued
        // token and every call gets HTTP 401.
        StandIn.get();
        StandIn.preferences().saveToken("revoked");
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();

        ((EditText) report.findViewById(R.id.form_details)).setText("No puedo entrar");
        report.findViewById(R.id.report_submit).performClick();
        // Waits for the remove_credentials toast, which follows the refused call.
        StandIn.idleUntil(() -> ShadowToast.showedToast(report.getString(R.string.remove_credentials)));

        assertEquals(report.getString(R.string.remove_credentials), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
        // The saved token is gone after the sign-out.
        assertNull(StandIn.preferences().getToken());
    }
}
