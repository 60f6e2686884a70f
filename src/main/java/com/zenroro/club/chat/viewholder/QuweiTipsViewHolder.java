/*
 * Renders a tip row in a chat session, with the head image off and the row placed as a middle
 * item. Its text and tap action come from the message's local extension map. When that map exists,
 * its msg entry is shown as HTML, and a non-empty uri_type routes taps to JumpHelper with
 * uri_param. When the map is absent, a fixed prompt is shown, and taps ask the adapter's event
 * listener to show the Quwei layout.
 */
package com.zenroro.club.chat.viewholder;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.jump.JumpHelper;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;
import java.util.Map;

public class QuweiTipsViewHolder extends MsgViewHolderBase {

    private TextView tipsText;

    @Override
    protected boolean isShowHeadImage() {
        return false;
    }

    @Override
    protected boolean onItemLongClick() {
        return true;
    }

    @Override
    protected int getContentResId() {
        return R.layout.im_msg_quwei_tips_layout;
    }

    @Override
    protected void inflateContentView() {
        tipsText = (TextView) view.findViewById(R.id.im_msg_quwei_tips_layout);
    }

    @Override
    protected void bindContentView() {
        // msg, uri_type and uri_param are cast straight to String, so a non-String value under any
        // of these keys throws ClassCastException.
        Map<String, Object> extension = message.getLocalExtension();
        if(extension != null ){
            String msg = (String) extension.get("msg");
            final String uri_type = (String) extension.get("uri_type");
            final String uri_param = (String) extension.get("uri_param");
            if(!TextUtils.isEmpty(msg)){
                tipsText.setText(Html.fromHtml(msg));
            }
            if(!TextUtils.isEmpty(uri_type)){
                tipsText.setOnClickListener(DotOnclickListener.getDotOnclickListener(v -> JumpHelper.handleJump(new WeakReference<Context>(context),uri_type,uri_param)));
            }else {
                // With no uri_type, this still calls setOnClickListener, which replaces any
                // listener that an earlier bind left on this reused view.
                tipsText.setOnClickListener(DotOnclickListener.getDotOnclickListener(null));
            }
        }else{
            // With no extension, a fixed HTML prompt is shown, and its last phrase is wrapped in a
            // coloured font tag.
            tipsText.setText(Html.fromHtml("和Ta聊的开心吗？有几个快速亲近Ta的趣味小游戏，<font color='#ff464a'>点我开玩吧>></font>"));
            tipsText.setOnClickListener(DotOnclickListener.getDotOnclickListener(v -> getAdapter().getEventListener().showQuweiLayout()));
        }
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
    }
}
