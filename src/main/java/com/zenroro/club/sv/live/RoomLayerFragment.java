/*
 * Builds the overlay drawn above a live room's video and turns room events into on-screen changes.
 * It covers the anchor header, the viewer strip, the bottom buttons, chat and barrage, gift and
 * entrance animations, PK panels, countdown badges and hold-to-talk voice input. A RoomView
 * presenter must be handed in through setPresenter before the view is created; onViewCreated then
 * registers the fragment as the presenter's RoomEventListener, and the presenter drives the
 * show/set/update callbacks. User taps arrive in onClick, which dispatches on view id to popups,
 * dialogs, HTTP calls or presenter methods. One Handler and several CountDownTimers carry the
 * delayed work; onDestroy cancels them and nulls the handler, and every post checks for that null.
 */
package com.zenroro.club.sv.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.drawee.view.SimpleDraweeView;
import com.flashanimation.view.FlashView;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.base.ui.view.banner.BannerView;
import com.zenroro.club.sv.base.ui.view.scrollview.SmoothLinearLayoutManager;
import com.zenroro.club.sv.bean.CarInfo;
import com.zenroro.club.sv.bean.Event;
import com.zenroro.club.sv.bean.Gift;
import com.zenroro.club.sv.bean.RedBagMsg;
import com.zenroro.club.sv.bean.RoomHistoryTextMsg;
import com.zenroro.club.sv.bean.RoomHonor;
import com.zenroro.club.sv.bean.RoomLevelUpTips;
import com.zenroro.club.sv.bean.RoomPKBao;
import com.zenroro.club.sv.bean.RoomPKInfo;
import com.zenroro.club.sv.bean.RoomPKResult;
import com.zenroro.club.sv.bean.TopInBean;
import com.zenroro.club.sv.bean.WeekStar;
import com.zenroro.club.sv.bean.http.CoinResponse;
import com.zenroro.club.sv.bean.http.LianMaiListResponse;
import com.zenroro.club.sv.bean.http.LianMaiSweetTipsResponse;
import com.zenroro.club.sv.bean.http.RoomPKStartResponse;
import com.zenroro.club.sv.bean.http.chatroom.ChatRoomSendGiftResponse;
import com.zenroro.club.sv.bean.http.chatroom.ChatRoomUserInfoResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.event.banner.EventBannerFactory;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.gift.widget.GiftAnimator;
import com.zenroro.club.sv.gift.widget.GiftFrameLayout;
import com.zenroro.club.sv.gift.widget.GiftItem;
import com.zenroro.club.sv.gift.widget.giftwin.GiftWinAnimator;
import com.zenroro.club.sv.gift.widget.giftwin.GiftWinFrameLayout;
import com.zenroro.club.sv.gift.widget.giftwin.GiftWinItem;
import com.zenroro.club.sv.live.activity.H5WebViewActivity;
import com.zenroro.club.sv.live.activity.RoomRankActivity;
import com.zenroro.club.sv.live.adapter.RoomUserAdapter;
import com.zenroro.club.sv.live.view.AttentionTipsDialog;
import com.zenroro.club.sv.live.view.RoundProgressBar;
import com.zenroro.club.sv.room.ui.DismissListener;
import com.zenroro.club.sv.room.ui.RoomEventListener;
import com.zenroro.club.sv.room.ui.RoomView;
import com.zenroro.club.sv.room.ui.ViewLayer;
import com.zenroro.club.sv.room.overlay.FlashAnimController;
import com.zenroro.club.sv.room.overlay.PkStartView;
import com.zenroro.club.sv.room.overlay.RoomMsgPresenter;
import com.zenroro.club.sv.liveroom.manager.AnimationResolver;
import com.zenroro.club.sv.liveroom.manager.ChatManager;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.liveroom.manager.RoomMsgType;
import com.zenroro.club.sv.my.view.UPMarqueeView;
import com.zenroro.club.sv.pay.activity.PayActivity;
import com.zenroro.club.sv.room.activity.RoomPlayerActivity;
import com.zenroro.club.sv.room.bean.RichMessage;
import com.zenroro.club.sv.room.bean.RoomMsgBean;
import com.zenroro.club.sv.room.bean.RoomUserInfo;
import com.zenroro.club.sv.room.ksyfloat.KSYFloatingPlayer;
import com.zenroro.club.sv.room.view.GiftDialog2;
import com.zenroro.club.sv.room.view.RoomBarrageLayout;
import com.zenroro.club.sv.room.view.RoomBoxAwardDialog;
import com.zenroro.club.sv.room.view.RoomChatInputWindow;
import com.zenroro.club.sv.room.view.RoomHeartLayout;
import com.zenroro.club.sv.room.view.RoomMenuPopup;
import com.zenroro.club.sv.room.view.RoomNobleSeatPopup;
import com.zenroro.club.sv.room.view.SharePopup;
import com.zenroro.club.sv.room.view.UserTipsDialog;
import com.zenroro.club.sv.room.view.gift.BigGiftPanel;
import com.zenroro.club.sv.room.view.lianmai.LianMaiApplyDialog;
import com.zenroro.club.sv.room.view.lianmai.LianMaiListView;
import com.zenroro.club.sv.room.view.lianmai.LianMaiManagerDialog;
import com.zenroro.club.sv.room.view.manager.LiveRoomManagerDialog;
import com.zenroro.club.room.view.pk.PkEntryPopup;
import com.zenroro.club.room.view.pk.PkIntroDialog;
import com.zenroro.club.room.view.pk.PkSelectPopup;
import com.zenroro.club.room.view.pk.RoomPKLayout;
import com.zenroro.club.sv.room.view.redbag.RedBagListDialog;
import com.zenroro.club.sv.room.view.roomin.RoomInLevelLayout;
import com.zenroro.club.sv.room.view.roomin.RoomInRankLayout;
import com.zenroro.club.sv.room.view.wheelsurf.WheelSurfPopup;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.zenroro.club.sv.util.VoiceResultParser;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import cn.iwgang.simplifyspan.other.OnClickableSpanListener;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.tendcloud.dot.DotOnclickListener;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.SettingDialog;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object plays three roles: the click handler for every button registered in initViews, the
 * presenter's room event listener, and the span click listener passed to the message list
 * controller, so span taps in chat rows land in onUidClick and onNicknameClick.
 */
public class RoomLayerFragment extends Fragment implements View.OnClickListener, RoomEventListener, OnClickableSpanListener {
    /**
     * Replaced on every setMicOpen call, which cancels the previous timer first, so at most one
     * box countdown runs at a time.
     */
    private CountDownTimer boxTimer;
    /** Milliseconds (not seconds) left on the box countdown. */
    private long boxRemainSeconds;
    /**
     * Drives carCountdownText for setOnlineCount; cancelled and nulled before a new one is built
     * and in cancelTimers.
     */
    private CountDownTimer carCountdownTimer;
    private View beautyView;
    private View exitView;
    private View firstPayIcon;
    private GiftAnimator giftFrameController;
    private RoundProgressBar giftSendProgress;
    private GiftWinAnimator giftWinController;
    private ImageView masterPhoto;
    private LianMaiListView lianmaiListView;
    private View menuView;
    private View sendGiftView;
    private View switchCameraView;
    private View wheelSurfBaoLayout;
    private View wheelSurfView;
    private ImageView weekStarGiftIcon;
    private RoomUserAdapter topUserAdapter;
    /**
     * Orders userList before trimming: higher sort value first, then higher score.
     */
    private UserInfoComparator userComparator;
    /**
     * Wall-clock time of the last notifyDataSetChanged on the viewer strip; refreshUserList
     * compares against it.
     */
    private long lastRefreshTime = 0L;
    /**
     * The same Vector instance is given to topUserAdapter in initViews, so every add, remove or
     * sort here changes the adapter's data at once, and the strip only redraws after
     * notifyDataSetChanged.
     */
    private Vector<RoomUserInfo> userList = new Vector<>();

    private View bottomLayout;
    private TextView boxTimeText;
    private View boxLayout;
    private TextView carCountdownText;
    private LinearLayout carCountdownLayout;
    private TextView jqNumberText;
    private LinearLayout jqLayout;
    private TextView masterNicknameText;
    private RelativeLayout masterLayout;
    private TextView watermarkText;
    private RecyclerView topUserRecycler;
    private TextView onlineNumText;
    private View followButton;
    private View lianmaiButton;
    private View wheelSurfPointView;
    private View pkView;
    private View voiceLayoutView;
    private View voiceTipsView;
    private Button voiceInputButton;
    /**
     * Blocks repeated taps on the link-mic button while a permission check or the check request is
     * under way; only the permission-failure path in this class sets it back to false.
     */
    boolean lianmaiClicking = false;
    private UPMarqueeView masterRankMarquee;

    private RelativeLayout voiceInputLayout;
    private ImageView voiceInputIcon;
    private ImageView voiceInputUnread;
    private ImageView voiceInputCancel;
    /**
     * True from ACTION_DOWN on the voice button until the next UP, CANCEL or MOVE;
     * startVoiceRecognition only begins listening while it is still true.
     */
    private boolean voiceHeld = false;

    private RoomMenuPopup menuPopup;

    /**
     * Toggled from the menu; while false, barrage messages still reach the chat list but
     * addChatMessage skips the barrage layer.
     */
    private boolean barrageEnabled = true;

    /**
     * Set only by setRoomLocked and passed to the menu popup when it opens.
     */
    private boolean micOn = false;

    private View msgInputView;
    /**
     * Last count given to onUserCountChanged; addMoreUserItem uses it to size the placeholder
     * entry once it exceeds 15.
     */
    private int onlineCount;

    private SimpleDraweeView userHeadEffectView;

    private FrameLayout touchLayout;
    private GiftDialog2 giftPopup;
    private GiftProgressTask giftProgressTask;

    private RoomBarrageLayout barrageLayout;
    private GiftFrameLayout giftFrame1;
    private GiftFrameLayout giftFrame2;
    private GiftFrameLayout giftFrame3;
    private GiftWinFrameLayout giftWinFrame1;
    private GiftWinFrameLayout giftWinFrame2;
    private BigGiftPanel bigGiftPanel;
    private ViewLayer pkStartTimer;
    RoomView presenter;
    private PkSelectPopup pkPopup;
    private RoomPKLayout pkLayout;
    private View pkIntroButton;
    private WheelSurfPopup wheelSurfPopup;
    LianMaiApplyDialog lianmaiDialog;
    private UserTipsDialog userTipsDialog;
    private RoomChatInputWindow chatInputWindow;
    WeakReference<Activity> activityRef;
    /**
     * Shown on the noble seat badge; onMicStateChanged either increments it or overwrites it.
     */
    private int nobleZuoCount;
    private View nobleZuoView;
    private TextView nobleZuoNumText;
    private ViewGroup topTipsLayout;
    private View topTipsWings;
    private ImageView topTipsBgImage;
    private TextView topTipsText;
    /**
     * Notices that arrive while a top tip is on screen wait here in arrival order; topTipsRunnable
     * takes one every 3 seconds.
     */
    private Deque<TopInBean> topInQueue = new LinkedList<>();
    /**
     * Posted 3000 ms after each tip is shown: with an empty queue it hides the tip layout,
     * otherwise it shows the oldest queued notice, which posts this runnable again, so the queue
     * drains one notice per 3 seconds.
     */
    private Runnable topTipsRunnable = new Runnable() {
        @Override
        public void run() {
            if (topInQueue.size() == 0) {
                topTipsLayout.setVisibility(View.GONE);
                return;
            }
            TopInBean topInBean = topInQueue.pollFirst();
            showTopTipView(topInBean.getBgType(), topInBean.getContent());
        }
    };

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment. onDestroy sets it to null, and every use in this class checks for null so late
     * callbacks do nothing.
     */
    private Handler handler = new Handler();
    private RelativeLayout giftConnProgressLayout;
    private SimpleDraweeView giftSendConnImage;
    private TextView giftConnNumText;
    private LinearLayout weekStarLayout;
    private TextView weekStarText;
    private RoomInLevelLayout roomInLevelLayout;
    private RoomInRankLayout roomInRankLayout;
    private RoomHeartLayout heartLayout;
    private CountDownTimer followTimer;
    private LinearLayout roomInLayout;
    private TextView roomInLevelText;
    private TextView roomInNicknameText;
    private TextView roomInRoyalMsg;
    private FlashView rideFlashView;
    private FlashAnimController rideController;
    private BannerView eventBanner;
    private SVGAImageView carSvgaImage;
    private RoomMsgPresenter msgListController;
    /**
     * Entrance animations that arrive while another one is playing; playNextCar takes them
     * first-in, first-out.
     */
    private Deque<CarInfo> carQueue = new LinkedList<>();
    /**
     * True from the moment an SVGA entrance starts parsing until it ends or fails, so a second
     * entrance queues even before the SVGA view reports that it is animating.
     */
    private boolean carPlaying;

    /**
     * Keyed by each partial result's "sn" value. The linked map keeps first-insertion order, so
     * partial texts join in the order they arrived, and a repeated sn replaces the earlier text in
     * place. Cleared on each new press of the voice button.
     */
    private HashMap<String, String> voiceResults = new LinkedHashMap<>();
    private SpeechRecognizer speechRecognizer;
    private CountDownTimer redBagTimer;
    private View redBagLayout;
    private TextView redBagNumText;
    private TextView redBagCountdownText;
    private RoomBoxAwardDialog boxDialog;
    private ImageView wheelSurfBaoIcon;
    private TextView wheelSurfBaoCountdownText;
    private CountDownTimer wheelSurfBaoTimer;
    /**
     * True only after startListening has returned success; setVoiceCancelState ignores finger
     * moves until then.
     */
    private boolean isVoiceListening = false;
    /**
     * The four display states taken by setVoiceState: hidden, listening, the unread icon, and
     * release-to-cancel.
     */
    private static final int MODE_NORMAL = 0;
    private static final int MODE_LISTENING = 1;
    private static final int MODE_LISTENING_UNREAD = 2;
    private static final int MODE_LISTENING_CANCEL = 3;
    /**
     * Last cancel state shown, so setVoiceCancelState only redraws when the finger crosses the
     * button edge.
     */
    private boolean voiceCancelFlag = false;

