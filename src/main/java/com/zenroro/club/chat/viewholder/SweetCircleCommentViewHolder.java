/*
 * Shows a comment on a SweetCircle dynamic as a text message, with an optional preview card of
 * that dynamic and a caption chosen by message side. bindContentView copies the attachment's bqmm
 * content into the message before delegating to MsgViewHolderText, so the inherited text binding
 * sees it. It then sizes the bubble and card from the screen width, and fills the card from the
 * attachment's feed. layoutDirection adds start or end gravity to the bqmm container and the body
 * text.
 */
package com.zenroro.club.chat.viewholder;

import android.content.Intent;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.chat.attachment.SweetCircleShareAttachment;
import com.zenroro.club.sv.sweetcircle.activity.SweetCircleListActivity;
import com.zenroro.club.sv.util.ImageLoader;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderText;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnclickListener;

public class SweetCircleCommentViewHolder extends MsgViewHolderText{
    private LinearLayout bqmmParent;
    private View giftLayout;
    private ImageView giftPlayImage;
    private ImageView giftCoverImage;
    private TextView giftContentText;
    private TextView tipsText;


    @Override
    protected int getContentResId() {
        return R.layout.msg_item_sweet_circle_comment;
    }

    @Override
    protected void inflateContentView() {
        bqmmParent=(LinearLayout)view.findViewById(R.id.message_item_bqmm_parent);
        giftPlayImage=(ImageView)view.findViewById(R.id.message_item_sweet_circle_gift_top_play_img);
        giftLayout=view.findViewById(R.id.message_item_sweet_circle_gift_top);
        giftCoverImage=(ImageView)view.findViewById(R.id.message_item_sweet_circle_gift_top_img);
        giftContentText=(TextView)view.findViewById(R.id.message_item_sweet_circle_gift_top_content);
        tipsText=(TextView)view.findViewById(R.id.msg_item_sweet_circle_tips);
    }

    @Override
    protected void bindContentView() {
        SweetCircleShareAttachment attachment=(SweetCircleShareAttachment)message.getAttachment();
        // Without an attachment or bqmm content, the method returns before the inherited text
        // binding runs.
        if(attachment==null || attachment.getBqmmContent()==null){
            return ;
        }
        // This must come before super.bindContentView(), so that the inherited binding works on
        // the bqmm content.
        message.setContent(attachment.getBqmmContent().getContentArray());

        super.bindContentView();

        Resources res=context.getResources();
        // screen width minus avatar and spacing on both sides
        int width=(int)(ScreenMetrics.screenWidth-(res.getDimension(R.dimen.avatar_size_in_session)+ScreenUtil.dip2px(12))*2);
        // Example: a 1080 px screen, a 120 px avatar size and 12dp = 36 px give 1080 - (120 + 36)
        // * 2 = 768 px. The card below is that width minus twice the bubble head margin.
        bqmmParent.getLayoutParams().width=width;
        ((FrameLayout.LayoutParams)giftLayout.getLayoutParams()).width=(int)(width-res.getDimension(R.dimen.bubble_head_margin_horizontal)*2);

        if(attachment.getFeed()!=null){
            final SweetCircleDynamic dynamic=attachment.getFeed();
            giftLayout.setVisibility(View.VISIBLE);
            // The play icon starts hidden and is shown only in the video branch. If the feed is
            // neither a picture feed with images nor has a video, url stays null and is still
            // passed to the loader.
            giftPlayImage.setVisibility(View.GONE);
            String url=null;
            if(dynamic.getType().equals("pic") && dynamic.getImgs()!=null && dynamic.getImgs().size()>0){
                giftPlayImage.setVisibility(View.GONE);
                url=dynamic.getImgs().get(0).getUrl();
            }else if(dynamic.getVideo()!=null){
                giftPlayImage.setVisibility(View.VISIBLE);
                url=dynamic.getVideo().getPost();
            }
            ImageLoader.loadImage(giftCoverImage,url);

            giftContentText.setText(dynamic.getContent());
            giftLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context, SweetCircleListActivity.class);
                    intent.putExtra("isDetail",true);
                    intent.putExtra("dynamic_id",dynamic.getDynamic_id());
                    context.startActivity(intent);
                }
            }));
            // Long-pressing the card uses the same longClickListener as the message body.
            giftLayout.setOnLongClickListener(longClickListener);
        }else{
            giftLayout.setVisibility(View.GONE);
        }

        // The caption text depends only on whether the message was received or sent.
        if(isReceivedMessage()){
            tipsText.setText("TA评论了你的动态，快回复TA吧");
        }else{
            tipsText.setText("我喜欢你的动态，评论了你");
        }

    }

    @Override
    protected void layoutDirection() {
        // The inherited direction layout runs first. Then the bqmm container and body text are set
        // to START for received messages and END for sent ones. The casts need a FrameLayout
        // parent for the container and a LinearLayout parent for the text.
        super.layoutDirection();
        if(isReceivedMessage()){
            ((FrameLayout.LayoutParams)bqmmParent.getLayoutParams()).gravity=Gravity.START;
            ((LinearLayout.LayoutParams)bodyTextView.getLayoutParams()).gravity= Gravity.START;
        }else{
            ((FrameLayout.LayoutParams)bqmmParent.getLayoutParams()).gravity=Gravity.END;
            ((LinearLayout.LayoutParams)bodyTextView.getLayoutParams()).gravity= Gravity.END;
        }

    }

}
