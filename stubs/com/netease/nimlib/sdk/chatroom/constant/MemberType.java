package com.netease.nimlib.sdk.chatroom.constant;

/* Stand-in for the NetEase NIM SDK (not served): see com.netease.nimlib.cloud.NimCloud. */
public enum MemberType {
    GUEST, NORMAL, ADMIN
}
