/*
 * Checks that VideoActivity hands the "url" extra to its VideoView and keeps the loader visible
 * until the player is prepared. Then the loader hides and playback starts.
 */
package com.obmevan.hinolms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Test
    public void playsTheUrlAndHidesTheLoaderOncePrepared() {
        // The URL is never fetched; the VideoView shadow only records the path.
        String url = "http://127.0.0.1/files/video-2.mp4?expires=1&signature=s";
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("url", url)).setup().get();
        VideoView videoView = video.findViewById(R.id.videoView);
        assertEquals(url, shadowOf(videoView).getVideoPath());
        assertEquals(View.VISIBLE, video.findViewById(R.id.progress_loader).getVisibility());

        // Robolectric never prepares media itself, so the test calls the activity's prepared
        // listener with a new MediaPlayer.
        shadowOf(videoView).getOnPreparedListener().onPrepared(new MediaPlayer());

        // INVISIBLE rather than GONE, so the loader keeps its place in the layout.
        assertEquals(View.INVISIBLE, video.findViewById(R.id.progress_loader).getVisibility());
        assertTrue(videoView.isPlaying());
    }
}
