/*
 * Shows a non-cancelable invitation popup with an avatar and text, plus a muted, looping video
 * preview when the data allows it. Hang-up posts a deny request and closes the popup. Accept goes
 * through AcceptClickListener, which may show tipsDialog first; respondInvite then posts the apply
 * request. On a successful apply, checkPermissions requests camera or microphone access by type,
 * and startCall runs the chat check through RechargeHelper. Depending on the result code, it
 * launches the call and closes the popup, or shows another dialog or a toast. A countdown of
 * info.getTimeout() seconds closes this dialog and tipsDialog; dismiss stops the timer and
 * releases the player.
 */
package com.zenroro.club.sv.mission.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.ksyun.media.player.KSYTextureView;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.agora.avchat.manager.AvChatLauncher;
import com.zenroro.club.sv.agora.avchat.manager.MediaType;
import com.zenroro.club.sv.base.ui.view.RoundOutlineProvider;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.base.ui.view.dialog.RealnameAuthDialog;
import com.zenroro.club.sv.base.ui.view.dialog2.DelayedDialog;
import com.zenroro.club.sv.base.ui.view.dialog2.DialogFactory;
import com.zenroro.club.sv.bean.http.ImCheckResponse;
import com.zenroro.club.sv.bean.http.MissionGetResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.gift.util.ThreadUtils;
import com.zenroro.club.sv.live.stream.LiveStreamManager;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.dialog.NoChatDialog;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.netease.nim.uikit.business.session.helper.RechargeHelper;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.support.permission.AndPermissionCheck;
import com.tendcloud.dot.DotOnclickListener;
import com.yanzhenjie.permission.AndPermission;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class MissionInviteDialog extends Dialog {
    private SimpleDraweeView avatar;
    private TextView contentText;
    private View hangupButton;
    private View acceptButton;
    private View videoLayout;
    private KSYTextureView textureView;
    private ImageView screenshotView;
    /**
     * Invitation id, sent as the "id" parameter of both the apply and the deny request.
     */
    private String extra;
    /**
     * Created on the first startCall and reused afterwards; its result listener is replaced on
     * each call.
     */
    private RechargeHelper rechargeHelper;
    /**
     * Ends the invitation after info.getTimeout() seconds; dismiss cancels it and sets it to null.
     */
    private CountDownTimer countDownTimer;
    /**
     * Package-private so the click listener classes can build dialogs from it. get() returns null
     * once the context has been collected.
     */
    WeakReference<Context> contextRef;
    /**
     * Lazily created confirmation dialog, shared by AcceptClickListener and the -10008 branch of
     * startCall. Whichever sets it last decides its message and buttons. The countdown closes it
     * if it is still showing.
     */
    DefaultDialog tipsDialog;

    /**
     * The context must still be reachable here, because both super and bindView use
     * contextRef.get() directly. All views, listeners, the player and the timer are set up before
     * the constructor returns.
     */
    public MissionInviteDialog(WeakReference<Context> contextRef, MissionGetResponse.MissionUserInfo info, String extra) {
        super(contextRef.get(), R.style.msDialogTheme);
        this.contextRef = contextRef;
        this.extra = extra;
        bindView(info);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (textureView != null) {
            textureView.release();
            textureView = null;
        }
    }

    /**
     * Runs after a successful apply. Type 4 asks for camera and microphone and starts a video
     * call; type 3 asks for the microphone only and starts an audio call. Any other type, or null
     * info, does nothing. A denied permission opens AndPermission's settings dialog instead of
     * calling.
     */
    private void checkPermissions(MissionGetResponse.MissionUserInfo info) {
        if (info == null) {
            return;
        }
        if (info.getType() == 4) {
            AndPermissionCheck permissionCheck = new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                @Override
                public void onFailed(int requestCode, List<String> grantPermissions) {
                    AndPermission.defaultSettingDialog(contextRef.get()).show();
                }

                @Override
                public void onSucceed(int requestCode, List<String> grantPermissions) {
                    startCall(MediaType.VIDEO, info);
                }
            });
            // Both branches use the same request code, and neither listener reads it.
            permissionCheck.checkPermission(contextRef.get(), 0xC8, "android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        } else if (info.getType() == 3) {
            AndPermissionCheck permissionCheck = new AndPermissionCheck(new AndPermissionCheck.AndPermissionCheckListener() {
                @Override
                public void onFailed(int requestCode, List<String> grantPermissions) {
                    AndPermission.defaultSettingDialog(contextRef.get()).show();
                }

                @Override
                public void onSucceed(int requestCode, List<String> grantPermissions) {
                    startCall(MediaType.AUDIO, info);
                }
            });
            permissionCheck.checkPermission(contextRef.get(), 0xC8, "android.permission.RECORD_AUDIO");
        }
    }

    /**
     * Inflates the layout, wires the buttons, sets up the optional video preview and starts the
     * countdown, in that order.
     */
    private void bindView(final MissionGetResponse.MissionUserInfo info) {
        final Window window = this.getWindow();
        // Without a window nothing is bound: views stay null, no listeners are set and no
        // countdown starts, so no timer will close this dialog.
        if (window == null) {
            return;
        }
        window.setContentView(R.layout.dialog_mission_invite);

        // 获取Window的LayoutParams
        WindowManager.LayoutParams wl = window.getAttributes();
        // Sizes the window to its content in both directions.
        wl.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wl);
        // Neither the back key nor an outside tap closes the popup. Only hang-up, a started call
        // or the countdown does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        avatar = window.findViewById(R.id.mission_incoming_photo);
        contentText = window.findViewById(R.id.mission_incoming_content);
        hangupButton = window.findViewById(R.id.mission_incoming_hangup);
        acceptButton = window.findViewById(R.id.mission_incoming_accept);
        videoLayout = window.findViewById(R.id.mission_incoming_video_layout);

        ImageLoader.loadImage(avatar, info.getAppface());
        contentText.setText(info.getContent());
        hangupButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Denies with self=1, then closes at once without waiting for the response; deny
                // responses are not acted on.
                respondInvite(false, info, 1);
                dismiss();
            }
        }));
        // Accepting does not close the popup; it stays up until the call starts or the countdown
        // ends.
        acceptButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new AcceptClickListener(this, info)));

        //视频部分
        if (info.getSex() == 2) {
            videoLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(info.getScreenshot()) && !TextUtils.isEmpty(info.getVerfy_video())) {
                textureView = window.findViewById(R.id.mission_incoming_texture_view);
                screenshotView = window.findViewById(R.id.mission_incoming_screenshot);

                // Outline clipping needs API 21, so older devices show the video with square
                // corners.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    textureView.setOutlineProvider(new RoundOutlineProvider(ScreenUtil.dip2px(10)));
                    textureView.setClipToOutline(true);
                }

                // Loaded through the application context, so the request is not tied to this
                // dialog's lifecycle.
                final RequestBuilder<Drawable> requestBuilder = Glide.with(NimSessionHelper.getAppContext())
                        .load(info.getScreenshot());
                requestBuilder.apply(
                        new RequestOptions()
                                .placeholder(0)
                                .priority(Priority.HIGH)
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                );

                // Both callbacks return false, so Glide still puts the image into screenshotView;
                // the ready callback only picks its scale type.
                requestBuilder.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (screenshotView == null) {
                            return false;
                        }

                        // Example: a 720x1280 image gives 0.5625, below the threshold, so it is
                        // center-cropped. A 1080x1080 image gives 1.0 and is shown whole with
                        // FIT_CENTER.
                        float ratio = 1.0f * resource.getIntrinsicWidth() / (float) resource.getIntrinsicHeight();
                        if (ratio > 0.74766356F) { //设置为显示全图
                            screenshotView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        } else {
                            screenshotView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                        return false;
                    }
                });
                // The screenshot stands in as the still image until the first video frame renders,
                // when infoListener hides it.
                requestBuilder.into(screenshotView);

                // The preview loops, muted, with hardware decoding. The listeners are attached
                // before prepareAsync so that the prepare callback reaches preparedListener.
                textureView.setLooping(true);
                textureView.setOnPreparedListener(preparedListener);
                textureView.setOnErrorListener(errorListener);
                textureView.setOnInfoListener(infoListener);
                textureView.setScreenOnWhilePlaying(true);
                textureView.setTimeout(5, 30);
                textureView.setBufferTimeMax(6f);
                textureView.setBufferSize(15);
                textureView.setVolume(0f, 0f);
                textureView.setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_HARDWARE);
                // An IOException here is only printed; preparation is still started below.
                try {
                    textureView.setDataSource(info.getVerfy_video());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Preparation runs asynchronously; playback starts in preparedListener, not here.
                textureView.prepareAsync();
            } else {
                videoLayout.setVisibility(View.GONE);
            }
        } else {
            videoLayout.setVisibility(View.GONE);
        }

        // Any earlier timer is cancelled before a new one is made, so only one countdown runs.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // The timeout is in seconds: a value of 30 gives 30000 ms. The one-second ticks do
        // nothing.
        countDownTimer = new CountDownTimer(info.getTimeout() * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Closes the tips dialog too, so it does not outlive the invitation.
                if (tipsDialog != null && tipsDialog.isShowing()) {
                    tipsDialog.dismiss();
                }
                dismiss();
            }
        };
        countDownTimer.start();
    }

    /**
     * Picks scaling mode 1 for videos wider than the threshold ratio and mode 2 otherwise, then
     * starts playback. For example, 480x640 gives 0.75, which is above the threshold, so mode 1 is
     * used. If the popup was dismissed first, textureView is null and nothing plays.
     */
    private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            if (textureView != null) {
                int videoWidth = textureView.getVideoWidth();
                int videoHeight = textureView.getVideoHeight();
                LogUtil.getInstance().error("videoWidth:" + videoWidth + "," + "videoHeight:" + videoHeight);
                if (videoWidth > 0 && videoHeight > 0) {
                    float ratio = 1.0f * videoWidth / (float) videoHeight;
                    float defaultRatio = 0.74766356F;
                    if (ratio > defaultRatio) {
                        textureView.setVideoScalingMode(1);
                    } else {
                        textureView.setVideoScalingMode(2);
                    }
                } else {
                    // A width or height of zero falls back to mode 2 and avoids dividing by a zero
                    // height.
                    textureView.setVideoScalingMode(2);
                }
                textureView.start();
            }
        }
    };
    /**
     * On a playback error, both the video and its screenshot are hidden, leaving the avatar and
     * the text.
     */
    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
            LogUtil.getInstance().error("OnErrorListener, Error:" + i + ",extra:" + i1);
            textureView.setVisibility(View.GONE);
            screenshotView.setVisibility(View.GONE);
            return false;
        }
    };
    /**
     * When the first video frame renders, the screenshot is hidden 200 ms later on the main
     * thread.
     */
    public IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
            if (i == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                ThreadUtils.postMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        screenshotView.setVisibility(View.GONE);
                    }
                }, 200);
            }
            return false;
        }
    };

    /**
     * 响应
     */
    void respondInvite(final boolean apply, final MissionGetResponse.MissionUserInfo info, int auto) {
        HashMap map = CommonUtils.getAuthParams();
        map.put("id", extra);
        String url;
        if (apply) {
            url = DomainConfig.getApiUrl("/social/mission/apply");
        } else {
            url = DomainConfig.getApiUrl("/social/mission/deny");
            map.put("self", auto + "");
        }
        HttpApiClient.postRequest(url, new RequestParams(map), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (apply) {
                    if (response.getResult() == 1) {
                        checkPermissions(info);
                    } else {
                        CommonUtils.showToast(response.getMsg());
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                if (apply) {
                    CommonUtils.showToast(NimSessionHelper.getAppContext().getString(R.string.fail_to_net));
                }
            }
        });
    }

    /**
     * Asks RechargeHelper whether the call may start, handing it a loading dialog from
     * DialogFactory. The outcome is handled by result code in the listener set below.
     */
    private void startCall(MediaType mediaType, MissionGetResponse.MissionUserInfo info) {
        if (rechargeHelper == null) {
            rechargeHelper = new RechargeHelper();
        }
        // Set on every call, replacing any earlier listener, so only the latest startCall reacts.
        rechargeHelper.setRechargeResultListener(new RechargeHelper.RechargeResultListener() {
            @Override
            public void result(HttpBaseResponse response) {
                // A null response is treated as a network failure.
                if (response == null) {
                    CommonUtils.showToast(NimSessionHelper.getAppContext().getString(R.string.fail_to_net));
                    return;
                }

                if (response.getResult() == 1) {
                    // Result 1 is expected to arrive as an ImCheckResponse, whose data feeds the
                    // call launch. Without data nothing happens and the popup stays open.
                    ImCheckResponse imCheckResponse = (ImCheckResponse) response;
                    if (imCheckResponse.getData() != null) {
                        // Marks LiveStreamManager as being in a call before the call screen is
                        // launched.
                        LiveStreamManager.getInstance().setInAvChat(true);
                        AvChatLauncher.startAVChat(String.valueOf(info.getUid()), mediaType.getCode(), 1, imCheckResponse.getData(), "yueliao");
                        //隐藏对话框
                        dismiss();
                    }
                } else if (response.getResult() == -5) {
                    // -5 opens the pay dialog directly. -10008 shows the server message first and
                    // opens the same pay dialog only on confirm.
                    JumpHelper.openPayDialog("3");
                } else if (response.getResult() == 12) {
                    // Result 12 shows NoChatDialog for this media type. Unlike this popup, it can
                    // be closed by the back key or an outside tap.
                    Dialog dialog = new NoChatDialog(contextRef.get(), mediaType);
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                } else if (response.getResult() == -10008) {
                    // Reuses the tipsDialog that AcceptClickListener may have created, overwriting
                    // its message and buttons.
                    if (tipsDialog == null) {
                        tipsDialog = new DefaultDialog(contextRef.get());
                        tipsDialog.setCanceledOnTouchOutside(false);
                    }
                    tipsDialog.setMessage(response.getMsg());
                    tipsDialog.setPositiveButton("", view -> {
                        tipsDialog.dismiss();
                        JumpHelper.openPayDialog("3");
                    });
                    tipsDialog.setNegativeButton("", view -> {
                        tipsDialog.dismiss();
                    });
                    tipsDialog.show();
                } else if (response.getResult() == -10009) {
                    RealnameAuthDialog realnameAuthDialog = new RealnameAuthDialog(contextRef.get());
                    realnameAuthDialog.show();
                } else {
                    // Every other result code only shows the server message.
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
        // The loading dialog is passed to aVChatCheck together with the callee uid, the media type
        // and the same source tag used at launch.
        DelayedDialog dialog = DialogFactory.create(contextRef.get(), "", false);
        rechargeHelper.aVChatCheck(contextRef.get(), dialog, String.valueOf(info.getUid()), mediaType, "yueliao"); //检测用户是否有权发起通话
    }
}
