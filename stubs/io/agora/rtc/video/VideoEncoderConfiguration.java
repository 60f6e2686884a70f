package io.agora.rtc.video;

/** Stand-in for Agora's video encoder settings (the SDK is not served): holds what is set. */
public class VideoEncoderConfiguration {
    public static final VideoDimensions VD_640x480 = new VideoDimensions(640, 480);

    public VideoDimensions dimensions;
    public int frameRate;
    public int bitrate;
    public ORIENTATION_MODE orientationMode;

    public VideoEncoderConfiguration(VideoDimensions dimensions, FRAME_RATE frameRate, int bitrate, ORIENTATION_MODE orientationMode) {
        this.dimensions = dimensions;
        this.frameRate = frameRate.value;
        this.bitrate = bitrate;
        this.orientationMode = orientationMode;
    }

    public static class VideoDimensions {
        public int width;
        public int height;

        public VideoDimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Only the 15 fps rate is defined here, while Agora's FRAME_RATE also offers others such as
     * 30.
     */
    public enum FRAME_RATE {
        FRAME_RATE_FPS_15(15);

        final int value;

        FRAME_RATE(int value) {
            this.value = value;
        }
    }

    public enum ORIENTATION_MODE {
        ORIENTATION_MODE_FIXED_PORTRAIT
    }
}
