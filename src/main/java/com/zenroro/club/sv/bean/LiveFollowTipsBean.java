/*
 * Pairs an int uid with a long showTime; both default to 0 and are never checked here.
 */
package com.zenroro.club.sv.bean;

public class LiveFollowTipsBean {
    private int uid;
    private long showTime;

    public long getShowTime() {
        return showTime;
    }

    public int getUid() {
        return uid;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
