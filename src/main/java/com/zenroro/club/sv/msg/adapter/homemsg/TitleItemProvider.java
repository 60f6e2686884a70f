package com.zenroro.club.sv.msg.adapter.homemsg;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.util.ImageLoader;
import com.netease.nim.uikit.bean.SystemMessageConfig;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

/**
 * Binds the fixed title rows, chosen by contact id. Each branch sets the visibility of the badge,
 * the red point and the face image, because views are recycled.
 */
public class TitleItemProvider extends BaseItemProvider<RecentContact, BaseViewHolder> {
    @Override
    public void convert(BaseViewHolder helper, RecentContact recentContacts, int i) {
        String uid = recentContacts.getContactId();
        ImageView head = helper.getView(R.id.home_msg_item_head);
        TextView unRead = helper.getView(R.id.home_msg_item_unread_number_tip);
        View point = helper.getView(R.id.home_msg_item_unread_point);
        ImageView appFace = helper.getView(R.id.home_msg_item_dynamic_appface);
        if (uid.equals("10012")) { // 甜圈
            // 未读消息
            unRead.setVisibility(View.GONE);
            head.setImageResource(R.drawable.im_sweet_circle);
            helper.setText(R.id.home_msg_item_nickname, "密友圈");
            // 红点与头像
            String url = (String) UserManager.getInstance().getPrefs().get("sweet_circle_point_appface", "");
            if (!TextUtils.isEmpty(url)) {
                appFace.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(appFace, url, R.drawable.default_circle_bg);
                point.setVisibility(View.VISIBLE);
            } else {
                appFace.setVisibility(View.GONE);
                point.setVisibility(View.GONE);
            }
        } else {
            appFace.setVisibility(View.GONE);
            point.setVisibility(View.GONE);
            if (uid.equals("10011")) {
                head.setImageResource(R.drawable.im_sweet_circle_msg);
                helper.setText(R.id.home_msg_item_nickname, "互动消息");
                setUnreadBadge(unRead, recentContacts);
            } else if (uid.equals("123460")) {
                // Gender 1 picks one stranger avatar, and anything else picks the other. The title
                // is the same in both cases.
                if (UserManager.getInstance().getGender() == 1) {
                    helper.setText(R.id.home_msg_item_nickname, "陌生人");
                    head.setImageResource(R.drawable.im_stranger_girl);
                } else {
                    helper.setText(R.id.home_msg_item_nickname, "陌生人");
                    head.setImageResource(R.drawable.im_stranger_boy);
                }
                // The badge is filled in asynchronously. It sums unread counts over all recent
                // contacts that are neither official ids nor friends. For example, a stranger with
                // 2 unread, a friend with 3 and an official id with 1 gives a badge of 2.
                NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
                    @Override
                    public void onResult(int i, List<RecentContact> recents, Throwable throwable) {
                        int unreadCount = 0;
                        if (recents != null) {
                            for (RecentContact recent : recents) {
                                if (!SystemMessageConfig.isOfficialId(recent.getContactId()) && !UserManager.getInstance().isFriend(recent.getContactId())) {
                                    unreadCount += recent.getUnreadCount();
                                }
                            }
                        }
                        if (unreadCount > 0) {
                            unRead.setVisibility(View.VISIBLE);
                            unRead.setText(String.valueOf(unreadCount));
                        } else {
                            unRead.setVisibility(View.GONE);
                        }
                    }
                });
            } else {
                // Any other id that is routed here gets a placeholder avatar and title and no
                // badge.
                head.setImageResource(R.drawable.default_circle_bg);
                helper.setText(R.id.home_msg_item_nickname, "未定义");
                unRead.setVisibility(View.GONE);
            }
        }
    }

    private void setUnreadBadge(TextView badge, RecentContact recent) {
        int unread = recent.getUnreadCount();
        badge.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        badge.setText(String.valueOf(unread));
    }

    @Override
    public int layout() {
        return R.layout.home_msg_list_item_title;
    }

    @Override
    public int viewType() {
        return 1;
    }
}
