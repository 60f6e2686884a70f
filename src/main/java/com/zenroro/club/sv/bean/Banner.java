/*
 * Serializable banner record with an image URL, two int type codes, a title and a BannerRoomInfo.
 * It has getters only, so roominfo is null unless filled from outside.
 */
package com.zenroro.club.sv.bean;

import java.io.Serializable;

public class Banner implements Serializable {

    private String imgUrl;
    private int type;
    private int ctype;
    private String title;
    private BannerRoomInfo roominfo;

    public String getImgUrl() {
        return imgUrl;
    }

    public int getType() {
        return type;
    }

    public int getCtype() {
        return ctype;
    }

    public String getTitle() {
        return title;
    }

    public BannerRoomInfo getRoominfo() {
        return roominfo;
    }
}
