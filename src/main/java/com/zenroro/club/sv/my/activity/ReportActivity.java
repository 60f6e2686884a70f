/*
 * Lets the user report another user by picking a reason from a server-supplied list. onCreate
 * reads the saved block preference and the intent extras before initView builds the list. The list
 * has a footer holding the submit button and a block toggle, and initView must run before
 * loadReportConfig because the response callback notifies the adapter it creates. The chosen row
 * is tracked twice: in selectedIndex and in each item's click flag, which the row click handler
 * keeps in step and the adapter reads when drawing. Submitting goes through a confirm dialog to
 * submitReport, which closes the screen on success.
 */
package com.zenroro.club.sv.my.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.bean.http.ReportResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnItemClickListener;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReportActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;// 中间的标题
    private RelativeLayout backButton;//返回/取消/return
    private TextView reportButton; //举报\设置按钮
    private RelativeLayout blackChoiceLayout;
    private ImageView blackChoiceImage;

    private ListView listView;
    private ReportAdapter adapter;
    /**
     * Filled only by loadReportConfig, which appends to it; the adapter reads this list directly.
     */
    private List<ReportResponse.ReportContent> reportList = new ArrayList<ReportResponse.ReportContent>();
    /**
     * -1 means no reason chosen yet; showReportConfirm will not continue while this is negative.
     */
    private int selectedIndex = -1;
    /**
     * Mirrors the "report_black" preference and is sent as is_black with the report.
     */
    private boolean blackEnabled;

    /**
     * Taken from the "touid" extra and sent as the reported user's id.
     */
    private String targetUid;

    /**
     * When true the title changes and the block toggle is hidden; blackEnabled is still sent with
     * the report.
     */
    private boolean isMaster;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // The stored value is read with a default of false, so the toggle opens in the state the
        // user last left it in.
        blackEnabled = (boolean) UserManager.getInstance().getPrefs().get("report_black", false);
        targetUid=getIntent().getStringExtra("touid");
        isMaster=getIntent().getBooleanExtra("isMaster",false);
        initView();
        loadReportConfig();
    }

    /**
     * Shows the on or off drawable to match blackEnabled; it runs once after the footer is built
     * and again after each toggle.
     */
    private void updateBlackChoiceImage() {
        if (blackEnabled) {
            blackChoiceImage.setImageDrawable(getResources().getDrawable(R.drawable.on));
        } else {
            blackChoiceImage.setImageDrawable(getResources().getDrawable(R.drawable.off));
        }
    }


    /**
     * Posts the auth params to the report config endpoint. On result 1 with a non-empty list, the
     * reasons are appended and the adapter is refreshed; a null data or an empty list leaves the
     * screen empty without a message.
     */
    public void loadReportConfig(){
        HashMap<String, String> params = CommonUtils.getAuthParams();
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/user/reportCfg"), new RequestParams(params), new ApiResponseHandler(ReportResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // Result 1 means success; any other value shows the server's message instead.
                if (response.getResult() == 1) {
                    ReportResponse reportResponse = (ReportResponse) response;
                    if (reportResponse.getData()!=null) {
                        if (reportResponse.getData().getList()!=null && reportResponse.getData().getList().size()>0) {
                            reportList.addAll(reportResponse.getData().getList());
                            adapter.notifyDataSetChanged();
                        }
                    }

                } else {
                    CommonUtils.showToast(response.getMsg());
                }

            }
        });
    }

    /**
     * Rejects the tap with a toast when nothing is chosen; otherwise it asks for confirmation and
     * sends the chosen item's rid only if the user presses OK.
     */
    public void showReportConfirm(){
        if (selectedIndex<0) {
            CommonUtils.showToast("请选择举报理由");
            return;
        }
        // Read before the dialog opens, so the rid sent is the one chosen at the time of the tap.
        final ReportResponse.ReportContent reportContent=reportList.get(selectedIndex);
        final DefaultDialog dialog=new DefaultDialog(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setMessage("确定要这样做吗?");
        dialog.setPositiveButton(getResources().getString(R.string.btn_ok), view -> {
            dialog.dismiss();
            // The numeric rid becomes a string by concatenation, e.g. rid 3 is sent as "3".
            submitReport(""+reportContent.getRid());
        });
        dialog.setNegativeButton(getResources().getString(R.string.btn_cancel), view -> {
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Shows the loading dialog, which both callbacks dismiss, then posts rid, touid and the block
     * flag.
     */
    public void submitReport(String reportId){
        loading();
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("rid",reportId);
        params.put("touid",targetUid);
        // The flag is encoded as "1" when blocking is on and "0" when it is off.
        params.put("is_black",blackEnabled?"1":"0");
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/user/add_report"), new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                CommonUtils.showToast(getString(R.string.fail_to_net));
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgressDialog();
                if (response.getResult() == 1) {
                    CommonUtils.showToast("举报成功");
                    // The screen closes only after a successful report; an error message leaves it
                    // open so the user can retry.
                    finish();
                } else {
                    CommonUtils.showToast(response.getMsg());
                }

            }
        });
    }

    public void initView() {
        titleView = (TextView) findViewById(R.id.top_title);
        backButton = (RelativeLayout) findViewById(R.id.top_back);
        backButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        listView=(ListView)findViewById(R.id.report_list);
        // The bottom layout is added as a list footer, so it scrolls under the reasons; its list
        // position equals reportList.size(), which the item click handler filters out.
        View bottomLayout= LayoutInflater.from(this).inflate(R.layout.report_bottom_layout, null);
        reportButton=(TextView)bottomLayout.findViewById(R.id.report_btn);
        reportButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        blackChoiceImage=(ImageView)bottomLayout.findViewById(R.id.report_black_choice);
        blackChoiceLayout=(RelativeLayout)bottomLayout.findViewById(R.id.report_black_choice_layout);
        blackChoiceImage.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        updateBlackChoiceImage();

        listView.addFooterView(bottomLayout);

        adapter=new ReportAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(DotOnItemClickListener.getDotOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row that is already chosen does nothing, so a choice can be changed
                // but not cleared.
                if(selectedIndex!=position){
                    if(position<reportList.size()){
                        // The new row is flagged before the old one is cleared. E.g. with row 1
                        // chosen, tapping row 3 sets item 3 true, item 1 false and selectedIndex
                        // to 3.
                        reportList.get(position).setClick(true);
                        if (selectedIndex>=0) {
                            reportList.get(selectedIndex).setClick(false);
                        }
                        selectedIndex=position;
                        adapter.notifyDataSetChanged();
                    }

                }
            }
        }));
        // Reporting a host uses a fixed title and hides the block choice; otherwise the title
        // comes from string resources.
        if(isMaster){
            titleView.setText("举报主播");
            blackChoiceLayout.setVisibility(View.GONE);
        }else{
            titleView.setText(getString(R.string.report_title));
        }

    }

    @Override
    public void onClick(View v) {
        // Every listener is wrapped by DotOnclickListener and lands here; the view id picks the
        // action.
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.report_btn:
                showReportConfirm();
                break;
            case R.id.report_black_choice:
                // The new state is saved at once, so it carries over to later reports even if this
                // one is never sent.
                blackEnabled = !blackEnabled;
                UserManager.getInstance().getPrefs().put("report_black", blackEnabled);
                updateBlackChoiceImage();
                break;
        }
    }

    /**
     * Serves reportList rows; the item id is just the position.
     */
    class ReportAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return reportList.size();
        }

        @Override
        public Object getItem(int position) {
            return reportList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReportItemHolder holder;
            // Recycled rows reuse the holder stored in the tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                holder = new ReportItemHolder();
                convertView = LayoutInflater.from(ReportActivity.this).inflate(R.layout.report_item_layout, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.report_item_name);
                holder.choiceImage= (ImageView) convertView.findViewById(R.id.report_item_choice);
                holder.lineView=convertView.findViewById(R.id.report_item_line);
                convertView.setTag(holder);
            } else {
                holder = (ReportItemHolder) convertView.getTag();
            }
            ReportResponse.ReportContent reportItem=reportList.get(position);
            holder.nameText.setText(reportItem.getName());
            // The row's click flag picks both the check icon and the text colour, so every row
            // must set both to avoid stale looks on recycled views.
            if(reportItem.isClick()){
                holder.nameText.setTextColor(getResources().getColor(R.color.black));
                holder.choiceImage.setImageResource(R.drawable.choice_yes);
            }else{
                holder.choiceImage.setImageResource(R.drawable.choice_no);
                holder.nameText.setTextColor(getResources().getColor(R.color.gray_99));
            }
            // The divider is hidden on the last reason so none is drawn directly above the footer.
            if(position==reportList.size()-1){
                holder.lineView.setVisibility(View.GONE);
            }else{
                holder.lineView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class ReportItemHolder{
            TextView nameText;
            ImageView choiceImage;
            TextView lineView;
        }
    }
}
