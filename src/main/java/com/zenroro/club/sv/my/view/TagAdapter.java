/*
 * Adapter over the tag list it was given, holding that same list object. Changes made to the list
 * show once the adapter is notified. Each row inflates tags_item_layout, or reuses a recycled row,
 * and sets the tag's name along with a chosen or unchosen look taken from isClick().
 */
package com.zenroro.club.sv.my.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.bean.http.my.TagResponse;

import java.util.List;

/**
 * One row a tag: its name, and the chosen mark when isClick().
 */
public class TagAdapter extends BaseAdapter {

    private Context context;
    private List<TagResponse.Tags> tags;

    public TagAdapter(Context context, List<TagResponse.Tags> tags) {
        this.context = context;
        this.tags = tags;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows. getItem and getView read the list directly, so they are
        // only reached when the count is above zero.
        return tags == null ? 0 : tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused. Both branches below set the colour and the icon, so a reused
        // row never keeps the previous tag's look.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.tags_item_layout, parent, false);
        }
        TextView text = (TextView) convertView.findViewById(R.id.tagsText);
        ImageView icon = (ImageView) convertView.findViewById(R.id.selectedimg);
        TagResponse.Tags tag = tags.get(position);
        text.setText(tag.getName());
        if (tag.isClick()) {
            text.setTextColor(Color.BLACK);
            icon.setImageResource(R.drawable.choice_yes);
        } else {
            text.setTextColor(context.getResources().getColor(R.color.gray_99));
            icon.setImageResource(R.drawable.choice_no);
        }
        return convertView;
    }
}
