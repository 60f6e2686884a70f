/*
 * Lets the user find other users either by typing a search term or by tapping a skill label, and
 * shows the matches in a paged list. onCreate builds the views and then requests the skill labels
 * that fill a four-column grid. The keyboard search action calls searchUsers with the typed text,
 * which posts to the text-search endpoint, while a skill tap calls it with null, which posts to
 * the skill-match endpoint with the chosen skill's sid. searchUsers records the mode in
 * isSkillMatch so load-more repeats it, and page is shared by searchUsers, showSearchResult and
 * finishRefreshing to decide between replacing and appending. setResultState switches among three
 * panels: the skill grid, the result list and the empty view.
 */
package com.zenroro.club.sv.newlike.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.Skill;
import com.zenroro.club.sv.bean.http.NewLikeResponse;
import com.zenroro.club.sv.bean.http.SkillLabelResponse;
import com.zenroro.club.sv.bean.recyclerview.ListTypeFactory;
import com.zenroro.club.sv.bean.recyclerview.RecyclerViewMainAdapter;
import com.zenroro.club.sv.bean.recyclerview.Visitable;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.common.utils.LogUtil;
import com.zenroro.club.sv.common.utils.NetworkUtils;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.newlike.adapter.TopSkillAdapter;
import com.zenroro.club.sv.util.CommonUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchUserBySkillActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
	
	private TextView cancelButton;
	private EditText searchInput;
	private RecyclerViewMainAdapter resultAdapter;
	private View skillListLayout;
	private RecyclerView resultList;
	private View resultLayout;
	private TextView resultTips;
	private TopSkillAdapter skillAdapter;
	private SmartRefreshLayout refreshLayout;
	private View emptyView;
	/**
	 * Page 1 replaces the result list and later pages append to it. The keyboard search and a
	 * skill tap reset it to 1.
	 */
	private int page = 1;
	/**
	 * Backing list handed to resultAdapter when it is built; showSearchResult clears or extends it
	 * and then notifies the adapter.
	 */
	private List<Visitable> visitables = new ArrayList<Visitable>();
	/**
	 * Set by searchUsers: true when it ran without a name. Load-more reads it to repeat the same
	 * kind of search, and setResultState reads it to choose the tip text.
	 */
	private boolean isSkillMatch;
	/**
	 * Set only by a skill tap and kept after later text searches; when null, the skill-match
	 * request sends sid 0.
	 */
	private Skill selectedSkill;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_search_cancel:
			finish();
			break;
		case R.id.activity_search_input:
			CommonUtils.setKeyboardVisible(true, SearchUserBySkillActivity.this, searchInput);
			LogUtil.getInstance().error("mVisitables.size():" + visitables.size());
			// With no results yet, for example after a first page that came back empty and cleared
			// the list, tapping the input brings back the skill grid.
			if (visitables.size() == 0) {
				setResultState(RECOMMEND);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_user_by_skill_layout);
		initView();
		loadSkillLabels();
	}

	private void loadSkillLabels() {
		HashMap<String, String> params = CommonUtils.getAuthParams();
		HttpApiClient.postRequest(DomainConfig.getApiUrl("/u/skill/cfg"), new RequestParams(params), new ApiResponseHandler(SkillLabelResponse.class) {

			@Override
			public void onSuccess(HttpBaseResponse response) {
				SkillLabelResponse resp = (SkillLabelResponse) response;
				// Unlike searchUsers, this handler does not check the response's result code
				// before passing the data to the grid.
				skillAdapter.setSkills(resp.getData());
				skillAdapter.notifyDataSetChanged();
			}
			
		});
	}

	public void initView() {
		cancelButton = (TextView) findViewById(R.id.activity_search_cancel);
		cancelButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		searchInput = (EditText) findViewById(R.id.activity_search_input);
		searchInput.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		// Gender value 2 picks the hint that asks about men; any other value picks the one about
		// women. setResultState uses the same switch for its tip text.
		if (UserManager.getInstance().getGender() == 2) {
			searchInput.setHint("你想遇见什么样的男生？");
		} else {
			searchInput.setHint("你想遇见什么样的女生？");
		}
		searchInput.setOnEditorActionListener(this);
		skillListLayout = findViewById(R.id.activity_search_skill_list_layout);
		RecyclerView skillList = (RecyclerView) findViewById(R.id.activity_search_skill_list);
		skillList.setLayoutManager(new GridLayoutManager(this, 4));
		skillList.setHasFixedSize(true);
		skillAdapter = new TopSkillAdapter(this, new TopSkillAdapter.OnSkillClickListener() {
			
			@Override
			public void onSkillClick(Skill skill) {
				selectedSkill = skill;
				page = 1;
				// A null name makes searchUsers use the skill-match endpoint for selectedSkill.
				searchUsers(null);
			}
		}, true);
		skillList.setAdapter(skillAdapter);
		
		resultLayout = findViewById(R.id.activity_search_result_layout);
		resultTips = (TextView) findViewById(R.id.activity_search_result_tips);
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.activity_search_result_smart);
		resultList = (RecyclerView) findViewById(R.id.activity_search_result_list);
		resultList.setLayoutManager(new LinearLayoutManager(this));
		resultList.setHasFixedSize(true);
		resultAdapter = new RecyclerViewMainAdapter(new ListTypeFactory(), visitables);
		resultList.setAdapter(resultAdapter);
		// loads the next page of the current search
		refreshLayout.setOnLoadMoreListener((com.scwang.smartrefresh.layout.listener.OnLoadMoreListener) refreshlayout -> {
			// The page is raised before the request; searchUsers lowers it again when there is no
			// network and onFailure does so when the request fails, so a retry asks for the same
			// page.
			page++;
			if (isSkillMatch) {
				searchUsers(null);
			} else {
				searchUsers(searchInput.getText().toString());
			}
		});
		// Only load-more is active, so pages are fetched by scrolling to the end, never by pulling
		// down.
		refreshLayout.setEnableRefresh(false);
		refreshLayout.setEnableLoadMore(true);
		emptyView = findViewById(R.id.activity_search_result_empty);
	}
	
	/**
	 * Panel states for setResultState; any other value leaves every panel as it was.
	 */
	public static final int RECOMMEND = 0;
	public static final int RESULT = 1;
	public static final int EMPTY = 2;
	
	private void setResultState(int state) {
		if (state == RECOMMEND) {
			skillListLayout.setVisibility(View.VISIBLE);
			resultLayout.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
		} else if (state == RESULT) {
			skillListLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			// A text search quotes the typed text. A skill match quotes the skill's girl_name for
			// gender 2 and its name otherwise, and falls back to a generic line when no skill is
			// selected.
			if (!isSkillMatch) {
				if (UserManager.getInstance().getGender() == 2) {
					resultTips.setText("与\"" + searchInput.getText().toString()+"\"相关的男生");
				} else {
					resultTips.setText("与\"" + searchInput.getText().toString()+"\"相关的女生");
				}
			} else {
				if (selectedSkill != null) {
					if (UserManager.getInstance().getGender() == 2) {
						resultTips.setText("与\"" + selectedSkill.getGirl_name()+"\"相关的男生");
					} else {
						resultTips.setText("与\"" + selectedSkill.getName()+"\"相关的女生");
					}
				} else {
					if (UserManager.getInstance().getGender() == 2) {
						resultTips.setText("搜到这些相关的男生");
					} else {
						resultTips.setText("搜到这些相关的女生");
					}
				}
			}
		} else if (state == EMPTY) {
			skillListLayout.setVisibility(View.GONE);
			resultLayout.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			if (!TextUtils.isEmpty(v.getText().toString())) {
				page = 1;
				searchUsers(v.getText().toString());
			}
		}
		// Returning true consumes every editor action, even a search on empty text that starts no
		// request.
		return true;
	}

	private void showSearchResult(NewLikeResponse.NewLikeData data) {
		// Clearing before the size check means an empty first page leaves the list empty under the
		// EMPTY view.
		if (page == 1) {
			visitables.clear();
		}
		if (data != null && data.getList() != null && data.getList().size() > 0) {
			setResultState(RESULT);
			visitables.addAll(data.getList());
			finishRefreshing();
		} else {
			if (page == 1) {
				setResultState(EMPTY);
				finishRefreshing();
			} else {
				// An empty later page keeps the rows already loaded; for example, page 3 with no
				// items leaves pages 1 and 2 and marks the footer as having no more data.
				refreshLayout.finishLoadMoreWithNoMoreData();
			}
		}
		resultAdapter.notifyDataSetChanged();
	}
	
	private void finishRefreshing() {
		// page tells which indicator is running: 1 for a fresh search, above 1 for a load-more.
		if (page == 1) {
			refreshLayout.finishRefresh();
		} else {
			refreshLayout.finishLoadMore();
		}
	}

	public void searchUsers(String name) {
		CommonUtils.setKeyboardVisible(false, SearchUserBySkillActivity.this, searchInput);
		// When NetworkUtils reports -1 no request is sent; the toast says there is no connection.
		if (NetworkUtils.getNetworkType(SearchUserBySkillActivity.this) == -1) {
			CommonUtils.showToast("没有网络连接,请检查你的网络环境");
			dismissProgressDialog();
			// Undo the load-more increment and stop its spinner, so a page 3 that never went out
			// returns to 2.
			if (page > 1) {
				refreshLayout.finishLoadMore();
				page--;
			}
			return;
		}
		String reqUrl;
		HashMap<String, String> params = CommonUtils.getAuthParams();
		// A non-empty name is a text search; null or empty is a skill match.
		if (!TextUtils.isEmpty(name)) {
			isSkillMatch = false;
			reqUrl = DomainConfig.getApiUrl("/u/skill/search");
			params.put("skillname", name);
		} else {
			isSkillMatch = true;
			reqUrl = DomainConfig.getApiUrl("/v1-1/match/skill");
			params.put("sid", "" + (selectedSkill != null ? selectedSkill.getSid() : 0));
		}
		params.put("page", "" + page);
		HttpApiClient.postRequest(reqUrl, new RequestParams(params), new ApiResponseHandler(NewLikeResponse.class) {

			@Override
			public void onSuccess(HttpBaseResponse response) {
				// Only result 1 with non-null data reaches the list. Any other result leaves the
				// list as it is and finishes the refresh state.
				if (response.getResult() == 1 && ((NewLikeResponse) response).getData() != null) {
					NewLikeResponse resp = (NewLikeResponse) response;
					showSearchResult(resp.getData());
				} else {
					finishRefreshing();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				finishRefreshing();
				// Same rollback as the no-network case, so the next load-more asks for the page
				// that failed.
				if (page > 1) {
					page--;
				}
				CommonUtils.showToast(getString(R.string.fail_to_net));
			}

		});
	}
}
