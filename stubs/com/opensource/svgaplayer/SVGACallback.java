package com.opensource.svgaplayer;

/** Stand-in for the SVGA player's playback callback (the library is not served). */
public interface SVGACallback {
    /** Playback finished (or was stopped). */
    void a();

    /** Playback paused. */
    void b();

    void onStep(int frame, double percentage);
}
