/*
 * Builds and binds one message row. create inflates the shared nim_message_item layout, finds its
 * parts and inflates the subclass's content layout into the content frame. bind then sets the
 * time, avatars, side, bubble background, failure and sending indicators and listeners, and
 * finally calls bindContentView. A subclass supplies the three abstract methods and may override
 * the hooks for clicks, long clicks, avatars, centred rows and backgrounds. create must run before
 * bind, because bind uses the views and the adapter that create stored.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.bumptech.glide.Glide;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.util.Map;

/*
 * Stand-in for the NetEase NIM UIKit's MsgViewHolderBase (outside code): one row of the message list. The row
 * (time, avatars, status) is built here; a subclass puts its own layout into the bubble and binds the message
 * to it.
 */
public abstract class MsgViewHolderBase {
    /**
     * The whole row, set by create; findView and findViewById search within it.
     */
    protected View view;
    protected Context context;
    /**
     * The message of the latest bind; RecyclerView reuses holders, so it changes on each bind.
     */
    protected IMMessage message;
    protected MsgAdapter adapter;
    protected View alertButton;
    protected ProgressBar progressBar;
    protected TextView readReceiptTextView;
    /**
     * A long press goes first to onItemLongClick, and only when that returns false to the list's
     * listener, which may show the popup.
     */
    protected final View.OnLongClickListener longClickListener = v -> onItemLongClick()
            || adapter.getEventListener().onViewHolderLongClick(v, message);
    private TextView timeText;
    private ImageView avatarLeft;
    private ImageView avatarRight;
    private LinearLayout body;
    private FrameLayout contentContainer;

    /**
     * Layout that create inflates into the content frame.
     */
    protected abstract int getContentResId();

    /**
     * Called once in create, right after the content layout is inflated.
     */
    protected abstract void inflateContentView();

    /**
     * Called at the end of each bind, after the row's common parts are set.
     */
    protected abstract void bindContentView();

    protected void onItemClick() {
    }

    /** True when the holder handled the long press itself; else the list offers copy, delete and play mode. */
    protected boolean onItemLongClick() {
        return false;
    }

    /**
     * Returning false hides both avatars.
     */
    protected boolean isShowHeadImage() {
        return true;
    }

    /** A centred row with no avatar and no bubble, such as a tip. */
    protected boolean isMiddleItem() {
        return false;
    }

    /**
     * Bubble background for received messages, as rightBackground is for sent ones.
     */
    protected int leftBackground() {
        return R.drawable.nim_message_bubble_left;
    }

    protected int rightBackground() {
        return R.drawable.nim_message_bubble_right;
    }

    /** Called by getBubbleInfo: true when the sender's own chat bubble is set on the message. */
    protected void setBubbleCallback(boolean customBubble) {
    }

