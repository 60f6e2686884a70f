/*
 * Crops a picture whose file path arrives in the "path" extra. It shows the picture in a
 * ClipImageLayout that can be rotated in 90° steps. On confirm it clips the picture, saves it to a
 * timestamped .jpg path and returns that path with RESULT_OK. Cancel finishes without setting a
 * result. Every lifecycle callback is also forwarded directly to DotActivityLifeCycleManager.
 */
package com.zenroro.club.sv.my.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.my.view.ClipImageLayout;
import com.zenroro.club.sv.util.BitmapSaver;
import com.tendcloud.dot.DotActivityLifeCycleManager;
import com.tendcloud.dot.DotOnclickListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoClipActivity extends Activity {
    /**
     * 剪切图片类
     */
    private ClipImageLayout clipLayout;
    /**
     * 裁剪按钮 取消按钮 旋转按钮 标题
     */
    private Button okButton;
    private RelativeLayout cancelButton;
    private RelativeLayout rotateButton;
    private TextView titleView;

    private String savePath;
    private Context context;
    /**
     * Holds the last clipped bitmap until recycleBitmap releases it, either right after saving or
     * in onDestroy.
     */
    private Bitmap croppedBitmap;
    /**
     * 旋转角度
     */
    private int rotation = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	DotActivityLifeCycleManager.getInstance().dispatchActivityCreated(this, savedInstanceState);
    	
        setContentView(R.layout.photo_clip);
        context = this;
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy. recycleBitmap skips a null or already recycled bitmap, so a
        // second call after confirm does nothing.
        recycleBitmap();
        super.onDestroy();

    	DotActivityLifeCycleManager.getInstance().dispatchActivityDestroyed(this);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.clip_title);
        /**
         * 设置提示文字 将全脸照高亮显示
         */
        titleView.setText(Html.fromHtml("小提示: <font color='#58f5ff' > 全脸照</font>更有魅力哦~"));
        rotateButton = (RelativeLayout) findViewById(R.id.rotate_menu);
        cancelButton = (RelativeLayout) findViewById(R.id.bt_photo_cancle);
        okButton = (Button) findViewById(R.id.bt_photo_ok);
        /**
         * 获取从相册选择后传过来的图片路径
         */
        String path = (String) getIntent().getExtras().get("path");
        new BitmapSaver(context);

        clipLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
        clipLayout.setHorizontalPadding(1);
        clipLayout.setProportion(10,10);
        clipLayout.setImageDrawable(path);
        /**
         * 生成保存照片路径
         */
        savePath = generateSavePath();
        /**
         * 取消按钮
         */
        cancelButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				finish();
            }
        }));
        /**
         * 确定按钮
         */
        okButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // If clip() returns null, nothing is saved and the screen stays open. Recycling
                // after finish() still works, because finish does not destroy the activity
                // synchronously.
                croppedBitmap = clipLayout.clip();
                BitmapSaver bitmapSaver = new BitmapSaver(getApplicationContext());
                if (null != croppedBitmap) {
                    /**
                     * 保存剪切后的图片
                     */
                    bitmapSaver.saveBitmap(savePath, croppedBitmap);
                    /**
                     * 返回路径
                     */
                    Intent intent = new Intent();
                    intent.putExtra("path", savePath);
                    setResult(RESULT_OK, intent);
					finish();

                    recycleBitmap();
                }
            }
        }));
        /**
         * 旋转按钮
         */
        rotateButton.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starting from 0, taps pass 90, 180 and 270; at 270 the value is reset to -90, so
                // the next tap passes 0. The sequence then repeats.
                rotation = rotation + 90;
                Log.d("mrs", "--------------setOnClickListener----------:" + rotation);
                clipLayout.setRotaingImageView(rotation);
                if (rotation == 270) {
                    rotation = -90;
                }
            }
        }));
    }

    /**
     * 获取存储照片的目录路径
     */
    public String getStorageDir() {
        // 检测SD卡是否存在
        boolean mExternalStorageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        String directory;

        // The external storage root is used when it is mounted or is not removable; otherwise the
        // app cache directory is used. Both results end with a separator, so a file name can be
        // appended directly.
        if (mExternalStorageAvailable || !Environment.isExternalStorageRemovable()) {
            directory = Environment.getExternalStorageDirectory().getPath() + File.separator;
        } else {
            // 从内存中获取缓存地址
            directory = context.getCacheDir().getPath() + File.separator;
        }

        return directory;
    }

    /**
     * 回收剪切后的图片
     */
    public void recycleBitmap() {
        // The field is nulled after recycling, so a repeated call is a no-op. System.gc only
        // requests a collection.
        if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
            croppedBitmap.recycle();
            croppedBitmap = null;
            System.gc();
        }
    }

    /**
     * 生成保存照片路径
     */
    public String generateSavePath() {
        // Uses the default locale; the result is a file name such as the date, an underscore, the
        // time and ".jpg" under getStorageDir().
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String date = sdf.format(new Date());
        return getStorageDir() + date + ".jpg";
    }

    @Override
    protected void onPause() {
        super.onPause();
        
    	DotActivityLifeCycleManager.getInstance().dispatchActivityPaused(this);
    }
 
    @Override
    protected void onResume() {
        super.onResume();
        
    	DotActivityLifeCycleManager.getInstance().dispatchActivityResumed(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        
    	DotActivityLifeCycleManager.getInstance().dispatchActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        
    	DotActivityLifeCycleManager.getInstance().dispatchActivityStopped(this);
    }
}
