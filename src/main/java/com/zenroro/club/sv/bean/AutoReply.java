package com.zenroro.club.sv.bean;

public class AutoReply {

    private String id;
    private int category;
    private int duration;
    private int state;
    private int type;
    private String msg;

    public String getId() {
        return id;
    }

    public int getCategory() {
        return category;
    }

    public int getDuration() {
        return duration;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
