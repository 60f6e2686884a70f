package com.zenroro.club.sv.chat.attachment;

import d.a.a.e_2;

/**
 * Text message of type 7 carrying content, an int time and a send timestamp.
 */
public class TextAttachment extends BaseAttachment {
    private String content;
    private int time;
    private long sendTime;


    public TextAttachment() {
        super(7);
    }

    @Override
    protected e_2 toPayload() {
        e_2 data = new e_2();
        data.put("content", content);
        data.put("time",time);
        data.put("send_time",sendTime);
        return data;
    }

    @Override
    protected void fromPayload(e_2 data) {
        content = data.i("content");
        time = data.c("time");
        sendTime = data.h("send_time");

    }

    public long getSendTime() {
        return sendTime;
    }

    public int getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }
}
