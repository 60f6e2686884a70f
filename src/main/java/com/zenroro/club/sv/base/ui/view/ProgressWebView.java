/*
 * The constructor installs a chrome client that drives a horizontal ProgressBar child and forwards
 * JS alerts. Calling setWebChromeClient again would replace this client, and with it both the bar
 * and the alert forwarding.
 */
package com.zenroro.club.sv.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * A WebView with a thin progress bar along its top that fills while a page loads and hides when
 * it is done. JS alerts go to the ChromeClientListener the screen sets.
 */
public class ProgressWebView extends WebView {

    public interface ChromeClientListener {
        boolean onJsAlert(WebView view, String url, String message, JsResult result);
    }

    private final ProgressBar progressBar;
    private ChromeClientListener chromeClientListener;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The horizontal style draws a determinate bar that takes the page's 0..100 progress.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        int height = (int) (3 * getResources().getDisplayMetrics().density);
        // WebView's absolute LayoutParams place the bar at x 0, y 0, full width and 3 dp tall.
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // Hidden at 100; any later progress below 100, such as the next page load, shows
                // it again.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // With a listener set, its return value says whether the alert was handled; with
                // none, the default handling applies.
                if (chromeClientListener != null) {
                    return chromeClientListener.onJsAlert(view, url, message, result);
                }
                return super.onJsAlert(view, url, message, result);
            }
        });
    }

    public void setWebChromeClientListener(ChromeClientListener listener) {
        // Passing null restores the default alert handling.
        chromeClientListener = listener;
    }
}
