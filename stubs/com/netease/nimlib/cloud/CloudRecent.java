package com.netease.nimlib.cloud;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.Map;

/* Part of the NetEase NIM SDK stand-in (see NimCloud): one conversation of the account logged in, with its last message. */
class CloudRecent implements RecentContact {
    private final String contactId;
    private final NimCloud.Session session;
    private final CloudMessage last;

    CloudRecent(String contactId, NimCloud.Session session, CloudMessage last) {
        this.contactId = contactId;
        this.session = session;
        this.last = last;
    }

    @Override
    public String getContactId() {
        return contactId;
    }

    @Override
    public String getFromAccount() {
        return last.getFromAccount();
    }

    @Override
    public String getFromNick() {
        UserInfo user = NimCloud.user(last.getFromAccount());
        return user == null ? null : user.getName();
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return last.getSessionType();
    }

    @Override
    public String getRecentMessageId() {
        return last.getUuid();
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return last.getMsgType();
    }

    @Override
    public MsgStatusEnum getMsgStatus() {
        return last.getStatus();
    }

    @Override
    public void setMsgStatus(MsgStatusEnum status) {
        last.setStatus(status);
    }

    @Override
    public int getUnreadCount() {
        return session.unread;
    }

    @Override
    public String getContent() {
        return last.getContent();
    }

    @Override
    public long getTime() {
        return last.getTime();
    }

    @Override
    public MsgAttachment getAttachment() {
        return last.getAttachment();
    }

    @Override
    public void setTag(long tag) {
        session.tag = tag;
    }

    @Override
    public long getTag() {
        return session.tag;
    }

    @Override
    public Map<String, Object> getExtension() {
        return session.extension;
    }

    @Override
    public void setExtension(Map<String, Object> extension) {
        session.extension = extension;
    }
}
