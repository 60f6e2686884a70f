/*
 * Base screen for a live room that ties HTTP room APIs, the NIM chat room and session-911 system
 * tips to a RoomEventListener view set through setEventListener. requestUserInfo hands its
 * response to applyRoomInfo, which fills RoomManager and calls enterRoom to register the chat-room
 * listener and store the user's own record. Chat-room callbacks then arrive here and are mostly
 * posted to a Handler created with the activity before they touch the view. messageObserver turns
 * system tips into PK invites, lianmai requests and balance updates. Shared state lives in the
 * roomType, onlineCount, liked and pkRunning fields and in the RoomManager singleton, and
 * subclasses supply the layout, views, intent handling and several hooks left empty here.
 */
package com.zenroro.club.sv.room.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.base.ui.view.dialog2.DelayedDialog;
import com.zenroro.club.sv.base.ui.view.dialog2.DialogFactory;
import com.zenroro.club.sv.bean.Event;
import com.zenroro.club.sv.bean.Gift;
import com.zenroro.club.sv.bean.RedBagMsg;
import com.zenroro.club.sv.bean.RoomBox;
import com.zenroro.club.sv.bean.RoomHistoryTextMsg;
import com.zenroro.club.sv.bean.RoomHonor;
import com.zenroro.club.sv.bean.RoomLevelUpTips;
import com.zenroro.club.sv.bean.RoomPKBao;
import com.zenroro.club.sv.bean.RoomPKInfo;
import com.zenroro.club.sv.bean.RoomPKResult;
import com.zenroro.club.sv.bean.ShareBean;
import com.zenroro.club.sv.bean.WeekStar;
import com.zenroro.club.sv.bean.http.EventResponse;
import com.zenroro.club.sv.bean.http.LianMaiListResponse;
import com.zenroro.club.sv.bean.http.RoomOnlineListResponse;
import com.zenroro.club.sv.bean.http.RoomPKStartResponse;
import com.zenroro.club.sv.bean.http.RoomShareResponse;
import com.zenroro.club.sv.bean.http.chatroom.ChatRoomSendBarrageResponse;
import com.zenroro.club.sv.bean.http.chatroom.ChatRoomSendGiftResponse;
import com.zenroro.club.sv.bean.http.chatroom.ChatRoomSendLikeResponse;
import com.zenroro.club.sv.bean.http.chatroom.ChatRoomUserInfoResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.chatroom.ChatRoomHelper;
import com.zenroro.club.sv.live.activity.H5WebViewActivity;
import com.zenroro.club.sv.room.entry.CurrentRoomHolder;
import com.zenroro.club.sv.live.RoomMainFragment;
import com.zenroro.club.sv.liveroom.manager.ChatManager;
import com.zenroro.club.sv.liveroom.manager.LiveNetConfig;
import com.zenroro.club.sv.liveroom.manager.LiveType;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.liveroom.manager.RoomMsgType;
import com.zenroro.club.sv.room.ui.DismissListener;
import com.zenroro.club.sv.room.ui.RoomEventListener;
import com.zenroro.club.sv.room.ui.RoomView;
import com.zenroro.club.sv.login.activity.BindPhoneActivity;
import com.zenroro.club.sv.chat.attachment.SystemTipAttachment;
import com.zenroro.club.sv.dialog.UpgradeTipsDialog;
import com.zenroro.club.sv.m.msg.MessageType;
import com.zenroro.club.sv.room.bean.MarqueeMessage;
import com.zenroro.club.sv.room.bean.RichMessage;
import com.zenroro.club.sv.room.bean.RoomUserInfo;
import com.zenroro.club.sv.room.ksyfloat.KSYFloatingPlayer;
import com.zenroro.club.sv.room.view.ManageListDialog;
import com.zenroro.club.sv.room.view.ScoreNotEnoughDialog;
import com.zenroro.club.sv.room.view.WeekTop1TipsDialog;
import com.zenroro.club.sv.room.view.lianmai.LianMaiApplyDialog;
import com.zenroro.club.sv.room.view.lianmai.LianMaiApplyState;
import com.zenroro.club.sv.room.view.lianmai.LianMaiConfirmDialog;
import com.zenroro.club.sv.room.view.marquee.MarqueeSendGiftLayout;
import com.zenroro.club.sv.room.view.marquee.MarqueeSystemFrameLayout;
import com.zenroro.club.sv.login.session.LoginManager;
import com.zenroro.club.sv.share.ShareHandler;
import com.zenroro.club.sv.share.ShareReporter;
import com.zenroro.club.sv.util.CommonUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 房间Activity基类
 */
public abstract class RoomBaseActivity extends BaseActivity implements RoomView, ChatRoomHelper.RoomHelperListener {
    /**
     * Set false in onCreate and true in onStop; showUpgradeTips does nothing while it is true.
     */
    protected boolean stopped;
    /**
     * Set when a tap on the gift marquee starts a switch to another room. While it is true further
     * taps are ignored, and nothing in this class clears it.
     */
    protected boolean enteringRoom;

    /**
     * True when the server's likeFlag is not 1. sendLikeMessage sends an HTTP like when it is true
     * and a chat-room message with realLike 0 otherwise, and a realLike of 0 seen in
     * applyLikeResult clears it.
     */
    protected boolean liked;
    /**
     * Displayed online count. Server totals replace it in requestOnlineList and onRoomOnlineInfo,
     * member changes move it by one, and applyRoomInfo resets it to 1 for roomType 2.
     */
    protected int onlineCount;
    /**
     * True only after a LOGINED status in onStatusChanged; each other handled status clears it,
     * and isAnimating reports it.
     */
    protected boolean chatLoggedIn;

    /**
     * The attached view, set by setEventListener. Many methods call it without a null check, so
     * they must only run after it is set.
     */
    protected RoomEventListener roomView;
    private MarqueeSystemFrameLayout systemMarquee;
    private MarqueeSendGiftLayout giftMarquee;
    /**
     * Not assigned in this class. The values 1 and 2 select different branches throughout, and any
     * other value takes neither. It is separate from getRoomType(), which only feeds the type
     * request parameter.
     */
    protected int roomType;

    /**
     * Created on the first PK invite and then reused, so its buttons and the pkDismissTask timer
     * are shared across invites.
     */
    private DefaultDialog pkInviteDialog;
    /**
     * True while a PK is known to run. onPKStart and handlePkInfo set it; hideAll and handlePkInfo
     * without PK info clear it. A new invite closes the open invite dialog only while it is true.
     */
    private boolean pkRunning;

    /**
     * Share data cached by shareRoom, so the share request is repeated only until one response
     * with a share config succeeds.
     */
    private RoomShareResponse.RoomShare shareInfo;

    /**
     * Created lazily in showRoomShare. shareRoomLink needs it, so sharing must start through
     * showRoomShare.
     */
    private ShareHandler shareManager;

    /**
     * Shown by showLoading, which sendGift calls on result -55; created once and reused.
     */
    private ScoreNotEnoughDialog loadingDialog;

    /**
     * Shared by both upgrade tip kinds in showUpgradeTips.
     */
    private UpgradeTipsDialog tipsDialog;

    /**
     * Reused by showNotice, which refreshes it in place.
     */
    private WeekTop1TipsDialog noticeDialog;

    /**
     * Each showTip call dismisses and replaces this dialog.
     */
    private DefaultDialog errorDialog;
    /**
     * Rebuilt on every -21 gift result, after any visible one is dismissed.
     */
    private DefaultDialog royalDialog;

