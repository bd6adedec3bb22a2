/*
 * Plays dripfed video as a Handler: the constructor registers the handler with the dripfeed player
 * manager, and unregisterPlayer removes it again. feed passes a native data address and size
 * straight to the context, cast to VideoDripfeedPlayerContext. Any DataSource whose locator
 * protocol is "dripfeed" is accepted, with no BDLocator. The player id is fixed at 0, stereo is
 * false, playlists are unsupported, and both stop-time hooks do nothing.
 */
package com.philips.bluray.media.player.content;

import com.philips.bluray.media.player.AbstractPlayer;
import com.philips.bluray.media.player.ControlFactory;
import com.philips.bluray.media.player.PlayerContext;
import com.philips.bluray.media.player.PlayerListenerManager;
import com.philips.bluray.media.player.SimpleClock;
import com.philips.bluray.media.support.player.Handler;
import com.philips.bluray.media.support.player.PlayerManagerFactory;

import javax.media.ClockStartedError;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.IncompatibleSourceException;
import javax.media.Time;
import javax.media.protocol.DataSource;
import javax.tv.locator.InvalidLocatorException;

import org.bluray.media.InvalidPlayListException;
import org.bluray.net.BDLocator;

/**
 * Handler implementation for <code>dvb.mpeg.drip</code> content type.
 * 
 */
public class VideoDripfeedHandler extends AbstractPlayer
		implements Handler {
	/** class name */
	protected final String ENTNAME = this.getClass().getName();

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
	 */
	public VideoDripfeedHandler(PlayerContext context,
			SimpleClock clock,
			ControlFactory controlFactory,
			PlayerListenerManager listenerManager) {
		super(context, clock, controlFactory, listenerManager);

		// register player
		PlayerManagerFactory
				.getInstance()
				.getDripfeedPlayerManager()
				.registerPlayer(this);
	}

	/*
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Unlike the audio handler, no player id appears, since it is always 0.
		return new StringBuffer().append("video/dvb.mpeg.drip Handler(instance=")
				.append(getUID())
				.append(")")
				.toString();
	}

	public void addInternalControllerListener(ControllerListener listener) {
		super.addInternalListener(listener);
	}

	/**
	 * The context is cast, so this needs a VideoDripfeedPlayerContext. The address and size are
	 * passed through unchanged.
	 */
	public void feed(long data, int size) {
		((VideoDripfeedPlayerContext) context).nativeFeed(data, size);
	}

	public void release() {
		super.release();
	}

	public int getPlayerId() {
		return 0;
	}

	public BDLocator getPlaylist() {
		throw new UnsupportedOperationException();
	}

	public boolean isStereo() {
		return false;
	}

	public void removeInternalControllerListener(ControllerListener listener) {
		super.removeInternalListener(listener);
	}

	public Time setMediaTimePosition(Time time) {
		return super.setMediaTimePosition(time);
	}

	public void setPlayList(BDLocator playlist)
			throws InvalidPlayListException,
			InvalidLocatorException,
			ClockStartedError {
		throw new UnsupportedOperationException();
	}

	public final void postEvent(ControllerEvent event) {
		super.postEvent(event);
	}

	public final DataSource getDataSource() {
		return super.getDataSource();
	}

	/**
	 * A stop time is ignored here, whereas AudioPcmHandler reports it reached at once.
	 */
	protected void registerStopTime(Time stopTime) {
		// noop
	}

	protected void unregisterStopTime() {
		// noop
	}

	/**
	 * Only the locator protocol is compared, not the content type. equals is case-sensitive, so
	 * "dripfeed" passes and "DRIPFEED" fails.
	 */
	protected BDLocator validateDataSource(DataSource source)
			throws IncompatibleSourceException {
		// check protocol
		if (!"dripfeed".equals(source.getLocator().getProtocol())) {
			throw new IncompatibleSourceException(
					"protocol not \"dripfeed\"");
		}

		// No BDLocator applies to a dripfeed source, so null is returned.
		return null;
	}

	/**
	 * Mirrors the registration in the constructor, against the dripfeed player manager.
	 */
	protected final void unregisterPlayer() {
		// unregister player
		PlayerManagerFactory
				.getInstance()
				.getDripfeedPlayerManager()
				.unregisterPlayer(this);
	}

}
