/*
 * Holds one room user's profile fields and defines identity by uid alone, so lists and hash-based
 * collections treat two instances with the same uid as the same user. equals and hashCode both
 * read only uid, so changing any other field leaves identity and hash unchanged.
 */
package com.zenroro.club.sv.room.bean;

import com.zenroro.club.sv.bean.RoomHonor;

public class RoomUserInfo {

    private String uid;
    private String nickname;
    private int level;
    private int mystery;
    private int score;
    private String appface;
    private int sort;
    private String member;
    private String royal;
    private int live_invisible;
    private RoomHonor honor;

    public String getMember() {
        return member;
    }

    public void setMember(String member) {
        this.member = member;
    }

    public String getRoyal() {
        return royal;
    }

    public void setRoyal(String royal) {
        this.royal = royal;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public RoomHonor getHonor() {
        return honor;
    }

    public void setHonor(RoomHonor honor) {
        this.honor = honor;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getMystery() {
        return mystery;
    }

    public void setMystery(int mystery) {
        this.mystery = mystery;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getAppface() {
        return appface;
    }

    public void setAppface(String appface) {
        this.appface = appface;
    }

    public int getLive_invisible() {
        return live_invisible;
    }

    public void setLive_invisible(int live_invisible) {
        this.live_invisible = live_invisible;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RoomUserInfo)) {
            return false;
        }
        RoomUserInfo o = (RoomUserInfo) obj;

        // Two instances whose uids are null are unequal unless they are the same object, because
        // the identity check above is their only path to true.
        if (uid != null && o.getUid() != null) {
            return uid.equals(o.getUid());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int hashno = 1;
        if (uid != null) {
            // Hashing expects uid to be a decimal int string, since Integer.valueOf parses it; for
            // example, uid "1024" gives 1024 * 31 = 31744, and a null uid gives 31.
            hashno = Integer.valueOf(uid);
        }
        return hashno * 31;
    }
}
