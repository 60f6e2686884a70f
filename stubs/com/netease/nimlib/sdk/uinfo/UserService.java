package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.cloud.NimCloud;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.List;

/* Stand-in for the NetEase NIM SDK (not served): a door onto com.netease.nimlib.cloud.NimCloud. */
public class UserService {

    public UserInfo getUserInfo(String account) {
        return NimCloud.user(account);
    }

    public void observeUserInfoUpdate(Observer<List<UserInfo>> observer, boolean register) {
        NimCloud.observe(NimCloud.USER, observer, register);
    }
}
