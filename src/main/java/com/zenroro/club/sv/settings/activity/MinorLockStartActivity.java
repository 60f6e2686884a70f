/*
 * Lock screen shown while the minor lock is on. It hides the back view and intercepts the back
 * key, and its single button opens MinorLockSetPwdActivity with type 2 to verify the password and
 * unlock. A "data" string from the launching intent or a later intent is kept in targetData and
 * passed along; onStop drops it.
 */
package com.zenroro.club.sv.settings.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.base.ui.acitivity.BaseActivity;
import com.tendcloud.dot.DotOnclickListener;

public class MinorLockStartActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Time of the last back press in milliseconds. Because it starts at 0, the first press only
     * records the time.
     */
    private long lastPressTime = 0;

    private String targetData;

    private void onBackPressedFinish() {
        long currentTime = System.currentTimeMillis();
        // Example: a press at 10000 ms stores 10000. Another press at 11500 is 1500 ms later,
        // which is not over 2000, so the task moves to the back. The back key never finishes this
        // activity.
        if (currentTime - lastPressTime > 2000) {
            lastPressTime = currentTime;
        } else {
            backgroundAlarmManager();
            // Minimizes the application instead of finishing it
        }
    }

    private void backgroundAlarmManager() {
        moveTaskToBack(true);
    }

    /**
     * A null intent leaves targetData unchanged. A non-null intent replaces it, with null when the
     * intent has no "data" extra.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            targetData = intent.getStringExtra("data");
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.top_title)).setText("未成年人锁");
        findViewById(R.id.top_back).setVisibility(View.GONE);
        findViewById(R.id.ok_btn).setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
    }

    @Override
    public void onBackPressed() {
        onBackPressedFinish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ok_btn) {
            Intent intent = new Intent(MinorLockStartActivity.this, MinorLockSetPwdActivity.class);
            // Empty data is not forwarded, so the password screen falls back to HomeActivity after
            // unlocking.
            if (!TextUtils.isEmpty(targetData)) {
                intent.putExtra("data", targetData);
            }
            intent.putExtra("type", 2);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_minor_lock_start);
        initView();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Refreshes targetData when the activity is brought back with a new intent instead of
        // being recreated.
        handleIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared on stop, so data from an earlier launch is not forwarded if the screen leaves
        // view and comes back without a new intent.
        targetData = null;
    }
}
