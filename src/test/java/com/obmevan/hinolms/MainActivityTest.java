/*
 * Tests the home screen. Opening it must replace a stale stored user with the server's copy, and
 * each menu entry must start its screen. A revoked token must clear the stored token and user,
 * show a toast and return to login.
 */
package com.obmevan.hinolms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.obmevan.hinolms.models.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void refreshesTheStoredUserAndOpensEachEntry() throws Exception {
        StandIn.signIn(StandIn.USER, StandIn.PASSWORD);
        // Overwrites the user that sign-in stored, so the wait below can end only after home has
        // fetched it again.
        StandIn.preferences().saveUser(new User("Old", "Name", StandIn.USER, false));

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.idleUntil(() -> "Ana".equals(StandIn.preferences().getUser().getFirstName()));
        assertEquals("García", StandIn.preferences().getUser().getLastName());

        // Parallel arrays: entry i must open screen i.
        int[] entries = {R.id.menu_courses, R.id.menu_progress, R.id.menu_visual, R.id.menu_profile, R.id.menu_config};
        Class<?>[] screens = {CoursesActivity.class, ProgressActivity.class, ResourcesActivity.class,
                ProfileActivity.class, ConfigActivity.class};
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void unknownTokenSignsOutToLogin() throws Exception {
        StandIn.get();
        StandIn.preferences().saveToken("revoked");
        // A user is stored too, so the test shows that a revoked token clears it as well.
        StandIn.preferences().saveUser(new User("Ana", "García", StandIn.USER, false));

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the toast among all shown so far, then checks that it is also the latest.
        StandIn.idleUntil(() -> ShadowToast.showedToast(home.getString(R.string.remove_credentials)));

        assertEquals(home.getString(R.string.remove_credentials), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(StandIn.preferences().getToken());
        assertNull(StandIn.preferences().getUser());
    }
}
