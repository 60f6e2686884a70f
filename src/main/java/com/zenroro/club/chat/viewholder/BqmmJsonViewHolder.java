/*
 * Variant of BqmmViewHolder for stickers whose content arrives as a JSON array string:
 * renderContent always uses the sticker view and feeds it the text joined by parseStickerJson.
 */
package com.zenroro.club.chat.viewholder;

import android.view.View;

import com.zenroro.club.sv.bqmm.BQMMContent;
import com.zenroro.club.sv.chat.attachment.BqmmStickerAttachment;
import com.zenroro.club.sv.common.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 接收BQMM的json格式的表情
 */
public class BqmmJsonViewHolder extends BqmmViewHolder {

    @Override
    protected void renderContent() {
        // The attachment is re-read as a BqmmStickerAttachment, replacing the value
        // layoutDirection stored.
        attachment = (BqmmStickerAttachment) message.getAttachment();
        LogUtil.getInstance().error("attachment:" + attachment);
        if (attachment == null) return;

        BQMMContent bqmmContent = attachment.getBqmmContent();

        stickerView.setVisibility(View.VISIBLE);
        gifView.setVisibility(View.GONE);
        try {
            // A malformed array is logged, and showSticker is not called.
            stickerView.showSticker(parseStickerJson(new JSONArray(bqmmContent.getContentArray())));
        } catch (JSONException e) {
            LogUtil.getInstance().logException(e);
        }
    }

    /**
     * 贴纸json形式解析
     */
    public static String parseStickerJson(JSONArray array) {
        // Each item is an array whose first element is appended, e.g. [["a","1"],["b","0"]] gives
        // "ab". Empty items are skipped. A JSONException, such as one from an item with a single
        // element, ends parsing with the text gathered so far.
        if (array == null)
            return "";
        StringBuffer buffer = new StringBuffer();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONArray itemArray = array.getJSONArray(i);
                if (itemArray.length() > 0) {
                    if (itemArray.get(1).equals("1") || itemArray.get(1).equals("2")) {
                        buffer.append("" + itemArray.get(0).toString());
                    } else {
                        buffer.append(itemArray.get(0).toString());
                    }
                }
            }
        } catch (JSONException e) {

        }
        return buffer.toString();
    }

}
