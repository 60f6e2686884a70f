/*
 * Lazily creates one shared holder of the system DownloadManager. getInstance is synchronized, so
 * concurrent first calls build it only once.
 */
package com.zenroro.club.sv.download;

import android.app.DownloadManager;
import android.content.Context;

/**
 * The system DownloadManager, for the app's one download at a time (the update apk).
 */
public class DownloadManagerHelper {

    private static DownloadManagerHelper instance;
    private final DownloadManager downloadManager;

    private DownloadManagerHelper(Context context) {
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public static synchronized DownloadManagerHelper getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's, so passing an Activity does
            // not hold it past its life. Contexts passed on later calls are ignored.
            instance = new DownloadManagerHelper(context.getApplicationContext());
        }
        return instance;
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }
}
