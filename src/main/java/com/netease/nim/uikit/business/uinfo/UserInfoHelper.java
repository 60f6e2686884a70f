package com.netease.nim.uikit.business.uinfo;

import android.text.TextUtils;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/* Stand-in for the NetEase NIM UIKit's UserInfoHelper (outside code). */
public class UserInfoHelper {

    /** The name the IM cloud has for account, or the account itself. */
    public static String getUserDisplayName(String account) {
        UserInfo user = NimUIKit.getUserInfoProvider().getUserInfo(account);
        return user != null && !TextUtils.isEmpty(user.getName()) ? user.getName() : account;
    }

    public static String getUserTitleName(String id, SessionTypeEnum sessionType) {
        return getUserDisplayName(id);
    }
}
