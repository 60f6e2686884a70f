/*
 * Lets the user pick a clip of a local video and exports it compressed. onCreate reads the video's
 * size, duration and frame count, builds the thumbnail strip and draggable handles, then prepares
 * a looping player. Handle drags and strip scrolls recompute selectBeginMs and selectEndMs through
 * seekForHandle, and progressRunnable keeps the progress line in step and loops playback inside
 * the selection. Tapping OK trims the selection with PLShortVideoTrimmer. TrimSaveListener and its
 * runnables then hand the trimmed file to transcodeVideo, and success returns path, duration and
 * output size as the activity result. pausePlayback and resumePlayback bracket each touch gesture,
 * stopping and restarting both the player and the progress loop.
 */
package com.zenroro.club.sv.sweetcircle.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.ksyun.media.player.KSYVideoView;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.CircleProgressDialog;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.common.utils.VideoPathUtil;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.qiniu.pili.droid.shortvideo.PLMediaFile;
import com.qiniu.pili.droid.shortvideo.PLShortVideoTranscoder;
import com.qiniu.pili.droid.shortvideo.PLShortVideoTrimmer;
import com.qiniu.pili.droid.shortvideo.PLVideoFrame;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;
import com.tendcloud.dot.DotOnclickListener;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 视频裁剪
 */

