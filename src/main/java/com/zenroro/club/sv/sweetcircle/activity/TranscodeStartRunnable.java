/*
 * Runs on the UI thread after a successful trim. It closes the trim progress dialog and builds a
 * transcoder that reads the trimmed file and writes to the listener's transPath. It then starts
 * compression through transcodeVideo, which returns early unless transcoder is already set.
 */
package com.zenroro.club.sv.sweetcircle.activity;

import com.qiniu.pili.droid.shortvideo.PLShortVideoTranscoder;

class TranscodeStartRunnable implements Runnable {
    final String trimmedPath;
    final TrimSaveListener trimSaveListener;

    TranscodeStartRunnable(TrimSaveListener trimSaveListener,String path){
        this.trimSaveListener = trimSaveListener;
        this.trimmedPath = path;
    }

    @Override
    public void run() {
        trimSaveListener.activity.progressDialog.dismiss();
        trimSaveListener.activity.transcoder = new PLShortVideoTranscoder(trimSaveListener.activity, trimmedPath, trimSaveListener.transPath);
        trimSaveListener.activity.transcodeVideo();
    }
}
