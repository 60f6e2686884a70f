/*
 * Lays out the images of one post: a single image is sized from its own width and height, while
 * two or more go into rows of three equal squares. On its first call setList computes the
 * container width, square size and height cap and captures this view's FrameLayout layout params,
 * then every call rebuilds the children with refreshViews. Both layouts resize this view by
 * writing a height into those captured params. Each image is loaded with Glide and reports taps
 * with its list index through OnItemClickListener.
 */
package com.zenroro.club.sv.sweetcircle.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.axiaodiao.huacha.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zenroro.club.sv.base.ui.view.SquareColorImageView;
import com.zenroro.club.sv.bean.sweetcircle.SweetCircleImg;
import com.zenroro.club.chat.tips.NimSessionHelper;
import com.zenroro.club.sv.util.ScreenMetrics;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.tendcloud.dot.DotOnclickListener;

import java.util.List;

public class MultiImageView extends LinearLayout {

    private LayoutParams wrapParams, firstColumnParams, rowParams;
    private OnItemClickListener onItemClickListener;
    private FrameLayout.LayoutParams containerParams;
    private LayoutParams imageParams;
    /**
     * Gap between grid cells, both horizontally and between rows, in pixels.
     */
    private int spacing = ScreenUtil.dip2px(5);
    private int columnCount = 3;
    private int maxHeight;
    /**
     * Width the images are fitted to; set from the measured width in onMeasure or from a
     * screen-width fallback in setList, whichever runs first.
     */
    public int containerWidth = 0;
    private int imageSize = 0;
    private List<SweetCircleImg> imageList;

    public MultiImageView(Context context) {
        super(context);
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void refreshViews() {
        setOrientation(VERTICAL);
        removeAllViews();
        // Without a width nothing can be sized, so an empty placeholder child is added instead.
        if (containerWidth == 0) {
            addView(new View(getContext()));
            return;
        }
        if (imageList == null || imageList.size() == 0) {
            return;
        }
        if (imageList.size() == 1) {
            addView(createImageView(0, false));
        } else {
            int totalCount = imageList.size();
            // Ceiling division: 5 images give 5 / 3 + 1 = 2 rows, 6 images give exactly 2 rows.
            int rowCount = totalCount / columnCount + (totalCount
                    % columnCount > 0 ? 1 : 0);
            // Height covers the rows plus one gap between each pair of rows, e.g. 2 rows of 290 px
            // with 15 px spacing give 595 px.
            containerParams.height = imageParams.height * rowCount + spacing * (rowCount
                    - 1);
            setLayoutParams(containerParams);
            for (int rowCursor = 0; rowCursor < rowCount; rowCursor++) {
                LinearLayout rowView = new LinearLayout(getContext());
                rowView.setOrientation(HORIZONTAL);
                rowView.setLayoutParams(rowParams);
                if (rowCursor != 0) {
                    // Rows after the first take their gap as top padding, matching the spacing
                    // term in the height.
                    rowView.setPadding(0, spacing, 0, 0);
                }
                // only the last row may hold fewer images than a full row
                int columnCount = this.columnCount;
                if (totalCount % columnCount != 0)
                    columnCount = totalCount % columnCount;
                if (rowCursor != rowCount - 1)
                    columnCount = this.columnCount;
                addView(rowView);
                // The offset uses the full column count so positions keep running across rows:
                // with 5 images the second row holds positions 3 and 4.
                int rowOffset = rowCursor * this.columnCount;
                for (int columnCursor = 0; columnCursor < columnCount; columnCursor++) {
                    int position = columnCursor + rowOffset;
                    rowView.addView(createImageView(position, true));
                }
            }
        }
    }

    private ImageView createImageView(final int position,
                                      boolean isGrid) {
        final SweetCircleImg sweetCircleImg = imageList.get(position);
        SquareColorImageView imageView = new SquareColorImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Cells other than the first in a row carry a left margin of spacing, so three cells span
        // 3 * imageSize + 2 * spacing.
        if (isGrid) imageView.setLayoutParams(position
                % columnCount == 0 ? firstColumnParams : imageParams);
        else {
            imageView.setAdjustViewBounds(true);
            imageView.setMaxWidth(containerWidth);
            imageView.setMaxHeight(maxHeight);
            int w = sweetCircleImg.getWidth();
            int h = sweetCircleImg.getHeight();
            // Missing dimensions fall back to wrap content for both the image and this view.
            if (w == 0 || h == 0) {
                containerParams.height = wrapParams.height;
                setLayoutParams(containerParams);
                imageView.setLayoutParams(wrapParams);
            } else {
                imageView.setScaleType(ImageView.ScaleType.FIT_START);

                int width;
                int height;
                // Landscape images get a fixed height of 150 dp and a width scaled by the aspect
                // ratio; e.g. 400x200 gives 300 dp, switched to match parent once it reaches
                // containerWidth.
                if (w > h) {
                    height = ScreenUtil.dip2px(150);
                    float f = (float) w / (float) h;
                    width = (int) (height * f);
                    if (width >= containerWidth) {
                        width = LayoutParams.MATCH_PARENT;
                    }
                } else if (w < h) {
                    width = ScreenUtil.dip2px(150);
                    float f = (float) h / (float) w;
                    height = (int) (width * f);
                    if (height >= maxHeight) {
                        height = maxHeight;
                    }
                } else {
                    // Square images are 150 dp on each side.
                    height = ScreenUtil.dip2px(150);
                    width = ScreenUtil.dip2px(150);
                }
                // This view takes the single image's height as its own.
                containerParams.height = height;
                setLayoutParams(containerParams);
                imageView.setLayoutParams(new LayoutParams(width, height));
            }
        }
        // The id comes from the URL's hash, so two images with the same URL get the same id.
        imageView.setId(sweetCircleImg.getUrl().hashCode());
        imageView.setOnClickListener(DotOnclickListener.getDotOnclickListener(new ImageClickListener(position)));
        // Loads through the application context; a failed load shows the default background, and
        // the disk cache stores the decoded, transformed resource.
        RequestBuilder<Drawable> requestBuilder = Glide.with(NimSessionHelper.getAppContext()).load(sweetCircleImg.getUrl());
        requestBuilder.apply(new RequestOptions()
                .error(R.drawable.default_img_bg)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE));
        requestBuilder.into(imageView);
        return imageView;
    }

