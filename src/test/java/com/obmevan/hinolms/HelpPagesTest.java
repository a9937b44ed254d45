/*
 * Tests the help screens. Privacy and terms must load the server's PDF through an embedded viewer
 * and load it again on swipe. About, FAQs and contact must show their text string somewhere in the
 * view tree. contains walks that tree depth first and returns on the first TextView whose whole
 * text equals the string.
 */
package com.obmevan.hinolms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obmevan.hinolms.help.AboutActivity;
import com.obmevan.hinolms.help.ContactActivity;
import com.obmevan.hinolms.help.FAQsActivity;
import com.obmevan.hinolms.help.PrivacyActivity;
import com.obmevan.hinolms.help.TermsActivity;
import com.obmevan.hinolms.utilities.ServerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest {
    /**
     * Viewer prefix; the PDF's full server URL is appended to it without encoding.
     */
    private static final String VIEWER = "https://drive.google.com/viewerng/viewer?embedded=true&url=";

    @Test
    public void privacyAndTermsLoadTheServersPdfAndReloadOnSwipe() {
        checkPdfPage(Robolectric.buildActivity(PrivacyActivity.class).setup().get(), R.id.privacy_web_view,
                R.id.privacy_swipe, R.id.privacy_header_title, R.string.privacy_title, "/static/assets/aviso.pdf");
        checkPdfPage(Robolectric.buildActivity(TermsActivity.class).setup().get(), R.id.terms_web_view,
                R.id.terms_swipe, R.id.terms_header_title, R.string.terms_title, "/static/assets/terminos.pdf");
    }

    private static void checkPdfPage(Activity page, int web, int swipe, int title, int titleText, String pdf) {
        WebView webView = page.findViewById(web);
        // For example, the base URL plus /static/assets/aviso.pdf, appended after the prefix, is
        // the exact string the privacy page must load.
        String url = VIEWER + ServerHelper.getBaseUrl() + pdf;
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals(page.getString(titleText), ((TextView) page.findViewById(title)).getText().toString());

        SwipeRefreshLayout refresh = page.findViewById(swipe);
        // Blanking the WebView first means the next assert can pass only if onRefresh loads the
        // PDF again.
        webView.loadUrl("about:blank");
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) page).onRefresh();
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // The page itself must clear the spinner that was switched on just before the refresh.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void staticPagesShowTheirText() {
        assertTrue(shows(Robolectric.buildActivity(AboutActivity.class).setup().get(), R.string.about_text));
        assertTrue(shows(Robolectric.buildActivity(FAQsActivity.class).setup().get(), R.string.faqs_text));
        assertTrue(shows(Robolectric.buildActivity(ContactActivity.class).setup().get(), R.string.contact_text));
    }

    private static boolean shows(Activity page, int text) {
        return contains(page.getWindow().getDecorView(), page.getString(text));
    }

    private static boolean contains(View view, String text) {
        // Only an exact whole-text match counts; a TextView that holds the string among other text
        // does not.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Stops at the first match; a view that is neither a TextView nor a ViewGroup ends
                // its branch with false.
                if (contains(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
