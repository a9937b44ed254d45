/*
 * Checks ResourcesActivity against StandIn's server. The outer list holds one section per resource
 * type, videos at position 0 and documents at 1. Each section holds its own inner list of
 * resources. A tap first fetches a presigned URL from the server, then starts the video player for
 * videos or an ACTION_VIEW intent for PDFs. Tests read rows by binding them through the adapters
 * themselves.
 */
package com.obmevan.hinolms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obmevan.hinolms.utilities.ServerHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResourcesActivityTest {

    /**
     * Signs in, builds the activity and waits until the outer list has its adapter.
     */
    private static ResourcesActivity open() throws Exception {
        StandIn.signIn(StandIn.USER, StandIn.PASSWORD);
        ResourcesActivity resources = Robolectric.buildActivity(ResourcesActivity.class).setup().get();
        RecyclerView list = resources.findViewById(R.id.resources_list);
        StandIn.idleUntil(() -> list.getAdapter() != null);
        return resources;
    }

    /**
     * Binds the section at position type in the outer list, then binds the resource at position in
     * that section's inner list.
     */
    private static View resource(ResourcesActivity resources, int type, int position) {
        View section = StandIn.item(resources.findViewById(R.id.resources_list), type);
        return StandIn.item(section.findViewById(R.id.category_item_list), position);
    }

    /** Taps a resource and returns what it started once the signed URL has come. */
    private static Intent tap(ResourcesActivity resources, int type, int position) throws Exception {
        // The click only requests the signed URL, so nothing has started yet.
        resource(resources, type, position).findViewById(R.id.visual_item_container).performClick();
        // Stops waiting once an activity is queued or a second toast has shown. peek leaves the
        // intent queued for the next line, which returns null if the tap started nothing.
        StandIn.idleUntil(() -> shadowOf(resources).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > 1);
        return shadowOf(resources).getNextStartedActivity();
    }

    @Test
    public void videosThenDocumentsInNaturalOrderWithIcons() throws Exception {
        ResourcesActivity resources = open();

        String[] headings = {resources.getString(R.string.resources_type_video), resources.getString(R.string.resources_type_document)};
        // Natural order puts "2" before "10", unlike plain text order, where "10" sorts first.
        String[][] names = {{"Video 2 Arranque", "Video 10 Afinación"}, {"Manual 2 Frenos", "Manual 10 Motor"}};
        int[] icons = {R.drawable.ic_visual_video, R.drawable.ic_visual_document};
        RecyclerView list = resources.findViewById(R.id.resources_list);
        // Only two sections, one for videos and one for documents.
        assertEquals(2, list.getAdapter().getItemCount());
        for (int t = 0; t < 2; t++) {
            View section = StandIn.item(list, t);
            assertEquals(headings[t], ((TextView) section.findViewById(R.id.category_item_name)).getText().toString());
            for (int i = 0; i < 2; i++) {
                View item = resource(resources, t, i);
                assertEquals(names[t][i], ((TextView) item.findViewById(R.id.visual_item_name)).getText().toString());
                ImageView icon = item.findViewById(R.id.visual_item_icon);
                // getCreatedFromResId gives the drawable resource that the icon was loaded from.
                assertEquals(icons[t], shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
        }
    }

    @Test
    @Config(qualifiers = "h240dp")
    public void aRefusedRefreshStopsTheSpinnerAndTheListScrollsWhileItWaits() throws Exception {
        ResourcesActivity resources = open();
        RecyclerView list = resources.findViewById(R.id.resources_list);
        SwipeRefreshLayout refresh = resources.findViewById(R.id.resources_body);
        // on a short screen the user scrolls on before the answer comes
        StandIn.refreshRefused(resources, refresh, () -> list.scrollBy(0, 2000));

        // The spinner stops even though the list moved during the wait.
        assertFalse(refresh.isRefreshing());
        assertEquals(View.VISIBLE, resources.findViewById(R.id.resources_empty).getVisibility());
    }

    @Test
    public void aVideoOpensThePlayerWithItsSignedUrl() throws Exception {
        // Section 0, row 0 is "Video 2 Arranque".
        Intent started = tap(open(), 0, 0);

        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        // Only a prefix is compared, because the expiry and signature that follow depend on the
        // time and the server's key.
        assertTrue(started.getStringExtra("url").startsWith(ServerHelper.getBaseUrl() + "/files/video-2.mp4?expires="));
    }

    @Test
    public void aDocumentOpensInAPdfViewer() throws Exception {
        // Section 1, row 1 is "Manual 10 Motor", opened through ACTION_VIEW with the PDF type.
        Intent started = tap(open(), 1, 1);

        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("application/pdf", started.getType());
        assertTrue(started.getDataString().startsWith(ServerHelper.getBaseUrl() + "/files/manual-10.pdf?expires="));
    }

    @Test
    public void aDocumentWithNoViewerShowsTheToast() throws Exception {
        ResourcesActivity resources = open();
        // Makes Robolectric throw ActivityNotFoundException for any intent that no activity
        // handles, so no PDF viewer is found.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        tap(resources, 1, 0);

        // The failed start is reported with resource_load_failed.
        assertEquals(resources.getString(R.string.resource_load_failed), ShadowToast.getTextOfLatestToast());
    }
}
