package com.netease.nim.uikit.api;

import android.content.Context;

import com.netease.nim.uikit.api.model.user.UserInfoObservable;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/* Stand-in for the NetEase NIM UIKit's NimUIKit (outside code). */
public class NimUIKit {
    private static final Map<Class<?>, Class<?>> viewHolders = new HashMap<>();
    private static final UserInfoObservable userInfoObservable = new UserInfoObservable();
    private static Context context;
    private static String account;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
        NIMClient.getService(UserService.class).observeUserInfoUpdate(users -> {
            List<String> accounts = new ArrayList<>();
            for (UserInfo user : users) {
                accounts.add(user.getAccount());
            }
            userInfoObservable.notifyObservers(accounts);
        }, true);
    }

    public static Context getContext() {
        return context;
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        NimUIKit.account = account;
    }

    public static void logout() {
        NIMClient.getService(AuthService.class).logout();
        account = null;
    }

    /** Names and avatars come from the IM cloud's user service. */
    public static UserService getUserInfoProvider() {
        return NIMClient.getService(UserService.class);
    }

    public static UserInfoObservable getUserInfoObservable() {
        return userInfoObservable;
    }

    /** The message list shows a custom message with the view holder (a MsgViewHolderBase) registered for its attachment's class. */
    public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attachment, Class<?> viewHolder) {
        viewHolders.put(attachment, viewHolder);
    }

    /** The holder for the attachment's class or its nearest registered superclass; null for the rest. */
    public static Class<?> getMsgItemViewHolder(MsgAttachment attachment) {
        for (Class<?> type = attachment == null ? null : attachment.getClass(); type != null; type = type.getSuperclass()) {
            if (viewHolders.containsKey(type)) {
                return viewHolders.get(type);
            }
        }
        return null;
    }
}
