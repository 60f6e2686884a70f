/*
 * Shows a dialog that lists report reasons fetched from the server and files a report against the
 * user id it was given. Tapping a row toggles the shared selectedReport, and the submit button
 * either posts that reason directly or, when its rid is above zero, first waits for a screenshot
 * from the AV chat manager. A captured bitmap is encoded to PNG bytes and passed through an
 * internal Handler to the file uploader, whose reply comes back through onUploadResult and is
 * parsed on the handler's thread. One loading dialog is shared by both paths and is dismissed when
 * a response, a failure or an empty selection ends the attempt.
 */
package com.zenroro.club.sv.agora.avchat.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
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
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.agora.avchat.manager.AgoraAVChatManager;
import com.zenroro.club.sv.agora.avchat.manager.SnapshotCallback;
import com.zenroro.club.sv.base.ui.view.dialog2.DelayedDialog;
import com.zenroro.club.sv.base.ui.view.dialog2.DialogFactory;
import com.zenroro.club.sv.bean.http.ReportResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.login.session.LoginManager;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.FileUploader;
import com.tendcloud.dot.DotOnclickListener;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;

/**
 * The dialog is its own upload listener so the file uploader can hand length, progress and the
 * final response back to it; each callback becomes a handler message instead of being handled
 * inline.
 */
public class ReportDialog extends Dialog implements FileUploader.UploadListener {
    /**
     * Filled by loadReportConfig; its rows write selectedReport, so it must exist before the
     * config request returns.
     */
    private ReportAdapter adapter;//视频聊天举报数据展示adapter
    /**
     * Written by the list rows and read both at submit time and again when the screenshot upload
     * starts; rows are matched by rid, not by object identity.
     */
    private ReportResponse.ReportContent selectedReport = null;//选中要举报的条目
    /**
     * Holds the PNG-encoded screenshot between onSnapshot and uploadImage; it is reset only after
     * a successful image report.
     */
    private byte[] imageBytes = null;//截图的byte数组
    private Context context;
    private String targetUid;//被举报人的id
    /**
     * Only one loading dialog is kept: submitReport dismisses any earlier one before creating a
     * new one, and each result path dismisses it when it is non-null.
     */
    private DelayedDialog loadingDialog;

