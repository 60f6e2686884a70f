/*
 * Shows a paged list of wallet or cash records for one record type passed in through the fragment
 * arguments. initContentView picks the endpoint from the type and triggers an automatic refresh.
 * The refresh and load-more listeners set the shared page counter and call requestRecords, whose
 * callback ends the matching animation and hands the rows to showRecords. showRecords replaces or
 * appends adapter data depending on page, and the inner adapter formats each row differently for
 * the "cash" type than for the others. A click on the view with id home_top_search opens the user
 * search screen.
 */
package com.zenroro.club.sv.my.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.base.ui.view.PlaceholderLazyFragment;
import com.zenroro.club.sv.base.ui.view.scrollview.SmoothLinearLayoutManager;
import com.zenroro.club.sv.base.ui.view.smartrefresh.SmartRefreshHelper;
import com.zenroro.club.sv.bean.http.RecordDetailsResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.newlike.activity.SearchUserActivity;
import com.zenroro.club.sv.util.CommonUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * description: 所有明细单条
 *
 */
public class AllDetailChildFragment extends PlaceholderLazyFragment implements View.OnClickListener {
    /**
     * Weak reference to the host activity, read with get() at each use for starting intents,
     * building the layout manager and loading row colors.
     */
    private WeakReference<Activity> activity;
    private SmartRefreshLayout refreshLayout; //刷新

    /**
     * Relative API path, resolved through DomainConfig.getApiUrl on every request and chosen from
     * type in initContentView.
     */
    private String url; //请求链接
    /**
     * Record type read from the arguments; sent with every request and compared against "cash" to
     * choose the endpoint, the paging behaviour and the row layout.
     */
    private String type; //类型
    /**
     * Starts at 1. The OnRefreshListener listener resets it to 1 and the OnLoadMoreListener listener increments it before each
     * request.
     */
    private int page = 1;//请求页

    /**
     * Handed to the adapter as its initial data in bindViews; after that rows change only through
     * replaceData and addData.
     */
    private List<RecordDetailsResponse.RecordDetails> records = new ArrayList<>();
    private AllDetailAdapter adapter;
    /**
     * 请求明细数据
     */
    private void requestRecords() {
        // The request body is the auth parameters plus the current page and type; page is read at
        // send time, so the listener must update it before calling this method.
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("page", page + "");
        params.put("type", type);
        HttpApiClient.postRequest(DomainConfig.getApiUrl(url), new RequestParams(params), new ApiResponseHandler(RecordDetailsResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToast(NimSessionHelper.getAppContext().getString(R.string.fail_to_net));
                // Which refresh call runs depends on page, which matches the listener that started
                // the request: page 1 came from OnRefreshListener, later pages from OnLoadMoreListener.
                if (page == 1){
                    refreshLayout.finishRefresh();
                }else {
                    refreshLayout.finishLoadMore();
                    // Rolling back keeps the next load-more on the page that failed, e.g. a failed
                    // page 3 leaves page at 2, so the next onLoadMore asks for 3 again.
                    page--;
                }
            }

            @Override
            public void onSuccess(HttpBaseResponse httpBaseResponse) {
                // The animation is finished before the result is checked, so the spinner stops
                // even when the server rejects the request.
                if (page == 1){
                    refreshLayout.finishRefresh();
                }else {
                    refreshLayout.finishLoadMore();
                }
                RecordDetailsResponse response = (RecordDetailsResponse) httpBaseResponse;
                // A result of 1 means success; any other value shows the server message and, past
                // the first page, undoes the increment just as onFailure does.
                if (httpBaseResponse.getResult() == 1) {
                    showRecords(response.getData());
                } else {
                    CommonUtils.showToast(httpBaseResponse.getMsg());
                    if (page > 1) {
                        page--;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the view with id home_top_search is handled; other clicks do nothing.
        if (v.getId() == R.id.home_top_search){
            Intent intent = new Intent(activity.get(), SearchUserActivity.class);
            activity.get().startActivity(intent);
        }
    }

    private void showRecords(List<RecordDetailsResponse.RecordDetails> records) {
        // A null list becomes an empty one so the size check and the adapter calls below work; on
        // page 1 this clears the shown rows.
        if (records == null){
            records = new ArrayList<>();
        }
        // Non-cash types keep load-more enabled while a page has rows and stop at the first empty
        // page; the cash type is always marked as having no more data, so only its first page is
        // ever shown.
        if (!"cash".equals(type)&&records.size()>0){
            refreshLayout.setNoMoreData(false);
        }else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
        // Page 1 (from refresh) replaces every row, and later pages append, e.g. page 2 with 20
        // rows adds them after the rows already shown.
        if (page==1){
            adapter.replaceData(records);
        }else {
            adapter.addData(records);
        }
    }




    /**
     * Stores the type under "type"; initContentView reads it back and makes no request when the
     * arguments are missing.
     */
    public static AllDetailChildFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString("type",type);
        AllDetailChildFragment fragment = new AllDetailChildFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recyclerview_base, container, false);
    }

    @Override
    protected void initContentView(View rootView, Bundle savedInstanceState) {
        // Captured before bindViews, which needs the activity to build the layout manager.
        activity = new WeakReference<>(getActivity());
        bindViews(rootView);
        Bundle arg =getArguments();
        // Without arguments neither url nor type is set and no request is made.
        if (arg!=null){
            type = arg.getString("type");
            if ("cash".equals(type)){
                url = "/user/totalcash";
            }else {
                url = "/user/wallet_record";
            }
            // The first load happens only through this refresh, which ends up in the OnRefreshListener listener
            // with page 1.
            SmartRefreshHelper.autoRefresh(refreshLayout);
        }
    }

    /**
     * 绑定控件
     * @param parent
     */
    private void bindViews(View parent) {
        // Both listeners update page first and then call requestRecords, so the callback can tell
        // refresh and load-more apart by page.
        refreshLayout = (SmartRefreshLayout)parent.findViewById(R.id.smart_refresh_layout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 1;
                requestRecords();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                page++;
                requestRecords();
            }
        });
        RecyclerView recyclerView = (RecyclerView)parent.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new SmoothLinearLayoutManager(activity.get()));
        // The adapter reads type and activity from the enclosing fragment, which is why it is an
        // inner class.
        adapter = new AllDetailAdapter(records);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Looks up the row views once per holder; defaultValueColors keeps the layout's own value
     * colors so a recycled holder tinted for a nonzero coin can be reset.
     */
    public static class AllDetailHolder extends BaseViewHolder {
        TextView msgText;
        TextView recordTimeText;
        TextView cashText;  //收益日期
        TextView valueText;
        ColorStateList defaultValueColors;

