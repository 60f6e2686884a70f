/*
 * Feeds a list of Industry items to a ListView using Android's built-in one-line row, showing each
 * item's query text.
 */
package com.zenroro.club.sv.my.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenroro.club.sv.bean.http.my.IndustryResponse;

import java.util.List;

/**
 * One row a question (or trade): its text.
 */
public class IndustryAdapter extends BaseAdapter {

    private Context context;
    private List<IndustryResponse.Industry> items;

    public IndustryAdapter(Context context, List<IndustryResponse.Industry> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Expects a non-null list; ListView only asks for positions below getCount.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; callers that need the item's own id read it from the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when there is none to reuse, and its text is reset on every
            // call.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(items.get(position).getQuery());
        return convertView;
    }
}
