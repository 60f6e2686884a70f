package d.e.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import d.e.a.f.b_2;
import d.e.a.f.c_2;
import d.e.a.f.e_2;
import d.e.a.f.f_2;

/**
 * Stand-in for the one-tap (carrier) login SDK's manager (a sign-in service, not served): one-tap
 * login is not available here, so init, the number prefetch and the auth page each answer with a
 * failure code (1023 / 1023 / 1014), on the main thread, and the app falls back to phone login.
 */
public class a_2 {
    private static final a_2 instance = new a_2();
    private static final String NOT_AVAILABLE = "one-tap login is not available";
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** The manager. */
    public static a_2 g() {
        return instance;
    }

    /** Init with the app id. */
    public void a(Context context, String appId, final c_2 listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(1023, NOT_AVAILABLE);
            }
        });
    }

    /** Prefetches the phone number. */
    public void a(final b_2 listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.a(1023, NOT_AVAILABLE);
            }
        });
    }

    /** Sets the auth page look. */
    public void a(d.e.a.g.a_2 config) {
    }

    /** Opens the auth page. */
    public void a(boolean finishOnSuccess, final f_2 openListener, e_2 loginListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                openListener.a(1014, NOT_AVAILABLE);
            }
        });
    }

    /** Closes the auth page. */
    public void a() {
    }
}
