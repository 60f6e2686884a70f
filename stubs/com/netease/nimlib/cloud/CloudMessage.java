package com.netease.nimlib.cloud;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessageExtension;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/*
 * Part of the NetEase NIM SDK stand-in (see NimCloud): one message as the cloud keeps it, from one account to
 * another (or to a chat room). Session and direction are read from the side of the account logged in here.
 */
public class CloudMessage implements ChatRoomMessage {
    final String uuid = UUID.randomUUID().toString();
    String from;
    final String to;
    final SessionTypeEnum sessionType;
    final MsgTypeEnum msgType;
    long time = System.currentTimeMillis();
    /** Set for a message saved on this device only: the account it belongs to. */
    String localOwner;
    /** Accounts that deleted or cleared it from their view. */
    final Set<String> hiddenFor = new HashSet<>();
    ChatRoomMessageExtension roomExtension;
    private String content;
    private String pushContent;
    private MsgStatusEnum status = MsgStatusEnum.sending;
    private AttachStatusEnum attachStatus = AttachStatusEnum.def;
    private MsgAttachment attachment;
    private Map<String, Object> remoteExtension;
    private Map<String, Object> localExtension;
    private CustomMessageConfig config;

    public CloudMessage(String from, String to, SessionTypeEnum sessionType, MsgTypeEnum msgType) {
        this.from = from;
        this.to = to;
        this.sessionType = sessionType;
        this.msgType = msgType;
    }

    boolean visibleTo(String account) {
        if (account == null || hiddenFor.contains(account)) {
            return false;
        }
        return localOwner != null ? localOwner.equals(account) : account.equals(from) || account.equals(to);
    }

    /** The other side of the conversation, seen from account. */
    String sessionOf(String account) {
        if (sessionType == SessionTypeEnum.ChatRoom) {
            return to;
        }
        return Objects.equals(from, account) ? to : from;
    }

    boolean countsUnread() {
        return config == null || config.enableUnreadCount;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public boolean isTheSame(IMMessage message) {
        return message != null && uuid.equals(message.getUuid());
    }

    @Override
    public String getSessionId() {
        return sessionOf(NimCloud.account());
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    public String getFromAccount() {
        return from;
    }

    @Override
    public void setFromAccount(String account) {
        from = account;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    @Override
    public MsgDirectionEnum getDirect() {
        // Direction, like the session id, is worked out again at each call from whoever is logged
        // in now, so it can change after another account logs in, while the SDK's IMMessage keeps
        // the direction it was given when the message was made.
        return Objects.equals(from, NimCloud.account()) ? MsgDirectionEnum.Out : MsgDirectionEnum.In;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getPushContent() {
        return pushContent;
    }

    @Override
    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    @Override
    public MsgStatusEnum getStatus() {
        return status;
    }

    @Override
    public void setStatus(MsgStatusEnum status) {
        this.status = status;
    }

    @Override
    public AttachStatusEnum getAttachStatus() {
        return attachStatus;
    }

    @Override
    public void setAttachStatus(AttachStatusEnum attachStatus) {
        this.attachStatus = attachStatus;
    }

    @Override
    public MsgAttachment getAttachment() {
        return attachment;
    }

    @Override
    public void setAttachment(MsgAttachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public Map<String, Object> getRemoteExtension() {
        return remoteExtension;
    }

    @Override
    public void setRemoteExtension(Map<String, Object> extension) {
        remoteExtension = extension;
    }

    @Override
    public Map<String, Object> getLocalExtension() {
        return localExtension;
    }

    @Override
    public void setLocalExtension(Map<String, Object> extension) {
        localExtension = extension;
    }

    @Override
    public CustomMessageConfig getConfig() {
        return config;
    }

    @Override
    public void setConfig(CustomMessageConfig config) {
        this.config = config;
    }

    @Override
    public ChatRoomMessageExtension getChatRoomMessageExtension() {
        return roomExtension;
    }
}
