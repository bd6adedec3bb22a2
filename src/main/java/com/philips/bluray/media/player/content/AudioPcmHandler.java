/*
 * Plays audio/pcm sound clips as a Handler: the constructor registers the handler with the
 * interactive audio player manager, and unregisterPlayer removes it from that same manager.
 * validateDataSource accepts either a SoundDataSource, which has no locator, or a bd DataSource
 * whose BDLocator names a sound item or a jar file item. The player id and stereo flag come from
 * the context cast to AudioPcmPlayerContext. Playlist and feed operations throw, and a stop time
 * counts as reached as soon as it is registered.
 */
package com.philips.bluray.media.player.content;

import com.philips.bluray.media.content.audio.pcm.SoundDataSource;
import com.philips.bluray.media.player.AbstractPlayer;
import com.philips.bluray.media.player.ControlFactory;
import com.philips.bluray.media.player.PlayerContext;
import com.philips.bluray.media.player.PlayerListenerManager;
import com.philips.bluray.media.player.SimpleClock;
import com.philips.bluray.media.support.player.Handler;
import com.philips.bluray.media.support.player.PlayerManagerFactory;

import java.util.EventListener;

import javax.media.ClockStartedError;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.GainControl;
import javax.media.IncompatibleSourceException;
import javax.media.NotRealizedError;
import javax.media.Time;
import javax.media.protocol.DataSource;
import javax.tv.locator.InvalidLocatorException;

import org.bluray.media.InvalidPlayListException;
import org.bluray.net.BDLocator;

/**
 * Handler implementation for <code>audio/pcm</code> content type.
 * 
 */
public class AudioPcmHandler extends AbstractPlayer implements
		Handler {
	/** class name */
	protected final String ENTNAME = this.getClass().getName();
	/** native event listener */
	protected final EventListener eventListener;

	/**
	 * Default constructor.
	 * 
	 * @param context
	 *            <code>PlayerContext</code> instance
	 * @param clock
	 *            {@link SimpleClock} instance
	 * @param controlFactory
	 *            <code>ControlFactory</code> instance
	 * @param listenerManager
	 *            <code>PlayerListenerManager</code> instance
	 * @param eventListener
	 *            <code>EventListener</code> instance
	 */
	public AudioPcmHandler(PlayerContext context,
			SimpleClock clock,
			ControlFactory controlFactory,
			PlayerListenerManager listenerManager,
			EventListener eventListener) {
		super(context, clock, controlFactory, listenerManager);

		// Set before registerPlayer below, so the manager gets a handler whose getEventListener
		// already returns this listener.
		this.eventListener = eventListener;

		// register player
		PlayerManagerFactory
				.getInstance()
				.getInteractiveAudioPlayerManager()
				.registerPlayer(this);
	}

	/**
	 * Returns the <code>EventListener</code> instance.
	 * 
	 * @return the native event listener
	 */
	public final EventListener getEventListener() {
		return eventListener;
	}

	/*
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Produces "audio/pcm Handler(instance=<uid>,id=<player id>)". The id comes from the
		// context, which reports a negative value until a native source has been set.
		return new StringBuffer().append("audio/pcm Handler(instance=")
				.append(getUID())
				.append(",id=")
				.append(getPlayerId())
				.append(")")
				.toString();
	}

	public void release() {
		super.release();
	}

	/*
	 * @see javax.media.Controller#getGainControl()
	 */
	public final GainControl getGainControl() {
		// A closed player yields null instead of throwing. Every state from Realized upward
		// passes the check below.
		if (isClosed())
			return null;

		// Controller Realized
		if (context.getStateCode() < Realized) {
			// The closed check runs first, so this error reaches only an open player whose state
			// code is below Realized.
			throw new NotRealizedError(
					"getGainControl() invoked on an Unrealized Player");
		}

		// Looks the control up by its interface name, and the result is cast, so any control
		// returned under that name must implement GainControl.
		return (GainControl) getControl("javax.media.GainControl");
	}

	public int getPlayerId() {
		// The context is cast, so a handler built with any other PlayerContext throws
		// ClassCastException here.
		return ((AudioPcmPlayerContext) context)
				.getPlayerId();
	}

	public boolean isStereo() {
		return ((AudioPcmPlayerContext) context).isStereo();
	}

	public BDLocator getPlaylist() {
		// audio/pcm has no playlist and no fed data, so these Handler operations throw
		// UnsupportedOperationException instead of returning a value.
		throw new UnsupportedOperationException();
	}

	public void feed(long data, int size) {
		throw new UnsupportedOperationException();
	}

	public void setPlayList(BDLocator locator)
			throws InvalidPlayListException,
			InvalidLocatorException,
			ClockStartedError {
		throw new UnsupportedOperationException();
	}

	public void addInternalControllerListener(ControllerListener listener) {
		super.addInternalListener(listener);
	}

	public void removeInternalControllerListener(ControllerListener listener) {
		super.removeInternalListener(listener);
	}

	public Time setMediaTimePosition(Time time) {
		return super.setMediaTimePosition(time);
	}

	public final void postEvent(ControllerEvent event) {
		super.postEvent(event);
	}

	public final DataSource getDataSource() {
		return super.getDataSource();
	}

	protected void registerStopTime(Time stopTime) {
		// stop time is reported as reached immediately
		context.onStopTimeReached();
	}

	protected void unregisterStopTime() {
		// nothing
	}

	/**
	 * The checks run in order: content type, then SoundDataSource, then a non-null locator, then
	 * the bd source type. A SoundDataSource returns null because it carries its own sound stream.
	 * A bd source returns its BDLocator.
	 */
	protected BDLocator validateDataSource(DataSource source)
			throws IncompatibleSourceException {
		// check content type
		if (!"audio/pcm".equals(source.getContentType())) {
			throw new IncompatibleSourceException(
					"contenttype not \"audio/pcm\"");
		}

		// SoundDataSource
		if (source instanceof SoundDataSource) {
			// no locator available
			return null;
		}

		// check locator
		if (source.getLocator() == null) {
			throw new IncompatibleSourceException("'null' locator");
		}

		// bd:// DataSource
		if (source instanceof com.philips.bluray.media.protocol.bd.DataSource) {
			// A null result means the locator could not be converted to a BDLocator.
			BDLocator bdLocator = convertToBDLocator(source.getLocator());
			if (bdLocator == null) {
				throw new IncompatibleSourceException("not a valid BDLocator");
			}
			// check item
			if (!bdLocator.isSoundItem() &&
					!bdLocator.isJarFileItem()) {
				// Only sound items and jar file items pass, the two kinds that
				// AudioPcmPlayerContext's loading code can read.
				throw new IncompatibleSourceException("invalid locator");
			}
			return bdLocator;
		}

		// unknown data source
		throw new IncompatibleSourceException("unknown datasource");
	}

	/**
	 * Undoes the registration done in the constructor, against the same interactive audio player
	 * manager.
	 */
	protected final void unregisterPlayer() {
		// deregister player
		PlayerManagerFactory
				.getInstance()
				.getInteractiveAudioPlayerManager()
				.unregisterPlayer(this);
	}
}
