/*
 * Runs the full-screen voice or video call screen on top of the shared AgoraAVChatManager
 * singleton, which holds the call type, source, state, peer id and engine. onCreate builds a call
 * listener, requests permissions for the call type, inflates the layout into an AvchatCallView,
 * sets up the call according to how the screen was opened, and subscribes to incoming NIM
 * messages. Manager callbacks and NIM messages are moved onto the UI thread and turned into view
 * updates. Gift sending flows from the gift dialog through an optional confirmation dialog to an
 * HTTP request whose response refreshes coins and backpack counts.
 */
package com.zenroro.club.sv.agora.avchat.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.agora.avchat.beauty.CustomizedCameraRenderer;
import com.zenroro.club.sv.agora.avchat.manager.AgoraAVChatManager;
import com.zenroro.club.sv.agora.avchat.manager.AvChatLauncher;
import com.zenroro.club.sv.agora.avchat.manager.CallEvent;
import com.zenroro.club.sv.agora.avchat.manager.CallState;
import com.zenroro.club.sv.agora.avchat.manager.ChatMode;
import com.zenroro.club.sv.agora.avchat.manager.EmptyCallListener;
import com.zenroro.club.sv.agora.avchat.manager.MediaType;
import com.zenroro.club.sv.agora.avchat.view.AvchatCallView;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.beauty.view.BeautyPopupWindow;
import com.zenroro.club.sv.bean.http.CoinResponse;
import com.zenroro.club.sv.chat.attachment.GiftAttachment;
import com.zenroro.club.sv.chat.attachment.SystemTipAttachment;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.live.activity.H5WebViewActivity;
import com.zenroro.club.sv.room.view.gift.GiftTipsDialog;
import com.zenroro.club.sv.room.view.gift.GiftTipsState;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.m.msg.MessageType;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.bean.IMSendGiftNewResponse;
import com.netease.nim.uikit.popuwindow.GiftDialog;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.SettingDialog;

import java.util.List;
import java.util.Map;

/**
 * Acts as the gift dialog's click listener: showGiftDialog registers this activity on the dialog,
 * so sendGift and sendAVChatVideo are called from that dialog.
 */
public class AgoraAVChatActivity extends BaseActivity implements GiftDialog.GiftItemClickListener {

    /**
     * Created in onCreate from the inflated root; every UI change from the manager, the observer
     * and setupCallState goes through it, so it must exist before setupCallState runs.
     */
    private AvchatCallView chatView;
    /**
     * Created lazily on the first successful wallet fetch and then reused, so backpack counts and
     * coins update the same instance.
     */
    private GiftDialog giftDialog;
    /**
     * Built once by initCallListener and handed to the manager with setUiListener, which is how
     * the manager drives this screen.
     */
    private EmptyCallListener callListener;
    /**
     * Rebuilt for each upgrade-required gift response; any copy still showing is dismissed first
     * so at most one is visible.
     */
    private DefaultDialog upgradeDialog;
    /**
     * Created on the first setBeautyListener callback; the listener given then stays attached,
     * because later calls skip setListener.
     */
    private BeautyPopupWindow beautyDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setupCallState, which passes callListener to the manager; reversing the
        // order would register a null listener.
        initCallListener();

