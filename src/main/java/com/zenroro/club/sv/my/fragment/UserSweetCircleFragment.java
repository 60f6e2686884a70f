/*
 * Shows one user's published feed posts as a paginated list inside a header view pager page.
 * handleArguments reads the values packed by newInstance. initContentView then captures the
 * activity, binds the views and lets initContent choose between the list and a placeholder.
 * loadList posts the shared page counter, onListLoaded merges the result into dynamicList, and
 * refreshItems picks the adapter notification. Load-more raises the counter before each request
 * and failures roll it back, while results from child screens insert a newly published post or a
 * comment.
 */
package com.zenroro.club.sv.my.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.base.ui.view.viewpager.headerviewpager.HeaderViewPagerFragment;
import com.zenroro.club.sv.bean.http.SweetCircleListResponse;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleImg;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleLove;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.my.view.IntimacyTipsDialog;
import com.zenroro.club.sv.circle.ImageClickListener;
import com.zenroro.club.sv.circle.SweetCircleItem;
import com.zenroro.club.sv.sweetcircle.list.SweetCircleAdapter;
import com.zenroro.club.sv.util.CommonUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserSweetCircleFragment extends HeaderViewPagerFragment implements ImageClickListener {

    /**
     * Weak handle on the host activity, set in initContentView before any view setup that reads
     * it.
     */
    private WeakReference<Activity> activityRef;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private String userId;
    private View rootView;
    /**
     * The list shows only when isFeed is positive and either isFriend is 1 or userId is the
     * current user. isFeed 0 gives the empty placeholder; any other case gives the forbidden one.
     */
    private int isFriend;
    private int isFeed;

    private SweetCircleAdapter adapter;
    private List<SweetCircleItem> dynamicList = new ArrayList<>();
    /**
     * 1-based page of the latest request. Load-more raises it before requesting, and a failed or
     * rejected page above 1 lowers it again so the next load-more asks for the same page.
     */
    private int page = 1;

    /**
     * Requests the current page for the user in userId. Example: on page 3, a network failure ends
     * the load-more as failed and sets page to 2, and the next load-more raises it to 3 again. A
     * failure on page 1 only shows a toast.
     */
    private void loadList() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("page", page + "");
        params.put("tuid", userId);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/feed/dynamic/fuserlist"), new RequestParams(params), new ApiResponseHandler
                (SweetCircleListResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                if (page > 1) {
                    refreshLayout.finishLoadMore(false);
                    page--;
                }
                CommonUtils.showToast(NimSessionHelper.getAppContext().getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // The load-more is finished before the result check, so a page the server rejects
                // still stops it.
                if (page > 1) {
                    refreshLayout.finishLoadMore();
                }
                if (response.getResult() == 1) {
                    SweetCircleListResponse sweetCircleListResponse = (SweetCircleListResponse) response;
                    SweetCircleListResponse.SweetCircleListData data = sweetCircleListResponse.getData();
                    onListLoaded(data);
                } else {
                    CommonUtils.showToast(response.getMsg());
                    if (page > 1) {
                        page--;
                    }
                }
            }
        });
    }

    /**
     * Request 100 returns a newly published post under new_dynamic. Request 101 returns a comment
     * under msg and a list position under position, which is -1 when absent. Any other result
     * code, or a null Intent, is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 100) {
                SweetCircleDynamic newDynamic = (SweetCircleDynamic) data.getSerializableExtra("new_dynamic");
                if (newDynamic != null) {
                    int size = dynamicList.size();
                    // 插入在用户动态的前面
                    int pos = 0;
                    // A SweetCircleLove item at the head stays first, so the new post goes right
                    // after it. Example: [Love, A, B] becomes [Love, New, A, B], with an insert at
                    // 1 and a change range of 3 items starting at 1.
                    if (size > 0) {
                        SweetCircleItem item = dynamicList.get(0);
                        if (item instanceof SweetCircleLove) {
                            pos = 1;
                        }
                    }
                    dynamicList.add(pos, newDynamic);
                    adapter.notifyItemInserted(pos);
                    // Every item after the insert point moves by one, so they are rebound; the
                    // decoration's offsets depend on position parity, which flips for each of
                    // them.
                    adapter.notifyItemRangeChanged(pos, dynamicList.size() - pos);
                }
            } else if (requestCode == 101) {
                String msg = data.getStringExtra("msg");
                int currentPos = data.getIntExtra("position", -1);
                adapter.addComment(currentPos, msg);
            }
        }
    }

    private void initContent(View rootView) {
        // A null id leaves both the list and the placeholders untouched.
        if (userId == null) {
            return;
        }
        // 是好友或者自己才可见
        if (isFeed > 0 && (isFriend == 1 || userId.equals("" + UserManager.getInstance().getUserId()))) {
            // The self check compares userId with the current user's id turned into a string.
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(activityRef.get()));
            recyclerView.setHasFixedSize(true);
            adapter = new SweetCircleAdapter(activityRef.get(), dynamicList, this);
            recyclerView.setAdapter(adapter);
            // Even layout positions get a 4dp right inset and odd ones a 4dp left inset, so the
            // gap alternates sides from item to item.
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int viewPosition = parent.getChildLayoutPosition(view);
                    // 偶数
                    if (viewPosition % 2 == 0) {
                        outRect.right = ScreenUtil.dip2px(4);
                        outRect.left = ScreenUtil.dip2px(0);
                    } else {
                        outRect.left = ScreenUtil.dip2px(4);
                        outRect.right = ScreenUtil.dip2px(0);
                    }
                }
            });

            // Pull-to-refresh is off and only load-more is wired; it raises page before
            // requesting, while this first loadList runs with page 1.
            refreshLayout.setEnableRefresh(false);
            refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore(RefreshLayout refreshLayout) {
                    page++;
                    loadList();
                }
            });
            loadList();

        } else {
            recyclerView.setVisibility(View.GONE);
            ViewGroup emptyLayout = rootView.findViewById(R.id.activity_userinfo_empty_layout);
            TextView tv = rootView.findViewById(R.id.activity_userinfo_empty_text);
            ViewGroup forbiddenLayout = rootView.findViewById(R.id.activity_userinfo_forbidden_layout);
            View sendBtn = rootView.findViewById(R.id.activity_userinfo_sweet_btn);
            // isFeed 0 shows the empty layout, with a prompt set only on one's own profile. Any
            // other value reaching here shows the forbidden layout, whose button opens an
            // IntimacyTipsDialog for this user.
            if (isFeed == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                forbiddenLayout.setVisibility(View.GONE);
                if (userId.equals("" + UserManager.getInstance().getUserId())) {
                    tv.setText("\u53d1\u5e03\u4f60\u7684\u7b2c\u4e00\u6761\u52a8\u6001\uff0c\u8ba9\u5927\u5bb6\u5feb\u901f\u8ba4\u8bc6\u4f60\u5427\uff5e");
                } else {
                    tv.setText("");
                }
            } else {
                // 不是好友
                forbiddenLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                sendBtn.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntimacyTipsDialog dialog = new IntimacyTipsDialog(activityRef, userId, 1, new IntimacyTipsDialog.SendSuccessCallback() {
                            @Override
                            public void sendSuccess() {
                                CommonUtils.showToast("");
                            }
                        });
                        dialog.show();
                    }
                }));
            }
        }
    }

    /**
     * Packs the target user id and flags under toUid, isFriend, isFeed and isSpace, the keys
     * handleArguments reads back.
     */
    public static UserSweetCircleFragment newInstance(String userId, int isFriend, int isFeed, boolean isSpace) {
        Bundle bundle = new Bundle();
        bundle.putString("toUid", userId);
        bundle.putInt("isFriend", isFriend);
        bundle.putInt("isFeed", isFeed);
        bundle.putBoolean("isSpace", isSpace);
        UserSweetCircleFragment fragment = new UserSweetCircleFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
        // Missing values give an empty id and 0 for both flags, which leads initContent to the
        // empty placeholder.
        userId = bundle.getString("toUid", "");
        if (userId == null) {
            userId = "";
        }
        isFriend = bundle.getInt("isFriend", 0);
        isFeed = bundle.getInt("isFeed", 0);
        boolean isSpace = bundle.getBoolean("isSpace");
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_userinfo_sweet_circle_page, container, false);
    }

    @Override
    protected void initContentView(View rootView, Bundle savedInstanceState) {
        // The weak activity reference must exist before bindViews, because initContent builds the
        // layout manager, the adapter and the first request from it.
        activityRef = new WeakReference<>(getActivity());
        this.rootView = rootView;
        bindViews(this.rootView);
    }

    private void bindViews(View rootView) {
        refreshLayout = rootView.findViewById(R.id.smart_refresh_layout);
        recyclerView = rootView.findViewById(R.id.activity_userinfo_sweet_circle_recyclerview);
        initContent(rootView);
    }

    @Override
    public View getScrollableView() {
        return refreshLayout;
    }

    /**
     * Page 1 replaces the list and later pages append. No-more-data is signalled when data is
     * null, islast is 1 or the page is empty. Example: on page 2 with 10 items and 5 returned,
     * oldSize 10 and newItems 5 give notifyItemRangeInserted(10, 5).
     */
    private void onListLoaded(SweetCircleListResponse.SweetCircleListData data) {
        if (page == 1) {
            dynamicList.clear();
        }
        int oldSize = dynamicList.size();
        int newItems = 0;
        if (data != null && data.getList() != null && data.getList().size() > 0) {
            List<SweetCircleDynamic> tempList = data.getList();
            newItems += tempList.size();
            dynamicList.addAll(tempList);
        }
        if (data == null || data.getIslast() == 1 || (data.getList() == null || data.getList().size() == 0)) {
            refreshLayout.finishLoadMoreWithNoMoreData();
            refreshItems(oldSize, newItems);
        } else {
            refreshItems(oldSize, newItems);
        }
    }

    /**
     * Page 1 needs a full refresh because the list was cleared before adding; later pages announce
     * only the appended range.
     */
    private void refreshItems(int startPos, int itemCount) {
        if (page == 1) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyItemRangeInserted(startPos, itemCount);
        }
    }

    @Override
    public void onImageClick(List<SweetCircleImg> imgList, int pos, boolean isVideo) {
        // Null or empty image lists are ignored. A video opens the first entry's url in the
        // player, unless the tap is a fast double tap. Images are mapped to LocalMedia from
        // getUrl2 with their width and height, and previewed starting at pos.
        if (imgList == null || imgList.size() == 0) {
            return;
        }
        if (isVideo) {
            if (!DoubleUtils.isFastDoubleClick()) {
                JumpHelper.openVideoPlay(activityRef.get(), imgList.get(0).getUrl());
            }
            return;
        }
        List<LocalMedia> data = new ArrayList<>();
        for (SweetCircleImg item : imgList) {
            LocalMedia localMedia = new LocalMedia();
            localMedia.setPath(item.getUrl2());
            localMedia.setWidth(item.getWidth());
            localMedia.setHeight(item.getHeight());
            data.add(localMedia);
        }

        PictureSelector.create(activityRef.get())
                .themeStyle(R.style.picture_default_style)
                .openExternalPreview(pos, data);
    }
}
