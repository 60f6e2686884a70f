/*
 * A modal dialog that shows three requirements taken from a match-start response: album photo,
 * face verification and real-name check. bindStatus turns each status code into a label or a
 * button. An unfinished requirement becomes a button that dismisses the dialog and opens the
 * screen for that step. Back and outside touches do not cancel the dialog, so it is closed through
 * its buttons.
 */
package com.zenroro.club.sv.mission.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.appfaceauth.activity.AppfaceAuthActivity;
import com.zenroro.club.sv.bean.http.GirlVideoMatchStartResponse;
import com.zenroro.club.sv.my.activity.EditUserAlbumActivity;
import com.zenroro.club.sv.my.activity.RealnameActivity;
import com.tendcloud.dot.DotOnclickListener;

public class GirlVideoForbiddenDialog extends Dialog {

	private Context context;
	/**
	 * The face-verification button passes this value to AppfaceAuthActivity as the
	 * "realpersoncomplete" extra.
	 */
	private int realPersonStatus;
	
	public GirlVideoForbiddenDialog(Context context, GirlVideoMatchStartResponse.GirlVideoMatchStart start) {
		super(context, R.style.msDialogTheme);
        Window window = this.getWindow();
        if(window == null) {
        	return;
        }
        
        this.context = context;
        window.setContentView(R.layout.dialog_girl_video_start_forbidden);        
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        
        // With a null response, no status is bound and the close button gets no listener.
        if (start != null) {
        	TextView appfaceBtn = findViewById(R.id.dialog_girl_vm_appface_btn);
        	TextView faceverifyBtn = findViewById(R.id.dialog_girl_vm_faceverify_btn);
        	TextView realnameBtn = findViewById(R.id.dialog_girl_vm_realname_btn);
        	
        	realPersonStatus = start.getRealpersoncomplete();
        	bindStatus(appfaceBtn, start.getFacescore());
        	bindStatus(faceverifyBtn, start.getRealperson());
        	bindStatus(realnameBtn, start.getRealname());
		   
		    	
		    findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
		    });
        }
	    
	    setCancelable(false);
	    setCanceledOnTouchOutside(false);
	}

	/**
	 * Status 2 shows a grey completed label and status 1 shows a grey under-review label; neither
	 * gets a click listener. Any other value, such as 0, gets the selector background and becomes
	 * a clickable button.
	 */
	private void bindStatus(TextView btn, int status){
    	if(status == 2){
	      	btn.setBackgroundResource(R.drawable.shape_rect_corners_50_eeeeee);
	      	btn.setText("已完成");
	      }else if(status == 1){
	        btn.setBackgroundResource(R.drawable.shape_rect_corners_50_eeeeee);
	      	btn.setText("审核中");
	      }else{
	        btn.setBackgroundResource(R.drawable.btn_circle_bg_selector);
	        btn.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
					// One listener class serves all three buttons and routes by view id. A button
					// whose id matches none of the three still dismisses the dialog.
					if(view.getId() == R.id.dialog_girl_vm_appface_btn){
						context.startActivity(new Intent(context, EditUserAlbumActivity.class));
					}else if(view.getId() == R.id.dialog_girl_vm_faceverify_btn){
						Intent intent = new Intent(context, AppfaceAuthActivity.class);
						intent.putExtra("realpersoncomplete", realPersonStatus);
						context.startActivity(intent);
					}else if(view.getId() == R.id.dialog_girl_vm_realname_btn){
						context.startActivity(new Intent(context, RealnameActivity.class));
					}
				}
			}));
	     }
	}
}
