package io.agora.rtc.mediaio;

/** Stand-in for Agora's media I/O constants (the SDK is not served). */
public class MediaIO {
    public enum BufferType {
        BYTE_ARRAY
    }

    public enum PixelFormat {
        I420
    }
}
