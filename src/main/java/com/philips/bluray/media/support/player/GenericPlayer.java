package com.philips.bluray.media.support.player;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.util.MediaProperties;

import java.awt.Component;
import java.io.IOException;

import javax.media.ClockStartedError;
import javax.media.Controller;
import javax.media.GainControl;
import javax.media.IncompatibleSourceException;
import javax.media.IncompatibleTimeBaseException;
import javax.media.NotRealizedError;
import javax.media.Player;
import javax.media.ResourceUnavailableEvent;
import javax.media.Time;
import javax.media.protocol.DataSource;

/**
 *	This class is an abstract helper class, which can be used to implement the 
 *	javax.media.Player methods on top of a DataSource. Subclasses provide the
 *	player specific prefetch and deallocate steps.
 */
public abstract class GenericPlayer extends GenericController implements Player {

	private final String ENTNAME = this.getClass().getName();

	/**
	 * Read once at class load and used as a millisecond wait bound in setMediaTime, where a value
	 * of 0 makes Object.wait block until notified.
	 */
	private static final long PLAY_TIMEOUT = MediaProperties.getIntProperty( "pce_PLAY_TIMEOUT" );

	protected GenericPlayer() {
		super();
		this.fDataSource = null;
	}

	private DataSource fDataSource;

	public Component getControlPanelComponent() {
		// Every method here takes APILOCK before INTERNALLOCK. Keep that order to avoid lock-order
		// deadlocks.
		synchronized (this.APILOCK) {
			synchronized (this.INTERNALLOCK) {
				if ((getState() == Unrealized)
						|| (getState() == Realizing)) {
					throw new NotRealizedError(
							"not allowed to call getControlPanelComponent when Player is not Realized");
				}
				return null;
			}
		}
	}

	public Component getVisualComponent() {
		synchronized (this.APILOCK) {
			synchronized (this.INTERNALLOCK) {
				if ((getState() == Unrealized)
						|| (getState() == Realizing)) {
					throw new NotRealizedError(
							"not allowed to call getVisualComponent when Player is not Realized");
				}
				return null;
			}
		}
	}

	/**
	 * Get the {@link GainControl}
	 * Returns a reference to the Player's GainControl if available. If there's
	 * no GainControl available for this Player, null will be returned.
	 * 
	 * @return GainControl output control
	 */
	public GainControl getGainControl() {
		synchronized (this.APILOCK) {
			synchronized (this.INTERNALLOCK) {
				if ((getState() == Unrealized)
						|| (getState() == Realizing)) {
					throw new NotRealizedError(
							"not allowed to call getGainControl when Player is not Realized");
				}
				return (GainControl) getControl("javax.media.GainControl");
			}
		}
	}

	/**
	 * Synchronizing with another {@link Controller} is not supported.
	 * @param c The controller to synchronize with.
	 * @throws IncompatibleTimeBaseException always, when this Player is realized and not started.
	 * @throws NotRealizedError this Player is not yet realized.
	 * @throws ClockStartedError this Player is started.
	 */
	public void addController(Controller c)
			throws IncompatibleTimeBaseException {
		synchronized (this.APILOCK) {
			synchronized (this.INTERNALLOCK) {
				if ((getState() == Unrealized)
						|| (getState() == Realizing)) {
					throw new NotRealizedError(
							"not allowed to call addController when Player is not Realized");
				}
				if (getState() == Started) {
					throw new ClockStartedError(
							"not allowed to call addController on a started Player");
				}

				// Reached in every realized, non-started state, so adding a controller never
				// succeeds.
				throw new IncompatibleTimeBaseException(
						"see MHP 11.4.2.6");
			}
		}
	}

	public void removeController(Controller c) {
		synchronized (this.APILOCK) {
			synchronized (this.INTERNALLOCK) {
				if ((getState() == Unrealized)
						|| (getState() == Realizing)) {
					throw new NotRealizedError(
							"not allowed to call removeController when Player is not Realized");
				}
				if (getState() == Started)
					throw new ClockStartedError(
							"not allowed to call removeController on a started Player");
			}
		}
	}

	public void start() {
		Log.info(ENTNAME, "Starting " + this.toString());
		synchronized (this.APILOCK) {
			synchronized (this.INTERNALLOCK) {
				if (getState() == Started)
					return;
				// A start already pending, with target state Started, is not issued a second time.
				if (getTargetState() < Started) {
					startNow();
				}
				return;
			}
		}
	}

	// Methods for Player interface.
	public void setSource(DataSource source) throws IOException,
			IncompatibleSourceException {

		synchronized (this.APILOCK) {
			synchronized (this.INTERNALLOCK) {
				// The source can be set only once, and a second call fails even with the same
				// source. setSourceFromHandler replaces it instead.
				if (this.fDataSource != null) {
					throw new IncompatibleSourceException(
					"Source has already been set");
				}
				this.fDataSource = source;
			}
		}
	}

