package com.netease.nimlib.sdk.msg.attachment;

import android.text.TextUtils;

import com.netease.nimlib.cloud.NimCloud;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/* Stand-in for the NetEase NIM SDK (not served): a file sent through the IM cloud stand-in (see NimCloud). */
public class FileAttachment implements MsgAttachment {
    protected String path;
    protected long size;
    protected String md5;
    protected String url;
    protected String displayName;

    public FileAttachment() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDisplayName() {
        if (!TextUtils.isEmpty(displayName)) {
            return displayName;
        }
        String name = !TextUtils.isEmpty(path) ? path : url;
        return name == null ? "" : name.substring(name.lastIndexOf('/') + 1);
    }

    /** Where a download of this file is kept: one file per url in the stand-in's storage folder. */
    public String getPathForSave() {
        String key = !TextUtils.isEmpty(md5) ? md5 : Integer.toHexString(String.valueOf(url).hashCode());
        return new File(NimCloud.storageDir(), key).getPath();
    }

    /** No separate thumbnail is made: the thumbnail is the file itself once it is here. */
    public String getThumbPath() {
        return !TextUtils.isEmpty(path) ? path : getPathForSave();
    }

    @Override
    public String toJson(boolean send) {
        try {
            JSONObject json = new JSONObject();
            if (!send && path != null) {
                json.put("path", path);
            }
            json.put("size", size).put("md5", md5).put("url", url).put("name", displayName);
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
