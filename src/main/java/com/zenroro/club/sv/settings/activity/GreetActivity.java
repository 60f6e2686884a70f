/*
 * Manages the user's automatic greeting replies: it loads them from the server into a
 * RecyclerView, adds text or voice replies through a sliding input panel, deletes one after a
 * long-press confirmation, and toggles a push setting kept in preferences. Voice input is
 * press-and-hold: the touch listener drives the cloud speech recognizer, partial results collect
 * by sequence number, and the final result switches the panel to a preview of the saved WAV file.
 * Saving and upload results pass through a main-thread Handler. One MediaPlayer plays the preview
 * or a list item, and playingIcon marks whose animation runs.
 */
package com.zenroro.club.sv.settings.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.scrollview.SmoothLinearLayoutManager;
import com.zenroro.club.sv.bean.AutoReply;
import com.zenroro.club.sv.bean.http.AutoReplyGetResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.login.session.LoginManager;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.FileUploader;
import com.zenroro.club.sv.util.VoiceResultParser;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.tendcloud.dot.DotOnclickListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GreetActivity extends BaseActivity implements View.OnClickListener, FileUploader.UploadListener {


    private TextView titleView;
    private RelativeLayout backLayout;

    private ImageView openButton;
    private TextView addButton;

    private ViewGroup tipsLayout;

    private RecyclerView listView;
    private ReplyAdapter adapter;

    /**
     * Backing list that ReplyAdapter reads by position; showReplies replaces its contents and then
     * calls notifyDataSetChanged.
     */
    private List<AutoReply> replies = new ArrayList<>();

    private RelativeLayout addLayout;
    private View addEmptyView;
    private LinearLayout addContentLayout;

    //==================input layout
    private TextView inputTips;
    private EditText inputEdit;
    private RelativeLayout inputVoiceLayout;
    private ImageView inputVoiceIcon;
    private TextView inputVoiceDuration;
    private LinearLayout inputBottomLayout;
    private ImageView inputBottomIcon;
    private TextView inputBottomText;
    private LinearLayout inputBottomSave;
    private TextView cancelButton;
    private TextView saveButton;

    /**
     * True in input modes 0 and 2 and false in mode 1; the bottom icon click flips it and picks
     * mode 0 or 1 from the new value.
     */
    private boolean isVoiceMode;
    /**
     * Local copy of the "setting_popularize" preference; onClick flips it before the request, and
     * the response handlers flip it back when the request fails or is refused.
     */
    private boolean popularizeEnabled = true;

    private LayoutInflater layoutInflater;

    /**
     * Input panel height, measured on the first showInputPanel and reused as the off-screen
     * translationY for both slide animations; zero until then.
     */
    private int panelHeight;
    private MediaPlayer mediaPlayer;
    /**
     * Icon whose animation shows the current playback, or null; a tap on the same icon stops
     * playback instead of restarting it.
     */
    private ImageView playingIcon;

    protected View recordingLayout;
    private LinearLayout recordingContainer;
    private TextView recordingTip;
    private ImageView recordingAnimView;
    private AnimationDrawable recordingAnimation;

    /**
     * Set on finger down and cleared on move or release; startRecognition starts nothing while it
     * is false.
     */
    private boolean recording = false;   // 正在录音
    /**
     * Set only by a non-cancelling stopRecording and cleared on each new press; onResult joins the
     * text only on the last result while this is true.
     */
    private boolean awaitingResult=false;   // 是否等待讯飞云返回最终结果
    /**
     * Cancel state last drawn, so setCancelling redraws only when it changes.
     */
    private boolean cancelling = false;  // 是否正在取消录音
    /**
     * Recording used for preview and upload; assigned once recognition yields non-empty text, and
     * the file is deleted on cancel or after a successful upload.
     */
    private File audioFile;
    /**
     * Recognized text of the recording, sent as the upload's "remark".
     */
    private String voiceText;

    //=================讯飞语音相关=========================
    private long recordDuration = 0;

    /**
     * Created after the permission check succeeds and destroyed in onDestroy; while it is null,
     * presses only reset the button background.
     */
    private SpeechRecognizer speechRecognizer;
    private String engineType = "cloud";
    /**
     * Partial texts keyed by each result's "sn" field; the linked map keeps arrival order, so
     * joining the values gives the sentence in order, and a repeated sn replaces its earlier text.
     */
    private HashMap<String, String> recognizedResults = new LinkedHashMap<String, String>();
    /**
     * Begins with a slash, so getCacheDir() + audioFileName and new File(getCacheDir(),
     * audioFileName) name the same file; a cache dir of /data/c gives /data/c/msc/greet_iat.wav
     * either way.
     */
    private String audioFileName = "/msc/greet_iat.wav";
    /**
     * Wall-clock time of the press; stopRecording subtracts it to get recordDuration in
     * milliseconds.
     */
    private long recordStartTime = 0;

    /**
     * Touch handler for the hold-to-talk text, attached only in input mode 0.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                recording = true;
                recordStartTime = System.currentTimeMillis();
                // The permission request runs before startRecognition; if the recognizer does not
                // exist yet when startRecognition runs, that press only resets the background and
                // recognition starts on a later press.
                requestRecordPermission();
                startRecognition();
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                    || event.getAction() == MotionEvent.ACTION_UP) {
                // Releasing or cancelling outside the button cancels the session; inside, it stops
                // listening and waits for the final result.
                stopRecording(isOutsideView(v, event));
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                recording = false;
                // While the finger moves, its position switches the overlay between the recording
                // and cancel looks.
                setCancelling(isOutsideView(v, event));
            }
            return false;
        }
    };

    /**
     * 判断触屏点是否在view之外
     *
     * @param view  判定view
     * @param event touch事件
     */
    private boolean isOutsideView(View view, MotionEvent event) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];

        // Outside means left of the view, right of it, or more than 40 px above its top; anything
        // below the top edge within the width counts as inside. With the view at (100, 1500) and
        // width 200, raw (150, 1470) is inside while (150, 1450) and (320, 1600) are outside.
        if (event.getRawX() < x || event.getRawX() > (x + view.getWidth()) || event.getRawY() < y - 40) {
            return true;
        }

        return false;
    }


    /**
     * 请求获取录音权限，如果已经获取到权限，那么直接初始化语音识别
     *
     */
    private void requestRecordPermission() {
        // On denial it shows the permission settings dialog for the request code and resets the
        // button background; on success it builds the recognizer.
        AndPermissionCheck andPermissionCheck = new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
            @Override
            public void onFailed(int requestCode, List<String> deniedPermissions) {
                com.yanzhenjie.permission.AndPermission.defaultSettingDialog(GreetActivity.this, requestCode).show();
                inputBottomText.setBackgroundResource(com.axiaodiao.huacha.R.drawable.shape_rect_corners_5_transparent_stroke_1dp_e3e3e3);
            }

            @Override
            public void onSucceed(int requestCode, List<String> grantedPermissions) {
                // The recognizer and its parameters are set up only once; later grants keep the
                // existing instance.
                if (speechRecognizer == null) {
                    speechRecognizer = SpeechRecognizer.createRecognizer(GreetActivity.this, initListener);
                    setRecognizerParams();
                }
            }
        });

        // Request code 100 is the one handed back to the listener callbacks.
        andPermissionCheck.checkPermission(this, 100, "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO");
        // Reset on every press so text from an earlier session is never joined into this one.
        awaitingResult = false;
        // 清空识别结果
        recognizedResults.clear();
    }

    /**
     * 初始化语音识别监听器
     */
    private InitListener initListener = new InitListener() {
        @Override
        public void onInit(int code) {
            // A failed initialization only shows a toast with the code; the recognizer field stays
            // set.
            if (code != ErrorCode.SUCCESS) {
                CommonUtils.showToast("初始化失败，错误码：" + code);
            }
        }
    };

    /**
     * 设置讯飞语音识别的参数
     *
     */
    public void setRecognizerParams() {

        speechRecognizer.setParameter("params", null);
        // 设置听写引擎
        speechRecognizer.setParameter("engine_type", engineType);
        // 设置返回结果格式
        speechRecognizer.setParameter("result_type", "json");

        // 设置语言
        speechRecognizer.setParameter("language", "zh_cn");
        // 设置语言区域
        speechRecognizer.setParameter("accent", "mandarin");

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        speechRecognizer.setParameter("vad_bos", "6000");

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入
        //自动停止录音
        speechRecognizer.setParameter("vad_eos", "10000");

        // 设置标点符号：设置是否返回标点符号
        speechRecognizer.setParameter("asr_ptt", "1");

        // 设置音频保存格式和路径
        speechRecognizer.setParameter("audio_format", "wav");
        // Same file that onResult wraps as audioFile and the save button uploads.
        speechRecognizer.setParameter("asr_audio_path", getCacheDir() + audioFileName);

    }

    /**
     * 语音识别监听器
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }

        @Override
        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
            stopRecording(false);
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Every result, partial or last, is stored first so the last piece is part of the
            // join.
            handleRecognizerResult(results);
            // Results that arrive after a cancel are stored but never joined, because
            // awaitingResult is false then.
            if (isLast && awaitingResult) {
                // 当讯飞云上传录音完毕并返回结果时，才有意义
                StringBuilder resultBuffer = new StringBuilder();
                for (String key : recognizedResults.keySet()) {
                    resultBuffer.append(recognizedResults.get(key));
                }
                // Empty recognized text leaves the panel in voice mode and audioFile unchanged.
                if (!TextUtils.isEmpty(resultBuffer.toString())) {
                    voiceText = resultBuffer.toString();
                    audioFile = new File(getCacheDir(), audioFileName);
                    awaitingResult = false;
                    // Whole seconds by integer division: 3450 ms shows as 3''.
                    inputVoiceDuration.setText(String.valueOf(recordDuration / 1000 + "''"));
                    stopVoiceAnimation(inputVoiceIcon);
                    // Mode 2 shows the preview with the cancel and save buttons.
                    switchInputMode(2);
                }

            }
        }

        @Override
        public void onError(SpeechError error) {
            if (error.getErrorCode() == ErrorCode.MSP_ERROR_NO_DATA) {
                CommonUtils.showToast(error.getPlainDescription(false));
            } else {
                CommonUtils.showToast(error.getPlainDescription(true));
            }
            // Any error cancels the session and hides the recording overlay; this path does not
            // change awaitingResult.
            stopRecording(true);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }
    };


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // 1 starts the voice upload and 2 carries the upload response in obj; 3 and 4, posted
            // by the progress callbacks, fall to the empty default.
            switch (msg.what) {
                case 1:
                    uploadVoiceReply();
                    break;
                case 2:
                    String result = "响应码：" + msg.arg1 + "\n响应信息：" + msg.obj + "\n耗时：" + FileUploader.getInstance().getElapsedMillis() + "毫秒";
                    String response = (String) msg.obj;
                    handleUploadResult(response);
                    break;
                default:

                    break;
            }
            super.handleMessage(msg);
        }

    };

    private void sendUploadMessage() {
        // The upload starts when the handler processes message 1, after the click handler has
        // returned.
        handler.sendEmptyMessage(1);
    }

    private void showRecordAnimation() {
        recordingLayout.setVisibility(View.VISIBLE);
        // The background is set each time so that getBackground returns the animated drawable that
        // is then started.
        recordingAnimView.setBackgroundResource(com.axiaodiao.huacha.R.drawable.anim_record_audio);
        recordingAnimation = (AnimationDrawable) recordingAnimView.getBackground();
        if (recordingAnimation != null) {
            recordingAnimation.start();
        }
    }

    private void hideRecordAnimation() {
        recordingLayout.setVisibility(View.GONE);
        // The cancel image replaces the animation, but the earlier AnimationDrawable reference is
        // still stopped if it is running.
        recordingAnimView.setBackgroundResource(com.axiaodiao.huacha.R.drawable.im_record_cancel);
        if (recordingAnimation != null && recordingAnimation.isRunning()) {
            recordingAnimation.stop();
        }
    }

    private void initMediaPlayer() {
        // releasePlayer always nulls the field, so every playVoice builds a fresh player with
        // these listeners.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    LogUtil.getInstance().debug("onPrepared1");
                    // Playback begins here because playVoice prepares asynchronously.
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Stopping the animation also clears playingIcon, so the next tap plays again.
                    stopVoiceAnimation(playingIcon);
                    LogUtil.getInstance().debug("onCompletion");
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    LogUtil.getInstance().error("OnErrorListener:" + what + " " + extra);
                    CommonUtils.showToast("播放失败");

                    // Returning false makes MediaPlayer call the completion listener as well,
                    // which stops the icon animation.
                    return false;
                }
            });
        }
    }

    private void loadReplies() {
        // Only the auth parameters are sent; a result of 1 refreshes the list, and any other value
        // shows the server message and leaves the list as it was.
        HashMap<String, String> params = CommonUtils.getAuthParams();
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/social/autoreply/get"), new RequestParams(params), new ApiResponseHandler(AutoReplyGetResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                AutoReplyGetResponse autoReplyGetResponse = (AutoReplyGetResponse) response;
                if (response.getResult() == 1) {
                    showReplies(autoReplyGetResponse.getData());
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    private void showReplies(List<AutoReply> replies) {
        // Cleared first, so a null or empty response shows the tips view over an empty adapter.
        this.replies.clear();
        if (replies != null && replies.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            this.replies.addAll(replies);
            tipsLayout.setVisibility(View.GONE);
        } else {
            tipsLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    private void showInputPanel(View panelLayout) {
        // The container is shown before the slide so that the animation is visible.
        addLayout.setVisibility(View.VISIBLE);
        if (panelHeight == 0) {
            // measure(0, 0) passes unspecified specs and yields the content's natural height,
            // which hidePanel reuses.
            panelLayout.measure(0, 0);
            panelHeight = panelLayout.getMeasuredHeight();
        }

        // Slides up from panelHeight below its resting place to 0 in 200 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelLayout, "translationY", panelHeight, 0);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(200);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The empty area that closes the panel is hidden during the slide and shown again
                // once the panel is in place, so it cannot start hidePanel mid-slide.
                addEmptyView.setVisibility(View.GONE);
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                addEmptyView.setVisibility(View.VISIBLE);
                super.onAnimationEnd(animation);
            }
        });
        animator.start();
    }

    private void hidePanel(View panelLayout) {
        CommonUtils.setKeyboardVisible(false, GreetActivity.this, inputEdit);
        // Reverse of showInputPanel; if panelHeight is still 0, the panel does not move.
        ObjectAnimator animator = ObjectAnimator.ofFloat(panelLayout, "translationY", 0, panelHeight);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(200);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                addEmptyView.setVisibility(View.GONE);
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The container is hidden only after the slide ends, so the motion stays visible.
                addLayout.setVisibility(View.GONE);
                super.onAnimationEnd(animation);
            }
        });
        animator.start();
    }

    private void initViews() {
        titleView = (TextView) findViewById(com.axiaodiao.huacha.R.id.top_title);
        titleView.setText("打招呼设置");
        backLayout = (RelativeLayout) findViewById(com.axiaodiao.huacha.R.id.top_back);
        backLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        openButton = (ImageView) findViewById(com.axiaodiao.huacha.R.id.greet_open_btn);
        // Defaults to true when the preference was never saved; the stored value is read back as a
        // Boolean.
        popularizeEnabled = (Boolean) UserManager.getInstance().getPrefs().get("setting_popularize", true);
        updateOpenIcon();
        addButton = (TextView) findViewById(com.axiaodiao.huacha.R.id.greet_add_btn);

        tipsLayout = (ViewGroup) findViewById(com.axiaodiao.huacha.R.id.greet_tips_layout);

        listView = (RecyclerView) findViewById(com.axiaodiao.huacha.R.id.greet_list);
        SmoothLinearLayoutManager layoutManager = new SmoothLinearLayoutManager(this);
        layoutManager.setOrientation(SmoothLinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        // The adapter is created here, which is why onCreate calls initViews before loadReplies,
        // whose showReplies notifies it.
        adapter = new ReplyAdapter();
        listView.setAdapter(adapter);

        addLayout = (RelativeLayout) findViewById(com.axiaodiao.huacha.R.id.greet_add_layout);
        addEmptyView = findViewById(com.axiaodiao.huacha.R.id.greet_add_empty_view);
        addContentLayout = (LinearLayout) findViewById(com.axiaodiao.huacha.R.id.greet_add_content_layout);

        inputTips = (TextView) findViewById(com.axiaodiao.huacha.R.id.greet_input_tips);
        inputEdit = (EditText) findViewById(com.axiaodiao.huacha.R.id.greet_input_edit);
        inputVoiceLayout = (RelativeLayout) findViewById(com.axiaodiao.huacha.R.id.greet_input_voice);
        inputVoiceIcon = (ImageView) findViewById(com.axiaodiao.huacha.R.id.greet_input_voice_icon);
        inputVoiceDuration = (TextView) findViewById(com.axiaodiao.huacha.R.id.greet_input_voice_duration);
        inputBottomLayout = (LinearLayout) findViewById(com.axiaodiao.huacha.R.id.greet_input_bottom);
        inputBottomIcon = (ImageView) findViewById(com.axiaodiao.huacha.R.id.greet_input_bottom_icon);
        inputBottomText = (TextView) findViewById(com.axiaodiao.huacha.R.id.greet_input_bottom_text);
        inputBottomSave = (LinearLayout) findViewById(com.axiaodiao.huacha.R.id.greet_input_bottom_save);
        cancelButton = (TextView) findViewById(com.axiaodiao.huacha.R.id.greet_input_cancel_btn);
        saveButton = (TextView) findViewById(com.axiaodiao.huacha.R.id.greet_input_save_btn);

        // These clicks all reach onClick, which dispatches on the view id, after passing through
        // DotOnclickListener.getDotOnclickListener.
        openButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        addButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        addEmptyView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        inputBottomIcon.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        inputVoiceLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        recordingLayout = findViewById(com.axiaodiao.huacha.R.id.greed_recording_layout);
        recordingContainer = (LinearLayout) findViewById(com.axiaodiao.huacha.R.id.greed_recording_container);
        recordingTip = (TextView) findViewById(com.axiaodiao.huacha.R.id.greed_recording_tip);
        recordingAnimView = (ImageView) findViewById(com.axiaodiao.huacha.R.id.greed_recording_anim_view);
    }

    /**
     * Mode 0 is voice input by press-and-hold, mode 1 is text entry with the keyboard and a
     * confirm click, and mode 2 previews a finished recording with cancel and save; any other
     * value changes nothing.
     */
    private void switchInputMode(int mode) {
        if (mode == 0) {
            inputTips.setVisibility(View.VISIBLE);
            inputEdit.setVisibility(View.GONE);
            CommonUtils.setKeyboardVisible(false, GreetActivity.this, inputEdit);
            inputVoiceLayout.setVisibility(View.GONE);
            inputBottomSave.setVisibility(View.GONE);
            inputBottomLayout.setVisibility(View.VISIBLE);

            inputBottomIcon.setImageResource(com.axiaodiao.huacha.R.drawable.greet_input_icon);
            isVoiceMode = true;

            inputBottomText.setBackgroundResource(com.axiaodiao.huacha.R.drawable.shape_rect_corners_5_transparent_stroke_1dp_e3e3e3);
            inputBottomText.setText("按住说话");
            // In this mode the bottom text takes touches for recording, and its click listener is
            // built from null.
            inputBottomText.setOnClickListener(DotOnclickListener.getDotOnclickListener(null));
            inputBottomText.setOnTouchListener(touchListener);
        } else if (mode == 1) {
            inputTips.setVisibility(View.GONE);
            inputEdit.setVisibility(View.VISIBLE);
            inputEdit.requestFocus();
            CommonUtils.setKeyboardVisible(true, GreetActivity.this, inputEdit);
            inputVoiceLayout.setVisibility(View.GONE);
            inputBottomSave.setVisibility(View.GONE);
            inputBottomLayout.setVisibility(View.VISIBLE);

            inputBottomIcon.setImageResource(com.axiaodiao.huacha.R.drawable.greet_voice_icon);
            isVoiceMode = false;

            inputBottomText.setBackgroundResource(com.axiaodiao.huacha.R.drawable.shape_rect_corners_5_transparent_stroke_1dp_e3e3e3);
            inputBottomText.setText("确认添加");
            // Removing the touch listener stops presses from recording; a click now reaches the
            // add-text branch of onClick.
            inputBottomText.setOnTouchListener(null);
            inputBottomText.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        } else if (mode == 2) {
            inputTips.setVisibility(View.GONE);
            inputEdit.setVisibility(View.GONE);
            inputVoiceLayout.setVisibility(View.VISIBLE);
            // Resets the preview icon to its idle frame.
            stopVoiceAnimation(inputVoiceIcon);
            inputBottomSave.setVisibility(View.VISIBLE);
            inputBottomLayout.setVisibility(View.GONE);

            inputBottomIcon.setImageResource(com.axiaodiao.huacha.R.drawable.greet_input_icon);
            isVoiceMode = true;

            // The cancel and save buttons get their listeners only once mode 2 has been shown.
            cancelButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
            saveButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        }
    }

    private void addReply(String content) {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        // Type "1" is a text reply, which the adapter renders as text; voice uploads use "2".
        params.put("type", "1");
        params.put("msg", content);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/social/autoreply/add"), new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // On success the input is cleared, the list reloads and the panel closes; on a
                // refused request the typed text stays in place.
                if (response.getResult() == 1) {
                    CommonUtils.showToast("添加成功");
                    inputEdit.setText("");
                    loadReplies();
                    CommonUtils.setKeyboardVisible(false, GreetActivity.this, inputEdit);
                    hidePanel(addContentLayout);
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    /**
     * Package access lets ConfirmDeleteClickListener call it through the adapter's activity field.
     */
    final void deleteReply(String id) {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("id", id);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/social/autoreply/del"), new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    CommonUtils.showToast("删除成功");
                    // The list is reloaded from the server instead of the row being removed
                    // locally.
                    loadReplies();
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    private void playVoiceAnimation(ImageView iconView) {
        if (iconView == null) {
            return;
        }
        if (iconView.getBackground() instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) iconView.getBackground();
            // Frame 1 is selected before starting, and playingIcon records this icon for the
            // toggle checks.
            animation.selectDrawable(1);
            animation.start();
            playingIcon = iconView;
        }
    }

    private void stopVoiceAnimation(ImageView iconView) {
        if (iconView == null) {
            return;
        }
        // Icons without an animated background are left untouched, and playingIcon is left as it
        // was.
        if (iconView.getBackground() instanceof AnimationDrawable) {
            // playingIcon is cleared only when this icon is the playing one and has an animated
            // background.
            if (playingIcon == iconView) {
                playingIcon = null;
            }
            AnimationDrawable animation = (AnimationDrawable) iconView.getBackground();
            animation.stop();
            // Stopping and selecting frame 0 returns the icon to its idle look.
            animation.selectDrawable(0);
        }
    }

    private void playVoice(String voiceUrl) {
        LogUtil.getInstance().debug("playVoiceURL:" + voiceUrl);
        // Any earlier playback is released and its icon stopped before a new player is built.
        releasePlayer();
        initMediaPlayer();
        // An empty URL leaves a fresh, idle player.
        if (!TextUtils.isEmpty(voiceUrl) && mediaPlayer != null) {
            try {
                mediaPlayer.setDataSource(NimSessionHelper.getAppContext(), Uri.parse(voiceUrl));
                // Preparation is asynchronous; the onPrepared listener starts the audio.
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                LogUtil.getInstance().error(e);
            }
        }
    }


    /**
     * Called after onClick has already flipped popularizeEnabled and the icon.
     */
    public void updatePopularizeSetting() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("type", "5");
        // Captured so the saved preference matches the value that was sent, even if the field
        // changes before the response.
        final boolean enabled = popularizeEnabled;
        // Enabled is sent as status "0" and disabled as "1".
        if (popularizeEnabled) {
            params.put("status", "0");
        } else {
            params.put("status", "1");
        }

        HttpApiClient.postRequest(DomainConfig.getApiUrl("/pushsetting/set"), new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                // A network failure undoes the flip and redraws the icon.
                popularizeEnabled = !popularizeEnabled;
                updateOpenIcon();
                CommonUtils.showToast(getResources().getString(com.axiaodiao.huacha.R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    // The preference is written only when the result is 1, with the value sent; the
                    // icon was already switched in onClick.
                    UserManager.getInstance().getPrefs().put("setting_popularize", enabled);
                } else {
                    // A refused request also undoes the flip and shows the server message.
                    popularizeEnabled = !popularizeEnabled;
                    updateOpenIcon();
                    CommonUtils.showToast(response.getMsg());
                }

            }
        });

    }

    private void updateOpenIcon() {
        if (popularizeEnabled) {
            openButton.setImageDrawable(getResources().getDrawable(com.axiaodiao.huacha.R.drawable.on));
        } else {
            openButton.setImageDrawable(getResources().getDrawable(com.axiaodiao.huacha.R.drawable.off));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(com.axiaodiao.huacha.R.layout.activity_greet_layout);
        // Used by onCreateViewHolder, so it is set before the adapter is created.
        layoutInflater = LayoutInflater.from(this);
        initViews();
        loadReplies();
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        if (speechRecognizer != null) {
            // cancel ends any running session before destroy releases the recognizer; the field is
            // then nulled so later calls take the no-recognizer paths.
            speechRecognizer.cancel();
            speechRecognizer.destroy();
            speechRecognizer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open input panel first; the activity finishes only when the panel is
        // closed.
        if (addLayout.getVisibility() == View.VISIBLE) {
            hidePanel(addContentLayout);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // This local variable shadows the field; each branch that needs the file copies the field
        // into it.
        File audioFile = null;
        switch (v.getId()) {
            case com.axiaodiao.huacha.R.id.top_back:
                finish();
                break;
            case com.axiaodiao.huacha.R.id.greet_open_btn:
                // The toggle is shown at once; updatePopularizeSetting reverts it if the server
                // does not accept the change.
                popularizeEnabled = !popularizeEnabled;
                updateOpenIcon();
                updatePopularizeSetting();
                break;
            case com.axiaodiao.huacha.R.id.greet_add_btn:
                // Every opening of the panel starts in voice mode.
                switchInputMode(0);
                showInputPanel(addContentLayout);
                break;
            case com.axiaodiao.huacha.R.id.greet_add_empty_view:
                if (addLayout.getVisibility() == View.VISIBLE) {
                    hidePanel(addContentLayout);
                }
                break;
            case com.axiaodiao.huacha.R.id.greet_input_bottom_icon:
                isVoiceMode = !isVoiceMode;
                switchInputMode(isVoiceMode ? 0 : 1);
                break;
            case com.axiaodiao.huacha.R.id.greet_input_bottom_text:
                String content = inputEdit.getText().toString();
                // Empty text only shows a toast; otherwise addReply posts the text unchanged.
                if (TextUtils.isEmpty(content)) {
                    CommonUtils.showToast("请输入内容");
                } else {
                    addReply(content);
                }
                break;
            case com.axiaodiao.huacha.R.id.greet_input_voice:
                audioFile = this.audioFile;
                if (audioFile != null && audioFile.exists()) {
                    // A tap while this preview is playing stops it; otherwise playback starts from
                    // the local path.
                    if (playingIcon != null && playingIcon == inputVoiceIcon) {
                        releasePlayer();
                    } else {
                        playVoice(this.audioFile.getAbsolutePath());
                        playVoiceAnimation(inputVoiceIcon);
                    }
                } else {
                    CommonUtils.showToast("录音失败");
                }
                break;
            case com.axiaodiao.huacha.R.id.greet_input_cancel_btn:
                audioFile = this.audioFile;
                if (audioFile != null && audioFile.exists()) {
                    // The recording is discarded and the panel returns to voice input.
                    this.audioFile.delete();
                }
                switchInputMode(0);
                break;
            case com.axiaodiao.huacha.R.id.greet_input_save_btn:
                audioFile = this.audioFile;
                if (audioFile != null && audioFile.exists()) {
                    // The upload runs when the handler processes message 1, with the progress
                    // indicator shown meanwhile.
                    sendUploadMessage();
                    loading();
                } else {
                    CommonUtils.showToast("录音失败");
                }

                break;
        }
    }

    /**
     * Reached only through the save click, after audioFile was checked to exist.
     */
    private void uploadVoiceReply() {

        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("deviceSystemName", "android");
        params.put("version_code", LoginManager.getInstance().getVersionCode() + "");
        // Milliseconds from press to release, as measured by stopRecording.
        params.put("duration", recordDuration + "");
        params.put("size", audioFile.length() + "");
        params.put("remark", voiceText);
        // Type "2" marks a voice reply; the adapter treats any type other than 1 as voice.
        params.put("type", "2");

        submitVoiceFile(params);

    }

    private void submitVoiceFile(HashMap<String, String> params) {
        // Progress is shown again here; onUploadResult and handleUploadResult dismiss it.
        loading();
        FileUploader uploader = FileUploader.getInstance();
        // This activity receives the length, progress and result callbacks from the shared
        // uploader instance.
        uploader.setListener(this);
        String fileKey = "msg";
        String requestURL = DomainConfig.getApiUrl("/social/autoreply/add");
        String extName = "wav";
        String fileType = "audio/wav";
        // The file is sent in form field "msg", the same field text replies use for their content,
        // under a name built from the current time, the user id and the "wav" extension.
        uploader.uploadFileAsync(audioFile, System.currentTimeMillis() + UserManager.getInstance().getUserId() + "." + extName, fileKey, requestURL, params, fileType);

    }

    @Override
    public void onTotalLength(int length) {
        // Posted as what 3, which the handler does not act on.
        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = length;
        handler.sendMessage(msg);
    }

    @Override
    public void onUploadResult(int Response, String result) {
        // The dialog is dismissed before posting; the response code and body travel in arg1 and
        // obj to case 2.
        dismissProgressDialog();
        Message msg = Message.obtain();
        msg.what = 2;
        msg.arg1 = Response;
        msg.obj = result;
        handler.sendMessage(msg);
    }

    @Override
    public void onProgress(int bytesRead) {
        Message msg = Message.obtain();
        msg.what = 4;
        msg.arg1 = bytesRead;
        handler.sendMessage(msg);
    }

    protected void handleUploadResult(String jsStr) {
        dismissProgressDialog();
        try {
            Gson gson = new Gson();
            HttpBaseResponse response = gson.fromJson(jsStr, HttpBaseResponse.class);
            // A null parse result, such as Gson gives for an empty body, is reported as a network
            // failure.
            if (null == response) {
                CommonUtils.showToast(getResources().getString(com.axiaodiao.huacha.R.string.fail_to_net));
            } else {
                if (response.getResult() == 1) {
                    CommonUtils.showToast("添加成功");
                    // Success resets the duration, deletes the recording and clears the text
                    // before reloading the list and closing the panel.
                    recordDuration = 0;
                    if (audioFile != null && audioFile.exists()) {
                        audioFile.delete();
                    }
                    voiceText = null;
                    loadReplies();
                    hidePanel(addContentLayout);
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        } catch (JsonSyntaxException e) {
            // A body that is not valid JSON shows a retry toast and leaves the panel open.
            CommonUtils.showToast("更换失败，请重试");
        }


    }

    /**
     * 根据是否外移取消录音
     * @param cancel
     */
    private void updateRecordingUi(boolean cancel) {
        if (cancel) {
            // The cancel look uses the cancel tip, the cancel image and a red container
            // background.
            recordingTip.setText(com.axiaodiao.huacha.R.string.recording_cancel_tip);
            recordingAnimView.setBackgroundResource(com.axiaodiao.huacha.R.drawable.im_record_cancel);
            recordingContainer.setBackgroundResource(com.axiaodiao.huacha.R.drawable.nim_cancel_record_red_bg);
        } else {
            // The recording look clears both backgrounds and restarts the animation through
            // showRecordAnimation, which also shows the overlay.
            recordingContainer.setBackgroundResource(0);
            recordingTip.setText(com.axiaodiao.huacha.R.string.recording_cancel);
            recordingAnimView.setBackgroundResource(0);
            showRecordAnimation();
        }
    }

    private void setCancelling(boolean cancel) {
        // Without a recognizer nothing is drawn, and an unchanged state returns early so repeated
        // move events do not restart the animation.
        if (speechRecognizer == null) return;
        if (cancelling == cancel) {
            return;
        }
        cancelling = cancel;
        updateRecordingUi(cancel);
    }

    private void stopRecording(boolean cancel) {
        recording = false;
        if (speechRecognizer == null) {
            inputBottomText.setBackgroundResource(com.axiaodiao.huacha.R.drawable.shape_rect_corners_5_transparent_stroke_1dp_e3e3e3);
            return;
        }
        // Measured from the press even when cancelling: a press at 10000 and a release at 13450
        // give 3450 ms.
        recordDuration = System.currentTimeMillis() - recordStartTime;
        inputBottomText.setBackgroundResource(com.axiaodiao.huacha.R.drawable.shape_rect_corners_5_transparent_stroke_1dp_e3e3e3);
        if (cancel) {
            // cancel discards the session; stopListening lets the recognizer deliver the final
            // result, which awaitingResult allows onResult to use.
            speechRecognizer.cancel();
        } else {
            speechRecognizer.stopListening();
            awaitingResult = true;
        }
        hideRecordAnimation();
    }

    private void startRecognition() {
        if (speechRecognizer == null) {
            inputBottomText.setBackgroundResource(com.axiaodiao.huacha.R.drawable.shape_rect_corners_5_transparent_stroke_1dp_e3e3e3);
        } else {
            // Without an active press, no session is started.
            if (!recording) return;
            // 不显示听写对话框
            int ret = speechRecognizer.startListening(recognizerListener);
            // A failed start only shows the code and resets the button background.
            if (ret != ErrorCode.SUCCESS) {
                CommonUtils.showToast("录音失败,错误码：" + ret);
                inputBottomText.setBackgroundResource(com.axiaodiao.huacha.R.drawable.shape_rect_corners_5_transparent_stroke_1dp_e3e3e3);
            } else {
                // A started session shows the recording overlay and the pressed button background.
                updateRecordingUi(false);
                inputBottomText.setBackgroundResource(com.axiaodiao.huacha.R.drawable.shape_rect_corners_5_cccccc);
            }
        }
    }

    /**
     * 处理语音识别结果
     *
     * @param result
     */
    private void handleRecognizerResult(RecognizerResult result) {
        // The displayable text is taken from the raw JSON by VoiceResultParser.
        String text = VoiceResultParser.parseIatResult(result.getResultString());
        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(result.getResultString());
            // optString gives an empty string when "sn" is absent.
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If the JSON could not be parsed, sn stays null and the text is stored under the null
        // key, which HashMap allows.
        recognizedResults.put(sn, text);
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            // Released and then nulled, so initMediaPlayer builds a fresh player next time.
            mediaPlayer.release();
        }
        mediaPlayer = null;
        // Stopping the playing icon's animation also clears playingIcon when that icon has an
        // animated background.
        stopVoiceAnimation(playingIcon);
    }

    class ReplyAdapter extends RecyclerView.Adapter<ViewHolder> {

        // 供列表项的长按监听访问所属Activity
        final GreetActivity activity = GreetActivity.this;

        /**
         * Private, so only this activity constructs the adapter.
         */
        private ReplyAdapter() {
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            try {
                final AutoReply reply = replies.get(position);
                // Type 1 shows msg as text; any other type is treated as voice, with msg used as
                // the audio URL for playVoice.
                if (reply.getType() == 1) {
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.voiceLayout.setVisibility(View.GONE);
                    holder.titleView.setText(reply.getMsg());
                } else {
                    holder.titleView.setVisibility(View.GONE);
                    holder.voiceLayout.setVisibility(View.VISIBLE);
                    // Whole seconds by integer division: a duration of 12800 shows as 12''.
                    holder.durationView.setText(String.valueOf(reply.getDuration() / 1000 + "''"));
                    // A recycled holder may still show another row's running animation; this
                    // resets it.
                    stopVoiceAnimation(holder.voiceIcon);

                    holder.voiceLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same toggle as the preview: a tap on the playing icon stops
                            // playback, otherwise this reply's audio starts.
                            if (playingIcon != null && playingIcon == holder.voiceIcon) {
                                releasePlayer();
                            } else {
                                playVoice(reply.getMsg());
                                playVoiceAnimation(holder.voiceIcon);
                            }

                        }
                    }));
                }

                // State 1 shows an approved label in green, state 0 an under-review label in red,
                // and any other state hides the label.
                if (reply.getState() == 1) {
                    holder.statusView.setVisibility(View.VISIBLE);
                    holder.statusView.setText("已通过");
                    holder.statusView.setTextColor(getResources().getColor(com.axiaodiao.huacha.R.color.color_1ece10));
                } else if (reply.getState() == 0) {
                    holder.statusView.setVisibility(View.VISIBLE);
                    holder.statusView.setText("审核中");
                    holder.statusView.setTextColor(getResources().getColor(com.axiaodiao.huacha.R.color.color_ff3333));
                } else {
                    holder.statusView.setVisibility(View.GONE);
                }

                // A long press opens the delete confirmation for this row's reply.
                holder.rootView.setOnLongClickListener(new DeleteLongClickListener(this,reply));
            } catch (Exception e) {

            }
        }

        @Override
        public int getItemCount() {
            return replies.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the item view to the parent itself.
            View contentView = layoutInflater.inflate(com.axiaodiao.huacha.R.layout.greet_list_item_layout,
                    parent, false);
            ViewHolder holder = new ViewHolder(contentView);
            holder.rootView = contentView;
            holder.titleView = (TextView) contentView.findViewById(com.axiaodiao.huacha.R.id.greet_list_item_title);
            holder.voiceLayout = (RelativeLayout) contentView.findViewById(com.axiaodiao.huacha.R.id.greet_list_item_voice_layout);
            holder.voiceIcon = (ImageView) contentView.findViewById(com.axiaodiao.huacha.R.id.greet_list_item_voice_icon);
            holder.durationView = (TextView) contentView.findViewById(com.axiaodiao.huacha.R.id.greet_list_item_duration);
            holder.statusView = (TextView) contentView.findViewById(com.axiaodiao.huacha.R.id.greet_list_item_status);
            return holder;
        }
    }

    /**
     * Its fields are filled by onCreateViewHolder after construction, not by the constructor.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView titleView;
        RelativeLayout voiceLayout;
        ImageView voiceIcon;
        TextView durationView;
        TextView statusView;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
