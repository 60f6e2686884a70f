/*
 * Serializable user record holding the same first eight profile fields as FansFriends, plus the
 * beforeSecond, invisible and sweetLevel ints. It has getters only.
 */
package com.zenroro.club.sv.bean;

import java.io.Serializable;

public class Friends implements Serializable {

    private String uid;
    private String nickname;
    private String appface;
    private int age;
    private int sex;
    private int wealthLevel;
    private int charmLevel;
    /**
     * honor is serialized along with the record, so a non-null honor needs RoomHonor to be
     * serializable, or writing fails with NotSerializableException.
     */
    private RoomHonor honor;
    private int beforeSecond;
    private int invisible;
    private int sweetLevel;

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

    public int getBeforeSecond() {
        return beforeSecond;
    }

    public int getInvisible() {
        return invisible;
    }

    public int getSweetLevel() {
        return sweetLevel;
    }
}