        // Any call type other than the video code is handled as a voice call and only asks for the
        // microphone.
        if(AgoraAVChatManager.getInstance().getCallType() == MediaType.VIDEO.getCode()){
            //如果视频聊天，则声音和视频权限都需要授权
            AndPermissionCheck check = new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                @Override
                public void onSucceed(int requestCode, List<String> grantPermissions) {
                }

                @Override
                public void onFailed(int requestCode, List<String> deniedPermissions) {
                    // If the default settings dialog can't be built or shown, the exception path
                    // still ends the call, so a denied permission always leads to hangUp(true)
                    // either directly or through the dialog's negative button.
                    try {
                        SettingDialog helper = AndPermission.defaultSettingDialog(AgoraAVChatActivity.this);
                        helper.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AgoraAVChatManager.getInstance().hangUp(true);
                            }
                        });
                        helper.show();
                    } catch (Exception e) {
                        CommonUtils.showToast("请手动开启权限");
                        AgoraAVChatManager.getInstance().hangUp(true);
                    }

                }
            });
            // The request codes 100 and 200 are not read by either listener; the call setup below
            // doesn't wait for the result, since onSucceed does nothing.
            check.checkPermission(this, 100, "android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        }else{
            //如果语音聊天，则权限只需要麦克风权限
            AndPermissionCheck check = new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                @Override
                public void onSucceed(int requestCode, List<String> grantPermissions) {
                }

                @Override
                public void onFailed(int requestCode, List<String> deniedPermissions) {
                    try {
                        SettingDialog helper = AndPermission.defaultSettingDialog(AgoraAVChatActivity.this);
                        helper.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AgoraAVChatManager.getInstance().hangUp(true);
                            }
                        });
                        helper.show();
                    } catch (Exception e) {
                        CommonUtils.showToast("请手动开启权限");
                        AgoraAVChatManager.getInstance().hangUp(true);
                    }
                }
            });
            check.checkPermission(this, 200, "android.permission.RECORD_AUDIO");
        }

        // Inflated with no parent and set as the content view before AvchatCallView looks up its
        // children in it.
        View root = LayoutInflater.from(this).inflate(R.layout.activity_agora_avchat_layout, null);
        setContentView(root);
        //保持屏幕长亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        chatView = new AvchatCallView(root);
        setupCallState();
        // Registered with true here and unregistered with false in onDestroy; both calls must pass
        // the same observer instance.
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, true);
    }

    /**
     * Chooses setup by the manager's call source; a source matching none of the cases leaves the
     * screen without a call state.
     */
    private void setupCallState() {
        switch (AgoraAVChatManager.getInstance().getCallSource()) {
            // outgoing call
            case 1:
                // The UI listener is registered before joinChannel so any callback caused by
                // joining already reaches this screen.
                AgoraAVChatManager.getInstance().initEngine();
                AgoraAVChatManager.getInstance().setUiListener(callListener);
                AgoraAVChatManager.getInstance().joinChannel();
                if (AgoraAVChatManager.getInstance().isAudioCallType()) {
                    AgoraAVChatManager.getInstance().setCallState(CallState.OUTGOING_AUDIO_CALLING);
                    chatView.onCallStateChange(CallState.OUTGOING_AUDIO_CALLING);
                    // The OUT_TO event is sent only when the mode parsed from the call id is not
                    // Mission; the state and view update happen either way.
                    if (AvChatLauncher.parseMode(AgoraAVChatManager.getInstance().getCallId()) != ChatMode.Mission) {
                        AgoraAVChatManager.getInstance().onCallEvent(CallEvent.OUT_TO);
                    }
                } else{
                    AgoraAVChatManager.getInstance().setCallState(CallState.OUTGOING_VIDEO_CALLING);
                    chatView.onCallStateChange(CallState.OUTGOING_VIDEO_CALLING);
                    if (AvChatLauncher.parseMode(AgoraAVChatManager.getInstance().getCallId()) != ChatMode.Mission) {
                        AgoraAVChatManager.getInstance().onCallEvent(CallEvent.OUT_TO);
                    }
                }


                break;
            // incoming call
            case 0:
                // Unlike the outgoing case, no channel is joined here; the engine is prepared and
                // the ringing state is shown.
                AgoraAVChatManager.getInstance().initEngine();
                AgoraAVChatManager.getInstance().setUiListener(callListener);
                if (AgoraAVChatManager.getInstance().isAudioCallType()) {
                    AgoraAVChatManager.getInstance().setCallState(CallState.INCOMING_AUDIO_CALLING);
                    chatView.onCallStateChange(CallState.INCOMING_AUDIO_CALLING);
                    if (AvChatLauncher.parseMode(AgoraAVChatManager.getInstance().getCallId()) != ChatMode.Mission) {
                        AgoraAVChatManager.getInstance().onCallEvent(CallEvent.RING);
                    }

                } else {
                    AgoraAVChatManager.getInstance().setCallState(CallState.INCOMING_VIDEO_CALLING);
                    chatView.onCallStateChange(CallState.INCOMING_VIDEO_CALLING);
                    // As for outgoing calls, the RING event is skipped for Mission mode calls.
                    if (AvChatLauncher.parseMode(AgoraAVChatManager.getInstance().getCallId()) != ChatMode.Mission) {
                        AgoraAVChatManager.getInstance().onCallEvent(CallEvent.RING);
                    }

                }

                break;
            // returning to a call that is already running
            case 3:
                // With no active call to return to, the screen closes at once and no listener is
                // registered.
                if (!AgoraAVChatManager.getInstance().isCallActive()){
                    finish();
                    return;
                }
                // Reuses the running engine without initEngine and just re-attaches this screen's
                // listener and current state.
                AgoraAVChatManager.getInstance().setUiListener(callListener);
                chatView.onCallStateChange(AgoraAVChatManager.getInstance().getCallState());
                if (AgoraAVChatManager.getInstance().isVideoCallType()) {
                    chatView.setLocalRenderer(AgoraAVChatManager.getInstance().getCameraRenderer());
                    // The peer id must be a numeric string, since Integer.valueOf throws
                    // NumberFormatException otherwise.
                    chatView.showRemoteVideo(Integer.valueOf(AgoraAVChatManager.getInstance().getPeerId()));
                }
                break;
        }
    }


    private void initCallListener() {
        // Most callbacks wrap their work in runOnUiThread so view changes run on the main thread
        // whichever thread the manager calls from; onCallStarted and onCallTimeout act directly
        // instead.
        callListener = new EmptyCallListener() {
            @Override
            public void onCallStateChanged(final CallState state) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every state change also shows a content warning toast; users with gender
                        // 1 get the longer text with an added fraud caution.
                        if (UserManager.getInstance().getGender() == 1) {
                            CommonUtils.showToast("聊天过程中禁止低俗/涉黄,注意防范欺骗/诈骗行为!");
                        } else {
                            CommonUtils.showToast("聊天过程中禁止低俗/涉黄!");
                        }
                        chatView.onCallStateChange(state);
                    }
                });
            }

            @Override
            public void onCallTimeChanged(final long time) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chatView.onTimeUpdate(time);
                    }
                });
            }

            @Override
            public void onCallEstablished() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On establishment the large cover is hidden so the call content shows.
                        chatView.hideLargeCover();
                    }
                });
            }

            @Override
            public void onCallRejected() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A rejection report only captures a snapshot of the view; it doesn't
                        // close the screen.
                        chatView.captureSnapshot();
                    }
                });
            }

            @Override
            public void onCallCanceled() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A cancel report opens the gift dialog, which first fetches the wallet
                        // over HTTP.
                        showGiftDialog();
                    }
                });
            }

            @Override
            public void onCallStarted() {
                // Releases the view and closes the screen; onDestroy will call release again
                // inside its try block.
                chatView.release();
                finish();
            }

            @Override
            public void onCallTimeout() {
                // A timeout closes the screen without releasing the view here; onDestroy does
                // that.
                finish();
            }

            @Override
            public void setLocalAudioMuted(boolean mute) {

            }

            @Override
            public void onRemoteStateChanged(final int uid, final boolean state) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Passes the remote uid and its camera state so the view can show or hide
                        // that peer's video.
                        chatView.setRemoteCameraClosed(uid, state);
                    }
                });

            }

            @Override
            public void setCameraRenderer(final CustomizedCameraRenderer renderer) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chatView.setLocalRenderer(renderer);
                    }
                });
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {

            }

            @Override
            public void onVideoLayoutChanged(final int uid, int width, int height, int elapsed) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each layout change re-runs showRemoteVideo for the reported uid; width,
                        // height and elapsed are not used.
                        chatView.showRemoteVideo(uid);
                    }
                });
            }


            @Override
            public void setBeautyListener(final BeautyPopupWindow.OnBeautyChangeListener listener) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The popup is created once; later calls only show it again, anchored at
                        // the bottom over the beauty button's window.
                        if(beautyDialog == null) {
                            beautyDialog = new BeautyPopupWindow(AgoraAVChatActivity.this);
                            beautyDialog.setListener(listener);
                        }
                        beautyDialog.showAtLocation((View) findViewById(R.id.agora_chat_video_beauty), Gravity.BOTTOM, 0, 0);

                    }
                });
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Exceptions from release are swallowed so super.onDestroy and the observer removal below
        // still run.
        try {
            chatView.release();
        } catch (Exception e) {

        }
        super.onDestroy();
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(messageObserver, false);
    }

    @Override
    public void onBackPressed() {
        // back is ignored while the call screen is shown
    }

    @Override
    public void sendAVChatVideo() {
        CommonUtils.showToast("当前正在通话中，不可使用");
    }

    @Override
    public void sendGift(final String giftId, final int giftNum, final int price, String userId, final boolean isBackpack) {
        GiftTipsState.TipDecision decision = GiftTipsState.evaluateGiftTips(this, true, price * giftNum);
        if (decision.getBigNumber()) {
            GiftTipsDialog dialog = new GiftTipsDialog(this, decision.getTipRequired(), userId, giftNum,
                    isChecked -> {
                        if (isChecked) {
                            GiftTipsState.setGiftTipShown(NimSessionHelper.getAppContext(), true);
                        }
                        sendGiftRequest(giftId, giftNum, isBackpack);
                    });
            dialog.show();
        } else {
            sendGiftRequest(giftId, giftNum, isBackpack);
        }
    }

    private void sendGiftRequest(final String giftId, final int giftNum, final boolean isBackpack) {

        // The recipient is always the manager's peer id, not the userId passed to sendGift.
        Map<String, String> params = CommonUtils.getAuthParams();
        params.put("touid", AgoraAVChatManager.getInstance().getPeerId());
        params.put("giftId", giftId);
        params.put("giftNum", giftNum + "");
        if (isBackpack) {
            // Backpack gifts are marked with from=bag; other gifts send no from parameter.
            params.put("from", "bag");
        }
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/social/gift/send"), new RequestParams(params), new ApiResponseHandler(IMSendGiftNewResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse baseResponse) {
                // A result of 1 is handled as success; its data may be null, in which case nothing
                // is updated.
                if (baseResponse.getResult() == 1) {
                    IMSendGiftNewResponse sendMessageResponse = (IMSendGiftNewResponse) baseResponse;
                    if (sendMessageResponse.getData() != null) {
                        // Only a coin value of 0 or more is applied, so a -1 in the response
                        // leaves the balance untouched.
                        if (sendMessageResponse.getData().get_mycoin() > -1) {
                            AgoraAVChatActivity.this.refreshCoin(sendMessageResponse.getData().get_mycoin());
                        }
                        // The backpack entry named by the response id is set to the returned count
                        // in the open dialog.
                        if (isBackpack && giftDialog != null) {
                            giftDialog.updateBackpack(sendMessageResponse.getData().getId(), sendMessageResponse.getData().get_num());
                        }
                    }


                } else if (baseResponse.getResult() == -5) {
                    // Result -5 opens the pay dialog with argument "1" and sends nothing else.
                    JumpHelper.openPayDialog("1");
                } else if (baseResponse.getResult() == -21) {
                    // Result -21 shows a non-cancelable dialog carrying the server message; its
                    // positive button opens an in-app web page for the upgrade center.
                    if (upgradeDialog != null && upgradeDialog.isShowing()) {
                        upgradeDialog.dismiss();
                    }
                    upgradeDialog = null;
                    upgradeDialog = new DefaultDialog(AgoraAVChatActivity.this);
                    upgradeDialog.setCancelable(false);
                    upgradeDialog.setCanceledOnTouchOutside(false);
                    upgradeDialog.setMessage(baseResponse.getMsg());
                    upgradeDialog.setNegativeButton("知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            upgradeDialog.dismiss();
                        }
                    });
                    upgradeDialog.setPositiveButton("去升级", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            upgradeDialog.dismiss();
                            Intent intent = new Intent(AgoraAVChatActivity.this, H5WebViewActivity.class);
                            intent.putExtra("hall_master_data", DomainConfig.getApiUrl("/event/royal"));
                            intent.putExtra("title", "贵族中心");
                            startActivity(intent);
                        }
                    });
                    upgradeDialog.show();
                } else {
                    // Any other result code shows the server's message as a toast.
                    CommonUtils.showToast(baseResponse.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // Transport failures only toast a generic network error; no retry is made.
                CommonUtils.showToast("网络异常，请稍后重试");
            }
        });

    }


    /**
     * Fetches the wallet first and shows the gift dialog only on result 1 with data present; other
     * results and failures are ignored because no onFailure is overridden.
     */
    private void showGiftDialog() {
        Map<String, String> sendMap = CommonUtils.getAuthParams();
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/user/wallet"), new RequestParams(sendMap), new ApiResponseHandler(CoinResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse baseResponse) {
                if (baseResponse.getResult() == 1) {
                    CoinResponse coinResponse = (CoinResponse) baseResponse;
                    if (coinResponse.getData() != null) {
                        // The dialog is bound to the peer id at first creation; later calls reuse
                        // it with that same peer id.
                        if (giftDialog == null) {
                            giftDialog = new GiftDialog(AgoraAVChatActivity.this, AgoraAVChatManager.getInstance().getPeerId(), false);
                            giftDialog.setListener(AgoraAVChatActivity.this);
                        }
                        // Coin and gold from the wallet refresh the dialog each time it opens, and
                        // the coin value is also reported to the manager.
                        giftDialog.updateCoin(coinResponse.getData().getCoin(), coinResponse.getData().getGold());
                        giftDialog.show();
                        AgoraAVChatManager.getInstance().onVideoChanged(coinResponse.getData().getCoin());
                    }
                }
            }

        });
    }

    /**
     * The manager is told the new coin balance every time, while the dialog is updated only when
     * it is on screen.
     */
    private void refreshCoin(int coin) {
        AgoraAVChatManager.getInstance().onVideoChanged(coin);
        if (giftDialog != null && giftDialog.isShowing()) {
            giftDialog.updateCoin(coin);
        }
    }

    /**
     * Receives NIM messages while registered from onCreate to onDestroy and posts each message to
     * the UI thread separately, so a batch of three makes three runnables.
     */
    Observer<List<IMMessage>> messageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            // Null or empty batches are dropped before any work is posted.
            if (messages == null || messages.isEmpty()) {
                return;
            }
            for (final IMMessage imMessage : messages) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (MessageType.fromMessage(imMessage) == MessageType.custom_system_tips) {
                            SystemTipAttachment attachment = (SystemTipAttachment) imMessage.getAttachment();
                            // System tips apply only when their tuid, turned into a string, equals
                            // the peer id; with no peer id every tip is dropped.
                            if (AgoraAVChatManager.getInstance().getPeerId() == null || !AgoraAVChatManager.getInstance().getPeerId().equals("" + attachment.getTuid())) {
                                return;
                            }
                            if (attachment.getTipsType() == 203) {
                                // Type 203 ends the call only when its rt id matches the current
                                // call, then shows the tip text.
                                if (AgoraAVChatManager.getInstance().isSameRtId(attachment.getRtId())) {
                                    AgoraAVChatManager.getInstance().hangUp(true);
                                    CommonUtils.showToast(attachment.getContent());
                                }
                            } else if (attachment.getTipsType() == 205) {
                                // Type 205 shows a dialog whose negative button opens the pay
                                // dialog and whose positive button only closes it.
                                final DefaultDialog dialog = new DefaultDialog(AgoraAVChatActivity.this);
                                dialog.setCanceledOnTouchOutside(true);
                                dialog.setMessage(attachment.getContent());
                                dialog.setNegativeButton("充值", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        JumpHelper.openPayDialog("1");
                                    }
                                });
                                dialog.setPositiveButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }
                        } else if (imMessage.getSessionId() != null && imMessage.getSessionId().equals(AgoraAVChatManager.getInstance().getPeerId())) {
                            if (MessageType.fromMessage(imMessage) == MessageType.custom_gift || MessageType.fromMessage(imMessage) == MessageType.custom_sweet_circle_gift) {
                                GiftAttachment attachment = (GiftAttachment) imMessage.getAttachment();
                                UserInfo fromUser = NimUIKit.getUserInfoProvider().getUserInfo(imMessage.getFromAccount());
                                UserInfo toUser;
                                // When the current user sent the gift the receiver is the peer,
                                // otherwise the receiver is the current user.
                                if (imMessage.getFromAccount().equals("" + UserManager.getInstance().getUserId())) {
                                    toUser = NimUIKit.getUserInfoProvider().getUserInfo(imMessage.getSessionId());
                                } else {
                                    toUser = NimUIKit.getUserInfoProvider().getUserInfo("" + UserManager.getInstance().getUserId());
                                }
                                // The gift animation needs the sender's avatar and some receiver
                                // info; if either is missing, or the gift id is null, the message
                                // is silently skipped.
                                boolean isNeedShow = (fromUser != null && !TextUtils.isEmpty(fromUser.getAvatar()) && toUser != null);
                                if (isNeedShow) {
                                    if (attachment.getGiftId() != null) {
                                        chatView.onGiftSent(imMessage.getFromAccount(), fromUser.getAvatar(), toUser.getAvatar(), fromUser.getName(), attachment.getGiftId(), attachment.getGiftName(), attachment.getGiftNum(), attachment.getWinCoin(), attachment.getSuperGift(), attachment.getSvgaUrl(), attachment.getEffect());
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    };


}
