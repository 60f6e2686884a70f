/*
 * Post row with exactly two pictures. Construction inflates the two-image layout into the base
 * holder's stub and keeps both views. bindTwo loads them through ImageLoader and reports taps with
 * the list and index 0 or 1.
 */
package com.zenroro.club.sv.sweetcircle.holder;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleImg;
import com.zenroro.club.sv.circle.ImageClickListener;
import com.zenroro.club.sv.util.ImageLoader;
import com.tendcloud.dot.DotOnclickListener;

import java.util.List;

public class TwoImageHolder extends BaseSweetCircleHolder{
    /**
     * Set by setupViewStub during the super constructor; with no initializers, the values survive.
     */
    private ImageView firstImage;
    private ImageView secondImage;

    public TwoImageHolder(View itemView,int type) {
        super(itemView,type);
    }

    @Override
    public void setupViewStub(int type,ViewStub viewStub){
        if(viewStub == null){
            throw new IllegalArgumentException("viewStub is null...");
        }
        viewStub.setLayoutResource(R.layout.sweet_circle_list_item_image_two);
        View content = viewStub.inflate();
        ImageView img1 = content.findViewById(R.id.sweet_circle_list_item_image_two_img1);
        ImageView img2 = content.findViewById(R.id.sweet_circle_list_item_image_two_img2);
        if(img1 != null){
            this.firstImage = img1;
        }
        if(img2 != null){
            this.secondImage = img2;
        }
    }

    public void bindTwo(final List<SweetCircleImg> images, final ImageClickListener listener){
        // Any list that is null or not exactly two long hides both pictures; a three-image list,
        // for instance, shows nothing here.
        if(images == null || images.size() != 2){
            firstImage.setVisibility(View.GONE);
            secondImage.setVisibility(View.GONE);
            return;
        }

        firstImage.setVisibility(View.VISIBLE);
        secondImage.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(firstImage, images.get(0).getUrl());
        ImageLoader.loadImage(secondImage, images.get(1).getUrl());
        // Each handler passes the full list with its own index, 0 or 1, and false for the video
        // flag. It is wrapped by DotOnclickListener.getDotOnclickListener before being set.
        firstImage.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.onImageClick(images, 0, false);
                }
            }
        }));
        secondImage.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    listener.onImageClick(images, 1, false);
                }
            }
        }));
    }
}
