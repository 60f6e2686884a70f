/*
 * Hosts every state of one call screen: a blurred peer-avatar cover, a top control panel, the
 * bottom bar, and an audio or video holder picked once from the call type. The constructor also
 * sends a peer-profile request, and its reply later fills the cover, holder and panel.
 * onCallStateChange fans each state out to the bottom bar, panel and holder. Once the call is
 * active it also starts the hang-up-message timer and the video-only notice timer. Video-only
 * operations are passed on only when the holder is an AvchatVideoView. Gift events feed the flow
 * animator, win banner and big-gift panel. release stops all three timers.
 */
package com.zenroro.club.sv.agora.avchat.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.agora.avchat.beauty.CustomizedCameraRenderer;
import com.zenroro.club.sv.bean.UserTipsResponse;
import com.zenroro.club.sv.agora.avchat.manager.AgoraAVChatManager;
import com.zenroro.club.sv.agora.avchat.manager.AvChatLauncher;
import com.zenroro.club.sv.agora.avchat.manager.CallState;
import com.zenroro.club.sv.agora.avchat.manager.ChatMode;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.gift.widget.GiftAnimator;
import com.zenroro.club.sv.gift.widget.GiftItem;
import com.zenroro.club.sv.gift.widget.GiftFrameLayout;
import com.zenroro.club.sv.gift.widget.giftwin.GiftWinAnimator;
import com.zenroro.club.sv.gift.widget.giftwin.GiftWinFrameLayout;
import com.zenroro.club.sv.gift.widget.giftwin.GiftWinItem;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.room.bean.RichMessage;
import com.zenroro.club.sv.room.view.gift.BigGiftPanel;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * 通话页面，所有通话状态的页面都由此容器承载。
 */
public class AvchatCallView {

    /**
     * Background image; applyUserTips fills it with the peer's avatar, blurred.
     */
    private ImageView coverImage;
    /**
     * Tip text shown only in Mission mode while the call is still ringing.
     */
    private TextView tipsText;
    /**
     * Screen-level hang-up button, revealed by hangupTimer; a click forwards to the holder's own
     * hang-up button.
     */
    private Button hangupButton;
    private AvchatBottomBar bottomBar; // 底部菜单栏
    private AgoraCallingTopViewHolder controlPanel;
    /**
     * Audio or video holder; it is fixed at construction, so later instanceof checks decide which
     * video calls apply.
     */
    private AgoraCallViewHolder callView;
    /**
     * Ten-second timer, started only in Mission mode; it is cancelled and nulled once the call is
     * active, or in release.
     */
    private CountDownTimer hangupTimer;
    private Context context;
    private TextView callingTimeText;
    /**
     * Hides callingTimeText when its window ends; each showCallingTime call replaces it.
     */
    private CountDownTimer callingTimeTimer;
    private View seqingTips;
    /**
     * Hides seqingTips at the end of the 30-second window; each showSeqingTips call replaces it.
     */
    private CountDownTimer seqingTimer;

    /**
     * Peer profile from loadUserTips; applyUserTips draws only if nickname and appface are both
     * non-empty.
     */
    private String nickname;
    private String appface;
    /**
     * Follow state from the profile, passed unchanged to controlPanel.bindCaller.
     */
    private int follow;

    private ViewGroup callingReport;

    private GiftAnimator giftFlowView;
    private GiftWinAnimator giftWinView;
    private BigGiftPanel bigGiftPanel;

