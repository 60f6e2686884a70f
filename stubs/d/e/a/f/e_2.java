package d.e.a.f;

/** Stand-in for the one-tap login SDK's one-tap login listener (the SDK is not served): code and result text. */
public interface e_2 {
    void a(int code, String result);
}
