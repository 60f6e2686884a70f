/*
 * Binds one cell of a two-column recommendation grid from a RecommendItem: avatar, nickname, honor
 * tags, distance, a one-line intro, an online or live badge and an optional voice intro. The voice
 * control uses the shared AudioPlayer. The clip URL is stored as the length view's tag, so tick
 * callbacks, which outlive the binding, write only into a view that still shows the playing clip.
 * Tapping the cell opens the user's page when the user is not live, and the user's room when live.
 */
package com.zenroro.club.sv.newlike.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenroro.club.sv.audio.AudioPlayer;
import com.zenroro.club.sv.bean.recyclerview.BetterViewHolder;
import com.zenroro.club.sv.bean.recyclerview.ListTypeFactory;
import com.zenroro.club.sv.bean.recyclerview.Visitable;
import com.zenroro.club.sv.bean.recyclerview.recommend.RecommendItem;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;
import java.util.Random;

public class BoyRecommendViewHolder extends BetterViewHolder {

    private SimpleDraweeView avatar;
    private TextView nickname;
    private TextView pos;
    private LinearLayout tagLayout;
    private TextView intro;
    private TextView online;
    private TextView onlineText;
    private View posIcon;
    private View voiceShow;
    private TextView voiceShowLength;
    private Context context;

    public BoyRecommendViewHolder(View view, ListTypeFactory typeFactory) {
        super(view, typeFactory);
        context = view.getContext();
        avatar = (SimpleDraweeView) view.findViewById(R.id.new_like_recommend_boy_item_photo);
        nickname = (TextView) view.findViewById(R.id.new_like_recommend_boy_item_nickname);
        intro = (TextView) view.findViewById(R.id.new_like_recommend_boy_item_intro);
        online = (TextView) view.findViewById(R.id.new_like_recommend_boy_item_online);
        onlineText = (TextView) view.findViewById(R.id.new_like_recommend_boy_item_online_text);
        posIcon = view.findViewById(R.id.new_like_recommend_boy_item_pos_icon);
        pos = (TextView) view.findViewById(R.id.new_like_recommend_boy_item_pos);
        tagLayout = (LinearLayout) view.findViewById(R.id.new_like_recommend_boy_item_tag);
        voiceShow = view.findViewById(R.id.new_like_recommend_boy_item_voice_show);
        voiceShowLength = (TextView) view.findViewById(R.id.new_like_recommend_boy_item_voice_show_length);
    }

