/*
 * LazyFragment base whose loadData does nothing, so subclasses only build content.
 */
package com.zenroro.club.sv.base.ui.view;

public abstract class PlaceholderLazyFragment extends LazyFragment {
    @Override
    public void loadData() {

    }
}
