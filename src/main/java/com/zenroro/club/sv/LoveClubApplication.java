/*
 * Sets up process-wide services in a fixed order at start: the helper context, the image pipeline,
 * the toast configuration, the IM SDK with its saved login and custom message handling, the API
 * domain choice, and the login manager with the build channel. initIm gives the SDK auto-login
 * info from saved credentials, registers the parser that turns custom payloads into attachment
 * objects, maps each attachment class to the view holder that draws it in a chat, and starts
 * listening for incoming calls.
 */
package com.zenroro.club.sv;

import android.app.Application;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.luck.picture.lib.widget.toast.ToastDialog;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.chat.viewholder.AudioViewHolder;
import com.zenroro.club.chat.viewholder.AvChatViewHolder;
import com.zenroro.club.chat.viewholder.BqmmJsonViewHolder;
import com.zenroro.club.chat.viewholder.BqmmViewHolder;
import com.zenroro.club.chat.viewholder.BurnImageViewHolder;
import com.zenroro.club.chat.viewholder.BurnTextViewHolder;
import com.zenroro.club.chat.viewholder.FileViewHolder;
import com.zenroro.club.chat.viewholder.FraudWarnViewHolder;
import com.zenroro.club.chat.viewholder.GiftViewHolder;
import com.zenroro.club.chat.viewholder.QuweiTipsViewHolder;
import com.zenroro.club.chat.viewholder.SensitiveWordViewHolder;
import com.zenroro.club.chat.viewholder.SweetCircleCommentViewHolder;
import com.zenroro.club.chat.viewholder.SweetCircleGiftViewHolder;
import com.zenroro.club.chat.viewholder.TipsViewHolder;
import com.zenroro.club.chat.viewholder.TopicMessageViewHolder;
import com.zenroro.club.chat.viewholder.TruthAnswerViewHolder;
import com.zenroro.club.chat.viewholder.TruthApplyViewHolder;
import com.zenroro.club.chat.viewholder.TruthMessageViewHolder;
import com.zenroro.club.chat.viewholder.UnsupportedViewHolder;
import com.zenroro.club.chat.viewholder.WarnTipViewHolder;
import com.zenroro.club.sv.agora.avchat.manager.AvChatLauncher;
import com.zenroro.club.sv.chat.attachment.BqmmAttachment;
import com.zenroro.club.sv.chat.attachment.BqmmStickerAttachment;
import com.zenroro.club.sv.chat.attachment.CustomAttachmentParser;
import com.zenroro.club.sv.chat.attachment.CustomAudioAttachment;
import com.zenroro.club.sv.chat.attachment.CustomFileAttachment;
import com.zenroro.club.sv.chat.attachment.EmptyAttachment;
import com.zenroro.club.sv.chat.attachment.ForwardMsgAttachment;
import com.zenroro.club.sv.chat.attachment.GiftAttachment;
import com.zenroro.club.sv.chat.attachment.KefuLinkAttachment;
import com.zenroro.club.sv.chat.attachment.NotifyAttachment;
import com.zenroro.club.sv.chat.attachment.PlaceholderAttachment;
import com.zenroro.club.sv.chat.attachment.RawJsonAttachment;
import com.zenroro.club.sv.chat.attachment.RoomNoticeAttachment;
import com.zenroro.club.sv.chat.attachment.SecretHeartAttachmentA;
import com.zenroro.club.sv.chat.attachment.SecretHeartAttachmentB;
import com.zenroro.club.sv.chat.attachment.ShakeAttachment;
import com.zenroro.club.sv.chat.attachment.SweetCircleGiftAttachment;
import com.zenroro.club.sv.chat.attachment.SweetCircleShareAttachment;
import com.zenroro.club.sv.chat.attachment.TextAttachment;
import com.zenroro.club.sv.chat.attachment.TipAttachment;
import com.zenroro.club.sv.common.utils.NetworkUtils;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.login.session.LoginManager;
import com.zenroro.club.sv.m.prefs.LoginPrefs;

/**
 * The app's start: the context every helper reads, the image pipeline, the IM SDK with the app's message formats, the chosen
 * API host and the saved session.
 */
