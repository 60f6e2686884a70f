/*
 * Shows a screen-wide, full-height dialog that sums up a finished live session (duration, beans,
 * score, fans, view count), with each value filled in through chainable setters. Both buttons
 * dismiss the dialog and then call startLive on the RoomView callback, and the second one also
 * opens the fans list. setCallback must be called before any button is clicked, because onClick
 * uses the callback without a null check.
 */
package com.zenroro.club.sv.room.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.msg.activity.FollowAndFansListActivity;
import com.zenroro.club.sv.room.ui.RoomView;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.tendcloud.dot.DotOnclickListener;

public class LiveEndDialog extends Dialog implements View.OnClickListener {

    /**
     * Set only through setCallback and used in onClick with no null check, so it must be set
     * before the dialog is shown.
     */
    private RoomView callback;

    private TextView liveTimeView;

    private TextView beanView;

    private TextView scoreView;

    private TextView fansView;

    private TextView viewCountView;

    private Context context;

    public LiveEndDialog(Context context) {
        super(context, R.style.FlowerDialogStyleBottom);
        this.context = context;
        initViews();
    }

    private void initViews(){
        Window window = getWindow();
        // If there is no window, the content view is never set and every view field stays null, so
        // any setter below would throw NullPointerException.
        if (window == null){
            return;
        }

        window.setContentView(R.layout.dialog_showlive_end);
        WindowManager.LayoutParams lp = window.getAttributes();;
        // The cast to int drops any fractional part of the stored screen width.
        lp.width = (int)ScreenMetrics.screenWidth;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        liveTimeView = (TextView)findViewById(R.id.room_end_live_time);
        beanView = (TextView)findViewById(R.id.room_end_live_bean);
        scoreView = (TextView)findViewById(R.id.room_end_live_score);
        fansView = (TextView)findViewById(R.id.room_end_live_fans);
        viewCountView = (TextView)findViewById(R.id.room_end_live_view);

        findViewById(R.id.room_end_live_back).setOnClickListener(DotOnclickListener.getDotOnclickListener(this));
        findViewById(R.id.room_end_live_to_fans_page).setOnClickListener(DotOnclickListener.getDotOnclickListener(this));

    }

    /**
     * Each setter returns this so calls can be chained, e.g. setBeanText(a).setFansText(b).show().
     */
    public LiveEndDialog setBeanText(CharSequence beanText){
        beanView.setText(beanText);
        return this;
    }

    public LiveEndDialog setFansText(CharSequence fansText){
        fansView.setText(fansText);
        return this;
    }

    public LiveEndDialog setLiveTimeText(CharSequence liveTimeText){
        // Puts a fixed label in front of the given text, so callers pass only the duration value.
        liveTimeView.setText("本次直播时长"+liveTimeText);
        return this;
    }

    public LiveEndDialog setScoreText(CharSequence ScoreText){
        scoreView.setText(ScoreText);
        return this;
    }

    public LiveEndDialog setViewCountText(CharSequence viewText){
        viewCountView.setText(viewText);
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.room_end_live_back:
                dismiss();
                // Dismisses first and then hands control back to the room through startLive.
                callback.startLive();
                break;
            case R.id.room_end_live_to_fans_page:
                dismiss();
                callback.startLive();
                Intent intent = new Intent(context, FollowAndFansListActivity.class);
                // The "fans" string extra is passed unchanged to FollowAndFansListActivity, which
                // reads it.
                intent.putExtra("fans", "3");
                context.startActivity(intent);
                break;
        }
    }

    public void setCallback(RoomView callback){
        this.callback = callback;
    }
}
