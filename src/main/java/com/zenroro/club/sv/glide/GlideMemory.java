/*
 * Holds cache sizes derived from the heap limit and clears or trims image caches in memory.
 * clearAllCaches empties Glide's memory cache, then Fresco's and Universal Image Loader's. Each of
 * the last two runs in its own try, so a failure is only logged and does not stop the other.
 * trimCaches passes a system trim level on to Glide, after clearing everything first at the
 * UI-hidden level.
 */
package com.zenroro.club.sv.glide;

import com.bumptech.glide.Glide;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.common.utils.LogUtil;

/**
 * 描述: 内存管理
 */
public class GlideMemory {

    /**
     * Sizes are byte counts. With a 256 MB heap, LOW is 3/32 of it (24 MB), MID is 1/32 (8 MB) and
     * HIGH is 1/8 (32 MB).
     */
    public static final long MAX_MEMORY = Runtime.getRuntime().maxMemory();
    public static final int BITMAP_POOL_LOW = (int) (3 * MAX_MEMORY / 4 / 8);
    public static final int BITMAP_POOL_MID = (int) (MAX_MEMORY / 4 / 8);
    public static final int BITMAP_POOL_HIGH = (int) (4 * MAX_MEMORY / 4 / 8);

    /**
     * 清除 Glide 及其他图片库的内存缓存
     */
    public static void clearAllCaches() {
        // Glide asserts the main thread for clearMemory and trimMemory, so this method and
        // trimCaches must be called on it.
        Glide.get(NimSessionHelper.getAppContext()).clearMemory();
        try {
            com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearMemoryCaches();
        } catch (Exception e) {
            LogUtil.getInstance().error(e);
        }
        try {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
        } catch (Exception e) {
            LogUtil.getInstance().error(e);
        }
    }

    public static void trimCaches(int level) {
        // 界面隐藏（TRIM_MEMORY_UI_HIDDEN）时清空全部缓存
        if (level == 20) {
           clearAllCaches();
        }
        Glide.get(NimSessionHelper.getAppContext()).trimMemory(level);
    }
}
