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

    public void setHid(int hid) {
        this.hid = hid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
