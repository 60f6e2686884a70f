/*
 * Popup showing an intimacy level and the points needed for the next level, with video and audio
 * call buttons whose captions show prices or earnings depending on the current user's gender
 * value. The constructor builds the views and then binds the data. The set…ClickListener methods
 * must be called after that, since they use the cached buttons. Each button tap runs a permission
 * check and passes the tap to the caller's listener only when access is granted, through
 * VideoPermissionListener or AudioPermissionListener.
 */
package com.zenroro.club.sv.base.ui.view.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.bean.http.IntimacyResponse;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.tendcloud.dot.DotOnclickListener;

public class IntimacyDialog extends Dialog implements View.OnClickListener {

    private View closeBtn, videoBtn, audioBtn;

    private TextView titleText, tipsText ,videoBtnContent, audioBtnContent, bottomText;

    /**
     * Sizes the window to the full screen width and caches every view that bindIntimacy and the
     * listener setters write to.
     */
    @SuppressLint("WrongViewCast")
    private void initView() {
        final Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_intimacy);
            final WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) ScreenMetrics.screenWidth;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            closeBtn = findViewById(R.id.dialog_intimacy_close);
            closeBtn.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
            titleText = (TextView) findViewById(R.id.dialog_intimacy_title);
            tipsText = (TextView) findViewById(R.id.dialog_intimacy_tips);
            audioBtn = findViewById(R.id.dialog_intimacy_audio_btn);
            videoBtn = findViewById(R.id.dialog_intimacy_video_btn);
            audioBtnContent = (TextView) findViewById(R.id.dialog_intimacy_audio_btn_content);
            videoBtnContent = (TextView) findViewById(R.id.dialog_intimacy_video_btn_content);
            bottomText = (TextView) findViewById(R.id.dialog_intimacy_bottom_text);
        }
    }


    @Override
    public void onClick(View v) {
        // Only the close button is routed here; other ids fall through with no action.
        switch (v.getId()) {
            case R.id.dialog_intimacy_close:
                dismiss();
                break;
        }
    }

    public IntimacyDialog setVideoClickListener(View.OnClickListener videoClickListener) {

        // Every tap creates a new AndPermissionCheck with request code 100 for camera and
        // microphone; the caller's listener receives the tapped view only on success.
        videoBtn.setOnClickListener(DotOnclickListener.getDotOnclickListener(v -> {
            new AndPermissionCheck(new VideoPermissionListener(IntimacyDialog.this, videoClickListener, v))
                    .checkPermission(getContext(), 100, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        }));

        return this;
    }

    public IntimacyDialog setAudioClickListener(View.OnClickListener audioClickListener) {
        audioBtn.setOnClickListener(DotOnclickListener.getDotOnclickListener(v -> {
            // Requests the same pair as the video button, camera included, and differs only in the
            // listener class that forwards the tap.
            new AndPermissionCheck(new AudioPermissionListener(IntimacyDialog.this, audioClickListener, v))
                    .checkPermission(getContext(), 100, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        }));

        return this;
    }

    public IntimacyDialog(Context context, IntimacyResponse.Intimacy intimacy) {
        super(context, R.style.msDialogTheme);
        initView();
        bindIntimacy(intimacy);
    }


    /**
     * A null intimacy leaves all texts as they are; the method can be called again to refresh the
     * dialog.
     */
    public void bindIntimacy(IntimacyResponse.Intimacy intimacy) {
        if (intimacy != null) {
            titleText.setText(Html.fromHtml("恭喜你们达到<font color='#ff156a' >密友" + intimacy.getLevel() + "级</font>"));

            // Points still needed: for example, nextscore 500 and score 320 give 180, shown
            // highlighted after the next level number.
            int gap = intimacy.getNextscore() - intimacy.getScore();
            tipsText.setText(Html.fromHtml("(距密友<font color='#ff156a' >" + intimacy.getNextlevel() + "</font>级差<font color='#ff156a' >" + gap + "</font>能量)"));

            // Gender value 2 shows per-minute earnings from getBean(), and any other value shows
            // per-minute costs from getPrice(); if that object is missing, both button captions
            // are blanked.
            if(UserManager.getInstance().getGender() == 2) {

                if (intimacy.getBean() != null) {
                    videoBtnContent.setText(String.valueOf("(收益" + intimacy.getBean().getLive() + "甜豆/分钟)"));
                    audioBtnContent.setText(String.valueOf("(收益" + intimacy.getBean().getVoice() + "甜豆/分钟)"));
                } else {
                    videoBtnContent.setText("");
                    audioBtnContent.setText("");
                }
                bottomText.setText("达到密友3级后，聊天收益会翻倍哦！");
            }
            else{

                if (intimacy.getPrice() != null) {
                    videoBtnContent.setText(String.valueOf("(" + intimacy.getPrice().getLive() + "能量/分钟)"));
                    audioBtnContent.setText(String.valueOf("(" + intimacy.getPrice().getVoice() + "能量/分钟)"));
                } else {
                    videoBtnContent.setText("");
                    audioBtnContent.setText("");
                }
                bottomText.setText("达到密友7级后文字聊天免费");
            }
        }
    }


}