public class VideoTrimActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "VideoTrimActivity";

    //播放控件
    private KSYVideoView player = null;
    /**
     * Last video size recorded for sizeChangedListener; both start at 0.
     */
    private int playerWidth = 0;
    private int playerHeight = 0;

    //最长裁剪15秒
    private int minDurationMs = 5000;
    /**
     * Selection cap. A longer video shows the length tip, and the visible timeline then spans
     * exactly this many milliseconds.
     */
    private int maxDurationMs = 15500;
    /**
     * Number of thumbnails filling one timeline width; also the divisor for frameDurationMs and
     * frameWidth.
     */
    private int thumbnailCount = 9;

    private String videoPath;
    /**
     * Set by a pause tap, by onPause and by trimVideo; while it is true resumePlayback does
     * nothing, so drags and scrolls don't restart a paused video.
     */
    private boolean pausedByUser;
    /**
     * Set only when onPause itself paused playback, so onResume restarts only that pause.
     */
    private boolean pausedByLifecycle;

    private long durationMs;
    /**
     * Current selection in milliseconds, rewritten by computeSelection and seekForHandle;
     * updateProgress loops inside it, trimVideo trims it and the result reports its length.
     */
    private long selectBeginMs;
    private long selectEndMs;
    /**
     * Video time covered by one thumbnail, set in loadVideoInfo.
     */
    private float frameDurationMs;

    /**
     * Milliseconds per timeline pixel, used both ways: pixel offsets times it give times, and
     * times divided by it give progress-line offsets.
     */
    private float msPerPixel;

    private PLMediaFile mediaFile;
    private int videoWidth;
    private int videoHeight;

    private PLShortVideoTrimmer trimmer;
    /**
     * Package-private together with progressDialog so TranscodeStartRunnable and the save
     * runnables can reach them.
     */
    PLShortVideoTranscoder transcoder;
    CircleProgressDialog progressDialog;

    private View backView;
    private View okView;
    private View playIcon;
    private TextView lengthText;

    private RecyclerView frameList;
    private int frameWidth;
    private int frameHeight;
    private int frameCount;
    private FrameAdapter frameAdapter;

    private View leftHandle;
    private View rightHandle;
    private View topLine;
    private View bottomLine;
    private View progressLine;

    //手柄宽度
    private int handleWidth;
    /**
     * Minimum pixel gap kept between the two handles, set in computeSelection so that it matches
     * about minDurationMs of video.
     */
    private int handleOffset;
    private int timelineWidth;
    /**
     * Makes the strip's first onScrolled callback skip the seek.
     */
    private boolean ignoreScroll = true;

    /**
     * Running total of the negated horizontal scroll of the strip; scrolling the content 200 px
     * left makes it -200, which seekForHandle subtracts so times shift later.
     */
    private int scrollOffset = 0;

    private Handler handler;
  
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        leftHandle = findViewById(R.id.activity_video_trim_hand_left);
        rightHandle = findViewById(R.id.activity_video_trim_hand_right);
        // Measuring with unspecified specs yields the handle width before layout, which
        // frameWidth, timelineWidth and every handle clamp depend on.
        leftHandle.measure(0, 0);
        handleWidth = leftHandle.getMeasuredWidth();
        topLine = findViewById(R.id.activity_video_trim_line_top);
        bottomLine = findViewById(R.id.activity_video_trim_line_bottom);
        progressLine = findViewById(R.id.activity_video_trim_line_progress);
        lengthText = (TextView) findViewById(R.id.activity_video_select_length);

        leftHandle.setOnTouchListener(
                new View.OnTouchListener() {
                    private float viewStartX;
                    private float touchStartX;

                    // Places the left handle at its start position plus the drag, clamped between
                    // the screen's left edge and handleOffset plus one handle width left of the
                    // right handle. For example, rightHandle at 900, handleWidth 40 and
                    // handleOffset 333 cap leftMargin at 527. The top, bottom and progress lines
                    // then start at the handle's inner edge.
                    private void moveLeft(float deltaX) {
                        FrameLayout.LayoutParams params =
                                (FrameLayout.LayoutParams) leftHandle.getLayoutParams();
                        // 到rightHandle
                        if (viewStartX + handleOffset + deltaX + handleWidth > rightHandle.getX()) {
                            params.leftMargin = (int) (rightHandle.getX() - handleWidth - handleOffset);
                        } else if (viewStartX + deltaX <= 0) { // 到屏幕左边
                            params.leftMargin = 0;
                        } else { // 正常滑动
                            params.leftMargin = (int) (viewStartX + deltaX);
                        }
                        leftHandle.setLayoutParams(params);

                        // 滑动上下直线
                        FrameLayout.LayoutParams topParams =
                                (FrameLayout.LayoutParams) topLine.getLayoutParams();
                        topParams.leftMargin = params.leftMargin + handleWidth;
                        topLine.setLayoutParams(topParams);
                        FrameLayout.LayoutParams bottomParams =
                                (FrameLayout.LayoutParams) bottomLine.getLayoutParams();
                        bottomParams.leftMargin = params.leftMargin + handleWidth;
                        bottomLine.setLayoutParams(bottomParams);

                        //滑动红色进度（控制左边）
                        FrameLayout.LayoutParams progressParams =
                                (FrameLayout.LayoutParams) progressLine.getLayoutParams();
                        progressParams.leftMargin = params.leftMargin + handleWidth;
                        progressLine.setLayoutParams(progressParams);
                    }

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                pausePlayback();
                                // Start positions are captured on press, so each move applies the
                                // total drag since the press, not the step since the last event.
                                viewStartX = leftHandle.getX();
                                touchStartX = event.getRawX();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                moveLeft((event.getRawX() - touchStartX));
                                // Recomputes the selection from the new handle position and seeks
                                // to its start, so the preview shows the first frame kept.
                                seekForHandle(-1);
                                break;
                            case MotionEvent.ACTION_UP:
                                resumePlayback();
                                break;
                        }
                        // Returning true keeps the rest of the gesture's events coming to this
                        // listener.
                        return true;
                    }
                });

        rightHandle.setOnTouchListener(
                new View.OnTouchListener() {
                    private float viewStartX;
                    private float touchStartX;

                    // Sets the right handle through rightMargin, clamped between the screen's
                    // right edge and handleOffset plus one handle width right of the left handle.
                    // For example, screenWidth 1080, leftHandle at 100, handleWidth 40 and
                    // handleOffset 333 cap it at 1080 - 100 - 40 - 333 - 40 = 567. The lines end
                    // one handle width inside it, and the progress line is parked 7 dp left of the
                    // handle's left edge.
                    private void moveRight(float deltaX) {
                        FrameLayout.LayoutParams params =
                                (FrameLayout.LayoutParams) rightHandle.getLayoutParams();
                        //到屏幕右边
                        if (viewStartX + handleWidth + deltaX >= ScreenMetrics.screenWidth) {
                            params.rightMargin = 0;
                        } else if (viewStartX - handleWidth - handleOffset + deltaX
                                <= leftHandle.getX()) { // 到leftHandle
                            params.rightMargin =
                                    (int)
                                            (ScreenMetrics.screenWidth
                                                    - leftHandle.getX()
                                                    - handleWidth
                                                    - handleOffset
                                                    - handleWidth);
                        } else { // 正常滑动
                            params.rightMargin =
                                    (int) (ScreenMetrics.screenWidth - viewStartX - handleWidth - deltaX);
                        }
                        rightHandle.setLayoutParams(params);

                        FrameLayout.LayoutParams topParams =
                                (FrameLayout.LayoutParams) topLine.getLayoutParams();
                        topParams.rightMargin = params.rightMargin + handleWidth;
                        topLine.setLayoutParams(topParams);
                        FrameLayout.LayoutParams bottomParams =
                                (FrameLayout.LayoutParams) bottomLine.getLayoutParams();
                        bottomParams.rightMargin = params.rightMargin + handleWidth;
                        bottomLine.setLayoutParams(bottomParams);

                        // 根据rightHandle滑动的距离 控制进度条progressParams.leftMargin 重新定位另一个边的位置
                        FrameLayout.LayoutParams progressParams =
                                (FrameLayout.LayoutParams) progressLine.getLayoutParams();
                        progressParams.leftMargin = (int) (ScreenMetrics.screenWidth
                                - params.rightMargin - handleWidth
                                - ScreenUtil.dip2px(7));
                        progressLine.setLayoutParams(progressParams);
                    }

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                pausePlayback();
                                viewStartX = rightHandle.getX();
                                touchStartX = event.getRawX();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                moveRight((event.getRawX() - touchStartX));
                                // Seeks to the new selection end, so the preview shows the last
                                // frame kept.
                                seekForHandle(1);
                                break;
                            case MotionEvent.ACTION_UP:
                                resumePlayback();
                                break;
                        }
                        return true;
                    }
                });

        progressLine.setOnTouchListener(
                new View.OnTouchListener() {
                    private float viewStartX;
                    private float touchStartX;

                    // Moves the progress line by the drag and seeks to the matching time without
                    // changing the selection. At the left handle's inner edge it pins to
                    // selectBeginMs, and 7 dp before the right handle it pins to selectEndMs.
                    // Otherwise it adds the pixels past the inner edge times msPerPixel, so 100 px
                    // at 15.5 ms per pixel seeks 1550 ms after selectBeginMs.
                    private void moveProgress(float deltaX) {
                        if (player == null) {
                            return;
                        }

                        FrameLayout.LayoutParams params =
                                (FrameLayout.LayoutParams) progressLine.getLayoutParams();
                        // 到leftHandle
                        long seekTo;
                        if (viewStartX + deltaX <= leftHandle.getX() + handleWidth) {
                            params.leftMargin = (int) (leftHandle.getX() + handleWidth);
                            seekTo = selectBeginMs;
                        } else if (viewStartX + ScreenUtil.dip2px(7) + deltaX >= rightHandle.getX()) {
                            params.leftMargin = (int) (rightHandle.getX() - ScreenUtil.dip2px(7));
                            seekTo = selectEndMs;
                        } else {
                            params.leftMargin = (int) (viewStartX + deltaX);
                            seekTo =
                                    (long)
                                            (selectBeginMs
                                                    + (viewStartX + deltaX - leftHandle.getX() - handleWidth)
                                                    * msPerPixel);
                        }
                        progressLine.setLayoutParams(params);

                        player.seekTo(seekTo, true);
                    }

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                pausePlayback();
                                viewStartX = progressLine.getX();
                                touchStartX = event.getRawX();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                moveProgress((event.getRawX() - touchStartX));
                                break;
                            case MotionEvent.ACTION_UP:
                                resumePlayback();
                                break;
                        }
                        return true;
                    }
                });

        // The nine thumbnails share the timeline width through integer division, e.g. (1080 - 2 *
        // 40) / 9 = 111 px each.
        frameWidth = (int) ((ScreenMetrics.screenWidth - handleWidth * 2) / thumbnailCount);
        frameHeight = ScreenUtil.dip2px(65);

        frameList = (RecyclerView) findViewById(R.id.activity_video_trim_frame_list);
        frameAdapter = new FrameAdapter();
        frameList.setAdapter(frameAdapter);
        // Caches as many item views as there are thumbnails, so items scrolled back into view are
        // reused without rebinding and don't start new ThumbnailTasks.
        frameList.setItemViewCacheSize(getThumbnailCount());

        LinearLayoutManager frameLayoutManager =
                new LinearLayoutManager(VideoTrimActivity.this, LinearLayoutManager.HORIZONTAL, false);
        frameList.setLayoutManager(frameLayoutManager);



        frameList.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // dx is subtracted even on the skipped first callback, so scrollOffset
                        // always holds the strip's negated scroll position.
                        scrollOffset -= dx;
                        // After the first callback, every scroll reseeks with flag 0, which plays
                        // the same point relative to the progress line within the shifted
                        // selection.
                        if (!ignoreScroll) {
                            seekForHandle(0);
                        } else {
                            ignoreScroll = false;
                        }
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                        super.onScrollStateChanged(recyclerView, state);

                        // Pauses as soon as the strip starts moving and resumes once it settles;
                        // resumePlayback still holds back if the user had paused.
                        if (state == RecyclerView.SCROLL_STATE_IDLE) {
                            resumePlayback();
                        } else {
                            pausePlayback();
                        }
                    }
                });
    }

    //加载视频信息
    private void loadVideoInfo() {
        // Must run before initViews, whose cache size comes from getThumbnailCount and therefore
        // from durationMs and frameDurationMs.
        mediaFile = new PLMediaFile(videoPath);
        videoWidth = mediaFile.getVideoWidth();
        videoHeight = mediaFile.getVideoHeight();
        durationMs = mediaFile.getDurationMs();

        //视频超过15秒提示蒙层
        View v = findViewById(R.id.activity_video_length_tips);
        if (durationMs > maxDurationMs) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
        // The strip's first screen spans at most maxDurationMs, split over nine thumbnails. A
        // 30000 ms video gives 15500 / 9 ≈ 1722 ms each, and a 9000 ms video gives 1000 ms.
        long duration = durationMs > maxDurationMs ? maxDurationMs : durationMs;
        frameDurationMs = duration / (float) thumbnailCount;
        LogUtil.getInstance().info(TAG, "video duration: " + durationMs);

        frameCount = mediaFile.getVideoFrameCount(false);
        LogUtil.getInstance().info(TAG, "video frame count: " + frameCount);
    }

    //计算已经选取视频时长
    private void computeSelection() {
        // Sets the initial selection to the whole visible span and derives the pixel scale from a
        // timeline that excludes both handles. It needs handleWidth and lengthText from initViews.
        // With a 1000 px timeline, a 30000 ms video gets msPerPixel 15.5, handleOffset 333 (about
        // 5.2 s) and a 15500 ms selection. A 10000 ms video gets msPerPixel 10 and handleOffset
        // 1000 * 5000 / 10000 = 500, exactly minDurationMs. A zero or negative duration only shows
        // a toast and leaves msPerPixel at 0.
        timelineWidth = (int) (ScreenMetrics.screenWidth - handleWidth * 2);
        selectBeginMs = 0;
        if (durationMs >= maxDurationMs) {
            handleOffset = timelineWidth / 3;
            msPerPixel = maxDurationMs / (float) timelineWidth;
            lengthText.setText("已选取：" + 15 + "秒");
            selectEndMs = maxDurationMs;
        } else if (durationMs > 0) {
            handleOffset = (int) (timelineWidth * minDurationMs / durationMs);
            msPerPixel = durationMs / (float) timelineWidth;
            lengthText.setText(
                    String.valueOf(
                            "已选取：" + CommonUtils.formatQuotient(durationMs, 1000.0, 0) + "秒"));
            selectEndMs = durationMs;
        } else {
            CommonUtils.showToast("获取视频失败!");
        }
    }

    /**
     * 根据手柄位置计算选取区间，并seek到对应位置
     */
    private void seekForHandle(int flag) {
        // While player is null, as after finishAndRelease, the selection is left unchanged.
        if (player == null) {
            return;
        }
        // The start is the left handle's screen x plus the scrolled distance, scaled; leftX 0
        // after a 200 px scroll at 15.5 ms per pixel gives 3100 ms. The length is the gap between
        // the handles' inner edges; rightX 1040, leftX 0 and handleWidth 40 give 1000 px, or 15500
        // ms.
        selectBeginMs = (long) ((this.leftHandle.getX() - this.scrollOffset) * msPerPixel);
        float selectDuration =
                (this.rightHandle.getX() - this.leftHandle.getX() - this.handleWidth) * msPerPixel;
        selectEndMs = (long) (selectBeginMs + selectDuration);
        lengthText.setText(
                String.valueOf("已选取：" + CommonUtils.formatQuotient(selectDuration, 1000.0, 0) + "秒"));

        //根据flag判断seek到左边还是右边
        long seekTo;
        // A negative flag comes from the left handle and seeks to the start, zero from a strip
        // scroll, and a positive flag from the right handle, which seeks to the end.
        if (flag < 0) { // left handle
            seekTo = selectBeginMs;
        } else if (flag == 0) { // timeline
            seekTo =
                    (long)
                            (selectBeginMs
                                    + (progressLine.getX() - handleWidth - leftHandle.getX()) * msPerPixel);
        } else { // right handle
            seekTo = selectEndMs;
        }
        // A plain seek, unlike moveProgress and updateProgress, which pass true as the second
        // argument.
        player.seekTo(seekTo);
    }

    //根据最大视频片段个数计算允许获取图片个数
    private int getThumbnailCount() {
        // Videos within maxDurationMs get nine thumbnails. Longer ones get enough frameDurationMs
        // slices to cover the whole file, e.g. ceil(30000 / 1722.2) = 18.
        if (durationMs > maxDurationMs) {
            return (int) Math.ceil(durationMs / frameDurationMs);
        }
        return thumbnailCount;
    }

    //线程池中获取图片任务
    private static class ThumbnailTask extends AsyncTask<Void, Void, PLVideoFrame> {
        /**
         * Holding the ImageView weakly lets a discarded item view be collected while its frame is
         * still being fetched.
         */
        private WeakReference<ImageView> thumbnailRef;
        private long timeUs;
        private PLMediaFile mediaFile;

        ThumbnailTask(ImageView thumbnail, long time, int width, int height, PLMediaFile mediaFile) {
            thumbnailRef = new WeakReference<ImageView>(thumbnail);
            timeUs = time;
            this.mediaFile = mediaFile;
        }

        @Override
        protected PLVideoFrame doInBackground(Void... aVoid) {
            // Runs off the UI thread against the activity's shared media file, which onDestroy
            // releases.
            return mediaFile.getVideoFrameByTime(timeUs, false);
        }

        @Override
        protected void onPostExecute(PLVideoFrame frame) {
            super.onPostExecute(frame);
            ImageView thumbnail = thumbnailRef.get();
            // A collected view means the item is gone, so the frame is dropped.
            if (thumbnail == null) {
                return;
            }
            if (frame != null) {
                // The view is turned by the frame's own rotation value, so each thumbnail follows
                // its frame's rotation tag.
                int degree = frame.getRotation();
                thumbnail.setImageBitmap(frame.toBitmap());
                thumbnail.setRotation(degree);
            }
        }
    }

    /**
     * Lays out the strip as a 39 dp spacer followed by thumbnails, plus a trailing 39 dp spacer
     * when the video is longer than maxDurationMs. The item count and the spacer positions both
     * come from getThumbnailCount.
     */
    private class FrameAdapter extends RecyclerView.Adapter<FrameHolder> {
        @Override
        public FrameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.video_trim_item_frame, parent, false);
            return new FrameHolder(v);
        }

        @Override
        public void onBindViewHolder(FrameHolder holder, int position) {
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(frameWidth, frameHeight);
            //第一张和最后一张图片用来站位，图片宽度设置较短
            if (position == 0) {
                params.width = ScreenUtil.dip2px(39);
            } else if (position == (getThumbnailCount() + 1)) {
                params.width = ScreenUtil.dip2px(39);
            } else {
                params.width = frameWidth;
            }
            holder.thumbnailView.setLayoutParams(params);

            // Spacers only hold width, so no frame is fetched for them.
            if (position == 0 || position == (getThumbnailCount() + 1)) {
                return;
            }

            // Item 1 shows time 0 and each later item one frameDurationMs further on; at 1722 ms
            // spacing, item 3 shows about 3444 ms.
            long time = (long) ((position - 1) * frameDurationMs);
            new ThumbnailTask(
                    holder.thumbnailView, time, frameWidth, frameHeight, mediaFile).execute();
        }

        @Override
        public int getItemCount() {
            // With nine thumbnails there are ten items, a leading spacer and nine frames. With
            // more thumbnails a trailing spacer makes the count N + 2, e.g. 20 items for 18
            // thumbnails.
            if (getThumbnailCount() == thumbnailCount) {
                return getThumbnailCount() + 1;
            } else {
                return getThumbnailCount() + 2;
            }
        }
    }

    private class FrameHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnailView;

        public FrameHolder(View itemView) {
            super(itemView);
            thumbnailView = itemView.findViewById(R.id.thumbnail);
        }
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView below, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        videoPath = getIntent().getStringExtra("path");

        setContentView(R.layout.activity_video_trim_layout);

        backView = findViewById(R.id.activity_video_trim_back);
        okView = findViewById(R.id.activity_video_trim_ok);
        playIcon = findViewById(R.id.activity_video_trim_player_start);
        backView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        okView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        View touchView = findViewById(R.id.activity_video_touch_view);
        touchView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        player = (KSYVideoView) findViewById(R.id.texture_view);
        player.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        player.setKeepScreenOn(true);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        player.setOnCompletionListener(completionListener);
        player.setOnPreparedListener(preparedListener);
        player.setOnVideoSizeChangedListener(sizeChangedListener);
        player.setOnInfoListener(infoListener);
        player.setOnErrorListener(errorListener);
        player.setScreenOnWhilePlaying(true);
        player.setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_SOFTWARE);//解码模式设置：软解
        player.setLooping(true);
        // Created on the main thread, so progressRunnable runs on the UI thread and may touch
        // views.
        handler = new Handler();
        loading(true);

        // The order matters: loadVideoInfo supplies the duration for initViews, and initViews
        // measures handleWidth and finds lengthText before computeSelection uses them.
        loadVideoInfo();
        initViews();
        computeSelection();

        try {
            player.setDataSource(videoPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Preparation is asynchronous; playback and the progress loop start in preparedListener.
        player.prepareAsync();
    }

    @Override
    protected void onDestroy() {
        // The pending progress callback is cancelled first, so it cannot fire after the activity
        // is destroyed.
        dismissProgressDialog();
        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
        }

        super.onDestroy();

        if (mediaFile != null) {
            // mediaFile also serves ThumbnailTasks and transcodeVideo's rotation lookup.
            mediaFile.release();
        }

        if (trimmer != null) {
            trimmer.destroy();
        }
        // Nulling player turns later null-checked calls such as updateProgress and moveProgress
        // into no-ops.
        player = null;
    }

    @Override
    protected void onPause() {
        super.onPause();

        //暂停播放视屏
        if (player != null && player.isPlaying()) {
            playIcon.setVisibility(View.VISIBLE);
            // pausedByUser is set too, so resumePlayback, reached from gestures or strip scroll,
            // stays idle until onResume clears it.
            pausedByUser = true;
            pausedByLifecycle = true;
            pausePlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //继续播放视屏
        if (player != null && pausedByLifecycle) {
            playIcon.setVisibility(View.GONE);
            pausedByLifecycle = false;
            // pausedByUser must be cleared before resumePlayback, which would otherwise return at
            // once.
            pausedByUser = false;
            resumePlayback();
        }
    }

    private void updateProgress() {
        //player 还没有完成初始化时 return
        if(player == null){
            return;
        }
        long time = player.getCurrentPosition();
        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) progressLine.getLayoutParams();
        FrameLayout.LayoutParams mHandlerLeft = (FrameLayout.LayoutParams) leftHandle.getLayoutParams();
        if (time > selectEndMs || time < selectBeginMs) {//播放进度超出选中范围时，回到选中范围起点
            params.leftMargin = mHandlerLeft.leftMargin + handleWidth;
            player.seekTo(selectBeginMs, true);
        }else{
            int leftMargin = (int) (mHandlerLeft.leftMargin + handleWidth +(time - selectBeginMs) / msPerPixel);
            if((leftMargin + ScreenUtil.dip2px(7))>rightHandle.getX()){
                params.leftMargin =(int) (rightHandle.getX()- ScreenUtil.dip2px(7));
            }else{
                params.leftMargin = leftMargin;
            }
        }
        progressLine.setLayoutParams(params);
    }

    private void pausePlayback() {
        // Stops the progress loop as well, so the line stays where a drag puts it.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
        }
    }

    private void resumePlayback() {
        // Only the play tap and onResume set pausedByUser back to false, so a user, lifecycle or
        // trim pause outlasts any gesture.
        if (pausedByUser) {
            return;
        }

        if (player != null && !player.isPlaying()) {
            player.start();
        }
        if (handler != null) {
            // The progress loop restarts 200 ms after resuming, not at once.
            handler.postDelayed(progressRunnable,200);
        }
    }

    private void finishAndRelease() {
        finish();
        // The player is released right after finish and set to null, so later listener and
        // progress callbacks find no player.
        if(player!= null ){
            player.release();
            player = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of finishing straight away.
        showDiscardDialog();
    }

    @Override
    public void onClick(View v) {
        // Taps on the touch layer toggle playback and keep the play icon and pausedByUser in step;
        // once the player is released, the tap does nothing.
        if (v.getId()== R.id.activity_video_touch_view) {
            if (player != null) {
                if (player.isPlaying()) {
                    playIcon.setVisibility(View.VISIBLE);
                    pausedByUser = true;
                    pausePlayback();
                } else {
                    playIcon.setVisibility(View.GONE);
                    pausedByUser = false;
                    resumePlayback();
                }
            }
        } else if (v.getId() == R.id.activity_video_trim_back) {
            showDiscardDialog();
        } else if (v.getId() == R.id.activity_video_trim_ok) {
            trimVideo();
        }
    }

    private void trimVideo() {
        // Pauses as a user pause, so playback stays stopped while exporting; the dialog is created
        // once and reused.
        if (player != null && player.isPlaying()) {
            playIcon.setVisibility(View.VISIBLE);
            pausedByUser = true;
            pausePlayback();
        }
        if (progressDialog == null) {
            progressDialog = new CircleProgressDialog(this);
        }
        progressDialog.showWithText("视频剪辑中...");

        String trimPath = VideoPathUtil.newVideoTrimPath();
        final String transPath = VideoPathUtil.newVideoTransPath();
        // The trimmer is created once, so its output path is the one generated on the first tap;
        // each call still gets a fresh transPath.
        if (trimmer == null) {
            trimmer = new PLShortVideoTrimmer(this, videoPath, trimPath);
        }

        LogUtil.getInstance().info(TAG,"mSelectedBeginMs:"+selectBeginMs+",mSelectedEndMs:"+selectEndMs);
        // Trims in accurate mode from selectBeginMs to 5 ms before selectEndMs. On success,
        // TrimSaveListener carries transPath on to the transcoder.
        trimmer.trim(selectBeginMs, selectEndMs - 5, PLShortVideoTrimmer.TRIM_MODE.ACCURATE, new TrimSaveListener(this,transPath));
    }

    final void transcodeVideo() {
        if (transcoder == null) {
            return;
        }



        // 获取输入视频的旋转角度
        int rotation = mediaFile.getVideoRotation();
        // The output keeps the stored aspect ratio with integer math. An unrotated 1920x1080 video
        // gives 1280x720, and the same video tagged 90 degrees gives 720x1280 with the axes
        // swapped. An unrotated 1080x1920 video gives 720 * 1080 / 1920 = 405 by 720.
        int transcodingWidth;
        int transcodingHeight;
        if (rotation == 90 || rotation == 270) {
            if (videoWidth > videoHeight) {
                transcodingWidth = 1280 * videoHeight / videoWidth;
                transcodingHeight = 1280;
            } else {
                transcodingHeight = 720 * videoWidth / videoHeight;
                transcodingWidth = 720;
            }
        } else {
            if (videoWidth > videoHeight) {
                transcodingWidth = 1280;
                transcodingHeight = 1280 * videoHeight / videoWidth;
            } else {
                transcodingHeight = 720;
                transcodingWidth = 720 * videoWidth / videoHeight;
            }
        }
        LogUtil.getInstance().info(TAG,"transcodingWidth:"+transcodingWidth+",transcodingHeight:"+transcodingHeight);

        // Output is capped at 24 frames per second, and 800 * 1000 is passed to transcode as the
        // bitrate.
        transcoder.setMaxFrameRate(24);

        // transcode reports whether the job started. Only then is the dialog, closed by
        // TranscodeStartRunnable, shown again for compression; otherwise a toast is shown.
        if (transcoder.transcode(transcodingWidth, transcodingHeight, 800 * 1000, new PLVideoSaveListener() {
            @Override
            public void onSaveVideoSuccess(final String path) {
                LogUtil.getInstance().info(TAG, "save success: " + path);
                // Copies of the computed size go into the result so the caller learns the output
                // dimensions.
                final int finalHeight= transcodingHeight;
                final int finalWidth = transcodingWidth;
                VideoTrimActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();

                        Intent intent =  new Intent();
                        intent.putExtra("path",path);
                        // Duration is the selection length, e.g. 15500 ms for a full cap, not a
                        // value read from the output file.
                        intent.putExtra("duration",selectEndMs-selectBeginMs );
                        intent.putExtra("width",finalWidth);
                        intent.putExtra("height",finalHeight);
                        setResult(Activity.RESULT_OK,intent);
                        finishAndRelease();
                    }
                });
            }

            @Override
            public void onSaveVideoFailed(final int errorCode) {
                LogUtil.getInstance().error(TAG, "save failed: " + errorCode);
                VideoTrimActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Failure only closes the dialog and shows the code; the activity stays
                        // open so the user can try again.
                        progressDialog.dismiss();

                        CommonUtils.showToast("视频压缩失败:" + errorCode);
                    }
                });
            }

            @Override
            public void onSaveVideoCanceled() {
                VideoTrimActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                    }
                });
            }

            @Override
            public void onProgressUpdate(final float percentage) {
                VideoTrimActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.updateProgress((int) (100 * percentage));
                    }
                });
            }
        })) {
            progressDialog.showWithText("视频压缩中...");
        } else {
            CommonUtils.showToast("视频压缩失败！");
        }
    }

    /**
     * Reschedules itself every progressInterval ms. Removing pending copies first collapses
     * duplicate posts from resumePlayback or onPrepared into a single pending one.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(progressRunnable);
            updateProgress();
            handler.postDelayed(progressRunnable, progressInterval);
        }
    };
    /**
     * Field initialisers run before any callback, so this value is set by the time
     * progressRunnable first runs, even though it is declared after it.
     */
    private int progressInterval =  30;



    private void showDiscardDialog() {

        // The negative button is labelled as the confirm action and closes the editor through
        // finishAndRelease; the positive one only dismisses.
        final DefaultDialog dialog = new DefaultDialog(this);
        dialog.setMessage("是否放弃编辑？");
        dialog.setNegativeButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finishAndRelease();
            }
        });
        dialog.setPositiveButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // An exception from show is logged rather than propagated.
        try {
            dialog.show();
        } catch (Exception e) {
            LogUtil.getInstance().error(e);
        }
    }


    //region 播放器生命周期回调
    private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // As soon as the source is ready, playback and the progress loop start; rotation and
            // duration are only logged.
            player.setVideoScalingMode(1);//设置画面显示模式
            player.start();
            //开始同步播放进度
            if (handler != null) {
                handler.postDelayed(progressRunnable,progressInterval);
            }
            int r = mediaFile.getVideoRotation();
            LogUtil.getInstance().info(TAG,"onPrepared:"+r);
            LogUtil.getInstance().info(TAG,"onPrepared:"+player.getDuration());

        }
    };
    private IMediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sar_num, int sar_den) {
            // Acts only once a nonzero size has been recorded and the reported size differs from
            // it.
            if (playerWidth > 0 && playerHeight > 0) {

                if (width != playerWidth || height != playerHeight) {
                    playerWidth = iMediaPlayer.getVideoWidth();
                    playerHeight = iMediaPlayer.getVideoHeight();
                    if (player != null) {
                        player.setVideoScalingMode(1);//设置画面显示模式
                    }
                }
            }
        }
    };
    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // Completion closes the screen through finishAndRelease, as errors do.
            finishAndRelease();

        }
    };
    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            LogUtil.getInstance().error(TAG, "OnErrorListener, Error:" + what + "," + "extra:" + extra);
            // Errors are logged with both codes before the screen closes.
            finishAndRelease();
            return false;
        }
    };
    public IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: // 视频开始渲染
                    LogUtil.getInstance().debug(TAG, "MEDIA_INFO_VIDEO_RENDERING_START");
                    // The first rendered frame is the point where the loading dialog is dismissed.
                    addLoadingDismissListener(null);
                    dismissProgressDialog();
                    break;

                case 10001: // 视频旋转角度变化
                    LogUtil.getInstance().debug(TAG, "MEDIA_INFO_VIDEO_ROTATION_CHANGED:" + extra);
                    break;

                case 50001: {
                    LogUtil.getInstance().debug(TAG, "Succeed to reload video.");
                    return false;
                }
            }
            return false;
        }
    };
    //endregion

}
