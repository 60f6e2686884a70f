/*
 * Dialog with two tabs, each showing a web page (DomainConfig.noticeUrl and
 * DomainConfig.activityUrl), plus a close button. Both WebViews start loading when the dialog is
 * built. The tab listeners only swap which WebView is visible and restyle the tab text and
 * underline, so switching tabs does not reload a page.
 */
package com.zenroro.club.room.view.pk;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.config.DomainConfig;
import com.tendcloud.dot.DotOnclickListener;

public class PkIntroDialog extends Dialog {

	public PkIntroDialog(Context context) {
		// The msDialogTheme style is applied by the superclass before setupViews inflates the
		// content.
		super(context, R.style.msDialogTheme);
		setupViews(context);
	}

	/**
	 * All setup depends on the window: when getWindow returns null, nothing is inflated and no
	 * listeners are attached.
	 */
	private void setupViews(final Context context) {
		final Window window = getWindow();
		if (window != null) {
			window.setContentView(R.layout.dialog_room_pk_intro);
			WindowManager.LayoutParams windowParams = window.getAttributes();
			// The window is sized to its content instead of the theme's default dialog size.
			windowParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			window.setAttributes(windowParams);
			View tabView1 = findViewById(R.id.dialog_room_pk_tab1);
			View tabView2 = findViewById(R.id.dialog_room_pk_tab2);
			final TextView tabTextView1 = (TextView) findViewById(R.id.dialog_room_pk_tab1_text);
			final TextView tabTextView2 = (TextView) findViewById(R.id.dialog_room_pk_tab2_text);
			final View tabLineView1 = findViewById(R.id.dialog_room_pk_tab1_line);
			final View tabLineView2 = findViewById(R.id.dialog_room_pk_tab2_line);
			final WebView webView1 = (WebView) findViewById(R.id.dialog_room_pk_webview1);
			final WebView webView2 = (WebView) findViewById(R.id.dialog_room_pk_webview2);
			// Selecting tab 1 gives it dark text and a visible underline, greys tab 2 and hides
			// its underline, and shows only webView1; tab 2's listener is the mirror image.
			tabView1.setOnClickListener(DotOnclickListener.getDotOnclickListener(view -> {
				tabTextView1.setTextColor(context.getResources().getColor(R.color.black_light_333333));
				tabLineView1.setVisibility(View.VISIBLE);
				tabTextView2.setTextColor(context.getResources().getColor(R.color.gray_99));
				tabLineView2.setVisibility(View.GONE);
				webView1.setVisibility(View.VISIBLE);
				webView2.setVisibility(View.GONE);
			}));
			tabView2.setOnClickListener(DotOnclickListener.getDotOnclickListener(view -> {
				tabTextView1.setTextColor(context.getResources().getColor(R.color.gray_99));
				tabLineView1.setVisibility(View.GONE);
				tabTextView2.setTextColor(context.getResources().getColor(R.color.black_light_333333));
				tabLineView2.setVisibility(View.VISIBLE);
				webView1.setVisibility(View.GONE);
				webView2.setVisibility(View.VISIBLE);
			}));
			// Both pages begin loading at construction, so the hidden tab's page is already
			// loading before the user switches to it.
			webView1.loadUrl(DomainConfig.noticeUrl);
			webView2.loadUrl(DomainConfig.activityUrl);
			// Close only dismisses the dialog; the WebViews are not stopped or destroyed here.
			findViewById(R.id.dialog_close).setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
				}
			}));
		}
	}
}
