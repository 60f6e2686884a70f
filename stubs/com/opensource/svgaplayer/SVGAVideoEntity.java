package com.opensource.svgaplayer;

/**
 * Stand-in for the SVGA player's parsed animation (the library is not served; a renderer is not
 * rebuilt): the file's bytes, played as 100 frames at 20 fps.
 */
public class SVGAVideoEntity {
    final byte[] data;
    final int fps = 20;
    final int frames = 100;

    SVGAVideoEntity(byte[] data) {
        this.data = data;
    }
}
