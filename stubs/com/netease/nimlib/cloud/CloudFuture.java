package com.netease.nimlib.cloud;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;

/* Part of the NetEase NIM SDK stand-in (see NimCloud): a call's outcome, handed to the callback on the main looper. */
public class CloudFuture<T> implements AbortableFuture<T> {
    private RequestCallback<T> callback;
    private boolean done;
    private boolean aborted;
    private int code;
    private T result;

    public static <T> CloudFuture<T> of(int code, T result) {
        CloudFuture<T> future = new CloudFuture<>();
        future.complete(code, result);
        return future;
    }

    synchronized void complete(int code, T result) {
        this.code = code;
        this.result = result;
        done = true;
        fire();
    }

    @Override
    public synchronized void setCallback(RequestCallback<T> callback) {
        this.callback = callback;
        fire();
    }

    @Override
    public synchronized boolean abort() {
        aborted = true;
        return !done;
    }

    private void fire() {
        final RequestCallback<T> cb = callback;
        if (!done || cb == null) {
            return;
        }
        callback = null;
        NimCloud.post(() -> {
            if (aborted) {
                return;
            }
            if (code == NimCloud.OK) {
                cb.onSuccess(result);
            } else {
                cb.onFailed(code);
            }
        });
    }
}
