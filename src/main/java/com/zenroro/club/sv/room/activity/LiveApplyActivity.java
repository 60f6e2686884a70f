/*
 * Shows the live-streaming application screen, built from apply data that arrives in the intent's
 * "data" extra and, later, from fresh server responses. bindApplyData spreads that data over a top
 * banner, four requirement rows (real name, face check, charm level, WeChat/QQ) and a main apply
 * button whose text, colours and click handler depend on the returned state. Tapping a requirement
 * button opens its screen and sets needsRefresh, so the next onResume posts to /live/anchor/check
 * and rebinds the whole page. In state -2 the main button asks for confirmation and posts to
 * /live/anchor/startLiveAddCheck; success triggers the same status check. initView must fill the
 * view fields before bindApplyData runs, because binding dereferences them directly.
 */
package com.zenroro.club.sv.room.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.appfaceauth.activity.AppfaceAuthActivity;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.bean.Banner;
import com.zenroro.club.sv.bean.http.RoomApplyResponse;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.net.HttpRequestCallback;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.my.activity.FillinWechatQqActivity;
import com.zenroro.club.sv.my.activity.RealnameActivity;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 开播申请
 */
public class LiveApplyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * titlebar
     */
    private TextView topTitle;
    /**
     * Back area; onClick finishes the activity when it is tapped.
     */
    private RelativeLayout topBack;

    /**
     * 申请直播顶部banner
     */
    private SimpleDraweeView bannerView;
    /**
     * Banner last passed to bindBanner, kept for the banner click handler; it stays null until
     * data with a banner has been bound, and then taps on the banner view do nothing.
     */
    private Banner banner;

    /**
     * 实名认证
     */
    private View realNameLayout;
    /**
     * Real-name row; bindApplyData shows or hides the whole layout and sets the button's look
     * through bindEntryButton.
     */
    private TextView realNameTitle;
    private TextView realNameContent;
    private TextView realNameButton;

    /**
     * 人脸识别认证
     */
    private View appfaceAuthLayout;
    /**
     * Face-check row; its button also forwards realPersonComplete to the next screen.
     */
    private TextView appfaceAuthTitle;
    private TextView appfaceAuthContent;
    private TextView appfaceAuthButton;

    /**
     * 魅力值
     */
    private View charmLevelLayout;
    private TextView charmLevelTitle;
    private TextView charmLevelContent;
    private TextView charmLevelButton;

    /**
     * 微信、QQ填写
     */
    private View wechatQqLayout;
    private TextView wechatQqTitle;
    private TextView wechatQqContent;
    private TextView wechatQqButton;

    /**
     * 立即申请按钮
     */
    private TextView applyButton;

    /**
     * 是否需要刷新页面数据
     */
    private boolean needsRefresh;

    /**
     * 人脸识别是否完成了真人认证
     */
    private int realPersonComplete;

    /**
     * Shows the loading dialog, then posts the auth params; both callbacks dismiss it. Result 1
     * means the application was accepted, so the status is fetched again to move the apply button
     * to its new state. Any other result shows the server's message instead.
     */
    private void submitLiveApply() {
        loading();
        HashMap<String, String> params = CommonUtils.getAuthParams();
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/anchor/startLiveAddCheck"),
                new RequestParams(params),
                new HttpRequestCallback(HttpBaseResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        dismissProgressDialog();
                        CommonUtils.showToast(getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse responseObj) {
                        dismissProgressDialog();
                        if (responseObj.getResult() == 1) {
                            CommonUtils.showToast("提交开播申请成功");
                            checkApplyStatus();
                        } else {
                            CommonUtils.showToast(responseObj.getMsg());
                        }
                    }
                });
    }

    /**
     * Fetches the current application status without a loading dialog. Result 1 rebinds every row,
     * the banner and the apply button from the response data; any other result only shows the
     * server message, leaving the page as it was. It runs after a successful submit and from
     * onResume when needsRefresh is set.
     */
    private void checkApplyStatus() {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/live/anchor/check"),
                new RequestParams(params),
                new HttpRequestCallback(RoomApplyResponse.class) {
                    @Override
                    public void onFailure(Throwable error) {
                        CommonUtils.showToast(getString(R.string.fail_to_net));
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse responseObj) {
                        // The cast holds because the callback was built with
                        // RoomApplyResponse.class as its response type.
                        RoomApplyResponse response = (RoomApplyResponse) responseObj;
                        if (responseObj.getResult() == 1) {
                            bindApplyData(response.getData());
                        } else {
                            CommonUtils.showToast(responseObj.getMsg());
                        }
                    }
                });
    }

    /**
     * Looks up every view in the layout set in onCreate, so it has to run after setContentView or
     * findViewById returns null. Back, banner and apply button clicks all route to this activity's
     * onClick.
     */
    public void initView() {
        topTitle = (TextView) findViewById(R.id.top_title);
        topTitle.setText("直播申请");
        topBack = (RelativeLayout) findViewById(R.id.top_back);
        topBack.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        bannerView = (SimpleDraweeView) findViewById(R.id.live_apply_banner);
        bannerView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        applyButton = (TextView) findViewById(R.id.live_apply_btn);
        applyButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        realNameLayout = findViewById(R.id.live_apply_real_name_layout);
        realNameTitle = (TextView) findViewById(R.id.live_apply_real_name_title);
        realNameContent = (TextView) findViewById(R.id.live_apply_real_name_content);
        realNameButton = (TextView) findViewById(R.id.live_apply_real_name_btn);

        appfaceAuthLayout = findViewById(R.id.live_apply_appface_auth_layout);
        appfaceAuthTitle = (TextView) findViewById(R.id.live_apply_appface_auth_title);
        appfaceAuthContent = (TextView) findViewById(R.id.live_apply_appface_auth_content);
        appfaceAuthButton = (TextView) findViewById(R.id.live_apply_appface_auth_btn);

        charmLevelLayout = findViewById(R.id.live_apply_charm_level_layout);
        charmLevelTitle = (TextView) findViewById(R.id.live_apply_charm_level_title);
        charmLevelContent = (TextView) findViewById(R.id.live_apply_charm_level_content);
        charmLevelButton = (TextView) findViewById(R.id.live_apply_charm_level_btn);

        wechatQqLayout = findViewById(R.id.live_apply_wechat_qq_layout);
        wechatQqTitle = (TextView) findViewById(R.id.live_apply_wechat_qq_title);
        wechatQqContent = (TextView) findViewById(R.id.live_apply_wechat_qq_content);
        wechatQqButton = (TextView) findViewById(R.id.live_apply_wechat_qq_btn);

        // These requirement-button listeners are provisional: bindEntryButton replaces them on
        // every bind, and only status 0 wires this activity's onClick back in.
        realNameButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        appfaceAuthButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        charmLevelButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        wechatQqButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
    }

    @Override
    public void onClick(View v) {
        // Every requirement branch sets needsRefresh before leaving, so returning to this screen
        // re-queries the status.
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.live_apply_banner:
                // The banner field is null until bindBanner has run, so a tap before any banner
                // data is ignored.
                if (banner != null) {
                    WeakReference<Context> contextWeakReference = new WeakReference<Context>(this);
                    JumpHelper.openBanner(contextWeakReference, banner, banner.getType());
                }
                break;
            case R.id.live_apply_real_name_btn:
                // 实名认证
                needsRefresh = true;
                Intent realNameIntent = new Intent(this, RealnameActivity.class);
                startActivity(realNameIntent);
                break;
            case R.id.live_apply_appface_auth_btn:
                // 人脸识别
                needsRefresh = true;
                Intent appfaceAuthIntent = new Intent(this, AppfaceAuthActivity.class);
                // Sends the realpersoncomplete value from the most recent bind, which is 0 if no
                // face-check config has been bound yet.
                appfaceAuthIntent.putExtra("realpersoncomplete", realPersonComplete);
                startActivity(appfaceAuthIntent);
                break;
            case R.id.live_apply_charm_level_btn:
                // 魅力值提升
                needsRefresh = true;
                WeakReference<Context> charmContextReference = new WeakReference<Context>(this);
                // The charm-level entry does not start a screen directly; it goes through
                // JumpHelper with the "imchat" key and no extra data.
                JumpHelper.handleJump(charmContextReference, "imchat", null);
                break;
            case R.id.live_apply_wechat_qq_btn:
                // 填添加微信信息
                needsRefresh = true;
                Intent wechatIntent = new Intent(this, FillinWechatQqActivity.class);
                startActivity(wechatIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_apply);

        initView();
        // Reads the serializable "data" extra; when it is missing the value is null, and
        // bindApplyData then hides all four rows.
        RoomApplyResponse.RoomApplyData applyData = (RoomApplyResponse.RoomApplyData) getIntent().getSerializableExtra("data");
        bindApplyData(applyData);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needsRefresh) {
            // The flag is cleared before the request so later resumes do not repeat the check
            // unless another requirement button is tapped.
            needsRefresh = false;
            checkApplyStatus();
        }
    }

    /**
     * 绑定申请配置信息
     */
    private void bindApplyData(RoomApplyResponse.RoomApplyData applyData) {
        // With no data or no cfg, the four rows are hidden and the method returns early, so the
        // banner and the apply button keep whatever they showed before.
        if (applyData == null || applyData.getCfg() == null) {
            realNameLayout.setVisibility(View.GONE);
            appfaceAuthLayout.setVisibility(View.GONE);
            charmLevelLayout.setVisibility(View.GONE);
            wechatQqLayout.setVisibility(View.GONE);
            return;
        }

        // The banner is bound only when present; when absent, bannerView's visibility is left as
        // it is.
        if (applyData.getBanner() != null) {
            bindBanner(applyData.getBanner());
        }

        RoomApplyResponse.RoomApplyCfg applyCfg = applyData.getCfg();

        if (applyCfg.getRealname() != null) {
            realNameLayout.setVisibility(View.VISIBLE);
            realNameTitle.setText(applyCfg.getRealname().getTitle_word());
            realNameContent.setText(applyCfg.getRealname().getIntro_word());
            bindEntryButton(realNameButton, applyCfg.getRealname().getStatus());
        } else {
            realNameLayout.setVisibility(View.GONE);
        }

        if (applyCfg.getRealperson() != null) {
            appfaceAuthLayout.setVisibility(View.VISIBLE);
            appfaceAuthTitle.setText(applyCfg.getRealperson().getTitle_word());
            appfaceAuthContent.setText(applyCfg.getRealperson().getIntro_word());
            // Stored for the face-check intent built in onClick.
            realPersonComplete = applyCfg.getRealperson().getRealpersoncomplete();
            bindEntryButton(appfaceAuthButton, applyCfg.getRealperson().getStatus());
        } else {
            appfaceAuthLayout.setVisibility(View.GONE);
        }

        if (applyCfg.getCharm_level() != null) {
            charmLevelLayout.setVisibility(View.VISIBLE);
            charmLevelTitle.setText(applyCfg.getCharm_level().getTitle_word());
            charmLevelContent.setText(applyCfg.getCharm_level().getIntro_word());
            bindEntryButton(charmLevelButton, applyCfg.getCharm_level().getStatus());
        } else {
            charmLevelLayout.setVisibility(View.GONE);
        }

        if (applyCfg.getQq() != null) {
            wechatQqLayout.setVisibility(View.VISIBLE);
            wechatQqTitle.setText(applyCfg.getQq().getTitle_word());
            wechatQqContent.setText(applyCfg.getQq().getIntro_word());
            bindEntryButton(wechatQqButton, applyCfg.getQq().getStatus());
        } else {
            wechatQqLayout.setVisibility(View.GONE);
        }

        // State decides the apply button: 0 and -1 get the grey style, -2 gets the active style
        // with a confirmation dialog, and 1 gets the active style labelled 立即开播. Any other value
        // leaves the button unchanged. For example, with state -2, tapping 申请 runs
        // submitLiveApply, and on success checkApplyStatus rebinds the button to whatever state
        // the server now returns.
        int state = applyData.getState();

        if (state == 0) {
            // 立即申请开播
            applyButton.setBackgroundResource(R.drawable.shape_rect_corners_50_eeeeee);
            applyButton.setText("立即申请开播");
            applyButton.setTextColor(getResources().getColor(R.color.black_light_333333));
            // The listener is built from null, so no handler of this activity is attached in this
            // state.
            applyButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(null));
        } else if (state == -1) {
            // 审核中
            applyButton.setBackgroundResource(R.drawable.shape_rect_corners_50_eeeeee);
            applyButton.setText("审核中");
            applyButton.setTextColor(getResources().getColor(R.color.black_light_333333));
            applyButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(null));
        } else if (state == -2) {
            // 立即申请开播
            applyButton.setBackgroundResource(R.drawable.btn_circle_bg_selector);
            applyButton.setText("立即申请开播");
            applyButton.setTextColor(getResources().getColor(R.color.main_btn_text_color));
            applyButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is final so the button listeners created inside this handler can
                    // dismiss it.
                    final DefaultDialog dialog = new DefaultDialog(LiveApplyActivity.this);
                    dialog.setMessage("申请开播将会提交平台审核，是否申请？");
                    dialog.setPositiveButton("申请", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            submitLiveApply();
                        }
                    });
                    dialog.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }));
        } else if (state == 1) {
            // 立即开播
            applyButton.setBackgroundResource(R.drawable.btn_circle_bg_selector);
            applyButton.setText("立即开播");
            applyButton.setTextColor(getResources().getColor(R.color.main_btn_text_color));
            applyButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(null));
        }
    }

    /**
     * Caches the banner for the click handler and loads its image URL into the view. The else
     * branch hides the view, but bindApplyData only calls this with a non-null banner.
     */
    private void bindBanner(Banner banner) {
        if (banner != null) {
            this.banner = banner;
            bannerView.setVisibility(View.VISIBLE);
            ImageLoader.loadImage(bannerView, banner.getImgUrl());
        } else {
            bannerView.setVisibility(View.GONE);
        }
    }

    /**
     * Maps a requirement status to a button look: 2 is done, 0 is still to do, 1 is under review,
     * and any other value leaves the button untouched. Only status 0 attaches this activity's
     * onClick, so a row's screen can be opened only while it is incomplete.
     */
    private void bindEntryButton(TextView btn, int status) {
        if (status == 2) {
            // 已完成
            btn.setBackgroundResource(R.drawable.shape_rect_corners_5_eaeaea);
            btn.setText("已完成");
            btn.setTextColor(getResources().getColor(R.color.black_light_333333));
            btn.setOnClickListener(DotOnclickListener.getDotOnclickListener(null));
        } else if (status == 0) {
            // 去认证/填写等
            btn.setBackgroundResource(R.drawable.btn_bg_selector);
            // The label depends on which row owns the button: for example, the charm-level button
            // with status 0 reads 去提升, the WeChat/QQ button reads 去填写, and the real-name and
            // face-check buttons read 去认证.
            if (btn.getId() == R.id.live_apply_charm_level_btn) {
                btn.setText("去提升");
            } else if (btn.getId() == R.id.live_apply_wechat_qq_btn) {
                btn.setText("去填写");
            } else {
                btn.setText("去认证");
            }
            btn.setTextColor(getResources().getColor(R.color.main_btn_text_color));
            btn.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        } else if (status == 1) {
            // 审核中
            btn.setBackgroundResource(R.drawable.shape_rect_corners_5_eaeaea);
            btn.setText("审核中");
            btn.setTextColor(getResources().getColor(R.color.black_light_333333));
            btn.setOnClickListener(DotOnclickListener.getDotOnclickListener(null));
        }
    }

}
