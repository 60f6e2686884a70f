package com.zenroro.club.sv.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.h_2;
import com.bumptech.glide.n.p.a0.f_2;
import com.bumptech.glide.n.p.a0.g_2;

import i.v;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * 对图片加载的配置
 */
public class LoveClubGlideModel implements com.bumptech.glide.p.c_2 {
    @Override
    public void a(Context context, com.bumptech.glide.c_2 builder) {
        // A tenth of the max heap, e.g. a 256 MB heap gives a memory cache of about 25.6 MB.
        int memoryCacheSize = (int) Runtime.getRuntime().maxMemory() / 10;
        // 内存
        builder.a(new g_2(memoryCacheSize));
        // 磁盘
        builder.a(new f_2(context, "image_cache", GlideMemory.BITMAP_POOL_LOW));
    }
    @Override
    public void a(Context context, Glide glide, h_2 registry) {
        v.b_2 builder = new v.b_2();
        builder.a(true);
        builder.a(15L, TimeUnit.SECONDS);
        builder.b(60 * 1000L, TimeUnit.MILLISECONDS);
        builder.a(HttpsConfig.sslSocketFactory());
        builder.a(new HttpsConfig.HostVerifier());
        // Glide fetches g_2 models as streams through the client built above.
        registry.b(com.bumptech.glide.n.q.g_2.class, InputStream.class, new OkHttpUrlLoader.Factory(builder.a()));

    }

    /**
     * 清理 Glide 的内存缓存
     *
     * @param context
     */
    public static void clearGlideMemory(Context context) {
        Glide.get(context).clearMemory();
    }
}
