/*
 * Lists the recent one-to-one chat partners who are neither official accounts nor friends, each
 * shown as a profile card with a preview of their last message. onCreate builds the views, then
 * loadRecentContacts reads the chat SDK's recent contacts, filters and sorts them, and calls
 * loadGreetList to fetch the matching cards page by page. A ripple animation stays up until both
 * the first page has answered and a 3 second timer has fired, and only then is the list or the
 * empty page shown. Voice previews share one MediaPlayer, whose playing row and chronometer are
 * kept in the activity's fields.
 */
package com.zenroro.club.sv.msg.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.RippleBackground;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.bean.GreetBean;
import com.zenroro.club.sv.bean.http.GirlStrangeTipsResponse;
import com.zenroro.club.sv.bean.http.GreetGirlListResponse;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.GreetCache;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.wordfilter.FilterCodec;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.chat.attachment.GiftAttachment;
import com.zenroro.club.sv.chat.attachment.SweetCircleGiftAttachment;
import com.zenroro.club.sv.chat.attachment.SweetCircleShareAttachment;
import com.zenroro.club.sv.dialog.ClearMessageDialog;
import com.zenroro.club.sv.chat.session.SessionHelper;
import com.zenroro.club.sv.live.stream.MissionHelper;
import com.zenroro.club.sv.my.activity.ConversationActivity;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.luck.picture.lib.tools.DoubleUtils;
import com.netease.nim.uikit.bean.SystemMessageConfig;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nim.uikit.popuwindow.RecentConstactsItemLongClickPopuWindow;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 我的消息陌生人
 */
