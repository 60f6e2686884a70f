/*
 * Binds the top recommendation block of the home list: a three-column grid of hosts plus an "all"
 * link. The grid's HallMasterAdapter starts with no list and receives the NewLiveList's hosts on
 * each bindItem, followed by a full data-set change. Tapping "all" calls the type factory's
 * clickItem with 3 when a factory was supplied.
 */
package com.zenroro.club.sv.hall.provider;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.base.ui.view.GridSpacingItemDecoration;
import com.zenroro.club.sv.base.ui.view.scrollview.NoScrollRecyclerView;
import com.zenroro.club.sv.bean.recyclerview.BetterViewHolder;
import com.zenroro.club.sv.bean.recyclerview.ListTypeFactory;
import com.zenroro.club.sv.bean.recyclerview.Visitable;
import com.zenroro.club.sv.bean.recyclerview.live.NewLiveList;
import com.zenroro.club.sv.live.adapter.HallMasterAdapter;

/**
 * 首页顶部推荐
 */
public class TopRecommendViewHolder extends BetterViewHolder {

	private View allView;

	private NoScrollRecyclerView recyclerView;

	// 数据
	private HallMasterAdapter adapter;

	public TopRecommendViewHolder(View itemView, ListTypeFactory typeFactory) {
		super(itemView, typeFactory);

		allView = itemView.findViewById(R.id.live_hall_top_recommend_all);
		allView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The factory may be null, in which case the click does nothing.
				if (TopRecommendViewHolder.this.typeFactory != null) {
					TopRecommendViewHolder.this.typeFactory.clickItem(3);
				}
			}
		});
		recyclerView = (NoScrollRecyclerView) itemView.findViewById(R.id.live_hall_top_recommend_list);
		// Nested scrolling and touch-mode focus are turned off on the inner grid.
		recyclerView.setNestedScrollingEnabled(false);
		recyclerView.setFocusableInTouchMode(false);
		GridLayoutManager layoutManager = new GridLayoutManager(itemView.getContext(), 3); //这里三列
		recyclerView.setNestedScrollingEnabled(false);
		recyclerView.setLayoutManager(layoutManager);
		// Built with a null list; data arrives only through setHallMasters in bindItem.
		adapter = new HallMasterAdapter(null); // 适配器
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, 0, 0,8));
	}

	@Override
	public void bindItem(Visitable visitable, int position) {
		NewLiveList newLiveList = (NewLiveList) visitable;
		// 刷新RecyclerView
		adapter.setHallMasters(newLiveList.getList());
		// Redraws the whole grid after each list replacement.
		adapter.notifyDataSetChanged();
	}
}
