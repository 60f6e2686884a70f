/*
 * Shows one user's short videos in a two-column grid inside a header view pager, loading pages
 * from "/feed/vshow/getuserlists" by user id. handleArguments reads the id, and initContentView
 * stores the activity and calls bindViews, which sets up load-more paging, the grid and click
 * handling and then requests page 1 directly. showVideos fills the shared videos list and, on page
 * 1, stores moreFlag and pnum. When moreFlag is 1, items at or past index pnum are shown locked,
 * and a click on one opens an intimacy dialog instead of the player; openVideoShow passes only the
 * unlocked items to the player.
 */
package com.zenroro.club.sv.my.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.base.ui.view.viewpager.headerviewpager.HeaderViewPagerFragment;
import com.zenroro.club.sv.bean.VideoShowInfo;
import com.zenroro.club.sv.bean.http.UserVideoShowListResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.my.view.IntimacyTipsDialog;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserInfoVideoShowFragment extends HeaderViewPagerFragment {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private UserVShowListAdapter adapter;
    /**
     * Weak reference to the host activity, read with get() for the layout manager, the dialog and
     * the player jump.
     */
    private WeakReference<Activity> activity;
    /**
     * Shared list: the adapter displays it, showVideos fills it and openVideoShow copies from it.
     */
    private List<VideoShowInfo> videos = new ArrayList<>();
    private int page = 1; //请求页面
    private String uid; //用户id
    private TextView emptyText; //空白展示

    /**
     * Set only from the page-1 response; a value of 1 turns on the limit of pnum viewable items
     * used by convert, the click handler and openVideoShow.
     */
    private int moreFlag;//是否展示附加标识
    /**
     * Count of leading items that stay unlocked when moreFlag is 1, e.g. pnum 3 leaves positions 0
     * to 2 playable.
     */
    private int pnum;//展示几集数据

    /**
     * 请求用户视频数据
     */
    private void requestVideos() {
        // Sends the auth parameters plus the current page and the target user id as "tuid".
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("page", page + "");
        params.put("tuid", uid);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/feed/vshow/getuserlists"), new RequestParams(params), new ApiResponseHandler(UserVideoShowListResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToast(NimSessionHelper.getAppContext().getString(R.string.fail_to_net));
                // Only load-more is enabled here, so it is ended as failed; page is rolled back so
                // a retry asks for the same page, e.g. a failed page 2 puts page back to 1.
                refreshLayout.finishLoadMore(false);
                if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onSuccess(HttpBaseResponse httpBaseResponse) {
                refreshLayout.finishLoadMore();
                if (httpBaseResponse.getResult() == 1) {
                    UserVideoShowListResponse response = (UserVideoShowListResponse) httpBaseResponse;
                    // A null data payload is skipped, so neither the list nor the empty view
                    // changes.
                    if (response.getData() != null) {
                        showVideos(response.getData());
                    }
                } else {
                    CommonUtils.showToast(httpBaseResponse.getMsg());
                    if (page > 1) {
                        page--;
                    }
                }
            }
        });

    }
    /**
     * Stores the user id under "toUid", which handleArguments reads back.
     */
    public static UserInfoVideoShowFragment newInstance(String uid) {
        Bundle args = new Bundle();
        args.putString("toUid", uid);

        UserInfoVideoShowFragment fragment = new UserInfoVideoShowFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void handleArguments(Bundle arguments) {
        super.handleArguments(arguments);
        uid = arguments.getString("toUid", "");
        if (uid == null) {
            uid = "";
        }

    }

    /**
     * 跳转到视频展示详情
     * @param position
     */
    private void openVideoShow(int position) {
        // With moreFlag 1 only the first pnum videos are passed, e.g. 10 loaded and pnum 4 give 4
        // entries; otherwise all loaded videos. The position is passed unchanged, which fits
        // because the click handler sends only positions below pnum here in that case.
        List<VideoShowInfo> list = new ArrayList<>();
        if (moreFlag == 1) {
            for (int i = 0; i < videos.size(); i++) {
                if (i < pnum) {
                    list.add(videos.get(i));
                }
            }
        } else {
            list.addAll(videos);
        }
        JumpHelper.openVideoShowToUser(activity.get(), list, position,uid,moreFlag);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_userinfo_video_show_page, container, false);
    }

    @Override
    protected void initContentView(View rootView, Bundle savedInstanceState) {
        activity = new WeakReference<>(getActivity());
        bindViews(rootView);
    }

    private void bindViews(View root) {
        //判断是否传入 用户id ，没有用户id不能请求
        if (uid == null){
            return;
        }
        refreshLayout = root.findViewById(R.id.smart_refresh_layout);
        // Pull-to-refresh is off; the first page comes from the direct call at the end of this
        // method.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                page++;
                requestVideos();
            }
        });
        recyclerView = root.findViewById(R.id.activity_video_show_recycler_view);
        /* 设置header下recycler view条目间的间距 */
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Even layout positions (left column of the 2-span grid) get 2.5dp on the right
                // and odd ones 2.5dp on the left, leaving 5dp between the columns.
                if (parent.getChildLayoutPosition(view) % 2 == 0) {
                    outRect.right = ScreenUtil.dip2px(2.5f);
                    outRect.left = ScreenUtil.dip2px(0);
                } else {
                    outRect.left = ScreenUtil.dip2px(2.5f);
                    outRect.right = ScreenUtil.dip2px(0);
                }
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(activity.get(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new UserVShowListAdapter(videos);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            /* 超出可看数量的条目弹出密友提示，否则打开视频 */
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Same lock rule as convert, e.g. with moreFlag 1 and pnum 4, position 4 opens the
                // dialog while position 3 plays.
                if (moreFlag == 1 && position >= pnum) {
                    new IntimacyTipsDialog(activity, uid, 1, new IntimacyTipsDialog.SendSuccessCallback() {
                        @Override
                        public void sendSuccess() {
                            CommonUtils.showToast("恭喜你成为Ta的密友");
                        }
                    }).show();
                } else {
                    openVideoShow(position);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        emptyText = root.findViewById(R.id.activity_video_show_empty_text);
        emptyText.setVisibility(View.GONE);

        /* 判断此页面是自己的主页还是别人的主页，显示不同的文字 */
        if (uid.equals(""+UserManager.getInstance().getUserId())) {
            emptyText.setText("你还没有小视频，快去发布吧～");
        }else {
            emptyText.setText("Ta还没发表小视频，快去邀请Ta发布吧～");
        }
        // The first page loads directly with page 1; only later pages come from the OnLoadMoreListener listener.
        requestVideos();
    }

    /**
     * The refresh layout serves as this page's scrollable view for the header pager; it stays null
     * until bindViews assigns it.
     */
    @Override
    public View getScrollableView() {
        return refreshLayout;
    }

    private void showVideos(UserVideoShowListResponse.UserVideoShowListData response) {
        // Page 1 clears old items first; num then marks where new items start so later pages
        // notify only the inserted range.
        if (page == 1){
            videos.clear();
        }
        int num = videos.size();
        // A missing or empty list ends paging; on page 1 it also hides the grid and shows the
        // empty text.
        if (response == null || response.getList() == null || response.getList().size() <= 0) {
            refreshLayout.finishLoadMoreWithNoMoreData();
            if(page==1){
                adapter.notifyDataSetChanged();
                recyclerView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
        } else {
            videos.addAll(response.getList());
            //判断是否需要设置moreFlag
            if (page == 1) {
                moreFlag = response.getMore_flg();
                pnum = response.getPnum();
                recyclerView.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
            }

        }
        // Later pages notify only the new rows, e.g. 20 items plus 10 more gives
        // notifyItemRangeInserted(20, 10); an empty later page inserts 0.
        if (page==1){
            adapter.notifyDataSetChanged();
        }else {
            adapter.notifyItemRangeInserted(num, videos.size() - num);
        }
    }

    /**
     * Looks up the cover, intro, lock and tag views once per holder for convert.
     */
    public static class UserVideoShowHolder extends BaseViewHolder {
        private SimpleDraweeView coverImage;
        private TextView introText;
        private View lockView;
        private View tagView;

        UserVideoShowHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.video_show_item_img);
            introText = itemView.findViewById(R.id.video_show_item_intro);
            lockView = itemView.findViewById(R.id.video_show_item_lock);
            tagView = itemView.findViewById(R.id.video_show_item_tag);
        }
    }
    public class UserVShowListAdapter extends BaseQuickAdapter<VideoShowInfo, UserVideoShowHolder> {

        public UserVShowListAdapter(List<VideoShowInfo> data) {
            super(R.layout.video_show_user_item_layout,data);
        }

        @Override
        protected void convert(UserVideoShowHolder helper, VideoShowInfo item) {
            // An empty cover URL falls back to the default image, so a recycled holder never keeps
            // the previous video's cover.
            if (!TextUtils.isEmpty(item.getCover())) {
                ImageLoader.loadImage(helper.coverImage,item.getCover());
            } else {
                helper.coverImage.setActualImageResource(R.drawable.default_img_bg);
            }
            helper.introText.setText(item.getIntro());

            // Uses the adapter position, so the lock follows the place in the list, e.g. pnum 2
            // locks the third item and every later one.
            if (moreFlag == 1 && helper.getAdapterPosition() >= pnum) {
                helper.lockView.setVisibility(View.VISIBLE);
            } else {
                helper.lockView.setVisibility(View.GONE);
            }
            // An is_tj of 1 shows the tag view; any other value hides it.
            if (item.getIs_tj() == 1) {
                helper.tagView.setVisibility(View.VISIBLE);
            } else {
                helper.tagView.setVisibility(View.GONE);
            }
        }
    }
}
