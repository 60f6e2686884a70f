// Stand-in for LRecyclerView's load-more footer interface (not served), under the name the app's footer implements.
package lib.lrecycler.base.interfaces;

import android.view.View;

public interface LoadMoreFooter {
    void reset();

    void onLoading();

    void onComplete();

    void onNoMore();

    View getFootView();
}
