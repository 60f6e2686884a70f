/*
 * Shows a pull-to-refresh, paged list of recommended people for one selected skill, under a header
 * that holds a match panel and a horizontal skill bar. A pull-down first fetches the skills if
 * none are loaded; bindSkills selects the first skill and calls refresh(), which load-more calls
 * again with higher page numbers. page, refreshing and skillId are shared by the listeners and the
 * response handlers. The refreshing flag decides whether a response closes the pull-down or the
 * load-more indicator, and page is rolled back when a load-more fails. A second skill bar outside
 * the list appears once the header's bar has scrolled off, and the two bars scroll together.
 */
package com.zenroro.club.sv.newlike.fragment;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.bean.Skill;
import com.zenroro.club.sv.bean.http.NewLikeResponse;
import com.zenroro.club.sv.bean.http.SkillResponse;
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
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.audio.AudioPlayer;
import com.zenroro.club.sv.base.ui.view.smartrefresh.SmartRefreshHelper;
import com.zenroro.club.sv.hall.fragment.TabIndicatorFragment;
import com.zenroro.club.sv.live.stream.MissionHelper;
import com.zenroro.club.sv.newlike.adapter.TopSkillAdapter;
import com.zenroro.club.sv.newlike.holder.BannerViewHolder;
import com.zenroro.club.sv.newlike.holder.GirlRecommendViewHolder;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页推荐接口-男
 */
public class NewLikeBoyFragment extends TabIndicatorFragment implements View.OnClickListener{

    /**
     * Read from the "type" argument in initContentView; the value 2 preselects skill id 100 before
     * any skills arrive.
     */
    private int sourceType = 1;
    /**
     * One-based page sent by refresh(); 1 replaces the list, higher values append to it.
     */
    private int page = 1;

    private RecyclerView recommendList = null;
    private List<Visitable> items = new ArrayList<>();
    /**
     * Wraps the main adapter so the header view can sit ahead of the items.
     */
    private com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter recyclerAdapter = null;
    private SmartRefreshLayout refreshLayout;
    private WeakReference<Activity> activityRef;


    private View headerView;
    /**
     * Running sum of vertical scroll deltas since the last reset to the top; it decides when the
     * second skill bar is shown.
     */
    private int scrollOffset;
    /**
     * Header height minus the height of the header's skill bar, recomputed on every non-idle
     * scroll.
     */
    private int maxScrollOffset;

    private RecyclerView topSkillList;
    private TopSkillAdapter topSkillAdapter;
    private RecyclerView secondSkillList;
    private TopSkillAdapter secondSkillAdapter;

    private View matchLayout;
    private TextView matchTitleText;
    /**
     * Three avatar slots filled from the match response; a slot with no picture is hidden.
     */
    private SimpleDraweeView[] avatarViews = new SimpleDraweeView[3];
    private TextView matchCountText;

    private ObjectAnimator pulseAnimator;
    /**
     * Sent as "sid"; it comes from the first loaded skill or from the user's pick.
     */
    private int skillId;  //技能id
    /**
     * Set once a response arrives; onResume reloads the match panel only after that.
     */
    private boolean dataLoaded;
    /**
     * True for a pull-down, false for load-more; it chooses which indicator a response finishes.
     */
    private boolean refreshing;

    /**
     * Position of the last tapped item, or -1; a non-negative value makes onResume rebind the
     * list.
     */
    private int clickedIndex = -1;


