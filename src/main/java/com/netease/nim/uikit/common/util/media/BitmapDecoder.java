package com.netease.nim.uikit.common.util.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.nim.uikit.common.util.sys.ScreenUtil;

/* Stand-in for the NetEase NIM UIKit's BitmapDecoder (outside code). */
public class BitmapDecoder {

    public static Bitmap decodeSampledForDisplay(String path) {
        return decodeSampledForDisplay(path, true);
    }

    /** Decodes the file no bigger than the screen needs; withTextureLimit also keeps it under a GL texture's size. */
    public static Bitmap decodeSampledForDisplay(String path, boolean withTextureLimit) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int max = withTextureLimit ? Math.min(4096, ScreenUtil.screenHeight * 2) : ScreenUtil.screenHeight * 2;
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > Math.max(max, 1)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
