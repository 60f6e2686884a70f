package com.iflytek.cloud;

/** Stand-in for iFlytek's recognizer result (the SDK is not served): the result JSON. */
public class RecognizerResult {
    private final String json;

    RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
