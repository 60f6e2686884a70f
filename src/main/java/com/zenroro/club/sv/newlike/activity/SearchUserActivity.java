/*
 * Looks users up by an id typed into a search box and shows the result in a ListView. The
 * keyboard's search action calls searchUser, which posts the text to "/user/search"; a successful
 * reply with data installs a new SearchUserAdapter, while a null data block or an error result
 * shows the empty layout. emptyLayout, resultList and divider are switched together in each
 * branch, and clearing the input also falls back to the empty layout. The top button hides the
 * keyboard and closes the screen.
 */
package com.zenroro.club.sv.newlike.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.bean.http.SearchResultResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.newlike.adapter.SearchUserAdapter;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;

public class SearchUserActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {
    private EditText searchInput;
    private TextView searchButton;
    private ListView resultList;
    private RelativeLayout emptyLayout;
    private SearchUserAdapter resultAdapter;
    private View divider;

    /**
     * Both branches make the same toggleSoftInput call, which flips the soft keyboard from
     * whatever state it is in; it runs once on open and once after each successful reply.
     */
    private void toggleKeyboard() {
        //1，获取输入法管理器
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        boolean isOpen = inputMethodManager.isActive();
        //3，调用隐藏与显示的方法
        if (isOpen) {
            //注意：该方法是切换的
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } else {
            //注意：该方法是切换的
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Reached from onEditorAction only with non-empty text; the text is sent as "numid" together
     * with the auth parameters.
     */
    public void searchUser(String numId) {
        HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("numid", numId);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/user/search"), new RequestParams(params), new ApiResponseHandler
                (SearchResultResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                // A failed request only shows a toast; the list and empty layout keep whatever
                // they showed before.
                CommonUtils.showToast(getString(R.string.fail_to_net));

            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                // Runs for every successful reply, including error results, before the views are
                // updated.
                toggleKeyboard();
                if (response.getResult() == 1) {
                    SearchResultResponse searchResultResponse = (SearchResultResponse) response;
                    if (searchResultResponse.getData() != null) {
                        emptyLayout.setVisibility(View.GONE);
                        resultList.setVisibility(View.VISIBLE);
                        divider.setVisibility(View.VISIBLE);
                        // Each hit builds a new adapter over the returned data and replaces the
                        // previous one.
                        resultAdapter = new SearchUserAdapter(SearchUserActivity.this, searchResultResponse.getData());
                        resultList.setAdapter(resultAdapter);

                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        resultList.setVisibility(View.GONE);
                        divider.setVisibility(View.GONE);
                    }
                } else {
                    // A non-1 result is shown like no match, with the server's message as a toast.
                    emptyLayout.setVisibility(View.VISIBLE);
                    resultList.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    CommonUtils.showToast(response.getMsg());
                }
            }
        });
    }

    public void initView() {
        searchButton = findViewById(R.id.searchbtn);
        searchInput = findViewById(R.id.input);
        searchInput.setOnEditorActionListener(this);
        resultList = findViewById(R.id.search_list);
        emptyLayout = findViewById(R.id.search_null);
        divider = findViewById(R.id.view);
        searchButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the box resets the screen to the empty layout at once, without sending
                // a request.
                if (searchInput.getText().toString().length() < 1) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    resultList.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                }

            }
        });


        searchInput.requestFocus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user_layout);
        initView();
        // Runs after initView has requested focus for the input.
        toggleKeyboard();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchbtn:
                // This button does not search; it hides the keyboard for searchInput and closes
                // the screen.
                CommonUtils.setKeyboardVisible(false, this, searchInput);
                finish();
                break;

        }
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Other editor actions are ignored, and empty text sends no request.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (!TextUtils.isEmpty(v.getText().toString())) {
                String key = v.getText().toString();
                searchUser(key);
            }
        }
        // Returns true for every action, so the editor treats each one as handled.
        return true;
    }
}
