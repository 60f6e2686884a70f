/*
 * Runs the real-name identity check screen. onCreate asks the server for any saved verification
 * data, and updateView then shows or hides form sections based on the chosen AuthStep. In
 * authType, submit checks the phone, name and ID inputs and sends them straight to a verify
 * endpoint. In pCommitType and editType, the user also picks front and back ID photos, which
 * loadImage downsamples and JPEG-compresses into byte arrays; these go up through the FileUploader
 * singleton. Upload callbacks are posted to the handler, and handleUploadResponse counts successes
 * in uploadCount; once both photos succeed it either calls requestVerify or finishes.
 */
package com.zenroro.club.sv.my.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.ImagePicker;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.bean.http.RealNameResponse;
import com.zenroro.club.sv.bean.http.UserCenterResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.login.activity.AreaCodeActivity;
import com.zenroro.club.sv.login.session.LoginManager;
import com.zenroro.club.sv.util.ActivityHelper;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.FileUploader;
import com.zenroro.club.sv.util.FileUploader.UploadListener;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.tendcloud.dot.DotOnclickListener;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the click listener for its buttons (each wrapped by DotOnclickListener) and as the
 * FileUploader listener; onDestroy clears that listener again.
 */
public class RealnameActivity extends BaseActivity implements OnClickListener, UploadListener {
    private View realnameLayout;
    private RelativeLayout backLayout;
    private TextView titleText;

    private LinearLayout authLayout;
    private RelativeLayout tipsMenu;
    private TextView toAuthButton;
    private TextView toIdButton;
    private TextView commitButton;
    private TextView tipsText;  //编辑信息界面提示文字

    private View areaCodeLayout;
    private TextView areaNameText;
    private TextView areaCodeText;
    private EditText phoneInput;
    private EditText nameInput;
    private EditText idInput;

    private EditText bankNameInput;
    private EditText bankNumInput;
    private View bankLayout;

    /**
     * Filled as side effects of checkPhone, checkRealname and checkIdCard, then read by
     * requestVerify, so the checks must run before a verify request is built.
     */
    private String phone;
    private String realname;
    private String cardNum;

    //照片
    private ImageView holdImage;
    private ImageView holdImageSize;
    private LinearLayout holdMenu;
    private LinearLayout holdIdTitle;
    /**
     * -1 until a photo slot is tapped, 1 after tapping the front slot (hold_img), 2 after tapping
     * the back slot (hold_img_siz); loadImage stores into frontPhoto only when this is 1 and into
     * backPhoto for any other value.
     */
    private int selectedImageSide = -1;
    /**
     * JPEG bytes from loadImage; null until a picture is chosen, and startUpload and submit refuse
     * to upload while either array is null or empty.
     */
    private byte[] frontPhoto;
    private byte[] backPhoto;
    /**
     * Set after any successful photo upload and never cleared; requestVerify sends IDstats "-1"
     * when it is true and "0" otherwise.
     */
    private boolean uploaded;

    /**
     * Written only by updateView; submit, requestVerify and handleUploadResponse branch on it to
     * decide which validation, endpoint and completion path apply.
     */
    private AuthStep currentType;
    /**
     * The "edit" intent extra; any non-empty value opens the screen in editType and keeps it there
     * after the verify info loads.
     */
    private String editExtra;
    /**
     * Set to true when the verify-info response carries data and never reset, so later reloads
     * still take the verified branch.
     */
    private boolean hasVerifiedInfo;

    /**
     * Screen states that updateView maps to section visibility: defaultType hides the whole form,
     * authType is the direct check form, showInfoType is a read-only view of saved data,
     * pCommitType adds photo upload, and editType asks only for photos. updateView has no branch
     * for inReviewType, so that value would only set currentType.
     */
    private enum AuthStep {
        defaultType,
        authType,
        showInfoType,
        pCommitType,
        editType,
        inReviewType,
    }

