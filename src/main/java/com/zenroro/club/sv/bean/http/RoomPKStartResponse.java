/*
 * Carries the reply for starting a PK. RoomPKStartData holds a token string, three ints, two
 * RoomPKUser objects (fuser and tuser) and two text fields with a toast time. RoomPKUser holds
 * four strings. Both are non-static inner classes, so each instance is tied to an enclosing
 * RoomPKStartResponse and is built through it. Nothing is validated or derived; every value stays
 * exactly as set.
 */
package com.zenroro.club.sv.bean.http;

import com.zenroro.club.sv.common.net.HttpBaseResponse;

public class RoomPKStartResponse extends HttpBaseResponse {
    private RoomPKStartData data;

    public RoomPKStartData getData() {
        return data;
    }

    public void setData(RoomPKStartData data) {
        this.data = data;
    }

    public class RoomPKStartData{
        private String roomtoken;
        /**
         * pk_time and ready_time are separate ints; no code here adds or compares them, and the
         * class fixes no unit for either.
         */
        private int pk_time;
        private int ready_time;
        private int fb_flg;
        /**
         * fuser and tuser share the RoomPKUser type but are separate references; either can be
         * null while the other is set.
         */
        private RoomPKUser fuser;
        private RoomPKUser tuser;
        private String content;
        /**
         * toast_content and toast_time are linked only by name; nothing makes a caller set both
         * together.
         */
        private String toast_content;
        private int toast_time;

        public String getContent() {
            return content;
        }

        public int getFb_flg() {
            return fb_flg;
        }

        public RoomPKUser getFuser() {
            return fuser;
        }

        public int getPk_time() {
            return pk_time;
        }

        public int getReady_time() {
            return ready_time;
        }

        public String getRoomtoken() {
            return roomtoken;
        }

        public String getToast_content() {
            return toast_content;
        }

        public int getToast_time() {
            return toast_time;
        }

        public RoomPKUser getTuser() {
            return tuser;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setFb_flg(int fb_flg) {
            this.fb_flg = fb_flg;
        }

        public void setFuser(RoomPKUser fuser) {
            this.fuser = fuser;
        }

        public void setPk_time(int pk_time) {
            this.pk_time = pk_time;
        }

        public void setReady_time(int ready_time) {
            this.ready_time = ready_time;
        }

        public void setRoomtoken(String roomtoken) {
            this.roomtoken = roomtoken;
        }

        public void setToast_content(String toast_content) {
            this.toast_content = toast_content;
        }

        public void setToast_time(int toast_time) {
            this.toast_time = toast_time;
        }

        public void setTuser(RoomPKUser tuser) {
            this.tuser = tuser;
        }
    }

    /**
     * Shared by fuser and tuser; its four strings are null until set.
     */
    public class RoomPKUser{
        private String appface;
        private String uid;
        private String nick;
        /**
         * Kept as a String with no format check.
         */
        private String chatRoomId;

        public String getAppface() {
            return appface;
        }

        public String getChatRoomId() {
            return chatRoomId;
        }

        public String getNick() {
            return nick;
        }

        public String getUid() {
            return uid;
        }

        public void setAppface(String appface) {
            this.appface = appface;
        }

        public void setChatRoomId(String chatRoomId) {
            this.chatRoomId = chatRoomId;
        }

        public void setNick(String nick) {
            this.nick = nick;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }
}
