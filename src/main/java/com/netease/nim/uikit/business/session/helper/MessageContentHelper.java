/*
 * Builds NetEase IM custom messages and sets the label text that previews and push notifications
 * show for them. The burn-after-reading text, image and audio builders, the sweet circle comment
 * builder and the sticker builder each fill an attachment, wrap it with
 * MessageBuilder.createCustomMessage and return it for the caller to send. createWarnTipsMessage
 * builds local-only shake, empty, tip or placeholder messages and can save them straight to local
 * storage. setContent relabels an existing message by its MessageType, and addBubble merges bubble
 * styles into a message's remote extension. The only shared state is the constant label strings.
 */
package com.netease.nim.uikit.business.session.helper;

import android.text.TextUtils;
import android.util.Log;

import com.dongtu.sdk.model.DTImage;
import com.google.gson.Gson;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.bqmm.BQMMContent;
import com.zenroro.club.sv.chat.attachment.BaseAttachment;
import com.zenroro.club.sv.chat.attachment.BqmmAttachment;
import com.zenroro.club.sv.chat.attachment.CustomAudioAttachment;
import com.zenroro.club.sv.chat.attachment.CustomFileAttachment;
import com.zenroro.club.sv.chat.attachment.EmptyAttachment;
import com.zenroro.club.sv.chat.attachment.PlaceholderAttachment;
import com.zenroro.club.sv.chat.attachment.ShakeAttachment;
import com.zenroro.club.sv.chat.attachment.SweetCircleShareAttachment;
import com.zenroro.club.sv.chat.attachment.TextAttachment;
import com.zenroro.club.sv.chat.attachment.TipAttachment;
import com.zenroro.club.sv.m.msg.MessageType;
import com.netease.nim.uikit.bean.EnergyQMDBean;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MessageContentHelper {

    // 根据消息类型获取消息的推送文本
    public static final String TIPS_CONTENT_INFO = "[打招呼]";// 打招呼
    public static final String TIPS_CONTENT_TIPS = "[提示消息]";// 提示信息
    public static final String TIPS_CONTENT_WARN = "[警告消息]";// 警告信息
    public static final String TIPS_CONTENT_KEFU = "[客服消息]";// 客服消息
    public static final String TIPS_CONTENT_BQ = "[动画表情]";// 表情
    public static final String TIPS_CONTENT_TRUTH = "[私密真心话]";// 真心话
    public static final String TIPS_CONTENT_FEE = "[快速勾搭]";// 快速勾搭
    public static final String TIPS_CONTENT_AVCHAT = "[音视频通话]";// 音视频通话
    public static final String TIPS_CONTENT_AVCHAT_AUDIO = "[音频通话]";// 音频通话
    public static final String TIPS_CONTENT_AVCHAT_VIDEO = "[视频通话]";// 视频通话
    public static final String TIPS_CONTENT_GIFT = "[礼物消息]";// 礼物消息
    public static final String TIPS_CONTENT_HUATI = "[趣味话题]";// 趣味话题
    public static final String TIPS_CONTENT_DEFAULT = "该版本不支持此类消息，请升级到最新版本";// 默认文本
    public static final String TIPS_CONTENT_BAR = "收到一条阅后即焚消息";// 阅后即焚
    public static final String TIPS_CONTENT_BAR_CONTENT = "[阅后即焚]";// 阅后即焚
    public static final String TIPS_CONTENT_SWEET_CIRCLE_GIFT = "[动态礼物消息]";// 动态的礼物消息
    public static final String TIPS_CONTENT_SWEET_CIRCLE_COMMENT = "[动态评论消息]";// 动态的评论消息

    /**
     * The cmd argument is stored as the attachment's time, and the send time is stamped with the
     * current clock. Content and push text are both set to TIPS_CONTENT_BAR, so previews and
     * notifications show that fixed label instead of the real text.
     */
    public static IMMessage createCustomBarTextMessage(String account, SessionTypeEnum sessionType, String content, int cmd) {
        TextAttachment ta = new TextAttachment();
        ta.setContent(content);
        ta.setTime(cmd);
        ta.setSendTime(TimeUtil.currentTimeMillis());
        // 创建一条自定义消息
        IMMessage msg = MessageBuilder.createCustomMessage(account, sessionType, ta);
        msg.setPushContent(TIPS_CONTENT_BAR);
        msg.setContent(TIPS_CONTENT_BAR);
        return msg;
    }

    /**
     * Returns null when file is null, so callers must check before sending. The size comes from
     * File.length(), which is 0 for a file that does not exist.
     */
    public static IMMessage createCustomBarImageMessage(String account, SessionTypeEnum sessionType, File file, int cmd) {
        if (file == null) {
            return null;
        }

        // create msg
        CustomFileAttachment attachment = new CustomFileAttachment();
        attachment.setPath(file.getPath());
        attachment.setSize(file.length());
        attachment.setTime(cmd);
        attachment.setSendTime(TimeUtil.currentTimeMillis());
        IMMessage msg = MessageBuilder.createCustomMessage(account, sessionType, attachment);
        msg.setPushContent(TIPS_CONTENT_BAR);
        msg.setContent(TIPS_CONTENT_BAR);
        return msg;
    }

    /**
     * Works like the image builder, but also stores the duration exactly as passed, with no unit
     * conversion. It returns null for a null file.
     */
    public static IMMessage createCustomBarAudioMessage(String account, SessionTypeEnum sessionType, File file, long duration, int cmd) {
        if (file == null)
            return null;

        // create msg
        CustomAudioAttachment attachment = new CustomAudioAttachment();
        attachment.setDuration(duration);
        attachment.setPath(file.getPath());
        attachment.setSize(file.length());
        attachment.setTime(cmd);
        attachment.setSendTime(TimeUtil.currentTimeMillis());
        IMMessage msg = MessageBuilder.createCustomMessage(account, sessionType, attachment);
        msg.setPushContent(TIPS_CONTENT_BAR);
        msg.setContent(TIPS_CONTENT_BAR);
        return msg;
    }

    /**
     * The raw comment text becomes the content array of a BQMMContent and is also used as the push
     * text. Unlike the burn-after-reading builders, it does not set the message content.
     */
    public static IMMessage createCustomSweetCircleCommentMessage(String account, SessionTypeEnum sessionType, String commentContent, SweetCircleDynamic feed){
        BQMMContent content = new BQMMContent();
        content.setContentArray(commentContent);
        SweetCircleShareAttachment attachment = new SweetCircleShareAttachment();
        attachment.setBqmmContent(content);
        attachment.setFeed(feed);
        IMMessage msg = MessageBuilder.createCustomMessage(account, sessionType, attachment);
        msg.setPushContent(commentContent);
        return msg;
    }

    /**
     * Delegates with a time of now plus 500 ms. For example, a clock of 1,000,000 saves the
     * message with time 1,000,500 when saveToLocal is true.
     */
    public static void createWarnTipsMessage(String account, int type, boolean saveToLocal, String content, String uriType, String uriParam) {
        createWarnTipsMessage(account, type, saveToLocal, content, TimeUtil.currentTimeMillis() + 500, uriType, uriParam);
    }

    /**
     * Passes null uri fields, which are read only for type 4.
     */
    public static void createWarnTipsMessage(String account, int type, boolean saveToLocal, String content) {
        createWarnTipsMessage(account, type, saveToLocal, content, TimeUtil.currentTimeMillis() + 500, null, null);
    }

    /**
     * Acts only when the bean is non-null and has at least one bubble side; msg must then be
     * non-null. The existing remote extension is reused when present, so its other keys are kept.
     * Each side is stored under "bleft" or "bright" as a Gson JSON string.
     */
    public static void addBubble(EnergyQMDBean energyQMDBean, IMMessage msg) {
        if (energyQMDBean != null && (energyQMDBean.getBleft() != null || energyQMDBean.getBright() != null)) {
            Map<String, Object> map = msg.getRemoteExtension();
            if (map == null) {
                map = new HashMap<>();
            }
            if (energyQMDBean.getBleft() != null) map.put("bleft", new Gson().toJson(energyQMDBean.getBleft()));
            if (energyQMDBean.getBright() != null) map.put("bright", new Gson().toJson(energyQMDBean.getBright()));
            msg.setRemoteExtension(map);
        }
    }

    /**
     * Maps type codes to attachments: 1 gives a shake, 2 an empty attachment, 3 a tip carrying
     * content, and 4 a placeholder. Any other type returns without building anything.
     */
    public static void createWarnTipsMessage(String account, int type, boolean saveToLocal, String content, long time, String uriType, String uriParam) {
        Log.e("TAG", "createWarnTipsMessage: " + content);
        BaseAttachment attachment = null;
        // Becomes the message's local extension, so it stays empty for types 1 to 3 and holds the
        // link fields only for type 4.
        Map<String, Object> map = new HashMap<>();
        if (type == 1) {
            attachment = new ShakeAttachment();
        } else if (type == 2) {
            attachment = new EmptyAttachment();
        } else if (type == 3) {
            attachment = new TipAttachment();
            ((TipAttachment) attachment).setMsg(content);
        } else if (type == 4) {
            attachment = new PlaceholderAttachment();
            map.put("msg", content);
            map.put("tuid", account);
            map.put("uri_type", uriType);
            map.put("uri_param", uriParam);
        }
        if (attachment == null){
            return;
        }
        // 创建一条自定义消息
        IMMessage msg = MessageBuilder.createCustomMessage(account, SessionTypeEnum.P2P, attachment);
        msg.setLocalExtension(map);
        // Unread count, history and roaming are all disabled for this message.
        CustomMessageConfig config = new CustomMessageConfig();
        config.enableUnreadCount = false;
        config.enableHistory = false;
        config.enableRoaming = false;
        msg.setConfig(config);
        // The sender is set to the peer account itself, and the status is marked success, so the
        // message is shown as already received from that side.
        msg.setFromAccount(account);
        msg.setStatus(MsgStatusEnum.success);
        // Type 4 is labelled as a tip message, and every other accepted type is labelled as a
        // warning.
        if (type == 4) {
            msg.setContent(TIPS_CONTENT_TIPS);
        } else {
            msg.setContent(TIPS_CONTENT_WARN);
        }
        // When saveToLocal is false the built message is dropped, because the method returns
        // nothing. A positive time is saved with that explicit timestamp, while 0 or less uses
        // saveMessageToLocal without one.
        if (saveToLocal) {
            if (time > 0) {
                NIMClient.getService(MsgService.class).saveMessageToLocalEx(msg, true, time);
            } else {
                NIMClient.getService(MsgService.class).saveMessageToLocal(msg, true);
            }
        }
    }

    /**
     * Returns the same instance, or null when given null. Gift, truth question or request, big
     * face and fee messages get the matching label as both content and push text. Every other type
     * is left unchanged. MessageType.fromMessage is re-evaluated for each comparison, up to five
     * calls.
     */
    public static IMMessage setContent(IMMessage message) {
        if (message != null) {
            if (MessageType.fromMessage(message) == MessageType.custom_gift) {
                message.setContent(TIPS_CONTENT_GIFT);
                message.setPushContent(TIPS_CONTENT_GIFT);
            } else if (MessageType.fromMessage(message) == MessageType.custom_truth_question || MessageType.fromMessage(message) == MessageType.custom_truth_request) {
                message.setContent(TIPS_CONTENT_TRUTH);
                message.setPushContent(TIPS_CONTENT_TRUTH);
            } else if (MessageType.fromMessage(message) == MessageType.custom_bqmm_big_face) {
                message.setContent(TIPS_CONTENT_BQ);
                message.setPushContent(TIPS_CONTENT_BQ);
            } else if (MessageType.fromMessage(message) == MessageType.custom_fee) {
                message.setContent(TIPS_CONTENT_FEE);
                message.setPushContent(TIPS_CONTENT_FEE);
            }
        }
        return message;
    }

    /**
     * An empty or null pushContent becomes TIPS_CONTENT_BQ, and any other value is wrapped in
     * brackets, so "smile" becomes "[smile]". The same value is stored in the BQMMContent and used
     * as the message push text.
     */
    public static IMMessage createCustomBQMMDongTuMessage(String account, SessionTypeEnum sessionType, int type, String contentArray, String pushContent, DTImage image){

        if(TextUtils.isEmpty(pushContent)){
            pushContent = TIPS_CONTENT_BQ;
        }else {
            pushContent = "[" + pushContent + "]";
        }

        BQMMContent content = new BQMMContent();
        content.setType(type);
        content.setContentArray(contentArray);
        content.setPushContent(pushContent);
        // Image id, size and animation flag are copied only when an image is given, so a null
        // image leaves those BQMMContent fields at their defaults.
        if(image != null){
            content.setImageId(image.getId());
            content.setWidth(image.getWidth());
            content.setHeight(image.getHeight());
            content.setAnimated(image.isAnimated());
        }
        BqmmAttachment attachment = new BqmmAttachment();
        attachment.setBqmmContent(content);

        IMMessage msg = MessageBuilder.createCustomMessage(account, sessionType, attachment);
        msg.setPushContent(pushContent);
        return msg;
    }

}
