/*
 * Screen for editing one answer to a question. onCreate reads the answer id, question title and
 * original answer from the intent, then initView fills the views and attaches a TextWatcher. The
 * watcher keeps currentAnswer in sync and holds the text to 100 characters. Save either uploads
 * currentAnswer through uploadAnswer or decides whether to just close. Server result codes 1, 45
 * and 46 each lead to a different outcome.
 */
package com.zenroro.club.sv.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.loopj.android.http.RequestParams;
import com.zenroro.club.sv.appfaceauth.activity.AppfaceAuthActivity;
import com.zenroro.club.sv.appfaceauth.activity.AppfaceAuthResultActivity;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.zenroro.club.sv.base.ui.view.dialog.DefaultDialog;
import com.zenroro.club.sv.bean.http.UpdateIntroResponse;
import com.zenroro.club.sv.common.net.ApiResponseHandler;
import com.zenroro.club.sv.common.net.HttpApiClient;
import com.zenroro.club.sv.common.net.HttpBaseResponse;
import com.zenroro.club.sv.config.DomainConfig;
import com.zenroro.club.sv.util.CommonUtils;
import com.tendcloud.dot.DotOnclickListener;

import java.util.HashMap;

public class MyAnswerActivity extends BaseActivity implements View.OnClickListener {

    private String answerTitle;
    private String originalAnswer;
    /**
     * Set only by the watcher's onTextChanged. It stays null until the user first edits, even when
     * the field already shows originalAnswer.
     */
    private String currentAnswer;

    /**
     * From the "id" extra, 0 when absent; posted as "id".
     */
    private int answerId;

    private TextView titleView;
    private TextView numberView;
    private EditText answerEdit;
    private RelativeLayout backButton;
    private RelativeLayout saveButton;

