/*
 * Shows one page of Gift items as grid cells, each with an image, a name, a count or price line
 * and an optional tag badge. getView reuses recycled cells through a Holder kept in the view's
 * tag, so each inflated cell looks up its child views only once. Backpack entries show their own
 * picture and a quantity. Ordinary gifts show their gift URL and a coin amount whose suffix
 * depends on the effect value.
 */
package com.netease.nim.uikit.business.session.module.gift;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenroro.club.sv.bean.Gift;
import com.zenroro.club.sv.bean.http.BackpackGetResponse;
import com.zenroro.club.sv.util.ImageLoader;

import java.util.List;

public class GiftGridViewAdapter extends BaseAdapter {

    /**
     * Caches the four child views of one inflated cell so that a recycled cell skips its
     * findViewById lookups.
     */
    class Holder {
        SimpleDraweeView giftImg;
        TextView giftNameText, giftEnergyText, giftTagText;
    }

    private List<Gift> baseActions;
    private Context context;

    /**
     * The list is kept by reference; the pager passes a subList of its own copy, so item changes
     * made elsewhere show up on the next getView.
     */
    public GiftGridViewAdapter(Context context, List<Gift> baseActions) {
        this.context = context;
        this.baseActions = baseActions;
    }

    @Override
    public int getCount() {
        return baseActions.size();
    }

    @Override
    public Object getItem(int position) {
        return baseActions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A null convertView means a fresh cell that must be inflated and tagged; otherwise the
        // Holder stored by an earlier call is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.nim_gift_item_layout, null);
            holder = new Holder();

            holder.giftImg = (SimpleDraweeView) convertView
                    .findViewById(R.id.gift_img);
            holder.giftNameText = (TextView) convertView
                    .findViewById(R.id.gift_name);
            holder.giftEnergyText = (TextView) convertView
                    .findViewById(R.id.gift_energy);
            holder.giftTagText= (TextView) convertView
                    .findViewById(R.id.gift_tag);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final Gift gift = baseActions.get(position);
        // The tag shows only when the unit name is non-empty and bg is 1 to 4. For example, bg 2
        // gives the tag2 background with black text, and bg 0 or 5 hides it. Every path sets
        // visibility because a recycled cell may still carry the state of another gift.
        if(!TextUtils.isEmpty(gift.getUnit_name()) ){
            holder.giftTagText.setVisibility(View.VISIBLE);
            holder.giftTagText.setText(gift.getUnit_name());
            if (gift.getBg() == 1) {
                holder.giftTagText.setBackgroundResource(R.drawable.room_gift_tag1);
                holder.giftTagText.setTextColor(Color.WHITE);
            } else if(gift.getBg()==2){
                holder.giftTagText.setBackgroundResource(R.drawable.room_gift_tag2);
                holder.giftTagText.setTextColor(Color.BLACK);
            }else if(gift.getBg()==3){
                holder.giftTagText.setBackgroundResource(R.drawable.room_gift_tag3);
                holder.giftTagText.setTextColor(Color.BLACK);
            }else if(gift.getBg()==4){
                holder.giftTagText.setBackgroundResource(R.drawable.room_gift_tag4);
                holder.giftTagText.setTextColor(Color.WHITE);
            }else{
                holder.giftTagText.setVisibility(View.GONE);
            }
        }else{
            holder.giftTagText.setVisibility(View.GONE);
        }

        holder.giftNameText.setText(gift.getName());
        String url = null;

        // Backpack entries are also Gift instances, so this check must come before the
        // ordinary-gift branch.
        if (gift instanceof BackpackGetResponse.BackpackGet) {
            BackpackGetResponse.BackpackGet backpackGift = (BackpackGetResponse.BackpackGet)gift;
            url = backpackGift.getPic();
            // Shows a multiplication sign before the owned quantity, so num 3 displays as "×3".
            holder.giftEnergyText.setText(String.valueOf("×" + backpackGift.getNum()));
        }else{
            url = gift.getGiftUrl();
            // Effect 0 and effect 1 each append a different fixed suffix after the coin amount.
            if(0==gift.getEffect()){
                holder.giftEnergyText.setText(String.valueOf(gift.getCoin()+"能量"));
            }else if(1==gift.getEffect()){
                holder.giftEnergyText.setText(String.valueOf(gift.getCoin()+"花币"));
            }
        }

        // With no URL the image load is skipped.
        if (url != null) {
            ImageLoader.loadImage(holder.giftImg, url);
        }
        return convertView;

    }

}
