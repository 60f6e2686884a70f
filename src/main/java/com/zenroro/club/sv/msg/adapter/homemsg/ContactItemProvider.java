package com.zenroro.club.sv.msg.adapter.homemsg;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.google.gson.Gson;
import com.zenroro.club.sv.bean.http.MsgSystemOfficiResponse;
import com.zenroro.club.sv.chat.attachment.BqmmAttachment;
import com.zenroro.club.sv.chat.attachment.CustomAudioAttachment;
import com.zenroro.club.sv.chat.attachment.CustomFileAttachment;
import com.zenroro.club.sv.chat.attachment.EmptyAttachment;
import com.zenroro.club.sv.chat.attachment.ForwardMsgAttachment;
import com.zenroro.club.sv.chat.attachment.GiftAttachment;
import com.zenroro.club.sv.chat.attachment.NotifyAttachment;
import com.zenroro.club.sv.chat.attachment.PlaceholderAttachment;
import com.zenroro.club.sv.chat.attachment.RoomNoticeAttachment;
import com.zenroro.club.sv.chat.attachment.ShakeAttachment;
import com.zenroro.club.sv.chat.attachment.SecretHeartAttachmentB;
import com.zenroro.club.sv.chat.attachment.SecretHeartAttachmentA;
import com.zenroro.club.sv.chat.attachment.SweetCircleGiftAttachment;
import com.zenroro.club.sv.chat.attachment.SweetCircleShareAttachment;
import com.zenroro.club.sv.chat.attachment.TextAttachment;
import com.zenroro.club.sv.chat.attachment.TipAttachment;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.wordfilter.FilterCodec;
import com.zenroro.club.sv.util.ImageLoader;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.bean.SystemMessageConfig;
import com.netease.nim.uikit.business.session.emoji.MoonUtil;
import com.netease.nim.uikit.business.session.helper.TeamNotificationHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.UserService;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds an ordinary recent-contact row. Every field is set on each bind, so values left over from
 * a recycled view are overwritten.
 */
public class ContactItemProvider extends BaseItemProvider<RecentContact, BaseViewHolder> {
    @Override
    public void convert(BaseViewHolder helper, RecentContact recentContacts, int i) {
        // 条目背景
        setItemBackground(helper.getView(R.id.home_msg_item_container), recentContacts);
        // 账户头像
        loadAvatar(helper.getView(R.id.home_msg_item_head), recentContacts.getContactId());
        // 标题（用户名、群名）
        setTitleName(helper.getView(R.id.home_msg_item_nickname), recentContacts);
        // 最近联系时间
        setTime(helper.getView(R.id.home_msg_item_time), recentContacts);
        // 内容
        setContentText(helper.getView(R.id.home_msg_item_content), recentContacts);
        // 记录状态（失败、发送中，默认成功）
        setStatusIcon(helper.getView(R.id.home_msg_item_status), recentContacts);
        // 消息免打扰
        setDndVisibility(helper.getView(R.id.home_msg_item_dnd), recentContacts);
        // 未读消息数
        setUnreadCount(helper.getView(R.id.home_msg_item_unread_number_tip), recentContacts);
    }

    /**
     * 设置标题，备注名不为空，则显示备注名，反之显示昵称
     */
    private void setTitleName(TextView textview, RecentContact recentContact) {
        String remarkName = UserManager.getInstance().getRemarkName(recentContact.getContactId());
        if (!TextUtils.isEmpty(remarkName)) {
            textview.setText(remarkName);
        } else {
            textview.setText(UserInfoHelper.getUserTitleName(recentContact.getContactId(), recentContact.getSessionType()));
        }
    }

