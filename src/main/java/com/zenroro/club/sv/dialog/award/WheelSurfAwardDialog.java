package com.zenroro.club.sv.dialog.award;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenroro.club.sv.bean.WheelSurfGift;
import com.zenroro.club.sv.util.ImageLoader;
import com.tendcloud.dot.DotOnclickListener;

import java.util.List;

/**
 * Shows the awarded gifts: a single gift layout, or a list when there are several.
 */
public class WheelSurfAwardDialog extends Dialog {
    private Context context;
    private TextView titleView, numView;
    private View bottomTipsView;
    private ViewGroup singleLayout;
    private SimpleDraweeView iconView;
    private TextView nameView;
    private TextView tipsView;

    private RecyclerView listView;
    private View lineView;
    private View confirmButton;

    /**
     * All views are filled in here, before show(). When total is 1, gifts must hold at least one
     * item, since the first one is read directly.
     */
    public WheelSurfAwardDialog(Context context, List<WheelSurfGift> gifts, int total) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        initWindow(gifts, total);
    }

    private void initWindow(List<WheelSurfGift> gifts, int total) {
        Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_vip_login_award_list);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            showAwards(gifts, total);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }

    /**
     * total comes from the caller and only picks the layout and the header number, while the list
     * decides how many rows appear. For total 3 the header reads "（共3个礼物）" even if gifts holds a
     * different number of items.
     */
    private void showAwards(List<WheelSurfGift> gifts, int total) {
        titleView = (TextView) findViewById(R.id.dialog_wheel_surf_award_title);
        numView = (TextView) findViewById(R.id.dialog_wheel_surf_award_num);
        bottomTipsView = findViewById(R.id.dialog_wheel_surf_award_bottom_tips);
        //单个礼物
        singleLayout = (ViewGroup) findViewById(R.id.dialog_wheel_surf_award_one_layout);
        iconView = (SimpleDraweeView) findViewById(R.id.dialog_wheel_surf_award_icon);
        nameView = (TextView) findViewById(R.id.dialog_wheel_surf_award_name);
        tipsView = (TextView) findViewById(R.id.dialog_wheel_surf_award_tips);
        //列表
        listView = (RecyclerView) findViewById(R.id.dialog_wheel_surf_award_list);
        lineView = findViewById(R.id.dialog_wheel_surf_award_line);
        if (total == 1) {//单个
            // Only the first gift is shown in this branch, and its count is not displayed.
            WheelSurfGift gift = gifts.get(0);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText("恭喜获得");
            numView.setVisibility(View.GONE);
            singleLayout.setVisibility(View.VISIBLE);
            // With no picture URL the icon keeps whatever the layout gives it.
            if (gift.getPic() != null) {
                ImageLoader.loadImage(iconView, gift.getPic());
            }
            // Wraps the name in curly quotes. A null name is printed as the text "null" by string
            // concatenation.
            nameView.setText(String.valueOf("“" + gift.getName() + "”"));
            if (!TextUtils.isEmpty(gift.getTips())) {
                tipsView.setText(gift.getTips());
            } else {
                tipsView.setVisibility(View.GONE);
            }
            listView.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            bottomTipsView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText("恭喜获得");
            numView.setVisibility(View.VISIBLE);
            numView.setText(String.valueOf("（共" + total + "个礼物）"));
            singleLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
            bottomTipsView.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            listView.setLayoutManager(layoutManager);
            GiftAdapter adapter = new GiftAdapter();
            adapter.setGifts(gifts);
            listView.setAdapter(adapter);
        }
        confirmButton = findViewById(R.id.dialog_wheel_surf_award_btn);
        // Because the dialog is not cancelable, this button is the only way to close it.
        confirmButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        }));
    }

    /**
     * Holds the row's views so each bind reuses them instead of searching the item view again.
     */
    private class GiftViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView iconView;
        TextView nameView;
        TextView tipsView;

        GiftViewHolder(View itemView) {
            super(itemView);
            iconView = (SimpleDraweeView) itemView.findViewById(R.id.dialog_wheel_surf_award_item_icon);
            nameView = (TextView) itemView.findViewById(R.id.dialog_wheel_surf_award_item_name);
            tipsView = (TextView) itemView.findViewById(R.id.dialog_wheel_surf_award_item_tips);
        }
    }

    private class GiftAdapter extends RecyclerView.Adapter {
        private List<WheelSurfGift> gifts;

        public void setGifts(List<WheelSurfGift> gifts) {
            this.gifts = gifts;
        }

        @Override
        public int getItemCount() {
            // A list that was never set gives zero rows instead of throwing.
            return gifts == null ? 0 : gifts.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            GiftViewHolder holder = (GiftViewHolder) viewHolder;
            WheelSurfGift g = gifts.get(i);
            if (g.getPic() != null) {
                ImageLoader.loadImage(holder.iconView, g.getPic());
            }
            // A gift named A with count 2 shows "A x 2".
            holder.nameView.setText(String.valueOf(g.getName() + " x " + g.getCount()));
            if (!TextUtils.isEmpty(g.getTips())) {
                // Visibility is set in both branches because a recycled holder keeps the state of
                // the row it showed before. Without this, a row with tips could stay hidden.
                holder.tipsView.setVisibility(View.VISIBLE);
                holder.tipsView.setText(g.getTips());
            } else {
                holder.tipsView.setVisibility(View.GONE);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            // attachToRoot is false because RecyclerView adds the item view itself. The parent is
            // still passed so the item's layout params are applied.
            View itemView = inflater.inflate(R.layout.dialog_wheel_surf_award_item_layout, viewGroup, false);
            return new GiftViewHolder(itemView);
        }
    }
}
