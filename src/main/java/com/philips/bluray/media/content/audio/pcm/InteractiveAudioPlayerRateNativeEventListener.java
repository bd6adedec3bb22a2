/*
 * Callback interface through which listeners receive rate changes that native interactive audio
 * players report.
 */
package com.philips.bluray.media.content.audio.pcm;

import java.util.EventListener;

/**
 * InteractiveAudioPlayerRateNativeEventListener.
 */
public interface InteractiveAudioPlayerRateNativeEventListener extends EventListener {
    void rateChanged(InteractiveAudioPlayerRateNativeEvent event);
}
