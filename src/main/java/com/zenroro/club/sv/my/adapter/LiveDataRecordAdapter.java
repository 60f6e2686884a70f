/*
 * Binds each live-record entry to a list row showing its title, live time, hours, cash, gold and
 * view counts.
 */
package com.zenroro.club.sv.my.adapter;

import com.axiaodiao.huacha.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenroro.club.sv.bean.http.LiveRecordResponse;

import java.util.List;

public class LiveDataRecordAdapter extends BaseQuickAdapter<LiveRecordResponse.LiveRecordBean, BaseViewHolder> {

    public LiveDataRecordAdapter(List<LiveRecordResponse.LiveRecordBean> dataList) {
        super(R.layout.live_data_record_list_item_layout, dataList);
    }

    @Override
    protected void convert(BaseViewHolder helper, LiveRecordResponse.LiveRecordBean item) {
        helper.setText(R.id.live_data_record_list_item_title, item.getTitle());
        // String.valueOf turns the numeric fields into text, so setText never reads them as
        // resource ids.
        helper.setText(R.id.live_data_record_list_item_time, String.valueOf(item.getLivetime()));
        helper.setText(R.id.live_data_record_list_item_hour, String.valueOf(item.getHour()));
        helper.setText(R.id.live_data_record_list_item_cash, String.valueOf(item.getCash_num()));
        helper.setText(R.id.live_data_record_list_item_gold, String.valueOf(item.getGold_num()));
        helper.setText(R.id.live_data_record_list_item_view, String.valueOf(item.getView_num()));
    }
}
