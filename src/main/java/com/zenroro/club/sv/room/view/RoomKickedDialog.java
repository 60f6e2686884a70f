/*
 * Full-screen dialog telling the user they were kicked from a live room, with part of the notice
 * shown in grey. Both buttons dismiss and return to the room controller's guide, so
 * setRoomController must be called before either is tapped.
 */
package com.zenroro.club.sv.room.view;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.room.ui.RoomView;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.tendcloud.dot.DotOnclickListener;

/**
 * 直播间-被踢
 */
public class RoomKickedDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private TextView titleView;
	private TextView backView;
	private TextView buyVipView;
	private Window window;
	private RoomView roomController;

	public RoomKickedDialog(Context ctx) {
		super(ctx, R.style.FlowerDialogStyleBottom);
		setupWindow(ctx);
	}

	/**
	 * getWindow is used without a null check, so setup relies on the dialog having a window at
	 * construction.
	 */
	private void setupWindow(Context ctx) {
		context = ctx;
		window = getWindow();
		window.setContentView(R.layout.dialog_live_kicked);

		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = (int) ScreenMetrics.screenWidth;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(lp);

		titleView = (TextView) findViewById(R.id.live_kicked_title);
		TextView tipView = (TextView) findViewById(R.id.live_kicked_tips);

		backView = (TextView) findViewById(R.id.live_kicked_back);
		buyVipView = (TextView) findViewById(R.id.live_kicked_buyvip);

		backView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		buyVipView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.live_kicked_back: {
			dismiss();
			roomController.showGuide();
			break;
		}

		case R.id.live_kicked_buyvip: {
			dismiss();
			roomController.showGuide();
			break;
		}
		}
	}

	/**
	 * Greys the title from a computed start offset up to where the phrase 踢出了直播间 begins; the title
	 * must be non-null and contain that phrase, since a missing phrase gives an end of -1 and
	 * setSpan throws.
	 */
	public void setKickedText(String title) {
		int startPosition = title.indexOf("") + 2;
		int endPosition = title.indexOf("踢出了直播间");
		SpannableString styledText = new SpannableString(title);
		styledText.setSpan(
				new ForegroundColorSpan(context.getResources().getColor(R.color.gray_7e)),
				startPosition, endPosition, 33);
		titleView.setText(styledText);
	}

	public void setRoomController(RoomView ctrl) {
		roomController = ctrl;
	}
}
