/*
 * Shows a paged list of pay-data records fetched from the account pay-data endpoint, with an
 * empty-state view when there are none. onCreate inflates the layout, initViews ties the ListView
 * to an adapter backed by the shared details list, and loadRechargeDetails posts the current page
 * number along with the auth parameters. Each successful page either replaces the list (page 1) or
 * extends it (later pages), and then the adapter is refreshed. Scrolling to the last row while
 * idle bumps page and requests the next one, until an empty page sets noMoreData. The back button
 * returns RESULT_OK and closes the screen.
 */
package com.zenroro.club.sv.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.http.pay.RechargeDetailResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.recharge.adapter.RechargeDetailAdapter;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.HashMap;

public class PayDetailActivity extends BaseActivity implements  View.OnClickListener {

    /**
     * The adapter reads the details list itself, so that list must be changed in place and
     * followed by notifyDataSetChanged.
     */
    private RechargeDetailAdapter adapter;
    private ArrayList<RechargeDetailResponse.RechargeDetail> details = new ArrayList<>();
    private ListView listView;
    private LinearLayout emptyView;
    private RelativeLayout backView;
    private TextView titleView;
    /**
     * This is the page number sent with each request and starts at 1. The scroll listener
     * increments it before loading, and the callbacks step it back when a load fails.
     */
    private int page = 1;
    /**
     * Set when a later page comes back empty; after that, scroll-triggered loads stop.
     */
    private boolean noMoreData = false;
    private LinearLayout titleLayout;
    private View titleLine;
    /**
     * Shows the loading indicator and posts the request; both callbacks dismiss the progress
     * dialog before doing anything else.
     */
    private void loadRechargeDetails(){
        loading();
        HashMap map = CommonUtils.getAuthParams();
        map.put("page",  page + "");
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/account/paydata_list"), new RequestParams(map), new ApiResponseHandler(RechargeDetailResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                dismissProgressDialog();
                // Rolling back lets the same page be asked for again. For example, if page 3
                // fails, page drops to 2, and the next scroll to the bottom requests 3 again. Page
                // 1 is never lowered.
                if (page > 1) {
                    page--;
                }
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgressDialog();
                // Only a result of 1 counts as success. Any other result shows the server message
                // and rolls back the page, the same way a failure does.
                if (response.getResult() == 1) {
                    RechargeDetailResponse rechargeDetailResponse = (RechargeDetailResponse) response;
                    if(rechargeDetailResponse != null && rechargeDetailResponse.getData() != null){
                        if(rechargeDetailResponse.getData().getList().size() > 0) {
                            emptyView.setVisibility(View.GONE);
                            titleLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.VISIBLE);
                            titleLine.setVisibility(View.VISIBLE);
                            // Clearing on page 1 makes a first-page load replace the old rows
                            // instead of duplicating them.
                            if (page == 1) {
                                details.clear();
                            }
                            details.addAll(rechargeDetailResponse.getData().getList());
                            adapter.notifyDataSetChanged();
                        }else{
                            // An empty first page means there are no records, so the list is
                            // swapped for the empty view. An empty later page only marks the end
                            // of the data.
                            if( page == 1) {
                                emptyView.setVisibility(View.VISIBLE);
                                titleLayout.setVisibility(View.GONE);
                                listView.setVisibility(View.GONE);
                                titleLine.setVisibility(View.GONE);
                            }else{
                                noMoreData = true;
                            }
                        }
                    }
                } else {
                    if (page > 1) {
                        page--;
                    }
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    private void initViews(){
        backView = (RelativeLayout)findViewById(R.id.top_back);
        titleView = (TextView)findViewById(R.id.top_title);
        titleView.setText(getString(R.string.recharge_detail_title));
        listView = (ListView)findViewById(R.id.recharge_detail_list);
        emptyView = (LinearLayout)findViewById(R.id.no_content);
        titleLayout = (LinearLayout)findViewById(R.id.recharge_detail_title);
        titleLine = findViewById(R.id.recharge_detail_title_line);
        backView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        adapter = new RechargeDetailAdapter(this, details);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Loads only when scrolling has settled and more data may still exist.
                if(i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !noMoreData) {
                    // 当不滚动时
                    // 判断是否滚动到底部
                    if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                        //加载更多功能的代码
                        page++;
                        loadRechargeDetails();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
    }

    @Override
    public void onClick(View view){
        if(view.getId() == R.id.top_back){
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// The layout must be set before initViews, because findViewById needs it. initViews must
    	// run before the first load, because the callbacks touch those views and the adapter.
    	setContentView(R.layout.activity_recharge_detail_layout);
        initViews();
        loadRechargeDetails();
    }

}
