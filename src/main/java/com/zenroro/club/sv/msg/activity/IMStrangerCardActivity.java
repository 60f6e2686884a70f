package com.zenroro.club.sv.msg.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.RippleBackground;
import com.zenroro.club.sv.base.ui.view.card.StackCardsView;
import com.zenroro.club.sv.base.ui.view.card.adapter.CardStackAdapter;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.bean.GreetBean;
import com.zenroro.club.sv.bean.http.GirlStrangeTipsResponse;
import com.zenroro.club.sv.bean.http.GreetGirlListResponse;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleDynamic;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.dialog.ClearMessageDialog;
import com.zenroro.club.sv.chat.session.SessionHelper;
import com.zenroro.club.sv.chat.attachment.GiftAttachment;
import com.zenroro.club.sv.chat.attachment.SweetCircleGiftAttachment;
import com.zenroro.club.sv.chat.attachment.SweetCircleShareAttachment;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.common.utils.SpUtil;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.wordfilter.FilterCodec;
import com.zenroro.club.sv.live.stream.MissionHelper;
import com.zenroro.club.sv.my.activity.ConversationActivity;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.luck.picture.lib.tools.DoubleUtils;
import com.netease.nim.uikit.bean.SystemMessageConfig;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IMStrangerCardActivity extends BaseActivity implements View.OnClickListener, StackCardsView.CardSwipeListener {

    private StackCardsView cardsView;
    private CardAdapter adapter;

    private View emptyButton;
    private View emptyView;
    private TextView countText;
    private ImageButton noLikeButton, likeButton;
    private ViewGroup rippleLayout;
    private RippleBackground rippleView;
    private Handler handler;
    /**
     * Starts at 1 to match the initial "1/N" counter text.
     */
    private int cardPosition = 1;
    private View btnLayout;
    private View tipsView;
    private ClearMessageDialog moreMenu;
    private SpUtil spHelper;

    //有未读消息的陌生联系人
    private HashMap<String, RecentContact> unreadContacts = new HashMap<>();
    //当前获取的分页
    private int page = 1;
    //是否没有更多的数据
    private boolean noMoreData = false;
    //第一页数据是否已加载完成
    private boolean firstPageLoaded = false;
    //搜索动画的最短展示时间是否已到
    private boolean rippleTimeUp = false;

    private MediaPlayer mediaPlayer;
    private Chronometer voiceTimer;
    private long voiceDuration;

    private DefaultDialog confirmDialog;
    private int notifyTargetUid = -1;

    /**
     * The dialog is skipped for women (gender 2) and when fewer than 10 unread strangers exist. It is
     * also skipped once the pref flag is set or while a dialog already exists.
     */
    private void checkAntiHarass() {
        if (UserManager.getInstance().getGender() == 2) {
            return;
        }

        if (unreadContacts == null || unreadContacts.size() < 10) {
            return;
        }

        boolean showAntiHarass = (boolean) UserManager.getInstance().getPrefs().get("boy_anti_infest", false);
        if (showAntiHarass) {
            return;
        }

        if (confirmDialog != null) {
            return;
        }

        HashMap<String, String> map = CommonUtils.getAuthParams();
        RequestParams params = new RequestParams(map);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/pushsetting/strange_tips"), params, new ApiResponseHandler(GirlStrangeTipsResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    GirlStrangeTipsResponse resp = (GirlStrangeTipsResponse) response;
                    if (resp.getData() != null) {
                        int cost = resp.getData().getCostlevel();
                        // The server decides as well: a cost level below 3 means no dialog.
                        if (cost < 3) return;
                        // Checked again because two requests may finish after the first check has
                        // passed.
                        if (confirmDialog != null) {
                            return;
                        }
                        confirmDialog = new DefaultDialog(IMStrangerCardActivity.this);
                        confirmDialog.setTitle("防骚扰设置");
                        confirmDialog.setMessage("陌生女生骚扰到你？\n可开启防骚扰设置。");

                        DefaultDialog dialog = confirmDialog;
                        dialog.setNegativeButton("不了", v -> {
                            confirmDialog.dismiss();
                        });

                        dialog.setPositiveButton("去设置", v2 -> {
                            Intent intent = new Intent(IMStrangerCardActivity.this, ConversationActivity.class);
                            startActivity(intent);
                            confirmDialog.dismiss();
                        });

                        confirmDialog.show();

                        // Set right after showing, so the dialog appears at most once per stored
                        // preferences.
                        UserManager.getInstance().getPrefs().put("boy_anti_infest", true);
                    }

                }
            }
        });
    }

    private void loadGreetCards() {
        HashMap<String, String> p = CommonUtils.getAuthParams();
        //首页请求时传入未读联系人的uid
        if (page == 1) {
            p.put("uids", collectUidList());
        }
        p.put("page", page + "");
        // -1 means the activity was not opened from a notification.
        if (notifyTargetUid != -1) {
            p.put("tuid", notifyTargetUid + "");
        }
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/social/match/replygirls"), new RequestParams(p), new ApiResponseHandler(GreetGirlListResponse.class) {
            // Only a first-page failure changes the UI. A later page failing leaves noMoreData
            // false, so the next swipe that finds fewer than 5 cards requests another page.
            @Override
            public void onFailure(Throwable error) {
                if (page == 1) {
                    //首次调用失败
                    firstPageLoaded = true;
                    if (rippleTimeUp) {
                        hideRunnable.run();
                    } else {
                        //显示空状态
                        updateEmptyState(2);
                    }
                }
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                GreetGirlListResponse resp = (GreetGirlListResponse) response;
                // A non-1 result, a null list or an empty list all end paging for good.
                if (response.getResult() == 1 && resp.getData() != null && resp.getData().size() > 0) {
                    adapter.addGreets(resp.getData());
                } else {
                    //没有更多数据
                    noMoreData = true;
                }
                if (page == 1) {
                    //首次调用成功
                    firstPageLoaded = true;
                    if (rippleTimeUp) {
                        hideRunnable.run();
                    } else {
                        //判断当前我接受了多少个打招呼
                        updateEmptyState(adapter.getItemCount() > 0 ? 1 : 2);
                    }
                }
            }
        });
    }

    /**
     * Joins the unread uids as "a,b,c" and drops the trailing comma. It requires at least one
     * entry; with an empty map the substring end would be -1. It is only reached on page 1, after
     * loadRecentContacts has found unread contacts.
     */
    private String collectUidList() {
        StringBuilder sb = new StringBuilder();
        Set<String> uids = unreadContacts.keySet();
        for (String uid : uids) {
            sb.append(uid);
            sb.append(",");
        }
        return sb.substring(0, sb.length() - 1);
    }

    private void initPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (voiceTimer != null) {
                        // The timer starts from zero at the moment playback starts, so it counts
                        // up during the clip.
                        voiceTimer.setBase(SystemClock.elapsedRealtime());//计时器清零
                        voiceTimer.start();
                    }
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    releasePlayer();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    CommonUtils.showToast("播放失败");
                    releasePlayer();
                    return false;
                }
            });
        }
    }

    /**
     * 加载最近联系人
     */
    private void loadRecentContacts() {
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> recents, Throwable e) {
                if (code == 200 && recents != null) {
                    for (RecentContact recent : recents) {
                        //官方账号不加入其中
                        String uid = recent.getContactId();
                        if (SystemMessageConfig.isOfficialId(uid)) {
                            continue;
                        }
                        //好友也不加入其中
                        if (UserManager.getInstance().isFriend(uid)) {
                            continue;
                        }
                        //有未读消息的才加入
                        if (recent.getUnreadCount() > 0) {
                            unreadContacts.put(uid, recent);
                        }
                        //最多只加载前面200条
                        if (unreadContacts.size() > 200) {
                            break;
                        }
                    }
                    // Only contacts with unread messages count. With none, the request for greet
                    // cards is never made and the empty view shows at once.
                    if (unreadContacts.size() > 0) {
                        //对未读消息进行排序
                        unreadContacts = sortByTime(unreadContacts);
                        updateEmptyState(0);
                        //加载列表
                        loadGreetCards();
                    } else {
                        updateEmptyState(2);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code used when opening the greet editor from the like button. Only a
        // confirmed send swipes the top card away, in direction 2.
        if (resultCode == RESULT_OK && requestCode == 100) {
            //直接切换到下一张卡片
            cardsView.swipeCard(2);
        }
    }

    private boolean stopIfPlaying() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            releasePlayer();
            return true;
        }
        return false;
    }

    /**
     * Safe to call repeatedly, because both fields are nulled. The timer of the card that was
     * playing is stopped and reset to show the full clip length again. Clearing voiceTimer keeps a
     * later release from touching that card's view.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        if (voiceTimer != null) {
            voiceTimer.stop();
            // voiceDuration is in milliseconds, so a 5000 ms clip brings the chronometer back to
            // 00:05.
            voiceTimer.setBase(SystemClock.elapsedRealtime() - voiceDuration);
            voiceTimer = null;
        }
    }

    private void initViews() {

        View backView = findViewById(R.id.top_back);
        ImageView settingView = (ImageView) findViewById(R.id.top_right_menu);
        ImageView historyView = (ImageView) findViewById(R.id.top_right_history);

        backView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        settingView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        historyView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        countText = (TextView) findViewById(R.id.card_list_count);
        emptyView = findViewById(R.id.card_list_empty);
        emptyButton = findViewById(R.id.card_list_empty_btn);

        cardsView = (StackCardsView) findViewById(R.id.card_list);
        //左右滑动监听
        cardsView.setSwipeListener(this);
        adapter = new CardAdapter(this);
        cardsView.setAdapter(adapter);
        //设置卡片的宽高
        int w = (int) (ScreenMetrics.screenWidth - ScreenUtil.dip2px(18) * 2);
        int h = (int) (ScreenMetrics.screenHeight - ScreenUtil.dip2px(320));
        w = Math.min(w, h);
        h = w + ScreenUtil.dip2px(108);
        cardsView.setItemWidth(w);
        cardsView.setItemHeight(h);

        //左右两个按钮
        noLikeButton = findViewById(R.id.card_no_like);
        likeButton = findViewById(R.id.card_like);
        noLikeButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        likeButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        emptyButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        handler = new Handler();
        rippleLayout = (ViewGroup) findViewById(R.id.card_ripple_layout);
        rippleLayout.setVisibility(View.GONE);
        rippleView = (RippleBackground) findViewById(R.id.card_ripple_view);

        tipsView = findViewById(R.id.card_tips);
        btnLayout = findViewById(R.id.card_btn_layout);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) btnLayout.getLayoutParams();
        // 86% of the screen height with a 2.5% top margin, e.g. 2012 px and 58 px on a 2340 px
        // screen.
        params.height = (int) (ScreenMetrics.screenHeight * 0.86f);
        params.topMargin = (int) (ScreenMetrics.screenHeight * 0.025f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_stranger_card);
        notifyTargetUid = getIntent().getIntExtra("notification_target", -1);
        spHelper = SpUtil.of(NimSessionHelper.getAppContext(), "version_sp");

        initViews();
        //加载最近联系人
        loadRecentContacts();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.top_right_menu:
                if (moreMenu == null) {
                    moreMenu = new ClearMessageDialog(this, 1);
                    moreMenu.setClickListeners(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            moreMenu.dismiss();
                            switch (v.getId()) {
                                case R.id.dialog_clear_unread_btn:
                                    // Clears unread counts for every collected stranger except the
                                    // two system uids. The empty view is then shown whatever cards
                                    // are still stacked.
                                    if (unreadContacts != null && unreadContacts.size() > 0) {
                                        for (RecentContact recent : unreadContacts.values()) {
                                            if (recent.getContactId().equals(SystemMessageConfig.getCustomUid())) {
                                                continue;
                                            }
                                            if (recent.getContactId().equals(SystemMessageConfig.getSystemMessageUid())) {
                                                continue;
                                            }
                                            NIMClient.getService(MsgService.class).clearUnreadCount(recent.getContactId(), SessionTypeEnum.P2P);
                                        }
                                        updateEmptyState(2);
                                    }
                                    break;
                            }
                        }
                    });
                }
                try {
                    moreMenu.show();
                } catch (Exception e) {
                    LogUtil.getInstance().error(e);
                }
                break;
            case R.id.top_right_history:
                Intent intent = new Intent(this, IMStrangerActivity.class);
                startActivity(intent);
                break;
            case R.id.card_no_like:
                cardsView.swipeCard(1);
                break;
            case R.id.card_like:
                //点喜欢的时候，把引导提示框取消掉
                if (tipsView.getVisibility() == View.VISIBLE) {
                    spHelper.put("greet_card_tips", false);
                    tipsView.setVisibility(View.GONE);
                }
                //弹出打招呼内容编辑框
                GreetBean bean = adapter.getTopGreet();
                // Nothing opens when the stack is empty.
                if (bean != null) {
                    Intent intent2 = new Intent(this, IMStrangerCardMsgActivity.class);
                    intent2.putExtra("receiverId", bean.getUid());
                    intent2.putExtra("nickname", bean.getNickname());
                    startActivityForResult(intent2, 100);
                    overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                }
                break;
            case R.id.card_list_empty_btn:
                MissionHelper.fetchMissionList(new WeakReference<>(this));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a pending ripple hide so it cannot touch views after destruction.
        if (handler != null) {
            handler.removeCallbacks(hideRunnable);
        }
    }

    @Override
    protected void onStop() {
        // Releasing here stops a clip from playing on after the screen is left.
        super.onStop();
        releasePlayer();
    }

    /**
     * Hides the ripple and shows cards or the empty view from the adapter count. Until the first
     * page request has finished, successfully or not, it only records that the time is up.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            rippleTimeUp = true;
            //只有当数据已经加载完成才跑这个
            if (firstPageLoaded && rippleLayout.getVisibility() == View.VISIBLE) {
                rippleView.stopRippleAnimation();
                rippleLayout.setVisibility(View.GONE);

                updateEmptyState(adapter.getItemCount() > 0 ? 1 : 2);
            }
        }
    };

    /**
     * State 0 shows the searching ripple, 1 shows the card stack and 2 shows the empty view. While
     * the ripple is visible, states 1 and 2 change nothing; hideRunnable applies the real state
     * once the ripple is hidden.
     */
    private void updateEmptyState(int state) {
        if (state == 0) {
            rippleLayout.setVisibility(View.VISIBLE);
            rippleView.startRippleAnimation();
            //3秒后隐藏动画
            handler.postDelayed(hideRunnable, 3000);
        } else if (state == 1) {
            if (rippleLayout.getVisibility() == View.GONE) {
                emptyView.setVisibility(View.GONE);
                noLikeButton.setVisibility(View.VISIBLE);
                likeButton.setVisibility(View.VISIBLE);
                countText.setVisibility(View.VISIBLE);
                cardsView.setVisibility(View.VISIBLE);
                countText.setText("1/" + unreadContacts.size());
                //打开提示框
                boolean showCardTips = (boolean) spHelper.get("greet_card_tips", true);
                if (showCardTips) {
                    tipsView.setVisibility(View.VISIBLE);
                }

                //防骚扰设置提示
                checkAntiHarass();
            }
        } else if (state == 2) {
            if (rippleLayout.getVisibility() == View.GONE) {
                emptyView.setVisibility(View.VISIBLE);
                noLikeButton.setVisibility(View.GONE);
                likeButton.setVisibility(View.GONE);
                countText.setVisibility(View.GONE);
                cardsView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The top card is always the one swiped: its unread count is cleared and it is removed. The
     * counter numerator grows, and the denominator is the unread contact count, not the adapter
     * size.
     */
    @Override
    public void onCardSwiped(int direction) {
        releasePlayer();
        adapter.removeAt(0);
        int count = adapter.getItemCount();
        if (count > 0) {
            cardPosition++;
            countText.setText(cardPosition + "/" + unreadContacts.size());
            //当剩余滑动卡牌不足5个且非滑完最后一页的时候，继续加载更多
            if (!noMoreData && count < 5) {
                page++;
                loadGreetCards();
            }
        } else {
            // The last card has been swiped, so the tips and the card stack give way to the empty
            // view.
            if (tipsView.getVisibility() == View.VISIBLE) {
                tipsView.setVisibility(View.GONE);
            }
            updateEmptyState(2);
        }
    }

    @Override
    public void onCardDragging(View v, float alpha, int direction) {
        Object tag = v.getTag();
        if (tag instanceof CardViewHolder) {
            CardViewHolder holder = (CardViewHolder) tag;
            // The hint fades in with the drag only for directions 1 and 2. Any non-positive alpha
            // hides it again.
            if (alpha > 0) {
                if (direction == 1 || direction == 2) {
                    holder.swipeHint.setAlpha(alpha);
                }
            } else {
                holder.swipeHint.setAlpha(0);
            }
        }
    }

    public class CardAdapter extends CardStackAdapter {

        private Context context;
        private List<GreetBean> greetList;

        public CardAdapter(Context context) {
            this.context = context;
        }

        /**
         * A null or empty list is ignored, so greetList stays null until a page has data.
         * getItemCount reports 0 in that case.
         */
        public void addGreets(List<GreetBean> list) {
            int size = list == null ? 0 : list.size();
            if (size == 0) {
                return;
            }
            if (greetList == null) {
                greetList = new ArrayList<>(size);
            }
            greetList.addAll(list);
            notifyDataChanged();
        }

        public GreetBean getTopGreet() {
            if (greetList != null && greetList.size() > 0) {
                return greetList.get(0);
            }
            return null;
        }

        /**
         * Requires a card at pos, since greetList.get throws on an empty or null list. The unread
         * count is cleared before the card leaves the list.
         */
        public void removeAt(int pos) {
            //先清除掉未读消息
            NIMClient.getService(MsgService.class).clearUnreadCount(greetList.get(pos).getUid(), SessionTypeEnum.P2P);
            greetList.remove(pos);
            notifyItemRemoved(pos);
        }

        @Override
        public int getItemCount() {
            return greetList == null ? 0 : greetList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CardViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.greet_card_item, null);
                holder = new CardViewHolder();
                holder.infoLayout = convertView.findViewById(R.id.greet_card_item_info_layout);
                holder.contentLayout = convertView.findViewById(R.id.greet_card_item_content_layout);
                holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.greet_card_item_appface);
                holder.nicknameText = (TextView) convertView.findViewById(R.id.greet_card_item_nickname);
                holder.introText = (TextView) convertView.findViewById(R.id.greet_card_item_intro);
                holder.onlineBadge = convertView.findViewById(R.id.greet_card_item_online);
                holder.authBadge = convertView.findViewById(R.id.greet_card_item_auth);
                holder.playButton = convertView.findViewById(R.id.greet_card_item_play);
                holder.swipeHint = (ImageView) convertView.findViewById(R.id.card_no_like);
                holder.titleText = (TextView) convertView.findViewById(R.id.greet_card_item_title);
                holder.contentText = (TextView) convertView.findViewById(R.id.greet_card_item_content_text);
                holder.contentImage = (SimpleDraweeView) convertView.findViewById(R.id.greet_card_item_content_img);
                holder.giftIcon = (ImageView) convertView.findViewById(R.id.greet_card_item_content_gift);
                holder.voiceLayout = convertView.findViewById(R.id.greet_card_item_content_voice);
                holder.voiceTimer = (Chronometer) convertView.findViewById(R.id.greet_card_item_content_voice_time);
                convertView.setTag(holder);
            } else {
                holder = (CardViewHolder) convertView.getTag();
            }

            GreetBean bean = greetList.get(position);
            holder.infoLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpHelper.openH5Url(IMStrangerCardActivity.this, bean.getUid(), bean.getAppface());
                }
            }));

            holder.contentLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SessionHelper.startChatting(IMStrangerCardActivity.this, bean.getUid(), null, bean.getNickname());
                }
            }));

            ImageLoader.loadImage(holder.avatar, bean.getAppface());
            holder.nicknameText.setText(bean.getNickname());
            if (bean.getOnline_flg() == 1) {
                holder.onlineBadge.setVisibility(View.VISIBLE);
            } else {
                holder.onlineBadge.setVisibility(View.GONE);
            }
            if (bean.getIsVerfy() == 1) {
                holder.authBadge.setVisibility(View.VISIBLE);
            } else {
                holder.authBadge.setVisibility(View.GONE);
            }

            holder.avatar.setOnClickListener(DotOnclickListener.getDotOnclickListener(v -> {
            }));

            String videoUrl = bean.getVerfy_video();
            if (!TextUtils.isEmpty(videoUrl)) {
                holder.playButton.setVisibility(View.VISIBLE);
                holder.playButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JumpHelper.openVideoPlay(IMStrangerCardActivity.this, bean.getVerfy_video());
                    }
                }));
            } else {
                holder.playButton.setVisibility(View.GONE);
            }

            //设置年龄和距离
            StringBuilder lineBuilder = new StringBuilder();
            lineBuilder.append(bean.getAge()).append("岁");
            String distance = CommonUtils.formatDistance(bean.getDistance(), bean.getLocation());
            // The distance segment is left out when formatDistance returns the unknown-distance
            // text.
            if (!distance.equals("未知距离")) {
                lineBuilder.append("·").append(distance);
            }

            //如果有技能
            if (!TextUtils.isEmpty(bean.getSkill())) {
                lineBuilder.append("·").append(bean.getSkill());
            }

            holder.introText.setText(lineBuilder.toString());

            holder.titleText.setText("Ta向你打招呼：");
            // All content views start hidden; the branch below for the contact's last message type
            // turns on only the ones it needs.
            holder.contentText.setVisibility(View.GONE);
            holder.contentImage.setVisibility(View.GONE);
            holder.giftIcon.setVisibility(View.GONE);
            holder.voiceLayout.setVisibility(View.GONE);

            // With no matching unread contact, the card keeps only the greeting title and no
            // content.
            RecentContact contact = unreadContacts.get(bean.getUid());

            if (contact != null) {
                if (contact.getMsgType() == MsgTypeEnum.text) {
                    holder.titleText.setText("Ta向你打招呼：");
                    holder.contentText.setVisibility(View.VISIBLE);
                    String contact_content = FilterCodec.decode(contact.getContent());
                    // The sender filter is applied only to messages not sent by the current user.
                    if (!UserManager.getInstance().isSelf(contact.getFromAccount())) {
                        contact_content = FilterCodec.filterText(contact_content, contact.getFromAccount());
                    }
                    holder.contentText.setText(contact_content);
                    holder.contentImage.setVisibility(View.GONE);
                    holder.giftIcon.setVisibility(View.GONE);
                    holder.voiceLayout.setVisibility(View.GONE);
                } else if (contact.getMsgType() == MsgTypeEnum.audio) {
                    holder.titleText.setText("Ta向你打招呼：");
                    holder.contentText.setVisibility(View.GONE);
                    holder.contentImage.setVisibility(View.GONE);
                    holder.giftIcon.setVisibility(View.GONE);
                    holder.voiceLayout.setVisibility(View.VISIBLE);

                    final AudioAttachment audio = (AudioAttachment) contact.getAttachment();
                    LogUtil.getInstance().debug(audio.getUrl());
                    // A base this far in the past makes the stopped chronometer show the clip
                    // length, e.g. 00:05 for 5000 ms.
                    holder.voiceTimer.setBase(SystemClock.elapsedRealtime() - audio.getDuration());
                    holder.voiceLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                        // Records which card's timer and clip length are playing, so releasePlayer
                        // can reset that timer afterwards.
                        @Override
                        public void onClick(View v) {
                            if (!DoubleUtils.isFastDoubleClick()) {
                                voiceTimer = holder.voiceTimer;
                                voiceDuration = audio.getDuration();
                                playAudio(audio.getUrl());
                            }
                        }
                    }));
                    LogUtil.getInstance().debug(audio.getUrl());
                } else if (contact.getMsgType() == MsgTypeEnum.custom) {
                    MsgAttachment attachment = contact.getAttachment();
                    if (attachment instanceof SweetCircleShareAttachment) {
                        SweetCircleShareAttachment at = (SweetCircleShareAttachment) attachment;
                        SweetCircleDynamic dynamic = at.getFeed();
                        holder.titleText.setText("Ta评论了你的动态：");
                        holder.contentText.setVisibility(View.VISIBLE);
                        String contact_comment = FilterCodec.decode(at.getBqmmContent().getContentArray(), contact.getFromAccount());
                        //设置表情
                        MoonUtil.identifyFaceExpression(NimSessionHelper.getAppContext(), holder.contentText, contact_comment, 0);
                        holder.contentImage.setVisibility(View.VISIBLE);
                        holder.giftIcon.setVisibility(View.GONE);
                        holder.voiceLayout.setVisibility(View.GONE);
                        String imgUrl = null;
                        // The preview uses the first picture of a "pic" feed, otherwise the video
                        // cover. With neither, the url stays null.
                        if (dynamic.getType().equals("pic") && dynamic.getImgs() != null && dynamic.getImgs().size() > 0) {
                            imgUrl = dynamic.getImgs().get(0).getUrl();
                        } else if (dynamic.getVideo() != null) {
                            imgUrl = dynamic.getVideo().getPost();
                        }
                        ImageLoader.loadImage(holder.contentImage, imgUrl);
                    } else if (attachment instanceof GiftAttachment) {
                        GiftAttachment at = (GiftAttachment) attachment;
                        holder.titleText.setText(("Ta送了你礼物："));
                        holder.contentText.setVisibility(View.VISIBLE);
                        holder.contentImage.setVisibility(View.VISIBLE);
                        holder.giftIcon.setVisibility(View.VISIBLE);
                        holder.voiceLayout.setVisibility(View.GONE);

                        //动态礼物显示动态的图片
                        if (attachment instanceof SweetCircleGiftAttachment) {
                            SweetCircleDynamic dynamic = ((SweetCircleGiftAttachment) at).getFeed();
                            String imgUrl = null;
                            if (dynamic.getType().equals("pic") && dynamic.getImgs() != null && dynamic.getImgs().size() > 0) {
                                imgUrl = dynamic.getImgs().get(0).getUrl();
                            } else if (dynamic.getVideo() != null) {
                                imgUrl = dynamic.getVideo().getPost();
                            }
                            ImageLoader.loadImage(holder.contentImage, imgUrl);
                            holder.contentImage.setVisibility(View.VISIBLE);
                        } else {
                            holder.contentImage.setVisibility(View.GONE);
                        }

                        String imgUrl = null;
                        // The gift picture is used only when both picture and name are present.
                        // Otherwise the gift id must be numeric, because parseInt throws
                        // NumberFormatException on anything else.
                        if (!TextUtils.isEmpty(at.getPic()) && !TextUtils.isEmpty(at.getGiftName())) {
                            imgUrl = at.getPic();
                        } else if (at.getGiftId() != null) {
                            imgUrl = DomainConfig.getGiftUrl(Integer.parseInt(at.getGiftId()));
                        }
                        ImageLoader.loadImage(holder.giftIcon, imgUrl, R.drawable.default_im_gift_icon);
                        holder.contentText.setText("×" + at.getGiftNum());
                    }
                }
            }
            return convertView;
        }

    }

    /**
     * Tapping while a clip plays only stops it, so the voice button toggles. A new player is built
     * only when none exists, and releasePlayer always leaves it null.
     */
    private void playAudio(final String url) {
        if (!stopIfPlaying()) {
            try {
                if (mediaPlayer == null) {
                    initPlayer();
                    mediaPlayer.setDataSource(url);
                    // Playback and the timer start in onPrepared, not here.
                    mediaPlayer.prepareAsync();
                }
            } catch (Exception e) {
                CommonUtils.showToast("播放错误：" + e.getMessage());
                LogUtil.getInstance().error(e);
                releasePlayer();
            }
        }
    }

    /**
     * Orders the contacts newest first by message time: a positive difference means lhs is newer
     * and sorts ahead. The LinkedHashMap keeps that order, which fixes the uid order sent to the
     * server.
     */
    private HashMap<String, RecentContact> sortByTime(HashMap<String, RecentContact> map) {
        Set<Map.Entry<String, RecentContact>> entrySet = map.entrySet();
        List<Map.Entry<String, RecentContact>> list = new ArrayList<>(entrySet);
        Collections.sort(list, (lhs, rhs) -> {
            long first = lhs.getValue().getTime();
            long second = rhs.getValue().getTime();
            long sub = first - second;
            return sub == 0 ? 0 : (sub > 0 ? -1 : 1);
        });
        Map<String, RecentContact> recentMap = new LinkedHashMap<>();
        for (Map.Entry<String, RecentContact> contact : list) {
            recentMap.put(contact.getKey(), contact.getValue());
        }
        // LinkedHashMap extends HashMap, so this cast succeeds and the insertion order survives in
        // the returned map.
        return (HashMap<String, RecentContact>) recentMap;
    }

    public static class CardViewHolder {
        View infoLayout;
        View contentLayout;
        View onlineBadge, authBadge, playButton;
        SimpleDraweeView avatar, contentImage;
        TextView nicknameText, introText, titleText, contentText;
        ImageView swipeHint, giftIcon;
        ViewGroup voiceLayout;
        Chronometer voiceTimer;
    }

}
