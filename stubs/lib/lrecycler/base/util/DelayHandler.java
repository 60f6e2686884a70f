// Stand-in for LRecyclerView's main-thread handler helper (not served), under the name the app's header uses.
package lib.lrecycler.base.util;

import android.os.Handler;
import android.os.Looper;

public class DelayHandler {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public boolean post(Runnable r) {
        return handler.post(r);
    }

    public boolean postDelayed(Runnable r, long delayMillis) {
        return handler.postDelayed(r, delayMillis);
    }

    public void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }
}
