package com.netease.nimlib.sdk.chatroom.model;

import java.io.Serializable;

/* Stand-in for the NetEase NIM SDK (not served): see com.netease.nimlib.cloud.NimCloud. */
public class EnterChatRoomResultData implements Serializable {
    private final String roomId;

    public EnterChatRoomResultData(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() {
        return roomId;
    }
}
