/*
 * Shows an H5 page in a ProgressWebView and lets its scripts drive native effects and payments
 * through this activity, exposed as clientToHtml. The page is loaded with the login auth query as
 * a POST body, or by plain GET when the "get" extra is set. Page scripts call pageJump to play
 * SVGA or flash effects, start a payment or hand off to JumpHelper, and call pageTitle to set the
 * header. A payment string picks WeChat or Alipay, asks the server for an order, then passes it to
 * that SDK. Alipay's result returns through payHandler; WeChat success is taken from
 * PayConfig.enabled in the next onResume, and both paths end in onPaySuccess.
 */
package com.zenroro.club.sv.live.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.axiaodiao.huacha.R;
import com.flashanimation.view.FlashView;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.ProgressWebView;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.bean.http.pay.AlipayResponse;
import com.zenroro.club.sv.bean.http.pay.WeChatResponse;
import com.zenroro.club.sv.bean.pay.PayMode;
import com.zenroro.club.sv.bean.pay.PayResult;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.liveroom.manager.AnimationResolver;
import com.zenroro.club.sv.liveroom.manager.LiveNetConfig;
import com.zenroro.club.sv.login.session.AppConfig;
import com.zenroro.club.sv.login.session.LoginManager;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.pay.activity.PayActivity;
import com.zenroro.club.sv.recharge.PayConfig;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.stats.ActionLogger;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import cz.msebera.android.httpclient.util.EncodingUtils;

