/*
 * Runs a live-room viewer screen where vertical swipes move between rooms while one player view is
 * reused. A three-page pager puts a cache layout on each side of the RoomPlayerLayout at index 1.
 * When a side page settles, the transformer requests the next or previous room, and the pager
 * snaps back to index 1 once scrolling goes idle. Room identity, stream and floating-window state
 * live in the RoomManager singleton, which switchRoom resets and refills before the chat room is
 * rejoined. Entry comes from an intent carrying HallMasterData, either fresh or as a hand-off from
 * the floating mini player, which keeps the existing chat session and box countdown instead of
 * rejoining.
 */
package com.zenroro.club.sv.room.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.bean.HallMasterData;
import com.zenroro.club.sv.bean.RoomHonor;
import com.zenroro.club.sv.bean.http.RoomBoxGetResponse;
import com.zenroro.club.sv.bean.http.chatroom.ChatRoomUserInfoResponse;
import com.zenroro.club.sv.chatroom.ChatRoomHelper;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.live.RoomMainFragment;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.liveroom.manager.RoomMsgType;
import com.zenroro.club.sv.room.ksyfloat.KSYFloatingPlayer;
import com.zenroro.club.sv.room.ksyfloat.KSYFloatingWindowView;
import com.zenroro.club.sv.room.view.RoomEndDialog;
import com.zenroro.club.sv.room.view.RoomKickedDialog;
import com.zenroro.club.sv.room.view.lianmai.LianMaiApplyDialog;
import com.zenroro.club.sv.room.view.lianmai.LianMaiApplyState;
import com.zenroro.club.sv.room.view.main.RoomPlayerCacheLayout;
import com.zenroro.club.sv.room.view.main.RoomPlayerLayout;
import com.zenroro.club.sv.room.view.main.RoomVerticalViewPager;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.zenroro.club.sv.util.stats.EventLogger;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.HashMap;

public class RoomPlayerActivity extends RoomBaseActivity {

    /**
     * Created on the first kick and reused afterwards; only its text changes per call.
     */
    private RoomKickedDialog kickedDialog;
    protected RoomVerticalViewPager playerViewPager;
    /**
     * Fixed order: indexes 0 and 2 are RoomPlayerCacheLayout placeholders and index 1 is the
     * RoomPlayerLayout returned by syncRoomUserInfo. The transformer's page ids equal these
     * indexes.
     */
    protected ArrayList<View> pageViews = new ArrayList<>();
    /**
     * Last page the transformer acted on. The value -1 means none yet, which makes the first
     * settle add the main fragment instead of switching rooms.
     */
    protected int previousPage = -1;
    /**
     * Updated by onPageSelected; starts at 1 to match setCurrentItem(1, false) in initViews.
     */
    protected int currentPage = 1;
    private RoomEndDialog roomDialog;
    /**
     * Set to 1 when the hall data marks the entry as coming from radio, which makes getRoomType
     * return 2.
     */
    private int isFromRadio;
    /**
     * Source tag from the launching intent; onRoomEnter passes it once to requestUserInfo and then
     * clears it.
     */
    private String fromSource;
    /**
     * Cached by getWindowManager on first use.
     */
    private WindowManager windowManager;
    /**
     * True when this screen takes over a room already playing in the floating window; handleIntent
     * and enterRoom then skip chat-room setup.
     */
    private boolean fromWindow;

    /**
     * First-run hint overlay, shown once according to the live_chat_tips preference.
     */
    private View speedChatGuideView;


    /**
     * Asks the main fragment, if attached, to refresh its top bar with true; setRoomBackground
     * does the same with false. Called when swiping to another room.
     */
    private void buildMsgId() {
        RoomMainFragment fragment = (RoomMainFragment) getSupportFragmentManager().findFragmentByTag("roomMainFragment");
        if (null != fragment) {
            fragment.refreshTopBar(true);
        }
    }

