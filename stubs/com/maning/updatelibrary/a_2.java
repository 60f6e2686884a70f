/*
 * Stand-in for the APK download-and-install helper of the MNUpdateAPK library (InstallUtils), which
 * no registry serves; the obfuscated names are the ones JumpHelper calls. Downloads with OkHttp into
 * the given path and installs through the system's package installer intent.
 */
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

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class a_2 {

    /** Download callback: start, progress, complete with the file path, cancel, failure. */
    public interface d_2 {
        void onStart();

        void a(long total, long current);

        void a(String path);

        void cancel();

        void a(Exception e);
    }

    /** Install callback. */
    public interface e_2 {
        void a(Exception e);

        void onSuccess();
    }

    /** Install-permission callback: a() granted, b() denied. */
    public interface f_2 {
        void a();

        void b();
    }

    private final Context context;
    private String url;
    private String path;
    private d_2 callback;

    private a_2(Context context) {
        this.context = context;
    }

    /** with(context) */
    public static a_2 b(Context context) {
        return new a_2(context);
    }

    /** setApkUrl */
    public a_2 b(String url) {
        this.url = url;
        return this;
    }

    /** setApkPath */
    public a_2 a(String path) {
        this.path = path;
        return this;
    }

    /** setCallBack */
    public a_2 a(d_2 callback) {
        this.callback = callback;
        return this;
    }

    /** startDownload: fetches url into path on a worker thread, reporting on the main thread. */
    public void b() {
        final Handler main = new Handler(Looper.getMainLooper());
        if (callback != null) {
            callback.onStart();
        }
        new Thread(() -> {
            try {
                Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
                long total = response.body().contentLength();
                long current = 0;
                File file = new File(path);
                file.getParentFile().mkdirs();
                try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        current += n;
                    }
                }
                final long done = current;
                main.post(() -> {
                    if (callback != null) {
                        callback.a(total, done);
                        callback.a(file.getAbsolutePath());
                    }
                });
            } catch (Exception e) {
                main.post(() -> {
                    if (callback != null) {
                        callback.a(e);
                    }
                });
            }
        }).start();
    }

    private static boolean canInstall(Activity activity) {
        return Build.VERSION.SDK_INT < 26 || activity.getPackageManager().canRequestPackageInstalls();
    }

    /** checkInstallPermission */
    public static void a(Activity activity, f_2 callback) {
        if (canInstall(activity)) {
            callback.a();
        } else {
            callback.b();
        }
    }

    /** openInstallPermissionSetting: opens the system page, then reports the current state. */
    public static void b(Activity activity, f_2 callback) {
        if (Build.VERSION.SDK_INT >= 26) {
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.parse("package:" + activity.getPackageName())));
        }
        a(activity, callback);
    }

    /** installAPK */
    public static void a(Activity activity, String path, e_2 callback) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            callback.onSuccess();
        } catch (Exception e) {
            callback.a(e);
        }
    }
}
