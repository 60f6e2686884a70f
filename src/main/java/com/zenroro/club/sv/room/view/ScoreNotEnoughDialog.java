/*
 * Dialog telling the user their points are insufficient, with a close icon that only dismisses and
 * a confirm button that dismisses and jumps to the task target.
 */
package com.zenroro.club.sv.room.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;

/**
 * 积分不够
 */
public class ScoreNotEnoughDialog extends Dialog implements View.OnClickListener {

	private Window window;
	private ImageView closeIcon;
	private TextView confirmButton;
	private Context context;

	public ScoreNotEnoughDialog(Context context) {
		super(context, R.style.UserInfoDialogStyleBottom);

		this.context =context;
		initViews();
	}

	private void initViews() {
		window = this.getWindow();

		window.setContentView(R.layout.dialog_score_not_enough_layout);
		WindowManager.LayoutParams lp = window.getAttributes();
		// Full screen width, with height wrapping the content rather than filling the screen.
		lp.width = (int) ScreenMetrics.screenWidth;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

		closeIcon = (ImageView) findViewById(R.id.score_not_enough_close_icon);
		confirmButton = (TextView) findViewById(R.id.score_not_enough_btn);

		closeIcon.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		confirmButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.score_not_enough_close_icon:
			dismiss();
			break;

		case R.id.score_not_enough_btn:
			dismiss();
			// handleJump receives the context through a WeakReference along with the target name
			// task.
			JumpHelper.handleJump(new WeakReference<Context>(context), "task", null);
			break;
		}
	}
}
