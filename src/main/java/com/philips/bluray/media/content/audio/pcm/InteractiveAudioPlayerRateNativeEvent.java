/*
 * Carries a rate reported by native code and the native handler id, with the posting handler as
 * source; both values are fixed at construction.
 */
package com.philips.bluray.media.content.audio.pcm;

import java.util.EventObject;

public class InteractiveAudioPlayerRateNativeEvent extends EventObject {
    private final float rate;
    private final int id;

    public InteractiveAudioPlayerRateNativeEvent(Object source, float rate, int id) {
        super(source);
        this.rate = rate;
        this.id = id;
    }

    public float getRate(){
        return this.rate;
    }

    public int getId(){
        return this.id;
    }

    public String toString() {
        return "InteractiveAudioPlayerRateNativeEvent" + "[rate=" + this.rate + ", id=" + this.id + "]";
    }
}
