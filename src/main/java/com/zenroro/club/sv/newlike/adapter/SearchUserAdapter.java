/*
 * Shows exactly one search-result row built from a single SearchResultResponse.Search held for the
 * adapter's lifetime. getView inflates a row, or reuses one through the holder stored in the
 * view's tag. It fills the avatar, name and level badge, then shows either a chat button or a live
 * animation depending on getIsLive. Taps on the right-hand area enter the live room or open the
 * chat page; taps on the main area always open the chat page.
 */
package com.zenroro.club.sv.newlike.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenroro.club.sv.bean.http.SearchResultResponse;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.newlike.activity.SearchUserActivity;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;

public class SearchUserAdapter extends BaseAdapter {
    private SearchResultResponse.Search search;
    private SearchUserActivity activity;

    public SearchUserAdapter(SearchUserActivity context, SearchResultResponse.Search data) {
        this.search = data;
        this.activity = context;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchUserViewHolder holder = null;
        // Views are found only on first inflation; a reused view gets its holder back from the
        // tag.
        if (convertView == null) {
            holder = new SearchUserViewHolder();
            // Inflated with no parent, so the root's XML layout params are not applied; the lint
            // warning for this is suppressed above.
            convertView = LayoutInflater.from(activity).inflate(R.layout.serach_list_item, null);
            holder.menu = (RelativeLayout) convertView.findViewById(R.id.menu);
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.userimg);
            holder.chatButton = (TextView) convertView.findViewById(R.id.chat_btn);
            holder.userName = (TextView) convertView.findViewById(R.id.user_name);
            holder.userLevel = (TextView) convertView.findViewById(R.id.user_levle);
            holder.animationView = (SimpleDraweeView) convertView.findViewById(R.id.animation_iv);
            holder.rightMenu = (LinearLayout) convertView.findViewById(R.id.rightmenu);
            convertView.setTag(holder);
        } else {
            holder = (SearchUserViewHolder) convertView.getTag();
        }

        loadAvatar(search, holder.avatar);
        holder.userName.setText(search.getNickname());
        CommonUtils.setLevelBadge(holder.userLevel, search.getSex(), search.getLevel());
        // Live state 0 shows the "聊天" (chat) button and hides the animation. Any other value shows
        // the looping live animation and hides the button.
        if (search.getIsLive() == 0) {
            holder.animationView.setVisibility(View.GONE);
            holder.chatButton.setVisibility(View.VISIBLE);
            holder.chatButton.setText("聊天");
        } else {
            holder.animationView.setVisibility(View.VISIBLE);
            ImageLoader.loadResource(holder.animationView, R.drawable.webp_live_anim);
            holder.chatButton.setVisibility(View.GONE);
        }
        holder.rightMenu.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(String.valueOf(search.getUid()))) {
                    return;
                }

                // Uses the same live check as the row display: 0 opens the chat page with uid and
                // avatar, any other value opens the user's live room.
                if (search.getIsLive() == 0) {
                    JumpHelper.openH5Url(activity, "" + search.getUid(), search.getAppface());
                } else {
                    JumpHelper.enterUserRoom(new WeakReference<Context>(activity), String.valueOf(search.getUid()));
                }
            }
        }));
        // The main area opens the chat page even for a user who is live.
        holder.menu.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JumpHelper.openH5Url(activity, "" + search.getUid(), search.getAppface());
            }
        }));
        return convertView;
    }

    /**
     * The avatar comes from getAppface, the same URL that is passed to the chat page.
     */
    private void loadAvatar(SearchResultResponse.Search item, SimpleDraweeView imageView) {
        ImageLoader.loadImage(imageView, item.getAppface());
    }

    class SearchUserViewHolder {
        SimpleDraweeView avatar;
        TextView chatButton;
        TextView userName;
        TextView userLevel;
        RelativeLayout menu;
        SimpleDraweeView animationView;
        LinearLayout rightMenu;
    }
}
