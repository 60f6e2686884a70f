/*
 * Hosts the room's main screen: a top bar with title, avatar and ripple animation, a two-page
 * ViewPager, and a network warning banner. onViewCreated binds every view field.
 * showNetworkWarning returns early until the banner is bound, but refreshTopBar uses its views
 * unchecked and must not run before that. Page 1 is a RoomLayerFragment created lazily and handed
 * whatever RoomView setLianMaiController stored, so the setter must be called before that page is
 * first built. The pager opens on page 1, leaving the blank EmptyFragment to its left.
 */
package com.zenroro.club.sv.live;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.base.ui.view.RippleBackground;
import com.zenroro.club.sv.liveroom.manager.RoomManager;
import com.zenroro.club.sv.room.ui.RoomView;
import com.zenroro.club.sv.room.view.marquee.SimpleMarqueeView;
import com.zenroro.club.sv.util.ImageLoader;

import java.lang.ref.WeakReference;

public class RoomMainFragment extends Fragment {
    private ViewGroup topLayout;
    private RippleBackground rippleView;
    private SimpleMarqueeView titleMarquee;
    private ImageView avatarView;



    private ViewPager viewPager;
    private RoomLayerFragment lianMaiFragment;
    private RoomView lianMaiController;

    private LinearLayout netWarnLayout;
    private TextView netWarnText;

    /**
     * A weak reference, so the pending warning Runnable can reach the activity without keeping it
     * alive.
     */
    private WeakReference<Activity> activityRef;

    // 0 hides the warning; 1, 3 and 2 show the live, mic-link and general network warnings
    public void showNetworkWarning(final int warnLevel) {
        // Null until onViewCreated has bound the banner, so early warnings are dropped rather than
        // throwing.
        if (netWarnLayout==null)
        {
            return;
        }
        // Skips the update once the fragment is detached, when its views and activity no longer
        // apply.
        if (isAdded()) {
            // Posting to the UI thread lets callers report from any thread. A level outside 0 to 3
            // leaves the banner as it was.
            if (activityRef != null && activityRef.get() != null)
                activityRef.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (warnLevel == 0){
                            netWarnLayout.setVisibility(View.GONE);
                        }else if(warnLevel==1){
                            netWarnLayout.setVisibility(View.VISIBLE);
                            netWarnText.setText("当前网络状态不佳，建议您停止直播！");
                        }else if(warnLevel==3){
                            netWarnLayout.setVisibility(View.VISIBLE);
                            netWarnText.setText("当前网络状态不佳，建议您停止连麦！");
                        }else if(warnLevel==2){
                            netWarnLayout.setVisibility(View.VISIBLE);
                            netWarnText.setText("当前网络状态不佳，请检查您的网络设置");
                        }
                    }
                });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_room_main, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the marquee scrolling when the fragment is destroyed.
        if (titleMarquee != null) {
            titleMarquee.pauseScroll();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Captured here because getActivity() is only known to be non-null once the view exists.
        activityRef = new WeakReference<Activity>(getActivity());

        rippleView = (RippleBackground) view.findViewById(R.id.room_start_live_audio_top_ripple);
        topLayout = (ViewGroup) view.findViewById(R.id.room_start_live_audio_top_layout);
        titleMarquee = (SimpleMarqueeView) view.findViewById(R.id.room_start_live_audio_top_title);
        avatarView = (ImageView) view.findViewById(R.id.room_start_live_audio_top_appface);


        viewPager = (ViewPager) view.findViewById(R.id.room_main_viewpager);
        // Uses the child fragment manager, so the pages are owned by this fragment rather than by
        // the activity.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new EmptyFragment();
                } else if (position == 1) {
                    // Cached, so that later getItem calls return the same instance. The presenter
                    // is whatever lianMaiController held at first creation; a later
                    // setLianMaiController call does not reach it.
                    if (lianMaiFragment == null) {
                        lianMaiFragment = new RoomLayerFragment();
                        lianMaiFragment.setPresenter(lianMaiController);
                    }

                    return lianMaiFragment;
                }
                // Unreachable while getCount returns 2, since only positions 0 and 1 are
                // requested.
                return null;
            }

            // Pages are never destroyed, so both pages stay alive while swiping
            @Override
            public void destroyItem(View view, int i, Object o) {

            }

            @Override
            public void destroyItem(ViewGroup viewGroup, int i, Object o) {

            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        // Opens on the RoomLayerFragment page. A swipe right reveals the empty page.
        viewPager.setCurrentItem(1);

        // Bound last, so until this line showNetworkWarning still sees null and returns.
        netWarnLayout = (LinearLayout) view.findViewById(R.id.room_start_live_net_warn_layout);
        netWarnText = (TextView) view.findViewById(R.id.room_start_live_net_warn_text);
    }

    public void refreshTopBar(boolean isReset) {
        // Shows the bar only for a live room when not resetting. For example, isReset false in a
        // live room shows the bar and starts the ripple; isReset true hides it even in a live
        // room.
        if (!isReset && RoomManager.getInstance().isLiveRoom()) {
            topLayout.setVisibility(View.VISIBLE);
            rippleView.setVisibility(View.VISIBLE);
            titleMarquee.setText(RoomManager.getInstance().getRoomTitle(), true);
            ImageLoader.loadImage(avatarView, RoomManager.getInstance().getAvatarUrl());

            rippleView.startRippleAnimation();
        } else {
            topLayout.setVisibility(View.GONE);
            rippleView.setVisibility(View.GONE);

            // Pausing the marquee and stopping the ripple when hidden keeps them from animating
            // out of sight.
            titleMarquee.pauseScroll();
            rippleView.stopRippleAnimation();
        }
    }

    public void setLianMaiController(RoomView lianMaiController) {
        this.lianMaiController = lianMaiController;
    }


}
