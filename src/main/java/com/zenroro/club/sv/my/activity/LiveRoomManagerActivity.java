/*
 * Builds a two-page screen where the logged-in user manages their own live room. One page shows
 * the room's admins with a used/max count, and the other shows a paged chat list whose entries are
 * removed through the chat unban request. A ViewPager holds both pages as inflated
 * SmartRefreshLayouts. Tab clicks and swipes both end in selectTab, and each page's refresh or
 * load-more listener calls loadManageList or loadChatList, which feed setListData, appendChatItems
 * and showEmptyState. Row buttons open a profile or a confirm dialog, and a confirmed removal is
 * sent to the server and then dropped from the local list. The shared page counter must be reset
 * to 1 before a chat refresh.
 */
package com.zenroro.club.sv.my.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.axiaodiao.huacha.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.base.ui.view.scrollview.SmoothLinearLayoutManager;
import com.zenroro.club.sv.base.ui.view.smartrefresh.SmartRefreshHelper;
import com.zenroro.club.sv.bean.LiveManageBean;
import com.zenroro.club.sv.bean.http.LiveChatResponse;
import com.zenroro.club.sv.bean.http.LiveManageResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.NetworkUtils;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.live.adapter.ViewPagerAdapter;
import com.zenroro.club.sv.my.adapter.LiveManageAdapter;
import com.zenroro.club.sv.widget.dialog.MysteryUserDialog;
import com.zenroro.club.sv.util.CommonUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles only the back button and the two tab headers in onClick; the list rows report clicks
 * through their adapters' child-click listeners instead.
 */
public class LiveRoomManagerActivity extends BaseActivity implements View.OnClickListener {
    // Page indexes and empty-state kinds used by showEmptyState
    private static final int LIVE_MANAGE_LIST_TAB = 0;
    private static final int LIVE_MANAGE_CHAT_TAB = 1;
    private static final int LIVE_MANAGE_HAVE_DATA = 0;
    private static final int LIVE_MANAGE_NO_DATA = 1;
    private static final int LIVE_MANAGE_NO_NET = 2;

    private RelativeLayout backButton;
    private TextView titleText;
    private LayoutInflater inflater;

    private LinearLayout listTabLayout;
    private TextView listTabText;
    private TextView listCountText;
    private TextView listTabLine;
    private SmartRefreshLayout listRefreshLayout;
    private RecyclerView listRecyclerView;
    private LiveManageAdapter listAdapter;
    private List<LiveManageBean> listItems = new ArrayList<>();
    private LinearLayout listEmptyLayout;
    private ImageView listEmptyImage;
    private TextView listEmptyText;

    private LinearLayout chatTabLayout;
    private TextView chatTabText;
    private TextView chatTabLine;
    private SmartRefreshLayout chatRefreshLayout;
    private RecyclerView chatRecyclerView;
    private LiveManageAdapter chatAdapter;
    private List<LiveManageBean> chatItems = new ArrayList<>();
    private LinearLayout chatEmptyLayout;
    private ImageView chatListLayoutEmptyImage;
    private TextView chatEmptyText;

    private ViewPager viewPager;

