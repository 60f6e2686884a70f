/*
 * Carries one gift_url string through a plain getter and setter.
 */
package com.zenroro.club.sv.bean;

public class EventExtend {

    private String gift_url;

    public String getGift_url() {
        return gift_url;
    }

    public void setGift_url(String gift_url) {
        this.gift_url = gift_url;
    }
}
