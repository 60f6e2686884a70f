/*
 * Base for a button in the input panel's action row. It carries an icon and a title resource, and
 * it gets its Container and row index from the panel. Through the container it reaches the
 * conversation's activity, account and message proxy. Subclasses implement onClick and may
 * override onActivityResult, tagging their requests with makeRequestCode so the panel can route
 * results back.
 */
package com.netease.nim.uikit.business.session.actions;

import android.app.Activity;
import android.content.Intent;

import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.Serializable;

/* Stand-in for the NetEase NIM UIKit's BaseAction (outside code). */
public abstract class BaseAction implements Serializable {
    private final int iconResId;
    private final int titleId;
    /**
     * Transient, so it is null after deserialization until setContainer runs again; getActivity,
     * getAccount and sendMessage need it set.
     */
    private transient Container container;
    private int index;

    protected BaseAction(int iconResId, int titleId) {
        this.iconResId = iconResId;
        this.titleId = titleId;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getTitleId() {
        return titleId;
    }

    public void setContainer(Container container) {
        this.container = container;
    }

    public Container getContainer() {
        return container;
    }

    public Activity getActivity() {
        return container.activity;
    }

    public String getAccount() {
        return container.account;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** A request code the input panel hands back to this action: its place in the row above the low byte. */
    protected int makeRequestCode(int requestCode) {
        // Example: index 2 with code 5 gives (3 << 8) + 5 = 773; only the low 8 bits of
        // requestCode survive.
        return ((index + 1) << 8) + (requestCode & 0xff);
    }

    protected void sendMessage(IMMessage message) {
        container.proxy.sendMessage(message, null);
    }

    public abstract void onClick();

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
