package com.philips.bluray.media.util;

/**
 * Native queries and requests of the media layer that belong to no single player or control.
 */
public class MediaNativeLayer {

    private MediaNativeLayer() {
    }

    /**
     * Tells whether secondary video (PiP) is presented at the moment.
     */
    public static boolean isSecondaryVideoPresent() {
        return nativeIsSecondaryVideoPresent();
    }

    /**
     * Asks the native layer to post "media_mediaTimeReachedEvent" with the given id once playback
     * reaches the media time in milliseconds. Id 0 is the stop time of the video player.
     */
    public static void registerMediaTimeEvent(int id, long millis) {
        nativeRegisterMediaTimeEvent(id, millis);
    }

    private static native boolean nativeIsSecondaryVideoPresent();

    private static native void nativeRegisterMediaTimeEvent(int id, long millis);
}
