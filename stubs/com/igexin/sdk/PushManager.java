package com.igexin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for Getui's PushManager (a push cloud, not served). Once initialised with an intent
 * service registered, it gives that service its pid, a client id and "online"; aliases are bound
 * in memory and each bind or unbind is answered with a command result (code "0"); a payload
 * pushed to a bound alias ({@link #pushToAlias}) reaches onReceiveMessageData. Everything is
 * delivered on the main thread to one instance of the app's intent service.
 */
public class PushManager {
    private static final PushManager instance = new PushManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<String> aliases = new HashSet<>();
    private final String clientId = UUID.randomUUID().toString().replace("-", "");
    private Context context;
    private boolean initialized;
    private GTIntentService service;

    public static PushManager getInstance() {
        return instance;
    }

    public synchronized void initialize(Context context, Class<?> pushServiceClass) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        initialized = true;
        goOnline();
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        try {
            service = serviceClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(serviceClass + " can not be created", e);
        }
        goOnline();
    }

    private void goOnline() {
        if (!initialized || service == null) {
            return;
        }
        final GTIntentService target = service;
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onReceiveServicePid(context, Process.myPid());
                target.onReceiveClientId(context, clientId);
                target.onReceiveOnlineState(context, true);
            }
        });
    }

    public synchronized boolean bindAlias(Context context, String alias) {
        if (!initialized || alias == null || alias.isEmpty()) {
            return false;
        }
        aliases.add(alias);
        deliverCommand(new BindAliasCmdMessage(UUID.randomUUID().toString(), "0"));
        return true;
    }

    public synchronized boolean unBindAlias(Context context, String alias, boolean isSelf) {
        if (!initialized || alias == null || alias.isEmpty()) {
            return false;
        }
        aliases.remove(alias);
        deliverCommand(new UnBindAliasCmdMessage(UUID.randomUUID().toString(), "0"));
        return true;
    }

    private void deliverCommand(final GTCmdMessage message) {
        final GTIntentService target = service;
        if (target != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    target.onReceiveCommandResult(context, message);
                }
            });
        }
    }

    /** The push cloud's side: hands payload to this device if alias is bound here; false if not. */
    public synchronized boolean pushToAlias(String alias, final byte[] payload) {
        final GTIntentService target = service;
        if (target == null || !aliases.contains(alias)) {
            return false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onReceiveMessageData(context, new GTTransmitMessage(payload));
            }
        });
        return true;
    }
}
