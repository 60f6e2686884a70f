/*
 * Composes and publishes a feed post made of text, up to nine images or a single video, a
 * visibility choice and a recommendation choice. The add tile opens a PictureSelector gallery, and
 * onActivityResult replaces mediaList with the pick; a picked video is first routed through
 * VideoTrimActivity (request 192), and only the trimmed file is kept. The look and recommend rows
 * launch SweetCircleOptionsActivity with request 100 and store the returned value in visibility or
 * recommendType. OK checks that text and media are present, and startUpload then reads the files
 * and sets the uploader's mode from the first item. The uploader's onAllSuccess hands the uploaded
 * results to submitDynamic, which posts the form and finishes with the new post as the result.
 */
package com.zenroro.club.sv.sweetcircle.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.upload.ImageUploader;
import com.zenroro.club.sv.upload.UploadCallbackAdapter;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.CircleProgressDialog;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.base.ui.view.scrollview.FullyGridLayoutManager;
import com.zenroro.club.sv.bean.http.SweetCircleDetailResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.my.activity.RealnameActivity;
import com.zenroro.club.sv.sweetcircle.list.PublicImageAdapter;
import com.zenroro.club.sv.sweetcircle.view.SweetCircleTipsDialog;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.FileUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SweetCirclePublicActivity extends BaseActivity implements View.OnClickListener {

    private View cancelButton;
    private View okButton;
    private View lookButton;
    private View recommendButton;
    private TextView tipsText;
    private TextView lookText;
    private TextView recommendText;
    private EditText contentEdit;
    private RecyclerView imageRecycler;

    private PublicImageAdapter mediaAdapter;

    /**
     * The same list object is handed to PublicImageAdapter through setMedia and to the gallery as
     * its preselection, so it is cleared and refilled in place rather than replaced.
     */
    private List<LocalMedia> mediaList = new ArrayList<>();
    /**
     * Both start at 0, the first row of SweetCircleOptionsActivity, and are sent as "visible" and
     * "recom" when posting.
     */
    private int visibility;
    private int recommendType;

    private int themeResId;

    /**
     * Caps the number of items the gallery lets the user pick, and the number of tiles the adapter
     * shows.
     */
    private int maxSelectNum = 9;

    private CircleProgressDialog loadingDialog;

    /**
     * Created lazily on the first startUpload and reused after that; submitDynamic reads the media
     * type from it.
     */
    private ImageUploader uploader;

    /**
     * Comes from the "topic_id" extra and is sent as "topic" only when it is non-empty.
     */
    private String topicId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sweet_circle_public);
        topicId = getIntent().getStringExtra("topic_id");
        themeResId = R.style.picture_default_style;
        initView();
        bindClickListeners();
        // The tips dialog shows by itself on the first two visits. The stored counter (0 when
        // absent) is read, incremented and saved while it is below 2; a stored 1 becomes 2 and the
        // dialog shows, and a later read of 2 skips it.
        int shown = (Integer) UserManager.getInstance().getPrefs().get("sweet_circle_recommend_tips", 0);
        if (shown < 2) {
            UserManager.getInstance().getPrefs().put("sweet_circle_recommend_tips", shown + 1);
            new SweetCircleTipsDialog(this).show();
        }
    }

    /**
     * Shared by the cancel button and the back key. With no text and no media, the keyboard is
     * hidden and the screen closes at once. Otherwise a confirm dialog appears, and only its
     * positive button hides the keyboard and finishes.
     */
    private void handleExit() {
        if (TextUtils.isEmpty(contentEdit.getText().toString()) && mediaList.size() <= 0) {
            CommonUtils.setKeyboardVisible(false, this, contentEdit);
            finish();
        } else {
            final DefaultDialog dialog = new DefaultDialog(this);
            dialog.setMessage("确定放弃发布吗？");
            dialog.setNegativeButton("继续编辑", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton("放弃", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    CommonUtils.setKeyboardVisible(false, SweetCirclePublicActivity.this, contentEdit);
                    SweetCirclePublicActivity.this.finish();
                }
            });
            dialog.show();
        }
    }

    private void bindClickListeners() {
        cancelButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        okButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        lookButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        recommendButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        tipsText.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
    }

    /**
     * Overridden so that the upload callbacks and network handlers close this screen's own loading
     * dialog; it does nothing if showLoading has not yet run.
     */
    @Override
    public void dismissProgressDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
    /**
     * The dialog is built once and reused on later uploads.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new CircleProgressDialog(this);
        }
        loadingDialog.showWithText("正在上传...");
    }

    /**
     * Needs at least one media item, otherwise it only shows a toast. It shows the loading dialog,
     * creates the uploader on first use, reads every file to total their sizes, then hands off to
     * uploadFiles.
     */
    private void startUpload() {
        if (mediaList != null && mediaList.size() > 0) {
            showLoading();
            if (uploader == null) {
                // onAllSuccess closes the dialog and passes the uploaded results straight to
                // submitDynamic. onError closes it and shows the error code. onProgress forwards
                // each progress value to the dialog.
                uploader = new ImageUploader(new UploadCallbackAdapter() {
                    @Override
                    public void onAllSuccess(List<String> results) {
                        SweetCirclePublicActivity.this.dismissProgressDialog();
                        submitDynamic(results);
                    }

                    @Override
                    public void onError(int errorCode) {
                        SweetCirclePublicActivity.this.dismissProgressDialog();
                        CommonUtils.showToast("提交失败，请重试 " + errorCode);
                    }

                    @Override
                    public void onProgress(int progress) {
                        loadingDialog.updateProgress(progress);
                    }
                });
            }
            // Sums the byte length of every file that reads back non-null, and passes the sum to
            // the uploader as the batch total.
            int totalLength = 0;
            for (int i = 0; i < mediaList.size(); i++) {
                try {
                    LocalMedia media = mediaList.get(i);
                    // Only the first item decides between video and image mode, so the whole batch
                    // is treated as one kind; a video pick is reduced to a single trimmed item
                    // before it reaches this list.
                    if (i == 0) {
                        if (media.getPictureType().startsWith("video")) {
                            uploader.setVideoMode();
                        } else {
                            uploader.setImageMode();
                        }
                    }
                    byte[] fileData = FileUtils.readBytes(media.getPath());
                    if (fileData != null) {
                        totalLength += fileData.length;
                    }
                } catch (Exception e) {
                    CommonUtils.showToast("文件读取失败");
                    LogUtil.getInstance().error(e);
                    dismissProgressDialog();
                    return;
                }
            }
            uploadFiles(totalLength);
        } else {
            CommonUtils.showToast("请添加");
        }
    }

    /**
     * Collects the local paths in mediaList order and starts the batch; startUpload must have
     * created the uploader and set its mode first.
     */
    private void uploadFiles(int total) {
        if (mediaList != null && mediaList.size() > 0) {
            List<String> paths = new ArrayList<>();
            for (LocalMedia media : mediaList) {
                paths.add(media.getPath());
            }
            uploader.startBatchUpload(paths, total);
        }
    }

    private void initView() {
        cancelButton = findViewById(R.id.sweet_circle_public_cancel);
        okButton = findViewById(R.id.sweet_circle_public_ok);
        contentEdit = (EditText) findViewById(R.id.sweet_circle_public_content);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher detaches itself while it edits the text, so its own setText and
                // delete calls do not re-enter afterTextChanged; it is attached again at the end.
                contentEdit.removeTextChangedListener(this);
                int lines = contentEdit.getLineCount();
                int end;
                int len = 0;
                // Past ten displayed lines (getLineCount counts wrapped lines), exactly one
                // character is removed and the caret moves to the end.
                if (lines > 10) {//当达到10行时 ，停止输入
                    String i = s.toString();
                    int selectEnd = contentEdit.getSelectionStart();
                    String result;
                    // If the caret is a single point strictly inside the text and past its start,
                    // the character before it goes. For "abcd" with the caret at 2, "a" + "cd"
                    // gives "acd". Otherwise the last character is dropped.
                    if (selectEnd == contentEdit.getSelectionEnd() && selectEnd < i.length() && selectEnd >= 1) {
                        result = i.substring(0, selectEnd - 1) + i.substring(selectEnd);
                        contentEdit.setText(result);
                    } else {
                        result = i.substring(0, s.length() - 1);
                        contentEdit.setText(result);
                    }
                    contentEdit.setSelection(contentEdit.getText().length());
                    CommonUtils.showToast("字数已达上限");
                } else {
                    // Under the line limit, characters before the caret are deleted one by one
                    // until StringUtil.counterChars reports 280 or less; the len flag keeps the
                    // toast to one per edit, and the loop stops if the caret reaches 0.
                    end = contentEdit.getSelectionEnd();
                    //大于280字后，限制显示内容。
                    while (StringUtil.counterChars(s.toString()) > 280) {
                        if (end > 0) {
                            if (len == 0) {
                                CommonUtils.showToast("字数已达上限");
                                len = 1;
                            }
                            s.delete(end - 1, end);
                            end = end - 1;
                        } else {
                            break;
                        }
                    }
                    // The caret is placed where the deletions ended, or left at its old end when
                    // nothing was deleted.
                    contentEdit.setSelection(end);
                }
                contentEdit.addTextChangedListener(this);
            }
        });
        imageRecycler = (RecyclerView) findViewById(R.id.sweet_circle_public_imgs);
        // Media tiles are laid out in a four-column grid.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        imageRecycler.setLayoutManager(manager);
        // mediaPicker is a field initializer, so it is already set when onCreate runs this.
        mediaAdapter = new PublicImageAdapter(this, mediaPicker);
        mediaAdapter.setMedia(mediaList);
        mediaAdapter.setMaxCount(maxSelectNum);
        imageRecycler.setAdapter(mediaAdapter);
        mediaAdapter.setOnItemClickListener(new PublicImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Previews a tile according to PictureMimeType.pictureToVideo: 1 opens the image
                // preview over the whole list, 2 plays the video unless DoubleUtils reports a fast
                // double click, and 3 plays audio.
                if (mediaList.size() > 0) {
                    LocalMedia media = mediaList.get(position);
                    int pictureType = PictureMimeType.pictureToVideo(media.getPictureType());
                    switch (pictureType) {
                        case 1:
                            // 预览图片
                            PictureSelector.create(SweetCirclePublicActivity.this).themeStyle(themeResId).openExternalPreview(position, mediaList);
                            break;
                        case 2:
                            // 预览视频
                            if (!DoubleUtils.isFastDoubleClick()) {
                                JumpHelper.openVideoPlay(SweetCirclePublicActivity.this, media.getPath());
                            }
                            break;
                        case 3:
                            // 预览音频
                            PictureSelector.create(SweetCirclePublicActivity.this).externalPictureAudio(media.getPath());
                            break;
                    }
                }
            }
        });
        lookButton = findViewById(R.id.sweet_circle_public_look);
        recommendButton = findViewById(R.id.sweet_circle_public_recommend);
        lookText = (TextView) findViewById(R.id.sweet_circle_public_look_content);
        recommendText = (TextView) findViewById(R.id.sweet_circle_public_recommend_content);
        tipsText = (TextView) findViewById(R.id.sweet_circle_public_tips);
        // Built from HTML so the two highlighted spans take the font color; tapping anywhere in
        // the text opens the tips dialog, as wired in bindClickListeners.
        tipsText.setText(Html.fromHtml("动态上精选，可获得<font color='#ff346f'>0.5~100元</font>能量/花币/甜豆奖励，" +
                "<font color='#ff346f'>如何上精选>></font>"));
    }

    /**
     * Opens the gallery for all media types, up to maxSelectNum items, with the current mediaList
     * preselected, and with no camera, crop or compression. The pick comes back through
     * onActivityResult under CHOOSE_REQUEST.
     */
    private PublicImageAdapter.OnAddClickListener mediaPicker = new PublicImageAdapter.OnAddClickListener() {
        @Override
        public void onAddClick() {
            PictureSelector.create(SweetCirclePublicActivity.this)
                    .openGallery(PictureMimeType.ofAll())
                    .theme(themeResId)
                    .maxSelectNum(maxSelectNum)
                    .minSelectNum(1)
                    .imageSpanCount(4)
                    .sex(UserManager.getInstance().getGender())
                    .selectionMode(3)
                    .previewImage(true)
                    .previewVideo(true)
                    .enablePreviewAudio(false)
                    .isCamera(false)
                    .isZoomAnim(true)
                    .enableCrop(false)
                    .compress(false)
                    .synOrAsy(true)
                    .glideOverride(160, 160)
                    .withAspectRatio(0, 0)
                    .hideBottomControls(false)
                    .isGif(false)
                    .freeStyleCropEnabled(true)
                    .circleDimmedLayer(false)
                    .showCropFrame(false)
                    .showCropGrid(false)
                    .openClickSound(false)
                    .selectionMedia(mediaList)
                    .videoMinSecond(5)
                    .minimumCompressSize(100)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored, so earlier choices and media stay as they
        // were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request 100 is shared by both option screens; the returned "type" says which one
                // answered. Type 1 sets visibility and type 2 sets recommendType, and in each case
                // the returned name is shown in the matching row.
                case 100:
                    int type = data.getIntExtra("type", 0);
                    int value = data.getIntExtra("value", 0);
                    String valueName = data.getStringExtra("value_name");
                    if (type == 1) {
                        visibility = value;
                        lookText.setText(valueName);
                    } else if (type == 2) {
                        recommendType = value;
                        recommendText.setText(valueName);
                    }
                    break;
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择
                    List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
                    for (LocalMedia localMedia : list) {
                        LogUtil.getInstance().info(localMedia.toString());
                    }
                    // If the first picked item is a video, the pick is not stored; the video goes
                    // to VideoTrimActivity with its size, and the trimmed file returns under
                    // request 192.
                    if (list.size() > 0) {
                        LocalMedia media = list.get(0);
                        if (media.getPictureType().startsWith("video")) {
                            Intent intent = new Intent(this, VideoTrimActivity.class);
                            intent.putExtra("path", media.getPath());
                            intent.putExtra("width", media.getWidth());
                            intent.putExtra("height", media.getHeight());
                            startActivityForResult(intent, 192);
                            return;
                        }
                    }
                    // For an image pick, the selection replaces mediaList wholesale, and the
                    // adapter is pointed at it again and refreshed.
                    mediaList.clear();
                    mediaList.addAll(list);
                    mediaAdapter.setMedia(mediaList);
                    mediaAdapter.notifyDataSetChanged();
                    break;
                case 192:
                    // 视频裁剪
                    String path = data.getStringExtra("path");
                    // An empty path leaves mediaList untouched. Otherwise the trimmed clip becomes
                    // a single "video/mp4" item built from the returned extras and replaces any
                    // earlier media, so startUpload sees a video first and picks video mode.
                    if (!TextUtils.isEmpty(path)) {
                        long duration = data.getLongExtra("duration", 0);
                        int width = data.getIntExtra("width", 0);
                        int height = data.getIntExtra("height", 0);
                        LocalMedia media = new LocalMedia();
                        media.setPictureType("video/mp4");
                        media.setDuration(duration);
                        media.setWidth(width);
                        media.setHeight(height);
                        media.setPath(path);
                        mediaList.clear();
                        mediaList.add(media);
                        mediaAdapter.setMedia(mediaList);
                        mediaAdapter.notifyDataSetChanged();
                    }
                    break;
            }

        }
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sweet_circle_public_cancel:
                handleExit();
                break;
            case R.id.sweet_circle_public_ok:
                // Taps that DoubleUtils reports as a fast double click are ignored, and posting
                // needs both text and at least one media item.
                if (!DoubleUtils.isFastDoubleClick()) {
                    if (mediaList == null || mediaList.size() == 0 || TextUtils.isEmpty(contentEdit.getText())) {
                        CommonUtils.showToast("文字或图片不能为空");
                        break;
                    }
                    startUpload();
                }
                break;
            // Opens the options screen as type 1 with the current visibility preselected; the
            // answer arrives under request 100.
            case R.id.sweet_circle_public_look: {
                Intent look = new Intent(this, SweetCircleOptionsActivity.class);
                look.putExtra("type", 1);
                look.putExtra("value", visibility);
                startActivityForResult(look, 100);
            }
            break;
            // Same screen as type 2 for the recommendation setting, also answered under request
            // 100.
            case R.id.sweet_circle_public_recommend: {
                Intent recommend = new Intent(this, SweetCircleOptionsActivity.class);
                recommend.putExtra("type", 2);
                recommend.putExtra("value", recommendType);
                startActivityForResult(recommend, 100);
            }
            break;
            case R.id.sweet_circle_public_tips:
                new SweetCircleTipsDialog(this).show();
                break;
        }
    }

    /**
     * Runs only after every upload has succeeded. It adds the post fields to the auth parameters
     * and posts them to the feed endpoint, and the handler below acts on the result code.
     */
    private void submitDynamic(List<String> results) {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        // Defaults to "pic" and otherwise takes the uploader's media type; it decides below
        // whether the results go out as "imgs" or as "video".
        String type = "pic";
        if (uploader != null) {
            type = uploader.getMediaType();
        }
        params.put("type", type);
        params.put("content", contentEdit.getText().toString());
        // For "pic", results are joined with "|" and the trailing separator is cut: ["a","b"]
        // becomes "a|b|" and then "a|b". Any other type sends only the first result as "video".
        if (type.equals("pic")) {
            StringBuilder builder = new StringBuilder();
            for (String result : results) {
                builder.append(result).append("|");
            }
            params.put("imgs", builder.substring(0, builder.length() - 1));
        } else {
            params.put("video", results.get(0));
        }
        params.put("visible", "" + visibility);
        params.put("recom", "" + recommendType);
        if (!TextUtils.isEmpty(topicId)) {
            params.put("topic", topicId);
        }
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/feed/dynamic/add"),
                new RequestParams(params), new ApiResponseHandler(SweetCircleDetailResponse.class) {
                    @Override
                    public void onFailure(Throwable throwable) {
                        SweetCirclePublicActivity.this.dismissProgressDialog();
                        CommonUtils.showToast(SweetCirclePublicActivity.this.getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        SweetCirclePublicActivity.this.dismissProgressDialog();
                        // Result 1 returns the new post as "new_dynamic" and finishes. -10009
                        // shows a non-cancelable dialog whose positive button opens
                        // RealnameActivity and closes this screen. -10050 shows a notice that
                        // verification is pending. Any other code shows the server's message.
                        if (response.getResult() == 1) {
                            CommonUtils.showToast("已发布");
                            Intent intent = new Intent();
                            intent.putExtra("new_dynamic", ((SweetCircleDetailResponse) response).getData());
                            SweetCirclePublicActivity.this.setResult(RESULT_OK, intent);
                            SweetCirclePublicActivity.this.finish();
                        } else if (response.getResult() == -10009) {
                            final DefaultDialog dialog = new DefaultDialog(SweetCirclePublicActivity.this);
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setMessage("通过实名认证后，才可发布动态，快去认证吧~");
                            dialog.setPositiveButton("去认证", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(SweetCirclePublicActivity.this, RealnameActivity.class);
                                    SweetCirclePublicActivity.this.startActivity(intent);
                                    dialog.dismiss();
                                    SweetCirclePublicActivity.this.finish();
                                }
                            });
                            dialog.setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        } else if (response.getResult() == -10050) {
                            final DefaultDialog dialog = new DefaultDialog(SweetCirclePublicActivity.this);
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.setMessage("你的实名认证正在审核中，通过后即可发布动态。");
                            dialog.setPositiveButton("知道了", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        } else {
                            CommonUtils.showToast(response.getMsg());
                        }
                    }
                });

    }
}
