/*
 * Shows a web page inside the app in one of two modes picked by the account_logout extra. One mode
 * is the help page with a customer-service button. The other is the privacy page with an
 * account-cancellation button that unlocks after a 15-second countdown. initView must run first
 * because it sets pageUrl and finds the web view that loadWebPage then configures and loads. Pages
 * are requested by POST with the login auth query as body, links to the page or API host are
 * posted the same way, and a passing server check opens the cancellation screen.
 */
package com.zenroro.club.sv.settings.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.ProgressWebView;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.NetworkUtils;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.login.session.LoginManager;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;

import cz.msebera.android.httpclient.util.EncodingUtils;

public class HelpActivity extends BaseActivity implements View.OnClickListener {
    private ProgressWebView webView;
    private RelativeLayout backLayout;
    private TextView titleView;
    private ImageView customerButton;
    /**
     * Set by initView according to the mode. Its host is also one of the two that isAppHost
     * accepts.
     */
    private String pageUrl;
    private TextView logoutButton;
    private CountDownTimer logoutCountDown;

    private void loadWebPage() {
        backLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        final String authQuery = LoginManager.getInstance().getAuthQuery();
        webView.getSettings().setJavaScriptEnabled(true);
        // Online the page loads normally; offline it prefers cached copies.
        if (NetworkUtils.isNetworkAvailable(this)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // JS alerts become toasts and are confirmed at once, so the page never waits on a native
        // alert.
        webView.setWebChromeClientListener(new ProgressWebView.ChromeClientListener() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                CommonUtils.showToast(message);
                result.confirm();
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                dismissProgressDialog();
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Links to other hosts return false and the WebView loads them itself, without the
                // auth body.
                if (!isAppHost(url)) {
                    return false;
                }
                // The new POST goes onto the view's queue so it runs after this callback returns.
                // Returning true stops the WebView's own GET for the link.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.postUrl(url, EncodingUtils.getBytes(authQuery, "UTF-8"));
                    }
                });
                return true;
            }
        });
        // On KitKat and later this overrides the choice above, so the cache is not used there. The
        // network check only has an effect on older versions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        webView.postUrl(pageUrl,
                EncodingUtils.getBytes(authQuery, "UTF-8"));
    }

    private boolean isAppHost(String url) {
        // A null URL, a URL without a host, or a null pageUrl all lead to false for that
        // comparison.
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        String pageHost = pageUrl == null ? null : Uri.parse(pageUrl).getHost();
        String apiHost = Uri.parse(DomainConfig.getApiUrl("/h5/help")).getHost();
        // Hosts are compared case-insensitively against the current page's host and the host of
        // the help API URL.
        return host.equalsIgnoreCase(pageHost) || host.equalsIgnoreCase(apiHost);
    }

    public void checkAccountLogout() {
        HashMap<String, String> maps=CommonUtils.getAuthParams();
        RequestParams params = new RequestParams(maps);
        String url = DomainConfig.getApiUrl("/passport/cancer_check");
        HttpApiClient.postRequest(url, params, new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToast("网络异常，请稍后重试");
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // Only result 1 opens the cancellation screen. Otherwise the server message is
                // shown, and a network failure shows a toast.
                if(response.getResult()==1){
                    // 跳转账号注销
                    startActivity(new Intent(HelpActivity.this, AccountLogoutActivity.class));
                }else{
                    CommonUtils.showToast(response.getMsg());
                }

            }
        });
    }

    public void initView() {
        titleView = (TextView) findViewById(R.id.top_title);
        backLayout = (RelativeLayout) findViewById(R.id.top_back);
        customerButton = (ImageView) findViewById(R.id.customer_btn);
        customerButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        logoutButton = (TextView) findViewById(R.id.account_logout_btn);
        // Logout mode starts with a gray button and no click listener, so the button cannot be
        // tapped until the countdown finishes.
        if (getIntent().getBooleanExtra("account_logout", false)) {
            titleView.setText("账号注销");
            logoutButton.setVisibility(View.VISIBLE);
            logoutButton.setBackgroundResource(R.drawable.shape_rect_corners_50_eeeeee);
            logoutButton.setTextColor(getResources().getColor(R.color.gray_99));
            customerButton.setVisibility(View.GONE);
            pageUrl = DomainConfig.privacyUrl;
            logoutCountDown = new CountDownTimer(15 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Adding half a second before dividing rounds to the nearest second: 14,600 ms
                    // shows 15s and 9,400 ms shows 9s.
                    int time = (int) ((millisUntilFinished + 500) / 1000);
                    logoutButton.setText(String.valueOf("账号注销（" + time + "s）"));
                }

                @Override
                public void onFinish() {
                    logoutButton.setText("账号注销");
                    logoutButton.setBackgroundResource(R.drawable.btn_circle_bg_selector);
                    logoutButton.setTextColor(getResources().getColor(R.color.main_btn_text_color));
                    // The button gets its click listener only here, once the 15 seconds have run
                    // out.
                    logoutButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(HelpActivity.this));
                }
            };
            logoutCountDown.start();
        }else{
            titleView.setText(getString(R.string.my_guide));
            logoutButton.setVisibility(View.GONE);
            customerButton.setVisibility(View.VISIBLE);
            pageUrl = DomainConfig.getApiUrl("/h5/help");
        }
        webView = (ProgressWebView) findViewById(R.id.activity_webview);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and closes the screen only when no history is
        // left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.customer_btn:
                JumpHelper.openCustomService(this);
                break;
            case R.id.account_logout_btn:
                checkAccountLogout();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banner_webview_layout);
        initView();
        loadWebPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling keeps onFinish from restyling the button after the screen is gone.
        if(logoutCountDown!=null){
            logoutCountDown.cancel();
            logoutCountDown=null;
        }
    }
}
