package com.zenroro.club.sv.util;

import com.zenroro.club.sv.config.CachePaths;

import java.io.File;

public class StorageUtils {

    /**
     * A new, not yet written image file in the app's image cache folder.
     */
    public static File createImageFile() {
        File dir = new File(CachePaths.appCacheDir, "image");
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }
}
