package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/* Stand-in for the NetEase NIM SDK (not served): see com.netease.nimlib.cloud.NimCloud. */
public interface ChatRoomMessage extends IMMessage {
    ChatRoomMessageExtension getChatRoomMessageExtension();
}
