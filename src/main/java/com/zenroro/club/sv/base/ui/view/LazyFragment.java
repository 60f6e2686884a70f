/*
 * Delays building a fragment's content until it is marked visible to the user and its view exists,
 * then loads data once. onCreateView returns only an empty full-size FrameLayout.
 * dispatchLazyInit, reached from onViewCreated and setUserVisibleHint, fills that layout through
 * createContentView and then initContentView. tryLoad runs loadData when the content exists, the
 * visible flag is set and a load is pending or forced, then clears both flags so later visibility
 * changes do not reload.
 */
package com.zenroro.club.sv.base.ui.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.zenroro.club.chat.tips.NimSessionHelper;

public abstract class LazyFragment extends Fragment {
    private LayoutInflater layoutInflater;
    private Bundle savedState;
    private boolean viewCreated = false;
    private boolean userVisible = false;
    private boolean visible;
    private boolean needsLoad = true;
    private boolean forceLoad = false;
    protected FrameLayout rootContainer;

    public LazyFragment() {
    }

    /**
     * The two callers can fire in either order, and whichever comes second builds the content.
     * viewCreated stops content from being built twice for one view. Setting needsLoad again gives
     * content rebuilt after onDestroyView fresh data.
     */
    private void dispatchLazyInit() {
        if (this.userVisible && !this.viewCreated && this.layoutInflater != null) {
            this.needsLoad = true;
            View view = this.createContentView(this.layoutInflater, this.rootContainer, this.savedState);
            this.rootContainer.addView(view);
            this.viewCreated = true;
            this.initContentView(this.rootContainer, this.savedState);
            // If the hint arrived before the view, visible is already true and data loads here;
            // otherwise markVisible in setUserVisibleHint loads it right after.
            this.tryLoad();
        }

    }

    public void setForceLoad(boolean forceLoad) {
        this.forceLoad = forceLoad;
    }

    public boolean isNeedsLoad() {
        return this.needsLoad;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        // handleArguments is skipped when the arguments bundle is missing or empty.
        if (arguments != null && arguments.size() > 0) {
            this.handleArguments(arguments);
        }

    }

    public void handleArguments(Bundle bundle) {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater and saved state are kept for dispatchLazyInit, which may run later than
        // this call.
        this.layoutInflater = inflater;
        this.savedState = savedInstanceState;
        this.rootContainer = new FrameLayout(NimSessionHelper.getAppContext());
        this.rootContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this.rootContainer;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these lets content be rebuilt into the next view once it is visible again,
        // and keeps it out of this view's container until onCreateView supplies a new one.
        this.viewCreated = false;
        this.layoutInflater = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Only the visible flag changes here; content is still built only after
            // setUserVisibleHint has set userVisible.
            this.markVisible();
        } else {
            this.markInvisible();
        }

    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.dispatchLazyInit();
    }

    public boolean isShownToUser() {
        return this.visible;
    }

    public boolean isViewCreated() {
        return this.viewCreated;
    }

    /**
     * forceLoad lets a caller ask for one more loadData after the first, and the next load
     * consumes it.
     */
    protected void tryLoad() {
        if (this.isViewCreated() && this.isShownToUser() && (this.forceLoad || this.isNeedsLoad())) {
            this.forceLoad = false;
            this.needsLoad = false;
            this.loadData();
        }

    }

    public abstract void loadData();

    protected void markInvisible() {
        this.visible = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        this.dispatchLazyInit();
        if (this.getUserVisibleHint()) {
            this.markVisible();
        } else {
            this.markInvisible();
        }

    }

    protected void markVisible() {
        this.visible = true;
        this.tryLoad();
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState);

    protected abstract void initContentView(View view, Bundle savedInstanceState);
}
