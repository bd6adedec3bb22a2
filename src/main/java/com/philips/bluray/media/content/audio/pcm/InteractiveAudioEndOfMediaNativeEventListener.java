/*
 * Callback interface through which listeners receive end-of-media events for interactive audio
 * clips.
 */
package com.philips.bluray.media.content.audio.pcm;

import java.util.EventListener;

/**
 * InteractiveAudioEndOfMediaNativeEventListener.
 */
public interface InteractiveAudioEndOfMediaNativeEventListener extends EventListener {
    void endOfMedia(InteractiveAudioEndOfMediaNativeEvent event);
}
