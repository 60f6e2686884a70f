/*
 * Shows an app update prompt with a version label and release notes, turning each '|' in the notes
 * into a line break. The button starts an APK download through the system download provider, opens
 * UpdateDownloadDialog with the same type and dismisses this dialog. If the provider is disabled,
 * a toast appears and its settings page opens instead of a download starting. The type decides
 * whether the close icon is shown.
 */
package com.zenroro.club.sv.home.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.base.ui.view.dialog.UpdateDownloadDialog;
import com.zenroro.club.sv.download.ApkDownloader;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.tendcloud.dot.DotOnclickListener;

import java.util.List;

public class UpdateDialog extends Dialog implements View.OnClickListener {

	private Window window;

	private LinearLayout buttonLayout;

	private ImageView closeButton;

	private TextView versionText;

	private TextView contentText;

	private Context context;

	private String version;

	private String content;

	private int type;

	private String downloadUrl;

	public UpdateDialog(Context context, String version, String content, int type, String downloadUrl) {
		super(context, R.style.msDialogTheme);
		this.context = context;
		this.version = version;
		// content must not be null. "Fix A|Fix B" becomes two lines.
		this.content = content.replaceAll("\\|", "\n");
		this.type = type;
		this.downloadUrl = downloadUrl;
		initViews();
	}
	private boolean canHandleIntent(Intent intent) {
		// Requires at least one activity matching with MATCH_DEFAULT_ONLY, so startActivity is
		// called only when something can handle the intent.
		List<ResolveInfo> resolves = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return resolves.size() > 0;
	}
	private void startDownload() {
		if (!isDownloadEnabled()) {
			CommonUtils.showToast("下载服务不用,请您启用");
			openDownloadSettings();
			return;
		}
		// An empty URL starts nothing and shows no message.
		if (!TextUtils.isEmpty(downloadUrl)) {
			ApkDownloader.start(context, downloadUrl,
					context.getResources().getString(com.netease.nimlib.R.string.app_name));
		}
	}

	private void initViews() {

		window = getWindow();
		window.setContentView(R.layout.dialog_update);
		WindowManager.LayoutParams lp = window.getAttributes();
		// The dialog spans the full screen width and wraps its content height.
		lp.width = (int) (ScreenMetrics.screenWidth);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		buttonLayout = (LinearLayout) findViewById(R.id.update_dialog_btn);
		versionText = (TextView) findViewById(R.id.update_dialog_version);
		contentText = (TextView) findViewById(R.id.update_dialog_content);
		closeButton = (ImageView) findViewById(R.id.update_dialog_close);

		versionText.setText(version);
		contentText.setText(content);
		buttonLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		closeButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		// Type 2 shows the close icon and type 3 hides it. Any other value keeps the layout's
		// default.
		if(type == 2){
			closeButton.setVisibility(View.VISIBLE);
		}else if(type == 3){
			closeButton.setVisibility(View.GONE);
		}
	}

	private void openDownloadSettings() {
		Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
		intent.setData(Uri.parse("package:" + "com.android" + ".providers.downloads"));
		if (canHandleIntent(intent)) {
			context.startActivity(intent);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.update_dialog_btn:
				startDownload();
				// The follow-up dialog cannot be dismissed with back or an outside touch.
				Dialog dld = new UpdateDownloadDialog(context,type);
				dld.setCanceledOnTouchOutside(false);
				dld.setCancelable(false);
				dld.show();
				dismiss();
				break;
			case R.id.update_dialog_close:
				dismiss();

				break;
			default:
				break;
		}
	}
	private boolean isDownloadEnabled() {
		try {
			int setting = context.getPackageManager().getApplicationEnabledSetting("com.android" + ".providers.downloads");
			// Any disabled state, including disabled by the user or disabled until used, counts as
			// off. The default and enabled states count as on.
			return !(setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER || setting == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED);
		} catch (Exception e) {
			// A failed lookup, such as the provider package being absent, is logged and treated as
			// disabled, which sends the user to settings.
			e.printStackTrace();
		}
		return false;
	}
}
