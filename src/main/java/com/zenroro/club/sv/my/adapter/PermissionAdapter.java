/*
 * Lists permission entries from the caller-supplied PermissionItem objects, showing each one's
 * content, its description and a status label. The setting button and content text are registered
 * as child clicks, so the owner of the adapter decides what a tap does.
 */
package com.zenroro.club.sv.my.adapter;

import com.axiaodiao.huacha.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class PermissionAdapter extends BaseQuickAdapter<PermissionAdapter.PermissionItem, BaseViewHolder> {

    public PermissionAdapter(List<PermissionItem> dataList) {
        super(R.layout.item_permission_list, dataList);
    }

    @Override
    protected void convert(BaseViewHolder helper, PermissionItem item) {
        // "已开启" means enabled and "去设置" means go to settings; both listed ids report their taps
        // through the adapter's child-click listener.
        helper.setText(R.id.item_permission_list_tv_go, item.isEnabled()? "已开启":"去设置")
                .setText(R.id.item_permission_list_tv_des, item.getDescription())
                .setText(R.id.item_permission_list_tv_content, item.getContent())
                .addOnClickListener(R.id.item_permission_list_setting,R.id.item_permission_list_tv_content);

    }

    /**
     * Callers implement this per permission; convert reads isEnabled, getContent and
     * getDescription only.
     */
    public interface PermissionItem{
        boolean isEnabled();
        String getContent();
        String getDescription();
        String getHint();
    }
}
