// Stand-in for MNUpdateAPK's InstallUtils (com.maning.updatelibrary, not served): downloads an APK to a file on
// a worker thread with callbacks on the main thread, checks and opens the install-unknown-apps permission,
// and hands an APK to the system installer.
package com.maning.updatelibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class InstallUtils {
    private static InstallUtils instance;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private String apkUrl;
    private String apkPath;
    private DownloadCallBack callBack;

    public interface DownloadCallBack {
        void onStart();

        void onComplete(String path);

        void onLoading(long total, long current);

        void onFail(Exception e);

        void cancel();
    }

    public interface InstallPermissionCallBack {
        void onGranted();

        void onDenied();
    }

    public interface InstallCallBack {
        void onSuccess();

        void onFail(Exception e);
    }

    public static synchronized InstallUtils with(Context context) {
        if (instance == null) {
            instance = new InstallUtils();
        }
        return instance;
    }

    public InstallUtils setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public InstallUtils setApkPath(String apkPath) {
        this.apkPath = apkPath;
        return this;
    }

    public String getApkPath() {
        return apkPath;
    }

    public InstallUtils setCallBack(DownloadCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public void startDownload() {
        final String url = apkUrl;
        final String path = apkPath;
        final DownloadCallBack cb = callBack;
        if (cb != null) {
            cb.onStart();
        }
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                long total = conn.getContentLength();
                long current = 0;
                File file = new File(path);
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        current += n;
                        final long done = current;
                        if (cb != null) {
                            MAIN.post(() -> cb.onLoading(total, done));
                        }
                    }
                }
                if (cb != null) {
                    MAIN.post(() -> cb.onComplete(path));
                }
            } catch (Exception e) {
                if (cb != null) {
                    MAIN.post(() -> cb.onFail(e));
                }
            }
        }).start();
    }

    public static void checkInstallPermission(Activity activity, InstallPermissionCallBack callBack) {
        if (Build.VERSION.SDK_INT < 26 || activity.getPackageManager().canRequestPackageInstalls()) {
            callBack.onGranted();
        } else {
            callBack.onDenied();
        }
    }

    public static void openInstallPermissionSetting(Activity activity, InstallPermissionCallBack callBack) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName())));
        } catch (Exception e) {
            callBack.onDenied();
        }
    }

    public static void installAPK(Activity activity, String filePath, InstallCallBack callBack) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
            callBack.onSuccess();
        } catch (Exception e) {
            callBack.onFail(e);
        }
    }
}
