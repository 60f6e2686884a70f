package com.netease.nim.uikit.common.util.file;

import android.text.TextUtils;

import java.io.File;

/* Replacement for a part of the NetEase NIM UIKit that the first commit lacks (outside code, written from its callers). */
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
