/*
 * Binds a list of gift packages to card-style RecyclerView rows. Each row gets a title with a
 * coloured top-rounded background, a countdown, a price, up to four detail cells and a tips
 * button. When a package's countdown ends, its row is removed from the list. The adapter keeps the
 * same list object it was given and removes items from it in place, so the caller sees those
 * removals too. Tapping the tips button opens a detail dialog, and tapping the row reports the
 * package's pay coin and the package to the shared listener. Any exception thrown while binding a
 * row is logged, and the row is left partly bound.
 */
package com.zenroro.club.sv.recharge.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zenroro.club.sv.base.ui.view.FontTextView;
import com.zenroro.club.sv.bean.http.pay.PayPkgResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.pay.view.PayPkgDetailDialog;
import com.zenroro.club.sv.pay.view.PayTimeView;
import com.zenroro.club.sv.recharge.PayPkgListener;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.util.ImageLoader;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.List;

public class GiftPkgAdapter extends RecyclerView.Adapter<GiftPkgAdapter.PkgViewHolder> {

    /**
     * The caller's list, not a copy; the timeout callback removes items from it directly.
     */
    private ArrayList<PayPkgResponse.PayPkg> pkgs;
    private Context context;
    private PayPkgListener listener;
    private LayoutInflater inflater;

    public GiftPkgAdapter(Context context, ArrayList<PayPkgResponse.PayPkg> pkgs, PayPkgListener listener) {
        this.pkgs = pkgs;
        this.context = context;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return pkgs != null ? pkgs.size() : 0;
    }

