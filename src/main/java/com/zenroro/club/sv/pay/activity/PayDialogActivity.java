/*
 * Runs a recharge sheet pinned to the bottom of the screen. On create it fetches the pay config
 * (rate and price list) and then the two price indexes that label the quick-pay buttons, and
 * separately fetches timed gift packages for a banner. Taps go through doPay, which checks the
 * chosen PayMode, sets the shared paying guard and asks the server to create an order. An Alipay
 * order goes to PayTask on a worker thread, with the result coming back through resultHandler; a
 * WeChat order goes to IWXAPI.sendReq. Success, from the Alipay status or from PayConfig.enabled
 * found true in onResume, ends in onPaySucceeded, which logs, saves the mode and closes.
 */
package com.zenroro.club.sv.pay.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.login.session.AppConfig;
import com.zenroro.club.sv.login.session.LoginManager;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.FontTextView;
import com.zenroro.club.sv.base.ui.view.banner.BannerView;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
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
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.liveroom.manager.LiveNetConfig;
import com.zenroro.club.sv.pay.view.PayModeSelectDialog;
import com.zenroro.club.sv.pay.view.PayPkgDetailDialog;
import com.zenroro.club.sv.pay.view.PayTimeView;
import com.zenroro.club.sv.recharge.PayConfig;
import com.zenroro.club.sv.recharge.PayPkgListener;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.zenroro.club.sv.util.stats.ActionLogger;
import com.zenroro.club.sv.util.stats.EventLogger;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 充值弹框
 */
public class PayDialogActivity extends BaseActivity implements View.OnClickListener, PayPkgListener {
    /**
     * The what value resultHandler matches to recognise the Alipay result message posted by
     * startAlipaySdk.
     */
    public static final int SDK_PAY_FLAG = 1;
    /**
     * Two positions in rebateList: the first for the left quick-pay button, the second for the
     * right. Replaced by the array from /cfg/initCfg.
     */
    private int[] priceIndexes = new int[2];
    /**
     * Coins per unit of price, from /pay/pay_cfg. Used for the button labels and for the coin
     * parameter when no package is chosen.
     */
    private int rate;
    /**
     * The intent's from extra. Sent as the from parameter by the package, config, WeChat and
     * Alipay requests, and only when non-empty.
     */
    private String fromSource;
    /**
     * Price tiers with rebate percentages. Replaced wholesale by the pay_cfg response before
     * loadPriceList indexes into it.
     */
    private List<PayRebate> rebateList = new ArrayList<>();
    /**
     * Packages currently in the banner. The timeout listener searches it by id to find the banner
     * position to remove.
     */
    private List<PayPkgResponse.PayPkg> pkgList;
    /**
     * Current payment channel. When null, doPay ignores every tap.
     */
    private PayMode payMode;
    /**
     * Stops a second order from starting while one is in flight. Set by the payWith methods;
     * cleared on request failure, on a rejected response, after the WeChat request is sent, and
     * when the Alipay result arrives.
     */
    private boolean paying;
    /**
     * Price behind each quick-pay button, filled by loadPriceList. Stays 0 until then.
     */
    private int leftPrice;
    private int rightPrice;

    private View modeSelectView;
    private ImageView modeSelectIcon;
    private TextView modeSelectTitle;
    private View leftBtnMenu, rightBtnMenu, moreBtn;
    private TextView leftNumber,leftMoney;
    private TextView rightNumber,rightMoney;
    private BannerView pkgBanner;
    private IWXAPI wxApi;
    private String alipaySign;
    /**
     * Order number from the last created WeChat or Alipay order, logged by onPaySucceeded.
     */
    private String chargeNo;
    /**
     * Package being paid for, or null for a quick-pay amount. Decides whether onPaySucceeded shows
     * the package detail before closing.
     */
    private PayPkgResponse.PayPkg selectedPkg;

