/*
 * Mutable record of msg, url and giftUrl strings, each with a getter and a setter; a default-built
 * instance holds three nulls until set.
 */
package com.zenroro.club.sv.bean;

public class WeekStar {

    private String msg;
    private String url;
    private String giftUrl;

    public String getMsg() {
        return msg;
    }

    public String getUrl() {
        return url;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setGiftUrl(String giftUrl) {
        this.giftUrl = giftUrl;
    }
}
