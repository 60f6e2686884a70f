/*
 * Shows a web page passed in the "hall_master_data" extra inside a ProgressWebView and lets that
 * page drive the native side through a JavaScript bridge named by jsInterfaceName. onCreate reads
 * the title extra, initView binds the header views, and configureWebView then sets up caching,
 * dialogs, file choosing and link routing before loading the URL, so initView must run first. The
 * page can call pageJump to open app screens and pageTitle to change the header. A file request
 * from the page is parked in uploadCallbackArray until onActivityResult answers it, and back
 * navigation walks the web history before closing the screen.
 */
package com.zenroro.club.sv.live.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.ProgressWebView;
import com.zenroro.club.sv.common.utils.NetworkUtils;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;

public class KeFuActivity extends BaseActivity implements View.OnClickListener {
    private String title;
    private TextView titleView;
    private RelativeLayout backButton;
    private String jsInterfaceName = "clientToHtml";
    private ProgressWebView webView;
    /**
     * Pending single-Uri file request, answered and cleared in onActivityResult under request code
     * 1; nothing shown here assigns it.
     */
    public ValueCallback<Uri> uploadCallback;
    /**
     * Pending multi-Uri file request, set by openImageChooser and answered once under request code
     * 2.
     */
    public ValueCallback<Uri[]> uploadCallbackArray;

    @SuppressLint({"SetJavaScriptEnabled"})
    private void configureWebView() {
        String url = getIntent().getStringExtra("hall_master_data");
        backButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        webView.getSettings().setJavaScriptEnabled(true);
        // With a network the normal cache policy applies; offline, cached pages are served even
        // when stale so the page can still show.
        if (NetworkUtils.isNetworkAvailable(this)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.setWebChromeClientListener(new ProgressWebView.ChromeClientListener() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                CommonUtils.showToast(message);
                result.confirm();
                return true;
            }
        });
        // Exposes this activity's @JavascriptInterface methods, pageJump and pageTitle, to the
        // page as a global object with this name.
        webView.addJavascriptInterface(KeFuActivity.this, jsInterfaceName);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Page alerts become a non-cancelable native dialog, and the JsResult is confirmed
                // at once so the page's script continues without waiting for the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
                builder.setTitle("")
                        .setMessage(message)
                        .setPositiveButton("", null);
                builder.setCancelable(false);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.create().show();
                result.confirm();
                return true;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that this callback is now held here and will be
                // answered from onActivityResult.
                openImageChooser(filePathCallback);
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                dismissProgressDialog();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the app's hosts load here, where the bridge is exposed; a web page of
                // another host opens in the browser.
                if (DomainConfig.isAppHost(url, getIntent().getStringExtra("hall_master_data"))) {
                    view.loadUrl(url);
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    JumpHelper.handleJump(new WeakReference<Context>(KeFuActivity.this), "ext_browser", url);
                }
                return true;
            }
        });
        // On API 19 and later this replaces the network-dependent cache mode chosen above, so
        // pages are fetched without the cache.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        webView.loadUrl(url);
    }

    public void initView() {
        titleView = (TextView) findViewById(R.id.top_title);
        backButton = (RelativeLayout) findViewById(R.id.top_back);
        webView = (ProgressWebView) findViewById(R.id.activity_webview);
        // A missing title extra leaves the header blank until the page calls pageTitle.
        if (TextUtils.isEmpty(title)) {
            titleView.setText("");
        } else {
            titleView.setText(title);
        }
        backButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri result;
        if (requestCode == 1) {
            if (uploadCallback == null) {
                return;
            }
            // A cancelled or empty result still calls the callback, with null, so the page's
            // request is completed.
            if (intent == null || resultCode != RESULT_OK) {
                result = null;
            } else {
                result = intent.getData();
            }
            uploadCallback.onReceiveValue(result);
            uploadCallback = null;
        } else if (requestCode == 2) {
            if (uploadCallbackArray == null) {
                return;
            }
            if (intent == null || resultCode != RESULT_OK) {
                result = null;
            } else {
                result = intent.getData();
            }
            // A cancelled pick hands the page an empty array rather than null; clearing the field
            // afterwards means each request is answered once.
            if (result != null) {
                uploadCallbackArray.onReceiveValue(new Uri[]{result});
            } else {
                uploadCallbackArray.onReceiveValue(new Uri[0]);
            }
            uploadCallbackArray = null;
        }
    }

    public void onClick(View v) {
        if (v.getId() == R.id.top_back) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_banner_webview_layout);
        this.title = getIntent().getStringExtra("title");
        initView();
        configureWebView();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The key is handled here only when it is the back key and the WebView has an earlier
        // history entry; at index 0 the default handling runs and the screen closes.
        if (!webView.canGoBack() || event.getKeyCode() != KeyEvent.KEYCODE_BACK || webView.copyBackForwardList().getCurrentIndex() <= 0) {
            return super.onKeyDown(keyCode, event);
        }
        webView.goBack();
        return true;
    }

    @JavascriptInterface
    public void pageJump(String type, String jsonParams) {
        // Bridge calls arrive on a background thread; the jump runs on the main one.
        runOnUiThread(() -> JumpHelper.handleJump(new WeakReference<Context>(this), type, jsonParams));
    }

    public void openImageChooser(ValueCallback<Uri[]> filePathCallback) {
        uploadCallbackArray = filePathCallback;
        // Asks any app that can return an openable image, wrapped in a chooser; the result comes
        // back under request code 2.
        Intent i = new Intent("android.intent.action.GET_CONTENT");
        i.addCategory("android.intent.category.OPENABLE");
        i.setType("image/*");
        Intent chooserIntent = new Intent("android.intent.action.CHOOSER");
        chooserIntent.putExtra("android.intent.extra.INTENT", i);
        chooserIntent.putExtra("android.intent.extra.TITLE", "Image Chooser");
        startActivityForResult(chooserIntent, 2);
    }

    @JavascriptInterface
    public void pageTitle(String title) {
        final String _title = title;
        // Bridge calls do not arrive on the main thread, so the header update is posted to the
        // WebView. An empty title blanks the header but leaves the stored title unchanged.
        webView.post(new Runnable() {
            public void run() {
                if (TextUtils.isEmpty(_title)) {
                    titleView.setText("");
                    return;
                }
                KeFuActivity.this.title = _title;
                titleView.setText(KeFuActivity.this.title);
            }
        });
    }
}
