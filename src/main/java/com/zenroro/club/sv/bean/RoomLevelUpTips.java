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
}
