package com.philips.bluray.media.player.content;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.content.audio.pcm.NativeHandlerWrapper;
import com.philips.bluray.media.content.audio.pcm.SoundClipInfo;
import com.philips.bluray.media.content.audio.pcm.SoundDataSource;
import com.philips.bluray.media.content.audio.pcm.SoundDataStream;
import com.philips.bluray.media.player.AbstractPlayerContext;
import com.philips.bluray.media.player.ControlFactory;
import com.philips.bluray.media.player.PlayerListenerManager;
import com.philips.bluray.media.player.SimpleClock;
import com.philips.bluray.media.support.player.PlayerManagerFactory;
import com.philips.bluray.media.util.NativeCopier;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.media.Duration;
import javax.media.DurationUpdateEvent;
import javax.media.PrefetchCompleteEvent;
import javax.media.Time;

import org.bluray.net.BDLocator;
import org.dvb.dsmcc.ServiceDomain;

/**
 * <code>PlayerContext</code> implementation for <code>audio/pcm</code> content
 * type.
 * 
 */
public class AudioPcmPlayerContext extends AbstractPlayerContext {
	/** class name */
	private final String ENTNAME = this.getClass().getName();
	/** <code>NativeHandler</code> instance */
	private final NativeHandlerWrapper nativeHandler;

	/** player id lock */
	private final Object PLAYERID_LOCK = new Object();

	/** player id */
	private int playerId = -1;

	/** sound data buffer */
	private long buffer = 0;

	/** length of sound data buffer */
	private int length = 0;
	/** sample frequency */
	private int frequency = 0;
	/** bits per sample */
	private int bits = 0;
	/** 'is stereo' flag */
	private boolean stereo = false;

	/**
	 * Default constructor.
	 * 
	 * @param nativeHandler
	 *            the <code>NativeHandler</code> instance
	 * @param clock
	 *            the {@link SimpleClock} instance
	 * @param controlFactory
	 *            the <code>ControlFactory</code> instance
	 * @param listenerManager
	 *            the <code>PlayerListenerManager</code> instance
	 */
	public AudioPcmPlayerContext(NativeHandlerWrapper nativeHandler,
			SimpleClock clock,
			ControlFactory controlFactory,
			PlayerListenerManager listenerManager) {
		super(clock, controlFactory, listenerManager);

		this.nativeHandler = nativeHandler;
	}

	/**
	 * Order matters here. GainControl is created first, then a pending media time goes to native
	 * code, then DurationUpdateEvent is sent only for a known duration, and PrefetchCompleteEvent
	 * comes last.
	 */
	public void performPrefetchCompleteTask() {
		logTask("performPrefetchCompleteTask()");

		// look up GainControl
		controlFactory.getControl(player, "javax.media.GainControl");

		// pass a pending media time change on to the native layer
		if (clock.toggleMediaTimeChanged())
			nativeSetMediaTime();

		// get duration
		Time duration = getDuration();

		// prefetchComplete
		if (!duration.equals(Duration.DURATION_UNKNOWN)) {
			eventHandler.postEvent(new DurationUpdateEvent(player, duration));
		}
		eventHandler.postEvent(new PrefetchCompleteEvent(player, getPrevStateCode(), getStateCode(),
				getTargetStateCode()));
	}

	protected void requestPlaybackRights() {
		PlayerManagerFactory
				.getInstance()
				.getInteractiveAudioPlayerManager()
				.requestPlaybackRights(player);
	}

	protected void releasePlaybackRights() {
		PlayerManagerFactory
				.getInstance()
				.getInteractiveAudioPlayerManager()
				.releasePlaybackRights(player);
	}

	/**
	 * Sound data is copied into native memory here. nativePrefetch then hands the buffer and
	 * format to native code.
	 */
	protected void claimResources() {
		loadDataSource();
	}

	/**
	 * The buffer is freed once and zeroed, so a second call frees nothing. Resetting the id to -1
	 * makes later native calls and event filtering see no player.
	 */
	protected void disposeResources() {
		// deallocate sound buffer
		if (buffer != 0) {
			NativeCopier.free(buffer);
			buffer = 0;
		}

		// reset playerId
		synchronized (PLAYERID_LOCK) {
			playerId = -1;
		}
	}

	protected void shutdown() {
		// noop
	}

	/**
	 * All native control calls pass the current id. It is -1 before nativePrefetch succeeds or
	 * after disposeResources.
	 */
	protected int nativePause() {
		return nativeHandler.nativePause(getPlayerId());
	}

	protected int nativeStart() {
		return nativeHandler.nativePlay(getPlayerId());
	}

	protected int nativeDeallocate() {
		return nativeHandler.nativeRelease(getPlayerId());
	}

	protected int nativeStop() {
		return nativeHandler.nativeStop(getPlayerId());
	}

	protected int nativeUnpause() {
		return nativeHandler.nativeUnpause(getPlayerId());
	}

	protected int nativePrefetch() {
		Log.debug(ENTNAME,
				"nativeSetSource(buffer=" + buffer
				+ ", size=" + length
				+ ", stereo=" + stereo
				+ ", frequency=" + frequency
				+ ", bits=" + bits
				+ ")");

		// The lock is held across nativeSetSource, so getPlayerId callers wait until the new id is
		// stored. A non-negative return is the id and is reported as 0. A negative return is
		// passed back as the error code.
		synchronized (PLAYERID_LOCK) {
			int retval = nativeHandler.nativeSetSource(buffer, length, stereo, frequency, bits);

			// store player id
			if (retval >= 0) {
				playerId = retval;

				Log.debug(ENTNAME,
						"nativeSetSource() succeeded for " + player.toString());

				return 0;
			}

			Log.debug(ENTNAME,
					"nativeSetSource() failed for " + player.toString()
					+ ", retVal=" + retval);

			return retval;
		}
	}

