/*
 * Shows a nine-tab ranking screen in which each ViewPager page holds one list, and a row of
 * scrollable title text mirrors the TabLayout. Tab order depends on gender: for gender 1 the rcost
 * (女神) boards come first, otherwise the cost (富豪) boards do. Choosing a tab by swipe, title tap or
 * TabLayout sets currentTab. After a 200 ms delay that then scrolls the titles, restyles them and
 * calls updateTabHeader, which picks a label prefix and calls loadRank. loadRank either posts to
 * /rank/getrank, letting bindRankData fill the per-tab caches, or redraws from those caches
 * through showPage.
 */
package com.zenroro.club.sv.my.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.axiaodiao.huacha.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.SlowHorizontalScrollView;
import com.zenroro.club.sv.bean.RoomRankHttpResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.live.activity.H5WebViewActivity;
import com.zenroro.club.sv.live.adapter.ViewPagerAdapter;
import com.zenroro.club.sv.login.session.LoginManager;
import com.zenroro.club.sv.my.adapter.RoomRankAdapter;
import com.zenroro.club.sv.my.view.ObservableScrollView;
import com.zenroro.club.sv.my.view.ScrollListener;
import com.zenroro.club.sv.my.view.TabLayout;
import com.zenroro.club.sv.my.view.NoScrollListView;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All per-tab state lives in arrays sized by titles.length, which is nine; buildTitleTabs replaces
 * titles with another nine-entry array, so tab indexes stay inside these arrays.
 */
