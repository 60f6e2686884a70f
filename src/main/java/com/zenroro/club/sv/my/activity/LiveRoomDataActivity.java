/*
 * Shows the signed-in user's live-room data on two swipeable tabs: a paged record list and a paged
 * list from the collect endpoint. initView inflates one page per tab, each with a
 * SmartRefreshLayout. On each page, refresh resets its page counter to 1, and load-more increments
 * it before calling loadRecords or loadCollects. Those methods post the page and the user id as
 * roomid, merge results through addRecordData or addCollectData, and close the refresh or
 * load-more state. Tab taps move the ViewPager, and page changes restyle the headers through
 * selectTab.
 */
package com.zenroro.club.sv.my.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.scrollview.SmoothLinearLayoutManager;
import com.zenroro.club.sv.base.ui.view.smartrefresh.SmartRefreshHelper;
import com.zenroro.club.sv.bean.http.LiveRecordCollectResponse;
import com.zenroro.club.sv.bean.http.LiveRecordResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.live.adapter.ViewPagerAdapter;
import com.zenroro.club.sv.my.adapter.LiveDataCollectAdapter;
import com.zenroro.club.sv.my.adapter.LiveDataRecordAdapter;
import com.zenroro.club.sv.util.CommonUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LiveRoomDataActivity extends BaseActivity implements View.OnClickListener {

    // 顶部两个滑选tab
    private LinearLayout titleLayout1;
    private LinearLayout titleLayout2;
    private TextView text1;
    private TextView text2;
    private TextView line1;
    private TextView line2;

    // 直播数据列表
    private ViewPager viewPager;

    /**
     * Set in onCreate before initView, which uses it to inflate both pages.
     */
    private LayoutInflater inflater;

    private SmartRefreshLayout recordRefreshLayout;
    private RecyclerView recordListView;
    private LiveDataRecordAdapter recordAdapter;
    private LinearLayout recordEmptyLayout;
    private ImageView recordEmptyImage;
    private TextView recordEmptyText;

    private SmartRefreshLayout collectRefreshLayout;
    private RecyclerView collectListView;
    private LiveDataCollectAdapter collectAdapter;
    private LinearLayout collectTitleLayout;
    private LinearLayout collectEmptyLayout;
    private ImageView collectEmptyImage;
    private TextView collectEmptyText;

    //数据服务相关
    private int recordPage = 1;
    /**
     * The record adapter is built on this same list object, so it is changed in place and then the
     * adapter is notified.
     */
    private List<LiveRecordResponse.LiveRecordBean> recordData = new ArrayList<>();

    /**
     * Page counter for the collect tab. Load-more bumps it before the request, and a failed
     * load-more steps it back so the same page is asked for again.
     */
    private int collectPage = 1;
    private List<LiveRecordCollectResponse.LiveRecordCollectData> collectData = new ArrayList<>();

    /**
     * Starts at -1 so the first selectTab(0) is not skipped by the same-tab check.
     */
    private int currentTab = -1;

    /**
     * Requests page recordPage, which the caller has already set: 1 for refresh, or incremented
     * for load-more. Each response is handled by whether the page was 1, and the matching refresh
     * or load-more state is closed.
     */
    private void loadRecords(){
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("page", recordPage + "");
        params.put("roomid", UserManager.getInstance().getUserId() + "");
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/record/get"), new RequestParams(params), new ApiResponseHandler(LiveRecordResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                // A first-page failure swaps the list for the no-network state. A later-page
                // failure steps the counter back, for example from 3 to 2, so the next load-more
                // asks for page 3 again.
                if(recordPage == 1){
                    showEmptyState(0, 2);
                    recordRefreshLayout.finishRefresh(false);
                }else{
                    recordPage--;
                    recordRefreshLayout.finishLoadMore(false);
                }
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                LiveRecordResponse recordResponse = (LiveRecordResponse) response;
                boolean isCanLoadMore = false;
                // Data is merged only when the result is 1 and data is non-null. Otherwise
                // isCanLoadMore stays false, and on page 1 the previous list stays in place and
                // decides the empty state.
                if(recordResponse.getResult() == 1 && recordResponse.getData() != null){
                    isCanLoadMore = addRecordData(recordResponse.getData().getList());
                }
                // A full page keeps load-more open. A short or missing page closes it with the
                // NoMoreData variant.
                if(recordPage == 1){
                    if(isCanLoadMore){
                        recordRefreshLayout.finishRefresh();
                    }else{
                        recordRefreshLayout.finishRefreshWithNoMoreData();
                    }
                    // The empty state is only recomputed after a first-page load; later pages just
                    // append.
                    showEmptyState(0, recordData.size()>0?0:1);
                }else{
                    if(isCanLoadMore){
                        recordRefreshLayout.finishLoadMore();
                    }else{
                        recordRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    /**
     * Same flow as loadRecords against the collect endpoint, except getData() is itself the list;
     * a null list is handled by addCollectData.
     */
    private void loadCollects(){
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("roomid", UserManager.getInstance().getUserId() + "");
        params.put("page", collectPage + "");
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/record/collect"), new RequestParams(params), new ApiResponseHandler(LiveRecordCollectResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                if(collectPage == 1){
                    showEmptyState(1, 2);
                    collectRefreshLayout.finishRefresh(false);
                }else{
                    collectPage--;
                    collectRefreshLayout.finishLoadMore(false);
                }
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                LiveRecordCollectResponse collectResponse = (LiveRecordCollectResponse) response;
                boolean isCanLoadMore = false;
                if(collectResponse.getResult() == 1){
                    isCanLoadMore = addCollectData(collectResponse.getData());
                }
                if(collectPage == 1){
                    if(isCanLoadMore){
                        collectRefreshLayout.finishRefresh();
                    }else{
                        collectRefreshLayout.finishRefreshWithNoMoreData();
                    }
                    showEmptyState(1, collectData.size()>0?0:1);
                }else{
                    if(isCanLoadMore){
                        collectRefreshLayout.finishLoadMore();
                    }else{
                        collectRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    /**
     * Builds both pages from layouts inflated with no parent, which the ViewPager adapter later
     * hosts. The record page is the SmartRefreshLayout itself. The collect page is a LinearLayout
     * that holds its refresh layout, a title row and the list.
     */
    private void initView(){
        TextView titleView = (TextView) findViewById(R.id.top_title);
        RelativeLayout backView = (RelativeLayout) findViewById(R.id.top_back);

        titleView.setText(getString(R.string.live_data_title));
        backView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        //顶部tab
        titleLayout1 = (LinearLayout) findViewById(R.id.live_room_data_title_layout1);
        titleLayout2 = (LinearLayout) findViewById(R.id.live_room_data_title_layout2);
        text1 = (TextView) findViewById(R.id.live_room_data_text1);
        text2 = (TextView) findViewById(R.id.live_room_data_text2);
        line1 = (TextView) findViewById(R.id.live_room_data_line1);
        line2 = (TextView) findViewById(R.id.live_room_data_line2);

        //刷新
        recordRefreshLayout = (SmartRefreshLayout) inflater.inflate(R.layout.live_room_manager_list,null);
        // Refresh restarts at page 1, so addRecordData clears the old list before adding.
        recordRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                recordPage = 1;
                loadRecords();
            }
        });
        recordRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The counter moves before the request, and loadRecords undoes it if the request
                // fails.
                recordPage++;
                loadRecords();
            }
        });
        recordListView = (RecyclerView) recordRefreshLayout.findViewById(R.id.live_room_manage_listview);
        recordListView.setLayoutManager(new SmoothLinearLayoutManager(this));
        recordAdapter = new LiveDataRecordAdapter(recordData);
        recordListView.setAdapter(recordAdapter);
        recordEmptyLayout = (LinearLayout) recordRefreshLayout.findViewById(R.id.no_content);
        recordEmptyImage = (ImageView) recordRefreshLayout.findViewById(R.id.no_content_img);
        recordEmptyText = (TextView) recordRefreshLayout.findViewById(R.id.no_content_text);
        // Starts in the normal state, with the list shown and the no-content block hidden until a
        // first-page response arrives.
        showEmptyState(0, 0);

        LinearLayout collectLayout = (LinearLayout) inflater.inflate(R.layout.live_room_data_collect_list,null);
        collectRefreshLayout = (SmartRefreshLayout) collectLayout.findViewById(R.id.smart_refresh_layout);
        collectRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                collectPage = 1;
                loadCollects();
            }
        });
        collectRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                collectPage++;
                loadCollects();
            }
        });
        collectListView = (RecyclerView) collectLayout.findViewById(R.id.live_room_data_collect_listview);
        collectListView.setLayoutManager(new SmoothLinearLayoutManager(this));
        collectAdapter = new LiveDataCollectAdapter(this, collectData);
        collectListView.setAdapter(collectAdapter);
        collectEmptyLayout = (LinearLayout) collectLayout.findViewById(R.id.no_content);
        collectEmptyImage = (ImageView) collectLayout.findViewById(R.id.no_content_img);
        collectEmptyText = (TextView) collectLayout.findViewById(R.id.no_content_text);
        collectTitleLayout = (LinearLayout) collectLayout.findViewById(R.id.live_room_data_collect_title_layout);
        // On the collect page, the normal state shows the title row; showEmptyState never toggles
        // the list itself.
        showEmptyState(1, 0);

        // Page order fixes the indices used elsewhere: 0 is records and 1 is collects, matching
        // the tab ids in onClick and the index selectTab receives.
        ArrayList<View> viewList = new ArrayList<>();
        viewList.add(recordRefreshLayout);
        viewList.add(collectLayout);
        viewPager = (ViewPager) findViewById(R.id.live_room_data_viewpager);
        viewPager.setAdapter(new ViewPagerAdapter(viewList));
        viewPager.setOnPageChangeListener(new PageChangeListener());
        viewPager.setCurrentItem(0);
    }

    /**
     * Must run after initView, since it uses the views bound there. selectTab(0) styles the first
     * tab directly rather than waiting for a page-change callback, and both refresh layouts are
     * then passed to SmartRefreshHelper.
     */
    private void initListeners(){
        titleLayout1.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        titleLayout2.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        selectTab(0);
        SmartRefreshHelper.initRefreshLayout(recordRefreshLayout);
        SmartRefreshHelper.initRefreshLayout(collectRefreshLayout);
    }

    @Override
    public void onClick(View v) {
        // Tab taps only move the pager; header styling follows from onPageSelected, so tapping and
        // swiping share one path.
        switch (v.getId()){
            case R.id.top_back:
                finish();
                break;
            case R.id.live_room_data_title_layout1:
                viewPager.setCurrentItem(0);
                break;
            case R.id.live_room_data_title_layout2:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_room_data_layout);
        inflater = LayoutInflater.from(this);
        initView();
        initListeners();
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * On page 1 the list is cleared first, even if the new page is empty, so an empty refresh
     * leaves no stale rows. Returns true only when the page holds 30 or more items: 30 items allow
     * another load-more, 12 end the list, and null or empty returns false.
     */
    private boolean addRecordData(List<LiveRecordResponse.LiveRecordBean> data) {
        if (recordPage == 1) {
            recordData.clear();
        }
        if (data != null && data.size() > 0) {
            recordData.addAll(data);
            recordAdapter.notifyDataSetChanged();
            return (data.size() < 30) ? false : true;
        }
        return false;
    }

    /**
     * Same rule as addRecordData, applied to the collect list and its adapter.
     */
    private boolean addCollectData(List<LiveRecordCollectResponse.LiveRecordCollectData> data) {
        if (collectPage == 1) {
            collectData.clear();
        }
        if (data != null && data.size() > 0) {
            collectData.addAll(data);
            collectAdapter.notifyDataSetChanged();
            return (data.size() < 30) ? false : true;
        }
        return false;
    }

    /**
     * Does nothing when index equals currentTab; any index other than 0 selects the second tab.
     * The active tab gets black bold text and a visible line. The inactive tab gets gray_99 text,
     * normal weight and an INVISIBLE line, which keeps its space so the header does not shift.
     */
    private void selectTab(int index) {
        if (index == currentTab) {
            return;
        }
        currentTab = index;
        if (index == 0) {
            text1.setTextColor(getResources().getColor(R.color.black));
            line1.setVisibility(View.VISIBLE);
            setBoldText(text1, true);
            text2.setTextColor(getResources().getColor(R.color.black));
            text2.setTextColor(getResources().getColor(R.color.gray_99));
            line2.setVisibility(View.INVISIBLE);
            setBoldText(text2, false);
        } else {
            text1.setTextColor(getResources().getColor(R.color.gray_99));
            line1.setVisibility(View.INVISIBLE);
            setBoldText(text1, false);
            text2.setTextColor(getResources().getColor(R.color.black));
            line2.setVisibility(View.VISIBLE);
            setBoldText(text2, true);
        }
    }

    /**
     * Only onPageSelected acts; the scroll callbacks are left empty.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * tabype 0 is the record page and 1 the collect page, and type follows the codes below. Values
     * outside these ranges change nothing.
     */
    private void showEmptyState(int tabype, int type) {
        // 0 ---正常
        // 1 ---空状态
        // 2 ---没有网络
        if(tabype ==0){
            if(type == 0){
                recordEmptyLayout.setVisibility(View.GONE);
                recordListView.setVisibility(View.VISIBLE);
            }else if(type == 1){
                recordEmptyLayout.setVisibility(View.VISIBLE);
                recordEmptyImage.setImageResource(R.drawable.no_content_live_data);
                recordEmptyText.setText("暂无直播数据");
                recordListView.setVisibility(View.GONE);
            }else if(type == 2){
                recordEmptyLayout.setVisibility(View.VISIBLE);
                recordEmptyImage.setImageResource(R.drawable.no_content_net);
                recordEmptyText.setText("你的网络不好，请稍候重试");
                recordListView.setVisibility(View.GONE);
            }
        }else if(tabype ==1){
            if(type == 0){
                collectEmptyLayout.setVisibility(View.GONE);
                collectTitleLayout.setVisibility(View.VISIBLE);
            }else if(type == 1){
                collectEmptyLayout.setVisibility(View.VISIBLE);
                collectEmptyImage.setImageResource(R.drawable.no_content_live_data);
                collectEmptyText.setText("暂无直播数据");
                collectTitleLayout.setVisibility(View.GONE);
            }else if(type == 2){
                collectEmptyLayout.setVisibility(View.VISIBLE);
                collectEmptyImage.setImageResource(R.drawable.no_content_net);
                collectEmptyText.setText("你的网络不好，请稍候重试");
                collectTitleLayout.setVisibility(View.GONE);
            }
        }

    }


    /**
     * Rebuilds the text as a SpannableString with one StyleSpan over its full length. Because
     * toString drops earlier spans, repeated calls switch the weight without stacking styles; on
     * empty text the span has length 0.
     */
    private void setBoldText(TextView textView, boolean bold) {
        String text = textView.getText().toString();
        SpannableString spannableString = new SpannableString(text);
        StyleSpan commentSpan;
        if (bold) {
            commentSpan = new StyleSpan(Typeface.BOLD);
        } else {
            commentSpan = new StyleSpan(Typeface.NORMAL);
        }
        spannableString.setSpan(commentSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableString);
    }
}
