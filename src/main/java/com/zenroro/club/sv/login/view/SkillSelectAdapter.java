/*
 * Shows skills as toggleable text chips in a RecyclerView and tracks up to three selected skill
 * ids as strings. A tap on a chip adds or removes its sid in selectedSids and redraws every row.
 * Binding colors each chip by whether its sid is in that list. Callers supply the skills with
 * setSkills and can seed or read the selection through setSelectedSids and getSelectedSids.
 */
package com.zenroro.club.sv.login.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.bean.Skill;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.List;

public class SkillSelectAdapter extends RecyclerView.Adapter<SkillSelectAdapter.SkillViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<Skill> skills;
    private boolean compactLayout;
    /**
     * Skill ids are stored as String.valueOf(sid), so every lookup and removal must use that same
     * string form.
     */
    private List<String> selectedSids = new ArrayList<>();

    public SkillSelectAdapter(Context context, boolean compactLayout) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.compactLayout = compactLayout;
    }

    /**
     * Returns the live list, not a copy, so later taps keep changing what the caller holds.
     */
    public List<String> getSelectedSids() {
        return selectedSids;
    }

    @Override
    public int getItemCount() {
        if (skills == null) {
            return 0;
        }
        return skills.size();
    }

    /**
     * Does not notify the adapter; the caller needs to trigger a refresh for the new skills to be
     * drawn.
     */
    public void setSkills(List<Skill> skills) {
        this.skills = skills;
    }

    /**
     * Adopts the given list itself, so chip taps then mutate the caller's list in place.
     */
    public void setSelectedSids(List<String> selectedSids) {
        this.selectedSids = selectedSids;
    }

    @Override
    public SkillViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // compactLayout is fixed at construction and picks the same one of the two item layouts
        // for every row.
        int layoutResId = compactLayout
                ? R.layout.new_like_skill_item_layout2
                : R.layout.new_like_skill_item_layout;

        View view = inflater.inflate(layoutResId, parent, false);
        SkillViewHolder holder = new SkillViewHolder(view);
        holder.textView = (TextView) view.findViewById(R.id.new_like_top_skill_item_text);
        return holder;
    }

    @Override
    public void onBindViewHolder(SkillViewHolder holder, int position) {
        try {
            Skill skill = skills.get(position);
            holder.textView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on a selected chip removes its sid; a tap on an unselected chip adds
                    // it unless three are already chosen. For example, with "2", "5" and "9"
                    // selected, tapping sid 4 only shows the toast, while tapping 5 deselects it.
                    if (selectedSids.contains(String.valueOf(skill.getSid()))) {
                        selectedSids.remove(String.valueOf(skill.getSid()));
                        notifyDataSetChanged();
                    } else {
                        if (selectedSids.size() >= 3) {
                            CommonUtils.showToast("请选择最适合你的3项");
                            return;
                        }
                        selectedSids.add(String.valueOf(skill.getSid()));
                        notifyDataSetChanged();
                    }

                }
            }));
            holder.textView.setText(skill.getName());
            if (selectedSids.contains(String.valueOf(skill.getSid()))) {
                holder.textView.setBackgroundResource(R.drawable.shape_rect_corners_50_main_btn_color);
                holder.textView.setTextColor(context.getResources().getColor(R.color.main_btn_text_color));
            } else {
                holder.textView.setBackgroundResource(R.drawable.shape_rect_corners_50_transparent_stroke_1dp_dddddd);
                holder.textView.setTextColor(context.getResources().getColor(R.color.gray_99));

            }
        } catch (Exception e) {
            // Any exception during binding, such as skills still being null, is logged and
            // swallowed, so the row may show partly bound or recycled content.
            LogUtil.getInstance().error(e);
        }
    }


    public static class SkillViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public SkillViewHolder(View itemView) {
            super(itemView);
        }
    }
}
