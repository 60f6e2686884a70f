package com.netease.nim.uikit.api.model.user;

import java.util.List;

/* Stand-in for the NetEase NIM UIKit's UserInfoObserver (outside code). */
public interface UserInfoObserver {
    void onUserInfoChanged(List<String> accounts);
}
