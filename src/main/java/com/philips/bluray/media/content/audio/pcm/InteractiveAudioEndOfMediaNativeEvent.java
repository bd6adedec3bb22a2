/*
 * Carries the native handler id of an interactive audio clip that reached end of media, with the
 * posting handler as source.
 */
package com.philips.bluray.media.content.audio.pcm;

import java.util.EventObject;

public class InteractiveAudioEndOfMediaNativeEvent extends EventObject {
    private final int id;

    public InteractiveAudioEndOfMediaNativeEvent(Object source, int id) {
        super(source);
        this.id = id;
    }

    public int getId(){
        return this.id;
    }

    public String toString() {
        return "InteractiveAudioEndOfMediaNativeEvent" + "[id=" + this.id + "]";
    }
}
