package d.e.a.f;

/** Stand-in for the one-tap login SDK's init listener (the SDK is not served): code and result text. */
public interface c_2 {
    void a(int code, String result);
}
