/*
 * Runs the wallet screen: a three-tab pager for buying coin amounts, buying gift packages and
 * exchanging beans, with the balances shown above it. On create it registers a WeChat API, loads
 * the price config and package list from the server, and restores the saved pay mode. A chosen
 * item goes through onPkgSelected and payByMode to one of three request methods, which post an
 * order to the server; for Alipay and WeChat the returned order is then handed to that SDK. The
 * isPaying flag blocks a second payment while one is in flight. Success arrives through the Alipay
 * handler or the PayConfig flag checked in onResume, and onPaySuccess then refreshes the wallet,
 * prices and packages.
 */
package com.zenroro.club.sv.pay.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alipay.sdk.app.PayTask;
import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.base.ui.view.viewpager.headerviewpager.HeaderViewPager;
import com.zenroro.club.sv.bean.http.CoinResponse;
import com.zenroro.club.sv.bean.http.UserWalletResponse;
import com.zenroro.club.sv.bean.http.pay.AlipayResponse;
import com.zenroro.club.sv.bean.http.pay.HuaweiPayResponse;
import com.zenroro.club.sv.bean.http.pay.InitCfgResponse;
import com.zenroro.club.sv.bean.http.pay.PayPkgResponse;
import com.zenroro.club.sv.bean.http.pay.WeChatResponse;
import com.zenroro.club.sv.bean.pay.PayMode;
import com.zenroro.club.sv.bean.pay.PayRebate;
import com.zenroro.club.sv.bean.pay.PayResult;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.live.activity.H5WebViewActivity;
import com.zenroro.club.sv.login.session.AppConfig;
import com.zenroro.club.sv.login.session.LoginManager;
import com.zenroro.club.sv.my.activity.AllDetailActivity;
import com.zenroro.club.sv.settings.activity.PresentDetailActivity;
import com.zenroro.club.sv.recharge.PayConfig;
import com.zenroro.club.sv.recharge.PayPkgListener;
import com.zenroro.club.sv.recharge.adapter.GiftPkgAdapter;
import com.zenroro.club.sv.recharge.adapter.RebateAdapter;
import com.zenroro.club.sv.liveroom.manager.LiveNetConfig;
import com.zenroro.club.sv.live.adapter.ViewPagerAdapter;
import com.zenroro.club.sv.pay.view.PayModeSelectDialog;
import com.zenroro.club.sv.pay.view.PayPkgDetailDialog;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.stats.ActionLogger;
import com.zenroro.club.sv.util.stats.EventLogger;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ScaleTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule;

/**
 * Serves as the click handler for every view it wires, as the package-selection listener for both
 * grid adapters, and as the scrollable-child source for the header pager.
 */
public class PayActivity extends BaseActivity implements View.OnClickListener, PayPkgListener, HeaderViewPager.ScrollableChild {

    /**
     * Read from the "roomid" extra, 0 when absent, and sent as "roomid" with every payment order
     * request.
     */
    private int roomId;
    /**
     * Set from the pay config and 0 until loadPayConfig succeeds. For a coin purchase with price 6
     * and rate 10, the order carries "coin"=60.
     */
    private int coinRate;  //比率

