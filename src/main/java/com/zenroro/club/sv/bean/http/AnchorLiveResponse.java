/*
 * Response model whose data holds one AnchorLive record: room id, stream address, face image,
 * nickname, key and token strings, plus a ChatRoom and a RoomHonor. Each value is a plain field
 * read and written through its getter and setter.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.bean.RoomHonor;
import com.zenroro.club.sv.bean.chatroom.ChatRoom;
import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class AnchorLiveResponse extends HttpBaseResponse {

    private AnchorLive data;

    public AnchorLive getData() {
        return data;
    }

    public void setData(AnchorLive data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so in Java each AnchorLive instance belongs to an enclosing
     * AnchorLiveResponse instance.
     */
    public class AnchorLive {
        private String roomid;
        private String rtmp;
        private String appface;
        private String nickname;
        private String ag_key;
        private String roomtoken;
        private ChatRoom chatRoom;
        private RoomHonor honor;

        public String getAg_key() {
            return ag_key;
        }

        public String getAppface() {
            return appface;
        }

        public ChatRoom getChatRoom() {
            return chatRoom;
        }

        public RoomHonor getHonor() {
            return honor;
        }

        public String getNickname() {
            return nickname;
        }

        public String getRoomid() {
            return roomid;
        }

        public String getRoomtoken() {
            return roomtoken;
        }

        public String getRtmp() {
            return rtmp;
        }

        public void setAg_key(String ag_key) {
            this.ag_key = ag_key;
        }

        public void setAppface(String appface) {
            this.appface = appface;
        }

        public void setChatRoom(ChatRoom chatRoom) {
            this.chatRoom = chatRoom;
        }

        public void setHonor(RoomHonor honor) {
            this.honor = honor;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setRoomid(String roomid) {
            this.roomid = roomid;
        }

        public void setRoomtoken(String roomtoken) {
            this.roomtoken = roomtoken;
        }

        public void setRtmp(String rtmp) {
            this.rtmp = rtmp;
        }
    }
}