    /**
     * 设置副标题
     */
    private void setContentText(View view, RecentContact recent) {
        try {
            String content = getSummary(recent);
            // For the system-message contact, the content is JSON, and only the title of the
            // parsed message is shown. Other text messages are decoded by FilterCodec first.
            if (recent.getContactId().equals(SystemMessageConfig.getSystemMessageUid())) {
                Gson gson = new Gson();
                MsgSystemOfficiResponse.MsgSystem msgSystem = gson.fromJson(content, MsgSystemOfficiResponse.MsgSystem.class);
                content = msgSystem.getTitle();
            } else {
                if (recent.getMsgType() == MsgTypeEnum.text) {
                    content = FilterCodec.decode(content);
                }
            }
            boolean isSelf = UserManager.getInstance().isSelf(recent.getFromAccount());
            // Text is passed through the word filter only when the last message came from someone
            // else.
            if (!isSelf) {
                content = FilterCodec.filterText(content, recent.getFromAccount());
            }
            MoonUtil.identifyFaceExpressionAndTags(view.getContext(), view, content, 0, 0.45f);
        } catch (Exception e) {
            LogUtil.getInstance().error(e);
        }
    }

    /**
     * 判断该条目是否被置顶
     */
    private void setItemBackground(View view, RecentContact recent) {
        if (UserManager.getInstance().isUp(recent.getContactId())) {
            view.setBackgroundResource(R.color.color_f0f0f0);
        } else {
            view.setBackgroundResource(R.drawable.item_selector_white_gray);
        }
    }

    /**
     * 设置消息时间
     */
    private void setTime(TextView textView, RecentContact recent) {
        textView.setText(TimeUtil.getTimeShowString(recent.getTime(), false));
    }

    /**
     * 设置头像
     */
    private void loadAvatar(ImageView headImg, String account) {
        // The system-message contact always uses the bundled official avatar.
        if (account.equals(SystemMessageConfig.getSystemMessageUid())) {
            headImg.setImageResource(R.drawable.official_circle);
        } else {
            String url = "";
            // The UIKit provider is tried first, then UserService. If both fail, the URL stays
            // empty.
            if (NimUIKit.getUserInfoProvider() != null && NimUIKit.getUserInfoProvider().getUserInfo(account) != null) {
                url = NimUIKit.getUserInfoProvider().getUserInfo(account).getAvatar();
            } else {
                try {
                    url = NIMClient.getService(UserService.class).getUserInfo(account).getAvatar();
                } catch (Exception e) {
                }
            }
            ImageLoader.loadCircle(headImg, url);
        }
    }

