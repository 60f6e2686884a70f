/*
 * Renders a list of PresentDetail records, one row each: the date part of the record's datetime,
 * the amount, the mode, and a status label with its own color picked from a numeric state code. A
 * PresentDetailViewHolder is created and filled once per inflated row and kept in the view's tag,
 * so recycled rows reuse the child references. A null record leaves its recycled row unchanged.
 */
package com.zenroro.club.sv.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.bean.http.PresentDetailResponse;

import java.util.ArrayList;

public class PresentDetailAdapter extends BaseAdapter {
    private ArrayList<PresentDetailResponse.PresentDetail> presents;
    private Context context;

    public PresentDetailAdapter(Context context, ArrayList<PresentDetailResponse.PresentDetail> presents) {
        this.presents = presents;
        this.context = context;
    }

    /**
     * Null or empty input leaves the TextView as it was, so a recycled row can keep text from the
     * record it showed before.
     */
    private void setTextIfNotEmpty(String str, TextView textView) {
        if (!TextUtils.isEmpty(str)) {
            textView.setText(str);
        }
    }

    @Override
    public int getCount() {
        return presents.size();
    }

    @Override
    public Object getItem(int position) {
        return presents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PresentDetailViewHolder viewHolder;
        // The holder is filled only when a row is first inflated; later binds read it back from
        // the tag.
        if (convertView == null) {
            viewHolder = new PresentDetailViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.present_detail_item_layout, null);
            viewHolder.date = (TextView) convertView.findViewById(R.id.present_detail_date);
            viewHolder.price = (TextView) convertView.findViewById(R.id.present_detail_price);
            viewHolder.type = (TextView) convertView.findViewById(R.id.present_detail_type);
            viewHolder.state = (TextView) convertView.findViewById(R.id.present_detail_state);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PresentDetailViewHolder) convertView.getTag();
        }
        PresentDetailResponse.PresentDetail present = presents.get(position);
        if (present != null) {
            // split(" ")[0] keeps only the text before the first space: given "A B", the label
            // shows "A". With no space, the whole string is shown.
            setTextIfNotEmpty(present.getDatetime().split(" ")[0], viewHolder.date);
            // Concatenating with "" always gives a non-empty string, so the price label is always
            // overwritten.
            setTextIfNotEmpty(present.getMoney() + "", viewHolder.price);
            viewHolder.type.setText(present.getMode());
            // Each code gets its own label: 0 processing, 1 withdrawal succeeded, 2 operation
            // failed, -1 rejected. Codes 2 and -1 share one color. Any other code leaves the label
            // and color from the row's previous binding.
            if (present.getState() == 0) {
                viewHolder.state.setText("处理中");
                viewHolder.state.setTextColor(context.getResources().getColor(R.color.color_43b1fd));
            } else if (present.getState() == 1) {
                viewHolder.state.setText("提现成功");
                viewHolder.state.setTextColor(context.getResources().getColor(R.color.color_10e000));
            } else if (present.getState() == 2) {
                viewHolder.state.setText("操作失败");
                viewHolder.state.setTextColor(context.getResources().getColor(R.color.color_fd4343));
            } else if (present.getState() == -1) {
                viewHolder.state.setText("已驳回");
                viewHolder.state.setTextColor(context.getResources().getColor(R.color.color_fd4343));
            }
        }
        return convertView;
    }

    /**
     * Holds the four text views of one row.
     */
    class PresentDetailViewHolder {
        TextView date;
        TextView price;
        TextView type;
        TextView state;
    }
}