public class IMStrangerListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built on the first tap of the top-right menu and reused for every later tap.
     */
    private ClearMessageDialog moreMenuDialog;
    /**
     * Built once, but its item listener is replaced on every long press so that it acts on the row
     * that was pressed.
     */
    private RecentConstactsItemLongClickPopuWindow longClickPopup;
    /**
     * Set only when the anti-harassment prompt is actually shown, so a non-null value stops it
     * being shown again in this activity instance.
     */
    private DefaultDialog confirmDialog;
    /**
     * Null whenever nothing is loaded; initMediaPlayer creates it and stopPlayback releases it and
     * sets it back to null.
     */
    private MediaPlayer mediaPlayer;

    // 招呼列表和最近联系人
    private GreetListAdapter adapter;
    /**
     * Backing list handed to the adapter; each page from the server is appended to it, and row
     * positions index into it.
     */
    private List<GreetBean> greetList = new ArrayList<>();
    /**
     * Keyed by contact id. After sortByTime it holds a LinkedHashMap in newest-first order, and
     * that order is what joinRecentUids sends to the server.
     */
    private HashMap<String, RecentContact> recentContacts = new HashMap<>();

    // UI组件
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private View emptyButton;
    private View emptyView;

    // 页码数
    private int page = 1;
    /**
     * Set when the first page request ends, whether it succeeds or fails.
     */
    private boolean initialLoadDone = false;
    /**
     * Set when the 3 second ripple timer fires; the list or empty page appears only once this and
     * initialLoadDone are both true.
     */
    private boolean rippleTimedOut = false;

    // 播放语音相关
    private int playingPosition = -1;
    private Chronometer voiceTimer;
    private long playedDuration;
    private long voiceStartTime;

    // 水波动画
    private Handler handler;
    private ViewGroup rippleLayout;
    private RippleBackground rippleView;
    /**
     * Posted with a 3000 ms delay by updateViewState(0) and also run directly by loadGreetList, so
     * whichever of the timer and the first page finishes last switches the screen. The visibility
     * check means a second run does nothing.
     */
    private Runnable rippleTimeoutTask = new Runnable() {
        @Override
        public void run() {
            rippleTimedOut = true;
            if (initialLoadDone && rippleLayout.getVisibility() == View.VISIBLE) {
                rippleView.stopRippleAnimation();
                // The ripple must be hidden before updateViewState, because states 1 and 2 do
                // nothing while it is visible.
                rippleLayout.setVisibility(View.GONE);
                updateViewState(greetList.size() > 0 ? 1 : 2);
            }
        }
    };

    /**
     * Asks once per stored preference flag to turn on anti-harassment settings. It is skipped for
     * gender 2 and for fewer than 10 stranger contacts, and it runs each time updateViewState(1)
     * shows the list.
     */
    private void showAntiHarassTip() {
        //根据gender判断
        if (UserManager.getInstance().getGender() == 2) {
            return;
        }
        if (recentContacts != null && recentContacts.size() >= 10) {
            boolean hasShow = (boolean) UserManager.getInstance().getPrefs().get("boy_anti_infest", false);
            if (!hasShow && confirmDialog == null) {
                Map<String, String> commonParams = CommonUtils.getAuthParams();
                RequestParams params = new RequestParams(commonParams);
                final String url = DomainConfig.getApiUrl("/pushsetting/strange_tips");
                // The flag is written only after the dialog is shown, so any skipped response lets
                // the request be made again the next time the list appears.
                HttpApiClient.postRequest(url, params, new ApiResponseHandler(GirlStrangeTipsResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse baseResponse) {
                        if (baseResponse.getResult() == 1) {
                            GirlStrangeTipsResponse r = (GirlStrangeTipsResponse) baseResponse;
                            if (r.getData() != null) {
                                // A cost level below 3 returns without setting the flag, so the
                                // server is asked again next time.
                                if (r.getData().getCostlevel() < 3) {
                                    return;
                                }
                                // The response arrives asynchronously, so this checks again in
                                // case another response has already shown the prompt.
                                if (confirmDialog != null) {
                                    return;
                                }
                                //显示
                                confirmDialog = new DefaultDialog(IMStrangerListActivity.this);
                                confirmDialog.setTitle("防骚扰设置");
                                confirmDialog.setMessage("陌生女生骚扰到你？\n可开启防骚扰设置。");
                                confirmDialog.setNegativeButton("不了", view -> confirmDialog.dismiss());
                                confirmDialog.setPositiveButton("去设置", view -> {
                                    Intent intent = new Intent(IMStrangerListActivity.this, ConversationActivity.class);
                                    startActivity(intent);
                                    confirmDialog.dismiss();
                                });
                                confirmDialog.show();
                                UserManager.getInstance().getPrefs().put("boy_anti_infest", true);
                            }
                        }
                    }
                });
            }
        }
    }

    // 从服务器上加载感兴趣请求
    private void loadGreetList() {
        // Page 1 also sends the comma-joined ids of every recent stranger; later pages send only
        // the auth params and the page number.
        Map<String, String> commonParams = CommonUtils.getAuthParams();
        if (page == 1) {
            commonParams.put("uids", joinRecentUids());
        }
        commonParams.put("page", page + "");
        RequestParams params = new RequestParams(commonParams);
        final String url = DomainConfig.getApiUrl("/social/match/replygirls");
        HttpApiClient.postRequest(url, params, new ApiResponseHandler(GreetGirlListResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse baseResponse) {
                // Ends the load-more indicator even on page 1, where the refresh layout did not
                // start a load.
                refreshLayout.finishLoadMore();
                GreetGirlListResponse r = (GreetGirlListResponse) baseResponse;
                if (baseResponse.getResult() == 1 && r.getData() != null && r.getData().size() > 0) {
                    greetList.addAll(r.getData());
                    adapter.notifyDataSetChanged();
                    // Paging stops once there are as many cards as contacts, e.g. 25 contacts with
                    // 20 cards from page 1 and 5 from page 2.
                    if (greetList.size() >= recentContacts.size()) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                } else {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }

                // Only the first page drives the ripple hand-off; later pages just append to the
                // list.
                if (page == 1) {
                    initialLoadDone = true;
                    if (rippleTimedOut) {
                        rippleTimeoutTask.run();
                    } else {
                        updateViewState(greetList.size() > 0 ? 1 : 2);
                    }
                }
            }
            @Override
            public void onFailure(Throwable error) {
                // If the first page fails, the empty page is shown. A failure on a later page ends
                // the load-more and steps the page number back.
                if (page == 1) {
                    initialLoadDone = true;
                    if (rippleTimedOut) {
                        rippleTimeoutTask.run();
                    } else {
                        updateViewState(2);
                    }
                } else {
                    // E.g. if page 3 fails, page drops back to 2, and the next pull-up raises it
                    // to 3 again and retries it.
                    page--;
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    /**
     * Builds "a,b," and then drops the trailing comma to give "a,b". The map must not be empty,
     * since with no keys the delete would start at index -1; loadRecentContacts calls
     * loadGreetList only when at least one contact was found.
     */
    private String joinRecentUids() {
        StringBuilder sb = new StringBuilder();
        Set<String> keys = recentContacts.keySet();
        for (String key : keys) {
            sb.append(key);
            sb.append(",");
        }
        sb = sb.delete(sb.length()-1,sb.length());
        return sb.toString();
    }

    /**
     * 初始化播放器资源及准备工作
     */
    private void initMediaPlayer() {
        // Creates the player once and attaches its listeners; stopPlayback nulls the player, so
        // every new clip gets a fresh instance.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    if (voiceTimer != null) {
                        // Resets the chronometer base to the moment playback actually starts, so
                        // it counts up from zero instead of showing the clip length.
                        voiceTimer.setBase(SystemClock.elapsedRealtime());
                        voiceTimer.start();
                    }
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Finishing a clip releases the player and returns the row's chronometer to
                    // showing the clip length.
                    stopPlayback();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    CommonUtils.showToast("播放失败");
                    stopPlayback();
                    return false;
                }
            });
        }
    }

    // 加载最近联系人消息
    private void loadRecentContacts() {
        // The SDK answers asynchronously; any code other than 200, or a null list, leaves the
        // screen as it is.
        NIMClient.getService(MsgService.class).queryRecentContacts()
                .setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                    @Override
                    public void onResult(int code, List<RecentContact> recents, Throwable exception) {
                        if (code != 200 || recents == null) {
                            return;
                        }

                        for (RecentContact recent : recents) {
                            String uid = recent.getContactId();
                            // Official accounts and friends are left out, so the map holds only
                            // strangers.
                            if (!SystemMessageConfig.isOfficialId(uid) && !UserManager.getInstance().isFriend(uid)) {
                                // 对最近列表进行清零
                                if (recent.getUnreadCount() > 0) {
                                    // Opening this screen clears the unread count of every
                                    // stranger it reads in, up to the point where the loop breaks.
                                    NIMClient.getService(MsgService.class).clearUnreadCount(recent.getContactId(), SessionTypeEnum.P2P);
                                }
                                recentContacts.put(uid, recent);
                                // The check comes after the put, so the map stops growing at 201
                                // entries.
                                if (recentContacts.size() > 200) {
                                    break;
                                }
                            }
                        }

                        if (recentContacts.size() > 0) {
                            // The sorted copy replaces the field, so every later use of the map
                            // sees newest-first order.
                            recentContacts = sortByTime(recentContacts);
                            // The ripple and its 3 second timer start before the card request goes
                            // out.
                            updateViewState(0);
                            loadGreetList();
                        } else {
                            updateViewState(2);
                        }
                    }
                });
    }

    // 停止播放
    private void stopPlayback() {
        // Releases and drops the player, then sets the chronometer base back by the clip length so
        // it shows that length again, e.g. 5000 ms shows 00:05. playingPosition is reset only when
        // a chronometer was attached.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }

        mediaPlayer = null;
        if (voiceTimer != null) {
            voiceTimer.stop();
            voiceTimer.setBase(SystemClock.elapsedRealtime() - playedDuration);
            voiceTimer = null;
            playingPosition = -1;
        }
    }

    /**
     * Pull-to-refresh is turned off, so the list only grows through load-more.
     */
    private void initViews() {

        // 顶部导航栏
        View topBarBack = findViewById(R.id.top_back);
        ImageView topBarMore = (ImageView) findViewById(R.id.top_right_menu);
        topBarBack.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        topBarMore.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        emptyView = findViewById(R.id.card_list_empty);
        emptyButton = findViewById(R.id.card_list_empty_btn);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_refresh_layout);
        refreshLayout.setEnableRefresh(false);

        // 上拉加载下一页
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
                // Raises the page before the request; loadGreetList lowers it again if the request
                // fails.
                page++;
                loadGreetList();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.card_list);
        adapter = new GreetListAdapter(R.layout.greet_list_item, greetList);
        adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // The position given at press time is captured by the popup listener built in
                // showLongClickMenu.
                showLongClickMenu(position);
                return false;
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        emptyButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        // The no-argument Handler is bound to the current (main) thread's looper, so the ripple
        // timeout runs on the UI thread.
        handler = new Handler();
        rippleLayout = (ViewGroup) findViewById(R.id.card_ripple_layout);
        // Starting hidden lets updateViewState(2) take effect at once when no strangers are found.
        rippleLayout.setVisibility(View.GONE);
        rippleView = (RippleBackground) findViewById(R.id.card_ripple_view);
    }

    @Override
    public void onClick(View view) {
        // The empty-page button fetches the mission list through a weak reference to this
        // activity.
        switch (view.getId()) {
            case R.id.card_list_empty_btn:
                MissionHelper.fetchMissionList(new WeakReference<>(this));
                break;
            case R.id.top_back:
                finish();
                break;
            case R.id.top_right_menu:
                if (moreMenuDialog == null) {
                    // The dialog's listener dismisses the menu first; only the clear-list button
                    // leads on to a confirmation.
                    moreMenuDialog = new ClearMessageDialog(this, 2);
                    moreMenuDialog.setClickListeners(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            moreMenuDialog.dismiss();
                            int id = v.getId();
                            if (id == R.id.dialog_clear_list_btn) {
                                // 清空消息
                                final DefaultDialog dialog = new DefaultDialog(IMStrangerListActivity.this);
                                dialog.setMessage("确定清空聊天列表吗？清空后，你与陌生人的聊天记录将不可恢复");
                                dialog.setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        // Deletes the session of every stranger in the map, not
                                        // only those that got a card, and then shows the empty
                                        // page.
                                        for (RecentContact recent : recentContacts.values()) {
                                            SessionHelper.deleteRecent(recent);
                                        }
                                        updateViewState(2);
                                    }
                                });
                                dialog.setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }
                        }
                    });
                }
                // Any exception from showing the dialog is logged and does not reach the caller.
                try {
                    moreMenuDialog.show();
                } catch (Exception e) {
                    LogUtil.getInstance().error(e);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_stranger_list);
        // initViews must run first, because the contact callback uses the refresh layout, adapter
        // and handler that it sets up.
        initViews();
        loadRecentContacts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removes a pending ripple timeout so it cannot run after the activity is destroyed.
            handler.removeCallbacks(rippleTimeoutTask);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any voice clip stops and its player is released whenever the activity leaves the screen.
        stopPlayback();
    }

    // 更新视图状态：0 水波动画，1 显示列表，2 显示空页面
    private void updateViewState(int viewState) {
        if (viewState == 0) {
            rippleLayout.setVisibility(View.VISIBLE);
            rippleView.startRippleAnimation();
            handler.postDelayed(rippleTimeoutTask, 3000);
            refreshLayout.setVisibility(View.GONE);
        } else if (viewState == 1) {
            if (rippleLayout.getVisibility() == View.GONE) {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
                showAntiHarassTip();
            }
        } else if (viewState == 2) {
            if (rippleLayout.getVisibility() == View.GONE) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    // 显示长按菜单
    private void showLongClickMenu(final int position) {
        if (longClickPopup == null) {
            longClickPopup = new RecentConstactsItemLongClickPopuWindow(IMStrangerListActivity.this, RecentConstactsItemLongClickPopuWindow.FROM_SESSION_CHAT_LIST, -1);
        }
        longClickPopup.setOnPopuItemclickListener(new RecentConstactsItemLongClickPopuWindow.OnPopuItemclickListener() {
            @Override
            public void click(int type) {
                if (type == RecentConstactsItemLongClickPopuWindow.CLEAR_CURRENT_ITEM) {
                    // The card's uid finds its contact in the map; the map entry itself stays in
                    // place.
                    SessionHelper.deleteRecent(recentContacts.get(greetList.get(position).getUid()));
                    greetList.remove(position);
                    adapter.notifyItemRemoved(position);
                    adapter.notifyItemRangeChanged(position, greetList.size());
                    if (greetList.size() == 0) {
                        // Once the last card is gone, the empty page is shown.
                        updateViewState(2);
                    }
                    longClickPopup.dismiss();
                    // Playback stops only if the removed row was the one playing, so a clip on
                    // another row keeps going.
                    if (mediaPlayer != null && mediaPlayer.isPlaying() && position == playingPosition) {
                        stopPlayback();
                    }
                }
            }
        });
        longClickPopup.showAtLocation((View) findViewById(R.id.smart_refresh_layout), Gravity.CENTER, 0, 0);
    }

    // 播放音频
    private void playAudio(String url) {
        try {
            initMediaPlayer();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            CommonUtils.showToast("播放错误：" + e.getMessage());
            LogUtil.getInstance().error(e);
        }
    }

    // 按时间降序排列
    private HashMap<String, RecentContact> sortByTime(HashMap<String, RecentContact> map) {
        List<Map.Entry<String, RecentContact>> list = new ArrayList<Map.Entry<String, RecentContact>>(map.entrySet());
        Collections.sort(list, (a, b) -> {
            long r = a.getValue().getTime() - b.getValue().getTime();
            return r == 0 ? 0 : (r > 0 ? -1 : 1);
        });
        Map<String, RecentContact> newMap = new LinkedHashMap<String, RecentContact>();
        for (Map.Entry<String, RecentContact> e : list) {
            newMap.put(e.getKey(), e.getValue());
        }
        return (HashMap<String, RecentContact>) newMap;
    }

    // 对标记感兴趣请求
    private void sendGreet(final GreetBean greetInfo) {
        Map<String, String> commonParams = CommonUtils.getAuthParams();
        commonParams.put("tuid", greetInfo.getUid());
        RequestParams params = new RequestParams(commonParams);
        final String url = DomainConfig.getApiUrl("/social/im/greetChat");
        HttpApiClient.postRequest(url, params, new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse baseResponse) {
                if (baseResponse.getResult() == 1) {
                    GreetCache.markGreeted(greetInfo.getUid());
                    greetInfo.setGreeted(true);
                    adapter.notifyItemChanged(adapter.getParentPosition(greetInfo));
                    CommonUtils.showToast("已对Ta标记感兴趣");
                } else {
                    CommonUtils.showToast(baseResponse.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }
        });
    }

    /**
     * Binds each GreetBean to a card and looks up that person's last message in recentContacts by
     * uid.
     */
    private class GreetListAdapter extends BaseQuickAdapter<GreetBean, ViewHolder> {

        public GreetListAdapter(int layoutResId, List<GreetBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(ViewHolder holder, final GreetBean bean) {
            ImageLoader.loadImage(holder.avatar, bean.getAppface());
            holder.nickname.setText(bean.getNickname());
            // 标签
            String tag = bean.getAge() + "岁";
            String location = CommonUtils.formatDistance(bean.getDistance(), bean.getLocation());
            if (!location.equals("未知距离")) {
                tag += " · " + location;
            }
            if (!TextUtils.isEmpty(bean.getSkill())) {
                tag += " · " + bean.getSkill();
            }
            holder.intro.setText(tag);
            if (bean.getOnline_flg() == 1) {
                holder.onlineIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.onlineIndicator.setVisibility(View.GONE);
            }
            // INVISIBLE keeps the badge's space in the layout, while the online dot uses GONE and
            // takes none.
            if (bean.getIsVerfy() == 1) {
                holder.authBadge.setVisibility(View.VISIBLE);
            } else {
                holder.authBadge.setVisibility(View.INVISIBLE);
            }
            // Avatar and nickname share one listener that opens the profile page for this uid.
            View.OnClickListener openProfileListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpHelper.openH5Url(IMStrangerListActivity.this, bean.getUid(), bean.getAppface());
                }
            };

            holder.avatar.setOnClickListener(DotOnclickListener.getDotOnclickListener(openProfileListener));
            holder.nickname.setOnClickListener(DotOnclickListener.getDotOnclickListener(openProfileListener));

            holder.replyButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SessionHelper.startChatting(IMStrangerListActivity.this,
                            bean.getUid(), null, bean.getNickname());
                }
            }));
            // There are three cases. If the bean is already marked, only a toast is shown. If
            // GreetCache has the uid, the bean is marked and the row refreshed. Otherwise the
            // request is sent.
            holder.greetButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.isGreeted()) {
                        CommonUtils.showToast("你已经感兴趣过了，请勿重复操作。");
                    } else if (GreetCache.hasGreeted(bean.getUid())) {
                        bean.setGreeted(true);
                        adapter.notifyItemChanged(adapter.getParentPosition(bean));
                        CommonUtils.showToast("你已经感兴趣过了，请勿重复操作。");
                    } else {
                        sendGreet(bean);
                    }
                }
            }));

            // 最近消息
            holder.contentText.setVisibility(View.GONE);
            holder.contentImage.setVisibility(View.GONE);
            holder.giftIcon.setVisibility(View.GONE);
            holder.giftCount.setVisibility(View.GONE);
            holder.voiceLayout.setVisibility(View.GONE);

            RecentContact recent = recentContacts.get(bean.getUid());
            if (recent != null) {
                // While any clip plays, a recycled holder's chronometer is stopped so it does not
                // keep counting for another row; the playing row restarts its own further down.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    holder.voiceDurationTimer.stop();
                }
                holder.time.setText(TimeUtil.getTimeShowString(recent.getTime(), false));
                if (recent.getMsgType() == MsgTypeEnum.text) {
                    // Text is decoded, and filtered as well unless the sender is a friend.
                    String content = FilterCodec.decode(recent.getContent());
                    if (!UserManager.getInstance().isFriend(recent.getFromAccount())) {
                        content = FilterCodec.filterText(content, recent.getFromAccount());
                    }
                    holder.contentTitle.setText("Ta向你打招呼：");
                    holder.contentText.setText(content);
                    holder.contentText.setVisibility(View.VISIBLE);
                } else if (recent.getMsgType() == MsgTypeEnum.audio) {
                    holder.contentTitle.setText("Ta向你打招呼：");
                    holder.voiceLayout.setVisibility(View.VISIBLE);
                    final AudioAttachment audio = (AudioAttachment) recent.getAttachment();
                    if (mediaPlayer != null && mediaPlayer.isPlaying() && holder.getLayoutPosition() == playingPosition) {
                        // The expression reduces to voiceStartTime, so a rebound row keeps
                        // counting from the tap. E.g. a tap at 10000 ms and a rebind at 13000 ms
                        // give base 10000, which shows 00:03.
                        holder.voiceDurationTimer.setBase(SystemClock.elapsedRealtime() -
                                (SystemClock.elapsedRealtime() - voiceStartTime));
                        holder.voiceDurationTimer.start();
                    } else {
                        // While idle, the chronometer shows the clip length by setting its base
                        // that many milliseconds back.
                        holder.voiceDurationTimer.setBase(SystemClock.elapsedRealtime() - audio.getDuration());
                        holder.voiceLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!DoubleUtils.isFastDoubleClick()) {

                                    // This must be read before stopPlayback, which resets
                                    // playingPosition to -1. Tapping the playing row only stops
                                    // it; tapping another row stops the current clip and starts
                                    // the new one.
                                    boolean diff = holder.getLayoutPosition() != playingPosition;
                                    if (mediaPlayer != null) {
                                        stopPlayback();
                                    }
                                    if (diff) {
                                        voiceTimer = holder.voiceDurationTimer;
                                        // Kept so stopPlayback can put the chronometer back to
                                        // showing this clip's full length.
                                        playedDuration = audio.getDuration();
                                        playingPosition = holder.getLayoutPosition();
                                        // Recorded at the tap; onPrepared later sets the
                                        // chronometer's own base to the real start.
                                        voiceStartTime = SystemClock.elapsedRealtime();
                                        playAudio(audio.getUrl());
                                    }
                                }
                            }
                        }));
                    }
                    LogUtil.getInstance().log(audio.getUrl());
                } else if (recent.getMsgType() == MsgTypeEnum.custom) {
                    MsgAttachment attachment = recent.getAttachment();
                    if (attachment instanceof SweetCircleShareAttachment) {
                        SweetCircleShareAttachment shareAttachment = (SweetCircleShareAttachment) attachment;
                        SweetCircleDynamic dynamic = shareAttachment.getFeed();
                        // The comment text is decoded with the sender's id, and emoji are turned
                        // into images when it is set on the text view.
                        String content = FilterCodec.decode(shareAttachment.getBqmmContent().getContentArray(), recent.getFromAccount());
                        holder.contentTitle.setText("Ta评论了你的动态：");
                        MoonUtil.identifyFaceExpression(NimSessionHelper.getAppContext(), holder.contentText, content, 0);
                        holder.contentText.setVisibility(View.VISIBLE);
                        holder.contentImage.setVisibility(View.VISIBLE);
                        String imagePath = null;
                        // The cover is the first image of a "pic" feed that has images, otherwise
                        // the video poster; if there is neither, null goes to the loader.
                        if (dynamic.getType().equals("pic") && dynamic.getImgs() != null && dynamic.getImgs().size() > 0) {
                            imagePath = dynamic.getImgs().get(0).getUrl();
                        } else {
                            if (dynamic.getVideo() != null) {
                                imagePath = dynamic.getVideo().getPost();
                            }
                        }
                        ImageLoader.loadImage(holder.contentImage, imagePath);
                    } else if (attachment instanceof GiftAttachment) {
                        GiftAttachment attach = (GiftAttachment) attachment;
                        holder.contentTitle.setText("Ta送了你礼物：");
                        holder.contentImage.setVisibility(View.VISIBLE);
                        holder.giftIcon.setVisibility(View.VISIBLE);
                        holder.voiceLayout.setVisibility(View.GONE);
                        // Only a gift tied to a feed shows the feed cover; a plain gift hides the
                        // content image again.
                        if (attachment instanceof SweetCircleGiftAttachment) {
                            SweetCircleGiftAttachment giftAttachment = (SweetCircleGiftAttachment) attach;
                            SweetCircleDynamic dynamic = giftAttachment.getFeed();
                            String imagePath = null;
                            if (dynamic.getType().equals("pic") && dynamic.getImgs() != null && dynamic.getImgs().size() > 0) {
                                imagePath = dynamic.getImgs().get(0).getUrl();
                            } else {
                                if (dynamic.getVideo() != null) {
                                    imagePath = dynamic.getVideo().getPost();
                                }
                            }
                            ImageLoader.loadImage(holder.contentImage, imagePath);
                            holder.contentImage.setVisibility(View.VISIBLE);
                        } else {
                            holder.contentImage.setVisibility(View.GONE);
                        }

                        String path = null;
                        // The attachment's own picture is used only when both picture and name are
                        // present; otherwise the icon URL is built from the gift id, which
                        // parseInt needs to be a decimal integer string.
                        if (TextUtils.isEmpty(attach.getPic()) || TextUtils.isEmpty(attach.getGiftName())) {
                            if (attach.getGiftId() != null) {
                                path = DomainConfig.getGiftUrl(Integer.parseInt(attach.getGiftId()));
                            }
                        } else {
                            path = attach.getPic();
                        }
                        ImageLoader.loadImage(holder.giftIcon, path, R.drawable.default_im_gift_icon);
                        holder.giftCount.setVisibility(View.VISIBLE);
                        // E.g. a gift number of 3 shows "×3".
                        holder.giftCount.setText("×" + attach.getGiftNum());
                    }
                }
            }
        }
    }

    /**
     * Looks up the card's child views once per holder, so binding only sets their content.
     */
    public static class ViewHolder extends BaseViewHolder {

        SimpleDraweeView avatar;
        TextView nickname;
        TextView intro;
        TextView time;
        View onlineIndicator;
        View authBadge;
        TextView greetButton;
        TextView replyButton;

        TextView contentTitle;
        TextView contentText;
        SimpleDraweeView contentImage;
        ImageView giftIcon;
        TextView giftCount;

        // 语音相关
        ViewGroup voiceLayout;
        /**
         * Shows the clip length while idle and the time since playback started while playing.
         */
        Chronometer voiceDurationTimer;

        public ViewHolder(View itemView) {
            super(itemView);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.greet_card_item_appface);
            nickname = (TextView) itemView.findViewById(R.id.greet_card_item_nickname);
            intro = (TextView) itemView.findViewById(R.id.greet_card_item_intro);
            time = (TextView) itemView.findViewById(R.id.greet_card_item_time);
            onlineIndicator = itemView.findViewById(R.id.greet_card_item_online);
            authBadge = itemView.findViewById(R.id.greet_card_item_auth);
            ImageView noLikeView = (ImageView) itemView.findViewById(R.id.card_no_like);
            greetButton = (TextView) itemView.findViewById(R.id.greet_card_item_hi);
            replyButton = (TextView) itemView.findViewById(R.id.greet_card_item_reply);

            contentTitle = (TextView) itemView.findViewById(R.id.greet_card_item_content_title);
            contentText = (TextView) itemView.findViewById(R.id.greet_card_item_content_text);
            contentImage = (SimpleDraweeView) itemView.findViewById(R.id.greet_card_item_content_img);
            giftIcon = (ImageView) itemView.findViewById(R.id.greet_card_item_content_gift);
            giftCount = (TextView) itemView.findViewById(R.id.greet_card_item_content_gift_num);

            voiceLayout = (ViewGroup) itemView.findViewById(R.id.greet_card_item_content_voice);
            voiceDurationTimer = (Chronometer) itemView.findViewById(R.id.greet_card_item_content_voice_time);
        }
    }

}