    /**
     * Tears down the player view, then removes the main fragment. commitAllowingStateLoss is used
     * because this runs from onDestroy, when state may already be saved and a plain commit would
     * throw.
     */
    private void removeRoomMainFragment() {
        syncRoomUserInfo().destroyPlayerView();
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag("roomMainFragment");
        if (null != fragment) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Shows the room-ended dialog, then pauses playback and leaves the chat room.
     */
    private void refusePk() {
        // A dialog that is already showing is kept; otherwise a new one is built for the current
        // room.
        if (roomDialog == null || !roomDialog.isShowing()) {
            if (!TextUtils.isEmpty(RoomManager.getInstance().getRoomId())) {
                // Built only when a room id exists, and rebuilt on each call unless it is already
                // showing, so it carries the current room's details.
                roomDialog = new RoomEndDialog(this, Integer.valueOf(RoomManager.getInstance().getRoomId()),
                    RoomManager.getInstance().getMasterIcon(), RoomManager.getInstance().getMasterName());
                roomDialog.setCancelable(false);
                roomDialog.setCanceledOnTouchOutside(false);
                roomDialog.setRoomController(this);
            }
        }

        // Failures from show are logged, so the pause and leave below still run.
        try {
            roomDialog.show();
        } catch (Exception e) {
            LogUtil.getInstance().logException(e);
        }
        syncRoomUserInfo().pausePlayback();
        leaveChatRoom();
    }


    /**
     * Adds the fragment under the tag that buildMsgId, setRoomBackground and
     * removeRoomMainFragment look up, with this activity as its link-mic controller. Called on the
     * first pager settle.
     */
    private void addRoomMainFragment() {
        RoomMainFragment mainFragment = new RoomMainFragment();
        mainFragment.setLianMaiController(this);
        FragmentManager managers = getSupportFragmentManager();
        FragmentTransaction transaction = managers.beginTransaction();
        transaction.add(R.id.room_main_parent, mainFragment, "roomMainFragment");
        transaction.commit();
    }

    /**
     * Handle back button exit
     */
    @Override
    protected void handleBackExit() {
        // isMuted reports whether a link-mic conference is running; if so, the user must confirm
        // leaving it first.
        if (isMuted()) {
            final DefaultDialog confirmDialog = new DefaultDialog(this);
            confirmDialog.setCanceledOnTouchOutside(true);
            confirmDialog.setMessage("你正在连麦中，确定退出吗？");
            confirmDialog.setPositiveButton("确定", v -> {
                confirmDialog.dismiss();
                // On confirm, the welcome view is shown and refreshLayout stops playback through
                // the player layout, before the chat room is left and the activity closes.
                if (roomView != null) {
                    roomView.showWelcome(RoomManager.getInstance().getRoomId());
                }
                refreshLayout();
                syncRoomUserInfo().pausePlayback();
                leaveChatRoom();
                finish();
            });
            confirmDialog.setNegativeButton("取消", v -> confirmDialog.dismiss());
            confirmDialog.show();

        } else {
            // With no conference running, exit happens at once, with the same pause, leave and
            // finish order.
            syncRoomUserInfo().pausePlayback();
            leaveChatRoom();
            finish();
        }
    }

    /**
     * Get room type
     *
     * @return 2 if from radio, otherwise call super
     */
    @Override
    protected int getRoomType() {
        return isFromRadio == 1 ? 2 : super.getRoomType();
    }

    /**
     * Builds the three-page pager, wires its transformer and adapter, parks it on the middle page
     * and decides whether to show the first-run guide.
     */
    @Override
    protected void initViews() {
        playerViewPager = findViewById(R.id.room_player_view_pager);
        // With three pages, a limit of 2 keeps all of them instantiated wherever the pager sits;
        // destroyItem leaves views in place.
        playerViewPager.setOffscreenPageLimit(2);
        // The transformer serves as a settle callback. It acts only when the page whose id equals
        // currentPage reaches offset 0 and differs from the last handled page.
        playerViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                int pageId = ((ViewGroup) page).getId();
                // Once the selected page has settled, switch to the next/previous room or restore the current one
                if (pageId == RoomPlayerActivity.this.currentPage && position == 0) {
                    if (RoomPlayerActivity.this.currentPage != RoomPlayerActivity.this.previousPage) {
                        if (RoomPlayerActivity.this.previousPage >= 0 && RoomPlayerActivity.this.previousPage < RoomPlayerActivity.this.pageViews.size()) {
                            if (RoomPlayerActivity.this.currentPage != 1) {
                                RoomPlayerActivity.this.playerViewPager.setForbiddenHand(true);
                                // Trace of isNext: previous 1 to current 2 gives 2 - 1 = 1, the
                                // next room; 1 to 0 gives -1, the previous room; the pair 2 to 0
                                // also counts as next. Swiping stays blocked until the pager is
                                // back on page 1.
                                RoomPlayerActivity.this.observeMessages(RoomPlayerActivity.this.currentPage - RoomPlayerActivity.this.previousPage == 1 || (RoomPlayerActivity.this.previousPage == 2 && RoomPlayerActivity.this.currentPage == 0));
                            } else {
                                // Back on the middle page after the snap-back, swiping is allowed
                                // again and the player view is built for the room switchRoom set.
                                RoomPlayerActivity.this.playerViewPager.setForbiddenHand(false);
                                RoomPlayerActivity.this.syncRoomUserInfo().initPlayerView(RoomPlayerActivity.this.fromWindow);
                            }
                        } else {
                            // previousPage is still -1 on the first settle, so the main fragment
                            // is added and the player view is created for the entry room.
                            RoomPlayerActivity.this.addRoomMainFragment();
                            RoomPlayerActivity.this.syncRoomUserInfo().initPlayerView(RoomPlayerActivity.this.fromWindow);
                        }

                        // Recorded so that repeated transform calls at offset 0 for the same page
                        // do nothing.
                        RoomPlayerActivity.this.previousPage = RoomPlayerActivity.this.currentPage;
                    }
                }
            }
        });
        final RoomPlayerCacheLayout cacheLayout0 = new RoomPlayerCacheLayout(this);
        pageViews.add(cacheLayout0);
        RoomPlayerLayout mainLayout = new RoomPlayerLayout(this);
        mainLayout.setOnProxyListener(this);
        pageViews.add(mainLayout);
        final RoomPlayerCacheLayout cacheLayout2 = new RoomPlayerCacheLayout(this);
        pageViews.add(cacheLayout2);
        // The constructor registers the adapter as both the pager's adapter and its page-change
        // listener, so no reference needs to be kept.
        new PlayerPagerAdapter(pageViews);

        // Page 1 holds the real player; moving there without animation keeps the start from
        // looking like a swipe.
        playerViewPager.setCurrentItem(1, false);

        speedChatGuideView = findViewById(R.id.new_speed_chat_view_guide);

        speedChatGuideView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speedChatGuideView.setVisibility(View.GONE);
            }
        }));
        // The flag defaults to true and is cleared on first display, so the guide appears on the
        // first run only; tapping it hides it.
        if ((Boolean) UserManager.getInstance().getPrefs().get("live_chat_tips", true)) {
            speedChatGuideView.setVisibility(View.VISIBLE);
            UserManager.getInstance().getPrefs().put("live_chat_tips", false);

        } else {
            speedChatGuideView.setVisibility(View.GONE);
        }
    }


    /**
     * After a room is entered, shows the host's honor tip and sends the user-info request with the
     * launch source.
     */
    @Override
    protected void onRoomEnter() {
        roomView.showHonorTip(RoomManager.getInstance().getMasterIcon(), RoomManager.getInstance().getMasterName(),
            RoomManager.getInstance().getRoomHonor());
        requestUserInfo(fromSource);
        // Cleared so that later room entries do not send the launch source again.
        fromSource = null;
    }

    /**
     * Asks the server for the room's box state. A successful reply with a round above 0 opens the
     * mic countdown with that round and false; enterRoom's floating path passes true with the
     * seconds left.
     */
    public void acceptPk() {
        HashMap<String, String> map = CommonUtils.getAuthParams();
        map.put("roomid", RoomManager.getInstance().getRoomId());
        RequestParams requestParams = new RequestParams(map);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/box/get"), requestParams, new ApiResponseHandler(RoomBoxGetResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                RoomBoxGetResponse res = (RoomBoxGetResponse) response;
                if (response.getResult() == 1 && res.getData() != null && res.getData().getRound() > 0) {
                    roomView.setMicOpen(res.getData().getRound(), false);
                }
            }
        });
    }

    /**
     * Returns page 1 of pageViews, the RoomPlayerLayout; callers depend on the fixed page order
     * built in initViews.
     */
    public RoomPlayerLayout syncRoomUserInfo() {
        return ((RoomPlayerLayout) pageViews.get(1));
    }

    /**
     * Marks the stream finished in RoomManager before notifying the room view, so later reads of
     * that flag see it.
     */
    public void onStreamFinished() {
        RoomManager.getInstance().setStreamFinished(true);
        if (roomView != null) {
            roomView.onStreamFinished();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The layout is flagged as a manual exit after the finish request.
        syncRoomUserInfo().setManualExit(true);
    }

    /**
     * Keeps its own copy of the page list and sets each page's view id to its index, so the
     * transformer can tell the pages apart.
     */
    private class PlayerPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        protected ArrayList<View> pages = new ArrayList<>();

        public PlayerPagerAdapter(ArrayList<View> pageViews) {
            this.pages.addAll(pageViews);
            playerViewPager.setOnPageChangeListener(this);
            playerViewPager.setAdapter(this);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position);
            // A view may still be attached from an earlier instantiate; it is detached first
            // because a view can have only one parent.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view.setId(position);
            container.addView(view);
            return view;
        }

        /**
         * Leaves the view attached; the next instantiateItem for that position detaches it and
         * adds it again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Jump back to the middle page once scrolling stops
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Snapping back to index 1 without animation after each swipe lets the single
                // RoomPlayerLayout serve every room, while the side pages only act as swipe
                // targets.
                playerViewPager.setCurrentItem(1, false);
            }
        }

        @Override
        public void onPageSelected(int arg0) {
            // Read by the transformer, which acts once this page settles at offset 0.
            currentPage = arg0;
        }
    }

    /**
     * Loads chat-room info for roomId and switches to that room; enteringRoom is cleared in both
     * the success and failure callbacks.
     */
    @Override
    public void setTitle(String roomId) {
        HashMap<String, String> map = CommonUtils.getAuthParams();
        map.put("roomid", roomId);
        RequestParams requestParams = new RequestParams(map);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/room/user_chatroom_info"), requestParams,
            new ApiResponseHandler(ChatRoomUserInfoResponse.class) {
                @Override
                public void onSuccess(HttpBaseResponse response) {
                    enteringRoom = false;
                    // Only result 1 with data switches the room and calls applyRoomInfo; other
                    // successful replies just clear enteringRoom.
                    if (response.getResult() == 1) {
                        ChatRoomUserInfoResponse userInfoResponse = (ChatRoomUserInfoResponse) response;
                        if (userInfoResponse.getData() != null) {
                            ChatRoomUserInfoResponse.ChatRoomUserInfo info = userInfoResponse.getData();
                            switchRoom(info.getMasterIcon(), info.getMasterName(), info.getRoombg(), info.getRoomid() + "", info.getChatRoomid(), info.getPushStream());
                            if (roomView != null) {
                                roomView.hideWeekStar();
                                roomView.showSystemMessage(RoomMsgType.System, "",
                                    getString(R.string.room_system_title), getString(R.string.room_system_msg));
                                roomView.showHonorTip(RoomManager.getInstance().getMasterIcon(),
                                    RoomManager.getInstance().getMasterName(), RoomManager.getInstance().getRoomHonor());
                            }
                            requestOnlineList();
                            requestEventList();
                            applyRoomInfo(response);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    // The failure path passes null to applyRoomInfo.
                    applyRoomInfo(null);
                    enteringRoom = false;
                }
            });
    }

    /**
     * The message argument is unused; every call shows the room-ended dialog through refusePk.
     */
    @Override
    protected void showRoomEnterDialog(String msg) {
        refusePk();
    }

    @Override
    protected void requestUserInfo(String from) {
        // The online list is requested before the base-class request.
        requestOnlineList();
        super.requestUserInfo(from);
    }

    @Override
    protected void onLianmaiAccepted(String res) {
        // An empty reply stops here with a toast, before any dialog appears or any conference
        // starts.
        if (TextUtils.isEmpty(res)) {
            CommonUtils.showToast("获取连麦信息失败:" + res);
            return;
        }
        // Shows the accepted dialog, starts the conference in the player layout with the reply,
        // then hides the PK view.
        new LianMaiApplyDialog(this, LianMaiApplyState.Accept).show();
        if (syncRoomUserInfo() != null) {
            syncRoomUserInfo().startRoom(res);
        }
        if (roomView != null) {
            roomView.hidePk();
        }
    }

    /**
     * Moves playback into a floating overlay window when a floating player exists; otherwise it
     * does nothing.
     */
    @Override
    public void hideFlash() {
        if (KSYFloatingPlayer.getInstance().getPlayer() != null) {
            KSYFloatingPlayer.getInstance().getPlayer().setVideoScalingMode(2);

            // The window manager and the view use the application context from NimSessionHelper
            // instead of the activity.
            WindowManager windowManager = getWindowManager(NimSessionHelper.getAppContext());
            KSYFloatingWindowView ksyFloatingWindow = new KSYFloatingWindowView(NimSessionHelper.getAppContext());

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            // Overlay type by API level: Android O and later use TYPE_APPLICATION_OVERLAY, 7.1
            // (N_MR1) uses TYPE_PHONE, and older levels use TYPE_SYSTEM_ALERT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                } else {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                }
            }
            layoutParams.format = PixelFormat.RGBA_8888;

            // Not touch-modal and not focusable, so touches outside the window and key input go to
            // whatever lies underneath.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

            int popupWidth = WindowManager.LayoutParams.WRAP_CONTENT;
            int popupHeight = WindowManager.LayoutParams.WRAP_CONTENT;

            layoutParams.width = popupWidth;
            layoutParams.height = popupHeight;

            // With left-top gravity, an x of the full screen width puts the window's left edge at
            // the right side of the screen; y 0 keeps it at the top.
            int marginX = (int) ScreenMetrics.screenWidth;
            int marginY = 0;
            layoutParams.x = marginX;
            layoutParams.y = marginY;
            ksyFloatingWindow.setLayoutParams(layoutParams);
            try {
                // Adding can fail, for example without overlay permission. The failure is logged,
                // and the floating view is registered only when adding succeeds.
                windowManager.addView(ksyFloatingWindow, layoutParams);
                RoomManager.getInstance().setFloatingView(ksyFloatingWindow);
            } catch (Exception e) {
                LogUtil.getInstance().logException(e);
            }
            // The conference is stopped whether or not the window was added.
            syncRoomUserInfo().stopConference();
        }
    }

    /**
     * Runs the base refresh, then stops playback in the player layout.
     */
    @Override
    public void refreshLayout() {
        super.refreshLayout();
        if (syncRoomUserInfo() != null) {
            syncRoomUserInfo().stopPlaybackAndExit();
        }
    }

    /**
     * Refreshes the top bar with false and shows the given url as the player cover.
     */
    public void setRoomBackground(String url) {
        RoomMainFragment fragment = (RoomMainFragment) getSupportFragmentManager().findFragmentByTag("roomMainFragment");
        if (null != fragment) {
            fragment.refreshTopBar(false);
        }
        RoomPlayerLayout layout = syncRoomUserInfo();
        if (layout != null) {
            layout.showCover(url);
        }
    }

    @Override
    public boolean isMuted() {
        // Reports the player layout's conference state; handleBackExit uses it to decide whether
        // to ask for confirmation.
        return syncRoomUserInfo() != null ? syncRoomUserInfo().isConferenceStarted() : false;
    }

    /**
     * Back presses go to showGuide instead of the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        showGuide();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_room_player_layout_new;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so it already reads 1 during anything the base class does
        // while being created.
        roomType = 1;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        LogUtil.getInstance().log("RoomPlayerLayout", "onDestroy");
        // The fragment and the player view are removed before the base teardown.
        removeRoomMainFragment();

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // For a reused activity, a new hall entry without its bundle or data is ignored; otherwise
        // the room is switched in place.
        Bundle bundle = intent.getBundleExtra("hall_master_bundle");
        if (null == bundle) {
            return;
        }
        HallMasterData data = (HallMasterData) bundle.getSerializable("hall_master_data");
        if (null == data) {
            return;
        }
        isFromRadio = data.getIsFromRadio();
        // Kept for onRoomEnter; enterRoomFromHall itself sends null as the source.
        fromSource = intent.getStringExtra("from");
        enterRoomFromHall(data);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Errors while resuming the player view are printed, so page-start logging still runs.
        try {
            syncRoomUserInfo().onResumeView();

        } catch (Exception e) {
            e.printStackTrace();
        }
        EventLogger.onPageStart("live_player");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While the floating window is showing, the player view is not paused, so playback
        // continues in the window.
        if (!RoomManager.getInstance().isFloatingShown()) {
            syncRoomUserInfo().onPauseView();
        }
        EventLogger.onPageEnd("live_player");
    }

    /**
     * A host off-mic notice is routed through postToHandler to the room-ended dialog;
     * showRoomEnterDialog ignores the text passed.
     */
    @Override
    public void onRoomHidden() {
        postToHandler(new Runnable() {
            @Override
            public void run() {
                showRoomEnterDialog("主播下麦");
            }
        });
    }


    /**
     * Navigate to previous/next room
     *
     * @param isNext true for next room, false for previous room
     */
    private void observeMessages(final boolean isNext) {
        // The old player view is destroyed and the room UI reset before the request, so nothing
        // from the previous room stays on screen while the new one loads.
        syncRoomUserInfo().destroyPlayerView();
        buildMsgId();
        if (roomView != null) {
            roomView.hideWeekStar();
            roomView.showSystemMessage(RoomMsgType.System, "",
                getString(R.string.room_system_title), getString(R.string.room_system_msg));
        }

        // isNext picks the next or last endpoint. Both receive the current room id and the type
        // from getRoomType, which is 2 for radio entries.
        String url = isNext ? DomainConfig.getApiUrl("/live/room/get_next_chatroom_info") : DomainConfig.getApiUrl("/live/room/get_last_chatroom_info");
        HashMap<String, String> map = CommonUtils.getAuthParams();
        map.put("roomid", RoomManager.getInstance().getRoomId());
        map.put("type", getRoomType() + "");
        RequestParams requestParams = new RequestParams(map);
        HttpApiClient.postRequest(url, requestParams, new ApiResponseHandler(ChatRoomUserInfoResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    ChatRoomUserInfoResponse userInfoResponse = (ChatRoomUserInfoResponse) response;
                    if (userInfoResponse.getData() != null) {
                        ChatRoomUserInfoResponse.ChatRoomUserInfo info = userInfoResponse.getData();
                        // switchRoom replaces the RoomManager state, so the honor tip below reads
                        // the new host's icon and name.
                        switchRoom(info.getMasterIcon(), info.getMasterName(), info.getRoombg(), info.getRoomid() + "", info.getChatRoomid(), info.getPushStream());
                        requestOnlineList();
                        requestEventList();
                        roomView.showHonorTip(RoomManager.getInstance().getMasterIcon(),
                            RoomManager.getInstance().getMasterName(), info.getRoom_honor());
                    }
                }
                // Called for every successful reply, including results other than 1; the failure
                // path passes null.
                applyRoomInfo(response);
            }

            @Override
            public void onFailure(Throwable error) {
                applyRoomInfo(null);
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }
        });
    }

    /**
     * Through postToHandler, shows a host system message with the name and avatar, then reattaches
     * the player surface.
     */
    @Override
    public void onLianMaiReply(final String master, final String avatar) {
        LogUtil.getInstance().log("onReceiveMasterInCome");
        postToHandler(new Runnable() {
            @Override
            public void run() {
                roomView.showSystemMessage(RoomMsgType.Master, master,
                    getString(R.string.room_system_title), avatar);
                syncRoomUserInfo().reattachSurface();
            }
        });
    }

    /**
     * Returns fromWindow rather than any player state.
     */
    @Override
    public boolean isPlaying() {
        LogUtil.getInstance().log("RoomPlayerLayout", "mFromWindow3:" + fromWindow);
        return fromWindow;
    }

    /**
     * Reads the hall data from the launching intent. A missing intent or bundle returns early, and
     * a bundle without data closes the activity.
     */
    @Override
    protected void handleIntent(Intent intent) {
        if (null == intent) {
            return;
        }
        Bundle bundle = intent.getBundleExtra("hall_master_bundle");
        if (null == bundle) {
            return;
        }

        HallMasterData data = (HallMasterData) bundle.getSerializable("hall_master_data");
        if (null != data) {
            isFromRadio = data.getIsFromRadio();
            fromSource = intent.getStringExtra("from");

        } else {
            finish();
            return;
        }

        // Taken from the extra, but forced true when a floating window shows the same room, e.g.
        // data room 1024 gives "1024", matching a current room id "1024". The floating view is
        // removed whenever one is showing and exists.
        fromWindow = intent.getBooleanExtra("fromWindow", false);
        if (RoomManager.getInstance().isFloatingShown()) {
            if (RoomManager.getInstance().getFloatingView() != null) {
                RoomManager.getInstance().removeFloatingView(this);
            }
            String roomIdentifier = data.getRoomid() + "";
            if (roomIdentifier.equals(RoomManager.getInstance().getRoomId())) {
                fromWindow = true;
            }
        }
        LogUtil.getInstance().log("RoomPlayerLayout", "mFromWindow2:" + fromWindow);
        // Only a fresh entry starts the chat helper and loads RoomManager with the intent's room;
        // a floating hand-off keeps the state already stored.
        if (!fromWindow) {
            ChatRoomHelper.getInstance().startRoom(this);
            RoomManager.getInstance().reset();
            RoomManager.getInstance().setMasterIcon(data.getAppface());
            RoomManager.getInstance().setMasterName(data.getNickname());
            RoomManager.getInstance().setRoomBg(data.getRoombg());
            RoomManager.getInstance().setRoomId(data.getRoomid() + "");
            RoomManager.getInstance().setChatRoomId(data.getChatRoomid());
            RoomManager.getInstance().setPullStream(data.getPull_stream());
        }
    }

    /**
     * Used for new intents: switches to the hall room, resets the room UI, then requests user info
     * with no source.
     */
    public void enterRoomFromHall(HallMasterData data) {
        switchRoom(data.getAppface(), data.getNickname(), data.getRoombg(),
            data.getRoomid() + "", data.getChatRoomid(), data.getPull_stream());

        if (null != roomView) {
            roomView.hideWeekStar();
            roomView.showSystemMessage(RoomMsgType.System, "",
                getString(R.string.room_system_title), getString(R.string.room_system_msg));
            roomView.showHonorTip(data.getAppface(), data.getNickname(), data.getHonor());
        }
        requestUserInfo(null);

    }


    @Override
    protected void onPlayStateChanged(Integer state) {
        // State 0 pauses playback, state 1 reloads the floating player with null, and other values
        // are ignored.
        if (state == 0) {
            syncRoomUserInfo().pausePlayback();
        } else if (state == 1) {

            KSYFloatingPlayer.getInstance().reloadPlayer(null);

        }
    }


    @Override
    protected void showKicked(String label) {
        if (kickedDialog == null) {
            kickedDialog = new RoomKickedDialog(this);
            kickedDialog.setCancelable(false);
            kickedDialog.setCanceledOnTouchOutside(false);
            kickedDialog.setRoomController(this);
        }
        kickedDialog.setKickedText(label);
        kickedDialog.show();
        syncRoomUserInfo().pausePlayback();
    }

    /**
     * The first context passed decides the cached manager; later calls return that manager
     * whatever their argument.
     */
    private WindowManager getWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }

    /**
     * Leaves the current chat room before starting the helper and resetting RoomManager, so the
     * old session closes before the new values are stored. The stream argument is stored with
     * setPullStream, and the player surface is reattached last.
     */
    private void switchRoom(String masterIcon, String masterName, String roomBg, String roomId, String chatRoomId, String pushStream) {
        leaveChatRoom();
        ChatRoomHelper.getInstance().startRoom(this);
        RoomManager.getInstance().reset();
        RoomManager.getInstance().setMasterIcon(masterIcon);
        RoomManager.getInstance().setMasterName(masterName);
        RoomManager.getInstance().setRoomBg(roomBg);
        RoomManager.getInstance().setRoomId(roomId);
        RoomManager.getInstance().setChatRoomId(chatRoomId);
        RoomManager.getInstance().setPullStream(pushStream);
        syncRoomUserInfo().reattachSurface();
    }

    @Override
    protected void enterRoom(final int masterUid, final String masterIcon, final String masterName, final int roomId, final RoomHonor roomHonor, int newUser, int exclusive, String roomBg, int guard) {
        super.enterRoom(masterUid, masterIcon, masterName, roomId, roomHonor, newUser, exclusive, roomBg, guard);

        // On a fresh entry, a host uid above 0 starts polling for that host; otherwise the chat
        // room is entered directly. Box state is then loaded by acceptPk.
        if (!fromWindow) {
            if (masterUid > 0) {
                ChatRoomHelper.getInstance().startPolling(masterUid);
            } else {
                ChatRoomHelper.getInstance().enterRoom();
            }
            acceptPk();
        } else {
            // On a floating hand-off, a running box countdown is restored from the milliseconds
            // left; e.g. 45800 ms gives 45 by integer division. Entry success is then reported
            // without a new chat login.
            if (RoomManager.getInstance().isBoxCounting()) {
                roomView.setMicOpen((int) (RoomManager.getInstance().getBoxRemainingMillis() / 1000L), true);
            }
            onEnterSuccess(null);
        }
    }

    @Override
    public void onEnterSuccess(EnterChatRoomResultData enterChatRoomResultData) {
        super.onEnterSuccess(enterChatRoomResultData);
        // On a floating hand-off, the chat session is marked logged in and the floating room state
        // is cleared, because this screen now owns playback.
        if (fromWindow) {
            chatLoggedIn = true;
            RoomManager.getInstance().exitFloatingRoom(this);
            RoomManager.getInstance().clearFloatingState();
        }
    }
}
