/*
 * Full-screen viewer for a self-destructing image message. The image stays behind a placeholder
 * until the user holds a finger on the screen for 400 ms. On each such press it loads the
 * attachment, or shows a thumbnail and starts a download. A NIM status observer then shows the
 * finished image or a failure image. A countdown of showSeconds + 1 seconds starts at construction
 * and keeps running whether or not the image is shown. It updates two second labels and a round
 * progress bar, then closes the dialog. dismiss stops the timer, the pending long press and the
 * observer before it closes.
 */
package com.zenroro.club.sv.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.chat.attachment.CustomFileAttachment;
import com.zenroro.club.sv.live.view.RoundProgressBar;
import com.netease.nim.uikit.common.ui.imageview.BaseZoomableImageView;
import com.netease.nim.uikit.common.util.media.BitmapDecoder;
import com.netease.nim.uikit.common.util.media.ImageUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 阅后即焚观看消息
 */
public class BarWatchDialog extends Dialog {
    /**
     * Its attachment is cast to CustomFileAttachment in several places, so any other attachment
     * type throws ClassCastException.
     */
    private IMMessage message;
    /**
     * Bound to the looper of the thread that builds the dialog. It runs the long-press delay and
     * the posted image display. dismiss sets it to null.
     */
    private Handler handler;
    /**
     * Set on ACTION_DOWN. On release it is compared with the current time to tell a tap from a
     * long press.
     */
    private long pressStartTime;

    private BaseZoomableImageView imageView;
    private LinearLayout longClickLayout;
    private TextView longClickTime;
    private RelativeLayout progressLayout;
    private RoundProgressBar progressBar;
    private TextView progressTime;
    /**
     * Length of the countdown in seconds, and the starting value of the progress bar.
     */
    private int showSeconds;
    private CountDownTimer countDownTimer;
    /**
     * Full viewing time from the attachment, used as the progress bar maximum in milliseconds. A
     * value of 0 closes the dialog during setup.
     */
    private int maxSeconds;
    public BarWatchDialog(Context context, IMMessage message,int showSeconds) {
        super(context, R.style.msDialogTheme);
        this.message  = message;
        this.showSeconds = showSeconds;
        maxSeconds = ((CustomFileAttachment)message.getAttachment()).getTime();
        handler = new Handler();
        setupViews();
    }

    private void startCountdown() {
        // The countdown runs (showSeconds + 1) * 1000 ms and ticks every 30 ms. For example,
        // showSeconds = 5 gives 6000 ms. A tick at 5999 ms shows "5s", and the last ticks show
        // "0s" because the division truncates.
        countDownTimer = new CountDownTimer((showSeconds + 1)*1000, 30) {
            @Override
            public void onFinish() {
                dismiss();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                int seconds = (int)(millisUntilFinished/1000);
                longClickTime.setText(seconds + "s");
                progressTime.setText(seconds + "s");
                // This passes the remaining milliseconds, not seconds, to match the bar's maximum
                // in milliseconds.
                updateProgress(millisUntilFinished);
            }
        };
        countDownTimer.start();

    }

    /**
     * Posted 400 ms after a touch down. If it is not removed first, it reveals the image.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            switchMode(true);
        }
    };

    private void showFailedImage() {
        imageView.setImageBitmap(ImageUtil.getBitmapFromDrawableRes(getFailedImageRes()));
    }

    /**
     * A finished download is shown through the handler. Otherwise the thumbnail is shown now and a
     * download is requested, and msgStatusObserver shows the result when the status changes.
     */
    private void loadAttachment() {
        if (isTransferred(message)) {
            postShowImage(message);
        } else {
            showThumb(message);
            NIMClient.getService(MsgService.class).downloadAttachment(message, false);
        }
    }

