package com.netease.nimlib.sdk.chatroom.model;

import java.io.Serializable;

/* Stand-in for the NetEase NIM SDK (not served): see com.netease.nimlib.cloud.NimCloud. */
public class ChatRoomKickOutEvent implements Serializable {

    public enum ChatRoomKickOutReason {
        CHAT_ROOM_INVALID, KICK_OUT_BY_MANAGER, BE_BLACKLISTED
    }

    private final String roomId;
    private final ChatRoomKickOutReason reason;

    public ChatRoomKickOutEvent(String roomId, ChatRoomKickOutReason reason) {
        this.roomId = roomId;
        this.reason = reason;
    }

    public String getRoomId() {
        return roomId;
    }

    public ChatRoomKickOutReason getReason() {
        return reason;
    }
}
