/*
 * Drives the home screen's five-tab bottom bar and the ViewPager behind it, using one index space
 * for tab views, icons, labels and fragments. The constructor builds the pages first, because
 * selectTab needs the pager. It then binds the views, hides the tabs listed in saved preferences
 * and selects the saved focus tab. Clicks go through selectTab, which restyles the old and new
 * tabs, plays a bounce animation and switches the page; tapping the current tab again scrolls its
 * fragment to the top instead. Tapping the message tab also schedules a prompt, at most once a
 * day, when the network is unavailable.
 */
package com.zenroro.club.sv.home.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.base.ui.view.dialog.SysNotificationDialog;
import com.zenroro.club.chat.tips.HomeMessageFragment;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.common.utils.NetworkUtils;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.hall.fragment.LiveHomeFragment;
import com.zenroro.club.sv.hall.fragment.TabIndicatorFragment;
import com.zenroro.club.sv.home.adapter.HomePagerAdapter;
import com.zenroro.club.sv.my.fragment.MyBoyFragment;
import com.zenroro.club.sv.my.fragment.MyGirlFragment;
import com.zenroro.club.sv.newlike.fragment.CommunityFragment;
import com.zenroro.club.sv.newlike.fragment.NewLikeHomeFragment;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HomeTabs implements View.OnClickListener {
	
	/**
	 * Pages in tab order 0–4. Each position must match the same position in the view, icon and
	 * text arrays.
	 */
	private List<TabIndicatorFragment> fragments;
	private ViewPager viewPager;

	private View[] tabViews = new View[5];

	private ImageView[] tabIcons = new ImageView[5];

	private TextView[] tabTexts = new TextView[5];

	private Resources resources;

	/**
	 * Indexed by tab position: normalIcons[i] is shown while tab i is unselected, and
	 * selectedIcons[i] while it is selected.
	 */
	private int[] normalIcons = {R.drawable.video_show_normal,
			R.drawable.live_normal,
			R.drawable.like_normal,
			R.drawable.msg_normal,
			R.drawable.my_normal};
	private int[] selectedIcons = {R.drawable.video_show_click,
			R.drawable.live_click,
			R.drawable.like_click,
			R.drawable.msg_click,
			R.drawable.my_click};

	/**
	 * Stays -1 until the first selectTab call, so that call has no previous tab to restyle.
	 */
	private int currentIndex = -1;
	/**
	 * Held weakly so the delayed message-tab check does not keep a finished activity alive. The
	 * check returns early if the activity has been collected.
	 */
	private WeakReference<Activity> activityRef;

	public HomeTabs(FragmentActivity activity) {
		setupViewPager(activity);
		this.activityRef = new WeakReference<Activity>(activity);
		this.resources = activity.getResources();
		bindViews(activity);

		// The stored value is a comma-separated list of tab indexes: "1,3" hides the live and
		// message tabs. Empty pieces, as in "1,,3", are skipped. Every other piece must parse as
		// an integer from 0 to 4.
		String gone = (String) UserManager.getInstance().getPrefs().get("in_home_hidden_tabs", "");
		int index = (int) UserManager.getInstance().getPrefs().get("in_home_focus_tab", 0);
		if (!TextUtils.isEmpty(gone)) {
			String[] gs = gone.split(",");
			for (String g : gs) {
				if(!TextUtils.isEmpty(g)){
					tabViews[Integer.valueOf(g)].setVisibility(View.GONE);
				}
			}
		}

		// currentIndex is still -1 here, so this call takes the restyle branch. A stored index of
		// 5 or more falls back to 0.
		selectTab(index);
	}

	private void refreshFragment(int index) {
		// Reached when the current tab is tapped again; the page scrolls back to its top.
		Fragment fragment = fragments.get(index);
		if (fragment != null) {
			((TabIndicatorFragment) fragment).scrollToTop();
		}
	}

	public void release() {

	}

	/**
	 * @see android.view.View.OnClickListener#onClick(View)
	 */
	@Override
	public void onClick(View v) {
		// The cases fix which view ID maps to which tab index. The mapping must agree with
		// bindViews and with the add order in setupViewPager.
		switch (v.getId()) {
			case R.id.home_like:
				selectTab(0);
				break;
			case R.id.home_live:
				selectTab(1);
				break;
			case R.id.home_video_show:
				selectTab(2);
				break;
			case R.id.home_msg:
				selectTab(3);
				// The Handler is created on the click's thread, so the check runs there 1500 ms
				// after the switch to the message tab.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!NetworkUtils.isNetworkAvailable(NimSessionHelper.getAppContext())) {
							// Holds the time of the last prompt in milliseconds. Comparing it with
							// the start of today allows one prompt per day: a prompt at 09:00
							// blocks any other until the next day starts.
							long time = (long) UserManager.getInstance().getPrefs().get(
									"system_notification_tips_time", 0L);
							// 每天最多提示一次
							boolean notEnabled = time < TimeUtil.getTodayStartTime();
							if (notEnabled) {
								Activity activity = activityRef.get();
								if (activity == null) {
									return;
								}
								Dialog dialog = new SysNotificationDialog(activity);
								try {
									dialog.show();
								} catch (Exception e) {
									LogUtil.getInstance().error(e);
								}
								// The time is saved even when show() throws, so a failed show
								// still counts as today's prompt.
								long now = System.currentTimeMillis();
								UserManager.getInstance().getPrefs().put(
										"system_notification_tips_time", now);
							}
						}
					}
				}, 1500);
				break;
			case R.id.home_my:
				selectTab(4);
				break;

			default:
				break;
		}
	}

	private void setupViewPager(FragmentActivity activity) {
		FragmentManager fm = activity.getSupportFragmentManager();
		fragments = new ArrayList<>();

		fragments.add(CommunityFragment.newInstance());
		fragments.add(LiveHomeFragment.newInstance());
		fragments.add(NewLikeHomeFragment.newInstance());
		// 消息
        fragments.add(HomeMessageFragment.newInstance());
        // A gender value of 2 selects the girl profile page. Any other value gets the boy page.
        if(UserManager.getInstance().getGender() == 2){
			// 我
			fragments.add(MyGirlFragment.newInstance());
		}else{
			// 我
			fragments.add(MyBoyFragment.newInstance());
		}

		viewPager = (ViewPager) activity.findViewById(R.id.vp_tab_widget);
		// A limit equal to the page count (5) keeps every page alive once it has been created.
		viewPager.setOffscreenPageLimit(fragments.size());
		HomePagerAdapter adapter = new HomePagerAdapter(fm, fragments);
		viewPager.setAdapter(adapter);
	}

	/**
	 * Index 2 holds NewLikeHomeFragment because of the add order in setupViewPager. Changing that
	 * order breaks this cast and the one in getMsgFragment.
	 */
	public NewLikeHomeFragment getVideoShowFragment() {
		return ((NewLikeHomeFragment) fragments.get(2));
	}
	public HomeMessageFragment getMsgFragment() {
		return ((HomeMessageFragment) fragments.get(3));
	}

	private void bindViews(Activity activity) {
		tabViews[0] = activity.findViewById(R.id.home_like);
		tabViews[1] = activity.findViewById(R.id.home_live);
		tabViews[2] = activity.findViewById(R.id.home_video_show);
		tabViews[3] = activity.findViewById(R.id.home_msg);
		tabViews[4] = activity.findViewById(R.id.home_my);

		// Each tab's clicks reach onClick through the DotOnclickListener wrapper.
		tabViews[0].setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		tabViews[1].setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		tabViews[2].setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		tabViews[3].setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		tabViews[4].setOnClickListener(DotOnclickListener.getDotOnclickListener(this));


		tabIcons[0] = (ImageView) activity.findViewById(R.id.home_like_img);
		tabIcons[1] = (ImageView) activity.findViewById(R.id.home_live_img);
		tabIcons[2] = (ImageView) activity.findViewById(R.id.home_video_show_img);
		tabIcons[3] = (ImageView) activity.findViewById(R.id.home_msg_img);
		tabIcons[4] = (ImageView) activity.findViewById(R.id.home_my_img);

		tabTexts[0] = (TextView) activity.findViewById(R.id.home_like_text);
		tabTexts[1] = (TextView) activity.findViewById(R.id.home_live_text);
		tabTexts[2] = (TextView) activity.findViewById(R.id.home_video_show_text);
		tabTexts[3] = (TextView) activity.findViewById(R.id.home_msg_text);
		tabTexts[4] = (TextView) activity.findViewById(R.id.home_my_text);

	}


	/**
	 * Example: with tab 1 selected, selectTab(3) gives tab 1 its normal icon and unselected
	 * colour. Tab 3 gets its selected icon and colour and animates, and the pager jumps to page 3
	 * without a smooth scroll. Only indexes of 5 or more are clamped, so callers must pass 0 or
	 * more.
	 */
	public void selectTab(int index) {
		if (index >= tabViews.length) {
			index = 0;
		}
		if (this.currentIndex == index) {
			animateTab(tabIcons[index]);
			refreshFragment(currentIndex);
		} else {
			if (currentIndex >= 0) {
				tabTexts[currentIndex].setTextColor(resources.getColor(R.color.home_btn_none_select_color));

				tabIcons[currentIndex].setImageDrawable(
						resources.getDrawable(normalIcons[currentIndex]));
			}

			tabTexts[index].setTextColor(resources.getColor(R.color.home_btn_select_color));

			tabIcons[index].setImageDrawable(
					resources.getDrawable(selectedIcons[index]));
			animateTab(tabIcons[index]);

			currentIndex = index;
			viewPager.setCurrentItem(index, false);
		}
	}

	private void animateTab(final View view) {
		// The hardware layer is used only while the animation runs; onAnimationEnd removes it.
		view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		// Three evenly spaced keyframes over 400 ms. Scale goes from 1.25 to 0.75 in the first 200
		// ms and back to 1.0 in the next 200 ms, while alpha dips to 0.85 and returns to 1.0.
		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
				view,
				PropertyValuesHolder.ofFloat("scaleX", 1.25f, 0.75f, 1.0f),
				PropertyValuesHolder.ofFloat("scaleY", 1.25f, 0.75f, 1.0f),
				PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.85f, 1.0f)
		);
		animator.setDuration(400);
		animator.setInterpolator(new LinearInterpolator());
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				view.setLayerType(View.LAYER_TYPE_NONE, null);
			}
		});
		animator.start();
	}
}
