/*
 * Holds one clip's playback parameters in final public fields: buffer address, length, channel
 * mode, frequency and bit depth. The static block runs the native initIDs once at class load,
 * before any instance exists.
 */
package com.philips.bluray.media.content.audio.pcm;

public class SoundClipInfo {

    static {
        initIDs();
    }

    public final long buffer;
    public final int length;
    public final boolean stereo;
    public final int freq;
    public final int bits;

    public SoundClipInfo(final long buffer, final int length, final boolean stereo,
            final int freq, final int bits)
    {
        this.buffer=buffer;
        this.length=length;
        this.stereo=stereo;
        this.freq=freq;
        this.bits=bits;
    }

    public String toString()
    {
        return super.toString()+", buffer="+buffer+", length="+length+", stereo="+stereo+", freq="+freq+", bits="+bits;
    }

    private native static void initIDs();

}
