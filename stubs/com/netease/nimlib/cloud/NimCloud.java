package com.netease.nimlib.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.constant.MemberType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessageExtension;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the NetEase IM cloud (NIM) and its SDK, which cannot be had here. It runs in this process and
 * keeps in memory what the cloud keeps: the accounts and tokens the backend stand-in issued, users' names and
 * avatars, every message between accounts, unread counts, recent contacts and chat rooms with their members.
 * The SDK classes (NIMClient, MsgService, ChatRoomService, ...) are thin doors onto it; observers are called on
 * the main looper. The backend stand-in fills it and sends server-side messages through the public methods
 * below (registerAccount, putUser, deliver, deliverText, deliverToRoom, notifyRoom, kickOut,
 * deliverCustomNotification).
 */
public final class NimCloud {
    public static final int OK = 200;
    public static final int WRONG_TOKEN = 302;
    public static final int NOT_FOUND = 404;
    public static final int NOT_LOGGED_IN = 1000;

    public static final String RECEIVE = "receive", RECENT = "recent", RECENT_DELETED = "recentDeleted", STATUS = "status",
            CUSTOM = "custom", USER = "user", ROOM_STATUS = "roomStatus", ROOM_KICK = "roomKick", ROOM_RECEIVE = "roomReceive";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, UserInfo> users = new HashMap<>();
    private static final List<CloudMessage> messages = new ArrayList<>();
    private static final Map<String, Session> sessions = new HashMap<>();
    private static final Map<String, Map<String, ChatRoomMember>> rooms = new HashMap<>();
    private static final Map<String, Integer> enterErrors = new HashMap<>();
    private static final Map<String, List<Registration>> observers = new HashMap<>();
    private static Context context;
    private static MsgAttachmentParser parser;
    private static StatusCode status = StatusCode.UNLOGIN;
    private static String account;
    private static String chatting;

    /** An observer and the application it was registered in (the one that last called init). */
    private static final class Registration {
        final Observer<?> observer;
        final Context app = context;

        Registration(Observer<?> observer) {
            this.observer = observer;
        }
    }

    /** What the cloud keeps of one account's conversation with another. */
    static class Session {
        int unread;
        long tag;
        Map<String, Object> extension;
    }

    private NimCloud() {
    }

    // ---- the backend stand-in's side ----

    /** Makes token the one the cloud accepts for account (the backend calls this when it issues a token). */
    public static synchronized void registerAccount(String account, String token) {
        tokens.put(account, token);
    }

    /** Sets the name and avatar the cloud gives out for account. */
    public static void putUser(String account, String name, String avatar) {
        UserInfo user = new UserInfo(account, name, avatar);
        synchronized (NimCloud.class) {
            users.put(account, user);
        }
        fire(USER, Collections.singletonList(user));
    }

    /** Sends a server-side custom message (a gift, a system tip from "911", ...) from one account to another. */
    public static void deliver(final String from, final String to, final String attachJson) {
        post(() -> {
            CloudMessage message = new CloudMessage(from, to, SessionTypeEnum.P2P, MsgTypeEnum.custom);
            message.setAttachment(parser == null ? null : parser.parse(attachJson));
            message.setStatus(MsgStatusEnum.success);
            store(message, true);
        });
    }

    /** Sends a server-side text message (such as a greeting sent for a user) from one account to another. */
    public static void deliverText(final String from, final String to, final String text) {
        post(() -> {
            CloudMessage message = new CloudMessage(from, to, SessionTypeEnum.P2P, MsgTypeEnum.text);
            message.setContent(text);
            message.setStatus(MsgStatusEnum.success);
            store(message, true);
        });
    }

    /** Sends a server-side message into a chat room; the room's code reads its data from the extension. */
    public static void deliverToRoom(final String roomId, final String from, final MsgTypeEnum type, final String content,
                                     final Map<String, Object> extension) {
        post(() -> {
            CloudMessage message = new CloudMessage(from, roomId, SessionTypeEnum.ChatRoom, type);
            message.setContent(content);
            message.setRemoteExtension(extension);
            UserInfo user = user(from);
            message.roomExtension = new ChatRoomMessageExtension(user == null ? null : user.getName(),
                    user == null ? null : user.getAvatar(), extension);
            storeInRoom(message);
        });
    }