        public AllDetailHolder(View itemView) {
            super(itemView);
            msgText = itemView.findViewById(R.id.all_detail_item_msg);
            recordTimeText = itemView.findViewById(R.id.all_detail_item_record_time);
            cashText = itemView.findViewById(R.id.all_detail_item_cash);
            valueText = itemView.findViewById(R.id.all_detail_item_value);
            defaultValueColors = valueText.getTextColors();
        }
    }
    private class AllDetailAdapter extends BaseQuickAdapter<RecordDetailsResponse.RecordDetails,AllDetailHolder> {

        AllDetailAdapter(List<RecordDetailsResponse.RecordDetails> data) {
            super(R.layout.all_detail_item_layout, data);
        }

        @Override
        protected void convert(AllDetailHolder helper, RecordDetailsResponse.RecordDetails item) {
            // Builds the value text; it stays empty when no branch appends, e.g. a non-cash row
            // with coin 0 and a coin_type outside 1 to 3.
            StringBuilder valueS = new StringBuilder();
            // Cash rows show the date and a combined bean and gold amount and hide the message and
            // time; other rows do the reverse.
            if ("cash".equals(type)){
                helper.msgText.setVisibility(View.GONE);
                helper.recordTimeText.setVisibility(View.GONE);
                helper.cashText.setVisibility(View.VISIBLE);
                helper.cashText.setText(item.getYmd());
                // The label depends on which amount is zero, e.g. bean 5, gold 3 gives "5甜豆+3花币",
                // while bean 5, gold -3 gives "5甜豆-3花币" because the minus comes from the number
                // itself.
                if (item.getGold()==0){
                    valueS.append(item.getBean()).append("甜豆");
                }else if (item.getBean()==0){
                    valueS.append(item.getGold()).append("花币");
                }else if (item.getGold()<0){
                    valueS.append(item.getBean()).append("甜豆").append(item.getGold()).append("花币");
                }else {
                    valueS.append(item.getBean()).append("甜豆").append("+").append(item.getGold()).append("花币");
                }


            }else {
                helper.msgText.setVisibility(View.VISIBLE);
                helper.recordTimeText.setVisibility(View.VISIBLE);
                helper.cashText.setVisibility(View.GONE);

                helper.msgText.setText(item.getMsg());
                helper.recordTimeText.setText(item.getTimeline());

                //根据记录类型展示显示的值
                int coin = item.getCoin();
                // This is the same view as helper.valueText.
                TextView tv = helper.getView(R.id.all_detail_item_value);
                // Positive coins get a leading "+" and one color and negative ones another, their
                // minus coming from the number; zero adds no number and restores the default
                // colors, e.g. coin 12 with coin_type 2 shows "+12甜豆".
                if (coin !=0){
                    if (coin>0){
                        valueS.append("+");
                        tv.setTextColor(activity.get().getResources().getColor(R.color.color_f7c46c));
                    }else {
                        tv.setTextColor(activity.get().getResources().getColor(R.color.black_light_333333));
                    }
                    valueS.append(item.getCoin());
                } else {
                    tv.setTextColor(helper.defaultValueColors);
                }

                if (item.getCoin_type() == 1){
                    valueS.append("能量");
                }else if (item.getCoin_type() == 2){
                    valueS.append("甜豆");
                }else if (item.getCoin_type() == 3){
                    valueS.append("花币");
                }
            }
            helper.valueText.setText(valueS.toString());
        }
    }
}
