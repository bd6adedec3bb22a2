/*
 * Declares the native playback calls a wrapper provides: playlist selection, play, stop, release,
 * pause and unpause, seeking, setting and rounding the rate, and queries for source size, aspect
 * ratio, clip-scale reset and keep-resolution, the last of which Handler.doStart reads.
 */
package com.philips.bluray.media.content.video.mpeg;

public interface NativeHandlerWrapper {

	public int nativeSetPlayList(int playListId);
	
	public int nativePlay();
	
	public int nativeStop();
	
	public int nativeRelease();
	
	public int nativePause();
	
	public int nativeUnpause();
	
	public int nativeSetMediaTime(long mediaTime);
	
	public int nativeSetRate(float newRate);
	
	public float nativeGetClosestRate(float newRate);
	
	public int nativeRetrieveSourceSize();
	
	public void nativeProcessGraphicsResolution();
	
	public int nativeRetrieveAspectRatio();
	
	boolean nativeResetClipScale();

	boolean nativeGetKeepResolution();
}
