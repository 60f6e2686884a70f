/*
 * Shows a call notice message from a RoomNoticeAttachment: an audio or video icon on the received
 * or sent side, plus the attachment's text. Attachment type 3 is treated as audio and every other
 * value as video, both for the icon in setBubbleCallback and for the call started on click. A
 * click first asks for runtime permissions through AndPermissionCheck, and only on success passes
 * the media type to the adapter's event listener. setBubbleCallback pads contentView, so it relies
 * on layoutByDirection, called from bindContentView, having assigned it.
 */
package com.zenroro.club.chat.viewholder;

import android.Manifest;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.dongtu.store.widget.DTStoreMessageView;
import com.zenroro.club.sv.agora.avchat.manager.MediaType;
import com.zenroro.club.sv.chat.attachment.RoomNoticeAttachment;
import com.zenroro.club.sv.util.CommonUtils;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

public class AvChatViewHolder extends MsgViewHolderBase {

    private TextView stateText;
    private ImageView leftTypeImage;
    private ImageView rightTypeImage;
    private View contentView;

    private void layoutByDirection() {
        // contentView is looked up here on each bind rather than in inflateContentView;
        // setBubbleCallback reads it.
        contentView = findView(R.id.message_item_avchat_content);
        // Received messages show leftTypeImage and hide rightTypeImage. Sent messages do the
        // opposite, because updateTypeIcon(true) hides the left icon.
        if (isReceivedMessage()) {
            updateTypeIcon(false);
        } else {
            updateTypeIcon(true);
        }

        // bubble background
        getBubbleInfo(contentView, stateText);
    }

    @Override
    protected void bindContentView() {

        // Without an attachment nothing is updated, and the later casts to RoomNoticeAttachment
        // are not reached.
        if (message.getAttachment() == null) return;

        layoutByDirection();
        updateStateText();
    }

    @Override
    protected void inflateContentView() {
        leftTypeImage = findViewById(R.id.message_item_avchat_type_img);
        stateText = findViewById(R.id.message_item_avchat_state);
        rightTypeImage = findView(R.id.message_item_avchat_type_in_img_right);
    }

    @Override
    protected void onItemClick() {

        // Type 3 selects an audio call; any other type selects a video call.
        final MediaType type = ((RoomNoticeAttachment) message.getAttachment())
                .getType() == 3 ? MediaType.AUDIO : MediaType.VIDEO;
        if (type == MediaType.VIDEO) {
            // Video needs camera and microphone (request code 100); audio needs only the
            // microphone (request code 200).
            new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                @Override
                public void onSucceed(int requestCode, List<String> grantedPermissions) {
                    getAdapter().getEventListener().onAVChatItemClick(type);

                }
                @Override
                public void onFailed(int requestCode, List<String> deniedPermissions) {
                    // On denial the permission settings dialog is offered; if showing it throws, a
                    // toast asks the user to grant the permission by hand.
                    try {
                        AndPermission.defaultSettingDialog(context).show();
                    }catch (Exception e){
                        CommonUtils.showToast("请手动开启权限");
                    }

                }
            }).checkPermission(context, 100, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO
            );
        } else {
            new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                @Override
                public void onSucceed(int requestCode, List<String> grantedPermissions) {
                    getAdapter().getEventListener().onAVChatItemClick(type);

                }
                @Override
                public void onFailed(int requestCode, List<String> deniedPermissions) {
                    try {
                        AndPermission.defaultSettingDialog(context).show();
                    }catch (Exception e){
                        CommonUtils.showToast("请手动开启权限");
                    }
                }
            }).checkPermission(context, 200,  Manifest.permission.RECORD_AUDIO);
        }
    }

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_avchat;
    }

    @Override
    protected void setBubbleCallback(boolean leftBackground) {

        // Padding is 29dp horizontally and 26dp vertically.
        contentView.setPadding(ScreenUtil.dip2px(29), ScreenUtil.dip2px(26), ScreenUtil.dip2px(29), ScreenUtil.dip2px(26));
        RoomNoticeAttachment attachment = (RoomNoticeAttachment) message.getAttachment();
        // leftBackground picks the bubble-style icons, otherwise the side-specific left/right
        // icons. The message direction picks which image view receives the icon, matching the
        // visibility set by updateTypeIcon.
        if (leftBackground) {
            if (isReceivedMessage()) {
                if (attachment.getType() == 3) {
                    leftTypeImage.setImageResource(R.drawable.avchat_bubble_type_audio);
                } else {
                    leftTypeImage.setImageResource(R.drawable.avchat_bubble_type_video);
                }
            } else {
                if (attachment.getType() == 3) {
                    rightTypeImage.setImageResource(R.drawable.avchat_bubble_type_audio);
                } else {
                    rightTypeImage.setImageResource(R.drawable.avchat_bubble_type_video);
                }
            }
        } else {
            if (isReceivedMessage()) {
                if (attachment.getType() == 3) {
                    leftTypeImage.setImageResource(R.drawable.avchat_left_type_audio);
                } else {
                    leftTypeImage.setImageResource(R.drawable.avchat_left_type_video);
                }
            } else {
                if (attachment.getType() == 3) {
                    rightTypeImage.setImageResource(R.drawable.avchat_right_type_audio);
                } else {
                    rightTypeImage.setImageResource(R.drawable.avchat_right_type_video);
                }
            }
        }
    }

    @Override
    protected void setBubbleTextColor(View view, boolean leftBackground) {
        // Text is gray_99 for left-background bubbles and msg_right_text_bg otherwise.
        // DTStoreMessageView is tested before TextView, and other view types are left unchanged.
        if (leftBackground) {
            if(view instanceof DTStoreMessageView){
                ((DTStoreMessageView) view).setTextColor(context.getResources().getColor(R.color.gray_99));
            }else if(view instanceof TextView){
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.gray_99));
            }
        } else {
            if(view instanceof DTStoreMessageView){
                ((DTStoreMessageView) view).setTextColor(context.getResources().getColor(R.color.msg_right_text_bg));
            }else if(view instanceof TextView){
                ((TextView) view).setTextColor(context.getResources().getColor(R.color.msg_right_text_bg));
            }
        }
    }

    private void updateTypeIcon(boolean left) {
        leftTypeImage.setVisibility(left ? View.GONE : View.VISIBLE);
        rightTypeImage.setVisibility(left ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }

    private void updateStateText() {
        RoomNoticeAttachment attachment = (RoomNoticeAttachment) message.getAttachment();
        String text = "";
        // A null or empty message leaves the label blank rather than keeping earlier text.
        if (!TextUtils.isEmpty(attachment.getMsg())) {
            text = attachment.getMsg();
        }

        stateText.setText(text);
    }
}
