/*
 * Abstract RecentContact implementation that answers each method it defines with a fixed default,
 * so a subclass overrides only the values it actually holds. Getters return null, zero or empty
 * strings, the session type is P2P, and setters discard their argument.
 */
package com.zenroro.club.chat.tips;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.Map;

public abstract class BaseRecentContact implements RecentContact {


    @Override
    public MsgAttachment getAttachment() {
        return null;
    }


    @Override
    public String getContent() {
        return null;
    }


    @Override
    public long getTime() {
        return 0L;
    }


    @Override
    public int getUnreadCount() {
        return 0;
    }


    @Override
    public SessionTypeEnum getSessionType() {
        // Defaults to a one-to-one session; a subclass for any other session kind has to override
        // this.
        return SessionTypeEnum.P2P;
    }

    @Override
    public String getFromAccount() {
        return "";
    }

    @Override
    public String getFromNick() {
        return "";
    }

    @Override
    public Map<String, Object> getExtension() {
        return null;
    }

    @Override
    public String getRecentMessageId() {
        return null;
    }

    /**
     * Setters keep nothing, so getExtension, getMsgStatus and getTag keep returning their defaults
     * after a call.
     */
    @Override
    public void setExtension(Map<String, Object> extension) {

    }

    @Override
    public void setMsgStatus(MsgStatusEnum status) {

    }

    @Override
    public long getTag() {
        return 0;
    }

    @Override
    public void setTag(long tag) {

    }


    @Override
    public MsgStatusEnum getMsgStatus() {
        return null;
    }


    @Override
    public MsgTypeEnum getMsgType() {
        return null;
    }
}
