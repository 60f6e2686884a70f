/*
 * Shows a skill-filtered recommendation feed under a header with a three-step guide strip, a
 * quick-match panel and a horizontal skill list, plus a floating copy of that list.
 * Pull-to-refresh fetches the user's skills first if none are loaded. The first skill becomes
 * currentSkillId and triggers refresh(), which posts the page and skill and passes results to
 * showRecommendData; load-more only bumps page and calls refresh(). The callbacks share page,
 * refreshing, currentSkillId and dataLoaded, and they touch views built in initContentView, so
 * that setup must run before any request starts. A scroll listener sums vertical movement to
 * decide when the floating skill list replaces the header's one.
 */
package com.zenroro.club.sv.newlike.fragment;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.base.ui.view.smartrefresh.SmartRefreshHelper;
import com.zenroro.club.sv.bean.Skill;
import com.zenroro.club.sv.bean.http.GirlGuideTaskResponse;
import com.zenroro.club.sv.bean.http.NewLikeResponse;
import com.zenroro.club.sv.bean.http.SkillResponse;
import com.zenroro.club.sv.bean.recyclerview.BetterViewHolder;
import com.zenroro.club.sv.bean.recyclerview.ListTypeFactory;
import com.zenroro.club.sv.bean.recyclerview.RecyclerViewMainAdapter;
import com.zenroro.club.sv.bean.recyclerview.Visitable;
import com.zenroro.club.sv.bean.recyclerview.recommend.RecommendBanner;
import com.zenroro.club.sv.bean.recyclerview.recommend.RecommendItem;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.gift.util.ThreadUtils;
import com.zenroro.club.sv.hall.fragment.TabIndicatorFragment;
import com.zenroro.club.sv.live.activity.H5WebViewActivity;
import com.zenroro.club.sv.live.stream.LiveStreamManager;
import com.zenroro.club.sv.newlike.adapter.TopSkillAdapter;
import com.zenroro.club.sv.audio.AudioPlayer;
import com.zenroro.club.sv.newlike.holder.BannerViewHolder;
import com.zenroro.club.sv.newlike.holder.GirlRecommendViewHolder;
import com.zenroro.club.sv.util.CommonUtils;
import com.zenroro.club.sv.util.ImageLoader;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Tab fragment that is also its own click listener, wired only to the quick-match panel in the
 * header.
 */
public class NewLikeRecommendGirlFragment extends TabIndicatorFragment implements View.OnClickListener {
	/**
	 * One-based page sent to the server; reset to 1 by pull-to-refresh and skill changes, raised
	 * by load-more, and lowered again when a load-more request fails.
	 */
	private int page = 1;
	private RecyclerView recommendList = null;
	private SmartRefreshLayout refreshLayout;
	/**
	 * True when the pending request came from pull-to-refresh, false for load-more; the callbacks
	 * use it to pick finishRefresh or finishLoadMore.
	 */
	private boolean refreshing;
	/**
	 * Backing list handed to RecyclerViewMainAdapter; page 1 replaces its contents, later pages
	 * append to it.
	 */
	private List<Visitable> items = new ArrayList<Visitable>();
	private LRecyclerViewAdapter recyclerAdapter = null;
	private WeakReference<Activity> activityRef;

	private View topView;
	private TopSkillAdapter skillAdapter;
	private RecyclerView skillList;
	/**
	 * Stays 0 until a skill list arrives; it is sent as "sid", and while it is 0 the list
	 * factory's getFrom returns "4".
	 */
	private int currentSkillId;
	/**
	 * Set by the first recommend or match response; onResume reloads the guide and match panels
	 * only once it is true.
	 */
	private boolean dataLoaded;

	private View matchLayout;
	private TextView matchCountText;
	private SimpleDraweeView[] matchAvatars = new SimpleDraweeView[3];
	private ViewGroup girlGuideLayout;
	private View[] guideLines = new View[2];
	private TextView[] guideIcons = new TextView[3];
	private TextView[] guideTitles = new TextView[3];
	private TextView[] guideDescs = new TextView[3];

    /**
     * Resets the hand-summed scrollY along with the real position, because the scroll listener
     * never reads the offset back from the list; at the top the header's skill list is visible, so
     * the floating copy is hidden.
     */
    private void scrollToTop2() {
		recommendList.scrollToPosition(0);
		scrollY = 0;
		floatSkillList.setVisibility(View.GONE);
	}

