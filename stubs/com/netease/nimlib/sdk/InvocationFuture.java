package com.netease.nimlib.sdk;

/* Stand-in for the NetEase NIM SDK (not served): see com.netease.nimlib.cloud.NimCloud. */
public interface InvocationFuture<T> {
    void setCallback(RequestCallback<T> callback);
}
