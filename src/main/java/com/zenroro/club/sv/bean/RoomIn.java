/*
 * Holds the details carried when a user enters a room. These are who entered (uid, nickname, rank)
 * and how the entry is shown (showType, bgType, tips). It also carries an honor, given both as a
 * flat id and title and as a RoomHonor object, and a royal_msg text. It only stores and returns
 * what its setters receive, so unset strings stay null and unset ints stay 0.
 */
package com.zenroro.club.sv.bean;

public class RoomIn {

    private int showType;
    private String uid; // 进入房间的用户

    private int rank;
    private String tips;
    private String nickname;
    private int bgType;

    private int honorId;
    private String honorTitle;
    /**
     * Kept alongside honorId and honorTitle. Nothing here keeps the object and the two flat fields
     * in step, so each one has to be set on its own.
     */
    private RoomHonor honor;

    private String royal_msg;

    public int getBgType() {
        return bgType;
    }

    public RoomHonor getHonor() {
        return honor;
    }

    public int getHonorId() {
        return honorId;
    }

    public String getHonorTitle() {
        return honorTitle;
    }

    public String getNickname() {
        return nickname;
    }

    public int getRank() {
        return rank;
    }

    public String getRoyal_msg() {
        return royal_msg;
    }

    public int getShowType() {
        return showType;
    }

    public String getTips() {
        return tips;
    }

    public String getUid() {
        return uid;
    }

    public void setBgType(int bgType) {
        this.bgType = bgType;
    }

    public void setHonor(RoomHonor honor) {
        this.honor = honor;
    }

    public void setHonorId(int honorId) {
        this.honorId = honorId;
    }

    public void setHonorTitle(String honorTitle) {
        this.honorTitle = honorTitle;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setRoyal_msg(String royal_msg) {
        this.royal_msg = royal_msg;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "RoomIn{" +
                "showType=" + showType +
                ", uid='" + uid + '\'' +
                ", rank=" + rank +
                ", tips='" + tips + '\'' +
                ", nickname='" + nickname + '\'' +
                ", bgType=" + bgType +
                ", honorId=" + honorId +
                ", honorTitle='" + honorTitle + '\'' +
                '}';
    }
}
