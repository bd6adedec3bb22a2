/*
 * Declares the native calls for PCM playback. nativeSetSource takes a buffer address, length and
 * format; most other calls take an int id.
 */
package com.philips.bluray.media.content.audio.pcm;

/**
 * Interface to the native MediaHandler wrapper.
 */
public interface NativeHandlerWrapper
{
  public int nativeSetSource(long buffer, long length, boolean stereo, int freq, int bits);
  public int nativePlay(int id);
  public int nativeStop(int id);
  public int nativeRelease(int id);
  public int nativePause(int id);
  public int nativeUnpause(int id);
  public int nativeSetMediaTime(long newtime, int id);
  public int nativeSetRate(float rate, int id);
  public float nativeGetClosestRate(float rate);
}
