/*
 * Binds a carousel row. The constructor gives the BannerView a factory that inflates one image
 * view per Banner, loads its image and opens that banner's target when tapped. bindItem takes the
 * banner list from whichever of two item types it receives and refreshes the carousel.
 */
package com.zenroro.club.sv.newlike.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.axiaodiao.huacha.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenroro.club.sv.base.ui.view.banner.BannerView;
import com.zenroro.club.sv.bean.Banner;
import com.zenroro.club.sv.bean.recyclerview.BetterViewHolder;
import com.zenroro.club.sv.bean.recyclerview.Visitable;
import com.zenroro.club.sv.bean.recyclerview.recommend.RecommendBanner;
import com.zenroro.club.sv.bean.recyclerview.recommend.RecommendItem;
import com.zenroro.club.sv.jump.JumpHelper;
import com.zenroro.club.sv.util.ImageLoader;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class BannerViewHolder extends BetterViewHolder {

    private BannerView banner;

    public BannerViewHolder(View view) {
        // No type factory is passed, so taps on this row are not reported back to the list.
        super(view, null);
        banner = (BannerView) view.findViewById(R.id.new_like_top_banner_view);
        banner.setBannerFactory(new BannerView.BannerViewFactory<Banner>() {
            @Override
            public View createView(final Banner bannerItem, int position, ViewGroup bannerView) {
                SimpleDraweeView imageView = (SimpleDraweeView) LayoutInflater.from(banner.getContext())
                        .inflate(R.layout.banner_item_image_view, null);
                ImageLoader.loadImage(imageView, bannerItem.getImgUrl());
                imageView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The context is read from the banner view at click time, not captured
                        // when the factory is created.
                        WeakReference<Context> contextWeakReference = new WeakReference<Context>(banner.getContext());
                        JumpHelper.openBanner(contextWeakReference, bannerItem, bannerItem.getType());
                    }
                }));
                return imageView;
            }
        });
    }

    @Override
    public void bindItem(Visitable visitable, int position) {
        // Stays null for any Visitable other than the two types checked below, and that null goes
        // straight to setDataList.
        List<Banner> banners = null;
        if (visitable instanceof RecommendBanner) {
            banners = ((RecommendBanner)visitable).getHome();
        } else if (visitable instanceof RecommendItem) {
            banners = ((RecommendItem)visitable).getTabs();
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        banner.setDataList(banners);
        banner.refresh();
        // The 10 dp side margins are written into the banner's existing layout params without
        // calling setLayoutParams, so they take effect at the next layout pass.
        params.setMargins(ScreenUtil.dip2px(10),0,ScreenUtil.dip2px(10),0);
    }
}
