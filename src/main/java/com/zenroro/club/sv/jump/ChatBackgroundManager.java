package com.zenroro.club.sv.jump;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zenroro.club.sv.config.CachePaths;
import com.zenroro.club.sv.user.UserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Chat backgrounds: one for every chat or one bound to a user, kept in the prefs by image URL. The
 * images are downloaded once into the cache and shown from there.
 */
public class ChatBackgroundManager {

    private static final String KEY_ALL = "chat_bg_all";
    private static final String KEY_USER = "chat_bg_";

    public interface DownloadCallback {
        void onDownloadEnd(boolean success);
    }

    /** The background of every chat that has none of its own. */
    public static void applyBackground(String url) {
        UserManager.getInstance().getPrefs().put(KEY_ALL, url == null ? "" : url);
    }

    public static void bindBackground(String uid, String url) {
        UserManager.getInstance().getPrefs().put(KEY_USER + uid, url == null ? "" : url);
    }

    /** The cached image of this URL, or null if it is not downloaded yet. */
    public static String getCachedPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File file = cacheFile(url);
        return file.exists() ? file.getAbsolutePath() : null;
    }

    public static void downloadBackground(String url, final DownloadCallback callback) {
        final File file = cacheFile(url);
        new OkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                done(callback, false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean success = false;
                File part = new File(file.getPath() + ".part");
                try {
                    if (response.isSuccessful()) {
                        file.getParentFile().mkdirs();
                        FileOutputStream out = new FileOutputStream(part);
                        try {
                            out.write(response.body().bytes());
                        } finally {
                            out.close();
                        }
                        success = part.renameTo(file);
                    }
                } catch (IOException e) {
                    part.delete();
                } finally {
                    response.close();
                }
                done(callback, success);
            }
        });
    }

    /**
     * Shows a chat's background: the URL given for it, else the one bound to uid, else the one for
     * every chat. One not yet cached is downloaded if download is set, and the callback hears when
     * that ends. Returns the URL of the background now shown, or null while there is none.
     */
    public static String setBackground(ImageView view, String uid, String url, boolean download, DownloadCallback callback) {
        if (TextUtils.isEmpty(url)) {
            url = (String) UserManager.getInstance().getPrefs().get(KEY_USER + uid, "");
        }
        if (TextUtils.isEmpty(url)) {
            url = (String) UserManager.getInstance().getPrefs().get(KEY_ALL, "");
        }
        String path = getCachedPath(url);
        if (path == null) {
            view.setImageDrawable(null);
            if (download && !TextUtils.isEmpty(url)) {
                downloadBackground(url, callback);
            }
            return null;
        }
        view.setImageBitmap(BitmapFactory.decodeFile(path));
        return url;
    }

    private static File cacheFile(String url) {
        return new File(CachePaths.appCacheDir + "chatbg", Integer.toHexString(url.hashCode()) + "_" + url.length());
    }

    private static void done(final DownloadCallback callback, final boolean success) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onDownloadEnd(success);
                }
            });
        }
    }
}
