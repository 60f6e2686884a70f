/*
 * Adapts a list of answers to a ListView using Android's built-in two-line row, with the question
 * text on top and the answer below. The list is stored as given, not copied.
 */
package com.zenroro.club.sv.my.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenroro.club.sv.bean.http.like.ToUserRoomInfoResponse;

import java.util.List;

/**
 * The user's questions, each with its answer below it.
 */
public class AnswerAdapter extends BaseAdapter {

    private Context context;
    private List<ToUserRoomInfoResponse.Answer> answers;

    public AnswerAdapter(Context context, List<ToUserRoomInfoResponse.Answer> answers) {
        this.context = context;
        this.answers = answers;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can exist before data arrives.
        return answers == null ? 0 : answers.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this expects a non-null list; ListView only asks for positions below
        // getCount.
        return answers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just row positions, so they do not follow an item if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when there is none to reuse. Both texts are set on every
            // call, so a recycled row never keeps stale text.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ToUserRoomInfoResponse.Answer answer = answers.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(answer.getQuery());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(answer.getAnswer());
        return convertView;
    }
}
