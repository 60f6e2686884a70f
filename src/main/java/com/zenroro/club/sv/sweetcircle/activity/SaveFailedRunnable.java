/*
 * Reports a failed trim on the UI thread by closing the activity's progress dialog and showing a
 * toast that carries the trimmer's error code.
 */
package com.zenroro.club.sv.sweetcircle.activity;

import com.zenroro.club.sv.util.CommonUtils;

class SaveFailedRunnable implements Runnable{
    final int errorCode;
    final TrimSaveListener trimSaveListener;
     SaveFailedRunnable(TrimSaveListener trimSaveListener,int errorCode){
        this.trimSaveListener = trimSaveListener;
        this.errorCode = errorCode;
     }

    @Override
    public void run() {
        trimSaveListener.activity.progressDialog.dismiss();
        CommonUtils.showToast("视频剪辑失败：" + errorCode);
    }
}
