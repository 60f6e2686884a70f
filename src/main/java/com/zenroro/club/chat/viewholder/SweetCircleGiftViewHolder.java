/*
 * Extends GiftViewHolder to add, above the gift, a preview card of the SweetCircle dynamic the
 * gift was sent for, plus a caption chosen by message side. bindContentView lets the parent bind
 * the gift first. It then sets both the container and the card to one width derived from the
 * screen. Finally it fills and wires the card from the attachment's feed, or hides the card.
 */
package com.zenroro.club.chat.viewholder;

import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.chat.attachment.SweetCircleGiftAttachment;
import com.zenroro.club.sv.sweetcircle.activity.SweetCircleListActivity;
import com.zenroro.club.sv.util.ImageLoader;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnclickListener;

public class SweetCircleGiftViewHolder extends GiftViewHolder{
    private View giftParent;
    private View giftTop;
    private ImageView giftPlayImage;
    private ImageView giftCoverImage;
    private TextView giftContentText;
    private TextView tipsText;

    @Override
    protected void inflateContentView() {
        // The parent's lookups run first; the ids below are found in the same view inflated from
        // msg_item_sweet_circle_gift.
        super.inflateContentView();
        giftParent=view.findViewById(R.id.msg_item_sweet_circle_gift_parent);
        giftPlayImage=(ImageView)view.findViewById(R.id.message_item_sweet_circle_gift_top_play_img);
        giftTop=view.findViewById(R.id.message_item_sweet_circle_gift_top);
        giftCoverImage=(ImageView)view.findViewById(R.id.message_item_sweet_circle_gift_top_img);
        giftContentText=(TextView)view.findViewById(R.id.message_item_sweet_circle_gift_top_content);
        tipsText=(TextView)view.findViewById(R.id.msg_item_sweet_circle_tips);
    }

    @Override
    protected void bindContentView() {
        super.bindContentView();
        Resources res=context.getResources();
        // screen width minus avatar, bubble margin and spacing on both sides
        int width=(int)(ScreenMetrics.screenWidth-(res.getDimension(R.dimen.avatar_size_in_session)+res.getDimension(R.dimen.bubble_head_margin_horizontal)+ ScreenUtil.dip2px(12))*2);
        giftParent.getLayoutParams().width=width;
        ((FrameLayout.LayoutParams)giftTop.getLayoutParams()).width=width;

        SweetCircleGiftAttachment attachment=(SweetCircleGiftAttachment) message.getAttachment();
        // With no attachment or no feed, the card is hidden and the caption is left unchanged.
        if(attachment!=null && attachment.getFeed()!=null){
            final SweetCircleDynamic dynamic=attachment.getFeed();
            giftTop.setVisibility(View.VISIBLE);

            String url=null;
            // A picture feed with at least one image shows its first image without the play icon.
            // Otherwise a video feed shows its poster with the icon. If neither holds, the icon
            // keeps its previous visibility and url stays null.
            if(dynamic.getType().equals("pic") && dynamic.getImgs()!=null && dynamic.getImgs().size()>0){
                giftPlayImage.setVisibility(View.GONE);
                url=dynamic.getImgs().get(0).getUrl();
            }else if(dynamic.getVideo()!=null){
                giftPlayImage.setVisibility(View.VISIBLE);
                url=dynamic.getVideo().getPost();
            }
            ImageLoader.loadImage(giftCoverImage,url);

            giftContentText.setText(attachment.getFeed().getContent());
            giftTop.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context, SweetCircleListActivity.class);
                    intent.putExtra("isDetail",true);
                    intent.putExtra("dynamic_id",dynamic.getDynamic_id());
                    context.startActivity(intent);
                }
            }));
            // Long-pressing the card uses the message's shared longClickListener.
            giftTop.setOnLongClickListener(longClickListener);

            if(isReceivedMessage()){
                tipsText.setText("TA给你的动态送了礼物，快和TA聊聊吧");
            }else{
                tipsText.setText("我喜欢你的动态，送你个礼物");
            }
        }else{
            giftTop.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getContentResId() {
        return R.layout.msg_item_sweet_circle_gift;
    }
}
