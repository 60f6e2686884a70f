/*
 * Record of a uid, nickname, avatar, an int level and a String type. Every field has a setter, so
 * an instance can be built empty and filled field by field, and the same instance can still be
 * changed after it has been handed out.
 */
package com.zenroro.club.sv.bean;

public class RoomLevelUpTips {

    private String uid;
    private String nickname;
    private String appface;
    private int level;
    private String type;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAppface() {
        return appface;
    }

    public int getLevel() {
        return level;
    }

    public String getType() {
        return type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAppface(String appface) {
        this.appface = appface;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setType(String type) {
        this.type = type;
    }
}
