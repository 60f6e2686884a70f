/*
 * Turns the raw attachment JSON of a chat message into a typed attachment, and builds the outgoing
 * {"type","data"} JSON. parse reads "type" and picks a class. Codes 8 and 9 build the SDK-based
 * audio and file attachments directly from "data". Every other code creates a BaseAttachment
 * subclass and fills it through loadPayload. Unlisted codes fall back to RawJsonAttachment. The
 * attachments' toJson methods call packAttachment, so the type code written out is the same code
 * parse switches on.
 */
package com.zenroro.club.sv.chat.attachment;

import com.zenroro.club.sv.common.utils.LogUtil;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class CustomAttachmentParser implements MsgAttachmentParser {

    private static final String KEY_TYPE = "type";

    private static final String KEY_DATA = "data";

    @Override
    public MsgAttachment parse(String json) {
        BaseAttachment attachment = null;
        try {
            JSONObject object = JSON.parseObject(json);
            // getInteger returns null when "type" is absent. Unboxing that null throws, so the
            // catch below logs the input and parse returns null.
            int type = object.getInteger(KEY_TYPE);
            //消息解析服务（各种消息统统放这里）
            switch (type) {
                case 7:
                    attachment = new TextAttachment();
                    break;
                case 8:
                    // The audio and file types extend SDK classes, not BaseAttachment, so they
                    // return here without loadPayload. If "data" is missing, their constructor
                    // gets null and throws, and parse returns null because attachment is still
                    // unassigned.
                    return new CustomAudioAttachment(object.getJSONObject(KEY_DATA));


                case 9:
                    return new CustomFileAttachment(object.getJSONObject(KEY_DATA));

                case 2:
                    attachment = new GiftAttachment();
                    break;

                case 4:
                    attachment = new SecretHeartAttachmentA();
                    break;
                case 5:
                    attachment = new SecretHeartAttachmentB();
                    break;

                case 10:
                    attachment = new ShakeAttachment();
                    break;
                case 11:
                    attachment = new EmptyAttachment();
                    break;
                case 12:
                    attachment = new TipAttachment();
                    break;

                case 51:
                    attachment = new NotifyAttachment();
                    break;
                case 13:
                    attachment = new PlaceholderAttachment();
                    break;


                case 100:
                    attachment = new BqmmStickerAttachment();
                    break;
                case 101:
                    attachment = new BqmmAttachment();
                    break;

                case 222:
                    attachment = new RoomNoticeAttachment();
                    break;

                case 230:
                    attachment = new KefuLinkAttachment();
                    break;

                // 系统提示类消息，保留原始类型
                case 32:
                case 33:
                case 201:
                case 202:
                case 203:
                case 205:
                case 206:
                case 207:
                case 208:
                case 209:
                case 210:
                case 212:
                case 213:
                case 214:
                case 215:
                case 216:
                case 217:
                case 218:
                case 219:
                case 220:
                case 221:
                case 223:
                case 224:
                case 225:
                case 226:
                case 227:
                case 228:
                case 229:
                case 231:
                case 232:
                case 234:
                    // This branch passes the received code to the constructor, so each listed code
                    // keeps its own value rather than sharing one fixed code.
                    attachment = new SystemTipAttachment(type);
                    break;

                case 400:
                    attachment = new SweetCircleShareAttachment();
                    break;
                case 401:
                    attachment = new SweetCircleGiftAttachment();
                    break;
                case 402:
                    attachment = new ForwardMsgAttachment();
                    break;

                default:
                    // Any code not listed above lands here, so parse still returns an object that
                    // holds the "data" text.
                    attachment = new RawJsonAttachment();
                    break;
            }
            // If the subclass's fromPayload throws without catching it, the catch below runs but
            // attachment is already assigned. The partly filled object is still returned.
            attachment.loadPayload(object.getJSONObject(KEY_DATA));
        } catch (Exception e) {
            LogUtil.getInstance().error(json);
            LogUtil.getInstance().error(e);
        }
        return attachment;
    }

    /**
     * The "data" key is left out entirely when data is null. For example, type 11 with null data
     * gives {"type":11}.
     */
    public static String packAttachment(int type, JSONObject data) {
        JSONObject object = new JSONObject();
        object.put(KEY_TYPE, type);
        if (data != null) {
            object.put(KEY_DATA, data);
        }
        return object.toJSONString();
    }
}
