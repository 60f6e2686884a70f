/*
 * Holds the views of one message-list row: a parent container, the sender's photo, nickname, time
 * and an image. Each view is found once by id when the holder is built.
 */
package com.zenroro.club.sv.sweetcircle.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;

public class MessageItemHolder extends RecyclerView.ViewHolder{
    public View parentView;
    public ImageView photo;
    public TextView nickname;
    public TextView time;
    public ImageView image;
    public MessageItemHolder(View itemView){
        super(itemView);
        // This is a child found by id, not itemView itself, so it is null if the layout lacks that
        // id.
        parentView = itemView.findViewById(R.id.sweet_circle_msg_list_item_parent);
        photo = (ImageView) itemView.findViewById(R.id.sweet_circle_msg_list_item_photo);
        nickname = (TextView) itemView.findViewById(R.id.sweet_circle_msg_list_item_nickname);
        time = (TextView) itemView.findViewById(R.id.sweet_circle_msg_list_item_time);
        image = (ImageView) itemView.findViewById(R.id.sweet_circle_msg_list_item_img);
    }
}
