/*
 * Drives the anchor's pre-live setup screen and the broadcast that follows it. The user picks
 * video or audio mode, a cover, an audio title and background, and an optional share target, then
 * starts streaming. The mode is read from saved preferences in onCreate, and switching it calls
 * refreshCover, which asks the server for that mode's cover and records any refusal text that
 * later blocks starting. Tapping start runs a network check, then tryStartLive and
 * requestStartLive; the server reply is kept in anchorLiveData until onRoomEnter starts streaming
 * at once or, when a share target is chosen, defers startAnchorLive to onResume. The RoomManager
 * singleton carries room state between these steps, liveController does all publishing, and exits
 * funnel through observeMessages.
 */
package com.zenroro.club.sv.room.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.base.ui.view.dialog.ShareRewardDialog;
import com.zenroro.club.sv.beauty.view.BeautyPopupWindow;
import com.zenroro.club.sv.bean.RoomHonor;
import com.zenroro.club.sv.bean.http.AnchorLiveResponse;
import com.zenroro.club.sv.bean.http.EndLiveTipsResponse;
import com.zenroro.club.sv.bean.http.LiveStatusResponse;
import com.zenroro.club.sv.chatroom.ChatRoomHelper;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.NetStateUtil;
import com.zenroro.club.sv.common.utils.NetworkUtils;
import com.zenroro.club.sv.common.utils.SpUtil;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.live.activity.ReplaceLiveCoverActivity;
import com.zenroro.club.sv.live.view.StartLiveTipsDialog;
import com.zenroro.club.sv.live.RoomMainFragment;
import com.zenroro.club.sv.live.StartLiveQiniuFragment;
import com.zenroro.club.sv.room.ui.RoomEventListener;
import com.zenroro.club.sv.liveroom.manager.LiveNetConfig;
import com.zenroro.club.sv.liveroom.manager.LiveType;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.room.view.LiveEndDialog;
import com.zenroro.club.sv.room.view.RoomAudioBgDialog;
import com.zenroro.club.sv.room.view.StopLiveDialog;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.luck.picture.lib.tools.DoubleUtils;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class RoomStartLiveActivity extends RoomBaseActivity implements View.OnClickListener {
    /**
     * Streaming fragment built in handleIntent and added into R.id.room_main; camera, beauty,
     * background, publish and link-mic actions all delegate to it.
     */
    protected StartLiveQiniuFragment liveController;
    /**
     * Created and attached by syncRoomUserInfo after the server accepts the start request;
     * startAnchorLive calls refreshTopBar on it, so it must exist before that point.
     */
    protected RoomMainFragment roomMainFragment;
    private View roomMainView;
    private Timer countdownTimer;
    private TimerTask countdownTask;
    /**
     * Replaced by a main-thread subclass in startCountdown; onDestroy clears its queue and nulls
     * it, and the timer task checks for null before posting, so late ticks are dropped.
     */
    private Handler countdownHandler = new Handler();
    private ImageView countdownImage;
    /**
     * Tick counter advanced by the timer task; values 1 to 4 pick countdown images, and 5 ends the
     * countdown and resets it to 0.
     */
    private int countdownSeconds;
    private RelativeLayout toLiveInfoLayout;
    private View toLiveTypeLayout, startBtn, cameraBtn, beautyBtn, backBtn, replaceCoverBtn, audioBgBtn;
    private TextView videoTypeBtn, audioTypeBtn;
    private EditText titleEdit;
    private ImageView coverImage;
    private View shareLayout;
    private ImageView sharePyqIcon, shareWechatIcon, shareQqIcon, shareQzoneIcon;

    private BeautyPopupWindow beautyPopup;
    /**
     * Index of the highlighted share icon, 0 to 3, or -1 when none is selected;
     * handleShareThenStart reads it to decide whether to share before going live.
     */
    private int shareSelected = -1;
    /**
     * Set together with pendingAnchorLive when a share screen is opened, so onResume or
     * resumePendingLive can start the stream once the user returns.
     */
    private boolean pendingShareStart;
    private AnchorLiveResponse.AnchorLive pendingAnchorLive;
    private RoomAudioBgDialog bgPickerDialog;
    /**
     * Background id last chosen in the audio background picker; defaults to 0 and is posted by
     * setLiveBackground when an audio live starts.
     */
    private int bgId;
    /**
     * Server reply from start_live, held between requestStartLive and onRoomEnter, which consumes
     * it and clears it.
     */
    private AnchorLiveResponse.AnchorLive anchorLiveData;
    private DefaultDialog exitDialog;
    private StopLiveDialog stopLiveDialog;
    /**
     * Becomes true in startAnchorLive; observeMessages uses it to choose between simply finishing
     * and stopping a running broadcast.
     */
    private boolean liveStarted;
    /**
     * Guards syncRoomUserInfo so repeated successful start requests add RoomMainFragment only
     * once.
     */
    private boolean mainFragmentAdded;
    /**
     * -1 means the cover for that mode has not been fetched yet, which makes refreshCover call
     * fetchLiveStatus. A server refusal sets it to 0; otherwise it holds the state value from the
     * server or from the cover screen.
     */
    private int audioCoverState = -1, videoCoverState = -1;
    /**
     * Per-mode cover URLs or paths and refusal messages from before_live; a non-empty error
     * message makes buildMsgId block start, cover and background actions for that mode.
     */
    private String audioCover, videoCover, audioErrorMsg, videoErrorMsg;


    /**
     * Registered in onCreate and unregistered in onDestroy. Status 999 either just toasts when
     * mobile data is already allowed, or stops the stream and asks whether to continue. Confirming
     * sets the global allowMobileData flag and restarts publishing asynchronously; cancelling
     * exits through observeMessages(false). Status 997 only toasts, and other values are ignored.
     */
    private NetStateUtil.NetStateListener netStateListener = new NetStateUtil.NetStateListener() {
        @Override
        public void onStateChanged(int netStatus) {
            switch (netStatus) {
                case 999:
                    if (LiveNetConfig.allowMobileData) {
                        CommonUtils.showToast("正在使用手机流量直播");
                    } else {
                        liveController.stopStreaming();
                        showDialog(false, "您目前处于非WIFI环境，是否继续？",
                                "确定", new View.OnClickListener() {
                                    public void onClick(View v) {
                                        LiveNetConfig.allowMobileData = true;
                                        liveController.startLiveAsync();
                                    }
                                }, "取消", new View.OnClickListener() {
                                    public void onClick(View v) {
                                        observeMessages(false);
                                    }
                                });
                    }
                    break;
                case 997:
                    CommonUtils.showToast("没有监测到网络,请检查网络连接");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so anything that reads roomType during the base setup
        // already sees 2.
        roomType = 2;
        super.onCreate(savedInstanceState);
        ChatRoomHelper.getInstance().startRoom(this);
        // Clears leftover singleton state from an earlier room before this session fills it;
        // onDestroy resets it again.
        RoomManager.getInstance().reset();
        RoomManager.getInstance().setUserId(UserManager.getInstance().getUserId() + "");
        SpUtil spUtil = UserManager.getInstance().getPrefs();
        // Saved mode 0 means video and anything else means audio; requestStartLive writes 0 or 1
        // back after a successful start, so the last used mode is restored next time.
        if (((Integer) spUtil.get("live_type", 0)) == 0) {
            RoomManager.getInstance().setLiveType(LiveType.video);
        } else {
            RoomManager.getInstance().setLiveType(LiveType.audio);
        }
        initViews();
        NetStateUtil.register(getApplicationContext(), netStateListener);

        // Restores the last share choice, defaulting to 0; shareSelected is still -1 here, so this
        // call highlights the icon rather than toggling it off.
        updateShareSelection((Integer) UserManager.getInstance().getPrefs().get("room_share_last_click", 0));
        // The tips dialog appears on at most two launches: it is shown while the counter is below
        // 2, and the counter is bumped each time it is shown.
        int tipsCount = (Integer) UserManager.getInstance().getPrefs().get("start_live_tips_counts", 0);
        if (tipsCount < 2) {
            new StartLiveTipsDialog(this).show();
            UserManager.getInstance().getPrefs().put("start_live_tips_counts", tipsCount + 1);
        }
        // Applies the mode chosen above to the buttons and triggers refreshCover, which fetches
        // the cover for that mode on first use.
        switchLiveType(RoomManager.getInstance().isVideo());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected void initViews() {
        roomMainView = findViewById(R.id.room_main);
        ViewGroup.LayoutParams layoutParams = roomMainView.getLayoutParams();
        // The preview is made 40dp taller than the screen and given a 400:695 aspect using integer
        // math; for a height of 1920 px the width is 1920*400/695 = 1105 px.
        layoutParams.height = (int) (ScreenMetrics.screenHeight + ScreenUtil.dip2px(40));
        layoutParams.width = layoutParams.height * 400 / 695;
        countdownImage = (ImageView) findViewById(R.id.room_start_live_time);
        toLiveInfoLayout = (RelativeLayout) findViewById(R.id.tolive_info_layout);
        toLiveTypeLayout = findViewById(R.id.tolive_type_layout);
        videoTypeBtn = (TextView) findViewById(R.id.tolive_type_video);
        audioTypeBtn = (TextView) findViewById(R.id.tolive_type_audio);
        backBtn = findViewById(R.id.tolive_back);
        cameraBtn = findViewById(R.id.tolive_camera);
        beautyBtn = findViewById(R.id.tolive_beauty_btn);
        audioBgBtn = findViewById(R.id.tolive_audio_bg);
        startBtn = findViewById(R.id.tolive_btn);
        titleEdit = (EditText) findViewById(R.id.tolive_audio_title);
        titleEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The listener is detached while trimming so the deletions below do not re-enter
                // this callback, and it is reattached at the end.
                titleEdit.removeTextChangedListener(this);
                boolean alertLimited = false;
                int end = titleEdit.getSelectionEnd();

                // Each pass deletes one character before the cursor until StringUtil.counterChars
                // reports 40 or less, with only one toast. The loop also stops when the cursor
                // reaches 0, and the cursor is then placed at the last deletion point.
                while (StringUtil.counterChars(editable.toString()) > 40 && end > 0) {
                    if (!alertLimited) {
                        alertLimited = true;
                        CommonUtils.showToast("字数已达上限");
                    }
                    editable.delete(end - 1, end);
                    end--;
                }
                titleEdit.setSelection(end);
                titleEdit.addTextChangedListener(this);
            }
        });
        replaceCoverBtn = findViewById(R.id.tolive_replace_cover);
        coverImage = (ImageView) findViewById(R.id.tolive_cover);
        // All buttons route to this activity's onClick through
        // DotOnclickListener.getDotOnclickListener.
        videoTypeBtn.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        audioTypeBtn.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        backBtn.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        cameraBtn.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        toLiveInfoLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        beautyBtn.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        audioBgBtn.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        startBtn.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        replaceCoverBtn.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        videoTypeBtn.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        audioTypeBtn.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        backBtn.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        cameraBtn.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        toLiveInfoLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        beautyBtn.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        audioBgBtn.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        startBtn.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        replaceCoverBtn.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        shareLayout = findViewById(R.id.tolive_share_layout);

        sharePyqIcon = (ImageView) findViewById(R.id.tolive_share_pyq);
        shareWechatIcon = (ImageView) findViewById(R.id.tolive_share_wechat);
        shareQqIcon = (ImageView) findViewById(R.id.tolive_share_qq);
        shareQzoneIcon = (ImageView) findViewById(R.id.tolive_share_qzone);

        // The share icons drive shareSelected through updateShareSelection in onClick.
        sharePyqIcon.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        shareWechatIcon.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        shareQqIcon.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        shareQzoneIcon.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
    }

    @Override
    public boolean isMuted() {
        // Returns false until the controller exists; after that it mirrors the controller's
        // ear-back setting.
        if (liveController == null) {
            return false;
        }
        return liveController.isEarBackEnabled();
    }

    @Override
    public boolean isLiveStarted() {
        // Counts as started only once the controller reports it has joined a conference; returns
        // false before handleIntent creates the controller.
        if (liveController != null) {
            return liveController.isConferenceJoined();
        }
        return false;
    }

    /**
     * Formats a count of seconds as MM:SS under an hour and HH:MM:SS otherwise; zero and negative
     * values give 00:00. For 125 seconds, minute=2 and second=5, giving 02:05. For 3725 seconds,
     * minute=62, so hour=1, minute=2 and second=3725-3600-120=5, giving 01:02:05. From 100 hours
     * (360000 seconds) on, the result is capped at 99:59:59.
     */
    private String shareRoomLink(int time) {
        if (time <= 0) {
            return "00:00";
        } else {
            String timeStr = null;
            int hour = 0;
            int minute = time / 60;//分钟
            if (minute < 60) {
                int second = time % 60;
                timeStr = padTwoDigits(minute) + ":" + padTwoDigits(second);
            } else {
                hour = minute / 60;
                if (hour > 99) {
                    return "99:59:59";
                }
                minute = minute % 60;
                int second = time - hour * 3600 - minute * 60;
                timeStr = padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":" + padTwoDigits(second);
            }
            return timeStr;
        }
    }

    /**
     * Tapping the icon that is already selected returns it to its normal image and clears the
     * selection to -1. Any other value first resets all four icons, then highlights the matching
     * one for 0 to 3. A value outside 0 to 3 leaves every icon normal but is still stored in
     * shareSelected.
     */
    private void updateShareSelection(int sel) {
        if (shareSelected == sel) {
            if (sel == 0) {
                sharePyqIcon.setImageResource(R.drawable.room_pyq_normal);
            } else if (sel == 1) {
                shareWechatIcon.setImageResource(R.drawable.room_wechat_normal);
            } else if (sel == 2) {
                shareQqIcon.setImageResource(R.drawable.room_qq_normal);
            } else if (sel == 3) {
                shareQzoneIcon.setImageResource(R.drawable.room_qzone_normal);
            }
            shareSelected = -1;
            return;
        }

        sharePyqIcon.setImageResource(R.drawable.room_pyq_normal);
        shareWechatIcon.setImageResource(R.drawable.room_wechat_normal);
        shareQqIcon.setImageResource(R.drawable.room_qq_normal);
        shareQzoneIcon.setImageResource(R.drawable.room_qzone_normal);

        if (sel == 0) {
            sharePyqIcon.setImageResource(R.drawable.room_pyq_click);
        } else if (sel == 1) {
            shareWechatIcon.setImageResource(R.drawable.room_wechat_click);
        } else if (sel == 2) {
            shareQqIcon.setImageResource(R.drawable.room_qq_click);
        } else if (sel == 3) {
            shareQzoneIcon.setImageResource(R.drawable.room_qzone_click);
        }
        shareSelected = sel;
    }

    /**
     * Pads 0 to 9 with a leading zero; negative values and values of 10 or more come back as plain
     * digits.
     */
    private String padTwoDigits(int time) {
        if (time >= 0 && time < 10) {
            return "0" + Integer.toString(time);
        }
        return time + "";
    }

    @SuppressLint("HandlerLeak")
    private void startCountdown() {
        countdownImage.setVisibility(View.VISIBLE);
        // The handler is created on the calling thread, the main thread here, so image changes run
        // on the UI thread even though the timer ticks on its own thread.
        countdownHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Reads the shared counter rather than msg.what. Ticks 1 to 4 show countdown4 down
                // to countdown1 over four seconds; tick 5 stops the timer, hides the overlay and
                // resets the counter for a later run.
                if (countdownSeconds == 1) {
                    countdownImage.setImageResource(R.drawable.countdown4);
                } else if (countdownSeconds == 2) {
                    countdownImage.setImageResource(R.drawable.countdown3);
                } else if (countdownSeconds == 3) {
                    countdownImage.setImageResource(R.drawable.countdown2);
                } else if (countdownSeconds == 4) {
                    countdownImage.setImageResource(R.drawable.countdown1);
                } else if (countdownSeconds == 5) {
                    stopCountdown();
                    countdownImage.setVisibility(View.GONE);
                    countdownSeconds = 0;
                }
                super.handleMessage(msg);
            }
        };

        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread; the counter is advanced here and its new value is
                // posted to the handler.
                countdownSeconds = countdownSeconds + 1;
                Message message = new Message();
                message.what = countdownSeconds;
                if (countdownHandler != null) {
                    countdownHandler.sendMessage(message);
                }
            }
        };
        //第一个1000是指1秒以后再执行，第二个1000是指以后每隔一秒就执行一次
        countdownTimer.schedule(countdownTask, 1000, 1000);
    }

    @Override
    public void switchCamera() {
        liveController.switchCamera();
    }

    /**
     * Cancels both the timer and the task and nulls them, so it does no harm when no countdown is
     * running, as in onDestroy.
     */
    private void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        countdownTimer = null;
        countdownTask = null;
    }

    /**
     * Shows the given text in a two-button dialog: cancel only closes it, and the other button
     * closes it and opens customer service through JumpHelper.
     */
    private void sendLikeMessage(String msgId) {
        final DefaultDialog dialog_like_message = new DefaultDialog(this);
        dialog_like_message.setMessage(msgId);
        dialog_like_message.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_like_message.dismiss();
            }
        });
        dialog_like_message.setPositiveButton("联系客服", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_like_message.dismiss();
                JumpHelper.openCustomService(RoomStartLiveActivity.this);
            }
        });
        dialog_like_message.show();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.tolive_info_layout) {
            CommonUtils.setKeyboardVisible(false, RoomStartLiveActivity.this, titleEdit);

        } else if (viewId == R.id.tolive_btn) {
            // Repeated quick taps are dropped so that only one start request goes out.
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            // Only a connected non-WiFi network gets the mobile-data check; with WiFi, or with no
            // network at all, control falls through directly to tryStartLive.
            if (NetworkUtil.isNetAvailable(this)) {
                boolean isWifi = NetworkUtil.isWifi(RoomStartLiveActivity.this);
                if (!isWifi) {
                    if (LiveNetConfig.allowMobileData) {
                        CommonUtils.showToast("正在使用手机流量直播");
                        tryStartLive();
                    } else {
                        // Confirming sets the global allowMobileData flag, so the network listener
                        // and later starts skip this question; cancelling leaves through
                        // observeMessages(false), which finishes when no broadcast has started.
                        showDialog(false, "您目前处于非WIFI环境，是否继续？",
                                "确定", new View.OnClickListener() {
                                    public void onClick(View v) {
                                        LiveNetConfig.allowMobileData = true;
                                        tryStartLive();
                                    }
                                }, "取消", new View.OnClickListener() {
                                    public void onClick(View v) {
                                        observeMessages(false);
                                    }
                                });
                    }
                    return;
                }
            }
            tryStartLive();
        } else if (viewId == R.id.tolive_camera) {
            liveController.switchCamera();
        } else if (viewId == R.id.tolive_replace_cover) {
            // Blocked with the refusal dialog when the current mode has a before_live error
            // message. The cover screen receives the current mode's cover and state and answers in
            // onActivityResult under request code 10055.
            if (!buildMsgId()) return;
            Intent intent = new Intent(this, ReplaceLiveCoverActivity.class);
            if (RoomManager.getInstance().isVideo()) {
                intent.putExtra("live_cover_url", videoCover);
                intent.putExtra("live_cover_state", videoCoverState);
            } else {
                intent.putExtra("live_cover_url", audioCover);
                intent.putExtra("live_cover_state", audioCoverState);
            }
            startActivityForResult(intent, 10055);
        } else if (viewId == R.id.tolive_back) {
            finish();
        } else if (viewId == R.id.tolive_share_pyq) {
            // Share icon ids map to indexes 0 to 3; tapping the same icon again clears the choice.
            updateShareSelection(0);
        } else if (viewId == R.id.tolive_share_wechat) {
            updateShareSelection(1);
        } else if (viewId == R.id.tolive_share_qq) {
            updateShareSelection(2);
        } else if (viewId == R.id.tolive_share_qzone) {
            updateShareSelection(3);
        } else if (viewId == R.id.tolive_beauty_btn) {
            // Opens the beauty popup with false, which hides the setup controls until the popup
            // closes.
            setViewVisible(false, findViewById(R.id.tolive_info_layout));
        } else if (viewId == R.id.tolive_type_video) {
            // Switches only when the other mode is active, so tapping the current mode does
            // nothing.
            if (RoomManager.getInstance().isAudio()) {
                switchLiveType(true);
            }
        } else if (viewId == R.id.tolive_type_audio) {
            if (RoomManager.getInstance().isVideo()) {
                switchLiveType(false);
            }
        } else if (viewId == R.id.tolive_audio_bg) {
            if (!buildMsgId()) return;
            // The picker is created once and reused until onRoomEnter drops it. A selection
            // records the id for setbg and loads the named background into the stream right away.
            if (bgPickerDialog == null) {
                bgPickerDialog = new RoomAudioBgDialog(this);
                bgPickerDialog.setOnBgSelectListener(new RoomAudioBgDialog.OnBgSelectListener() {
                    @Override
                    public void onBgSelected(int id, String name) {
                        bgId = id;
                        if (liveController != null) {
                            liveController.loadBackground(name);
                        }
                    }
                });
            }
            bgPickerDialog.show();
        }
    }

    /**
     * Returns false and shows the stored refusal text when the active mode has a non-empty error
     * message from before_live; otherwise returns true. This is the gate before starting, changing
     * the cover and picking a background.
     */
    private boolean buildMsgId() {
        if (RoomManager.getInstance().isVideo() && !TextUtils.isEmpty(videoErrorMsg)) {
            sendLikeMessage(videoErrorMsg);
            return false;
        } else if (RoomManager.getInstance().isAudio() && !TextUtils.isEmpty(audioErrorMsg)) {
            sendLikeMessage(audioErrorMsg);
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the cover screen with a non-empty path changes anything.
        // The path and its state, defaulting to 0, go to whichever mode is active now, and the
        // preview reloads.
        if (requestCode == 10055){
            if (resultCode == RESULT_OK){
                String coverPath = data.getStringExtra("live_cover_path");
                if (!TextUtils.isEmpty(coverPath)){
                    if (RoomManager.getInstance().isVideo()) {
                        videoCover = coverPath;
                        videoCoverState = data.getIntExtra("live_cover_state", 0);
                    } else {
                        audioCover = coverPath;
                        audioCoverState = data.getIntExtra("live_cover_state", 0);
                    }
                    ImageLoader.loadImage(coverImage, coverPath);
                }
            }
        }
    }

    /**
     * Audio mode requires a non-empty title and sends the chosen background first; video sends no
     * title, so requestStartLive omits roomname. setLiveBackground does not wait for its reply, so
     * it does not hold up the start request.
     */
    private void tryStartLive() {
        if (!buildMsgId()) {
            return;
        }
        String title = null;
        if (RoomManager.getInstance().isAudio()) {
            title = titleEdit.getText().toString();
            if (TextUtils.isEmpty(title)) {
                CommonUtils.showToast("请添加一个有趣的标题吧~");
                return;
            } else {
                CommonUtils.setKeyboardVisible(false, RoomStartLiveActivity.this, titleEdit);
            }
            setLiveBackground();
        }
        requestStartLive(title);
    }

    /**
     * Posts the selected background id with the auth parameters; the response is not inspected.
     */
    private void setLiveBackground() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("bgid", "" + bgId);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/liveradio/setbg"),
                new RequestParams(params),
                new ApiResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse data) {
                    }
                });
    }

    @Override
    public void dismissAll() {
        liveController.togglePlayback();
    }

    protected void syncRoomUserInfo() {
        // Adds RoomMainFragment into room_main_parent only the first time, with this activity
        // wired as its controller; later calls do nothing.
        if (!mainFragmentAdded) {
            mainFragmentAdded = true;
            roomMainFragment = new RoomMainFragment();
            roomMainFragment.setLianMaiController(this);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.room_main_parent, roomMainFragment, "roomMainFragment");
            ft.commit();
        }
    }

    /**
     * Shows progress and posts to the mode's on_wheat endpoint. On result 1 with data it leaves
     * the chat room and shows the end-of-live summary; other results toast the server message, and
     * network failures toast a generic error. observeMessages calls it when a live broadcast ends
     * while the network is still up.
     */
    public void acceptPk() {
        loading();
        HashMap<String, String> authParams = CommonUtils.getAuthParams();
        String url = RoomManager.getInstance().isVideo() ? "/live/room/on_wheat" : "/live/liveradio/on_wheat";
        HttpApiClient.postRequest(DomainConfig.getApiUrl(url), new RequestParams(authParams),
                new ApiResponseHandler(EndLiveTipsResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse data) {
                        dismissProgressDialog();
                        if (data.getResult() == 1) {
                            final EndLiveTipsResponse res = (EndLiveTipsResponse) data;
                            if (res.getData() != null) {
                                EndLiveTipsResponse.EndLiveTips tips = res.getData();
                                if (tips != null) {
                                    leaveChatRoom();
                                    showEndLiveTips(tips);
                                }
                            }
                        } else {
                            CommonUtils.showToast(data.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        dismissProgressDialog();
                        CommonUtils.showToast(getString(R.string.fail_to_net));
                    }
                });
    }

    /**
     * The summary dialog cannot be dismissed by back or by an outside touch, and it reports to
     * this activity. live_time is parsed with Integer.valueOf and formatted by shareRoomLink, so
     * 3725 shows as 01:02:05. The reward dialog appears on top only when cash or gold is positive.
     */
    public void showEndLiveTips(EndLiveTipsResponse.EndLiveTips data) {
        LiveEndDialog roomEndDialog = new LiveEndDialog(this);
        roomEndDialog.setCancelable(false);
        roomEndDialog.setCanceledOnTouchOutside(false);
        roomEndDialog.setCallback(this);
        roomEndDialog.setLiveTimeText(shareRoomLink(Integer.valueOf(data.getLive_time())));
        roomEndDialog.setBeanText(String.valueOf(data.getCash_num()));
        roomEndDialog.setScoreText(String.valueOf(data.getGold_num()));
        roomEndDialog.setFansText(String.valueOf(data.getFans_num()));
        roomEndDialog.setViewCountText(String.valueOf(data.getView_num()));
        roomEndDialog.show();
        if (data.getCash_num() > 0 || data.getGold_num() > 0) {
            new ShareRewardDialog(this, data.getCash_num(), data.getGold_num()).show();
        }
    }

    @Override
    public void onBackPressed() {
        showGuide();
    }

    @Override
    public void showGuide() {
        super.showGuide();
    }

    @Override
    public void setEventListener(RoomEventListener eventListener) {
        super.setEventListener(eventListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_room_start_live_layout;
    }

    /**
     * With a share target selected, opens the share screen and parks the reply in
     * pendingAnchorLive so streaming begins in onResume after the user returns. Indexes 0 and 1
     * are passed to showRoomShare swapped, as 1 and 0, while 2 and 3 pass through unchanged. The
     * selection is saved for the next launch; with none selected, 0 is saved and streaming starts
     * immediately.
     */
    private void handleShareThenStart(AnchorLiveResponse.AnchorLive anchorLive) {
        if (shareSelected >= 0) {
            pendingShareStart = true;
            if (shareSelected == 0) {
                showRoomShare(1, null);
            } else if (shareSelected == 1) {
                showRoomShare(0, null);
            } else if (shareSelected == 2) {
                showRoomShare(2, null);
            } else if (shareSelected == 3) {
                showRoomShare(3, null);
            }
            pendingAnchorLive = anchorLive;
            UserManager.getInstance().getPrefs().put("room_share_last_click", shareSelected);
        } else {
            UserManager.getInstance().getPrefs().put("room_share_last_click", 0);
            startAnchorLive(anchorLive);
        }
    }

    /**
     * Copies the server reply into RoomManager before anything reads it, because the honor tip and
     * the publish URL both come back out of the singleton. It then starts the countdown overlay,
     * points the controller at the RTMP URL and room token, restarts streaming, marks the session
     * live and refreshes the top bar. roomMainFragment must already exist, which syncRoomUserInfo
     * ensures on the success path.
     */
    private void startAnchorLive(AnchorLiveResponse.AnchorLive anchorLive) {
        RoomManager.getInstance().setRoomId(anchorLive.getRoomid());
        RoomManager.getInstance().setRtmp(anchorLive.getRtmp());
        RoomManager.getInstance().setAppface(anchorLive.getAppface());
        RoomManager.getInstance().setNickname(anchorLive.getNickname());
        RoomManager.getInstance().setChatRoomId(anchorLive.getChatRoom().getChatRoomid());
        RoomManager.getInstance().setHonor(anchorLive.getHonor());
        roomView.showHonorTip(RoomManager.getInstance().getAnchorFace(), RoomManager.getInstance().getAnchorName(), RoomManager.getInstance().getRoomHonor());

        startCountdown();
        roomView.showLiveInfo();
        liveController.setPublishInfo(RoomManager.getInstance().getRtmpUrl(), anchorLive.getRoomtoken());
        liveController.restartStreaming();
        liveStarted = true;
        roomMainFragment.refreshTopBar(false);
        requestUserInfo(null);
    }

    /**
     * true selects video, showing the camera and beauty buttons and hiding the title field and
     * background button; false does the reverse. The controller, if it exists, re-applies its own
     * visibility, and refreshCover then loads or fetches the cover for the new mode.
     */
    private void switchLiveType(boolean type) {
        if (type) {
            RoomManager.getInstance().setLiveType(LiveType.video);
            videoTypeBtn.setBackgroundResource(R.drawable.shape_rect_corners_15_white);
            videoTypeBtn.setTextColor(getResources().getColor(R.color.black_light_333333));
            audioTypeBtn.setBackgroundResource(R.color.transparent);
            audioTypeBtn.setTextColor(getResources().getColor(R.color.white));
            cameraBtn.setVisibility(View.VISIBLE);
            beautyBtn.setVisibility(View.VISIBLE);
            titleEdit.setVisibility(View.GONE);
            audioBgBtn.setVisibility(View.GONE);
            if (null != liveController){
                liveController.updateVisibility();
            }
        } else {
            RoomManager.getInstance().setLiveType(LiveType.audio);
            videoTypeBtn.setBackgroundResource(R.color.transparent);
            videoTypeBtn.setTextColor(getResources().getColor(R.color.white));
            audioTypeBtn.setBackgroundResource(R.drawable.shape_rect_corners_15_white);
            audioTypeBtn.setTextColor(getResources().getColor(R.color.black_light_333333));
            cameraBtn.setVisibility(View.GONE);
            beautyBtn.setVisibility(View.GONE);
            titleEdit.setVisibility(View.VISIBLE);
            audioBgBtn.setVisibility(View.VISIBLE);
            if (null != liveController){
                liveController.updateVisibility();
            }
        }
        refreshCover();
    }

    /**
     * Fetches from before_live only while the mode's state is still -1; once the cover is fetched
     * or refused, the stored cover is loaded directly. A network failure leaves the state at -1,
     * so the next switch tries again.
     */
    private void refreshCover() {
        if (RoomManager.getInstance().isVideo()) {
            if (videoCoverState == -1) {
                fetchLiveStatus(true);
            } else {
                ImageLoader.loadImage(coverImage, videoCover);
            }
        } else {
            if (audioCoverState == -1) {
                fetchLiveStatus(false);
            } else {
                ImageLoader.loadImage(coverImage, audioCover);
            }
        }
    }

    @Override
    public void setViewVisible(boolean view, View v) {
        if (beautyPopup == null) {
            beautyPopup = new BeautyPopupWindow(this);
            beautyPopup.setListener(liveController);
        }
        if (view) {
            beautyPopup.setOnDismissListener(null);
        } else {
            beautyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    replaceCoverBtn.setVisibility(View.VISIBLE);
                    shareLayout.setVisibility(View.VISIBLE);
                    toLiveTypeLayout.setVisibility(View.VISIBLE);
                    startBtn.setVisibility(View.VISIBLE);
                }
            });
            replaceCoverBtn.setVisibility(View.GONE);
            shareLayout.setVisibility(View.GONE);
            toLiveTypeLayout.setVisibility(View.GONE);
            startBtn.setVisibility(View.GONE);
        }
        beautyPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    @Override
    protected void handleIntent(Intent intent) {
        // The streaming fragment gets the height and bitrate range from intent extras, defaulting
        // to 0, 400 and 1000. It reports back to this activity and is added into the preview
        // container right away.
        liveController = StartLiveQiniuFragment.newInstance(
                intent.getIntExtra("start_live_param_high_px", 0),
                intent.getIntExtra("start_live_param_bitrate_min", 400),//此处配置比特率
                intent.getIntExtra("start_live_param_bitrate_max", 1000));
        liveController.setLiveCallback(this);
        addLiveFragment();
    }

    private void requestStartLive(final String roomName) {
        // The endpoint follows the mode; roomname is sent only when non-empty, and only audio mode
        // supplies a title.
        String url = RoomManager.getInstance().isVideo() ? "/live/anchor/start_live" : "/live/liveradio/start_live";//开始直播
        // This progress dialog is not closed on success, where onRoomEnter closes it; server
        // errors and network failures close it within this method.
        loading();
        HashMap<String, String> authParams = CommonUtils.getAuthParams();
        if (!TextUtils.isEmpty(roomName)) {
            authParams.put("roomname", roomName);
        }
        HttpApiClient.postRequest(DomainConfig.getApiUrl(url), new RequestParams(authParams),
                new ApiResponseHandler(AnchorLiveResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse data) {
                        // On result 1 the title and mode are recorded, the reply is kept for
                        // onRoomEnter and the room UI fragment is attached; any other result
                        // toasts the server message.
                        if (data.getResult() == 1) {
                            if (!TextUtils.isEmpty(roomName)) {
                                RoomManager.getInstance().setRoomName(roomName);
                            }
                            SpUtil spUtil = UserManager.getInstance().getPrefs();
                            spUtil.put("live_type", RoomManager.getInstance().isVideo() ? 0 : 1);
                            AnchorLiveResponse res = (AnchorLiveResponse) data;
                            anchorLiveData = res.getData();
                            syncRoomUserInfo();
                        } else {
                            dismissProgressDialog();
                            CommonUtils.showToast(data.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        dismissProgressDialog();
                        CommonUtils.showToast(getString(R.string.fail_to_net));
                    }
                });
    }

    /**
     * Loads the pre-live state for one mode. On result 1 it stores the cover and its state and
     * shows the cover; audio mode also loads the saved background into the controller and
     * pre-fills the title when the saved one is non-empty. Any other result marks the mode's state
     * 0 and stores the message as a refusal that buildMsgId will enforce. A network failure only
     * toasts, leaving the state at -1.
     */
    private void fetchLiveStatus(final boolean isVideo) {
        loading();
        String url = isVideo ? "/live/anchor/before_live" : "/live/liveradio/before_live";
        HashMap<String, String> authParams = CommonUtils.getAuthParams();
        HttpApiClient.postRequest(DomainConfig.getApiUrl(url), new RequestParams(authParams),
                new ApiResponseHandler(LiveStatusResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse data) {
                        dismissProgressDialog();
                        if (data.getResult() == 1) {
                            final LiveStatusResponse res = (LiveStatusResponse) data;
                            if (isVideo) {
                                videoCover = res.getData().getCover();
                                videoCoverState = res.getData().getBg_statue();
                                RoomManager.getInstance().setCover(videoCover);
                                ImageLoader.loadImage(coverImage, videoCover);
                            } else {
                                audioCover = res.getData().getCover();
                                audioCoverState = res.getData().getBg_statue();
                                if (liveController != null) {
                                    liveController.loadBackground(res.getData().getBg());
                                }
                                if (!TextUtils.isEmpty(res.getData().getRoomname())) {
                                    titleEdit.setText(res.getData().getRoomname());
                                }
                                RoomManager.getInstance().setCover(audioCover);
                                ImageLoader.loadImage(coverImage, audioCover);
                            }
                        } else {
                            if (isVideo) {
                                videoCoverState = 0;
                                videoErrorMsg = data.getMsg();
                            } else {
                                audioCoverState = 0;
                                audioErrorMsg = data.getMsg();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        dismissProgressDialog();
                        CommonUtils.showToast(getString(R.string.fail_to_net));
                    }
                });
    }

    @Override
    protected void handleRoomFlag(final boolean accept, String userId) {
        String url = accept ? "/live/linkmic/agree" : "/live/linkmic/deny";
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("tuid", userId);
        HttpApiClient.postRequest(DomainConfig.getApiUrl(url), new RequestParams(params),
                new ApiResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse data) {
                        if (data.getResult() == 1) {
                            if (accept && liveController != null) {
                                liveController.joinConference(null, null);
                            }
                        } else {
                            CommonUtils.showToast(data.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        CommonUtils.showToast(getString(R.string.fail_to_net));
                    }
                });
    }

    @Override
    protected void showRoomEnterDialog(String msg) {
        CommonUtils.showToast(msg);
    }

    @Override
    protected void onPlayStateChanged(Integer msg) {
        if (msg.intValue() != 0) {
            msg.intValue();
        }
    }

    @Override
    protected void showKicked(String error) {
        CommonUtils.showToast(error);
    }

    @Override
    public void onLianMaiRequest(String fromAccount, String attachStr) {

    }

    @Override
    protected void showRoomNotice(String message) {
        if (!TextUtils.isEmpty(message)) {
            if (stopLiveDialog == null) {
                stopLiveDialog = new StopLiveDialog(this);
                stopLiveDialog.setCancelable(false);
                stopLiveDialog.setCanceledOnTouchOutside(false);
            }
            stopLiveDialog.setContent(message, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stopLiveDialog.dismiss();
                    observeMessages(true);
                }
            });
            if (!stopLiveDialog.isShowing()) {
                liveController.stopStreaming();
                stopLiveDialog.show();
            }
        } else {
            observeMessages(true);
        }
    }

    /**
     * Common exit path. Before going live it just finishes. After going live it always stops
     * publishing first; then, with force set or when NetworkUtils.getNetworkType returns -1, it
     * leaves the chat room and finishes, and otherwise it calls acceptPk to fetch and show the
     * end-of-live summary.
     */
    private void observeMessages(boolean force) {
        if (liveStarted) {
            liveController.stopLiveWithMessage(null);
            if (force || NetworkUtils.getNetworkType(this) == -1) {
                leaveChatRoom();
                finish();
            } else {
                acceptPk();
            }
        } else {
            finish();
        }
    }

    /**
     * Builds the exit confirmation once and reuses it; confirming runs observeMessages(false), so
     * a live session ends with the summary when the network is up.
     */
    private void refusePk() {
        if (exitDialog == null) {
            exitDialog = new DefaultDialog(RoomStartLiveActivity.this);
            exitDialog.setCancelable(false);
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.setMessage("你确认退出直播吗?");
            exitDialog.setPositiveButton(getResources().getString(R.string.btn_ok), view -> {
				exitDialog.dismiss();
				observeMessages(false);
			});

            exitDialog.setNegativeButton(getResources().getString(R.string.btn_cancel), view -> exitDialog.dismiss());
        }
        if (!exitDialog.isShowing()) {
            exitDialog.show();
        }
    }


    @Override
    protected void handleBackExit() {
        refusePk();
    }


    @Override
    protected void onRoomEnter() {
        dismissProgressDialog();
        hideView(toLiveInfoLayout);
        if (anchorLiveData != null) {
            handleShareThenStart(anchorLiveData);
        }
        anchorLiveData = null;
        videoErrorMsg = null;
        audioErrorMsg = null;
        videoCover = null;
        audioCover = null;
        bgPickerDialog = null;
    }

    @Override
    protected void enterRoom(int roomId, String chatRoomId, String owerId, int roomType, RoomHonor honor, int chargeMin, int chargeMax, String uids, int isFollowed) {
        super.enterRoom(roomId, chatRoomId, owerId, roomType, honor, chargeMin, chargeMax, uids, isFollowed);
        if (roomId > 0) {
            ChatRoomHelper.getInstance().startPolling(roomId);
        } else {
            ChatRoomHelper.getInstance().enterRoom();
        }

    }

    private void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    protected void addLiveFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.room_main, liveController);
        ft.commit();
    }

    @Override
    protected void onPkStopped() {
        if (liveController != null) {
            liveController.endPk();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (pendingAnchorLive != null && pendingShareStart) {
            startAnchorLive(pendingAnchorLive);
            pendingShareStart = false;
            pendingAnchorLive = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void showTip(String msg) {
        liveController.stopStreaming();
        super.showTip(msg);
    }

    /**
     * Performs the same deferred start as onResume, for callers outside the lifecycle.
     */
    protected void resumePendingLive() {
        if (pendingAnchorLive != null && pendingShareStart) {
            startAnchorLive(pendingAnchorLive);
            pendingShareStart = false;
            pendingAnchorLive = null;
        }
    }

    @Override
    protected void onDestroy() {
        stopCountdown();
        countdownHandler.removeCallbacksAndMessages(null);
        countdownHandler = null;
        liveController.releaseStreaming();
        try {
            NetStateUtil.unregister(getApplicationContext());
        } catch (Exception e) {

        }
        super.onDestroy();
        RoomManager.getInstance().reset();
    }

    @Override
    protected void onPkStartAccepted(String roomId, String pkId) {
        if (liveController != null) {
            liveController.startPk(roomId, pkId);
        }
    }
}
