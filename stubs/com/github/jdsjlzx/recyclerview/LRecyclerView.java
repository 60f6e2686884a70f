// Stand-in for LRecyclerView (com.github.jdsjlzx, not served): a RecyclerView that keeps the refresh header and
// load-more footer it is given.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import lib.lrecycler.base.interfaces.LoadMoreFooter;
import lib.lrecycler.base.interfaces.RefreshHeader;

public class LRecyclerView extends RecyclerView {
    private RefreshHeader refreshHeader;
    private LoadMoreFooter loadMoreFooter;

    public LRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRefreshHeader(RefreshHeader refreshHeader) {
        this.refreshHeader = refreshHeader;
    }

    public void setLoadMoreFooter(LoadMoreFooter loadMoreFooter) {
        this.loadMoreFooter = loadMoreFooter;
    }
}
