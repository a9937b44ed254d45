/*
 * Opens the course player for course c21 and checks four things: it loads that course's index page
 * in the WebView, the query carries the xAPI launch parameters, the signature cookies are set for
 * the course's content path, and file URLs get no access to other files or origins.
 */
package com.obmevan.hinolms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.obmevan.hinolms.utilities.ServerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CourseActivityTest {

    @Test
    public void loadsTheSignedCourseWithItsLaunchParameters() throws Exception {
        StandIn.signIn(StandIn.USER, StandIn.PASSWORD);
        Intent intent = new Intent().putExtra("course_id", "c21");
        CourseActivity player = Robolectric.buildActivity(CourseActivity.class, intent).setup().get();
        WebView webView = player.findViewById(R.id.course_web_view);
        // The URL is loaded after an asynchronous step, so the test waits until the WebView has
        // recorded one instead of reading it at once.
        StandIn.idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);

        URI launched = URI.create(shadowOf(webView).getLastLoadedUrl());
        String content = ServerHelper.getBaseUrl() + "/content/c21/";
        assertEquals(content + "index.html", launched.getScheme() + "://" + launched.getAuthority() + launched.getPath());
        Map<String, String> query = new HashMap<>();
        // Splits the query on & and each pair at its first =, keeping the value undecoded; a pair
        // without = would make substring throw.
        for (String pair : launched.getQuery().split("&")) {
            query.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        assertEquals(ServerHelper.getBaseUrl() + "/xapi", query.get("endpoint"));
        assertEquals("token " + StandIn.preferences().getToken(), query.get("auth"));
        assertEquals("c21", query.get("activity_id"));
        // The actor is not parsed as JSON, only checked to contain the Agent objectType fragment
        // with exactly this spacing.
        assertTrue(query.get("actor").contains("\"objectType\": \"Agent\""));

        // Cookies are looked up for the content directory URL, so they must have been set for a
        // path that covers it.
        String cookies = CookieManager.getInstance().getCookie(content);
        assertTrue(cookies, cookies.contains("Course-Expires=") && cookies.contains("Course-Signature="));
        // pages from file URLs may read no other file and no other origin
        assertFalse(webView.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(webView.getSettings().getAllowUniversalAccessFromFileURLs());
    }
}
