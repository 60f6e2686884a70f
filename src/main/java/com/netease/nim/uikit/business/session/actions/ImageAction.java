package com.netease.nim.uikit.business.session.actions;

/* Stand-in for the NetEase NIM UIKit's ImageAction (outside code). */
public abstract class ImageAction extends BaseAction {

    protected ImageAction(int iconResId, int titleId) {
        super(iconResId, titleId);
    }
}
