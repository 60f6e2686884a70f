package com.zenroro.club.sv.chat.attachment;

import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;

import d.a.a.e_2;

/**
 * Extends the NIM AudioAttachment rather than BaseAttachment. The parser therefore builds it
 * directly from the data object for type 8.
 */
public class CustomAudioAttachment extends AudioAttachment {
    private long duration;
    private int time;

    public CustomAudioAttachment() {
    }

    public CustomAudioAttachment(e_2 data) {
        readFields(data);
    }

    private void readFields(e_2 attach){
        path = attach.i("path");
        md5 = attach.i("md5");
        url = attach.i("url");
        duration = attach.g("duration");
        time = attach.d("time");
        sendTime = attach.h("send_time");
        // Size defaults to 0 when the key is absent.
        size = attach.containsKey("size") ? attach.g("size").longValue() : 0L;
    }

    public int getTime() {
        return time;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public String toJson(boolean send) {
        e_2 data = new e_2();
        try {
            // The local path is written only when send is false, so it never goes out with a sent
            // message.
            if (!send && !TextUtils.isEmpty(path)) {
                data.put("path", path);
            }
            if (!TextUtils.isEmpty(md5)) {
                data.put("md5", md5);
            }

            data.put("url", url);
            data.put("size", size);
            data.put("duration", duration);
            data.put("time", time);
            data.put("send_time",sendTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Type 8 must match the parser case that rebuilds this class.
        return CustomAttachmentParser.packAttachment(8, data);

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
