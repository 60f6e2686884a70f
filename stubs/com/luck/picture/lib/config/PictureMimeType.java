// Stand-in for PictureSelector's PictureMimeType (not served): the media kinds and what a MIME type is.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static int ofAll() { return 0; }

    public static int ofImage() { return 1; }

    public static int ofVideo() { return 2; }

    public static int ofAudio() { return 3; }

    /** The media kind of a MIME type such as "image/jpeg" or "video/mp4". */
    public static int isPictureType(String pictureType) {
        if (pictureType == null) {
            return ofImage();
        }
        if (pictureType.startsWith("video")) {
            return ofVideo();
        }
        return pictureType.startsWith("audio") ? ofAudio() : ofImage();
    }

    public static int pictureToVideo(String pictureType) {
        return isPictureType(pictureType);
    }
}
