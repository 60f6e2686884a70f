/*
 * Text message row: inflates the text layout into the bubble and, on each bind, styles the text
 * view by the message's side and shows the text with face expressions through MoonUtil.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

/* Stand-in for the NetEase NIM UIKit's MsgViewHolderText (outside code). */
public class MsgViewHolderText extends MsgViewHolderBase {
    protected TextView bodyTextView;

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_text;
    }

    @Override
    protected void inflateContentView() {
    }

    @Override
    protected void bindContentView() {
        // Looked up on every bind rather than once, since inflateContentView does nothing.
        bodyTextView = findView(R.id.nim_message_item_text_body);
        // Colours the text by side and pads it 12 dp across and 8 dp down.
        layoutDirection();
        MoonUtil.identifyFaceExpression(context, bodyTextView, getDisplayText(), 0);
        // A long press on the text goes through the same chain as one on the bubble.
        bodyTextView.setOnLongClickListener(longClickListener);
    }

    protected void layoutDirection() {
        setBubbleTextColor(bodyTextView, isReceivedMessage());
        bodyTextView.setPadding(ScreenUtil.dip2px(12), ScreenUtil.dip2px(8), ScreenUtil.dip2px(12), ScreenUtil.dip2px(8));
    }

    protected String getDisplayText() {
        // Subclasses can override this to show other text.
        return message.getContent();
    }
}
