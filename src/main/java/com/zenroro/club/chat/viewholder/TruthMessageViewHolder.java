/*
 * Shows a KefuLinkAttachment message as a text bubble followed by a vertical list of tappable
 * answers, each opening its link in H5WebViewActivity. bindContentView sets gravity and margins
 * for the side, then rebuilds the answer list from the attachment's links. The tips view is hidden
 * at the end of each bind that has an attachment. Taps on the text go to onItemClick, and long
 * presses go to the shared longClickListener.
 */
package com.zenroro.club.chat.viewholder;

import android.content.Intent;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.bean.KefuLink;
import com.zenroro.club.sv.chat.attachment.KefuLinkAttachment;
import com.zenroro.club.sv.live.activity.H5WebViewActivity;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.util.List;

public class TruthMessageViewHolder extends MsgViewHolderBase {
    private KefuLinkAttachment attachment;
    private TextView truthText;
    private LinearLayout truthParent;
    private LinearLayout truthAnswer;
    private LinearLayout answerLayout;
    private TextView truthTips;

    @Override
    protected int getContentResId() {
        return R.layout.msg_item_truth;
    }

    @Override
    protected void inflateContentView() {
        truthText=(TextView)findView(R.id.message_item_truth_text);
        truthParent=(LinearLayout) findView(R.id.message_item_truth_parent);
        truthAnswer=(LinearLayout)findView(R.id.message_item_truth_answer);
        answerLayout=(LinearLayout)findView(R.id.message_item_truth_answer_layout);
        truthTips=(TextView)findView(R.id.message_item_truth_tips);
    }

    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }

    @Override
    protected void bindContentView() {
        layoutDirection();
        bindAnswers();
    }

    @Override
    protected void onItemClick() {
        super.onItemClick();
    }

    @Override
    protected void setBubbleCallback(boolean isRight) {
        truthText.setPadding(ScreenUtil.dip2px(10),ScreenUtil.dip2px(8),ScreenUtil.dip2px(10),ScreenUtil.dip2px(8));
    }

    private void layoutDirection(){
        // Received rows sit left, with the answer block indented 10dp from the left; sent rows
        // mirror this. The opposite margin is zeroed so a reused view drops the previous side's
        // margin. At density 3, 10dp is 30 px.
        if(isReceivedMessage()){
            ((LinearLayout.LayoutParams)truthText.getLayoutParams()).gravity=Gravity.LEFT;
            ((LinearLayout.LayoutParams)truthAnswer.getLayoutParams()).leftMargin=(int)(10* ScreenUtil.density);
            ((LinearLayout.LayoutParams)truthAnswer.getLayoutParams()).rightMargin=0;
            ((LinearLayout.LayoutParams)truthAnswer.getLayoutParams()).gravity=Gravity.LEFT;
            ((FrameLayout.LayoutParams)truthParent.getLayoutParams()).gravity=Gravity.LEFT;
        }else{
            ((LinearLayout.LayoutParams)truthText.getLayoutParams()).gravity=Gravity.RIGHT;
            ((LinearLayout.LayoutParams)truthAnswer.getLayoutParams()).rightMargin=(int)(10* ScreenUtil.density);
            ((LinearLayout.LayoutParams)truthAnswer.getLayoutParams()).leftMargin=0;
            ((LinearLayout.LayoutParams)truthAnswer.getLayoutParams()).gravity=Gravity.RIGHT;
            ((FrameLayout.LayoutParams)truthParent.getLayoutParams()).gravity=Gravity.RIGHT;
        }

        getBubbleInfo(truthText,truthText);
    }

    private void bindAnswers(){
        // A null attachment skips both the text and the answers, including the removal of old
        // answer views.
        attachment=(KefuLinkAttachment) message.getAttachment();
        if(attachment==null){
            return ;
        }
        String content=attachment.getMsg();
        if(!TextUtils.isEmpty(content)){
            truthText.setVisibility(View.VISIBLE);
            truthText.setText(content);
            // Tapping the text goes through the same onItemClick as tapping the row.
            truthText.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick();
                }
            }));
            // MoonUtil processes the content for emoji on truthText, and LinkMovementMethod makes
            // link spans in it tappable.
            MoonUtil.identifyFaceExpression(NimUIKit.getContext(),truthText,content,0);
            truthText.setMovementMethod(LinkMovementMethod.getInstance() );
            truthText.setOnLongClickListener(longClickListener);
        }else{
            truthText.setVisibility(View.GONE);
        }

        // Answer views are rebuilt from scratch, since this reused view may still hold another
        // message's answers.
        answerLayout.removeAllViews();
        List<KefuLink> links=attachment.getLinks();
        if(links!=null && links.size()>0){
            for(int i=0;i<links.size();i++){
                final KefuLink link=links.get(i);
                // A link with an empty or null title gets no view.
                if(!TextUtils.isEmpty(link.getTitle())){
                    TextView text=(TextView) LayoutInflater.from(context).inflate(R.layout.msg_item_truth_answer_text,null);
                    // The view is added before its margin is set. Inflated with a null parent, it
                    // has no LayoutParams until addView gives it the LinearLayout defaults that
                    // the cast below needs.
                    answerLayout.addView(text);
                    text.setText(link.getTitle());

                    // Spacing depends on the link's index in the list. Every link after index 0
                    // gets 10dp above it, including the first one shown when index 0 was skipped.
                    if(i>0){
                        ((LinearLayout.LayoutParams)text.getLayoutParams()).topMargin=(int)(10* ScreenUtil.density);
                    }

                    text.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent(context, H5WebViewActivity.class);
                            intent.putExtra("title",link.getTitle());
                            // The link's URL is passed under the hall_master_data extra, and its
                            // title under title.
                            intent.putExtra("hall_master_data",link.getUrl());
                            context.startActivity(intent);
                        }
                    }));

                }
            }
        }
        truthTips.setVisibility(View.GONE);
    }

}
