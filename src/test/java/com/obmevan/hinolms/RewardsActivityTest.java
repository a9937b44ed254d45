/*
 * Checks the badge screens for levels and for years of service. Each screen takes its number as an
 * intent extra, "level" or "oldness", and shows each badge either as its own mipmap or as the
 * locked drawable. Every badge button opens a dialog with that badge's message, whether or not the
 * badge is unlocked. The helpers read which drawable an image was created from and the message
 * text of the latest dialog.
 */
package com.obmevan.hinolms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RewardsActivityTest {
    /**
     * The drawable shown for every badge that is not unlocked.
     */
    private static final int LOCKED = R.drawable.reward_locked;

    /** The drawable resource that a badge shows. */
    private static int badge(Activity rewards, int image) {
        // getCreatedFromResId gives the resource id that the drawable was loaded from, so it can
        // be compared with R.drawable or R.mipmap ids.
        return shadowOf(((ImageView) rewards.findViewById(image)).getDrawable()).getCreatedFromResId();
    }

    /** Clicks a button and returns the message of the dialog that it shows. */
    private static String message(Activity rewards, int button) {
        rewards.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // android.R.id.message is the message view of the platform alert dialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static RewardsLevelsActivity levels(int level) {
        return Robolectric.buildActivity(RewardsLevelsActivity.class, new Intent().putExtra("level", level)).setup().get();
    }

    @Test
    public void aLevelUnlocksItsBadgeAndTheOnesRankedBelowIt() {
        // Level 2 unlocks hs2 and every badge with a higher number (hs3, hs4), but not hs1.
        RewardsLevelsActivity rewards = levels(2);

        assertEquals(R.mipmap.rewards_level_hs4, badge(rewards, R.id.rewards_image_hs4));
        assertEquals(R.mipmap.rewards_level_hs3, badge(rewards, R.id.rewards_image_hs3));
        assertEquals(R.mipmap.rewards_level_hs2, badge(rewards, R.id.rewards_image_hs2));
        assertEquals(LOCKED, badge(rewards, R.id.rewards_image_hs1));
        // hs1 is still locked, yet its button shows its message.
        assertEquals(rewards.getString(R.string.reward_message_hs1), message(rewards, R.id.reward_button_hs1));
        assertEquals(rewards.getString(R.string.reward_message_hs2), message(rewards, R.id.reward_button_hs2));
        assertEquals(rewards.getString(R.string.reward_message_hs3), message(rewards, R.id.reward_button_hs3));
        assertEquals(rewards.getString(R.string.reward_message_hs4), message(rewards, R.id.reward_button_hs4));
    }

    @Test
    public void levelsAtTheEnds() {
        // Level 1 unlocks hs1, the badge that level 2 leaves locked.
        assertEquals(R.mipmap.rewards_level_hs1, badge(levels(1), R.id.rewards_image_hs1));
        // no level unlocks nothing
        assertEquals(LOCKED, badge(levels(0), R.id.rewards_image_hs4));
    }

    @Test
    public void yearsUnlockEachThresholdReached() {
        // 10 years unlocks the 5- and 10-year badges and leaves the 15-year badge locked.
        RewardsAgeActivity rewards = Robolectric.buildActivity(RewardsAgeActivity.class,
                new Intent().putExtra("oldness", 10)).setup().get();

        assertEquals(R.mipmap.rewards_age_05, badge(rewards, R.id.rewards_image_05));
        assertEquals(R.mipmap.rewards_age_10, badge(rewards, R.id.rewards_image_10));
        assertEquals(LOCKED, badge(rewards, R.id.rewards_image_15));
        assertEquals(rewards.getString(R.string.reward_message_05), message(rewards, R.id.reward_button_05));
        assertEquals(rewards.getString(R.string.reward_message_10), message(rewards, R.id.reward_button_10));
        assertEquals(rewards.getString(R.string.reward_message_15), message(rewards, R.id.reward_button_15));
    }
}
