/*
 * Read-only record of one auto-reply: a string id, four int codes and the message text. No
 * constructor or setter fills them, so they keep their defaults unless filled from outside.
 */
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
}
