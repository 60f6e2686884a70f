/*
 * Renders each comment as one TextView line, "name:  content", with both parts clickable through
 * one shared span listener. Gift comments show a pink gift text and the gift's image, while plain
 * comments show grey text with the image hidden. The uid and nickname for each row are stored as
 * view tags on the text view. The listener reads them back to open a profile page or start a chat.
 * updateComments replaces the list and topic id and rebinds everything.
 */
package com.zenroro.club.sv.sweetcircle.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.iwgang.simplifyspan.SimplifySpanBuild;
import cn.iwgang.simplifyspan.other.OnClickableSpanListener;
import cn.iwgang.simplifyspan.unit.SpecialClickableUnit;
import cn.iwgang.simplifyspan.unit.SpecialTextUnit;

import com.axiaodiao.huacha.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenroro.club.sv.base.ui.view.CustomTextViewLayout;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleComment;
import com.zenroro.club.sv.chat.session.SessionHelper;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.util.ImageLoader;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

import java.util.List;

public class SweetCircleCommentAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private Context context;
    private List<SweetCircleComment> comments;
    /**
     * Used as the tag uid in place of the author's uid when the comment's author is the current
     * user.
     */
    private String topicId;

    public SweetCircleCommentAdapter(Context context, List<SweetCircleComment> comments) {
        super();
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding is logged, and the holder keeps whatever it showed from a
        // previous bind.
        try {
            CommentViewHolder vHolder = (CommentViewHolder) holder;
            SweetCircleComment comment = comments.get(position);
            String content;
            int color;
            // Gift text example: gift name "rose" and count 3 give 送你“rose”X3 in pink, with the
            // gift image loaded by gift id.
            if (comment.getType() != null && comment.getType().equals("gift")) {
                content = "送你“" + comment.getGiftname() + "”X" + comment.getGiftnum();
                color = 0xffff3473;
                vHolder.avatar.setVisibility(View.VISIBLE);
                // Integer.valueOf throws on a non-numeric gift id, and the catch below handles it.
                ImageLoader.loadImage(vHolder.avatar, DomainConfig.getGiftUrl(Integer.valueOf(comment.getGiftid())));
            } else {
                content = comment.getContent();
                color = 0xff999999;
                vHolder.avatar.setVisibility(View.GONE);
            }
            SimplifySpanBuild spanBuilder = new SimplifySpanBuild();
            // The name part is dark grey and followed by a colon and two spaces, and it is
            // clickable like the content.
            SpecialTextUnit colorTextSpan = new SpecialTextUnit(comment.getUname() + ":  ", 0xff333333);
            colorTextSpan.setClickableUnit(new SpecialClickableUnit(vHolder.content, linkClickListener));
            spanBuilder.append(colorTextSpan);
            colorTextSpan = new SpecialTextUnit(content, color);
            colorTextSpan.setClickableUnit(new SpecialClickableUnit(vHolder.content, linkClickListener));
            spanBuilder.append(colorTextSpan);

            // The uid is compared as text, with the current user's id turned into a string by
            // concatenation.
            if (comment.getUid().equals("" + UserManager.getInstance().getUserId())) {
                vHolder.content.setTag(R.id.span_tag_uid, topicId);
            } else {
                vHolder.content.setTag(R.id.span_tag_uid, comment.getUid());
            }
            // The nickname tag lets the click listener tell a tap on the name from a tap on the
            // content.
            vHolder.content.setTag(R.id.span_tag_nickname, comment.getUname());
            vHolder.content.setText(spanBuilder.build());
        } catch (Exception e) {
            LogUtil.getInstance().error(e);
        }
    }

    private OnClickableSpanListener linkClickListener = new OnClickableSpanListener() {
        @Override
        public void onSpanClick(TextView textView, String clickSpan) {
            String uid = (String) textView.getTag(R.id.span_tag_uid);
            String nickname = (String) textView.getTag(R.id.span_tag_nickname);
            // If the clicked text contains the nickname, it counts as a name tap and opens the H5
            // page for the tagged uid. Otherwise it starts a chat, except with the current user.
            if (clickSpan.contains(nickname)) {
                JumpHelper.openH5Url(context, uid, null);
            } else {
                if (uid != null && !uid.equals("" + UserManager.getInstance().getUserId())) {
                    SessionHelper.startChatting(context, "" + uid, null, nickname);
                }
            }
        }

        @Override
        public void onUidClick(TextView textView) {
        }

        @Override
        public void onNicknameClick(TextView textView) {
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.sweet_circle_comment_item, parent, false);
        return new CommentViewHolder(itemView);
    }

    /**
     * Replaces both the topic id and the list, then rebinds every row.
     */
    public void updateComments(String topId, List<SweetCircleComment> comments) {
        this.topicId = topId;
        this.comments = comments;
        notifyDataSetChanged();
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatar;
        TextView content;

        public CommentViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.sweet_circle_comment_item_content);
            avatar = itemView.findViewById(R.id.sweet_circle_comment_item_img);
            CustomTextViewLayout layout = itemView.findViewById(R.id.sweet_circle_comment_item_text_layout);
            // Caps the text area at the screen width minus 30dp.
            layout.setMaxWidth((int)(ScreenMetrics.screenWidth - ScreenUtil.dip2px(30)));
        }

    }
}
