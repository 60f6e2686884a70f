package com.zenroro.club.sv.agora.avchat.manager;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.axiaodiao.huacha.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.zenroro.club.sv.ActivityStack;
import com.zenroro.club.sv.agora.avchat.activity.AgoraAVChatActivity;
import com.zenroro.club.sv.bean.http.ImCheckResponse;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.live.stream.MissionHelper;
import com.zenroro.club.sv.mission.activity.MissionApplyActivity;
import com.zenroro.club.sv.user.UserManager;

public class AvChatLauncher {

    /**
     * "yueliao" maps to Mission and "feed" to Feed. Anything else, including null, maps to IM, so
     * Fast is never returned here.
     */
    public static ChatMode parseMode(String callId) {
        if (callId != null) {
            if (callId.equals("yueliao")) {
                return ChatMode.Mission;
            } else if (callId.equals("feed")) {
                return ChatMode.Feed;
            }
        }
        return ChatMode.IM;
    }

    public static void startAVChatWithRtId(String uid, int type, int source, ImCheckResponse.ImCheck check, boolean needCheck, String callId, String rt_id) {
        // Without a foreground activity nothing is prepared and no screen is opened.
        Activity currentActivity = ActivityStack.getTopActivity();
        if (null == currentActivity) {
            return;
        }
        // check must be non-null. rt_id is stored on it before setCallInfo receives it.
        check.setRt_id(rt_id);
        // source 3 skips preparing the call
        if (source != 3) {
            AgoraAVChatManager.getInstance().setCallInfo(uid, type, source, check, callId, needCheck);
        }

        Intent i = new Intent(currentActivity, AgoraAVChatActivity.class);
        currentActivity.startActivity(i);
        currentActivity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.alpha_out);
    }

    public static void startAVChat(String uid, int type, int source, ImCheckResponse.ImCheck check, String callId) {
        Activity currentActivity = ActivityStack.getTopActivity();
        if (null == currentActivity) {
            return;
        }
        // As in startAVChatWithRtId, source 3 opens the screen without setCallInfo. needCheck is
        // always true on this path.
        if (source != 3) {
            AgoraAVChatManager.getInstance().setCallInfo(uid, type, source, check, callId, true);
        }
        Intent i = new Intent(currentActivity, AgoraAVChatActivity.class);
        currentActivity.startActivity(i);
    }

    /**
     * A call placed to this user arrives from the caller as an IM custom notification
     * {"type":"avchat","rt_id":..,"media":3 audio|4 video,"chat_from":..}. While no call is on, the
     * call is checked by its rt_id and its screen opens as the called side (source 0). A random match
     * asked of this user arrives the same way as {"type":"mission","id":..} and opens its invite.
     */
    private static final Observer<CustomNotification> incomingCallObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(final CustomNotification notification) {
            final JSONObject signal;
            try {
                signal = JSON.parseObject(notification.getContent());
            } catch (Exception e) {
                return;
            }
            if (signal != null && "mission".equals(signal.getString("type"))) {
                MissionHelper.showMissionById(signal.getString("id"));
                return;
            }
            if (signal == null || !"avchat".equals(signal.getString("type")) || AgoraAVChatManager.getInstance().hasCallState()) {
                return;
            }
            final String rtId = signal.getString("rt_id");
            final MediaType type = signal.getIntValue("media") == 3 ? MediaType.AUDIO : MediaType.VIDEO;
            RechargeHelper helper = new RechargeHelper();
            helper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
                @Override
                public void result(HttpBaseResponse response) {
                    if (response != null && response.getResult() == 1 && !AgoraAVChatManager.getInstance().hasCallState()) {
                        // A matched call reaches the screen waiting for the match, which shows it
                        // before the call screen covers it.
                        Activity waiting = ActivityStack.getTopActivity();
                        if (parseMode(signal.getString("chat_from")) == ChatMode.Mission && waiting instanceof MissionApplyActivity) {
                            ((MissionApplyActivity) waiting).showMatch(UserManager.getInstance().getAvatarUrl(),
                                    NimUIKit.getUserInfoProvider().getUserInfo(notification.getSessionId()).getAvatar());
                        }
                        startAVChatWithRtId(notification.getSessionId(), type.getCode(), 0, ((ImCheckResponse) response).getData(), true, signal.getString("chat_from"), rtId);
                    }
                }
            });
            helper.agoraAVChatReceiveCheck(null, rtId);
        }
    };

    public static void observeIncomingCalls(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(incomingCallObserver, register);
    }
}
