/*
 * Checks ProgressActivity under Robolectric against the server that StandIn runs. The page lists
 * the courses of one module with their points. Tapping the second course starts an activity, while
 * tapping the third only shows the previous_course toast. A refresh that the server refuses must
 * stop the spinner. Each test signs in through the login screen first, then builds the activity
 * and waits on the main looper for the list.
 */
package com.obmevan.hinolms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProgressActivityTest {

    /**
     * Signs in, sets up the activity and returns it only once the list has an adapter, so callers
     * can read rows straight away.
     */
    private static ProgressActivity open() throws Exception {
        StandIn.signIn(StandIn.USER, StandIn.PASSWORD);
        ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class).setup().get();
        RecyclerView list = progress.findViewById(R.id.progress_list);
        // idleUntil runs the main looper in 50 ms steps, up to 200 rounds, until the adapter is
        // set.
        StandIn.idleUntil(() -> list.getAdapter() != null);
        return progress;
    }

    @Test
    public void showsTheFirstUnfinishedModuleWithPointsAndThePreviousCourseRule() throws Exception {
        ProgressActivity progress = open();
        RecyclerView list = progress.findViewById(R.id.progress_list);

        assertEquals("Mantenimiento preventivo",
                ((TextView) progress.findViewById(R.id.progress_header_title)).getText().toString());
        String[] names = {"Curso 2.1 Cambio de aceite", "Curso 2.2 Sistema de enfriamiento", "Curso 2.3 Sistema de frenos"};
        int[] points = {85, 40, 0};
        // Three courses in the first unfinished module, so three rows.
        assertEquals(names.length, list.getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            View item = StandIn.item(list, i);
            assertEquals(names[i], ((TextView) item.findViewById(R.id.progress_item_name)).getText().toString());
            // The label is the points plus " pts" and the bar holds the same number: 85 gives "85
            // pts" and progress 85.
            assertEquals(points[i] + " pts", ((TextView) item.findViewById(R.id.progress_item_percent)).getText().toString());
            assertEquals(points[i], ((ProgressBar) item.findViewById(R.id.progress_item_bar)).getProgress());
        }

        StandIn.item(list, 1).findViewById(R.id.progress_item_layout).performClick();
        Intent started = shadowOf(progress).getNextStartedActivity();
        // The second row, at 40 points, starts an activity carrying course_id c22.
        assertEquals("c22", started.getStringExtra("course_id"));

        StandIn.item(list, 2).findViewById(R.id.progress_item_layout).performClick();
        // getNextStartedActivity also removes what it returns from the queue, so this null means
        // the tap on the third row, at 0 points, started nothing.
        assertNull(shadowOf(progress).getNextStartedActivity());
        assertEquals(progress.getString(R.string.previous_course), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedRefreshStopsTheSpinner() throws Exception {
        ProgressActivity progress = open();
        SwipeRefreshLayout refresh = progress.findViewById(R.id.progress_body);
        // Every call on the server's port answers HTTP 500 during this refresh; nothing is done
        // while waiting.
        StandIn.refreshRefused(progress, refresh, () -> { });

        assertFalse(refresh.isRefreshing());
        // After the refused refresh the empty view shows in place of the list.
        assertEquals(View.VISIBLE, progress.findViewById(R.id.progress_empty).getVisibility());
    }
}
