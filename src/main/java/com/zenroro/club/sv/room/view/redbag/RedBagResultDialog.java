/*
 * Shows the outcome of a red-bag snatch: the message text, an icon chosen from the coin amount, a
 * close button and an invite button. All setup happens in the constructor, so callers only need to
 * call show().
 */
package com.zenroro.club.sv.room.view.redbag;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.jump.JumpHelper;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;

public class RedBagResultDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept so the invite tap can hand it to the jump helper.
     */
    private Context context;
    private ImageView iconView;
    private TextView titleView;
    private View inviteView;
    private View closeView;


    public RedBagResultDialog(Context context, int coin, String msg) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        initViews(coin, msg);
    }

    private void initViews(int coin, String msg) {
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_red_bag_result_layout);

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

            iconView = findViewById(R.id.dialog_red_bag_result_icon);
            titleView = findViewById(R.id.dialog_red_bag_result_title);
            inviteView = findViewById(R.id.dialog_red_bag_result_invite);
            closeView = findViewById(R.id.dialog_red_bag_close);
            inviteView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
            closeView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

            titleView.setText(msg);

            // Any positive coin amount shows the "got" icon. Zero or a negative amount shows the
            // empty icon, as with the list dialog's result-4 path.
            if (coin > 0)
                iconView.setImageResource(R.drawable.red_bag_get);
            else
                iconView.setImageResource(R.drawable.red_bag_none);

        }

        // Only the close button dismisses this dialog; back presses and outside touches do not.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_red_bag_close)
            dismiss();
        // The invite tap leaves the dialog open and passes the jump helper a weak reference to the
        // context with the "invite" target.
        if(v.getId()==R.id.dialog_red_bag_result_invite){
            JumpHelper.handleJump(new WeakReference<Context>(context),"invite",null);
        }
    }
}
