/*
 * Holds the photo and text views of a like entry, looked up once from the item layout so binding
 * code can set them directly.
 */
package com.zenroro.club.sv.sweetcircle.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;

public class LoveItemHolder extends RecyclerView.ViewHolder{
    public ImageView photo;
    public TextView content;
    public LoveItemHolder(View itemView){
        super(itemView);
        photo = (ImageView) itemView.findViewById(R.id.sweet_circle_list_item_love_photo);
        content = (TextView) itemView.findViewById(R.id.sweet_circle_list_item_love_content);
    }
}
