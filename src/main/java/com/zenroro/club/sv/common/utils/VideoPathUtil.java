package com.zenroro.club.sv.common.utils;

import com.zenroro.club.sv.config.CachePaths;

import java.io.File;

/**
 * New output files for the video trimmer and transcoder, in the video cache folder.
 */
public class VideoPathUtil {

    public static String newVideoTrimPath() {
        return newVideoPath("trim_");
    }

    public static String newVideoTransPath() {
        return newVideoPath("trans_");
    }

    private static String newVideoPath(String prefix) {
        new File(CachePaths.videoDir).mkdirs();
        return CachePaths.videoDir + prefix + System.currentTimeMillis() + ".mp4";
    }
}
