/*
 * Shows one tab of live rooms in a two-column grid with pull-to-refresh. The tab name comes from
 * the arguments set by newInstance and is sent with the auth parameters on each refresh. A
 * successful response replaces the masters list, which the adapter reads directly, so the list is
 * cleared and refilled in place. An empty panel switches between hidden, no-live and network-error
 * states.
 */
package com.zenroro.club.sv.hall.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.view.smartrefresh.SmartRefreshHelper;
import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.bean.http.hall.HallResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.live.adapter.LiveHallAdapter;
import com.zenroro.club.sv.util.CommonUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 直播列表
 */
public class LiveChildFragment extends TabIndicatorFragment {

	private static final String KEY_TAB = "tab";
	/**
	 * Used as the context for the grid layout manager and for opening a room.
	 */
	private WeakReference<Activity> activityRef;
	private LinearLayout emptyLayout;
	private ImageView emptyImage;
	private TextView emptyText;
	private SmartRefreshLayout refreshLayout;
	private RecyclerView recyclerView = null;
	/**
	 * The adapter holds this same list, so it is changed in place and never reassigned.
	 */
	private List<HallMasterData> masters = new ArrayList<>();
	private LiveHallAdapter adapter = null;
	private String tabName;

	/**
	 * Stores the tab under KEY_TAB, where initContentView reads it back.
	 */
	public static LiveChildFragment newInstance(String tab) {
		Bundle bundle = new Bundle();
		bundle.putString(KEY_TAB, tab);
		LiveChildFragment fragment = new LiveChildFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void scrollToTop() {
		if (recyclerView != null) {
			recyclerView.scrollToPosition(0);
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_live_child, container, false);
	}

	@Override
	protected void initContentView(View contentView, Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			// A missing key gives ""; with no arguments at all, tabName stays null.
			tabName = bundle.getString(KEY_TAB, "");
		}
		// initViews must run first because it assigns refreshLayout, which configure receives.
		initViews(contentView);
		SmartRefreshHelper.configure(refreshLayout);
	}

	public void refresh() {
		HashMap<String, String> map = CommonUtils.getAuthParams();
		map.put("tab", tabName);
		HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/home/livelist"), new RequestParams(map),
				new ApiResponseHandler(HallResponse.class) {
					@Override
					public void onFailure(Throwable error) {
						// The network-error panel appears only when nothing has loaded yet, so a
						// failed refresh leaves rooms already shown on screen.
						if (masters == null || masters.size() <= 0) {
							showEmptyState(2);
						}
						refreshLayout.finishRefresh(false);
					}

					@Override
					public void onSuccess(HttpBaseResponse response) {
						// The whole list arrives in one response, so the refresh is closed with no
						// more data to load.
						refreshLayout.finishRefreshWithNoMoreData();
						// Only result 1 with a non-empty list replaces the rooms. Any other result
						// code, a null data object or a null or empty list falls through, clears
						// the list and shows the no-live state.
						if (response.getResult() == 1) {
							HallResponse resp = (HallResponse) response;
							if (resp.getData() != null) {
								if (resp.getData().getList() != null && resp.getData().getList().size() > 0) {
									List<HallMasterData> list = resp.getData().getList();
									showEmptyState(0);
									masters.clear();
									masters.addAll(list);
									adapter.notifyDataSetChanged();
									return;
								}
							}
						}
						showEmptyState(1);
						masters.clear();
						adapter.notifyDataSetChanged();
					}
				});
	}

	// 0: 有数据，1: 无直播，2: 网络错误
	private void showEmptyState(int state) {
		if (state == 0) {
			emptyLayout.setVisibility(View.GONE);
		} else if (state == 1) {
			emptyLayout.setVisibility(View.VISIBLE);
			emptyImage.setImageResource(R.drawable.no_content_live);
			emptyText.setText("暂时没有正在进行的直播");
		} else if (state == 2) {
			if (emptyLayout != null) {
				emptyLayout.setVisibility(View.VISIBLE);
				emptyImage.setImageResource(R.drawable.no_content_net);
				emptyText.setText("你的网络不好，请稍候重试");
			}
		}
	}

	private void initViews(View contentView) {
		activityRef = new WeakReference<>(getActivity());
		emptyLayout = (LinearLayout) contentView.findViewById(R.id.live_child_no_content);
		emptyImage = (ImageView) contentView.findViewById(R.id.live_child_no_content_img);
		emptyText = (TextView) contentView.findViewById(R.id.live_child_no_content_text);

		refreshLayout = (SmartRefreshLayout) contentView.findViewById(R.id.smart_refresh_layout);
		refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				refresh();
			}
		});
		recyclerView = (RecyclerView) contentView.findViewById(R.id.live_child_list);

		recyclerView.setFocusableInTouchMode(false);
		recyclerView.requestFocus();
		// Two columns per row.
		GridLayoutManager layoutManager = new GridLayoutManager(activityRef.get(), 2);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		adapter = new LiveHallAdapter(masters);
		recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				// Items of model type 1 are not opened on tap.
				if (masters.get(position).getModel_type() != 1) {
					JumpHelper.openRoom(new WeakReference<Context>(activityRef.get()), masters.get(position), false);
				}
			}
		});
		// The no-live state shows until the first successful load hides it.
		showEmptyState(1);
	}
}