    /**
     * Construction already sets up the window and views and starts the request for report reasons,
     * so the list begins loading before show() is called.
     */
    public ReportDialog(Context context, String targetUid) {
        super(context, R.style.msDialogTheme);
        this.context = context;
        this.targetUid = targetUid;
        initWindow();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // Submit runs the checks in submitReport; close only dismisses and leaves the selection as
        // it was.
        findViewById(R.id.dialog_avchat_video_report_ok_btn).setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReport();//提交举报信息
            }
        }));
        findViewById(R.id.dialog_avchat_video_report_close_btn).setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));

        //初始化视频聊天举报条目列表
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.dialog_avchat_video_report_recyclerview);
        recyclerView.setVisibility(View.VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new ReportAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 当存在截图的时候上传截图和举报信息
     */
    private void uploadReportWithImage() {
        // Checked again because this runs later, from the handler, once the screenshot has
        // arrived; if the row was deselected in the meantime, the spinner is closed and the user
        // is asked to pick a type.
        if (selectedReport == null) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            CommonUtils.showToast("请选择举报类型");
            return;
        }
        // Unlike sendReport, this path also adds the device system name and the version code next
        // to rid and touid.
        HashMap<String, String> parmas = CommonUtils.getAuthParams();
        parmas.put("deviceSystemName", "android");
        parmas.put("version_code", LoginManager.getInstance().getVersionCode() + "");
        parmas.put("rid", selectedReport.getRid() + "");
        parmas.put("touid", targetUid);
        uploadImage(parmas);
    }

    /**
     * 当用户点击提交举报信息按钮时调用的接口，未选择举报类型时提示选择举报类型；
     * rid大于0时先获取截图，再上传截图和举报信息，否则直接提交举报信息
     */
    private void submitReport() {
        // With no selection nothing is sent and no loading dialog is created.
        if (selectedReport == null) {
            CommonUtils.showToast("请选择举报类型");
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = DialogFactory.createLoadingDialog(context, "正在提交举报信息", false);
        loadingDialog.showWithDelay();
        // The reason is captured now so the no-bitmap fallback reports what was selected at tap
        // time, even if the selection changes before the snapshot arrives.
        final ReportResponse.ReportContent report = selectedReport;

        // Only reasons with rid above zero attach a screenshot: rid 3 waits for a snapshot, while
        // rid 0 is posted at once.
        if (selectedReport.getRid() > 0) {
            // The callback is only registered here; the report goes on when the manager delivers a
            // snapshot.
            AgoraAVChatManager.getInstance().setScreenshotCallback(new SnapshotCallback() {
                @Override
                public void onSnapshot(Bitmap bitmap) {
                    if (bitmap != null) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream(
                                bitmap.getByteCount());
                        // PNG is lossless, so the quality value of 100 does not change the encoded
                        // bytes.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        imageBytes = baos.toByteArray();
                        // Message 1 moves the upload onto the handler's looper, the thread that
                        // built the dialog, rather than the thread that delivered the snapshot.
                        handler.sendEmptyMessage(1);
                    } else {
                        // A null bitmap falls back to the plain report with no image.
                        sendReport(report);
                    }
                }
            });
        } else {
            sendReport(selectedReport);
        }
    }

    /**
     * 初始化窗口，窗口的长宽等信息
     */
    private void initWindow() {
        // Everything below needs the window; if getWindow() returns null, the dialog gets no
        // content, no list and no listeners.
        final Window window = getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_avchat_video_report);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            // Views are wired after setContentView so findViewById finds them, and before
            // loadReportConfig so the adapter exists when the response comes back.
            initViews();
            // Back presses and outside taps cannot close it; only the close button or a successful
            // report dismisses it.
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            loadReportConfig();
        }
    }

    /**
     * 加载视频聊天举报信息，需要从服务端获取，在这里关联到视频聊天举报条目列表
     */
    private void loadReportConfig() {
        HashMap<String, String> parmas = CommonUtils.getAuthParams();
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/user/rt_report_cfg"), new RequestParams(parmas), new ApiResponseHandler(ReportResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                CommonUtils.showToast(context.getResources().getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    ReportResponse res = (ReportResponse) response;
                    // A missing or empty list leaves the adapter untouched, so on the first load
                    // it keeps showing no rows.
                    if (res.getData() != null && res.getData().getList() != null && res.getData().getList().size() > 0) {
                        adapter.setReports(res.getData().getList());
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    /**
     * 向服务端提交举报信息
     *
     * @param report 提交的要举报的有关信息
     */
    private void sendReport(ReportResponse.ReportContent report) {
        // This path sends only the auth params plus rid and touid as a form POST to the same
        // endpoint the image upload uses.
        HashMap<String, String> parmas = CommonUtils.getAuthParams();
        parmas.put("rid", "" + report.getRid());
        parmas.put("touid", targetUid);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/user/add_report"), new RequestParams(parmas), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                CommonUtils.showToast(context.getResources().getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // A result of 1 means success; any other value shows the server message and keeps
                // the dialog open for another try.
                if (response.getResult() == 1) {
                    CommonUtils.showToast("举报成功");
                    dismiss();
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    /**
     * 向服务端发送举报信息后的处理，当成功发送后销毁当前的举报对话框，否则就提示错误
     *
     * @param res 向服务端发送的举报请求的响应结果
     */
    private void handleReportResult(String res) {
        // Parses the raw text returned by the uploader, since that path does not go through the
        // typed response handler.
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            // A null parse result is treated like a network failure; malformed JSON is logged
            // together with the raw text and reported the same way.
            HttpBaseResponse response = new Gson().fromJson(res, HttpBaseResponse.class);
            if (response == null) {
                CommonUtils.showToast(context.getResources().getString(R.string.fail_to_net));
            } else if (response.getResult() == 1) {
                CommonUtils.showToast("举报成功");
                // Clearing the bytes and the selection before dismissing means a reused dialog
                // starts with nothing selected.
                imageBytes = null;
                selectedReport = null;
                dismiss();
            } else {
                CommonUtils.showToast(response.getMsg());
            }
        } catch (JsonSyntaxException e) {
            LogUtil.getInstance().error(res + "\n" + e);
            CommonUtils.showToast(context.getResources().getString(R.string.fail_to_net));
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that created
     * the dialog; what 1 starts the image upload and what 2 carries the upload response.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    uploadReportWithImage();
                    break;
                case 2:
                    String str = "响应码：" + msg.arg1 + "\n响应信息：" + msg.obj + "\n耗时：" + FileUploader.getInstance().getElapsedMillis() + "毫秒";
                    String res = (String) msg.obj;
                    // The raw response is logged before it is parsed.
                    LogUtil.getInstance().debug(res);
                    handleReportResult(res);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onTotalLength(int total) {
        Message m = Message.obtain();
        m.what = 3;
        m.arg1 = total;
        handler.sendMessage(m);
    }

    /**
     * 上传图片
     *
     * @param parmas 举报请求参数
     */
    private void uploadImage(HashMap<String, String> parmas) {
        // The shared uploader is given this dialog as its listener so that onUploadResult receives
        // the reply.
        FileUploader uploader = FileUploader.getInstance();
        uploader.setListener(this);
        // The file name joins the current milliseconds and the user id with no separator: 1000 and
        // id 42 give "100042".
        uploader.uploadBytesAsync(imageBytes, "" + System.currentTimeMillis() + UserManager.getInstance().getUserId(), "msg", DomainConfig.getApiUrl("/user/add_report"), parmas, "image/jpeg");
    }

    @Override
    public void onUploadResult(int resCode, String res) {
        // The response body travels in obj, which handleMessage casts back to String for parsing.
        Message m = Message.obtain();
        m.what = 2;
        m.arg1 = resCode;
        m.obj = res;
        handler.sendMessage(m);
    }

    @Override
    public void onProgress(int progress) {
        Message m = Message.obtain();
        m.what = 4;
        m.arg1 = progress;
        handler.sendMessage(m);
    }

    /**
     * 视频聊天举报条目数据持有类
     */
    private class ReportViewHolder extends RecyclerView.ViewHolder {
        /**
         * Both views are looked up in onCreateViewHolder, not in the constructor.
         */
        TextView titleText;
        ImageView iconView;

        public ReportViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 视频聊天举报条目的adapter
     */
    private class ReportAdapter extends RecyclerView.Adapter<ReportViewHolder> {
        private List<ReportResponse.ReportContent> reports;//该条目展示的数据集
        private LayoutInflater inflater;

        ReportAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setReports(List<ReportResponse.ReportContent> reports) {
            this.reports = reports;
        }

        @Override
        public int getItemCount() {
            // Null until the first non-empty config arrives, which shows as zero rows.
            return reports == null ? 0 : reports.size();
        }

        @Override
        public void onBindViewHolder(ReportViewHolder holder, int position) {
            try {
                final ReportResponse.ReportContent report = reports.get(position);
                holder.itemView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the selected reason clears it, and tapping any other reason
                        // replaces it; refreshing the whole list then redraws every icon, so only
                        // one row shows as selected.
                        if (selectedReport != null && selectedReport.getRid() == report.getRid()) {
                            selectedReport = null;//只有当点击当前条目的时候将选中的条目置为空
                        } else {
                            selectedReport = report;
                        }
                        notifyDataSetChanged();
                    }
                }));
                holder.titleText.setText(report.getName());
                // The match is by rid, so a row still shows as selected after the list is replaced
                // by new objects with the same rid.
                if (selectedReport != null && selectedReport.getRid() == report.getRid()) {
                    holder.iconView.setImageResource(R.drawable.item_select);
                } else {
                    holder.iconView.setImageResource(R.drawable.shape_oval_transparent_stroke_1dp_999999);
                }
            } catch (Exception e) {
                // Any exception while binding is logged, and the row keeps whatever it showed
                // before.
                LogUtil.getInstance().error(e);
            }


        }

        @Override
        public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent but not attached, so the RecyclerView can add it itself.
            View view = inflater.inflate(R.layout.avchat_video_report_item_layout, parent, false);
            ReportViewHolder holder = new ReportViewHolder(view);
            holder.titleText = (TextView) view.findViewById(R.id.avchat_video_report_item_text);
            holder.iconView = (ImageView) view.findViewById(R.id.avchat_video_report_item_icon);
            return holder;
        }

    }
}
