/*
 * Shows a paged list of recommended users from the skill match endpoint inside a pull-to-refresh
 * layout, with a banner row type and a user row type. Pull-to-refresh resets page to 1 and
 * load-more increments it; both set isRefresh and call refresh. Its callbacks end the matching
 * refresh or load-more state and pass the data to showData, which clears items on page 1 and
 * appends to them otherwise. The type argument decides the skill id sent with each request. A
 * clicked row position is remembered so the list is redrawn on the next resume, and the audio
 * player is released on stop.
 */
package com.zenroro.club.sv.newlike.fragment;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.base.ui.view.smartrefresh.SmartRefreshHelper;
import com.zenroro.club.sv.bean.http.NewLikeResponse;
import com.zenroro.club.sv.bean.recyclerview.BetterViewHolder;
import com.zenroro.club.sv.bean.recyclerview.ListTypeFactory;
import com.zenroro.club.sv.bean.recyclerview.RecyclerViewMainAdapter;
import com.zenroro.club.sv.bean.recyclerview.Visitable;
import com.zenroro.club.sv.bean.recyclerview.recommend.RecommendBanner;
import com.zenroro.club.sv.bean.recyclerview.recommend.RecommendItem;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.hall.fragment.TabIndicatorFragment;
import com.zenroro.club.sv.live.stream.MissionHelper;
import com.zenroro.club.sv.audio.AudioPlayer;
import com.zenroro.club.sv.newlike.holder.BannerViewHolder;
import com.zenroro.club.sv.newlike.holder.GirlRecommendViewHolder;
import com.zenroro.club.sv.util.CommonUtils;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewLikeNearFragment extends TabIndicatorFragment implements View.OnClickListener {
    /**
     * Defaults to 1 when there are no arguments; only the value 2 changes the request.
     */
    private int type = 1;
    private RecyclerView recyclerView = null;
    private SmartRefreshLayout refreshLayout;
    private RecyclerViewMainAdapter adapter = null;
    private List<Visitable> items = new ArrayList<>();
    /**
     * 1-based page number; load-more increments it before the request, and a failed load-more
     * decrements it back.
     */
    private int page = 1;
    private WeakReference<Activity> activityRef;
    /**
     * Stays 0 unless type is 2, in which case it is 100; it is sent as sid.
     */
    private int skillId;
    /**
     * Decides which refresh-layout state the callbacks finish: true for pull-to-refresh, false for
     * load-more.
     */
    private boolean isRefresh;
    private boolean hasResponse;
    /**
     * -1 means no row has been clicked since the last resume.
     */
    private int clickedPosition = -1;

    private void refresh() {
        HashMap<String, String> map = CommonUtils.getAuthParams();
        map.put("sid", skillId + "");
        // page is read when the request is built, so the listeners must update it before calling
        // refresh.
        map.put("page", page + "");
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/v1-1/match/skill"), new RequestParams(map), new ApiResponseHandler(NewLikeResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                // A failed load-more steps page back, so the same page is requested again.
                hasResponse = true;
                CommonUtils.showToast(getString(R.string.fail_to_net));
                // A failed refresh leaves page at 1; only load-more steps back.
                if (isRefresh) {
                    refreshLayout.finishRefresh(false);
                } else {
                    refreshLayout.finishLoadMore(false);
                    page--;
                }
            }

            @Override
            public void onSuccess(HttpBaseResponse httpResponse) {
                // The refresh or load-more state finishes before the result is checked, so the
                // spinner stops even for a non-1 result or null data.
                if (isRefresh) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                hasResponse = true;
                if (httpResponse.getResult() == 1) {
                    NewLikeResponse response = (NewLikeResponse) httpResponse;
                    // With null data showData is not called, so the rows and the no-more-data
                    // state stay as they were.
                    if (response.getData() != null) {
                        showData(response.getData());
                    }
                } else {
                    CommonUtils.showToast(httpResponse.getMsg());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_like_top_match_layout:
                // Passes a new weak reference to the same activity.
                MissionHelper.fetchMissionList(new WeakReference<>(activityRef.get()));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the whole list only if a row was clicked before this resume; the marker is reset
        // in both cases.
        if (adapter != null && clickedPosition >= 0) {
            adapter.notifyDataSetChanged();
        }
        clickedPosition = -1;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the shared audio player every time the fragment stops, so audio does not keep
        // playing while this screen is stopped.
        AudioPlayer.getInstance().release();
    }

    @Override
    public void scrollToTop() {
        if (recyclerView != null) {
            // refreshLayout is set in the same method as recyclerView, so this check also covers
            // calls made before initRecycler has run.
            SmartRefreshHelper.scrollToTopAndRefresh(refreshLayout);
        }
    }

    public static NewLikeNearFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        NewLikeNearFragment fragment = new NewLikeNearFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_like_near, container, false);
    }

    @Override
    protected void initContentView(View contentView, Bundle savedInstanceState) {
        activityRef = new WeakReference<Activity>(getActivity());
        if (getArguments() != null) {
            // getInt returns 0 when the key is missing, which still leaves skillId at 0.
            type = getArguments().getInt("type");
        }
        if (type == 2) {
            skillId = 100;
        }
        initRecycler(contentView);
    }

    private void initRecycler(View contentView) {
        refreshLayout = contentView.findViewById(R.id.smart_refresh_layout);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                // The page reset and the flag must be set before refresh, which reads both.
                page = 1;
                isRefresh = true;
                refresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                // Example: after page 2 has loaded, load-more requests page 3; if that fails, page
                // goes back to 2.
                page++;
                isRefresh = false;
                refresh();
            }
        });

        recyclerView = contentView.findViewById(R.id.new_like_recommend_recycler_view);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.requestFocus();
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only the row at position 1 gets a 5dp top gap; for rows 0, 1 and 2, only row 1
                // is pushed down.
                int itemPosition = parent.getChildLayoutPosition(view);
                if (itemPosition == 1) {
                    outRect.top = ScreenUtil.dip2px(5);
                } else {
                    outRect.top = ScreenUtil.dip2px(0);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(activityRef.get()));
        recyclerView.setHasFixedSize(true);

        ListTypeFactory factory = new ListTypeFactory() {
            @Override
            public void clickItem(int position) {
                if (adapter != null) {
                    try {
                        clickedPosition = position;
                    } catch (Exception e) {
                        LogUtil.getInstance().error(e);
                    }
                }
            }

            @Override
            public BetterViewHolder onCreateViewHolder(View view, int type) {
                BetterViewHolder holder;

                // Switches on the layout id that type() returns; any other id yields a null
                // holder.
                switch (type) {
                    // 首页顶部区域
                    case R.layout.new_like_top_banner_layout:
                        holder = new BannerViewHolder(view);
                        break;

                    case R.layout.new_like_recommend_item_layout:
                        holder = new GirlRecommendViewHolder(view, this);
                        break;

                    default:
                        holder = null;
                        break;
                }
                return holder;
            }

            @Override
            public int type(Visitable visitable) {
                // Banner objects, and RecommendItems whose type is "banner", share the banner
                // layout; every other item uses the user row layout.
                if (visitable instanceof RecommendBanner) {
                    return R.layout.new_like_top_banner_layout;
                } else if (visitable instanceof RecommendItem) {
                    RecommendItem recommendItem = (RecommendItem)visitable;
                    if (recommendItem.getType() != null && recommendItem.getType().equals("banner")) {
                        return R.layout.new_like_top_banner_layout;
                    } else {
                        return R.layout.new_like_recommend_item_layout;
                    }
                } else {
                    return R.layout.new_like_recommend_item_layout;
                }
            }
        };
        // The adapter holds this same items list, so showData changes it in place and then sends
        // notifications.
        adapter = new RecyclerViewMainAdapter(factory, items);
        recyclerView.setAdapter(adapter);
        // Triggers the first load through the refresh layout helper once the adapter is attached.
        SmartRefreshHelper.startRefresh(refreshLayout);
    }

    private void showData(NewLikeResponse.NewLikeData data) {
        // Clearing on page 1 happens before the empty check, so an empty first page leaves the
        // list empty.
        if (page == 1) {
            items.clear();
        }
        // An empty or missing list marks no more data; for a refresh the cleared rows are also
        // redrawn.
        if (data == null || data.getList() == null || data.getList().size() <= 0) {
            refreshLayout.finishLoadMoreWithNoMoreData();
            adapter.notifyDataSetChanged();
            return;
        }
        // Resets the no-more-data flag set by an earlier empty page, so load-more works again
        // after new rows arrive.
        refreshLayout.setNoMoreData(false);
        items.addAll(data.getList());
        if (page == 1) {
            adapter.notifyDataSetChanged();
        } else {
            // Example: 10 new rows bringing the total to 30 send an insert notice for positions 20
            // to 29.
            adapter.notifyItemRangeInserted(items.size() - data.getList().size(), data.getList().size());
        }
    }
}
