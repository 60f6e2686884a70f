/*
 * Bottom-anchored, full-width dialog that lists the pay modes held by UserManager and reports the
 * one the user taps. The constructor builds everything at once: it sets the layout, wires the
 * close button, loads the modes and attaches a RecyclerView whose adapter reads the dialog's
 * payModes field. The mode passed to the constructor gets the selected icon. Tapping any row
 * notifies the listener, if one is set, and then dismisses the dialog.
 */
package com.zenroro.club.sv.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.bean.pay.PayMode;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.user.UserManager;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.List;

public class PayModeSelectDialog extends Dialog {

    private Context    context;
    /**
     * The row that shows the selected icon. It is compared by identity with the entries of
     * payModes.
     */
    private PayMode selectedMode;
    /**
     * Replaced by the list from UserManager during construction. If that list is null,
     * getItemCount reports no rows.
     */
    private List<PayMode> payModes = new ArrayList<>();
    private OnPayModeSelectListener listener;

    public PayModeSelectDialog(Context context, PayMode mode) {
        super(context, R.style.DialogStyleBottom);

        this.selectedMode = mode;
        this.context = context;
        setupWindow();
    }


    private void loadPayModes(){
        // Read only once, during construction; an open dialog does not fetch the modes again.
        payModes = UserManager.getInstance().getPayModes();
    }

    private void setupWindow() {
        Window window = getWindow();
        // With no window, nothing is set up and the dialog has no content.
        if (null == window) {
            return;
        }

        window.setContentView(R.layout.dialog_pay_mode_select_layout);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(lp);

        findViewById(R.id.dialog_recharge_mode_select_close).setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        }));

        // Must run before the adapter is attached, so that the adapter's first count sees the
        // loaded list.
        loadPayModes();

        RecyclerView contentView = (RecyclerView) findViewById(R.id.dialog_recharge_mode_select_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        contentView.setLayoutManager(layoutManager);
        contentView.setHasFixedSize(true);
        contentView.setAdapter(new PayModeAdapter(context));
    }

    private class PayModeAdapter extends RecyclerView.Adapter<PayModeViewHolder> {

        private LayoutInflater inflater;

        PayModeAdapter(Context ctx) {
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public PayModeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.dialog_recharge_mode_select_item, parent, false);
            PayModeViewHolder payModeViewHolder = new PayModeViewHolder(view);
            payModeViewHolder.title = (TextView) view.findViewById(R.id.dialog_recharge_mode_select_item_title);
            payModeViewHolder.icon = (ImageView) view.findViewById(R.id.dialog_recharge_mode_select_item_icon);
            payModeViewHolder.selectIcon = (ImageView) view.findViewById(R.id.dialog_recharge_mode_select_item_sel);
            return payModeViewHolder;
        }

        @Override
        public void onBindViewHolder(final PayModeViewHolder viewHolder, final int i) {
            try {
                // Any exception while binding a row is logged instead of thrown, which leaves that
                // row unbound rather than crashing the list.
                final PayMode mode = payModes.get(i);

                viewHolder.itemView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener field is read at click time, so setOnPayModeSelectListener
                        // can be called after construction. With no listener, a tap only dismisses
                        // the dialog.
                        if (listener != null) {
                            listener.onPayModeSelected(mode);
                        }

                        dismiss();
                    }
                }));

                viewHolder.title.setText(mode.getName());
                viewHolder.icon.setImageResource(mode.getRedId());

                // This is a reference comparison. The row is marked only when the constructor's
                // mode is the same instance as the list entry; an equal but separate object gets
                // the unselected ring.
                if (selectedMode == mode) {
                    viewHolder.selectIcon.setImageResource(R.drawable.item_select);
                } else {
                    viewHolder.selectIcon.setImageResource(R.drawable.shape_oval_transparent_stroke_1dp_999999);
                }
            } catch (Exception e) {
                LogUtil.getInstance().error(e);
            }
        }

        @Override
        public int getItemCount() {
            if (payModes == null) {
                return 0;
            }
            return payModes.size();
        }
    }

    private class PayModeViewHolder extends RecyclerView.ViewHolder {
        TextView  title;
        ImageView icon;
        ImageView selectIcon;

        public PayModeViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Can be set at any point before the user taps a row.
     */
    public void setOnPayModeSelectListener(OnPayModeSelectListener listener) {
        this.listener = listener;
    }

    public interface OnPayModeSelectListener {
        void onPayModeSelected(PayMode mode);
    }
}
