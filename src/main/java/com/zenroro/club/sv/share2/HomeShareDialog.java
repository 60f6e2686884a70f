/*
 * Bottom dialog with three action buttons and a close button, handing off to LiveStartChecker,
 * PublishGate or VideoShowRecordLauncher. The constructor puts the layout on the window, sizes it
 * to screen width and wrapped height at the bottom, wires each button, and shows the live button
 * only for gender code 2. All setup sits inside the window null check, so without a window the
 * dialog has no content and no listeners.
 */
package com.zenroro.club.sv.share2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.ActivityStack;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.room.entry.LiveStartChecker;
import com.zenroro.club.sv.circle.PublishGate;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.zenroro.club.sv.shortvideo.launcher.VideoShowRecordLauncher;
import com.luck.picture.lib.tools.DoubleUtils;

import java.lang.ref.WeakReference;

public class HomeShareDialog extends Dialog {
    public HomeShareDialog(Activity activity) {
        super(activity, R.style.DialogStyleBottom);
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_home_share);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Width comes from ScreenMetrics.screenWidth truncated to an int, while height wraps
            // the content.
            layoutParams.width = (int) ScreenMetrics.screenWidth;
            window.setGravity(Gravity.BOTTOM);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            View liveBtn = findViewById(R.id.home_share_live_btn);
            View dynamicBtn = findViewById(R.id.home_share_dynamic_btn);
            View videoShowBtn = findViewById(R.id.home_share_video_show_btn);
            View closeBtn = findViewById(R.id.home_share_close_tn);
            liveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed on every tap, but a repeat tap inside DoubleUtils'
                    // fast-click window skips the anchor check.
                    dismiss();
                    if (!DoubleUtils.isFastDoubleClick()) {
                        // The activity is held through a WeakReference, so the check does not keep
                        // it reachable.
                        LiveStartChecker.checkAnchor(new WeakReference<Context>(activity));
                    }
                }
            });
            dynamicBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Publishes from the activity on top of ActivityStack, not the one passed to
                    // the constructor, then dismisses.
                    PublishGate.publish(ActivityStack.getTopActivity());
                    dismiss();
                }
            });
            videoShowBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoShowRecordLauncher.startRecord(activity);
                    dismiss();
                }
            });
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            int myGender = UserManager.getInstance().getGender();
            // Only gender code 2 sees the live button; any other value removes it from the layout
            // with GONE.
            if(myGender == 2){
                liveBtn.setVisibility(View.VISIBLE);
            }else {
                liveBtn.setVisibility(View.GONE);
            }
        }
    }
}