    /**
     * Charge number from the last Alipay or WeChat order response; onPaySuccess logs it together
     * with the user id.
     */
    private String chargeNo;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Any Alipay result, success or not, ends the in-flight payment so that a new
                    // one can start.
                    isPaying = false;
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        onPaySuccess();
                    } else {
                        // Each other known status code gets its own toast, and any unlisted code
                        // falls through to a generic failure toast.
                        if (TextUtils.equals(resultStatus, "8000")) {
                            CommonUtils.showToast("支付结果确认中");
                        } else if (TextUtils.equals(resultStatus, "4000")) {
                            CommonUtils.showToast("订单支付失败");
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            CommonUtils.showToast("取消支付");
                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            CommonUtils.showToast("网络连接出错");
                        } else {
                            CommonUtils.showToast("支付失败");
                        }
                    }
                    break;
            }
        }
    };

    private HeaderViewPager headerViewPager;

    /**
     * One title per pager page, in the same order as the views that initViewPager adds; the spaces
     * are part of the shown text.
     */
    private String[] tabTitles = new String[]{"  充值  ", "    礼包    ", "  兑换  "};

    // 支付方式
    private PayMode payMode;

    private View convertButton;

    private TextView energyNumText;
    private TextView goldNumText;
    private TextView loveNumText;


    private View paymentView;
    private View helpView;

    private ViewPager contentViewPager;

    // 第一页,充值
    private RecyclerView coinRecyclerView;
    /**
     * Backing list for the coin grid. loadPayConfig clears and refills it in place, and its size
     * marks the full-width position in the span lookup.
     */
    private ArrayList<PayRebate> rebateList = new ArrayList<PayRebate>();
    private RebateAdapter coinAdapter;
    private View modeSelectView;
    private ImageView modeIcon;
    private TextView modeTitle;


    // 第二页,礼包
    private RecyclerView pkgRecyclerView;
    /**
     * Backing list for the package grid. loadPayPackages clears it in every success callback,
     * including when the result code is not 1.
     */
    private ArrayList<PayPkgResponse.PayPkg> pkgList = new ArrayList<PayPkgResponse.PayPkg>();
    private GiftPkgAdapter pkgAdapter;

    /**
     * Second copy of the pay mode selector, on the package page; updatePayMode keeps it in step
     * with the coin page copy.
     */
    private View modeSelectView2;
    private ImageView modeIcon2;
    private TextView modeTitle2;

    // 第三页,兑换
    private ScrollView convertScrollView;
    private EditText convertEdit;


    /**
     * Package from the last onPkgSelected call, or null for a plain coin purchase; onPaySuccess
     * shows its detail dialog when it is set.
     */
    private PayPkgResponse.PayPkg selectedPkg;


    /**
     * Fetches the rate and price list for the login channel and rebuilds the coin adapter. The
     * progress dialog opened by loading() is dismissed on failure and on every success path,
     * including result codes other than 1.
     */
    private void loadPayConfig() {
        loading();
        HashMap<String, String> params = CommonUtils.getAuthParams();

        params.put("channel", "" + LoginManager.getInstance().getChannelId());

        HttpApiClient.postRequest(DomainConfig.getApiUrl("/pay/pay_cfg"), new RequestParams(params), new ApiResponseHandler(InitCfgResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                dismissProgressDialog();
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    InitCfgResponse response1 = (InitCfgResponse) response;
                    if (response1.getData() != null) {
                        coinRate = response1.getData().getRate();
                        // The price equal to the first-pay amount is flagged as first pay with
                        // rebate 50. For example, first_pay 6 flags only the entry priced 6, and
                        // no entry is flagged when nothing matches.
                        for (PayRebate pr : response1.getData().getPrice_list()) {
                            if (response1.getData().getFirst_pay() == pr.getPrice()) {
                                pr.setRebate(50);
                                pr.setFirst_pay(true);
                            }
                        }

                        rebateList.clear();
                        rebateList.addAll(response1.getData().getPrice_list());
                        // A new adapter is built on each load, so it receives the coinRate just
                        // read.
                        coinAdapter = new RebateAdapter(PayActivity.this, coinRate, rebateList, PayActivity.this);
                        coinRecyclerView.setAdapter(coinAdapter);
                    }
                }
                dismissProgressDialog();
            }
        });

    }

    /**
     * Fetches the gift package list for the login channel without showing a progress dialog.
     */
    private void loadPayPackages() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("channel", "" + LoginManager.getInstance().getChannelId());
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/u/pb/getlist"), new RequestParams(params), new ApiResponseHandler(PayPkgResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                pkgList.clear();
                if (response.getResult() == 1) {
                    PayPkgResponse response1 = (PayPkgResponse) response;
                    if (response1.getData() != null && response1.getData().getList() != null && response1.getData().getList().size() > 0) {
                        List<PayPkgResponse.PayPkg> list = response1.getData().getList();
                        // One timestamp, taken before the loop, is stamped on every package, so
                        // all countdowns share the same receipt time.
                        long getTime = System.currentTimeMillis();
                        for (PayPkgResponse.PayPkg pkg : list) {
                            pkg.setCountdownGetTime(getTime);
                        }
                        pkgList.addAll(response1.getData().getList());
                    }
                }
                // The adapter is replaced even when the list ends up empty, so the grid always
                // shows the last response.
                pkgAdapter = new GiftPkgAdapter(PayActivity.this, pkgList, PayActivity.this);
                pkgRecyclerView.setAdapter(pkgAdapter);
            }
        });
    }

    /**
     * Runs after a confirmed payment, reached from the Alipay result handler or from onResume.
     */
    private void onPaySuccess() {
        ActionLogger.logPay(UserManager.getInstance().getUserId() + "", chargeNo);
        // Sets the shared first-pay flag to false after any successful payment.
        LiveNetConfig.firstPayFlag = false;
        CommonUtils.showToast("支付成功");
        refreshWallet();
        // Only package purchases show the detail dialog, and dismissing it reloads the packages
        // once more.
        if (selectedPkg != null) {
            PayPkgDetailDialog payPkgDetailDialog = new PayPkgDetailDialog(this, selectedPkg, null);
            payPkgDetailDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loadPayPackages();
                }
            });
            payPkgDetailDialog.show();
        }
        // Reloads prices and packages so that both grids reflect the server state after the
        // payment.
        loadPayConfig();
        loadPayPackages();
        // Saves the id of the mode just used under "pay_mode_save".
        UserManager.getInstance().getPrefs().put("pay_mode_save", payMode.getId());
    }


    /**
     * Builds the three pages (coins, packages, exchange), wires each page's controls, and binds
     * the tab indicator before setting the pager adapter.
     */
    private void initViewPager() {
        contentViewPager = (ViewPager) findViewById(R.id.pay_content_viewpager);
        ArrayList<View> viewList = new ArrayList<View>();
        LayoutInflater layoutInflater = LayoutInflater.from(this);

        // Both purchase pages inflate the same pay_layout, so each page has its own selector,
        // title, icon and recycler under the same ids.
        final ViewGroup coinParent = (ViewGroup) layoutInflater.inflate(R.layout.pay_layout, null, false);
        modeSelectView = coinParent.findViewById(R.id.pay_mode_select);
        modeSelectView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        modeTitle = (TextView) coinParent.findViewById(R.id.pay_mode_select_title);
        modeIcon = (ImageView) coinParent.findViewById(R.id.pay_mode_select_icon);
        coinRecyclerView = (RecyclerView) coinParent.findViewById(R.id.pay_recyclerview);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        // The position right after the last rebate spans all three columns. With 6 rebates,
        // positions 0 to 5 take one column each and position 6 fills a whole row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == rebateList.size()) {
                    return gridLayoutManager.getSpanCount();
                }
                return 1;
            }
        });
        coinRecyclerView.setLayoutManager(gridLayoutManager);
        coinRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // First-row items (positions 0 to 2) get 30dp above them and later rows get 10dp;
                // position 4 gives 4 / 3 = 1, so it gets 10dp. Every item gets 6dp on the left and
                // on the right.
                int pos = parent.getChildLayoutPosition(view);
                int spanCount = 3;
                outRect.left = ScreenUtil.dip2px(6);
                outRect.right = ScreenUtil.dip2px(6);
                if (pos / spanCount == 0) {
                    outRect.top = ScreenUtil.dip2px(30);
                } else {
                    outRect.top = ScreenUtil.dip2px(10);
                }
            }
        });
        viewList.add(coinParent);

        final ViewGroup pkgParent = (ViewGroup) layoutInflater.inflate(R.layout.pay_layout, null, false);
        modeSelectView2 = pkgParent.findViewById(R.id.pay_mode_select);
        modeSelectView2.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        modeTitle2 = (TextView) pkgParent.findViewById(R.id.pay_mode_select_title);
        modeIcon2 = (ImageView) pkgParent.findViewById(R.id.pay_mode_select_icon);
        pkgRecyclerView = (RecyclerView) pkgParent.findViewById(R.id.pay_recyclerview);
        final GridLayoutManager pkgManager = new GridLayoutManager(this, 2);
        pkgRecyclerView.setLayoutManager(pkgManager);
        pkgRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Positions 0 and 1 form the first row and get 23dp above them; every item gets
                // 8dp below.
                int pos = parent.getChildLayoutPosition(view);
                int spanCount = 2;
                if (pos / spanCount == 0) {
                    outRect.top = ScreenUtil.dip2px(23);
                }
                outRect.bottom = ScreenUtil.dip2px(8);
            }
        });
        viewList.add(pkgParent);

        // The exchange page root is itself the ScrollView that getScrollableView returns for the
        // third tab.
        convertScrollView = (ScrollView) layoutInflater.inflate(R.layout.pay_convert_layout, null, false);
        convertEdit = (EditText) convertScrollView.findViewById(R.id.pay_convert_edittext);
        convertButton = convertScrollView.findViewById(R.id.pay_convert_btn);
        convertButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        viewList.add(convertScrollView);

        MagicIndicator indicator = (MagicIndicator) findViewById(R.id.pay_title_layout);
        // The indicator is bound before the adapter is set and starts at position 0; onCreate then
        // moves the pager to the requested tab.
        bindIndicator(contentViewPager, indicator, 0);

        contentViewPager.setAdapter(new ViewPagerAdapter(viewList));

    }

    /**
     * Wires the header controls, wallet counters and bottom links to this activity, then builds
     * the pager. It must run before any method that touches these views.
     */
    private void initViews() {
        View btnTitleBack = findViewById(R.id.top_back);
        RelativeLayout orderDetail = (RelativeLayout) findViewById(R.id.top_right_text);

        btnTitleBack.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        orderDetail.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        energyNumText = (TextView) findViewById(R.id.pay_my_energy_num);
        goldNumText = (TextView) findViewById(R.id.pay_my_gold_num);
        loveNumText = (TextView) findViewById(R.id.pay_my_love_num);

        headerViewPager = (HeaderViewPager) findViewById(R.id.pay_parent);
        // The header pager asks this activity for the scrollable view of the current page.
        headerViewPager.setCurrentScrollableContainer(this);

        paymentView = findViewById(R.id.pay_bottom_payment);
        helpView = findViewById(R.id.pay_bottom_help);
        paymentView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        helpView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        findViewById(R.id.pay_bottom_recharge_detail).setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        findViewById(R.id.pay_bottom_present_detail).setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        initViewPager();
    }

    /**
     * Rejects only an empty field, with a toast; any other text is passed on unchanged.
     */
    public boolean checkConvertInput() {
        String mContent = convertEdit.getText().toString();
        if (TextUtils.isEmpty(mContent)) {
            CommonUtils.showToast("请输入要兑换的甜豆数量");
            return false;
        }
        return true;
    }


    /**
     * Loads the coin, bean and gold balances and makes all three counters visible. When the result
     * is not 1, the counters keep their old values.
     */
    public void refreshWallet() {
        HashMap<String, String> params = CommonUtils.getAuthParams();

        HttpApiClient.postRequest(DomainConfig.getApiUrl("/user/wallet"), new RequestParams(params), new ApiResponseHandler(CoinResponse.class) {

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    CoinResponse response2 = (CoinResponse) response;
                    int energyNum = response2.getData().getCoin();
                    energyNumText.setText(String.valueOf(energyNum));
                    loveNumText.setText(String.valueOf(response2.getData().getBean()));
                    goldNumText.setText(String.valueOf(response2.getData().getGold()));
                    goldNumText.setVisibility(View.VISIBLE);
                    energyNumText.setVisibility(View.VISIBLE);
                    loveNumText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every wired view arrives here through DotOnclickListener and is dispatched on its view
        // id.
        switch (v.getId()) {
            case R.id.top_back:
                // Returns RESULT_OK with an empty intent to the caller before closing.
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            case R.id.top_right_text:
                startActivity(new Intent(this, AllDetailActivity.class));
                break;
            // Both selector copies share this id, so either one opens the same dialog, seeded with
            // the current mode.
            case R.id.pay_mode_select:
                PayModeSelectDialog payModeSelectDialog = new PayModeSelectDialog(this, payMode);
                payModeSelectDialog.setOnPayModeSelectListener(new PayModeSelectDialog.OnPayModeSelectListener() {
                    @Override
                    public void onPayModeSelected(PayMode mode) {
                        updatePayMode(mode);
                    }
                });
                payModeSelectDialog.show();
                break;
            case R.id.pay_convert_btn:
                // The raw text of the field is sent as the bean amount.
                if (checkConvertInput()) {
                    exchangeBeans(convertEdit.getText().toString());
                }
                break;
            case R.id.pay_bottom_help:
                JumpHelper.openCustomService(this);
                break;
            case R.id.pay_bottom_recharge_detail:
                startActivity(new Intent(this, PayDetailActivity.class));
                break;
            case R.id.pay_bottom_present_detail:
                startActivity(new Intent(this, PresentDetailActivity.class));
                break;
            case R.id.pay_bottom_payment:// 充值协议
                // Opens the agreement page in the in-app web view, passing its URL under
                // "hall_master_data".
                Intent intent = new Intent(this, H5WebViewActivity.class).putExtra("hall_master_data", DomainConfig.getAgreementUrl()).putExtra("title", "充值协议");
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of steps matters. The WeChat API exists before payByMode can use it, the views
        // are built before the loads fill them, and updatePayMode needs the selector views from
        // initViews.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        roomId = getIntent().getIntExtra("roomid", 0);
        // Registered with the app key here; transFerPayment later replaces it with one registered
        // under the app id from each order.
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), AppConfig.getAppKey());
        wxApi.registerApp(AppConfig.getAppKey());
        initViews();
        loadPayConfig();
        loadPayPackages();

        payMode = UserManager.getInstance().getSelectedPayMode();
        updatePayMode(payMode);
        // The "tab" extra picks the starting page: 0 for coins, 1 for packages, 2 for exchange.
        int tab = getIntent().getIntExtra("tab", 0);
        contentViewPager.setCurrentItem(tab);
    }

    @Override
    protected void onResume() {
        // A static flag that this class only reads and clears. When it is set, the success path
        // runs once and the flag is reset so a later resume does not repeat it.
        if (PayConfig.enabled) {
            onPaySuccess();
            PayConfig.enabled = false;
        }
        // Clears the guard on every resume, so returning from a payment app allows purchases again
        // even when no result arrived.
        isPaying = false;
        super.onResume();
        // Fetches the wallet again on every resume, after the base class resume.
        refreshWallet();
    }

    /**
     * Offers to download WeChat. OK opens its site in a browser through a VIEW intent; cancel or a
     * touch outside only closes the dialog.
     */
    public void showWxDialog() {
        final DefaultDialog dialog = new DefaultDialog(PayActivity.this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setMessage("未安装微信,是否马上下载");
        dialog.setPositiveButton(getResources().getString(R.string.btn_ok), view -> {
            dialog.dismiss();
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse("http://weixin.qq.com"));
            startActivity(intent);
        });
        dialog.setNegativeButton(getResources().getString(R.string.btn_cancel), view -> dialog.dismiss());
        dialog.show();
    }

    public void transFerPayment(WeChatResponse.WeChatData wechart) {
        // Only a return message of exactly "OK" continues to the SDK; anything else shows the
        // pay_result_signature toast.
        if (wechart.getReturn_msg().equals("OK")) {
            // Drops the old registration and only logs errors from doing so, so a failed
            // unregister does not stop the payment.
            try {
                if (wxApi != null)
                    wxApi.unregisterApp();
            } catch (Exception e) {
                LogUtil.getInstance().error(e);
            }
            wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), wechart.getAppid());
            wxApi.registerApp(wechart.getAppid());
            PayReq request = new PayReq();
            request.appId = wechart.getAppid();
            request.partnerId = wechart.getMch_id();
            request.prepayId = wechart.getPrepay_id();
            // Fixed package value; every other field comes straight from the order response.
            request.packageValue = "Sign=WXPay";
            request.nonceStr = wechart.getNonce_str();
            request.timeStamp = wechart.getTimestamp();
            request.sign = wechart.getSign();
            request.extData = "app data";
            wxApi.sendReq(request);
        } else {
            CommonUtils.showToast(getString(R.string.pay_result_signature));
        }
    }

    /**
     * Posts a HuaWeiPay trade order. A package id above 0 sends "pbid"; otherwise the order
     * carries money times coinRate as "coin", so 30 at rate 10 sends 300.
     */
    private void requestHuaweiPay(long money, int pkgId) {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("roomid", roomId + "");
        params.put("total_fee", String.valueOf(money));
        if (pkgId > 0) {
            params.put("pbid", pkgId + "");
        } else {
            params.put("coin", String.valueOf(money * coinRate));
        }

        HttpApiClient.postRequest(DomainConfig.getApiUrl("/pay/huaweipay_trade"), new RequestParams(params), new ApiResponseHandler(HuaweiPayResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                isPaying = false;
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // Order data goes to resetPaying; a non-success result or missing data shows the
                // server message and releases the guard.
                if (response.getResult() == 1) {
                    HuaweiPayResponse response2 = (HuaweiPayResponse) response;
                    if (response2.getData() != null) {
                        final HuaweiPayResponse.HuaweiPayData payData = response2.getData();
                        resetPaying(payData);
                        return;
                    }
                }
                CommonUtils.showToast(response.getMsg());
                isPaying = false;
            }
        });
    }

    /**
     * Clears the in-flight guard once order data arrives.
     */
    private void resetPaying(HuaweiPayResponse.HuaweiPayData payData) {
        isPaying = false;
    }

    /**
     * In-flight guard. The three start methods set it; request failures, non-success responses,
     * the Alipay result, resetPaying and onResume clear it.
     */
    private boolean isPaying;

    /**
     * Ignores the call while another payment is in flight.
     */
    private void startHuaweiPay(long totalPrice, int id) {
        if (isPaying) {
            return;
        }
        isPaying = true;
        requestHuaweiPay(totalPrice, id);
    }

    /**
     * WeChat API handle, created in onCreate and replaced for each order in transFerPayment;
     * payByMode uses it to check that WeChat is installed.
     */
    private IWXAPI wxApi;

    /**
     * Posts a WeChat order with the same pbid-or-coin parameters as the other request methods and
     * hands any returned order to transFerPayment.
     */
    protected void requestWxPay(long money, int pkgId) {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("roomid", roomId + "");
        params.put("total_fee", String.valueOf(money));
        if (pkgId > 0) {
            params.put("pbid", pkgId + "");
        } else {
            params.put("coin", String.valueOf(money * coinRate));
        }
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/pay/newWxPay"), new RequestParams(params), new ApiResponseHandler(WeChatResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                isPaying = false;
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    WeChatResponse response2 = (WeChatResponse) response;
                    if (response2.getData() != null) {
                        final WeChatResponse.WeChatData data = response2.getData();
                        transFerPayment(data);
                        // Recorded after the SDK request is sent. On this path the guard stays set
                        // until onResume clears it.
                        chargeNo = data.getCharge_no();
                        return;
                    }
                }
                CommonUtils.showToast(response.getMsg());
                isPaying = false;
            }
        });
    }

    /**
     * Public entry for Alipay purchases; it drops the call while a payment is in flight.
     */
    public void startAliPay(long totalPrice, int id) {
        if (isPaying) {
            return;
        }
        isPaying = true;
        requestAliPay(totalPrice, id);
    }

    /**
     * Public entry for WeChat purchases, with the same in-flight guard as startAliPay.
     */
    public void startWxPay(long totalPrice, int id) {
        if (isPaying) {
            return;
        }
        isPaying = true;
        requestWxPay(totalPrice, id);
    }

    /**
     * call alipay sdk pay. 调用SDK支付
     */
    protected void payByAlipaySdk(String orderInfo) {

        // PayTask.payV2 blocks until the user finishes, so it runs on a new thread, and the status
        // map is posted back to messageHandler as what 1.
        Runnable payRunnable = () -> {

            PayTask alipay = new PayTask(PayActivity.this);
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Log.i("msp", result.toString());

            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;
            messageHandler.sendMessage(msg);
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    /**
     * Exchanges the given bean amount on the server. On success it updates the coin and bean
     * counters from the response and empties the input, leaving the gold counter unchanged; any
     * other result shows the server message.
     */
    protected void exchangeBeans(String bean) {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("bean", bean);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/wallet/exchange"), new RequestParams(params), new ApiResponseHandler(UserWalletResponse.class) {

            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    UserWalletResponse response1 = (UserWalletResponse) response;
                    if (response1.getData() != null) {
                        CommonUtils.showToast("兑换成功");
                        energyNumText.setText(String.valueOf("" + response1.getData().get_mycoin()));
                        loveNumText.setText(String.valueOf("" + response1.getData().get_mybean()));
                        convertEdit.setText("");
                    }
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }


    //初始化MagicIndicator
    private void bindIndicator(ViewPager mVpPager, MagicIndicator magicIndicator, int defaultPosition) {
        // Builds one badge-wrapped title per tab plus a fixed-size underline, then forwards the
        // pager's scroll, state and selection events to the indicator by hand.
        final CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Returns one title per entry in tabTitles, or 0 when the array is null.
                return tabTitles == null ? 0 : tabTitles.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                BadgePagerTitleView badgePagerTitleView = new BadgePagerTitleView(context);
                ScaleTransitionPagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                // Unselected titles shrink to 14/16 of full size, which is a minimum scale of
                // 0.875 against the 16sp text.
                simplePagerTitleView.setMinScale((float) ScreenUtil.dip2px(14) / ScreenUtil.dip2px(16));
                simplePagerTitleView.setText(tabTitles[position]);
                simplePagerTitleView.setTextSize(16);
                simplePagerTitleView.setNormalColor(getResources().getColor(R.color.indicator_normal_color));
                simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.indicator_select_color));
                simplePagerTitleView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title moves the pager to that title's page.
                        mVpPager.setCurrentItem(position);
                    }
                }));
                badgePagerTitleView.setInnerPagerTitleView(simplePagerTitleView);
                // Only the package tab gets a badge view, anchored at the right edge and 2dp above
                // the top of the title text.
                if (position == 1) {
                    TextView badgeTextView = (TextView) LayoutInflater.from(context).inflate(R.layout.simple_red_dot_badge_layout, null);
                    badgeTextView.setBackgroundResource(R.drawable.shape_rect_corners_9_ff3473);
                    badgePagerTitleView.setBadgeView(badgeTextView);
                    badgePagerTitleView.setXBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_RIGHT, 0));
                    badgePagerTitleView.setYBadgeRule(new BadgeRule(BadgeAnchor.CONTENT_TOP, -ScreenUtil.dip2px(2)));
                }
                // Keeps the badge shown after its tab is selected.
                badgePagerTitleView.setAutoCancelBadge(false);
                return badgePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY holds the line at the fixed 20dp width instead of the title width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(ScreenUtil.dip2px(3));
                indicator.setLineWidth(ScreenUtil.dip2px(20));
                indicator.setRoundRadius(ScreenUtil.dip2px(1.5f));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(getResources().getColor(R.color.indicator_line_color));
                return indicator;
            }
        });

        magicIndicator.setNavigator(commonNavigator);
        mVpPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // 切换页面时隐藏软键盘
                if (position == 1) {
                    // Selecting the package tab also logs an event.
                    EventLogger.onEvent("钱包-礼包");
                }
                CommonUtils.setKeyboardVisible(false, PayActivity.this, convertEdit);
                magicIndicator.onPageSelected(position);
            }
        });

        // Places the indicator at the starting position before any page change arrives.
        magicIndicator.onPageSelected(defaultPosition);
    }


    /**
     * Stores the mode and mirrors its icon and name onto both page selectors. Null clears them
     * with resource 0 and empty text, and payByMode then ignores selections.
     */
    private void updatePayMode(PayMode payMode) {
        this.payMode = payMode;
        if (payMode == null) {
            modeIcon.setImageResource(0);
            modeTitle.setText("");
            modeIcon2.setImageResource(0);
            modeTitle2.setText("");
        } else {
            modeIcon.setImageResource(payMode.getRedId());
            modeTitle.setText(payMode.getName());
            modeIcon2.setImageResource(payMode.getRedId());
            modeTitle2.setText(payMode.getName());
        }
    }

    @Override
    public View getScrollableView() {
        // Maps the current page to its scrolling view: 0 is the coin grid, 1 the package grid, and
        // any other page the exchange ScrollView.
        if (contentViewPager.getCurrentItem() == 0) {
            return coinRecyclerView;
        } else if (contentViewPager.getCurrentItem() == 1) {
            return pkgRecyclerView;
        }
        return convertScrollView;
    }


    @Override
    public void onPkgSelected(int money, PayPkgResponse.PayPkg pkg) {
        // Called by both adapters. A null package means a coin amount and is sent with id 0, so
        // the request methods take the coin path. selectedPkg is overwritten on each call, so a
        // coin purchase clears it.
        this.selectedPkg = pkg;
        payByMode(money, pkg == null ? 0 : pkg.getId());
    }

    private void payByMode(int money, int id) {
        // Dispatches on the stored mode. Alipay requires its app to be installed, WeChat shows the
        // download dialog when missing, HuaWeiPay has no check, and any other mode does nothing.
        if (payMode == null) {
            return;
        }
        if (payMode == PayMode.AliPay) {
            if (!isAlipayInstalled(this)) {
                CommonUtils.showToast("请先安装支付宝APP");
                return;
            }
            startAliPay(money, id);
        } else if (payMode == PayMode.WechatPay) {
            if (!wxApi.isWXAppInstalled()) {
                showWxDialog();
            } else {
                startWxPay(money, id);
            }
        } else if (payMode == PayMode.HuaWeiPay) {
            startHuaweiPay(money, id);
        }
    }

    /**
     * Posts an Alipay order and passes the signed order string to payByAlipaySdk. The charge
     * number is recorded right after the worker thread starts.
     */
    protected void requestAliPay(long money, int pkgId) {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("roomid", roomId + "");
        params.put("total_fee", String.valueOf(money));
        if (pkgId > 0) {
            params.put("pbid", pkgId + "");
        } else {
            params.put("coin", String.valueOf(money * coinRate));
        }
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/pay/alipay_trade"), new RequestParams(params), new ApiResponseHandler(AlipayResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                isPaying = false;
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    AlipayResponse response2 = (AlipayResponse) response;
                    if (response2.getData() != null) {
                        final AlipayResponse.AlipayData data = response2.getData();
                        payByAlipaySdk(data.getSign_data());
                        chargeNo = data.getCharge_no();
                        return;
                    }
                }
                CommonUtils.showToast(response.getMsg());
                isPaying = false;
            }
        });
    }

    public static boolean isAlipayInstalled(Context ctx) {
        // Asks the package manager for an activity that handles a VIEW of the alipays scheme; a
        // null result means no installed app can take it.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        ComponentName componentName = intent.resolveActivity(ctx.getPackageManager());
        return componentName != null;
    }
}
