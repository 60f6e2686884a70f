/*
 * Dialog for reporting a post: it loads the list of report reasons from the server, lets the user
 * pick one, and posts the choice with the post's id. The constructor runs initWindow, which sets
 * the layout, builds the list and its adapter, turns off cancelling, and starts the reason
 * request. The adapter and the dialog share selectedReason: rows write it on tap and read it to
 * draw their check icon, and onSubmit reads it before sending. Only the close button or a
 * successful report dismisses the dialog.
 */
package com.zenroro.club.sv.sweetcircle.view;

import android.app.Dialog;
import android.content.Context;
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
import com.zenroro.club.sv.bean.http.SweetCircleReportResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;
import java.util.List;

public class SweetCircleReportDialog extends Dialog {

    private Context context;
    /**
     * Null means no reason is picked; otherwise it holds the reason text itself, which is also the
     * value sent to the server.
     */
    private String selectedReason = null;
    private ReportAdapter adapter;
    /**
     * Id of the reported post, sent as dynamic_id.
     */
    private String dynamicId;

    public SweetCircleReportDialog(Context context, String dynamicId) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        this.dynamicId = dynamicId;
        initWindow();
    }

    private void onSubmit() {
        // Submitting without a pick only shows a toast and keeps the dialog open.
        if (selectedReason == null) {
            CommonUtils.showToast("请选择举报类型");
            return;
        }
        submitReport();
    }

    private void initWindow() {
        Window w = this.getWindow();
        if (w == null) return;
        w.setContentView(R.layout.dialog_sweet_circle_report);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        w.setAttributes(lp);
        initViews();
        // With cancelling off, the back key and taps outside do not close the dialog.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        // Runs after initViews because its callback writes into adapter, which must already exist.
        loadReasons();
    }

    private void initViews() {
        this.findViewById(R.id.dialog_sweet_circle_report_ok_btn)
                .setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSubmit();
                    }
                }));
        this.findViewById(R.id.dialog_close_btn)
                .setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SweetCircleReportDialog.this.dismiss();
                    }
                }));
        RecyclerView recyclerView = (RecyclerView) this.findViewById(R.id.dialog_sweet_circle_report_recyclerview);
        recyclerView.setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new ReportAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    private void submitReport() {
        // Auth params form the base of both requests; the report adds the post id and the chosen
        // reason.
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("dynamic_id", dynamicId);
        params.put("reason", selectedReason);
        RequestParams requestParams = new RequestParams(params);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/feed/users/report"), requestParams, new
                ApiResponseHandler(HttpBaseResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        CommonUtils.showToast(context.getResources().getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        CommonUtils.showToast(response.getMsg());
                        // The server message is shown either way, but the dialog closes only when
                        // result is 1, so a failed report can be sent again with the same pick.
                        if (response.getResult() == 1) {
                            dismiss();
                        }
                    }
                });
    }

    private void loadReasons() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        RequestParams requestParams = new RequestParams(params);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/feed/users/reportrs"), requestParams, new
                ApiResponseHandler(SweetCircleReportResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        CommonUtils.showToast(context.getResources().getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        if (response.getResult() == 1) {
                            // The cast relies on the handler having been built with
                            // SweetCircleReportResponse.class.
                            SweetCircleReportResponse rReopnse = (SweetCircleReportResponse) response;
                            // An empty or missing list leaves the adapter unchanged, so the list
                            // stays empty and nothing can be picked.
                            if (rReopnse.getData() != null && rReopnse.getData().size() > 0) {
                                adapter.setReasons(rReopnse.getData());
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            CommonUtils.showToast(response.getMsg());
                        }
                    }
                });
    }

    private class ReportAdapter extends RecyclerView.Adapter<ReportViewHolder> {
        private LayoutInflater inflater;
        private List<String> reasons;

        ReportAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setReasons(List<String> reasons) {
            this.reasons = reasons;
        }

        @Override
        public int getItemCount() {
            // Until reasons arrive the adapter reports zero rows.
            return (reasons == null ? 0 : reasons.size());
        }

        @Override
        public void onBindViewHolder(final ReportViewHolder holder, int position) {
            try {
                // The listener is rebuilt on each bind so a reused row captures the reason for its
                // current position.
                final String reason = reasons.get(position);
                // tapping the selected reason again clears the selection
                holder.itemView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectedReason != null && selectedReason.equals(reason)) {
                            selectedReason = null;
                        } else {
                            selectedReason = reason;
                        }
                        // Redraws every row so the old pick loses its check icon and the new one
                        // gains it.
                        notifyDataSetChanged();
                    }
                }));
                holder.reasonText.setText(reason);
                // Selection is matched by text, so two equal reason strings would both show as
                // picked.
                if (selectedReason != null && selectedReason.equals(reason)) {
                    holder.checkIcon.setImageResource(R.drawable.item_select);
                } else {
                    holder.checkIcon.setImageResource(R.drawable.shape_oval_transparent_stroke_1dp_999999);
                }
            } catch (Exception e) {
                // Any exception while binding is logged rather than thrown.
                LogUtil.getInstance().error(e);
            }
        }

        @Override
        public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The text and icon views are looked up once here and kept in the holder for later
            // binds.
            View view = inflater.inflate(R.layout.avchat_video_report_item_layout, parent, false);
            ReportViewHolder holder = new ReportViewHolder(view);
            holder.reasonText = (TextView) view.findViewById(R.id.avchat_video_report_item_text);
            holder.checkIcon = (ImageView) view.findViewById(R.id.avchat_video_report_item_icon);
            return holder;
        }
    }

    /**
     * onCreateViewHolder fills the two views after construction.
     */
    private class ReportViewHolder extends RecyclerView.ViewHolder {
        TextView reasonText;
        ImageView checkIcon;

        public ReportViewHolder(View itemView) {
            super(itemView);
        }
    }

}
