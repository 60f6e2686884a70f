package com.iflytek.cloud;

/** Stand-in for iFlytek's init listener (the SDK is not served). */
public interface InitListener {
    void onInit(int code);
}
