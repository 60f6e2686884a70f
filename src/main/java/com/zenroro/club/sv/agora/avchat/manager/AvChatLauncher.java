package com.zenroro.club.sv.agora.avchat.manager;

import android.app.Activity;
import android.content.Intent;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.ActivityStack;
import com.zenroro.club.sv.agora.avchat.activity.AgoraAVChatActivity;
import com.zenroro.club.sv.bean.http.ImCheckResponse;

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
        // check must be non-null. rt_id is stored on it before prepareCall receives it.
        check.setRt_id(rt_id);
        // source 3 skips preparing the call
        if (source != 3) {
            AgoraAVChatManager.getInstance().prepareCall(uid, type, source, check, callId, needCheck);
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
        // As in startAVChatWithRtId, source 3 opens the screen without prepareCall. needCheck is
        // always true on this path.
        if (source != 3) {
            AgoraAVChatManager.getInstance().prepareCall(uid, type, source, check, callId, true);
        }
        Intent i = new Intent(currentActivity, AgoraAVChatActivity.class);
        currentActivity.startActivity(i);
    }
}
