package d.e.a.f;

/** Stand-in for the one-tap login SDK's auth page open listener (the SDK is not served): code and result text. */
public interface f_2 {
    void a(int code, String result);
}
