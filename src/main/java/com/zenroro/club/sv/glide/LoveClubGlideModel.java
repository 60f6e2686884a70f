/*
 * Configures Glide when it starts up. applyOptions sets a memory cache of about a tenth of the
 * heap and a disk cache in internal storage. registerComponents replaces Glide's loader for
 * GlideUrl models with OkHttpUrlLoader. Network image fetches therefore go through one OkHttp
 * client with its own timeouts and HTTPS settings.
 */
package com.zenroro.club.sv.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;

import okhttp3.OkHttpClient;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * 对图片加载的配置
 */
public class LoveClubGlideModel implements com.bumptech.glide.module.GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // The cast narrows maxMemory to int before the division. A 256 MB heap gives about 25.6 MB
        // of memory cache for decoded images.
        int memoryCacheSize = (int) Runtime.getRuntime().maxMemory() / 10;
        // 内存
        builder.setMemoryCache(new LruResourceCache(memoryCacheSize));
        // 磁盘
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "image_cache", GlideMemory.BITMAP_POOL_LOW));
    }
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // Failed connections are retried. A connection may take up to 15 s, and each read up to 60
        // s (60 * 1000 ms).
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.retryOnConnectionFailure(true);
        builder.connectTimeout(15L, TimeUnit.SECONDS);
        builder.readTimeout(60 * 1000L, TimeUnit.MILLISECONDS);
        builder.sslSocketFactory(HttpsConfig.sslSocketFactory());
        builder.hostnameVerifier(new HttpsConfig.HostVerifier());
        // Glide fetches GlideUrl models as streams through the client built above.
        registry.replace(com.bumptech.glide.load.model.GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(builder.build()));

    }

    /**
     * 清理 Glide 的内存缓存
     *
     * @param context
     */
    public static void clearGlideMemory(Context context) {
        // Must run on the main thread, because Glide asserts it for clearMemory.
        Glide.get(context).clearMemory();
    }
}
