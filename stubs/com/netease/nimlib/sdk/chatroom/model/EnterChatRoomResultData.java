package com.netease.nimlib.sdk.chatroom.model;

import java.io.Serializable;

/* Stand-in for the NetEase NIM SDK (not served): see com.netease.nimlib.cloud.NimCloud. */
public class EnterChatRoomResultData implements Serializable {
    private final String roomId;
    private final ChatRoomMember member;

    public EnterChatRoomResultData(String roomId, ChatRoomMember member) {
        this.roomId = roomId;
        this.member = member;
    }

    public String getRoomId() {
        return roomId;
    }

    public ChatRoomMember getMember() {
        return member;
    }
}
