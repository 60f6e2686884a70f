package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

/* Stand-in for the NetEase NIM SDK (not served): see com.netease.nimlib.cloud.NimCloud. */
public class MessageReceipt implements Serializable {
}