	protected int nativeSetRate() {
		return nativeHandler.nativeSetRate(clock.getRate(), getPlayerId());
	}

	protected int nativeSetMediaTime() {
		return nativeHandler.nativeSetMediaTime(clock.getMediaTimeMillis(), getPlayerId());
	}

	/**
	 * Rates 0 and 1 are returned unchanged without a native call.
	 */
	protected float nativeGetClosestSupportedRate(float requestedRate) {
		if (requestedRate == 0.0f || requestedRate == 1.0f)
			return requestedRate;
		return nativeHandler.nativeGetClosestRate(requestedRate);
	}

	/**
	 * Gets the player id.
	 * 
	 * @return the player id - negative if currently not available
	 */
	int getPlayerId() {
		synchronized (PLAYERID_LOCK) {
			return playerId;
		}
	}

	/**
	 * Gets the 'is stereo' flag.
	 * 
	 * @return 'true' if stereo data, 'false' if mono
	 */
	boolean isStereo() {
		return stereo;
	}

	/*
	 * Get duration from sound buffer.
	 */
	private Time getDuration() {
		// Duration is bytes / (frequency * bytes per frame). For example, 16-bit stereo is 4 bytes
		// per frame, so 192000 bytes at 48000 Hz gives 192000*1000/192000 = 1000 ms, returned as
		// 1000000000 ns. The 1000L keeps length*1000 in long.
		if (buffer == 0) {
			return Duration.DURATION_UNKNOWN;
		}

		// channels
		int channels = stereo ? 2 : 1;
		// bytes per frame
		int bpf = (bits >> 3) * channels;
		// duration [millis]
		long durationMillis = length * 1000L / (frequency * bpf);
		// convert to nanoseconds
		return new Time(durationMillis * SimpleClock.MILLIS_TO_NANOS_FACTOR);
	}

	/*
	 * Copy sound data of the given sound id into native memory.
	 */
	private void copyToNative(int soundId)
			throws IOException {
		// Buffer, length and format are all taken from the copied clip. The buffer is released in
		// disposeResources.
		SoundClipInfo sci = NativeCopier.allocateAndCopy(soundId);
		buffer = sci.buffer;
		length = sci.length;
		stereo = sci.stereo;
		frequency = sci.freq;
		bits = sci.bits;
	}

	/*
	 * Copy sound data from sound index.
	 */
	private void copyToNative(SoundDataStream sds, int soundId) {
		// Format and position come from entry soundId of the stream's sound index. Its length
		// bytes are copied from offset into a newly allocated native buffer.
		int offset = sds.getSoundIndex().getSound(soundId).getStartAddress();
		length = sds.getSoundIndex().getSound(soundId).getLength();
		stereo = sds.getSoundIndex().getSound(soundId).isStereo();
		frequency = sds.getSoundIndex().getSound(soundId).getSamplingFrequency();
		bits = sds.getSoundIndex().getSound(soundId).getBitsPerSample();

		buffer = NativeCopier.allocate(NativeCopier.SOUND, length);
		NativeCopier.copyToNative(sds.getBytes(), offset, length, buffer);
	}

	/*
	 * Load sound data.
	 */
	private void loadDataSource() {
		Log.debug(ENTNAME, "prefetch: loading sound clip");

		try {
			// A null locator means a SoundDataSource, and sound 0 of its stream is loaded.
			if (getLocator() == null) {
				Log.debug(ENTNAME, "we have a SoundDataSource");

				copyToNative(((SoundDataSource) getDataSource()).getStream(), 0);
			} else {
				BDLocator locator = getLocator();
				Log.debug(ENTNAME, "we have a bd:// source: " + locator);

				if (locator.isSoundItem()) {
					Log.debug(ENTNAME, "bd:// points to sound item");
					copyToNative(locator.getSoundId());
				} else if (locator.isJarFileItem()) {
					// get service domain path from locator
					String filePath = locator.getPathSegments();
					// The JAR is attached through a ServiceDomain. Its path segments are resolved
					// against the mount point, with '/' turned into the local separator.
					ServiceDomain serviceDomain = new ServiceDomain();
					serviceDomain.attach(locator);
					try {
						String jarPath = serviceDomain.getMountPoint().getPath();
						// Without a mount point path nothing is loaded. The same holds for read
						// errors, which are only logged, and for locators that are neither sound nor
						// JAR items.
						if (jarPath == null) {
							Log.warning(ENTNAME, "Problem mounting jar");
							return;
						}
						// construct absolute path
						String fullPath = jarPath
								+ File.separator
								+ filePath.replace('/', File.separatorChar);
						copyToNative(new SoundDataStream(fullPath), 0);
					} finally {
						serviceDomain.detach();
					}
				}
			}
		} catch (FileNotFoundException e) {
			Log.warning(ENTNAME, e, "sound.bdmv not found");
		} catch (IOException e) {
			Log.warning(ENTNAME, e, "read error in sound.bdmv");
		}
	}
}
