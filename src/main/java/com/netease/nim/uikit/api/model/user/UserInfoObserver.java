package com.netease.nim.uikit.api.model.user;

import java.util.List;

/* Replacement for a part of the NetEase NIM UIKit that the first commit lacks (outside code, written from its callers). */
public interface UserInfoObserver {
    void onUserInfoChanged(List<String> accounts);
}
