package com.qiniu.pili.droid.streaming.c;

/** Stand-in for Qiniu Pili streaming's log switch (the SDK is not served): a(level) sets the level. */
public class e_2 {
    public static void a(int level) {
    }
}