    /** Tells a chat room's members that targets changed (left, made manager, muted, ...); one who left is no member now. */
    public static void notifyRoom(final String roomId, final NotificationType type, final List<String> targets,
                                  final Map<String, Object> extension) {
        post(() -> {
            CloudMessage message = new CloudMessage(roomId, roomId, SessionTypeEnum.ChatRoom, MsgTypeEnum.notification);
            message.setAttachment(new ChatRoomNotificationAttachment(type, targets, extension));
            message.roomExtension = new ChatRoomMessageExtension(null, null, null);
            synchronized (NimCloud.class) {
                Map<String, ChatRoomMember> members = rooms.get(roomId);
                if (members != null && type == NotificationType.ChatRoomMemberExit) {
                    members.keySet().removeAll(targets);
                }
            }
            storeInRoom(message);
        });
    }

    /** Puts account out of a chat room (the room closed, or the account was blacklisted). */
    public static void kickOut(final String roomId, final String account, final ChatRoomKickOutEvent.ChatRoomKickOutReason reason) {
        post(() -> {
            synchronized (NimCloud.class) {
                Map<String, ChatRoomMember> members = rooms.get(roomId);
                if (members == null || members.remove(account) == null) {
                    return;
                }
            }
            if (account.equals(account())) {
                fire(ROOM_KICK, new ChatRoomKickOutEvent(reason));
            }
        });
    }

    /** Passes a custom notification (such as "typing") from one account to another; it is not stored. */
    public static void deliverCustomNotification(final String from, final String to, final String content) {
        post(() -> {
            if (to.equals(account())) {
                fire(CUSTOM, new CustomNotification(from, content));
            }
        });
    }

    /** The members now in a chat room. */
    public static synchronized List<ChatRoomMember> roomMembers(String roomId) {
        Map<String, ChatRoomMember> members = rooms.get(roomId);
        return members == null ? new ArrayList<>() : new ArrayList<>(members.values());
    }

    /**
     * Forgets accounts, users, messages and rooms, as a freshly started server would; the observers of the
     * running application stay, those an earlier application in this process registered go.
     */
    public static synchronized void reset() {
        synchronized (observers) {
            for (List<Registration> list : observers.values()) {
                list.removeIf(registration -> registration.app != context);
            }
        }
        tokens.clear();
        users.clear();
        messages.clear();
        sessions.clear();
        rooms.clear();
        enterErrors.clear();
        account = null;
        chatting = null;
        status = StatusCode.UNLOGIN;
    }

    // ---- the SDK's side ----

    public static void post(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    public static void init(Context appContext, LoginInfo autoLogin) {
        context = appContext.getApplicationContext();
        if (autoLogin != null) {
            login(autoLogin);
        }
    }

    public static File storageDir() {
        File dir = new File(context.getCacheDir(), "nim");
        dir.mkdirs();
        return dir;
    }

    public static synchronized String account() {
        return account;
    }

    public static synchronized StatusCode status() {
        return status;
    }

    public static synchronized int login(LoginInfo info) {
        String token = info == null ? null : tokens.get(info.getAccount());
        if (token == null || !token.equals(info.getToken())) {
            return WRONG_TOKEN;
        }
        account = info.getAccount();
        // Login succeeds or fails at once and this method fires no event for the change of status,
        // unlike the SDK, which reports online-status changes to its observeOnlineStatus
        // observers.
        status = StatusCode.LOGINED;
        return OK;
    }

    public static synchronized void logout() {
        for (Map<String, ChatRoomMember> members : rooms.values()) {
            members.remove(account);
        }
        account = null;
        chatting = null;
        status = StatusCode.UNLOGIN;
    }

    public static synchronized UserInfo user(String account) {
        return users.get(account);
    }

    public static synchronized void setParser(MsgAttachmentParser attachmentParser) {
        parser = attachmentParser;
    }

    public static void observe(String event, Observer<?> observer, boolean register) {
        synchronized (observers) {
            List<Registration> list = observers.get(event);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                observers.put(event, list);
            }
            if (register) {
                list.add(new Registration(observer));
            } else {
                list.removeIf(registration -> registration.observer == observer);
            }
        }
    }

    @SuppressWarnings("unchecked")
    static void fire(String event, final Object data) {
        final List<Registration> list;
        synchronized (observers) {
            list = observers.get(event);
        }
        if (list == null) {
            return;
        }
        for (final Registration registration : list) {
            MAIN.post(() -> {
                if (list.contains(registration)) {
                    ((Observer<Object>) registration.observer).onEvent(data);
                }
            });
        }
    }

    private static Session session(String owner, String contactId) {
        String key = owner + "\n" + contactId;
        Session session = sessions.get(key);
        if (session == null) {
            session = new Session();
            sessions.put(key, session);
        }
        return session;
    }

