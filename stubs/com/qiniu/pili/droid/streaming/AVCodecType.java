package com.qiniu.pili.droid.streaming;

/** Stand-in for Qiniu Pili streaming's codec choice (the SDK is not served). */
public enum AVCodecType {
    SW_VIDEO_WITH_SW_AUDIO_CODEC,
    HW_VIDEO_YUV_AS_INPUT_WITH_HW_AUDIO_CODEC,
    SW_AUDIO_CODEC,
    HW_AUDIO_CODEC
}
