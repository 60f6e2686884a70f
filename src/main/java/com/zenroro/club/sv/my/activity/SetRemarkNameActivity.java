/*
 * Edits the remark name shown for another user. onCreate reads the nickname, current remark and
 * uid from the intent, and initView pre-fills an input capped at 8 characters and opens the
 * keyboard. Saving posts the text to the friend remark endpoint. On success the new remark is
 * returned to the caller as the "remarkname" result extra and cached in UserManager for that uid
 * before the screen closes.
 */
package com.zenroro.club.sv.my.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.user.UserManager;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;

public class SetRemarkNameActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;// 中间的标题
    private RelativeLayout backButton;//返回/取消/return
    private TextView saveButton;//保存按钮

    private EditText remarkEditText;

    /**
     * Used only as the input hint.
     */
    private String nickname;
    /**
     * Initial remark from the intent, shown as the starting text.
     */
    private String remarkName;
    /**
     * The friend's uid, sent as tuid and used as the key for the cached remark.
     */
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_remarkname);
        nickname = getIntent().getStringExtra("nickname");
        remarkName=getIntent().getStringExtra("remarkname");
        uid=getIntent().getStringExtra("uid");
        initView();
    }

    /**
     * Shows the loading dialog, which both callbacks dismiss. The parameter shadows the remarkName
     * field, which is never updated here.
     */
    public void submitRemarkName(final String remarkName){
        loading();
        HashMap<String,String> params= CommonUtils.getAuthParams();
        params.put("tuid",uid);
        // Null and empty both count as empty to TextUtils.isEmpty, so either one is sent as an
        // empty remarkname.
        if(!TextUtils.isEmpty(remarkName)){
            params.put("remarkname",remarkName);
        }else{
            params.put("remarkname","");
        }

        HttpApiClient.postRequest(DomainConfig.getApiUrl("/social/friend/remark"), new RequestParams(params), new ApiResponseHandler(HttpBaseResponse.class) {
            @Override
            public void onFailure(Throwable e) {
                CommonUtils.showToast(getString(R.string.fail_to_net));
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                dismissProgressDialog();
                if(response.getResult()==1){
                    CommonUtils.showToast("保存成功");
                    Intent data=new Intent();
                    // Set as the result before finish() so the calling screen receives the new
                    // remark in its result callback.
                    data.putExtra("remarkname",remarkName);
                    setResult(Activity.RESULT_OK,data);
                    UserManager.getInstance().setRemarkName(uid,remarkName);
                    finish();
                }else{
                    CommonUtils.showToast(response.getMsg());
                }

            }
        });
    }

    public void initView() {
        titleView = (TextView) findViewById(R.id.top_title);
        titleView.setText("备注名");
        backButton = (RelativeLayout) findViewById(R.id.top_back);
        backButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        saveButton=findViewById(R.id.top_right_text);
        saveButton.setText("保存");
        saveButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        remarkEditText=(EditText)findViewById(R.id.remarkname_text);
        // Caps input at 8 characters; longer pasted text is cut to that length.
        remarkEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        // The nickname serves as the hint, so a cleared field shows the name used when no remark
        // is set.
        if(!TextUtils.isEmpty(nickname)){
            remarkEditText.setHint(nickname);
        }else{
            remarkEditText.setHint("");
        }
        if(!TextUtils.isEmpty(remarkName)){
            remarkEditText.setText(remarkName);
            // Puts the cursor after the pre-filled text.
            remarkEditText.setSelection(remarkName.length());
        }else{
            remarkEditText.setText("");
        }
        //获取焦点以后跳出软键盘
        remarkEditText.setFocusable(true);
        remarkEditText.setFocusableInTouchMode(true);
        remarkEditText.requestFocus();
        remarkEditText.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        // The keyboard is opened 300 ms after focus is requested, through a runnable posted on the
        // input view.
        remarkEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils.setKeyboardVisible(true,SetRemarkNameActivity.this,remarkEditText);
            }
        },300);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.top_right_text:
                // getText().toString() does not return null, so this passes the typed text, or ""
                // when the field is empty.
                String remarkName=remarkEditText.getText().toString();
                submitRemarkName(TextUtils.isEmpty(remarkName)?"":remarkName);
                break;
            // Tapping the field focuses it again and moves the cursor to the end of any text.
            case R.id.remarkname_text:
                remarkEditText.requestFocus();
                String text=remarkEditText.getText().toString();
                if(!TextUtils.isEmpty(text)) {
                    remarkEditText.setSelection(text.length());
                }
                break;
        }
    }

    /**
     * Only calls the superclass.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
