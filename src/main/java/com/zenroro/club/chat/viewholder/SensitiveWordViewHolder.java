/*
 * Shows a centered chat row with no avatar and a fixed notice about sensitive words, with the
 * report phrase in bold red; tapping the notice opens MsgChatSettingActivity for the conversation
 * partner. The text is set once at inflation. The click listener is set again on every bind, so it
 * always points at the session of the message currently shown.
 */
package com.zenroro.club.chat.viewholder;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.msg.activity.MsgChatSettingActivity;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.tendcloud.dot.DotOnclickListener;

public class SensitiveWordViewHolder extends MsgViewHolderBase {

    protected TextView warnText;

    @Override
    protected void bindContentView() {
        // The listener reads message when tapped, so after the holder is reused it opens the
        // settings for the newly bound conversation rather than an earlier one.
        warnText.setOnClickListener(DotOnclickListener.getDotOnclickListener(view -> {
            Intent intent = new Intent(context, MsgChatSettingActivity.class);
            // The session id is passed as account, and its display name from UserInfoHelper is
            // passed as nickname, so the settings screen gets both without another lookup.
            intent.putExtra("account", message.getSessionId());
            intent.putExtra("nickname", UserInfoHelper.getUserDisplayName(message.getSessionId()));
            context.startActivity(intent);
        }));
    }

    @Override
    protected void inflateContentView() {
        warnText = (TextView) view.findViewById(R.id.im_msg_warn_text);
        warnText.setText(Html.fromHtml("对方聊天内容涉及敏感词汇，若冒犯到你，可点击 <strong><font color=\'#ff464a\'>举报ta<font/></strong> "));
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
