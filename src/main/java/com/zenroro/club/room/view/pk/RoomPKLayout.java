/*
 * Runs an in-room PK overlay: two score counters with a progress bar, a phase timer, timed tips, a
 * result banner and a queued gift banner. bindPk has to come first, because it sets the self and
 * opponent users and the RoomView and listener that most other methods check, and then starts the
 * init timer. One CountDownTimer drives the display for the current PkState. When it finishes it
 * mostly calls syncPk, which posts to the server and passes the reply to restoreState to reset the
 * state, the timer and the scores. startBoom, startCountdown, showResult and addGift are pushed
 * from outside, and endPk stops the timers and posted runnables and sets state to end, after which
 * syncPk sends no more requests.
 */
package com.zenroro.club.room.view.pk;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.bean.GiftInfo;
import com.zenroro.club.sv.bean.RoomPKBao;
import com.zenroro.club.sv.bean.RoomPKInfo;
import com.zenroro.club.sv.bean.RoomPKResult;
import com.zenroro.club.sv.bean.http.PKSyncResponse;
import com.zenroro.club.sv.bean.http.RoomPKInviteResponse;
import com.zenroro.club.sv.bean.http.RoomPKStartResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.room.ui.RoomEventListener;
import com.zenroro.club.sv.room.ui.RoomView;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;

public class RoomPKLayout extends FrameLayout {

    /**
     * Kept for building the confirm dialog and for reading string resources in invitePk.
     */
    private Context context;
    /**
     * Set by bindPk. getLiveType() == 2 shows the close and again buttons, and hideAll() is called
     * when the punish timer finishes.
     */
    private RoomView pkController;
    /**
     * Receives showPkUser and showPkProgress calls from the click handler; it is skipped while
     * null.
     */
    private RoomEventListener pkActionListener;

    /**
     * Cleared by endPk so that showIfActive does not bring the overlay back; bindPk sets it to
     * true again.
     */
    private boolean active = true;


    private View parentView;
    private View timerLayout;
    private ImageView timerIcon;
    private TextView timerText;
    private TextView boomTimerText;
    private TextView countdownText;
    /**
     * Whole seconds left, written only by ticks in the init or countdown state; startBoom
     * subtracts the boom length from it, and the init timer restarts from it when a bao timer
     * finishes.
     */
    private int remainingSeconds;
    /**
     * At most one timer runs at a time, because setTimer cancels the previous one before creating
     * a new one.
     */
    private CountDownTimer countDownTimer;

    //打断pk
    private View closeButton;

    private View leftSendGift;
    private View rightSendGift;

    private ProgressBar progressBar;
    private TextView leftScoreText;
    private TextView rightScoreText;

    private ObjectAnimator leftScoreAnimator;
    private ObjectAnimator rightScoreAnimator;

    //赠送第一份礼物
    private View giftFirstView;

    private View rightIntro;
    private SimpleDraweeView rightAvatar;
    private TextView rightNickname;

    private TextView tipsText;

    /**
     * Read by the timer callbacks on every tick and at finish, so changing it redirects what a
     * timer that is already running updates.
     */
    private PkState state = PkState.init;

    private View resultLayout;
    private ImageView resultLeft;
    private ImageView resultRight;
    /**
     * Shown on the right side. It is assigned in bindPk and nulled in endPk, and the click actions
     * do nothing while it or its uid is null.
     */
    private RoomPKStartResponse.RoomPKUser opponentUser;
    private RoomPKStartResponse.RoomPKUser selfUser;

    private ImageView againButton;

    private View assistLayout;
    private TextView assistContent;

    private View giftLayout;
    private TextView giftNum;
    private SimpleDraweeView giftIcon;

    /**
     * Gift currently in the banner; a new gift with the same id is merged into it instead of being
     * queued.
     */
    private GiftInfo currentGift;

    /**
     * FIFO of gifts waiting for the banner, drained one at a time by showGiftRunnable.
     */
    private Deque<GiftInfo> giftQueue = new LinkedList<>();

