package com.zenroro.club.sv;

import android.app.Application;

import com.luck.picture.lib.widget.toast.ToastDialog;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.common.utils.NetworkUtils;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.login.session.LoginManager;

/**
 * The app's start: the context every helper reads, the chosen API host and the saved session.
 */
public class LoveClubApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        NimSessionHelper.initContext(this);
        ToastDialog.createToastConfig().setContext(this);
        DomainConfig.initDomainIndex();
        LoginManager.getInstance().init(this, Integer.parseInt(NetworkUtils.getChannel(this)));
    }
}
