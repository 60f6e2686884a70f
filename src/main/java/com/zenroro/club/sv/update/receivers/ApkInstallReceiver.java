/*
 * Reacts to DownloadManager's completion broadcast. When the finished download's id equals the
 * download_id stored in version_sp, it asks DownloadManager for that download's URI. If the URI is
 * present and the fixed APK file in CachePaths.apkDir exists, it passes the file's path to
 * JumpHelper.checkAndUpdate. Otherwise it logs an error. Broadcasts with other ids are ignored
 * without logging.
 */
package com.zenroro.club.sv.update.receivers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenroro.club.sv.config.CachePaths;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.common.utils.SpUtil;

import java.io.File;

public class ApkInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(null != intent.getAction() && intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // Both lookups default to -1, so a broadcast without an id and an empty stored id
            // still compare equal and reach installApk with -1.
            long receivedDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
            long cacheDownloadId = (Long) SpUtil.of(context, "version_sp").get("download_id", -1L);
            if (receivedDownloadId == cacheDownloadId) {
                installApk(context, receivedDownloadId);
            }
        }
    }

    // 下载完成，立即安装
    private static void installApk(Context context, long downloadApkId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        //获取下载文件的URI
        if (downloadManager != null) {
            Uri downloadFileUri = downloadManager.getUriForDownloadedFile(downloadApkId);
            File target = new File(CachePaths.apkDir, "app_loveclub.apk");
            // The URI only gates the call. The path passed on is always the fixed app_loveclub.apk
            // file, which must also exist.
            if (downloadFileUri != null && target.exists()) {
                LogUtil.getInstance().debug("DownloadManager", "downloadFileUri.getPath():" + target.getAbsolutePath());
                JumpHelper.checkAndUpdate(target.getAbsolutePath(), false);
                return;
            }
        }
        // 下载失败
        LogUtil.getInstance().error("DownloadManager", "下载失败");
    }
}
