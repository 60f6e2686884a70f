/*
 * Lifecycle of an overlay: bind its stub and root, show data with a dismiss callback, then
 * destroy.
 */
package com.zenroro.club.sv.room.ui;

import android.view.View;
import android.view.ViewStub;

/**
 * 视图层显示接口
 */
public interface ViewLayer<T> {
    void bind(ViewStub stub, View root);
    void show(T data, DismissListener listener);
    void destroy();
}
