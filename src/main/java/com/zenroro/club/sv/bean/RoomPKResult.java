/*
 * Holds the outcome of a PK: the two final scores, a winner string, a user's nickname and appface,
 * a helper string, a content message with its toast_time, and a punish_time. Like the other PK
 * holders it has no logic. The winner is stored as given rather than worked out from room_score
 * and room2_score.
 */
package com.zenroro.club.sv.bean;

public class RoomPKResult {
    private String winner;
    private int room_score;
    private String appface;
    private String nickname;
    private int room2_score;
    /**
     * Stored as a plain int with no range check; an unset value reads as 0, the same as an
     * explicit 0.
     */
    private int punish_time;
    private String content;
    private String helper;
    private int toast_time;


    public String getAppface() {
        return appface;
    }

    public String getContent() {
        return content;
    }

    public String getHelper() {
        return helper;
    }

    public String getNickname() {
        return nickname;
    }

    public int getPunish_time() {
        return punish_time;
    }

    public int getRoom2_score() {
        return room2_score;
    }

    public int getRoom_score() {
        return room_score;
    }

    public int getToast_time() {
        return toast_time;
    }

    public String getWinner() {
        return winner;
    }

    public void setAppface(String appface) {
        this.appface = appface;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHelper(String helper) {
        this.helper = helper;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPunish_time(int punish_time) {
        this.punish_time = punish_time;
    }

    public void setRoom2_score(int room2_score) {
        this.room2_score = room2_score;
    }

    public void setRoom_score(int room_score) {
        this.room_score = room_score;
    }

    public void setToast_time(int toast_time) {
        this.toast_time = toast_time;
    }

    public void setWinner(String winner) {
        this.winner = winner;
    }
}
