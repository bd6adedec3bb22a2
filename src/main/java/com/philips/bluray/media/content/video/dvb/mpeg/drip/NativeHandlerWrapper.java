/*
 * Declares the native stream operations NativeHandler calls, so another implementation can stand
 * in.
 */
package com.philips.bluray.media.content.video.dvb.mpeg.drip;

public interface NativeHandlerWrapper {

    int nativeInit();

    int nativeRelease();

    int nativePlay();

    int nativeStop();

    int nativeFeed(long offset, int length);

    boolean nativeIsSecondaryVideoAvailable();
}