    /**
     * Decodes a sampled bitmap from the thumbnail path and rotates it if needed. It falls back to
     * the default drawable when the path is empty or decoding returns null.
     */
    private void loadThumb() {
        String path = ((CustomFileAttachment)message.getAttachment()).getThumbPath();

        if (!TextUtils.isEmpty(path)) {
            Bitmap bitmap = ImageUtil.rotateBitmapInNeeded(path, BitmapDecoder.decodeSampledForDisplay(path));
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                return;
            }
        }
        imageView.setImageBitmap(ImageUtil.getBitmapFromDrawableRes(getDefaultImageRes()));
    }

    @Override
    public void dismiss() {
        if (countDownTimer != null){
            countDownTimer.cancel();
        }
        countDownTimer = null;
        if (handler != null) {
            handler.removeCallbacks(longPressRunnable);
        }
        handler = null;
        observeStatus(false);
        imageView.clear();
        super.dismiss();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                pressStartTime = System.currentTimeMillis();
                if (handler != null) {
                    // The runnable fires only if no UP or CANCEL arrives within 400 ms.
                    handler.postDelayed(longPressRunnable, 400L);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (handler != null) {
                    handler.removeCallbacks(longPressRunnable);
                }
                // a short tap closes the dialog, releasing a long press hides the image again
                if (System.currentTimeMillis() - pressStartTime <= 300L){
                    dismiss();
                }else{
                    switchMode(false);
                }
                break;
        }
        return true;
    }

    /**
     * Shows the placeholder, starts the countdown and registers the observer before it checks
     * maxSeconds. The progress bar starts at showSeconds * 1000 out of maxSeconds * 1000. For
     * example, 5 of 10 seconds puts it at half.
     */
    private void setupViews() {
        Window window = getWindow();
        window.setContentView(R.layout.dialog_bar_watch);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        imageView = (BaseZoomableImageView) findViewById(R.id.bar_watch_image);
        longClickLayout = (LinearLayout) findViewById(R.id.bar_watch_long_click_layout);
        longClickTime = (TextView) findViewById(R.id.bar_watch_long_click_time);
        progressLayout = (RelativeLayout) findViewById(R.id.bar_watch_progress_layout);
        progressBar = (RoundProgressBar) findViewById(R.id.bar_watch_progress);
        progressTime = (TextView) findViewById(R.id.bar_watch_progress_time);
        switchMode(false);
        startCountdown();
        observeStatus(true);
        if (maxSeconds == 0){
            dismiss();
        }
        progressBar.setMax(maxSeconds * 1000);
        updateProgress(showSeconds * 1000);
    }

    /**
     * A press hides the countdown hint, shows the progress ring and loads the attachment again. A
     * release puts the placeholder bitmap back over the image.
     */
    private void switchMode(boolean isPressed) {
        if (isPressed){
            longClickLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            loadAttachment();
        }else{
            this.imageView.setImageBitmap(ImageUtil.getBitmapFromDrawableRes(getLongClickBgRes()));
            longClickLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs showImage on the handler's thread, so the observer callback can trigger it as well as a
     * press.
     */
    private void postShowImage(final IMMessage message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showImage(message);
            }
        });
    }
    /**
     * Takes milliseconds despite its parameter name. With a zero maximum it closes the dialog
     * instead of setting progress.
     */
    private void updateProgress(long progressSeconds){
        if (progressBar.getMax() != 0){
            progressBar.setProgress((int)progressSeconds);
        }else{
            dismiss();
        }

    }
    /**
     * Counts as downloaded only when the status is transferred and a local path is present.
     */
    private boolean isTransferred(IMMessage message) {
        return message.getAttachStatus() == AttachStatusEnum.transferred
                && !TextUtils.isEmpty(((CustomFileAttachment)message.getAttachment()).getPath());
    }

    private void observeStatus(boolean enable) {
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(msgStatusObserver, enable);
    }

    private void showThumb(IMMessage message) {
        loadThumb();

        TextUtils.isEmpty(((CustomFileAttachment)message.getAttachment()).getPath());
    }
    /**
     * An empty path shows the default drawable. A failed decode shows the failure drawable.
     */
    private void showImage(IMMessage message) {
        String path = ((CustomFileAttachment)message.getAttachment()).getPath();
        if (TextUtils.isEmpty(path)) {
            imageView.setImageBitmap(ImageUtil.getBitmapFromDrawableRes(getDefaultImageRes()));
            return;
        }
        Bitmap bitmap = ImageUtil.rotateBitmapInNeeded(
                path,
                BitmapDecoder.decodeSampledForDisplay(path, false));
        if (bitmap == null) {
            imageView.setImageBitmap(ImageUtil.getBitmapFromDrawableRes(getFailedImageRes()));
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }
    /**
     * Ignores events for other messages and events that arrive once the dialog is no longer
     * showing. A transferred status with a local path posts the image. A fail status shows the
     * failure drawable at once.
     */
    private Observer<IMMessage> msgStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage msg) {
            if (!msg.isTheSame(message) || !isShowing()) {
                return;
            }

            if (msg.getAttachStatus() == AttachStatusEnum.transferred) {
                if (isTransferred(msg)) {
                    postShowImage(msg);
                }
            } else if (msg.getAttachStatus() == AttachStatusEnum.fail) {
                showFailedImage();
            }
        }
    };
    private int getLongClickBgRes() {
        return R.drawable.bar_watch_long_click_bg;
    }
    private int getFailedImageRes() {
        return R.drawable.nim_image_download_failed;
    }

    private int getDefaultImageRes() {
        return R.drawable.nim_image_default;
    }

}
