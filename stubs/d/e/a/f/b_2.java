package d.e.a.f;

/** Stand-in for the one-tap login SDK's phone number prefetch listener (the SDK is not served): code and result text. */
public interface b_2 {
    void a(int code, String result);
}