    // 1: start uploading both photos, 2: upload response, 4: upload progress
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // A Handler made without a Looper binds to the thread that builds the activity, so these
        // cases run there and not on the uploader's callback thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // uploadCount goes back to -1 so that exactly two successes raise it to 1. The
                // front (0) and back (1) uploads are then started one after the other, without
                // waiting for the first to finish.
                case 1: {
                    uploadCount = -1;
                    uploadPhoto(0);
                    uploadPhoto(1);
                }
                break;
                // Progress is counted against the photo of the most recently tapped side rather
                // than the upload in flight; for example, 2048 bytes sent with a 40960-byte back
                // photo gives "2048/40960".
                case 4: {
                    String progress;
                    if (selectedImageSide == 1) {
                        progress = msg.arg1 + "/" + frontPhoto.length;
                    } else {
                        progress = msg.arg1 + "/" + backPhoto.length;
                    }
                    break;
                }
                // arg1 holds the HTTP response code and obj the raw body from onUploadResult; only
                // the body decides the outcome, in handleUploadResponse.
                case 2: {
                    String text = "响应码：" + msg.arg1 + "\n";
                    text += "响应信息：" + msg.obj + "\n";
                    text += "耗时：" + FileUploader.getInstance().getElapsedMillis() + "毫秒";
                    String res = (String) msg.obj;
                    handleUploadResponse(res);
                    break;
                }
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Checks both photos again so an empty array never reaches the uploader; the uploads start
     * through message 1 instead of a direct call, so they begin from the handler's thread.
     */
    private void startUpload() {
        if (frontPhoto == null || frontPhoto.length <= 0 || backPhoto == null || backPhoto.length <= 0) {
            dismissProgressDialog();
            CommonUtils.showToast("\u4e0a\u4f20\u5931\u8d25,\u8bf7\u91cd\u65b0\u4e0a\u4f20");
            return;
        }
        try {
            handler.sendEmptyMessage(1);
        } catch (Exception e) {
            LogUtil.getInstance().error(e);
        }
    }

    /**
     * Checks only the length: 15 or 18 characters pass whatever they contain, while, for example,
     * a 17-character entry shows the error toast and returns false.
     */
    private boolean checkIdCard() {
        cardNum = idInput.getText().toString();
        if (TextUtils.isEmpty(cardNum)) {
            CommonUtils.showToast("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u8eab\u4efd\u8bc1");
            return false;
        }
        if (!(cardNum.length() == 18 || cardNum.length() == 15)) {
            CommonUtils.showToast("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u8eab\u4efd\u8bc1");
            return false;
        }
        return true;
    }

    /**
     * Rejects only an empty name; whitespace or any other text passes.
     */
    private boolean checkRealname() {
        realname = nameInput.getText().toString();
        if (TextUtils.isEmpty(realname)) {
            CommonUtils.showToast("\u8bf7\u8f93\u5165\u6b63\u786e\u59d3\u540d");
            return false;
        }
        return true;
    }

