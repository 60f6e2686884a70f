package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.cloud.NimCloud;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;

import java.util.List;

/* Stand-in for the NetEase NIM SDK (not served): a door onto com.netease.nimlib.cloud.NimCloud. */
public class ChatRoomServiceObserver {

    public void observeOnlineStatus(Observer<ChatRoomStatusChangeData> observer, boolean register) {
        NimCloud.observe(NimCloud.ROOM_STATUS, observer, register);
    }

    public void observeKickOutEvent(Observer<ChatRoomKickOutEvent> observer, boolean register) {
        NimCloud.observe(NimCloud.ROOM_KICK, observer, register);
    }

    public void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register) {
        NimCloud.observe(NimCloud.ROOM_RECEIVE, observer, register);
    }
}
