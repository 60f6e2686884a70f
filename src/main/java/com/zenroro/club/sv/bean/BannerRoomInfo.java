/*
 * Holds the room details behind a banner entry as serializable plain fields with getters and
 * setters. No method here validates, converts or combines values, so every getter returns exactly
 * what was last set, or null and 0 when unset.
 */
package com.zenroro.club.sv.bean;

import java.io.Serializable;

/**
 * There is no explicit serialVersionUID, so the default ID is computed from the class structure.
 * Adding, removing or retyping a field or method makes instances serialized before the change
 * unreadable.
 */
public class BannerRoomInfo implements Serializable {
    /**
     *  param 接口获取房间相关参数
     *  numid 房间号
     *  roombg 主播直播封面
     *  pullStream 拉流地址
     *  appface 主播头像
     *  isLive 开播状态
     *  url 房间跳转地址
     */
    private String param;
    private String numid;
    private String roombg;
    private String pullStream;
    private String appface;
    /**
     * Held as an int rather than a boolean, so any integer can arrive here, and the class does not
     * map it to a state.
     */
    private int isLive;
    private String url;
    private String uid;
    private String tuid;
    private String nickname;

    public String getAppface() {
        return appface;
    }

    public int getIsLive() {
        return isLive;
    }

    public String getNickname() {
        return nickname;
    }

    public String getNumid() {
        return numid;
    }

    public String getParam() {
        return param;
    }

    public String getPullStream() {
        return pullStream;
    }

    public String getRoombg() {
        return roombg;
    }

    public String getTuid() {
        return tuid;
    }

    public String getUid() {
        return uid;
    }

    public String getUrl() {
        return url;
    }

    public void setAppface(String appface) {
        this.appface = appface;
    }

    public void setIsLive(int isLive) {
        this.isLive = isLive;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setNumid(String numid) {
        this.numid = numid;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setPullStream(String pullStream) {
        this.pullStream = pullStream;
    }

    public void setRoombg(String roombg) {
        this.roombg = roombg;
    }

    public void setTuid(String tuid) {
        this.tuid = tuid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
