/*
 * Serializable honor record with an int hid, a title and an int width, all read-only through
 * getters.
 */
package com.zenroro.club.sv.bean;

import java.io.Serializable;

public class HonorRoom implements Serializable {

    private int hid;
    private String title;
    private int width;

    public int getHid() {
        return hid;
    }

    public String getTitle() {
        return title;
    }

    public int getWidth() {
        return width;
    }
}