    @Override
    public void bindItem(Visitable visitable, final int position) {
        // Expects the list to pass only RecommendItem here; any other type fails the cast.
        final RecommendItem item = (RecommendItem) visitable;
        String photo = item.getAppface_webp();
        if (photo != null && photo.length() > 0) {
            ImageLoader.loadImage(avatar, photo);
        } else {
            // Clears the previous image so a recycled cell does not show the last user's avatar.
            avatar.setImageURI((String) null);
        }
        nickname.setText(item.getNickname());
        CommonUtils.addHonorTags(context, item.getHonor(), false, 1, tagLayout);
        String posString = CommonUtils.formatDistance(item.getDistance(), item.getLocation());
        // An empty formatted distance hides both the icon and the text.
        if (posString.equals("")) {
            posIcon.setVisibility(View.GONE);
            pos.setVisibility(View.GONE);
        } else {
            posIcon.setVisibility(View.VISIBLE);
            pos.setVisibility(View.VISIBLE);
            pos.setText(posString);
        }
        // Uses the cached trade_skill when present. Otherwise it builds "trade/skill" from the
        // trade name and one randomly picked skill, then writes the result back into the item so
        // later rebinds show the same pick. Example: trade "Design" with skills [A, B] gives
        // "Design/A" or "Design/B"; with no trade name the result is just the skill.
        if (!TextUtils.isEmpty(item.getTrade_skill())) {
            intro.setText(item.getTrade_skill());
        } else {
            StringBuilder intro = new StringBuilder("");
            if (item.getTrade() != null && item.getTrade().getName() != null && !item.getTrade().getName().equals("")) {
                intro.append(item.getTrade().getName());
            }
            if (item.getSkills() != null && item.getSkills().size() > 0) {
                if (intro.toString().length() > 0) {
                    intro.append("/");
                }
                Random random = new Random();
                int i = random.nextInt(item.getSkills().size());
                intro.append(item.getSkills().get(i).getName());
            }
            if (!TextUtils.isEmpty(intro)) {
                item.setTrade_skill(intro.toString());
                this.intro.setText(intro.toString());
            }
        }
        // Live users get the live badge. Other users get the formatted last-active text, or the
        // online badge when that text is shorter than 5 characters.
        if (item.getIsLive() == 1) {
            onlineText.setVisibility(View.GONE);
            online.setVisibility(View.VISIBLE);
            online.setText("Live");
            online.setBackgroundResource(R.drawable.shape_rect_corners_9_ff3473);
        } else {
            String activeTime = CommonUtils.formatActiveTime(item.getBeforeSecond());
            if (activeTime.length() >= 5) {
                onlineText.setVisibility(View.VISIBLE);
                online.setVisibility(View.GONE);
                // Drops the last two characters of the formatted time; for example, a 7-character
                // string keeps its first 5.
                onlineText.setText(activeTime.substring(0, activeTime.length() - 2));
            } else {
                onlineText.setVisibility(View.GONE);
                online.setVisibility(View.VISIBLE);
                online.setText("");
                online.setBackgroundResource(R.drawable.shape_rect_corners_9_07da66);
            }
        }
        // The tag is reset first so that pending tick callbacks stop matching once this cell shows
        // an item without a voice intro.
        voiceShowLength.setTag("");
        if (item.getVoiceintro() != null && !TextUtils.isEmpty(item.getVoiceintro().getUrl()) && item.getVoiceintro().getDuration() > 0) {
            voiceShowLength.setTag(item.getVoiceintro().getUrl());
            voiceShow.setVisibility(View.VISIBLE);
            if (AudioPlayer.getInstance().isCurrentUrl(item.getVoiceintro().getUrl())) {
                // Shows elapsed whole seconds, because getPosition() returns the remaining time.
                // Example: a 15000 ms duration with 6000 ms left gives (15000 - 6000) / 1000 = 9.
                voiceShowLength.setText(String.valueOf((item.getVoiceintro().getDuration() - AudioPlayer.getInstance().getPosition()) / 1000));
                // Moves the running countdown to this cell. resume() acts only while the clip is
                // playing, so a paused clip keeps the value set just above.
                AudioPlayer.getInstance().resume(new AudioPlayer.ProgressListener() {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        LogUtil.getInstance().debug("onTick:" + millisUntilFinished + ",name:" + item.getNickname() + ",format:" + TimeUtil.formatTime(item.getVoiceintro().getDuration() - millisUntilFinished));
                        String url = (String) voiceShowLength.getTag();
                        if (url != null && AudioPlayer.getInstance().isCurrentUrl(url))
                            voiceShowLength.setText(String.valueOf((item.getVoiceintro().getDuration() - millisUntilFinished) / 1000));
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            } else {
                // When this clip is not loaded, shows its full length in whole seconds; for
                // example, 15800 ms becomes 15.
                voiceShowLength.setText(String.valueOf(item.getVoiceintro().getDuration() / 1000));
            }
            voiceShow.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pauses or resumes if this URL is already loaded, and otherwise starts it
                    // with a countdown from its duration.
                    AudioPlayer.getInstance().play(item.getVoiceintro().getUrl(), item.getVoiceintro().getDuration(), new AudioPlayer.ProgressListener() {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            LogUtil.getInstance().debug("onTick:"+millisUntilFinished+",name:"+item.getNickname()+",format:"+ TimeUtil.formatTime(item.getVoiceintro().getDuration() - millisUntilFinished));
                            String url = (String) voiceShowLength.getTag();
                            if (url != null && AudioPlayer.getInstance().isCurrentUrl(url))
                                voiceShowLength.setText(String.valueOf((item.getVoiceintro().getDuration() - millisUntilFinished) / 1000));
                        }

                        @Override
                        public void onFinish() {

                        }
                    });
                    // Reports the tapped position to the list after the playback state has
                    // changed.
                    if (typeFactory != null) {
                        typeFactory.clickItem(position);
                    }
                }
            }));
        } else {
            if (voiceShow.getVisibility() != View.GONE) {
                voiceShow.setVisibility(View.GONE);
            }
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = ScreenUtil.dip2px(15);
        // 两列布局：左右两列的外边距对称
        if (position % 2 == 0) {
            // Even positions form the left column and odd positions the right. Each cell gets 5 dp
            // on its outer side and 2.5 dp toward the middle, so the gap between columns is 2.5 +
            // 2.5 = 5 dp, matching the outer edges.
            params.leftMargin = ScreenUtil.dip2px(5);
            params.rightMargin = ScreenUtil.dip2px(2.5f);
        } else {
            params.leftMargin = ScreenUtil.dip2px(2.5f);
            params.rightMargin = ScreenUtil.dip2px(5);
        }
        // New params are set on every bind because the margins depend on the position, which
        // changes as cells are recycled.
        itemView.setLayoutParams(params);
        itemView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isLive 0 opens the user page; any other value opens the room.
                if (item.getIsLive() == 0) {
                    startChat(item);
                } else {
                    WeakReference<Context> contextWeakReference = new WeakReference<Context>(context);
                    JumpHelper.openUserRoom(contextWeakReference, String.valueOf(item.getUid()), "");
                }
            }
        }));
    }

    /**
     * Passes the uid as a string, together with the avatar URL, to the H5 page opener.
     */
    private void startChat(RecommendItem item) {
        String uid = "" + item.getUid();
        String appface = item.getAppface_webp();
        JumpHelper.openH5Url(context, uid, appface);
    }
}
