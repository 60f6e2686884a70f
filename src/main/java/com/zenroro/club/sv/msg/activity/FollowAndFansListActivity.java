/*
 * Shows three swipeable list pages (the sweet-friends list, the follow list and the fans list)
 * under a tab strip with a sliding indicator line, and adds a group-send select mode and a sort
 * dialog that apply only to the first page. Tabs, swipes and the launch intent all route through
 * selectTab, which keeps currentTab, tab colours, the pager position and the title-bar buttons in
 * step. Select mode has no flag of its own: it is on while leftText is visible. sendGroupMessage
 * turns it on after a server reply, and exitSelectMode turns it off.
 */
package com.zenroro.club.sv.msg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.http.IMSendMultiResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.dialog.FriendsOrderDialog;
import com.zenroro.club.sv.message.p2p.FollowListFragment;
import com.zenroro.club.sv.message.p2p.FansListFragment;
import com.zenroro.club.sv.message.p2p.friends.SweetFriendsFragment;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FollowAndFansListActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Created on the first tap on the sort button and reused afterwards, so its listener is
	 * attached only once.
	 */
	FriendsOrderDialog dialog;

	private View backButton;
	private TextView titleText;
	private TextView rightText;
	private RelativeLayout rightLayout;
	private ImageView rightImage;
	private TextView leftText;

	private ViewPager viewPager;
	private View lineView;
	private TextView fansTab, followTab, closeTab;

	/**
	 * Order is fixed by setupViewPager: index 0 is the SweetFriendsFragment that select mode and
	 * sorting cast to, then follow, then fans.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * Tab labels indexed like the pager pages (0 close, 1 follow, 2 fans), so one index picks both
	 * the page and the label to highlight.
	 */
	private TextView[] views = new TextView[3];

	/**
	 * One ninth of the screen width, so each of the three tabs is three lineWidths wide.
	 */
	private int lineWidth;
	/**
	 * Starts at -1 so the first selectTab call never matches it and has no previous label to grey
	 * out.
	 */
	private int currentTab = -1;

	private void setupViewPager() {

		Fragment f1 = new SweetFriendsFragment();
		Fragment f2 = new FollowListFragment();
		Fragment f3 = new FansListFragment();

		fragments.add(f1);
		fragments.add(f2);
		fragments.add(f3);

		viewPager.setAdapter(new FollowFansPagerAdapter(getSupportFragmentManager()));

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// move the indicator line along with the page scroll
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lineView.getLayoutParams();
				// Each tab spans 3 × lineWidth, and the extra lineWidth centres the line inside
				// its tab. With a 1080-pixel screen, lineWidth is 120; halfway from page 1 to page
				// 2 (arg0 = 1, arg1 = 0.5) the margin is 120 + 360 + 180 = 660.
				params.leftMargin = (int)(lineWidth + arg0 * lineWidth * 3 + lineWidth * 3 * arg1);
				lineView.setLayoutParams(params);

			}

			@Override
			public void onPageSelected(int arg0) {
				// Swipes go through the same tab logic as taps. When selectTab itself moved the
				// pager, this call returns at once because currentTab already equals the index.
				selectTab(arg0);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	class FollowFansPagerAdapter extends FragmentPagerAdapter {

		FollowFansPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		/**
		 * Leaves out the superclass call, so a page that leaves the offscreen window is not
		 * detached and keeps its view.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
	}

	/**
	 * Returns true only if select mode was on and has been left. Callers use the result to decide
	 * whether back should close the screen.
	 */
	private boolean exitSelectMode(){
		if (leftText.getVisibility() == View.VISIBLE && fragments.size() > 0) {
			titleText.setText(getResources().getString(R.string.follow_and_contacts));
			backButton.setVisibility(View.VISIBLE);
			leftText.setVisibility(View.GONE);
			// Relies on page 0 always being the SweetFriendsFragment added first in
			// setupViewPager.
			SweetFriendsFragment fragment = (SweetFriendsFragment) fragments.get(0);
			fragment.setMultiSelect(false, 0);
			return true;
		}
		return false;
	}

	/**
	 * Sends only the auth parameters. The reply decides whether select mode starts.
	 */
	private void sendGroupMessage() {
		HashMap<String, String> params = CommonUtils.getAuthParams();
		RequestParams requestParams = new RequestParams(params);

		HttpApiClient.postRequest(DomainConfig.getApiUrl("/social/im/send_multi"), requestParams, new ApiResponseHandler(IMSendMultiResponse.class) {
			@Override
			public void onFailure(Throwable arg0) {
				CommonUtils.showToast(getString(R.string.fail_to_net));
			}

			@Override
			public void onSuccess(HttpBaseResponse baseResponse) {
				if (baseResponse.getResult() == 1) {
					IMSendMultiResponse myResponse = (IMSendMultiResponse) baseResponse;
					// Select mode starts only when the server returns a positive number, which is
					// passed on unchanged to the fragment's multi-select. A result of 1 with zero
					// data does nothing.
					if (fragments.size() > 0 && myResponse.getData() > 0) {
						titleText.setText("选择密友");
						backButton.setVisibility(View.GONE);
						leftText.setVisibility(View.VISIBLE);
						SweetFriendsFragment fragment = (SweetFriendsFragment) fragments.get(0);
						fragment.setMultiSelect(true, myResponse.getData());
					}
				} else {
					CommonUtils.showToast(baseResponse.getMsg());
				}
			}
		});
	}

	private void initView() {
		titleText = (TextView) findViewById(R.id.top_title);
		titleText.setText(getResources().getString(R.string.follow_and_contacts));
		backButton = findViewById(R.id.top_back);
		backButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		leftText = (TextView) findViewById(R.id.top_left_text);
		leftText.setText("取消");
		leftText.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		rightText = (TextView) findViewById(R.id.top_right_text);
		rightText.setText("群发");
		rightText.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		rightLayout = (RelativeLayout) findViewById(R.id.top_right);
		rightLayout.setVisibility(View.VISIBLE);
		rightLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		rightImage = (ImageView) findViewById(R.id.top_right_img);
		rightImage.setImageResource(R.drawable.order);

		viewPager = (ViewPager) findViewById(R.id.follow_and_fans_match_list_vp);
		// A limit of 2 around any page covers all three pages, so none of them is rebuilt when
		// switching tabs.
		viewPager.setOffscreenPageLimit(2);

		lineView = findViewById(R.id.follow_and_fans_line_view);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lineView.getLayoutParams();
		// Must run before setupViewPager, because the scroll listener reads lineWidth.
		params.width = (int) (ScreenMetrics.screenWidth / 9f);
		lineWidth = params.width;

		fansTab = (TextView) findViewById(R.id.tab_fans);
		followTab = (TextView) findViewById(R.id.tab_follow);
		closeTab = (TextView) findViewById(R.id.tab_close);

		closeTab.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		fansTab.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		followTab.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

		views[0] = closeTab;
		views[1] = followTab;
		views[2] = fansTab;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any OK result from a launched screen ends select mode. Other result codes leave it as it
		// is.
		if (resultCode == RESULT_OK) {
			this.exitSelectMode();
		}
	}

	@Override
	public void onBackPressed() {
		// Back leaves select mode instead of closing only on tab 0. On other tabs the
		// short-circuit skips exitSelectMode and the screen finishes.
		if (currentTab != 0 || !exitSelectMode())
			this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_left_text:
				this.exitSelectMode();
				break;
			case R.id.top_right_text:
				this.sendGroupMessage();
				break;

			case R.id.top_back:
				finish();
				break;
			case R.id.top_right:
				if (dialog == null) {
					dialog = new FriendsOrderDialog(this);
					dialog.setOnOrderChangeListener(new FriendsOrderDialog.OrderChangeListener() {
						@Override
						public void onOrderChanged(boolean isSortByActive) {
							// The chosen order is applied only to the first page. The check guards
							// against an empty fragment list.
							dialog.dismiss();
							if (fragments.size() > 0) {
								SweetFriendsFragment fragment = (SweetFriendsFragment) fragments.get(0);
								fragment.setSortByActive(isSortByActive);
							}
						}
					});
				}
				dialog.show();
				break;
			case R.id.tab_close:
				selectTab(0);
				break;
			case R.id.tab_follow:
				selectTab(1);
				break;
			case R.id.tab_fans:
				selectTab(2);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow_and_fans_list);
		// "1", "2" and "3" open tabs 0, 1 and 2. A missing, empty or other value falls through to
		// tab 0.
		String fans = getIntent().getStringExtra("fans");
		initView();
		// Must come after initView, because it needs viewPager and lineView, and before selectTab,
		// which moves the pager.
		setupViewPager();
		if (!TextUtils.isEmpty(fans)) {
			if ("1".equals(fans)) {
				selectTab(0);
				return;
			} else if ("2".equals(fans)) {
				selectTab(1);
				return;
			} else if ("3".equals(fans)) {
				selectTab(2);
				return;
			}
		}
		selectTab(0);
	}

	private void selectTab(int index) {
		if (index == currentTab) {
			return;
		}
		if (currentTab >= 0) {
			views[currentTab].setTextColor(getResources().getColor(R.color.color_grey_999999));
		}
		views[index].setTextColor(getResources().getColor(R.color.black));
		// Set before setCurrentItem so that the onPageSelected callback it triggers sees the same
		// index and returns early.
		currentTab = index;
		viewPager.setCurrentItem(index, true);
		if (index == 0) {
			// The group-send text shows only when the user's gender value is 2. The sort button
			// shows on tab 0 for everyone.
			if (UserManager.getInstance().getGender() == 2) {
				rightText.setVisibility(View.VISIBLE);
			} else {
				rightText.setVisibility(View.GONE);
			}
			rightLayout.setVisibility(View.VISIBLE);
		} else {
			rightText.setVisibility(View.GONE);
			rightLayout.setVisibility(View.GONE);
			// Leaving the first tab always cancels a pending multi-select, so select mode never
			// survives off its page.
			exitSelectMode();
		}
	}
}
