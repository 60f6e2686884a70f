package com.netease.nim.uikit.common.util.file;

import android.text.TextUtils;

import java.io.File;

/* Stand-in for the NetEase NIM UIKit's AttachmentStore (outside code). */
public class AttachmentStore {

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static void delete(String path) {
        if (isFileExist(path)) {
            new File(path).delete();
        }
    }
}
