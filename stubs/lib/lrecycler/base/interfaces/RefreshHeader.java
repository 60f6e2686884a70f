// Stand-in for LRecyclerView's refresh header interface (not served), under the name the app's header implements.
package lib.lrecycler.base.interfaces;

import android.view.View;

public interface RefreshHeader {
    void onMove(float offSet, float sumOffSet);

    boolean onRelease();

    View getHeaderView();

    int getVisibleHeight();

    int getType();
}
