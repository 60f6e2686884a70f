/*
 * Debug dialog that switches the app's server environment and toggles logging. Five fixed options
 * fill a RecyclerView. Tapping a row moves the shared selectedDomainIndex and redraws the old and
 * new rows. The OK button checks the choice, an optional custom host and a passcode before handing
 * index and host to DomainConfig.setDomainAndCustomHost. The logging radio group acts at once,
 * apart from OK, and everything is wired in the constructor only when the dialog has a window.
 */
package com.zenroro.club.sv.base.ui.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.common.utils.SpUtil;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ChangeDomainDialog extends Dialog {

    /**
     * Starts at the environment currently in use, so the matching row is checked when the list
     * first draws; the adapter and the OK handler both read it.
     */
    private int selectedDomainIndex = DomainConfig.currentDomainIndex;

    /**
     * Host typed into the custom field, captured only when OK is pressed with option 4 selected;
     * it keeps its last value across later OK presses in the same dialog.
     */
    private String customDomain = null;

    /**
     * Custom host stored earlier in preferences, read once in the constructor; used only to detect
     * an unchanged custom entry.
     */
    private String savedCustomDomain = null;

    /**
     * Row model: id is the environment index passed to DomainConfig, and it also equals the row's
     * list position.
     */
    private class DomainItem {

        public DomainItem(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int id;

        public String name;
    }

    private class DomainAdapter extends BaseQuickAdapter<DomainItem, BaseViewHolder> {
        DomainAdapter(int layoutResId, List<DomainItem> dataList) {
            super(layoutResId, dataList);
        }

        @Override
        protected void convert(BaseViewHolder helper, DomainItem domainItem) {
            ImageView imageView = helper.getView(R.id.dialog_change_domain_item_select);
            // Draws the checked box only for the row whose id matches the current selection.
            if (domainItem.id == selectedDomainIndex) {
                imageView.setImageResource(R.drawable.checkbox_checked);
            } else {
                imageView.setImageResource(R.drawable.checkbox_unchecked);
            }

            helper.setText(R.id.dialog_change_domain_item_name, domainItem.name);
        }
    }

    public ChangeDomainDialog(Activity context) {
        super(context, R.style.msDialogTheme);
        Window window = getWindow();
        if(null != window) {

            window.setContentView(R.layout.dialog_change_domain);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);

            // Reads key domain_custom_save from the version_sp preferences, falling back to an
            // empty string when absent.
            savedCustomDomain = (String)SpUtil.of(NimSessionHelper.getAppContext(), "version_sp").get("domain_custom_save", "");

            // 日志开关
            RadioGroup logRadioGroup = (RadioGroup)findViewById(R.id.dialog_change_domain_log_radiogroup);
            RadioButton logOpenButton = (RadioButton)findViewById(R.id.dialog_change_domain_log_open);
            RadioButton logCloseButton = (RadioButton)findViewById(R.id.dialog_change_domain_log_close);

            // 设置初始选中的值
            logOpenButton.setChecked(LogUtil.getInstance().isEnabled());
            logCloseButton.setChecked(!LogUtil.getInstance().isEnabled());

            // 添加选择事件侦听
            logRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    if(i == R.id.dialog_change_domain_log_open) {
                        LogUtil.getInstance().setEnabled(true);
                    } else {
                        LogUtil.getInstance().setEnabled(false);
                    }
                }
            });

            // 密码输入框
            final EditText passwordText = (EditText)findViewById(R.id.dialog_change_domain_pwd);
            // 自定义地址
            final EditText customText = (EditText)findViewById(R.id.dialog_change_domain_item_custom);

            // 列表数据
            DomainItem domainItem0 = new DomainItem(0, "线上环境");
            DomainItem domainItem1 = new DomainItem(1, "线下环境");
            DomainItem domainItem2 = new DomainItem(2, "预发布环境");
            DomainItem domainItem3 = new DomainItem(3, "开发环境");
            DomainItem domainItem4 = new DomainItem(4, "自定义");

            final List<DomainItem> items = new ArrayList<>();
            items.add(domainItem0);
            items.add(domainItem1);
            items.add(domainItem2);
            items.add(domainItem3);
            items.add(domainItem4);

            // the listview wrapper
            RecyclerView domainLayout = (RecyclerView)findViewById(R.id.dialog_change_domain_listview);
            domainLayout.setLayoutManager(new LinearLayoutManager(context));
            domainLayout.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));

            // 适配器
            final DomainAdapter adapter = new DomainAdapter(R.layout.dialog_change_domain_item, items);
            domainLayout.setAdapter(adapter);

            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter ba, View view, int position) {

                    // Remembers the old index so both the previously checked and the newly checked
                    // rows get rebound.
                    int previousSelected = selectedDomainIndex;
                    selectedDomainIndex = items.get(position).id;

                    // Ids are used as adapter positions, which holds because ids 0 to 4 match list
                    // order; for example, moving from 1 to 3 refreshes rows 1 and 3 only.
                    ba.notifyItemChanged(previousSelected);
                    ba.notifyItemChanged(selectedDomainIndex);
                }
            });

            // 按钮
            findViewById(R.id.dialog_change_domain_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // 没有变化
                    if(selectedDomainIndex == 4 || selectedDomainIndex != DomainConfig.currentDomainIndex) {

                        if(selectedDomainIndex == 4) {
                            customDomain = customText.getText().toString();

                            // 没有输入
                            if (TextUtils.isEmpty(customDomain)) {
                                CommonUtils.showToast("输入自定义域名!");
                                return;
                            }
                            else {

                                // 切到自定义上来了，但是地址与上一次输入的地址一样
                                if(selectedDomainIndex == DomainConfig.currentDomainIndex &&
                                        !TextUtils.isEmpty(customDomain) &&
                                        savedCustomDomain.equals(customDomain)) {
                                    CommonUtils.showToast("没变化!");
                                    return;
                                }
                            }
                        }

                        // 密码
                        String pwd = passwordText.getText().toString();
                        if(TextUtils.isEmpty(pwd)) {
                            CommonUtils.showToast("没输密码！");
                            return;
                        }
                        else {
                            if(!pwd.equals("3021")) {
                                CommonUtils.showToast("密码不对!");
                                return;
                            }
                        }

                        // 操作成功
                        DomainConfig.setDomainAndCustomHost(selectedDomainIndex, customDomain);
                        CommonUtils.showToast("切好了！");

                        ChangeDomainDialog.this.dismiss();
                    }
                    else {
                        CommonUtils.showToast("没变化!");
                    }
                }
            });
        }
    }
}
