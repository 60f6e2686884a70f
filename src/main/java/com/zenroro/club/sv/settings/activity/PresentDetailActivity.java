/*
 * Shows a paged list of present records from the server, with an empty view when the first page
 * has none. onCreate binds the views and adapter, then requests page 1. Whenever the list comes to
 * rest with its last row visible, the scroll listener raises page and requests again. The response
 * handler either replaces the presents list (page 1) or appends to it, and the adapter reads that
 * list. The page counter and noMore flag link the listener and the loader: a failed later page
 * rolls page back, and an empty later page stops further requests.
 */
package com.zenroro.club.sv.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.http.PresentDetailResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.adapter.PresentDetailAdapter;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.HashMap;

public class PresentDetailActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout backButton;
	private TextView titleView;
	private ListView listView;
	/**
	 * Rows shown so far. It is cleared only when page 1 returns rows; each later non-empty page is
	 * appended.
	 */
	private ArrayList<PresentDetailResponse.PresentDetail> presents = new ArrayList<>();
	private PresentDetailAdapter adapter;
	private LinearLayout emptyView;
	private LinearLayout titleLayout;
	private View titleLine;
	/**
	 * One-based page number sent as the "page" parameter. The scroll listener raises it before
	 * each request, and a failure on a page above 1 lowers it again so the next scroll asks for
	 * that page again.
	 */
	private int page = 1;
	/**
	 * Set once a later page comes back empty. Nothing in this class resets it, so scrolling
	 * requests no more pages for the rest of this activity's life.
	 */
	private boolean noMore = false;

	private void loadPresentDetails() {
		loading();
		HashMap<String, String> params = CommonUtils.getAuthParams();
		params.put("page", page + "");
		HttpApiClient.postRequest(DomainConfig.getApiUrl("/account/convert_list"),
				new RequestParams(params),
				new ApiResponseHandler(PresentDetailResponse.class) {

					@Override
					public void onSuccess(final HttpBaseResponse response) {
						dismissProgressDialog();
						if (response.getResult() == 1) {
							PresentDetailResponse resp = (PresentDetailResponse) response;
							if (resp != null && resp.getData() != null) {
								// A non-empty page shows the header, list and divider. For
								// example, if 20 rows are held and page 3 returns 10, the list
								// grows to 30.
								if (resp.getData().getList().size() > 0) {
									emptyView.setVisibility(View.GONE);
									titleLayout.setVisibility(View.VISIBLE);
									listView.setVisibility(View.VISIBLE);
									titleLine.setVisibility(View.VISIBLE);
									if (page == 1) {
										presents.clear();
									}
									presents.addAll(resp.getData().getList());
									adapter.notifyDataSetChanged();
								} else {
									// An empty first page means there are no records, so the empty
									// view replaces the header, list and divider. An empty later
									// page only marks the end.
									if (page == 1) {
										emptyView.setVisibility(View.VISIBLE);
										titleLayout.setVisibility(View.GONE);
										listView.setVisibility(View.GONE);
										titleLine.setVisibility(View.GONE);
									} else {
										noMore = true;
									}
								}
							}
						} else {
							// Undoes the increment made by the scroll listener so the same page is
							// requested again. Page 1 is never lowered.
							if (page > 1) {
								page--;
							}
							CommonUtils.showToast(response.getMsg());
						}
					}

					@Override
					public void onFailure(final Throwable error) {
						dismissProgressDialog();
						if (page > 1) {
							page--;
						}
						CommonUtils.showToast(getString(R.string.fail_to_net));
					}
				});
	}

	private void initViews() {
		backButton = (RelativeLayout) findViewById(R.id.top_back);
		titleView = (TextView) findViewById(R.id.top_title);
		titleView.setText(getString(R.string.present_detail_title));
		listView = (ListView) findViewById(R.id.present_detail_list);
		emptyView = (LinearLayout) findViewById(R.id.no_content);
		titleLayout = (LinearLayout) findViewById(R.id.present_detail_title);
		titleLine = findViewById(R.id.present_detail_title_line);
		backButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
		adapter = new PresentDetailAdapter(PresentDetailActivity.this, presents);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only when scrolling has stopped, more pages may exist, and
				// the last adapter row is visible. With 20 rows, that means
				// getLastVisiblePosition() returns 19.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !noMore
						&& view.getLastVisiblePosition() == (view.getCount() - 1)) {
					page++;
					loadPresentDetails();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.top_back) {
			setResult(RESULT_OK, new Intent());
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_present_detail_layout);
		initViews();
		loadPresentDetails();
	}
}
