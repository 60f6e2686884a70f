/*
 * Shows a paged list of follow messages fetched from the server, with pull-to-refresh and
 * scroll-to-load-more. onRefresh resets to page 1, onLoadMore advances pageNumber, and
 * loadMessages posts the current page. If the request cannot run or fails, it rolls a later page
 * number back so the same page is asked for again. appendMessages replaces the list on page 1 and
 * appends otherwise, and it sets hasMoreData from the page size. Failures and empty results on
 * page 1 swap the list for an empty-state panel.
 */
package com.zenroro.club.sv.msg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.pulltorefresh.PullToRefreshBase;
import com.zenroro.club.sv.base.ui.view.pulltorefresh.PullToRefreshListView;
import com.zenroro.club.sv.bean.http.MsgSystemOfficiResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.NetworkUtils;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.im.adapter.FansAdapter;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IMFansMessageListActivity extends BaseActivity implements View.OnClickListener{
	
	private View backButton;
    private List<MsgSystemOfficiResponse.MsgSystem> messages = new ArrayList<MsgSystemOfficiResponse.MsgSystem>();
    private PullToRefreshListView pullToRefreshList;
	private TextView titleText;
	/**
	 * The page that the next loadMessages call will request, starting at 1. It is moved before the
	 * request and moved back on failure.
	 */
	private int pageNumber = 1;
    private ListView listView;
    private FansAdapter adapter;
    private boolean requestFinished;
    /**
     * Gate for onLoadMore. It is cleared by an empty or short page and set again by a full page or
     * a refresh.
     */
    private boolean hasMoreData = true;
    private ScrollView emptyScrollView;
    private ImageView emptyImage;
    private TextView emptyText;

    private void initViews() {
    	
	    this.pullToRefreshList = (PullToRefreshListView)findViewById(R.id.im_fans_message_list_lv);
	    this.pullToRefreshList.setPullLoadEnabled(false);
	    this.pullToRefreshList.setScrollLoadEnabled(true);
	    this.listView = pullToRefreshList.getRefreshableView();
	    this.listView.setDividerHeight(0);
	    this.adapter = new FansAdapter(this, messages);
	    this.listView.setAdapter(adapter);
	    
	    this.emptyScrollView = (ScrollView) findViewById(R.id.no_content_scrollview);
	    this.emptyImage = (ImageView) findViewById(R.id.no_content_img);
	    this.emptyText = (TextView) findViewById(R.id.no_content_text);
	    // Starts with the empty panel hidden until the first response decides what to show.
	    showEmptyState(0);
	    
	    this.pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            	// Refresh always restarts at page 1, and appendMessages then clears the old items
            	// when that page arrives.
            	pageNumber = 1;
            	hasMoreData = true;
            	loadMessages();
            }

			@Override
			public void onLoadMore(PullToRefreshBase<ListView> refreshView) {
		    	// Once the last page has been seen, further scroll-to-load calls send no request
		    	// and leave pageNumber unchanged.
		    	if(hasMoreData){
		    		pageNumber++;
		    		loadMessages();
		    	}
			}
        });
	    
	    this.backButton = findViewById(R.id.top_back);
	    this.titleText = (TextView) findViewById(R.id.top_title);
	    this.titleText.setText("我的粉丝");
		backButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
    }
    
	/**
	 * 0 hides the panel, 1 shows the no-data image and text, and 2 shows the network-error image
	 * and text. Any other value changes nothing.
	 */
	private void showEmptyState(int emptyType) {
		if (emptyType == 0) {
			this.emptyScrollView.setVisibility(View.GONE);
		} else if (emptyType == 1) {
			this.emptyScrollView.setVisibility(View.VISIBLE);
			this.emptyImage.setImageResource(R.drawable.no_content_hall);
			this.emptyText.setText("暂无数据");
		} else if (emptyType == 2) {
			this.emptyScrollView.setVisibility(View.VISIBLE);
			this.emptyImage.setImageResource(R.drawable.no_content_net);
			this.emptyText.setText("你的网络不好，请稍候重试");
		}
	}

    public void loadMessages() {
        // no network
        int type = NetworkUtils.getNetworkType(this);
        if (type == -1) {
            CommonUtils.showToast("没有网络连接,请检查你的网络环境");
            if (pageNumber == 1) {
                showEmptyState(2);
                listView.setVisibility(View.GONE);
            } else {
                // Undoes the increment from onLoadMore. If loading page 3 is refused, pageNumber
                // drops back to 2 and the next scroll asks for page 3 again.
                pageNumber--;
            }
            // Both loading indicators are stopped because this method serves refresh and load-more
            // alike.
            pullToRefreshList.stopRefresh();
            pullToRefreshList.stopLoadMore();
            return;
        }
        HashMap<String,String> params = CommonUtils.getAuthParams();
        params.put("page", pageNumber + "");
        RequestParams requestParams = new RequestParams(params);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/message/follow"), requestParams, new ApiResponseHandler(MsgSystemOfficiResponse.class) {
            @Override
            public void onFailure(Throwable arg0) {
                // Only a first-page failure hides the list. On later pages the items already
                // loaded stay visible and the page number is rolled back.
                if (pageNumber == 1) {
                    showEmptyState(2);
                    listView.setVisibility(View.GONE);
                } else {
                    pageNumber--;
                }
                pullToRefreshList.stopRefresh();
    			pullToRefreshList.stopLoadMore();
                requestFinished = true;
            }

            @Override
            public void onSuccess(HttpBaseResponse baseResponse) {
                // Indicators stop before the result is checked, so they also stop when the server
                // reports an error.
                pullToRefreshList.stopRefresh();
    			pullToRefreshList.stopLoadMore();
                requestFinished = true;
                if (baseResponse.getResult() == 1) {
                    MsgSystemOfficiResponse myResponse = (MsgSystemOfficiResponse) baseResponse;
                    if (myResponse.getData() != null&& myResponse.getData().getList() != null
                            && myResponse.getData().getList().size() > 0) {
                        appendMessages(myResponse.getData().getList());
                    } else {
                        // An empty first page shows the no-data panel. An empty later page just
                        // marks the end of the list and keeps the items shown.
                        if (pageNumber == 1){
                        	showEmptyState(1);
                        	listView.setVisibility(View.GONE);
                        }
                        hasMoreData = false;
                        pullToRefreshList.setHasMoreData(false);
                    }
                } else {
                    CommonUtils.showToast(baseResponse.getMsg());
                }
            }
        });
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imfans_message_list);
		initViews();
		loadMessages();
	}
	
	private void appendMessages(List<MsgSystemOfficiResponse.MsgSystem> newMessages) {
        // Page 1 replaces the list and shows it again, which undoes any earlier empty or error
        // panel.
        if (pageNumber == 1) {
        	this.listView.setVisibility(View.VISIBLE);
        	this.showEmptyState(0);
        	this.messages.clear();
        }
        
        if(newMessages != null && newMessages.size() > 0){
        	messages.addAll(newMessages);
        	adapter.notifyDataSetChanged();
	
	        // a page holds 20 items; fewer means the last page was reached
	        if (newMessages.size() < 20) {
	            hasMoreData = false;
	        }
	        else{
	            hasMoreData = true;
	        }
        }
        else{
        	hasMoreData = false;
        }
        // Also shown on the list widget, so its footer matches whether another page can be loaded.
        this.pullToRefreshList.setHasMoreData(hasMoreData);
        
	}
}
