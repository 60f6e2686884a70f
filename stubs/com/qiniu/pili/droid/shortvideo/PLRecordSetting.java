package com.qiniu.pili.droid.shortvideo;

/** Stand-in for Qiniu Pili short video's record settings (the SDK is not served): reads back what is set. */
public class PLRecordSetting {
    private long maxRecordDuration = 10 * 1000L;
    private String videoCacheDir;
    private String videoFilepath;

    public PLRecordSetting setMaxRecordDuration(long durationMs) {
        maxRecordDuration = durationMs;
        return this;
    }

    public long getMaxRecordDuration() {
        return maxRecordDuration;
    }

    public PLRecordSetting setVideoCacheDir(String dir) {
        videoCacheDir = dir;
        return this;
    }

    public String getVideoCacheDir() {
        return videoCacheDir;
    }

    public PLRecordSetting setVideoFilepath(String path) {
        videoFilepath = path;
        return this;
    }

    public String getVideoFilepath() {
        return videoFilepath;
    }
}