    /**
     * Like checkRealname, rejects only empty input and does not check the number's format or
     * length.
     */
    private boolean checkPhone() {
        phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            CommonUtils.showToast("\u8bf7\u8f93\u5165\u6b63\u786e\u624b\u673a\u53f7");

            return false;
        }
        return true;
    }

    /**
     * Both the direct-check button and the commit button lead here. Checks run in the order phone,
     * name, ID and stop at the first failure, so at most one toast shows. In pCommitType the
     * verify request is sent later by handleUploadResponse, after both photos upload. editType
     * checks only the photos, and the remaining steps do nothing.
     */
    public void submit() {
        if (currentType == AuthStep.authType) {
            if (!checkPhone()) {
                return;
            }
            if (!checkRealname()) {
                return;
            }
            if (checkIdCard()) {
                requestVerify();
            }
        } else if (currentType == AuthStep.pCommitType) {
            if (!checkPhone()) {
                return;
            }
            if (!checkRealname()) {
                return;
            }
            if (!checkIdCard()) {
                return;
            }
            if (frontPhoto == null || frontPhoto.length <= 0 || backPhoto == null || backPhoto.length <= 0) {
                CommonUtils.showToast("\u8eab\u4efd\u8bc1\u7167\u6b63\u53cd\u9762\u90fd\u5fc5\u987b\u4e0a\u4f20\u54e6!");
            } else {
                startUpload();
            }
        } else if (currentType == AuthStep.editType) {
            if (frontPhoto == null || frontPhoto.length <= 0 || backPhoto == null || backPhoto.length <= 0) {
                CommonUtils.showToast("\u8eab\u4efd\u8bc1\u7167\u6b63\u53cd\u9762\u90fd\u5fc5\u987b\u4e0a\u4f20\u54e6!");
            } else {
                startUpload();
            }
        }
    }

    /**
     * Shows the loading dialog and posts the text fields gathered by the check methods, so one of
     * the submit paths must have filled phone, realname and cardNum first.
     */
    public void requestVerify() {
        loading();
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("phone", phone);
        params.put("realname", realname);
        params.put("cardnum", cardNum);
        // area code text is shown as "(code)"
        params.put("area_code", areaCodeText.getText().toString().substring(1, areaCodeText.getText().toString().length() - 1));

        if (uploaded) {
            params.put("IDstats", "-1");
        } else {
            params.put("IDstats", "0");
        }

        // pCommitType, the path with photos, goes to the manual-review endpoint; every other step
        // uses the other verify endpoint.
        String url = currentType == AuthStep.pCommitType ? DomainConfig.getApiUrl("/account/realname_artificial_verify") : DomainConfig.getApiUrl("/account/realname_zhima_verify");
        RequestParams requestParams = new RequestParams(params);
        HttpApiClient.postRequest(url, requestParams, new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                dismissProgressDialog();
                super.onFailure(error);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgressDialog();
                // Result 1 shows the server message and closes the screen; any other result shows
                // the message and leaves the form open so the user can correct it.
                if (response.getResult() == 1) {
                    CommonUtils.showToast(response.getMsg());
                    dismissProgressDialog();
                    finish();
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });

    }

    /**
     * onCreate starts this request before initView runs, and the callbacks read the view fields
     * that initView sets. The result picks the screen state: no data leads to authType, saved data
     * leads to editType or showInfoType, and a network failure leads to defaultType.
     */
    public void loadVerifyInfo() {
        loading();
        HashMap<String, String> params = CommonUtils.getAuthParams();
        RequestParams requestParams = new RequestParams(params);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/account/verifyInfo_v2"), requestParams, new ApiResponseHandler(RealNameResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                CommonUtils.showToast(getString(R.string.fail_to_net));
                dismissProgressDialog();
                updateView(AuthStep.defaultType);
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgressDialog();
                if (response.getResult() == 1) {
                    RealNameResponse realNameResponse = (RealNameResponse) response;
                    // Saved data fills the three inputs, locks them and hides the area-code
                    // picker, so the user can't change values the server already holds.
                    if (realNameResponse.getData() != null) {
                        hasVerifiedInfo = true;
                        String phone = realNameResponse.getData().getPhone();
                        String name = realNameResponse.getData().getRealname();
                        String id = realNameResponse.getData().getCard_num();

                        phoneInput.setText(phone);
                        nameInput.setText(name);
                        idInput.setText(id);
                        phoneInput.setEnabled(false);
                        nameInput.setEnabled(false);
                        idInput.setEnabled(false);
                        areaCodeLayout.setVisibility(View.GONE);
                    }
                    // hasVerifiedInfo is checked instead of this response's data, so after one
                    // response with data a later reload without data still goes to the verified
                    // states.
                    if (hasVerifiedInfo) {
                        if (!TextUtils.isEmpty(editExtra)) {
                            updateView(AuthStep.editType);
                        } else {
                            updateView(AuthStep.showInfoType);
                            // The bank rows appear only when both the bank name and the bank
                            // number are non-empty; otherwise the whole bank section is hidden.
                            if (realNameResponse.getData() != null && !TextUtils.isEmpty(realNameResponse.getData().getBankName()) && !TextUtils.isEmpty(realNameResponse.getData().getBankNum())
                                ) {
                                bankLayout.setVisibility(View.VISIBLE);
                                bankNameInput.setText(realNameResponse.getData().getBankName());
                                bankNumInput.setText(realNameResponse.getData().getBankNum());
                                bankNameInput.setEnabled(false);
                                bankNumInput.setEnabled(false);
                            } else {
                                bankLayout.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        updateView(AuthStep.authType);
                    }
                } else if (response.getResult() == -3) {
                    final DefaultDialog dialog = new DefaultDialog(RealnameActivity.this);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setMessage(response.getMsg());
                    dialog.setPositiveButton("知道了", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                    dialog.show();
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    /**
     * The chosen image comes back in onActivityResult under PictureConfig.CHOOSE_REQUEST, where
     * loadImage stores it for the side recorded in selectedImageSide.
     */
    public void openImagePicker() {
        ImagePicker.pickImage(this, null);

    }

    /**
     * Must run before any updateView call, because updateView changes the visibility of the views
     * assigned here.
     */
    public void initView() {
        backLayout = (RelativeLayout) findViewById(R.id.top_back);
        titleText = (TextView) findViewById(R.id.top_title);
        titleText.setText("\u5b9e\u540d\u8ba4\u8bc1");
        backLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        realnameLayout = findViewById(R.id.realname_layout);
        authLayout = (LinearLayout) findViewById(R.id.realname_auth_layout);
        toAuthButton = (TextView) findViewById(R.id.realname_to_auth);
        toAuthButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        toIdButton = (TextView) findViewById(R.id.realname_to_id);
        toIdButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        commitButton = (TextView) findViewById(R.id.realname_to_commint);
        commitButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        tipsMenu = (RelativeLayout) findViewById(R.id.realname_tips_menu);
        tipsText = (TextView) findViewById(R.id.realname_tips);

        areaCodeLayout = findViewById(R.id.re_area_code);
        areaNameText = (TextView) findViewById(R.id.re_area_code_text1);
        areaCodeText = (TextView) findViewById(R.id.re_area_code_text2);
        areaCodeLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        phoneInput = (EditText) findViewById(R.id.re_phone_input);
        nameInput = (EditText) findViewById(R.id.re_name_input);
        idInput = (EditText) findViewById(R.id.re_id_input);

        holdImage = (ImageView) findViewById(R.id.hold_img);
        holdImageSize = (ImageView) findViewById(R.id.hold_img_siz);
        holdMenu = (LinearLayout) findViewById(R.id.hold_menu);
        holdIdTitle = (LinearLayout) findViewById(R.id.hold_idtitle);
        holdImage.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        holdImageSize.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        // On focus, the hint is moved into the view's tag and cleared; when focus leaves, it is
        // restored from the tag. Losing focus therefore depends on an earlier focus gain having
        // filled the tag. The same pattern repeats for the name and ID inputs.
        phoneInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                EditText edit = ((EditText) view);
                if (!hasFocus) {
                    edit.setHint(edit.getTag().toString());
                } else {
                    edit.setTag(edit.getHint().toString());
                    edit.setHint("");
                }
            }
        });
        nameInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                EditText edit = ((EditText) view);
                if (!hasFocus) {
                    edit.setHint(edit.getTag().toString());
                } else {
                    edit.setTag(edit.getHint().toString());
                    edit.setHint("");
                }
            }
        });
        idInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                EditText edit = ((EditText) view);
                if (!hasFocus) {
                    edit.setHint(edit.getTag().toString());
                } else {
                    edit.setTag(edit.getHint().toString());
                    edit.setHint("");
                }
            }
        });

        bankLayout = findViewById(R.id.realname_bank_layout);
        bankNameInput = (EditText) findViewById(R.id.realname_bank_name);
        bankNumInput = (EditText) findViewById(R.id.realname_bank_num);
    }

    /**
     * Request 1 ends the screen with RESULT_OK whatever its result, and request 2 reloads the
     * verify info. The picker result feeds its first item to loadImage, and request 100 returns
     * from AreaCodeActivity, where the code is wrapped in parentheses, the format requestVerify
     * strips again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            setResult(RESULT_OK, new Intent());
            finish();
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            loadVerifyInfo();
        } else if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == RESULT_OK) {
            List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
            if (result.size() > 0) {
                loadImage(result.get(0).getPath());
            }
        } else if (requestCode == 100 && resultCode == RESULT_OK) {
            String areaStr = data.getStringExtra("area");
            String areaCode = data.getStringExtra("area_code");
            areaNameText.setText(areaStr);
            areaCodeText.setText("(" + areaCode + ")");
        }
    }

    /**
     * Sets RESULT_OK so the caller gets a success result even when the user simply leaves.
     */
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * The two buttons on the check form and the photo form both call submit, which uses
     * currentType to decide what to check; realname_to_id only switches to the photo step.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_back: {
                finish();
                break;
            }
            case R.id.realname_to_auth: {
                submit();
                break;
            }
            case R.id.realname_to_id: {
                updateView(AuthStep.pCommitType);
                break;
            }
            case R.id.realname_to_commint: {
                submit();
                break;
            }

            case R.id.hold_img: {
                // The side is recorded before the permission check, because loadImage reads it
                // only after the picker returns. Storage permissions are requested with code 100;
                // if they are denied, the settings dialog is offered, and any exception it throws
                // is ignored.
                selectedImageSide = 1;
                new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                    @Override
                    public void onFailed(int requestCode, List<String> deniedList) {
                        try {
                            com.yanzhenjie.permission.AndPermission.defaultSettingDialog(RealnameActivity.this, requestCode).show();
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onSucceed(int requestCode, List<String> grantedList) {
                        openImagePicker();
                    }
                }).checkPermission(RealnameActivity.this, 100, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            }
            case R.id.hold_img_siz: {
                // Same flow as the front slot, but marks the back side, so the picked image goes
                // to backPhoto and holdImageSize.
                selectedImageSide = 2;
                new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                    @Override
                    public void onFailed(int requestCode, List<String> deniedList) {
                        try {
                            com.yanzhenjie.permission.AndPermission.defaultSettingDialog(RealnameActivity.this, requestCode).show();
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onSucceed(int requestCode, List<String> grantedList) {
                        openImagePicker();
                    }
                }).checkPermission(RealnameActivity.this, 100, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            }
            case R.id.re_area_code: {
                Intent intent = new Intent(this, AreaCodeActivity.class);
                startActivityForResult(intent, 100);
                break;
            }

        }
    }

    /**
     * editExtra is read before loadVerifyInfo so the response callback can see it. The first
     * updateView shows editType at once in edit mode; otherwise defaultType keeps the form hidden
     * until the server answers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realname_layout);
        editExtra = getIntent().getStringExtra("edit");
        new ActivityHelper(this);
        loadVerifyInfo();
        initView();
        if (!TextUtils.isEmpty(editExtra)) {
            updateView(AuthStep.editType);
        } else {
            updateView(AuthStep.defaultType);
        }
    }

    /**
     * The uploader is a shared singleton, so removing this listener stops later upload callbacks
     * from reaching a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        FileUploader.getInstance().setListener(null);
        super.onDestroy();
    }

    /**
     * Divides each dimension by its target and rounds, then keeps the smaller ratio. For a
     * 3000×4000 image with targets 480×800: heightRatio = round(4000/800) = 5 and widthRatio =
     * round(3000/480) = round(6.25) = 6, so the result is 5. It returns 1 when the image already
     * fits both targets.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height
                    / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);


            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Decodes in two passes: the first pass, with inJustDecodeBounds, only fills outWidth and
     * outHeight, and the second decodes the pixels at the sample size chosen for a 480-wide,
     * 800-high target.
     */
    public static Bitmap decodeSampledBitmap(String path) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, 480, 800);

        options.inJustDecodeBounds = false;

        bitmap = BitmapFactory.decodeFile(path, options);

        return bitmap;
    }

    /**
     * Passes the total upload length to the handler as message 3 in arg1.
     */
    @Override
    public void onTotalLength(int length) {
        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = length;
        handler.sendMessage(msg);
    }

    /**
     * Reset to -1 by handler message 1 before each pair of uploads; handleUploadResponse adds one
     * per successful response and moves on only when it reaches 1.
     */
    private int uploadCount = -1;

    /**
     * position 0 uploads the front photo and 1 the back one. The server tells them apart by the
     * "postion" parameter, since both go to the same URL under the same field name.
     */
    public void uploadPhoto(int position) {

        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("deviceSystemName", "android");
        params.put("version_code", "" + LoginManager.getInstance().getVersionCode());
        params.put("postion", "" + position);
        uploadFile(position, params);
    }

    /**
     * Downsamples the file, compresses it to JPEG at quality 70, and keeps the bytes for whichever
     * side selectedImageSide names. Glide then shows those same bytes in the matching ImageView,
     * so the preview matches what will be uploaded.
     */
    public void loadImage(String picturePath) {
        Bitmap bitmap = decodeSampledBitmap(picturePath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        if (selectedImageSide == 1) {
            frontPhoto = baos.toByteArray();
            RequestBuilder<Drawable> request = Glide.with(this).load(frontPhoto);
            request.apply(new RequestOptions().placeholder(0).dontAnimate().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE));
            request.transition(DrawableTransitionOptions.withCrossFade());
            request.into(holdImage);
        } else {
            backPhoto = baos.toByteArray();
            RequestBuilder<Drawable> request = Glide.with(this).load(backPhoto);
            request.apply(new RequestOptions().placeholder(0).dontAnimate().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE));
            request.transition(DrawableTransitionOptions.withCrossFade());
            request.into(holdImageSize);
        }
    }

    /**
     * Gson returns null for an empty body, which is reported as a network failure, and malformed
     * JSON is reported as an ID upload failure. A success bumps uploadCount. The second success,
     * which brings the count to 1, either sends the verify request in pCommitType or, in editType,
     * shows a success toast and finishes. A failed upload only shows the server message and leaves
     * the count as it is.
     */
    protected void handleUploadResponse(String res) {
        LogUtil.getInstance().log(res);
        try {
            UserCenterResponse response = new Gson().fromJson(res, UserCenterResponse.class);
            if (response == null) {
                dismissProgressDialog();
                CommonUtils.showToast(getResources().getString(R.string.fail_to_net));
                return;
            }
            if (response.getResult() == 1) {
                uploadCount++;
                uploaded = true;
                if (uploadCount == 1) {
                    if (currentType == AuthStep.pCommitType) {
                        requestVerify();
                    } else {
                        CommonUtils.showToast("提交成功");
                        dismissProgressDialog();
                        finish();
                    }
                }
                return;
            }
            dismissProgressDialog();
            CommonUtils.showToast(response.getMsg());
            return;
        } catch (JsonSyntaxException e) {
            dismissProgressDialog();
            CommonUtils.showToast("身份证上传失败，请重试");
        }

    }

    /**
     * currentType is assigned first so every later branch and caller sees the new step.
     * showInfoType leaves the bank section to loadVerifyInfo, and editType swaps in its own tip
     * text without changing tipsMenu.
     */
    private void updateView(AuthStep step) {
        currentType = step;
        if (currentType == AuthStep.defaultType) {
            realnameLayout.setVisibility(View.GONE);
        } else if (currentType == AuthStep.authType) {
            realnameLayout.setVisibility(View.VISIBLE);
            tipsMenu.setVisibility(View.VISIBLE);
            authLayout.setVisibility(View.VISIBLE);
            commitButton.setVisibility(View.GONE);
            holdIdTitle.setVisibility(View.GONE);
            holdMenu.setVisibility(View.GONE);
            bankLayout.setVisibility(View.GONE);
        } else if (currentType == AuthStep.showInfoType) {
            realnameLayout.setVisibility(View.VISIBLE);
            tipsMenu.setVisibility(View.GONE);
            authLayout.setVisibility(View.GONE);
            commitButton.setVisibility(View.GONE);
            holdIdTitle.setVisibility(View.GONE);
            holdMenu.setVisibility(View.GONE);
        } else if (currentType == AuthStep.pCommitType) {
            realnameLayout.setVisibility(View.VISIBLE);
            tipsMenu.setVisibility(View.VISIBLE);
            authLayout.setVisibility(View.GONE);
            commitButton.setVisibility(View.VISIBLE);
            holdIdTitle.setVisibility(View.VISIBLE);
            holdMenu.setVisibility(View.VISIBLE);
            bankLayout.setVisibility(View.GONE);
        } else if (currentType == AuthStep.editType) {
            realnameLayout.setVisibility(View.VISIBLE);
            tipsText.setText("据国家法规，直播需上传身份证照并进行实名认证，以下信息需保持一致，请如实填写。");
            authLayout.setVisibility(View.GONE);
            commitButton.setVisibility(View.VISIBLE);
            holdIdTitle.setVisibility(View.VISIBLE);
            holdMenu.setVisibility(View.VISIBLE);
            bankLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns with a toast only when params has two or fewer entries and both photo arrays are
     * empty; submit reaches this point only after checking that both arrays have bytes.
     */
    private void uploadFile(int position, HashMap<String, String> params) {
        if ((params.size() <= 2) && frontPhoto.length == 0 && backPhoto.length == 0) {
            CommonUtils.showToast("未作任何修改！！！");
            return;
        }

        // Registers this activity as the listener before every upload; since the uploader is a
        // singleton, the most recently set listener receives all results. The file name joins the
        // current time in milliseconds with the user id, so 1234 ms and user 42 give "123442".
        // Both photos go to the same URL under the "photo" field and are told apart only by the
        // position parameter.
        FileUploader.getInstance().setListener(this);
        if (position == 0) {
            FileUploader.getInstance().uploadBytesAsync(
                    frontPhoto,
                    System.currentTimeMillis() + String.valueOf(UserManager.getInstance().getUserId()),
                    "photo",
                    DomainConfig.getApiUrl("/account/uploadIDcard"),
                    params);
        } else if (position == 1) {
            FileUploader.getInstance().uploadBytesAsync(
                    backPhoto,
                    System.currentTimeMillis() + String.valueOf(UserManager.getInstance().getUserId()),
                    "photo",
                    DomainConfig.getApiUrl("/account/uploadIDcard"),
                    params);
        }


    }

    /**
     * Dismisses the progress dialog when each upload reports back, then hands the code and body to
     * the handler as message 2 so the parsing and any follow-up request run on the handler's
     * thread.
     */
    @Override
    public void onUploadResult(int responseCode, String response) {
        dismissProgressDialog();
        Message msg = Message.obtain();
        msg.what = 2;
        msg.arg1 = responseCode;
        msg.obj = response;
        handler.sendMessage(msg);
    }

    /**
     * Sends the byte count so far to the handler as message 4, where it is compared with the
     * selected photo's length.
     */
    @Override
    public void onProgress(int currentLength) {
        Message msg = Message.obtain();
        msg.what = 4;
        msg.arg1 = currentLength;
        handler.sendMessage(msg);
    }


}
