/*
 * Shows a centered chat row with no avatar and a fixed fraud warning whose key phrase is rendered
 * bold and red through Html.fromHtml.
 */
package com.zenroro.club.chat.viewholder;

import android.text.Html;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;

public class FraudWarnViewHolder extends MsgViewHolderBase {

    private TextView warnText;

    /**
     * Nothing is bound per message, because the warning text is static and is set once in
     * inflateContentView.
     */
    @Override
    protected void bindContentView() {

    }

    @Override
    protected void inflateContentView() {
        warnText = (TextView) view.findViewById(R.id.im_msg_warn_text);
        warnText.setText(Html.fromHtml("警惕！涉及财产或账户等信息(如银行卡，手机号)，可能存在 <strong><font color=\'#ff464a\'>欺诈风险！<font/></strong> "));
    }

    @Override
    protected int getContentResId() {
        return R.layout.im_msg_warn_layout;
    }

    @Override
    protected boolean onItemLongClick() {
        return true;
    }

    @Override
    protected boolean isShowHeadImage() {
        return false;
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
    }
}
