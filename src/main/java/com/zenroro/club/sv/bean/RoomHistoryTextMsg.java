/*
 * Holds a msg string with an int type alongside user fields (uid, nickname, appface, sex), several
 * int levels and flags, and a RoomHonor. Nothing is derived or validated, and unlike RoomHonor the
 * class is not Serializable.
 */
package com.zenroro.club.sv.bean;

public class RoomHistoryTextMsg {

    private String msg;
    private int type;
    private int sex;
    /**
     * uid is a string, matching GreetBean and PageJumpModel rather than the int uid in
     * LiveFollowTipsBean.
     */
    private String uid;
    private String nickname;
    private String appface;
    /**
     * level, costlevel and rcostlevel are three independent ints; none is computed from another.
     */
    private int level;
    private int costlevel;
    private int rcostlevel;
    /**
     * bindphone and mystery are ints, not booleans, so callers decide how nonzero values are read.
     */
    private int bindphone;
    private int mystery;
    /**
     * The same RoomHonor type HallMasterData uses; the reference is stored as given and may be
     * null.
     */
    private RoomHonor honor;

    public String getAppface() {
        return appface;
    }

    public int getBindphone() {
        return bindphone;
    }

    public int getCostlevel() {
        return costlevel;
    }

    public RoomHonor getHonor() {
        return honor;
    }

    public int getLevel() {
        return level;
    }

    public String getMsg() {
        return msg;
    }

    public int getMystery() {
        return mystery;
    }

    public String getNickname() {
        return nickname;
    }

    public int getRcostlevel() {
        return rcostlevel;
    }

    public int getSex() {
        return sex;
    }

    public int getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public void setAppface(String appface) {
        this.appface = appface;
    }

    public void setBindphone(int bindphone) {
        this.bindphone = bindphone;
    }

    public void setCostlevel(int costlevel) {
        this.costlevel = costlevel;
    }

    public void setHonor(RoomHonor honor) {
        this.honor = honor;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMystery(int mystery) {
        this.mystery = mystery;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRcostlevel(int rcostlevel) {
        this.rcostlevel = rcostlevel;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
