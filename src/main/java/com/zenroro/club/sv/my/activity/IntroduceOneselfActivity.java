/*
 * Lets the user edit a self-introduction of up to 100 characters and post it to the account update
 * endpoint. onCreate reads the current intro from the launching intent, then fills the field with
 * it or shows it as a hint. It also attaches a TextWatcher that keeps newIntro and the counter in
 * step with the field and trims input past the limit. Save sends newIntro through updateIntro. A
 * result of 1 hands the text back to the caller and closes the screen, while results 45 and 46
 * open dialogs that lead to verification screens.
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

public class IntroduceOneselfActivity extends BaseActivity implements View.OnClickListener {

    private EditText introEditText;
    private TextView countText;
    private RelativeLayout backLayout;
    private RelativeLayout saveLayout;

    /**
     * Intro passed in by the caller under "intro"; null when the intent carries no such extra.
     */
    private String originalIntro;
    /**
     * Latest field content, written only by the watcher; it stays null until the text first
     * changes, and Save reads null as nothing edited.
     */
    private String newIntro;


    /**
     * Posts intro along with the params from CommonUtils.getAuthParams. Only result 1 closes the
     * screen, returning the text as the "intro" extra with RESULT_OK so the calling screen can
     * show it. Any other result leaves this screen open so Save can be pressed again.
     */
    public void updateIntro(final String intro){
        final HashMap<String, String> params = CommonUtils.getAuthParams();
        params.put("intro",intro);
        HttpApiClient.postRequest(DomainConfig.getApiUrl("/account/update_intro"), new RequestParams(params), new ApiResponseHandler(UpdateIntroResponse.class) {
            @Override
            public void onFailure(Throwable throwable) {
                // Transport failures only show a toast; newIntro is kept for a retry.
                CommonUtils.showToast(getString(R.string.fail_to_net));
            }

            @Override
            public void onSuccess(HttpBaseResponse response) {
                final UpdateIntroResponse introResponse = (UpdateIntroResponse) response;
                if(introResponse.getResult()==1){
                    Intent intent = new Intent();
                    intent.putExtra("intro",intro);
                    setResult(RESULT_OK,intent);
                    finish();
                }else{
                    // Both dialogs are non-cancelable and ignore outside touches, so the user must
                    // pick one of the two buttons; the body is the server's msg.
                    if (introResponse.getResult() == 45) {
                        // 需要进行认证
                        final DefaultDialog faceDialog = new DefaultDialog(IntroduceOneselfActivity.this);
                        faceDialog.setCancelable(false);
                        faceDialog.setCanceledOnTouchOutside(false);
                        faceDialog.setMessage(introResponse.getMsg());
                        faceDialog.setPositiveButton("去认证", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The response's verification data picks the screen: a
                                // realpersonverify of 2 opens the result screen, and any other
                                // value opens the capture screen with realpersoncomplete passed
                                // along.
                                if (introResponse.getData().getRealpersonverify() == 2) {
                                    Intent appfaceAuthResultIntent = new Intent(IntroduceOneselfActivity.this,
                                            AppfaceAuthResultActivity.class);
                                    startActivity(appfaceAuthResultIntent);
                                } else {
                                    Intent appfaceAuthIntent = new Intent(IntroduceOneselfActivity.this,
                                            AppfaceAuthActivity.class);
                                    appfaceAuthIntent.putExtra("realpersoncomplete", introResponse.getData().getRealpersoncomplete());
                                    startActivity(appfaceAuthIntent);
                                }
                                // This screen stays underneath the started activity, so the user
                                // comes back here and can save again.
                                faceDialog.dismiss();
                            }
                        });
                        faceDialog.setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                faceDialog.dismiss();
                            }
                        });
                        faceDialog.show();
                    } else if (introResponse.getResult() == 46) {
                        // 需要实名认证
                        final DefaultDialog realnameDialog = new DefaultDialog(IntroduceOneselfActivity.this);
                        realnameDialog.setCancelable(false);
                        realnameDialog.setCanceledOnTouchOutside(false);
                        realnameDialog.setMessage(introResponse.getMsg());
                        realnameDialog.setPositiveButton("去认证", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent realnameAuth = new Intent(IntroduceOneselfActivity.this, RealnameActivity.class);
                                startActivity(realnameAuth);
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
                    }else{
                        CommonUtils.showToast(introResponse.getMsg());
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.topintro_back:
                finish();
                break;
            case R.id.topintro_save:
                // The watcher is attached before onCreate presets a real intro, so in that case
                // newIntro already equals the original and Save posts it even without edits.
                if (newIntro!=null) {
                    updateIntro(newIntro);
                }else{
                    CommonUtils.showToast("没做任何修改");
                }
                break;
            // A tap prepares the field for typing. When the original is the placeholder sentence,
            // the hint is cleared. When it is a real intro, the cursor moves to the end, for
            // example to position 12 after a 12-character intro.
            case R.id.introduceEditText:
                if(originalIntro!=null){
                    if (originalIntro.equals("此用户很懒，什么都没有写")){
                        introEditText.setHint("");
                    }else {
                        String text = introEditText.getText().toString();
                        if (text != null) {
                            introEditText.setSelection(text.length());
                        }
                    }
                }else if (newIntro == null){

                    introEditText.setText("");
                }
                introEditText.setCursorVisible(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce);
        originalIntro = this.getIntent().getStringExtra("intro");
        this.getIntent().getIntExtra("sex",0);
        introEditText = (EditText)findViewById(R.id.introduceEditText);
        countText = (TextView)findViewById(R.id.introducetextnumber);
        backLayout = (RelativeLayout)findViewById(R.id.topintro_back);
        saveLayout = (RelativeLayout)findViewById(R.id.topintro_save);
        introEditText.addTextChangedListener(textWatcher);
        saveLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        backLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        introEditText.setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        if(originalIntro!=null){
            // The placeholder sentence counts as no intro: it is shown only as a hint, so it never
            // enters the field or newIntro.
            if (originalIntro.equals("此用户很懒，什么都没有写")){
                introEditText.setHint(originalIntro);
            }else {
                introEditText.setText(originalIntro);
            }
        }
    }


    /**
     * Keeps newIntro and the "n/100" counter current and enforces the 100-character limit.
     */
    TextWatcher textWatcher = new TextWatcher() {
        private CharSequence lastText;
        private int selectionStart;
        private int selectionEnd;
        public void beforeTextChanged(CharSequence charSequence,int i,int i1,int i2){

        }
        public void onTextChanged(CharSequence charSequence,int i,int i1,int i2){
            // Stored for afterTextChanged, which reads its length for the counter and the limit
            // check.
            lastText = charSequence;
            newIntro = charSequence.toString();
        }
        public void afterTextChanged(Editable editable){
            selectionStart = introEditText.getSelectionStart();
            selectionEnd = introEditText.getSelectionEnd();
            // The counter is written before any trimming, so it can read 101/100 until the setText
            // below runs the watcher again and rewrites it.
            countText.setText(lastText.length()+"/100");
            // Over the limit, the character just before the cursor is removed. For example, typing
            // a 101st character at the end gives a selection of 101 and delete(100, 101), which
            // leaves 100 characters. The trimmed text is then set back on the field.
            if(lastText.length()>100){
                editable.delete(selectionStart-1,selectionEnd);
                int tem = selectionStart;
                introEditText.setText(editable);
                introEditText.setSelection(tem);
            }
        }

    };

}
