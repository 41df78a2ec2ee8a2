/*
 * Streams one video in a VideoView with standard playback controls, showing a spinner until the
 * player is prepared. The address is turned into a proxy URL before it is handed to the view. Both
 * listeners are attached before the URI is set, so neither the prepared nor the error event can be
 * missed.
 */
package com.sysaro.flippy.app.core.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.sysaro.flippy.app.R;
import com.sysaro.flippy.app.core.Base;
import com.sysaro.flippy.app.util.Flippy;
import com.sysaro.flippy.app.util.Mics;

/**
 * Plays the deal video whose address arrives in the "path" extra, through the app's caching
 * proxy. The "message" extra is the deal title shown in the bar.
 */
public class VideoPlayer extends Base {

    private VideoView videoView;
    private ProgressBar progressBar;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        context = this;

        String path = getIntent().getStringExtra("path");
        String proxyUrl = Flippy.getProxy(context).getProxyUrl(path);

        // The controller is anchored to the video view so its controls appear over it.
        MediaController mediaController = new MediaController(context);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                progressBar.setVisibility(View.GONE);
                // Playback starts itself once prepared; nothing else in this screen calls start.
                videoView.start();
            }
        });

        // A video that cannot be played closes the screen after a toast.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                progressBar.setVisibility(View.GONE);
                Mics.showToast(context, "Failed to play video", true);
                finish();
                // Returning true marks the error handled, so VideoView shows no error dialog of
                // its own.
                return true;
            }
        });

        // Setting the URI begins preparation, which ends in one of the two listeners above.
        videoView.setVideoURI(Uri.parse(proxyUrl));
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_video_player;
    }

    @Override
    protected void setUpWidget() {
        videoView = (VideoView) findViewById(R.id.videoView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    protected String setTitle() {
        // The bar title is whatever the extra holds, and null when it is absent.
        return getIntent().getStringExtra("message");
    }
}
