/*
 * Each call is passed on to NimCloud, and the sessionType, resend and thumb arguments are ignored
 * in this stub, so a session is told apart by account alone. Several calls return an already
 * finished future carrying NimCloud.OK instead of waiting on a result.
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.cloud.CloudFuture;
import com.netease.nimlib.cloud.NimCloud;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/* Stand-in for the NetEase NIM SDK (not served): a door onto com.netease.nimlib.cloud.NimCloud. */
public class MsgService {
    public static final String MSG_CHATTING_ACCOUNT_NONE = "none";

    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        NimCloud.setParser(parser);
    }

    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        return NimCloud.send(message);
    }

    public InvocationFuture<Void> saveMessageToLocal(IMMessage message, boolean notify) {
        return saveMessageToLocalEx(message, notify, System.currentTimeMillis());
    }

    public InvocationFuture<Void> saveMessageToLocalEx(IMMessage message, boolean notify, long time) {
        NimCloud.saveLocal(message, notify, time);
        return CloudFuture.of(NimCloud.OK, null);
    }

    /** The message is kept as the same object, so its changed status and attachment already stand. */
    public void updateIMMessageStatus(IMMessage message) {
    }

    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        return CloudFuture.of(NimCloud.OK, NimCloud.recentContacts());
    }

    public InvocationFuture<List<IMMessage>> queryMessageList(String account, SessionTypeEnum sessionType, long offset, int limit) {
        return CloudFuture.of(NimCloud.OK, NimCloud.history(account, offset, limit));
    }

    public List<IMMessage> queryMessageListByUuidBlock(List<String> uuids) {
        return NimCloud.byUuid(uuids);
    }

    public void clearUnreadCount(String account, SessionTypeEnum sessionType) {
        NimCloud.clearUnread(account);
    }

    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
        NimCloud.setChatting(account);
    }

    public void deleteRecentContact(RecentContact recent) {
        NimCloud.clearHistory(recent.getContactId(), true);
    }

    public void clearChattingHistory(String account, SessionTypeEnum sessionType) {
        NimCloud.clearHistory(account, false);
    }

    public void deleteChattingHistory(IMMessage message) {
        NimCloud.hide(message);
    }

    public AbortableFuture<Void> downloadAttachment(IMMessage message, boolean thumb) {
        return NimCloud.download(message);
    }
}
