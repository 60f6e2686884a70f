package com.zenroro.club.sv.bean;

import java.io.Serializable;

public class Skill implements Serializable {

    private int sid;
    private String name;
    private String girl_name;
    private int hid;
    private int width;

    public int getSid() {
        return sid;
    }

    public String getName() {
        return name;
    }

    public String getGirl_name() {
        return girl_name;
    }

    public int getHid() {
        return hid;
    }

    public int getWidth() {
        return width;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGirl_name(String girl_name) {
        this.girl_name = girl_name;
    }

    public void setHid(int hid) {
        this.hid = hid;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
