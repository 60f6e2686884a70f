/*
 * Sorts NIM IMMessage objects into the app's message categories. It uses the SDK message type
 * first and, for custom messages, the class of the attachment. Each constant holds a numeric code.
 * The description passed to the constructor is not stored. isCustomBar builds on fromMessage to
 * spot the three self-destructing kinds: text, audio and image.
 */
package com.zenroro.club.sv.m.msg;

import com.zenroro.club.sv.chat.attachment.BqmmAttachment;
import com.zenroro.club.sv.chat.attachment.CustomAudioAttachment;
import com.zenroro.club.sv.chat.attachment.CustomFileAttachment;
import com.zenroro.club.sv.chat.attachment.TextAttachment;
import com.zenroro.club.sv.chat.attachment.GiftAttachment;
import com.zenroro.club.sv.chat.attachment.PlaceholderAttachment;
import com.zenroro.club.sv.chat.attachment.TipAttachment;
import com.zenroro.club.sv.chat.attachment.ShakeAttachment;
import com.zenroro.club.sv.chat.attachment.EmptyAttachment;
import com.zenroro.club.sv.chat.attachment.KefuLinkAttachment;
import com.zenroro.club.sv.chat.attachment.NotifyAttachment;
import com.zenroro.club.sv.chat.attachment.SweetCircleShareAttachment;
import com.zenroro.club.sv.chat.attachment.SweetCircleGiftAttachment;
import com.zenroro.club.sv.chat.attachment.SystemTipAttachment;
import com.zenroro.club.sv.chat.attachment.SecretHeartAttachmentA;
import com.zenroro.club.sv.chat.attachment.SecretHeartAttachmentB;
import com.zenroro.club.sv.chat.attachment.RoomNoticeAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 消息类型
 */
public enum MessageType {

    undef(-1, "Unknown"),
    text(0, ""),
    image(1, "图片"),
    audio(2, "语音"),
    video(3, "视频"),
    location(4, "位置"),
    notification(5, "通知消息"),
    file(6, "文件"),
    avchat(7, "音视频通话"),
    avchat_audio(8, "音频通话"),
    avchat_video(9, "视频通话"),
    tip(10, "提醒消息"),
    custom(100, "自定义消息"),
    custom_gift(1001, "礼物消息"),
    custom_truth_request(1002, "私密真心话,发起"),
    custom_truth_question(1003, "私密真心话,问答"),
    custom_bqmm(1004, "表情云文本消息"),
    custom_bqmm_big_face(1005, "表情云大表情消息"),
    custom_fee(1006, "恋爱学费消息"),
    custom_system_tips(1007, "系统提示能量，豆，亲密度变化通知"),
    custom_bar_text(1008, "阅后即焚，文本"),
    custom_bar_audio(1009, "阅后即焚，语音"),
    /**
     * This shares code 1009 with custom_bar_audio.
     */
    custom_bar_image(1009, "阅后即焚，图片"),
    custom_warn(1010, "IM警告消息"),
    custom_tips(1011, "IM提示消息"),
    custom_huati(1012, "趣味话题"),
    custom_kefu(1013, "客服消息"),
    custom_sweet_circle_gift(1014, "动态礼物消息"),
    custom_sweet_circle_comment(1015, "动态评论消息");

    private final int code;

    /**
     * Only the code is kept. The desc argument is dropped.
     */
    MessageType(int code, String desc) {
        this.code = code;
    }

    /**
     * True only for messages whose attachment maps to custom_bar_text, custom_bar_audio or
     * custom_bar_image. Those are TextAttachment, CustomAudioAttachment and CustomFileAttachment,
     * checked in the order fromTypes uses.
     */
    public static boolean isCustomBar(IMMessage message) {
        MessageType messageType = fromMessage(message);
        return messageType == custom_bar_audio || messageType == custom_bar_image || messageType == custom_bar_text;
    }

    public final int getCode() {
        return code;
    }

    /**
     * The message must not be null, because its type and attachment are read straight away.
     */
    public static MessageType fromMessage(IMMessage message) {
        return fromTypes(message.getMsgType(), message.getAttachment());
    }

    /**
     * Built-in SDK types map one to one. Custom messages are matched by instanceof in a fixed
     * order, and the first matching branch wins.
     */
    private static MessageType fromTypes(MsgTypeEnum msgType, MsgAttachment attachment) {
        if (msgType == MsgTypeEnum.text) {
            return text;
        } else if (msgType == MsgTypeEnum.image) {
            return image;
        } else if (msgType == MsgTypeEnum.audio) {
            return audio;
        } else if (msgType == MsgTypeEnum.video) {
            return video;
        } else if (msgType == MsgTypeEnum.location) {
            return location;
        } else if (msgType == MsgTypeEnum.notification) {
            return notification;
        } else if (msgType == MsgTypeEnum.file) {
            return file;
        } else if (msgType == MsgTypeEnum.tip) {
            return tip;
        } else if (msgType == MsgTypeEnum.custom) {
            // A custom message with no attachment is plain custom.
            if (attachment == null) {
                return custom;
            }

            if (attachment instanceof GiftAttachment) {
                // custom_sweet_circle_gift is returned only for an attachment that is both a
                // GiftAttachment and a SweetCircleGiftAttachment. Any other GiftAttachment is
                // custom_gift.
                if(attachment instanceof SweetCircleGiftAttachment){
                    return custom_sweet_circle_gift;
                }
                return custom_gift;
            } else if (attachment instanceof SecretHeartAttachmentA) {
                return custom_truth_request;
            } else if (attachment instanceof SecretHeartAttachmentB) {
                return custom_truth_question;
            } else if (attachment instanceof NotifyAttachment) {
                return custom_huati;
            } else if (attachment instanceof BqmmAttachment) {
                // The same nested check applies here: only a BqmmAttachment that is also a
                // SweetCircleShareAttachment becomes custom_sweet_circle_comment.
                if(attachment instanceof SweetCircleShareAttachment){
                    return custom_sweet_circle_comment;
                }else {
                    return custom_bqmm_big_face;
                }
            } else if (attachment instanceof SystemTipAttachment) {
                return custom_system_tips;
            } else if (attachment instanceof TextAttachment) {
                return custom_bar_text;
            } else if (attachment instanceof CustomAudioAttachment) {
                return custom_bar_audio;
            } else if (attachment instanceof CustomFileAttachment) {
                return custom_bar_image;
            } else if (attachment instanceof ShakeAttachment || attachment instanceof EmptyAttachment || attachment instanceof TipAttachment) {
                return custom_warn;
            } else if (attachment instanceof PlaceholderAttachment) {
                return custom_tips;
            }else if (attachment instanceof RoomNoticeAttachment){
                // A notice whose type is 3 maps to an audio call. Every other type value maps to a
                // video call.
                if(((RoomNoticeAttachment)attachment).getType()==3){
                    return avchat_audio;
                }else{
                    return avchat_video;
                }
            }else if (attachment instanceof KefuLinkAttachment){
                return custom_kefu;
            }
            // A custom attachment of any class not listed above falls back to custom.
            return custom;
        }
        // Any MsgTypeEnum value not tested above maps to undef.
        return undef;
    }
}
