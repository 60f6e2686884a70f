package com.zenroro.club.sv.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.zenroro.club.sv.common.utils.LogUtil;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapSaver {

    public BitmapSaver(Context context) {
    }

    /**
     * Writes the bitmap as JPEG to path.
     */
    public void saveBitmap(String path, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            LogUtil.getInstance().error(e);
        }
    }

    /**
     * A copy of source at the size of target, mutable if asked, so that source can be recycled.
     */
    public static Bitmap processBitmap(Bitmap source, Bitmap target, boolean mutable) {
        if (source == null || target == null) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(source, target.getWidth(), target.getHeight(), true);
        return scaled == source || scaled.isMutable() != mutable ? scaled.copy(Bitmap.Config.ARGB_8888, mutable) : scaled;
    }
}
