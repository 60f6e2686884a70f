package com.netease.nim.uikit.api.model.session;

import com.netease.nim.uikit.business.session.actions.BaseAction;

import java.io.Serializable;
import java.util.ArrayList;

/* Replacement for a part of the NetEase NIM UIKit that the first commit lacks (outside code, written from its callers). */
public class SessionCustomization implements Serializable {
    /** The extra buttons of the input panel's action row. */
    public ArrayList<BaseAction> actions;
}
