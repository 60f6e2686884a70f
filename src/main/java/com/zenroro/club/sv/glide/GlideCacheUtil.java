package com.zenroro.club.sv.glide;

import android.os.Looper;

import com.bumptech.glide.Glide;
import com.zenroro.club.chat.tips.NimSessionHelper;

/**
 * Clears Glide's caches: the disk cache off the main thread, the memory cache on it.
 */
public class GlideCacheUtil {

    private static final GlideCacheUtil instance = new GlideCacheUtil();

    public static GlideCacheUtil getInstance() {
        return instance;
    }

    public boolean clearImageDiskCache() {
        final Glide glide = Glide.get(NimSessionHelper.getAppContext());
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    glide.clearDiskCache();
                }
            }).start();
        } else {
            glide.clearDiskCache();
        }
        return true;
    }

    /**
     * Only possible on the main thread; false elsewhere.
     */
    public boolean clearImageMemoryCache() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return false;
        }
        Glide.get(NimSessionHelper.getAppContext()).clearMemory();
        return true;
    }
}
