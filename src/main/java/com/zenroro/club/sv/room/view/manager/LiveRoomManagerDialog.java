/*
 * Shows a full-height room management dialog with two swipeable pages: the room's admin list and a
 * list of chat users, each row with an avatar and a remove button. The constructor builds the
 * window, both pages and the tab headers. No data loads until setRoomId stores the room id and
 * starts an auto refresh on both pages. That refresh reaches loadManagers (one request) and
 * loadChatList (paged by chatPage). A remove button opens a confirmation dialog and checks the
 * network. It then posts to the admin-remove or unban-chat endpoint and, once the server returns
 * result 1, drops the row from the shared managers or chatUsers list that backs the adapter.
 * updateEmptyState switches each page's empty-data and network-error placeholder.
 */
package com.zenroro.club.sv.room.view.manager;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.axiaodiao.huacha.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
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
import com.zenroro.club.sv.my.adapter.LiveManageAdapter;
import com.zenroro.club.sv.widget.dialog.MysteryUserDialog;
import com.zenroro.club.sv.live.adapter.ViewPagerAdapter;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 房间管理弹窗
 */

public class LiveRoomManagerDialog extends Dialog implements View.OnClickListener {
    /**
     * Kept for resource lookups and for building the adapters, the confirmation dialog and the
     * mystery-user dialog.
     */
    private Context context;
    private Window window;
    private LayoutInflater inflater;
    private LinearLayout managerListLayout, chatListLayout;
    private TextView managerListText, managerListLine, managerListNum, chatListText, chatListLine;
    /**
     * Starts at -1 so the first selectTab(0) from setupTabs is not skipped by the same-tab guard
     * and page 0's styling is applied.
     */
    private int currentTab = -1;
    private SmartRefreshLayout managerListRefresh, chatListRefresh;
    private RecyclerView managerListView, chatListView;
    /**
     * Both adapters share one class and differ only in the second constructor flag (true for
     * admins, false for chat users).
     */
    private LiveManageAdapter managerListAdapter, chatListAdapter;
    /**
     * Replaced by a new instance each time a confirmation is shown, so the button callbacks
     * dismiss the most recent one.
     */
    private DefaultDialog confirmDialog;
    //无数据
    private LinearLayout chatNoContentLayout;
    private ImageView chatNoContentImg;
    private TextView chatNoContentText;
    private LinearLayout managerNoContentLayout;
    private ImageView managerNoContentImg;
    private TextView managerNoContentText;
    /**
     * These lists are handed to the adapters at construction and only changed in place (clear,
     * addAll, remove). So a click position indexes the same rows the adapter displays.
     */
    private List<LiveManageBean> managers = new ArrayList<>();
    private List<LiveManageBean> chatUsers = new ArrayList<>();
    private String roomId;
    /**
     * One-based page of the chat list. Refresh resets it to 1, load-more increments it before the
     * request, and a failed load-more decrements it again.
     */
    private int chatPage = 1;
    private LinearLayout bottomLayout;
    private ViewPager viewPager;

    public LiveRoomManagerDialog(Context context, boolean live) {
        super(context, R.style.DialogStyleUP);
        this.context = context;
        initWindow(context);
    }

    /**
     * The content view must be set before initViews, because findViewById reads the dialog's
     * content. Width is the screen width and height fills the parent.
     */
    private void initWindow(Context context) {
        window = getWindow();
        window.setContentView(R.layout.dialog_live_room_manager_layout);
        LayoutParams params = window.getAttributes();
        params.width = (int) ScreenMetrics.screenWidth;
        params.height = LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        // Needed because the two pages are inflated from their own layouts, not from the dialog
        // layout.
        inflater = LayoutInflater.from(context);
        initViews();
        setupTabs();
    }

