/*
 * Runs a one-to-one chat screen: switchSession builds or reloads the message list and input panels
 * for a peer account, then fetches that peer's balance and intimacy data (energyQmdBean) and event
 * banners over HTTP. An IM observer routes incoming batches: gift messages feed the gift animation
 * players, and system tips from session "911" update balances, open dialogs or insert warning
 * messages, before the whole batch goes to the list panel. The ModuleProxy callbacks for text,
 * gifts and calls refuse to act until energyQmdBean is loaded, and most of them go through a
 * RechargeHelper check whose listener handles each result code. Calls must come in lifecycle
 * order: onCreateView inflates the views, onActivityCreated registers observers and creates
 * rechargeHelper, onResume marks the chatting account and refreshes data, and onDestroy
 * unregisters and releases.
 */
package com.zenroro.club.sv.message.p2p;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.agora.avchat.manager.AvChatLauncher;
import com.zenroro.club.sv.agora.avchat.manager.MediaType;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.ChatBackgroundManager;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.base.ui.view.banner.BannerView;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.base.ui.view.dialog.IntimacyDialog;
import com.zenroro.club.sv.base.ui.view.dialog.RealnameAuthDialog;
import com.zenroro.club.sv.base.ui.view.dialog2.DelayedDialog;
import com.zenroro.club.sv.base.ui.view.dialog2.DialogFactory;
import com.zenroro.club.sv.bean.Event;
import com.zenroro.club.sv.bean.RoomLevelUpTips;
import com.zenroro.club.sv.bean.WeekStar;
import com.zenroro.club.sv.bean.http.EventResponse;
import com.zenroro.club.sv.bean.http.ImCheckResponse;
import com.zenroro.club.sv.bean.http.IntimacyResponse;
import com.zenroro.club.sv.bean.http.RechargeSuccessResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.common.utils.NetworkUtils;
import com.zenroro.club.sv.event.banner.EventBannerFactory;
import com.zenroro.club.sv.gift.widget.GiftAnimator;
import com.zenroro.club.sv.gift.widget.GiftFrameLayout;
import com.zenroro.club.sv.gift.widget.GiftItem;
import com.zenroro.club.sv.gift.widget.giftwin.GiftWinAnimator;
import com.zenroro.club.sv.gift.widget.giftwin.GiftWinFrameLayout;
import com.zenroro.club.sv.gift.widget.giftwin.GiftWinItem;
import com.zenroro.club.sv.live.activity.H5WebViewActivity;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.login.session.LoginManager;
import com.zenroro.club.sv.dialog.GiftTipsDialog;
import com.zenroro.club.sv.dialog.UpgradeTipsDialog;
import com.zenroro.club.sv.dialog.VerifyCodeDialog;
import com.zenroro.club.sv.m.msg.MessageType;
import com.zenroro.club.sv.chat.session.SessionHelper;
import com.zenroro.club.sv.chat.attachment.GiftAttachment;
import com.zenroro.club.sv.chat.attachment.SystemTipAttachment;
import com.zenroro.club.sv.msg.activity.EasyChatActivity;
import com.zenroro.club.sv.my.view.IntimacyTipsDialog;
import com.zenroro.club.sv.pay.activity.PayActivity;
import com.zenroro.club.sv.room.bean.RichMessage;
import com.zenroro.club.sv.room.view.WeekTop1TipsDialog;
import com.zenroro.club.sv.room.view.gift.BigGiftPanel;
import com.zenroro.club.sv.room.view.gift.GiftTipsState;
import com.zenroro.club.sv.settings.activity.VerifyActivity;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ErrorMessages;
import com.zenroro.club.sv.util.ImageLoader;
import com.zenroro.club.sv.msg.view.MsgTopCardView;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.bean.EnergyQMDBean;
import com.netease.nim.uikit.bean.EnergyQMDResponse;
import com.netease.nim.uikit.bean.IMSendGiftNewResponse;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.helper.MessageContentHelper;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.ModuleProxy;
import com.netease.nim.uikit.business.session.module.input.InputPanel;
import com.netease.nim.uikit.business.session.module.list.MessageListPanel;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.tendcloud.dot.DotOnclickListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 聚合单聊
 */
public class P2PMessageFragment extends Fragment implements ModuleProxy {
    /**
     * Inflated in onCreateView and read later by switchSession, initGiftView and the dialogs, so
     * switchSession only works after the view exists.
     */
    private View rootView;
    /**
     * Peer account of the open chat, set only by switchSession. HTTP callbacks compare the account
     * they captured with this field to drop responses for a session the user has already left.
     */
    protected String sessionAccount;
    protected SessionTypeEnum sessionType;

    /**
     * Created on the first switchSession and reloaded on later ones. Many methods return early
     * while this or inputPanel is null, that is, before any session has been opened.
     */
    protected MessageListPanel messageListPanel;
    private MsgTopCardView topCard;
    protected InputPanel inputPanel;

    private SessionCustomization customization;

    private ViewGroup topTipsLayout;
    private ImageView topTipsIcon;
    private TextView topTipsContent;

    /**
     * These gift views stay null until the first gift message inflates their ViewStub through
     * initGiftView.
     */
    private GiftFrameLayout giftLayout1;
    private GiftFrameLayout giftLayout2;
    private GiftFrameLayout giftLayout3;
    private GiftAnimator giftPlayer;

    private GiftWinFrameLayout giftWinLayout;
    private GiftWinAnimator giftWinHelper;

    private TextView qinmiduText;
    private TextView energyText;
    private RechargeHelper rechargeHelper;
    private GiftTipsDialog callTipDialog;

    /**
     * Per-session balance and intimacy data from /social/im/chat_room. switchSession resets it to
     * null. While it is null, sendMessage, sendGiftMessage and startAudioVideoCall show a toast
     * and stop. System tips, check responses and gift responses change it in place.
     */
    private EnergyQMDBean energyQmdBean;

    private DefaultDialog giftErrorDialog;

    private DefaultDialog bindErrorDialog;

    /**
     * True from onResume until onStop. It gates big gift animations and the upgrade dialog so they
     * only appear while the screen is in front.
     */
    private boolean resumed = false;
    private BigGiftPanel bigGiftPanel;
    /**
     * Call type stored by callWhenReady. The success path of getEnergyAndQMD places this call and
     * then clears it.
     */
    private MediaType pendingCall;

    private WeekTop1TipsDialog weekTop1Dialog;

    private VerifyCodeDialog verifyDialog;

    /**
     * Guards initGiftView, because a ViewStub can only be inflated once.
     */
    private boolean giftViewInited = false;
    private TextView goldText;

    /**
     * Background value last returned by ChatBackgroundManager. getEnergyAndQMD compares it with
     * the server value so it does not apply the same background again.
     */
    private String userBgUrl;

    private UpgradeTipsDialog userUpgradeDialog;

    private ImageView chatBgView;

    private BannerView eventBanner;

    private IntimacyDialog intimacyDialog;

