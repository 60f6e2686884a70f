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
}
