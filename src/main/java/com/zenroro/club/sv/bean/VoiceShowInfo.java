/*
 * Serializable voice entry with a url, a long duration and an int state, read through getters
 * only.
 */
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
}