    /**
     * The type is read back in initContentView; the default of 1 holds when no arguments are
     * present.
     */
    public static NewLikeBoyFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        NewLikeBoyFragment fragment = new NewLikeBoyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_like_recommend_boy, container, false);
    }

    @Override
    protected void initContentView(View view, Bundle savedInstanceState) {
        // Stored before the lists are built because their layout managers are created from this
        // reference.
        activityRef = new WeakReference<>(getActivity());
        if (getArguments() != null)
            sourceType = getArguments().getInt("type");

        // The id 100 only stands until bindSkills replaces it with the first loaded skill.
        if (sourceType == 2)
            skillId = 100;

        // Views, adapters and listeners must exist before the first refresh starts.
        initRefreshAndList(view);
        SmartRefreshHelper.initialRefresh(refreshLayout);
    }

    /**
     * 匹配动画
     */
    private void startPulseAnimation() {
        // The animator is created once and reused; the title text view is its fixed target.
        if (pulseAnimator == null) {
            // Each cycle grows to 1.2, returns, shrinks to 0.8 and returns; with 20 repeats it
            // plays 21 times at 1500 ms, about 31.5 seconds.
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.2f, 1.0f, 0.8f, 1.0f);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.2f, 1.0f, 0.8f, 1.0f);
            pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(matchTitleText, pvhX, pvhY).setDuration(1500);
            pulseAnimator.setInterpolator(new LinearInterpolator());
            pulseAnimator.setRepeatCount(20);
        }
        // Cancelling first restarts the pulse from its first frame when a new response arrives
        // mid-animation.
        if (pulseAnimator.isRunning())
            pulseAnimator.cancel();
        pulseAnimator.start();
    }

    /**
     * Fetches the match panel: the waiting count, the free-chance title and up to three avatars; a
     * failure leaves the panel as it was.
     */
    private void loadRecommendInfo() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/v1-1/match/recommend"), new RequestParams(params), new ApiResponseHandler(NewLikeResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                // Set even when the result is not 1, so later resumes still reload the panel.
                dataLoaded = true;
                if(response.getResult() == 1) {
                    NewLikeResponse httpResponse = (NewLikeResponse) response;
                    if (httpResponse.getData() != null) {
                        // 数据显示
                        matchCountText.setText(String.valueOf(httpResponse.getData().getSuliao_count()+"人正在配对中..."));
                        matchTitleText.setVisibility(View.VISIBLE);
                        // A positive free count is shown in the title; zero or less falls back to
                        // the fixed greeting.
                        if (httpResponse.getData().getFree_num() > 0)
                            matchTitleText.setText(String.valueOf("你有"+httpResponse.getData().getFree_num()+"次免费机会"));
                        else
                            matchTitleText.setText("遇见你的TA");
                        startPulseAnimation();
                        String[] pics = httpResponse.getData().getSuliao_face();
                        // A null picture array counts as zero and hides every slot. Example: two
                        // pictures show slots 0 and 1 and hide slot 2; five pictures fill all
                        // three and ignore the rest.
                        int picLength = pics != null ? pics.length : 0;
                        for(int i=0; i<avatarViews.length; i++) {
                            if(i < picLength) {
                                avatarViews[i].setVisibility(View.VISIBLE);
                                ImageLoader.loadImage(avatarViews[i], pics[i]);
                            } else {
                                avatarViews[i].setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }

    // 加载技能标签
    private void loadSkills() {
        // Loads the skill bar; a successful, non-empty list goes on to bindSkills, which starts
        // the list request.
        HashMap<String, String> params = CommonUtils.getAuthParams();
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/u/skill/get"), new RequestParams(params), new ApiResponseHandler(SkillResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                // Passing null sends the failure down the empty-list path, which only closes the
                // open indicator.
                bindSkills(null);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                SkillResponse httpResponse = (SkillResponse) response;
                if (response.getResult() == 1 && httpResponse.getData() != null)
                    bindSkills(httpResponse.getData());
                else {
                    // A non-1 result or missing data shows the server message and closes the
                    // indicator this request opened.
                    CommonUtils.showToast(response.getMsg());
                    if (refreshing)
                        refreshLayout.finishRefresh();
                    else
                        refreshLayout.finishLoadMore();
                }
            }
        });
    }

    /**
     * @param listData 数据源
     */
    private void bindSkills(List<Skill> listData) {
        // Both bars get the same list with its first skill selected, then refresh() requests the
        // current page for it, page one when reached from a pull-down. A null or empty list only
        // closes the open indicator.
        if (listData != null && listData.size() > 0) {
            skillId = listData.get(0).getSid();
            topSkillAdapter.setSkills(listData);
            topSkillAdapter.setSelectedSid(skillId);
            topSkillAdapter.notifyDataSetChanged();

            secondSkillAdapter.setSkills(listData);
            secondSkillAdapter.setSelectedSid(skillId);
            secondSkillAdapter.notifyDataSetChanged();

            refresh();
        } else {
            if (refreshing)
                refreshLayout.finishRefresh();
            else
                refreshLayout.finishLoadMore();
        }
    }

    /**
     * Merges one page of results into the shared items list that the adapter reads.
     */
    private void bindRecommendData(NewLikeResponse.NewLikeData mData) {
        // Page one always clears the list first, so an empty first page leaves the list empty.
        if (page == 1)
            items.clear();
        if (mData != null && mData.getList() != null && mData.getList().size() > 0) {
            // Non-empty data reopens load-more in case an earlier empty page had closed it.
            refreshLayout.setNoMoreData(false);
            items.addAll(mData.getList());
            // For later pages, with 10 items before and 5 new, positions 15 - 5 + 1 = 11 to 15 are passed.
            if (page == 1)
                recyclerAdapter.notifyDataSetChanged();
            else
                recyclerAdapter.notifyItemRangeInserted(items.size() - mData.getList().size() + 1, mData.getList().size());
        } else {
            // A missing or empty list stops paging until a later non-empty page reopens it; the
            // full notify shows a list that page one cleared.
            refreshLayout.finishLoadMoreWithNoMoreData();
            recyclerAdapter.notifyDataSetChanged();
        }
        // After a first page the view returns to the top so scroll tracking starts from zero
        // again.
        if (page == 1)
            resetTopScroll();
    }

    private void resetTopScroll() {
        // scrollOffset only adds up deltas, so it is zeroed with the jump or it would keep its old
        // value; the second bar is hidden because the header's bar is visible again.
        recommendList.scrollToPosition(0);
        scrollOffset = 0;
        secondSkillList.setVisibility(View.GONE);
    }

    /**
     * Requests the current page for skillId; callers set page and, for pull-down and load-more,
     * refreshing before calling.
     */
    private void refresh() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("sid", skillId + "");
        params.put("page", page + "");
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/v1-1/match/skill"), new RequestParams(params), new ApiResponseHandler(NewLikeResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                // Set on failure too, so onResume can still reload the match panel.
                dataLoaded = true;
                CommonUtils.showToast(NimSessionHelper.getAppContext().getString(R.string.fail_to_net));
                if (refreshing)
                    refreshLayout.finishRefresh(false);
                else {
                    // A failed load-more undoes its page++, so the next attempt asks for the same
                    // page. Example: page 3 fails, page drops to 2, and the next load-more asks
                    // for 3 again.
                    refreshLayout.finishLoadMore(false);
                    page--;
                }
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // The indicator closes before the result is checked, so it also stops on an error
                // result.
                if (refreshing)
                    refreshLayout.finishRefresh();
                else
                    refreshLayout.finishLoadMore();
                dataLoaded = true;
                if (response.getResult() == 1) {
                    NewLikeResponse httpResponse = (NewLikeResponse) response;
                    if (httpResponse.getData() != null) {
                        // Missing data leaves the list unchanged.
                        bindRecommendData(httpResponse.getData());
                    }
                } else {
                    CommonUtils.showToast(response.getMsg());
                    // Only pages above 1 are rolled back, so page never drops below 1 here.
                    if (page > 1)
                        page--;
                }
            }
        });
    }

    private void initRefreshAndList(View view) {
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.smart_refresh_layout);
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                // Resetting page to 1 makes the response replace the list.
                page = 1;
                refreshing = true;
                // Skills are fetched only while the top bar is empty; after that a pull-down
                // reloads page one for the current skill.
                if (topSkillAdapter != null && topSkillAdapter.getItemCount() != 0)
                    refresh();
                else
                    loadSkills();
                // Certified users have the match panel hidden, so it is not fetched for them.
                if (!UserManager.getInstance().isCertified())
                    loadRecommendInfo();
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                // The increment happens before the request; the failure paths in refresh() roll it
                // back.
                page++;
                refreshing = false;
                refresh();
            }
        });
        recommendList = (RecyclerView) view.findViewById(R.id.new_like_recommend_recycler_view);
        recommendList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only scroll events arriving while the list is dragging or settling are added to
                // the sum.
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    scrollOffset += dy;
                    // A negative sum means the list is above its starting point, so the second bar
                    // stays hidden.
                    if (scrollOffset < 0)
                        secondSkillList.setVisibility(View.GONE);
                    else {
                        // Example: a 600 px header with a 100 px bar gives 500; once the sum
                        // passes 500, or the header's top is more than 500 px above the list, the
                        // second bar is shown in place of the one that scrolled off.
                        maxScrollOffset = headerView.getHeight() - topSkillList.getHeight();
                        if (scrollOffset > maxScrollOffset || -headerView.getTop() > maxScrollOffset) {
                            // Visibility changes only when it differs from the current state.
                            if (secondSkillList.getVisibility() != View.VISIBLE)
                                secondSkillList.setVisibility(View.VISIBLE);
                        } else {
                            if (secondSkillList.getVisibility() != View.GONE)
                                secondSkillList.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        recommendList.setLayoutManager(new LinearLayoutManager(activityRef.get()));
        recommendList.setHasFixedSize(true);
        // View types are layout ids: type() maps each item to a layout id and onCreateViewHolder
        // builds the holder for that same id.
        ListTypeFactory adapterTypeFactory = new ListTypeFactory() {
            @Override
            public void clickItem(int position) {
                if (recyclerAdapter != null) {
                    try {
                        // Records the tapped position so onResume rebinds the list when the user
                        // comes back.
                        clickedIndex = position;
                    } catch (Exception e) {
                        LogUtil.getInstance().error(e);
                    }
                }
            }

            @Override
            public String getFrom() {
                // Returns "4" only when no skill is selected (skillId 0); otherwise it returns
                // null.
                String from = null;
                if (skillId != 0) {
                    from = null;
                } else {
                    from = "4";
                }
                return from;
            }

            @Override
            public BetterViewHolder onCreateViewHolder(View itemView, int viewType) {
                switch (viewType) {
                    case R.layout.new_like_recommend_item_layout:
                        return new GirlRecommendViewHolder(itemView, this);
                    case R.layout.new_like_top_banner_layout:
                        return new BannerViewHolder(itemView);
                    default:
                        // Any other view type yields no holder.
                        return null;
                }
            }

            @Override
            public int type(Visitable visitable) {
                // RecommendBanner objects and RecommendItem entries typed "banner" both use the
                // banner layout; everything else uses the item layout.
                if (visitable instanceof RecommendBanner)
                    return R.layout.new_like_top_banner_layout;
                if (visitable instanceof RecommendItem
                        && ((RecommendItem) visitable).getType() != null
                        && ((RecommendItem) visitable).getType().equals("banner")) {
                    return R.layout.new_like_top_banner_layout;
                }
                return R.layout.new_like_recommend_item_layout;
            }
        };
        RecyclerViewMainAdapter recyclerViewMainAdapter = new RecyclerViewMainAdapter(adapterTypeFactory, items);
        // Created here because initTopHeader adds the header through this adapter and must run
        // after it.
        recyclerAdapter = new com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter(recyclerViewMainAdapter);
        recommendList.setAdapter(recyclerAdapter);
        initTopHeader(view);
    }

    private void initTopHeader(View view) {
        // Inflated with no parent, so its width is set from the screen width below.
        headerView = LayoutInflater.from(activityRef.get()).inflate(R.layout.new_like_top_boy_layout, null);
        headerView.findViewById(R.id.new_like_top_parent).getLayoutParams().width = (int) ScreenMetrics.screenWidth;
        matchLayout = headerView.findViewById(R.id.new_like_top_match_layout);
        // The match panel is hidden for certified users, in line with the refresh and resume paths
        // skipping its request.
        if (UserManager.getInstance().isCertified())
            matchLayout.setVisibility(View.GONE);
        else
            matchLayout.setVisibility(View.VISIBLE);
        matchLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        matchTitleText = (TextView) headerView.findViewById(R.id.new_like_top_match_noun);
        avatarViews[0] = (SimpleDraweeView) headerView.findViewById(R.id.new_like_top_match_appface1);
        avatarViews[1] = (SimpleDraweeView) headerView.findViewById(R.id.new_like_top_match_appface2);
        avatarViews[2] = (SimpleDraweeView) headerView.findViewById(R.id.new_like_top_match_appface3);
        matchCountText = (TextView) headerView.findViewById(R.id.new_like_top_match_num);

        topSkillList = (RecyclerView) headerView.findViewById(R.id.new_like_top_skill_list);
        // This bar sits in the header and scrolls away with the list; its taps report as type 1.
        topSkillAdapter = new TopSkillAdapter(headerView.getContext(), new TopSkillAdapter.OnSkillClickListener() {
            @Override
            public void onSkillClick(Skill skill) {
                selectSkill(1, skill.getSid());
            }
        });
        setupSkillList(topSkillList, topSkillAdapter);
        // This bar is in the fragment layout outside the list, so it can stay on screen while the
        // header scrolls off; its taps report as type 2.
        secondSkillList = (RecyclerView) view.findViewById(R.id.new_like_top_skill_list2);
        secondSkillAdapter = new TopSkillAdapter(view.getContext(), new TopSkillAdapter.OnSkillClickListener() {
            @Override
            public void onSkillClick(Skill skill) {
                selectSkill(2, skill.getSid());
            }
        });
        setupSkillList(secondSkillList, secondSkillAdapter);
        // Horizontal scrolling is mirrored between the two bars so they keep the same position;
        // each forwards only while its own scroll state is not idle.
        topSkillList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE)
                    secondSkillList.scrollBy(dx, dy);
            }
        });
        secondSkillList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE)
                    topSkillList.scrollBy(dx, dy);
            }
        });
        recyclerAdapter.addHeaderView(headerView);
    }

    /**
     * Switching skills restarts paging at 1 and copies the selection into the other bar's adapter;
     * tapping the skill already selected does nothing.
     */
    private void selectSkill(int skillType, int sid) {
        if (skillId == sid)
            return;
        page = 1;
        skillId = sid;
        refresh();
        if (skillType == 1)
            secondSkillAdapter.setSelectedSid(sid);
        else
            topSkillAdapter.setSelectedSid(sid);
    }

    /**
     * Both bars use a horizontal linear layout and do not take focus on touch.
     */
    private void setupSkillList(RecyclerView list, TopSkillAdapter adapter) {
        list.setFocusableInTouchMode(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activityRef.get());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        list.setLayoutManager(layoutManager);
        list.setHasFixedSize(true);
        list.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_like_top_match_layout:
                // Tapping the match panel fetches the mission list for the host activity.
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
        // Rebinding all rows picks up changes made after an item tap; clearing the index makes
        // plain resumes skip this.
        if (recyclerAdapter != null && clickedIndex >= 0)
            recyclerAdapter.notifyDataSetChanged();

        clickedIndex = -1;

        // The panel reloads only after the first data round has finished and only for users who
        // are not certified.
        if (dataLoaded && !UserManager.getInstance().isCertified()) {
            loadRecommendInfo();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Audio played from this list is released whenever the fragment stops.
        AudioPlayer.getInstance().release();
    }

    @Override
    public void scrollToTop() {
        if (recommendList != null) {
            // Returns to the top, then starts a pull-down refresh on the same layout.
            resetTopScroll();
            // 自动触发下拉刷新逻辑
            SmartRefreshHelper.autoRefresh(refreshLayout);
        }
    }

}
