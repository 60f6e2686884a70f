package com.qiniu.pili.droid.rtcstreaming.b;

/** Stand-in for Qiniu Pili RTC's log switch (the SDK is not served): a(level) sets the level. */
public class c_2 {
    public static void a(int level) {
    }
}
