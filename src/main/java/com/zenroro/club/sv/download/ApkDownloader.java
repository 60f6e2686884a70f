package com.zenroro.club.sv.download;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.zenroro.club.sv.common.utils.SpUtil;
import com.zenroro.club.sv.config.CachePaths;

import java.io.File;

/**
 * Downloads the update apk to CachePaths.apkDir/app_loveclub.apk through the DownloadManager and
 * keeps the download's id as version_sp "download_id", where ApkInstallReceiver and
 * UpdateDownloadDialog look for it.
 */
public class ApkDownloader {

    public static void start(Context context, String url, String title) {
        File target = new File(CachePaths.apkDir, "app_loveclub.apk");
        target.getParentFile().mkdirs();
        target.delete();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(title)
                .setMimeType("application/vnd.android.package-archive")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationUri(Uri.fromFile(target));
        long id = DownloadManagerHelper.getInstance(context).getDownloadManager().enqueue(request);
        SpUtil.of(context, "version_sp").put("download_id", id);
    }
}
