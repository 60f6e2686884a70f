/*
 * Post row with one picture or video image, sized from the image's proportions. Construction
 * inflates the single-image layout into the stub and keeps the image and play-icon views.
 * bindSingle computes screen-based limits on first use and sizes the image view. It then loads the
 * URL with Glide and reports taps as a one-item list.
 */
package com.zenroro.club.sv.sweetcircle.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.axiaodiao.huacha.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleImg;
import com.zenroro.club.sv.circle.ImageClickListener;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.util.ArrayList;
import java.util.List;

public class SingleImageHolder extends BaseSweetCircleHolder{
    /**
     * Zero means the limits are not yet computed. These initializers run after the super
     * constructor, which is harmless because setupViewStub never sets them.
     */
    private int imageSize = 0;
    private int maxWidth = 0;
    private int maxHeight = 0;
    private ImageView imageView;
    private ImageView playIcon;

    public SingleImageHolder(View itemView,int type) {
        super(itemView,type);
    }

    @Override
    public void setupViewStub(int type, ViewStub viewStub){
        if(viewStub == null){
            throw new IllegalArgumentException("viewStub is null...");
        }
        viewStub.setLayoutResource(R.layout.sweet_circle_list_item_image_single);
        View content = viewStub.inflate();
        ImageView img = content.findViewById(R.id.sweet_circle_list_item_image_single_img);
        ImageView play = content.findViewById(R.id.sweet_circle_list_item_image_single_play);
        if(img != null){
            this.imageView = img;
        }
        if(play != null){
            this.playIcon = play;
        }
    }

    public void bindSingle(final SweetCircleImg image, final boolean isVideo, final ImageClickListener listener){
        // This and the rest of the method assume both views were found during construction.
        if(image == null){
            imageView.setVisibility(View.GONE);
            playIcon.setVisibility(View.GONE);
            return;
        }
        if(maxWidth == 0){
            // Computed once per holder. For example, with a 1080-pixel screen, dip2px(40) = 120
            // and dip2px(30) = 90: imageSize = 480, maxWidth = 990 and maxHeight = 480 * 224 / 168
            // = 640.
            imageSize = (int) ((ScreenMetrics.screenWidth - ScreenUtil.dip2px(40)) / 2.0f);
            maxWidth = (int)(ScreenMetrics.screenWidth - ScreenUtil.dip2px(30));
            maxHeight = imageSize * 224 / 168;
        }

        imageView.setVisibility(View.VISIBLE);
        playIcon.setVisibility(View.VISIBLE);
        int realWidth = image.getWidth();
        int realHeight = image.getHeight();

        int width;
        int height;
        // The short side is fixed at 150 dp and the long side is scaled by the aspect ratio, then
        // capped. For example, 900x1600 with dip2px(150) = 450 gives height 800, which is cut to
        // 640. A zero dimension makes the ratio infinite, the cast yields Integer.MAX_VALUE, and
        // the cap applies.
        if (realWidth > realHeight){
            //宽大于长
            height = ScreenUtil.dip2px(150);
            width = (int) (height * ((float) realWidth / (float) realHeight));
            if(width >= maxWidth){
                width = maxWidth;
            }
        } else if(realWidth < realHeight){
            //长大于宽
            width = ScreenUtil.dip2px(150);
            height = (int) (width * ((float) realHeight / (float) realWidth));
            if(height >= maxHeight){
                height = maxHeight;
            }
        }else{
            // Equal sides, including both zero, take the square imageSize.
            width = imageSize;
            height = imageSize;
        }

        // The cast requires the image view's parent to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        params.width = width;
        params.height = height;
        imageView.setLayoutParams(params);

        String url;
        if(isVideo == true){
            // Videos load getPost() instead of getUrl() and keep the play icon visible.
            url = image.getPost();
            playIcon.setVisibility(View.VISIBLE);
        }else{
            url = image.getUrl();
            playIcon.setVisibility(View.GONE);
        }

        RequestBuilder<Drawable> request = Glide.with(NimSessionHelper.getAppContext()).load(url);
        request.apply(new RequestOptions().error(R.drawable.default_img_bg).diskCacheStrategy(DiskCacheStrategy.RESOURCE));
        request.into(imageView);

        imageView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    // The listener always gets a new one-item list at index 0, plus the video
                    // flag.
                    List<SweetCircleImg> list = new ArrayList<>();
                    list.add(image);
                    listener.onImageClick(list,0,isVideo);
                }
            }
        }));
    }
}
