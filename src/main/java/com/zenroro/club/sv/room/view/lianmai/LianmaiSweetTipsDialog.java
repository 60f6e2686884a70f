/*
 * Shows a modal dialog that puts the given sweetLevel into two labels and offers a link to a web
 * help page plus a close button. The constructor stores the context before initWindow runs,
 * because the link's click handler later uses it to start H5WebViewActivity with a URL from
 * DomainConfig. Both click handlers are wrapped by DotOnclickListener and end by dismissing the
 * dialog.
 */
package com.zenroro.club.sv.room.view.lianmai;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.live.activity.H5WebViewActivity;
import com.tendcloud.dot.DotOnclickListener;

public class LianmaiSweetTipsDialog extends Dialog{

	
	/**
	 * Set in the constructor before initWindow, so the link handler always has a context to launch
	 * from.
	 */
	private Context context = null;

	public LianmaiSweetTipsDialog(Context context, int sweetLevel){
		super(context, R.style.msDialogTheme);
		this.context = context;
		initWindow(sweetLevel);
		// With back key and outside taps disabled, only the two click handlers can close the
		// dialog.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	private void initWindow(final int sweetLevel){
		Window window = getWindow();
		// If no window exists, no layout or listeners are set up.
		if(window != null){

			window.setContentView(R.layout.dialog_lianmai_sweet_tips);

			WindowManager.LayoutParams attrs = window.getAttributes();
			attrs.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			attrs.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			window.setAttributes(attrs);

			TextView sweetLevelText = (TextView)findViewById(R.id.dialog_lianmai_sweet_tips_num);
			// The int is concatenated as-is, so sweetLevel 3 puts "3" between the two fixed parts.
			sweetLevelText.setText("密友" + sweetLevel + "级");

			TextView tipsTo = (TextView)findViewById(R.id.dialog_lianmai_sweet_tips_to);
			tipsTo.setText("如何达到密友" + sweetLevel + "级 >>");

			View btn = findViewById(R.id.dialog_lianmai_sweet_tips_btn);

			tipsTo.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,H5WebViewActivity.class);
					intent.putExtra("hall_master_data", DomainConfig.getApiUrl("/h5/help/level_intimacy"));
					context.startActivity(intent);
					// Dismissal follows startActivity, so the dialog closes once the help page is
					// launched.
					dismiss();
				}
			}));

			btn.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			}));

		}
	}
}
