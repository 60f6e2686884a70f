package d.e.a.f;

import android.content.Context;
import android.view.View;

/** Stand-in for the one-tap login SDK's custom view click listener (the SDK is not served). */
public interface g_2 {
    void a(Context context, View view);
}
