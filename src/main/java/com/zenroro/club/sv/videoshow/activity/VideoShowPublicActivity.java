/*
 * Lets the user caption a video whose local path arrives in the launching intent, uploads that
 * video, and then posts the caption and the uploaded URL to the feed API. onCreate reads the
 * intent extras, builds the views and attaches the click handlers. The OK button checks the input
 * and then calls uploadFile, which shows the progress dialog and starts the uploader in video
 * mode. When the upload succeeds, submitVideo sends the post, and a successful post returns
 * RESULT_OK to the caller. Cancel and Back both go through exitWithConfirm, which guards against
 * losing unsent input.
 */
package com.zenroro.club.sv.videoshow.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.CircleProgressDialog;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.upload.ImageUploader;
import com.zenroro.club.sv.upload.UploadCallbackAdapter;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.shortvideo.launcher.VideoShowRecordLauncher;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.FileUtils;
import com.luck.picture.lib.tools.DoubleUtils;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoShowPublicActivity extends BaseActivity implements View.OnClickListener {

    private View okButton;
    private View cancelButton;
    private EditText contentEditText;
    /**
     * Local video path from the "filePath" extra; null means no video, which blocks publishing and
     * skips the preview load.
     */
    private String filePath;
    /**
     * Created lazily on the first upload and reused afterwards, so its callbacks are only
     * registered once.
     */
    private ImageUploader fileUploader;
    /**
     * Shared by the upload and submit steps; it is created lazily and reused for each upload.
     */
    private CircleProgressDialog progressDialog;
    private TextView tipsText;
    /**
     * Optional topic from the "topic_id" extra; it is sent only when non-empty.
     */
    private String topicId;

    @Override
    public void dismissProgressDialog() {
        // The dialog may not exist yet if no upload ever started, so the null check keeps early
        // error paths from crashing.
        Dialog dialog = this.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void exitWithConfirm() {
        // The confirmation only appears when there is input to lose: any caption text, or any
        // non-null video path.
        if (!TextUtils.isEmpty(this.contentEditText.getText().toString()) || this.filePath != null) {
            final DefaultDialog dialog = new DefaultDialog(this);
            dialog.setMessage("确定放弃发布吗？");
            dialog.setNegativeButton("继续编辑", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton("放弃", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoShowPublicActivity videoShowPublicActivity = VideoShowPublicActivity.this;
                    // Hides the soft keyboard before finishing so it does not stay up over the
                    // previous screen.
                    CommonUtils.setKeyboardVisible(false, videoShowPublicActivity, videoShowPublicActivity.contentEditText);
                    VideoShowPublicActivity.this.finish();
                }
            });
            dialog.show();
            return;
        }
        CommonUtils.setKeyboardVisible(false, this, this.contentEditText);
        finish();
    }

    private void bindClickListeners() {
        this.cancelButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        this.okButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        this.tipsText.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
    }

    private void showUploadingDialog() {
        if (this.progressDialog == null) {
            this.progressDialog = new CircleProgressDialog(this);
        }
        // Shown before the uploader exists so the user sees feedback while the file is read from
        // disk.
        this.progressDialog.showWithText("正在上传...");
    }

    private void uploadFile() {
        if (this.filePath != null) {
            showUploadingDialog();
            if (this.fileUploader == null) {
                this.fileUploader = new ImageUploader(new UploadCallbackAdapter() {
                    @Override
                    public void onProgress(int percentage) {
                        VideoShowPublicActivity.this.progressDialog.updateProgress(percentage);
                    }

                    @Override
                    public void onError(int statusCode) {
                        VideoShowPublicActivity.this.dismissProgressDialog();
                        CommonUtils.showToast("提交失败，请重试 " + statusCode);
                    }

                    @Override
                    public void onAllSuccess(List<String> remoteUrls) {
                        VideoShowPublicActivity.this.dismissProgressDialog();
                        // submitVideo sends the post without reopening the dialog, so from here on
                        // feedback comes only from toasts.
                        VideoShowPublicActivity.this.submitVideo(remoteUrls);
                    }
                });
            }
            // Byte size handed to the uploader. A 2,000,000-byte file gives 2000000; if readBytes
            // returns null the size stays 0 and the upload still starts.
            int length = 0;
            try {
                this.fileUploader.setVideoMode();
                byte[] videoData = FileUtils.readBytes(this.filePath);
                if (videoData != null) {
                    length = 0 + videoData.length;
                }
            } catch (Exception e) {
                CommonUtils.showToast("文件读取失败");
                LogUtil.getInstance().error(e);
                dismissProgressDialog();
                return;
            }
            startUpload(length);
            return;
        }
        CommonUtils.showToast("请添加");
    }

    private void submitVideo(List<String> remoteUrls) {
        // Only the first returned URL is used. A null or empty list sends nothing and shows no
        // message.
        if (remoteUrls != null && remoteUrls.size() > 0) {
            // The auth parameters come first, then the caption, the video URL and the optional
            // topic are added to the same map.
            HashMap<String, String> params = CommonUtils.getAuthParams();
            params.put("content", this.contentEditText.getText().toString());
            params.put("video", remoteUrls.get(0));
            if (!TextUtils.isEmpty(this.topicId)) {
                params.put("topic", this.topicId);
            }
            HttpApiClient.postRequest(DomainConfig.getApiUrl("/feed/vshow/add"), new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
                @Override
                public void onFailure(Throwable error) {
                    VideoShowPublicActivity.this.dismissProgressDialog();
                    CommonUtils.showToast(VideoShowPublicActivity.this.getString(R.string.fail_to_net));
                }

                @Override
                public void onSuccess(HttpBaseResponse response) {
                    VideoShowPublicActivity.this.dismissProgressDialog();
                    // A result of 1 counts as success. Any other value leaves the activity open
                    // and shows the server's message so the user can retry.
                    if (response.getResult() == 1) {
                        CommonUtils.showToast("已发布");
                        Intent intent = new Intent();
                        // The result intent carries no extras; callers only learn that the post
                        // succeeded.
                        VideoShowPublicActivity.this.setResult(RESULT_OK, intent);
                        VideoShowPublicActivity.this.finish();
                        return;
                    }
                    CommonUtils.showToast(response.getMsg());
                }
            });
        }
    }

    private void startUpload(int fileSize) {
        // The uploader takes a batch, so the single path is wrapped in a one-element list.
        List<String> paths = new ArrayList<>();
        paths.add(this.filePath);
        this.fileUploader.startBatchUpload(paths, fileSize);
    }

    private void initView() {
        this.cancelButton = findViewById(R.id.video_show_public_cancel);
        this.okButton = findViewById(R.id.video_show_public_ok);
        this.contentEditText = (EditText) findViewById(R.id.video_show_public_content);
        this.contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The listener removes itself because the deletes below would otherwise trigger
                // afterTextChanged again, recursing on every removed character.
                VideoShowPublicActivity.this.contentEditText.removeTextChangedListener(this);
                int selectionEnd = VideoShowPublicActivity.this.contentEditText.getSelectionEnd();
                // Trim characters before the cursor until the text fits the limit; toast once per edit
                boolean toastShown = false;
                // Characters are removed one at a time just before the cursor, so the text the
                // user just typed or pasted is what gets cut. The loop stops at position 0 even if
                // the count is still over 100.
                while (StringUtil.counterChars(s.toString()) > 100 && selectionEnd > 0) {
                    if (!toastShown) {
                        CommonUtils.showToast("字数已达上限");
                        toastShown = true;
                    }
                    s.delete(selectionEnd - 1, selectionEnd);
                    selectionEnd--;
                }
                // Puts the cursor back where the trimming ended, then re-attaches the listener for
                // the next edit.
                VideoShowPublicActivity.this.contentEditText.setSelection(selectionEnd);
                VideoShowPublicActivity.this.contentEditText.addTextChangedListener(this);
            }
        });
        ImageView video = (ImageView) findViewById(R.id.video_show_public_preview);
        video.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        if (!TextUtils.isEmpty(this.filePath)) {
            // Uses the application context, and turns off both memory and disk caching so the
            // frame is always read fresh from the local file.
            Glide.with(NimSessionHelper.getAppContext()).asBitmap().load(this.filePath).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.default_img_bg)).into(video);
        }
        this.tipsText = (TextView) findViewById(R.id.video_show_public_tips);
        this.tipsText.setText(Html.fromHtml("小视频被评为精选，可获得<font color='#ff346f'>0.5～100元</font>能量/花币/甜豆随机奖励 <font color='#ff346f'>查看精选范例 ></font>"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The nested negated checks pick one of the four view IDs: cancel, OK, preview or tips.
        // Any other ID does nothing.
        if (id != R.id.video_show_public_cancel) {
            if (id != R.id.video_show_public_ok) {
                if (id != R.id.video_show_public_preview) {
                    if (id == R.id.video_show_public_tips) {
                        // Tapping the tips line hands off to the launcher to fetch recommended
                        // topics.
                        VideoShowRecordLauncher.fetchRecommendTopic(this);
                    }
                } else {
                    JumpHelper.openVideoPlay(this, this.filePath);
                }
            } else if (!DoubleUtils.isFastDoubleClick()) {
                // Publishing needs both a non-null video path and non-empty caption text.
                if (this.filePath == null || TextUtils.isEmpty(this.contentEditText.getText())) {
                    CommonUtils.showToast("文字或图片不能为空");
                    return;
                } else {
                    uploadFile();
                }
            }
        } else {
            exitWithConfirm();
        }
    }

    @Override
    public void onBackPressed() {
        // Back uses the same confirmation as the cancel button instead of closing at once.
        exitWithConfirm();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_show_public);
        // The extras must be read before initView, because initView uses filePath for the preview.
        // bindClickListeners runs last because it needs tipsText, which initView assigns.
        this.topicId = getIntent().getStringExtra("topic_id");
        this.filePath = getIntent().getStringExtra("filePath");
        initView();
        bindClickListeners();
    }
}
