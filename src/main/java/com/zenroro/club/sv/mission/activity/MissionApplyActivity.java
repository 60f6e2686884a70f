/*
 * Waiting screen shown after an ask succeeds: it shows the user's own avatar from the "appface"
 * extra and loops a raw music track while in the foreground. If no match arrives, a 60 s countdown
 * toasts and finishes. showMatch cancels the countdown, sets matched, loads the partner's avatar
 * and swaps the waiting view for the success view. Each onPause releases the player and, while
 * unmatched, posts the leave request; each onResume builds a new player.
 */
package com.zenroro.club.sv.mission.activity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.axiaodiao.huacha.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.tendcloud.dot.DotOnclickListener;

import java.io.IOException;
import java.util.HashMap;

public class MissionApplyActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private SimpleDraweeView ballView;
    private View waitingView;
    private View successView;
    private View successContent;
    private ImageView leftPhoto;
    private ImageView rightPhoto;
    private MediaPlayer player;

    /**
     * The server's reply is ignored; the request only reports that the user left the queue.
     */
    private void notifyLeave() {
        HashMap<String, String> map = CommonUtils.getAuthParams();
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/social/mission/leave"), new RequestParams(map), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
            }
        });
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.mission_back);
        backButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(MissionApplyActivity.this));
        ballView = (SimpleDraweeView) findViewById(R.id.mission_ball_view);
        ImageLoader.loadResource(ballView, R.drawable.webp_mission_ball);
        waitingView = findViewById(R.id.mission_waiting_view);
        successView = findViewById(R.id.mission_success_view);
        successContent = findViewById(R.id.mission_success_view_content);
        leftPhoto = (ImageView) findViewById(R.id.mission_success_photo_view_left);
        rightPhoto = (ImageView) findViewById(R.id.mission_success_photo_view_right);
    }

    /**
     * Once true, pausing no longer sends the leave request.
     */
    private boolean matched = false;

    /**
     * Cancelling the countdown first keeps its onFinish from closing the screen after a match.
     */
    public void showMatch(String myface, String her) {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        matched = true;
        ImageLoader.loadImage(rightPhoto, her);
        waitingView.setVisibility(View.GONE);
        successView.setVisibility(View.VISIBLE);
        PropertyValuesHolder scaleHolder1 = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        PropertyValuesHolder scaleHolder2 = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(successContent, scaleHolder1, scaleHolder2).setDuration(800);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mission_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission_apply);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initViews();
        String myface = getIntent().getStringExtra("appface");
        ImageLoader.loadImage(leftPhoto, myface);
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        // 超时器
        timeoutTimer = new CountDownTimer(timeoutSeconds * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Gender 2 gets the message about no suitable boys; any other value gets the
                // message about girls.
                if (UserManager.getInstance().getGender() == 2) {
                    CommonUtils.showToast("当前暂无合适的男生，请稍后再试");
                } else {
                    CommonUtils.showToast("当前暂无合适的女生，请稍后再试");
                }
                finish();
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                    timeoutTimer = null;
                }
            }
        };
        timeoutTimer.start();
    }

    private int timeoutSeconds = 60;
    private CountDownTimer timeoutTimer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is built fresh in each onResume, so it is released here on every pause.
        player.release();
        player = null;
        if (!matched) {
            notifyLeave();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        player = new MediaPlayer();
        // A raw resource sits inside the package, so its file descriptor is used together with its
        // start offset and length.
        AssetFileDescriptor descriptor = getResources().openRawResourceFd(R.raw.mission_music);
        try {
            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            player.prepare();
            descriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Loops until onPause releases the player.
        player.setLooping(true);
        player.start();
    }
}
