/*
 * Post row with up to nine pictures laid out as three rows of three. Construction inflates the
 * grid layout into the base holder's stub and keeps the rows and cells in arrays. bindImages then
 * shows only the rows and cells the list fills, loads each URL with Glide and reports taps with
 * the tapped index.
 */
package com.zenroro.club.sv.sweetcircle.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.axiaodiao.huacha.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleImg;
import com.zenroro.club.sv.circle.ImageClickListener;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.tendcloud.dot.DotOnclickListener;

import java.util.List;

public class NineImageHolder extends BaseSweetCircleHolder{
    /**
     * Both arrays are filled by setupViewStub during the super constructor; having no
     * initializers, they are not overwritten afterwards.
     */
    private LinearLayout[] imageRows;
    private ImageView[] imageViews;

    public NineImageHolder(View itemView,int type) {
        super(itemView,type);
        itemView.getContext();
    }

    @Override
    public void setupViewStub(int type, ViewStub viewStub){
        if(viewStub == null){
            throw new IllegalArgumentException("viewStub is null...");
        }
        viewStub.setLayoutResource(R.layout.sweet_circle_list_item_image_multi);
        View content = viewStub.inflate();

        imageRows = new LinearLayout[3];
        imageViews = new ImageView[9];

        imageRows[0] = (LinearLayout) content.findViewById(R.id.sweet_circle_list_item_image_row1);
        imageRows[1] = (LinearLayout) content.findViewById(R.id.sweet_circle_list_item_image_row2);
        imageRows[2] = (LinearLayout) content.findViewById(R.id.sweet_circle_list_item_image_row3);

        imageViews[0] = (ImageView) content.findViewById(R.id.sweet_circle_list_item_image_img1);
        imageViews[1] = (ImageView) content.findViewById(R.id.sweet_circle_list_item_image_img2);
        imageViews[2] = (ImageView) content.findViewById(R.id.sweet_circle_list_item_image_img3);
        imageViews[3] = (ImageView) content.findViewById(R.id.sweet_circle_list_item_image_img4);
        imageViews[4] = (ImageView) content.findViewById(R.id.sweet_circle_list_item_image_img5);
        imageViews[5] = (ImageView) content.findViewById(R.id.sweet_circle_list_item_image_img6);
        imageViews[6] = (ImageView) content.findViewById(R.id.sweet_circle_list_item_image_img7);
        imageViews[7] = (ImageView) content.findViewById(R.id.sweet_circle_list_item_image_img8);
        imageViews[8] = (ImageView) content.findViewById(R.id.sweet_circle_list_item_image_img9);
    }

    public void bindImages(final List<SweetCircleImg> images, ImageClickListener listener){
        // Rows left visible by an earlier binding of this recycled holder are cleared first.
        for (LinearLayout tmp : imageRows){
            tmp.setVisibility(View.GONE);
        }
        // A list of zero or one image leaves the whole grid hidden.
        if(images == null || images.size() <= 1){
            return;
        }else{
            for (int i = 0; i < imageViews.length ; i++){
                // Cell i sits in row i / 3. With four images, row 0 holds cells 0 to 2, row 1
                // shows cell 3, and row 2 stays hidden.
                int row = i / 3;
                final int position = i;
                if(i < images.size()){
                    if(imageRows[row].getVisibility() == View.GONE){
                        imageRows[row].setVisibility(View.VISIBLE);
                    }
                    if(imageViews[i].getVisibility() == View.INVISIBLE){
                        imageViews[i].setVisibility(View.VISIBLE);
                    }
                    // The cell's id is replaced by its URL's hash code, so after binding the
                    // layout ids no longer find these cells; the arrays still reach them.
                    imageViews[i].setId(images.get(i).getUrl().hashCode());
                    RequestBuilder<Drawable> request = Glide.with(NimSessionHelper.getAppContext()).load(images.get(i).getUrl());
                    // A failed load shows default_img_bg. RESOURCE caches only the transformed
                    // result on disk, and the application context ties the request to the app's
                    // lifecycle.
                    request.apply(new RequestOptions().error(R.drawable.default_img_bg).diskCacheStrategy(DiskCacheStrategy.RESOURCE));
                    request.into(imageViews[i]);
                    imageViews[i].setOnClickListener(DotOnclickListener.getDotOnclickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(listener!=null){
                                listener.onImageClick(images, position, false);
                            }
                        }
                    }));
                }else{
                    // A row whose first cell is past the list's end has no images at all, so it
                    // stays hidden.
                    if(i % 3 == 0){
                        if(imageRows[row].getVisibility() == View.VISIBLE){
                            imageRows[row].setVisibility(View.GONE);
                        }
                    }
                    if(imageViews[i].getVisibility() == View.VISIBLE){
                        // Unused cells become INVISIBLE rather than GONE, so a partly filled row
                        // keeps space for its empty cells.
                        imageViews[i].setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }
}
