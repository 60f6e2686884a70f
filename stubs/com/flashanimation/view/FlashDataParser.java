package com.flashanimation.view;

/** Stand-in for the FlashAnimation library's event types (the library is not served). */
public class FlashDataParser {

    public enum FlashViewEvent {
        ONELOOPEND
    }

    public static class FlashViewEventData {
        public int index;
        public String mark;
    }

    public interface IFlashViewEventCallback {
        void onEvent(FlashViewEvent e, FlashViewEventData data);
    }
}