    @Override
    public void onBindViewHolder(PkgViewHolder holder, int position) {
        try {
        final PayPkgResponse.PayPkg pkg = pkgs.get(position);
        holder.titleText.setText(pkg.getTitle());
        if (!TextUtils.isEmpty(pkg.getBgcolor())) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            // The radii array holds x/y pairs for the top-left, top-right, bottom-right and
            // bottom-left corners. Only the first four values are 15dp, so only the two top
            // corners are rounded.
            gradientDrawable.setCornerRadii(new float[]{ScreenUtil.dip2px(15), ScreenUtil.dip2px(15), ScreenUtil.dip2px(15), ScreenUtil.dip2px(15), 0, 0, 0, 0});
            // Color.parseColor throws on a malformed colour string. The outer catch logs the
            // error, and the row's remaining fields stay unbound.
            gradientDrawable.setColor(Color.parseColor(pkg.getBgcolor()));
            holder.titleText.setBackground(gradientDrawable);
        } else {
            // Used when the package has no colour, so a reused holder does not keep the previous
            // package's custom background.
            holder.titleText.setBackgroundResource(R.drawable.shape_rect_corners_15_main_top);
        }
        // Expired packages are removed from the list.
        holder.timeView.configure(pkg.getSubtitle(), pkg.getCountdown(), pkg.getCountdownGetTime(), position, new PayTimeView.OnTimeoutListener() {
            @Override
            public void onTimeout(int position) {
                pkgs.remove(position);
                notifyItemRemoved(position);
                // Rebinding the rows after the removed one refreshes the positions captured by
                // their timeout callbacks. Example: with 5 items, removing position 1 leaves 4, so
                // rows 1 to 3 are rebound.
                notifyItemRangeChanged(position, pkgs.size() - position);
            }
        });
        holder.priceText.setText(String.valueOf("¥ " + pkg.getPaycoin()));
            List<PayPkgResponse.PayPkgDetail> detail = pkg.getDetail();
            // Holders are reused, so every cell is hidden first and then only the cells this
            // package needs are shown again.
            for(LinearLayout cell : holder.cells) {
               cell.setVisibility(View.GONE);
            }
            holder.addIconView.setVisibility(View.INVISIBLE);
            if (detail != null && detail.size() > 0) {
                int detailSize = detail.size();
                // The first detail always goes in cell 0, whatever the detail count. With one
                // detail, only this cell is visible.
                holder.cells[0].setVisibility(View.VISIBLE);
                ImageLoader.loadImage(holder.cellIcons[0], detail.get(0).getPic(), R.drawable.default_im_gift_icon);
                holder.cellEnergies[0].setText(detail.get(0).getInfo());
                // With exactly two details, the second one goes in cell 2 rather than cell 1, so
                // cells 1 and 3 stay hidden.
                if (detailSize == 2) {

                    holder.cells[2].setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(holder.cellIcons[2], detail.get(1).getPic(), R.drawable.default_im_gift_icon);
                    holder.cellEnergies[2].setText(detail.get(1).getInfo());
                    holder.addIconView.setVisibility(View.INVISIBLE);
                } else if (detailSize > 2) {
                    // The four cell slots cap the count. Example: 6 details fill cells 0 to 3, and
                    // details 4 and 5 are not shown.
                    int end = Math.min(detailSize, holder.cells.length);
                    for (int i = 1; i < end; ++i) {
                        holder.cells[i].setVisibility(View.VISIBLE);

                            // This path loads through Glide with the application context, a
                            // placeholder and resource-level disk caching. Cell 0 and the
                            // two-detail layout use ImageLoader instead.
                            RequestBuilder<Drawable> builder =  Glide.with(NimSessionHelper.getAppContext()).load(detail.get(i).getPic());
                            builder.apply(new RequestOptions().placeholder(R.drawable.default_im_gift_icon).diskCacheStrategy(DiskCacheStrategy.RESOURCE));
                        builder.into(holder.cellIcons[i]);
                        holder.cellEnergies[i].setText(detail.get(i).getInfo());

                    }
                    holder.addIconView.setVisibility(View.INVISIBLE);
                }
            }
        holder.tipsView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the same listener, so a selection made there reaches the same
                // callback as a row tap.
                new PayPkgDetailDialog(context, pkg, listener).show();
            }
        }));
            holder.itemView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The package's pay coin is passed as payMoney, together with the package
                    // itself.
                    listener.onPkgSelected(pkg.getPaycoin(), pkg);
                }
            }
        }));
        } catch (Exception e) {
            LogUtil.getInstance().error(e);
        }

    }

    @Override
    public PkgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false lets RecyclerView attach the view itself, while the parent's layout params
        // still apply.
        View view = inflater.inflate(R.layout.pay_gift_pkg_item_layout, parent, false);
        PkgViewHolder holder = new PkgViewHolder(view);
        holder.titleText = view.findViewById(R.id.recharge_gift_pkg_item_title);
        holder.timeView = view.findViewById(R.id.recharge_gift_pkg_item_time);
        holder.priceText = view.findViewById(R.id.recharge_gift_pkg_item_price);
        holder.addIconView = view.findViewById(R.id.recharge_gift_pkg_item_add_icon);
        holder.tipsView = view.findViewById(R.id.recharge_gift_pkg_item_tips);

        // Array slots 0 to 3 map to layout cells 1 to 4. The bind logic relies on this order when
        // it places two details in slots 0 and 2.
        holder.cells[0] = view.findViewById(R.id.recharge_gift_pkg_item_cell1);
        holder.cellIcons[0] = view.findViewById(R.id.recharge_gift_pkg_item_cell1_icon);
        holder.cellEnergies[0] = view.findViewById(R.id.recharge_gift_pkg_item_cell1_energy);

        holder.cells[1] = view.findViewById(R.id.recharge_gift_pkg_item_cell2);
        holder.cellIcons[1] = view.findViewById(R.id.recharge_gift_pkg_item_cell2_icon);
        holder.cellEnergies[1] = view.findViewById(R.id.recharge_gift_pkg_item_cell2_energy);
        holder.cells[2] = view.findViewById(R.id.recharge_gift_pkg_item_cell3);
        holder.cellIcons[2] = view.findViewById(R.id.recharge_gift_pkg_item_cell3_icon);
        holder.cellEnergies[2] = view.findViewById(R.id.recharge_gift_pkg_item_cell3_energy);
        holder.cells[3] = view.findViewById(R.id.recharge_gift_pkg_item_cell4);
        holder.cellIcons[3] = view.findViewById(R.id.recharge_gift_pkg_item_cell4_icon);
        holder.cellEnergies[3] = view.findViewById(R.id.recharge_gift_pkg_item_cell4_energy);
        return holder;
    }

    /**
     * Fields are filled once in onCreateViewHolder and then reused for each later bind.
     */
    static class PkgViewHolder extends RecyclerView.ViewHolder {

        PkgViewHolder(View view) {
            super(view);
        }

        TextView titleText;
        PayTimeView timeView;
        FontTextView priceText;
        View addIconView;
        /**
         * The length of 4 bounds the detail loop through cells.length.
         */
        LinearLayout [] cells = new LinearLayout[4];
        ImageView [] cellIcons = new ImageView[4];
        TextView [] cellEnergies = new TextView[4];
        View tipsView;
    }
}