    /**
     * Messages go down one of two paths. Gift messages the list panel accepts as its own start
     * animations. System tips from session "911" trigger balance updates, dialogs or warning
     * messages. Every non-empty batch ends up in messageListPanel.onIncomingMessage, whichever
     * branch each message took.
     */
    Observer<List<IMMessage>> incomingMessageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {

            // An empty or null batch returns before reaching the list panel.
            if (messages == null || messages.isEmpty()) {
                return;
            }

            // Before any session has been opened, the whole batch is dropped, including forwarding
            // to the list.
            if (messageListPanel == null || inputPanel == null) {
                return;
            }
            for (IMMessage message : messages) {
                if (messageListPanel.isMyMessage(message)) {
                    if (MessageType.fromMessage(message) == MessageType.custom_gift
                            || MessageType.fromMessage(message) == MessageType.custom_sweet_circle_gift) {
                        GiftAttachment giftAttachment = (GiftAttachment) message.getAttachment();

                        // The gift view hierarchy is inflated lazily, on the first gift seen after
                        // the fragment is created.
                        if (!giftViewInited) {
                            initGiftView(rootView);
                            giftViewInited = true;
                        }

                        // userInfo1 is the sender. userInfo2 is the other side of the gift: if the
                        // sender is the local uid, it is the session peer, otherwise it is the
                        // local user. For example, if local uid 100 sends to peer 200, userInfo2
                        // is 200's info.
                        UserInfo userInfo1 = NimUIKit.getUserInfoProvider().getUserInfo(message.getFromAccount());

                        UserInfo userInfo2 = null;
                        if (message.getFromAccount().equals(UserManager.getInstance().getUid() + "")) {
                            userInfo2 = NimUIKit.getUserInfoProvider().getUserInfo(message.getSessionId());
                        } else {
                            userInfo2 = NimUIKit.getUserInfoProvider().getUserInfo(UserManager.getInstance().getUid() + "");
                        }

                        // Both infos must exist and the sender must have a non-empty avatar.
                        // Otherwise the gift is skipped with no animation at all.
                        boolean infoValid = true;
                        if (userInfo1 == null || TextUtils.isEmpty(userInfo1.getAvatar())) {
                            infoValid = false;
                        }
                        if (userInfo2 == null) {
                            infoValid = false;
                        }
                        if (infoValid && giftAttachment.getGiftId() != null) {
                            // The display title joins count and name with no separator, so count 3
                            // and name "Rose" become "3Rose". The image URL is derived from the
                            // gift id.
                            giftPlayer.addGift(new GiftItem(giftAttachment.getGiftId(), giftAttachment.getGiftNum() + "" + giftAttachment.getGiftName(),
                                    giftAttachment.getGiftNum(), 0, DomainConfig.getImgiftUrl(giftAttachment.getGiftId()), sessionAccount, userInfo1.getName(), userInfo1.getAvatar(),
                                    System.currentTimeMillis()));

                            // A positive win coin also shows win tips. showGiftWinTips splits
                            // these by whether the local user sent the gift.
                            if (giftAttachment.getWinCoin() > 0) {
                                showGiftWinTips(message.getFromAccount(), userInfo1.getName(), giftAttachment.getGiftNum(), giftAttachment.getGiftName(), giftAttachment.getWinCoin(), userInfo1.getAvatar()
                                        , giftAttachment.getGiftId());
                            }

                            // The full-screen effect only plays while resumed and after the panel
                            // has been inflated. The gift id is parsed as an int here, so a
                            // non-numeric id throws NumberFormatException.
                            if (resumed && bigGiftPanel != null) {
                                bigGiftPanel.addGift(Integer.parseInt(giftAttachment.getGiftId()), giftAttachment.getSuperGift(), giftAttachment.getGiftNum(), userInfo1.getAvatar(), userInfo2.getAvatar(), giftAttachment.getSvgaUrl(), giftAttachment.getEffect());
                            }
                        }
                    }
                } else {
                    // Only custom system tips from session id "911" are handled here. The cast
                    // assumes such messages always carry a SystemTipAttachment.
                    if (message.getSessionId() != null && message.getSessionId().equals("911") && MessageType.fromMessage(message) == MessageType.custom_system_tips) {
                        SystemTipAttachment systemTipAttachment = (SystemTipAttachment) (message.getAttachment());
                        // Tip type 202 refreshes the intimacy dialog only when its tuid matches
                        // the open peer. Tips for other peers are ignored.
                        if (systemTipAttachment.getTipsType() == 202 && !TextUtils.isEmpty(sessionAccount) && (systemTipAttachment.getTuid() + "").equals(sessionAccount)) {
                            //部分会话的亲密度需要改变
                            showIntimacyDialog();
                        } else if (systemTipAttachment.getTipsType() == 201) {
                            //处理用户信息改变
                            if (UserManager.getInstance().getGender() != systemTipAttachment.getSex()) {
                                //用户性别修改
                                LoginManager.getInstance().updateGender(systemTipAttachment.getSex());
                            }
                            // Balances are only patched once the session data has loaded.
                            // energyText shows coin for gender 1 and bean for gender 2, and gold
                            // is always copied into goldText.
                            if (energyQmdBean != null) {
                                //修改能量
                                if (UserManager.getInstance().getGender() == 1) {
                                    int old_energy = systemTipAttachment.getCoin();
                                    long old_qinmidu = energyQmdBean.getCoin();
                                    energyQmdBean.setCoin(systemTipAttachment.getCoin());
                                    energyText.setText("" + systemTipAttachment.getCoin());
                                } else if (UserManager.getInstance().getGender() == 2) {
                                    int old_energy = systemTipAttachment.getBean();
                                    long old_qinmidu = energyQmdBean.getBean();
                                    energyQmdBean.setBean(systemTipAttachment.getBean());
                                    energyText.setText("" + systemTipAttachment.getBean());
                                }
                                int old_energy = systemTipAttachment.getGold();
                                long old_qinmidu = energyQmdBean.getGold();
                                energyQmdBean.setGold(systemTipAttachment.getGold());
                                goldText.setText("" + systemTipAttachment.getGold());
                            }
                        } else if (systemTipAttachment.getTipsType() == 206) {
                            // Types 206, 207, 216 and 229 map to warn-tip kinds 1 to 4 for the
                            // tip's tuid. 216 also passes the tip text, and 229 adds link text and
                            // link URI.
                            MessageContentHelper.createWarnTipsMessage(systemTipAttachment.getTuid() + "", 1, true, "");
                        } else if (systemTipAttachment.getTipsType() == 207) {
                            MessageContentHelper.createWarnTipsMessage(systemTipAttachment.getTuid() + "", 2, true, "");
                        } else if (systemTipAttachment.getTipsType() == 216) {
                            MessageContentHelper.createWarnTipsMessage(systemTipAttachment.getTuid() + "", 3, true, systemTipAttachment.getTipsText());
                        } else if (systemTipAttachment.getTipsType() == 229) {
                            MessageContentHelper.createWarnTipsMessage(systemTipAttachment.getTuid() + "", 4
                                    , true, systemTipAttachment.getTipsText(), systemTipAttachment.getLinkText(), systemTipAttachment.getLinkUri());
                        } else if (systemTipAttachment.getTipsType() == 208
                                || systemTipAttachment.getTipsType() == 209) {//用户升级系统消息
                            showUserUpgradeDialog(systemTipAttachment);
                        } else if (systemTipAttachment.getTipsType() == 213) {//本周人气统计
                            showWeekStarInfo(systemTipAttachment.getWeekStar());
                        } else if (systemTipAttachment.getTipsType() == 212) {
                            showLevelUpTips(systemTipAttachment.getLevelUpTips());
                        } else if (systemTipAttachment.getTipsType() == 217) {
                            //上周第一名系统消息
                            showWeekTop1Dialog(systemTipAttachment.getTitle(), systemTipAttachment.getRank(), systemTipAttachment.getContent());
                        }
                    }
                }
            }
            messageListPanel.onIncomingMessage(messages);
        }
    };

    /**
     * One dialog instance is reused. If it is already open it is dismissed, filled with the new
     * data and shown again. The isAdded check keeps getActivity from being null when the dialog is
     * first created.
     */
    private void showWeekTop1Dialog(String type, String tag, String content) {
        if (!isAdded()) {
            return;
        }
        if (weekTop1Dialog == null) {
            weekTop1Dialog = new WeekTop1TipsDialog(getActivity());
        }
        if (weekTop1Dialog.isShowing()) {
            weekTop1Dialog.dismiss();
        }
        weekTop1Dialog.setData(type, tag, content);
        weekTop1Dialog.show();
    }

    private void showLevelUpTips(RoomLevelUpTips tips) {
        // Level-up tips are shown only if they concern the open peer or the local user. They need
        // bigGiftPanel, which exists only after the first gift has inflated the gift views.
        if (tips == null || tips.getUid() == null || sessionAccount == null) {
            return;
        }
        if (tips.getUid().equals(sessionAccount) || tips.getUid().equals(UserManager.getInstance().getUid() + "")) {
            if (bigGiftPanel != null) {
                bigGiftPanel.showLevelUpTips(tips);
            }
        }
    }

    private void showWeekStarInfo(WeekStar star) {
        LogUtil.getInstance().info("showWeekStarInfo");
    }

    /**
     * Runs only while resumed. Type 208 applies only to gender 1. Type 209 applies only to gender
     * 2 and needs a non-null girl function. Both share one lazily built dialog, whose content is
     * replaced in place and which is shown only if not already visible.
     */
    private void showUserUpgradeDialog(SystemTipAttachment upgrade) {
        if (!resumed) {
            return;
        }
        if (upgrade.getTipsType() == 208) {
            if (UserManager.getInstance().getGender() != 1) {
                return;
            }
            if (userUpgradeDialog == null) {
                userUpgradeDialog = new UpgradeTipsDialog(getContext());
                userUpgradeDialog.setCancelable(true);
                userUpgradeDialog.setCanceledOnTouchOutside(true);
            }
            userUpgradeDialog.showBoyUpgrade(upgrade.getUpgradeLevel(), upgrade.getBoyTips(), upgrade.getGirlTips(), upgrade.getContent());
            if (!userUpgradeDialog.isShowing()) {
                userUpgradeDialog.show();
            }
        } else if (upgrade.getTipsType() == 209) {
            if (UserManager.getInstance().getGender() != 2) {
                return;
            }
            if (upgrade.getGirlFunction() == null) {
                return;
            }
            if (userUpgradeDialog == null) {
                userUpgradeDialog = new UpgradeTipsDialog(getContext());
                userUpgradeDialog.setCancelable(true);
                userUpgradeDialog.setCanceledOnTouchOutside(true);
            }
            userUpgradeDialog.showGirlUpgrade(upgrade.getUpgradeLevel(), upgrade.getGirlFunction(), upgrade.getContent());
            if (!userUpgradeDialog.isShowing()) {
                userUpgradeDialog.show();
            }
        }
    }

    /**
     * Builds three uncoloured text segments for the win banner: sender name, count plus title
     * followed by a double quote, and gold formatted by formatWanCount. It then queues them with
     * win type 1.
     */
    private void setGiftWinModel(String account, String name, int giftCount, String giftTitle, int gold, String headPic, String giftId) {
        List<RichMessage> messages = new ArrayList<>();
        RichMessage richMessage = new RichMessage();
        richMessage.setType("text");
        richMessage.setContent(name);
        richMessage.setColor("");
        messages.add(richMessage);

        RichMessage richMessage2 = new RichMessage();
        richMessage2.setType("text");
        richMessage2.setContent(giftCount + "" + giftTitle + "\"");
        richMessage2.setColor("");
        messages.add(richMessage2);

        RichMessage richMessage3 = new RichMessage();
        richMessage3.setType("text");
        richMessage3.setContent(CommonUtils.formatWanCount(gold) + "");
        richMessage3.setColor("");
        messages.add(richMessage3);

        showGiftWinAnim(1, messages, headPic, giftId + "", account);
    }

    private void showLocalWinTips(String title, int useCount, int getCoin) {
        if (bigGiftPanel != null) {
            bigGiftPanel.showWinTips(title, useCount, getCoin);
        }
    }

    private void showGiftWinTips(String account, String name, int giftCount, String giftTitle, int gold, String headPic, String giftId) {
        // Wins by the local user go to bigGiftPanel's local tips. Wins by anyone else go to the
        // scrolling win banner.
        if (account.equals(String.valueOf(UserManager.getInstance().getUid()))) {
            showLocalWinTips(giftTitle, giftCount, gold);
        } else {
            setGiftWinModel(account, name, giftCount, giftTitle, gold, headPic, giftId);
        }
    }

    /**
     * Inflates the gift ViewStub and wires three GiftFrameLayouts into one GiftAnimator. The
     * single win layout is passed as both slots of the win animator. Calling this a second time
     * would fail, because the stub is gone after inflation.
     */
    private void initGiftView(View rootView) {
        ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.viewstub_im_gift_layout);
        viewStub.inflate();
        giftLayout1 = (GiftFrameLayout) rootView.findViewById(R.id.im_gift_layout1);
        giftLayout2 = (GiftFrameLayout) rootView.findViewById(R.id.im_gift_layout2);
        giftLayout3 = (GiftFrameLayout) rootView.findViewById(R.id.im_gift_layout3);
        giftPlayer = new GiftAnimator(getActivity());
        giftPlayer.setGiftLayouts(giftLayout1, giftLayout2, giftLayout3);

        giftWinLayout = (GiftWinFrameLayout) rootView.findViewById(R.id.im_gift_win_layout);
        giftWinLayout.setGiftBg(1);
        giftWinHelper = new GiftWinAnimator(getActivity());
        giftWinHelper.setGiftWinLayouts(giftWinLayout, giftWinLayout);

        bigGiftPanel = (BigGiftPanel) rootView.findViewById(R.id.big_gift_panel);
    }

    /**
     * Called from onCreateView. The click targets of the balance buttons are chosen from the
     * gender at inflation time: gender 2 opens an H5 page from the "make_url" pref, falling back
     * to /event/make, and any other gender opens PayActivity. A later gender change from a 201 tip
     * does not rebind them.
     */
    private void init(View rootView) {
        chatBgView = (ImageView) rootView.findViewById(R.id.message_chat_bg);
        topTipsLayout = (ViewGroup) rootView.findViewById(R.id.message_top_tips);
        topTipsIcon = (ImageView) rootView.findViewById(R.id.message_top_tips_icon);
        topTipsContent = (TextView) rootView.findViewById(R.id.message_top_tips_content);
        // Tips stay hidden until getEnergyAndQMD returns a tips block.
        topTipsLayout.setVisibility(View.GONE);

        energyText = (TextView) rootView.findViewById(R.id.p2p_chat_energy);
        goldText = (TextView) rootView.findViewById(R.id.p2p_chat_gold);
        qinmiduText = (TextView) rootView.findViewById(R.id.p2p_chat_qinmidu);
        if (UserManager.getInstance().getGender() == 2) {
            energyText.setBackground(getActivity().getResources().getDrawable(R.drawable.im_session_beans));
            energyText.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String make_money_url = (String) UserManager.getInstance().getPrefs().get("make_url", "");
                    if (TextUtils.isEmpty(make_money_url)) {
                        make_money_url = DomainConfig.getApiUrl("/event/make");
                    }
                    JumpHelper.openH5Page(getActivity(), "", make_money_url, false, false);
                }
            }));
            goldText.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String make_money_url = (String) UserManager.getInstance().getPrefs().get("make_url", "");
                    if (TextUtils.isEmpty(make_money_url)) {
                        make_money_url = DomainConfig.getApiUrl("/event/make");
                    }
                    JumpHelper.openH5Page(getActivity(), "", make_money_url, false, false);
                }
            }));
        } else {
            energyText.setBackground(getActivity().getResources().getDrawable(R.drawable.im_session_money));
            energyText.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PayActivity.class);
                    startActivity(intent);
                }
            }));
            goldText.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PayActivity.class);
                    startActivity(intent);
                }
            }));
        }

        qinmiduText.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //亲密度点击
                showIntimacyDialog();
            }
        }));

        initEventView(rootView);
    }

    private void initEventView(View rootView) {
        eventBanner = (BannerView) rootView.findViewById(R.id.message_banner);
    }

    /**
     * Does nothing when session data is missing. It stores all three balances, but energyText
     * shows only coin for gender 1 or bean for gender 2.
     */
    private void calculateBeanCoinGold(int get_mycoin, int get_mybean, int get_mygold) {
        if (energyQmdBean != null) {

            if (UserManager.getInstance().getGender() == 1) {
                energyText.setText(get_mycoin + "");
            } else if (UserManager.getInstance().getGender() == 2) {
                energyText.setText(get_mybean + "");
            }

            goldText.setText(get_mygold + "");

            energyQmdBean.setCoin(get_mycoin);
            energyQmdBean.setBean(get_mybean);
            energyQmdBean.setGold(get_mygold);
        }
    }

    private void showEventLayout(List<Event> events) {
        // A non-empty list shows the banner with 90dp square pages and restarts its loop with a
        // new factory each call. A null or empty list hides it.
        if (events != null && events.size() > 0) {
            eventBanner.setVisibility(View.VISIBLE);
            int dp = ScreenUtil.dip2px(90);
            eventBanner.setViewPagerLayoutParams(dp, dp);
            eventBanner.setViewFactory(new EventBannerFactory(getContext()));
            eventBanner.setDataList(events);
            eventBanner.startLoop();
        } else {
            eventBanner.setVisibility(View.GONE);
        }
    }

    private void showGiftWinAnim(final int winType, final List<RichMessage> messages, final String headPic, final String giftId, final String account) {
        // Posting goes through handler, which onDestroy sets to null, so nothing is queued after
        // destroy. An empty gift id maps to image 0, and a non-numeric one throws in
        // Integer.valueOf.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    giftWinHelper.addGiftWin(new GiftWinItem(winType, giftId + "", "", DomainConfig.getGiftUrl(TextUtils.isEmpty(giftId) ? 0 : Integer.valueOf(giftId).intValue()),
                            headPic, System.currentTimeMillis(), account, messages));
                }
            });
        }
    }

    /**
     * Clears the input, decorates the message with a bubble from the session data and sends it
     * through the IM service. The list shows the message at once through onMsgSend, without
     * waiting for the callback.
     */
    private void sureSendMessage(final IMMessage message) {
        if (messageListPanel == null || inputPanel == null) {
            return;
        }
        if (TextUtils.isEmpty(sessionAccount)) {
            return;
        }
        inputPanel.resetInputText(true);
        MessageContentHelper.addBubble(energyQmdBean, message);
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

                // rechargeHelper holds a single result listener, so this one replaces any listener
                // set by an earlier send or call check. Balances are applied from the response
                // data even when the result is not 1, and in that case the server message is also
                // toasted.
                rechargeHelper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
                    @Override
                    public void result(HttpBaseResponse response) {
                        if (response == null) {
                            return;
                        }
                        if (energyQmdBean == null) {
                            CommonUtils.showToast(ErrorMessages.getMessage(4));
                            return;
                        }
                        RechargeSuccessResponse successResponse = (RechargeSuccessResponse) response;
                        if (successResponse.getData() == null) {
                            return;
                        }
                        calculateBeanCoinGold(successResponse.getData().get_mycoin(), successResponse.getData().get_mybean(), successResponse.getData().get_mygold());

                        updateEnergyQMDBeanCoin(successResponse.getData().get_mycoin());

                        if (response.getResult() != 1) {
                            CommonUtils.showToast(response.getMsg());
                        }

                    }
                });

                // The category passed to the follow-up request comes from the message type's code.
                rechargeHelper.sendMessageKF(sessionAccount, rechargeHelper.getCategory(MessageType.fromMessage(message).getCode()), message.getUuid(), message, null);

            }

            @Override
            public void onFailed(int i) {
                // Failure code 7101 shows its own toast. Every other failure code, and any
                // exception, shows the network toast.
                if (i == 7101) {
                    CommonUtils.showToast("你已被对方拉黑, 不能聊天");
                } else {
                    CommonUtils.showToast("您的网络不稳定哟");
                }

            }

            @Override
            public void onException(Throwable throwable) {
                CommonUtils.showToast("您的网络不稳定哟");
            }
        });

        messageListPanel.onMsgSend(message);

    }

    /**
     * Replaces the message's config with a new one that has push disabled, discarding any config
     * already set.
     */
    private void showSetPush(IMMessage message) {
        CustomMessageConfig config = new CustomMessageConfig();
        config.enablePush = false;
        message.setConfig(config);
    }

    /**
     * Posts /social/gift/send with touid, giftId and giftNum, and adds a "from" parameter when the
     * gift comes from the backpack. The loading dialog is tied to the request and dismissed first
     * in both callbacks.
     */
    private void requestGiftAPI(String gift_id, final int giftCount, final int giftCoin, final String giftTitle, final boolean usePack) {
        if (TextUtils.isEmpty(sessionAccount)) {
            return;
        }
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("touid", sessionAccount);
        params.put("giftId", gift_id);
        params.put("giftNum", giftCount + "");
        if (usePack) {
            params.put("from", "");
        }

        final DelayedDialog dialog = DialogFactory.createLoading(getActivity(), "", false);
        HttpApiClient.postWithView(dialog, DomainConfig.getApiUrl("/social/gift/send"),
                new RequestParams(params), new ApiResponseHandler(IMSendGiftNewResponse.class) {

                    @Override
                    public void onFailure(Throwable error) {
                        DialogFactory.dismissLoading(dialog);
                        CommonUtils.showToast(getActivity().getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        DialogFactory.dismissLoading(dialog);
                        if (response.getResult() == 1) {
                            IMSendGiftNewResponse giftResponse = (IMSendGiftNewResponse) response;
                            if (energyQmdBean == null) {
                                CommonUtils.showToast(ErrorMessages.getMessage(4));
                                return;
                            }
                            // For backpack gifts, an isim value of 1 starts a video call and
                            // returns before any balance update. Otherwise the backpack count is
                            // refreshed in the input panel.
                            if (usePack) {
                                if (giftResponse.getData().getIsim() == 1) {
                                    startAudioVideoCall(MediaType.VIDEO);
                                    return;
                                }
                                if (inputPanel != null) {
                                    inputPanel.updateBackpack(giftResponse.getData().getId(), giftResponse.getData().get_num());
                                }
                            }
                            energyQmdBean.setSweetLevel(giftResponse.getData().getSweetLevel());
                            // Gender 2 keeps bean in energyText, so the coin returned here is
                            // shown only for other genders.
                            if (UserManager.getInstance().getGender() != 2) {
                                energyText.setText("" + giftResponse.getData().get_mycoin());
                            }
                            setSweetLevel(giftResponse.getData().getSweetLevel());
                            energyText.setVisibility(View.VISIBLE);
                            qinmiduText.setVisibility(View.VISIBLE);
                            updateEnergyQMDBeanCoin(giftResponse.getData().get_mycoin());

                        } else if (response.getResult() == -5) {
                            // Result -5 opens the pay dialog with argument "2". -21 gets the
                            // dialog below. Any other code toasts the server message.
                            JumpHelper.openPayDialog("2");
                        } else if (response.getResult() == -21) {
                            if (bindErrorDialog != null && bindErrorDialog.isShowing()) {
                                bindErrorDialog.dismiss();
                            }
                            // Any earlier dialog is closed and replaced, so each -21 response
                            // shows a fresh, non-cancelable dialog whose negative button opens the
                            // /event/royal H5 page.
                            bindErrorDialog = null;
                            bindErrorDialog = new DefaultDialog(rootView.getContext());
                            bindErrorDialog.setCancelable(false);
                            bindErrorDialog.setCanceledOnTouchOutside(false);
                            bindErrorDialog.setMessage(response.getMsg());
                            bindErrorDialog.setPositiveButton("", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    bindErrorDialog.dismiss();
                                }
                            });
                            bindErrorDialog.setNegativeButton("", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    bindErrorDialog.dismiss();
                                    Intent intent = new Intent(rootView.getContext(), H5WebViewActivity.class);
                                    intent.putExtra("hall_master_data", DomainConfig.getApiUrl("/event/royal"));
                                    intent.putExtra("title", "");
                                    startActivity(intent);
                                }
                            });
                            bindErrorDialog.show();
                        } else {
                            CommonUtils.showToast(response.getMsg());
                        }
                    }

                }
        );
    }

    /**
     * The same method registers with true and unregisters with false. onActivityCreated and
     * onDestroy pair these so the IM service does not keep references to a dead fragment.
     */
    private void registerObservers(boolean register) {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeReceiveMessage(incomingMessageObserver, register);
        service.observeMessageReceipt(receiptObserver, register);
    }

    /**
     * The receipt payload is ignored. The list panel re-reads read receipts on its own.
     */
    private Observer<List<MessageReceipt>> receiptObserver = new Observer<List<MessageReceipt>>() {
        @Override
        public void onEvent(List<MessageReceipt> messages) {
            receiveReceipt();
        }
    };

    /**
     * 已读回执
     */
    public void receiveReceipt() {
        if (messageListPanel != null && inputPanel != null) {
            messageListPanel.receiveReceipt();
        }
    }

    /**
     * Returns a new list, so the customization's own action list is never modified. It is empty
     * when there is no customization.
     */
    protected List<BaseAction> getActionList() {
        List<BaseAction> actions = new ArrayList<>();
        if (customization != null && customization.actions != null) {
            actions.addAll(customization.actions);
        }
        return actions;
    }

    /**
     * rechargeHelper is created here, after onCreateView. Sending, gifting and calling all rely on
     * this having run.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerObservers(true);
        rechargeHelper = new RechargeHelper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.nim_message_fragment, container, false);
        init(rootView);
        return rootView;
    }

    /**
     * Results are forwarded only once a session exists, because both panels are created by
     * switchSession.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 分发给输入框和消息列表
        if (messageListPanel != null && inputPanel != null) {
            inputPanel.onActivityResult(requestCode, resultCode, data);
            messageListPanel.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * handler is cleared before anything else, so later gift win posts and retry scheduling are
     * skipped. The IM observers are then unregistered and the animators released.
     */
    @Override
    public void onDestroy() {
        if (inputPanel != null) {
            inputPanel.releaseBQMM();
        }
        if (handler != null) {
            handler = null;
        }
        if (bigGiftPanel != null) {
            bigGiftPanel.clear();
        }
        super.onDestroy();
        if (messageListPanel != null) {
            messageListPanel.onDestroy();
        }

        registerObservers(false);
        if (giftPlayer != null) {
            giftPlayer.release();
        }

        if (giftWinHelper != null) {
            giftWinHelper.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // restore no chatting account
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE,
                SessionTypeEnum.None);
        if (inputPanel != null) {
            inputPanel.onPause();
        }

        if (messageListPanel != null) {
            messageListPanel.onPause();
        }
    }

    /**
     * Each resume re-marks the chatting account, restores the music volume stream and refetches
     * balances and events for the open peer. resumed is set last.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 设置将要和该消息页面进行交互的account和类型
        if (messageListPanel != null) {
            messageListPanel.onResume();
        }

        if (!TextUtils.isEmpty(sessionAccount)) {
            NIMClient.getService(MsgService.class).setChattingAccount(sessionAccount,
                    sessionType);
            // 将听筒模式恢复
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            getEnergyAndQMD(sessionAccount);
            getIMEvent(sessionAccount);
        }
        resumed = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
    }

    /**
     * **************************** ModuleProxy *********************************
     */

    @Override
    public boolean sendMessage(final IMMessage message, final File file) {

        // Network type -1 means no connection. A true return only means the message was accepted
        // for processing. If coin is at least 1000, sweet level at least 1 and privateMsg is 1,
        // the message is sent directly: coin 1200 at level 2 sends at once, but coin 999 goes
        // through the server check first.
        if (NetworkUtils.getNetworkType(getActivity()) == -1) {
            CommonUtils.showToast("没有网络连接,请检查你的网络环境");
            return false;
        }

        if (energyQmdBean == null || TextUtils.isEmpty(sessionAccount)) {
            CommonUtils.showToast(ErrorMessages.getMessage(4));
            return false;
        }

        if (energyQmdBean.getCoin() >= 1000L && energyQmdBean.getSweetLevel() >= 1 && energyQmdBean.getPrivateMsg() == 1) {
            showSetPush(message);
            sureSendMessage(message);
        } else {
            DelayedDialog dialog = DialogFactory.createLoading(getActivity(), "", true);
            rechargeHelper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
                @Override
                public void result(HttpBaseResponse response) {
                    // A null response means the check request failed. The input text is kept
                    // through resetInputText(false).
                    if (response == null) {
                        inputPanel.resetInputText(false);
                        CommonUtils.showToast("您的网络不稳定哟");
                        return;
                    }
                    if (response.getResult() == 1) {
                        ImCheckResponse imCheckResponse = (ImCheckResponse) response;

                        if (imCheckResponse.getData() != null) {
                            // A negative coin in the check data leaves the stored coin unchanged.
                            if (imCheckResponse.getData().get_mycoin() >= 0) {
                                energyQmdBean.setCoin(imCheckResponse.getData().get_mycoin());
                            }
                        }
                        //发送成功逻辑
                        showSetPush(message);
                        sureSendMessage(message);
                    } else {
                        inputPanel.resetInputText(false);
                        if (response.getResult() == -5) {
                            //飘档处理
                            JumpHelper.openPayDialog("2");
                        } else if (response.getResult() == 12) {
                            // Result 12 opens the intimacy tips dialog for this peer in mode 2. -5
                            // opens the pay dialog, -10013 shows the server message, and 20 offers
                            // a jump to VerifyActivity.
                            IntimacyTipsDialog tipsDialog = new IntimacyTipsDialog(new WeakReference<>(getActivity()), sessionAccount, 2, new IntimacyTipsDialog.SendSuccessCallback() {
                                @Override
                                public void sendSuccess() {
                                    CommonUtils.showToast("");
                                }
                            });
                            tipsDialog.show();
                        } else if (response.getResult() == -10013) {
                            DefaultDialog defaultDialog = new DefaultDialog(getContext());
                            defaultDialog.setMessage(response.getMsg());
                            defaultDialog.setPositiveButton("", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    defaultDialog.dismiss();
                                }
                            });
                            defaultDialog.show();
                        } else if (response.getResult() == 20) {
                            //未完成认证时提示跳转认证中心
                            DefaultDialog dialog = new DefaultDialog(getContext());
                            dialog.setMessage("为保护账户安全，你需完成芝麻认证/实名认证/视频认证中的任意一项后，才可发送消息。");
                            dialog.setPositiveButton("", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(getContext(), VerifyActivity.class);
                                    startActivity(intent);
                                }
                            });
                            dialog.setNegativeButton("", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        } else {
                            CommonUtils.showToast(response.getMsg());
                        }
                    }
                }
            });
            rechargeHelper.imCheck(dialog, sessionAccount, null, message, null);
        }

        return true;
    }

    /**
     * The total cost is count times unit price, so 10 gifts at 52 coins each gives 520.
     * GiftTipsState decides from that total whether to ask first. Ticking "no more tips" in the
     * confirmation records that, and then the request is sent.
     */
    @Override
    public void sendGiftMessage(final String giftId, final int giftCount, final int giftCoin, final String giftTitle, final boolean usePack) {
        final Context context = getActivity();
        if (energyQmdBean == null) {
            CommonUtils.showToast(ErrorMessages.getMessage(4));
            return;
        }
        GiftTipsState.TipDecision tipsState = GiftTipsState.evaluateGiftTips(context, true, giftCount * giftCoin);
        if (tipsState.getTipRequired()) {
            // 送礼前先弹出确认框
            new com.zenroro.club.sv.room.view.gift.GiftTipsDialog(context, tipsState.getBigNumber(), giftTitle, giftCount, new com.zenroro.club.sv.room.view.gift.GiftTipsDialog.GiftConfirmListener() {
                @Override
                public void onGiftClick(boolean noMoreTips) {
                    if (noMoreTips) {
                        GiftTipsState.setGiftTipShown(context, true);
                    }
                    requestGiftAPI(giftId, giftCount, giftCoin, giftTitle, usePack);
                }
            }).show();
        } else {
            requestGiftAPI(giftId, giftCount, giftCoin, giftTitle, usePack);
        }
    }


    /**
     * Reloads and scrolls the list to the bottom so the newest messages stay visible above the
     * expanded panel.
     */
    @Override
    public void onInputPanelExpand() {
        if (messageListPanel == null) {
            return;
        }

        messageListPanel.jumpReload();
        messageListPanel.scrollToBottom();
    }

    @Override
    public void shouldCollapseInputPanel() {
        if (messageListPanel != null && inputPanel != null) {
            inputPanel.collapse(false);
        }
    }

    /**
     * Long click is off while voice is recording and before any session exists.
     */
    @Override
    public boolean isLongClickEnabled() {
        if (messageListPanel != null && inputPanel != null) {
            return !inputPanel.isRecording();
        } else {
            return false;
        }
    }


    public void hideInputKeyboard() {
        if (inputPanel != null) {
            inputPanel.hideInputKeyBord();
        }
    }

    /** A call of this type is placed once the chat's data is in (none if null). */
    public void callWhenReady(MediaType callType) {
        // The call waits for the next successful getEnergyAndQMD response. If data for the current
        // session has already loaded, it is placed only after the next resume or session switch.
        pendingCall = callType;
    }

    // 切换聊天界面
    public void switchSession(String sessionId) {
        // Switching to the current peer does nothing. An empty id still hides the tips and clears
        // energyQmdBean, but keeps the previous sessionAccount and panels.
        if (sessionId != null && sessionAccount != null && sessionId.equals(sessionAccount)) {
            return;
        }
        topTipsLayout.setVisibility(View.GONE);
        energyQmdBean = null;
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        sessionAccount = sessionId;
        sessionType = SessionTypeEnum.P2P;

        customization = SessionHelper.getCustomization();
        Container container = new Container(getActivity(), sessionAccount, sessionType, this);

        // The first switch creates the panels and the header card, and later switches reload them
        // with a new Container. topCard is assigned only on creation and reused afterwards.
        if (messageListPanel == null) {
            messageListPanel = new MessageListPanel(container, rootView, null, false, false);
            messageListPanel.setHeaderView(topCard = new MsgTopCardView(getActivity()));
        } else {
            messageListPanel.reload(container, null);
        }
        if (inputPanel == null) {
            inputPanel = new InputPanel(container, rootView, getActionList(), getActivity());
            inputPanel.setCustomization(customization);
        } else {
            inputPanel.reload(container, customization);
        }

        // The counters stay hidden until getEnergyAndQMD succeeds for the new peer.
        energyText.setVisibility(View.GONE);
        qinmiduText.setVisibility(View.GONE);
        goldText.setVisibility(View.GONE);

        getEnergyAndQMD(sessionAccount);
        getIMEvent(sessionAccount);
        topCard.loadCard(sessionAccount);


    }

    /**
     * 获取当前的聊天Id
     */
    public String getSessionId() {
        return sessionAccount;
    }

    @Override
    public void barOnClick() {
        if (inputPanel != null) {
            inputPanel.onBarClick();
        }
    }

    /**
     * Needs a session, a network and loaded session data. On result 1 it leaves any live room,
     * updates coin if non-negative and launches the call. 12 shows the call tip dialog with 4 for
     * audio or 3 for video. -10008 offers the pay dialog, and -10009 shows real-name auth.
     */
    @Override
    public void startAudioVideoCall(MediaType mediaType) {
        if (TextUtils.isEmpty(sessionAccount)) {
            return;
        }
        if (NetworkUtil.isNetAvailable(getActivity())) {
            //网络可用
            if (energyQmdBean == null) {
                CommonUtils.showToast(ErrorMessages.getMessage(4));
                return;
            }
            rechargeHelper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
                @Override
                public void result(HttpBaseResponse response) {
                    if (response == null) {
                        CommonUtils.showToast(getString(R.string.fail_to_net));
                        return;
                    }
                    if (response.getResult() == 1) {
                        //发送成功逻辑
                        if (RoomManager.getInstance().isInRoom()) {
                            RoomManager.getInstance().leaveRoom(getContext());
                        }
                        ImCheckResponse imCheckResponse = (ImCheckResponse) response;
                        if (imCheckResponse.getData() == null) {
                            return;
                        }
                        if (imCheckResponse.getData().get_mycoin() >= 0) {
                            energyQmdBean.setCoin(imCheckResponse.getData().get_mycoin());
                        }

                        AvChatLauncher.startAVChat(sessionAccount, mediaType.getCode(),
                                1, imCheckResponse.getData(), null);
                    } else if (response.getResult() == -5) {
                        JumpHelper.openPayDialog("2");
                    } else if (response.getResult() == 12) {
                        int gift_giver = 0;
                        if (mediaType == MediaType.AUDIO) {
                            gift_giver = 4;
                        } else if (mediaType == MediaType.VIDEO) {
                            gift_giver = 3;
                        }
                        if (callTipDialog == null) {
                            callTipDialog = new GiftTipsDialog(null, getActivity(), gift_giver);
                            callTipDialog.setCancelable(true);
                            callTipDialog.setCanceledOnTouchOutside(true);
                        }
                        callTipDialog.show();
                    } else if (response.getResult() == -10008) {
                        if (giftErrorDialog == null) {
                            giftErrorDialog = new DefaultDialog(getContext());
                            giftErrorDialog.setCanceledOnTouchOutside(true);
                        }
                        giftErrorDialog.setMessage(response.getMsg());
                        giftErrorDialog.setPositiveButton("", v -> {
                            giftErrorDialog.dismiss();
                            JumpHelper.openPayDialog("2");
                        });

                        giftErrorDialog.setNegativeButton("", v -> giftErrorDialog.dismiss());

                        giftErrorDialog.show();
                    } else if (response.getResult() == -10009) {
                        new RealnameAuthDialog(getContext()).show();
                    } else {
                        CommonUtils.showToast(response.getMsg());
                    }
                }
            });

            // The listener must be set before aVChatCheck so the response reaches this handler.
            DelayedDialog dialog = DialogFactory.createLoading(getActivity(), "", false);
            rechargeHelper.aVChatCheck(getActivity(), dialog, sessionAccount, mediaType, null);

            // A call can be started from the intimacy dialog's buttons, so that dialog is closed
            // once the check is sent.
            if (intimacyDialog != null && intimacyDialog.isShowing()) {
                intimacyDialog.dismiss();
            }
        } else {
            //网络不可用
            CommonUtils.showToast(getString(R.string.fail_to_net));
        }
    }

    /**
     * Ignored before a session exists. The input panel re-reads the coin for its gift list, and
     * energyText is left alone for gender 2 because it shows bean there.
     */
    @Override
    public void updateEnergyQMDBeanCoin(int coin) {
        if (messageListPanel == null || inputPanel == null) {
            return;
        }
        if (energyQmdBean != null) {
            energyQmdBean.setCoin(coin);
            inputPanel.updateGiftCoin();
            if (UserManager.getInstance().getGender() != 2) {
                energyText.setText(coin + "");
            }
        }
    }

    @Override
    public void setAudioPlayMode() {
        // The host activity is cast to EasyChatActivity, so any other host would throw
        // ClassCastException.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((EasyChatActivity) activity).setEarIcon();
        }
    }

    @Override
    public boolean isSendMany() {
        return false;
    }

    @Override
    public void sendMsgSuccess(boolean send) {

    }

    @Override
    public EnergyQMDBean getIMEnergyQMDBean() {
        return energyQmdBean;
    }

    /**
     * A no-arg Handler binds to the Looper of the thread that constructs the fragment. It is set
     * to null in onDestroy to stop new posts.
     */
    private android.os.Handler handler = new android.os.Handler();

    /**
     * Shared across sessions and reset to 0 on any success.
     */
    private int retryCount = 0;

    /**
     * Skipped when no session is open or the account is the local user. Both callbacks drop
     * results whose captured account no longer matches the open one. After a failure, another
     * request is scheduled every 2000 ms while retryCount is below 5: the runnable raises the
     * count before calling, so after the first request there are at most five more.
     */
    private void getEnergyAndQMD(final String sessionAccount) {
        if (TextUtils.isEmpty(this.sessionAccount) || sessionAccount.equals(UserManager.getInstance().getUid() + "")) {
            return;
        }

        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("tuid", sessionAccount);

        RequestParams requestParams = new RequestParams(params);

        HttpApiClient.postRequest(DomainConfig.getApiUrl("/social/im/chat_room"), requestParams, new ApiResponseHandler(EnergyQMDResponse.class) {

            @Override
            public void onFailure(Throwable error) {
                if (!sessionAccount.equals(P2PMessageFragment.this.sessionAccount)) {
                    return;
                }
                energyText.setVisibility(View.GONE);
                qinmiduText.setVisibility(View.GONE);
                goldText.setVisibility(View.GONE);

                if (retryCount < 5 && handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            retryCount++;
                            getEnergyAndQMD(P2PMessageFragment.this.sessionAccount);
                        }
                    }, 2000);
                }

            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                retryCount = 0;
                // A null handler means the fragment was destroyed, so the response is discarded.
                if (handler == null || !sessionAccount.equals(P2PMessageFragment.this.sessionAccount)) {
                    return;
                }

                if (response.getResult() == 1) {
                    EnergyQMDResponse energyQMDResponse = (EnergyQMDResponse) response;
                    if (energyQMDResponse.getData() != null) {
                        energyQmdBean = energyQMDResponse.getData();

                        if (UserManager.getInstance().getGender() == 1) {
                            energyText.setText(String.valueOf(energyQmdBean.getCoin()));
                        } else if (UserManager.getInstance().getGender() == 2) {
                            energyText.setText(String.valueOf(energyQmdBean.getBean()));
                        }
                        goldText.setText(String.valueOf(energyQmdBean.getGold()));
                        setSweetLevel(energyQMDResponse.getData().getSweetLevel());
                        qinmiduText.setVisibility(View.VISIBLE);
                        // hideTopIcon 0 shows energy and gold. Any other value hides them. The
                        // intimacy text is shown either way.
                        if (energyQmdBean.getHideTopIcon() == 0) {
                            energyText.setVisibility(View.VISIBLE);
                            goldText.setVisibility(View.VISIBLE);
                        } else {
                            energyText.setVisibility(View.GONE);
                            goldText.setVisibility(View.GONE);
                        }
                        inputPanel.updateGiftCoin();
                        // The pending call is placed here because startAudioVideoCall refuses to
                        // run until energyQmdBean is set, which happened just above.
                        if (pendingCall != null) {
                            startAudioVideoCall(pendingCall);
                            pendingCall = null;
                        }

                        //需要认证时弹出认证提示
                        if (!TextUtils.isEmpty(energyQMDResponse.getData().getNeed_verify())) {
                            if (verifyDialog == null) {
                                verifyDialog = new VerifyCodeDialog(getActivity());
                                verifyDialog.setCloseListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (verifyDialog != null) {
                                            verifyDialog.dismiss();
                                        }
                                        if (getActivity() != null) {
                                            getActivity().finish();
                                        }
                                    }
                                });
                            }
                            verifyDialog.setTitle(energyQMDResponse.getData().getNeed_verify());
                            if (verifyDialog.isShowing()) {
                                verifyDialog.dismiss();
                            }
                            verifyDialog.show();
                        }

                        //顶部提示
                        if (energyQMDResponse.getData().getTips() != null) {
                            topTipsLayout.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(energyQMDResponse.getData().getTips().getContent())) {
                                topTipsContent.setText(energyQMDResponse.getData().getTips().getContent());
                            }
                            if (!TextUtils.isEmpty(energyQMDResponse.getData().getTips().getIcon())) {
                                ImageLoader.loadImage(topTipsIcon, energyQMDResponse.getData().getTips().getIcon(), R.color.transparent);
                            }
                            // Without a URI type, a wrapped null listener replaces the previous
                            // session's jump handler.
                            if (!TextUtils.isEmpty(energyQMDResponse.getData().getTips().getUri_type())) {
                                topTipsLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        JumpHelper.handleJump(new WeakReference<Context>(getActivity()), energyQMDResponse.getData().getTips().getUri_type()
                                                , energyQMDResponse.getData().getTips().getUri_value());
                                    }
                                }));
                            } else {
                                topTipsLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(null));
                            }
                        } else {
                            topTipsLayout.setVisibility(View.GONE);
                        }

                        //此会话的背景图片
                        final String user_bg = energyQMDResponse.getData().getUser_bg();
                        // An unchanged or absent background returns at once, which also skips the
                        // scrollToBottom at the end of this method.
                        if ((userBgUrl != null && user_bg != null && userBgUrl.equals(user_bg)) || (userBgUrl == null && user_bg == null)) {
                            //背景相同，不再处理
                            return;
                        } else {
                            // The background is set once with a download callback and set again
                            // with false once the download ends. Each return value is stored as
                            // the applied background.
                            userBgUrl = ChatBackgroundManager.setBackground(chatBgView, P2PMessageFragment.this.sessionAccount, user_bg, true, new ChatBackgroundManager.DownloadCallback() {
                                @Override
                                public void onDownloadEnd(boolean success) {
                                    userBgUrl = ChatBackgroundManager.setBackground(chatBgView, P2PMessageFragment.this.sessionAccount, user_bg, false, null);
                                }
                            });
                        }
                    }
                } else {
                    energyText.setVisibility(View.GONE);
                    qinmiduText.setVisibility(View.GONE);
                    goldText.setVisibility(View.GONE);
                }
                // Reached after a non-1 result and after a successful update with a new
                // background, so the list is scrolled to the newest message.
                messageListPanel.scrollToBottom();
            }

        });

    }

    /**
     * The level is shown as plain digits, for example 3 becomes "3".
     */
    private void setSweetLevel(int level) {
        qinmiduText.setText(String.valueOf("" + level + ""));
    }

    /**
     * Fetches /social/friend/level for the peer. The level is written into the session data and
     * the intimacy text. Any open dialog is then replaced by a new one whose audio and video
     * buttons start calls after a network check. Without loaded session data, nothing is shown.
     */
    private void showIntimacyDialog() {
        if (TextUtils.isEmpty(sessionAccount)) return;

        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("tuid", sessionAccount);

        RequestParams requestParams = new RequestParams(params);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/social/friend/level"), requestParams, new ApiResponseHandler(IntimacyResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToast(NimSessionHelper.getAppContext().getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    IntimacyResponse intimacyResponse = (IntimacyResponse) response;
                    if (intimacyResponse.getData() == null) return;
                    if (energyQmdBean == null) {
                        return;
                    }
                    energyQmdBean.setSweetLevel(intimacyResponse.getData().getLevel());
                    setSweetLevel(intimacyResponse.getData().getLevel());
                    if (intimacyDialog != null && intimacyDialog.isShowing()) {
                        intimacyDialog.dismiss();
                        intimacyDialog = null;
                    }
                    intimacyDialog = new IntimacyDialog(getActivity(), intimacyResponse.getData());
                    intimacyDialog.setAudioClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (NetworkUtil.isNetAvailable(getActivity())) {
                                startAudioVideoCall(MediaType.AUDIO);
                            } else {
                                CommonUtils.showToast(getActivity().getString(R.string.network_is_not_available));
                            }
                        }
                    });
                    intimacyDialog.setVideoClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (NetworkUtil.isNetAvailable(getActivity())) {
                                startAudioVideoCall(MediaType.VIDEO);
                            } else {
                                CommonUtils.showToast(getActivity().getString(R.string.network_is_not_available));
                            }
                        }
                    });
                    intimacyDialog.show();
                }
            }
        });
    }

    /**
     * Uses the same guard as getEnergyAndQMD. A result of 1 with a list fills or hides the banner,
     * and other results toast the server message.
     */
    private void getIMEvent(String sessionAccount) {
        if (TextUtils.isEmpty(this.sessionAccount) || sessionAccount.equals(UserManager.getInstance().getUid() + "")) {
            return;
        }

        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("tuid", sessionAccount);

        RequestParams requestParams = new RequestParams(params);

        HttpApiClient.postRequest(DomainConfig.getApiUrl("/social/im/event"), requestParams, new ApiResponseHandler(EventResponse.class) {

            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToast(NimSessionHelper.getAppContext().getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    EventResponse eventResponse = (EventResponse) response;
                    if (eventResponse.getData() != null && eventResponse.getData() != null) {
                        showEventLayout(eventResponse.getData());
                    }
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }

        });
    }

    /**
     * Only forwarded once the input panel exists.
     */
    @Override
    public void showQuweiLayout() {
        if (inputPanel != null) {
            inputPanel.showQuweiLayout();
        }
    }
}
