/*
 * User record whose uid is an int here, unlike the String uid of FansFriends and similar records.
 * It also holds avatar, age, sex, two level ints and the mystery and videoverify ints. It has
 * getters only, and nothing inside this class sets them.
 */
package com.zenroro.club.sv.bean;

public class LiveManageBean {

    private int uid;
    private String nickname;
    private String appface;
    private int age;
    private int sex;
    private int wealthLevel;
    private int charmLevel;
    private int mystery;
    private int videoverify;

    public int getUid() {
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

    public int getMystery() {
        return mystery;
    }

    public int getVideoverify() {
        return videoverify;
    }
}
