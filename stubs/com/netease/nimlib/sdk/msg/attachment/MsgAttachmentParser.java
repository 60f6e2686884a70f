package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

/* Stand-in for the NetEase NIM SDK (not served): see com.netease.nimlib.cloud.NimCloud. */
public interface MsgAttachmentParser extends Serializable {
    MsgAttachment parse(String attach);
}