    /** Sends a message of the account logged in: files go up to the cloud's storage first. */
    public static CloudFuture<Void> send(IMMessage message) {
        CloudMessage m = (CloudMessage) message;
        if (status() != StatusCode.LOGINED) {
            m.setStatus(MsgStatusEnum.fail);
            fire(STATUS, m);
            return CloudFuture.of(NOT_LOGGED_IN, null);
        }
        if (m.getAttachment() instanceof FileAttachment) {
            FileAttachment file = (FileAttachment) m.getAttachment();
            if (file.getUrl() == null && file.getPath() != null) {
                // The upload is only a copy into the app's cache under storageDir, named by the
                // message uuid, and its file: URI becomes the attachment url, where the SDK
                // uploads to NetEase cloud storage and sets an http url.
                File copy = new File(storageDir(), m.uuid);
                if (!copyTo(new File(file.getPath()).toURI().toString(), copy)) {
                    m.setStatus(MsgStatusEnum.fail);
                    fire(STATUS, m);
                    return CloudFuture.of(NOT_FOUND, null);
                }
                file.setUrl(copy.toURI().toString());
            }
            m.setAttachStatus(AttachStatusEnum.transferred);
        }
        m.setStatus(MsgStatusEnum.success);
        m.time = System.currentTimeMillis();
        store(m, false);
        fire(STATUS, m);
        return CloudFuture.of(OK, null);
    }

    /** Sends a chat-room message of the account logged in to the others in the room. */
    public static CloudFuture<Void> sendToRoom(IMMessage message) {
        CloudMessage m = (CloudMessage) message;
        ChatRoomMember me;
        synchronized (NimCloud.class) {
            Map<String, ChatRoomMember> members = rooms.get(m.to);
            me = members == null ? null : members.get(account);
        }
        if (me == null) {
            m.setStatus(MsgStatusEnum.fail);
            return CloudFuture.of(NOT_FOUND, null);
        }
        m.roomExtension = new ChatRoomMessageExtension(me.getNick(), me.getAvatar(), me.getExtension());
        m.setStatus(MsgStatusEnum.success);
        synchronized (NimCloud.class) {
            messages.add(m);
        }
        return CloudFuture.of(OK, null);
    }

    /** Keeps a message on this device only, as the account logged in sees it. */
    public static void saveLocal(IMMessage message, boolean notify, long time) {
        CloudMessage m = (CloudMessage) message;
        synchronized (NimCloud.class) {
            m.localOwner = account;
            m.time = time;
        }
        if (notify) {
            store(m, true);
        } else {
            synchronized (NimCloud.class) {
                messages.add(m);
            }
        }
    }

    /** Keeps a message and tells the account logged in; incoming is false for what this device itself sent. */
    private static void store(CloudMessage m, boolean incoming) {
        String me;
        synchronized (NimCloud.class) {
            if (!messages.contains(m)) {
                messages.add(m);
            }
            me = account;
            String owner = m.localOwner != null ? m.localOwner : m.to;
            String contactId = m.sessionOf(owner);
            if (owner != null && m.countsUnread() && !owner.equals(m.from) && !(owner.equals(me) && Objects.equals(contactId, chatting))) {
                session(owner, contactId).unread++;
            }
        }
        if (m.visibleTo(me)) {
            if (incoming) {
                fire(RECEIVE, Collections.singletonList(m));
            }
            fire(RECENT, Collections.singletonList(recent(me, m.sessionOf(me))));
        }
    }

    private static void storeInRoom(CloudMessage m) {
        synchronized (NimCloud.class) {
            Map<String, ChatRoomMember> members = rooms.get(m.to);
            if (members == null || !members.containsKey(account)) {
                return;
            }
            messages.add(m);
        }
        fire(ROOM_RECEIVE, Collections.singletonList(m));
    }

    private static synchronized RecentContact recent(String owner, String contactId) {
        CloudMessage last = null;
        for (CloudMessage m : messages) {
            if (m.getSessionType() == SessionTypeEnum.P2P && m.visibleTo(owner) && m.sessionOf(owner).equals(contactId)
                    && (last == null || m.time >= last.time)) {
                last = m;
            }
        }
        return last == null ? null : new CloudRecent(contactId, session(owner, contactId), last);
    }

    public static synchronized List<RecentContact> recentContacts() {
        Map<String, RecentContact> byContact = new LinkedHashMap<>();
        for (CloudMessage m : messages) {
            if (m.getSessionType() == SessionTypeEnum.P2P && m.visibleTo(account)) {
                String contactId = m.sessionOf(account);
                if (!byContact.containsKey(contactId)) {
                    byContact.put(contactId, recent(account, contactId));
                }
            }
        }
        List<RecentContact> list = new ArrayList<>(byContact.values());
        Collections.sort(list, (a, b) -> Long.compare(b.getTime(), a.getTime()));
        return list;
    }

