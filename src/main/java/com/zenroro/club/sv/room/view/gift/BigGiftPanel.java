/*
 * Overlay view for room gift effects that runs two independent pipelines. Big gifts go into
 * pendingGifts and play one at a time as an SVGA animation, a Fresco animated image (through
 * GiftLoadTask and AnimatedImageListener) or a scaled-in matrix image. Each end or failure path
 * posts nextGiftRunnable, and tryPlayNext starts the queue only when none of these is busy. Gift
 * counts that map to a point file play on a GiftSurfaceView, with waitingGifts holding requests
 * while one runs and onGiftFinished draining it. Level-up and win tips are timed banners that
 * re-post their hide runnable on each call.
 */
package com.zenroro.club.sv.room.view.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.drawee.view.SimpleDraweeView;
import com.king.view.giftsurfaceview.GiftSurfaceView;
import com.king.view.giftsurfaceview.point.GiftPointLoader;
import com.king.view.giftsurfaceview.point.GiftPointStore;
import com.zenroro.club.sv.bean.Gift;
import com.zenroro.club.sv.bean.GiftInfo;
import com.zenroro.club.sv.bean.RoomLevelUpTips;
import com.zenroro.club.sv.bean.http.chatroom.ChatRoomSendGiftResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.gift.util.GiftResources;
import com.zenroro.club.sv.gift.util.ThreadUtils;
import com.zenroro.club.sv.liveroom.manager.ChatManager;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Deque;
import java.util.LinkedList;

/**
 * Implements GiftSurfaceView.Listener so the surface view can report the end of a count effect
 * through onGiftFinished.
 */
public class BigGiftPanel extends FrameLayout implements GiftSurfaceView.Listener {
    /**
     * Package-visible so GiftLoadTask can attach controllers: gifts 48 and 50 play on nobleView,
     * and every other Fresco gift plays on giftWebpView.
     */
    SimpleDraweeView nobleView;
    SimpleDraweeView giftWebpView;
    private SVGAImageView svgaView;
    private FrameLayout numEffectLayout;//数字礼物特效
    private ImageView centerView;//礼包大礼物中心图片
    private LinearLayout levelUpTipsLayout;//等级升级的提示
    private LinearLayout levelUpTipsContent;//根据男女变换背景
    private ImageView levelUpTipsPhoto;//等级升级提示的头像
    private TextView levelUpTipsTitle;//等级升级提示的标题
    private TextView levelUpTipsNickname,levelUpTipsText;//等级升级提示的昵称以及文字描述
    /**
     * Package-visible so CastleImageLoader can fill them. The castle fade runnables show and hide
     * them.
     */
    ImageView castlePhoto1, castlePhoto2;//城堡礼物送礼方和收礼方的头像
    private SimpleDraweeView matrixView;//阵法施放图片
    /**
     * True from the start of an SVGA parse, or from the posting of a GiftLoadTask, until the svga
     * callback a(), the Fresco image's arrival or a failure path clears it. It covers the gap
     * before svgaView.isAnimating() or the Fresco animation's isRunning() turns true.
     */
    boolean loading;
    /**
     * True while showMatrixView's scale animation runs, and tryPlayNext refuses to start another
     * gift meanwhile.
     */
    private boolean matrixShowing;//阵法展示的条件控制
    /**
     * True from the moment a surface bitmap is ready until onGiftFinished. While it is true,
     * showSurfaceGift parks new requests in waitingGifts.
     */
    private boolean surfaceReady;
    private Context context;

    /**
     * Overwritten by every playGift call, so an earlier entry's reward id never leaks into a later
     * animation. A value above 0 lets the SVGA frame callback show centerView.
     */
    private int baoGiftId;//礼包编号
    /**
     * Created lazily by the first surface effect. clear() and stopGiftAnimations() drop it, so the
     * next effect builds and attaches a fresh one.
     */
    private GiftSurfaceView surfaceView;
    /**
     * FIFO big-gift queue: enqueueGift and addGiftData append at the tail, and playNextGift polls
     * from the head.
     */
    private Deque<GiftInfo> pendingGifts = new LinkedList<>();
    /**
     * Surface-gift requests waiting for the running effect to end or for their point file to load.
     * loadWaitingRunnable drains them one per run.
     */
    private Deque<GiftInfo> waitingGifts = new LinkedList<>();

