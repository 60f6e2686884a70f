package com.igexin.sdk.message;

/** Stand-in for Getui's command result (the SDK is not served): 10010 bind alias, 10011 unbind alias. */
public class GTCmdMessage {
    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
