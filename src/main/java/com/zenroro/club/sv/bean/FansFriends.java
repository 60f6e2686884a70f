/*
 * Profile record of one user: uid, nickname, avatar, age, sex, two level ints, a RoomHonor that is
 * null unless filled, and an intro.
 */
package com.zenroro.club.sv.bean;

public class FansFriends {

    private String uid;
    private String nickname;
    private String appface;
    private int age;
    private int sex;
    private int wealthLevel;
    private int charmLevel;
    private RoomHonor honor;
    private String intro;
    private int follow;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAppface() {
        return appface;
    }

    public int getAge() {
        return age;
    }

    public int getSex() {
        return sex;
    }

    public int getWealthLevel() {
        return wealthLevel;
    }

    public int getCharmLevel() {
        return charmLevel;
    }

    public RoomHonor getHonor() {
        return honor;
    }

    public String getIntro() {
        return intro;
    }

    public int getFollow() {
        return follow;
    }

    /**
     * The only setter, so follow can be changed on an existing instance while every other field
     * stays as first filled.
     */
    public void setFollow(int follow) {
        this.follow = follow;
    }
}
