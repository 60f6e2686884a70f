/*
 * A bottom popup for sending gifts in a room, with three tabs: regular gifts, luck gifts and the
 * user's backpack. Showing the popup subscribes two repository listeners and asks the repository
 * for any gift list not yet received. Each arriving list is copied into a pager of eight-item
 * pages with a dot indicator, while the backpack is fetched over HTTP each time its tab opens. A
 * tapped gift is debounced, routed by kind and checked against the coin or score balance read back
 * from the wallet text views. It is then handed to the room presenter together with the chosen
 * count and any PK target. The presenter must be set before a gift is tapped.
 */
package com.zenroro.club.sv.room.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.axiaodiao.huacha.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.agora.avchat.manager.MediaType;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.base.ui.view.dialog2.DelayedDialog;
import com.zenroro.club.sv.base.ui.view.dialog2.DialogFactory;
import com.zenroro.club.sv.bean.Gift;
import com.zenroro.club.sv.bean.http.BackpackGetResponse;
import com.zenroro.club.sv.bean.http.CoinResponse;
import com.zenroro.club.sv.bean.http.RoomPKStartResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.room.ui.RoomView;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.gift.repo.GiftRepository2;
import com.zenroro.club.sv.live.adapter.GiftPagerAdapter;
import com.zenroro.club.sv.pay.activity.PayActivity;
import com.zenroro.club.sv.room.view.gift.GiftNumPopup;
import com.zenroro.club.sv.room.view.gift.GiftSelectNumItemLayout;
import com.zenroro.club.sv.room.view.gift.GiftTipsDialog;
import com.zenroro.club.sv.room.view.gift.GiftTipsState;
import com.zenroro.club.sv.room.view.redbag.RedBagSendDialog;
import com.zenroro.club.sv.service.EventCallback;
import com.zenroro.club.sv.service.ServiceLocator;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.impl.cache.GiftCache;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GiftDialog2 extends PopupWindow implements View.OnClickListener {
    private Context context;
    private View contentView;
    private View anchorView;

    private View giftMenu;
    private TextView giftMenuText;
    private ViewPager giftPager;
    private GiftPagerAdapter giftAdapter;
    /**
     * Number of eight-item pages in the regular gift pager, set when a list arrives and used to
     * redraw the dots on every page change.
     */
    private int giftPageCount;
    private LinearLayout giftPoint;
    private View luckMenu;
    private TextView luckMenuText;
    private ViewPager luckPager;
    private GiftPagerAdapter luckAdapter;
    private int luckPageCount;
    private LinearLayout luckPoint;
    private View backpackMenu;
    private TextView backpackMenuText;
    private TextView goldText, scoreText, rechargeText;
    private View backpackEmpty, backpackEmptyBtn;
    /**
     * Backing list that the backpack adapter holds directly, so clearing or refilling it changes
     * what the adapter shows.
     */
    private List<Gift> backpackItems = new ArrayList<>();
    private ViewPager backpackPager;
    private GiftPagerAdapter backpackAdapter;
    /**
     * backpackPage remembers the last page selected in the backpack pager so a refresh can return
     * to it.
     */
    private int backpackPageCount, backpackPage;
    private LinearLayout backpackPoint;
    /**
     * True while the backpack tab is the active tab, so reopening the popup reloads the backpack.
     */
    private boolean backpackShown;

    private View pkLayout;
    private SimpleDraweeView pkAppface;
    private TextView pkNickname;
    /**
     * Chat room id and uid of the PK opponent, passed with every gift sent; both are null when no
     * PK is running.
     */
    private String pkRoomId;
    private String pkUid;

    private TextView topTips;
    private ImageView topIcon;
    private RoomView roomPresenter;

    private LinearLayout numLayout;
    private TextView numText;
    private GiftNumPopup numSelector;
    /**
     * How many of the selected gift one tap sends; it starts at 1 and changes only through the
     * count selector.
     */
    private int giftNum = 1;

    /**
     * Last regular type-0 gift sent, kept so resendSelectedGift can repeat it.
     */
    private Gift selectedGift;
    /**
     * Time of the last accepted gift tap in milliseconds, used to drop taps closer than 200 ms.
     */
    private long lastClickTime;

    /**
     * Set once the repository has delivered a list, so later showings skip the repeat request.
     */
    private boolean liveGiftLoaded = false;
    private boolean luckGiftLoaded = false;

    /**
     * Receives the regular gift list from the repository, marks it loaded and rebuilds the regular
     * pager. It is registered in showAtLocation and removed in dismiss.
     */
    private EventCallback<List<Gift>> liveGiftListener = new EventCallback<List<Gift>>() {
        @Override
        public void onEvent(List<Gift> event) {
            liveGiftLoaded = true;
            setLiveGifts(event);
        }
    };
    /**
     * Same as the regular gift listener but for the luck gift list and pager.
     */
    private EventCallback<List<Gift>> luckGiftListener = new EventCallback<List<Gift>>() {
        @Override
        public void onEvent(List<Gift> event) {
            luckGiftLoaded = true;
            setLuckGifts(event);
        }
    };

    /**
     * Builds the whole view tree once, so the banner chosen in initViews reflects the recharge and
     * VIP state at construction time.
     */
    public GiftDialog2(Context context, View anchorView) {
        super(context);
        this.context = context;
        this.anchorView = anchorView;

        LayoutInflater inflater = LayoutInflater.from(this.context);
        contentView = inflater.inflate(R.layout.dialog_gift, null);
        initViews(context, contentView);

        setContentView(contentView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // A transparent background drawable, so only the inflated layout is visible.
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.FlowerAnimBottom);
    }

    /**
     * Closes the popup and unregisters both gift listeners, so lists that arrive while hidden do
     * not touch the pagers.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        ServiceLocator.locate(GiftRepository2.class).observeLiveGiftReceipt(liveGiftListener, false);
        ServiceLocator.locate(GiftRepository2.class).observeLuckGiftReceipt(luckGiftListener, false);
    }

    /**
     * Handles taps on the banner, the three tabs, the count selector, the recharge link and the
     * empty-backpack button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_gift_top_tips:
                // Re-reads the recharge and VIP state at tap time, which picks the pay screen, the
                // membership page or the royal page. The popup closes in each case.
                if (RoomManager.getInstance().isFirstRecharge()) {
                    Intent intent = new Intent(context, PayActivity.class);
                    this.context.startActivity(intent);
                } else {
                    if (!RoomManager.getInstance().isVip()) {
                        JumpHelper.openH5Simple(context, "",
                                DomainConfig.getApiUrl("/event/jump/member"));
                    } else {
                        JumpHelper.openH5Simple(context, "",
                                DomainConfig.getApiUrl("/event/royal"));
                    }
                }
                this.dismiss();
                break;

            case R.id.live_backpack_menu:
                showBackpackTab();
                break;
            case R.id.live_backpack_pager_empty_btn:
                // The empty-backpack button closes the popup and asks the presenter to refresh its
                // user list.
                dismiss();
                if (roomPresenter != null) {
                    roomPresenter.refreshUserList();
                }
                break;

            case R.id.live_gift_menu:
                showGiftTab();
                break;
            case R.id.live_gift_luck_menu:
                showLuckTab();
                break;

            case R.id.live_flower_bottom_num:
                // The count selector is built lazily with the current count and then reused, so
                // later openings keep its own selection.
                if (numSelector == null) {
                    numSelector = new GiftNumPopup(context, new GiftNumPopup.GiftItemClickListener() {

                        @Override
                        public void onItemClick(int pos, GiftSelectNumItemLayout view) {
                            numSelector.setSelectedIndex(view.getGiftNum());
                            setGiftNum(view.getGiftNum());
                            numSelector.dismiss();
                        }
                    }, giftNum);
                }
                numSelector.showAtBottom(anchorView);
                break;

            case R.id.live_flower_recharge:
                Intent intent = new Intent(context, PayActivity.class);
                // Passes the displayed coin balance to the pay screen as the "coin" extra, with 0
                // when the text is empty.
                intent.putExtra("coin", TextUtils.isEmpty(goldText.getText().toString()) ? 0 : Integer.parseInt(goldText.getText().toString()));
                context.startActivity(intent);
                dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * Registers the listeners after the popup is shown. Requests only the lists not yet received,
     * and reloads the backpack if it was the last tab in view.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        ServiceLocator.locate(GiftRepository2.class).observeLiveGiftReceipt(liveGiftListener, true);
        ServiceLocator.locate(GiftRepository2.class).observeLuckGiftReceipt(luckGiftListener, true);
        if (!liveGiftLoaded) {
            ServiceLocator.locate(GiftRepository2.class).requestLiveGift();
            // The regular tab is forced active only on a showing where the regular list has not
            // arrived yet, so later showings keep the last tab.
            showGiftTab();
        }
        if (!luckGiftLoaded) {
            ServiceLocator.locate(GiftRepository2.class).requestLuckGift();
        }
        if (backpackShown) {
            loadBackpack();
        }
    }

    /**
     * Looks up every view and wires click and page listeners to this popup. It also picks the
     * banner text and icon: first-recharge first, then non-VIP, otherwise VIP.
     */
    private void initViews(Context context, View view) {
        topTips = view.findViewById(R.id.dialog_gift_top_tips);
        topIcon = view.findViewById(R.id.dialog_gift_top_icon);
        topTips.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        if (RoomManager.getInstance().isFirstRecharge()) {
            topTips.setText("");
            topIcon.setImageResource(R.drawable.room_gift_pw_first);
        } else {
            if (!RoomManager.getInstance().isVip()) {
                topTips.setText("开会员,享1.2倍升级加速 >");
                topIcon.setImageResource(R.drawable.room_gift_pw_vip);
            } else {
                topTips.setText("");
                topIcon.setImageResource(R.drawable.room_gift_pw_noble);
            }
        }

        giftMenu = view.findViewById(R.id.live_gift_menu);
        giftMenu.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        giftMenuText = view.findViewById(R.id.live_gift_menu_text);
        giftPager = view.findViewById(R.id.live_gift_pager);
        giftPoint = view.findViewById(R.id.live_gift_point);
        giftPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Redraws the dot row so the dot at the new page index is the highlighted one.
                setupPoints(giftPoint, giftPageCount, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        luckMenu = view.findViewById(R.id.live_gift_luck_menu);
        luckMenu.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        luckMenuText = view.findViewById(R.id.live_gift_luck_menu_text);
        luckPager = view.findViewById(R.id.live_gift_luck_pager);
        luckPoint = view.findViewById(R.id.live_gift_luck_point);
        luckPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setupPoints(luckPoint, luckPageCount, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        backpackMenu = view.findViewById(R.id.live_backpack_menu);
        backpackMenu.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        backpackMenuText = view.findViewById(R.id.live_backpack_menu_text);
        backpackPager = view.findViewById(R.id.live_backpack_pager);
        backpackPoint = view.findViewById(R.id.live_backpack_point);
        backpackPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Stored before the dots are redrawn so refreshBackpackState can come back to this
                // page after a reload.
                backpackPage = position;
                setupPoints(backpackPoint, backpackPageCount, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        backpackEmpty = view.findViewById(R.id.live_backpack_pager_empty);
        backpackEmptyBtn = view.findViewById(R.id.live_backpack_pager_empty_btn);
        backpackEmptyBtn.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        goldText = view.findViewById(R.id.live_gold_num);
        scoreText = view.findViewById(R.id.live_score_num);
        rechargeText = view.findViewById(R.id.live_flower_recharge);
        numLayout = view.findViewById(R.id.live_flower_bottom_num_layout);
        numText = view.findViewById(R.id.live_flower_bottom_num);
        rechargeText.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        numText.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        pkLayout = view.findViewById(R.id.dialog_gift_pk);
        pkAppface = view.findViewById(R.id.dialog_gift_pk_appface);
        pkNickname = view.findViewById(R.id.dialog_gift_pk_nickname);
    }

    public Gift getSelectedGift() {
        return selectedGift;
    }

    /**
     * Checks the balance for the gift's effect kind and sends it through the presenter. A gift
     * with any effect other than 0 or 1 is ignored.
     */
    private void sendGift(Gift gift, boolean isBackpack) {
        if (gift.getEffect() == 0) {
            // Total coin cost of the send. For example, a gift priced 10 sent 66 times costs 660.
            long current = gift.getCoin() * giftNum;
            // Backpack items skip the coin check because they are already owned; the balance is
            // parsed from the gold text, with 0 when empty.
            if (!isBackpack) {
                long currentCoin = TextUtils.isEmpty(goldText.getText().toString()) ? 0 : Integer.parseInt(goldText.getText().toString());
                if (currentCoin < current) {
                    JumpHelper.openPayDialog("4");
                    return;
                }
            }

            // Asks whether this total is large enough to need a confirmation dialog. If the user
            // ticks the box in that dialog, the tip is marked as shown.
            GiftTipsState.TipDecision decision = GiftTipsState.evaluateGiftTips(context, false, giftNum * gift.getCoin());
            if (decision.getBigNumber()) {
                new GiftTipsDialog(context, decision.getTipRequired(), gift.getName(), giftNum,
                        new GiftTipsDialog.GiftConfirmListener() {
                            @Override
                            public void onGiftClick(boolean checked) {
                                if (checked) {
                                    GiftTipsState.setGiftTipShown(context, false);
                                }
                                roomPresenter.showGiftAnim(pkRoomId, pkUid, gift, giftNum, isBackpack);
                                updateSelectedGift(gift, isBackpack);
                            }
                        }).show();
            } else {
                roomPresenter.showGiftAnim(pkRoomId, pkUid, gift, giftNum, isBackpack);
                updateSelectedGift(gift, isBackpack);
            }
        } else if (gift.getEffect() == 1) {
            int current = !TextUtils.isEmpty(scoreText.getText().toString()) ? Integer.parseInt(scoreText.getText().toString()) : 0;
            if (current < gift.getCoin() * giftNum) {
                roomPresenter.showLoading();
            } else {
                roomPresenter.showGiftAnim(pkRoomId, pkUid, gift, giftNum, isBackpack);
                updateSelectedGift(gift, isBackpack);
            }
        }
    }

    /**
     * Shared by all three pagers. It drops rapid taps, then routes the item by kind: backpack
     * item, red-bag gift or regular gift.
     */
    private GiftPagerAdapter.OnGiftClickListener giftClickListener = new GiftPagerAdapter.OnGiftClickListener() {
        @Override
        public void onGiftClick(final Gift item) {
            if (item == null) {
                return;
            }
            // 200ms 内的重复点击忽略
            long nowTime = System.currentTimeMillis();
            long mTimeSpace = nowTime - lastClickTime;
            // The timestamp is updated only on accepted taps. Taps at 1000 ms and 1150 ms differ
            // by 150 ms, so the second is ignored; a third at 1210 ms differs from 1000 by 210 and
            // is sent.
            if (mTimeSpace < 200) {
                return;
            }
            lastClickTime = nowTime;
            // Backpack items arrive as BackpackGet instances, which is how they are told apart
            // from shop gifts.
            final boolean isBackpack = item instanceof BackpackGetResponse.BackpackGet;

            if (isBackpack) {
                // Backpack items are refused when the presenter reports live type 2.
                if (roomPresenter.getLiveType() == 2) {
                    CommonUtils.showToast("直播时，不支持使用背包物品");
                    return;
                } else {
                    BackpackGetResponse.BackpackGet _item = (BackpackGetResponse.BackpackGet) item;
                    // For items with isim equal to 1, the recharge helper runs a video-call check
                    // for the current uid with a delayed dialog. The result listener only reports
                    // errors as a toast.
                    if (_item.getIsim() == 1) {
                        RechargeHelper helper = new RechargeHelper();
                        helper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
                            @Override
                            public void result(HttpBaseResponse response) {
                                if (response == null) {
                                    CommonUtils.showToast(context.getResources().getString(R.string.fail_to_net));
                                    return;
                                }
                                if (response.getResult() != 1) {
                                    CommonUtils.showToast(response.getMsg());
                                }
                            }
                        });
                        DelayedDialog dialog = DialogFactory.createDialog(context, "", false);
                        helper.aVChatCheck(context,
                                dialog,
                                RoomManager.getInstance().getCurrentUid(),
                                MediaType.VIDEO,
                                null);
                    } else {
                        // Copies the backpack entry id into the gift id field before sending the
                        // item as a backpack gift.
                        item.setGiftid(_item.getId());
                        sendGift(item, true);
                    }
                }
            } else if (item.getGiftid() == GiftCache.GIFT_RED_BAG_ID) {
                // 礼物 id 999 打开红包弹窗
                new RedBagSendDialog(context, roomPresenter).show();
                // The popup closes after the red-bag dialog opens, so the two are not shown
                // together.
                dismiss();
            } else {
                if (roomPresenter.getLiveType() == 2) {
                    CommonUtils.showToast("当前不支持送礼物");
                    return;
                } else {
                    sendGift(item, false);
                }
            }
        }
    };

    /**
     * Resends the remembered gift as a regular, non-backpack gift; nothing happens when none is
     * remembered.
     */
    public void resendSelectedGift() {
        if (selectedGift != null) {
            sendGift(selectedGift, false);
        }
    }

    /**
     * Consumes long presses on gift grid items so they trigger nothing further.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            return true;
        }
    };

    /**
     * The three tab methods highlight one tab label in white and grey out the other two. Each
     * shows only its own pager and dots and hides the empty-backpack view.
     */
    private void showGiftTab() {
        backpackShown = false;
        giftMenuText.setTextColor(context.getResources().getColor(R.color.white));
        giftPager.setVisibility(View.VISIBLE);
        giftPoint.setVisibility(View.VISIBLE);
        luckMenuText.setTextColor(context.getResources().getColor(R.color.gray_99));
        luckPager.setVisibility(View.GONE);
        luckPoint.setVisibility(View.GONE);
        backpackMenuText.setTextColor(context.getResources().getColor(R.color.gray_99));
        backpackPager.setVisibility(View.GONE);
        backpackPoint.setVisibility(View.GONE);
        backpackEmpty.setVisibility(View.GONE);
    }

    private void showLuckTab() {
        backpackShown = false;
        giftMenuText.setTextColor(context.getResources().getColor(R.color.gray_99));
        giftPager.setVisibility(View.GONE);
        giftPoint.setVisibility(View.GONE);
        luckMenuText.setTextColor(context.getResources().getColor(R.color.white));
        luckPager.setVisibility(View.VISIBLE);
        luckPoint.setVisibility(View.VISIBLE);
        backpackMenuText.setTextColor(context.getResources().getColor(R.color.gray_99));
        backpackPager.setVisibility(View.GONE);
        backpackPoint.setVisibility(View.GONE);
        backpackEmpty.setVisibility(View.GONE);
    }

    private void showBackpackTab() {
        // Marks the backpack as the active tab and starts a fresh HTTP load before switching the
        // views.
        backpackShown = true;
        loadBackpack();
        giftMenuText.setTextColor(context.getResources().getColor(R.color.gray_99));
        giftPager.setVisibility(View.GONE);
        giftPoint.setVisibility(View.GONE);
        luckMenuText.setTextColor(context.getResources().getColor(R.color.gray_99));
        luckPager.setVisibility(View.GONE);
        luckPoint.setVisibility(View.GONE);
        backpackMenuText.setTextColor(context.getResources().getColor(R.color.white));
        backpackPager.setVisibility(View.VISIBLE);
        backpackPoint.setVisibility(View.VISIBLE);
        // The empty view is shown here only when an earlier load has already built the adapter
        // with no items; a first load relies on refreshBackpackState.
        if (backpackAdapter != null) {
            if (backpackItems.size() == 0) {
                backpackEmpty.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Swaps between the empty view and the pager after the backpack data changes. This needs the
     * backpack adapter to exist and is only called after it is set.
     */
    private void refreshBackpackState() {
        if (backpackItems.size() == 0) {
            backpackEmpty.setVisibility(View.VISIBLE);
            backpackPager.setVisibility(View.GONE);
        } else {
            backpackEmpty.setVisibility(View.GONE);
            // The remembered page is restored when the dot row has no more children than the
            // adapter reports; otherwise the pager returns to the first page.
            if (backpackPoint.getChildCount() <= backpackAdapter.getCount()) {
                backpackPager.setCurrentItem(backpackPage);
            } else {
                backpackPager.setCurrentItem(0);
            }
        }
    }

    /**
     * Posts the auth parameters to the bag endpoint. On result 1 the items replace the backpack
     * list; on any other result the server message is shown as a toast.
     */
    private void loadBackpack() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/u/bag/get"),
                new RequestParams(params),
                new ApiResponseHandler(BackpackGetResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse rsp) {
                        if (rsp.getResult() == 1) {
                            BackpackGetResponse resp = (BackpackGetResponse) rsp;
                            setBackpackItems(resp.getData());
                        } else {
                            CommonUtils.showToast(rsp.getMsg());
                        }
                    }
                });
    }

    /**
     * Copies the incoming list so the adapter does not share it with the repository.
     */
    private void setLiveGifts(List<Gift> gifts) {
        List<Gift> gList = new ArrayList<>();
        gList.addAll(gifts);
        giftAdapter = new GiftPagerAdapter(context, gList, giftClickListener, itemLongClickListener);
        // Ceiling division into pages of eight: 17 gifts give (17 + 7) / 8 = 3 pages, and an empty
        // list gives 0 pages.
        giftPageCount = (gList.size() + 8 - 1) / 8;
        giftPager.setOffscreenPageLimit(1);
        setupPoints(giftPoint, giftPageCount, 0);
        giftPager.setAdapter(giftAdapter);
    }

    private void setLuckGifts(List<Gift> gifts) {
        List<Gift> gList = new ArrayList<>();
        gList.addAll(gifts);
        luckAdapter = new GiftPagerAdapter(context, gList, giftClickListener, itemLongClickListener);
        luckPageCount = (gList.size() + 8 - 1) / 8;
        luckPager.setOffscreenPageLimit(1);
        setupPoints(luckPoint, luckPageCount, 0);
        luckPager.setAdapter(luckAdapter);
    }

    /**
     * Refills the backpack list in place, with null or empty input leaving it empty. It then
     * rebuilds the adapter and dots at page 0 and resolves the empty state.
     */
    private void setBackpackItems(List<BackpackGetResponse.BackpackGet> gifts) {
        backpackItems.clear();
        if (gifts != null && gifts.size() > 0) {
            backpackItems.addAll(gifts);
        }
        backpackAdapter = new GiftPagerAdapter(context, backpackItems, giftClickListener, itemLongClickListener);
        backpackPageCount = (backpackItems.size() + 8 - 1) / 8;
        backpackPager.setOffscreenPageLimit(1);
        setupPoints(backpackPoint, backpackPageCount, 0);
        backpackPager.setAdapter(backpackAdapter);
        backpackAdapter.notifyDataSetChanged();
        refreshBackpackState();
    }

    public int getGiftNum() {
        return giftNum;
    }

    public void setSelectedGift(Gift gift) {
        selectedGift = gift;
    }

    /**
     * Stores the count and echoes it in the count label.
     */
    private void setGiftNum(int num) {
        giftNum = num;
        numText.setText(num + "");
    }

    /**
     * Rebuilds the dot row with one 6 dp dot per page, spaced 11 dp apart, with only the dot at
     * position highlighted. With one page or none, the row is cleared and made invisible.
     */
    private void setupPoints(ViewGroup parent, int pointNum, int position) {
        if (pointNum <= 1) {
            parent.removeAllViews();
            parent.setVisibility(View.INVISIBLE);
            return;
        }

        int width = ScreenUtil.dip2px(6);
        int height = ScreenUtil.dip2px(6);
        parent.removeAllViews();
        parent.setVisibility(View.VISIBLE);
        for (int i = 0; i < pointNum; i++) {
            ImageView point = new ImageView(parent.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            if (i != 0) {
                params.leftMargin = ScreenUtil.dip2px(11);
            }
            point.setLayoutParams(params);
            // Each dot's view id is its page index.
            point.setId(i);
            if (i == position) {
                point.setBackgroundResource(R.drawable.shape_oval_white);
            } else {
                point.setBackgroundResource(R.drawable.shape_oval_666666);
            }
            parent.addView(point);
        }
    }

    /**
     * Turning PK on loads the opponent's avatar and nickname, stores their room and uid as the
     * gift target, and hides the top banner. Turning it off reverses this. The user may be null
     * only when pkState is false.
     */
    public void setPkState(boolean pkState, RoomPKStartResponse.RoomPKUser user) {
        if (pkState) {
            pkLayout.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(pkAppface, user.getAppface());
            // Concatenating with an empty string turns a null nickname into the text "null" rather
            // than throwing.
            pkNickname.setText(String.valueOf("" + user.getNick()));
            pkRoomId = user.getChatRoomId();
            pkUid = user.getUid();
            topTips.setVisibility(View.GONE);
            topIcon.setVisibility(View.GONE);
        } else {
            pkLayout.setVisibility(View.GONE);
            topTips.setVisibility(View.VISIBLE);
            topIcon.setVisibility(View.VISIBLE);
            pkRoomId = null;
            pkUid = null;
        }
    }

    /**
     * Sets a new count on the first backpack item with this id. It refreshes only the grid on the
     * pager's current primary page, then re-checks the empty state. It does nothing before the
     * first backpack load.
     */
    public void updateBackpackNum(int id, int num) {
        if (backpackAdapter == null) {
            return;
        }
        // backpackItems holds only BackpackGet entries, since setBackpackItems is the only writer,
        // so the unchecked cast through the raw List holds.
        for (BackpackGetResponse.BackpackGet info : (List<BackpackGetResponse.BackpackGet>) (List) backpackItems) {
            if (info.getId() == id) {
                info.setNum(num);
                // Only the grid currently shown is notified, so pages not currently shown rebuild
                // from the shared list when recreated.
                GridView view = (GridView) backpackAdapter.getPrimaryItem();
                ((BaseAdapter) view.getAdapter()).notifyDataSetChanged();
                refreshBackpackState();
                break;
            }
        }
    }

    /**
     * goldText holds the coin balance that regular gifts and the recharge screen read back.
     */
    public void setGoldNum(long gold) {
        goldText.setText(gold + "");
    }

    /**
     * scoreText holds the balance that effect 1 gifts are checked against.
     */
    public void setScoreNum(int score) {
        scoreText.setText(score + "");
    }

    /**
     * The count selector is hidden for a null presenter or live type 2, and nothing here shows it
     * again.
     */
    public void setRoomPresenter(RoomView roomPresenter) {
        this.roomPresenter = roomPresenter;
        if (roomPresenter == null || roomPresenter.getLiveType() == 2) {
            numLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only regular, non-backpack gifts of type 0 are remembered; any other send clears the
     * remembered gift.
     */
    private void updateSelectedGift(Gift gift, boolean isBackpack) {
        // 背包礼物和 type 非 0 的礼物不记录
        if (!isBackpack && gift.getType() == 0) {
            this.selectedGift = gift;
        } else {
            this.selectedGift = null;
        }
    }

    /**
     * Fetches the wallet. Its coin value fills goldText and the room's coin count, and its gold
     * value fills scoreText and the room's score count. A failed result or missing data leaves
     * both unchanged.
     */
    public void loadWallet() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/user/wallet"),
                new RequestParams(params),
                new ApiResponseHandler(CoinResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse rsp) {
                        if (rsp.getResult() == 1) {
                            final CoinResponse resp = (CoinResponse) rsp;
                            if (resp.getData() != null) {
                                setGoldNum((long) resp.getData().getCoin());
                                setScoreNum(resp.getData().getGold());
                                RoomManager.getInstance().setCoinCount((long) resp.getData().getCoin());
                                RoomManager.getInstance().setScoreCount(resp.getData().getGold());
                            }
                        }
                    }
                });
    }
}
