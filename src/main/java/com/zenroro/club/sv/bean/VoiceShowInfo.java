package com.zenroro.club.sv.bean;

import java.io.Serializable;

public class VoiceShowInfo implements Serializable {

    private String url;
    private long duration;
    private int state;

    public String getUrl() {
        return url;
    }

    public long getDuration() {
        return duration;
    }

    public int getState() {
        return state;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setState(int state) {
        this.state = state;
    }
}
