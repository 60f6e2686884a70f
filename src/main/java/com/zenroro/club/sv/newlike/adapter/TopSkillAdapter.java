/*
 * Shows a row of up to eight skill chips and tracks one selected skill id. The host passes skills
 * through setSkills and receives taps through OnSkillClickListener. A chip with sid -1 opens
 * SearchUserBySkillActivity instead. Selection is stored in selectedSid, and all chips are redrawn
 * through notifyDataSetChanged, highlighting the one whose sid matches. useGirlName decides both
 * which label field is used and whether taps move the highlight themselves.
 */
package com.zenroro.club.sv.newlike.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.bean.Skill;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.newlike.activity.SearchUserBySkillActivity;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.List;

public class TopSkillAdapter extends RecyclerView.Adapter<TopSkillAdapter.TopSkillViewHolder> {

    private LayoutInflater inflater;
    private List<Skill> skills;
    private Context context;
    private OnSkillClickListener listener;
    /**
     * Starts at 0, so until a selection arrives, a skill whose sid is 0 is drawn highlighted.
     */
    private int selectedSid;
    private boolean useGirlName = false;

    public TopSkillAdapter(Context context, OnSkillClickListener listener) {
        this(context, listener, false);
    }

    public TopSkillAdapter(Context context, OnSkillClickListener listener, boolean useGirlName) {
        this.context = context;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
        this.useGirlName = useGirlName;
    }

    /**
     * A list of more than eight entries is copied down to its first eight. A shorter list, or
     * null, is kept as the caller's own reference, so later changes to it appear on the next
     * redraw. Nothing is notified here; callers must refresh the view themselves.
     */
    public void setSkills(List<Skill> items) {
        if (items != null && items.size() > 8) {
            skills = new ArrayList<>();
            for (int i = 0; i < 8; i++) {
                skills.add(items.get(i));
            }
        } else {
            skills = items;
        }
    }

    @Override
    public TopSkillViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View content = inflater.inflate(R.layout.new_like_top_skill_item_layout, parent, false);
        TopSkillViewHolder topSkillViewHolder = new TopSkillViewHolder(content);
        topSkillViewHolder.text = content.findViewById(R.id.new_like_top_skill_item_text);
        return topSkillViewHolder;
    }

    /**
     * -1 is ignored, so the view-all chip never becomes selected and any existing selection stays.
     */
    public void setSelectedSid(int selectedSid) {
        if (selectedSid != -1) {
            this.selectedSid = selectedSid;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(TopSkillViewHolder holder, int position) {
        try {
            final Skill skill = skills.get(position);
            holder.text.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (skill.getSid() == -1) {
                        //查看全部技能
                        Intent intent = new Intent(context, SearchUserBySkillActivity.class);
                        context.startActivity(intent);
                    } else {
                        if (listener != null) {
                            listener.onSkillClick(skill);
                        }
                        // In girl-name mode, the highlight moves only when the host calls
                        // setSelectedSid.
                        if (!useGirlName) {
                            setSelectedSid(skill.getSid());
                        }
                    }
                }
            }));

            // Gender 2 reads getGirl_name only when useGirlName is set; every other case uses
            // getName.
            if (useGirlName && UserManager.getInstance().getGender() == 2) {
                holder.text.setText(skill.getGirl_name());
            } else {
                holder.text.setText(skill.getName());
            }

            if (skill.getSid() == selectedSid) {
                holder.text.setBackgroundResource(R.drawable.shape_rect_corners_50_main);
                holder.text.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                holder.text.setBackgroundResource(R.drawable.shape_rect_corners_13_5_eeeeee);
                holder.text.setTextColor(context.getResources().getColor(R.color.gray_99));
            }

            // Margins in dp: the first chip gets 10 left, middle chips 16 left, and the last chip
            // 16 left and 10 right, all with 20 top and bottom. With a single chip the position-0
            // branch wins, so it gets no right margin.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (position == 0) {
                layoutParams.setMargins(ScreenUtil.dip2px(10), ScreenUtil.dip2px(20), 0, ScreenUtil.dip2px(20));
            } else if (position == skills.size() - 1) {
                layoutParams.setMargins(ScreenUtil.dip2px(16), ScreenUtil.dip2px(20), ScreenUtil.dip2px(10), ScreenUtil.dip2px(20));
            } else {
                layoutParams.setMargins(ScreenUtil.dip2px(16), ScreenUtil.dip2px(20), 0, ScreenUtil.dip2px(20));
            }

            holder.itemView.setLayoutParams(layoutParams);
        } catch (Exception e) {
            // A failure here is only logged, so the chip may keep the label, colors or margins
            // from its previous bind.
            LogUtil.getInstance().error(e);
        }
    }

    @Override
    public int getItemCount() {
        return skills == null ? 0 : skills.size();
    }

    public static class TopSkillViewHolder extends RecyclerView.ViewHolder {

        TextView text;

        public TopSkillViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Called for every tapped chip except the sid -1 one, before the adapter updates its own
     * selection.
     */
    public interface OnSkillClickListener {
        void onSkillClick(Skill skill);
    }
}