public class H5WebViewActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private SVGAImageView svgaView;
    private FlashView flashView;
    private ProgressWebView webView;

    /**
     * Starts as the "hall_master_data" extra and is overwritten with every in-app http(s) URL this
     * activity loads itself.
     */
    private String url;
    private String title;
    private boolean showTop;
    private boolean whiteBack;
    /**
     * From the "get" extra; when false, the first load and same-host navigations are POSTs whose
     * body is the auth query.
     */
    private boolean useGet;

    /**
     * Order number from the last successful order response; onPaySuccess logs it with the user id.
     */
    private String chargeNo;
    private String paySign;
    /**
     * Set in handlePayParams as soon as the type is known, before the install check, so a later
     * onResume can see WechatPay even when no order was sent.
     */
    private PayMode payMode;

    /**
     * Created lazily with the app key only for the install check, then replaced in transFerPayment
     * by one registered with the order's appid.
     */
    private IWXAPI wxApi;

    /**
     * Page scripts reach the bridge through this global name, for example
     * clientToHtml.pageJump(id, value).
     */
    private String jsInterfaceName = "clientToHtml";

    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only what == 1, as sent by startAlipayTask, is handled; other messages are
                // ignored.
                case 1:
                    dismissProgressDialog();
                    // msg.obj is the map returned by PayTask.payV2; PayResult reads the status and
                    // result out of it.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        onPaySuccess();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            CommonUtils.showToast("支付结果确认中");

                            // "4000"代表订单支付失败
                        } else if (TextUtils.equals(resultStatus, "4000")) {
                            CommonUtils.showToast("订单支付失败");

                            // "6001"代表用户中途取消
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            CommonUtils.showToast("取消支付");

                            // "6002"代表网络连接出错
                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            CommonUtils.showToast("网络连接出错");
                        } else {
                            // 其他值判断为支付失败
                            CommonUtils.showToast("支付失败");
                        }
                    }
                    break;

            }
        }

    };


    /**
     * Runs on effect_json_close and in onDestroy to drop the bitmaps the flash animation holds.
     */
    private void releaseFlashView() {
        if (flashView != null) {
            flashView.clearBitmap();
        }
    }

    /**
     * Stops only a running animation; with setClearsAfterStop(true) from initView the last frame
     * is removed as well.
     */
    private void stopSvgaView() {
        if (svgaView != null && svgaView.isAnimating()) {
            svgaView.stopAnimation(true);
        }
    }

    /**
     * Needs initView to have run, because it uses webView, and needs url and useGet to be set, so
     * it is called last in onCreate.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // The auth query is read once here, so every later POST navigation sends this same value.
        final String params = LoginManager.getInstance().getAuthQuery();
        // Host of the starting page; later links get the POST with auth params only when their
        // host matches it.
        final String startHost = url == null ? null : Uri.parse(url).getHost();
        WebSettings webSettings = webView.getSettings();

        // From Android N on, http subresources inside an https page are blocked; on older versions
        // the WebView default applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        // A page alert() becomes a toast and is confirmed at once, so the script never waits on a
        // dialog.
        webView.setWebChromeClientListener(new ProgressWebView.ChromeClientListener() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                CommonUtils.showToast(message);
                result.confirm();
                return true;
            }
        });
        // Page scripts can call only the @JavascriptInterface methods of this activity, pageJump
        // and pageTitle.
        webView.addJavascriptInterface(this, jsInterfaceName);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // On any certificate error the load is cancelled, never continued.
                handler.cancel();
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    url = request.getUrl().toString();
                } else {
                    url = request.toString();
                }

                if (url.startsWith("http:") || url.startsWith("https:")) {
                    // A page of another host opens in the browser, away from the bridge.
                    if (!DomainConfig.isAppHost(url, getIntent().getStringExtra("hall_master_data"))) {
                        JumpHelper.handleJump(new WeakReference<Context>(H5WebViewActivity.this), "ext_browser", url);
                        return true;
                    }
                    H5WebViewActivity.this.url = url;
                    // Choosing the load method: in GET mode the link is loaded plainly. Otherwise
                    // a link whose host equals startHost, compared without case, is POSTed with
                    // the auth params, and a link to any other app host is loaded by GET with no
                    // params.
                    if (useGet) {
                        webView.loadUrl(url);
                    } else if (startHost != null && startHost.equalsIgnoreCase(Uri.parse(url).getHost())) {
                        webView.postUrl(url, EncodingUtils.getBytes(params, "UTF-8"));
                    } else {
                        webView.loadUrl(url);
                    }
                    // Returning true after loading the URL here keeps the WebView from loading it
                    // a second time.
                    return true;
                }
                return false;
            }


        });
        // Caching is turned off so each page load goes to the network.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        webView.requestFocusFromTouch();
        // A download is passed to JumpHelper as "download_file" with only its URL; the other
        // fields are just logged.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, final String userAgent,
                                        final String contentDisposition,
                                        final String mimetype,
                                        final long contentLength) {
                LogUtil.getInstance().info("url=" + url);
                LogUtil.getInstance().info("userAgent=" + userAgent);
                LogUtil.getInstance().info("contentDisposition=" + contentDisposition);
                LogUtil.getInstance().info("mimetype=" + mimetype);
                LogUtil.getInstance().info("contentLength=" + contentLength);

                // 下载地址
                JumpHelper.handleJump(new WeakReference<Context>(H5WebViewActivity.this), "download_file", url);
            }
        });

        // The first load follows the same rule as navigation: the auth query goes as a POST body
        // unless useGet is set.
        if (useGet) {
            webView.loadUrl(url);
        } else {
            webView.postUrl(url, EncodingUtils.getBytes(params, "UTF-8"));
        }
    }

    /**
     * Reached from payHandler on status "9000" and from onResume for WeChat. It logs the charge,
     * clears LiveNetConfig.firstPayFlag, runs the page's global pageLoadFinish() and stores the
     * chosen pay mode's id under "pay_mode_save".
     */
    private void onPaySuccess() {
        ActionLogger.logPay(UserManager.getInstance().getUserId() + "", chargeNo);
        LiveNetConfig.firstPayFlag = false;
        CommonUtils.showToast("支付成功");
        webView.loadUrl("javascript:pageLoadFinish()");

        if (payMode != null) {
            UserManager.getInstance().getPrefs().put("pay_mode_save", payMode.getId());
        }
    }

    /**
     * Expects "total_fee|type|pbid|coin". For example "6|2|101|60" sends an Alipay order with
     * total_fee 6, pbid 101 and coin 60. Fewer than four fields, or a type other than "1" or "2",
     * does nothing, and any extra fields are ignored.
     */
    private void handlePayParams(String params) {
        if (TextUtils.isEmpty(params)) {
            return;
        }
        // The bar is escaped because split takes a regex, in which a bare | means alternation.
        String[] arr = params.split("\\|");
        if (arr.length < 4) {
            return;
        }
        String total_fee = arr[0]; //支付总价
        String pay_Type = arr[1]; //支付类型 1微信支付 2支付宝
        String pbid = arr[2]; //商品id
        String coin = arr[3]; //金币

        if (pay_Type == null) {
            return;
        }

        if ("1".equals(pay_Type)) {
            //微信
            payMode = PayMode.WechatPay;
            if (null == wxApi) {
                wxApi = WXAPIFactory.createWXAPI(NimSessionHelper.getAppContext(), AppConfig.getAppKey());
                wxApi.registerApp(AppConfig.getAppKey());
            }
            // Without WeChat installed, the user gets a dialog that offers the download; otherwise
            // the order request goes out.
            if (!wxApi.isWXAppInstalled()) {
                showWxDialog();
            } else {
                requestWeChatOrder(total_fee, pbid, coin);
            }
        } else if ("2".equals(pay_Type)) {
            //支付宝
            payMode = PayMode.AliPay;
            if (!PayActivity.isAlipayInstalled(this)) {
                CommonUtils.showToast("请先安装支付宝APP");
            } else {
                requestAlipayOrder(total_fee, pbid, coin);
            }
        }

    }


    /**
     * Must run after setContentView. When showTop is false, the header is hidden and a floating
     * back arrow is shown, white or dark according to whiteBack. Otherwise the header shows the
     * title, or "详情" when it is empty. Both back controls lead to onClick.
     */
    public void initView() {
        titleView = (TextView) findViewById(R.id.top_title);
        if (!showTop) {
            findViewById(R.id.webview_top_layout).setVisibility(View.GONE);
            ImageView backImage = (ImageView) findViewById(R.id.activity_mall_back_view);
            if (whiteBack) {
                backImage.setImageResource(R.drawable.arrow_white_left);
            } else {
                backImage.setImageResource(R.drawable.arrow_left);
            }
            backImage.setVisibility(View.VISIBLE);
            backImage.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        } else {
            RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.top_back);
            if(TextUtils.isEmpty(title)){
                titleView.setText("详情");
            }else {
                titleView.setText(title);
            }

            backLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        }
        svgaView = findViewById(R.id.activity_mall_svga_image);
        svgaView.setClearsAfterStop(true);

        svgaView.setCallback(new SVGACallback() {
            @Override
            public void a() {
            }

            @Override
            public void onStep(int frame, double percentage) {

            }

            @Override
            public void b() {

            }
        });
        flashView = findViewById(R.id.activity_mall_flashview);
        // webView has to be assigned here before setupWebView reads it.
        webView = (ProgressWebView) findViewById(R.id.activity_webview);
    }


    /**
     * payV2 blocks until the Alipay flow ends, so it runs on a new thread; the true argument lets
     * the SDK show its own loading UI. The result map is posted to payHandler as what == 1.
     */
    protected void startAlipayTask(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(H5WebViewActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        Thread alipayThread = new Thread(payRunnable);
        alipayThread.start();
    }

    /**
     * Steps back through the page history first and finishes only when there is none left.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * Both back controls act like the system back key.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_mall_back_view:
            case R.id.top_back:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * The extras must be read before initView, which uses showTop, whiteBack and title, and before
     * setupWebView, which uses url and useGet. The start URL comes from "hall_master_data", which
     * shouldOverrideUrlLoading reads again for its host check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_webview_layout);
        showTop = getIntent().getBooleanExtra("showTop", true);
        whiteBack = getIntent().getBooleanExtra("whiteBack", false);
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("hall_master_data");
        useGet = getIntent().getBooleanExtra("get", false);
        initView();
        setupWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopSvgaView();
        releaseFlashView();
    }

    /**
     * WeChat reports its result outside this activity, so on return a set PayConfig.enabled with
     * WechatPay counts as one success. The flag is cleared so a later resume cannot repeat it, and
     * the loading dialog left open by requestWeChatOrder is closed.
     */
    @Override
    protected void onResume() {
        if (payMode != null && payMode == PayMode.WechatPay && PayConfig.enabled) {
            onPaySuccess();
            PayConfig.enabled = false;
        }
        dismissProgressDialog();
        super.onResume();
    }


    /**
     * id picks the action and string is its value. "effect_svga" plays an SVGA file from the URL
     * in string; "effect_json" plays the flash animation that AnimationResolver gives for the
     * integer in string; the "_close" ids stop these; "h5_member" starts a payment. Any other id
     * goes to JumpHelper as the jump type.
     */
    @JavascriptInterface
    public void pageJump(String id, String string) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Bridge calls arrive on a background thread; the jump and the views it touches run on the main one.
            runOnUiThread(() -> pageJump(id, string));
            return;
        }
        LogUtil.getInstance().info("type:" + id + ",value:" + string);
        // 跳转页面
        try {
            switch (id) {
                case "effect_svga":
                    // Parsing runs asynchronously; on success the animation is attached to
                    // svgaView and started, and on a parse error nothing happens.
                    new SVGAParser(NimSessionHelper.getAppContext()).parse(new URL(string), new SVGAParser.ParseCompletion() {
                        @Override
                        public void onComplete(SVGAVideoEntity videoItem) {
                            SVGADrawable drawable = new SVGADrawable(videoItem);
                            svgaView.setImageDrawable(drawable);
                            svgaView.startAnimation();
                        }

                        @Override
                        public void onError() {

                        }
                    });
                    break;
                case "effect_svga_close":
                    stopSvgaView();
                    break;
                case "effect_json":
                    // Integer.valueOf throws on a value that is not a number; the catch below logs
                    // it, so nothing plays.
                    flashView.reload(AnimationResolver.resolve(Integer.valueOf(string)), "flashAnims");
                    flashView.play(AnimationResolver.resolve(Integer.valueOf(string)), 0);
                    break;

                case "effect_json_close":
                    releaseFlashView();
                    break;

                case "h5_member":
                    handlePayParams(string);
                    break;
                default:
                    JumpHelper.handleJump(new WeakReference<Context>(this), id, string);
                    break;
            }

        } catch (Exception e) {
            LogUtil.getInstance().error(e);
        }
    }

    /**
     * Runs on the bridge thread, so the update is posted to the WebView's UI thread. An empty
     * title shows "甜友" and keeps the stored title; the text is set even when the header is hidden.
     */
    @JavascriptInterface
    public void pageTitle(final String title) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(title)) {
                    if (titleView != null) {
                        titleView.setText("甜友");
                    }
                } else {
                    H5WebViewActivity.this.title = title;
                    if (titleView != null) {
                        titleView.setText(H5WebViewActivity.this.title);
                    }
                }
            }
        });
    }

    /**
     * OK closes the dialog and opens the WeChat site with an ACTION_VIEW intent; Cancel or a tap
     * outside only closes it.
     */
    public void showWxDialog() {
        final DefaultDialog dialog = new DefaultDialog(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setMessage("未安装微信,是否马上下载");

        dialog.setPositiveButton(getResources().getString(R.string.btn_ok), (View v) -> {

            dialog.dismiss();
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri downloadUri = Uri.parse("http://weixin.qq.com");
            intent.setData(downloadUri);
            startActivity(intent);

        });
        dialog.setNegativeButton(getResources().getString(R.string.btn_cancel), (View v) -> dialog.dismiss());
        dialog.show();
    }

    /**
     * An order is sent only when return_msg is "OK". The previous API object is unregistered, with
     * any error logged, and a new one is registered with the order's appid before the PayReq built
     * from the order fields is sent. The payment result is not handled here but in onResume.
     */
    public void transFerPayment(WeChatResponse.WeChatData data) {
        if (data.getReturn_msg().equals("OK")) {
            try {
                if (wxApi != null) {
                    wxApi.unregisterApp();
                }
            } catch (Exception e) {
                LogUtil.getInstance().error(e);
            }
            wxApi = WXAPIFactory.createWXAPI(NimSessionHelper.getAppContext(), data.getAppid());
            wxApi.registerApp(data.getAppid());
            PayReq req = new PayReq();
            req.appId = data.getAppid();
            req.partnerId = data.getMch_id();
            req.prepayId = data.getPrepay_id();
            req.packageValue = "Sign=WXPay";
            req.nonceStr = data.getNonce_str();
            req.timeStamp = data.getTimestamp();
            req.sign = data.getSign();
            req.extData = "app data";
            wxApi.sendReq(req);
        } else {
            CommonUtils.showToast(getString(R.string.pay_result_signature));
        }
    }

    /**
     * 支付宝
     *
     * @param total_fee 支付总价
     * @param pbid      商品id
     * @param coin      金币
     */
    protected void requestAlipayOrder(String total_fee, String pbid, String coin) {
        // Shows the loading dialog; on success it stays open until payHandler handles the Alipay
        // result.
        loading(false);
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("total_fee", total_fee);
        params.put("pbid", pbid);
        params.put("coin", coin);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/pay/alipay_trade"), new RequestParams(params), new ApiResponseHandler(AlipayResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                dismissProgressDialog();
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // Only result 1 with data starts the SDK; any other reply closes the dialog and
                // shows the server message.
                if (response.getResult() == 1) {
                    AlipayResponse res = (AlipayResponse) response;
                    if (res.getData() != null) {
                        AlipayResponse.AlipayData data = res.getData();
                        startAlipayTask(data.getSign_data());
                        paySign = data.getSign();
                        chargeNo = data.getCharge_no();
                        return;
                    }
                }
                dismissProgressDialog();
                CommonUtils.showToast(response.getMsg());
            }
        });
    }


    /**
     * 微信
     *
     * @param total_fee 支付总价
     * @param pbid      商品id
     * @param coin      金币
     */
    protected void requestWeChatOrder(String total_fee, String pbid, String coin) {
        // Same flow as requestAlipayOrder, except that after a successful hand-off to WeChat the
        // dialog stays open until onResume closes it.
        loading(false);
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("total_fee", total_fee);
        params.put("pbid", pbid);
        params.put("coin", coin);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/pay/newWxPay"), new RequestParams(params), new ApiResponseHandler(WeChatResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                dismissProgressDialog();
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    WeChatResponse res = (WeChatResponse) response;
                    if (res.getData() != null) {
                        WeChatResponse.WeChatData data = res.getData();
                        transFerPayment(data);
                        chargeNo = data.getCharge_no();
                        return;
                    }
                }
                CommonUtils.showToast(response.getMsg());
                dismissProgressDialog();
            }
        });
    }
}
