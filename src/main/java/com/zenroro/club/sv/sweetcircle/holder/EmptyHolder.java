/*
 * Wraps an item view without looking up any child views.
 */
package com.zenroro.club.sv.sweetcircle.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyHolder extends RecyclerView.ViewHolder{
	public EmptyHolder(View itemView) {
		super(itemView);
	}
}
