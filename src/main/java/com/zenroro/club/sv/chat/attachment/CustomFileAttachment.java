/*
 * File attachment based on the SDK file class, stored as custom type 9. It reads and writes path,
 * md5, url, size, an int time and send_time. The JSON constructor is what the parser uses for code
 * 9, and toJson packs the same keys back under that code.
 */
package com.zenroro.club.sv.chat.attachment;

import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;

import com.alibaba.fastjson.JSONObject;

public class CustomFileAttachment extends FileAttachment {
    private int time;

    public CustomFileAttachment() {
    }

    public CustomFileAttachment(JSONObject data) {
        readFields(data);
    }

    private void readFields(JSONObject attach){
        path = attach.getString("path");
        md5 = attach.getString("md5");
        url = attach.getString("url");
        // A missing "time" key makes getInteger return null, and the unboxing throws. The
        // exception is not caught here, so in the parser it leads to a null result.
        time = attach.getInteger("time");
        sendTime = attach.getLongValue("send_time");
        // Absent "size" becomes 0L, matching the audio attachment's handling.
        size = attach.containsKey("size") ? attach.getLong("size").longValue() : 0L;
    }

    public int getTime() {
        return time;
    }

    @Override
    public String toJson(boolean send) {
        JSONObject data = new JSONObject();
        try {
            // The local file path goes only into the non-send JSON, so the receiver gets url, md5
            // and size without the sender's path.
            if (!send && !TextUtils.isEmpty(path)) {
                data.put("path", path);
            }
            if (!TextUtils.isEmpty(md5)) {
                data.put("md5", md5);
            }

            data.put("url", url);
            data.put("size", size);
            data.put("time", time);
            data.put("send_time",sendTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CustomAttachmentParser.packAttachment(9, data);

    }

    public void setTime(int time) {
        this.time = time;
    }

    private long sendTime;

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }
}
