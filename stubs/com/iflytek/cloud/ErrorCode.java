package com.iflytek.cloud;

/** Stand-in for iFlytek's error codes (the SDK is not served). */
public class ErrorCode {
    public static final int SUCCESS = 0;
    /** Nothing was said while listening. */
    public static final int MSP_ERROR_NO_DATA = 10118;
}