    /**
     * Starts at -1 so that the first selectTab(LIVE_MANAGE_LIST_TAB) call is not swallowed by the
     * equality check and the headers get styled once.
     */
    private int currentTab = -1;
    /**
     * Holds the 1-based chat page shared by the refresh and load-more listeners, the request and
     * its response handlers. The admin list does not use it.
     */
    private int page = 1;
    /**
     * Keeps the latest confirm dialog in a field so the button lambdas can dismiss it.
     */
    private DefaultDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_room_manager_layout);
        inflater = LayoutInflater.from(this);
        initView();
        initListeners();
    }

    private void initView() {
        titleText = (TextView) findViewById(R.id.top_title);
        backButton = (RelativeLayout) findViewById(R.id.top_back);
        titleText.setText(getString(R.string.live_manage_title));
        backButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        listTabLayout = (LinearLayout) findViewById(R.id.live_room_manager_list_layout);
        listTabText = (TextView) findViewById(R.id.live_room_manager_list);
        listCountText = (TextView) findViewById(R.id.live_room_manager_list_num);
        listTabLine = (TextView) findViewById(R.id.live_room_manager_list_line);

        chatTabLayout = (LinearLayout) findViewById(R.id.live_room_manager_chat_list_layout);
        chatTabText = (TextView) findViewById(R.id.live_room_manager_chat_list);
        chatTabLine = (TextView) findViewById(R.id.live_room_manager_chat_list_line);

        // Both pages are inflated without a parent and handed to ViewPagerAdapter as plain views,
        // so their children must be looked up on the inflated layout, not with the activity's
        // findViewById.
        listRefreshLayout = (SmartRefreshLayout) inflater.inflate(R.layout.live_room_manager_list,null);
        listRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadManageList();
            }
        });
        listRecyclerView = (RecyclerView) listRefreshLayout.findViewById(R.id.live_room_manage_listview);
        listRecyclerView.setLayoutManager(new SmoothLinearLayoutManager(this));
        // The adapter shares the listItems instance, so every change below is made on that list
        // and followed by notifyDataSetChanged.
        listAdapter = new LiveManageAdapter(true, true, listItems, this);
        listRecyclerView.setAdapter(listAdapter);
        // Dispatches by child view id: the photo opens the profile, and the remove button asks for
        // confirmation with isListTab true so the admin-removal request is used.
        listAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.live_manage_list_item_photo) {
                    openUserProfile(listItems.get(position));
                } else if (view.getId() == R.id.live_manage_list_item_remove) {
                    confirmRemove(true, position);
                }
            }
        });
        listEmptyLayout = (LinearLayout) listRefreshLayout.findViewById(R.id.no_content);
        listEmptyImage = (ImageView) listRefreshLayout.findViewById(R.id.no_content_img);
        listEmptyText = (TextView) listRefreshLayout.findViewById(R.id.no_content_text);

        chatRefreshLayout = (SmartRefreshLayout) inflater.inflate(R.layout.live_room_chat_list,null);
        chatRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to 1 makes the request ask for the first page and makes
                // appendChatItems clear the old rows instead of appending to them.
                page = 1;
                loadChatList();
            }
        });
        chatRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Incremented before the request. The failure handler decrements it again, so if
                // page 3 fails the counter returns to 2 and the next load-more asks for 3 again.
                page++;
                loadChatList();
            }
        });
        chatRecyclerView = (RecyclerView) chatRefreshLayout.findViewById(R.id.live_room_chat_listview);
        chatRecyclerView.setLayoutManager(new SmoothLinearLayoutManager(this));
        chatAdapter = new LiveManageAdapter(true, false, chatItems, this);
        chatRecyclerView.setAdapter(chatAdapter);
        // Same dispatch as the admin list, but removal goes through the chat path with isListTab
        // false.
        chatAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.live_manage_list_item_photo) {
                    openUserProfile(chatItems.get(position));
                } else if (view.getId() == R.id.live_manage_list_item_remove) {
                    confirmRemove(false, position);
                }
            }
        });
        chatEmptyLayout = (LinearLayout) chatRefreshLayout.findViewById(R.id.no_content);
        chatListLayoutEmptyImage = (ImageView) chatRefreshLayout.findViewById(R.id.no_content_img);
        chatEmptyText = (TextView) chatRefreshLayout.findViewById(R.id.no_content_text);

        // Page order here fixes the tab constants: index 0 is the admin list and index 1 is the
        // chat list.
        ArrayList<View> views = new ArrayList<>();
        views.add(listRefreshLayout);
        views.add(chatRefreshLayout);
        viewPager = (ViewPager) findViewById(R.id.live_room_manager_viewpager);
        viewPager.setAdapter(new ViewPagerAdapter(views));
        viewPager.addOnPageChangeListener(new PageChangeListener());
        viewPager.setCurrentItem(LIVE_MANAGE_LIST_TAB);
    }

    /**
     * Forwards only page selection, so a swipe restyles the headers the same way a tab click does.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private void initListeners() {
        listTabLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        chatTabLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        // The count reads 0 of 0 until the admin list response supplies used and max.
        setCountText(0, 0);
        // Styles the headers directly at startup instead of waiting for a page-change callback.
        selectTab(LIVE_MANAGE_LIST_TAB);
        SmartRefreshHelper.setup(listRefreshLayout);
        SmartRefreshHelper.setup(chatRefreshLayout);
    }

    @Override
    public void onClick(View v) {
        // Tab clicks only move the pager; the header restyle then happens through
        // PageChangeListener.onPageSelected.
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.live_room_manager_list_layout:
                viewPager.setCurrentItem(LIVE_MANAGE_LIST_TAB);
                break;
            case R.id.live_room_manager_chat_list_layout:
                viewPager.setCurrentItem(LIVE_MANAGE_CHAT_TAB);
                break;
        }
    }

    /**
     * The early return skips restyling when the same tab is selected again. Only the admin tab has
     * a count text, so it is styled together with the admin title.
     */
    private void selectTab(int tab) {
        if (tab == currentTab) {
            return;
        }
        currentTab = tab;
        if (tab == LIVE_MANAGE_LIST_TAB) {
            listTabText.setTextColor(getResources().getColor(R.color.black));
            listTabLine.setVisibility(View.VISIBLE);
            setTabBold(listTabText, true);
            setTabBold(listCountText, true);
            listCountText.setTextColor(getResources().getColor(R.color.black));
            chatTabText.setTextColor(getResources().getColor(R.color.gray_99));
            chatTabLine.setVisibility(View.INVISIBLE);
            setTabBold(chatTabText, false);
        } else {
            listTabText.setTextColor(getResources().getColor(R.color.gray_99));
            listTabLine.setVisibility(View.INVISIBLE);
            setTabBold(listTabText, false);
            setTabBold(listCountText, false);
            listCountText.setTextColor(getResources().getColor(R.color.gray_99));
            chatTabText.setTextColor(getResources().getColor(R.color.black));
            chatTabLine.setVisibility(View.VISIBLE);
            setTabBold(chatTabText, true);
        }
    }

    private void setCountText(int current, int max) {
        // The resource format receives used then max, so a response with used 2 and max 5 fills
        // the string with 2 and 5.
        String txt = String.format(getResources().getString(R.string.live_manage_list_set), current, max);
        listCountText.setText(txt);
    }

    /**
     * Replaces the whole admin list in one step because this list has no paging. The count is
     * updated even when the list comes back empty or null.
     */
    private void setListData(List<LiveManageBean> items, int current, int max) {
        listItems.clear();
        if (items != null && items.size() > 0) {
            showEmptyState(LIVE_MANAGE_LIST_TAB, LIVE_MANAGE_HAVE_DATA);
            listItems.addAll(items);
            listRecyclerView.setVisibility(View.VISIBLE);
        } else {
            showEmptyState(LIVE_MANAGE_LIST_TAB, LIVE_MANAGE_NO_DATA);
        }
        listAdapter.notifyDataSetChanged();
        setCountText(current, max);
    }

    // Returns true when a full page arrived, so more pages may follow
    private boolean appendChatItems(List<LiveManageBean> items) {
        // A first-page response replaces the rows, and later pages append to them.
        if (page == 1) {
            chatItems.clear();
            chatAdapter.notifyDataSetChanged();
        }
        boolean hasMore = false;
        if (items != null && items.size() > 0) {
            chatItems.addAll(items);
            chatRecyclerView.setVisibility(View.VISIBLE);
            chatAdapter.notifyDataSetChanged();
            if (page == 1) {
                // Only a first page hides the empty state; later pages leave it as it is.
                showEmptyState(LIVE_MANAGE_CHAT_TAB, LIVE_MANAGE_HAVE_DATA);
            }
            // Ten or more items counts as a full page and keeps load-more on. A page of 7 returns
            // false, and the handler then ends with no more data.
            if (items.size() >= 10) {
                hasMore = true;
            }
        }
        return hasMore;
    }

    private void loadManageList() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        // Every request sends the current user's uid as roomid, so the screen always works on the
        // user's own room.
        params.put("roomid", "" + UserManager.getInstance().getUid());
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/admin/get"), new RequestParams(params), new ApiResponseHandler(LiveManageResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                showEmptyState(LIVE_MANAGE_LIST_TAB, LIVE_MANAGE_NO_NET);
                listRefreshLayout.finishRefresh(false);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // The admin list comes as a single page, so the refresh always ends with no more
                // data. A non-1 result changes nothing else on the page.
                listRefreshLayout.finishRefreshWithNoMoreData();
                if (response.getResult() == 1) {
                    LiveManageResponse resp = (LiveManageResponse) response;
                    if (resp.getData() != null) {
                        setListData(resp.getData().getList(), resp.getData().getUsed(), resp.getData().getMax());
                    } else {
                        showEmptyState(LIVE_MANAGE_LIST_TAB, LIVE_MANAGE_NO_DATA);
                    }
                }
            }
        });
    }

    private void loadChatList() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("page", "" + page);
        params.put("roomid", "" + UserManager.getInstance().getUid());
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/chat/getList"), new RequestParams(params), new ApiResponseHandler(LiveChatResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                // A first-page failure shows the network empty state. A later-page failure undoes
                // the page increment so the same page is retried.
                if (page == 1) {
                    showEmptyState(LIVE_MANAGE_CHAT_TAB, LIVE_MANAGE_NO_NET);
                    chatRefreshLayout.finishRefresh(false);
                } else {
                    page--;
                    chatRefreshLayout.finishLoadMore(false);
                }
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                boolean hasMore = false;
                if (response.getResult() == 1) {
                    LiveChatResponse resp = (LiveChatResponse) response;
                    if (resp.getData() != null) {
                        hasMore = appendChatItems(resp.getData().getList());
                    }
                } else {
                    // On a non-1 result the server message is shown, and hasMore stays false, so
                    // loading ends with no more data.
                    CommonUtils.showToast(response.getMsg());
                }
                // Picks the matching finish call. A first-page response ends a refresh, and any
                // later page ends a load-more.
                if (page == 1) {
                    if (hasMore) {
                        chatRefreshLayout.finishRefresh();
                    } else {
                        chatRefreshLayout.finishRefreshWithNoMoreData();
                    }
                    // Re-evaluates the empty state from whatever chatItems now holds, including
                    // after a non-1 result where the list was not touched.
                    showEmptyState(LIVE_MANAGE_CHAT_TAB, chatItems.size() > 0 ? LIVE_MANAGE_HAVE_DATA : LIVE_MANAGE_NO_DATA);
                } else {
                    if (hasMore) {
                        chatRefreshLayout.finishLoadMore();
                    } else {
                        chatRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the current text as a SpannableString with one span over its full length. A NORMAL
     * span is used to undo bold, because the text is rebuilt with a new span each time.
     */
    private void setTabBold(TextView tv, boolean bold) {
        String target = tv.getText().toString();
        SpannableString ss = new SpannableString(target);
        if (bold) {
            ss.setSpan(new StyleSpan(Typeface.BOLD), 0, target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            ss.setSpan(new StyleSpan(Typeface.NORMAL), 0, target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(ss);
    }

    /**
     * Removes target_uid as an admin of the current user's room. The row is dropped locally only
     * after a result of 1.
     */
    private void removeAdmin(int uid) {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("target_uid", "" + uid);
        params.put("roomid", "" + UserManager.getInstance().getUid());
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/admin/remove"), new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response == null || response.getResult() != 1) {
                    CommonUtils.showToast(response.getMsg());
                } else {
                    CommonUtils.showToast("操作成功");
                    removeListUser(uid);
                }
            }
        });
    }

    private void removeListUser(int uid) {
        // Removes the first row with a matching uid. The break is required, because continuing a
        // for-each after remove would throw ConcurrentModificationException.
        for (LiveManageBean item : listItems) {
            if (item.getUid() == uid) {
                listItems.remove(item);
                listAdapter.notifyDataSetChanged();
                break;
            }
        }
        // When the last admin goes, the RecyclerView is hidden and the no-data state is shown.
        if (listItems.size() <= 0) {
            listRecyclerView.setVisibility(View.GONE);
            showEmptyState(LIVE_MANAGE_LIST_TAB, LIVE_MANAGE_NO_DATA);
        }
    }

    /**
     * type picks the page and state picks the content. HAVE_DATA only hides the empty layout, so
     * callers handle the RecyclerView's own visibility. Unknown values do nothing.
     */
    private void showEmptyState(int type, int state) {
        if (type == LIVE_MANAGE_LIST_TAB) {
            if (state == LIVE_MANAGE_NO_DATA) {
                listEmptyLayout.setVisibility(View.VISIBLE);
                listEmptyImage.setImageResource(R.drawable.no_content_hall);
                listEmptyText.setText("暂无数据");
            } else if (state == LIVE_MANAGE_NO_NET) {
                listEmptyLayout.setVisibility(View.VISIBLE);
                listEmptyImage.setImageResource(R.drawable.no_content_net);
                listEmptyText.setText("你的网络不好，请稍候重试");
            } else if (state == LIVE_MANAGE_HAVE_DATA) {
                listEmptyLayout.setVisibility(View.GONE);
            }
        } else if (type == LIVE_MANAGE_CHAT_TAB) {
            if (state == LIVE_MANAGE_NO_DATA) {
                chatEmptyLayout.setVisibility(View.VISIBLE);
                chatListLayoutEmptyImage.setImageResource(R.drawable.no_content_hall);
                chatEmptyText.setText("暂无数据");
            } else if (state == LIVE_MANAGE_NO_NET) {
                chatEmptyLayout.setVisibility(View.VISIBLE);
                chatListLayoutEmptyImage.setImageResource(R.drawable.no_content_net);
                chatEmptyText.setText("你的网络不好，请稍候重试");
            } else if (state == LIVE_MANAGE_HAVE_DATA) {
                chatEmptyLayout.setVisibility(View.GONE);
            }
        }
    }

    private void openUserProfile(LiveManageBean bean) {
        // Rows with mystery equal to 1 show MysteryUserDialog instead of opening the user's
        // profile.
        if (bean.getMystery() == 1) {
            MysteryUserDialog dialog = new MysteryUserDialog(this);
            dialog.show();
        } else {
            JumpHelper.openUserInfoHuacha(this, "" + bean.getUid(), bean.getAppface(), null);
        }
    }

    /**
     * position indexes the list behind the clicked adapter. Type 1 means admin removal and type 2
     * means chat removal, as read by showConfirmDialog.
     */
    private void confirmRemove(boolean isListTab, int position) {
        if (isListTab) {
            showConfirmDialog(1, "确定撤销该管理员?", listItems.get(position));
        } else {
            showConfirmDialog(2, "确定移除?", chatItems.get(position));
        }
    }

    /**
     * The item is captured when the dialog opens, so the uid sent is the one that was tapped even
     * if the list changes before confirming.
     */
    private void showConfirmDialog(final int type, String msg, final LiveManageBean item) {
        dialog = new DefaultDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(msg);
        dialog.setPositiveButton(getResources().getString(R.string.btn_ok), v -> {
            dialog.dismiss();
            // A network type of -1 stops the request with a toast. The dialog is dismissed in
            // either case.
            if (NetworkUtils.getNetworkType(this) == -1) {
                CommonUtils.showToast("网络不稳定");
            } else {
                if (type == 1) {
                    removeAdmin(item.getUid());
                } else {
                    unbanUser(item.getUid(), item.getMystery());
                }
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.btn_cancel), v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Sends the target uid, the current user's room and the row's mystery flag. Success removes
     * the row from the chat list.
     */
    private void unbanUser(final int targetId, final int mystery) {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("tuid", "" + targetId);
        params.put("roomid", UserManager.getInstance().getUid() + "");
        params.put("mystery", mystery + "");
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/chat/unbanChat"), new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response == null || response.getResult() != 1) {
                    CommonUtils.showToast(response.getMsg());
                } else {
                    CommonUtils.showToast("操作成功");
                    removeChatUser(targetId);
                }
            }
        });
    }

    /**
     * Mirrors removeListUser for the chat list: it removes the first match, stops iterating, and
     * shows the no-data state when the list becomes empty.
     */
    private void removeChatUser(int uid) {
        for (LiveManageBean item : chatItems) {
            if (item.getUid() == uid) {
                chatItems.remove(item);
                chatAdapter.notifyDataSetChanged();
                break;
            }
        }
        if (chatItems.size() <= 0) {
            chatRecyclerView.setVisibility(View.GONE);
            showEmptyState(LIVE_MANAGE_CHAT_TAB, LIVE_MANAGE_NO_DATA);
        }
    }
}
