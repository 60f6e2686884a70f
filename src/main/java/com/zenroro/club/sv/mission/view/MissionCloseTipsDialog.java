/*
 * A dialog that shows an optional message and three buttons. Two of the buttons only dismiss it,
 * and the third dismisses it and opens ConversationActivity. The constructor builds all the
 * content at once through setupContent.
 */
package com.zenroro.club.sv.mission.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.my.activity.ConversationActivity;
import com.tendcloud.dot.DotOnclickListener;

public class MissionCloseTipsDialog extends Dialog {

    /**
     * The context is kept so the chat button can launch ConversationActivity.
     */
    private Context context;
    private Window window = null;
    
    public MissionCloseTipsDialog(Context context, String msg) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        setupContent(msg);
    }

    private void setupContent(String msg) {
        window = this.getWindow();
        // With no window, nothing is inflated and no listeners are set.
        if (window == null) {
            return;
        }
        window.setContentView(R.layout.dialog_mission_close_tips);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        
        TextView msgText = (TextView) findViewById(R.id.dialog_mission_close_msg);
        // A null or empty message keeps the text defined in the layout.
        if (!TextUtils.isEmpty(msg)) {
            msgText.setText(msg);
        }
        
        View closeButton = findViewById(R.id.dialog_mission_close_btn);
        View chatButton = findViewById(R.id.dialog_mission_close_btn2);
        View dismissButton = findViewById(R.id.dialog_mission_close_dismiss);
        
		closeButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MissionCloseTipsDialog.this.dismiss();
			}
		}));
		
		chatButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The dialog is dismissed first, then the conversation screen is started with the
				// dialog's context.
				MissionCloseTipsDialog.this.dismiss();
				Intent intent = new Intent(context, ConversationActivity.class);
		        context.startActivity(intent);
			}
		}));
		
        dismissButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MissionCloseTipsDialog.this.dismiss();
			}
		}));
    }

}
