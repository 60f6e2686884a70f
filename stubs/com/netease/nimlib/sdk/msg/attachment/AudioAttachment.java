package com.netease.nimlib.sdk.msg.attachment;

/* Stand-in for the NetEase NIM SDK (not served): a voice file with its length in milliseconds. */
public class AudioAttachment extends FileAttachment {
    private long duration;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