    private void initViews() {
        // 最下面点击返回           manager_bottom_layout
        bottomLayout = (LinearLayout) findViewById(R.id.manager_bottom_layout);
        // Clicks go through the wrapper to this dialog's onClick, which dispatches by view id.
        bottomLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        // 标签              live_room_manager_list_layout  live_room_manager_chat_list_layout
        managerListLayout = (LinearLayout) findViewById(R.id.live_room_manager_list_layout);
        managerListText = (TextView) findViewById(R.id.live_room_manager_list);
        managerListNum = (TextView) findViewById(R.id.live_room_manager_list_num);
        managerListLine = (TextView) findViewById(R.id.live_room_manager_list_line);
        chatListLayout = (LinearLayout) findViewById(R.id.live_room_manager_chat_list_layout);
        chatListText = (TextView) findViewById(R.id.live_room_manager_chat_list);
        chatListLine = (TextView) findViewById(R.id.live_room_manager_chat_list_line);
        // 管理员列表              live_room_manager_list    live_room_manage_listview
        managerListRefresh = (SmartRefreshLayout) inflater.inflate(R.layout.live_room_manager_list, null);
        // Admins come in a single request, so only a refresh listener is set here and no load-more
        // listener.
        managerListRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadManagers();
            }
        });
        managerListView = (RecyclerView) managerListRefresh.findViewById(R.id.live_room_manage_listview);
        managerListView.setLayoutManager(new SmoothLinearLayoutManager(context));
        managerListAdapter = new LiveManageAdapter(true,true,managers,context);
        managerListView.setAdapter(managerListAdapter);
        managerListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                if (view.getId() == R.id.live_manage_list_item_photo) {
                    // The position indexes managers directly, the same list the adapter shows.
                    showUserInfo(managers.get(position));
                } else if (view.getId() == R.id.live_manage_list_item_remove) {
                    // true sends the click to the admin branch of confirmRemove.
                    confirmRemove(true, position);
                }
            }
        });
        managerNoContentLayout = (LinearLayout) managerListRefresh.findViewById(R.id.no_content);
        managerNoContentImg = (ImageView) managerListRefresh.findViewById(R.id.no_content_img);
        managerNoContentText = (TextView) managerListRefresh.findViewById(R.id.no_content_text);
        // 聊天用户列表
        chatListRefresh = (SmartRefreshLayout) inflater.inflate(R.layout.live_room_chat_list, null);
        chatListRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to 1 first makes addChats clear old rows and makes the callbacks
                // finish a refresh rather than a load-more.
                chatPage = 1;
                loadChatList();
            }
        });
        chatListRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Incremented before the request so loadChatList sends the next page. onFailure
                // undoes it so a retry asks for the same page again.
                chatPage++;
                loadChatList();
            }
        });
        chatListView = (RecyclerView) chatListRefresh.findViewById(R.id.live_room_chat_listview);
        chatListView.setLayoutManager(new SmoothLinearLayoutManager(context));
        chatListAdapter = new LiveManageAdapter(true,false,chatUsers,context);
        chatListView.setAdapter(chatListAdapter);
        chatListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                if (view.getId() == R.id.live_manage_list_item_photo) {
                    showUserInfo(chatUsers.get(position));
                } else if (view.getId() == R.id.live_manage_list_item_remove) {
                    // false sends the click to the chat-user branch, which ends in unbanChat.
                    confirmRemove(false,position);
                }
            }
        });
        chatNoContentLayout = (LinearLayout) chatListRefresh.findViewById(R.id.no_content);
        chatNoContentImg = (ImageView) chatListRefresh.findViewById(R.id.no_content_img);
        chatNoContentText = (TextView) chatListRefresh.findViewById(R.id.no_content_text);
        // viewPager                                   live_room_manager_viewpager
        ArrayList<View> tabContentList = new ArrayList<>();
        tabContentList.add(managerListRefresh);
        tabContentList.add(chatListRefresh);
        viewPager = (ViewPager) findViewById(R.id.live_room_manager_viewpager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(tabContentList);
        viewPager.setAdapter(adapter);
        // Swiping fires onPageSelected, so the tab headers follow the visible page.
        viewPager.setOnPageChangeListener(new TabPageListener());
        viewPager.setCurrentItem(0);
    }

    private void setupTabs() {
        managerListLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        chatListLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        // The count header shows 0 and 0 until the first successful admin load.
        setManagerCount(0, 0);
        // With currentTab still -1 this applies the page-0 styling to both headers.
        selectTab(0);
    }

    /**
     * 加载房间管理员
     */
    private void loadManagers() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        // String concatenation turns a null roomId into the text "null", so setRoomId has to run
        // before any load.
        params.put("roomid", roomId + "");
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/admin/get"), new RequestParams(params), new ApiResponseHandler(LiveManageResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                managerListView.setVisibility(View.GONE);
                // Status 2 shows the network-error image and text on the admin page.
                updateEmptyState(0,2);
                managerListRefresh.finishRefresh(false);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // The admin list is never paged, so every success ends the refresh with no more
                // data, even when the result is not 1.
                managerListRefresh.finishRefreshWithNoMoreData();
                // A result other than 1 leaves the rows, the placeholder and the count as they
                // were.
                if (response.getResult() == 1) {
                    LiveManageResponse res = (LiveManageResponse) response;
                    if (res.getData() != null && res.getData().getList() != null && res.getData().getList().size() > 0) {
                        managerListView.setVisibility(View.VISIBLE);
                        updateEmptyState(0,0);
                        // used and max from the response fill the count header. For example, used
                        // 2 and max 5 are the two format arguments of live_manage_list_set.
                        showManagers(res.getData().getList(), res.getData().getUsed(), res.getData().getMax());
                    } else {
                        managerListView.setVisibility(View.GONE);
                        updateEmptyState(0,1);
                    }
                }
            }
        });
    }


    /**
     * The two ints become the format arguments of live_manage_list_set, in order. Callers pass
     * used and max, or 0 and 0 at start.
     */
    private void setManagerCount(int listSize, int totalNumber) {
        String str = String.format(context.getResources().getString(R.string.live_manage_list_set), listSize, totalNumber);
        managerListNum.setText(str);
    }

    /**
     * getText().toString() drops any earlier spans, so the fresh string gets one span over its
     * whole length. The NORMAL span is what un-bolds a header that was bold before.
     */
    private void setTabBold(TextView textView, boolean isBold) {
        String str = textView.getText().toString();
        SpannableString spannableString = new SpannableString(str);
        if (isBold) {
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            spannableString.setSpan(boldSpan, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            StyleSpan boldSpan = new StyleSpan(Typeface.NORMAL);
            spannableString.setSpan(boldSpan, 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannableString);
    }

    /**
     * This is the only call that starts loading. The auto refresh on each page runs its refresh
     * listener from initViews, so the chat list always restarts at page 1.
     */
    public void setRoomId(String roomId) {
        this.roomId = roomId;
        SmartRefreshHelper.autoRefresh(managerListRefresh);
        SmartRefreshHelper.autoRefresh(chatListRefresh);
    }

    // 返回是否可能还有下一页
    private boolean addChats(List<LiveManageBean> chats) {
        boolean hasMore = false;
        if (chatPage == 1) {
            chatUsers.clear();
            // Notifying right after the clear keeps the adapter in step even when the new first
            // page is empty.
            chatListAdapter.notifyDataSetChanged();
        }
        if (chats != null && chats.size() > 0) {
            chatUsers.addAll(chats);
            chatListAdapter.notifyDataSetChanged();
            if (chatPage == 1) {
                // Only the first page hides the placeholder and shows the list; later pages just
                // append rows.
                updateEmptyState(1,0);
                chatListView.setVisibility(View.VISIBLE);
            }
            if (chats.size() >= 10) {
                hasMore = true;
            }
        }
        return hasMore;
    }

    /**
     * Only page selection matters here; scroll callbacks are left empty.
     */
    private class TabPageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(int i) {
            selectTab(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }

    //选择tab
    private void selectTab(int index) {
        // Skips restyling when the tab is already selected. For example, tapping header 0 while on
        // page 0 changes nothing.
        if (index == currentTab) {
            return;
        }
        currentTab = index;
        // The selected header turns black and bold with its underline visible. The other turns
        // gray_99 and normal with its underline INVISIBLE, which keeps its space. The admin count
        // text follows the admin tab.
        if (index == 0) {
            managerListText.setTextColor(context.getResources().getColor(R.color.black));
            managerListLine.setVisibility(View.VISIBLE);
            setTabBold(managerListText, true);
            setTabBold(managerListNum, true);
            managerListNum.setTextColor(context.getResources().getColor(R.color.black));
            chatListText.setTextColor(context.getResources().getColor(R.color.gray_99));
            chatListLine.setVisibility(View.INVISIBLE);
            setTabBold(chatListText, false);
        } else {
            managerListText.setTextColor(context.getResources().getColor(R.color.gray_99));
            managerListLine.setVisibility(View.INVISIBLE);
            setTabBold(managerListText, false);
            setTabBold(managerListNum, false);
            managerListNum.setTextColor(context.getResources().getColor(R.color.gray_99));
            chatListText.setTextColor(context.getResources().getColor(R.color.black));
            chatListLine.setVisibility(View.VISIBLE);
            setTabBold(chatListText, true);
        }
    }

    //更新无数据状态  type:0-管理员列表  1-聊天用户列表
    private void updateEmptyState( int type,int status) {
        if(type == 0) {
            if (status == 0) {
                managerNoContentLayout.setVisibility(View.GONE);
            } else if (status == 1) {
                managerNoContentLayout.setVisibility(View.VISIBLE);
                managerNoContentImg.setImageResource(R.drawable.no_content_hall);
                managerNoContentText.setText("暂无数据");
            } else if (status == 2) {
                managerNoContentLayout.setVisibility(View.VISIBLE);
                managerNoContentImg.setImageResource(R.drawable.no_content_net);
                managerNoContentText.setText("你的网络不好，请稍候重试");
            }
        }else if(type == 1){
            if (status == 0) {
                chatNoContentLayout.setVisibility(View.GONE);
            } else if (status == 1) {
                chatNoContentLayout.setVisibility(View.VISIBLE);
                chatNoContentImg.setImageResource(R.drawable.no_content_hall);
                chatNoContentText.setText("暂无数据");
            } else if (status == 2) {
                chatNoContentLayout.setVisibility(View.VISIBLE);
                chatNoContentImg.setImageResource(R.drawable.no_content_net);
                chatNoContentText.setText("你的网络不好，请稍候重试");
            }
        }

    }

    //显示列表
    private void showManagers(List<LiveManageBean> managerList, int used, int max) {
        // Cleared and refilled in place so the adapter keeps showing the same list object.
        managers.clear();
        managers.addAll(managerList);
        managerListAdapter.notifyDataSetChanged();
        setManagerCount(used,max);
    }

    /**
     * A row with mystery 1 opens MysteryUserDialog instead of a profile. Any other row opens an H5
     * page with the uid as text and the appface value.
     */
    private void showUserInfo(LiveManageBean user) {
        if (user.getMystery() == 1) {
            new MysteryUserDialog(context).show();
        } else {
            JumpHelper.openH5Url(context, user.getUid() + "", user.getAppface());
        }
    }

    /**
     * 加载聊天的用户
     */
    private void loadChatList() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        // chatPage was already set by the refresh or load-more listener before this call.
        params.put("page", chatPage + "");
        params.put("roomid", roomId + "");
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/chat/getList"), new RequestParams(params), new ApiResponseHandler(LiveChatResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                // A failed first page shows the network-error placeholder and fails the refresh;
                // rows already in chatUsers stay in the list.
                if (chatPage == 1) {
                    updateEmptyState(1,2);
                    chatListRefresh.finishRefresh(false);
                } else {
                    // Rolls back the increment from onLoadMore so the same page is asked for next
                    // time.
                    chatPage--;
                    chatListRefresh.finishLoadMore(false);
                }
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                int result = response.getResult();
                // Stays false when the result is not 1 or data is null, so the layout is then told
                // there is no more data.
                boolean hasMore = false;
                if (result == 1) {
                    LiveChatResponse res = (LiveChatResponse) response;
                    if (res.getData() != null) {
                        hasMore = addChats(res.getData().getList());
                    }
                } else {
                    // Any result other than 1 shows the server's message as a toast.
                    CommonUtils.showToast(response.getMsg());
                }
                if (chatPage == 1) {
                    if (hasMore) {
                        chatListRefresh.finishRefresh();
                    } else {
                        chatListRefresh.finishRefreshWithNoMoreData();
                    }
                    // The placeholder depends on the total rows after merging. For example, an
                    // empty first page leaves chatUsers at 0 and shows status 1.
                    updateEmptyState(1,chatUsers.size() > 0 ? 0 : 1);
                } else {
                    // A full page finishes load-more normally; a shorter one marks no more data so
                    // the footer stops asking.
                    if (hasMore) {
                        chatListRefresh.finishLoadMore();
                    } else {
                        chatListRefresh.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    /**
     * 删除管理员
     */
    private void removeManager(final int uid) {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        // The admin-remove endpoint takes target_uid, while unbanChat sends the same kind of id as
        // tuid.
        params.put("target_uid", uid + "");
        params.put("roomid", roomId + "");
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/admin/remove"), new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                CommonUtils.showToast(context.getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response != null && response.getResult() == 1) {
                    CommonUtils.showToast("操作成功");
                    // The row is removed locally only after the server confirms with result 1.
                    removeManagerItem(uid);
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    //删除管理员
    private void removeManagerItem(int userId){
        // Removes the first row whose uid matches. The break right after remove stops the for-each
        // from advancing over a changed list, which would throw ConcurrentModificationException.
        for(LiveManageBean user : managers){
            if(user.getUid() == userId){
                managers.remove(user);
                managerListAdapter.notifyDataSetChanged();
                break;
            }
        }
        // Once the last admin is gone, the list is hidden and the empty-data placeholder (status
        // 1) appears.
        if(managers.size()<=0){
            managerListView.setVisibility(View.GONE);
            updateEmptyState(0,1);
        }
    }

    //移除禁言
    private void unbanChat(final int uid,int mystery){
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("tuid", uid + "");
        params.put("roomid", roomId + "");
        // The row's mystery flag is sent along with the target uid.
        params.put("mystery",mystery+"");
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/chat/unbanChat"), new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                CommonUtils.showToast(context.getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response != null && response.getResult() == 1) {
                    CommonUtils.showToast("操作成功");
                    // The chat row leaves the list only when the server returns result 1.
                    removeChatItem(uid);
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    //删除聊天用户
    private void removeChatItem(int userId){
        // The same break-after-remove rule as removeManagerItem keeps the for-each valid.
        for(LiveManageBean user : chatUsers){
            if(user.getUid() == userId){
                chatUsers.remove(user);
                chatListAdapter.notifyDataSetChanged();
                break;
            }
        }
        // Removing the last chat user hides the list and shows the empty-data placeholder.
        if(chatUsers.size()<=0){
            chatListView.setVisibility(View.GONE);
            updateEmptyState(1,1);
        }

    }

    //type:1-操作管理员  2-操作聊天列表
    private void showConfirm(final int type,String str,final LiveManageBean bean) {
        confirmDialog = new DefaultDialog(context);
        // The user has to pick a button; tapping outside does not close the confirmation.
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setMessage(str);
        confirmDialog.setPositiveButton(context.getResources().getString(R.string.btn_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the dialog closes whether or not a request is sent.
                confirmDialog.dismiss();
                int networkType = NetworkUtils.getNetworkType(context);
                // A network type of -1 counts as no connection: a toast is shown and no request is
                // made.
                if (networkType != -1) {
                    if(type == 1){
                        removeManager(bean.getUid());
                    }else {
                        unbanChat(bean.getUid(), bean.getMystery());
                    }
                } else {
                    CommonUtils.showToast("网络不稳定");
                }
            }
        });
        confirmDialog.setNegativeButton(context.getResources().getString(R.string.btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * The position becomes a bean here, so the confirmation acts on that user even if the list
     * changes while it is open.
     */
    private void confirmRemove(boolean isManager,final int position) {
        if(isManager){
            // Admin rows use type 1 and the revoke-admin message.
            showConfirm(1,"确定撤销该管理员?", managers.get(position));
        }else {
            showConfirm(2,"确定移除?",chatUsers.get(position));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.live_room_manager_list_layout) {
            viewPager.setCurrentItem(0);
        } else if (id == R.id.live_room_manager_chat_list_layout) {
            viewPager.setCurrentItem(1);
        }else if(id == R.id.manager_bottom_layout){
            // The bottom layout closes the dialog.
            dismiss();
        }
    }
}
