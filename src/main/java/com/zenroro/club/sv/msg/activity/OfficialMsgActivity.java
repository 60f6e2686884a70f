/*
 * Shows the system message list from /message/sys, starting with page 1. Further pages are loaded
 * by pulling down and are placed above the rows already shown. page counts the pages requested,
 * and hasMore, set by the response handler and by appendMessages, decides whether a pull may
 * request another page. Each page is reversed and put at the front of the messages list that the
 * adapter was built from, and a tapped row is handed to JumpHelper.openSystemMessage. Opening the
 * screen also clears the unread count of the system message session in the NIM SDK.
 */
package com.zenroro.club.sv.msg.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.im.adapter.OfficialMsgAdapter;
import com.zenroro.club.sv.util.CommonUtils;
import com.netease.nim.uikit.bean.SystemMessageConfig;
import com.netease.nim.uikit.common.ui.listview.ListViewUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.tendcloud.dot.DotOnItemClickListener;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class OfficialMsgActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView titleView;

	private RelativeLayout backView;
	private PullToRefreshListView listView;
	private ListView contentListView;

	/**
	 * appendMessages changes this list in place and then calls notifyDataSetChanged on the adapter
	 * built from it.
	 */
	private List<MsgSystemOfficiResponse.MsgSystem> messages = new ArrayList<MsgSystemOfficiResponse.MsgSystem>();

	private OfficialMsgAdapter adapter;

	/**
	 * page starts at 1 for the first load. hasMore starts false, so a pull made before any reply
	 * only ends the refresh.
	 */
	private int page = 1;
	private boolean hasMore;

	private void setupListeners() {
		backView.setOnClickListener(DotOnclickListener
				.getDotOnclickListener(this));
	}

	private void initView() {
		titleView = (TextView) findViewById(R.id.top_title);
		backView = (RelativeLayout) findViewById(R.id.top_back);
		titleView.setText("");

		listView = (PullToRefreshListView) findViewById(R.id.official_msg_list_lv);

		// Only pull-down is active. Pull-up and scroll loading are off, which is why
		// onPullUpToRefresh is left empty.
		listView.setPullLoadEnabled(false);
		listView.setScrollLoadEnabled(false);

		contentListView = listView.getRefreshableView();
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				if (hasMore) {
					// page is raised before the load, and the failure paths lower it again. For
					// example, if page 2 fails, page goes back to 1 and hasMore becomes true, so
					// the next pull asks for page 2 again.
					page++;
					loadMessages();
				} else {
					listView.onPullDownRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉加载更多
			}
		});

		adapter = new OfficialMsgAdapter(messages, this);
		contentListView.setAdapter(adapter);

		contentListView.setOnItemClickListener(DotOnItemClickListener
				.getDotOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						MsgSystemOfficiResponse.MsgSystem item = (MsgSystemOfficiResponse.MsgSystem) parent
								.getAdapter().getItem(position);
						JumpHelper
								.openSystemMessage(new WeakReference<Context>(
										OfficialMsgActivity.this), item);
					}
				}));
	}

	/**
	 * Requests whatever page currently holds, so callers set page before calling.
	 */
	public void loadMessages() {
		HashMap<String, String> map = CommonUtils.getAuthParams();
		map.put("page", "" + page);

		HttpApiClient.postRequest(
				DomainConfig.getApiUrl("/message/sys"),
				new RequestParams(map), new ApiResponseHandler(
						MsgSystemOfficiResponse.class) {
					@Override
					public void onFailure(Throwable throwable) {
						listView.onPullDownRefreshComplete();
						dismissProgressDialog();
						// 退回这一页，下一次下拉重新请求它（第一页失败也是）
						page--;
						hasMore = true;
						CommonUtils
								.showToast(getString(R.string.fail_to_net));
					}

					@Override
					public void onSuccess(HttpBaseResponse response) {
						listView.onPullDownRefreshComplete();
						listView.onPullUpRefreshComplete();
						dismissProgressDialog();
						if (response.getResult() == 1) {
							MsgSystemOfficiResponse r = (MsgSystemOfficiResponse) response;
							if (r.getData() != null) {
								appendMessages(r.getData().getList());
							} else {
								// Null data stops further pulls through hasMore, but unlike an
								// empty list it leaves pull refresh enabled.
								hasMore = false;
							}
						} else {
							// A result other than 1 is handled like a network failure: the page is
							// lowered again and a retry is allowed.
							page--;
							hasMore = true;
						}
					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.top_back:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_official_msg_list);

		initView();

		setupListeners();

		loadMessages();
		// Clears the unread count of the system message uid as a P2P session, right after the
		// first page request is sent.
		NIMClient.getService(MsgService.class).clearUnreadCount(SystemMessageConfig.getSystemMessageUid(), SessionTypeEnum.P2P);
	}

	/**
	 * A null or empty page marks the end and turns pull refresh off for the rest of the screen's
	 * life. Otherwise the page is reversed and inserted at index 0, so it sits above the earlier
	 * rows in the flipped order.
	 */
	private void appendMessages(List<MsgSystemOfficiResponse.MsgSystem> list) {
		if (list == null || list.size() == 0) {
			hasMore = false;
			listView.setPullRefreshEnabled(false);
		} else {
			hasMore = true;
			Collections.reverse(list);
			messages.addAll(0, list);
			adapter.notifyDataSetChanged();
			// The first page scrolls to the bottom. Later pages select position list.size(), the
			// row that was on top before the insert, so the view stays in place. For example, with
			// 20 old rows and 10 new ones, selection 10 is the old first row.
			if (page == 1) {
				ListViewUtil.scrollToBottom(contentListView);
			} else {
				contentListView.setSelection(list.size());
			}
		}
	}
}