    /**
     * Dispatches on the clicked view's id. Every action except the close dialog needs a non-null
     * user with a uid.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.room_pk_left_send_gift || v.getId() == R.id.room_pk_gift_first) {
                if (pkActionListener != null) {
                    if (selfUser != null) {
                        if (selfUser.getUid() != null) {
                            pkActionListener.showPkUser(true, selfUser);
                        }
                    }
                }
            } else if (v.getId() == R.id.room_pk_right_send_gift) {
                if (pkActionListener != null) {
                    if (opponentUser != null) {
                        if (opponentUser.getUid() != null) {
                            pkActionListener.showPkUser(true, opponentUser);
                        }
                    }
                }
            } else if (v.getId() == R.id.room_pk_result_again) {
                // The again button invites the same opponent again; setState and updateAgainButton
                // show it only when liveType is 2.
                if (opponentUser != null) {
                    if (opponentUser.getUid() != null) {
                        invitePk(opponentUser.getUid());
                    }
                }
            } else if (v.getId() == R.id.room_pk_right_intro) {
                if (pkActionListener != null) {
                    if (opponentUser != null) {
                        if (opponentUser.getUid() != null) {
                            pkActionListener.showPkProgress(true, opponentUser.getUid(), opponentUser.getNick(), 0);
                        }
                    }
                }
            } else if (v.getId() == R.id.room_pk_close) {
                // Stopping the PK needs confirmation: only the positive button sends the stop
                // request.
                final DefaultDialog dialog = new DefaultDialog(context);
                dialog.setMessage("确认中断PK吗?");
                dialog.setNegativeButton("取消", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton("确定", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        requestStopPk();
                    }
                });
                dialog.show();
            }
        }
    };

    /**
     * pk中断
     */
    private void requestStopPk() {
        // Posts the room id with from=0 to the off endpoint. Nothing happens locally on failure.
        HashMap<String, String> maps = CommonUtils.getAuthParams();
        String rid = RoomManager.getInstance().getRoomId();
        maps.put("roomid", rid);
        maps.put("from", "0");
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/pk/off"), new RequestParams(maps), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                // The overlay is torn down only after the server returns result 1 and a controller
                // is bound.
                if (response.getResult() == 1) {
                    if (pkController != null) {
                        endPk();
                    }
                }
            }
        });
    }


    /**
     * cd时间
     */
    private void setTimer(int time) {
        // A zero time returns before the cancel, so any timer already running keeps going.
        if (time == 0) {
            return;
        }
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // time is in seconds, and ticks come once per second.
        countDownTimer = new CountDownTimer(time * 1000, 1000) {

            @Override
            public void onFinish() {
                // What happens at finish depends on the state at that moment, not on the state
                // when the timer started.
                if (state == PkState.bao) {
                    syncPk();
                    // Example: init ticks leave remainingSeconds at 100, and startBoom with 30 s
                    // reduces it to 70; when the boom ends, the init timer restarts at 70 while
                    // syncPk asks the server for the true state.
                    startInitTimer(remainingSeconds);
                } else if (state == PkState.countdown) {
                    syncPk();
                    countdownText.setVisibility(GONE);
                    timerText.setText(TimeUtil.formatTime(0));
                } else if (state == PkState.punish && pkController != null) {
                    timerText.setText(TimeUtil.formatTime(0));
                    pkController.hideAll();
                } else {
                    syncPk();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // The 200 ms buffer makes the display round up; for example, 4850 ms left becomes
                // 5050, so the text shows 5 s instead of 4.
                long time = millisUntilFinished + 200;// 缓冲一下
                if (state == PkState.init || state == PkState.countdown) {
                    timerText.setText(TimeUtil.formatTime(time));
                    if (state == PkState.countdown) {
                        countdownText.setText(String.valueOf(time / 1000));
                    }
                    // Stored from the raw millis, without the buffer.
                    remainingSeconds = (int) (millisUntilFinished / 1000);
                } else {
                    if (state == PkState.bao) {
                        boomTimerText.setText(String.valueOf("暴击时间：" + time / 1000 + "秒"));
                    } else {
                        timerText.setText(TimeUtil.formatTime(time));
                    }
                }
            }
        };
        countDownTimer.start();
    }


    /**
     * Both result images shrink from 1.4x to normal size over 1.5 s.
     */
    private void playResultAnimation() {
        PropertyValuesHolder propertyHolder1 = PropertyValuesHolder.ofFloat("scaleX", 1.4f, 1.0f);
        PropertyValuesHolder propertyHolder2 = PropertyValuesHolder.ofFloat("scaleY", 1.4f, 1.0f);
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofPropertyValuesHolder(resultLeft, propertyHolder1, propertyHolder2).setDuration(1500);
        ObjectAnimator objectAnimator2 = ObjectAnimator.ofPropertyValuesHolder(resultRight, propertyHolder1, propertyHolder2).setDuration(1500);
        objectAnimator1.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator2.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator1.start();
        objectAnimator2.start();
    }

    /**
     * Shows the overlay only between bindPk and endPk.
     */
    public void showIfActive() {
        if (active && opponentUser != null) {
            setVisibility(VISIBLE);
        }
    }


    /**
     * The state is set before the timer so that its ticks update the countdown digits.
     */
    public void startCountdown(RoomPKBao roomBao) {
        setState(PkState.countdown, null);
        setTimer(roomBao.getLeft_time());
    }

    public void hideFirstGift(RoomPKBao roomPKBao) {
        // Hides the first-gift prompt.
        this.giftFirstView.setVisibility(View.GONE);
    }

    public void updateAgainButton() {
        // Restores the enabled again image that invitePk swaps for the wait image.
        if (pkController != null && pkController.getLiveType() == 2) {
            againButton.setVisibility(View.VISIBLE);
            againButton.setImageResource(R.drawable.room_pk_again);
            againButton.setEnabled(true);
        } else {
            againButton.setVisibility(GONE);
        }
    }

    public void startBoom(RoomPKBao roomBao) {
        // The state must be bao before setTimer, or the ticks would write to the main timer text
        // instead of the boom text.
        setState(PkState.bao, null);
        setTimer(roomBao.getLeft_time());
        remainingSeconds -= roomBao.getLeft_time();
        // onlyPro is false, so this tip shows for every live type.
        showTips(false, roomBao.getToast_time(), roomBao.getToast_content());
    }

    /**
     * 同步时间
     */
    public void syncPk() {
        // After endPk, a timer that finishes or any other caller only cancels the timer and sends
        // no request.
        if (state == PkState.end) {
            if (null != countDownTimer) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            return;
        }
        HashMap<String, String> maps = CommonUtils.getAuthParams();
        String rid = RoomManager.getInstance().getRoomId();
        maps.put("roomid", rid);
        // tuid is sent only while an opponent is known.
        if (opponentUser != null) {
            maps.put("tuid", opponentUser.getUid());
        }
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/pk/asyn"), new RequestParams(maps), new ApiResponseHandler(PKSyncResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    PKSyncResponse syncResponse = (PKSyncResponse) response;
                    if (syncResponse.getData() != null) {
                        // Only result 1 with non-null data changes the UI.
                        restoreState(syncResponse.getData());
                    }
                }
            }
        });
    }


    public RoomPKLayout(Context context) {
        super(context);
        // All constructors inflate the same way through initViews.
        initViews(context);
    }

    public RoomPKLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RoomPKLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }


    private void initViews(Context context) {
        this.context = context;
        // attachToRoot is true, so the layout becomes a child of this FrameLayout.
        View view = LayoutInflater.from(context).inflate(R.layout.room_pk_layout, this, true);
        parentView = view.findViewById(R.id.room_pk_parent);
        timerLayout = view.findViewById(R.id.room_pk_timer_layout1);
        timerIcon = (ImageView) view.findViewById(R.id.room_pk_timer1_icon);
        timerText = (TextView) view.findViewById(R.id.room_pk_timer1);
        boomTimerText = (TextView) view.findViewById(R.id.room_pk_timer2);
        countdownText = (TextView) view.findViewById(R.id.room_pk_timer3);

        closeButton = view.findViewById(R.id.room_pk_close);
        closeButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(clickListener));

        leftSendGift = view.findViewById(R.id.room_pk_left_send_gift);
        rightSendGift = view.findViewById(R.id.room_pk_right_send_gift);
        leftSendGift.setOnClickListener(DotOnclickListener.getDotOnclickListener(clickListener));
        rightSendGift.setOnClickListener(DotOnclickListener.getDotOnclickListener(clickListener));

        progressBar = (ProgressBar) view.findViewById(R.id.room_pk_progress);
        // 50 means an even contest before any scores arrive.
        progressBar.setProgress(50);

        leftScoreText = (TextView) view.findViewById(R.id.room_pk_left_num);
        rightScoreText = (TextView) view.findViewById(R.id.room_pk_right_num);
        leftScoreText.setText("0");
        rightScoreText.setText("0");

        giftFirstView = view.findViewById(R.id.room_pk_gift_first);
        giftFirstView.setOnClickListener(DotOnclickListener.getDotOnclickListener(clickListener));

        rightIntro = view.findViewById(R.id.room_pk_right_intro);
        rightIntro.setOnClickListener(DotOnclickListener.getDotOnclickListener(clickListener));
        rightAvatar = (SimpleDraweeView) view.findViewById(R.id.room_pk_right_appface);
        rightNickname = (TextView) view.findViewById(R.id.room_pk_right_nickname);

        tipsText = (TextView) view.findViewById(R.id.room_pk_tips);

        resultLayout = view.findViewById(R.id.room_pk_result_layout);
        resultLeft = (ImageView) view.findViewById(R.id.room_pk_result_left);
        resultRight = (ImageView) view.findViewById(R.id.room_pk_result_right);

        againButton = (ImageView) view.findViewById(R.id.room_pk_result_again);
        againButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(clickListener));

        assistLayout = view.findViewById(R.id.room_pk_assist_layout);
        assistContent = (TextView) view.findViewById(R.id.room_pk_assist_content);

        giftLayout = view.findViewById(R.id.room_pk_gift_layout);
        giftNum = (TextView) view.findViewById(R.id.room_pk_gift_num);
        giftIcon = (SimpleDraweeView) view.findViewById(R.id.room_pk_gift_icon);

        // Example: on a 1080 px wide screen, 1080 * 260 / 2 / 188 ≈ 746 px, plus 28 dp.
        parentView.getLayoutParams().height = (int) (ScreenMetrics.screenWidth * 260f / 2f / 188f + ScreenUtil.dip2px(28f));
    }


    /**
     * 设置当前pk的用户
     */
    public void bindPk(RoomPKStartResponse.RoomPKStartData startData, RoomView manager, RoomEventListener actionListener) {
        pkController = manager;
        pkActionListener = actionListener;
        // When the room id ends with the fuser's uid, the fuser is self (left) and the tuser is
        // the opponent (right); otherwise the roles swap. A null room id takes the swapped branch.
        if (RoomManager.getInstance().getRoomId() != null && RoomManager.getInstance().getRoomId().endsWith(startData.getFuser().getUid())) {
            opponentUser = startData.getTuser();
            selfUser = startData.getFuser();
        } else {
            opponentUser = startData.getFuser();
            selfUser = startData.getTuser();
        }
        ImageLoader.loadImage(rightAvatar, opponentUser.getAppface());
        rightNickname.setText(opponentUser.getNick());
        // Because updateScores compares against the current text, the scores animate here only if
        // the previous round left nonzero values.
        updateScores(0, 0);
        if (pkController != null) {
            // Otherwise the overlay stays hidden but active, so showIfActive can reveal it later.
            if (pkController.getLiveType() == 2 || RoomManager.getInstance().shouldShowPk()) {
                active = true;
                setVisibility(VISIBLE);
            } else {
                active = true;
            }

            if (pkController.getLiveType() == 2) {
                closeButton.setVisibility(VISIBLE);
            } else {
                closeButton.setVisibility(GONE);
            }

        }
        startInitTimer(startData.getPk_time());
        showTips(true, startData.getToast_time(), startData.getToast_content());
        assistLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        // When the current user is the self side, both send-gift buttons are hidden.
        if (UserManager.getInstance().isSelf(selfUser.getUid())) {
            leftSendGift.setVisibility(View.GONE);
            rightSendGift.setVisibility(View.GONE);
        }
        // fb_flg 1 hides the first-gift prompt; any other value shows it.
        if (startData.getFb_flg() == 1) {
            giftFirstView.setVisibility(View.GONE);
        } else {
            giftFirstView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 更新PK数据
     */
    public void updateScores(int lPoint, int rPoint) {
        // The old values are parsed from the TextViews, which only this method and initViews set,
        // always with integers. Only a side whose value changed gets the pulse animation.
        int lValue = 0;
        if (!TextUtils.isEmpty(leftScoreText.getText())) {
            lValue = Integer.valueOf(leftScoreText.getText().toString());
        }

        int rValue = 0;
        if (!TextUtils.isEmpty(rightScoreText.getText())) {
            rValue = Integer.valueOf(rightScoreText.getText().toString());
        }

        if (lValue != lPoint) {
            animateScore(true);
        }
        if (rValue != rPoint) {
            animateScore(false);
        }

        leftScoreText.setText(String.valueOf(lPoint));
        rightScoreText.setText(String.valueOf(rPoint));

        // Gives the left side's share in percent, clamped to 20–80 so neither side's bar vanishes.
        // Examples: 30 vs 10 gives 75, 90 vs 10 gives 90 and is clamped to 80, and 0 vs 0 stays
        // 50.
        int progress = 50;
        if (rPoint + lPoint != 0) {
            progress = lPoint * 100 / (rPoint + lPoint);
        }
        if (progress < 20) {
            progress = 20;
        } else if (progress > 80) {
            progress = 80;
        }
        progressBar.setProgress(progress);
    }


    private void startInitTimer(int time) {
        // State is set before the timer so the ticks update the main timer and remainingSeconds.
        setState(PkState.init, null);
        setTimer(time);
    }


    private void setState(PkState state, String winner) {
        // Each state switches which timer view is shown; the end state matches no branch and
        // leaves the views as they are. winner is read only for punish.
        this.state = state;
        if (this.state == PkState.init) {
            timerIcon.setImageResource(R.drawable.room_pk_icon);
            timerLayout.setVisibility(VISIBLE);
            boomTimerText.setVisibility(GONE);
            countdownText.setVisibility(GONE);

            assistLayout.setVisibility(GONE);
            resultLayout.setVisibility(GONE);
        } else if (this.state == PkState.bao) {
            this.state = PkState.bao;
            timerLayout.setVisibility(GONE);
            boomTimerText.setVisibility(VISIBLE);
            countdownText.setVisibility(GONE);

            assistLayout.setVisibility(GONE);
            resultLayout.setVisibility(GONE);
        } else if (this.state == PkState.countdown) {
            timerIcon.setImageResource(R.drawable.room_pk_icon);
            timerLayout.setVisibility(VISIBLE);
            boomTimerText.setVisibility(GONE);
            countdownText.setVisibility(VISIBLE);
            assistLayout.setVisibility(GONE);
            resultLayout.setVisibility(GONE);
        } else if (this.state == PkState.punish) {
            timerIcon.setImageResource(R.drawable.room_pk_punish);
            timerLayout.setVisibility(VISIBLE);
            boomTimerText.setVisibility(GONE);
            countdownText.setVisibility(GONE);

            resultLayout.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(winner)) {
                // A winner ending with the opponent's uid marks the left side as failed; an empty
                // winner shows a draw on both sides.
                if (opponentUser != null && opponentUser.getUid() != null && winner.endsWith(opponentUser.getUid())) {
                    resultLeft.setImageResource(R.drawable.room_pk_fail);
                    resultRight.setImageResource(R.drawable.room_pk_win);
                } else {
                    resultLeft.setImageResource(R.drawable.room_pk_win);
                    resultRight.setImageResource(R.drawable.room_pk_fail);
                }
            } else {
                resultLeft.setImageResource(R.drawable.room_pk_draw);
                resultRight.setImageResource(R.drawable.room_pk_draw);
            }
            if (pkController != null && pkController.getLiveType() == 2) {
                againButton.setVisibility(View.VISIBLE);
                againButton.setImageResource(R.drawable.room_pk_again);
                againButton.setEnabled(true);
            } else {
                againButton.setVisibility(GONE);
            }

        }
    }

    /**
     * 惩罚展示
     */
    public void showResult(RoomPKResult pk) {
        // setState runs before setTimer so the ticks format the punish timer in the main timer
        // text.
        setState(PkState.punish, pk.getWinner());
        timerIcon.setImageResource(R.drawable.room_pk_punish);
        setTimer(pk.getPunish_time());
        playResultAnimation();
        if (!TextUtils.isEmpty(pk.getWinner())) {
            assistLayout.setVisibility(VISIBLE);
            // The assist banner appears only when there is a winner, and it hides after toast_time
            // seconds.
            assistLayout.postDelayed(hideAssistRunnable, pk.getToast_time() * 1000);
            assistContent.setText(String.valueOf("恭喜" + pk.getNickname() + "，成为本场PK"));
        }
        // room_score goes on the left and room2_score on the right.
        updateScores(pk.getRoom_score(), pk.getRoom2_score());
    }

    /**
     * 恢复现场
     */
    public void restoreState(RoomPKInfo pkInfo) {
        // Status 1 and 3 map to init, 2 to bao and 4 to punish. Any other value keeps the current
        // state but still restarts the timer and updates the scores.
        if (pkInfo.getLeft_time_status() == 1) {
            // pk
            setState(PkState.init, null);
        } else if (pkInfo.getLeft_time_status() == 2) {
            // bao
            setState(PkState.bao, null);
        } else if (pkInfo.getLeft_time_status() == 3) {
            setState(PkState.init, null);
        } else if (pkInfo.getLeft_time_status() == 4) {
            // result
            setState(PkState.punish, pkInfo.getWinner());
        }
        // A left_time of 0 leaves the previous timer running; see setTimer.
        setTimer(pkInfo.getLeft_time());
        updateScores(pkInfo.getRoom_score(), pkInfo.getRoom2_score());
    }

    /**
     * 暴击展示
     */
    public void onBaoToast(RoomPKBao pk) {
        // Shown only when liveType is 1.
        if (pkController != null && pkController.getLiveType() == 1) {
            showTips(false, pk.getToast_time(), pk.getToast_content());
        }
    }

    /**
     * 展示礼物
     */
    public void addGift(int giftId, int giftNum, int giftTime) {
        // The icon URL is built from the gift id.
        GiftInfo gift = new GiftInfo();
        gift.setGiftId(giftId);
        gift.setGiftNum(giftNum);
        gift.setGiftUrl(DomainConfig.getGiftUrl(gift.getGiftId()));
        gift.setGiftTime(giftTime);
        // While the banner is visible, a gift with the current gift's id adds to its count and
        // restarts its display time; any other gift waits in the queue. Example: current id 5 ×3,
        // new id 5 ×2, so the banner shows " 5 x " for the current gift's giftTime again.
        if (giftLayout.getVisibility() == VISIBLE) {
            if (currentGift != null && currentGift.getGiftId() == giftId) {
                currentGift.setGiftNum(currentGift.getGiftNum() + gift.getGiftNum());
                giftNum = currentGift.getGiftNum();
                this.giftNum.setText(String.valueOf(" " + giftNum + " x "));
                giftLayout.removeCallbacks(showGiftRunnable);
                giftLayout.postDelayed(showGiftRunnable, currentGift.getGiftTime() * 1000);
            } else {
                giftQueue.add(gift);
            }
        } else {
            // With the banner hidden, the gift is queued and the runnable is posted to show the
            // head of the queue.
            giftQueue.add(gift);
            giftLayout.post(showGiftRunnable);
        }
    }

    /**
     * Hides the assist banner along with the tip.
     */
    private Runnable hideTipsRunnable = new Runnable() {
        @Override
        public void run() {
            tipsText.setVisibility(GONE);
            assistLayout.setVisibility(GONE);
        }
    };

    private Runnable hideAssistRunnable = new Runnable() {
        @Override
        public void run() {
            assistLayout.setVisibility(GONE);
        }
    };

    /**
     * Shows the next queued gift for giftTime seconds, then reposts itself. When the queue is
     * empty or the next id is 0, it clears the current gift and hides the banner, which ends the
     * chain.
     */
    private Runnable showGiftRunnable = new Runnable() {
        @Override
        public void run() {
            GiftInfo gift = giftQueue.pollFirst();
            if (gift == null || gift.getGiftId() == 0) {
                currentGift = null;
                giftLayout.setVisibility(GONE);
            } else {
                currentGift = gift;
                giftLayout.setVisibility(VISIBLE);
                giftNum.setText(String.valueOf(" " + gift.getGiftNum() + " x "));
                ImageLoader.loadImage(giftIcon, gift.getGiftUrl(), R.color.transparent);
                giftLayout.postDelayed(showGiftRunnable, gift.getGiftTime() * 1000);
            }
        }
    };

    private void showTips(boolean onlyPro, int time, String content) {
        // onlyPro tips are skipped when liveType is 1; a time under 1 s shows nothing.
        if (onlyPro) {
            if (pkController != null) {
                if (pkController.getLiveType() == 1) {
                    return;
                }
            }
        }
        if (time < 1) {
            return;
        }
        // The pending hide is cancelled first so the new tip gets its full duration.
        this.tipsText.removeCallbacks(hideTipsRunnable);
        this.tipsText.setText(content);
        this.tipsText.setVisibility(VISIBLE);
        this.tipsText.postDelayed(hideTipsRunnable, time * 1000);
    }

    /**
     * 结束PK
     */
    public void endPk() {
        // The state becomes end first, so that syncPk, and through it any later timer finish,
        // sends no request.
        state = PkState.end;
        active = false;
        opponentUser = null;
        selfUser = null;
        // INVISIBLE hides the overlay but keeps its space in the layout.
        setVisibility(INVISIBLE);
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        tipsText.setVisibility(GONE);
        tipsText.removeCallbacks(hideTipsRunnable);

        // Hides the gift banner and stops it from switching to the next gift; the queue itself is kept.
        giftLayout.removeCallbacks(showGiftRunnable);
        giftLayout.setVisibility(GONE);
        currentGift = null;

        // Only the pending assist-hide callback is removed; the assist banner's visibility is not
        // changed here.
        assistLayout.removeCallbacks(hideAssistRunnable);
        RoomManager.getInstance().setPkMode(false);
    }

    /**
     * 发出PK邀请
     */
    private void invitePk(String toUid) {
        // On a result with data, the again button is disabled and shows the wait image until
        // setState(punish) or updateAgainButton resets it. A network failure toasts the
        // fail_to_net string, and other results toast the server message.
        HashMap<String, String> maps = CommonUtils.getAuthParams();
        maps.put("tuid", toUid);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/pk/invite"), new RequestParams(maps), new ApiResponseHandler(RoomPKInviteResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToast(RoomPKLayout.this.context.getResources().getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    if (((RoomPKInviteResponse) response).getData() != null) {
                        againButton.setEnabled(false);
                        againButton.setImageResource(R.drawable.room_pk_wait);
                    }
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    private void animateScore(boolean lp) {
        // A pulse from 1.0x up to 1.7x and back over 650 ms. A running pulse is cancelled before
        // it is replaced, so rapid updates restart the pulse.
        PropertyValuesHolder propertyHolder1 = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.7f, 1.0f);
        PropertyValuesHolder propertyHolder2 = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.7f, 1.0f);
        if (lp) {
            if (leftScoreAnimator != null && leftScoreAnimator.isRunning()) {
                leftScoreAnimator.cancel();
                leftScoreAnimator = null;
            }
            leftScoreAnimator = ObjectAnimator.ofPropertyValuesHolder(leftScoreText, propertyHolder1, propertyHolder2).setDuration(650);
            leftScoreAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            leftScoreAnimator.start();
        } else {
            if (rightScoreAnimator != null && rightScoreAnimator.isRunning()) {
                rightScoreAnimator.cancel();
                rightScoreAnimator = null;
            }
            rightScoreAnimator = ObjectAnimator.ofPropertyValuesHolder(rightScoreText, propertyHolder1, propertyHolder2).setDuration(650);
            rightScoreAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            rightScoreAnimator.start();
        }
    }
}
