/*
 * A LinearLayout that inflates a titled seek bar, widens its touch area and reports progress to a
 * ProgressChangeListener. The three-argument constructor reads the title and level from XML
 * attributes, then calls initView, which checks them and wires up the listeners. Touches on the
 * parent view are rewritten onto the seek bar. Progress is reported twice: each change with
 * fromUser=false, then the final value with fromUser=true when tracking stops.
 */
package com.zenroro.club.sv.beauty.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.axiaodiao.huacha.R;

public class BeautySeekBar extends LinearLayout implements View.OnClickListener{
    private View seekBarParent;
    private TextView titleView;
    private String title;
    private SeekBar seekBar;
    private ProgressChangeListener listener;
    /**
     * Every constructor ends in the three-argument one, so each path reads the attributes and runs
     * initView's checks. Without a title attribute, this will throw.
     */
    public BeautySeekBar(Context context) {
       this(context,null);
    }

    public BeautySeekBar(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * Upper bound for level; initView accepts only 1 to 5.
     */
    private int maxLevel=5;
    private int level;
    /**
     * Going through seekBar.setProgress triggers the change callback, so the listener sees this as
     * fromUser=false.
     */
    public void setProgress(int progress){
        seekBar.setProgress(progress);
    }
    /**
     * Must run after title and level are read; the constructor does this in that order, or the
     * checks below would see null and 0.
     */
    private void initView(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.beauty_progress,this,true);
        titleView = root.findViewById(R.id.beauty_progress_title);
        seekBarParent = root.findViewById(R.id.beauty_seekbar_parent);
        seekBar = root.findViewById(R.id.beauty_seekbar);
        seekBar.setProgress(0);
        if(!TextUtils.isEmpty(title)){
            titleView.setText(title);
        }else{
            throw  new RuntimeException("the title is Empty");
        }
        // Rejects 0 as well, which is what a missing bps_level attribute yields.
        if(level>maxLevel||level<=0){
            throw  new RuntimeException("the level is illegal");
        }
        // Forwards touches near the seek bar to it, clamped to its horizontal bounds
        seekBarParent.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Rect seekRect=new Rect();
                seekBar.getHitRect(seekRect);
                // Accepts touches within 500 pixels above or below the seek bar's hit rectangle.
                // For example, with top 100 and bottom 160, any y from -400 to 660 is forwarded.
                if (event.getY() >= (seekRect.top -500)
                        && event.getY() <= (seekRect.bottom + 500)) 
                {
                    // Pins the forwarded y to the bar's vertical centre, so an off-bar touch still
                    // lands on the track. The division is integer before the value is widened to
                    // float.
                    float y = seekRect.top + seekRect.height() / 2;
                    // Makes x relative to the bar and clamps it to the track. With left 40 and
                    // width 200, a touch at 30 gives -10, which becomes 0; a touch at 300 gives
                    // 260, which becomes 200.
                    float x = event.getX() - seekRect.left;
                    if (x < 0) 
                    {
                        x = 0;
                    }
                    else if (x > seekRect.width()) 
                    {
                        x = seekRect.width();
                    }
                    // A copy built with obtain keeps the original times and action but uses the
                    // moved coordinates. It must be recycled once the seek bar has used it, as
                    // done next.
                    MotionEvent me = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                            event.getAction(), x, y, event.getMetaState());
                    // Returning the seek bar's result means the parent consumes the gesture only
                    // when the bar handles it.
                    boolean handled = seekBar.onTouchEvent(me);
                    me.recycle();
                    return handled;
                }
                // Outside the band the touch is not consumed, so normal dispatch continues.
                return false;
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(listener!=null){
                    // Passes false even for user drags, so consumers treat these as live previews.
                    listener.onProgressChanged(progress,false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                if(listener!=null){
                    // Sends the final progress once per drag with fromUser=true; consumers can use
                    // this to commit the value.
                    listener.onProgressChanged(progress,true);
                }
            }
        });
    }

    public BeautySeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        // With a null AttributeSet, as from the one-argument constructor, attribute lookups fall
        // back to their defaults.
        TypedArray ta=context.obtainStyledAttributes(attrs, R.styleable.BeautyProgressStyle,defStyleAttr,0);
        title = ta.getString(R.styleable.BeautyProgressStyle_bps_title);
        // Defaults to 0 when the attribute is absent, which initView then rejects.
        level = ta.getInteger(R.styleable.BeautyProgressStyle_bps_level,0);
        // Recycled before initView runs, because only the title and level copied into fields are
        // needed afterwards.
        ta.recycle();
        initView(context);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
    public interface ProgressChangeListener{
         void onProgressChanged(int progress,boolean fromUser);
    }
}
