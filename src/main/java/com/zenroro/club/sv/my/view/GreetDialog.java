/*
 * Lists greeting replies fetched from the server, lets the user pick one, and posts the pick to
 * greet a target user. The constructor sets the layout, builds the list, then requests the
 * replies. showReplies fills the shared replies list, which the adapter renders as text rows,
 * voice rows, or rows with an empty id that lead to the settings screen. Row taps update
 * selectedIndex, which the OK button reads once setOnGreetSuccessListener has wired it. Voice rows
 * share one MediaPlayer and one animating icon; releasePlayer clears both, including when the
 * dialog stops.
 */
package com.zenroro.club.sv.my.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.appfaceauth.activity.AppfaceAuthActivity;
import com.zenroro.club.sv.appfaceauth.activity.AppfaceAuthResultActivity;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.bean.AutoReply;
import com.zenroro.club.sv.bean.http.AutoReplyResponse;
import com.zenroro.club.sv.bean.http.GreetResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.settings.activity.GreetActivity;
import com.zenroro.club.sv.util.CommonUtils;
import com.luck.picture.lib.tools.DoubleUtils;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GreetDialog extends Dialog {

    private Context context;
    private String targetUid;
    /**
     * Rows shown by the adapter; after showReplies runs, it always ends with at least one
     * placeholder whose id is empty.
     */
    private List<AutoReply> replies = new ArrayList<>();
    /**
     * Run of spaces about 40dp wide, put in front of system-recommended text rows in
     * onBindViewHolder.
     */
    private String indent;

    private GreetAdapter adapter;
    /**
     * Position in replies that the OK button reads; it is set from the server's selected value and
     * by row taps.
     */
    private int selectedIndex = 0; //0、1为默认选项 2以上的为手动选择
    /**
     * Single player shared by all voice rows; null when nothing is loaded.
     */
    private MediaPlayer player;
    /**
     * Icon whose animation runs for the current playback; only startVoiceAnimation sets it and
     * stopVoiceAnimation clears it.
     */
    private ImageView playingIcon;

    public GreetDialog(Context context, String targetUid) {
        super(context, R.style.msDialogTheme);

        this.context = context;
        this.targetUid = targetUid;

        // A throwaway TextView at 14sp gives a Paint that matches the row text, so the width of
        // one space can be measured.
        TextView textView = new TextView(context);
        textView.setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                14
        );
        Paint textPaint = textView.getPaint();

        float spaceWidth = textPaint.measureText(" ");
        int spaceSize = 20 * 2;

        // Rounds up so the spaces cover at least the 40dp width; e.g. a 120px target and a 7px
        // space give (120 + 6) / 7 = 18 spaces, where 17 would fall short at 119px.
        int spaceCount = (int) ((ScreenUtil.dip2px(spaceSize) + spaceWidth - 1) / spaceWidth);

        StringBuilder indent = new StringBuilder();
        for (int i = 0; i < spaceCount; i++) {
            indent.append(" ");
        }
        this.indent = indent.toString();

        // Called here so the views exist before setOnGreetSuccessListener looks up the OK button.
        setupWindow();
    }

    private void setupWindow() {
        Window window = this.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_greet_layout);

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

            // The adapter must exist before the list request can answer, because showReplies calls
            // adapter.notifyDataSetChanged.
            initRecyclerView();
            loadGreetList();
        }
    }

    /**
     * The OK button gets a click handler only here and only for a non-null listener; until then
     * this class gives the button no handler.
     */
    public void setOnGreetSuccessListener(final OnGreetSuccessListener listener) {
        if (listener != null) {
            findViewById(R.id.dialog_greet_ok_btn).setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DoubleUtils.isFastDoubleClick()) {
                        return;
                    }
                    if (replies.size() > 0) {
                        HashMap<String, String> params = CommonUtils.getAuthParams();
                        // A placeholder row has an empty id; this is hit when the server list was
                        // empty and selectedIndex stayed on a placeholder, so the user is asked to
                        // pick one first.
                        if (TextUtils.isEmpty(replies.get(selectedIndex).getId())) {
                            CommonUtils.showToast("请选择一个打招呼");
                            return;
                        }
                        params.put("greet_id", replies.get(selectedIndex).getId());
                        // Positions 0 and 1 are the default options, so first_flg=1 is sent only
                        // for them.
                        if (selectedIndex <= 1) {
                            params.put("first_flg", "1");
                        }
                        params.put("tuid", targetUid);
                        HttpApiClient.postRequest(DomainConfig.getApiUrl("/social/autoreply/greet"), new RequestParams(params), new ApiResponseHandler(GreetResponse.class) {
                            @Override
                            public void onFailure(Throwable error) {
                                CommonUtils.showToast(context.getResources().getString(R.string.fail_to_net));
                            }

                            @Override
                            public void onSuccess(HttpBaseResponse response) {
                                // Result 1 means the greeting was sent; the caller is told before
                                // the dialog closes.
                                if (response.getResult() ==  1) {
                                    CommonUtils.showToast(response.getMsg());
                                    listener.onSuccess();
                                    dismiss();
                                } else if (response.getResult() == 33) {
                                    GreetResponse res = (GreetResponse) response;
                                    if (res.getData() != null) {
                                        DefaultDialog defaultDialog = new DefaultDialog(context);
                                        defaultDialog.setCanceledOnTouchOutside(true);
                                        defaultDialog.setMessage(res.getMsg());
                                        defaultDialog.setNegativeButton("去认证",v1 -> {
                                            defaultDialog.dismiss();
                                            if (res.getData().getRealpersonverify() == 2) {
                                                Intent intent = new Intent(context, AppfaceAuthResultActivity.class);
                                                context.startActivity(intent);
                                            } else {
                                                Intent intent = new Intent(context, AppfaceAuthActivity.class);
                                                intent.putExtra("realpersoncomplete",res.getData().getRealpersoncomplete());
                                                context.startActivity(intent);
                                            }
                                        });
                                        defaultDialog.setPositiveButton("暂不认证",v1 -> defaultDialog.dismiss());
                                        defaultDialog.show();
                                    }
                                } else if (response.getResult() == 35) {
                                    showTips(response.getMsg());
                                } else {
                                    CommonUtils.showToast(response.getMsg());
                                }
                            }
                        });
                    }
                }
            }));
        }
    }

    public interface OnGreetSuccessListener {
        void onSuccess();
    }

    /**
     * Works with no player; it always nulls player and stops the icon animation, which also clears
     * playingIcon.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
        }
        player = null;
        stopVoiceAnimation(playingIcon);
    }

    /**
     * Stops playback when the dialog leaves the screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        releasePlayer();
    }

    /**
     * Creates the player and its listeners only when none exists; playback begins in onPrepared
     * once prepareAsync has finished loading.
     */
    private void initPlayer() {
        if (player == null) {
            player = new MediaPlayer();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    LogUtil.getInstance().debug("onPrepared1");
                    player.start();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopVoiceAnimation(playingIcon);
                    LogUtil.getInstance().debug("onCompletion");
                }
            });
            // Returning false makes MediaPlayer call the completion listener afterwards, so the
            // icon animation still stops after a failed play.
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    LogUtil.getInstance().error("OnErrorListener:" + what + " " + extra);
                    CommonUtils.showToast("播放失败");
                    return false;
                }
            });
        }
    }

    /**
     * Each call starts from a fresh player, so any earlier playback and its animation stop first;
     * an empty url leaves a new idle player with nothing loaded.
     */
    private void playVoice(final String url) {
        LogUtil.getInstance().debug("playVoiceURL:"+url);
        releasePlayer();
        initPlayer();
        if (!TextUtils.isEmpty(url)) {
            if (player != null) {
                try {
                    player.setDataSource(NimSessionHelper.getAppContext(), Uri.parse(url));
                    player.prepareAsync();
                } catch (IOException e) {
                    LogUtil.getInstance().error(e);
                }
            }
        }
    }

    private void startVoiceAnimation(ImageView imageView) {
        if (imageView == null) return;
        if (imageView.getBackground() instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
            // Jumps to the second frame so the icon changes at once, before start() moves through
            // the frames.
            animationDrawable.selectDrawable(1);
            animationDrawable.start();

            playingIcon = imageView;
        }
    }

    private void stopVoiceAnimation(ImageView imageView) {
        if (imageView == null) return;
        if (imageView.getBackground() instanceof AnimationDrawable) {
            playingIcon = null;

            AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
            animationDrawable.stop();
            // Returns to the first frame so the icon rests in its idle look.
            animationDrawable.selectDrawable(0);

            imageView.setBackground(animationDrawable);
        }
    }

    private class GreetAdapter extends RecyclerView.Adapter<GreetViewHolder> {

        private LayoutInflater inflater;

        GreetAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public GreetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.dialog_greet_item_layout, parent, false);
            GreetViewHolder viewHolder = new GreetViewHolder(v);
            viewHolder.selectIcon = (ImageView) v.findViewById(R.id.dialog_greet_item_select);
            viewHolder.selectContent = (ViewGroup) v.findViewById(R.id.dialog_greet_item_select_content);
            viewHolder.toSettings = (ViewGroup) v.findViewById(R.id.dialog_greet_item_to_settings);
            viewHolder.textView = (TextView) v.findViewById(R.id.dialog_greet_item_text);
            viewHolder.recommendView = v.findViewById(R.id.dialog_greet_item_recommend);
            viewHolder.voiceLayout = v.findViewById(R.id.dialog_greet_item_voice_layout);
            viewHolder.voiceIcon = (ImageView) v.findViewById(R.id.dialog_greet_item_voice_icon);
            viewHolder.voiceDuration = (TextView) v.findViewById(R.id.dialog_greet_item_voice_duration);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final GreetViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // An exception while binding is logged, and the row keeps whatever it showed before.
            try {
                final AutoReply reply = replies.get(position);
                holder.itemView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a placeholder opens greeting settings and closes this dialog;
                        // tapping a real row moves the selection and redraws all rows so the old
                        // mark is cleared.
                        if (TextUtils.isEmpty(reply.getId())) {
                            Intent intent = new Intent(context, GreetActivity.class);
                            context.startActivity(intent);
                            dismiss();
                        } else {
                            if (selectedIndex != position) {
                                selectedIndex = position;
                                notifyDataSetChanged();
                            }
                        }
                    }
                }));
                // Empty-id rows show only the settings entry; other rows show the select mark and
                // their content.
                if (TextUtils.isEmpty(reply.getId())) {
                    holder.toSettings.setVisibility(View.VISIBLE);
                    holder.selectIcon.setVisibility(View.GONE);
                    holder.selectContent.setVisibility(View.GONE);
                } else {
                    holder.toSettings.setVisibility(View.GONE);
                    holder.selectIcon.setVisibility(View.VISIBLE);
                    holder.selectContent.setVisibility(View.VISIBLE);

                    if (reply.getType() == 1) { //文字
                        holder.textView.setVisibility(View.VISIBLE);
                        holder.voiceLayout.setVisibility(View.GONE);
                        if (reply.getCategory() == 1) { //系统推荐，前面加空格
                            holder.textView.setText(indent + reply.getMsg());
                            holder.recommendView.setVisibility(View.VISIBLE);
                        } else {
                            holder.textView.setText(reply.getMsg());
                            holder.recommendView.setVisibility(View.GONE);
                        }
                    } else if (reply.getType() == 2) { //语音
                        holder.textView.setVisibility(View.GONE);
                        holder.recommendView.setVisibility(View.GONE);
                        holder.voiceLayout.setVisibility(View.VISIBLE);
                        // Shows the duration divided by 1000, followed by two apostrophes.
                        holder.voiceDuration.setText(reply.getDuration() / 1000 + "''");
                        releasePlayer();
                        holder.voiceLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping the row that is already playing stops it; tapping
                                // another row switches playback to that row.
                                if (playingIcon != null && playingIcon == holder.voiceIcon) {
                                    releasePlayer();
                                } else {
                                    // playVoice comes first because its releasePlayer stops the
                                    // old icon; starting the new animation afterwards keeps it
                                    // running.
                                    playVoice(reply.getMsg());
                                    startVoiceAnimation(holder.voiceIcon);
                                }
                            }
                        }));
                    }

                    // Every real row sets its mark here, since a recycled holder may still carry
                    // the mark of another position.
                    if (selectedIndex == position) {
                        holder.selectIcon.setImageResource(R.drawable.dialog_greet_item_select);
                    } else {
                        holder.selectIcon.setImageResource(R.drawable.shape_oval_eeeeee);
                    }
                }
            } catch (Exception e) {
                LogUtil.getInstance().error(e);
            }
        }

        @Override
        public int getItemCount() {
            if (replies == null) {
                return 0;
            }
            return replies.size();
        }
    }

    /**
     * Holds the row's subviews, filled in onCreateViewHolder so binding needs no lookups.
     */
    private class GreetViewHolder extends RecyclerView.ViewHolder {

        ImageView selectIcon;
        ViewGroup selectContent;
        ViewGroup toSettings;
        TextView textView;
        View recommendView;
        View voiceLayout;
        ImageView voiceIcon;
        TextView voiceDuration;

        public GreetViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Also wires the close button; rows are stacked vertically.
     */
    private void initRecyclerView() {
        findViewById(R.id.dialog_greet_close_btn).setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));

        RecyclerView recyclerView = findViewById(R.id.dialog_greet_recyclerview);

        recyclerView.setVisibility(View.VISIBLE);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildLayoutPosition(view);

                int itemCount = 0;

                RecyclerView.Adapter adapter = parent.getAdapter();

                if (adapter != null) {
                    itemCount = parent.getAdapter().getItemCount();
                }
                // Turns the count into the last position; with no adapter this becomes -1, which
                // no child position matches.
                itemCount--;

                // Adds 15dp above the first row and below the last; with one row only the top gap
                // applies, because position 0 is tested first.
                if (position == 0) {
                    outRect.top = ScreenUtil.dip2px(15);
                    outRect.bottom = 0;
                } else if (position == itemCount) {
                    outRect.top = 0;
                    outRect.bottom = ScreenUtil.dip2px(15);
                } else {
                    outRect.top = 0;
                    outRect.bottom = 0;
                }
            }
        });

        adapter = new GreetAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Network failures and results other than 1 only show a toast, and the list stays as it was.
     */
    private void loadGreetList() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/social/autoreply/getgreet"), new RequestParams(params), new ApiResponseHandler(AutoReplyResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToast(context.getResources().getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() ==  1) {
                    AutoReplyResponse res = (AutoReplyResponse) response;
                    if (response.getResult() == 1) {
                        showReplies(res.getData());
                    } else {
                        CommonUtils.showToast(response.getMsg());
                    }
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    /**
     * Builds replies from the server list plus placeholders with empty ids: a list of zero or one
     * item gets two placeholders, a longer list gets one. For example, one item gives [item,
     * empty, empty], three give [a, b, c, empty] and none gives [empty, empty].
     */
    private void showReplies(AutoReplyResponse.AutoReplyData data) {
        replies.clear();
        if (data != null && data.getList() != null && data.getList().size() > 0) {
            // selectedIndex comes from the server only when the list has items; otherwise it keeps
            // its previous value.
            selectedIndex = data.getSelected();
            replies.addAll(data.getList());
        }

        if (data == null || data.getList() == null || data.getList().size() <= 1) {
            replies.add(new AutoReply());
        }

        replies.add(new AutoReply()); //空类型，未设置打招呼

        adapter.notifyDataSetChanged();
    }

    /**
     * Closes this dialog before showing the tips dialog so the two are not on screen together.
     */
    private void showTips(String title) {
        dismiss();
        new GreetTipsDialog(context, title).show();
    }
}
