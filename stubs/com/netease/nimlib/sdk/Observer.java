package com.netease.nimlib.sdk;

/* Stand-in for the NetEase NIM SDK (not served): see com.netease.nimlib.cloud.NimCloud. */
import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