    /** The account logged in's messages with contactId, oldest first: limit of them, after skipping offset newest. */
    public static synchronized List<IMMessage> history(String contactId, long offset, int limit) {
        List<IMMessage> list = new ArrayList<>();
        for (CloudMessage m : messages) {
            if (m.getSessionType() == SessionTypeEnum.P2P && m.visibleTo(account) && m.sessionOf(account).equals(contactId)) {
                list.add(m);
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(a.getTime(), b.getTime()));
        int end = (int) Math.max(0, list.size() - offset);
        return new ArrayList<>(list.subList(Math.max(0, end - limit), end));
    }

    public static synchronized List<IMMessage> byUuid(List<String> uuids) {
        List<IMMessage> list = new ArrayList<>();
        for (CloudMessage m : messages) {
            if (uuids.contains(m.uuid) && m.visibleTo(account)) {
                list.add(m);
            }
        }
        return list;
    }

    public static void clearUnread(String contactId) {
        synchronized (NimCloud.class) {
            if (account == null) {
                return;
            }
            session(account, contactId).unread = 0;
        }
        RecentContact recent = recent(account(), contactId);
        if (recent != null) {
            fire(RECENT, Collections.singletonList(recent));
        }
    }

    public static void setChatting(String contactId) {
        synchronized (NimCloud.class) {
            chatting = contactId;
        }
        clearUnread(contactId);
    }

    /** Hides a conversation's messages from the account logged in; with notify, its recent contact goes too. */
    public static void clearHistory(String contactId, boolean deleteRecent) {
        RecentContact recent = recent(account(), contactId);
        synchronized (NimCloud.class) {
            for (CloudMessage m : messages) {
                if (m.getSessionType() == SessionTypeEnum.P2P && m.visibleTo(account) && m.sessionOf(account).equals(contactId)) {
                    m.hiddenFor.add(account);
                }
            }
            session(account, contactId).unread = 0;
        }
        if (deleteRecent && recent != null) {
            fire(RECENT_DELETED, recent);
        }
    }

    public static synchronized void hide(IMMessage message) {
        ((CloudMessage) message).hiddenFor.add(account);
    }

    /** Brings a message's file down from its url to the place the attachment names, off the main thread. */
    public static CloudFuture<Void> download(final IMMessage message) {
        final CloudFuture<Void> future = new CloudFuture<>();
        if (!(message.getAttachment() instanceof FileAttachment)) {
            future.complete(NOT_FOUND, null);
            return future;
        }
        final FileAttachment file = (FileAttachment) message.getAttachment();
        message.setAttachStatus(AttachStatusEnum.transferring);
        fire(STATUS, message);
        new Thread(() -> {
            final File target = new File(file.getPathForSave());
            final boolean ok = file.getUrl() != null && copyTo(file.getUrl(), target);
            post(() -> {
                if (ok) {
                    file.setPath(target.getPath());
                }
                message.setAttachStatus(ok ? AttachStatusEnum.transferred : AttachStatusEnum.fail);
                fire(STATUS, message);
                future.complete(ok ? OK : NOT_FOUND, null);
            });
        }).start();
        return future;
    }

    private static boolean copyTo(String url, File target) {
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            target.delete();
            return false;
        }
    }

    public static CloudFuture<EnterChatRoomResultData> enterRoom(EnterChatRoomData data) {
        String roomId = data.getRoomId();
        ChatRoomMember me = new ChatRoomMember();
        synchronized (NimCloud.class) {
            if (status != StatusCode.LOGINED) {
                enterErrors.put(roomId, NOT_LOGGED_IN);
                return CloudFuture.of(NOT_LOGGED_IN, null);
            }
            enterErrors.remove(roomId);
            me.setAccount(account);
            me.setNick(data.getNick());
            me.setAvatar(data.getAvatar());
            me.setExtension(data.getNotifyExtension());
            me.setMemberType(MemberType.NORMAL);
            Map<String, ChatRoomMember> members = rooms.get(roomId);
            // A room that does not exist yet is made here on first entry, unlike the NetEase
            // cloud, where a chat room must be created beforehand and entering an unknown one
            // fails.
            if (members == null) {
                members = new LinkedHashMap<>();
                rooms.put(roomId, members);
            }
            members.put(account, me);
        }
        fire(ROOM_STATUS, new ChatRoomStatusChangeData(roomId, StatusCode.LOGINED));
        return CloudFuture.of(OK, new EnterChatRoomResultData(roomId));
    }

    public static synchronized void exitRoom(String roomId) {
        Map<String, ChatRoomMember> members = rooms.get(roomId);
        if (members != null) {
            members.remove(account);
        }
    }

    public static synchronized int enterError(String roomId) {
        Integer code = enterErrors.get(roomId);
        return code == null ? 0 : code;
    }
}
