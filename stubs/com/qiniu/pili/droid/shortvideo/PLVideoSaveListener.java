package com.qiniu.pili.droid.shortvideo;

/** Stand-in for Qiniu Pili short video's save listener (the SDK is not served). */
public interface PLVideoSaveListener {
    void onSaveVideoSuccess(String path);

    void onSaveVideoFailed(int errorCode);

    void onSaveVideoCanceled();

    void onProgressUpdate(float progress);
}
