/*
 * Popup menu offering block, recharge rules, clear chat history, user info and cancel. The first
 * four report PULL_BACK, RECHARGE_RULE, CLEAR_CHAT_HISTORY or HOME_PAGE to the listener and then
 * close the popup, while cancel only closes it. A touch released above the root container also
 * closes it.
 */
package com.netease.nim.uikit.popuwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.tendcloud.dot.DotOnclickListener;

/** 更多操作，弹出窗口 */
public class MoreActivePopuWindow extends BasePopupWindow implements View.OnClickListener {

    /** 拉黑*/
    public static final int PULL_BACK = 0;
    /** 充值规则*/
    public static final int RECHARGE_RULE = 1;
    /** 删除聊天记录*/
    public static final int CLEAR_CHAT_HISTORY = 2;
    /** 用户信息*/
    public static final int HOME_PAGE = 3;

    private View rootView;
    /**
     * Public and may be null, so every branch of onClick checks it before calling.
     */
    public OnMoreItemClickListener onMoreItemClickListener;

    private TextView tvPullBlack;
    private TextView tvRechargeRule;
    private TextView tvClearRecord;
    private TextView tvUserinfo;
    private TextView tvCancel;

    public MoreActivePopuWindow(Context context) {
        super();
        rootView = LayoutInflater.from(context).inflate(R.layout.more_active_popuwindow_layout, null);
        setContentView(rootView);
        initView(rootView);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The top of more_active_popu_root is compared with the event's y in the inflated
                // root's coordinates. For example, with top 300, a release at y 120 dismisses the
                // popup, and a release at y 320 leaves it open.
                int top = rootView.findViewById(R.id.more_active_popu_root).getTop();
                int action = event.getAction();
                int eventY = (int) event.getY();
                if(action == MotionEvent.ACTION_UP && eventY < top) {
                    dismiss();
                }
                // Returning true consumes all touches on the root, not just the release that may
                // dismiss.
                return true;
            }
        });
    }

    private void initView(View rootView) {
        tvPullBlack = (TextView) rootView.findViewById(R.id.tv_pull_back);
        tvRechargeRule = (TextView) rootView.findViewById(R.id.tv_recharge_rule);
        tvClearRecord = (TextView) rootView.findViewById(R.id.tv_clear_chat_record);
        tvUserinfo = (TextView) rootView.findViewById(R.id.tv_touser_info);
        tvCancel = (TextView) rootView.findViewById(R.id.tv_cancel);

        // Each of the five views gets its listener from DotOnclickListener.getDotOnclickListener,
        // with this popup passed as the target.
        tvPullBlack.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        tvRechargeRule.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        tvClearRecord.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        tvUserinfo.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        tvCancel.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
    }


    @Override
    public void onClick(View v) {
        // The listener is called before dismiss, so it runs while the popup is still showing. The
        // popup closes even when no listener is set.
        if (v.getId() == R.id.tv_pull_back) { // 拉黑
            if (onMoreItemClickListener != null) {
                onMoreItemClickListener.click(PULL_BACK);
            }
            dismiss();
        } else if (v.getId() == R.id.tv_recharge_rule) { // 充值规则
            if (onMoreItemClickListener != null) {
                onMoreItemClickListener.click(RECHARGE_RULE);
            }
            dismiss();
        } else if (v.getId() == R.id.tv_clear_chat_record) { // 删除聊天记录
            if (onMoreItemClickListener != null) {
                onMoreItemClickListener.click(CLEAR_CHAT_HISTORY);
            }
            dismiss();
        } else if (v.getId() == R.id.tv_touser_info) { // 用户信息
            if (onMoreItemClickListener != null) {
                onMoreItemClickListener.click(HOME_PAGE);
            }
            dismiss();
        } else if (v.getId() == R.id.tv_cancel) { // 取消
            // Cancel reports nothing and only closes the popup.
            dismiss();
        }
    }

    /**
     * 设置点击回调类，回调后予以需要的操作
     * @param onMoreItemClickListener - 点击回调类
     */
    public void setOnMoreItemClickListener(OnMoreItemClickListener onMoreItemClickListener) {
        this.onMoreItemClickListener = onMoreItemClickListener;
    }

    /**
     * 点击回调类
     * 1. 类型，具体请见本类上的常量
     */
    public interface OnMoreItemClickListener {
        /**
         * 点击回调
         * @param type - 点击
         */
        public void click(int type);
    }
}