public class NewRankingListActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout backLayout;
	private TextView titleText;
	private SlowHorizontalScrollView titleScrollView;
	private LinearLayout titleContent;

	/**
	 * Index of the page being shown; delayed runnables and HTTP callbacks read it when they run,
	 * so it can change between a request and its reply.
	 */
	private int currentTab = 0;

	private int screenWidth;
	private int screenHeight;
	/**
	 * Set in onCreate to screenWidth / 4 + 20, e.g. 1080 / 4 + 20 = 290 px, and used as the width
	 * of each title and tab.
	 */
	private int itemWidth = 0;
	private LinearLayout.LayoutParams viewPagerParams;//对这个进行重新设置
	/**
	 * Count of 75 dp rows that fit below 144 dp of chrome; bindRankData compares the row count
	 * against it to pick a fixed or a row-based height.
	 */
	private int visibleTabCount;
	private TabLayout tabLayout;
	private View hourTopLayout;
	private LayoutInflater inflater;
	//上部分头像昵称信息
	private ImageView myUserImage;
	private TextView myValueText;
	private TextView myRankText;
	/**
	 * The initial order matches the gender 1 layout; buildTitleTabs reassigns it before any page
	 * is built.
	 */
	private String[] titles = {"小时女神","今日女神","新晋女神","本周女神","本月女神","今日富豪","新晋富豪","本周富豪","本月富豪"};
	private NoScrollListView[] rankLists = new NoScrollListView[titles.length];
	private View[] emptyViews = new View[titles.length];

	//下面的 底部信息的显示隐藏
	private ObservableScrollView scrollView;
	private RelativeLayout bottomLayout;
	private RelativeLayout headerLayout;
	private LinearLayout titleMenuLayout;



	private ViewPager viewPager;
	private LinearLayout[] pageLayouts = new LinearLayout[titles.length];

	private RoomRankAdapter rankAdapter;
	/**
	 * Tab indexes that have been bound with non-empty data; loadRank consults it to skip a network
	 * call.
	 */
	private List<Integer> loadedTabs = new ArrayList<>();
	private boolean rankLoaded;
	private boolean hasRankData;//是否已有榜单数据
	private String valuePrefix = "";
	private String valueSuffix = "";

	private boolean firstScroll = true;

	/**
	 * Filled by setupPages only from the page titled 小时女神, then written by loadHourTop3.
	 */
	private View[] top3Views = new View[3];
	private ImageView[] top3Images = new ImageView[3];

	private ImageView titleImage;

	private int[] myValues = new int[titles.length];//值
	private int[] myRanks = new int[titles.length];//排名(如果为0的化就没有，最高的就是1)
	private String[] myAppfaces = new String[titles.length];/**头像图片**/
	private int itemHeight;

	private View topRightView;
	private ImageView topRightImage;

	/**
	 * Pager height that bindRankData computed for each tab, restored by showPage when the tab is
	 * revisited.
	 */
	private int[] pageHeights = new int[titles.length];
	/**
	 * Sum of entry values per tab, filled only on debug devices and shown in the title.
	 */
	private long[] pageScores = new long[titles.length];

	//底部的显示和隐藏动画
	private AnimatorSet showAnimator;
	private AnimatorSet hideAnimator;
	//显示底部，动画
	private void showBottomBar() {
		//又新显示的时候，就不隐藏了
		if (hideAnimator != null && hideAnimator.isRunning()) {
			hideAnimator.cancel();
		}
		// Once a running hide has been cancelled this check passes, so each call builds a new set;
		// starting from the current translationY lets the bar reverse from wherever the hide
		// stopped and slide back to 0 over 500 ms.
		if (hideAnimator == null || !hideAnimator.isRunning()) {
			showAnimator = new AnimatorSet();
			ArrayList<Animator> allAnims = new ArrayList<>();
			if (bottomLayout != null) {
				allAnims.add(ObjectAnimator.ofFloat(bottomLayout, "translationY", new float[]{bottomLayout.getTranslationY(), 0f}));
			}
			showAnimator.setDuration(500);
			showAnimator.playTogether(allAnims);
			showAnimator.start();
		}
	}
	//隐藏底部 ，动画
	private void hideBottomBar() {
		//先取消正在显示;
		if (showAnimator != null && showAnimator.isRunning()) {
			showAnimator.cancel();
		}
		if (showAnimator == null || !showAnimator.isRunning()) {
			hideAnimator = new AnimatorSet();
			ArrayList<Animator> allAnims = new ArrayList<>();
			if (bottomLayout != null) {
				// The target is the bar's own height, which moves it just below its resting place;
				// 300 ms makes hiding quicker than showing.
				allAnims.add(ObjectAnimator.ofFloat(bottomLayout, "translationY", new float[]{bottomLayout.getTranslationY(), bottomLayout.getHeight()}));
			}
			hideAnimator.setDuration(300);
			hideAnimator.playTogether(allAnims);
			hideAnimator.start();
		}
	}
	//初始化一个位置
	private void selectInitialTab() {
		// Maps the page extra to an index in the gender-dependent order: rank_cost_day is 今日富豪,
		// giving 5 for gender 1 and 0 otherwise; rank_rcost_day is 今日女神, giving 1 or 5;
		// rank_rcost_hour is 小时女神, giving 0 or 4; any other value keeps 0.
		int targetTab = 0;
		Intent intent = getIntent();
		if (intent != null) {
			String page = intent.getStringExtra("page");
			if (!TextUtils.isEmpty(page)) {
				if (page.equals("rank_cost_day")) {
					//如果是女生的话，今日富豪在第6个
					if (UserManager.getInstance().getGender() == 1) {
						targetTab = 5;
					}
				} else if (page.equals("rank_rcost_day")) {
					//如果是女生的话
					if (UserManager.getInstance().getGender() == 1) {
						targetTab = 1;
					} else {
						targetTab = 5;
					}
				} else if (page.equals("rank_rcost_hour")) {
					//如果是男生的话
					if (UserManager.getInstance().getGender() != 1) {
						targetTab = 4;
					}
				}
			}
		}
		// Must run after setupPages has set the adapter; for a non-zero target the page-change
		// listener does the selection work.
		viewPager.setCurrentItem(targetTab);
		//位置为0时，并不会进入监听器里面，所以在这里处理
		if (targetTab == 0) {
			currentTab = targetTab;
			highlightTab(currentTab);
			updateTabHeader();
		}
	}


	//榜单的类型修改
	private void buildTitleTabs() {
		// Earlier children are cleared so a rebuild does not stack titles; child index i equals
		// tab index i, which highlightTab relies on.
		titleContent.removeAllViews();
		if (UserManager.getInstance().getGender() == 1) {
			titles = new String[]{"小时女神", "今日女神", "新晋女神", "本周女神", "本月女神", "今日富豪", "新晋富豪", "本周富豪","本月富豪"};
		} else {
			titles = new String[]{"今日富豪", "新晋富豪", "本周富豪", "本月富豪", "小时女神", "今日女神", "新晋女神", "本周女神", "本月女神"};
		}

		((FrameLayout.LayoutParams) titleContent.getLayoutParams()).width = (int) ((itemWidth + ScreenUtil.dip2px(10)) * titles.length
				+ (ScreenMetrics.screenWidth - (itemWidth + ScreenUtil.dip2px(10))));
		// The width set just above is one step (itemWidth plus 10 dp) per title plus a screen
		// width less one step, so the last title can reach the left edge: with a 1080 px screen,
		// itemWidth 290 and 10 dp = 30 px, the step is 320 and the width is 320 * 9 + 760 = 3640;
		// tab 8 scrolls to 2560, ending exactly at 3640.
		for (int i = 0; i < titles.length; i++) {
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Only the first title gets a left margin, so every step between titles is itemWidth
			// plus one 10 dp right margin.
			if (i == 0) {
				lParams.leftMargin = ScreenUtil.dip2px(10);
			}
			lParams.rightMargin = ScreenUtil.dip2px(10);
			TextView textView = new TextView(NewRankingListActivity.this);
			textView.setTextAppearance(NewRankingListActivity.this, R.style.top_category_scroll_view_item_text);
			textView.setId(i);
			textView.setGravity(Gravity.CENTER);
			textView.setAlpha(0.7f);
			textView.setText(titles[i]);
			textView.setTextColor(getResources().getColor(R.color.color_cbcbcb));
			textView.setLayoutParams(lParams);
			// Title 0 starts in the selected style to match currentTab 0 before highlightTab has
			// run.
			if (i == 0) {
				textView.setTextColor(getResources().getColor(R.color.white));
				textView.getPaint().setFakeBoldText(true);
				textView.setTextSize(22);
			}
			final int current = i;
			textView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only moves the pager; the page-change listener then updates currentTab and
					// loads the data.
					viewPager.setCurrentItem(current);
				}
			}));
			titleContent.addView(textView);
		}
	}

	/**
	 * Titles must be built first, because setupPages reads the reassigned titles array to find the
	 * page that holds the hour top-three strip.
	 */
	private void setupTabs() {
		buildTitleTabs();
		setupPages();
	}

	//根据当前位置设置数值前缀并加载榜单
	private void updateTabHeader() {
		// Each branch pairs a board type (rcost for 女神 tabs, cost for 富豪 tabs) with a daytype of
		// hour, day, rookie, week or month, in the same order as the titles that buildTitleTabs
		// picked; 今日 and 新晋 tabs share the 今日 prefix, and only the hour tab also requests the top
		// three.
		if (UserManager.getInstance().getGender() == 1) {
			if (currentTab == 0) {//小时 女神
				valuePrefix = "小时魅力  ";
				valueSuffix = "";
				loadRank("rcost", "hour");
				loadHourTop3();
			} else if (currentTab == 1) {//今日女神
				valuePrefix = "今日魅力  ";
				valueSuffix = "";
				loadRank("rcost", "day");
			} else if (currentTab == 2) {//新晋女神
				valuePrefix = "今日魅力  ";
				valueSuffix = "";
				loadRank("rcost", "rookie");
			} else if (currentTab == 3) {//本周女神
				valuePrefix = "本周魅力  ";
				valueSuffix = "";
				loadRank("rcost", "week");
			} else if (currentTab == 4) {//本月女神
				valuePrefix = "本月魅力  ";
				valueSuffix = "";
				loadRank("rcost", "month");
			} else if (currentTab == 5) {//今日富豪
				valuePrefix = "今日贡献  ";
				valueSuffix = "";
				loadRank("cost", "day");
			} else if (currentTab == 6) {//新晋富豪
				valuePrefix = "今日贡献  ";
				valueSuffix = "";
				loadRank("cost", "rookie");
			} else if (currentTab == 7) {//本周富豪
				valuePrefix = "本周贡献  ";
				valueSuffix = "";
				loadRank("cost", "week");
			} else if (currentTab == 8) {//本月富豪
				valuePrefix = "本月贡献  ";
				valueSuffix = "";
				loadRank("cost", "month");
			}
		} else {
			if (currentTab == 0) {
				valuePrefix = "今日贡献  ";
				valueSuffix = "";
				loadRank("cost", "day");
			} else if (currentTab == 1) {
				valuePrefix = "今日贡献  ";
				valueSuffix = "";
				loadRank("cost", "rookie");
			} else if (currentTab == 2) {
				valuePrefix = "本周贡献  ";
				valueSuffix = "";
				loadRank("cost", "week");
			} else if (currentTab == 3) {
				valuePrefix = "本月贡献  ";
				valueSuffix = "";
				loadRank("cost", "month");
			} else if (currentTab == 4) {
				valuePrefix = "小时魅力  ";
				valueSuffix = "";
				loadRank("rcost", "hour");
				loadHourTop3();
			} else if (currentTab == 5) {
				valuePrefix = "今日魅力  ";
				valueSuffix = "";
				loadRank("rcost", "day");
			} else if (currentTab == 6) {
				valuePrefix = "今日魅力  ";
				valueSuffix = "";
				loadRank("rcost", "rookie");
			} else if (currentTab == 7) {
				valuePrefix = "本周魅力  ";
				valueSuffix = "";
				loadRank("rcost", "week");
			} else if (currentTab == 8) {
				valuePrefix = "本月魅力  ";
				valueSuffix = "";
				loadRank("rcost", "month");
			}
		}
	}

	//向上滑动画
	public void animateTitleImage() {
		// Waits 150 ms, then slides titleImage up 110 px over 1.5 s and keeps it there through
		// fillAfter; any exception from the view is swallowed.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -110);
					animation.setDuration(1500);
					titleImage.setAnimation(animation);
					animation.setFillAfter(true);
					animation.start();
				} catch (Exception e) {

				}
			}
		}, 150);
	}

	public void loadHourTop3() {
		// Same endpoint and parameters as the hour board, plus last set to 1; the reply fills only
		// the three avatar slots, so setupPages must already have set top3Views.
		HashMap<String, String> params = CommonUtils.getAuthParams();
		params.put("type", "rcost");
		params.put("daytype", "hour");
		params.put("last", "1");
		HttpApiClient.postRequest(DomainConfig.getApiUrl("/rank/getrank"), new RequestParams(params), new ApiResponseHandler(RoomRankHttpResponse.class) {
			@Override
			public void onFailure(Throwable error) {
				top3Views[0].setVisibility(View.GONE);
				top3Views[1].setVisibility(View.GONE);
				top3Views[2].setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(HttpBaseResponse response) {
				// All three slots are hidden first, so a reply with fewer entries leaves the extra
				// slots hidden instead of showing earlier avatars.
				top3Views[0].setVisibility(View.GONE);
				top3Views[1].setVisibility(View.GONE);
				top3Views[2].setVisibility(View.GONE);
				if(response.getResult() == 1) {
					RoomRankHttpResponse.RoomRankData data = ((RoomRankHttpResponse) response).getData();
					if (data == null || data.getRank() == null || data.getRank().size() <= 0) {
						return;
					}
					List<RoomRankHttpResponse.RoomRank> rank = data.getRank();
					int size = rank.size();
					// The break after index 2 caps the loop at three entries even when the list is
					// longer; an entry without an appface leaves its slot hidden.
					for (int i = 0; i < size; i++) {
						if (rank.get(i).getAppface() != null) {
							top3Views[i].setVisibility(View.VISIBLE);
							ImageLoader.loadImage(top3Images[i], rank.get(i).getAppface());
						}
						if (i == top3Views.length - 1) {
							break;
						}
					}
				}
			}
		});
		// Dismisses the progress dialog after 5 seconds whatever the request outcome.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dismissProgressDialog();
			}
		},5000L);

	}

	public void setupPages(){
		final ArrayList<View> pages = new ArrayList<View>();
		// Inflates one newranking_layout per title and keeps its views in per-index arrays, so
		// bindRankData and showPage can reach a page by tab index.
		for (int i = 0; i<titles.length;i++){
			pageLayouts[i] = (LinearLayout) inflater.inflate(R.layout.newranking_layout, null);
			rankLists[i] = (NoScrollListView) pageLayouts[i].findViewById(R.id.ranking_list);
			emptyViews[i] = pageLayouts[i].findViewById(R.id.ranking_empty);
			if (titles[i].equals("小时女神")) {//小时女神页要显示top3
				hourTopLayout = pageLayouts[i].findViewById(R.id.rank_hour_top_layout);
				hourTopLayout.setVisibility(View.VISIBLE);
				top3Views[0] = hourTopLayout.findViewById(R.id.rank_hour_top_rank1);
				top3Views[1] = hourTopLayout.findViewById(R.id.rank_hour_top_rank2);
				top3Views[2] = hourTopLayout.findViewById(R.id.rank_hour_top_rank3);
				top3Images[0] = (ImageView) hourTopLayout.findViewById(R.id.rank_hour_top_img1);//是个图片
				top3Images[1] = (ImageView) hourTopLayout.findViewById(R.id.rank_hour_top_img2);
				top3Images[2] = (ImageView) hourTopLayout.findViewById(R.id.rank_hour_top_img3);
				final View.OnClickListener mHourClickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//打开上一小时榜单
						Intent intent = new Intent(NewRankingListActivity.this, RankLastHourActivity.class);
						startActivity(intent);
					}
				};

				hourTopLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(mHourClickListener));
			}
			pages.add(pageLayouts[i]);
		}

		// Tab names are added in titles order, so the TabLayout index, the pager index and
		// currentTab all refer to the same board.
		viewPager.setAdapter(new ViewPagerAdapter(pages));/**将数据进行展示**/
		tabLayout.setNormalColor(getResources().getColor(R.color.gray_99));
		tabLayout.setTabWidth(itemWidth, true);
		for (int i = 0; i < titles.length; i++) {
			tabLayout.addTab(i, titles[i]);
		}
		tabLayout.initTabs();
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				tabLayout.setScrollOffset(position, positionOffset);
			}
			@Override
			public void onPageSelected(int selectedPosition) {
				//如果相同的话，不进行改变
				if (currentTab == selectedPosition) {
					return;
				}
				// 重新设置listview height
				viewPagerParams.height = screenHeight - ScreenUtil.dip2px(144);
				((LinearLayout.LayoutParams) rankLists[currentTab].getLayoutParams()).height = viewPagerParams.height;
				// Before switching, the leaving tab's list and the pager are reset to the screen
				// height minus 144 dp, so a long previous list does not keep the pager tall while
				// the new tab loads; showPage or bindRankData later sets the final height.
				viewPager.setLayoutParams(viewPagerParams);
				currentTab = selectedPosition;

				// The delayed runnable reads currentTab when it fires, so if another switch
				// happens within the 200 ms the later tab is the one scrolled to and loaded.
				tabLayout.selectTab(selectedPosition);
				//选择位置，也就代表，内容需要进行修改
				new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										// 加载数据
										scrollTabTo(currentTab);
										highlightTab(currentTab);
										updateTabHeader();
									}
								}, 200);

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		//添加一个监听，
		tabLayout.setOnSelectedCallBack(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(int position) {
				if (currentTab == position) {
					return;
				}
				viewPagerParams.height = screenHeight - ScreenUtil.dip2px(144);
				((LinearLayout.LayoutParams) rankLists[currentTab].getLayoutParams()).height = viewPagerParams.height;
				viewPager.setLayoutParams(viewPagerParams);
				// currentTab is set before setCurrentItem, so the onPageSelected that this call
				// triggers sees the same index and returns early, which prevents a second load.
				currentTab = position;
				viewPager.setCurrentItem(position);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						scrollTabTo(currentTab);
						highlightTab(currentTab);
						updateTabHeader();
					}
				}, 200);
			}
		});
	}
	public void initView() {
		//头部
		backLayout = (RelativeLayout) findViewById(R.id.top_back);
		titleText = (TextView) findViewById(R.id.top_title);
		titleText.setText("排行榜");
		backLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

		topRightView = findViewById(R.id.top_right);
		topRightImage = (ImageView) findViewById(R.id.top_right_img);
		topRightImage.setImageDrawable(getResources().getDrawable(R.drawable.rank_top_help));
		topRightView.setVisibility(View.VISIBLE);
		topRightView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

		titleImage = (ImageView) findViewById(R.id.titleimageView);
		viewPager = (ViewPager) findViewById(R.id.merchant_view_pager);/**根据id找到viewpager**/

		titleScrollView = (SlowHorizontalScrollView) findViewById(R.id.titleScrollView);
		titleContent = (LinearLayout) findViewById(R.id.titleContent);

		//上面发现头部的信息
		myUserImage = (ImageView) findViewById(R.id.myuserimg);
		myValueText = (TextView) findViewById(R.id.myuserstarnumber);
		myRankText = (TextView) findViewById(R.id.myuserstar);

		//下面的一些信息
		scrollView = (ObservableScrollView) findViewById(R.id.myScrollView);
		bottomLayout = (RelativeLayout) findViewById(R.id.mycouponbottom);
		headerLayout = (RelativeLayout) findViewById(R.id.myheader);
		titleMenuLayout = (LinearLayout) findViewById(R.id.visibilitytitlemenu);

		tabLayout = (TabLayout) findViewById(R.id.tab_FindFragment_title);/**根据id找到tabLayout**/
		// Row height of 75 dp; with a 1920 px screen at density 3, (1920 - 432) / 225 gives a
		// visibleTabCount of 6 by integer division.
		itemHeight = ScreenUtil.dip2px(75);
		visibleTabCount = (screenHeight - ScreenUtil.dip2px(144)) / itemHeight;
		// Keeps the pager's own params object, which later code mutates and reapplies.
		viewPagerParams = (LinearLayout.LayoutParams) viewPager.getLayoutParams();

		// Needs itemWidth, inflater and viewPagerParams to be set already.
		setupTabs();
		scrollView.setOnScrollChangedListener(new ScrollListener() {
			@Override
			public void onScrollChanged(int t, int oldy) {
				// The floating title menu appears once the scroll offset t reaches the header's
				// height, and becomes invisible above that point.
				if (t - headerLayout.getHeight() >= 0) {
					titleMenuLayout.setVisibility(View.VISIBLE);
				} else {
					titleMenuLayout.setVisibility(View.INVISIBLE);
				}
			}

			// The bottom bar hides when scrolling starts and returns when it ends.
			@Override
			public void onScrollEnd() {
				showBottomBar();
			}

			@Override
			public void onScrollStart() {
				hideBottomBar();
			}

			@Override
			public void onScrollStateChanged(boolean update) {
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_back:/**返回**/
				finish();
				break;
			case R.id.top_right:/**帮助**/
				Intent intent =new Intent(this,H5WebViewActivity.class);
				// The rules URL is passed under the extra key hall_master_data, together with a
				// page title.
				intent.putExtra("hall_master_data", DomainConfig.rulesUrl);
				intent.putExtra("title", "排行榜排序规则");
				startActivity(intent);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_ranking_layout);
		// inflater and the screen sizes must be set before initView, because setupPages inflates
		// the pages and every width and height derives from them; selectInitialTab comes last
		// because it needs the pager adapter.
		inflater = LayoutInflater.from(this);
		screenWidth = (int) ScreenMetrics.screenWidth;
		screenHeight = (int) ScreenMetrics.screenHeight;
		itemWidth = screenWidth / 4+20;
		initView();
		selectInitialTab();
	}


	public void loadRank(String type, final String daytype)
	{
		// The loop sets rankLoaded true only when currentTab is in loadedTabs and some data has
		// been bound, stopping at the first match; with an empty list the body does not run and
		// rankLoaded keeps its previous value.
		for (int i = 0; i < loadedTabs.size(); i++)
		{
			if (currentTab == loadedTabs.get(i) && hasRankData)
			{
				rankLoaded = true;
				break;
			} else
			{
				rankLoaded = false;
			}
		}

		if (!rankLoaded)
		{
			loading();
			// The tab at request time is captured so the reply can be compared with currentTab
			// when it arrives.
			final int requestTab = currentTab;

			HashMap<String, String> params = CommonUtils.getAuthParams();
			params.put("type", type);
			params.put("daytype", daytype);
			HttpApiClient.postRequest(DomainConfig.getApiUrl("/rank/getrank"), new RequestParams(params), new ApiResponseHandler(RoomRankHttpResponse.class) {

				@Override
				public void onFailure(Throwable error) {
					// Failure only closes the dialog; the page keeps whatever it was showing.
					dismissProgressDialog();
				}

				@Override
				public void onSuccess(HttpBaseResponse response) {
					RoomRankHttpResponse.RoomRankData data = ((RoomRankHttpResponse) response).getData();
					if(response.getResult() == 1) {
						// The response is bound only if its tab is still the current one when it arrives.
						if (requestTab == currentTab && currentTab >= 0 && currentTab < titles.length) {
							bindRankData(currentTab, data);
						}
						dismissProgressDialog();
					}else{
						dismissProgressDialog();
					}
				}
			}

			);
			// Fallback that closes the dialog after 5 s even if no callback has arrived.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					dismissProgressDialog();
				}
			},5000L);
		} else
		{
			// For a cached tab, the page is redrawn from the per-tab arrays without a request.
			showPage(currentTab);
		}
	}

	public void scrollTabTo(int position)
	{
		// The offset is position times one title step (itemWidth plus 10 dp), e.g. 3 * 320 = 960
		// px; the first call jumps so the initial tab is placed at once, and later calls animate
		// over 400 ms.
		if (firstScroll)
		{
			firstScroll = false;
			titleScrollView.scrollTo((itemWidth + ScreenUtil.dip2px(10)) * position, 0);
		} else
		{
			titleScrollView.scrollToAnimated((itemWidth + ScreenUtil.dip2px(10)) * position, 0, 400);
		}
	}

	private void highlightTab(int position)
	{
		// Relies on every child of titleContent being a TextView in tab order; the selected one
		// becomes white, opaque, bold and 22 sp, and the rest grey, 0.7 alpha and 18 sp.
		for (int i = 0; i < titleContent.getChildCount(); i++)
		{
			TextView t = (TextView) titleContent.getChildAt(i);
			if (i == position)
			{
				t.setTextColor(getResources().getColor(R.color.white));
				t.setAlpha(1.0f);
				t.getPaint().setFakeBoldText(true);
				t.setTextSize(22);

			} else
			{
				t.setTextColor(getResources().getColor(R.color.color_cbcbcb));
				t.getPaint().setFakeBoldText(false);
				t.setAlpha(0.7f);
				t.setTextSize(18);
			}
		}
	}

	public void showPage(int position)
	{
		// Otherwise the tab's cached leader avatar, own value and own rank are redrawn, using the
		// valuePrefix that updateTabHeader has just set.
		if (rankLists[position].getAdapter().getCount() == 0)
		{
			bottomLayout.setVisibility(View.GONE);
		} else
		{
			Glide.with(getApplicationContext())
					.load(myAppfaces[position])
					.apply(new RequestOptions().placeholder(0).dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
					.into(titleImage);
			animateTitleImage();
			myValueText.setText(valuePrefix + myValues[position] + valueSuffix);
			// Positive ranks are wrapped in a coloured font tag and parsed with Html.fromHtml.
			if (myRanks[position] > 0)
			{
				myRankText.setText(Html.fromHtml("排 " + "<font color='#ff5676'>" + myRanks[position] + "</font>" + " 位"));
			} else
			{
				myRankText.setText("未上榜");
			}
			bottomLayout.setVisibility(View.VISIBLE);
		}
		// Restores the height that bindRankData stored for this tab.
		viewPagerParams.height = pageHeights[position];
		((LinearLayout.LayoutParams) rankLists[position].getLayoutParams()).height = pageHeights[position];
		viewPager.setLayoutParams(viewPagerParams);

		// Debug devices show the stored score sum in the title.
		if (LoginManager.getInstance().isDebugDevice())
		{
			titleText.setText("排行榜(" + pageScores[position] + ")");
		}
	}

	public void bindRankData(int position, RoomRankHttpResponse.RoomRankData data)
	{
		// A non-empty list fills the page and the per-tab caches. A null or empty reply shows the
		// empty view, hides the bottom bar and uses the default height without adding the tab to
		// loadedTabs, so the next visit requests again.
		if(data !=null && data.getRank() != null && data.getRank().size()>0) {
			bottomLayout.setVisibility(View.VISIBLE);
			emptyViews[currentTab].setVisibility(View.GONE);
			hasRankData = true;

			// Marks the tab as cached for loadRank.
			loadedTabs.add(currentTab);

			myValueText.setText(valuePrefix + data.getMy_value() + valueSuffix);
			ImageLoader.loadImage(myUserImage,data.getMy_appface());
			if (data.getMy_rank() > 0) {
				myRankText.setText(Html.fromHtml("排 " + "<font color='#ff5676'>" + data.getMy_rank() + "</font>" + " 位"));
			} else {
				myRankText.setText("未上榜");
			}

			myValues[position] = data.getMy_value();
			myRanks[position] = data.getMy_rank();
			// The title image shows the first entry's avatar, not the user's own, and it is cached
			// in myAppfaces for showPage.
			myAppfaces[position] = data.getRank().get(0).getAppface();
			Glide.with(this)
					.load(data.getRank().get(0).getAppface())
					.apply(new RequestOptions().placeholder(0).dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
					.transition(DrawableTransitionOptions.withCrossFade())
					.into(titleImage);
			animateTitleImage();
			//超过一屏的行数时，按行数计算高度
			if (data.getRank().size() > visibleTabCount) {
				// For example, 20 rows with 6 visible and itemHeight 225 px give 225 * 21 = 4725
				// px, since the formula counts one row more than the list holds.
				viewPagerParams.height = itemHeight * (data.getRank().size() + 1);
			} else {
				viewPagerParams.height = screenHeight - ScreenUtil.dip2px(144);
			}

			// The 小时女神 page also holds the 70 dp top-three strip, so its height grows by that
			// much, e.g. 4725 + 210 = 4935 px.
			if (titles[position].equals("小时女神")) {
				viewPagerParams.height += ScreenUtil.dip2px(70);//头像
			}
			// A new adapter is created on each bind and receives the tab position and the reply's
			// show_score value.
			rankAdapter = new RoomRankAdapter(data.getRank(), this, data.getShow_score(), position);
			rankLists[position].setAdapter(rankAdapter);

			if (LoginManager.getInstance().isDebugDevice()) {
				int score = 0;
				// Sums getValue over all entries, e.g. values 100, 50 and 25 give 175, which is
				// shown in the title and stored for showPage.
				if (data.getRank() != null && data.getRank().size() > 0) {
					for (RoomRankHttpResponse.RoomRank rank : data.getRank()) {
						score += rank.getValue();
					}
				}
				titleText.setText("排行榜(" + score + ")");
				pageScores[position] = score;
			}
		}else{
			bottomLayout.setVisibility(View.GONE);
			emptyViews[currentTab].setVisibility(View.VISIBLE);
			viewPagerParams.height = screenHeight - ScreenUtil.dip2px(144);
		}
		// Both branches end here: the list and the pager get the same height, which is remembered
		// in pageHeights for revisits.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rankLists[position].getLayoutParams();
		lp.height = viewPagerParams.height;
		pageHeights[position] = viewPagerParams.height;
		viewPager.setLayoutParams(viewPagerParams);
	}

}
