/*
 * Shows a floating panel with one line of text and a close control, meant to be placed in a
 * WindowManager window. setMsg replaces the text. The close tap removes this view from the
 * application context's WindowManager and then clears the panel that AgoraAVChatManager holds,
 * through setHuatiFloatView(null).
 */
package com.zenroro.club.sv.agora.avchat.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.agora.avchat.manager.AgoraAVChatManager;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.tendcloud.dot.DotOnclickListener;

public class AVChatHuatiFloatView extends RelativeLayout {
    private TextView contentText;

    public AVChatHuatiFloatView(Context context) {
        super(context);

        init(context);
    }

    public AVChatHuatiFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public AVChatHuatiFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        // Inflates with this as the root, so the layout's views become children of this
        // RelativeLayout and the findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.avchat_huati_layout, this);

        contentText = (TextView) findViewById(R.id.chatting_huati_content);

        // closeClickListener is already set here: field initializers run after super() returns and
        // before the constructor body, which is where init is called.
        findViewById(R.id.chatting_huati_close).setOnClickListener(DotOnclickListener.getDotOnclickListener(closeClickListener));
    }

    public void setMsg(String msg) {
        // A null or empty message leaves the current text unchanged rather than clearing it.
        if (!TextUtils.isEmpty(msg) && contentText != null) {
            contentText.setText(msg);
        }
    }

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // removeView throws when this view is not attached to the manager, for example on
                // a second tap after removal. The catch logs it, and setHuatiFloatView(null) is
                // then skipped.
                WindowManager windowManager = (WindowManager) NimSessionHelper.getAppContext().getSystemService(Context.WINDOW_SERVICE);
                if (windowManager != null) {
                    windowManager.removeView(AVChatHuatiFloatView.this);
                }
                AgoraAVChatManager.getInstance().setHuatiFloatView(null);
            } catch (Exception e) {
                LogUtil.getInstance().error(e);
            }
        }
    };
}
