/*
 * Collects a rating for one target user and rt_id: one of three faces plus optional text tags,
 * posted to /social/im/rate. The constructor builds the window and binds the face buttons and the
 * OK and close buttons. When tags are given, it also binds a three-column tag grid backed by
 * JudgeTagAdapter. selectedIndex holds the chosen face and the adapter's selectedTags holds chosen
 * tags, and submitRate reads both when OK is tapped. Back and outside touches do not cancel it, so
 * it closes only through the close button or a successful submit.
 */
package com.zenroro.club.sv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.view.GridSpacingItemDecoration;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JudgeDialog extends Dialog {
    private Context context;
    private List<String> items;
    /**
     * Index 0, 1 and 2 of both arrays refer to the same face, and that index is what selectedIndex
     * and the score use.
     */
    private View[] optionLayouts = new View[3];
    private ImageView[] optionImages = new ImageView[3];
    /**
     * -1 means no face was picked; submitRate then sends score 0.
     */
    private int selectedIndex = -1;
    private JudgeTagAdapter adapter;

    private int targetUserId;
    private String rtId;
    /**
     * items may be null or empty, in which case no tag grid is shown and adapter stays null.
     */
    public JudgeDialog(Context context, int targetUserId, String rtId, List<String> items) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        this.targetUserId = targetUserId;
        this.rtId = rtId;
        this.items = items;
        setupWindow();
    }

    private void setupWindow() {
        Window window = getWindow();
        // When getWindow returns null, nothing is bound and the dialog stays cancelable.
        if (window != null) {
            window.setContentView(R.layout.dialog_judge);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            bindViews();
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }

    private void bindViews() {
        optionLayouts[0] = findViewById(R.id.dialog_judge_kaixin_layout);
        optionLayouts[1] = findViewById(R.id.dialog_judge_yiban_layout);
        optionLayouts[2] = findViewById(R.id.dialog_judge_nanshou_layout);
        optionLayouts[0].setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOption(0);
            }
        }));
        optionLayouts[1].setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOption(1);
            }
        }));
        optionLayouts[2].setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectOption(2);
            }
        }));
        optionImages[0] = findViewById(R.id.dialog_judge_kaixin_img);
        optionImages[1] = findViewById(R.id.dialog_judge_yiban_img);
        optionImages[2] = findViewById(R.id.dialog_judge_nanshou_img);

        findViewById(R.id.dialog_judge_ok_btn).setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRate();
            }
        }));

        findViewById(R.id.dialog_judge_close_btn).setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));

        // The recycler view is made visible only in this branch, so without tags the layout's own
        // visibility applies.
        if (items != null && items.size() > 0) {
            RecyclerView recyclerView = findViewById(R.id.dialog_judge_recyclerview);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
            recyclerView.setHasFixedSize(true);
            adapter = new JudgeTagAdapter(context);
            adapter.setItems(items);
            recyclerView.setAdapter(adapter);

            recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, 0, 16, 12));
        }
    }

    private void selectOption(int which) {
        // Tapping the already chosen face is ignored, so a face cannot be deselected once picked.
        if (selectedIndex == which) {
            return;
        }
        selectedIndex = which;
        // Every image is reset on each pick, so only the chosen face shows its click drawable; for
        // example, which=1 sets faces 0 and 2 to normal and face 1 to click.
        for (int i=0; i<optionImages.length; i++) {
            if (i == 0) {
                if (i == which) {
                    optionImages[i].setImageResource(R.drawable.dialog_judge_kaixin_click);
                } else {
                    optionImages[i].setImageResource(R.drawable.dialog_judge_kaixin_normal);
                }
            } else if (i == 1) {
                if (i == which) {
                    optionImages[i].setImageResource(R.drawable.dialog_judge_yiban_click);
                } else {
                    optionImages[i].setImageResource(R.drawable.dialog_judge_yiban_normal);
                }
            } else if (i == 2) {
                if (i == which) {
                    optionImages[i].setImageResource(R.drawable.dialog_judge_nanguo_click);
                } else {
                    optionImages[i].setImageResource(R.drawable.dialog_judge_nanguo_normal);
                }
            }
        }
    }

    private void submitRate() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("tuid", targetUserId + "");
        params.put("rt_id", rtId + "");
        // The score is 5 - 2*index: face 0 gives 5, face 1 gives 3, face 2 gives 1, and no choice
        // gives 0.
        params.put("score", (selectedIndex == -1 ? 0 : (5 - 2 * selectedIndex)) + "");
        StringBuilder stringBuilder = new StringBuilder();
        // the tag list only exists when the dialog was given tags
        if (adapter != null) {
            // Tags are joined in the order they were tapped, each followed by a comma.
            for (String item : adapter.getSelectedTags()) {
                stringBuilder.append(item);
                stringBuilder.append(",");
            }
        }

        // The trailing comma is cut off, so tags a then b give "a,b"; with no tags the value is
        // empty.
        params.put("rate", stringBuilder.toString().length() == 0 ? "" : stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1));
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/social/im/rate"), new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                // Only result 1 counts as success and closes the dialog; otherwise the server
                // message is shown and the dialog stays open for another try.
                if (response.getResult() == 1) {
                    CommonUtils.showToast("提交成功");
                    JudgeDialog.this.dismiss();
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }

            // A request failure shows a message and leaves the dialog open.
            @Override
            public void onFailure(Throwable e) {
                CommonUtils.showToast("提交失败");
            }
        });
    }

    /**
     * Shows the tag strings as toggle chips and keeps the selection that submitRate reads.
     */
    private class JudgeTagAdapter extends RecyclerView.Adapter<JudgeTagViewHolder> {
        private List<String> items;
        private Context context;
        private LayoutInflater inflater;
        /**
         * Tapped tags in tap order; matching is by string equality, so two equal strings in items
         * toggle together.
         */
        private List<String> selectedTags = new ArrayList<>();
        JudgeTagAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        List<String> getSelectedTags() {
            return selectedTags;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public void setItems(List<String> items) {
            this.items = items;
        }

        @Override
        public JudgeTagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.avchat_judge_item_layout, parent, false);
            JudgeTagViewHolder holder = new JudgeTagViewHolder(view);
            holder.itemLayout = view.findViewById(R.id.avchat_judge_item_layout);
            holder.itemText = view.findViewById(R.id.avchat_judge_item_text);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull JudgeTagViewHolder holder, int position) {
            try {
                String tag = items.get(position);
                holder.itemLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedTags.contains(tag)) {
                            selectedTags.remove(tag);
                            notifyDataSetChanged();
                        } else {
                            selectedTags.add(tag);
                            notifyDataSetChanged();
                        }
                    }
                }));
                holder.itemText.setText(tag);
                if (selectedTags.contains(tag)) {
                    holder.itemLayout.setBackgroundResource(R.drawable.shape_rect_corners_50_main_btn_color);
                    holder.itemText.setTextColor(context.getResources().getColor(R.color.main_btn_text_color));
                } else {
                    holder.itemLayout.setBackgroundResource(R.drawable.shape_rect_corners_50_transparent_stroke_1dp_dddddd);
                    holder.itemText.setTextColor(context.getResources().getColor(R.color.gray_99));
                }
            } catch (Exception e) {
                LogUtil.getInstance().error(e);
            }
        }
    }

    /**
     * Holds the row and text views, which onCreateViewHolder fills after construction.
     */
    private class JudgeTagViewHolder extends RecyclerView.ViewHolder {
        public JudgeTagViewHolder(@NonNull View itemView) {
            super(itemView);
        }
        View itemLayout;
        TextView itemText;
    }

}