    public AvchatCallView(View view) {

        context = view.getContext();

        coverImage = (ImageView) view.findViewById(R.id.agora_avchat_cover);
        tipsText = (TextView) view.findViewById(R.id.agora_avchat_tv_tips);
        hangupButton = (Button) view.findViewById(R.id.agora_avchat_btn_hangup);

        bottomBar = new AvchatBottomBar(view);
        controlPanel = new AgoraCallingTopViewHolder(view);

        callingTimeText = (TextView) view.findViewById(R.id.agora_avchat_calling_time_tips);
        seqingTips = view.findViewById(R.id.agora_avchat_seqing_tips);
        callingReport = (ViewGroup) view.findViewById(R.id.agora_avchat_calling_report);
        // 挂断计时器
        hangupTimer = new CountDownTimer(10 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            // Fires after 10 s; the button stays hidden if the call connected in the meantime.
            @Override
            public void onFinish() {
                // 呼叫中，通话建立后不显示挂断按钮。
                if (!AgoraAVChatManager.getInstance().isCallActive() ) {
                    hangupButton.setVisibility(View.VISIBLE);
                    hangupButton.setClickable(true);
                }
            }
        };

        // Mission mode shows the tip and starts the 10 s timer. Other modes leave the button
        // INVISIBLE, so it still takes layout space.
        if (AvChatLauncher.parseMode(AgoraAVChatManager.getInstance().getCallId()) == ChatMode.Mission) {
            tipsText.setVisibility(View.VISIBLE);
            hangupTimer.start();
        } else {
            tipsText.setVisibility(View.GONE);
            hangupButton.setVisibility(View.INVISIBLE);
        }
        // callView is assigned below; this listener reads it only at click time, after
        // construction is done.
        hangupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick reuses the holder's own hang-up handling rather than duplicating it
                // here.
                if (callView.hangupButton != null) {
                    callView.hangupButton.performClick();
                }
            }
        });

        // Holder type is chosen from the call type as it stands when this view is built.
        if (AgoraAVChatManager.getInstance().isAudioCallType()) {
            callView = new AgoraAudioViewHolder(view);
        } else {
            callView = new AvchatVideoView(view);
        }

        GiftFrameLayout flowView1 = (GiftFrameLayout) view.findViewById(R.id.im_gift_layout1);
        GiftFrameLayout flowView2 = (GiftFrameLayout) view.findViewById(R.id.im_gift_layout2);
        GiftFrameLayout flowView3 = (GiftFrameLayout) view.findViewById(R.id.im_gift_layout3);

        // The three flow layouts are handed to one GiftAnimator, which places gift items into
        // them.
        giftFlowView = new GiftAnimator(view.getContext());
        giftFlowView.setGiftLayouts(flowView1, flowView2, flowView3);


        GiftWinFrameLayout giftWinLayout = (GiftWinFrameLayout) view.findViewById(R.id.im_gift_win_layout);
        giftWinLayout.setGiftBg(1);

        giftWinView = new GiftWinAnimator(view.getContext());
        giftWinView.setGiftWinLayouts(giftWinLayout, giftWinLayout);


        bigGiftPanel = (BigGiftPanel) view.findViewById(R.id.big_gift_panel);

        // Runs last so that callView and controlPanel exist by the time the asynchronous reply
        // calls applyUserTips.
        loadUserTips();
    }

    /**
     * 通话开始30秒内显示提示，之后隐藏
     */

    private void showSeqingTips() {
        // Elapsed time is measured from the manager's start time, so a rebuilt view shows only the
        // remainder of the window. For example, at 12,000 ms elapsed the timer runs 31,000 −
        // 12,000 = 19,000 ms. It hides the notice when a tick reports 0 whole seconds left, or on
        // finish.
        long callPastTime = System.currentTimeMillis() - AgoraAVChatManager.getInstance().getStartTime();

        if(callPastTime >= 30000){
            seqingTips.setVisibility(View.GONE);
        }else {
            // Cancels any earlier timer, since each active state change calls this again.
            if (seqingTimer != null) {
                seqingTimer.cancel();
                seqingTimer = null;
            }

            seqingTips.setVisibility(View.VISIBLE);

            seqingTimer = new CountDownTimer(31 * 1000 - callPastTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long seconds = millisUntilFinished / 1000;
                    if (seconds == 0) {
                        seqingTips.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFinish() {
                    seqingTips.setVisibility(View.GONE);
                }
            };
            seqingTimer.start();
        }
    }

    /**
     * 展示对方头像、昵称，并用模糊后的头像作为背景
     */
    private void applyUserTips() {
        // Does nothing unless both nickname and appface are non-empty; a partial profile leaves
        // the cover and caller info untouched.
        if (!(TextUtils.isEmpty(nickname) || TextUtils.isEmpty(appface))) {
            RequestBuilder<Drawable> builder = Glide.with(NimSessionHelper.getAppContext()).load(appface);
            // The loading drawable is both the placeholder and the error image; a blur radius of
            // 25 turns the avatar into a backdrop.
            RequestOptions options = new RequestOptions().error(R.drawable.room_loading)
                    .placeholder(R.drawable.room_loading)
                    .centerCrop()
                    .dontAnimate()
                    .transform(new BlurTransformation(25));
            builder.apply(options);
            builder.into(coverImage);



            //加载头像昵称
            callView.showCallerInfo(nickname, appface);
            controlPanel.bindCaller(nickname, appface, follow);
        }
    }

    /**
     * 请求通话对方用户资料
     */
    private void loadUserTips() {

        // Auth params, plus the local user id as roomid and the peer id as tuid.
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("roomid", "" + UserManager.getInstance().getUserId());
        params.put("tuid", AgoraAVChatManager.getInstance().getPeerId());
        String api = DomainConfig.getApiUrl("/live/room/user_tips/v2");
        RequestParams requestParams = new RequestParams(params);
        HttpApiClient.postRequest(api, requestParams, new ApiResponseHandler(UserTipsResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                // Only result 1 fills the profile; other results and onFailure leave the fields
                // null and draw nothing.
                if (response.getResult() == 1) {
                    UserTipsResponse userTipsResponse = (UserTipsResponse) response;
                    if (userTipsResponse.getData() != null && userTipsResponse.getData().getUserinfo() != null) {

                        nickname = userTipsResponse.getData().getUserinfo().getNickname();
                        appface = userTipsResponse.getData().getUserinfo().getAppface();
                        follow = userTipsResponse.getData().getUserinfo().getFollow();
                        applyUserTips();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {

            }
        });
    }


    private void showCallingTime() {
        // The hang-up message stays visible for 60 s from call start, or 10 s if the text contains
        // "10秒"; an empty message just hides the view.
        long countdownSeconds = 60;
        String showText = AgoraAVChatManager.getInstance().getHangupMsg();
        if(TextUtils.isEmpty(showText)){
            callingTimeText.setVisibility(View.GONE);
            return;
        }

        if(showText.contains("10秒")){
            countdownSeconds = 10;
        }

        // For example, with a "10秒" message and 4,000 ms elapsed, the timer runs (10 + 1) × 1000 −
        // 4000 = 7,000 ms. Once the window has already passed, the text is hidden at once.
        long callPastTime = System.currentTimeMillis() - AgoraAVChatManager.getInstance().getStartTime();
        if(callPastTime >= countdownSeconds * 1000){
            callingTimeText.setVisibility(View.GONE);
        }else {

            // Replaces any timer left by an earlier active state change, so only one ever hides
            // the text.
            if (callingTimeTimer != null) {
                callingTimeTimer.cancel();
                callingTimeTimer = null;
            }

            callingTimeText.setVisibility(View.VISIBLE);
            callingTimeText.setText(showText);

            callingTimeTimer = new CountDownTimer((countdownSeconds + 1) * 1000 - callPastTime, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long seconds = millisUntilFinished / 1000;
                    if (seconds == 0) {
                        callingTimeText.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFinish() {
                    callingTimeText.setVisibility(View.GONE);
                }
            };
            callingTimeTimer.start();
        }
    }



    /**
     * Only a video holder can capture; for audio calls this does nothing.
     */
    public void captureSnapshot() {
        if (callView instanceof AvchatVideoView) {
            ((AvchatVideoView) callView).captureSnapshot();
        }
    }

    public void hideLargeCover() {
        if (callView instanceof AvchatVideoView) {
            ((AvchatVideoView) callView).hideLargeCover();
        }
    }


    /**
     * Stops gift animations and the holder, then cancels and nulls each timer. Nulling hangupTimer
     * makes the null check in onCallStateChange skip it afterwards.
     */
    public void release() {


        if (giftFlowView != null) {
            giftFlowView.release();
        }

        if (giftWinView != null) {
            giftWinView.release();
        }

        if (bigGiftPanel != null) {
            bigGiftPanel.clear();
        }

        if (callView != null) {
            callView.reset();
        }

        if (callingTimeTimer != null) {
            callingTimeTimer.cancel();
            callingTimeTimer = null;
        }

        if (seqingTimer != null) {
            seqingTimer.cancel();
            seqingTimer = null;
        }

        if (hangupTimer != null) {
            hangupTimer.cancel();
            hangupTimer = null;
        }
    }

    public void onCallStateChange(CallState callState) {

        LogUtil.getInstance().debug("onCallStateChange:" + callState);

        // Every state change reaches all three children, whether or not the call is active.
        bottomBar.onCallStateChange(callState);
        controlPanel.updateForCallState(callState);
        callView.updateForCallState(callState);
        // This branch runs on every state change while the call is active. The timers restart from
        // the remaining time because they compute it from the start time.
        if (AgoraAVChatManager.getInstance().isCallActive()) {

            showCallingTime();

            if (hangupTimer != null) {
                hangupTimer.cancel();
                hangupTimer = null;
            }
            tipsText.setVisibility(View.GONE);
            hangupButton.setVisibility(View.GONE);
            //视频通话时显示提示和举报入口
            if (AgoraAVChatManager.getInstance().isVideoCallType()) {
                showSeqingTips();
                callingReport.setVisibility(View.VISIBLE);
                // The report listener is set again on each active video state change; each one
                // opens a ReportDialog for the current peer.
                callingReport.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       new ReportDialog(context,AgoraAVChatManager.getInstance().getPeerId()).show();
                    }
                }));
            }
        }
    }

    /**
     * 更新计时器
     *
     * @param base 计时器基数
     */
    public void onTimeUpdate(long base) {
        controlPanel.setTime(base);
    }

    public void onGiftSent(String uid, String avatar, String nobility, String nick, String gid, String giftname, int num, int weight, int roomGiftNums, String gwid, int giftType) {
        // Every gift goes to the flow animator with the text "送了{num}个{giftname}". uid must be
        // non-null, because equals is called on it below.
        giftFlowView.addGift(new GiftItem(gid, "送了" + num + "个" + giftname, num, 0, DomainConfig.getImgiftUrl(gid), uid, nick, avatar, System.currentTimeMillis()));
        // A positive weight means a win. If the local user sent the gift, the big-gift panel shows
        // the win; otherwise a win banner is queued.
        if (weight > 0) {
            if (uid.equals(String.valueOf(UserManager.getInstance().getUserId()))) {
                if (bigGiftPanel != null) {
                    bigGiftPanel.showWinTips(giftname, num, weight);
                }
            } else {
                // The banner uses the profile's appface as its header image, not the sender avatar
                // passed in.
                showGiftWin(uid, nick, num, giftname, weight, appface, gid);
            }
        }

        if (bigGiftPanel != null) {
            // An empty gid maps to gift 0; Integer.parseInt throws NumberFormatException if gid is not numeric.
            bigGiftPanel.addGift(TextUtils.isEmpty(gid) ? 0 : Integer.parseInt(gid), roomGiftNums, num, avatar, nobility, gwid, giftType);
        }
    }

    private void showGiftWin(String uid, String nick, int giftCount, String giftName, int weight, String headerImage, String giftId) {
        // Builds three coloured text segments: the sender nickname, the gift count and name, then
        // the win amount formatted by formatWanCount.
        List<RichMessage> list = new ArrayList<>();
        RichMessage rm1 = new RichMessage();
        rm1.setType("text");
        rm1.setContent(nick);
        rm1.setColor("#f2ff1f");
        list.add(rm1);

        RichMessage rm2 = new RichMessage();
        rm2.setType("text");
        rm2.setContent(" 送的" + giftCount + "个\"" + giftName + "\"");
        rm2.setColor("#ffffff");
        list.add(rm2);

        RichMessage rm3 = new RichMessage();
        rm3.setType("text");
        rm3.setContent("喜中" + CommonUtils.formatWanCount(weight) + "能量！");
        rm3.setColor("#19ffc1");
        list.add(rm3);


        // An empty giftId maps to gift image 0 rather than failing to parse.
        GiftWinItem item = new GiftWinItem(1, "" + giftId, "",
                DomainConfig.getGiftUrl(TextUtils.isEmpty(giftId) ? 0 : Integer.valueOf(giftId)),
                headerImage,
                System.currentTimeMillis(), uid, list);
        giftWinView.addGiftWin(item);
    }

    /**
     * The next three methods forward video-only operations and do nothing when the holder is an
     * audio holder.
     */
    public void setLocalRenderer(CustomizedCameraRenderer renderer) {
        if (callView instanceof AvchatVideoView) {
            AvchatVideoView videoView = (AvchatVideoView) callView;
            videoView.showLocalPreview(renderer);
        }
    }

    public void showRemoteVideo(int uid) {
        if (callView instanceof AvchatVideoView) {
            AvchatVideoView videoView = (AvchatVideoView) callView;
            videoView.showRemoteVideo(uid);
        }
    }

    public void setRemoteCameraClosed(int uid, boolean closed) {
        if (callView instanceof AvchatVideoView) {
            AvchatVideoView videoView = (AvchatVideoView) callView;
            videoView.setRemoteCameraClosed(uid, closed);
        }
    }
}