	private ObjectAnimator scaleAnimator;
	/**
	 * Its only caller, loadRecommendations, sets dataLoaded first, so from there the pulse starts
	 * 1500 ms later on the main thread.
	 */
	private void startScaleAnimationDelayed() {
		if (dataLoaded) {
	        ThreadUtils.postMainDelayed(new Runnable() {
				@Override
				public void run() {
					playScaleAnimation();
				}
			}, 1500);
		} else {
			playScaleAnimation();
		}
	}

	/**
	 * Skipped unless the fragment is resumed. resetScaleAnimation nulls the animator, so a new one
	 * is built on each call: a pulse 1 → 1.2 → 1 → 0.8 → 1 over 1500 ms, played 21 times (one run
	 * plus 20 repeats), about 31.5 s.
	 */
	private void playScaleAnimation() {
		if (isResumed()) {
			resetScaleAnimation();
			if (scaleAnimator == null) {
				PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f, 1f, 0.8f, 1f);
				PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f, 1f, 0.8f, 1f);
				scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(matchNounText, pvhX, pvhY).setDuration(1500);
				scaleAnimator.setInterpolator(new LinearInterpolator());
				scaleAnimator.setRepeatCount(20);
			}
			scaleAnimator.start();
		}
	}

	/**
	 * Cancels and drops the animator, then restores scale 1 so the text is not left enlarged or
	 * shrunk mid-pulse when the page is paused.
	 */
	private void resetScaleAnimation() {
		if (scaleAnimator != null) {
			if (scaleAnimator.isRunning()) {
				scaleAnimator.cancel();
			}
			scaleAnimator = null;
		}
		if (matchNounText != null) {
			matchNounText.setScaleX(1.0f);
			matchNounText.setScaleY(1.0f);
		}
	}

	/**
	 * Posts the auth params plus "sid" and "page" to the skill match endpoint; every callback ends
	 * the pull or load indicator before anything else.
	 */
	private void refresh() {
		HashMap<String, String> params = CommonUtils.getAuthParams();
		params.put("sid", "" + currentSkillId);
		params.put("page", "" + page);
		HttpApiClient.postRequest(DomainConfig.getApiUrl("/v1-1/match/skill"),
                new RequestParams(params),
                new ApiResponseHandler(NewLikeResponse.class){
                    @Override
                    public void onFailure(Throwable error) {
                        // Set even on failure, so later resumes still reload the guide and match
                        // panels.
                        dataLoaded = true;
                        CommonUtils.showToast(NimSessionHelper.getAppContext().getString(R.string.fail_to_net));
						if (refreshing) {
							refreshLayout.finishRefresh(false);
						} else {
							refreshLayout.finishLoadMore(false);
							// Undoes the increment from onLoadMore so the next attempt asks for
							// the same page: page 3 fails, page returns to 2, and the next
							// load-more requests 3 again.
							page = page-1;
						}
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
						if (refreshing) {
							refreshLayout.finishRefresh();
                        } else {
							refreshLayout.finishLoadMore();
                        }
                        dataLoaded = true;
                        // Only result 1 with non-null data reaches showRecommendData; any other
                        // result shows the server's message.
                        if (response.getResult() == 1){
                        	NewLikeResponse realResponse = (NewLikeResponse)response;
                        	if(null != realResponse.getData()){
								showRecommendData(realResponse.getData());
                        	}
                        } else {
                        	CommonUtils.showToast(response.getMsg());
                        }
                    }
                })
        ;
	}

    /**
     * A failure, a result other than 1, or null data all end in showGuideTask(null), which hides
     * the guide strip.
     */
    private void loadNewComerTask() {
		HashMap<String, String> params = CommonUtils.getAuthParams();
		HttpApiClient.postRequest(DomainConfig.getApiUrl("/event/newComerTask"),
				new RequestParams(params), new ApiResponseHandler(GirlGuideTaskResponse.class) {
					@Override
					public void onFailure(Throwable error) {
						showGuideTask(null);
					}

					@Override
					public void onSuccess(HttpBaseResponse response) {
						if (response.getResult() == 1){
							GirlGuideTaskResponse realResponse = (GirlGuideTaskResponse)response;
							if(null != realResponse.getData()){
								showGuideTask(realResponse.getData());
								return;
							}
						}
						showGuideTask(null);
					}
				});
	}

	//加载快速匹配的人数和头像
	private void loadRecommendations() {
		HashMap<String, String> params = CommonUtils.getAuthParams();
		HttpApiClient.postRequest(DomainConfig.getApiUrl("/v1-1/match/recommend"),
				new RequestParams(params),
				new ApiResponseHandler(NewLikeResponse.class) {
					@Override
					public void onSuccess(HttpBaseResponse response) {
						dataLoaded = true;
						if (response.getResult() == 1){
							NewLikeResponse realResponse = (NewLikeResponse)response;
							if(null != realResponse.getData()){
                                // The count from the response is shown with a fixed text suffix
                                // appended.
                                matchCountText.setText(realResponse.getData().getSuliao_count() + "个男生正在玩");
                                startScaleAnimationDelayed();
								String[] faces = realResponse.getData().getSuliao_face();
								// A null faces array counts as zero faces, hiding all three
								// avatars.
								int faceSize = (faces != null ? faces.length : 0);
                                // The first faceSize slots show the matching URLs and the rest are
                                // hidden; with 2 faces, slots 0 and 1 show and slot 2 is gone, and
                                // faces past the third are ignored.
                                for (int i = 0; i < matchAvatars.length; ++i) {
                                    if (i < faceSize) {
                                        matchAvatars[i].setVisibility(View.VISIBLE);
                                        ImageLoader.loadImage(matchAvatars[i], faces[i]);
                                    } else {
                                        matchAvatars[i].setVisibility(View.GONE);
                                    }
                                }
                            }
						}
					}

					@Override
					public void onFailure(Throwable error) {
					}
				});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Until a first response sets dataLoaded, resuming starts no requests here.
		if (dataLoaded) {
			loadNewComerTask();
			loadRecommendations();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the pulse; the next resume's loadRecommendations starts a new one.
		resetScaleAnimation();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Releases the shared AudioPlayer singleton whenever the fragment leaves the screen.
		AudioPlayer.getInstance().release();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void scrollToTop() {
		// recommendList exists only after initContentView, so calls made before that are ignored.
		if (recommendList != null) {
			scrollToTop2();
			SmartRefreshHelper.autoRefresh(refreshLayout);
		}
	}

	/**
	 * Stores the given type under "type" in the fragment's arguments.
	 */
	public static NewLikeRecommendGirlFragment newInstance(int type) {
		NewLikeRecommendGirlFragment fragment = new NewLikeRecommendGirlFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		fragment.setArguments(args);
		return fragment;
	}

    private void loadUserSkills() {
		HashMap<String, String> params = CommonUtils.getAuthParams();
		HttpApiClient.postRequest(DomainConfig.getApiUrl("/u/skill/get"),
                new RequestParams(params), new ApiResponseHandler(SkillResponse.class){
                    @Override
                    public void onFailure(Throwable error) {
                        updateSkillList(null);
                    }

                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        SkillResponse realResponse = (SkillResponse)response;
                        // A null data list or a result other than 1 shows the server message and
                        // ends the indicator without choosing a skill.
                        if(realResponse.getData() == null || response.getResult() != 1){
                            CommonUtils.showToast(response.getMsg());
							if (refreshing) {
								refreshLayout.finishRefresh();
							} else {
								refreshLayout.finishLoadMore();
							}
                        } else {
							updateSkillList(realResponse.getData());
                        }
                    }
                }
        );
	}

	/**
	 * The first skill becomes the default. Both adapters get the same list and selection so the
	 * header and floating lists match, then refresh() loads that skill's feed. A null or empty
	 * list only ends the indicator and leaves currentSkillId as it was.
	 */
	private void updateSkillList(List<Skill> skills) {
		if (skills != null && skills.size() > 0) {
			currentSkillId = skills.get(0).getSid();
			skillAdapter.setSkills(skills);
			skillAdapter.setSelectedSid(currentSkillId);
			skillAdapter.notifyDataSetChanged();
			floatSkillAdapter.setSkills(skills);
			floatSkillAdapter.setSelectedSid(currentSkillId);
			floatSkillAdapter.notifyDataSetChanged();
            refresh();
		} else {
			if (refreshing) {
				refreshLayout.finishRefresh();
			} else {
				refreshLayout.finishLoadMore();
			}
		}
	}

	private void initRecommendList(View rootView) {
		refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.smart_refresh_layout);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				// Pull-to-refresh restarts at page 1. Skills are fetched only when the header
				// adapter holds none; otherwise the current skill's feed reloads directly. The
				// guide is reloaded every time, the match data only for users who are not
				// certified, the same users who see the match panel.
				page = 1;
				refreshing = true;
				if (skillAdapter == null || skillAdapter.getItemCount() == 0) {
					loadUserSkills();
				} else {
				    refresh();
				}
				loadNewComerTask();
				if (!UserManager.getInstance().isCertified()) {
					loadRecommendations();
				}
			}
		});
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {
				// The page is raised before the request; refresh()'s failure path lowers it again.
				page = page+1;
				refreshing = false;
                refresh();
			}
		});
		
		recommendList = (RecyclerView) rootView.findViewById(R.id.new_like_recommend_recycler_view);
		recommendList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Calls made while the list is idle are ignored, so only drag and fling movement
				// is added to the running sum.
				if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
					return;
				}
				scrollY += dy;
				// A negative sum, above the top, hides the floating list.
				if (scrollY < 0) {
					floatSkillList.setVisibility(View.GONE);
				} else {
					// 顶部技能列表滚出屏幕后显示悬浮的技能列表
					scrollThreshold = topView.getHeight() - skillList.getHeight();
					// The second test reads the header's real position, which still works if the
					// summed scrollY has drifted; visibility changes only when it differs.
					if (scrollY > scrollThreshold || -topView.getTop() > scrollThreshold) {
						if (floatSkillList.getVisibility() != View.VISIBLE) {
							floatSkillList.setVisibility(View.VISIBLE);
						}
					} else {
						if (floatSkillList.getVisibility() != View.GONE) {
							floatSkillList.setVisibility(View.GONE);
						}
					}
				}
			}
		});

		recommendList.setLayoutManager(new LinearLayoutManager(activityRef.get()));
		recommendList.setHasFixedSize(true);

		// Layout ids double as view types, so type() and onCreateViewHolder must stay in step; an
		// unknown view type gets a null holder.
		ListTypeFactory listTypeFactory = new ListTypeFactory() {
			@Override
			public String getFrom() {
				return currentSkillId == 0 ? "4" : null;
			}

			@Override
			public int type(Visitable visitable) {
				// RecommendBanner objects and RecommendItem rows typed "banner" both use the
				// banner layout; everything else uses the recommendation row.
				if (visitable instanceof RecommendBanner) {
					return R.layout.new_like_top_banner_layout;
				}
				if (visitable instanceof RecommendItem) {
					RecommendItem item = (RecommendItem) visitable;
					if (item.getType() != null && item.getType().equals("banner")) {
						return R.layout.new_like_top_banner_layout;
					}
				}
				return R.layout.new_like_recommend_item_layout;
			}

			@Override
			public BetterViewHolder onCreateViewHolder(View itemView, int viewType) {
				switch (viewType) {
					case R.layout.new_like_top_banner_layout:
						return new BannerViewHolder(itemView);
					case R.layout.new_like_recommend_item_layout:
						// The row holder receives the factory itself.
						return new GirlRecommendViewHolder(itemView, this);
					default:
						return null;
				}
			}
		};
		// LRecyclerViewAdapter wraps the item adapter to hold the header, which initTopView adds,
		// so initTopView has to run after this wrapper exists.
		RecyclerViewMainAdapter betterAdapter = new RecyclerViewMainAdapter(listTypeFactory, items);
		recyclerAdapter = new LRecyclerViewAdapter(betterAdapter);
		recommendList.setAdapter(recyclerAdapter);

		initTopView(rootView);
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_new_like_recommend_girl, container, false);
	}

	@Override
	protected void initContentView(View rootView, Bundle savedInstanceState) {
		// Held weakly and read with get() for contexts, resources and starting activities.
		activityRef = new WeakReference<Activity>(getActivity());
		if(getArguments() != null){
			Bundle bundle = this.getArguments();
			bundle.getInt("type");
		}
		initRecommendList(rootView);
		
		// Runs after the refresh and load-more listeners are attached in initRecommendList.
		SmartRefreshHelper.setup(refreshLayout);
	}

	private void initTopView(View rootView) {
		// Inflated without a parent; its inner parent view's width is set to the screen width in
		// pixels.
		topView = LayoutInflater.from(activityRef.get()).inflate(R.layout.new_like_top_girl_layout, null);
		topView.findViewById(R.id.new_like_top_parent).getLayoutParams().width = (int) ScreenMetrics.screenWidth;
		// 新手引导
		girlGuideLayout = topView.findViewById(R.id.new_like_top_girl_guide_layout);
		guideLines[0] = topView.findViewById(R.id.new_like_top_girl_guide_line1);
		guideLines[1] = topView.findViewById(R.id.new_like_top_girl_guide_line2);
		guideIcons[0] = topView.findViewById(R.id.new_like_top_girl_guide1_icon);
		guideIcons[1] = topView.findViewById(R.id.new_like_top_girl_guide2_icon);
		guideIcons[2] = topView.findViewById(R.id.new_like_top_girl_guide3_icon);
		guideTitles[0] = topView.findViewById(R.id.new_like_top_girl_guide1_title);
		guideTitles[1] = topView.findViewById(R.id.new_like_top_girl_guide2_title);
		guideTitles[2] = topView.findViewById(R.id.new_like_top_girl_guide3_title);
		guideDescs[0] = topView.findViewById(R.id.new_like_top_girl_guide1_desc);
		guideDescs[1] = topView.findViewById(R.id.new_like_top_girl_guide2_desc);
		guideDescs[2] = topView.findViewById(R.id.new_like_top_girl_guide3_desc);

		//快速匹配
		matchLayout = topView.findViewById(R.id.new_like_top_match_layout);
		// The quick-match panel shows only for users who are not certified.
		if (UserManager.getInstance().isCertified()) {
			matchLayout.setVisibility(View.GONE);
		} else {
			matchLayout.setVisibility(View.VISIBLE);
		}
		// The click goes through DotOnclickListener and arrives at onClick.
		matchLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		matchNounText = (TextView) topView.findViewById(R.id.new_like_top_match_noun);
		matchAvatars[0] = (SimpleDraweeView) topView.findViewById(R.id.new_like_top_match_appface1);
		matchAvatars[1] = (SimpleDraweeView) topView.findViewById(R.id.new_like_top_match_appface2);
		matchAvatars[2] = (SimpleDraweeView) topView.findViewById(R.id.new_like_top_match_appface3);
		matchCountText = (TextView) topView.findViewById(R.id.new_like_top_match_num);

		// The header's skill list scrolls away with the feed; the floating list below lives in the
		// root layout and is toggled by the feed's scroll listener.
		skillList = (RecyclerView) topView.findViewById(R.id.new_like_top_skill_list);
		skillAdapter = new TopSkillAdapter(topView.getContext(), new TopSkillAdapter.OnSkillClickListener() {
			@Override
			public void onSkillClick(Skill skill) {
				selectSkill(1, skill.getSid());
			}
		});
		setupSkillList(skillList, skillAdapter);

		floatSkillList = (RecyclerView) rootView.findViewById(R.id.new_like_top_skill_list2);
		floatSkillAdapter = new TopSkillAdapter(rootView.getContext(), new TopSkillAdapter.OnSkillClickListener() {
			@Override
			public void onSkillClick(Skill skill) {
				selectSkill(2, skill.getSid());
			}
		});
		floatSkillList.setAdapter(floatSkillAdapter);
		setupSkillList(floatSkillList, floatSkillAdapter);

		// 两个技能列表同步滚动
		skillList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
					return;
				}
				floatSkillList.scrollBy(dx, dy);
			}
		});
		floatSkillList.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
					return;
				}
				skillList.scrollBy(dx, dy);
			}
		});

		// Added after every child view is bound, as position 0 of the wrapper.
		recyclerAdapter.addHeaderView(topView);
	}

	/**
	 * Clicking the skill already selected does nothing. Any other skill restarts at page 1,
	 * requests its feed, and is marked selected in the adapters; from is 1 for the header list and
	 * 2 for the floating one.
	 */
	private void selectSkill(int from , int selectedId) {
		if (currentSkillId == selectedId) {
			return;
        }
        page = 1;
		currentSkillId = selectedId;
        refresh();

		skillAdapter.setSelectedSid(selectedId);
		if (from == 1) {
			floatSkillAdapter.setSelectedSid(selectedId);
		} else {
			skillAdapter.setSelectedSid(selectedId);
		}
	}

	/**
	 * Horizontal list, not focusable in touch mode.
	 */
	private void setupSkillList(RecyclerView skillList, TopSkillAdapter adapter) {
		skillList.setFocusableInTouchMode(false);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activityRef.get());
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		skillList.setLayoutManager(linearLayoutManager);
		skillList.setHasFixedSize(true);
		skillList.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.new_like_top_match_layout:
				LiveStreamManager.getInstance().toggleFloatingView();
				break;
		}
	}

	private void showGuideTask(final GirlGuideTaskResponse.GirlGuideTask guideTask) {
		// The strip needs a task with at least three URLs, one per step; otherwise it is hidden.
		if (guideTask == null || guideTask.getUrl() == null || guideTask.getUrl().size() < 3) {
			girlGuideLayout.setVisibility(View.GONE);
		} else {
			girlGuideLayout.setVisibility(View.VISIBLE);
			final int step = guideTask.getStep();
			for (int i = 0; i < guideIcons.length; ++i) {
				final int index = i;
				if (i < step) {
					if (i - 1 >= 0)	guideLines[i - 1].setBackgroundColor(activityRef.get().getResources().getColor(R.color.color_e79e46));
					guideIcons[i].setBackgroundResource(R.drawable.girl_new_guide_ok);
					guideIcons[i].setTextColor(activityRef.get().getResources().getColor(R.color.color_e79e46));
					guideTitles[i].setTextColor(activityRef.get().getResources().getColor(R.color.color_ffe747));
					guideDescs[i].setTextColor(activityRef.get().getResources().getColor(R.color.color_ffecbc));
				} else {
					if (i - 1 >= 0)	guideLines[i - 1].setBackgroundColor(activityRef.get().getResources().getColor(R.color.white));
					guideIcons[i].setBackgroundResource(R.drawable.girl_new_guide_none);
					guideIcons[i].setTextColor(activityRef.get().getResources().getColor(R.color.color_6cace7));
					guideTitles[i].setTextColor(activityRef.get().getResources().getColor(R.color.white));
					guideDescs[i].setTextColor(activityRef.get().getResources().getColor(R.color.white));
				}
				guideIcons[i].setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only done steps open a page, in H5WebViewActivity with that step's URL;
						// clicks on other steps do nothing.
						if (index < step) {
							Intent intent = new Intent(activityRef.get(), H5WebViewActivity.class);
							intent.putExtra("hall_master_data", guideTask.getUrl().get(index));
							activityRef.get().startActivity(intent);
						}
					}
				}));
			}
		}
        // Asks the list for a fresh layout after the header's guide strip may have changed
        // visibility.
        recommendList.invalidateItemDecorations();
	}

	private void showRecommendData(NewLikeResponse.NewLikeData data) {
		// Page 1 replaces the list contents; later pages append to them.
		if(page == 1){
			items.clear();
		}
		// An empty or missing page marks load-more as finished and redraws, which on page 1 leaves
		// the feed empty.
		if(null == data || null == data.getList() || data.getList().size() <=0 ){
			refreshLayout.finishLoadMoreWithNoMoreData();
			recyclerAdapter.notifyDataSetChanged();
		}else{
			// Any rows turn load-more back on, undoing an earlier no-more-data state.
			refreshLayout.setNoMoreData(false);
			items.addAll(data.getList());
			if(page == 1){
				recyclerAdapter.notifyDataSetChanged();
			}else{
				// The position is offset by one for the header view that recyclerAdapter holds at
				// position 0. With 20 items and 10 new ones, items.size() is 30 and the new rows
				// are at 30 - 10 + 1 = 21 to 30.
				recyclerAdapter.notifyItemRangeInserted(items.size() - data.getList().size() + 1, data.getList().size());
			}
		}
		// A fresh first page also jumps back to the top.
		if (page == 1) {
			scrollToTop2();
		}
	}

	/**
	 * Running sum of vertical scroll distance, kept by the feed's scroll listener and reset by
	 * scrollToTop2.
	 */
	private int scrollY;
	/**
	 * Recomputed on every scroll step from the current header and skill-list heights.
	 */
	private int scrollThreshold;
	private RecyclerView floatSkillList;
	private TopSkillAdapter floatSkillAdapter;
	/**
	 * The view the quick-match pulse animation scales.
	 */
	private TextView matchNounText;
}