    //修改输入文字数量限制
    TextWatcher textWatcher = new TextWatcher() {
        // temp carries the latest text from onTextChanged to afterTextChanged, which measures it.
        private CharSequence temp;
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
            currentAnswer = s.toString();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Above 100 characters, the character before the cursor plus any selected range is
            // deleted and the text is written back. setText fires this watcher again, so
            // currentAnswer and the counter end up reflecting the trimmed text.
            selectionStart = answerEdit.getSelectionStart();
            selectionEnd = answerEdit.getSelectionEnd();
            numberView.setText(temp.length() + "/" + 100);
            if (temp.length() > 100) {
                s.delete(selectionStart - 1, selectionEnd);
                int tempSelection = selectionStart;
                answerEdit.setText(s);
                answerEdit.setSelection(tempSelection);
            }
        }
    };

    /**
     * 上传修改后的回答
     *
     * @param uid 问题id
     * @param content 回答内容
     */
    public void uploadAnswer(int uid, String content) {
        // Result 1 shows a toast, sets RESULT_OK and finishes. Result 45 offers face verification
        // and result 46 offers real-name verification, each through a dialog. Any other result
        // shows the server message. A network failure shows a toast and keeps the screen open.
        HashMap<String, String> map = CommonUtils.getAuthParams();
        map.put("id", uid + "");
        map.put("answer", content);

        RequestParams rp = new RequestParams(map);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/account/update_answer"),
                rp, new ApiResponseHandler(UpdateIntroResponse.class) {
                    @Override
                    public void onSuccess(HttpBaseResponse response) {
                        final UpdateIntroResponse updateResponse = (UpdateIntroResponse) response;
                        if (updateResponse.getResult() == 1) {
                            CommonUtils.showToast("保存成功");
                            setResult(RESULT_OK, new Intent());
                            finish();
                        } else {
                            //根据返回值设置按钮的功能
                            if (updateResponse.getResult() == 45) {
                                // Result 45. The dialog cannot be closed with back or an outside
                                // touch, only with its buttons. The positive button opens
                                // AppfaceAuthResultActivity when getRealpersonverify() is 2. Any
                                // other value opens AppfaceAuthActivity and passes
                                // realpersoncomplete along.
                                final DefaultDialog verifyDialog = new DefaultDialog(MyAnswerActivity.this);
                                verifyDialog.setCancelable(false);
                                verifyDialog.setCanceledOnTouchOutside(false);
                                verifyDialog.setMessage(response.getMsg());
                                verifyDialog.setPositiveButton("去认证", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (updateResponse.getData().getRealpersonverify() == 2) {
                                            Intent intent = new Intent(MyAnswerActivity.this, AppfaceAuthResultActivity.class);
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(MyAnswerActivity.this, AppfaceAuthActivity.class);
                                            intent.putExtra("realpersoncomplete", updateResponse.getData().getRealpersoncomplete());
                                            startActivity(intent);
                                        }
                                        verifyDialog.dismiss();
                                    }
                                });
                                verifyDialog.setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        verifyDialog.dismiss();
                                    }
                                });
                                verifyDialog.show();
                            } else if (response.getResult() == 46) {
                                //实名认证
                                final DefaultDialog realnameDialog = new DefaultDialog(MyAnswerActivity.this);
                                // Result 46 uses the same non-cancelable dialog. Its positive
                                // button opens RealnameActivity with no extras.
                                realnameDialog.setCancelable(false);
                                realnameDialog.setCanceledOnTouchOutside(false);
                                realnameDialog.setMessage(response.getMsg());
                                realnameDialog.setPositiveButton("去认证", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        //实名认证
                                        Intent realnameIntent = new Intent(MyAnswerActivity.this, RealnameActivity.class);
                                        startActivity(realnameIntent);
                                        realnameDialog.dismiss();
                                    }
                                });
                                realnameDialog.setNegativeButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        realnameDialog.dismiss();
                                    }
                                });
                                realnameDialog.show();

                            } else {
                                CommonUtils.showToast(response.getMsg());
                            }

                        }
                    }

                    @Override
                    public void onFailure(Throwable ex) {
                        CommonUtils.showToast(getString(R.string.fail_to_net));
                    }
                });
    }

    public void initView() {

        titleView = (TextView) findViewById(R.id.answertitel);
        numberView = (TextView) findViewById(R.id.answernumber);
        answerEdit = (EditText) findViewById(R.id.answerEditText);

        titleView.setText(answerTitle);
        //原内容不为空进行显示
        if (originalAnswer != null && !originalAnswer.equals("")) {
            answerEdit.setText(originalAnswer + "");
            numberView.setText(originalAnswer.length() + "/100");
        }

        backButton = (RelativeLayout) findViewById(R.id.top_back);
        saveButton  = (RelativeLayout) findViewById(R.id.top_save);

        backButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        saveButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

        answerEdit.addTextChangedListener(textWatcher);
        answerEdit.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.top_save:
                // For example, with original "hi" and no edits, currentAnswer is null and the
                // field equals "hi", so the screen just closes. If the user clears the field,
                // currentAnswer is "" and the field no longer equals "hi", so nothing happens.
                // With no original answer, an empty save finishes with RESULT_OK.
                if ((currentAnswer != null) && (!currentAnswer.equals(""))) {
                    uploadAnswer(answerId, currentAnswer);
                } else {
                    //编辑框为空时进行检测
                    if ((originalAnswer != null) && (!originalAnswer.equals(""))) {
                        //原内容不为空时且检测跟原内容相同时响应返回事件
                        if (originalAnswer.equals(answerEdit.getText().toString())) {
                            finish();
                        }
                    } else {
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }
                }
                break;
            case R.id.answerEditText:
                // With no original answer, the hint is cleared on tap; the cursor is shown either
                // way.
                if (originalAnswer == null || originalAnswer.length() <= 0) {
                    answerEdit.setHint("");
                }
                answerEdit.setCursorVisible(true);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myanswer);
        Intent i = getIntent();
        // Extras must be read before initView, which displays answerTitle and originalAnswer.
        answerId = i.getIntExtra("id", 0);
        answerTitle = i.getStringExtra("answertitle");
        originalAnswer = i.getStringExtra("answer");
        initView();
    }
}
