/*
 * Base class for the custom chat attachments. Each subclass builds and reads its own "data"
 * object, and toJson wraps that object together with the type code fixed by the constructor, using
 * CustomAttachmentParser.packAttachment.
 */
package com.zenroro.club.sv.chat.attachment;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import com.alibaba.fastjson.JSONObject;

/**
 * 消息解析基类
 * Json对象的结构
 * {
 * "type":1,  	//消息类型
 * "data":  	//消息数据
 * }
 */
public abstract class BaseAttachment implements MsgAttachment {

    protected int type;     // 消息类型

    BaseAttachment(int type) {
        this.type = type;
    }

    protected abstract JSONObject toPayload();   // 组装消息数据

    protected abstract void fromPayload(JSONObject data);  // 解析消息数据
    /**
     * CustomAttachmentParser calls this after building an attachment. If the message has no "data"
     * object, fromPayload is not called and the subclass fields keep their defaults.
     */
    public void loadPayload(JSONObject data){
        if (data!=null) {
            fromPayload(data);
        }
    }

    @Override
    public String toJson(boolean send) {
        return CustomAttachmentParser.packAttachment(type, toPayload());
    }
}
