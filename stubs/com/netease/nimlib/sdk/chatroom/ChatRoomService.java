package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.cloud.NimCloud;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;

/* Stand-in for the NetEase NIM SDK (not served): a door onto com.netease.nimlib.cloud.NimCloud. */
public class ChatRoomService {

    /**
     * retryCount is ignored here, unlike the SDK, which retries entering the room up to that many
     * times.
     */
    public AbortableFuture<EnterChatRoomResultData> enterChatRoomEx(EnterChatRoomData data, int retryCount) {
        return NimCloud.enterRoom(data);
    }

    public void exitChatRoom(String roomId) {
        NimCloud.exitRoom(roomId);
    }

    public int getEnterErrorCode(String roomId) {
        return NimCloud.enterError(roomId);
    }

    public InvocationFuture<Void> sendMessage(ChatRoomMessage message, boolean resend) {
        return NimCloud.sendToRoom(message);
    }
}
