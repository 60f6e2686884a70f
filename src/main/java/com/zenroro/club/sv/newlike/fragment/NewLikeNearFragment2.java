/*
 * Shows a paged list of recommendation cards from a match endpoint, with pull-to-refresh and
 * load-more. The two refresh listeners set the shared page and isRefresh fields and then call
 * refresh(). Its response handler stops the matching animation and passes the data to showData,
 * which either replaces or appends to the items list behind the adapter. A type factory maps each
 * item to a banner or card layout and builds the holder for that layout, and stopping the fragment
 * releases the shared audio player.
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
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.hall.fragment.TabIndicatorFragment;
import com.zenroro.club.sv.audio.AudioPlayer;
import com.zenroro.club.sv.newlike.holder.BannerViewHolder;
import com.zenroro.club.sv.newlike.holder.GirlRecommendViewHolder;
import com.zenroro.club.sv.util.CommonUtils;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewLikeNearFragment2 extends TabIndicatorFragment {
    /**
     * Set in initContentView before initViews runs, because initViews reads it to give the layout
     * manager its context.
     */
    private WeakReference<Activity> activityRef;
    private SmartRefreshLayout refreshLayout;

    /**
     * True when the latest request came from pull-to-refresh and false for load-more; the response
     * handler reads it to choose which animation to finish and whether to roll back page.
     */
    private boolean isRefresh;
    /**
     * One-based page sent to the server: reset to 1 on refresh, incremented before load-more, and
     * decremented if load-more fails, so a failed page 3 returns to 2 and the next load-more asks
     * for 3 again.
     */
    private int page = 1;

    private RecyclerView recyclerView = null;
    private RecyclerViewMainAdapter adapter = null;
    /**
     * The adapter holds this same list instance, so it is changed in place with clear and addAll
     * and never reassigned.
     */
    private List<Visitable> items = new ArrayList<>();

    /**
     * Stores the index in the arguments under the key "type".
     */
    public static NewLikeNearFragment2 newInstance(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", index);
        NewLikeNearFragment2 fragment = new NewLikeNearFragment2();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Posts the auth params plus sid and the current page; the callbacks read page and isRefresh
     * when the response arrives, not when the request was sent.
     */
    private void refresh() {
        HashMap<String, String> _params = CommonUtils.getAuthParams();
        _params.put("sid", "100");
        _params.put("page", page + "");

        HttpApiClient.postRequest(DomainConfig.getApiUrl("/v1-1/match/skill"),
                new RequestParams(_params),
                new ApiResponseHandler(NewLikeResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        CommonUtils.showToast(NewLikeNearFragment2.this.getString(R.string.fail_to_net));
                        if (isRefresh) {
                            refreshLayout.finishRefresh(false);
                        } else {
                            // Undoes the increment from onLoadMore so the failed page is requested
                            // again.
                            page--;
                            refreshLayout.finishLoadMore(false);
                        }
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        // Finishes the animation before the result check, so the spinner also
                        // stops when the server reports a failure.
                        if (isRefresh) {
                            refreshLayout.finishRefresh();  // 请注意这里的完成刷新
                        } else {
                            refreshLayout.finishLoadMore();
                        }

                        // A result of 1 is treated as success; any other value shows the server's
                        // message instead.
                        if (response.getResult() == 1) {
                            NewLikeResponse newLikeResponse = (NewLikeResponse) response;
                            if (newLikeResponse.getData() != null) {
                                showData(newLikeResponse.getData());
                            }
                        } else {
                            CommonUtils.showToast(response.getMsg());
                        }
                    }
                });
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
    }

    @Override
    public void onStop() {
        super.onStop();
        // Releases the singleton player so any playback it holds ends once the fragment is no
        // longer visible.
        AudioPlayer.getInstance().release();
    }

    @Override
    public void scrollToTop() {
        // A non-null recyclerView shows that initViews has run, so refreshLayout is set too.
        if (recyclerView != null) {
            SmartRefreshHelper.resetRefresh(refreshLayout);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_like_near, container, false);
    }

    @Override
    protected void initContentView(View contentView, Bundle savedInstanceState) {
        activityRef = new WeakReference<>(getActivity());
        if (getArguments() != null) {
            getArguments().getInt("type");
        }
        initViews(contentView);
    }

    private void initViews(View view) {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.smart_refresh_layout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // Resetting to 1 makes showData clear the old items before adding the new ones.
                page = 1;
                isRefresh = true;
                refresh();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                page++;
                isRefresh = false;
                refresh();
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.new_like_recommend_recycler_view);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds a 5dp top gap only at layout position 1, the second row; every other row
                // gets none.
                int pos = parent.getChildLayoutPosition(view);
                if (pos == 1) {
                    outRect.top = ScreenUtil.dip2px(5);
                } else {
                    outRect.top = ScreenUtil.dip2px(0);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(activityRef.get()));
        recyclerView.setHasFixedSize(true);

        ListTypeFactory mTypeFactory = new ListTypeFactory() {
            @Override
            public BetterViewHolder onCreateViewHolder(View view, int viewType) {
                // The view type is the layout resource ID returned by type(), and any other ID
                // yields no holder.
                switch (viewType) {
                    case R.layout.new_like_recommend_item_layout:
                        return new GirlRecommendViewHolder(view, this);
                    case R.layout.new_like_top_banner_layout:
                        return new BannerViewHolder(view);
                    default:
                        return null;
                }
            }

            @Override
            public int type(Visitable visitable) {
                // Uses the banner layout for RecommendBanner and for a RecommendItem whose type is
                // "banner"; a null type or any other item falls back to the card layout.
                if (visitable instanceof RecommendBanner) {
                    return R.layout.new_like_top_banner_layout;
                }

                if (visitable instanceof RecommendItem) {
                    RecommendItem recommendItem = (RecommendItem) visitable;
                    if (recommendItem.getType() != null && recommendItem.getType().equals("banner")) {
                        return R.layout.new_like_top_banner_layout;
                    }
                }

                return R.layout.new_like_recommend_item_layout;
            }
        };
        adapter = new RecyclerViewMainAdapter(mTypeFactory, items);
        recyclerView.setAdapter(adapter);

        // Called after both listeners are attached to the layout.
        SmartRefreshHelper.setupRefresh(refreshLayout);
    }

    private void showData(NewLikeResponse.NewLikeData data) {
        // On page 1 the list is cleared first, so a refresh replaces the contents instead of
        // appending.
        if (page == 1) {
            items.clear();
        }
        // A non-empty page turns load-more back on and appends; for later pages only the new range
        // is announced, e.g. 20 items plus 10 new gives size 30, so the insert starts at 20 with a
        // count of 10.
        if (data != null && data.getList() != null && data.getList().size() > 0) {
            refreshLayout.setNoMoreData(false);
            items.addAll(data.getList());
            if (page == 1) {
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyItemRangeInserted(items.size() - data.getList().size(), data.getList().size());
            }
        } else {
            // A null or empty list marks the end of the data, and the full change notice also
            // covers the case where page 1 has just cleared the list.
            refreshLayout.finishLoadMoreWithNoMoreData();
            adapter.notifyDataSetChanged();
        }
    }
}
