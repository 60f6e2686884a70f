/*
 * Drives a matching screen in which avatars from a server-supplied face list pop into six slots on
 * a circle that turns once every 40 s. An online-count label is redrawn every 5 s, and one or two
 * tabs choose voice or video chat. Mission data comes from the serializable "data" extra in
 * onCreate or from fetchMissionInfo on every resume after the first, and both paths go through
 * applyData, which resets the face cursor and rebuilds the tabs and count polling. Pressing start
 * maps the selected tab's label to a media type, may show the video rules dialog, and then posts
 * the ask request, whose success opens MissionApplyActivity. One Handler carries the bubble loop,
 * the count poll and each slot's hide timer, and onDestroy sets it to null.
 */
package com.zenroro.club.sv.mission.activity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.bubbleview.BubbleTextView;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.bean.http.MissionResponse;
import com.zenroro.club.sv.agora.avchat.manager.MediaType;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.dialog.VideoChatRulesDialog;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class MissionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set while an ask request is in flight so that repeated taps send only one request; both
     * callbacks clear it first.
     */
    private boolean requesting = false;
    /**
     * The first onResume skips fetchMissionInfo, so the screen then shows only what the intent's
     * data extra gave; each later resume fetches fresh info.
     */
    private boolean firstResume = true;
    /**
     * Chosen in onClick from the selected tab's label; it picks the request type and whether the
     * rules dialog appears.
     */
    private MediaType chatType;
    /**
     * Cycled by faceIndex in bubbleRunnable; while null or empty, no faces are shown and
     * startBubbleLoop does nothing.
     */
    private List<MissionResponse.MissionGirlFace> girlFaces;
    /**
     * Passed on to MissionApplyActivity as the "appface" extra.
     */
    private String appFace;
    /**
     * Expected as {low, high}; any other length or null leaves the counter without a new number.
     */
    private int[] onlineRange;

    /**
     * Sends "3" for AUDIO and "4" for anything else, VIDEO or a null type alike. Result 1 opens
     * the waiting screen, -10008 offers a recharge dialog with the server message, and any other
     * result shows that message as a toast.
     */
    private void askMission() {
        if (requesting) {
            return;
        }
        requesting = true;
        HashMap<String, String> map = CommonUtils.getAuthParams();
        map.put("type", chatType == MediaType.AUDIO ? "3" : "4");
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/social/mission/ask"), new RequestParams(map), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                // Cleared before anything else so a network failure lets the user tap start again.
                requesting = false;
                super.onFailure(e);
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                requesting = false;
                if (response.getResult() == 1) {
                    Intent intent = new Intent(MissionActivity.this, MissionApplyActivity.class);
                    intent.putExtra("appface", appFace);
                    startActivity(intent);
                } else if (response.getResult() == -10008) {
                    final DefaultDialog dialog = new DefaultDialog(MissionActivity.this);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setMessage(response.getMsg());
                    // The recharge button closes the dialog before opening the pay dialog with
                    // "3".
                    dialog.setPositiveButton("充值", v -> {
                        dialog.dismiss();
                        JumpHelper.openPayDialog("3");
                    });
                    dialog.setNegativeButton("取消", v -> dialog.dismiss());
                    dialog.show();
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    /**
     * Only video checks the "video_she_huang" pref, which defaults to true and is not written
     * here. When it is set, the ask is sent from the dialog's dismiss listener, so it goes out
     * however the rules dialog is closed.
     */
    private void startMissionRequest() {
        if (chatType == MediaType.VIDEO) {
            boolean prompt = (Boolean) UserManager.getInstance().getPrefs().get("video_she_huang", true);
            if (prompt) {
                Dialog dialog = new VideoChatRulesDialog(this);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        askMission();
                    }
                });
                dialog.show();
                return;
            }
        }
        askMission();
    }

    /**
     * Result 1 with non-null data goes to applyData. Result -3 shows a one-button dialog and falls
     * back to a toast if building or showing it throws. Other results are toasted, and no failure
     * handler is given, so network errors get ApiResponseHandler's default handling.
     */
    private void fetchMissionInfo() {
        HashMap<String, String> map = CommonUtils.getAuthParams();
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/social/mission/"), new RequestParams(map), new ApiResponseHandler(MissionResponse.class) {
            @Override
            public void onSuccess(HttpBaseResponse response) {
                if (response.getResult() == 1) {
                    MissionResponse missionResponse = (MissionResponse) response;
                    if (missionResponse.getData() != null) {
                        applyData(missionResponse.getData());
                    }
                } else if (response.getResult() == -3) {
                    try {
                        final DefaultDialog dialog = new DefaultDialog(MissionActivity.this);
                        dialog.setMessage(response.getMsg());
                        dialog.setPositiveButton("知道了", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } catch (Exception e) {
                        LogUtil.getInstance().error(e);
                        CommonUtils.showToast(response.getMsg());
                    }
                } else {
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    /**
     * Shows a random count with onlineRange[1] excluded, e.g. {100, 200} gives 100 to 199; a
     * high value not above the low one shows the low value.
     */
    private void updateOnlineCount() {
        // Without a two-element range the label keeps its current visibility and text.
        if (onlineRange == null || onlineRange.length != 2) {
            return;
        }
        circleNum.setVisibility(View.VISIBLE);
        Random random = new Random();
        int max = (onlineRange[1] - onlineRange[0]);
        int count = (max > 0 ? random.nextInt(max) : 0) + onlineRange[0];
        circleNum.setText(count + "人在玩");
    }

    /**
     * Removing before posting keeps a single bubbleRunnable chain even though every onResume calls
     * this. applyData does not call it, so faces that first arrive through fetchMissionInfo start
     * showing only at a later resume.
     */
    private void startBubbleLoop() {
        if (girlFaces == null || girlFaces.size() == 0) {
            return;
        }
        handler.removeCallbacks(bubbleRunnable);
        handler.post(bubbleRunnable);
    }

    private Handler handler;
    private View backButton;
    private View logsButton;
    private View logsTips;
    private TextView circleNum;
    private View circleView;
    /**
     * Six circle slots share one index across these four arrays.
     */
    private View[] circleParents = new View[6];
    private ImageView[] circleAvatars = new ImageView[6];
    private TextView[] circleLocations = new TextView[6];
    private BubbleTextView[] circleBubbles = new BubbleTextView[6];
    /**
     * Indices of hidden slots: bubbleRunnable takes one out when it shows a face, and showFace's
     * delayed task puts it back 6 s later.
     */
    private List<Integer> idleSlots = new ArrayList<>();
    private View startButton;
    private View tabLine;
    /**
     * Tab i is labelled from types[i] in applyMissionInfo, so only two mission types can be shown.
     */
    private TextView[] tabs = new TextView[2];
    private TextView startButtonTips;

    /**
     * Finds every view, hides all six slots and marks each one idle. The logs tip is shown unless
     * the "mission_logs_tips" pref, default true, was cleared.
     */
    private void initViews() {
        backButton = findViewById(R.id.mission_back);
        backButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(MissionActivity.this));
        logsButton = findViewById(R.id.mission_logs_btn);
        logsTips = findViewById(R.id.mission_logs_tips);
        logsButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(MissionActivity.this));
        boolean promptLogs = (Boolean) UserManager.getInstance().getPrefs().get("mission_logs_tips", true);
        if (promptLogs) {
            logsTips.setVisibility(View.VISIBLE);
        } else {
            logsTips.setVisibility(View.GONE);
        }
        circleNum = (TextView) findViewById(R.id.mission_circle_num);
        circleView = findViewById(R.id.mission_circle_view);
        circleParents[0] = findViewById(R.id.mission_circle_appface_parent1);
        circleParents[1] = findViewById(R.id.mission_circle_appface_parent2);
        circleParents[2] = findViewById(R.id.mission_circle_appface_parent3);
        circleParents[3] = findViewById(R.id.mission_circle_appface_parent4);
        circleParents[4] = findViewById(R.id.mission_circle_appface_parent5);
        circleParents[5] = findViewById(R.id.mission_circle_appface_parent6);
        circleAvatars[0] = (ImageView) findViewById(R.id.mission_circle_appface1);
        circleAvatars[1] = (ImageView) findViewById(R.id.mission_circle_appface2);
        circleAvatars[2] = (ImageView) findViewById(R.id.mission_circle_appface3);
        circleAvatars[3] = (ImageView) findViewById(R.id.mission_circle_appface4);
        circleAvatars[4] = (ImageView) findViewById(R.id.mission_circle_appface5);
        circleAvatars[5] = (ImageView) findViewById(R.id.mission_circle_appface6);
        circleLocations[0] = (TextView) findViewById(R.id.mission_circle_location1);
        circleLocations[1] = (TextView) findViewById(R.id.mission_circle_location2);
        circleLocations[2] = (TextView) findViewById(R.id.mission_circle_location3);
        circleLocations[3] = (TextView) findViewById(R.id.mission_circle_location4);
        circleLocations[4] = (TextView) findViewById(R.id.mission_circle_location5);
        circleLocations[5] = (TextView) findViewById(R.id.mission_circle_location6);
        circleBubbles[0] = (BubbleTextView) findViewById(R.id.mission_circle_bubble1);
        circleBubbles[1] = (BubbleTextView) findViewById(R.id.mission_circle_bubble2);
        circleBubbles[2] = (BubbleTextView) findViewById(R.id.mission_circle_bubble3);
        circleBubbles[3] = (BubbleTextView) findViewById(R.id.mission_circle_bubble4);
        circleBubbles[4] = (BubbleTextView) findViewById(R.id.mission_circle_bubble5);
        circleBubbles[5] = (BubbleTextView) findViewById(R.id.mission_circle_bubble6);
        for (int i = 0; i < circleAvatars.length; ++i) {
            circleParents[i].setVisibility(View.GONE);
            circleBubbles[i].setVisibility(View.GONE);
            idleSlots.add(i);
            final int index = i;
            circleAvatars[i].setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping an avatar reveals its intro bubble, which showFace hid when it
                    // filled the slot.
                    circleBubbles[index].setVisibility(View.VISIBLE);
                }
            }));
        }
        startButton = findViewById(R.id.mission_start_btn);
        startButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(MissionActivity.this));
        startButtonTips = (TextView) findViewById(R.id.mission_start_btn_tips);
        tabs[0] = (TextView) findViewById(R.id.mission_tab1);
        tabs[1] = (TextView) findViewById(R.id.mission_tab2);
        tabLine = findViewById(R.id.mission_tab_line);
        tabs[0].setOnClickListener(DotOnclickListener.getDotOnclickListener(MissionActivity.this));
        tabs[1].setOnClickListener(DotOnclickListener.getDotOnclickListener(MissionActivity.this));
        // Hides the tabs, line, tips and counter until real mission data arrives.
        applyMissionInfo(null, null, null, null);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mission_back:
                finish();
                break;
            case R.id.mission_logs_btn:
                // 跳转记录页
                if (logsTips.getVisibility() == View.VISIBLE) {
                    logsTips.setVisibility(View.GONE);
                    UserManager.getInstance().getPrefs().put("mission_logs_tips", false);
                }
                startActivity(new Intent(this, MissionLogsActivity.class));
                break;
            case R.id.mission_tab1:
                selectTab(0);
                break;
            case R.id.mission_tab2:
                selectTab(1);
                break;
            case R.id.mission_start_btn:
                // 开始
                if (selectedTab >= 0 && selectedTab < tabs.length) {
                    // The label text set in applyMissionInfo is the only source of the chat type:
                    // "视频聊" means VIDEO and any other label means AUDIO, so changing one string
                    // means changing the other.
                    if (tabs[selectedTab].getText().toString().equals("视频聊")) {
                        chatType = MediaType.VIDEO;
                    } else {
                        chatType = MediaType.AUDIO;
                    }
                    startMissionRequest();
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Restarts the rotation only if it had already begun, so a configuration change never
        // starts it early.
        if (rotateAnimation != null && circleView != null) {
            if (rotateAnimation.hasStarted()) {
                circleView.clearAnimation();
                circleView.startAnimation(rotateAnimation);
            }
        }
    }

    private RotateAnimation rotateAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mission);
        // Keeps the display awake while the circle is animating.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        handler = new Handler();
        initViews();
        // Mission data handed over by the caller is applied at once; when it is absent the tabs
        // stay hidden until a later fetch.
        MissionResponse.MissionData data = (MissionResponse.MissionData) getIntent().getSerializableExtra("data");
        if (data != null) {
            applyData(data);
        }
        // Spins 0 to 360 degrees about the view's centre, one turn per 40 s at constant speed,
        // repeating forever. It is started in onResume, not here.
        rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lir = new LinearInterpolator();
        rotateAnimation.setInterpolator(lir);
        rotateAnimation.setDuration(40000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // refreshCountRunnable was already removed in onStop. The null handler then stops
        // refreshCountRunnable from reposting and applyMissionInfo from starting polling.
        if (handler != null) {
            handler.removeCallbacks(bubbleRunnable);
            handler = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Set once applyMissionInfo has started count polling, so onResume knows to restart the poll
     * that onStop removed.
     */
    private boolean pollingActive = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Lets bubbleRunnable run again. onStop sets it true, so the chain ends at its next tick
        // instead of being removed.
        stopped = false;
        if (rotateAnimation != null && circleView != null) {
            circleView.clearAnimation();
            circleView.startAnimation(rotateAnimation);
        }
        startBubbleLoop();
        if (!firstResume) {
            fetchMissionInfo();
        } else {
            firstResume = false;
        }
        if (pollingActive && handler != null) {
            handler.removeCallbacks(refreshCountRunnable);
            handler.post(refreshCountRunnable);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
        if (circleView != null) {
            circleView.clearAnimation();
        }
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
        if (handler != null) {
            handler.removeCallbacks(refreshCountRunnable);
        }
    }

    /**
     * The tag holds the tip text that applyMissionInfo stores. A tag is set only when the text is
     * non-null, so a tab keeps an earlier tip if later data has none.
     */
    private void updateTip(int index) {
        String tip = (String) tabs[index].getTag();
        if (tip != null) {
            startButtonTips.setText(tip);
            startButtonTips.setVisibility(View.VISIBLE);
        } else {
            startButtonTips.setVisibility(View.GONE);
        }
    }

    private int selectedTab = -1;

    /**
     * Returns early for the current tab, which is why applyMissionInfo calls updateTip itself.
     * Both tabs animate together over 200 ms: the chosen one grows to 1.3x and turns white, the
     * other shrinks to 1x and turns gray_99. Selecting 0 ends both at translationX 0, and
     * selecting 1 ends both at -79 dp.
     */
    private void selectTab(int index) {
        if (selectedTab == index) {
            return;
        }
        selectedTab = index;
        if (index == 0) {
            PropertyValuesHolder shiftHolder1 = PropertyValuesHolder.ofFloat("translationX", -ScreenUtil.dip2px(79), 0f);
            PropertyValuesHolder scaleHolder1 = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.3f);
            PropertyValuesHolder scaleHolder2 = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.3f);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(tabs[0], shiftHolder1, scaleHolder1, scaleHolder2).setDuration(200);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
            tabs[0].setTextColor(getResources().getColor(R.color.white));
            PropertyValuesHolder shiftHolder2 = PropertyValuesHolder.ofFloat("translationX", -ScreenUtil.dip2px(79), 0f);
            PropertyValuesHolder scaleHolder3 = PropertyValuesHolder.ofFloat("scaleX", 1.3f, 1f);
            PropertyValuesHolder scaleHolder4 = PropertyValuesHolder.ofFloat("scaleY", 1.3f, 1f);
            animator = ObjectAnimator.ofPropertyValuesHolder(tabs[1], shiftHolder2, scaleHolder3, scaleHolder4).setDuration(200);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
            tabs[1].setTextColor(getResources().getColor(R.color.gray_99));
        } else {
            PropertyValuesHolder shiftHolder1 = PropertyValuesHolder.ofFloat("translationX", 0f, -ScreenUtil.dip2px(79));
            PropertyValuesHolder scaleHolder1 = PropertyValuesHolder.ofFloat("scaleX", 1.3f, 1f);
            PropertyValuesHolder scaleHolder2 = PropertyValuesHolder.ofFloat("scaleY", 1.3f, 1f);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(tabs[0], shiftHolder1, scaleHolder1, scaleHolder2).setDuration(200);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
            tabs[0].setTextColor(getResources().getColor(R.color.gray_99));
            PropertyValuesHolder shiftHolder2 = PropertyValuesHolder.ofFloat("translationX", 1.25f, 0f, -ScreenUtil.dip2px(79));
            PropertyValuesHolder scaleHolder3 = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.3f);
            PropertyValuesHolder scaleHolder4 = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.3f);
            animator = ObjectAnimator.ofPropertyValuesHolder(tabs[1], shiftHolder2, scaleHolder3, scaleHolder4).setDuration(200);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.start();
            tabs[1].setTextColor(getResources().getColor(R.color.white));
        }
        updateTip(index);
    }

    private int faceIndex;
    /**
     * Redraws the count and reposts itself every 5 s while the handler exists; every starter
     * removes it before posting so only one chain runs.
     */
    private Runnable refreshCountRunnable = new Runnable() {
        @Override
        public void run() {
            updateOnlineCount();
            if (handler != null) {
                handler.postDelayed(refreshCountRunnable, 5000);
            }
        }
    };
    /**
     * Each 1200 ms tick fills a random idle slot with the face at faceIndex and then advances the
     * cursor, wrapping to 0. With 3 faces the shown order is 0, 1, 2, 0 and so on. Because each
     * slot is held for 6 s, about five of the six slots are busy at once.
     */
    private Runnable bubbleRunnable = new Runnable() {
        @Override
        public void run() {
            if (stopped) {
                return;
            }
            if (idleSlots.size() > 0 && girlFaces != null && girlFaces.size() > 0) { // 有空闲
                // cursor is a position in idleSlots, not a slot number; remove(cursor) takes the
                // int overload, so it removes by position.
                int cursor = (int) (Math.random() * idleSlots.size());
                int slot = idleSlots.get(cursor);
                showFace(slot);
                idleSlots.remove(cursor);
                faceIndex++;
                if (faceIndex >= girlFaces.size()) { // 循环处理
                    faceIndex = 0;
                }
            }
            // Reposts even when no slot is idle or no faces exist, so the loop keeps checking
            // until stopped.
            handler.postDelayed(bubbleRunnable, 1200);
        }
    };
    private boolean stopped;

    /**
     * Reads faceIndex as it is at call time, so bubbleRunnable advances it only after this
     * returns. A null city or intro becomes empty text, and the bubble stays hidden until the
     * avatar is tapped.
     */
    private void showFace(final int index) {
        MissionResponse.MissionGirlFace girlFace = girlFaces.get(faceIndex);
        ImageLoader.loadImage(circleAvatars[index], girlFace.getAppface());
        if (girlFace.getCity() != null) {
            circleLocations[index].setText(girlFace.getCity());
        } else {
            circleLocations[index].setText("");
        }
        if (girlFace.getIntro() != null) {
            circleBubbles[index].setText(girlFace.getIntro());
        } else {
            circleBubbles[index].setText("");
        }
        circleBubbles[index].setVisibility(View.GONE);
        // 先到动画
        circleParents[index].setVisibility(View.VISIBLE);
        PropertyValuesHolder scaleHolder1 = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        PropertyValuesHolder scaleHolder2 = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
        // The slot grows from zero to full size over 2 s.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(circleParents[index], scaleHolder1, scaleHolder2).setDuration(2000);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
        // 延时6秒回去
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                circleBubbles[index].setVisibility(View.GONE);
                circleParents[index].setVisibility(View.GONE);
                idleSlots.add(index);
            }
        }, 6000);
    }

    /**
     * faceIndex goes back to 0 because the new list may be shorter than the old one, and showFace
     * indexes it directly.
     */
    private void applyData(MissionResponse.MissionData data) {
        girlFaces = data.getGirl_face();
        faceIndex = 0;
        appFace = data.getAppface();
        applyMissionInfo(data.getType(), data.getVideo_txt(), data.getVoice_txt(), data.getOnline());
    }

    /**
     * Everything is hidden first so stale tabs vanish; null or empty types stop there, as in the
     * call from initViews. Type 3 gives a voice tab, and any other type gives a video tab, so
     * types {4, 3} make tab 0 video and tab 1 voice. The last selection is kept if it is still in
     * range; otherwise tab 0 is selected.
     */
    private void applyMissionInfo(int[] types, String videoTxt, String voiceTxt, int[] online) {
        tabs[0].setVisibility(View.INVISIBLE);
        tabs[1].setVisibility(View.INVISIBLE);
        tabLine.setVisibility(View.INVISIBLE);
        startButtonTips.setVisibility(View.GONE);
        circleNum.setVisibility(View.INVISIBLE);
        if (types == null || types.length <= 0) {
            return;
        }
        int len = types.length;
        tabLine.setVisibility(View.VISIBLE);
        onlineRange = online;
        // Removing before posting restarts the count poll at once without stacking a second chain.
        if (handler != null) {
            pollingActive = true;
            handler.removeCallbacks(refreshCountRunnable);
            handler.post(refreshCountRunnable);
        }
        for (int i = 0; i < len; ++i) {
            if (types[i] == 3) {
                tabs[i].setText("语音聊");
                if (voiceTxt != null) {
                    tabs[i].setTag(voiceTxt);
                }
            } else {
                tabs[i].setText("视频聊");
                if (videoTxt != null) {
                    tabs[i].setTag(videoTxt);
                }
            }
            tabs[i].setVisibility(View.VISIBLE);
        }
        // selectTab returns early for the current tab, so the tip is refreshed here with the new
        // tag text.
        if (selectedTab >= 0 && selectedTab < len) {
            selectTab(selectedTab);
            updateTip(selectedTab);
        } else {
            selectTab(0);
            updateTip(0);
        }
    }
}
