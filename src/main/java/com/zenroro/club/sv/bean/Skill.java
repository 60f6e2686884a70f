/*
 * Serializable record with an int sid, a name and a girl_name. All three have setters, so a
 * default-built instance starts with sid 0 and both names null.
 */
package com.zenroro.club.sv.bean;

import java.io.Serializable;

public class Skill implements Serializable {

    private int sid;
    private String name;
    private String girl_name;

    public int getSid() {
        return sid;
    }

    public String getName() {
        return name;
    }

    public String getGirl_name() {
        return girl_name;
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
}
