/*
 * Room member record with uid, nickname, avatar, sex, three level ints, mystery, a RoomHonor,
 * score and gold. Only uid and honor have setters, and the rest are read-only once filled.
 */
package com.zenroro.club.sv.bean;

public class RoomUserBean {

    private String uid;
    private String nickname;
    private String appface;
    private int sex;
    private int level;
    private int costlevel;
    private int rcostlevel;
    private int mystery;
    private RoomHonor honor;
    private int score;
    private int gold;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAppface() {
        return appface;
    }

    public int getSex() {
        return sex;
    }

    public int getLevel() {
        return level;
    }

    public int getCostlevel() {
        return costlevel;
    }

    public int getRcostlevel() {
        return rcostlevel;
    }

    public int getMystery() {
        return mystery;
    }

    public RoomHonor getHonor() {
        return honor;
    }

    public int getScore() {
        return score;
    }

    public int getGold() {
        return gold;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Replaces the honor object as a whole; passing null clears it, and getHonor then returns
     * null.
     */
    public void setHonor(RoomHonor honor) {
        this.honor = honor;
    }
}
