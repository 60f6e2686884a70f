/*
 * Record of one entry with a position, an image URL and a uri_type and uri_url pair. It has
 * getters only, so the fields keep their defaults until filled.
 */
package com.zenroro.club.sv.bean;

public class Event {

    private int position;
    private String imgUrl;
    private String uri_type;
    private String uri_url;

    public int getPosition() {
        return position;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getUri_type() {
        return uri_type;
    }

    public String getUri_url() {
        return uri_url;
    }
}
