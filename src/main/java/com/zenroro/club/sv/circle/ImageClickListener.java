/*
 * Callback for a tap on one image in a list, with a share-visibility flag.
 */
package com.zenroro.club.sv.circle;

import com.zenroro.club.sv.bean.sweetcircle.SweetCircleImg;

import java.util.List;

public interface ImageClickListener {
    void onImageClick(List<SweetCircleImg> data, int index, boolean shareVisible);
}
