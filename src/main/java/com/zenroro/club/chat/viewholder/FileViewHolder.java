/*
 * Renders a file message as a fixed icon, the display name, and either a size/state line or a
 * transfer progress bar. bindContentView reads the attachment and fills in the icon and name. It
 * then picks the status line: a local path alone decides it, and without a path the attachment's
 * transfer status decides it.
 */
package com.zenroro.club.chat.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nim.uikit.common.util.file.AttachmentStore;
import com.netease.nim.uikit.common.util.file.FileUtil;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;

public class FileViewHolder extends MsgViewHolderBase {

    private ImageView iconView;
    private TextView nameView;
    private TextView statusView;
    private ProgressBar progressBar;

    private FileAttachment fileAttachment;

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_file;
    }

    @Override
    protected void inflateContentView() {
        iconView = view.findViewById(R.id.message_item_file_icon_image);
        nameView = view.findViewById(R.id.message_item_file_name_label);
        statusView = view.findViewById(R.id.message_item_file_status_label);
        progressBar = view.findViewById(R.id.message_item_file_transfer_progress_bar);
    }

    @Override
    protected void bindContentView() {
        fileAttachment = (FileAttachment) message.getAttachment();

        String path = fileAttachment.getPath();
        bindIconAndName();
        // A non-empty path means the file is local, so only the size is shown, without any
        // download state.
        if (!TextUtils.isEmpty(path)) {
            // already has path
            showSizeOnly();
        } else {
            // With no path, the transfer status decides; statuses not listed here leave the status
            // and progress views as they were.
            switch (message.getAttachStatus()) {
                case def:
                case fail:
                    showSizeAndState();
                    break;
                case transferring:
                    statusView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    // Adapter progress is a fraction scaled to a percent: 0.427 becomes 42,
                    // because the cast truncates.
                    int percent = (int) (getAdapter().getProgress(message) * 100);
                    progressBar.setProgress(percent);
                    break;
                // A transferred message without a path still gets the state line, which checks the
                // save path on disk itself.
                case transferred:
                    showSizeAndState();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected int leftBackground() {
        return R.drawable.nim_message_left_white_bg;
    }

    @Override
    protected int rightBackground() {
        return R.drawable.nim_message_right_blue_bg;
    }

    /**
     * 文件名 & 图标
     */
    private void bindIconAndName() {
        // Every file gets the same platform chat icon, whatever its type.
        iconView.setImageResource(android.R.drawable.stat_notify_chat);
        nameView.setText(fileAttachment.getDisplayName());
    }

    /**
     * 已有本地路径，只显示文件大小
     */
    private void showSizeOnly() {
        statusView.setVisibility(View.VISIBLE);
        String size = FileUtil.formatFileSize(fileAttachment.getSize());
        statusView.setText("" + size);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 文件大小 & 状态（未下载/已下载）
     */
    private void showSizeAndState() {
        statusView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        StringBuilder sb = new StringBuilder();
        sb.append(FileUtil.formatFileSize(fileAttachment.getSize()));
        sb.append("  ");
        // 判断文件是否已存在本地
        if (AttachmentStore.isFileExist(fileAttachment.getPathForSave())) {
            sb.append(context.getString(R.string.file_transfer_state_downloaded));
        } else {
            sb.append(context.getString(R.string.file_transfer_state_undownload));
        }
        statusView.setText(sb.toString());
    }
}