	/**
	 * Internal variant of {@link #setSource(DataSource)} that assumes it will be called from within
	 * a controlHandler. Deallocates, replaces the source and prefetches again.
	 * 
	 * @param source
	 * @throws ClockStartedError if the player is started
	 */
	protected void setSourceFromHandler( DataSource source ) throws ClockStartedError {
			if ( getState() == Started ) {
				throw new ClockStartedError( "New playList can't be set when handler is in the started state" );
			}
			controllerDeallocate();
			this.fDataSource = source;
			controllerPrefetch();
	}
	
	
	/**
	 * {@inheritDoc}
	 * <p> If a start is pending while the player is prefetched, this waits for it first.
	 * If the player is started, it is stopped, the media time is set and it is started again.
	 * @see javax.media.Clock#setMediaTime(Time)
	 * @see GenericController#setMediaTime(Time)
	 * @see javax.media.ClockStartedError
	 */
	public void setMediaTime(Time time) {
		synchronized (this.APILOCK) {
			boolean restartNeeded;
			synchronized (INTERNALLOCK) {					 
				// A start that is still on its way from Prefetched is waited for, so the time is
				// not set underneath it.
				restartNeeded = getTargetState() == Started && getState() == Prefetched;						
			}
			if ( restartNeeded ) {
				long before = System.currentTimeMillis();
				try {
					// Returns once the start is done or after PLAY_TIMEOUT ms (0: no limit). On
					// interruption it carries on with the seek. The state is read outside
					// STATELOCK, as setState takes INTERNALLOCK first; the short waits bound a
					// notify missed between the check and the wait.
					while (getTargetState() == Started && getState() == Prefetched
							&& (PLAY_TIMEOUT == 0 || System.currentTimeMillis() - before < PLAY_TIMEOUT)) {
						synchronized (this.STATELOCK) {
							this.STATELOCK.wait(50);
						}
					}
				}
				catch (InterruptedException ie) {
					ie.printStackTrace();
				}
				long after = System.currentTimeMillis();
				long duration = after - before; 
				Log.info(ENTNAME, "Prefetch wait took " +  duration + " ms" );
			}
			restartNeeded = getState() == Started;					
			if ( restartNeeded ) {
				long before = System.currentTimeMillis();
				// The Runnable given to controllerStop posts a restarting event with target
				// Started, matching the startNow below.
				controllerStop( new Runnable() {
					public void run() {
						postRestartingEvent(Started);
					}
				});	
				long after = System.currentTimeMillis();
				long duration = after - before;
				Log.info(ENTNAME, "Controllerstop took " +  duration + " ms" );
			}
			// If the player is still Started, the media time is left unchanged.
			if ( this.getState() != Started ) {
				try {
					super.setMediaTime(time);
				} catch ( ClockStartedError e ) {
					Log.error(ENTNAME, e, "Clock was already started, ignoring for now");
				}
				if ( restartNeeded ) {
					try {
						startNow();
					} catch ( ClockStartedError e ) {
						Log.error(ENTNAME, e, "Clock was already started, ignoring for now");
					}
				}
			}
		}
	}

	public Time setMediaTimePosition(Time time) {
		synchronized (this.APILOCK) {
			boolean restartNeeded = getState() == Started;
			if ( restartNeeded ) {
				controllerStop( new Runnable() {
					public void run() {
						postRestartingEvent(Started);
					}
				});		
			}
			time = super.setMediaTimePosition(time);
			if ( restartNeeded ) {
				startNow();
			}
			return time;
		}
	}

	public float setRate(float rate) {
		synchronized (this.APILOCK) {			
			boolean restartNeeded = getState() == Started;					
			if ( restartNeeded ) {
				controllerStop( new Runnable() {
					public void run() {
						postRestartingEvent(Started);
					}
				});		
			}
			rate = super.setRate(rate);
			if ( restartNeeded ) {
				startNow();
			}
			return rate; 
		}
	}
	

	public Time getDuration() {
		synchronized (this.APILOCK) {
			return this.getDurationInternal();
		}
	}
	
	protected Time getDurationInternal() {
		synchronized (this.INTERNALLOCK) {
			if ( this.fDataSource != null ) {
				return this.fDataSource.getDuration();
			} else {
				return super.getDuration();			
			}
		}
	}

	public DataSource getDataSource() {
		return this.fDataSource;
	}

	protected abstract void doPlayerPrePrefetch() throws PlayerActionException;

	protected abstract void doPlayerPostDeallocate();

	protected void doPrePrefetch() throws PlayerActionException {
		try {
			// The source is started before the player-specific prefetch. If that prefetch fails,
			// the source is stopped again so start and stop stay paired and a later prefetch can
			// start it again.
			fDataSource.start();
		} catch (IOException e) {
			postEvent(new ResourceUnavailableEvent(this, "IOException when starting datasource"));
			throw new PlayerActionException("IOException when starting datasource");
		}
		try {
			doPlayerPrePrefetch();
		} catch ( PlayerActionException e ) {
			try {
				fDataSource.stop();
			} catch (IOException ioe) {
				// ignore
			}
			throw e;
		}		
	}

	protected void onPrefetchFailed() {
		try {
			// Errors from stop are ignored so the base failure handling always runs.
			fDataSource.stop();
		} catch (IOException e) {
			// ignore
		}		
		super.onPrefetchFailed();
	}
	
	protected void doPostDeallocate() {
		if ( this.fDataSource != null ) {
			try {
				fDataSource.stop();
			} catch (IOException e) {
				Log.warning( ENTNAME, e, "DataSource.stop gives exception in deallocate" );
			}
		}
		doPlayerPostDeallocate();
	}

	protected void doClose() {
		if ( this.fDataSource != null ) {
			this.fDataSource.disconnect();
		}
	}


}
