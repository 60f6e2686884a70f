/*
 * RecyclerView adapter for a list of EasyChatRecentContact entries, each drawn as a circular
 * avatar with an unread badge and an optional highlight. onCreateViewHolder inflates the row and
 * fills the RecentViewHolder2 fields; onBindViewHolder shows the item's unread count, loads the
 * avatar through loadAvatar, and highlights the row whose contact ID equals selectedAccount.
 * Entries without a RecentContact get the default avatar and no highlight. Taps go to the
 * OnItemClickListener, which has to be set before any row is clicked.
 */
package com.zenroro.club.sv.im.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zenroro.club.sv.bean.EasyChatRecentContact;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.tendcloud.dot.DotOnclickListener;

import java.util.List;

/**
 * 会话列表适配器
 */
public class RecentContactAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference and expected to be non-null, since getItemCount calls size() on it
     * directly.
     */
    private List<EasyChatRecentContact> contacts;
    private Context context;
    private LayoutInflater inflater;
    private OnItemClickListener listener;
    /**
     * Contact ID to highlight; null highlights nothing.
     */
    private String selectedAccount;

    public RecentContactAdapter2(Context context, List<EasyChatRecentContact> contacts) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.contacts = contacts;
    }


    public String getSelectedAccount() {
        return selectedAccount;
    }


    @Override
    public int getItemCount() {
        return contacts.size();
    }


    /**
     * Fields are assigned in onCreateViewHolder, not in the constructor.
     */
    public static class RecentViewHolder2 extends RecyclerView.ViewHolder {

        RelativeLayout itemLayout;
        ImageView photo;
        TextView unreadNum;

        public RecentViewHolder2(View v) {
            super(v);
        }
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {
        // Any exception while binding is caught and dropped, so a failing row keeps whatever state
        // was set before the failure.
        try {
            final EasyChatRecentContact item = this.contacts.get(position);
            final RecentViewHolder2 holder = (RecentViewHolder2) holder1;

            if (item != null) {
                final RecentContact recentContact = item.getRecentContact();
                if (recentContact != null) {
                    // The badge count comes from the wrapper item, not from the RecentContact; 0
                    // or less hides it, while 3 shows "3".
                    int unReadCount = item.getUnReadCount();
                    if (unReadCount > 0) {
                        holder.unreadNum.setVisibility(View.VISIBLE);
                        holder.unreadNum.setText(unReadCount + "");
                    } else {
                        holder.unreadNum.setVisibility(View.GONE);
                    }
                    loadAvatar(holder.photo, recentContact.getContactId());
                    // The background is set in both branches so a recycled holder loses an old
                    // highlight.
                    if (selectedAccount != null && recentContact.getContactId().equals(selectedAccount)) {
                        holder.itemLayout.setBackgroundResource(R.drawable.easy_chat_select_bg);
                    } else {
                        holder.itemLayout.setBackgroundResource(0);
                    }
                } else {
                    // No RecentContact: the badge is hidden and the bundled default image is shown
                    // circle-cropped.
                    holder.unreadNum.setVisibility(View.GONE);
                    //头像
                    RequestBuilder<Drawable> requestBuilder = Glide.with(context.getApplicationContext())
                            .load(R.drawable.default_circle_bg);

                    requestBuilder.apply(new RequestOptions()
                            .transform(new CircleCrop())
                    );
                    requestBuilder.into(holder.photo);
                    holder.itemLayout.setBackgroundResource(0);
                }
                // 处理点击事件
                holder.itemLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reports the position captured at bind time, together with the row
                        // layout.
                        listener.onItemClick(holder.itemLayout, position);
                    }
                }));
            }

        } catch (Exception E) {
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.easy_chat_user_item, viewGroup, false);
        RecentViewHolder2 holder = new RecentViewHolder2(view);

        holder.itemLayout = view.findViewById(R.id.easy_chat_user_item_layout);
        holder.photo = view.findViewById(R.id.easy_chat_user_item_photo);
        holder.unreadNum = view.findViewById(R.id.easy_chat_user_item_unread_num);

        return holder;
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


    /**
     * Only stores the value; rows change highlight after the caller notifies the adapter.
     */
    public void setSelectedAccount(String selectedAccount) {
        this.selectedAccount = selectedAccount;
    }


    /**
     * Looks up the avatar URL in the NimUIKit user-info provider first and, when it has no entry,
     * in UserService; a failed lookup is ignored and leaves an empty URL. Glide then shows
     * default_circle_bg while loading and on error, and caches both source and transformed images
     * on disk (ALL).
     */
    protected void loadAvatar(ImageView avatarImg, String account) {
        String avatarUrl = "";
        if (NimUIKit.getUserInfoProvider() != null && NimUIKit.getUserInfoProvider().getUserInfo(account) != null) {
            avatarUrl = NimUIKit.getUserInfoProvider().getUserInfo(account).getAvatar();
        } else {
            try {
                avatarUrl = NIMClient.getService(UserService.class).getUserInfo(account).getAvatar();
            } catch (Exception e) {
            }
        }

        // 加载头像
        RequestBuilder<Drawable> requestBuilder = Glide.with(context.getApplicationContext())
                .load(avatarUrl);

        requestBuilder.apply(new RequestOptions()
                .transform(new CircleCrop())
                .placeholder(R.drawable.default_circle_bg)
                .error(R.drawable.default_circle_bg)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
        );
        requestBuilder.into(avatarImg);
    }
}
