/*
 * Holds the state of a PK between rooms: the chat room id, the two scores room_score and
 * room2_score, the timing values pk_time, left_time and left_time_status, a winner string, a
 * user's uid, nickname, appface and content, and an int fb_flg. Every member is a plain getter or
 * setter, so no score comparison or timer logic happens here. The winner field is whatever was
 * set, independent of the scores.
 */
package com.zenroro.club.sv.bean;

public class RoomPKInfo {

    private String chatRoomId;
    private int left_time;
    private String appface;
    private int pk_time;
    private int room_score;
    private String nickname;
    private String content;
    private int room2_score;
    private String uid;
    /**
     * Kept separate from left_time, and nothing here derives one from the other, so whoever fills
     * the object must set both.
     */
    private int left_time_status;
    private String winner;
    private int fb_flg;

    public String getAppface() {
        return appface;
    }

    public String getChatRoomId() {
        return chatRoomId;
    }

    public String getContent() {
        return content;
    }

    public int getFb_flg() {
        return fb_flg;
    }

    public int getLeft_time() {
        return left_time;
    }

    public int getLeft_time_status() {
        return left_time_status;
    }

    public String getNickname() {
        return nickname;
    }

    public int getPk_time() {
        return pk_time;
    }

    public int getRoom2_score() {
        return room2_score;
    }

    public int getRoom_score() {
        return room_score;
    }

    public String getUid() {
        return uid;
    }

    public String getWinner() {
        return winner;
    }


    public void setAppface(String appface) {
        this.appface = appface;
    }

    public void setChatRoomId(String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFb_flg(int fb_flg) {
        this.fb_flg = fb_flg;
    }

    public void setLeft_time(int left_time) {
        this.left_time = left_time;
    }

    public void setLeft_time_status(int left_time_status) {
        this.left_time_status = left_time_status;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPk_time(int pk_time) {
        this.pk_time = pk_time;
    }

    public void setRoom2_score(int room2_score) {
        this.room2_score = room2_score;
    }

    public void setRoom_score(int room_score) {
        this.room_score = room_score;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setWinner(String winner) {
        this.winner = winner;
    }
}
