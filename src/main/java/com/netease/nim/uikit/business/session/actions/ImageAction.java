package com.netease.nim.uikit.business.session.actions;

/* Replacement for a part of the NetEase NIM UIKit that the first commit lacks (outside code, written from its callers). */
public abstract class ImageAction extends BaseAction {

    protected ImageAction(int iconResId, int titleId) {
        super(iconResId, titleId);
    }
}
