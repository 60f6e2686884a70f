/*
 * Plays a video chosen by an intent extra and shuts it down with the activity's lifecycle.
 * onCreate sets the source and starts playback once the player is prepared. onPause pauses it, and
 * onDestroy stops it and frees its resources.
 */
package com.zenroro.club.sv.videoshow.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.VideoView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;

import java.io.File;

/**
 * Full-screen player for one video, a local file or a URL, given as extra "path". It loops; a tap closes it.
 */
public class VideoPlayActivity extends BaseActivity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        String path = getIntent().getStringExtra("path");
        // Finishing here leaves videoView null, which is why onPause and onDestroy check it.
        if (TextUtils.isEmpty(path)) {
            finish();
            return;
        }
        videoView = (VideoView) findViewById(R.id.video_play_view);
        // Anything starting with "http", https included, is parsed as a URL; everything else is
        // taken as a local file path.
        videoView.setVideoURI(path.startsWith("http") ? Uri.parse(path) : Uri.fromFile(new File(path)));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set here because the MediaPlayer is reachable only once preparation
                // completes.
                mp.setLooping(true);
                videoView.start();
            }
        });
        findViewById(R.id.video_play_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            // Stopped before super.onDestroy so the player's resources are freed while the view is
            // still attached.
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
