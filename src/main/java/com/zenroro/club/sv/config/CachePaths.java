/*
 * Builds fixed cache paths once, when the class loads, under the cache directory
 * NimSDKOptionConfig gives for the app context: an "app" folder with "video" and "apk" folders, a
 * cache folder inside video, and the path of the recorded video file.
 */
package com.zenroro.club.sv.config;

import com.zenroro.club.chat.tips.NimSessionHelper;
import com.netease.nim.uikit.NimSDKOptionConfig;

import java.io.File;

public class CachePaths {

    // 主缓存目录
    public static final String appCacheDir = NimSDKOptionConfig.getAppCacheDir(NimSessionHelper.getAppContext()) + File.separator + "app" + File.separator;
    // 视频缓存目录
    public static final String videoDir = appCacheDir + "video" + File.separator;
    // apk缓存目录
    public static final String apkDir = appCacheDir + "apk" + File.separator;
    // 视频目录下的缓存目录
    public static final String cacheDir = videoDir + "cache";
    // 视频录制完成的文件
    public static final String recordFile = videoDir + "recode.mp4";

}
