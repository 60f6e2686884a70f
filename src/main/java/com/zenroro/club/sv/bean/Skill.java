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
}
