package com.netease.nim.uikit.api.model.session;

import com.netease.nim.uikit.business.session.actions.BaseAction;

import java.io.Serializable;
import java.util.ArrayList;

/* Stand-in for the NetEase NIM UIKit's SessionCustomization (outside code). */
public class SessionCustomization implements Serializable {
    /** The extra buttons of the input panel's action row. */
    public ArrayList<BaseAction> actions;
}
