package com.dongtu.sdk.codec.tripledes;

/**
 * Stand-in for the Dongtu sticker SDK's content codec (not served): the stand-in keeps sticker
 * content in plain text, so b(content) gives it back unchanged.
 */
public class TripleDesUtil {
    public static String b(String content) {
        return content;
    }
}
