/*
 * Shows a seven-day check-in dialog. The constructor inflates the layout and looks up the seven
 * reward slots. bindData fills in the signed-day count, the rewards and an optional tip that can
 * be tapped. The confirm button calls the registered listener and then dismisses the dialog.
 * bindData must be called after construction, and bindRewards reads the signedCfg field that
 * bindData sets first.
 */
package com.zenroro.club.sv.home.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.bean.http.GetSignedCfgResponse;
import com.zenroro.club.sv.jump.JumpHelper;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class SignInDialog extends Dialog implements View.OnClickListener {

	private Window window;

	private TextView dayText;

	private TextView tipsText;

	private View confirmButton;

	/**
	 * Parallel arrays with one entry per day slot, 0–6. The reward list in the config may hold at
	 * most seven entries.
	 */
	private ImageView[] itemIcons = new ImageView[7];
	private TextView[] itemGoldNums = new TextView[7];
	private View[] itemOkBgs = new View[7];
	private ImageView[] itemOkIcons = new ImageView[7];
	private GetSignedCfgResponse.GetSignedCfg signedCfg;

	public interface OnSignInListener {
		void onSignIn();
	}

	private Context context;
	private OnSignInListener listener;

	public SignInDialog(Context context) {
		super(context, R.style.msDialogTheme);
		this.context = context;
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dialog_signin_btn:
				if (listener != null) {
					// The listener runs before dismiss, while the dialog is still showing. With no
					// listener set, the button only dismisses.
					listener.onSignIn();
				}
				dismiss();
				break;
		}
	}

	private void initViews() {
		window = getWindow();
		if (null != window) {
			window.setContentView(R.layout.dialog_signin);
			WindowManager.LayoutParams lp = window.getAttributes();
			// WRAP_CONTENT in both directions sizes the dialog to its layout.
			lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}

		dayText = (TextView) findViewById(R.id.dialog_signin_day);
		tipsText = (TextView) findViewById(R.id.dialog_signin_tips);

		confirmButton = findViewById(R.id.dialog_signin_btn);
		confirmButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

		itemIcons[0] = (ImageView) findViewById(R.id.dialog_signin_item_icon1);
		itemGoldNums[0] = (TextView) findViewById(R.id.dialog_signin_item_gold_num1);
		itemOkBgs[0] = findViewById(R.id.dialog_signin_item_ok_bg1);
		itemOkIcons[0] = (ImageView) findViewById(R.id.dialog_signin_item_ok1);

		itemIcons[1] = (ImageView) findViewById(R.id.dialog_signin_item_icon2);
		itemGoldNums[1] = (TextView) findViewById(R.id.dialog_signin_item_gold_num2);
		itemOkBgs[1] = findViewById(R.id.dialog_signin_item_ok_bg2);
		itemOkIcons[1] = (ImageView) findViewById(R.id.dialog_signin_item_ok2);

		itemIcons[2] = (ImageView) findViewById(R.id.dialog_signin_item_icon3);
		itemGoldNums[2] = (TextView) findViewById(R.id.dialog_signin_item_gold_num3);
		itemOkBgs[2] = findViewById(R.id.dialog_signin_item_ok_bg3);
		itemOkIcons[2] = (ImageView) findViewById(R.id.dialog_signin_item_ok3);

		itemIcons[3] = (ImageView) findViewById(R.id.dialog_signin_item_icon4);
		itemGoldNums[3] = (TextView) findViewById(R.id.dialog_signin_item_gold_num4);
		itemOkBgs[3] = findViewById(R.id.dialog_signin_item_ok_bg4);
		itemOkIcons[3] = (ImageView) findViewById(R.id.dialog_signin_item_ok4);

		itemIcons[4] = (ImageView) findViewById(R.id.dialog_signin_item_icon5);
		itemGoldNums[4] = (TextView) findViewById(R.id.dialog_signin_item_gold_num5);
		itemOkBgs[4] = findViewById(R.id.dialog_signin_item_ok_bg5);
		itemOkIcons[4] = (ImageView) findViewById(R.id.dialog_signin_item_ok5);

		itemIcons[5] = (ImageView) findViewById(R.id.dialog_signin_item_icon6);
		itemGoldNums[5] = (TextView) findViewById(R.id.dialog_signin_item_gold_num6);
		itemOkBgs[5] = findViewById(R.id.dialog_signin_item_ok_bg6);
		itemOkIcons[5] = (ImageView) findViewById(R.id.dialog_signin_item_ok6);

		itemIcons[6] = (ImageView) findViewById(R.id.dialog_signin_item_icon7);
		itemGoldNums[6] = (TextView) findViewById(R.id.dialog_signin_item_gold_num7);
		itemOkBgs[6] = findViewById(R.id.dialog_signin_item_ok_bg7);
		itemOkIcons[6] = (ImageView) findViewById(R.id.dialog_signin_item_ok7);
	}

	public void bindData(final GetSignedCfgResponse.GetSignedCfg cfg) {
		// Stored before the null checks, because bindRewards reads the signed-day count from this
		// field.
		signedCfg = cfg;
		// With a null config, nothing on screen changes.
		if (null != dayText && cfg != null) {
			dayText.setText(String.valueOf(cfg.getMy_signed()));

			bindRewards(cfg.getCfg());

			if (!TextUtils.isEmpty(cfg.getContent())) {
				tipsText.setVisibility(View.VISIBLE);
				tipsText.setText(cfg.getContent());
				// Tapping the tip passes the config's URI type and value to JumpHelper, with the
				// context held weakly.
				tipsText.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						JumpHelper.handleJump(new WeakReference<Context>(context), cfg.getUri_type(), cfg.getUri_value());
					}
				}));
			} else {
				tipsText.setVisibility(View.GONE);
			}
		}
	}

	private void bindRewards(List<Integer> cfg) {

		// Only slots that have a list entry are updated. With five entries, slots 5 and 6 keep
		// their layout defaults.
		for(int i=0;i<cfg.size();i++){
			Integer gold = cfg.get(i);

			// Slot kinds are fixed by position. Slots 0, 1, 3 and 5 show gold with the amount (50
			// gives "+50"). Slots 2 and 4 show a lucky box and slot 6 a big lucky box, and box
			// slots ignore the amount.
			if (i == 0 || i == 1 || i == 3|| i == 5) {
				itemIcons[i].setImageResource(R.drawable.dialog_signin_gold);
				itemGoldNums[i].setText(String.valueOf( "+"+gold));
			} else if (i == 2 || i == 4) {
				itemIcons[i].setImageResource(R.drawable.dialog_signin_gift);
				itemGoldNums[i].setText("幸运宝箱");
			} else if (i == 6) {
				itemIcons[i].setImageResource(R.drawable.dialog_signin_big_gift);
				itemGoldNums[i].setText("幸运大宝箱");
			}
			// Slots below the signed count are marked done. With my_signed 3, slots 0–2 show the
			// check and slots 3–6 hide it.
			if(i>=signedCfg.getMy_signed()){
				itemOkBgs[i].setVisibility(View.GONE);
				itemOkIcons[i].setVisibility(View.GONE);
			}else{
				itemOkBgs[i].setVisibility(View.VISIBLE);
				itemOkIcons[i].setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Replaces any earlier listener. Pass null so the button only dismisses.
	 */
	public void setOnSignInListener(OnSignInListener listener) {
		this.listener = listener;
	}

}
