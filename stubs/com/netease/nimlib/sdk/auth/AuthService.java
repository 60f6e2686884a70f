package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.cloud.CloudFuture;
import com.netease.nimlib.cloud.NimCloud;
import com.netease.nimlib.sdk.AbortableFuture;

/* Stand-in for the NetEase NIM SDK (not served): a door onto com.netease.nimlib.cloud.NimCloud. */
public class AuthService {

    /** Accepts only the token the backend stand-in issued for the account. */
    public AbortableFuture<LoginInfo> login(LoginInfo info) {
        int code = NimCloud.login(info);
        return CloudFuture.of(code, code == NimCloud.OK ? info : null);
    }

    public void logout() {
        NimCloud.logout();
    }
}