    protected void setBubbleTextColor(View view, boolean leftBackground) {
        // Only a TextView gets a colour; any other view is left as it is.
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(context.getResources().getColor(leftBackground ? R.color.gray_99 : R.color.msg_right_text_bg));
        }
    }

    /**
     * Called from the adapter's onViewRecycled; there is nothing to release here.
     */
    public void reclaim() {
    }

    public View create(MsgAdapter adapter, ViewGroup parent) {
        this.adapter = adapter;
        context = parent.getContext();
        // Inflated without attaching, because the RecyclerView adds the row itself.
        view = LayoutInflater.from(context).inflate(R.layout.nim_message_item, parent, false);
        timeText = view.findViewById(R.id.message_item_time);
        avatarLeft = view.findViewById(R.id.message_item_avatar_left);
        avatarRight = view.findViewById(R.id.message_item_avatar_right);
        body = view.findViewById(R.id.message_item_body);
        contentContainer = view.findViewById(R.id.message_item_content);
        alertButton = view.findViewById(R.id.message_item_alert);
        progressBar = view.findViewById(R.id.message_item_progress);
        readReceiptTextView = view.findViewById(R.id.message_item_read);
        // Attached to contentContainer so that subclasses can find their views through findView.
        LayoutInflater.from(context).inflate(getContentResId(), contentContainer, true);
        inflateContentView();
        return view;
    }

    public void bind(IMMessage message, boolean showTime) {
        this.message = message;
        timeText.setVisibility(showTime ? View.VISIBLE : View.GONE);
        // The text is set even while hidden.
        timeText.setText(TimeUtil.getTimeShowString(message.getTime(), false));
        // A middle row gets no avatars, is centred, has its background cleared (0) and gets no
        // long-click listener.
        boolean middle = isMiddleItem();
        boolean received = isReceivedMessage();
        showAvatar(avatarLeft, !middle && isShowHeadImage() && received);
        showAvatar(avatarRight, !middle && isShowHeadImage() && !received);
        // Received rows sit at the start, sent ones at the end.
        body.setGravity(middle ? Gravity.CENTER_HORIZONTAL : received ? Gravity.START : Gravity.END);
        contentContainer.setBackgroundResource(middle ? 0 : received ? leftBackground() : rightBackground());
        // The alert shows only for a failed send and the spinner only while sending; the
        // read-receipt text is always hidden here.
        alertButton.setVisibility(message.getStatus() == MsgStatusEnum.fail ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(message.getStatus() == MsgStatusEnum.sending ? View.VISIBLE : View.GONE);
        readReceiptTextView.setVisibility(View.GONE);
        // Set again on each bind so the click reaches this holder's onItemClick.
        contentContainer.setOnClickListener(v -> onItemClick());
        contentContainer.setOnLongClickListener(middle ? null : longClickListener);
        bindContentView();
    }

    private void showAvatar(ImageView avatar, boolean show) {
        avatar.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            // A sender unknown to the user info provider gives Glide a null model.
            UserInfo user = NimUIKit.getUserInfoProvider().getUserInfo(message.getFromAccount());
            Glide.with(context).load(user == null ? null : user.getAvatar()).circleCrop().into(avatar);
        }
    }

    protected boolean isReceivedMessage() {
        // Only direction In counts as received; any other direction is treated as sent.
        return message.getDirect() == MsgDirectionEnum.In;
    }

    public MsgAdapter getAdapter() {
        return adapter;
    }

    protected <T extends View> T findView(int id) {
        return view.findViewById(id);
    }

    protected <T extends View> T findViewById(int id) {
        return view.findViewById(id);
    }

    /** Draws the chat bubble on bubbleView and colours its text by the side the message is on. */
    protected void getBubbleInfo(View bubbleView, TextView textView) {
        boolean received = isReceivedMessage();
        // The remote extension may be null; a present "bleft" or "bright" key, by the message's
        // side, is reported to setBubbleCallback, while the background set here is the default
        // drawable either way.
        Map<String, Object> extension = message.getRemoteExtension();
        bubbleView.setBackgroundResource(received ? R.drawable.nim_message_bubble_left : R.drawable.nim_message_bubble_right);
        setBubbleCallback(extension != null && extension.get(received ? "bleft" : "bright") != null);
        setBubbleTextColor(textView, received);
    }

    /** Lines the avatars up with the top of the bubble's content. */
    protected void setAvatarImageTopMargin() {
        // The content frame's top padding becomes the top margin of both avatars.
        int top = contentContainer.getPaddingTop();
        ((ViewGroup.MarginLayoutParams) avatarLeft.getLayoutParams()).topMargin = top;
        ((ViewGroup.MarginLayoutParams) avatarRight.getLayoutParams()).topMargin = top;
    }

    protected void setGravity(View view, int gravity) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only FrameLayout and LinearLayout params take the gravity; other params are set back
        // unchanged.
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = gravity;
        } else if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).gravity = gravity;
        }
        view.setLayoutParams(params);
    }

    protected void downloadAttachment() {
        // Only file attachments are downloaded; any other attachment is ignored.
        if (message.getAttachment() instanceof FileAttachment) {
            NIMClient.getService(MsgService.class).downloadAttachment(message, false);
        }
    }
}
