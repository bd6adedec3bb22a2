package com.philips.bluray.media.player.content;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.content.audio.pcm.InteractiveAudioEndOfMediaNativeEvent;
import com.philips.bluray.media.content.audio.pcm.InteractiveAudioEndOfMediaNativeEventListener;
import com.philips.bluray.media.content.audio.pcm.InteractiveAudioPlayerRateNativeEvent;
import com.philips.bluray.media.content.audio.pcm.InteractiveAudioPlayerRateNativeEventListener;
import com.philips.bluray.media.content.audio.pcm.InteractiveAudioPlayerStateNativeEvent;
import com.philips.bluray.media.content.audio.pcm.InteractiveAudioPlayerStateNativeEventListener;
import com.philips.bluray.media.content.audio.pcm.InteractiveAudioPositionChangedNativeEvent;
import com.philips.bluray.media.content.audio.pcm.InteractiveAudioPositionChangedNativeEventListener;
import com.philips.bluray.media.player.PlayerContext;

/**
 * <code>NativeEventListener</code> implementation for <code>audio/pcm</code>
 * content type.
 * 
 */
public class AudioPcmNativeEventListener implements
		InteractiveAudioPlayerStateNativeEventListener,
		InteractiveAudioPlayerRateNativeEventListener,
		InteractiveAudioEndOfMediaNativeEventListener,
		InteractiveAudioPositionChangedNativeEventListener {
	/** class name */
	private final String ENTNAME = this.getClass().getName();

	/** <code>PlayerContext</code> instance */
	private final PlayerContext context;

	/**
	 * Default constructor.
	 * 
	 * @param context
	 *            <code>PlayerContext</code> instance
	 */
	public AudioPcmNativeEventListener(PlayerContext context) {
		this.context = context;
	}

	/**
	 * Native events carry the id of the player they concern. Events for any other id are dropped,
	 * and all four callbacks follow this pattern.
	 */
	public void stateChanged(InteractiveAudioPlayerStateNativeEvent event) {
		// check if player id matches, ignore if not
		if (getActivePlayerId() != event.getId())
			return;

		// State mapping goes through VideoMpegNativeEventListener's static helper, so both content
		// types handle native states the same way.
		Log.debug(ENTNAME, "stateChanged(event=" + event + ")");

		// handle state changed
		VideoMpegNativeEventListener.handleStateChanged(context, event.getState());
	}

	public void rateChanged(InteractiveAudioPlayerRateNativeEvent event) {
		// check if player id matches, ignore if not
		if (getActivePlayerId() != event.getId())
			return;

		Log.debug(ENTNAME, "rateChanged(event=" + event + ")");

		// let player context know
		context.onNativePlayerRateChanged(event.getRate());
	}

	public void endOfMedia(InteractiveAudioEndOfMediaNativeEvent event) {
		// check if player id matches, ignore if not
		if (getActivePlayerId() != event.getId())
			return;

		Log.debug(ENTNAME, "endOfMedia(event=" + event + ")");

		// let player context know
		context.onNativePlayerEndOfMedia();
	}

	public void positionChanged(InteractiveAudioPositionChangedNativeEvent event) {
		// check if player id matches, ignore if not
		if (getActivePlayerId() != event.getId())
			return;

		Log.debug(ENTNAME, "positionChanged(event=" + event + ")");

		// let player context know
		context.onNativePlayerPositionChanged(event.getPosition());
	}

	/**
	 * Returns the 'active' player ID.
	 * 
	 * @return the active player ID
	 */
	protected int getActivePlayerId() {
		// The id is read from the context under its lock on every event. A change from
		// nativePrefetch or disposeResources therefore applies to the next event.
		return ((AudioPcmPlayerContext) context)
				.getPlayerId();
	}
}