    /**
     * Holds the index into imageList for one image, so the listener gets that list position rather
     * than the view's place in its row.
     */
    private class ImageClickListener implements View.OnClickListener {

        private int position;

        public ImageClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, position);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        // getSpecSize yields a nonzero width only for an EXACTLY spec, and only while no width is
        // stored yet; once set, the width is kept even if later measures differ.
        if (containerWidth == 0) {
            int specSize = getSpecSize(widthMeasureSpec);
            if (specSize > 0) {
                containerWidth = specSize;
                if (imageList != null && imageList.size() > 0) {
                    // Re-runs setList so the children are rebuilt at the measured width.
                    setList(imageList);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setList(List<SweetCircleImg> lists)
            throws IllegalArgumentException {
        // A null list is rejected; an empty list is accepted and simply leaves no children.
        if (lists == null)
            throw new IllegalArgumentException("imageList is null...");
        imageList = lists;
        // Sizes are computed once, so later calls reuse them even if the width changes; the
        // fallback width is the screen width minus 80 dp.
        if (containerParams == null) {
            if (containerWidth == 0) {
                containerWidth = (int) (ScreenMetrics.screenWidth - ScreenUtil.dip2px(80));
            }
            // Three squares and two gaps fill the width: 900 px with 15 px spacing gives (900 -
            // 30) / 3 = 290 px.
            imageSize = (containerWidth - spacing * 2) / 3;
            maxHeight = ScreenUtil.dip2px(150) * 16 / 9;
            initLayoutParams();
        }
        refreshViews();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public static interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    private int getSpecSize(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED: {
                result = 0;
                break;
            }
            case MeasureSpec.AT_MOST:
                result = Math.min(result, specSize);
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    private void initLayoutParams() {
        // Precondition: the view must already have FrameLayout layout params when setList first
        // runs; both sizing paths write heights into this object.
        containerParams = (FrameLayout.LayoutParams) getLayoutParams();
        wrapParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        firstColumnParams = new LayoutParams(imageSize, imageSize);
        imageParams = new LayoutParams(imageSize, imageSize);
        imageParams.setMargins(spacing, 0, 0, 0);
        rowParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
    }

}
