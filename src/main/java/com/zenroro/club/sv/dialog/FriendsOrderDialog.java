/*
 * Bottom-sheet picker for the order of the IM friends list, with two buttons. Construction sets up
 * the window and finds the buttons, and setOnOrderChangeListener must be called afterwards to make
 * them respond. A click highlights the chosen button in color_ff156a, sets the other to the dark
 * grey colour and reports the choice. The first button passes false and the second passes true to
 * onOrderChanged. Neither click dismisses the sheet.
 */
package com.zenroro.club.sv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.axiaodiao.huacha.R;
import com.tendcloud.dot.DotOnclickListener;

/**
 * im页面好友列表排序
 */

public class FriendsOrderDialog extends Dialog {

    private Button firstButton;
    private Button secondButton;
    /**
     * Kept so the click handlers can look up colour resources after construction.
     */
    private Context context;

    public FriendsOrderDialog(Context context) {
        super(context, R.style.DialogStyleBottom);
        initView(context);
    }

    private void initView(Context context) {
        Window window = getWindow();
        this.context = context;

        if (window != null) {
            window.setContentView(R.layout.dialog_friends_order_layout);
            WindowManager.LayoutParams lp = window.getAttributes();
            // With the bottom gravity, this gives a full-width sheet at the bottom of the screen.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(lp);
            firstButton = (Button) findViewById(R.id.dialog_friends_order_btn1);
            secondButton = (Button) findViewById(R.id.dialog_friends_order_btn2);
        }
    }

    /**
     * Each call replaces both handlers. The listener must not be null, because both handlers call
     * it without a check.
     */
    public void setOnOrderChangeListener(final OrderChangeListener listener) {
        firstButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons are recoloured on every click, so the highlight always follows the
                // last click whatever the earlier state was.
                firstButton.setTextColor(context.getResources().getColor(R.color.color_ff156a));
                secondButton.setTextColor(context.getResources().getColor(R.color.black_light_333333));
                listener.onOrderChanged(false);
            }
        }));

        secondButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                firstButton.setTextColor(context.getResources().getColor(R.color.black_light_333333));
                secondButton.setTextColor(context.getResources().getColor(R.color.color_ff156a));
                listener.onOrderChanged(true);
            }
        }));
    }

    public interface OrderChangeListener {
        void onOrderChanged(boolean defaultOrder);
    }
}
