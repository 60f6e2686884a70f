/*
 * A subclass of SweetCircleItem that adds no fields or behaviour of its own.
 */
package com.zenroro.club.sv.bean.sweetcircle;

import com.zenroro.club.sv.circle.SweetCircleItem;

public class SweetCircleEmpty extends SweetCircleItem {
}
