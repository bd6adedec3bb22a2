/*
 * Callback interface through which listeners receive state changes that native interactive audio
 * players report.
 */
package com.philips.bluray.media.content.audio.pcm;

import java.util.EventListener;

/**
 * InteractiveAudioPlayerStateNativeEventListener.
 */
public interface InteractiveAudioPlayerStateNativeEventListener extends EventListener {
    void stateChanged(InteractiveAudioPlayerStateNativeEvent event);
}
