/*
 * Receives trimmer callbacks for VideoTrimActivity and moves them to the UI thread. Progress goes
 * to SaveProgressRunnable and failure to SaveFailedRunnable. Success goes to
 * TranscodeStartRunnable with the trimmed path and the stored transPath, so compression starts
 * next. Cancellation dismisses the dialog directly, without runOnUiThread.
 */
package com.zenroro.club.sv.sweetcircle.activity;

import com.zenroro.club.sv.common.utils.LogUtil;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;

class TrimSaveListener implements PLVideoSaveListener {

    final VideoTrimActivity activity;
    final String transPath ;

    TrimSaveListener(VideoTrimActivity activity,String transPath) {
        this.activity = activity;
        this.transPath = transPath;
    }

    @Override
    public void onSaveVideoSuccess(final String path) {
        // 视频裁剪成功 进行视频压缩
        LogUtil.getInstance().info("VideoTrimActivity", "trim：save success: " + path);
        activity.runOnUiThread(new TranscodeStartRunnable(this,path));
    }

    @Override
    public void onSaveVideoFailed(final int errorCode) {
        activity.runOnUiThread(new SaveFailedRunnable(this,errorCode));
    }

    @Override
    public void onSaveVideoCanceled() {
        activity.progressDialog.dismiss();
    }

    @Override
    public void onProgressUpdate(final float progress) {

        activity.runOnUiThread(new SaveProgressRunnable(this,progress));
    }
}