    /**
     * 系统通知消息处理(会话id为911的自定义提示消息)
     */
    Observer<List<IMMessage>> messageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            if (messages == null || messages.isEmpty()) {
                return;
            }
            for (IMMessage message : messages) {
                // Only messages from session 911 whose type is custom_system_tips pass this check.
                // Other messages are skipped one by one, so one batch can still open several
                // dialogs.
                if (message.getSessionId() == null || !message.getSessionId().equals("911")
                        || MessageType.fromMessage(message) != MessageType.custom_system_tips) {
                    continue;
                }
                // The cast relies on the type check above, which admits only custom_system_tips
                // messages.
                final SystemTipAttachment attachment = (SystemTipAttachment) message.getAttachment();
                LogUtil.getInstance().debug("attachment.getTipsType():" + attachment.getTipsType());
                // Types 208 and 209 both go to showUpgradeTips, which filters further by the
                // user's gender.
                if (attachment.getTipsType() == 208 || attachment.getTipsType() == 209) {
                    showUpgradeTips(attachment);
                } else if (attachment.getTipsType() == 201) {
                    // Type 201 syncs balances. The gender is updated only on a mismatch, coin and
                    // gold go to RoomManager, gold also becomes the own record's score, and the
                    // view gets coin and gold with zeroed counts and isHuacha false.
                    if (UserManager.getInstance().getGender() != attachment.getSex()) {
                        LoginManager.getInstance().updateGender(attachment.getSex());
                    }
                    RoomManager.getInstance().setCoin(attachment.getCoin());
                    RoomManager.getInstance().setGold(attachment.getGold());
                    if (RoomManager.getInstance().getSelfInfo() != null) {
                        RoomManager.getInstance().getSelfInfo().setScore(attachment.getGold());
                    }
                    if (roomView != null) {
                        roomView.onHeatUpdated(attachment.getCoin(), attachment.getGold(), 0, 0, false);
                    }
                } else if (attachment.getTipsType() == 217) {
                    // Type 217 fills the single notice dialog with title, rank and content.
                    showNotice(attachment.getTitle(), attachment.getRank(), attachment.getContent());
                } else if (attachment.getTipsType() == 223) {
                    //连麦申请
                    if (roomType == 2) {
                        // Only roomType 2 shows the request. Each button dismisses the dialog and
                        // calls handleRoomFlag with true or false and the apply id; that hook is
                        // empty in this class.
                        final LianMaiConfirmDialog applyDialog = new LianMaiConfirmDialog(getActivity());
                        applyDialog.showDetailed(attachment.getAppface(), attachment.getNickname(),
                                attachment.getSex(), attachment.getLevel(), "申请和你语音连麦",
                                "", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        applyDialog.dismiss();
                                        handleRoomFlag(true, attachment.getApplyId());
                                    }
                                }, "", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        applyDialog.dismiss();
                                        handleRoomFlag(false, attachment.getApplyId());
                                    }
                                });
                        applyDialog.show();
                    }
                } else if (attachment.getTipsType() == 225) {
                    // Type 225 in roomType 1 hands the room token to onLianmaiAccepted.
                    if (roomType == 1) {
                        onLianmaiAccepted(attachment.getRoomToken());
                    }
                } else if (attachment.getTipsType() == 224) {
                    // Type 224 in roomType 1 shows the refusal dialog and hides the PK panel.
                    if (roomType == 1) {
                        new LianMaiApplyDialog(getActivity(), LianMaiApplyState.Refuse).show();
                        if (roomView != null) {
                            roomView.hidePk();
                        }
                    }
                } else if (attachment.getTipsType() == 226) {
                    // Type 226 in roomType 1 shows the tip text and calls onRoomStateChanged,
                    // which is empty here.
                    if (roomType == 1) {
                        CommonUtils.showToast(attachment.getMsg());
                        onRoomStateChanged();
                    }
                } else if (attachment.getTipsType() == 32) {
                    //PK邀请
                    if (roomType == 2) {
                        // A new invite that arrives while the dialog is up during a running PK
                        // closes it and cancels its pending auto-close before the dialog is
                        // reused.
                        if (pkInviteDialog != null && pkInviteDialog.isShowing() && pkRunning) {
                            pkInviteDialog.dismiss();
                            if (handler != null) {
                                handler.removeCallbacks(pkDismissTask);
                            }
                        }
                        // Built only once. Each button cancels the auto-close timer before
                        // dismissing, so that timer cannot close a later invite, then calls
                        // refusePk or acceptPk.
                        if (pkInviteDialog == null) {
                            pkInviteDialog = new DefaultDialog(RoomBaseActivity.this);
                            pkInviteDialog.setNegativeButton("", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (handler != null) {
                                        handler.removeCallbacks(pkDismissTask);
                                    }
                                    pkInviteDialog.dismiss();
                                    refusePk();
                                }
                            });
                            pkInviteDialog.setPositiveButton("", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (handler != null) {
                                        handler.removeCallbacks(pkDismissTask);
                                    }
                                    pkInviteDialog.dismiss();
                                    acceptPk();
                                }
                            });
                            // Back and outside touches cannot close it, so only a button or
                            // pkDismissTask does.
                            pkInviteDialog.setCancelable(false);
                            pkInviteDialog.setCanceledOnTouchOutside(false);
                        }
                        pkInviteDialog.setMessage(attachment.getMsg());
                        pkInviteDialog.show();
                        if (handler != null) {
                            // The countdown is in seconds: a countdown of 10 posts pkDismissTask
                            // for 10 000 ms. When that fires, the dialog closes and neither
                            // acceptPk nor refusePk is called.
                            handler.postDelayed(pkDismissTask, attachment.getCountdown() * 1000);
                        }
                    }
                } else if (attachment.getTipsType() == 33 && roomType == 2) {
                    // Type 33 in roomType 2 shows the tip text and tells the view the PK was
                    // canceled.
                    CommonUtils.showToast(attachment.getMsg());
                    if (roomView != null) {
                        roomView.onPkCanceled();
                    }
                }
            }
        }
    };

    /**
     * PK邀请弹窗倒计时结束后自动关闭
     */
    private Runnable pkDismissTask = new Runnable() {
        @Override
        public void run() {
            // Checks isShowing because a button may already have closed the dialog.
            if (pkInviteDialog != null && pkInviteDialog.isShowing()) {
                pkInviteDialog.dismiss();
            }
        }
    };

    /**
     * Created with the activity and bound to the thread that constructs it. onDestroy sets it to
     * null; after that postToHandler drops work and the PK timer code skips it.
     */
    private Handler handler = new Handler();

    /**
     * Posts the accept with only the auth parameters. The success body is not used here, and a
     * network failure shows a toast.
     */
    private void acceptPk() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/pk/accept"), new RequestParams(params),
                new ApiResponseHandler(RoomPKStartResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        CommonUtils.showToast(getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {

                    }
                });
    }

    /**
     * 同步自己在在线列表中的信息
     */
    private void syncRoomUserInfo() {
        RoomUserInfo selfInfo = RoomManager.getInstance().getSelfInfo();
        // In roomType 2, if the own uid already has a list entry, that entry goes to updateUser
        // and the count drops by one, for example from 8 to 7.
        if (roomType == 2) {
            RoomUserInfo listInfo = roomView.findUser(selfInfo.getUid());
            if (listInfo != null) {
                roomView.updateUser(listInfo, false);
                onlineCount--;
                roomView.onUserCountChanged(onlineCount);
            }
        } else if (selfInfo != null) {
            // Other room types use the local record only when it exists. It replaces the list
            // entry only when that entry has a lower score or a different mystery value, and the
            // invisibility flag is passed to updateUser.
            RoomUserInfo listInfo = roomView.findUser(selfInfo.getUid());
            if (listInfo != null && (selfInfo.getScore() > listInfo.getScore()
                    || selfInfo.getMystery() != listInfo.getMystery())) {
                roomView.updateUser(listInfo, selfInfo.getLive_invisible() == 1);
            }
            // A visible user's local record goes to setUserMuted even when no list entry exists.
            if (selfInfo.getLive_invisible() != 1) {
                roomView.setUserMuted(selfInfo, true);
            }
        }
    }

    /**
     * Built from the user id and the current millisecond, so two sends by the same user in the
     * same millisecond share an id.
     */
    private String buildMsgId() {
        return "" + (UserManager.getInstance().getUserId() + System.currentTimeMillis());
    }

    /**
     * Both the result and network failures are ignored; the invite dialog is already closed when
     * this runs.
     */
    private void refusePk() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/pk/refuse"), new RequestParams(params),
                new ApiResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {

                    }
                });
    }

    /**
     * 请求直播间活动
     */
    public void requestEventList() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("roomid", RoomManager.getInstance().getRoomId());
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/event/live"), new RequestParams(params),
                new ApiResponseHandler(EventResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        CommonUtils.showToast(getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        // Only result 1 with a non-empty list reaches showEventLayout; any other
                        // answer leaves the event layout untouched, and a network failure shows a
                        // toast.
                        if (response.getResult() == 1) {
                            List<Event> list = ((EventResponse) response).getData();
                            if (list != null && list.size() != 0 && roomView != null) {
                                roomView.showEventLayout(list);
                            }
                        }
                    }
                });
    }

    /**
     * 请求在线列表
     */
    protected void requestOnlineList(){
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("roomid", RoomManager.getInstance().getRoomId());
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/room/onlinelist"), new RequestParams(params),
                new ApiResponseHandler(RoomOnlineListResponse.class) {

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        // On result 1 with data, the server total replaces onlineCount and the
                        // list is loaded with true as the second argument. Failures are not
                        // handled here.
                        if(response.getResult() == 1){
                            RoomOnlineListResponse listResponse = (RoomOnlineListResponse) response;
                            if (listResponse.getData() != null) {
                                onlineCount = listResponse.getData().getOnline();
                                roomView.onUserCountChanged(onlineCount);
                                roomView.updateUserList(listResponse.getData().getTops(), true, listResponse.getData().getRoyal());

                                // Must follow updateUserList, because it looks up the own uid in
                                // the list just loaded and may lower the count again.
                                syncRoomUserInfo();
                            }
                        }
                    }
                });
    }

    /**
     * Undoes enterRoom's registerObservers(true) before logging out of the chat room.
     */
    protected void leaveChatRoom() {
        registerObservers(false);
        ChatRoomHelper.getInstance().logout();
    }

    @Override
    public void startLive() {
        // Detaches the chat-room listener before finishing; the system-tip observer stays
        // registered until onDestroy.
        registerObservers(false);
        finish();
    }

    @Override
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // The layout must be set before initViews and the findViewById calls below.
        setContentView(getLayoutId());
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Subclass intent handling runs before the system-tip observer is registered and before
        // initViews.
        handleIntent(getIntent());

        // Registers messageObserver; onDestroy removes it with false.
        observeMessages(true);

        initViews();
        systemMarquee = findViewById(R.id.room_marquee_system_layout);
        giftMarquee = findViewById(R.id.room_marquee_send_gift_layout);

        //点击送礼跑马灯进入对应房间
        giftMarquee.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap acts only when the marquee carries a room id that differs from the current
                // one. setTitle(String) is empty in this class, so the actual switch depends on a
                // subclass override.
                final String targetRoomId = giftMarquee.getRoomid();
                if (!TextUtils.isEmpty(targetRoomId) && !targetRoomId.equals(RoomManager.getInstance().getRoomId())) {
                    // Guards against repeated taps while a switch is in progress.
                    if (enteringRoom) {
                        return;
                    }
                    enteringRoom = true;
                    setTitle(targetRoomId);
                }
            }
        }));

        stopped = false;
    }

    @Override
    protected void onDestroy() {
        // Stops system-tip delivery before the marquees are reset and the chat manager is
        // released.
        observeMessages(false);

        if (giftMarquee != null) {
            giftMarquee.reset();
        }
        if (systemMarquee != null) {
            systemMarquee.reset();
        }

        super.onDestroy();
        ChatManager.getInstance().release();

        // Removes every pending runnable and message, then nulls the handler so later
        // postToHandler calls return without posting.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.removeCallbacks(pkDismissTask);
        }

        handler = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // LiveNetConfig.firstPayFlag is static and set in applyRoomInfo. When it is false on
        // resume, the first-pay state and chat are switched off again.
        if (!LiveNetConfig.firstPayFlag && roomView != null) {
            RoomManager.getInstance().setFirstPay(false);
            roomView.setChatEnabled(false);
        }
    }

    @Override
    public void onRoomMemberExit(final ChatRoomMember member) {
        LogUtil.getInstance().info("onRoomMemberExit-->nick:" + member.getNick() + ", uid:" + member.getAccount());
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(member.getAccount())) {
                    return;
                }
                // Counts down only in roomType 1 and only when the leaving account equals the room
                // id, the same id that onChatRoomUserInfo treats as the host's uid.
                if (roomType == 1 && member.getAccount().equals(RoomManager.getInstance().getRoomId())) {
                    onlineCount--;
                    roomView.onUserCountChanged(onlineCount);
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    public void onRoomHidden() {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                // Passes 0 to setOnlineCount, the setter that elsewhere receives rocketExpire
                // values.
                roomView.setOnlineCount(0);
            }
        });
    }

    @Override
    public void resetState() {
        // Only roomType 1 sends a like; liked decides whether it goes over HTTP or as a chat-room
        // message.
        if (roomType == 1) {
            sendLikeMessage(RoomManager.getInstance().getRoomId());
        }
    }

    /**
     * Adds or removes this activity as a ChatRoomHelper listener. enterRoom passes true, and
     * leaveChatRoom and startLive pass false.
     */
    protected void registerObservers(boolean register) {
        ChatRoomHelper.getInstance().registerListener(this, register);
    }

    @Override
    public void clearScreen() {
        // Sets the view's rank position to 1; applyRoomInfo otherwise sets it from the follow
        // value.
        roomView.setRankPosition(1);
    }

    @Override
    public boolean isAnimating() {
        // True while the chat room is logged in or ChatRoomHelper is polling.
        return chatLoggedIn || ChatRoomHelper.getInstance().isPolling();
    }

    @Override
    public void refreshUserList() {
        if (roomView != null) {
            // Resets the PK state in the view; the user list itself is not reloaded here.
            roomView.resetPk();
        }
    }

    @Override
    public int getLiveType() {
        // Returns the roomType field, not getRoomType().
        return roomType;
    }

    @Override
    public void showGuide() {
        // Delegates to the subclass's handleBackExit. onRoomStatusCode, onEnterFailed and failed
        // room info in roomType 2 all leave through here.
        handleBackExit();
    }

    /**
     * 在线分享
     *
     * @param shareType
     */
    private void shareRoomLink(int shareType) {
        // Without cached share data this reports onShareUnavailable and stops. shareManager must
        // already exist from showRoomShare.
        if (shareInfo == null) {
            onShareUnavailable();
            return;
        }
        // ShareReporter is put into the Room state before the share starts.
        ShareReporter.setShareState(ShareReporter.ShareState.Room);
        ShareBean bean = new ShareBean();
        bean.setTargetUrl(shareInfo.getShareUrl());
        bean.setImageIconURL(shareInfo.getShareCfg().getIcon());
        bean.setShareContent(shareInfo.getShareCfg().getContent());
        bean.setShareTitle(shareInfo.getShareCfg().getTitle());
        bean.setImg(shareInfo.getShareCfg().getImg());
        shareManager.share(bean, shareType);
    }

    @Override
    public void showError(final String content) {
        // Routes the text to the view's notice; nothing is shown when no view is attached.
        if (roomView != null) {
            roomView.showNotice(content);
        }
    }

    public void sendBarrage(final String chatRoomId, final String msg) {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("chatRoomid", chatRoomId);
        params.put("msg", msg);
        params.put("msgId", buildMsgId());
        params.put("roomid", RoomManager.getInstance().getRoomId());
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/gift/sendBarrage"), new RequestParams(params),
                new ApiResponseHandler(ChatRoomSendBarrageResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        // Result 1 clears the text stored by showMessage and adds the danmu row
                        // with the server's sender data. Other results show the server message,
                        // and network failures are silent.
                        if (response.getResult() == 1) {
                            CurrentRoomHolder.getInstance().clear();
                            ChatRoomSendBarrageResponse barrageResponse = (ChatRoomSendBarrageResponse) response;
                            if (barrageResponse.getData() != null) {
                                addDanmu(msg, barrageResponse.getData());
                            }
                        } else {
                            CommonUtils.showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                    }
                });
    }

    @Override
    public void onForceExit(final String content) {
        // Only adds a system chat row with the given text; it neither leaves the room nor finishes
        // the activity.
        postToHandler(new Runnable() {
            @Override
            public void run() {
                roomView.showSystemMessage(RoomMsgType.System, "", getString(R.string.room_system_title), content);
            }
        });
    }

    @Override
    public void showLoading() {
        // Reuses one cancelable dialog and shows it only if hidden, so repeated -55 results do not
        // stack dialogs.
        if (loadingDialog == null) {
            loadingDialog = new ScoreNotEnoughDialog(this);
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(true);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * 请求房间用户信息
     */
    protected void requestUserInfo(final String from) {
        // Also starts the event-list request; the two requests complete independently.
        requestEventList();
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("roomid", RoomManager.getInstance().getRoomId());
        if (!TextUtils.isEmpty(from)) {
            params.put("from", from);
        }
        // The type comes from getRoomType(), which is 0 unless a subclass overrides it, not from
        // the roomType field.
        params.put("type", "" + getRoomType());
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/room/user_chatroom_info"),
                new RequestParams(params), new ApiResponseHandler(ChatRoomUserInfoResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        // On network failure, applyRoomInfo(null) falls back to video mode.
                        // enterRoom still registers the chat-room listener, using the local avatar
                        // and nickname, broadcast error 5 and zero or null for the rest.
                        applyRoomInfo(null);
                        enterRoom(5,
                                UserManager.getInstance().getAvatarUrl(),
                                UserManager.getInstance().getNickName(), 0, null, 0, 0, null, 0);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        applyRoomInfo(response);
                    }
                });
    }

    /**
     * 处理PK信息
     *
     * @param pkInfo
     */
    private void handlePkInfo(final RoomPKInfo pkInfo) {
        // Only roomType 1 with PK info rebuilds a PK; otherwise pkRunning is cleared and the
        // view's chat is cleared.
        if (pkInfo != null && roomType == 1) {
            pkRunning = true;
            // Builds the start data shape that PkStartTask consumes. fuser is this room's owner
            // from RoomManager, tuser is the opponent from pkInfo, and the remaining left_time
            // becomes the ready time.
            final RoomPKStartResponse response = new RoomPKStartResponse();
            final RoomPKStartResponse.RoomPKStartData startData = response.new RoomPKStartData();
            final RoomPKStartResponse.RoomPKUser fUser = response.new RoomPKUser();
            fUser.setUid(RoomManager.getInstance().getRoomId());
            fUser.setAppface(RoomManager.getInstance().getAppface());
            fUser.setNick(RoomManager.getInstance().getNickname());
            fUser.setChatRoomId(RoomManager.getInstance().getChatRoomId());

            final RoomPKStartResponse.RoomPKUser tUser = response.new RoomPKUser();
            tUser.setUid(pkInfo.getUid());
            tUser.setAppface(pkInfo.getAppface());
            tUser.setNick(pkInfo.getNickname());
            tUser.setChatRoomId(pkInfo.getChatRoomId());

            startData.setReady_time(pkInfo.getLeft_time());
            startData.setFuser(fUser);
            startData.setTuser(tUser);
            startData.setContent(pkInfo.getContent());
            startData.setPk_time(pkInfo.getPk_time());
            startData.setFb_flg(pkInfo.getFb_flg());
            // A left_time_status of 5 takes the countdown path. A ready time of 1 or less skips
            // the countdown: left_time 1 shows the panel at once, while left_time 4 plays the
            // countdown first.
            if (pkInfo.getLeft_time_status() == 5) {
                //正在倒计时
                if (startData.getReady_time() <= 1) {
                    if (roomView != null) {
                        roomView.showPkStart(startData);
                    }
                } else {
                    // The dismiss listener repeats PkStartDismissListener's steps on the locally
                    // built data.
                    roomView.showPkStartAndDismiss(startData, new DismissListener() {
                        @Override
                        public void onDismiss() {
                            if (roomType == 2) {
                                onPkStartAccepted(startData.getTuser().getUid(), startData.getRoomtoken());
                            }
                            if (roomView != null) {
                                roomView.showPkStart(startData);
                            }
                        }
                    });
                }
            } else {
                //已经开始pk
                if (roomView != null) {
                    // Any other status shows the start panel and the current PK info together.
                    roomView.showPkStart(startData);
                    roomView.showPkInfo(pkInfo);
                }
            }
        } else {
            // No PK info, or a room type other than 1, ends any PK state.
            pkRunning = false;
            if (roomView != null) {
                roomView.clearChat();
            }
        }
    }

    private void sendLikeMessage(final String targetRoomId) {

        // Runs on the UI thread, and both like paths require roomType 1.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (roomType == 1) {
                    if (liked) {
                        sendLike(targetRoomId, RoomManager.getInstance().getChatRoomId());
                    } else {
                        // When not yet liked, a custom chat-room message with remote extension
                        // type 1 and realLike 0 goes straight through the chat-room service
                        // instead of the HTTP like endpoint.
                        MsgAttachment likeAttachment = new MsgAttachment() {
                            @Override
                            public String toJson(boolean b) {
                                return "";
                            }
                        };
                        ChatRoomMessage msg = ChatRoomMessageBuilder.createChatRoomCustomMessage(RoomManager.getInstance().getChatRoomId(),
                                likeAttachment);
                        Map<String, Object> rmMap = new HashMap<>();
                        rmMap.put("type", 1);
                        rmMap.put("realLike", 0);
                        msg.setRemoteExtension(rmMap);
                        NIMClient.getService(ChatRoomService.class).sendMessage(msg, true);
                    }
                }
            }
        });
    }

    @Override
    public void showCountdown(int networkType) {
        // Needs the fragment tagged roomMainFragment; without it the network warning is dropped.
        RoomMainFragment fragment = (RoomMainFragment) getSupportFragmentManager().findFragmentByTag("roomMainFragment");
        if (fragment != null) {
            fragment.showNetworkWarning(networkType);
        }
    }

    public void sendChatMessage(final String chatRoomId, final String msg) {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("chatRoomid", chatRoomId);
        params.put("msg", msg);
        params.put("msgId", buildMsgId());
        params.put("roomid", RoomManager.getInstance().getRoomId());
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/chat/sendMsg"), new RequestParams(params),
                new ApiResponseHandler(ChatRoomSendBarrageResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        // Result 1 clears the stored text and shows the own bubble, and -5 opens
                        // the pay dialog with argument "4". Any other result shows the server
                        // message only when it is non-empty.
                        if (response.getResult() == 1) {
                            CurrentRoomHolder.getInstance().clear();
                            ChatRoomSendBarrageResponse barrageResponse = (ChatRoomSendBarrageResponse) response;
                            if (barrageResponse.getData() != null) {
                                showBarrageBubble(msg, barrageResponse.getData());
                            }
                        } else if (response.getResult() == -5) {
                            JumpHelper.openPayDialog("4");
                        } else if (!TextUtils.isEmpty(response.getMsg())) {
                            CommonUtils.showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                    }
                });
    }

    @Override
    public void onRoomStatusCode(int code) {
        // Code 13003 shows the kick message, 404 the missing-room message, and any other code the
        // generic enter dialog. After that, roomType 2 exits through showGuide and roomType 1 ends
        // floating playback.
        if (code == 13003) {
            showKicked("您被管理员踢出了直播间");
        } else if (code == 404) {
            showRoomEnterDialog("聊天室不存在");
        } else {
            showRoomEnterDialog("");
        }
        if (roomType == 2) {
            showGuide();
        } else if (roomType == 1) {
            KSYFloatingPlayer.getInstance().onVideoPlayEnd();
        }
        // The failure is reported only when the NIM client itself is not logged in.
        if (NIMClient.getStatus() != StatusCode.LOGINED) {
            LoginManager.getInstance().reportNeteaseFailDaily();
        }
    }

    @Override
    public void onTipMessage(final String content) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                // Hands the tip text to showRoomNotice, which is empty in this class.
                showRoomNotice(content);
            }
        });
    }

    @Override
    public void onPKBaoFirst(final RoomPKBao pkBao) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (roomView != null) {
                    // The first pkBao event hides the pkBao view; the start, second and result
                    // events update, close and show it.
                    roomView.hidePkBao(pkBao);
                }
            }
        });
    }

    private void sendChatByType(int type, String msg) {
        LogUtil.getInstance().error("chatMsgTcp");
        // Type 0 sends a chat message and type 1 a barrage, both to the current chat room; any
        // other type sends nothing.
        if (type == 0) {
            sendChatMessage(RoomManager.getInstance().getChatRoomId(), msg);
        } else if (type == 1) {
            sendBarrage(RoomManager.getInstance().getChatRoomId(), msg);
        }
    }

    protected void applyRoomInfo(final HttpBaseResponse response) {
        // A null response comes from requestUserInfo's network failure, and the room then falls
        // back to video mode. roomType 1 reloads with no background, and the cast means roomType 1
        // requires this activity to be a RoomPlayerActivity.
        if (response == null) {
            RoomManager.getInstance().setLiveType(LiveType.video);
            if (roomType == 1) {
                roomView.reloadRoom();
                ((RoomPlayerActivity) this).setRoomBackground(null);
            }
            return;
        }

        // Only result 1 with data continues; every other case falls through to the error tail at
        // the end.
        if (response.getResult() == 1) {
            ChatRoomUserInfoResponse userResponse = (ChatRoomUserInfoResponse) response;
            if (userResponse.getData() != null) {
                ChatRoomUserInfoResponse.ChatRoomUserInfo roomUserInfo = userResponse.getData();
                if (roomUserInfo != null) {
                    RoomManager.getInstance().setRoomName(roomUserInfo.getRoomname());
                    RoomManager.getInstance().setMasterIcon(roomUserInfo.getMasterIcon());

                    //设置房间背景图
                    RoomManager.getInstance().setRadioBg(roomUserInfo.getRadiobg());

                    userResponse.getData().getFollow();

                    // isPlaying() is false in this class, so history loads unless a subclass
                    // reports playback.
                    if (!isPlaying()) {
                        //房间历史消息
                        List<RoomHistoryTextMsg> historyTextMsgs = roomUserInfo.getBroad_msg();
                        if (historyTextMsgs != null && historyTextMsgs.size() > 0) {
                            roomView.loadHistory(historyTextMsgs);
                        }
                    }

                    /**如果是语音房*/
                    if (roomUserInfo.getLive_type() == 2) {
                        RoomManager.getInstance().setLiveType(LiveType.audio);
                    } else {
                        RoomManager.getInstance().setLiveType(LiveType.video);
                    }

                    // The reload runs after the live type is set, so the view reloads in audio or
                    // video mode.
                    if (roomType == 1) {
                        roomView.reloadRoom();
                        ((RoomPlayerActivity) this).setRoomBackground(roomUserInfo.getRadiobg());
                    }

                    //荣耀提示
                    RoomManager.getInstance().setRoomHonor(roomUserInfo.getRoom_honor());
                    roomView.showHonorTip(RoomManager.getInstance().getAppface(),
                            RoomManager.getInstance().getNickname(), roomUserInfo.getRoom_honor());

                    //更新性别
                    if (UserManager.getInstance().getGender() != roomUserInfo.getSex()) {
                        LoginManager.getInstance().updateGender(roomUserInfo.getSex());
                    }

                    // An offline host in roomType 1 stops here, before enterRoom, so the chat-room
                    // listener is not registered and the own record is not stored.
                    if (roomType == 1 && roomUserInfo.getIslive() == 0) {
                        //主播未开直播
                        showRoomEnterDialog(null);
                        KSYFloatingPlayer.getInstance().onVideoPlayEnd();
                        return;
                    }

                    // A likeFlag of 1 gives liked false; any other value gives true.
                    liked = (1 != roomUserInfo.getLikeFlag());
                    RoomManager.getInstance().setMsgPollPath(roomUserInfo.getPushMsg());

                    // enterRoom registers the chat-room callbacks and stores the own record; the
                    // view fields below are set after it.
                    enterRoom(roomUserInfo.getBroadcast_err(),
                            roomUserInfo.getAppface(), roomUserInfo.getNickname(),
                            roomUserInfo.getScore(),
                            roomUserInfo.getHonor(),
                            roomUserInfo.getSort(), roomUserInfo.getMystery(),
                            roomUserInfo.getMember(), roomUserInfo.getLive_invisible());
                    //设置房间靓号
                    roomView.setRoomTitle(userResponse.getData().getRoom_numid());
                    roomView.setFollowCount(roomUserInfo.getHistoryBeanNum());
                    roomView.setRankPosition(roomUserInfo.getFollow());

                    // In roomType 2 the count is forced to 1, overriding any drop made by
                    // syncRoomUserInfo. Otherwise a stream status of 0 shows the stream notice
                    // without counting, and any other case adds one.
                    if (roomType == 2) {
                        onlineCount = 1;
                    } else if (roomUserInfo.getStreamInfo() != null && roomUserInfo.getStreamInfo().getStatus() == 0) {
                        roomView.showSystemMessage(RoomMsgType.Master, "",
                                getString(R.string.room_system_title),
                                roomUserInfo.getStreamInfo().getContent());
                    } else {
                        onlineCount++;
                    }

                    //admins
                    RoomManager.getInstance().setAdmins(roomUserInfo.getAdmins());

                    // roomType 2 always gets role 1 and a locked room, and so does roomType 1 when
                    // the user is an admin. Everyone else gets role 0, for example a non-admin in
                    // roomType 1 or any user in another room type.
                    if (roomType != 2 && (roomType != 1
                            || !RoomManager.getInstance().isAdmin("" + UserManager.getInstance().getUserId()))) {
                        RoomManager.getInstance().setRole(0);
                        roomView.setRoomLocked(false);
                    } else {
                        RoomManager.getInstance().setRole(1);
                        roomView.setRoomLocked(true);
                    }

                    if (roomUserInfo.getDayGirlGod() != null) {
                        roomView.showDayGirlGod(roomUserInfo.getDayGirlGod());
                    }
                    RoomManager.getInstance().setMember(roomUserInfo.getIsMember() == 1);

                    //是否首充
                    if (roomUserInfo.getFirstPay() > 0) {
                        RoomManager.getInstance().setFirstPay(true);
                        LiveNetConfig.firstPayFlag = true;
                        roomView.setChatEnabled(true);
                    } else {
                        RoomManager.getInstance().setFirstPay(false);
                        LiveNetConfig.firstPayFlag = false;
                        roomView.setChatEnabled(false);
                    }

                    // A positive rocketExpire goes to setOnlineCount.
                    if (roomUserInfo.getRocketExpire() > 0) {
                        roomView.setOnlineCount(roomUserInfo.getRocketExpire());
                    }
                    if (roomUserInfo.getRedbag() != null) {
                        RedBagMsg redBagMsg = new RedBagMsg();
                        redBagMsg.setRedbaginfo(roomUserInfo.getRedbag());
                        roomView.showRedBag(redBagMsg);
                    }
                    if (roomUserInfo.getWheel_bao() != null) {
                        roomView.showWheelSurf(roomUserInfo.getWheel_bao());
                    }
                    // Invisible users get no entry animation and no room-in notice.
                    if (roomUserInfo.getLive_invisible() != 1) {
                        if (!isPlaying()) {
                            int bgType;
                            String tips;
                            int rank;
                            // Without effect rank data, the animation uses empty tips, rank 0 and
                            // background type 0.
                            if (roomUserInfo.getEffectRank() != null) {
                                rank = roomUserInfo.getEffectRank().getRank();
                                tips = roomUserInfo.getEffectRank().getTips();
                                bgType = roomUserInfo.getEffectRank().getBgType();
                            } else {
                                tips = "";
                                rank = 0;
                                bgType = 0;
                            }
                            roomView.showEnterRoom(String.valueOf(UserManager.getInstance().getUserId()),
                                    roomUserInfo.getSex(),
                                    roomUserInfo.getLevel(),
                                    roomUserInfo.getNickname(),
                                    roomUserInfo.getLevelBgColor(),
                                    rank, tips, bgType,
                                    roomUserInfo.getHonor(), roomUserInfo.getCar(),
                                    roomUserInfo.getCar_svg(),
                                    roomUserInfo.getEffect(),
                                    roomUserInfo.getRoyal_msg(), roomUserInfo.getFrom_msg());
                        }

                        if (roomUserInfo.getExt_richtext() != null) {
                            roomView.onNoticeChanged(roomUserInfo.getExt_richtext().getRoomin_bg_type(), roomUserInfo.getExt_richtext().getRoomin_content());
                        }
                    }
                    // PK state is applied after the entry animation, and the return below skips
                    // the error tail.
                    handlePkInfo(roomUserInfo.getPkinfo());

                    RoomManager.getInstance().setRoyalVersion(roomUserInfo.getRoyal_version());
                    return;
                }
            }
        }

        // Error tail for results other than 1 or missing data: the generic enter dialog, then the
        // same exits as onRoomStatusCode.
        showRoomEnterDialog("");
        if (roomType == 2) {
            showGuide();
        } else if (roomType == 1) {
            KSYFloatingPlayer.getInstance().onVideoPlayEnd();
        }
    }

    @Override
    public void onPKBaoStart(final RoomPKBao pkBao) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (roomView != null) {
                    roomView.updatePkBao(pkBao);
                }
            }
        });
    }

    @Override
    public void onNoticeMessage(final String message) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (roomView != null) {
                    // Shown as a WheelSurfAward system row with no title.
                    roomView.showSystemMessage(RoomMsgType.WheelSurfAward, "", "", message);
                }
            }
        });
    }

    public void sendLike(String destRoomId, String chatRoomId) {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("roomid", destRoomId);
        params.put("chatRoomid", chatRoomId);
        params.put("msgId", buildMsgId());
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/gift/sendLike"), new RequestParams(params),
                new ApiResponseHandler(ChatRoomSendLikeResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        // Result 1 passes the data to applyLikeResult, which may clear liked.
                        // Other results toast the server message, and failures are silent.
                        if (response.getResult() == 1) {
                            ChatRoomSendLikeResponse likeResponse = (ChatRoomSendLikeResponse) response;
                            if (likeResponse.getData() != null) {
                                applyLikeResult(likeResponse.getData());
                            }
                        } else {
                            CommonUtils.showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                    }
                });
    }

    private void observeMessages(boolean register) {
        // Adds or removes messageObserver with the NIM message observer service; onCreate and
        // onDestroy must pair true and false.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, register);
    }

    @Override
    public void showTip(final String result) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                // No dialog is shown once the activity is finishing.
                if (getActivity().isFinishing()) {
                    return;
                }
                // Any earlier error dialog is closed and replaced, so only the latest text is
                // visible.
                if (errorDialog != null && errorDialog.isShowing()) {
                    errorDialog.dismiss();
                }
                errorDialog = null;
                errorDialog = new DefaultDialog(getActivity());
                errorDialog.setCancelable(false);
                errorDialog.setCanceledOnTouchOutside(false);
                errorDialog.setMessage(result);
                errorDialog.setPositiveButton("", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Confirming calls showRoomNotice(null), an empty hook in this class.
                        errorDialog.dismiss();
                        showRoomNotice(null);
                    }
                });
                // Any exception from show() is logged instead of propagating.
                try {
                    errorDialog.show();
                } catch (Exception e) {
                    LogUtil.getInstance().error(e);
                }

            }
        });
    }

    @Override
    public void showMessage(int type, String msg) {
        // Stores the text in CurrentRoomHolder through setRoomId before sending. sendChatMessage
        // and sendBarrage clear it only when the server returns 1.
        CurrentRoomHolder.getInstance().setRoomId(msg);
        sendChatByType(type, msg);
    }

    /**
     * 请求分享信息
     *
     * @param shareType
     */
    private void shareRoom(final int shareType, RoomShareResponse.RoomShare result) {
        // A share object passed in replaces the cache. With neither a cached nor a passed-in
        // object, the share info is fetched behind a delayed loading dialog.
        if (result != null) {
            shareInfo = result;
        }
        if (shareInfo == null) {
            final DelayedDialog dialog = DialogFactory.createDelayedDialog(this, "", true);
            HashMap<String, String> params = CommonUtils.getAuthParams();
            params.put("roomid", RoomManager.getInstance().getRoomId());
            HttpApiClient.postWithView(dialog, DomainConfig.getApiUrl("/live/share/get"), new RequestParams(params),
                    new ApiResponseHandler(RoomShareResponse.class) {
                        @Override
                        public void onFailure(Throwable error) {
                            dialog.dismiss();
                            onShareUnavailable();
                            CommonUtils.showToast(getString(R.string.fail_to_net));
                        }

                        @Override
                        public void onSuccess(HttpBaseResponse httpResponse) {
                            dialog.dismiss();
                            // Only result 1 with data and a share config is cached and shared.
                            // Other answers call onShareUnavailable, and network failures also
                            // toast.
                            if (httpResponse.getResult() == 1) {
                                RoomShareResponse response = (RoomShareResponse) httpResponse;
                                if ((response.getData() != null) && (response.getData().getShareCfg() != null)) {
                                    shareInfo = response.getData();
                                    shareRoomLink(shareType);
                                    return;
                                }
                            }
                            onShareUnavailable();
                        }
                    });
            return;
        }
        shareRoomLink(shareType);
    }

    /**
     * 转换为普通房间用户
     *
     * @param roomUserInfo
     * @return
     */
    private RoomUserInfo toRoomUserInfo(ChatRoomUserInfoResponse.ChatRoomUserInfo roomUserInfo) {
        // Copies only uid, avatar, nickname, score, sort, mystery, honor and member; the
        // invisibility flag is not carried over.
        RoomUserInfo userInfo = new RoomUserInfo();
        String uid = roomUserInfo.getUid();
        userInfo.setUid(uid);

        String appface = roomUserInfo.getAppface();
        String nickname = roomUserInfo.getNickname();
        int score = roomUserInfo.getScore();
        int sort = roomUserInfo.getSort();
        int mystery = roomUserInfo.getMystery();

        userInfo.setAppface(appface);
        userInfo.setNickname(nickname);
        userInfo.setScore(score);
        userInfo.setSort(sort);
        userInfo.setMystery(mystery);
        userInfo.setHonor(roomUserInfo.getHonor());
        userInfo.setMember(roomUserInfo.getMember());

        return userInfo;
    }

    @Override
    public void onLianMaiRequest(final String msgId, final String content) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                // Only roomType 1 shows the request, as a Master system row that carries msgId.
                if (roomType == 1) {
                    roomView.showSystemMessage(RoomMsgType.Master, msgId, getString(R.string.room_system_title), content);
                }
            }
        });
    }

    @Override
    public void onUserListUpdate(final List<String> admins) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                // The admin list goes only to the view here; RoomManager's admins are updated in
                // onAdminsChanged.
                roomView.setAdminList(admins);
            }
        });
    }

    @Override
    public void onPKBaoResult(final RoomPKBao pkBao) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (roomView != null) {
                    roomView.showPkBao(pkBao);
                }
            }
        });
    }

    @Override
    public void hideAll() {
        // Ends the PK locally: pkRunning is cleared, the view's chat is cleared, and roomType 2
        // also runs the onPkStopped hook. onPKScore calls this after its toast.
        pkRunning = false;
        if (roomView != null) {
            roomView.clearChat();
        }
        if (roomType == 2) {
            onPkStopped();
        }
    }

    public void sendGift(final String chatRoomId, final String targetUid, final Gift gift, final int num, final boolean isHuacha) {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("tuid", targetUid);
        params.put("chatRoomid", chatRoomId);
        params.put("giftId", "" + gift.getGiftid());
        params.put("giftNum", "" + num);
        params.put("msgId", buildMsgId());
        params.put("roomid", RoomManager.getInstance().getRoomId());

        // isHuacha adds a from parameter and is also passed on to applyGiftResult and
        // onHeatUpdated.
        if (isHuacha) {
            params.put("from", "");
        }
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/gift/sendGift"), new RequestParams(params),
                new ApiResponseHandler(ChatRoomSendGiftResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() == 1) {
                            ChatRoomSendGiftResponse giftResponse = (ChatRoomSendGiftResponse) response;
                            if (giftResponse.getData() != null) {
                                // The gift counts as a gift to the host when targetUid ends with
                                // the current room id, for example both 5001. Only such gifts pass
                                // rocketExpire to setOnlineCount.
                                boolean isGiftMaster = targetUid != null && RoomManager.getInstance().getRoomId() != null
                                        && targetUid.endsWith(RoomManager.getInstance().getRoomId());
                                applyGiftResult(isGiftMaster, giftResponse.getData(), giftResponse.getData().getGiftId(), num, isHuacha);
                                if (isGiftMaster && giftResponse.getData().getRocketExpire() > 0) {
                                    roomView.setOnlineCount(giftResponse.getData().getRocketExpire());
                                }
                                // Room scores update for every successful gift, whoever receives
                                // it.
                                roomView.onRankChanged(giftResponse.getData().getRoom_score(), giftResponse.getData().getRoom2_score());
                            }
                        } else if (response.getResult() == -5) {
                            // Error results: -5 opens the pay dialog, -55 the shared loading
                            // dialog, and -21 a two-button dialog whose negative button opens the
                            // royal event page. Any other code shows the server message, and
                            // network failures are silent.
                            JumpHelper.openPayDialog("4");
                        } else if (response.getResult() == -55) {
                            showLoading();
                        } else if (response.getResult() == -21) {
                            if (royalDialog != null && royalDialog.isShowing()) {
                                royalDialog.dismiss();
                            }
                            royalDialog = null;
                            royalDialog = new DefaultDialog(getActivity());
                            royalDialog.setCancelable(false);
                            royalDialog.setCanceledOnTouchOutside(false);
                            royalDialog.setMessage(response.getMsg());
                            royalDialog.setPositiveButton("", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    royalDialog.dismiss();
                                }
                            });
                            royalDialog.setNegativeButton("", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    royalDialog.dismiss();
                                    Intent intent = new Intent(getActivity(), H5WebViewActivity.class);
                                    intent.putExtra("hall_master_data", DomainConfig.getApiUrl("/event/royal"));
                                    intent.putExtra("title", "");
                                    startActivity(intent);
                                }
                            });
                            royalDialog.show();
                        } else {
                            CommonUtils.showToast(response.getMsg());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                    }
                });
    }

    /**
     * Adds the own chat row with the server's sender data and stores the returned coin. A
     * bindphone value of 1 adds a prompt whose positive button opens BindPhoneActivity.
     */
    public void showBarrageBubble(final String barrage, ChatRoomSendBarrageResponse.ChatRoomSendBarrageData data) {
        //刷新聊天列表
        roomView.addChatMessage(RoomMsgType.Normal, "" + UserManager.getInstance().getUserId(),
                data.getNickname(), data.getAppface(), data.getLevel(), data.getCostlevel(),
                data.getRcostlevel(),
                data.getSex(), barrage, data.getHonor(), data.getMystery(), 0, null, 0);
        RoomManager.getInstance().setCoin((long) data.getCoin());
        if (data.getBindphone() == 1) {
            final DefaultDialog dialog = new DefaultDialog(this);
            dialog.setMessage("为保护账户安全，请绑定手机号\n(绑定后，可领300花币奖励)");
            dialog.setNegativeButton("", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton("", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    Intent intent = new Intent(RoomBaseActivity.this, BindPhoneActivity.class);
                    startActivity(intent);
                }
            });
            dialog.show();
        }
    }

    /**
     * 进入房间,保存自己的用户信息
     */
    protected void enterRoom(int broadcastErr, String appface, String nickname, int score, RoomHonor honor,
                             int sort, int mystery, String member, int liveInvisible) {
        // Registers the chat-room listener before storing the own record, then syncs that record
        // against the current online list; roomView must already be set.
        LogUtil.getInstance().info("enterRoom");
        registerObservers(true);
        RoomUserInfo selfInfo = new RoomUserInfo();
        selfInfo.setUid("" + UserManager.getInstance().getUserId());
        selfInfo.setNickname(nickname);
        selfInfo.setAppface(appface);
        selfInfo.setScore(score);
        selfInfo.setSort(sort);
        selfInfo.setMystery(mystery);
        selfInfo.setHonor(honor);
        selfInfo.setMember(member);
        selfInfo.setLive_invisible(liveInvisible);
        RoomManager.getInstance().setSelfInfo(selfInfo);
        syncRoomUserInfo();
    }

    private void showUpgradeTips(SystemTipAttachment attachment) {
        //退到后台后不显示dialog
        if (stopped) {
            return;
        }
        // Type 208 is shown only when the gender is 1, and 209 only when the gender is 2 and girl
        // function data is present. The same dialog is refilled either way and shown only if
        // hidden.
        if (attachment.getTipsType() == 208) {
            if (UserManager.getInstance().getGender() != 1) {
                return;
            }
            if (tipsDialog == null) {
                tipsDialog = new UpgradeTipsDialog(getActivity());
                tipsDialog.setCancelable(true);
                tipsDialog.setCanceledOnTouchOutside(true);
            }
            tipsDialog.showBoyUpgrade(attachment.getUpgradeLevel(), attachment.getBoyTips(), attachment.getGirlTips(), attachment.getContent());
            if (!tipsDialog.isShowing()) {
                tipsDialog.show();
            }
        } else if (attachment.getTipsType() == 209) {
            if (UserManager.getInstance().getGender() != 2) {
                return;
            }
            if (attachment.getGirlFunction() == null) {
                return;
            }
            if (tipsDialog == null) {
                tipsDialog = new UpgradeTipsDialog(getActivity());
                tipsDialog.setCancelable(true);
                tipsDialog.setCanceledOnTouchOutside(true);
            }
            tipsDialog.showGirlUpgrade(attachment.getUpgradeLevel(), attachment.getGirlFunction(), attachment.getContent());
            if (!tipsDialog.isShowing()) {
                tipsDialog.show();
            }
        }
    }

    private void showNotice(String title, String rank, String content) {
        if (noticeDialog == null) {
            noticeDialog = new WeekTop1TipsDialog(getActivity());
        }
        // A visible notice is closed first, so the new data appears in a fresh show.
        if (noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
        noticeDialog.setData(title, rank, content);
        noticeDialog.show();
    }

    /**
     * Queues UI work on the handler. After onDestroy the handler is null and the runnable is
     * dropped silently.
     */
    protected void postToHandler(Runnable runnable) {
        if (handler == null) {
            return;
        }
        handler.post(runnable);
    }

    @Override
    public void setEventListener(RoomEventListener listener) {
        // Stores the view, then calls onRoomEnter, so subclass room setup runs only once a view
        // exists.
        roomView = listener;
        onRoomEnter();
    }

    /**
     * 更新麦克风和摄像头情况
     */
    @Override
    public void updateLiveState(boolean liveState, boolean muteState, boolean rotateState, String title, int uid) {
        // Opens a bottom-anchored, cancelable manage dialog for the given flags, title and uid.
        Dialog dialog = new ManageListDialog(this, RoomManager.getInstance().getChatRoomId(), liveState, muteState, rotateState, title, uid);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public void showGiftAnim(String targetRoomId, String targetUserId, Gift gift, int giftNum, boolean localGift) {
        // A null target room sends to the current chat room with the room id as receiver, which
        // sendGift then treats as a gift to the host.
        if (targetRoomId != null) {
            sendGift(targetRoomId, targetUserId, gift, giftNum, localGift);
        } else {
            sendGift(RoomManager.getInstance().getChatRoomId(), RoomManager.getInstance().getRoomId(), gift, giftNum, localGift);
        }
    }

    @Override
    public void showRoomShare(int shareType, RoomShareResponse.RoomShare shareInfo) {
        // Creates the share handler once. Its failure callback and missing share data both end in
        // onShareUnavailable.
        if (shareManager == null) {
            shareManager = new ShareHandler(this);
            shareManager.setCallback(new ShareHandler.ShareCallback() {
                @Override
                public void onShareFailed() {
                    onShareUnavailable();
                }
            });
        }
        shareRoom(shareType, shareInfo);
    }

    @Override
    public void showDialog(boolean cancelable, final String message, String positiveText, final View.OnClickListener positiveListener, String negativeText, final View.OnClickListener negativeListener) {
        // Both buttons dismiss the dialog before calling the caller's listener, so both listeners
        // must be non-null.
        final DefaultDialog dialog = new DefaultDialog(this);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setPositiveButton(positiveText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                positiveListener.onClick(view);

            }
        });
        dialog.setNegativeButton(negativeText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                negativeListener.onClick(view);

            }
        });
        dialog.show();
    }

    @Override
    public void onEnterSuccess(EnterChatRoomResultData resultData) {
        // onEnterComplete is empty, so a successful entry needs no further step here.
        onEnterComplete();
    }

    @Override
    public void onEnterFailed(Throwable e) {
        // A failed chat-room entry leaves through showGuide and is reported only when NIM is not
        // logged in.
        showGuide();
        if (NIMClient.getStatus() != StatusCode.LOGINED) {
            LoginManager.getInstance().reportNeteaseFailDaily();
        }
    }

    @Override
    public void onStatusChanged(ChatRoomStatusChangeData statusChangeData) {
        StatusCode status = statusChangeData.status;
        // Statuses not listed below leave chatLoggedIn unchanged.
        if (status == StatusCode.CONNECTING) {
            chatLoggedIn = false;
        } else if (status == StatusCode.LOGINING) {
            chatLoggedIn = false;
        } else if (status == StatusCode.LOGINED) {
            chatLoggedIn = true;
        } else if (status == StatusCode.UNLOGIN) {
            chatLoggedIn = false;
            // On UNLOGIN the entry error code for the current chat room is only logged.
            int errorCode = NIMClient.getService(ChatRoomService.class).getEnterErrorCode(RoomManager.getInstance().getChatRoomId());
            LogUtil.getInstance().debug("chat room enter error code:" + errorCode);
        } else if (status == StatusCode.NET_BROKEN) {
            chatLoggedIn = false;
            CommonUtils.showToast(getString(R.string.net_broken));
        } else if (status == StatusCode.KICKOUT) {
            chatLoggedIn = false;
        }
    }

    @Override
    public void onKickedOut(ChatRoomKickOutEvent kickOutEvent) {
        // Blacklisting shows the kick message, and an invalid chat room shows the enter dialog
        // only in roomType 1. Other reasons are ignored.
        if (kickOutEvent.getReason() == ChatRoomKickOutEvent.ChatRoomKickOutReason.BE_BLACKLISTED) {
            showKicked("您被管理员踢出了直播间");
        } else if (kickOutEvent.getReason() == ChatRoomKickOutEvent.ChatRoomKickOutReason.CHAT_ROOM_INVALID && roomType == 1) {
            //房间关闭
            showRoomEnterDialog("");
        }
    }

    @Override
    public void onClosePhoneChanged(Integer code) {
        // Forwards the code unchanged to the subclass's onPlayStateChanged.
        onPlayStateChanged(code);
    }

    @Override
    public void onChatRoomUserInfo(final ChatRoomUserInfoResponse.ChatRoomUserInfo roomUserInfo) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                // Entries without a uid and the user's own entry are ignored.
                if (roomUserInfo == null || TextUtils.isEmpty(roomUserInfo.getUid()) || roomUserInfo.getUid().equals("" + UserManager.getInstance().getUserId()))
                    return;
                //房主信息变化
                if (roomUserInfo.getUid().equals(RoomManager.getInstance().getRoomId())) {
                    // For the host, whose uid equals the room id, roomType 1 raises the count by
                    // one only if the host was not already listed. roomType 2 locks the room and
                    // clears gifts instead.
                    switch (roomType) {
                        case 1:
                            RoomUserInfo userInfo = roomView.findUser(roomUserInfo.getUid());
                            {
                                if (userInfo != null) {
                                    roomView.updateUser(userInfo, true);
                                    onlineCount--;
                                }
                            }

                            onlineCount++;
                            roomView.onUserCountChanged(onlineCount);
                            break;
                        case 2:
                            roomView.setRoomLocked(true);
                            roomView.clearGifts();
                            break;
                        default:
                            break;
                    }
                    // The host's honor tip uses the incoming data converted to a RoomUserInfo.
                    RoomUserInfo userInfo = toRoomUserInfo(roomUserInfo);
                    roomView.showHonorTip(userInfo.getAppface(), userInfo.getNickname(), userInfo.getHonor());
                } else {
                    if (roomUserInfo.getUid().equals("" + UserManager.getInstance().getUserId())) {
                        if (RoomManager.getInstance().isAdmin("" + UserManager.getInstance().getUserId())) {
                            if (RoomManager.getInstance().getRole() != 1) {
                                RoomManager.getInstance().setRole(1);
                                roomView.setRoomLocked(true);
                            }
                        } else {
                            RoomManager.getInstance().setRole(0);
                            roomView.setRoomLocked(false);
                        }
                        RoomUserInfo userInfo = roomView.findUser(roomUserInfo.getUid());
                        if (userInfo != null) {
                            roomView.updateUser(userInfo, false);
                            onlineCount--;
                        }
                        roomView.setUserMuted(toRoomUserInfo(roomUserInfo), true);
                        onlineCount++;
                        roomView.onUserCountChanged(onlineCount);
                    } else {
                        // A listed user goes to updateUser and then to setUserMuted, leaving the
                        // count unchanged (20 stays 20), while an unlisted user moves it to 21.
                        RoomUserInfo userInfo = roomView.findUser(roomUserInfo.getUid());
                        if (userInfo != null) {
                            roomView.updateUser(userInfo, false);
                            onlineCount--;
                        }
                        roomView.setUserMuted(toRoomUserInfo(roomUserInfo), true);
                        onlineCount++;
                        roomView.onUserCountChanged(onlineCount);
                    }
                }
                //用户进入房间动画
                int rank;
                String tips;
                int bgType;
                // Without effect rank data the animation gets null tips here, unlike the empty
                // tips in applyRoomInfo.
                if (roomUserInfo.getEffectRank() != null) {
                    rank = roomUserInfo.getEffectRank().getRank();
                    tips = roomUserInfo.getEffectRank().getTips();
                    bgType = roomUserInfo.getEffectRank().getBgType();
                } else {
                    tips = null;
                    rank = 0;
                    bgType = 0;
                }
                roomView.showEnterRoom(roomUserInfo.getUid(), roomUserInfo.getSex(), roomUserInfo.getLevel(),
                        roomUserInfo.getNickname(), roomUserInfo.getLevelBgColor(), rank, tips, bgType,
                        roomUserInfo.getHonor(), roomUserInfo.getCar(), roomUserInfo.getCar_svg(),
                        roomUserInfo.getEffect(), roomUserInfo.getRoyal_msg(),
                        roomUserInfo.getFrom_msg());

                // The royal count goes to onMicStateChanged with false, after the entry animation.
                roomView.onMicStateChanged(roomUserInfo.getRoyal_num(), false);
            }
        });
    }

    @Override
    public void onChatMessage(final String fromAccount, final String content, final String appface, final int type, final String nickname, final int sex, final int level, final RoomHonor honor, final int costLevel, final int rcostLevel, final int mystery, final int superDan, final String member, final int superDan2) {
        LogUtil.getInstance().info("onReceiveTextMessage-->content:" + content + ", type:" + type + ",message.getFromAccount():" + fromAccount);
        postToHandler(new Runnable() {
            @Override
            public void run() {
                // Rows without a nickname are dropped. Type 0 becomes a plain chat row with the
                // super fields zeroed; any other type becomes a Danmu row with both super values
                // and member.
                if (TextUtils.isEmpty(nickname)) {
                    return;
                }
                if (type == 0) {
                    roomView.addChatMessage(RoomMsgType.Normal, fromAccount, nickname, appface, level, costLevel, rcostLevel, sex, content, honor, mystery, 0, null, 0);
                } else {
                    roomView.addChatMessage(RoomMsgType.Danmu, fromAccount, nickname, appface, level, costLevel, rcostLevel, sex, content, honor, mystery, superDan, member, superDan2);
                }
            }

        });
    }

    /**
     * 显示送礼跑马灯
     *
     * @param roomId       目标房间id
     * @param giftId       礼物id
     * @param richMessages 跑马灯消息
     */
    @Override
    public void showRichMessages(String roomId, String giftId, List<RichMessage> richMessages) {
        final MarqueeMessage marqueeMessage = new MarqueeMessage();
        marqueeMessage.setRichText(richMessages);
        marqueeMessage.setRoomid(roomId);
        // giftId must be empty, which gives 0, or a decimal number, because Integer.valueOf throws
        // on anything else.
        marqueeMessage.setGiftId(TextUtils.isEmpty(giftId) ? 0 : Integer.valueOf(giftId));
        // The room id stored on the message is what a tap on the gift marquee reads back in
        // onCreate.
        giftMarquee.addMessage(marqueeMessage);
    }

    /**
     * Works like showRichMessages but on the system marquee, with a background resource and no
     * gift id.
     */
    public void showBgMarquee(int resId, String roomId, List<RichMessage> richMessages) {
        final MarqueeMessage marqueeMessage = new MarqueeMessage();
        marqueeMessage.setBgResId(resId);
        marqueeMessage.setRichText(richMessages);
        marqueeMessage.setRoomid(roomId);
        systemMarquee.addMessage(marqueeMessage);
    }

    @Override
    public void onRichTextMessage(final int marqueeType, final int noticeType, final String noticeContent, final String roomId, final List<RichMessage> richTexts, final String icon, final String giftId, final String fromUid) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                // Null rich text is dropped. Only roomType 1 attaches the room id to marquees, so
                // in other rooms a tap has no room to switch to.
                if (richTexts == null) {
                    return;
                }
                if (marqueeType == 1) {
                    String targetRoomId = null;
                    if (roomType == 1) {
                        targetRoomId = roomId;
                    }
                    // Type 1 skips the user's own sends.
                    if (fromUid != null && fromUid.equals("" + UserManager.getInstance().getUserId())) {
                        return;
                    }
                    showRichMessages(targetRoomId, giftId, richTexts);
                } else if (marqueeType == 2) {
                    roomView.showGiftWinAnim(2, richTexts, icon, giftId, fromUid);
                } else if (marqueeType == 3) {
                    // Type 3 is skipped for the user's own sends while the view reports a running
                    // PK.
                    if (roomView.isPkRunning() && fromUid != null && fromUid.equals("" + UserManager.getInstance().getUserId())) {
                        return;
                    }
                    String targetRoomId = roomType == 1 ? roomId : null;
                    showBgMarquee(R.drawable.room_marquee_zi_bg, targetRoomId, richTexts);
                } else if (marqueeType == 4) {
                    String targetRoomId = roomType == 1 ? roomId : null;
                    showBgMarquee(R.drawable.room_marquee_fen_bg, targetRoomId, richTexts);
                } else if (marqueeType == 5) {
                    // Type 5 changes the notice unless the user sent it; unknown types are
                    // ignored.
                    if (UserManager.getInstance().isSelf(fromUid)) {
                        return;
                    }
                    roomView.onNoticeChanged(noticeType, noticeContent);
                }
            }
        });
    }

    /**
     * The follow count and the user list are updated at once on the calling thread; only the gift
     * display and the rocket and rank updates are posted.
     */
    @Override
    public void onSendGift(String uid, final ChatRoomSendGiftResponse.ChatRoomSendGiftData giftData) {
        roomView.setFollowCount(giftData.getHistoryBeanNum());
        if (giftData.getLive_invisible() != 1) {
            RoomUserInfo userInfo = roomView.findUser(uid);
            // A listed sender goes to updateUser before its fields change and to setUserMuted
            // after. An unlisted sender is built from the gift data.
            if (userInfo != null) {
                roomView.updateUser(userInfo, false);
                userInfo.setScore(giftData.getScore());
                userInfo.setSort(giftData.getSort());
                userInfo.setHonor(giftData.getHonor());
                userInfo.setMystery(giftData.getMystery());
                roomView.setUserMuted(userInfo, true);
            } else {
                RoomUserInfo newUserInfo = new RoomUserInfo();
                newUserInfo.setNickname(giftData.getNickname());
                newUserInfo.setUid(giftData.getUid());
                newUserInfo.setScore(giftData.getScore());
                newUserInfo.setSort(giftData.getSort());
                newUserInfo.setAppface(giftData.getAppface());
                newUserInfo.setMystery(giftData.getMystery());
                newUserInfo.setHonor(giftData.getHonor());
                roomView.setUserMuted(newUserInfo, true);
            }
        }
        postToHandler(new Runnable() {
            @Override
            public void run() {
                roomView.showSendGift(RoomMsgType.Gift, giftData);
                if (giftData.getRocketExpire() > 0) {
                    roomView.setOnlineCount(giftData.getRocketExpire());
                }
                roomView.onRankChanged(giftData.getRoom_score(), giftData.getRoom2_score());
            }
        });
    }

    @Override
    public void onGiftMessage(String fromAccount, String uid, String nickname, String appface, final int giftId,
                              final int giftNum, int repeatNum, int historyBeanNum, int multiple, int winCoin,
                              String giftName, int sex, int level, int show, int score, RoomBox box, RoomHonor honor,
                              int costLevel, int rcostLevel, int rocketExpire, int isMystery, int sort, int supergift,
                              String svgaurl, int effect, final int roomScore, final int room2Score, final int giftTime) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                // Of the many fields, only the gift timer, when giftTime is positive, and the two
                // room scores reach the view.
                if (roomView != null) {
                    if (giftTime > 0) {
                        roomView.showGiftTime(giftId, giftNum, giftTime);
                    }
                    roomView.onRankChanged(roomScore, room2Score);
                }
            }
        });
    }

    @Override
    public void onUserProfile(final String uid, final String nickname, final int sex, final int level, final RoomHonor honor, final int costLevel, final int rcostLevel, final int mystery) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                // Shown as a Follow row with an empty avatar and no text.
                roomView.addChatMessage(RoomMsgType.Follow, uid, nickname, "", level, costLevel, rcostLevel, sex, "", honor, mystery, 0, null, 0);
            }
        });
    }

    @Override
    public void onUserLike(final String uid, final String nickname, final int realLike, final int sex, final int level, final RoomHonor honor, final int costLevel, final int rcostLevel, final int mystery) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                // Only realLike 1 adds a thumbs-up row, but the honor refresh runs for every like.
                if (realLike == 1) {
                    roomView.addChatMessage(RoomMsgType.Thumbsup, uid, nickname, "", level, costLevel, rcostLevel, sex, "", honor, mystery, 0, null, 0);//点赞
                }
                roomView.refreshHonor();
            }
        });
    }

    @Override
    public void onRoomOnlineInfo(final RoomOnlineListResponse.RoomOnlineInfo onlineInfo) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                // Ignored when the info or its tops list is null.
                if (onlineInfo == null || onlineInfo.getTops() == null) {
                    return;
                }
                onlineCount = onlineInfo.getOnline();
                roomView.onUserCountChanged(onlineCount);
                // Outside roomType 2, a list entry for the own uid with a lower score than the
                // local record is swapped for it, for example listed 100 against local 150. The
                // local record is appended at the end of tops.
                if (roomType != 2) {
                    RoomUserInfo selfInfo = RoomManager.getInstance().getSelfInfo();
                    if (selfInfo != null) {
                        //列表中自己的分数比本地低时替换为本地信息
                        RoomUserInfo listInfo = null;
                        for (RoomUserInfo top : onlineInfo.getTops()) {
                            if (top.getUid().equals(selfInfo.getUid())) {
                                listInfo = top;
                                break;
                            }
                        }
                        if (listInfo != null && selfInfo.getScore() > listInfo.getScore()) {
                            onlineInfo.getTops().remove(listInfo);
                            onlineInfo.getTops().add(selfInfo);
                        }
                    }
                }
                // Passes false as the second argument, unlike the first load in requestOnlineList.
                roomView.updateUserList(onlineInfo.getTops(), false, onlineInfo.getRoyal());
            }
        });
    }

    @Override
    public void onAdminsChanged(final List<String> admins) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                // Admins are stored for every room type, but role and lock change only in roomType
                // 1, and a toast shows only when the role actually flips.
                RoomManager.getInstance().setAdmins(admins);
                if (roomType == 1) {
                    if (RoomManager.getInstance().isAdmin("" + UserManager.getInstance().getUserId())) {
                        if (RoomManager.getInstance().getRole() != 1) {
                            RoomManager.getInstance().setRole(1);
                            roomView.setRoomLocked(true);
                            CommonUtils.showToast("你已被设为管理员");
                        }
                    } else {
                        if (RoomManager.getInstance().getRole() == 1) {
                            CommonUtils.showToast("你已被解除管理员");
                        }
                        RoomManager.getInstance().setRole(0);
                        roomView.setRoomLocked(false);
                    }
                }
            }
        });
    }

    @Override
    public void onUserNotify(final String uid, final String nickname) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                // Shown as a Share row carrying only the uid and nickname.
                roomView.addChatMessage(RoomMsgType.Share, uid, nickname, null, 0, 0, 0, 0, null, null, 0, 0, null, 0);
            }
        });
    }

    @Override
    public void onLevelUpTips(final RoomLevelUpTips levelUpTips) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                roomView.showLevelUpTips(levelUpTips);
            }
        });
    }

    @Override
    public void onWeekStar(final WeekStar weekStar) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                roomView.showWeekStarInfo(weekStar);
            }
        });
    }

    @Override
    public void onRoomEvent(final Event event) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                // These forwarders call the view without a null check, unlike the ones that test
                // roomView first.
                roomView.showEvent(event);
            }
        });
    }

    @Override
    public void onLianMaiList(final LianMaiListResponse.LianMaiListData listData) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                roomView.showLianMaiList(listData);
            }
        });
    }

    @Override
    public void onRedBagMessage(final RedBagMsg redBagMsg) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (roomView != null) {
                    roomView.showRedBag(redBagMsg);
                }
            }
        });
    }

    @Override
    public void onWheelSurfBao(final ChatRoomUserInfoResponse.WheelSurfBao wheelSurfBao) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (roomView != null) {
                    roomView.showWheelSurf(wheelSurfBao);
                }
            }
        });
    }

    @Override
    public void onPKStart(final RoomPKStartResponse.RoomPKStartData pkStartData) {
        // pkRunning is set before the task is queued; PkStartTask checks the data later on the
        // handler's thread.
        pkRunning = true;
        postToHandler(new PkStartTask(this, pkStartData));
    }

    @Override
    public void onPKScore(final String message) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                // The score text is toasted and the PK is ended locally through hideAll.
                CommonUtils.showToast(message);
                hideAll();
            }
        });
    }

    @Override
    public void onPKResult(final RoomPKResult pkResult) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (roomView != null) {
                    roomView.showPkResult(pkResult);
                }
            }
        });
    }

    @Override
    public void onPKInfo(final RoomPKInfo pkInfo) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (roomView != null) {
                    roomView.showPkInfo(pkInfo);
                }
            }
        });
    }

    @Override
    public void onPKBaoSecond(final RoomPKBao pkBao) {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                if (roomView != null) {
                    roomView.closePkBao(pkBao);
                }
            }
        });
    }

    /**
     * Stores the coin returned by the barrage request and adds the own Danmu row, including the
     * super and member fields that showBarrageBubble leaves zero.
     */
    public void addDanmu(String content, ChatRoomSendBarrageResponse.ChatRoomSendBarrageData data) {
        RoomManager.getInstance().setCoin((long) data.getCoin());
        roomView.addChatMessage(RoomMsgType.Danmu, "" + UserManager.getInstance().getUserId(),
                data.getNickname(), data.getAppface(), data.getLevel(),
                data.getCostlevel(),
                data.getRcostlevel(),
                data.getSex(), content, data.getHonor(), data.getMystery(), data.getSuper_dan(), data.getMember(), data.getSuper_dan2());
    }

    /**
     * 送礼结果处理
     *
     * @param isGiftMaster 礼物是否送给当前房主
     * @param data
     * @param giftId
     * @param num
     * @param isHuacha
     */
    public void applyGiftResult(boolean isGiftMaster, ChatRoomSendGiftResponse.ChatRoomSendGiftData data, int giftId, int num, boolean isHuacha) {
        // Heat is updated for every successful gift, whoever receives it.
        if (roomView != null) {
            roomView.onHeatUpdated(data.getCoin(), data.getGold(), data.get_num(), data.getId(), isHuacha);
        }

        // Gifts not for the host only show the gift timer when giftTime is positive, then stop
        // here.
        if (!isGiftMaster) {

            //连送倒计时显示
            if (data.getGiftTime() > 0) {
                if (roomView != null) {
                    roomView.showGiftTime(giftId, num, data.getGiftTime());
                }
            }
            return;
        }
        //自己的虚拟币变化
        RoomManager.getInstance().setCoin(data.getCoin());
        RoomManager.getInstance().setGold(data.getGold());

        if (RoomManager.getInstance().getSelfInfo() != null) {
            RoomManager.getInstance().getSelfInfo().setScore(data.getScore());
            RoomManager.getInstance().getSelfInfo().setSort(data.getSort());
        }

        roomView.setFollowCount(data.getHistoryBeanNum());

        // The flower count shows only when winCoin is positive.
        if (data.getWinCoin() > 0) {
            roomView.showFlowerCount(data.getGiftName(), num, data.getWinCoin());
        }

        roomView.showSendGift(RoomMsgType.Gift, data);

        // A visible sender refreshes their own list entry as in onSendGift, using the local
        // nickname when no entry exists.
        if (data.getLive_invisible() != 1) {
            //更新用户列表信息
            RoomUserInfo roomUserInfo = roomView.findUser("" + UserManager.getInstance().getUserId());
            if (roomUserInfo != null) {
                roomView.updateUser(roomUserInfo, false);
                roomUserInfo.setScore(data.getScore());
                roomUserInfo.setSort(data.getSort());
                roomUserInfo.setHonor(data.getHonor());
                roomUserInfo.setMystery(data.getMystery());
                roomUserInfo.setAppface(data.getAppface());
                roomView.setUserMuted(roomUserInfo, true);
            } else {
                roomUserInfo = new RoomUserInfo();
                roomUserInfo.setNickname(UserManager.getInstance().getNickName());
                roomUserInfo.setUid("" + UserManager.getInstance().getUserId());
                roomUserInfo.setScore(data.getScore());
                roomUserInfo.setSort(data.getSort());
                roomUserInfo.setMystery(data.getMystery());
                roomUserInfo.setAppface(data.getAppface());
                roomUserInfo.setHonor(data.getHonor());
                roomView.setUserMuted(roomUserInfo, true);
            }
        }

        //横向跑马灯
        if (data.getRichText() != null && data.getRichText().size() > 0) {
            // The marquee uses the current room id, so tapping it triggers no room switch.
            showRichMessages(RoomManager.getInstance().getRoomId(), "" + giftId, data.getRichText());
        }
    }

    public void applyLikeResult(ChatRoomSendLikeResponse.ChatRoomSendLikeData data) {
        // realLike 1 adds the own thumbs-up row. A value of 0 clears liked, so the next resetState
        // sends the chat-room message instead of the HTTP like; other values change nothing.
        if (data.getRealLike() == 1) {
            roomView.addChatMessage(RoomMsgType.Thumbsup,
                    "" + UserManager.getInstance().getUserId(),
                    data.getNickname(), data.getAppface(), data.getLevel(), data.getCostlevel(),
                    data.getRcostlevel(),
                    data.getSex(), "", data.getHonor(), data.getMystery(), 0, null, 0);
        } else if (data.getRealLike() == 0) {
            liked = false;
        }

    }

    private void onEnterComplete() {
    }

    /**
     * Called by showGuide.
     */
    protected abstract void handleBackExit();

    protected abstract int getLayoutId();

    /**
     * Only feeds requestUserInfo's type parameter; branching elsewhere uses the roomType field.
     */
    protected int getRoomType() {
        return 0;
    }

    protected abstract void initViews();

    /**
     * Called from setEventListener right after roomView is set.
     */
    protected abstract void onRoomEnter();

    /**
     * Called by hideAll in roomType 2.
     */
    protected void onPkStopped() {
    }

    /**
     * Called when share data is missing, the share request fails or ShareHandler reports a
     * failure.
     */
    protected void onShareUnavailable() {
    }

    protected abstract void handleIntent(Intent intent);

    @Override
    public void onMemberBlackAdd(ChatRoomMember member) {

    }

    @Override
    public void setInteractionEnabled(boolean enabled) {

    }

    @Override
    public void setViewVisible(boolean visible, View view) {

    }

    /**
     * Called from the lianmai confirm dialog with the accept choice and the apply id.
     */
    protected void handleRoomFlag(boolean accept, String applyId) {

    }

    @Override
    public void onMemberBlackRemove(ChatRoomMember member) {

    }

    /**
     * Receives the code from onClosePhoneChanged.
     */
    protected abstract void onPlayStateChanged(Integer code);

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onManagerAdd(ChatRoomMember member) {

    }

    @Override
    public void onLianMaiReply(String s, String s1) {

    }

    @Override
    public void onRefreshRequest() {

    }

    @Override
    public void onManagerRemove(ChatRoomMember member) {

    }

    /**
     * Called after the PK start countdown in roomType 2, with the opponent's uid and room token.
     */
    protected void onPkStartAccepted(String targetUid, String roomToken) {

    }

    @Override
    public void onRoomClosed(String content) {

    }

    @Override
    public void setTitle(String roomId) {

    }

    /**
     * Receives a specific text for a missing chat room, null for an offline host, and a generic
     * value for other failures.
     */
    protected abstract void showRoomEnterDialog(String message);

    @Override
    public boolean isPlaying() {
        return false;
    }

    /**
     * Called for tip type 225 in roomType 1 with the room token.
     */
    protected void onLianmaiAccepted(String roomToken) {

    }

    @Override
    public void refreshLayout() {

    }

    /**
     * The room's video turned landscape: the anchor is in a PK, whose panel now shows.
     */
    @Override
    public void onLandscapeVideo() {
        // Sets the pk-mode flag in RoomManager before asking the view to refresh its rank display.
        RoomManager.getInstance().setPkMode(true);
        if (roomView != null) {
            roomView.refreshRank();
        }
    }

    /**
     * Called for kick code 13003 and for blacklisting.
     */
    protected abstract void showKicked(String message);

    /**
     * Called after tip type 226 in roomType 1.
     */
    public void onRoomStateChanged() {

    }

    /**
     * Receives onTipMessage text, and null from showTip's confirm button.
     */
    protected void showRoomNotice(String content) {

    }

    @Override
    public boolean isMuted() {
        return false;
    }

    @Override
    public void dismissAll() {

    }

    @Override
    public boolean isLiveStarted() {
        // Default for subclasses: a live session never counts as started here.
        return false;
    }

    @Override
    public void switchCamera() {

    }

    @Override
    public void hideFlash() {

    }
}
