/*
 * Draws a topic notification as a title bubble with optional content text below it. The row is
 * aligned left for received messages and right for sent ones. bindContentView first applies
 * gravity and bubble drawables for the side, then binds the NotifyAttachment. The base background
 * hooks return 0, and the title carries its own background and fixed padding instead.
 */
package com.zenroro.club.chat.viewholder;

import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.chat.attachment.NotifyAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

public class TopicMessageViewHolder extends MsgViewHolderBase{
    private NotifyAttachment attachment;
    private TextView topicTitle;
    private View topicContent;
    private TextView topicContentText;
    private View topicParent;

    @Override
    protected int getContentResId() {
        return R.layout.msg_item_huati;
    }

    @Override
    protected void inflateContentView() {
        topicParent=findView(R.id.message_item_huati_parent);
        topicTitle=(TextView)findView(R.id.message_item_huati_title);
        topicContent=findView(R.id.message_item_huati_content);
        topicContentText=(TextView)findView(R.id.message_item_huati_content_text);
    }

    @Override
    protected void bindContentView() {
        layoutDirection();
        bindAttachment();
    }

    private void bindAttachment(){
        // The attachment is kept in a field for this bind. A null attachment leaves the views as
        // layoutDirection set them.
        attachment=(NotifyAttachment) message.getAttachment();
        if(attachment==null){
            return ;
        }
        topicTitle.setTextColor(isReceivedMessage() ? Color.BLACK : Color.WHITE);
        // The title's text is not set from the attachment here. Its current text is run through
        // MoonUtil for emoji, and LinkMovementMethod makes any link spans in it tappable.
        MoonUtil.identifyFaceExpression(NimUIKit.getContext(),topicTitle,topicTitle.getText().toString(),0);
        topicTitle.setMovementMethod(LinkMovementMethod.getInstance() );
        topicTitle.setOnLongClickListener(longClickListener);
        String content=attachment.getMsg();
        // The content row is hidden when msg is null or empty.
        if(!TextUtils.isEmpty(content)){
            topicContentText.setVisibility(View.VISIBLE);
            topicContentText.setText(content);
        }else{
            topicContentText.setVisibility(View.GONE);
        }
    }

    private void layoutDirection(){
        // The casts require the title and content to sit in a LinearLayout and the parent to sit
        // in a FrameLayout.
        if(isReceivedMessage()){
            ((LinearLayout.LayoutParams)topicTitle.getLayoutParams()).gravity= Gravity.LEFT;
            ((LinearLayout.LayoutParams)topicContent.getLayoutParams()).gravity=Gravity.LEFT;
            ((FrameLayout.LayoutParams)topicParent.getLayoutParams()).gravity=Gravity.LEFT;
            topicTitle.setBackgroundResource(R.drawable.nim_message_item_left);
        }else{
            ((LinearLayout.LayoutParams)topicTitle.getLayoutParams()).gravity= Gravity.RIGHT;
            ((LinearLayout.LayoutParams)topicContent.getLayoutParams()).gravity=Gravity.RIGHT;
            ((FrameLayout.LayoutParams)topicParent.getLayoutParams()).gravity=Gravity.RIGHT;
            topicTitle.setBackgroundResource(R.drawable.nim_message_item_right);
        }

        getBubbleInfo(topicTitle,topicTitle);
    }

    @Override
    protected int leftBackground() {
        // Returns 0 instead of a drawable id; the left and right drawables are set on the title in
        // layoutDirection.
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }

    @Override
    protected void setBubbleCallback(boolean isRight) {
        // The padding is 34dp horizontal and 26dp vertical for both sides; isRight is not used.
        topicTitle.setPadding(ScreenUtil.dip2px(34),ScreenUtil.dip2px(26),ScreenUtil.dip2px(34),ScreenUtil.dip2px(26));
    }

}
