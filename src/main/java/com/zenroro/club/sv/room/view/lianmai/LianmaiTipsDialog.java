/*
 * Shows a modal dialog as wide as the screen with one button that dismisses it. Back key and
 * outside taps are disabled, so that button is the only way to close it, and nothing is set up
 * when the dialog has no window.
 */
package com.zenroro.club.sv.room.view.lianmai;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.tendcloud.dot.DotOnclickListener;

public class LianmaiTipsDialog extends Dialog{

	public LianmaiTipsDialog(Context context){
		super(context, R.style.msDialogTheme);
		initWindow();
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}
	
	private void initWindow(){
		Window window = getWindow();
		if(window != null){
			
			window.setContentView(R.layout.dialog_lianmai_tips);

			WindowManager.LayoutParams attrs = window.getAttributes();
			// The cast drops any fractional part of ScreenMetrics.screenWidth.
			attrs.width = (int) ScreenMetrics.screenWidth;
			attrs.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			window.setAttributes(attrs);

			View btn = findViewById(R.id.dialog_lianmai_tips_btn);
			btn.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			}));
		}
	}
}