    public BigGiftPanel(Context context) {
        super(context);
        initView(context);
    }

    private TextView winTipsView;

    /**
     * Starts the next queued gift only when nothing is on screen: no SVGA or Fresco gift loading,
     * no SVGA playing, no matrix, and no running Fresco animation on either view. If something is
     * busy, its end path later posts nextGiftRunnable and the queue continues from there.
     */
    private void tryPlayNext() {
        // Checking loading as well as isAnimating stops a second gift from starting while the
        // first is still being parsed or fetched.
        if (svgaView != null && (loading || svgaView.isAnimating())) {
            return;
        }
        if (matrixShowing) { //施放中
            return;
        }
        // A Fresco animation that is still running means the delayed nextGiftRunnable from
        // AnimatedImageListener has not fired yet.
        if (giftWebpView.getController() != null) {
            Animatable anim = giftWebpView.getController().getAnimatable();
            if (anim != null && anim.isRunning()) {
                return;
            }
        }
        if (nobleView.getController() != null) {
            Animatable anim = nobleView.getController().getAnimatable();
            if (anim != null && anim.isRunning()) {
                return;
            }
        }
        playNextGift();
    }

    /**
     * Pops the reward image of a reward entry out of centerView: it scales from 0 to 1 in 250 ms,
     * then from 1 to 0.93 to 1.2 over 1200 ms, 1450 ms in all.
     */
    private void showCenterImage() {
        Log.e("sym","showCenterImageView");
        if (baoGiftId > 0) {
            ImageLoader.loadImage(centerView, DomainConfig.getGiftUrl(baoGiftId), R.color.transparent);
            centerView.setVisibility(VISIBLE);
            centerView.setAlpha(1f);
            PropertyValuesHolder sx1 = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1f);
            PropertyValuesHolder sy1 = PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1f);
            PropertyValuesHolder sx2 = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.93f, 1.2f);
            PropertyValuesHolder sy2 = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.93f, 1.2f);

            // The five alpha keyframes are evenly spaced, so over 1200 ms the image stays opaque
            // until 900 ms and fades out during the last 300 ms.
            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 1f, 1f, 1f, 0f);//入场到出场的显示逻辑

            ObjectAnimator anim1 = ObjectAnimator.ofPropertyValuesHolder(centerView, sx1, sy1);
            anim1.setDuration(250);
            ObjectAnimator anim2 = ObjectAnimator.ofPropertyValuesHolder(centerView, sx2, sy2, alpha);
            anim2.setDuration(1200);

            AnimatorSet anim = new AnimatorSet();
            anim.play(anim1).before(anim2);
            // Setting the interpolator on the set applies linear timing to both child animators.
            anim.setInterpolator(new LinearInterpolator());
            anim.start();
            // Forces alpha 0 at the end, so the image stays invisible even though centerView is
            // left VISIBLE.
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    centerView.setAlpha(0f);
                }
            });
        }
    }

    /**
     * Every end and failure path posts this. It calls playNextGift directly, so it bypasses the
     * busy checks in tryPlayNext.
     */
    Runnable nextGiftRunnable = new Runnable() {
        @Override
        public void run() {
            playNextGift();
        }
    };

    /**
     * Stops and detaches any Fresco animation on either view before taking the next entry.
     * AnimatedImageListener leaves the animation running until this runnable fires.
     */
    private void playNextGift() {
        if (giftWebpView.getController() != null) {
            Animatable anim = giftWebpView.getController().getAnimatable();
            if (anim != null) {
                anim.stop();
            }
        }
        giftWebpView.setController(null);
        if (nobleView.getController() != null) {
            Animatable anim = nobleView.getController().getAnimatable();
            if (anim != null) {
                anim.stop();
            }
        }
        nobleView.setController(null);
        // An empty queue, or a head entry whose giftId is 0, ends the chain here. Nothing is
        // posted, so any remaining entries wait until addGift or addGiftData calls tryPlayNext.
        GiftInfo info = pendingGifts.pollFirst();
        if (info == null || info.getGiftId() == 0) {
            return;
        }
        playGift(info.getGiftId(), info.getBaoGiftId(), info.getFromAppface(), info.getToAppface(), info.getSvgaurl(),
                info.getEffect());
    }

    /**
     * Chooses the player for one entry in this order. Effect 1 uses the matrix image, and a gift
     * accepted by GiftResources.hasSvga uses the Fresco path through GiftLoadTask. Otherwise a
     * local SVGA file from getSvgaPath is tried, then the remote svgaVal URL, and if neither
     * exists the entry is skipped. Each failure path here posts nextGiftRunnable.
     */
    private void playGift(final int giftId, int baoId, final String fromAppface, final String toAppface, String svgaVal,
                          int effect) {
        baoGiftId = baoId;
        if (effect == 1) {
            showMatrixView(giftId);
        } else if(GiftResources.hasSvga(giftId)) {//代表本地有资源
            loading = true;
            // Posted rather than run inline. GiftLoadTask then attaches the Fresco controller when
            // the view's message queue runs it.
            this.post(new GiftLoadTask(this, giftId, fromAppface, toAppface));
        }else {//拿到礼物的id去判定是否有svga的地址
            try {
                String svgaPath = GiftResources.getSvgaPath(giftId, NimSessionHelper.getAppContext());
                if(!TextUtils.isEmpty(svgaPath)){//拿到了资源存在的地址
                    loading = true;
                    SVGAParser parser = new SVGAParser(NimSessionHelper.getAppContext());
                    try {
                        // The gift id serves as the parse cache key. Success plays the entity, and
                        // an error clears loading and continues the queue.
                        parser.parse(new FileInputStream(svgaPath), String.valueOf(giftId), new SVGAParser.ParseCompletion() {
                            @Override
                            public void onComplete(SVGAVideoEntity videoItem) {
                                playSvgaGift(giftId, fromAppface, toAppface, videoItem);
                            }

                            @Override
                            public void onError() {
                                loading = false;
                                post(nextGiftRunnable);
                            }
                        }, true);
                    } catch (Exception e) {
                        LogUtil.getInstance().error(e);
                        loading = false;
                        post(nextGiftRunnable);
                    }
                }else if (svgaVal != null) {
                    loading = true;
                    SVGAParser parser = new SVGAParser(NimSessionHelper.getAppContext());
                    try {
                        parser.parse(new URL(svgaVal), new SVGAParser.ParseCompletion() {
                            @Override
                            public void onComplete(SVGAVideoEntity videoItem) {
                                playSvgaGift(giftId, fromAppface, toAppface, videoItem);
                            }

                            @Override
                            public void onError() {
                                loading = false;
                                post(nextGiftRunnable);
                            }
                        });
                    } catch (MalformedURLException e) {
                        LogUtil.getInstance().error(e);
                        loading = false;
                        post(nextGiftRunnable);
                    }
                } else {
                    // loading was never set on this path, so the only thing left is to advance the
                    // queue.
                    post(nextGiftRunnable);
                }
            } catch (Exception e) {
                LogUtil.getInstance().error(e);
                post(nextGiftRunnable);

            }
        }
    }

    /**
     * Empties both queues, drops the surface effect, stops a playing SVGA and removes every
     * delayed runnable this view posts, including the castle fades. Fresco animations on the two
     * image views are not touched here.
     */
    public void clear() {
        pendingGifts.clear();
        waitingGifts.clear();
        numEffectLayout.removeAllViews();
        if (surfaceView != null && surfaceView.getHolder() != null) {
            // Releasing the Surface and nulling the field makes showSurfaceGift build a new
            // GiftSurfaceView. Because numEffectLayout was just emptied, the new view gets added.
            surfaceView.getHolder().getSurface().release();
            surfaceView = null;
        }
        if (svgaView.isAnimating()) {
            // The true argument asks the player to clear the drawn frame as it stops.
            svgaView.stopAnimation(true);
        }
        removeCallbacks(hideWinTipsRunnable);
        removeCallbacks(hideLevelUpTipsRunnable);
        removeCallbacks(nextGiftRunnable);
        removeCallbacks(loadWaitingRunnable);
        removeCallbacks(castleFadeInRunnable);
        removeCallbacks(castleFadeOutRunnable);
    }

    /**
     * Shared by all four constructors. It binds the child views from big_gift_layout and sizes the
     * SVGA and matrix views from ScreenMetrics.screenWidth.
     */
    private void initView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.big_gift_layout, this, true);
        giftWebpView = (SimpleDraweeView) view.findViewById(R.id.room_gift_webp);
        nobleView = (SimpleDraweeView) view.findViewById(R.id.room_gift_noble);
        svgaView = (SVGAImageView) view.findViewById(R.id.room_gift_svga_image);
        centerView = (ImageView) view.findViewById(R.id.room_gift_bao_center_view);
        FrameLayout.LayoutParams svgaLayoutParams = (FrameLayout.LayoutParams) svgaView.getLayoutParams();
        svgaLayoutParams.width = (int) ScreenMetrics.screenWidth;
        // Example: a 1080 px wide screen gives 1080 × 889 / 500 = 1920.24, truncated to a height
        // of 1920 px.
        svgaLayoutParams.height = (int) (ScreenMetrics.screenWidth * 889f / 500f);//按svga文件的宽高比写死的大小
        // Clearing after stop keeps the last frame of a finished gift from staying on screen.
        svgaView.setClearsAfterStop(true);
        svgaView.setCallback(new SVGACallback() {
            // b() does nothing, so a() is the only callback here that clears loading and advances
            // the queue.
            @Override
            public void a() {
                loading = false;
                post(nextGiftRunnable);
            }

            @Override
            public void b() {

            }

            @Override
            public void onStep(int frame, double percentage) {//回调每一帧的方法
                // The frame is compared exactly, so the reward image appears only when the player
                // reports frame 92. Entries without a reward id never trigger it.
                if (baoGiftId > 0 && frame == (92)) {//控制约定好的某一帧显示中心图片
                    showCenterImage();
                }
            }
        });
        numEffectLayout = (FrameLayout) view.findViewById(R.id.room_gift_num_effect);

        castlePhoto1 = (ImageView) view.findViewById(R.id.room_castle_photo1);
        castlePhoto2 = (ImageView) view.findViewById(R.id.room_castle_photo2);

        levelUpTipsLayout = (LinearLayout) view.findViewById(R.id.room_level_up_tips_layout);
        levelUpTipsContent = (LinearLayout) view.findViewById(R.id.room_level_up_tips_content_layout);
        levelUpTipsPhoto = (ImageView) view.findViewById(R.id.room_level_up_tips_photo);
        levelUpTipsTitle = (TextView) view.findViewById(R.id.room_level_up_tips_title);
        levelUpTipsNickname = (TextView) view.findViewById(R.id.room_level_up_tips_nickname);
        levelUpTipsText = (TextView) view.findViewById(R.id.room_level_up_tips_content);

        matrixView = (SimpleDraweeView) view.findViewById(R.id.room_gift_matrix_view);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) matrixView.getLayoutParams();
        // Example: a 1080 px screen gives a 540 × 540 matrix view, because the width is cast to
        // int before the division.
        layoutParams.width = (int) ScreenMetrics.screenWidth / 2;//阵法图片为屏幕宽度的一半
        layoutParams.height = (int) ScreenMetrics.screenWidth / 2;

        winTipsView = (TextView) view.findViewById(R.id.room_win_tips);
    }

    public BigGiftPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BigGiftPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    // 停止所有礼物动画
    public void stopGiftAnimations() {
        // Empties both queues, drops the surface effect and stops the SVGA animation and both
        // Fresco animations. It leaves posted runnables in place, so a pending nextGiftRunnable or
        // castle fade can still fire afterwards, and playNextGift then finds the queue empty.
        pendingGifts.clear();
        waitingGifts.clear();
        numEffectLayout.removeAllViews();
        if (surfaceView != null && surfaceView.getHolder() != null) {
            surfaceView.getHolder().getSurface().release();
            surfaceView = null;
        }
        if (svgaView.isAnimating()) {
            svgaView.stopAnimation(true);
        }
        if (giftWebpView != null && giftWebpView.getController() != null) {
            Animatable anim = giftWebpView.getController().getAnimatable();
            if (anim != null && anim.isRunning()) {
                anim.stop();
            }
        }
        if (nobleView != null && nobleView.getController() != null) {
            Animatable anim = nobleView.getController().getAnimatable();
            if (anim != null && anim.isRunning()) {
                anim.stop();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BigGiftPanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    //赠送礼物逻辑
    public void addGift(int giftId, int superGift, int giftNum, String fromAppface, String toAppface, String svgaVal, int effect) {
        // The big-show queue and the surface count effect are independent, so one gift can join
        // either, both or neither. A qualifying gift adds giftNum entries to pendingGifts.
        if (needsBigShow(giftId, superGift, effect)) {
            enqueueGift(giftId, giftNum, fromAppface, toAppface, svgaVal, effect);
            tryPlayNext();
        }
        // getJsonFileName maps the count to a point file. A null result means this count has no
        // surface effect.
        String giftSurfacePath = GiftPointStore.getJsonFileName(giftNum);//拿到surface展现的地址
        if (giftSurfacePath != null) {
            showSurfaceGift(giftId, DomainConfig.getGiftUrl(giftId), giftSurfacePath);//向SurfaceView追加礼物
        }
    }

    //接收赠送的礼物，封装礼包的逻辑
    public void addGiftData(ChatRoomSendGiftResponse.ChatRoomSendGiftData data, String toAppface) {
        // A magic-ball response with a non-empty reward list expands into entries per reward unit.
        // Anything else goes through addGift as a plain gift.
        if (data.getMagic_ball_gift_id() > 0 && data.getMagic_ball_list() != null && data.getMagic_ball_list().size() > 0) {
            for (Gift gift : data.getMagic_ball_list()) {//遍历礼包中的礼物
                for (int i = 0; i < gift.getGiftNum(); ++i) {
                    // Each unit queues the ball itself, with the reward id as baoGiftId so its
                    // animation can pop the reward image. A reward that needs a big show is queued
                    // right after it with the sender's avatar. Example: 2 units of a qualifying,
                    // non-special reward R produce the order ball, R, ball, R.
                    GiftInfo info = new GiftInfo();//礼物的实体类
                    info.setGiftId(data.getMagic_ball_gift_id());//礼包和送出的是相同的礼物
                    info.setBaoGiftId(gift.getGiftid());//礼包里面的奖励的id
                    pendingGifts.add(info);
                    if (needsBigShow(gift.getGiftid(), gift.getSupergift(), gift.getEffect())) {
                        enqueueGift(gift.getGiftid(), 1, data.getAppface(), toAppface, null, gift.getEffect());//需要大礼物展示的奖励也加入队列
                    }
                }
            }
            // Called once, after the whole list is queued, rather than once per entry.
            tryPlayNext();
        } else {
            addGift(data.getGiftId(), data.getSupergift(), data.getGiftNum(), data.getAppface(), toAppface,
                    data.getSvgaurl(), data.getEffect());//非礼包的礼物走这个流程
        }
    }
    /**
     * A local SVGA resource, superGift 1 or effect 1 each qualifies a gift. Other gifts get only
     * the surface count effect, if they have one.
     */
    private boolean needsBigShow(int giftId, int superGift, int effect) {//需要大的显示效果
        return GiftResources.hasSvga(giftId) || superGift == 1 || effect == 1;
    }

    //进入队列，拼装数据为playGift的播放流程所服务
    private void enqueueGift(int giftId, int giftNum, String fromAppface, String toAppface, String svgaVal, int effect) {
        // A special gift adds a second, id-only entry after each unit. Example: giftNum 3 on a
        // special gift adds 6 entries, and a giftNum of 0 or less adds none.
        for (int i = 0; i < giftNum; ++i) {
            GiftInfo info = new GiftInfo();
            info.setGiftId(giftId);
            info.setFromAppface(fromAppface);
            info.setToAppface(toAppface);
            info.setSvgaurl(svgaVal);
            info.setEffect(effect);
            pendingGifts.add(info);
            if (GiftResources.isSpecialGift(giftId)) {//判定是否接收的是特效礼物
                GiftInfo info1 = new GiftInfo();
                info1.setGiftId(giftId);
                pendingGifts.add(info1);
            }
        }
    }

    /**
     * Takes the oldest waiting request and resubmits it, dropping it if its URL or file name is
     * missing. It is posted after a point file loads and after each surface effect ends.
     */
    private Runnable loadWaitingRunnable = new Runnable() {//加载等待队列中的下一个礼物
        @Override
        public void run() {
            GiftInfo info = waitingGifts.pollFirst();
            if (info != null && info.getGiftUrl() != null && info.getGiftNumJsonFileName() != null) {
                showSurfaceGift(info.getGiftId(), info.getGiftUrl(), info.getGiftNumJsonFileName());
            }
        }
    };

    /**
     * A request ends one of three ways. While an effect runs, it waits in waitingGifts. If
     * GiftPointStore has no points for its file yet, it waits while a worker thread loads the
     * file, and loadWaitingRunnable then retries the oldest waiting request. Otherwise Glide
     * fetches the gift bitmap and the effect starts.
     */
    public void showSurfaceGift(int giftId, final String giftUrl, final String giftNumJsonFileName) {//展示surface礼物流程
        if (giftNumJsonFileName == null) {
            return;
        }
        if (surfaceReady) {//surface正在播放，先加入等待队列
            GiftInfo info = new GiftInfo();
            info.setGiftId(giftId);
            info.setGiftUrl(giftUrl);
            info.setGiftNumJsonFileName(giftNumJsonFileName);
            waitingGifts.add(info);//去等待队列
        } else {
            // The request is queued before the load starts, so the retry posted after loading can
            // find it.
            if (GiftPointStore.getPoints(giftNumJsonFileName) == null) {
                GiftInfo info = new GiftInfo();
                info.setGiftId(giftId);
                info.setGiftUrl(giftUrl);
                info.setGiftNumJsonFileName(giftNumJsonFileName);
                waitingGifts.add(info);
                ThreadUtils.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            GiftPointLoader.load(NimSessionHelper.getAppContext(), giftNumJsonFileName);
                            post(loadWaitingRunnable);
                        } catch (IOException e) {
                            // An IOException only prints the trace and loadWaitingRunnable is not
                            // posted. The request then stays in waitingGifts until another effect
                            // ends.
                            e.printStackTrace();
                        }
                    }
                });
            }else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The bitmap is fetched at high priority. Only a non-null result starts
                        // the effect, and a failed load leaves surfaceReady false.
                        RequestBuilder<Bitmap> builder = Glide.with(NimSessionHelper.getAppContext()).asBitmap();
                        builder.load(giftUrl);
                        RequestOptions options = new RequestOptions().placeholder(0).priority(Priority.HIGH)
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                        builder.apply(options);
                        builder.into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                            }

                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                if (resource != null) {
                                    try {
                                        // From here until onGiftFinished, any new request goes to
                                        // waitingGifts.
                                        surfaceReady = true;
                                        if (surfaceView == null) {
                                            surfaceView = new GiftSurfaceView(NimSessionHelper.getAppContext());
                                        }
                                        // The bitmap scale is half the screen height divided by
                                        // 1920. A 1920 px tall screen gives 0.5, and a 2400 px
                                        // screen gives 0.625.
                                        surfaceView.setImageBitmap(resource, (ScreenMetrics.screenHeight * 0.5f) / 1920);
                                        surfaceView.setListener(BigGiftPanel.this);
                                        // Each known point file gets its own run time and offsets,
                                        // and other file names skip these calls. Example on a 1080
                                        // × 1920 screen: v66 runs 4500 ms with scale 1.0 and
                                        // offsets 108 px and 505 px (1920 / 3.8 = 505.26).
                                        if (giftNumJsonFileName.equals("assets/json/v66.json")) {
                                            surfaceView.setRunTime(4500);
                                            surfaceView.setPointScale(ScreenMetrics.screenHeight / 1920.0f,
                                                    (int) (ScreenMetrics.screenWidth / 10f),
                                                    (int) (ScreenMetrics.screenHeight / 3.8f));
                                            surfaceView.setListPoint(GiftPointLoader.load(NimSessionHelper.getAppContext(),
                                                    "assets/json/v66.json"),true);
                                        }else if (giftNumJsonFileName.equals("assets/json/v188.json")) {
                                            surfaceView.setRunTime(3500);
                                            surfaceView.setPointScale(ScreenMetrics.screenHeight / 1920.0f,
                                                    (int) (ScreenMetrics.screenWidth / 6f),
                                                    (int) (ScreenMetrics.screenHeight / 3.8f));
                                            surfaceView.setListPoint(GiftPointLoader.load(NimSessionHelper.getAppContext(),
                                                    "assets/json/v188.json"));
                                        }else if (giftNumJsonFileName.equals("assets/json/v520.json")) {
                                            surfaceView.setRunTime(3500);
                                            surfaceView.setPointScale(ScreenMetrics.screenHeight / 1920.0f,
                                                    (int) (ScreenMetrics.screenWidth / 6f),
                                                    (int) (ScreenMetrics.screenHeight / 3.8f));
                                            surfaceView.setListPoint(GiftPointLoader.load(NimSessionHelper.getAppContext(),
                                                    "assets/json/v520.json"));
                                        } else if (giftNumJsonFileName.equals("assets/json/v1314.json")) {
                                            surfaceView.setRunTime(3500);
                                            surfaceView.setPointScale(ScreenMetrics.screenHeight / 1920.0f,
                                                    (int) (ScreenMetrics.screenWidth / 7f),
                                                    (int) (ScreenMetrics.screenHeight / 3.8f));
                                            surfaceView.setListPoint(GiftPointLoader.load(NimSessionHelper.getAppContext(),
                                                    "assets/json/v1314.json"));
                                        } else if (giftNumJsonFileName.equals("assets/json/v9999.json")) {
                                            surfaceView.setRunTime(3500);
                                            surfaceView.setPointScale(ScreenMetrics.screenHeight / 1920.0f,
                                                    (int) (ScreenMetrics.screenWidth / 5f),
                                                    (int) (ScreenMetrics.screenHeight / 3.8f));
                                            surfaceView.setListPoint(GiftPointLoader.load(NimSessionHelper.getAppContext(),
                                                    "assets/json/v9999.json"));
                                        }
                                        // The layout holds only this one child. A reused
                                        // surfaceView is already attached and must not be added
                                        // twice.
                                        if (numEffectLayout.getChildCount() == 0) {
                                            numEffectLayout.addView(surfaceView);
                                        }
                                        surfaceView.start();
                                    } catch (Exception e) {
                                        LogUtil.getInstance().error(e);
                                    }
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Clearing surfaceReady before posting loadWaitingRunnable lets the next waiting request
     * start, instead of being queued again.
     */
    @Override
    public void onGiftFinished() {//礼物动效播放完成，能够播下一个
        if (surfaceReady) {
            surfaceReady = false;
        }
        post(loadWaitingRunnable);
    }

    private Runnable hideLevelUpTipsRunnable = new Runnable() {
        @Override
        public void run() {
            levelUpTipsLayout.setVisibility(GONE);
        }
    };

    /**
     * Only the types cost and rcost show a banner, each with its own title, background and text,
     * and any other type is ignored. Each call cancels the pending hide and posts it again, so the
     * banner stays up 5 s after the latest tip.
     */
    public void showLevelUpTips(RoomLevelUpTips tips) {
        if (tips.getType().equals("cost")) {
            removeCallbacks(hideLevelUpTipsRunnable);
            postDelayed(hideLevelUpTipsRunnable, 5000);

            levelUpTipsLayout.setVisibility(VISIBLE);
            levelUpTipsTitle.setText("能量等级升级");
            levelUpTipsContent.setBackgroundResource(R.drawable.room_level_up_tips_boy);
            levelUpTipsNickname.setText(tips.getNickname());
            levelUpTipsText.setText(String.valueOf("能量等级升级至" + tips.getLevel() + "级"));
            ImageLoader.loadImage(levelUpTipsPhoto, tips.getAppface());
        } else if (tips.getType().equals("rcost")) {
            removeCallbacks(hideLevelUpTipsRunnable);
            postDelayed(hideLevelUpTipsRunnable, 5000);

            levelUpTipsLayout.setVisibility(VISIBLE);
            levelUpTipsTitle.setText("魅力等级升级");
            levelUpTipsContent.setBackgroundResource(R.drawable.room_level_up_tips_girl);
            levelUpTipsNickname.setText(tips.getNickname());
            levelUpTipsText.setText(String.valueOf("魅力等级升级至" + tips.getLevel() + "级"));
            ImageLoader.loadImage(levelUpTipsPhoto, tips.getAppface());
        }
    }

    private Runnable hideWinTipsRunnable = new Runnable() {
        @Override
        public void run() {
            winTipsView.setVisibility(GONE);
        }
    };

    /**
     * Fills the live_win_tips format with the nickname and the id and the count, both colored,
     * with the count formatted by CommonUtils.formatWanCount. The text is rendered as HTML and
     * hidden 3 s after the latest call.
     */
    public void showWinTips(String nickname, int id, long num) {
        String winText = context.getString(R.string.live_win_tips);
        winText = String.format(winText, nickname, "<font color='#ff5676'>" + id + "</font>",
                "<font color='#ff5676'>" + CommonUtils.formatWanCount(num) + "</font>");
        winTipsView.setText(Html.fromHtml(winText));
        winTipsView.setVisibility(VISIBLE);

        removeCallbacks(hideWinTipsRunnable);
        postDelayed(hideWinTipsRunnable, 3000);
    }

    /**
     * Starts a parsed SVGA entity, and loading stays set until callback a() clears it. Gifts 6011,
     * 84 and 46 start their own music first. Gift 46 also schedules the avatar fades 7 s and 11.5
     * s after this call and loads both avatars.
     */
    private void playSvgaGift(final int giftId, final String fromAppface, final String toAppface, SVGAVideoEntity videoItem) {
        if (giftId == 6011) {
            ChatManager.getInstance().playMusic(ChatManager.MusicType.FLY_MUSIC);
        } else if (giftId == 84) {
            ChatManager.getInstance().playMusic(ChatManager.MusicType.SHOUHU_MUSIC);
        } else if (giftId == 46) {
            ChatManager.getInstance().playMusic(ChatManager.MusicType.CASTLE_MUSIC);
            removeCallbacks(castleFadeInRunnable);
            removeCallbacks(castleFadeOutRunnable);
            postDelayed(castleFadeInRunnable, 7000);
            postDelayed(castleFadeOutRunnable, 11500);
            // The avatar loads are posted to this view's queue rather than run inside the parse
            // callback.
            this.post(new Runnable() {
                @Override
                public void run() {
                    RequestBuilder<Drawable> builderUri = Glide.with(NimSessionHelper.getAppContext()).load(fromAppface);
                    RequestOptions options = new RequestOptions().placeholder(0).transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop())
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                    builderUri.apply(options);
                    builderUri.into(castlePhoto1);
                    RequestBuilder<Drawable> builderUri1 = Glide.with(NimSessionHelper.getAppContext()).load(toAppface);
                    RequestOptions options1 = new RequestOptions().placeholder(0).transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop())
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                    builderUri1.apply(options1);
                    builderUri1.into(castlePhoto2);
                }
            });
        }
        svgaView.setVideoItem(videoItem);
        svgaView.startAnimation();
    }

    /**
     * Fades both avatars in together over 2000 ms and makes them visible as it starts. With the 7
     * s delay they are fully shown by 9 s and stay up until the fade-out at 11.5 s.
     */
    Runnable castleFadeInRunnable = new Runnable() {
        @Override
        public void run() {
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(castlePhoto1, "alpha", 0.0f, 1f);
            anim1.setInterpolator(new OvershootInterpolator());
            anim1.setDuration(2000);
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(castlePhoto2, "alpha", 0.0f, 1f);
            anim2.setInterpolator(new OvershootInterpolator());
            anim2.setDuration(2000);
            AnimatorSet anim = new AnimatorSet();
            anim.play(anim1).with(anim2);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    castlePhoto1.setVisibility(VISIBLE);
                    castlePhoto2.setVisibility(VISIBLE);
                }
            });
            anim.start();
        }
    };

    /**
     * Fades both avatars out over 2000 ms and then sets them GONE, so the castle sequence ends
     * 13.5 s after it was scheduled.
     */
    Runnable castleFadeOutRunnable = new Runnable() {
        @Override
        public void run() {
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(castlePhoto1, "alpha", 1.0f, 0f);
            anim1.setInterpolator(new OvershootInterpolator());
            anim1.setDuration(2000);
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(castlePhoto2, "alpha", 1.0f, 0f);
            anim2.setInterpolator(new OvershootInterpolator());
            anim2.setDuration(2000);
            AnimatorSet anim = new AnimatorSet();
            anim.play(anim1).with(anim2);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    castlePhoto1.setVisibility(GONE);
                    castlePhoto2.setVisibility(GONE);
                }
            });
            anim.start();
        }
    };

    /**
     * Scales the gift image in from 0 over 1500 ms. matrixShowing blocks tryPlayNext meanwhile,
     * and the end hides the view and posts the next gift.
     */
    private void showMatrixView(int giftId) {
        matrixShowing = true;
        ImageLoader.loadImage(matrixView, DomainConfig.getGiftUrl(giftId), R.color.transparent);
        PropertyValuesHolder sx1 = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1f);
        PropertyValuesHolder sy1 = PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(matrixView, sx1, sy1).setDuration(1500);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                matrixShowing = false;
                matrixView.setVisibility(GONE);
                post(nextGiftRunnable);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                matrixView.setVisibility(VISIBLE);
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }
}
