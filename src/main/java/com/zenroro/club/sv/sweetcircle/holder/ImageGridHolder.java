/*
 * Post row whose media area is a MultiImageView, inflated into the base holder's stub during
 * construction.
 */
package com.zenroro.club.sv.sweetcircle.holder;

import android.view.View;
import android.view.ViewStub;

import com.axiaodiao.huacha.R;
import com.zenroro.club.sv.sweetcircle.view.MultiImageView;

public class ImageGridHolder extends BaseSweetCircleHolder{
    /**
     * Stays null if the inflated layout lacks the view. It has no initializer, so the value set
     * during the super constructor is kept.
     */
    public MultiImageView multiImageView;
    public ImageGridHolder(View itemView,int type) {
        super(itemView,type);
    }

    @Override
    public void setupViewStub(int type,ViewStub viewStub){
        if(viewStub == null){
            throw new IllegalArgumentException("viewStub is null...");
        }
        viewStub.setLayoutResource(R.layout.sweet_circle_list_item_image);
        View content = viewStub.inflate();
        MultiImageView view = (MultiImageView) content.findViewById(R.id.sweet_circle_list_item_multi_imagview);
        if(view != null){
            multiImageView = view;
        }
    }
}
