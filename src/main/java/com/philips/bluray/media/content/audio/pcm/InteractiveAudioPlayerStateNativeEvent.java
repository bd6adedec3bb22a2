/*
 * Carries a player state reported by native code and the native handler id, with the posting
 * handler as source. toString shows the state through NativeHelper.getPlayerStateName rather than
 * as a bare number.
 */
package com.philips.bluray.media.content.audio.pcm;

import com.philips.bluray.media.util.NativeHelper;

import java.util.EventObject;

public class InteractiveAudioPlayerStateNativeEvent extends EventObject {
    private final int state;
    private final int id;

    public InteractiveAudioPlayerStateNativeEvent(Object source, int state, int id) {
        super(source);
        this.state = state;
        this.id = id;
    }

    public int getState() {
        return this.state;
    }

    public int getId() {
        return this.id;
    }

    public String toString() {
        return "InteractiveAudioPlayerStateNativeEvent" + "[state=" + NativeHelper.getPlayerStateName(state) + ", id=" + this.id + "]";
    }
}
