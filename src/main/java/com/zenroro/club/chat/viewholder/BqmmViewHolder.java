/*
 * Renders BQMM emoji messages, either as a sticker in a DTStoreMessageView or as an image that
 * DongtuStore loads into a DTImageView. bindContentView calls layoutDirection first, which stores
 * the attachment in the shared field and mirrors padding and gravity for the sender's side. It
 * then calls renderContent, which reads that field. BqmmJsonViewHolder overrides renderContent and
 * reuses the rest.
 */
package com.zenroro.club.chat.viewholder;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.axiaodiao.huacha.R;
import com.dongtu.sdk.codec.tripledes.TripleDesUtil;
import com.dongtu.sdk.widget.DTImageView;
import com.dongtu.store.DongtuStore;
import com.dongtu.store.widget.DTStoreMessageView;
import com.zenroro.club.sv.bqmm.BQMMContent;
import com.zenroro.club.sv.chat.attachment.BqmmAttachment;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

public class BqmmViewHolder extends MsgViewHolderBase {
    protected LinearLayout parentLayout;
    protected DTStoreMessageView stickerView;
    protected DTImageView gifView;

    /**
     * Set by layoutDirection on each bind; renderContent returns early when it is null.
     */
    protected BqmmAttachment attachment;

    private void layoutDirection() {
        attachment = (BqmmAttachment) message.getAttachment();
        // Returning here leaves the field null, so renderContent does nothing either.
        if (attachment == null) return;

        // Sent messages align to END with a 25dp right padding; received ones align to START with
        // a 26dp left padding.
        if (!isReceivedMessage()) {
            stickerView.setPadding(ScreenUtil.dip2px(16), ScreenUtil.dip2px(16), ScreenUtil.dip2px(25), ScreenUtil.dip2px(24));
            gifView.setPadding(ScreenUtil.dip2px(16), ScreenUtil.dip2px(16), ScreenUtil.dip2px(25), ScreenUtil.dip2px(24));
            ((LinearLayout.LayoutParams) stickerView.getLayoutParams()).gravity = Gravity.END;
            ((LinearLayout.LayoutParams) gifView.getLayoutParams()).gravity = Gravity.END;
            ((FrameLayout.LayoutParams) parentLayout.getLayoutParams()).gravity = Gravity.END;
        } else {
            stickerView.setPadding(ScreenUtil.dip2px(26), ScreenUtil.dip2px(16), ScreenUtil.dip2px(16), ScreenUtil.dip2px(24));
            gifView.setPadding(ScreenUtil.dip2px(26), ScreenUtil.dip2px(16), ScreenUtil.dip2px(16), ScreenUtil.dip2px(24));
            ((LinearLayout.LayoutParams) stickerView.getLayoutParams()).gravity = Gravity.START;
            ((LinearLayout.LayoutParams) gifView.getLayoutParams()).gravity = Gravity.START;
            ((FrameLayout.LayoutParams) parentLayout.getLayoutParams()).gravity = Gravity.START;
        }
    }

    protected void renderContent() {
        if (attachment == null) return;

        BQMMContent bqmmContent = attachment.getBqmmContent();

        // MSG_TYPE_STICKER goes to the sticker view; any other type is loaded as an image.
        if (bqmmContent.getType() == BQMMContent.MSG_TYPE_STICKER) {    // sticker
            stickerView.setVisibility(View.VISIBLE);
            gifView.setVisibility(View.GONE);
            stickerView.showSticker(bqmmContent.getContentArray());

        } else {
            stickerView.setVisibility(View.GONE);
            gifView.setVisibility(View.VISIBLE);

            // The image load gets a 120dp base value plus a second value scaled by the content's
            // height/width ratio. For content 200 wide and 100 high with a 360px base, that is
            // round(100 * 360 / 200) = 180.
            int height = ScreenUtil.dip2px(120);
            LogUtil.getInstance().error("bqmmContent.getContent():" + bqmmContent.getContentArray());
            LogUtil.getInstance().error("TripleDesUtil.b(bqmmContent.getContent()):" + TripleDesUtil.b(bqmmContent.getContentArray()));
            DongtuStore.loadImageInto(gifView, bqmmContent.getContentArray(),
                    bqmmContent.getImageId(), height,
                    Math.round((float) bqmmContent.getHeight() * (float) height / (float) bqmmContent.getWidth()));

        }
    }

    @Override
    protected void bindContentView() {
        layoutDirection();
        renderContent();
    }

    @Override
    protected void inflateContentView() {
        parentLayout = findView(R.id.message_item_bqmm_parent);
        stickerView = findView(R.id.message_item_bqmm_sticker);
        // The sticker size is set once at inflation, to the same 120dp used as the image base.
        stickerView.setStickerSize(ScreenUtil.dip2px(120));
        gifView = (DTImageView) findView(R.id.message_item_bqmm_gif);
    }

    @Override
    protected void onItemClick() {
        // Defers to the base class; there is no BQMM-specific click handling.
        super.onItemClick();
    }

    @Override
    protected int getContentResId() {
        return R.layout.msg_item_bqmm;
    }

    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }
}
