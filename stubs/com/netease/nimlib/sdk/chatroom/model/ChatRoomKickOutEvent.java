package com.netease.nimlib.sdk.chatroom.model;

import java.io.Serializable;

/* Stand-in for the NetEase NIM SDK (not served): see com.netease.nimlib.cloud.NimCloud. */
public class ChatRoomKickOutEvent implements Serializable {

    public enum ChatRoomKickOutReason {
        CHAT_ROOM_INVALID, BE_BLACKLISTED
    }

    private final ChatRoomKickOutReason reason;

    public ChatRoomKickOutEvent(ChatRoomKickOutReason reason) {
        this.reason = reason;
    }

    public ChatRoomKickOutReason getReason() {
        return reason;
    }
}