    /**
     * 设置icon状态
     *
     * @param statusImg icon
     * @param recent    最近联系人
     */
    private void setStatusIcon(ImageView statusImg, RecentContact recent) {
        MsgStatusEnum status = recent.getMsgStatus();
        // Only fail and sending show an icon. Every other status hides it.
        switch (status) {
            case fail:
                statusImg.setImageResource(R.drawable.nim_g_ic_failed_small);
                statusImg.setVisibility(View.VISIBLE);
                break;
            case sending:
                statusImg.setImageResource(R.drawable.nim_recent_contact_ic_sending);
                statusImg.setVisibility(View.VISIBLE);
                break;
            default:
                statusImg.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 设置是否需要消息免打扰
     */
    private void setDndVisibility(View mute, RecentContact recent) {
        if (UserManager.getInstance().isNoPush(recent.getContactId())) {
            mute.setVisibility(View.VISIBLE);
        } else {
            mute.setVisibility(View.GONE);
        }
    }


    /**
     * 设置未读条目
     */
    private void setUnreadCount(TextView unreadNum, RecentContact recent) {
        int unread = recent.getUnreadCount();
        unreadNum.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        // The count is written even when it is zero and hidden.
        unreadNum.setText(String.valueOf(unread));
    }

    /**
     * Tip messages take the summary path with a null attachment. Any other non-text type without
     * an attachment gives an empty summary.
     */
    protected String getSummary(RecentContact recentContact) {
        if (recentContact.getMsgType() == MsgTypeEnum.text) {
            return recentContact.getContent();
        } else if (recentContact.getMsgType() == MsgTypeEnum.tip) {
            return getAttachmentSummary(null, recentContact);
        } else {
            return recentContact.getAttachment() != null ? getAttachmentSummary(recentContact.getAttachment(), recentContact) : "";
        }
    }

    private String getAttachmentSummary(MsgAttachment attachment, RecentContact recentContact) {
        switch (recentContact.getMsgType()) {
            case text:
                return recentContact.getContent();
            case image:
                return "[图片]";
            case video:
                return "[视频]";
            case audio:
                return "[语音消息]";
            case location:
                return "[位置]";
            case file:
                return "[文件]";
            case tip:
                // Looks up the recent message by its id and shows that message's content. If it
                // isn't found, a generic notice label is used.
                List<String> lists = new ArrayList<>();
                lists.add(recentContact.getRecentMessageId());
                List<IMMessage> list = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(lists);
                if (list != null && list.size() > 0)
                    return list.get(0).getContent();
                else
                    return "[通知提醒]";
            case notification:
                return TeamNotificationHelper.getTeamNotificationText(recentContact.getContactId(), recentContact.getFromAccount(), (NotificationAttachment) recentContact.getAttachment());
            case custom:
                // The inner check only applies to attachments that are also GiftAttachment, so it
                // has to stay inside this branch.
                if (attachment instanceof GiftAttachment) {
                    if (attachment instanceof SweetCircleGiftAttachment)
                        return "[动态礼物消息]";
                    else
                        return "[礼物消息]";
                } else if (attachment instanceof SecretHeartAttachmentB || attachment instanceof SecretHeartAttachmentA) {
                    return "[私密真心话]";
                } else if (attachment instanceof NotifyAttachment) {
                    return "[趣味话题]";
                } else if (attachment instanceof BqmmAttachment) {
                    // The share check is nested for the same reason: it is reached only for Bqmm
                    // attachments.
                    if (attachment instanceof SweetCircleShareAttachment) {
                        return "[动态评论消息]";
                    } else {
                        BqmmAttachment bqmmAttachment = (BqmmAttachment) attachment;
                        // Uses the push content when it exists, otherwise a generic animated-emoji
                        // label.
                        if (bqmmAttachment.getBqmmContent() != null && bqmmAttachment.getBqmmContent().getPushContent() != null) {
                            return bqmmAttachment.getBqmmContent().getPushContent();
                        }
                        return "[动画表情]";
                    }
                } else if (attachment instanceof TextAttachment || attachment instanceof CustomFileAttachment || attachment instanceof CustomAudioAttachment) {
                    return "[阅后即焚]";
                } else if (attachment instanceof ShakeAttachment
                        || attachment instanceof EmptyAttachment
                        || attachment instanceof TipAttachment) {
                    // Shake, empty and tip attachments give an empty summary.
                    return "";
                } else if (attachment instanceof PlaceholderAttachment) {
                    return "[提示消息]";
                } else if (attachment instanceof RoomNoticeAttachment) {
                    RoomNoticeAttachment noticeAttachment = (RoomNoticeAttachment) attachment;
                    StringBuilder stringBuilder = new StringBuilder();
                    // Type 3 is labelled as an audio call. Every other type is labelled as a video
                    // call.
                    if (noticeAttachment.getType() == 3) {
                        stringBuilder.append("[音频通话: ");
                    } else {
                        stringBuilder.append("[视频通话: ");
                    }
                    stringBuilder.append(noticeAttachment.getMsg());
                    stringBuilder.append("]");
                    return stringBuilder.toString();
                } else if (attachment instanceof ForwardMsgAttachment) {
                    ForwardMsgAttachment forwardMsgAttachment = (ForwardMsgAttachment) attachment;
                    // The sender sees fromMsg and the receiver sees toMsg. Both are stripped of
                    // HTML, and an empty value gives an empty summary.
                    if (recentContact.getFromAccount().equals("" + UserManager.getInstance().getUserId())) {
                        return !TextUtils.isEmpty(forwardMsgAttachment.getFromMsg()) ? String.valueOf(Html.fromHtml(forwardMsgAttachment.getFromMsg())) : "";
                    } else {
                        return !TextUtils.isEmpty(forwardMsgAttachment.getToMsg()) ? String.valueOf(Html.fromHtml(forwardMsgAttachment.getToMsg())) : "";
                    }
                }
                break;
        }
        // Reached by unmatched custom attachments and by message types not listed above.
        return "该版本不支持此类消息，请升级到最新版本";
    }

    @Override
    public int layout() {
        return R.layout.home_msg_list_item_default;
    }

    @Override
    public int viewType() {
        return 0;
    }
}