    private RelativeLayout shareTipsMenu;
    private CountDownTimer shareTipsTimer;
    private SharePopup moreMenuPopup;

    /**
     * The adapter is built over userList, so the clicked position is an index into it; the tapped
     * entry's uid, nickname and mystery flag go to the user card.
     */
    private RoomUserAdapter.OnItemClickListener userItemClickListener = new RoomUserAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            RoomUserInfo userInfo = userList.get(position);

            showPkProgress(false, userInfo.getUid(), userInfo.getNickname(), userInfo.getMystery());
        }
    };

    /**
     * Hides the plain entry banner; showEnterRoom posts it 3000 ms after a plain entry and removes
     * it whenever a richer banner replaces that one.
     */
    private Runnable hideRoomInRunnable = new Runnable() {
        @Override
        public void run() {
            roomInLayout.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Only reports failure: any code other than ErrorCode.SUCCESS is shown to the user in a toast.
     */
    private InitListener recognizerInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            if (code != ErrorCode.SUCCESS) {
                CommonUtils.showToast("初始化失败，错误码：" + code);
            }
        }
    };

    /**
     * Callbacks from the speech recognizer started in startVoiceRecognition; results are merged
     * through voiceResults and the final text is sent as a chat message.
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {
        /**
         * 音量回调函数
         */
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }

        /**
         * 开始说话回调函数
         */
        @Override
        public void onBeginOfSpeech() {
        }

        /**
         * 结束说话回调函数
         */
        @Override
        public void onEndOfSpeech() {
            // The end of speech and any error both return the voice UI to its idle state, which
            // also unmutes the floating player.
            setVoiceState(MODE_NORMAL);
        }

        /**
         * 听写结果回调函数
         *
         * @param results 听写结果
         * @param isLast  是否是最后一个结果
         */
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Each partial result is stored by its sn before the last-result check, so the final
            // chunk is part of the joined text.
            parseRecognizerResult(results);
            if (isLast) {
                // Joins every stored chunk in insertion order; an all-empty result sends nothing.
                StringBuffer buffer = new StringBuffer();
                for (String key : voiceResults.keySet()) {
                    buffer.append(voiceResults.get(key));
                }

                if (!TextUtils.isEmpty(buffer.toString())) {
                    // The joined text goes out through presenter.showMessage with type 0, the same
                    // path as a typed message.
                    presenter.showMessage(0, buffer.toString());
                }
            }
        }

        /**
         * 出错回调函数
         *
         * @param error 错误信息
         */
        @Override
        public void onError(SpeechError error) {
            setVoiceState(MODE_NORMAL);
        }

        /**
         * 扩展事件回调函数
         */
        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }
    };

    /**
     * Stamps the refresh time and redraws the whole viewer strip; posted by refreshUserList and
     * removed in cancelTimers.
     */
    private Runnable refreshUserRunnable = new Runnable() {
        @Override
        public void run() {
            lastRefreshTime = System.currentTimeMillis();
            topUserAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onClick(View view) {
        // Dispatches on the tapped view's id; each id here is one registered in initViews, and
        // unknown ids fall through to the empty default.
        switch (view.getId()) {
            case R.id.live_bottom_beauty:
                // The beauty button hands masterLayout to the presenter's setViewVisible with
                // true.
                presenter.setViewVisible(true, masterLayout);
                break;

            case R.id.live_bottom_exit:
                presenter.showGuide();
                break;

            case R.id.live_bottom_lianmai:
                // A tap is ignored while a previous link-mic tap is still pending.
                if (lianmaiClicking) {
                    return;
                }
                lianmaiClicking = true;
                // Record-audio permission comes first; only on success is the server asked whether
                // this user may link in the current room.
                AndPermissionCheck check = new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                    @Override
                    public void onFailed(int requestCode, List<String> resultPermission) {
                        lianmaiClicking = false;
                        // Failure clears the guard so the button works again, and shows the
                        // library's default settings dialog for the same request code.
                        AndPermission.defaultSettingDialog(activityRef.get(), requestCode).show();
                    }

                    @Override
                    public void onSucceed(int requestCode, List<String> resultPermission) {
                        String roomId = RoomManager.getInstance().getRoomId();
                        // The success path leaves lianmaiClicking set; nothing in this class
                        // clears it on this path.
                        checkLianmai(roomId);
                    }
                });
                check.checkPermission(activityRef.get(), 100, "android.permission.RECORD_AUDIO");
                break;

            case R.id.live_bottom_menu:
                // The menu popup is built once and reused; its listener closes over this fragment,
                // so its handlers act on the current fields.
                if (menuPopup == null) {
                    menuPopup = new RoomMenuPopup(activityRef.get(), presenter, new RoomMenuPopup.OnMenuClickListener() {
                        @Override
                        public void onLianmaiClick() {
                            menuPopup.dismiss();
                            // The presenter's isAnimating() gates the link-mic manager; when it
                            // returns false the user gets the not-connected toast instead.
                            if (presenter.isAnimating()) {
                                showLianmaiDialog();
                            } else {
                                CommonUtils.showToast("聊天未连接，请等待重连");
                            }
                        }

                        @Override
                        public void onCameraClick() {
                            menuPopup.dismiss();
                            presenter.switchCamera();
                        }

                        @Override
                        public void onBeautyClick() {
                            menuPopup.dismiss();
                            presenter.setViewVisible(true, masterLayout);
                        }

                        @Override
                        public void onEarsBackClick() {
                            menuPopup.dismiss();
                            presenter.dismissAll();
                        }

                        @Override
                        public void onShareClick() {
                            // Sharing also hides the timed share tip, then clearGifts opens the
                            // share popup above the menu button.
                            shareTipsMenu.setVisibility(View.GONE);
                            menuPopup.dismiss();

                            clearGifts();
                        }

                        @Override
                        public void onManageClick() {
                            menuPopup.dismiss();
                            if (presenter.isAnimating()) {
                                showMicDialog();
                            } else {
                                CommonUtils.showToast("聊天未连接，请等待重连");
                            }
                        }

                        @Override
                        public void onDanmuClick() {
                            menuPopup.dismiss();
                            // The barrage view is hidden or shown first and the flag flipped
                            // afterwards, so the toast and visibility match the state before the
                            // tap.
                            if (barrageEnabled) {
                                CommonUtils.showToast("关闭弹幕");
                                barrageLayout.setVisibility(View.INVISIBLE);
                            } else {
                                CommonUtils.showToast("打开弹幕");
                                barrageLayout.setVisibility(View.VISIBLE);
                            }

                            barrageEnabled = !barrageEnabled;
                        }

                        @Override
                        public void onWindowClick() {
                            menuPopup.dismiss();
                            // Floating mode is refused while presenter.isLiveStarted() is true.
                            if (presenter.isLiveStarted()) {
                                CommonUtils.showToast("连麦中不支持小窗化");
                                return;
                            }

                            // Floating mode needs the system overlay permission; on refusal a
                            // settings dialog with custom title, message and button text is shown.
                            AndPermissionCheck checkWindow = new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                                @Override
                                public void onFailed(int requestCode, List<String> grantPermissions) {
                                    SettingDialog settingDialog = AndPermission.defaultSettingDialog((Context) activityRef.get());
                                    settingDialog.setTitle("友好提醒");
                                    settingDialog.setMessage("请在设置->权限管理->悬浮窗，开启悬浮窗权限才可以使用该功能");
                                    settingDialog.setPositiveButton("好，去设置");
                                    settingDialog.show();
                                }

                                @Override
                                public void onSucceed(int requestCode, List<String> grantPermissions) {
                                    // Before the layer goes away, the room manager gets the box
                                    // badge's visibility, the box's remaining milliseconds and a
                                    // copy of all current chat messages, so the floating window
                                    // can carry them on.
                                    RoomManager.getInstance().enterFloatingMode();
                                    boolean boxVisible = boxLayout.getVisibility() == View.VISIBLE;
                                    RoomManager.getInstance().saveFloatingState(boxVisible, boxRemainSeconds);

                                    RoomManager.getInstance().getFloatingList().addAll(msgListController.getMessages());

                                    presenter.hideFlash();
                                }
                            });
                            checkWindow.checkSystemAlertWindowPermission((Context) activityRef.get(), 100);
                        }
                    });
                }
                // Read from user prefs with true as the default when the key has never been
                // written.
                boolean linkMisSetting = (Boolean) UserManager.getInstance().getPrefs().get("setting_link_mis", true);
                // The popup is redrawn with the current barrage, lock and mute states on every
                // opening.
                menuPopup.showAtAnchor(view, barrageEnabled, micOn, presenter.isMuted(), linkMisSetting);
                break;

            case R.id.live_bottom_msg_input:
                // Null means the input window opens without a mentioned user.
                showNotice(null);
                break;

            case R.id.live_bottom_pk:
                // Radio rooms get a toast and no PK entry popup.
                if (RoomManager.getInstance().isRadioRoom()) {
                    CommonUtils.showToast("暂不支持电台直播参与PK");
                    break;
                }
                showPkDialog();
                break;

            case R.id.live_bottom_send_gift:
                // The gift popup opens in its normal mode: not self, no PK target.
                showPkUser(false, null);
                break;

            case R.id.live_bottom_switch_camera:
                presenter.switchCamera();
                break;

            case R.id.live_bottom_wheel_surf:
            case R.id.room_wheel_surf_bao_gift_layout:
                // The wheel-surf button and the wheel-surf bao badge both open the wheel-surf
                // popup through resetPk.
                resetPk();
                break;

            case R.id.live_jq_layout:
                Intent intent = new Intent(activityRef.get(), RoomRankActivity.class);
                // The rank screen is given the current room id under the "roomid" extra.
                intent.putExtra("roomid", RoomManager.getInstance().getRoomId());
                startActivity(intent);
                break;

            case R.id.live_master_photo:
                if (!TextUtils.isEmpty(RoomManager.getInstance().getRoomId())) {
                    // The room id doubles as the anchor's uid for the user card, and the mystery
                    // flag is fixed at 0; nothing opens until a room id is known.
                    showPkProgress(false, RoomManager.getInstance().getRoomId(), RoomManager.getInstance().getMasterNickname(), 0);
                }
                break;

            case R.id.live_noble_zuo:
                new RoomNobleSeatPopup(activityRef.get(), new RoomNobleSeatPopup.SeatCountListener() {
                    @Override
                    public void onSeatCountChanged(int count) {
                        // The popup's count replaces the badge count rather than adding to it.
                        onMicStateChanged(count, false);
                    }
                }).showAtLocation(masterLayout, Gravity.BOTTOM, 0, 0);
                break;

            case R.id.live_top_master_rank:
                String localH5Url = UserManager.getInstance().getRankH5Url();

                // The rank page address comes from the user manager's stored value and opens with
                // an empty title.
                JumpHelper.openH5Page((Context) activityRef.get(), "", localH5Url, false, true);
                break;

            case R.id.livefollow:
                followMaster();
                break;

            case R.id.room_box_layout:
                // A new dialog is built on each tap, seeded with the box's remaining milliseconds;
                // setMicOpen keeps feeding it ticks while it shows.
                boxDialog = new RoomBoxAwardDialog(activityRef.get(), boxRemainSeconds);
                boxDialog.setOnAwardShownListener(new RoomBoxAwardDialog.OnAwardShownListener() {
                    @Override
                    public void onAwardShown() {
                        // Once the award has shown, the box badge hides; the activity's acceptPk
                        // is then called through a cast to RoomPlayerActivity when the activity is
                        // still alive.
                        boxLayout.setVisibility(View.GONE);

                        if (activityRef != null && activityRef.get() != null) {
                            ((RoomPlayerActivity) activityRef.get()).acceptPk();
                        }
                    }
                });
                boxDialog.show();
                break;

            case R.id.room_first_pay_icon:
                Intent payIntent = new Intent(activityRef.get(), PayActivity.class);
                // Opens the pay screen on tab 1.
                payIntent.putExtra("tab", 1);
                activityRef.get().startActivity(payIntent);
                break;

            case R.id.room_pk_intro_btn:
                PkIntroDialog dg = new PkIntroDialog(activityRef.get());
                dg.show();
                break;

            case R.id.room_red_bag_layout:
                showRedBagDialog();
                break;

            case R.id.room_share_tips_close:
                // Cancelling and nulling the timer stops the tip from appearing later;
                // startShareTipTimer would build a fresh one.
                if (shareTipsTimer != null) {
                    shareTipsTimer.cancel();
                    shareTipsTimer = null;
                }
                shareTipsMenu.setVisibility(View.GONE);
                break;

            case R.id.room_touch_layout:
                // A tap on the empty video area adds one floating heart and asks the presenter to
                // reset its state.
                refreshHonor();

                presenter.resetState();
                break;

            case R.id.room_week_star:
                // showWeekStarInfo stores the page address as this view's tag; an empty tag opens
                // nothing.
                String weekStarUrl = (String) weekStarLayout.getTag();
                if (!TextUtils.isEmpty(weekStarUrl)) {
                    Intent weekStarIntent = new Intent(getActivity(), H5WebViewActivity.class);
                    weekStarIntent.putExtra("hall_master_data", weekStarUrl);
                    weekStarIntent.putExtra("title", "恋爱周星榜");
                    startActivity(weekStarIntent);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching; all lookups happen later in initViews, called
        // from onViewCreated.
        return inflater.inflate(R.layout.fragment_room_layer, container, false);
    }

    @Override
    public void onDestroy() {
        // Each helper is released only if initViews got far enough to create it, so a destroy
        // after an early finish in onViewCreated is tolerated.
        super.onDestroy();
        if (giftFrameController != null) {
            giftFrameController.release();
        }
        if (giftWinController != null) {
            giftWinController.release();
        }
        if (msgListController != null) {
            msgListController.detach();
        }
        if (rideController != null) {
            rideController.release();
        }
        if (bigGiftPanel != null) {
            bigGiftPanel.stopGiftAnimations();
        }

        if (pkStartTimer != null) {
            pkStartTimer.destroy();
        }

        // Runs while the handler is still set so its removeCallbacks calls reach the queued
        // runnables.
        cancelTimers();

        // Every later post in this class checks for null, so callbacks arriving after destruction
        // do nothing.
        handler = null;

        if (speechRecognizer != null) {
            // 退出时释放连接
            speechRecognizer.cancel();
            speechRecognizer.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // The message list resumes before super.onResume; onStop pauses it, so the list only runs
        // while the fragment is started.
        if (msgListController != null) {
            msgListController.resume();
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        if (msgListController != null) {
            msgListController.pause();
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views, dialogs and popups are built from this reference to the host activity.
        activityRef = new WeakReference<>(getActivity());

        // setPresenter must have been called before the view was created; without a presenter the
        // host activity is finished and no views are set up.
        if (presenter == null) {
            activityRef.get().finish();
            return;
        }

        userComparator = new UserInfoComparator();
        // Asks the JDK for its legacy merge sort in place of TimSort for object sorting in this
        // process; the sorts of userList below also catch any exception they throw.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

        initViews(view);

        sendGiftView.setVisibility(View.VISIBLE);

        // The fragment becomes the presenter's listener only after initViews, so callbacks find
        // their views in place.
        presenter.setEventListener(this);

        // The share tip is scheduled only until it has been shown once; its onFinish writes false
        // to this pref.
        boolean shareVisible = (Boolean) UserManager.getInstance().getPrefs().get("room_share_show", true);
        if (shareVisible) {
            startShareTipTimer();
        }

        // The red dot on the wheel-surf button stays until the popup is first opened, which writes
        // false to this pref.
        boolean wheelSurfTipsPoint = (Boolean) UserManager.getInstance().getPrefs().get("wheel_surf_tips_point", true);
        if (wheelSurfTipsPoint) {
            wheelSurfPointView.setVisibility(View.VISIBLE);
        } else {
            wheelSurfPointView.setVisibility(View.GONE);
        }
    }

    /**
     * Must be called before the fragment's view is created; onViewCreated finishes the activity if
     * the presenter is still null.
     */
    public void setPresenter(RoomView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showEventLayout(List<Event> data) {
        // Null and empty lists both hide the banner, which hideWeekStar relies on when it passes
        // null.
        if (data == null || data.size() == 0) {
            eventBanner.setVisibility(View.GONE);
        } else {
            eventBanner.setVisibility(View.VISIBLE);
            showBanner(data);
        }
    }

    @Override
    public void showGiftWinAnim(final int type, final List<RichMessage> richMessageList, final String appface, final String giftId, final String uid) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    giftWinController.addGiftWin(
                            new GiftWinItem(type, "" + giftId, "", DomainConfig.getGiftUrl(TextUtils.isEmpty(giftId) ? 0 : Integer.valueOf(giftId)), appface
                                    , System.currentTimeMillis(), uid, richMessageList));
                }
            });
        }
    }

    @Override
    public void showLevelUpTips(RoomLevelUpTips roomLevelUpTips) {
        if (bigGiftPanel != null) {
            bigGiftPanel.showLevelUpTips(roomLevelUpTips);
        }
    }

    @Override
    public void showWeekStarInfo(WeekStar weekStar) {
        // The badge needs both the gift image and the page address; missing either hides it.
        if (weekStar == null || weekStar.getGiftUrl() == null || weekStar.getUrl() == null) {
            weekStarLayout.setVisibility(View.GONE);
        } else {
            if (weekStarLayout.getVisibility() != View.VISIBLE) {
                weekStarLayout.setVisibility(View.VISIBLE);
            }
            // Glide is bound to the application context, so the load is not tied to this
            // fragment's lifecycle.
            RequestBuilder<Drawable> requestBuilder = Glide
                    .with(NimSessionHelper.getAppContext())
                    .load(weekStar.getGiftUrl());

            // A placeholder of 0 shows no placeholder; RESOURCE keeps only the decoded result in
            // the disk cache.
            requestBuilder.apply(new RequestOptions().placeholder(0).dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESOURCE));
            requestBuilder.into(weekStarGiftIcon);

            weekStarText.setText(weekStar.getMsg());

            // The page address rides on the view's tag so the click handler can open it.
            weekStarLayout.setTag(weekStar.getUrl());
        }
    }

    @Override
    public void hidePk() {
        if (lianmaiDialog != null && lianmaiDialog.isShowing()) {
            lianmaiDialog.dismiss();
        }
    }

    /**
     * Returns the whole layer to an empty state: anchor header, follow button, box, counts, admin
     * marquee, room id, banners, barrage, link-mic list, viewers, big gifts, queued cars and tips,
     * chat, red bag, wheel-surf bao and PK state.
     */
    @Override
    public void hideWeekStar() {
        masterPhoto.setImageResource(R.drawable.default_circle_bg);
        userHeadEffectView.setVisibility(View.GONE);
        masterNicknameText.setText("加载中");

        followButton.setVisibility(View.GONE);

        boxLayout.setVisibility(View.GONE);

        // Timers and posted runnables are stopped before the badges they update are reset below.
        cancelTimers();

        // The online count is set to 1, which also keeps addMoreUserItem from adding its
        // placeholder.
        onUserCountChanged(1);

        setFollowCount(0);
        setAdminList(null);

        // Despite its name, setOnlineCount(0) cancels and hides the car countdown.
        setOnlineCount(0);
        setRoomTitle(null);

        showEventLayout(null);
        showWeekStarInfo(null);

        barrageLayout.clearAll();

        lianmaiListView.clearList();
        giftConnProgressLayout.setVisibility(View.INVISIBLE);

        clearUsers();

        if (bigGiftPanel != null) {
            bigGiftPanel.clear();
        }

        // Queued entrance animations are dropped and the flash view stopped, so no entrance from
        // the previous room plays on.
        carQueue.clear();
        rideFlashView.stop();

        topInQueue.clear();
        topTipsLayout.setVisibility(View.GONE);

        msgListController.clear();
        // Passing null cancels the red bag timer and hides its badge; showWheelSurf(null) does the
        // same for the wheel-surf bao.
        showRedBag(null);
        showWheelSurf(null);

        // clearChat ends any PK and restores the link-mic button for live type 1.
        clearChat();
    }

    @Override
    public void refreshRank() {
        if (pkLayout != null) {
            pkLayout.showIfActive();
        }
    }

    @Override
    public void refreshHonor() {
        // Each call adds one heart to the floating heart layer.
        heartLayout.addHeart();
    }

    /**
     * The anchor is live: the room's id shows on the layer and its link-mic list loads.
     */
    @Override
    public void showLiveInfo() {
        setRoomTitle(RoomManager.getInstance().getRoomId());
    }

    /**
     * The anchor's stream has ended: the panels that act on the room close and the gift combo
     * ring stops.
     */
    @Override
    public void onStreamFinished() {
        if (giftPopup != null && giftPopup.isShowing()) {
            giftPopup.dismiss();
        }
        if (wheelSurfPopup != null && wheelSurfPopup.isShowing()) {
            wheelSurfPopup.dismiss();
        }
        if (handler != null) {
            // Stops the combo countdown before its ring is hidden, so it cannot run on invisibly.
            handler.removeCallbacks(giftProgressTask);
        }
        giftConnProgressLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * The layer has no place for the day's goddesses; the list is left to the screens that show it.
     */
    @Override
    public void showDayGirlGod(List<String> uids) {
    }

    @Override
    public void onPkCanceled() {
        // Closes the PK selection popup and, if the PK panel is visible, tells it to end the PK.
        if (pkPopup != null && pkPopup.isShowing()) {
            pkPopup.dismiss();
        }
        if (pkLayout != null && pkLayout.getVisibility() == View.VISIBLE) {
            pkLayout.endPk();
        }
    }

    @Override
    public void startPkCountdown() {
        // The selection popup is built once and shown above the bottom of the anchor layout on
        // each call.
        if (pkPopup == null) {
            pkPopup = new PkSelectPopup(activityRef.get());
        }
        pkPopup.showAtLocation(masterLayout, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public boolean isPkRunning() {
        // Reports only whether the wheel-surf popup is on screen.
        return wheelSurfPopup != null && wheelSurfPopup.isShowing();
    }

    @Override
    public void onRankChanged(int rankA, int rankB) {
        // Scores only reach the PK panel while it is visible.
        if (pkLayout != null && pkLayout.getVisibility() == View.VISIBLE) {
            pkLayout.updateScores(rankA, rankB);
        }
    }

    @Override
    public void showPkBao(RoomPKBao bao) {
        if (pkLayout != null && bao != null) {
            // Null data or a missing PK panel is ignored here and in the three PK bao handlers
            // that follow.
            pkLayout.startCountdown(bao);
        }
    }

    @Override
    public void updatePkBao(RoomPKBao bao) {
        if (pkLayout != null && bao != null) {
            pkLayout.startBoom(bao);

            // Non-empty content is also posted as a PK system message, as in closePkBao,
            // hidePkBao and showPkResult.
            if (!TextUtils.isEmpty(bao.getContent())) {
                showSystemMessage(RoomMsgType.PKMsg, "", "", bao.getContent());
            }
        }
    }

    @Override
    public void closePkBao(RoomPKBao bao) {
        if (pkLayout != null && bao != null) {
            // Passes the bao to the PK panel's hideFirstGift before any system message is posted.
            pkLayout.hideFirstGift(bao);

            if (!TextUtils.isEmpty(bao.getContent())) {
                showSystemMessage(RoomMsgType.PKMsg, "", "", bao.getContent());
            }
        }
    }

    @Override
    public void hidePkBao(RoomPKBao bao) {
        if (pkLayout != null && bao != null) {
            // Passes the bao to the PK panel's onBaoToast before any system message is posted.
            pkLayout.onBaoToast(bao);

            if (!TextUtils.isEmpty(bao.getContent())) {
                showSystemMessage(RoomMsgType.PKMsg, "", "", bao.getContent());
            }
        }
    }

    @Override
    public void showPkResult(RoomPKResult result) {
        if (pkLayout != null && result != null) {
            // The result goes to the PK panel first; its text, when present, is added to chat as a
            // PK message.
            pkLayout.showResult(result);

            if (!TextUtils.isEmpty(result.getContent())) {
                showSystemMessage(RoomMsgType.PKMsg, "", "", result.getContent());
            }
        }
    }

    @Override
    public void showPkInfo(RoomPKInfo pkInfo) {
        if (pkLayout != null && pkInfo != null) {
            // The panel takes the whole PK state at once through restoreState rather than stepping
            // through start and score events.
            pkLayout.restoreState(pkInfo);
        }
    }

    @Override
    public void showGiftTime(int type, int level, int rlevel) {
        if (pkLayout != null) {
            // Each gift time event is forwarded to the PK panel with its type and two level
            // values.
            pkLayout.addGift(type, level, rlevel);
        }
    }

    @Override
    public void showPkUser(boolean self, RoomPKStartResponse.RoomPKUser info) {
        // The gift popup is built on first use, so a tap before any other gift action still has a
        // popup.
        initGiftPopup();

        // The presenter's isAnimating() gates the popup; when false the user gets the
        // not-connected toast.
        if (presenter.isAnimating()) {
            // Each opening clears the previous selection and sets the PK mode and target before
            // the wallet is reloaded.
            giftPopup.setSelectedGift(null);
            giftPopup.setPkState(self, info);

            giftPopup.loadWallet();
            giftPopup.showAtLocation(masterLayout, Gravity.BOTTOM, 0, 0);

            // The combo ring stops and is emptied while the popup is open; the popup's dismiss
            // listener may start it again.
            if (handler != null) {
                handler.removeCallbacks(giftProgressTask);
            }

            giftSendProgress.setProgress(0);
            giftConnProgressLayout.setVisibility(View.INVISIBLE);
        } else {
            CommonUtils.showToast("聊天未连接，请等待重连");
        }
    }

    @Override
    public void showPkProgress(final boolean self, String uid, String nickname, int mystery) {
        // Any earlier user card is closed and dropped, so at most one card is on screen.
        if (userTipsDialog != null) {
            if (userTipsDialog.isShowing()) {
                userTipsDialog.dismiss();
            }
            userTipsDialog = null;
        }

        userTipsDialog = new UserTipsDialog(activityRef.get());
        userTipsDialog.setCancelable(true);
        userTipsDialog.setCanceledOnTouchOutside(true);
        // Card actions go straight to the presenter.
        userTipsDialog.setListener(presenter);
        userTipsDialog.bindUser(self, uid, nickname, mystery);
        userTipsDialog.show();
    }

    @Override
    public void onHeatUpdated(long heat, int coin, int pkLevel, int rankLevel, boolean isMe) {
        // Wallet numbers are pushed only into an open gift popup; closed popups reload theirs on
        // the next opening.
        if (giftPopup != null && giftPopup.isShowing()) {
            giftPopup.setGoldNum(heat);
            giftPopup.setScoreNum(coin);
            // Backpack counts change only when the update concerns the current user.
            if (isMe) {
                giftPopup.updateBackpackNum(rankLevel, pkLevel);
            }
        }
    }

    @Override
    public void showPkStart(RoomPKStartResponse.RoomPKStartData data) {
        if (pkLayout != null) {
            // The PK panel binds to the presenter and this fragment before the start text is
            // posted to chat.
            pkLayout.bindPk(data, presenter, this);

            if (!TextUtils.isEmpty(data.getContent())) {
                showSystemMessage(RoomMsgType.PKStart, "", "", data.getContent());
            }
        }

        // Only for live type 1, or with no presenter, the link-mic button gives way to the PK
        // intro button; clearChat swaps them back.
        if (presenter == null || presenter.getLiveType() == 1) {
            lianmaiButton.setVisibility(View.GONE);
            pkIntroButton.setVisibility(View.VISIBLE);
        }

        if (msgListController != null) {
            // The message list is told that the PK panel is visible; clearChat sets this back to
            // false.
            msgListController.setPkLayoutVisible(true);
        }
    }

    @Override
    public void showPkStartAndDismiss(RoomPKStartResponse.RoomPKStartData data, DismissListener listener) {
        // The countdown view inflated in initViews plays the start sequence and reports to the
        // given listener when dismissed.
        pkStartTimer.show(data, listener);
    }

    @Override
    public void setRoomTitle(String title) {
        // Null or empty hides the room id watermark; otherwise it shows the id with a fixed
        // prefix.
        if (TextUtils.isEmpty(title)) {
            watermarkText.setVisibility(View.GONE);
        } else {
            watermarkText.setText(String.valueOf("ID：" + title));
            watermarkText.setVisibility(View.VISIBLE);

            // Every non-empty title reloads the link-mic list.
            lianmaiListView.getList();
        }
    }

    @Override
    public void setFollowCount(final int fans) {
        if (handler != null) {
            // Posted to the handler so callers need not be on the main thread; skipped after
            // onDestroy.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    jqNumberText.setText("" + fans);
                }
            });
        }
    }

    @Override
    public void setOnlineCount(int second) {
        if (carCountdownTimer != null) {
            carCountdownTimer.cancel();
            carCountdownTimer = null;
        }

        // Zero or negative seconds hide the badge; the old timer was already cancelled above, so
        // it cannot show it again.
        if (second <= 0) {
            carCountdownLayout.setVisibility(View.GONE);
        } else {
            carCountdownLayout.setVisibility(View.VISIBLE);
            carCountdownText.setText(TimeUtil.formatTime(second * 1000));
            // With second = 90 the timer runs 90000 ms and ticks once per second; each tick
            // formats the remaining milliseconds plus 1000, and onFinish writes the one-second
            // value before hiding the badge.
            carCountdownTimer = new CountDownTimer(second * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    carCountdownText.setText(TimeUtil.formatTime(millisUntilFinished + 1000));
                }

                @Override
                public void onFinish() {
                    carCountdownText.setText(TimeUtil.formatTime(1 * 1000));
                    carCountdownLayout.setVisibility(View.GONE);
                }
            };
            carCountdownTimer.start();
        }
    }

    @Override
    public void setRankPosition(int rank) {
        // Rank 1 is what a successful follow passes in, so the follow reminder is cancelled and
        // the follow button hidden.
        if (rank == 1) {
            if (followTimer != null) {
                followTimer.cancel();
                followTimer = null;
            }
            if (followButton.getVisibility() == View.GONE) {
                return;
            }
            followButton.setVisibility(View.GONE);
        } else {
            // Any other rank only acts for live type 1 with the fragment attached: it schedules
            // the follow reminder and shows the follow button.
            if (presenter.getLiveType() != 1) {
                return;
            }
            if (!isAdded()) {
                return;
            }
            scheduleFollowTip();
            followButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void resetPk() {
        // The presenter's isAnimating() gates the wheel-surf popup; when false the user gets the
        // not-connected toast.
        if (presenter.isAnimating()) {
            // The first opening clears the red dot and stores false so it stays hidden in later
            // sessions.
            if (wheelSurfPointView.getVisibility() == View.VISIBLE) {
                wheelSurfPointView.setVisibility(View.GONE);

                UserManager.getInstance().getPrefs().put("wheel_surf_tips_point", false);
            }

            // The popup is built once and reused.
            initWheelSurfPopup();
            wheelSurfPopup.showAtLocation(masterLayout, Gravity.BOTTOM, 0, 0);
        } else {
            CommonUtils.showToast("聊天未连接，请等待重连");
        }
    }

    @Override
    public void showLianMaiList(LianMaiListResponse.LianMaiListData list) {
        // The list view refreshes from the response data directly.
        if (lianmaiListView != null) {
            lianmaiListView.refreshData(list);
        }
    }

    public void clearUsers() {
        // The strip is redrawn through refreshUserList, so an immediate post is used.
        userList.clear();
        refreshUserList();
    }

    public void setRecognizerParams() {
        // Setting "params" to null first clears earlier settings before the cloud engine, JSON
        // results and Mandarin Chinese are chosen.
        speechRecognizer.setParameter("params", null);
        speechRecognizer.setParameter("engine_type", "cloud");
        speechRecognizer.setParameter("result_type", "json");
        speechRecognizer.setParameter("language", "zh_cn");
        speechRecognizer.setParameter("accent", "mandarin");
        // Silence limits in milliseconds: 6000 before speech begins and 10000 after it ends.
        speechRecognizer.setParameter("vad_bos", "6000");
        speechRecognizer.setParameter("vad_eos", "10000");
        // "1" asks for punctuation in results; the recording is kept as a WAV file in the
        // activity's cache folder.
        speechRecognizer.setParameter("asr_ptt", "1");
        speechRecognizer.setParameter("audio_format", "wav");
        speechRecognizer.setParameter("asr_audio_path", activityRef.get().getCacheDir() + "/msc/room_iat.wav");
    }

    @Override
    public RoomUserInfo findUser(String uid) {
        if (userList != null) {
            try {
                for (RoomUserInfo userInfo : userList) {
                    if (userInfo.getUid().equals(uid)) {
                        return userInfo;
                    }
                }
            } catch (Exception e) {

            }
        }
        return null;
    }

    @Override
    public void clearGifts() {
        if (moreMenuPopup == null) {
            moreMenuPopup = new SharePopup(activityRef.get(), presenter, null);
        }
        moreMenuPopup.showAtBottom(menuView);
    }

    private void showFollowDialog() {
        // Does nothing once the fragment is detached.
        if (isAdded()) {
            new AttentionTipsDialog(activityRef.get(), RoomManager.getInstance().getMasterPhoto(), RoomManager.getInstance().getMasterNickname(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    followMaster();
                }
            }).show();

            // The room's entry time is reset to 0 and the current time is stored under a key per
            // room, so scheduleFollowTip waits another 24 hours before reminding again in this
            // room.
            RoomManager.getInstance().setFollowTime(0L);
            UserManager.getInstance().getPrefs().put("room_follow_uid_pre_" + RoomManager.getInstance().getRoomId(), TimeUtil.currentTimeMillis());
        }
    }

    private void showLianmaiDialog() {
        // The link-mic manager dialog gets the stored link setting, which defaults to true, and
        // the current room id.
        final boolean linkMisSetting = (Boolean) UserManager.getInstance().getPrefs().get("setting_link_mis", true);
        LianMaiManagerDialog dialog = new LianMaiManagerDialog(activityRef.get(), linkMisSetting);
        dialog.setRoomId(RoomManager.getInstance().getRoomId());
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void showMicDialog() {
        // Opens the room manager dialog for the current room at the bottom of the screen; the
        // false flag is passed as is.
        LiveRoomManagerDialog dialog = new LiveRoomManagerDialog(activityRef.get(), false);
        dialog.setRoomId(RoomManager.getInstance().getRoomId());
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void showPkDialog() {
        // The PK entry popup is given this fragment as its listener.
        PkEntryPopup popup = new PkEntryPopup(activityRef.get(), this);
        popup.showAtLocation(masterLayout, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void setMicOpen(int second, boolean isMine) {
        if (boxTimer != null) {
            boxTimer.cancel();
            boxTimer = null;
        }

        if (second <= 0) {
            // With no time left the badge shows the claim text only for the current user's own
            // box; for anyone else it hides.
            if (isMine) {
                boxLayout.setVisibility(View.VISIBLE);
                boxRemainSeconds = 0;
                boxTimeText.setText("领取");
            } else {
                boxLayout.setVisibility(View.GONE);
            }
        } else {
            boxLayout.setVisibility(View.VISIBLE);
            boxTimeText.setText(TimeUtil.formatTime(second * 1000));
            // second = 120 gives boxRemainSeconds = 120000 and a timer of 120000 ms ticking each
            // second.
            boxRemainSeconds = second * 1000L;

            boxTimer = new CountDownTimer(second * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Each tick stores the remaining milliseconds for floating mode and the box
                    // dialog, which is updated live while it shows.
                    boxRemainSeconds = millisUntilFinished;
                    boxTimeText.setText(TimeUtil.formatTime(millisUntilFinished + 1000));
                    if (boxDialog != null && boxDialog.isShowing()) {
                        boxDialog.updateCountdown(millisUntilFinished);
                    }
                }

                @Override
                public void onFinish() {
                    // At the end the remaining time is 0, an open dialog is told so, and the badge
                    // changes to the claim text.
                    boxRemainSeconds = 0;
                    if (boxDialog != null && boxDialog.isShowing()) {
                        boxDialog.updateCountdown(0L);
                    }
                    boxTimeText.setText("领取");
                }
            };
            boxTimer.start();
        }
    }

    private void scheduleFollowTip() {
        // Runs at most once per 24 hours per room, measured from the time stored by
        // showFollowDialog under the room's key.
        long current = TimeUtil.currentTimeMillis();
        long pre = (Long) UserManager.getInstance().getPrefs().get("room_follow_uid_pre_" + RoomManager.getInstance().getRoomId(), 0L);
        if (current - pre > 1000 * 60 * 60 * 24) { // 距离上次提示超过24小时
            // The entry time from the room manager sets the wait. Entered at T and now at T +
            // 60000, the delay is 120000 ms; at T + 180000 or later the dialog opens at once.
            long enter = RoomManager.getInstance().getFollowTime();
            long delay = 180000;
            if (enter > 0) {
                long time = current - enter;
                if (time >= 180000) {
                    showFollowDialog();
                    return;
                }
                delay = 180000 - time;
            } else {
                // With no entry time yet, now becomes the entry time and the full 180000 ms wait
                // applies.
                RoomManager.getInstance().setFollowTime(current);
            }

            // A pending reminder is replaced rather than doubled.
            if (followTimer != null) {
                followTimer.cancel();
                followTimer = null;
            }

            // Only onFinish acts; the one-second ticks are empty.
            followTimer = new CountDownTimer(delay, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    showFollowDialog();
                }
            };

            followTimer.start();
        }
    }

    private void startShareTipTimer() {
        // Five minutes after scheduling, the share tip appears and the pref is set so it never
        // schedules again; an existing timer is restarted rather than rebuilt.
        if (shareTipsTimer == null) {
            shareTipsTimer = new CountDownTimer(1000 * 60 * 5, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    shareTipsMenu.setVisibility(View.VISIBLE);
                    UserManager.getInstance().getPrefs().put("room_share_show", false);
                }
            };
        }

        shareTipsTimer.start();
    }

    private void stopVoiceRecognition(boolean cancel) {
        // Without a recognizer only the UI is reset.
        if (speechRecognizer == null) {
            setVoiceState(MODE_NORMAL);
            return;
        }

        setVoiceState(MODE_NORMAL);
        // Cancel drops the recording and yields no result; stopListening ends capture and lets the
        // recognizer deliver its result to onResult.
        if (cancel) {
            speechRecognizer.cancel();
        } else {
            speechRecognizer.stopListening();
        }
        isVoiceListening = false;
    }

    private void setVoiceState(int mode) {
        // The idle state hides the overlay, restores the button background and unmutes the
        // floating player.
        if (mode == MODE_NORMAL) {
            voiceInputLayout.setVisibility(View.GONE);
            voiceInputButton.setBackgroundResource(R.drawable.live_menu_voice_normal);

            KSYFloatingPlayer.getInstance().setMuted(false);
        } else if (mode == MODE_LISTENING) {
            voiceInputLayout.setVisibility(View.VISIBLE);

            voiceInputIcon.setVisibility(View.VISIBLE);
            voiceInputUnread.setVisibility(View.GONE);
            voiceInputCancel.setVisibility(View.GONE);

            // Listening mutes the floating player; the unread and cancel states leave the mute as
            // listening set it, and only the idle state unmutes.
            KSYFloatingPlayer.getInstance().setMuted(true);
        } else if (mode == MODE_LISTENING_UNREAD) {
            voiceInputLayout.setVisibility(View.VISIBLE);

            voiceInputIcon.setVisibility(View.GONE);
            voiceInputUnread.setVisibility(View.VISIBLE);
            voiceInputCancel.setVisibility(View.GONE);
        } else if (mode == MODE_LISTENING_CANCEL) {
            voiceInputLayout.setVisibility(View.VISIBLE);

            voiceInputIcon.setVisibility(View.GONE);
            voiceInputUnread.setVisibility(View.GONE);
            voiceInputCancel.setVisibility(View.VISIBLE);
        }
    }

    private void setVoiceCancelState(boolean cancel) {
        // Finger moves only change the overlay while listening, and only when the cancel state
        // actually flips.
        if (speechRecognizer == null) {
            setVoiceState(MODE_NORMAL);
            return;
        }
        if (!isVoiceListening) {
            return;
        }
        if (voiceCancelFlag == cancel) {
            return;
        }
        voiceCancelFlag = cancel;
        if (cancel) {
            setVoiceState(MODE_LISTENING_CANCEL);
        } else {
            setVoiceState(MODE_LISTENING);
        }
    }

    private void checkLianmai(String roomId) {
        // The request carries the auth parameters plus the room id; the response goes to
        // ApplyLianMaiCallback, which is also given this fragment and the room id.
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("roomid", roomId);

        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/linkmic/check"),
                new RequestParams(params),
                new ApplyLianMaiCallback(this, LianMaiSweetTipsResponse.class, roomId));
    }

    /**
     * Package-private so that helpers in this package can call it; posts the room id to the
     * link-mic ask endpoint and hands the reply to RetryLianMaiCallback.
     */
    void applyLianmai(String roomId) {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("roomid", roomId);

        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/linkmic/ask"),
                new RequestParams(params),
                new RetryLianMaiCallback(this, LianMaiSweetTipsResponse.class, roomId));
    }

    /**
     * Withdraws the user's own link-mic: a pending apply or a running link in this room.
     */
    void sendLianmaiRequest(String roomId) {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("roomid", roomId);
        // The user's own id is sent as the target of the deny request.
        params.put("tuid", UserManager.getInstance().getUserId() + "");

        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/linkmic/deny"),
                new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        // Only failures are shown; a result of 1 is silent.
                        if (response.getResult() != 1) {
                            CommonUtils.showToast(response.getMsg());
                        }
                    }
                });
    }

    private void followMaster() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        // The room id is sent both as the user to follow and as the room.
        params.put("follow_uid", RoomManager.getInstance().getRoomId());
        params.put("roomid", RoomManager.getInstance().getRoomId());
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/fans/follow"),
                new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        // On result 1 the success string is shown and setRankPosition(1) hides the
                        // follow button and cancels the reminder.
                        if (response.getResult() == 1) {
                            CommonUtils.showToast(getString(R.string.follow_success));
                            setRankPosition(1);
                        } else {
                            CommonUtils.showToast(response.getMsg());
                        }
                    }
                });
    }

    private void addMoreUserItem() {
        // Past 15 online users a placeholder entry with uid "-10001" stands for the rest: with 40
        // online its score is 25.
        if (onlineCount > 15) {
            RoomUserInfo userInfo = findUser("-10001");
            if (userInfo == null) {
                userInfo = new RoomUserInfo();
                userInfo.setUid("-10001");
            } else {
                // With require false, updateUser only removes the old placeholder from the list,
                // so it is not present twice after the add below.
                updateUser(userInfo, false);
            }

            userInfo.setScore(onlineCount - 15);
            // Its sort value of -1 is set after sorting, and the entry is appended, so it sits at
            // the end of the strip.
            userInfo.setSort(-1);
            userList.add(userInfo);
        }
    }

    private void cancelTimers() {
        // Every countdown in the layer is cancelled and nulled so a later call can build a new
        // one.
        if (followTimer != null) {
            followTimer.cancel();
            followTimer = null;
        }
        if (shareTipsTimer != null) {
            shareTipsTimer.cancel();
            shareTipsTimer = null;
        }

        if (carCountdownTimer != null) {
            carCountdownTimer.cancel();
            carCountdownTimer = null;
        }

        if (boxTimer != null) {
            boxTimer.cancel();
            boxTimer = null;
        }

        if (redBagTimer != null) {
            redBagTimer.cancel();
            redBagTimer = null;
        }

        if (wheelSurfBaoTimer != null) {
            wheelSurfBaoTimer.cancel();
            wheelSurfBaoTimer = null;
        }

        // Queued strip refreshes, combo ring steps and top tip changes are removed from the
        // handler.
        if (handler != null) {
            handler.removeCallbacks(refreshUserRunnable);

            if (giftProgressTask != null) {
                handler.removeCallbacks(giftProgressTask);
            }

            handler.removeCallbacks(topTipsRunnable);
        }

        // Also releases and resets the shared chat manager and hides both entry banners, so this
        // is part of leaving a room as well as timer cleanup.
        ChatManager.getInstance().release();
        ChatManager.getInstance().reset();

        if (roomInLevelLayout != null) {
            roomInLevelLayout.hide();
        }
        if (roomInRankLayout != null) {
            roomInRankLayout.hide();
        }
    }

    private void loadWallet() {
        // Posts only the auth parameters; on result 1 with data the coin balance is stored in the
        // room manager, and every other outcome is ignored.
        HashMap<String, String> stringParams = CommonUtils.getAuthParams();

        HttpApiClient.postRequest(DomainConfig.getApiUrl("/user/wallet"),
                new RequestParams(stringParams), new ApiResponseHandler(CoinResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() == 1) {
                            CoinResponse coinResponse = (CoinResponse) response;
                            if (coinResponse.getData() != null) {
                                RoomManager.getInstance().setCoin((long) coinResponse.getData().getCoin());
                            }
                        }
                    }
                });
    }

    private void initGiftPopup() {
        // Built once; the dismiss listener re-enables presenter interaction and slides the bottom
        // bar back in.
        if (giftPopup == null) {
            giftPopup = new GiftDialog2(activityRef.get(), masterLayout);
            giftPopup.setRoomPresenter(presenter);
            giftPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    presenter.setInteractionEnabled(true);
                    showBottomAnim(bottomLayout);
                    // For any live type other than 2, closing the popup with a gift selected
                    // starts the combo ring for that gift and count.
                    if (presenter.getLiveType() != 2 && giftPopup.getSelectedGift() != null) {
                        updateGiftProgress(giftPopup.getSelectedGift(), giftPopup.getGiftNum());
                    }
                }
            });
        }
    }

    private void requestVoicePermission() {
        // Asks for storage and record-audio permissions; on success the recognizer is created once
        // and configured, and on failure the settings dialog opens and the voice UI resets.
        AndPermissionCheck check = new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
            @Override
            public void onFailed(int requestCode, List<String> resultPermission) {
                AndPermission.defaultSettingDialog(activityRef.get(), requestCode).show();
                setVoiceState(MODE_NORMAL);
            }

            @Override
            public void onSucceed(int requestCode, List<String> resultPermission) {
                if (speechRecognizer == null) {
                    speechRecognizer = SpeechRecognizer.createRecognizer((Context) activityRef.get(), recognizerInitListener);
                    setRecognizerParams();
                }
            }
        });
        check.checkPermission(activityRef.get(), 100, "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO");
        // Results from the previous press are dropped before the next session starts.
        voiceResults.clear();
    }

    private void initWheelSurfPopup() {
        if (wheelSurfPopup == null) {
            wheelSurfPopup = new WheelSurfPopup(activityRef.get());
        }
    }

    private void startVoiceRecognition() {
        // startVoiceRecognition runs right after the permission request, so without a recognizer
        // at that point this press only resets the UI.
        if (speechRecognizer == null) {
            setVoiceState(MODE_NORMAL);
            return;
        }
        voiceCancelFlag = false;
        // If the finger has already moved or lifted, nothing is started.
        if (!voiceHeld) {
            return;
        }
        int ret = speechRecognizer.startListening(recognizerListener);
        // A failure code is shown in a toast and the UI returns to idle; success marks the session
        // as listening and shows the listening icon.
        if (ret != ErrorCode.SUCCESS) {
            CommonUtils.showToast("听写失败,错误码：" + ret);
            setVoiceState(MODE_NORMAL);
        } else {
            isVoiceListening = true;
            setVoiceState(MODE_LISTENING);
        }
    }

    private void showRedBagDialog() {
        // The badge's visibility stands for an open red bag: a hidden badge gives a toast instead
        // of the list dialog.
        if (redBagLayout != null && redBagLayout.getVisibility() == View.VISIBLE) {
            RedBagListDialog dialog = new RedBagListDialog(activityRef.get(), this);
            dialog.show();
        } else {
            CommonUtils.showToast("已抢完");
        }
    }

    @Override
    public void showEnterRoom(String uid, int level, int role, String nickname, String icon, int vip, String car,
                              int mysteryRole, RoomHonor honor, int secondArg, String car_svg, int carId, String enter_welcome, String enter_msg) {
        if (uid.equals(RoomManager.getInstance().getRoomId())) {
            return;
        }

        // Banner choice, in order: car, vip and mystery role all set gives the rank banner of type
        // 0; a room honor gives type 1; an icon gives the level banner; otherwise a plain text
        // banner.
        if (!TextUtils.isEmpty(car) && vip > 0 && mysteryRole > 0) {
            roomInRankLayout.show(0, uid, vip, car, nickname, mysteryRole, honor, enter_msg);

            // A richer banner cancels the pending hide and hides the plain banner so the two never
            // overlap.
            roomInLayout.removeCallbacks(hideRoomInRunnable);
            roomInLayout.setVisibility(View.INVISIBLE);

            roomInLevelLayout.setVisibility(View.INVISIBLE);
        } else if (honor != null && honor.getRoom() != null) { // 房间荣誉称号
            roomInRankLayout.show(1, uid, vip, car, nickname, mysteryRole, honor, enter_msg);

            roomInLayout.removeCallbacks(hideRoomInRunnable);
            roomInLayout.setVisibility(View.INVISIBLE);

            roomInLevelLayout.setVisibility(View.INVISIBLE);
        } else if (!TextUtils.isEmpty(icon)) { // 等级显示
            roomInLevelLayout.show(level, role, nickname, icon, enter_msg);

            roomInLayout.removeCallbacks(hideRoomInRunnable);
            roomInLayout.setVisibility(View.INVISIBLE);
        } else {
            // A plain entry never covers a level or rank banner that is still visible; it is
            // simply dropped.
            if (roomInLevelLayout.getVisibility() == View.VISIBLE || roomInRankLayout.getVisibility() == View.VISIBLE) {
                return;
            }

            roomInLevelText.setVisibility(View.GONE);
            roomInLayout.setVisibility(View.VISIBLE);
            roomInNicknameText.setText(nickname);
            if (!TextUtils.isEmpty(enter_msg)) {
                roomInRoyalMsg.setText(enter_msg);
            } else {
                // Without a custom entry text the plain banner uses a fixed default.
                roomInRoyalMsg.setText("进入房间");
            }

            roomInLayout.removeCallbacks(hideRoomInRunnable);
            // The plain banner hides 3000 ms after its latest entry.
            roomInLayout.postDelayed(hideRoomInRunnable, 3000);
        }

        // The car animation plays for entries with a car, either an id above 0 or an SVGA address,
        // but only when carId is 1 or the entrant is the current user.
        if ((secondArg > 0 || car_svg != null) && (carId == 1 || uid.equals("" + UserManager.getInstance().getUid()))) {
            // 存在坐骑时播放进场动画
            playCarAnim(secondArg, car_svg);

            if (!TextUtils.isEmpty(enter_welcome)) {
                showHonorMessage(RoomMsgType.SystemNoble, uid, nickname, enter_welcome, honor);
            }
        }
    }

    public void showHonorMessage(RoomMsgType msgType, String uid, String nickname, String msg, RoomHonor honor) {
        // The message is only added when the honor has a color and a room with a title; otherwise
        // it is dropped.
        RoomMsgBean bean = new RoomMsgBean();
        bean.setType(msgType);
        bean.setUid(uid);
        bean.setNickname(nickname);

        if (honor != null && honor.getColor() != null
                && honor.getRoom() != null && honor.getRoom().getTitle() != null) {
            bean.setNicknameColor(honor.getColor());
            bean.setRoom(honor.getRoom());
            bean.setMsg(msg);

            msgListController.addMessage(bean);
        }
    }

    private void playCarAnim(int id_1, String resource) {
        // While a flash or SVGA entrance is running or loading, the new car waits in carQueue.
        if ((rideFlashView != null && rideFlashView.isPlaying()) || (carSvgaImage != null && (carPlaying || carSvgaImage.isAnimating()))) {
            // 存在坐骑动画，进队列
            CarInfo carInfo = new CarInfo();
            carInfo.setId(id_1);
            carInfo.setCar_svg(resource);

            carQueue.add(carInfo);
        } else {
            if (!TextUtils.isEmpty(resource)) {
                // An SVGA address takes precedence over the flash id; carPlaying stays true until
                // the SVGA ends or parsing fails.
                carPlaying = true;
                SVGAParser parser = new SVGAParser(NimSessionHelper.getAppContext());
                try {
                    parser.parse(new URL(resource), new SVGAParser.ParseCompletion() {
                        @Override
                        public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                            SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
                            carSvgaImage.setImageDrawable(drawable);
                            carSvgaImage.startAnimation();
                        }

                        @Override
                        public void onError() {
                            // On a parse failure or a malformed address the next queued car is
                            // tried at once.
                            playNextCar();
                            carPlaying = false;
                        }
                    });
                } catch (MalformedURLException e) {
                    carPlaying = false;
                    playNextCar();
                }
            } else {
                if (rideFlashView == null) {
                    return;
                }

                // With no SVGA address, the id picks a flash animation through AnimationResolver;
                // an id with no animation plays nothing and leaves the queue untouched.
                String anim = AnimationResolver.resolve(id_1);
                if (!TextUtils.isEmpty(anim)) {
                    // 设置坐骑位置
                    if (id_1 == 9) {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rideFlashView.getLayoutParams();
                        if (lp.bottomMargin != 0) {
                            lp.bottomMargin = 0;
                        }
                    } else {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rideFlashView.getLayoutParams();
                        int newMargin = ScreenUtil.dip2px(150);
                        if (lp.bottomMargin != newMargin) {
                            lp.bottomMargin = newMargin;
                        }
                    }

                    if (rideFlashView.getVisibility() != View.VISIBLE) {
                        rideFlashView.setVisibility(View.VISIBLE);
                    }

                    playFlashAnim(anim);
                }
            }
        }
    }

    private void playFlashAnim(final String anim) {
        if (rideFlashView == null) {
            return;
        }
        // The controller queues the animation and later calls back when a loop ends, which moves
        // on to the next car.
        rideController.queueAnim(anim);
    }

    private void playNextCar() {
        // An empty queue ends the chain.
        if (carQueue.size() == 0) {
            return;
        }

        CarInfo carInfo = carQueue.pollFirst();
        playCarAnim(carInfo.getId(), carInfo.getCar_svg());
    }

    private void updateGiftProgress(Gift gift, int giftCount) {
        // Only type 0 gifts with a count above 0 start the combo ring; the ring starts full and
        // tapping it resends the same selection.
        if (gift != null && gift.getType() == 0 && giftCount > 0) {
            ImageLoader.loadImage(giftSendConnImage, gift.getGiftUrl());

            giftConnNumText.setText("x" + giftCount);

            giftConnProgressLayout.setVisibility(View.VISIBLE);

            if (handler != null) {
                handler.removeCallbacks(giftProgressTask);
            }
            // The countdown restarts from the ring's maximum, and any running countdown is removed
            // first so only one runs.
            giftProgressTask.setRemaining(giftSendProgress.getMax());

            giftSendProgress.setProgress(giftSendProgress.getMax());

            if (handler != null) {
                handler.post(giftProgressTask);
            }

            giftConnProgressLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on the ring refills it before resending, so the combo window starts
                    // over.
                    giftProgressTask.setRemaining(giftSendProgress.getMax());
                    giftSendProgress.setProgress(giftSendProgress.getMax());
                    giftPopup.resendSelectedGift();
                }
            }));
        } else {
            // For other gifts the ring is hidden and the selection cleared only once it has run
            // down to 0.
            if (giftSendProgress.getProgress() == 0) {
                if (handler != null) {
                    handler.removeCallbacks(giftProgressTask);
                }

                giftConnProgressLayout.setVisibility(View.INVISIBLE);

                giftPopup.setSelectedGift(null);
            }
        }
    }

    private void showBottomAnim(final View target) {
        // Slides the view in with the push-down animation and makes it visible at both start and
        // end; a missing animation resource is logged and the view is left as it is.
        try {
            Animation animation = AnimationUtils.loadAnimation(activityRef.get(), R.anim.push_down_in);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation anim) {
                    target.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationStart(Animation anim) {
                    target.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation anim) {
                }
            });
            target.startAnimation(animation);
        } catch (Resources.NotFoundException e) {
            LogUtil.getInstance().log(e);
        }
    }

    private void showBanner(List<Event> list) {
        // Banner pages are 90 dp square, and looping restarts on each data set.
        int size = DensityUtil.dp2px(90.0F);
        eventBanner.setViewPagerLayoutParams(size, size);
        eventBanner.setViewFactory(new EventBannerFactory(getContext()));
        eventBanner.setDataList(list);
        eventBanner.startLoop();
    }

    @Override
    public void addChatMessage(RoomMsgType type, final String uid, String nickname, String appface,
                               int level, int cost, int rcost, int sex, final String message, RoomHonor honor, final int mystery, int bubble, String bubbleImg, int rank) {
        // Every message goes to the chat list; honor details are copied only when present, and the
        // user honor only when set.
        RoomMsgBean bean = new RoomMsgBean();
        bean.setType(type);
        bean.setUid(uid);
        bean.setNickname(nickname);
        bean.setAppface(appface);
        bean.setMsg(message);
        bean.setLevel(level);
        bean.setCostlevel(cost);
        bean.setRcostlevel(rcost);
        bean.setMystery(mystery);

        if (honor != null) {
            if (honor.getU() != null) {
                bean.setHonor(honor.getU());
            }

            bean.setNicknameColor(honor.getColor());
            bean.setRoom(honor.getRoom());
        }
        bean.setSex(sex);

        msgListController.addMessage(bean);

        // Barrage messages also fly across the video while the barrage is enabled; tapping one
        // opens the sender's card, with the nickname from the viewer strip when that user is in
        // it.
        if (type == RoomMsgType.Danmu && barrageEnabled) {
            barrageLayout.addBarrage(rank, bubbleImg, appface, message, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RoomUserInfo user = findUser(uid);
                    if (user != null) {
                        showPkProgress(false, uid, user.getNickname(), mystery);
                    } else {
                        showPkProgress(false, uid, "", mystery);
                    }
                }
            });
        }
    }

    @Override
    public void showSendGift(RoomMsgType type, final ChatRoomSendGiftResponse.ChatRoomSendGiftData giftData) {
        if (giftData == null) {
            return;
        }

        String message;
        // Without a server text the message is built from the gift name and count.
        if (!TextUtils.isEmpty(giftData.getMsg())) {
            message = giftData.getMsg();
        } else {
            message = "送出" + giftData.getGiftName() + " ×" + giftData.getGiftNum();
        }

        // The chat row is added only when show equals 1; the win message and screen animations
        // below do not depend on it.
        if (giftData.getShow() == 1) {
            // 显示礼物消息
            RoomMsgBean bean = new RoomMsgBean();
            bean.setType(type);
            bean.setUid(giftData.getUid());
            bean.setNickname(giftData.getNickname());
            bean.setAppface(giftData.getAppface());
            bean.setMsg(message);
            bean.setLevel(giftData.getLevel());
            bean.setCostlevel(giftData.getCostlevel());
            bean.setRcostlevel(giftData.getRcostlevel());
            bean.setSex(giftData.getSex());
            bean.setGiftId(giftData.getGiftId());
            bean.setBaoGiftId(giftData.getMagic_ball_gift_id());
            bean.setMystery(giftData.getMystery());
            if (giftData.getHonor() != null) {
                if (giftData.getHonor().getU() != null) {
                    bean.setHonor(giftData.getHonor().getU());
                }

                bean.setNicknameColor(giftData.getHonor().getColor());
                bean.setRoom(giftData.getHonor().getRoom());
            }

            msgListController.addMessage(bean);
        }

        // A positive win adds a Win row to chat and a three-part colored banner of name, gift and
        // amount won, shown through the gift-win animation in slot type 1.
        if (giftData.getWinCoin() > 0) {
            // 幸运礼物消息
            RoomMsgBean luckyBean = new RoomMsgBean();
            luckyBean.setType(RoomMsgType.Win);
            luckyBean.setUid(giftData.getUid());
            luckyBean.setNickname(giftData.getNickname());
            luckyBean.setAppface(giftData.getAppface());
            luckyBean.setWinCoin(giftData.getWinCoin());
            luckyBean.setMsg(message);
            luckyBean.setLevel(giftData.getLevel());
            luckyBean.setCostlevel(giftData.getCostlevel());
            luckyBean.setRcostlevel(giftData.getRcostlevel());
            luckyBean.setSex(giftData.getSex());
            luckyBean.setGiftId(giftData.getGiftId());
            luckyBean.setMystery(giftData.getMystery());
            if (giftData.getHonor() != null) {
                if (giftData.getHonor().getU() != null) {
                    luckyBean.setHonor(giftData.getHonor().getU());
                }

                luckyBean.setNicknameColor(giftData.getHonor().getColor());
            }

            msgListController.addMessage(luckyBean);

            List<RichMessage> richTextList = new ArrayList<>();
            RichMessage rich1 = new RichMessage();
            rich1.setType("text");
            rich1.setContent(giftData.getNickname());
            rich1.setColor("#f2ff1f");
            richTextList.add(rich1);

            RichMessage rich2 = new RichMessage();
            rich2.setType("text");
            rich2.setContent(" 送的" + giftData.getGiftNum() + "个\"" + giftData.getGiftName() + "\"");
            rich2.setColor("#ffffff");
            richTextList.add(rich2);

            RichMessage rich3 = new RichMessage();
            rich3.setType("text");
            rich3.setContent("喜中" + CommonUtils.formatWanCount(giftData.getWinCoin()) + "能量！");
            rich3.setColor("#19ffc1");
            richTextList.add(rich3);

            showGiftWinAnim(1, richTextList, giftData.getAppface(), "" + giftData.getGiftId(), giftData.getUid());
        }

        // 显示荧屏礼物动画
        if (handler != null) {
            // The sliding gift frame is queued on the handler for every gift, whatever show and
            // winCoin are.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    giftFrameController.addGift(new GiftItem("" + giftData.getGiftId(), "送了" + giftData.getGiftNum() + "个" + giftData.getGiftName(),
                            giftData.getGiftNum(),
                            giftData.getRepeatNum(), DomainConfig.getGiftUrl(giftData.getGiftId()), giftData.getUid(),
                            giftData.getNickname(), giftData.getAppface(), System.currentTimeMillis()));
                }
            });
        }

        if (bigGiftPanel != null) {
            // The big gift panel receives every gift along with the anchor's photo.
            bigGiftPanel.addGiftData(giftData, RoomManager.getInstance().getMasterPhoto());
        }
    }

    @Override
    public void reloadRoom() {
        if (msgListController != null) {
            // Only recomputes the message list height, with false.
            msgListController.updateLayoutHeight(false);
        }
    }

    @Override
    public void setUserMuted(final RoomUserInfo userInfo, boolean require) {
        // Adds the user; with require false it is only appended, without sorting, trimming or a
        // redraw.
        userList.add(userInfo);

        if (require) {
            // With require true the list is sorted, deduplicated, cut to 15 plus the placeholder,
            // and redrawn.
            try {
                Collections.sort(userList, userComparator);
            } catch (Exception e) {

            }

            trimUserList();

            addMoreUserItem();

            refreshUserList();
        }
    }

    @Override
    public void updateUser(final RoomUserInfo userInfo, boolean require) {
        // Removes the first entry equal to the given one; with require true the list is then
        // rebuilt and redrawn as in setUserMuted.
        userList.remove(userInfo);
        if (require) {
            try {
                Collections.sort(userList, userComparator);
            } catch (Exception e) {

            }

            trimUserList();

            addMoreUserItem();

            refreshUserList();
        }
    }

    @Override
    public void updateUserList(List<RoomUserInfo> users, boolean require, int score) {
        // The whole list is replaced and then sorted, deduplicated and trimmed before the
        // placeholder is appended.
        userList.clear();
        userList.addAll(users);

        try {
            Collections.sort(userList, userComparator);
        } catch (Exception e) {

        }

        trimUserList();

        addMoreUserItem();
        // With require true the strip redraws at once and any pending refresh is dropped;
        // otherwise the redraw goes through refreshUserList.
        if (require) {
            if (handler != null) {
                handler.removeCallbacks(refreshUserRunnable);
            }
            lastRefreshTime = System.currentTimeMillis();
            topUserAdapter.notifyDataSetChanged();
        } else {
            refreshUserList();
        }

        // The score argument overwrites the noble seat count.
        onMicStateChanged(score, false);
    }

    @Override
    public void onUserCountChanged(int count) {
        onlineCount = count;
        // The count is also kept for the placeholder entry in addMoreUserItem.
        onlineNumText.setText(CommonUtils.formatPeopleCount(count, true));
    }

    @Override
    public void onMicStateChanged(int count, boolean increase) {
        // With increase true the count goes up by one and the argument is ignored; otherwise the
        // argument replaces it, and 0 hides the badge.
        if (increase) {
            nobleZuoCount++;
        } else {
            nobleZuoCount = count;
        }
        if (nobleZuoCount == 0) {
            nobleZuoNumText.setVisibility(View.GONE);
        } else {
            nobleZuoNumText.setVisibility(View.VISIBLE);
            nobleZuoNumText.setText(String.valueOf(nobleZuoCount));
        }
    }

    private void refreshUserList() {
        // Any pending refresh is removed before posting, so bursts of changes collapse into one
        // redraw. The 500 ms delayed post is only taken when the clock reads earlier than
        // lastRefreshTime.
        if (System.currentTimeMillis() - lastRefreshTime >= 0) {
            if (handler != null) {
                handler.removeCallbacks(refreshUserRunnable);
                handler.post(refreshUserRunnable);
            }
        } else {
            if (handler != null) {
                handler.removeCallbacks(refreshUserRunnable);
                handler.postDelayed(refreshUserRunnable, 500);
            }
        }
    }

    private void trimUserList() {
        try {
            HashSet<String> stringSet = new HashSet<>();
            List<RoomUserInfo> redundentList = new ArrayList<>();
            // Scans from the tail and removes by position every entry whose uid was already seen
            // nearer the end, so the one nearest the end stays (entries of one uid are equal).
            for (int i = userList.size() - 1; i >= 0; i--) {
                if (!stringSet.add(userList.get(i).getUid())) {
                    userList.remove(i);
                }
            }

            stringSet.clear();
            redundentList.clear();

            // Keeps the first 15 entries; later entries are removed except the placeholder. With
            // 20 entries, indices 15 to 19 are removed unless one of them is "-10001".
            int size = userList.size();
            if (size > 15) {
                for (int i = size - 1; i >= 15; i--) {
                    if (!userList.get(i).getUid().equals("-10001")) {
                        redundentList.add(userList.get(i));
                    }
                }

                // removeAll matches by equals, so any entry equal to a removed one anywhere in the
                // list goes too.
                userList.removeAll(redundentList);
            }
        } catch (Exception e) {
            LogUtil.getInstance().log(e);
        }
    }

    private void parseRecognizerResult(RecognizerResult results) {
        // The text comes from the result parser; the sn is read separately from the same JSON.
        String text = VoiceResultParser.parseIatResult(results.getResultString());
        String sn;
        try {
            sn = new JSONObject(results.getResultString()).optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
            // When the JSON cannot be parsed, the text is stored under a null key, which the
            // linked map accepts.
            sn = null;
        }
        voiceResults.put(sn, text);
    }

    @Override
    public void loadHistory(final List<RoomHistoryTextMsg> msgs) {
        // History rows are built as Normal messages and appended straight to the controller's list
        // with one change notification, rather than through addMessage one by one.
        List<RoomMsgBean> list = new ArrayList<>();
        for (RoomHistoryTextMsg msg : msgs) {
            RoomMsgBean bean = new RoomMsgBean();
            bean.setType(RoomMsgType.Normal);
            bean.setUid(msg.getUid());
            bean.setNickname(msg.getNickname());
            bean.setAppface(msg.getAppface());
            bean.setMsg(msg.getMsg());
            bean.setLevel(msg.getLevel());
            bean.setCostlevel(msg.getCostlevel());
            bean.setRcostlevel(msg.getRcostlevel());
            bean.setMystery(msg.getMystery());

            RoomHonor honor = msg.getHonor();
            if (honor != null) {
                if (honor.getU() != null) {
                    bean.setHonor(honor.getU());
                }

                bean.setNicknameColor(honor.getColor());
                bean.setRoom(honor.getRoom());
            }
            bean.setSex(msg.getSex());

            list.add(bean);
        }

        msgListController.getMessages().addAll(list);
        msgListController.notifyChanged();
    }

    private void showSingleEvent(Event event) {
        // Wraps a single event in a list for the banner.
        List<Event> list = new ArrayList<>();
        list.add(event);
        showBanner(list);
    }

    // 触点是否已移出语音按钮区域
    private static boolean isOutside(View view, MotionEvent motionEvent) {
        // Outside means left of the button, right of it, or more than 40 px above its top;
        // anywhere below it counts as inside. A button at x = 100 with width 200: rawX 350 is
        // outside, rawX 250 inside.
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        return motionEvent.getRawX() < location[0] || motionEvent.getRawX() > (location[0] + view.getWidth())
                || motionEvent.getRawY() < (location[1] - 40);
    }

    @Override
    public void onNoticeChanged(int bgType, String content) {
        // Notices need a positive background type and text; anything else is dropped.
        if (bgType > 0 && !TextUtils.isEmpty(content)) {
            // While a tip shows, the notice is queued instead of replacing the one on screen.
            if (topTipsLayout.getVisibility() == View.VISIBLE) {
                TopInBean topInBean = new TopInBean();
                topInBean.setBgType(bgType);
                topInBean.setContent(content);

                topInQueue.add(topInBean);
            } else {
                showTopTipView(bgType, content);
            }
        }
    }

    private void showTopTipView(int bgType, String content) {
        topTipsLayout.setVisibility(View.VISIBLE);

        // Types 1, 2 and 3 each choose a background, and only type 3 shows the wings; any other
        // type keeps the previous background and wings.
        if (bgType == 1) {
            topTipsWings.setVisibility(View.GONE);
            topTipsBgImage.setImageResource(R.drawable.room_in_energy_bg);
        } else if (bgType == 2) {
            topTipsWings.setVisibility(View.GONE);
            topTipsBgImage.setImageResource(R.drawable.room_in_zuanshi_bg);
        } else if (bgType == 3) {
            topTipsWings.setVisibility(View.VISIBLE);
            topTipsBgImage.setImageResource(R.drawable.room_in_zhizun_bg);
        }

        topTipsText.setText(content);

        // Each tip restarts the 3000 ms timer that shows the next queued tip or hides the layout.
        if (handler != null) {
            handler.removeCallbacks(topTipsRunnable);
            handler.postDelayed(topTipsRunnable, 3000);
        }
    }

    @Override
    public void setChatEnabled(boolean enabled) {
        if (enabled) {
            // Enabled shows the first-pay icon, disabled hides it; the gift popup is built in both
            // cases.
            if (firstPayIcon.getVisibility() == View.GONE) {
                firstPayIcon.setVisibility(View.VISIBLE);
            }
        } else {
            if (firstPayIcon.getVisibility() == View.VISIBLE) {
                firstPayIcon.setVisibility(View.GONE);
            }
        }

        initGiftPopup();
    }

    @Override
    public void showSystemMessage(RoomMsgType type, String uid, String nickname, String title) {
        // System rows carry only the type, uid, nickname and text.
        RoomMsgBean bean = new RoomMsgBean();
        bean.setType(type);
        bean.setUid(uid);
        bean.setNickname(nickname);
        bean.setMsg(title);
        msgListController.addMessage(bean);
    }

    @Override
    public void showWelcome(String roomId) {
        // Posts the room id to the link-mic level endpoint; network failure gives the failure
        // string, and a result other than 1 shows the server message.
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("roomid", roomId);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/linkmic/level"),
                new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        CommonUtils.showToast(getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() != 1) {
                            CommonUtils.showToast(response.getMsg());
                        }
                    }
                });
    }

    @Override
    public void showRedBag(RedBagMsg msg) {
        // Any running countdown stops first, so a null message or a bag without info leaves the
        // badge hidden with no timer.
        if (redBagTimer != null) {
            redBagTimer.cancel();
            redBagTimer = null;
        }

        if (msg != null) {
            if (!TextUtils.isEmpty(msg.getMsg())) {
                showSystemMessage(RoomMsgType.RedBagSended, "0", null, msg.getMsg());
            }

            if (msg.getRedbaginfo() != null) {
                redBagLayout.setVisibility(View.VISIBLE);
                // The count shows on the badge only above 1.
                if (msg.getRedbaginfo().getCount() > 1) {
                    redBagNumText.setVisibility(View.VISIBLE);
                    redBagNumText.setText(String.valueOf(msg.getRedbaginfo().getCount()));
                } else {
                    redBagNumText.setVisibility(View.GONE);
                }

                int countdown = msg.getRedbaginfo().getCountdown();
                // A countdown of 0 or less marks the bag as open at once and posts the open
                // message to chat; a positive one posts it when the timer ends.
                if (countdown <= 0) {
                    redBagCountdownText.setText("开抢");
                    showSystemMessage(RoomMsgType.RedBagSended, "0", null, "人气红包开抢了！点我>>");
                } else {
                    redBagTimer = new CountDownTimer(countdown * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            redBagCountdownText.setText(TimeUtil.formatTime(millisUntilFinished + 1000));
                        }

                        @Override
                        public void onFinish() {
                            redBagCountdownText.setText(TimeUtil.formatTime(1000));
                            redBagCountdownText.setText("开抢");
                            showSystemMessage(RoomMsgType.RedBagSended, "0", null, "人气红包开抢了！点我>>");
                        }
                    };
                    redBagTimer.start();
                }
                // Returning here skips the hide at the end, which runs for a null message or one
                // without bag info.
                return;
            }
        }

        redBagLayout.setVisibility(View.GONE);
    }

    @Override
    public void showWheelSurf(ChatRoomUserInfoResponse.WheelSurfBao bao) {
        // Cancels any running countdown before the new bao is shown.
        if (wheelSurfBaoTimer != null) {
            wheelSurfBaoTimer.cancel();
            wheelSurfBaoTimer = null;
        }

        if (bao != null) {
            // An open wheel-surf popup is told a bao is present before the badge appears.
            if (wheelSurfPopup != null && wheelSurfPopup.isShowing()) {
                wheelSurfPopup.showBao();
            }

            if (!TextUtils.isEmpty(bao.getMsg())) {
                showSystemMessage(RoomMsgType.WheelSurfBao, "0", null, bao.getMsg());
            }

            String giftUrl = DomainConfig.getGiftUrl(bao.getGiftid());
            ImageLoader.loadImage(wheelSurfBaoIcon, giftUrl, R.color.transparent);
            wheelSurfBaoLayout.setVisibility(View.VISIBLE);

            int countdown = bao.getCountdown();
            // Only a positive countdown keeps the badge: the timer hides it, and the bao in an
            // open popup, when it ends; a countdown of 0 or less falls through to the hide below.
            if (countdown > 0) {
                wheelSurfBaoTimer = new CountDownTimer(countdown * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        wheelSurfBaoCountdownText.setText(TimeUtil.formatTime(millisUntilFinished + 1000));
                    }

                    @Override
                    public void onFinish() {
                        if (wheelSurfPopup != null && wheelSurfPopup.isShowing()) {
                            wheelSurfPopup.hideBao();
                        }
                        wheelSurfBaoCountdownText.setText(TimeUtil.formatTime(1000));
                        wheelSurfBaoLayout.setVisibility(View.GONE);
                    }
                };
                wheelSurfBaoTimer.start();
                return;
            }
        }

        wheelSurfBaoLayout.setVisibility(View.GONE);
    }

    @Override
    public void showEvent(Event event) {
        // Only events for position 1 reach the banner; the banner then shows that single event.
        if (event != null && event.getPosition() == 1) {
            showSingleEvent(event);
        }
    }

    @Override
    public void setAdminList(List<String> list) {
        // A non-empty list fills the marquee; null or empty hides it and stops flipping.
        if (list != null && list.size() > 0) {
            masterRankMarquee.setVisibility(View.VISIBLE);
            masterRankMarquee.setInfos(list);
        } else {
            masterRankMarquee.setVisibility(View.GONE);
            masterRankMarquee.stopFlipping();
        }
    }

    @Override
    public void setRoomLocked(boolean locked) {
        // An open menu updates at once; a closed one reads micOn when next opened.
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.setManageVisible(locked);
        }

        micOn = locked;
    }

    @Override
    public void showNotice(String roomid) {
        // The input window is built once and reused; an open one is left as it is.
        if (chatInputWindow == null) {
            chatInputWindow = new RoomChatInputWindow(activityRef.get(), presenter, activityRef);
        }

        if (!chatInputWindow.isShowing()) {
            // The uid, when given, is passed as the user to mention.
            chatInputWindow.showWithMention(masterLayout, Gravity.BOTTOM, 0, 0, roomid);
        }
    }

    @Override
    public void onUidClick(TextView view) {
        // The span's uid tag either names a fixed action, such as share, wheel-surf, red bag or PK
        // intro, or holds a real user id that opens that user's card.
        String uid = (String) view.getTag(R.id.span_tag_uid);

        if (!TextUtils.isEmpty(uid)) {
            if (uid.equals("unit_share")) {
                // 分享
                shareTipsMenu.setVisibility(View.GONE);

                if (menuPopup != null && menuPopup.isShowing()) {
                    menuPopup.dismiss();
                }

                if (moreMenuPopup == null) {
                    moreMenuPopup = new SharePopup(activityRef.get(), presenter, null);
                }
                moreMenuPopup.showAtBottom(menuView);

            } else if (uid.equals("unit_wheel_surf_bao")) {
                resetPk();
            } else if (uid.equals("unit_wheel_surf_award")) {
                resetPk();
            } else if (uid.equals("unit_red_bag_get")) {
                showRedBagDialog();
            } else if (uid.equals("unit_pk_intro")) {
                PkIntroDialog dg = new PkIntroDialog(activityRef.get());
                dg.show();
            } else {
                int mystery = 0;
                try {
                    // A missing or non-integer mystery tag throws inside the try and leaves
                    // mystery at 0.
                    mystery = (Integer) view.getTag(R.id.span_tag_mystery);
                } catch (Exception e) {

                }

                RoomUserInfo userInfo = findUser(uid);
                if (userInfo != null) {
                    showPkProgress(false, uid, userInfo.getNickname(), mystery);
                } else {
                    showPkProgress(false, uid, "", mystery);
                }
            }
        }
    }

    @Override
    public void showFlowerCount(String uid, int flowers, long total) {
        if (bigGiftPanel != null) {
            // Forwards the win tip to the big gift panel when it exists.
            bigGiftPanel.showWinTips(uid, flowers, total);
        }
    }

    @Override
    public void onSpanClick(TextView view, String uid) {

    }

    @Override
    public void showHonorTip(String appface, String nickname, RoomHonor honor) {
        // Empty values keep the current photo and nickname; the head effect shows only when the
        // honor carries a head image.
        if (!TextUtils.isEmpty(appface)) {
            ImageLoader.loadImage(masterPhoto, appface);
        }

        if (!TextUtils.isEmpty(nickname)) {
            masterNicknameText.setText(nickname);
        }

        if (honor != null && honor.getHead() != null && !TextUtils.isEmpty(honor.getHead().getImg())) {
            userHeadEffectView.setVisibility(View.VISIBLE);

            String imgMe = honor.getHead().getImg();
            ImageLoader.loadImage(userHeadEffectView, imgMe);
        } else {
            userHeadEffectView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNicknameClick(TextView view) {
        // The nickname span's tag holds a uid; tapping it opens the chat input with that user
        // mentioned.
        String uid = (String) view.getTag(R.id.span_tag_nickname);

        if (TextUtils.isEmpty(uid)) {
            return;
        }

        showNotice(uid);
    }

    @Override
    public void clearChat() {
        if (pkLayout != null) {
            pkLayout.endPk();
        }

        // Live type 1, or no presenter, swaps the PK intro button back to the link-mic button.
        if (presenter == null || presenter.getLiveType() == 1) {
            lianmaiButton.setVisibility(View.VISIBLE);
            pkIntroButton.setVisibility(View.GONE);
        }

        if (msgListController != null) {
            msgListController.setPkLayoutVisible(false);
        }
    }

    @Override
    public void onSpanCancel() {

    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(View view) {
        masterLayout = (RelativeLayout) view.findViewById(R.id.live_master_layout);
        touchLayout = (FrameLayout) view.findViewById(R.id.room_touch_layout);
        touchLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        masterPhoto = (ImageView) view.findViewById(R.id.live_master_photo);
        userHeadEffectView = (SimpleDraweeView) view.findViewById(R.id.user_head_effect);

        masterNicknameText = (TextView) view.findViewById(R.id.live_master_nickname);

        onlineNumText = (TextView) view.findViewById(R.id.live_online_num);
        followButton = view.findViewById(R.id.livefollow);

        // Live type 2 never shows the follow button.
        if (presenter != null && presenter.getLiveType() == 2) {
            followButton.setVisibility(View.GONE);
        }

        masterRankMarquee = (UPMarqueeView) view.findViewById(R.id.live_top_master_rank);
        // The marquee flips every 10000 ms.
        masterRankMarquee.setFlipInterval(10000);
        masterRankMarquee.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        jqLayout = (LinearLayout) view.findViewById(R.id.live_jq_layout);
        jqNumberText = (TextView) view.findViewById(R.id.master_jqnumber);

        masterPhoto.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        followButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        jqLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        topUserRecycler = (RecyclerView) view.findViewById(R.id.live_top_user_layout);
        SmoothLinearLayoutManager mLayoutManager = new SmoothLinearLayoutManager(activityRef.get());
        mLayoutManager.setOrientation(SmoothLinearLayoutManager.HORIZONTAL);
        topUserRecycler.setLayoutManager(mLayoutManager);
        // The adapter wraps userList itself, so list changes and adapter data never diverge.
        topUserAdapter = new RoomUserAdapter(activityRef.get(), userList);
        // Negative offsets make the avatars overlap; the first item overlaps less on its left, and
        // every item is pulled up 12 dp.
        topUserRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.left = ScreenUtil.dip2px(-15);
                    outRect.right = ScreenUtil.dip2px(-20);
                } else {
                    outRect.left = ScreenUtil.dip2px(-20);
                    outRect.right = ScreenUtil.dip2px(-20);
                }

                outRect.top = ScreenUtil.dip2px(-12);
            }
        });
        topUserRecycler.setAdapter(topUserAdapter);
        topUserAdapter.setOnItemClickListener(userItemClickListener);

        bottomLayout = view.findViewById(R.id.live_bottom_layout);
        msgInputView = view.findViewById(R.id.live_bottom_msg_input);
        switchCameraView = view.findViewById(R.id.live_bottom_switch_camera);
        sendGiftView = view.findViewById(R.id.live_bottom_send_gift);
        exitView = view.findViewById(R.id.live_bottom_exit);
        menuView = view.findViewById(R.id.live_bottom_menu);
        beautyView = view.findViewById(R.id.live_bottom_beauty);
        lianmaiButton = view.findViewById(R.id.live_bottom_lianmai);
        wheelSurfView = view.findViewById(R.id.live_bottom_wheel_surf);
        wheelSurfPointView = view.findViewById(R.id.live_bottom_wheel_surf_point);
        pkView = view.findViewById(R.id.live_bottom_pk);
        voiceLayoutView = view.findViewById(R.id.live_bottom_voice_layout);

        voiceInputButton = (Button) view.findViewById(R.id.live_bottom_voice_input);
        voiceTipsView = view.findViewById(R.id.room_voice_tips_view);

        bottomLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        msgInputView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        switchCameraView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        sendGiftView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        exitView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        menuView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        beautyView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        lianmaiButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        wheelSurfView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        pkView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        shareTipsMenu = (RelativeLayout) view.findViewById(R.id.room_share_tips_menu);
        view.findViewById(R.id.room_share_tips_close).setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        giftConnProgressLayout = (RelativeLayout) view.findViewById(R.id.gift_conn_progress_layout);
        giftSendProgress = (RoundProgressBar) view.findViewById(R.id.gift_send_progress);
        giftSendConnImage = (SimpleDraweeView) view.findViewById(R.id.gift_send_conn_img);
        giftConnNumText = (TextView) view.findViewById(R.id.gift_conn_num);

        // The combo task reads giftSendProgress in its field initializer, so it is created only
        // after the ring view has been found.
        if (giftConnProgressLayout != null) {
            giftProgressTask = new GiftProgressTask();
        }

        final RecyclerView msgsView = (RecyclerView) view.findViewById(R.id.room_msg_list_view);
        RecyclerView.ItemAnimator anim = new androidx.recyclerview.widget.DefaultItemAnimator();
        // Rows fade in over 30 ms so fast chat bursts do not queue long animations.
        anim.setAddDuration(30L);
        msgsView.setItemAnimator(anim);
        // The message controller survives view recreation and is initialized again on the new list
        // view.
        if (msgListController == null) {
            msgListController = new RoomMsgPresenter(activityRef, msgsView, this, this);
        }
        msgListController.init();

        barrageLayout = (RoomBarrageLayout) view.findViewById(R.id.room_barrage_layout);
        roomInLayout = (LinearLayout) view.findViewById(R.id.room_in_layout);
        roomInRoyalMsg = (TextView) view.findViewById(R.id.room_in_royal_msg);

        roomInLevelText = (TextView) view.findViewById(R.id.room_in_level);
        roomInNicknameText = (TextView) view.findViewById(R.id.room_in_nickname);
        roomInLayout.setVisibility(View.INVISIBLE);

        roomInLevelLayout = (RoomInLevelLayout) view.findViewById(R.id.room_in_level_layout);
        roomInRankLayout = (RoomInRankLayout) view.findViewById(R.id.room_in_rank_layout);
        giftFrame1 = (GiftFrameLayout) view.findViewById(R.id.im_gift_layout1);
        giftFrame2 = (GiftFrameLayout) view.findViewById(R.id.im_gift_layout2);
        giftFrame3 = (GiftFrameLayout) view.findViewById(R.id.im_gift_layout3);
        giftFrameController = new GiftAnimator(getActivity());
        // Up to three gift frames and two win frames take turns showing queued gift animations.
        giftFrameController.setGiftLayouts(giftFrame1, giftFrame2, giftFrame3);

        giftWinFrame1 = (GiftWinFrameLayout) view.findViewById(R.id.im_gift_win_layout1);
        giftWinFrame1.setGiftBg(1);

        giftWinFrame2 = (GiftWinFrameLayout) view.findViewById(R.id.im_gift_win_layout2);
        giftWinFrame2.setGiftBg(2);

        giftWinController = new GiftWinAnimator(getActivity());
        giftWinController.setGiftWinLayouts(giftWinFrame1, giftWinFrame2);

        heartLayout = (RoomHeartLayout) view.findViewById(R.id.room_heart_layout);
        bigGiftPanel = (BigGiftPanel) view.findViewById(R.id.big_gift_panel);

        rideFlashView = (FlashView) view.findViewById(R.id.room_ride_flashview);
        // The controller's loop-end callback moves to the UI thread, hides the flash view if
        // nothing is queued, then plays the next car.
        rideController = new FlashAnimController(rideFlashView, new FlashAnimController.OnLoopEndListener() {
            @Override
            public void onLoopEnd() {
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (carQueue.size() == 0) {
                            rideFlashView.setVisibility(View.GONE);
                        }
                        playNextCar();
                    }
                });
            }
        });
        rideController.start();

        carSvgaImage = (SVGAImageView) view.findViewById(R.id.room_car_svga_image);
        // The SVGA view takes the screen width and a 500:889 aspect ratio: width 1080 gives height
        // 1920.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) carSvgaImage.getLayoutParams();
        lp.width = (int) ScreenMetrics.screenWidth;
        lp.height = (int) (ScreenMetrics.screenWidth * 889 / 500);
        carSvgaImage.setClearsAfterStop(true);
        carSvgaImage.setCallback(new SVGACallback() {
            @Override
            public void a() {
                carPlaying = false;
                playNextCar();
            }

            @Override
            public void onStep(int frame, double percentage) {

            }

            @Override
            public void b() {

            }
        });

        redBagLayout = view.findViewById(R.id.room_red_bag_layout);
        redBagLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        redBagNumText = (TextView) view.findViewById(R.id.room_red_bag_num);
        redBagCountdownText = (TextView) view.findViewById(R.id.room_red_bag_countdown);

        wheelSurfBaoLayout = view.findViewById(R.id.room_wheel_surf_bao_gift_layout);
        wheelSurfBaoLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        wheelSurfBaoIcon = (ImageView) view.findViewById(R.id.room_wheel_surf_bao_gift);
        wheelSurfBaoCountdownText = (TextView) view.findViewById(R.id.room_wheel_surf_bao_gift_countdown);

        eventBanner = (BannerView) view.findViewById(R.id.live_banner);

        // Any live type other than 1 gets the wheel-surf and PK buttons and no link-mic or voice
        // input; live type 1, or no presenter, wires up hold-to-talk instead.
        if (presenter != null && presenter.getLiveType() != 1) {
            wheelSurfView.setVisibility(View.VISIBLE);

            // 不显示连麦按钮
            lianmaiButton.setVisibility(View.GONE);
            voiceLayoutView.setVisibility(View.GONE);
            pkView.setVisibility(View.VISIBLE);
        } else {
            voiceInputLayout = (RelativeLayout) view.findViewById(R.id.live_voice_input_layout);

            voiceInputIcon = (ImageView) view.findViewById(R.id.live_voice_input_icon);
            voiceInputUnread = (ImageView) view.findViewById(R.id.live_voice_input_unread);
            voiceInputCancel = (ImageView) view.findViewById(R.id.live_voice_input_cancel);

            voiceInputButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Press: the one-time voice tip hides for good, the press is marked held,
                    // permissions are requested and listening starts.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (voiceTipsView.getVisibility() == View.VISIBLE) {
                            voiceTipsView.setVisibility(View.GONE);

                            UserManager.getInstance().getPrefs().put("live_user_voice_tips", false);
                        }

                        voiceHeld = true;

                        requestVoicePermission();
                        startVoiceRecognition();
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL ||
                            motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        voiceHeld = false;
                        stopVoiceRecognition(isOutside(view, motionEvent));
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                        // Any move clears voiceHeld, so a start still pending cannot begin, and
                        // the overlay switches between listening and release-to-cancel.
                        voiceHeld = false;
                        setVoiceCancelState(isOutside(view, motionEvent));
                    }
                    // Returning false leaves the event to the button's own handling.
                    return false;
                }
            });

            boolean voiceTipsVisible = (Boolean) UserManager.getInstance().getPrefs().get("live_user_voice_tips", true);
            if (voiceTipsVisible) {
                voiceTipsView.setVisibility(View.VISIBLE);
            } else {
                voiceTipsView.setVisibility(View.GONE);
            }
        }

        firstPayIcon = view.findViewById(R.id.room_first_pay_icon);
        firstPayIcon.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        weekStarLayout = (LinearLayout) view.findViewById(R.id.room_week_star);
        weekStarGiftIcon = (ImageView) view.findViewById(R.id.room_week_star_gift_icon);
        weekStarText = (TextView) view.findViewById(R.id.room_week_star_text);
        weekStarLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        carCountdownLayout = (LinearLayout) view.findViewById(R.id.room_car_count_down_layout);
        carCountdownText = (TextView) view.findViewById(R.id.room_car_count_down_text);

        boxLayout = view.findViewById(R.id.room_box_layout);
        boxTimeText = (TextView) view.findViewById(R.id.room_box_time);
        boxLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        watermarkText = (TextView) view.findViewById(R.id.live_watermark);

        lianmaiListView = (LianMaiListView) view.findViewById(R.id.room_lianmai_list_layout);
        lianmaiListView.setOnUpdateRoomInfoListener(this);
        // The link-mic list loads once on creation; setRoomTitle loads it again whenever a room id
        // is set.
        lianmaiListView.getList();

        pkLayout = (RoomPKLayout) view.findViewById(R.id.room_pk_layout);
        pkIntroButton = view.findViewById(R.id.room_pk_intro_btn);
        pkIntroButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        pkStartTimer = new PkStartView();
        // The PK start countdown is inflated later from its ViewStub.
        pkStartTimer.bind((ViewStub) view.findViewById(R.id.room_pk_start_timer_viewstub), view);

        nobleZuoView = view.findViewById(R.id.live_noble_zuo);
        nobleZuoNumText = (TextView) view.findViewById(R.id.live_noble_zuo_num);
        nobleZuoView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        topTipsLayout = (ViewGroup) view.findViewById(R.id.room_in_top_tips_layout);
        topTipsWings = view.findViewById(R.id.room_in_top_tips_chibang);
        topTipsBgImage = (ImageView) view.findViewById(R.id.room_in_top_tips_bg);
        topTipsText = (TextView) view.findViewById(R.id.room_in_top_tips_text_view);

        // Live type 2 also recomputes the message list height with false.
        if (presenter != null && presenter.getLiveType() == 2) {
            followButton.setVisibility(View.GONE);
            msgListController.updateLayoutHeight(false);
        }

        // The coin balance is fetched once when the views are ready.
        loadWallet();
    }

    /**
     * Nulls sort last; otherwise a higher sort value comes first, then a higher score. Sort 2 with
     * score 5 comes before sort 1 with score 99; equal sorts order by score.
     */
    public class UserInfoComparator implements Comparator<RoomUserInfo> {
        @Override
        public int compare(RoomUserInfo first, RoomUserInfo second) {
            if (first == null) {
                return 1;
            }
            if (second == null) {
                return -1;
            }
            int sort = first.getSort();
            int otherSort = second.getSort();
            if (sort < otherSort) {
                return 1;
            }
            if (sort > otherSort) {
                return -1;
            }
            int score = first.getScore();
            int otherScore = second.getScore();
            if (score < otherScore) {
                return 1;
            }
            if (score > otherScore) {
                return -1;
            }
            return 0;
        }
    }

    // 连送礼物倒计时进度
    class GiftProgressTask implements Runnable {
        /**
         * Starts at the ring's maximum; setRemaining refills it for a new combo window.
         */
        private int remaining = giftSendProgress.getMax();

        public void setRemaining(int value) {
            remaining = value;
        }

        @Override
        public void run() {
            // Each step draws the remaining value and takes 30 from it, so a ring with maximum
            // 3000 empties after 100 steps, about 3000 ms.
            if (remaining > 0) {
                giftSendProgress.setProgress(remaining);
                remaining -= 30;
                if (handler != null) {
                    handler.postDelayed(giftProgressTask, 30L);
                }
            } else {
                // At 0 or below the ring is emptied and hidden and the gift selection is cleared,
                // which ends the combo.
                if (handler != null) {
                    handler.removeCallbacks(giftProgressTask);
                }
                giftSendProgress.setProgress(0);
                giftConnProgressLayout.setVisibility(View.INVISIBLE);
                giftPopup.setSelectedGift(null);
            }
        }
    }
}
