package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the QQ open SDK (a sign-in and share service, not served): no one is signed in to
 * QQ here, so every share is cancelled (onCancel, on the main thread).
 */
public class Tencent {
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        cancel(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        cancel(listener);
    }

    private void cancel(final IUiListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }
}
