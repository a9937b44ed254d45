/*
 * Plays the video at the "url" extra in a VideoView with a MediaController. A progress loader
 * stays visible until the media is prepared; the prepared listener then hides it, sets cropping
 * scaling, shows the controls and starts playback.
 */
package com.obmevan.hinolms;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

public class VideoActivity extends AppCompatActivity
{

    VideoView videoView;
    MediaController mediaController;
    ProgressBar progressLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        videoView = findViewById(R.id.videoView);

        String url = getIntent().getStringExtra("url");
        videoView.setVideoPath(url);

        mediaController = new MediaController(this);
        mediaController.setEnabled(true);

        videoView.setMediaController(mediaController);
        // Keeps the screen awake while the video view is shown.
        videoView.setKeepScreenOn(true);
        videoView.requestFocus();

        progressLoader = findViewById(R.id.progress_loader);

        // Playback starts only from this listener, so nothing plays before the media is prepared.
        videoView.setOnPreparedListener(new MediaLoaderListener());

    }

    private class MediaLoaderListener implements MediaPlayer.OnPreparedListener
    {

        @Override
        public void onPrepared(MediaPlayer mp)
        {
            progressLoader.setVisibility(View.INVISIBLE);

            // Scales the video to fill the surface, cropping whatever does not fit its aspect
            // ratio.
            mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);

            // Shows the controls once at start; the controller hides them again after its timeout.
            mediaController.show();
            videoView.start();
        }
    }
}
