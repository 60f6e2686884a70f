package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.cloud.CloudMessage;
import com.netease.nimlib.cloud.NimCloud;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/* Stand-in for the NetEase NIM SDK (not served): a door onto com.netease.nimlib.cloud.NimCloud. */
public class MessageBuilder {

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        IMMessage message = new CloudMessage(NimCloud.account(), sessionId, sessionType, MsgTypeEnum.text);
        message.setContent(text);
        return message;
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, MsgAttachment attachment) {
        IMMessage message = new CloudMessage(NimCloud.account(), sessionId, sessionType, MsgTypeEnum.custom);
        message.setAttachment(attachment);
        return message;
    }

    public static IMMessage createForwardMessage(IMMessage source, String sessionId, SessionTypeEnum sessionType) {
        IMMessage message = new CloudMessage(NimCloud.account(), sessionId, sessionType, source.getMsgType());
        message.setContent(source.getContent());
        message.setPushContent(source.getPushContent());
        message.setAttachment(source.getAttachment());
        message.setRemoteExtension(source.getRemoteExtension());
        message.setConfig(source.getConfig());
        return message;
    }
}
