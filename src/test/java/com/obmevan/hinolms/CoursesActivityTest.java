/*
 * Tests the course list screen for the signed-in user's data: three modules, each a section whose
 * inner list holds its courses, with a ticked checkbox for each passed one. Helpers open the
 * screen signed in and wait for the outer adapter. They reach a section or a course by position,
 * click it and read which course id the started player received. The cases cover display order,
 * the unlock rules, staff access, pull-to-refresh, a refused refresh, an unreachable server and a
 * revoked token.
 */
package com.obmevan.hinolms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoursesActivityTest {

    private static CoursesActivity open(String email, String password) throws Exception {
        StandIn.signIn(email, password);
        CoursesActivity courses = Robolectric.buildActivity(CoursesActivity.class).setup().get();
        RecyclerView list = courses.findViewById(R.id.courses_list);
        // Waits for the outer list to get an adapter, which these tests take as the sign that the
        // modules have loaded.
        StandIn.idleUntil(() -> list.getAdapter() != null);
        return courses;
    }

    private static View section(CoursesActivity courses, int position) {
        return StandIn.item(courses.findViewById(R.id.courses_list), position);
    }

    private static View course(CoursesActivity courses, int section, int position) {
        // A course sits in the inner list of its section's row, so the section index picks the row
        // and position picks within it.
        return StandIn.item(section(courses, section).findViewById(R.id.category_item_list), position);
    }

    /** Clicks a course; returns the id of the course that opened, or null. */
    private static String click(CoursesActivity courses, int section, int position) {
        course(courses, section, position).findViewById(R.id.course_item_layout).performClick();
        Intent started = shadowOf(courses).getNextStartedActivity();
        // A refused click starts nothing; a started intent must target the player, and its
        // course_id extra is returned.
        if (started == null) return null;
        assertEquals(CourseActivity.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra("course_id");
    }

    @Test
    public void showsModulesAndCoursesInIndexOrderWithPassedTicked() throws Exception {
        CoursesActivity courses = open(StandIn.USER, StandIn.PASSWORD);

        String[] modules = {"Introducción", "Mantenimiento preventivo", "Diagnóstico electrónico"};
        String[][] names = {{"Curso 1.1 Bienvenida", "Curso 1.2 Seguridad en el taller"},
                {"Curso 2.1 Cambio de aceite", "Curso 2.2 Sistema de enfriamiento", "Curso 2.3 Sistema de frenos"},
                {"Curso 3.1 Escáner", "Curso 3.2 Códigos de falla"}};
        // Module 1 is complete, module 2 has only its first course passed and module 3 has none;
        // unlockRules relies on this same pattern.
        boolean[][] passed = {{true, true}, {true, false, false}, {false, false}};
        RecyclerView list = courses.findViewById(R.id.courses_list);
        assertEquals(modules.length, list.getAdapter().getItemCount());
        for (int s = 0; s < modules.length; s++) {
            View section = section(courses, s);
            assertEquals(modules[s], ((TextView) section.findViewById(R.id.category_item_name)).getText().toString());
            RecyclerView inner = section.findViewById(R.id.category_item_list);
            assertEquals(names[s].length, inner.getAdapter().getItemCount());
            for (int c = 0; c < names[s].length; c++) {
                View item = course(courses, s, c);
                assertEquals(names[s][c], ((TextView) item.findViewById(R.id.course_item_name)).getText().toString());
                assertEquals(passed[s][c], ((CheckBox) item.findViewById(R.id.course_item_checkbox)).isChecked());
            }
        }
        // With three sections loaded, the empty view must stay hidden.
        assertEquals(View.GONE, courses.findViewById(R.id.courses_empty).getVisibility());
        assertEquals("c11", click(courses, 0, 0));
    }

    @Test
    public void unlockRules() throws Exception {
        CoursesActivity courses = open(StandIn.USER, StandIn.PASSWORD);

        // the first course of a module opens once the previous module is complete
        assertEquals("c21", click(courses, 1, 0));
        // a later course opens when the one before it passed
        assertEquals("c22", click(courses, 1, 1));
        // and stays shut when it did not
        assertNull(click(courses, 1, 2));
        // A refusal shows up as a toast, previous_course when an earlier course in the same module
        // has not passed.
        assertEquals(courses.getString(R.string.previous_course), ShadowToast.getTextOfLatestToast());
        // a module stays shut while the previous one is incomplete, even its first course
        assertNull(click(courses, 2, 0));
        // Course 3.1 is first in its module yet stays shut because module 2 still has unpassed
        // courses, so the message is previous_module instead.
        assertEquals(courses.getString(R.string.previous_module), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void staffOpensAnyCourse() throws Exception {
        CoursesActivity courses = open(StandIn.STAFF, StandIn.STAFF_PASSWORD);

        // For the regular user, course 3.2 sits behind both rules, so opening it shows that the
        // staff account bypasses them.
        assertEquals("c32", click(courses, 2, 1));
    }

    @Test
    public void swipeReloadsWithoutRepeatingSections() throws Exception {
        CoursesActivity courses = open(StandIn.USER, StandIn.PASSWORD);
        RecyclerView list = courses.findViewById(R.id.courses_list);
        // Keeps the first adapter so the wait below can tell when the refresh has installed a new
        // one.
        RecyclerView.Adapter first = list.getAdapter();
        SwipeRefreshLayout refresh = courses.findViewById(R.id.courses_body);
        refresh.setRefreshing(true);

        courses.onRefresh();
        StandIn.idleUntil(() -> list.getAdapter() != first);

        // Still three sections after the reload, so the refresh replaces the list rather than
        // appending to it.
        assertEquals(3, list.getAdapter().getItemCount());
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void aRefusedRefreshStopsTheSpinnerAndTheListScrollsWhileItWaits() throws Exception {
        CoursesActivity courses = open(StandIn.USER, StandIn.PASSWORD);
        RecyclerView list = courses.findViewById(R.id.courses_list);
        SwipeRefreshLayout refresh = courses.findViewById(R.id.courses_body);
        // the user scrolls on before the answer comes
        StandIn.refreshRefused(courses, refresh, () -> list.scrollBy(0, 2000));

        // After the refused refresh, with the list scrolled in between, the spinner must be off
        // and the empty view shown even though modules had loaded before.
        assertFalse(refresh.isRefreshing());
        assertEquals(View.VISIBLE, courses.findViewById(R.id.courses_empty).getVisibility());
    }

    @Test
    public void noModulesShowTheEmptyView() throws Exception {
        StandIn.signIn(StandIn.USER, StandIn.PASSWORD);
        // Stopping before the screen opens makes the module request fail, so the test waits for
        // the modules_failure toast rather than for an adapter.
        StandIn.stop();
        CoursesActivity courses = Robolectric.buildActivity(CoursesActivity.class).setup().get();
        StandIn.idleUntil(() -> ShadowToast.getTextOfLatestToast().equals(courses.getString(R.string.modules_failure)));

        assertEquals(View.VISIBLE, courses.findViewById(R.id.courses_empty).getVisibility());
    }

    @Test
    public void unknownTokenSignsOut() throws Exception {
        StandIn.get();
        // A token saved without signing in, so the screen's first request carries a token the
        // server rejects.
        StandIn.preferences().saveToken("revoked");
        CoursesActivity courses = Robolectric.buildActivity(CoursesActivity.class).setup().get();
        // showedToast matches any toast shown so far, not only the latest, so the wait ends even
        // if another toast follows; the next line then checks the latest.
        StandIn.idleUntil(() -> ShadowToast.showedToast(courses.getString(R.string.remove_credentials)));

        assertEquals(courses.getString(R.string.remove_credentials), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(courses).getNextStartedActivity().getComponent().getClassName());
        assertNull(StandIn.preferences().getToken());
    }
}
