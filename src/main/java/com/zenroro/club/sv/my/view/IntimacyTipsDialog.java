/*
 * Shows a fixed-size dialog that asks the user to send a gift to another user, with the title
 * chosen by tipType, and that back press and outside taps cannot close. Showing it registers an
 * observer with the gift repository and asks for the special gift only until one has arrived. The
 * observer loads that gift's image into the left image view, and dismiss unregisters it. The
 * action button posts one gift to the server behind a blocking loading dialog. The reply then
 * reports success through SendSuccessCallback, opens the pay dialog or shows the server message,
 * and both dialogs close in each case.
 */
package com.zenroro.club.sv.my.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.base.ui.view.LoadingDialog;
import com.zenroro.club.sv.bean.Gift;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.gift.repo.GiftRepository2;
import com.zenroro.club.sv.live.activity.H5WebViewActivity;
import com.zenroro.club.sv.service.EventCallback;
import com.zenroro.club.sv.service.ServiceLocator;
import com.zenroro.club.sv.util.CommonUtils;
import com.netease.nim.uikit.bean.IMSendGiftNewResponse;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;
import java.util.Map;

public class IntimacyTipsDialog extends Dialog implements View.OnClickListener{
    private ImageView closeButton,giftImage;
    private TextView titleView,sweetPageLink,actionButton;
    private int tipType;
    private WeakReference<Activity> activityRef;
    private String targetUid;
    private LoadingDialog loadingDialog;
    private SendSuccessCallback sendCallback;
    /**
     * Set when the first gift event arrives and never reset, so later show calls register the
     * observer again without requesting the gift again.
     */
    private boolean giftLoaded = false;
    /**
     * Kept in a field so that show and dismiss pass the same instance, with true to register and
     * false to unregister.
     */
    private EventCallback<Gift> giftObserver = new EventCallback<Gift>() {
        @Override
        public void onEvent(final Gift bean) {
            giftLoaded = true;
            com.bumptech.glide.RequestBuilder<Drawable> drawableTypeRequest = Glide.with(NimSessionHelper.getAppContext()).load(bean.getGiftUrl());
            // RESOURCE writes the decoded image to Glide's disk cache rather than the original
            // download.
            drawableTypeRequest.apply(new RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE));
            drawableTypeRequest.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
            drawableTypeRequest.into(giftImage);
        }
    };

    /**
     * Called only when the send request returns result 1; the dialog dismisses itself right after
     * the call.
     */
    public interface SendSuccessCallback {
        void sendSuccess();
    }

    public IntimacyTipsDialog(WeakReference<Activity> activityRef, String toUid, int tipType, SendSuccessCallback sendCallback) {
        super(activityRef.get(), R.style.msDialogTheme);
        // Fields are assigned before initView because initView reads tipType to pick the title.
        this.tipType = tipType;
        this.activityRef = activityRef;
        this.targetUid = toUid;
        this.sendCallback = sendCallback;

        initView();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Unregisters after closing, so a gift event that arrives later no longer updates this
        // dialog's image.
        ServiceLocator.locate(GiftRepository2.class).observeSpecialGiftReceipt(giftObserver, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_close_btn:
                dismiss();
                break;
            case R.id.btn_text:
                sendGift();
                break;
            case R.id.to_sweet_page:
                Intent intent = new Intent(activityRef.get(), H5WebViewActivity.class);
                // Opens the help page in a web activity while this dialog stays open.
                intent.putExtra("hall_master_data", DomainConfig.getApiUrl("/h5/help/level_intimacy"));
                activityRef.get().startActivity(intent);
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        // Registered after super.show so the observer is active while the dialog is on screen;
        // each show pairs with the unregister in dismiss.
        ServiceLocator.locate(GiftRepository2.class).observeSpecialGiftReceipt(giftObserver, true);
        // Requests only until the first gift event sets giftLoaded; after that the image already
        // in the view is kept.
        if(!giftLoaded) {
            ServiceLocator.locate(GiftRepository2.class).requestSpecialGift();
        }
    }

    private void sendGift() {
        // The loading dialog is created on the first send and reused; it cannot be cancelled, so
        // the user waits for the response.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activityRef.get());
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.show();
        // Starts from the auth parameters and adds the target uid, a fixed gift id and a count of
        // one.
        Map<String, String> params = CommonUtils.getAuthParams();
        params.put("touid", targetUid);
        params.put("giftId", "50014");
        params.put("giftNum", "1");
        RequestParams requestParams = new RequestParams(params);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/social/gift/send"), requestParams, new ApiResponseHandler(IMSendGiftNewResponse.class) {
            @Override
            public void onFailure(Throwable error) {
                // On a network failure both dialogs close and a generic failure toast is shown;
                // sendCallback is not called.
                dismiss();
                loadingDialog.dismiss();
                CommonUtils.showToast(activityRef.get().getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse httpResponse) {
                // Result 1 reports success, -5 opens the pay dialog with argument "5", and any
                // other result shows the server's message; both dialogs close afterwards in all
                // three cases.
                if (httpResponse.getResult() == 1) {
                    if (sendCallback != null) {
                        sendCallback.sendSuccess();
                    }
                } else if (httpResponse.getResult() == -5) {
                    JumpHelper.openPayDialog("5");
                } else {
                    CommonUtils.showToast(httpResponse.getMsg());
                }
                loadingDialog.dismiss();
                dismiss();
            }
        });
    }

    private void initView() {
        Window win = this.getWindow();
        // All view lookups and listeners sit inside this check, so without a window the dialog has
        // no content or click handling.
        if(win != null) {
            win.setContentView(R.layout.dialog_sweet_tips);
            WindowManager.LayoutParams lp = win.getAttributes();
            // Wrap-content on both axes lets the layout set the dialog's size rather than the
            // theme.
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            win.setAttributes(lp);
            giftImage = (ImageView) findViewById(R.id.left_giftimg);
            titleView = (TextView) findViewById(R.id.top_title);
            actionButton = (TextView) findViewById(R.id.btn_text);
            sweetPageLink = (TextView) findViewById(R.id.to_sweet_page);
            closeButton = (ImageView) findViewById(R.id.dialog_close_btn);

            actionButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
            sweetPageLink.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
            closeButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
            // Only types 1 and 2 set a title; any other value keeps the text from the layout.
            if(tipType == 1) {
                titleView.setText("成为Ta的密友即可查看");
            } else if (tipType == 2) {
                titleView.setText("成为Ta的密友，才可发送数字或图片");
            }
            // Back press and outside taps do not close it; only the close button or a finished
            // send request does.
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }
}
