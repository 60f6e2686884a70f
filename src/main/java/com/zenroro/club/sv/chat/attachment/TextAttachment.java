/*
 * Text message for code 7 holding the content string, an int time and a send time. All three are
 * written and read under "content", "time" and "send_time".
 */
package com.zenroro.club.sv.chat.attachment;

import com.alibaba.fastjson.JSONObject;

public class TextAttachment extends BaseAttachment {
    private String content;
    private int time;
    private long sendTime;


    public TextAttachment() {
        super(7);
    }

    @Override
    protected JSONObject toPayload() {
        JSONObject data = new JSONObject();
        data.put("content", content);
        data.put("time",time);
        data.put("send_time",sendTime);
        return data;
    }

    @Override
    protected void fromPayload(JSONObject data) {
        content = data.getString("content");
        // Missing numeric keys load as 0 through the *Value getters. A missing "content" leaves
        // content null.
        time = data.getIntValue("time");
        sendTime = data.getLongValue("send_time");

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
