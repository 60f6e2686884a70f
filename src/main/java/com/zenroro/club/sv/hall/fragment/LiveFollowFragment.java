/*
 * Shows followed live rooms, then recommended rooms, in a two-column grid with pull-to-refresh.
 * refresh fetches both lists, and bindData rebuilds the items list the adapter reads. It puts a
 * full-width section item of type 1 between the two groups and marks each recommended room as type
 * 2. Tapping any other item opens its room, and a click on a child view sends a follow request
 * that, on success, marks that item followed and redraws only its row.
 */
package com.zenroro.club.sv.hall.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.base.ui.view.smartrefresh.SmartRefreshHelper;
import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.bean.http.hall.FollowResponse;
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
 * 直播关注列表
 */
public class LiveFollowFragment extends TabIndicatorFragment {

	private WeakReference<Activity> activityRef;
	private SmartRefreshLayout refreshLayout;
	private RecyclerView recyclerView = null;
	/**
	 * Shared with the adapter; bindData clears and refills it in place.
	 */
	private List<HallMasterData> items = new ArrayList<>();
	private LiveHallAdapter adapter = null;

	/**
	 * The bundle is empty and no arguments are read back.
	 */
	public static LiveFollowFragment newInstance() {
		Bundle bundle = new Bundle();
		LiveFollowFragment fragment = new LiveFollowFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void scrollToTop() {
		if (recyclerView != null) {
			recyclerView.smoothScrollToPosition(0);
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_live_follow, container, false);
	}

	@Override
	protected void initContentView(View contentView, Bundle savedInstanceState) {
		initViews(contentView);
		SmartRefreshHelper.configure(refreshLayout);
	}

	private void initViews(View contentView) {
		activityRef = new WeakReference<>(getActivity());

		refreshLayout = (SmartRefreshLayout) contentView.findViewById(R.id.smart_refresh_layout);
		refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				refresh();
			}
		});

		recyclerView = (RecyclerView) contentView.findViewById(R.id.live_follow_list);
		GridLayoutManager layoutManager = new GridLayoutManager(activityRef.get(), 2);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new LiveHallAdapter(items);
		// In the two-column grid, span 2 fills a whole row. With 3 followed rooms, positions 0 to
		// 2 take one column each, the section at 3 takes a full row, and the third room sits alone
		// on its row.
		adapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup(){
			@Override
			public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
				// 分组标题项占满整行
				if (items.get(position).getModel_type() == 1) {
					return 2;
				}
				return 1;
			}
		});

		recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				// The section item is not a room, so taps on it are ignored.
				if(items.get(position).getModel_type() != 1) {
					JumpHelper.openRoom(new WeakReference<Context>(activityRef.get()), items.get(position), false);
				}
			}
		});
		adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
			@Override
			public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
				// The click position is passed on so that only this row is redrawn after a
				// successful follow.
				followRoom(items.get(position), position);
			}
		});
	}

	/**
	 * Private, and called only from the pull-to-refresh listener.
	 */
	private void refresh() {
		HashMap<String, String> params = CommonUtils.getAuthParams();

		HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/home/follow_rooms"), new RequestParams(params),
				new ApiResponseHandler(FollowResponse.class) {
					@Override
					public void onFailure(Throwable error) {
						refreshLayout.finishRefresh(false);
					}

					@Override
					public void onSuccess(HttpBaseResponse response) {
						FollowResponse resp = (FollowResponse) response;
						// On a non-1 result or null data, the old items stay on screen and the
						// server message is shown as a toast.
						if (response.getResult() == 1 && resp.getData() != null) {
							bindData(resp.getData());
							refreshLayout.finishRefreshWithNoMoreData();
						} else {
							refreshLayout.finishRefresh(false);
							CommonUtils.showToast(response.getMsg());
						}
					}
				});
	}

	// 关注的直播在前，其后是一个分组标题项（类型1），再后是推荐直播（类型2）
	private void bindData(FollowResponse.FollowItemData data) {
		items.clear();
		HallMasterData bannerData = new HallMasterData();
		bannerData.setModel_type(1);
		// Stays 0 when there are no followed rooms.
		int size = 0;
		List<HallMasterData> followRooms = data.getFollow_rooms();
		if (followRooms != null && followRooms.size() > 0) {
			items.addAll(followRooms);
			size = followRooms.size();
		}
		// Example: 2 followed and 3 recommended give F, F, section (default 2, recommend 3), R, R,
		// R, and each R also carries default size 2.
		bannerData.setDefaultSize(size);
		// The section item is added on every successful load, even when both lists are empty.
		items.add(bannerData);
		List<HallMasterData> recommendRooms = data.getGuess_rooms();
		if (recommendRooms != null && recommendRooms.size() > 0) {
			for (HallMasterData room : recommendRooms) {
				room.setModel_type(2);
				room.setDefaultSize(size);
				items.add(room);
			}
			bannerData.setRecommendSize(recommendRooms.size());
		} else {
			bannerData.setRecommendSize(0);
		}
		adapter.notifyDataSetChanged();
	}

	private void followRoom(final HallMasterData room, final int position) {
		HashMap<String, String> params = CommonUtils.getAuthParams();
		// The room id is sent as follow_uid; the "" + turns it into a string.
		params.put("follow_uid", "" + room.getRoomid());
		HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/fans/follow"), new RequestParams(params),
				new ApiResponseHandler(HttpBaseResponse.class) {
					@Override
					public void onFailure(Throwable error) {
						CommonUtils.showToast(NimSessionHelper.getAppContext().getString(R.string.fail_to_net));
					}

					@Override
					public void onSuccess(HttpBaseResponse response) {
						if (response.getResult() == 1) {
							CommonUtils.showToast(NimSessionHelper.getAppContext().getString(R.string.follow_success));
							// Only the local copy is updated; the list is not fetched again.
							room.setFollow(1);
							adapter.notifyItemChanged(position);
						} else {
							CommonUtils.showToast(response.getMsg());
						}
					}
				});
	}
}
