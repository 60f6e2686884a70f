/*
 * A ListView adapter for users currently in link-mic whom the owner can remove, reusing rows
 * through an ItemHolder kept as the row's tag. Each row shows the avatar and nickname, plus a
 * sex/age badge and a level for users not marked as mystery. Tapping the avatar opens either a
 * mystery notice or the user's page. The remove text reports its row position to
 * OnRemoveClickListener. The list is the caller's own instance, so the caller changes it and calls
 * notifyDataSetChanged.
 */
package com.zenroro.club.sv.room.view.lianmai;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.bean.LiveManageBean;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.widget.dialog.MysteryUserDialog;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.tendcloud.dot.DotOnclickListener;

import java.util.List;

public class LianMaiManagerAdapter extends BaseAdapter {

    private List<LiveManageBean> list;
    private Context context;
    private OnRemoveClickListener removeListener;

    public interface OnRemoveClickListener {
        void onRemoveClick(int index);
    }

    public LianMaiManagerAdapter(Context context, List<LiveManageBean> list, OnRemoveClickListener listener) {
        this.list = list;
        this.context = context;
        this.removeListener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever entries are removed or inserted.
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        View view;
        // A new row is inflated with a null parent and its views are cached in an ItemHolder
        // stored as the tag. A recycled row reuses that holder and skips findViewById.
        if (convertView == null) {
            holder = new ItemHolder();
            view = LayoutInflater.from(context).inflate(R.layout.live_lianmai_list_item_layout, null);
            holder.avatar = (ImageView) view.findViewById(R.id.lianmai_list_item_photo);
            holder.nameView = (TextView) view.findViewById(R.id.lianmai_list_item_name);
            holder.sexView = (TextView) view.findViewById(R.id.lianmai_list_item_sex);
            holder.levelView = (TextView) view.findViewById(R.id.lianmai_list_item_level);
            holder.removeView = (TextView) view.findViewById(R.id.lianmai_list_item_remove);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ItemHolder) view.getTag();
        }

        LiveManageBean bean = list.get(position);
        loadAvatar(bean, holder.avatar);
        // The listener is rebuilt on every bind, so a recycled row always acts on its current
        // bean.
        holder.avatar.setOnClickListener(DotOnclickListener.getDotOnclickListener(v -> onItemClick(bean)));
        holder.nameView.setText(bean.getNickname());
        // Mystery 1 hides sex and level. Tapping the avatar then shows MysteryUserDialog instead
        // of opening the profile.
        if (bean.getMystery() == 1) {
            holder.sexView.setVisibility(View.GONE);
            holder.levelView.setVisibility(View.GONE);
        } else {
            // Both views are made visible again because a recycled row may have been hidden for an
            // earlier mystery bean.
            holder.sexView.setVisibility(View.VISIBLE);
            holder.levelView.setVisibility(View.VISIBLE);
            CommonUtils.setSexBackground(holder.sexView, bean.getSex(), bean.getAge());
            // Sex, wealth level and charm level are all handed to CommonUtils.setLevelByGender for
            // the level view.
            CommonUtils.setLevelByGender(holder.levelView, bean.getSex(), bean.getWealthLevel(), bean.getCharmLevel());
        }
        holder.removeView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // removeListener is not null-checked, so the adapter must be built with a
                // listener.
                removeListener.onRemoveClick(position);
            }
        }));
        return view;
    }

    private void loadAvatar(LiveManageBean bean, ImageView view) {
        String avatar = bean.getAppface();
        if (avatar != null && avatar.length() > 0) {
            ImageLoader.loadImage(view, avatar);
        } else {
            // A null or empty avatar url gets the default circle drawable, which also replaces any
            // image left from a recycled row.
            view.setImageDrawable(context.getResources().getDrawable(R.drawable.default_circle_bg));
        }
    }

    private void onItemClick(LiveManageBean bean) {
        if (bean.getMystery() == 1) {
            new MysteryUserDialog(context).show();
        } else {
            // The uid is turned into a string and passed together with the avatar url to
            // JumpHelper.
            JumpHelper.openH5Url(context, "" + bean.getUid(), bean.getAppface());
        }
    }

    class ItemHolder {
        ImageView avatar;
        TextView nameView;
        TextView sexView;
        TextView levelView;
        TextView removeView;
    }
}
