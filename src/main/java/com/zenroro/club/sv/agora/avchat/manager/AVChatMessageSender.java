package com.zenroro.club.sv.agora.avchat.manager;

import android.os.Handler;
import android.os.Looper;

import com.zenroro.club.sv.bean.http.ImCheckResponse;

/**
 * Hands a call to its screen as a message on the main looper, so the screen opens after the code
 * that sent it has returned. Source 0 is an incoming call, 1 an outgoing one and 3 a return to the
 * call that is running (check may then be null).
 */
public class AVChatMessageSender {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void sendCallMessage(final String peerId, final int mediaCode, final int source, final ImCheckResponse.ImCheck check, final String callId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AvChatLauncher.startAVChat(peerId, mediaCode, source, check, callId);
            }
        });
    }
}
