package com.opensource.svgaplayer.record;

/** Stand-in for the record button's state listener (the library is not served): 1 recording, 0 stopped. */
public interface a_2 {
    void a(int state);
}