public class LoveClubApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        NimSessionHelper.initContext(this);
        // Fresco must be initialized before any of its drawee views is inflated.
        Fresco.initialize(this);
        ToastDialog.createToastConfig().setContext(this);
        initIm();
        DomainConfig.initDomainIndex();
        // The channel string must parse as an integer; a non-numeric value throws
        // NumberFormatException here and stops startup.
        LoginManager.getInstance().init(this, Integer.parseInt(NetworkUtils.getChannel(this)));
    }

    /** The IM SDK logs the saved IM account in again; custom messages are read and shown in the app's own forms; calls placed to this user open their screen. */
    private void initIm() {
        String account = LoginPrefs.getAccount();
        String token = LoginPrefs.getToken();
        // When either saved value is missing or empty, the SDK gets null login info and starts
        // logged out; otherwise it restores the session with the saved account and token.
        NIMClient.init(this, TextUtils.isEmpty(account) || TextUtils.isEmpty(token) ? null : new LoginInfo(account, token));
        NimUIKit.init(this);
        // The parser turns custom message payloads into the attachment classes that the
        // registrations below are keyed by.
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new CustomAttachmentParser());
        // Each call maps one attachment class to the view holder that draws messages carrying it;
        // the key is the attachment class the parser produces.
        NimUIKit.registerMsgItemViewHolder(GiftAttachment.class, GiftViewHolder.class);
        NimUIKit.registerMsgItemViewHolder(SweetCircleGiftAttachment.class, SweetCircleGiftViewHolder.class);
        NimUIKit.registerMsgItemViewHolder(SweetCircleShareAttachment.class, SweetCircleCommentViewHolder.class);
        NimUIKit.registerMsgItemViewHolder(BqmmAttachment.class, BqmmViewHolder.class);
        NimUIKit.registerMsgItemViewHolder(BqmmStickerAttachment.class, BqmmJsonViewHolder.class);
        NimUIKit.registerMsgItemViewHolder(TextAttachment.class, BurnTextViewHolder.class);
        NimUIKit.registerMsgItemViewHolder(CustomFileAttachment.class, BurnImageViewHolder.class);
        NimUIKit.registerMsgItemViewHolder(CustomAudioAttachment.class, AudioViewHolder.class);
        // FileAttachment is the SDK's own file type, so this points the SDK's file messages at the
        // app's own holder.
        NimUIKit.registerMsgItemViewHolder(FileAttachment.class, FileViewHolder.class);
        NimUIKit.registerMsgItemViewHolder(RoomNoticeAttachment.class, AvChatViewHolder.class);
        NimUIKit.registerMsgItemViewHolder(ForwardMsgAttachment.class, TipsViewHolder.class);
        NimUIKit.registerMsgItemViewHolder(NotifyAttachment.class, TopicMessageViewHolder.class);
        NimUIKit.registerMsgItemViewHolder(SecretHeartAttachmentA.class, TruthApplyViewHolder.class);
        NimUIKit.registerMsgItemViewHolder(SecretHeartAttachmentB.class, TruthAnswerViewHolder.class);
        NimUIKit.registerMsgItemViewHolder(KefuLinkAttachment.class, TruthMessageViewHolder.class);
        NimUIKit.registerMsgItemViewHolder(TipAttachment.class, WarnTipViewHolder.class);
        NimUIKit.registerMsgItemViewHolder(ShakeAttachment.class, FraudWarnViewHolder.class);
        NimUIKit.registerMsgItemViewHolder(EmptyAttachment.class, SensitiveWordViewHolder.class);
        NimUIKit.registerMsgItemViewHolder(PlaceholderAttachment.class, QuweiTipsViewHolder.class);
        // RawJsonAttachment is mapped to the unsupported-message holder.
        NimUIKit.registerMsgItemViewHolder(RawJsonAttachment.class, UnsupportedViewHolder.class);
        // Starts listening for incoming calls at startup; true registers the listener.
        AvChatLauncher.observeIncomingCalls(true);
    }
}
