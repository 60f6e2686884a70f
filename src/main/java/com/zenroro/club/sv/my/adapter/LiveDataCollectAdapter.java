/*
 * Binds collapsible summary rows of live-room records, each showing a period, hours and cash with
 * a toggle button. Each data item's openTag flag holds the expanded state, so the state outlives
 * view recycling. A tap flips the flag and refreshes the whole list. convert then redraws from the
 * flag: an open row inflates one detail line per record in the item's list, and a closed row hides
 * them.
 */
package com.zenroro.club.sv.my.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenroro.club.sv.bean.http.LiveRecordCollectResponse;
import com.tendcloud.dot.DotOnclickListener;

import java.util.List;

public class LiveDataCollectAdapter extends BaseQuickAdapter<LiveRecordCollectResponse.LiveRecordCollectData, BaseViewHolder> {

    /**
     * Used only to inflate the detail lines added to an expanded row.
     */
    private Context context;

    public LiveDataCollectAdapter(Context context, List<LiveRecordCollectResponse.LiveRecordCollectData> dataList) {
        super(R.layout.live_room_data_collect_item_layout, dataList);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, final LiveRecordCollectResponse.LiveRecordCollectData item) {
        // Numbers are concatenated with "" so that a String is passed, not an int that setText
        // could read as a resource id.
        helper.setText(R.id.live_room_data_collect_item_date, item.getPeriod());
        helper.setText(R.id.live_room_data_collect_item_hour, item.getHour()+"");
        helper.setText(R.id.live_room_data_collect_item_cash, item.getCash_num()+"");

        final ImageView button = helper.getView(R.id.live_room_data_collect_item_btn);
        final LinearLayout content = helper.getView(R.id.live_room_data_collect_item_content);
        // The listener flips openTag on the data item as well as the views; notifyDataSetChanged
        // then rebinds every row, so convert redraws them all from their flags.
        button.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.isOpenTag()) {
                    item.setOpenTag(false);
                    button.setImageResource(R.drawable.live_data_close_ico);
                    content.setVisibility(View.GONE);
                } else {
                    item.setOpenTag(true);
                    button.setImageResource(R.drawable.live_data_open_ico);
                    content.setVisibility(View.VISIBLE);
                }
                LiveDataCollectAdapter.this.notifyDataSetChanged();
            }
        }));

        // Open rows are rebuilt from scratch each bind; removeAllViews first stops a recycled row
        // from keeping or duplicating another item's detail lines.
        if (item.isOpenTag()) {
            button.setImageResource(R.drawable.live_data_open_ico);
            content.setVisibility(View.VISIBLE);
            if (item.getList() != null && item.getList().size() > 0) {
                content.setVisibility(View.VISIBLE);
                content.removeAllViews();
                for (LiveRecordCollectResponse.LiveRecordCollectBean bean : item.getList()) {
                    // Each record gets its own inflated line showing live time, hours and cash,
                    // appended in list order.
                    View view = LayoutInflater.from(context).inflate(R.layout.live_room_data_collect_item_data_layout, null);
                    TextView timeText = (TextView) view.findViewById(R.id.live_room_data_collect_item_data_date);
                    TextView hourText = (TextView) view.findViewById(R.id.live_room_data_collect_item_data_hour);
                    TextView cashText = (TextView) view.findViewById(R.id.live_room_data_collect_item_data_cash);

                    timeText.setText(bean.getLivetime() + "");
                    hourText.setText(bean.getHour() + "");
                    cashText.setText(bean.getCash_num() + "");
                    content.addView(view);
                }
            } else {
                content.setVisibility(View.GONE);
            }
        } else {
            button.setImageResource(R.drawable.live_data_close_ico);
            content.setVisibility(View.GONE);
        }
    }
}
