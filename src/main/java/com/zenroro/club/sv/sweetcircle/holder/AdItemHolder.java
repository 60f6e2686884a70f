/*
 * Holds the views of an advertisement row in the feed list: the poster's photo and name, a
 * head-effect image, the ad picture, its text and a tip label. All six are looked up once when the
 * holder is created, so binding code reuses them.
 */
package com.zenroro.club.sv.sweetcircle.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class AdItemHolder extends RecyclerView.ViewHolder{
    public ImageView photo;
    public TextView name;
    public SimpleDraweeView headEffect;
    public SimpleDraweeView adImage;
    public TextView adContent;
    public TextView adTip;
    /**
     * Any id missing from the item layout leaves its field null.
     */
    public AdItemHolder(View itemView){
        super(itemView);
        photo = (ImageView) itemView.findViewById(R.id.sweet_circle_list_item_photo);
        name = (TextView) itemView.findViewById(R.id.sweet_circle_list_item_name);
        headEffect = (SimpleDraweeView) itemView.findViewById(R.id.user_head_effect);
        adImage = (SimpleDraweeView) itemView.findViewById(R.id.sweet_circle_list_item_ad_img);
        adContent = (TextView) itemView.findViewById(R.id.sweet_circle_list_item_ad_content);
        adTip = (TextView) itemView.findViewById(R.id.sweet_circle_list_item_ad_tip);
    }
}