    /**
     * Fetches gift packages from /u/pb/getalert with the auth params, channel id and optional
     * from. A failure only toasts; a missing or empty list leaves the banner as it was.
     */
    private void loadPkgAlerts() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        if (!TextUtils.isEmpty(fromSource)) {
            params.put("from", fromSource);
        }
        params.put("channel", "" + LoginManager.getInstance().getChannelId());
        RequestParams requestParams = new RequestParams(params);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/u/pb/getalert"), requestParams, new ApiResponseHandler(PayPkgResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                dismissProgressDialog();
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgressDialog();
                if (response.getResult() == 1) {
                    PayPkgResponse payresponse = (PayPkgResponse) response;
                    if (payresponse.getData() != null && payresponse.getData().getList() != null && payresponse.getData().getList().size() > 0) {
                        pkgBanner.setVisibility(View.VISIBLE);
                        pkgList = payresponse.getData().getList();
                        // Every package gets the same fetch time, so each card the banner builds
                        // later hands PayTimeView.configure the same reference time for its
                        // countdown.
                        final long cdCurTime = System.currentTimeMillis();
                        for (PayPkgResponse.PayPkg payPkg: pkgList) {
                            payPkg.setCountdownGetTime(cdCurTime); // 刷新倒计时当前时间
                        }
                        pkgBanner.setDataList(pkgList);
                        pkgBanner.start();
                    }
                }
            }
        });

    }

    /**
     * Reads the two indexes from /cfg/initCfg and labels the quick-pay buttons from rebateList. It
     * runs only from the pay_cfg success callback, so rate and rebateList are already set. An
     * index past the end of rebateList makes get throw.
     */
    private void loadPriceList() {
        // show price list
        HashMap<String, String> params = CommonUtils.getAuthParams();
        RequestParams requestParams = new RequestParams(params);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/cfg/initCfg"), requestParams, new ApiResponseHandler(InitCfgResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                InitCfgResponse payresponse = (InitCfgResponse) response;
                if (response.getResult() == 1) {
                    if (payresponse.getData() != null && payresponse.getData().getPay() != null && payresponse.getData().getPay().getAndorid() != null) {
                        priceIndexes = payresponse.getData().getPay().getAndorid();
                        // The label is base coins plus the rebate share, in integer maths. Price
                        // 30, rate 10, rebate 20 gives 30*10*20/100 + 300 = 360. The division
                        // truncates: price 1, rate 1, rebate 50 shows 1.
                        if(rebateList.get(priceIndexes[0]).getRebate()>0){
                            leftPrice = rebateList.get(priceIndexes[0]).getPrice();
                            // The int sum is evaluated before the text is appended, because + is
                            // applied left to right.
                            leftNumber.setText(String.valueOf(leftPrice *rate* rebateList.get(priceIndexes[0]).getRebate() / 100+ leftPrice *rate+"能量"));
                            leftMoney.setText(String.valueOf(leftPrice+"元"));
                        }else if( rebateList.get(priceIndexes[0]).getRebate()==0){
                            // A negative rebate matches neither left-hand branch, so the left
                            // price and labels keep their previous values.
                            leftPrice = rebateList.get(priceIndexes[0]).getPrice();
                            leftNumber.setText(String.valueOf(leftPrice *rate+"能量"));
                            leftMoney.setText(String.valueOf(leftPrice+"元"));
                        }
                        if( rebateList.get(priceIndexes[1]).getRebate()>0){
                            rightPrice = rebateList.get(priceIndexes[1]).getPrice();
                            rightNumber.setText(String.valueOf(rightPrice *rate* rebateList.get(priceIndexes[1]).getRebate() / 100 +rightPrice *rate+"能量"));
                            rightMoney.setText(String.valueOf(rightPrice+"元"));
                        }else{
                            // Any rebate not above zero, negative included, lands here and shows
                            // price times rate; price 6 at rate 10 shows 60.
                            rightPrice = rebateList.get(priceIndexes[1]).getPrice();
                            rightNumber.setText(String.valueOf(rightPrice *rate+"能量"));
                            rightMoney.setText(String.valueOf(rightPrice+"元"));
                        }

                    }
                }
            }
        });
    }

    /**
     * Fetches rate and price list from /pay/pay_cfg, then chains loadPriceList so the labels are
     * built only once both are in. Called on create and on every new intent.
     */
    private void loadPayConfig() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        if (!TextUtils.isEmpty(fromSource)) {
            params.put("from", fromSource);
        }
        params.put("channel", "" + LoginManager.getInstance().getChannelId());
        RequestParams requestParams = new RequestParams(params);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/pay/pay_cfg"), requestParams, new ApiResponseHandler(InitCfgResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                dismissProgressDialog();
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    InitCfgResponse payinfo = (InitCfgResponse) response;
                    if (payinfo.getData() != null) {
                        rate = payinfo.getData().getRate();
                        rebateList=payinfo.getData().getPrice_list();
                        loadPriceList();
                    }
                }
            }
        });
    }

    /**
     * Binds the views and routes the close, task, mode, quick-pay and more clicks to onClick
     * through the DotOnclickListener wrapper. Must run before the network loads and updatePayMode,
     * whose callbacks write to these views.
     */
    private void initViews() {
        findViewById(R.id.dialog_pay_to_task).setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        findViewById(R.id.dialog_pay_close).setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        modeSelectView = findViewById(R.id.dialog_pay_mode_select);
        modeSelectView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        modeSelectTitle = (TextView) findViewById(R.id.dialog_pay_mode_select_title);
        modeSelectIcon = (ImageView) findViewById(R.id.dialog_pay_mode_select_icon);
        leftBtnMenu = findViewById(R.id.dialog_pay_left_btn_menu);
        leftNumber= (TextView) findViewById(R.id.dialog_pay_left_btn_number);
        leftMoney = (TextView) findViewById(R.id.dialog_pay_left_btn_money);
        leftBtnMenu.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        rightBtnMenu = findViewById(R.id.dialog_pay_right_btn_menu);
        rightNumber =(TextView) findViewById(R.id.dialog_pay_right_btn_number);
        rightMoney = (TextView) findViewById(R.id.dialog_pay_right_btn_money);
        rightBtnMenu.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        moreBtn = findViewById(R.id.dialog_pay_more);
        moreBtn.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        pkgBanner = (BannerView)findViewById(R.id.dialog_pay_pkg_banner);
        // Banner pages span the screen width and are 176dp tall. Each page is built by
        // PayPkgViewFactory.
        pkgBanner.setViewPagerLayoutParams((int)ScreenMetrics.screenWidth, ScreenUtil.dip2px(176));
        pkgBanner.setViewFactory(new PayPkgViewFactory());
    }

    /**
     * Common success path for the Alipay result and for the onResume flag. Logs the order with the
     * user id and chargeNo, saves the mode id under pay_mode_save, then closes.
     */
    private void onPaySucceeded() {
        ActionLogger.logPay(UserManager.getInstance().getUserId()+"",chargeNo);
        LiveNetConfig.firstPayFlag=false;
        CommonUtils.showToast("支付成功");
        // payMode must be non-null here, since getId is called on it.
        UserManager.getInstance().getPrefs().put("pay_mode_save", payMode.getId());
        // selectedPkg is set only through onPkgSelected. The quick-pay buttons clear it.
        if (selectedPkg != null) {
            // The detail dialog gets a null listener, and the activity finishes only once the
            // dialog is dismissed.
            PayPkgDetailDialog dialog = new PayPkgDetailDialog(this, selectedPkg, null);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            dialog.show();
        } else {
            finish();
        }
    }

    /**
     * Every close path that calls finish, the back press included, gets the slide-down animation
     * pair.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * All sheet buttons share this handler and are told apart by view id.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.dialog_pay_close:
                finish();
                break;
            case R.id.dialog_pay_mode_select:
                // The picker opens on the current mode and reports the choice to updatePayMode,
                // which both stores it and redraws the selector row.
                PayModeSelectDialog dialog = new PayModeSelectDialog(this, payMode);
                dialog.setOnPayModeSelectListener(new PayModeSelectDialog.OnPayModeSelectListener() {
                    @Override
                    public void onPayModeSelected(PayMode mode) {
                        updatePayMode(mode);
                    }
                });
                dialog.show();
                break;
            case R.id.dialog_pay_left_btn_menu:
                // Clearing selectedPkg makes a quick-pay success close directly, with no package
                // detail. pkgId 0 makes the order request send a coin amount.
                selectedPkg = null;
                doPay(leftPrice, 0);
                break;
            case R.id.dialog_pay_right_btn_menu:
                selectedPkg = null;
                doPay(rightPrice, 0);
                break;
            case R.id.dialog_pay_more:
                // Opens the full recharge screen; this sheet stays open under it.
                startActivity(new Intent(this, PayActivity.class));
                break;
            case R.id.dialog_pay_to_task:
                EventLogger.onEvent("充值弹层-做任务", null);
                // Jumps to the task page through a weak reference to this activity, then closes
                // the sheet.
                JumpHelper.handleJump(new WeakReference<Context>(this), "task",null);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Puts the sheet layout in the window at full width, wrapped height, at the bottom. All setup
     * after that depends on the window being non-null; with a null window the activity stays
     * empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        fromSource = getIntent().getStringExtra("from");
        if (null != window) {
            window.setContentView(R.layout.dialog_pay_layout);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(params);
            setFinishOnTouchOutside(true);
            // The WeChat API is created and registered here, before any click can reach doPay,
            // which calls isWXAppInstalled on it.
            wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), AppConfig.getAppKey());
            wxApi.registerApp(AppConfig.getAppKey());
            initViews();
            // The config and package loads run side by side; their callbacks update different
            // views.
            loadPayConfig();
            loadPkgAlerts();
            // The last chosen mode is restored from UserManager and drawn. A null mode leaves the
            // selector blank.
            payMode = UserManager.getInstance().getSelectedPayMode();
            updatePayMode(payMode);
        }
    }

    /**
     * A new intent only reloads the pay config and labels. Packages and fromSource keep the values
     * from creation.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadPayConfig();
    }

    /**
     * When PayConfig.enabled is true, the success path runs and the flag is cleared, so one
     * setting triggers one success handling. This happens before super.onResume.
     */
    @Override
    protected void onResume() {
        if(PayConfig.enabled==true){
            onPaySucceeded();
            PayConfig.enabled=false;
        }
        super.onResume();
    }

    /**
     * Shown by doPay when WeChat is not installed. Confirm dismisses and opens a web page through
     * an ACTION_VIEW intent; cancel only dismisses.
     */
    public void showWxDialog(){
        final DefaultDialog dialog=new DefaultDialog(this);
        dialog.setCanceledOnTouchOutside(true);
        String message="未安装微信,是否马上下载";
        dialog.setMessage(message);
        String text=getResources().getString(R.string.btn_ok);
        dialog.setPositiveButton(text,(v)->{dialog.dismiss();
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_uri_browsers = Uri.parse("http://weixin.qq.com");
            intent.setData(content_uri_browsers);
            startActivity(intent);
        });
        dialog.setNegativeButton(getResources().getString(R.string.btn_cancel), (v)->{dialog.dismiss();});
        dialog.show();
    }

    /**
     * Built with the no-argument constructor while the activity is created, so it runs on the main
     * thread's looper. That lets the Alipay result, posted from a worker thread, touch the UI.
     */
    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    {
                        // Cleared first, so any outcome allows a new order.
                        paying = false;
                        // msg.obj is the map returned by PayTask.payV2.
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        /**
                         * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                         */
                        String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            // firstPayFlag is cleared here and again inside onPaySucceeded.
                            LiveNetConfig.firstPayFlag=false;
                            onPaySucceeded();
                        } else {
                            // 判断resultStatus 为非9000则代表可能支付失败
                            // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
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
                            // Every status other than success closes the sheet after its toast.
                            finish();
                        }
                    }
                    break;
                default:
                    break;
            }
        };
    };

    /**
     * Creates a WeChat order at /pay/newWxPay. A package sends pbid; otherwise coin is amount
     * times rate, so 30 at rate 10 sends 300. A usable order goes to launchWxPay and its charge
     * number is kept, returning before paying is touched. Every other outcome clears paying.
     */
    protected void requestWxPay(final long amount, final int pkgId) { // 微信支付(新的接口)
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("roomid",""+UserManager.getInstance().getUserId());
        params.put("total_fee",String.valueOf(amount));
        params.put("deviceSystemName",String.valueOf("android"));
        params.put("paytype",""+payMode.getId());
        if (pkgId > 0) {
            params.put("pbid", "" + pkgId);
        } else {
            params.put("coin", String.valueOf(amount * rate));
        }
        if (!TextUtils.isEmpty(fromSource)) {
            params.put("from", fromSource);
        }
        RequestParams requestParams = new RequestParams(params);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/pay/newWxPay"), requestParams, new ApiResponseHandler(WeChatResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                paying = false;
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    WeChatResponse wechat = (WeChatResponse) response;
                    if (wechat.getData() != null) {
                        WeChatResponse.WeChatData weChatData = wechat.getData();
                        launchWxPay(weChatData);
                        chargeNo = weChatData.getCharge_no();
                        return;
                    } else {
                        CommonUtils.showToast("服务器请求错误");
                    }
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
                paying = false;
            }
        });
    }

    /**
     * Creates an order at /pay/huaweipay_trade with the amount and either pbid or coin. Unlike the
     * other channels it sends no paytype, roomid or from. A usable response goes to
     * handleHuaweiData; anything else clears paying and toasts the server message.
     */
    private void requestHuaweiPay(final long amount, final int pkgId) {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("total_fee", String.valueOf(amount));
        if (pkgId > 0) {
            params.put("pbid", "" + pkgId);
        } else {
            params.put("coin", String.valueOf(amount * rate));
        }

        RequestParams requestParams = new RequestParams(params);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/pay/huaweipay_trade"), requestParams, new ApiResponseHandler(HuaweiPayResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                paying = false;
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    HuaweiPayResponse alipayResponse = (HuaweiPayResponse) response;
                    if (alipayResponse.getData() != null) {
                        HuaweiPayResponse.HuaweiPayData msg = alipayResponse.getData();
                        handleHuaweiData(msg);
                        return;
                    }
                }
                paying = false;
                CommonUtils.showToast(response.getMsg());
            }
        });
    }

    /**
     * Entry point for package taps on banner cards and, through PayPkgListener, for the detail
     * dialog. Remembers the package and pays its price; a null package falls back to pkgId 0 and
     * the coin path.
     */
    @Override
    public void onPkgSelected(int price, PayPkgResponse.PayPkg pkg) {
        selectedPkg = pkg;
        doPay(price, pkg == null ? 0 : pkg.getId());
    }

    /**
     * Dispatches on the current mode. A null mode, or one that is none of the three listed, is
     * ignored. Alipay and WeChat first check that their app is installed, and otherwise only toast
     * or offer a download; HuaWeiPay has no such check.
     */
    private void doPay(int price, int pkgId) {
        if (payMode == null) {
            return;
        }
        if (payMode == PayMode.AliPay) {
            if (!PayActivity.isAlipayInstalled(this)) {
                CommonUtils.showToast("请先安装支付宝APP");
            } else {
                payWithAlipay(price, pkgId);
            }
        } else if (payMode == PayMode.WechatPay) {
            if (!wxApi.isWXAppInstalled()) {
                showWxDialog();
            } else {
                payWithWechat(price, pkgId);
            }
        } else if (payMode == PayMode.HuaWeiPay) {
            payWithHuawei(price, pkgId);
        }
    }

    /**
     * The three payWith methods share one paying flag, so a tap made while any order is in flight
     * is dropped, whatever the mode.
     */
    public void payWithWechat(final long amount, final int pkgId) {
        if (paying) {
            return;
        }
        paying = true;
        requestWxPay(amount, pkgId);
    }

    public void payWithAlipay(final long amount, final int pkgId) {
        if (paying) {
            return;
        }
        paying = true;
        requestAlipay(amount, pkgId);
    }

    private void payWithHuawei(final long amount, final int pkgId) {
        if (paying) {
            return;
        }
        paying = true;
        requestHuaweiPay(amount, pkgId);
    }

    /**
     * Creates an order at /pay/alipay_trade, with the same pbid-or-coin rule as the WeChat
     * request. The returned sign_data starts the SDK, and the charge number is kept for logging.
     * Failures and rejected responses clear paying and toast.
     */
    protected void requestAlipay(final long amount, final int pkgId) {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("roomid",""+UserManager.getInstance().getUserId());
        params.put("total_fee",String.valueOf(amount));
        params.put("paytype",""+payMode.getId());

        if (pkgId > 0) {
            params.put("pbid", "" + pkgId);
        } else {
            params.put("coin", String.valueOf(amount * rate));
        }

        if (!TextUtils.isEmpty(fromSource)) {
            params.put("from", fromSource);
        }
        RequestParams requestParams = new RequestParams(params);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/pay/alipay_trade"), requestParams, new ApiResponseHandler(AlipayResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                paying = false;
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    AlipayResponse alipayResponse = (AlipayResponse) response;
                    if (alipayResponse.getData() != null) {
                        AlipayResponse.AlipayData msg = alipayResponse.getData();
                        startAlipaySdk(msg.getSign_data());
                        alipaySign = msg.getSign();
                        chargeNo = msg.getCharge_no();
                        return;
                    }
                }
                paying = false;
                CommonUtils.showToast(response.getMsg());
            }
        });
    }

    /**
     * payV2 blocks until the user finishes, so it runs on a new thread. Its result map is wrapped
     * in an SDK_PAY_FLAG message and posted to resultHandler for the main thread.
     */
    protected void startAlipaySdk(final String sign) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PayDialogActivity.this);
                Map<String, String> result = alipay.payV2(sign, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                resultHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void handleHuaweiData(final HuaweiPayResponse.HuaweiPayData data) {
    }

    /**
     * Stores the mode and redraws the selector. For a null mode, resource id 0 clears the icon and
     * an empty title clears the text.
     */
    private void updatePayMode(PayMode payMode) {
        this.payMode = payMode;
        if (payMode == null) {
            modeSelectIcon.setImageResource(0);
            modeSelectTitle.setText("");
        } else if (payMode != null) {
            modeSelectIcon.setImageResource(payMode.getRedId());
            modeSelectTitle.setText(payMode.getName());
        }
    }

    /**
     * Only a return_msg of OK builds the PayReq from the server fields and sends it through wxApi,
     * clearing paying once it is handed over. Any other value toasts the signature message. A null
     * return_msg would throw on equals.
     */
    public void launchWxPay(WeChatResponse.WeChatData data) {
        if (data.getReturn_msg().equals("OK")) {
            PayReq request = new PayReq();
            request.appId = data.getAppid();
            request.partnerId = data.getMch_id();
            request.prepayId = data.getPrepay_id();
            request.packageValue = "Sign=WXPay";
            request.nonceStr = data.getNonce_str();
            request.timeStamp = data.getTimestamp();
            request.sign = data.getSign();
            request.extData = "app data"; // optional
            // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信

            wxApi.sendReq(request);
            paying = false;
        } else {
            CommonUtils.showToast(getString(R.string.pay_result_signature));
        }
    }

    /**
     * Builds one banner card per package: title and its background, countdown, price and up to
     * four detail cells. Tapping the card pays for the package; tapping the tips opens its detail.
     */
    private class PayPkgViewFactory implements BannerView.BannerViewFactory<PayPkgResponse.PayPkg> {

        @Override
        public View createView(PayPkgResponse.PayPkg data, int i, ViewGroup container) {
            View v = LayoutInflater.from(PayDialogActivity.this).inflate(R.layout.dialog_pay_gift_pkg_item_layout, null);
            TextView title = (TextView) v.findViewById(R.id.dialog_pay_gift_pkg_item_title);
            PayTimeView timeView = (PayTimeView) v.findViewById(R.id.dialog_pay_gift_pkg_item_time);
            TextView price = (FontTextView) v.findViewById(R.id.dialog_pay_gift_pkg_item_price);
            View tips = v.findViewById(R.id.dialog_pay_gift_pkg_item_tips);

            View cell1Layout = v.findViewById(R.id.dialog_pay_gift_pkg_item_cell1);
            ImageView cell1Icon = (ImageView) v.findViewById(R.id.dialog_pay_gift_pkg_item_cell1_icon);
            TextView cell1Energy = (TextView) v.findViewById(R.id.dialog_pay_gift_pkg_item_cell1_energy);
            View cell2Layout = v.findViewById(R.id.dialog_pay_gift_pkg_item_cell2);
            ImageView cell2Icon = (ImageView) v.findViewById(R.id.dialog_pay_gift_pkg_item_cell2_icon);
            TextView cell2Energy = (TextView) v.findViewById(R.id.dialog_pay_gift_pkg_item_cell2_energy);
            View cell3Layout = v.findViewById(R.id.dialog_pay_gift_pkg_item_cell3);
            ImageView cell3Icon = (ImageView) v.findViewById(R.id.dialog_pay_gift_pkg_item_cell3_icon);
            TextView cell3Energy = (TextView) v.findViewById(R.id.dialog_pay_gift_pkg_item_cell3_energy);
            View cell4Layout = v.findViewById(R.id.dialog_pay_gift_pkg_item_cell4);
            ImageView cell4Icon = (ImageView) v.findViewById(R.id.dialog_pay_gift_pkg_item_cell4_icon);
            TextView cell4Energy = (TextView) v.findViewById(R.id.dialog_pay_gift_pkg_item_cell4_energy);

            ImageView cell1AddIcon = (ImageView) v.findViewById(R.id.dialog_pay_gift_pkg_item_add_icon1);
            ImageView cell2AddIcon = (ImageView) v.findViewById(R.id.dialog_pay_gift_pkg_item_add_icon2);
            ImageView cell3AddIcon = (ImageView) v.findViewById(R.id.dialog_pay_gift_pkg_item_add_icon3);

            title.setText(data.getTitle());
            timeView.configure(data.getSubtitle(), data.getCountdown(), data.getCountdownGetTime(), data.getId(), new PayTimeView.OnTimeoutListener() {
                @Override
                public void onTimeout(int id) { // 超时移除该商品
                    // Removes the first package with the timed-out id from the banner, at its
                    // index in pkgList, and hides the banner once pkgList is empty. An id no
                    // longer present removes nothing.
                    for (int n = 0; n < pkgList.size(); n++) {
                        PayPkgResponse.PayPkg p = pkgList.get(n);
                        if (p.getId() == id) {
                            pkgBanner.removeItem(n);
                            break;
                        }
                    }
                    if (pkgList.size() == 0) {
                        pkgBanner.setVisibility(View.GONE);
                    }
                }
            });
            if (!TextUtils.isEmpty(data.getBgcolor())) {
                GradientDrawable gd = new GradientDrawable();//创建drawable
                gd.setShape(GradientDrawable.RECTANGLE);
                // The eight radii are x/y pairs for top-left, top-right, bottom-right and
                // bottom-left, so only the top corners are rounded by 15dp.
                gd.setCornerRadii(new float[]{ScreenUtil.dip2px(15),ScreenUtil.dip2px(15),ScreenUtil.dip2px(15),ScreenUtil.dip2px(15),0,0,0,0});
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
                gd.setColor(Color.parseColor(data.getBgcolor()));
                title.setBackground(gd);
            } else {
                title.setBackgroundResource(R.drawable.shape_rect_corners_15_main_top);
            }
            price.setText(String.valueOf("¥ " + data.getPaycoin()));
            // All cells and plus icons start hidden and are revealed in order by the detail count.
            cell1Layout.setVisibility(View.GONE);
            cell2Layout.setVisibility(View.GONE);
            cell3Layout.setVisibility(View.GONE);
            cell4Layout.setVisibility(View.GONE);
            cell1AddIcon.setVisibility(View.GONE);
            cell2AddIcon.setVisibility(View.GONE);
            cell3AddIcon.setVisibility(View.GONE);
            List<PayPkgResponse.PayPkgDetail> detailList = data.getDetail();
            // Cells show in a cascade: three details show cells 1 to 3, with plus icons 1 and 2
            // between them. Details beyond the fourth are not shown.
            if (detailList != null && detailList.size() > 0) {
                int sz = detailList.size();
                cell1Layout.setVisibility(View.VISIBLE);
                // The default gift icon is passed as the fallback resource for the picture.
                ImageLoader.loadImage(cell1Icon, detailList.get(0).getPic(), R.drawable.default_im_gift_icon);
                cell1Energy.setText(detailList.get(0).getInfo());
                if (sz > 1) {
                    cell1AddIcon.setVisibility(View.VISIBLE);
                    cell2Layout.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(cell2Icon, detailList.get(1).getPic(), R.drawable.default_im_gift_icon);
                    cell2Energy.setText(detailList.get(1).getInfo());
                }
                if (sz > 2) {
                    cell2AddIcon.setVisibility(View.VISIBLE);
                    cell3Layout.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(cell3Icon, detailList.get(2).getPic(), R.drawable.default_im_gift_icon);
                    cell3Energy.setText(detailList.get(2).getInfo());
                }
                if (sz > 3) {
                    cell3AddIcon.setVisibility(View.VISIBLE);
                    cell4Layout.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(cell4Icon, detailList.get(3).getPic(), R.drawable.default_im_gift_icon);
                    cell4Energy.setText(detailList.get(3).getInfo());
                }
            }

            tips.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The detail dialog gets this activity as its PayPkgListener, so it can reach
                    // onPkgSelected.
                    new PayPkgDetailDialog(PayDialogActivity.this, data, PayDialogActivity.this).show();
                }
            }));

            v.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pays the package's paycoin as the price, the same value shown on the card
                    // after the ¥ sign.
                    onPkgSelected(data.getPaycoin(), data);
                }
            }));

            return v;
        }
    }
}
