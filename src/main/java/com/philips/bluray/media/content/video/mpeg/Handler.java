/*
 * Plays a BD playlist by driving one native handler through the GenericPlayer lifecycle hooks.
 * doPlayerPrePrefetch reserves the video device. doPrefetch gets playback rights and gives the
 * locator's playlist id to the native side. doStart, doStop and doDeallocate forward to the native
 * handler with callbacks that report success or failure back to the controller. Rate and
 * media-time requests that arrive before the native side can take them wait in targetRate and
 * targetPosition, and are applied at start or at the end of prefetch. Native state, rate and
 * position reports enter through the package methods and become controller transitions, and
 * playback rights and the device are given back on deallocation or when the device is withdrawn.
 */
package com.philips.bluray.media.content.video.mpeg;

import com.philips.bluray.graphics.devices.BDJDeviceManager;
import com.philips.bluray.logger.Log;
import com.philips.bluray.media.controls.ControlProxy;
import com.philips.bluray.media.controls.DVBMediaSelectControlImpl;
import com.philips.bluray.media.support.player.GenericPlayer;
import com.philips.bluray.media.support.player.NativeHandlerCallback;
import com.philips.bluray.media.support.player.PlayerActionException;
import com.philips.bluray.media.support.player.PlayerActionFailedException;
import com.philips.bluray.media.support.player.PlayerManagerFactory;
import com.philips.bluray.media.util.MediaNativeLayer;
import com.philips.bluray.ti.SIUtil;

import java.awt.Rectangle;
import java.io.IOException;
import java.lang.reflect.Proxy;

import javax.media.ClockStartedError;
import javax.media.Controller;
import javax.media.DurationUpdateEvent;
import javax.media.IncompatibleSourceException;
import javax.media.Manager;
import javax.media.NoDataSourceException;
import javax.media.ResourceUnavailableEvent;
import javax.media.Time;
import javax.media.protocol.DataSource;
import javax.tv.locator.Locator;
import javax.tv.media.AWTVideoSizeControl;
import javax.tv.service.selection.ServiceMediaHandler;

import org.bluray.media.InvalidPlayListException;
import org.bluray.media.PlaybackControl;
import org.bluray.media.PrimaryGainControl;
import org.bluray.net.BDLocator;
import org.davic.media.MediaLocator;
import org.davic.media.ResourceWithdrawnEvent;
import org.davic.net.InvalidLocatorException;
import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;
import org.dvb.media.DVBMediaSelectControl;
import org.havi.ui.HScreen;
import org.havi.ui.HVideoDevice;

/*
 Plays "video/mpeg" content from "bd" locators.
 It reserves the default HVideoDevice while playing and therefore
 acts as a ResourceClient.
 */
public class Handler extends GenericPlayer implements ServiceMediaHandler, ResourceClient, com.philips.bluray.media.support.player.Handler {

	/**
	 * Tag used in every Log call; it is taken from the runtime class, so a subclass logs under its
	 * own name.
	 */
	private final String ENTNAME = this.getClass().getName();

	/* state of the current player */
	private boolean hVideoDeviceReserved = false;

	/**
	 * Stays null when there is no default screen or device; hVideoDeviceReserved then stays false
	 * and every release path skips the device.
	 */
	private HVideoDevice hVideoDevice = null;

	/* Holds the (pending) updates on the rate and media time */
	private float targetRate = Float.NaN;
	/**
	 * Float.NaN in targetRate and -1 here mean nothing is pending; otherwise this holds a media
	 * time in milliseconds, stored by doSetMediaTime before Prefetched.
	 */
	private long targetPosition = -1;

	/**
	 * Read from the native handler once the playlist is set, then passed with aspectRatio to
	 * BDJDeviceManager.processVideoChange; both hold 1 until then.
	 */
	private int sourceResolution = 1;
	private int aspectRatio = 1;

	/**
	 * Set by the native end-of-media and data-starved notifications and consumed by
	 * stateChangedByNative at the next native Prefetched report, so that report is turned into end
	 * of media or starvation instead of a plain stop.
	 */
	private boolean endOfMediaReached = false;
	private boolean dataStarvedReached = false;

	/**
	 * Accepts only "bd" sources with content type "video/mpeg".
	 */
	public void setSource(javax.media.protocol.DataSource source) throws java.io.IOException, javax.media.IncompatibleSourceException {
		// Protocol is checked before content type, so a non-bd source is rejected without its
		// content type being asked for.
		if ("bd".equals(source.getLocator().getProtocol())) {
			if ("video/mpeg".equals(source.getContentType()))
				super.setSource(source);
			else
				throw new javax.media.IncompatibleSourceException("contenttype not \"video/mpeg\"");
		} else
			throw new javax.media.IncompatibleSourceException("protocol not \"bd\"");
	}

	public float setRate(float rate) {
		synchronized (APILOCK) {
			// The state is read and acted on under APILOCK, the same lock setPlayList takes, so
			// the choice between the started and the stopped path cannot go stale in between.
			if (getState() == Controller.Started)
				return super.setRateWhileStarted(rate);
			else
				return super.setRate(rate);
		}
	}

	// -----------------------------------------------------------
	// The GenericPlayer implementation
	// -----------------------------------------------------------

	@Override
	protected void doResetClipScale() {
		getNativeHandler().resetClipScale();
	}

	/**
	 * Nothing to realize natively; report success right away.
	 */
	protected void doRealize() {
		onRealizeSuccess();
	}

	/**
	 * Reserves the default video device.
	 * No setPlayList yet, since at this point, no playlist locator is available.
	 */
	protected void doPlayerPrePrefetch() throws PlayerActionException {

		HScreen hscreen = HScreen.getDefaultHScreen();
		if (hscreen != null) {
			hVideoDevice = hscreen.getDefaultHVideoDevice();
			if (hVideoDevice != null) {
				// reserveDevice reports whether the reservation was granted; passing this handler
				// as ResourceClient is what routes later requestRelease, release and notifyRelease
				// calls here.
				hVideoDeviceReserved = hVideoDevice.reserveDevice(this);
			}
		}
		// make sure the PrimaryGainControl is created
		PrimaryGainControl pgc = (PrimaryGainControl) this.getControl(PrimaryGainControl.class.getName());
		// Only the side effect of getControl matters here; the returned control is just logged.
		Log.debug(ENTNAME, "Handler created PrimaryGainControl " + pgc);
	}

	/**
	 * Steps run in a set order: playback rights, then the native playlist, then component tags,
	 * mark and play item from the locator, then the duration event and any pending media time. The
	 * native setPlayList completes through its callback. A PlayerActionFailedException thrown at
	 * once instead gives back rights and the device before it is rethrown.
	 */
	protected void doPrefetch() throws PlayerActionException {

		// ask if the xlet may use the video plane
		PlayerManagerFactory.getInstance().getVideoPlayerManager().requestPlaybackRights(this);

		// extract the playlist to play
		BDLocator playlistLocator = null;
		try {
			// The data source locator is parsed again as a BDLocator to read playlist, mark, play
			// item and component tags; a parse failure reports prefetch failure and aborts.
			playlistLocator = new BDLocator(getDataSource().getLocator().toString());
		} catch (InvalidLocatorException e) {
			onPrefetchFailed();
			throw new PlayerActionException("Invalid locator, couldn't extract playlist to play: " + getDataSource().getLocator().toString());
		}
		Log.debug(ENTNAME, "Locator: " + getDataSource().getLocator().toString());

		Log.debug(ENTNAME, "PlayList: " + playlistLocator.getPlayListId());

		try {
			getNativeHandler().setPlayList(playlistLocator.getPlayListId(), new NativeHandlerCallback() {
				public void onSuccess(Object arg) {

					// Source size and aspect ratio are read once the native playlist is in place,
					// and pushed to the device manager before prefetch success is reported.
					sourceResolution = getNativeHandler().getSourceSize();
					aspectRatio = getNativeHandler().getAspectRatio();
					BDJDeviceManager.processVideoChange(sourceResolution, aspectRatio);
					getNativeHandler().processGraphicsResolution();

					onPrefetchSuccess();
				}

				public void onFailure() {
					onPrefetchFailed();
				}
			});
		} catch (PlayerActionFailedException pafe) {
			PlayerManagerFactory.getInstance().getVideoPlayerManager().releasePlaybackRights(this);
			if (hVideoDeviceReserved) {
				hVideoDevice.releaseDevice();
				hVideoDeviceReserved = false;
			}
			throw pafe;
		}

		// Process the locator componenttags ....
		if ((playlistLocator.getComponentTags() != null) && playlistLocator.getComponentTags().length > 0) {
			// getControl returns a dynamic proxy; its ControlProxy invocation handler yields the
			// underlying implementation, which exposes processLocators. The locator is passed as
			// the only selection, flagged true.
			DVBMediaSelectControlImpl mediaSelect = (DVBMediaSelectControlImpl) ((ControlProxy) Proxy.getInvocationHandler(getControl(DVBMediaSelectControl.class.getName()))).getControl();
			mediaSelect.processLocators(new BDLocator[] { playlistLocator }, new boolean[] { true });
		}

		// Process the markID ...
		if (playlistLocator.getMarkId() != -1) {
			// -1 means no mark. The mark skip runs before the play item skip, so when both are
			// given the play item is applied last.
			PlaybackControl playbackControl = (PlaybackControl) ((ControlProxy) Proxy.getInvocationHandler(getControl(PlaybackControl.class.getName()))).getControl();
			playbackControl.skipToMark(playlistLocator.getMarkId());
		}

		// Process the playItemId ...
		if (playlistLocator.getPlayItemId() != -1) {
			PlaybackControl playbackControl = (PlaybackControl) ((ControlProxy) Proxy.getInvocationHandler(getControl(PlaybackControl.class.getName()))).getControl();
			playbackControl.skipToPlayItem(playlistLocator.getPlayItemId());
		}

		// send DurationUpdateEvent if duration is known
		Time duration = getDurationInternal();
		// Posted only when the newly set playlist has a known duration; doPlayerPostDeallocate
		// posts the opposite case.
		if (!duration.equals(DURATION_UNKNOWN)) {
			postEvent(new DurationUpdateEvent(this, duration));
		}

		// Applied with no callback, because SetTimeCompleteEvent was already posted when the time
		// was stored; the marker is then reset to -1.
		if (targetPosition != -1) {
			getNativeHandler().setMediaTime(targetPosition, null);
			targetPosition = -1;
		}
	}

	/**
	 * With secondary video present, start is refused by a ResourceUnavailableEvent if the native
	 * side keeps resolution, or if the main video destination differs from its default size or
	 * origin. Example: default 1920x1080 at (0,0) and current 960x540 at (0,0); the width differs,
	 * so the start is refused.
	 */
	protected void doStart() throws PlayerActionException {

		/* check if pip present and unscaled main video */
		if (MediaNativeLayer.isSecondaryVideoPresent()) {
			if (getNativeHandler().getNativeHandlerWrapper().nativeGetKeepResolution()) {
				postEvent(new ResourceUnavailableEvent(this, "cannot start playlist with pip" + " when video device is set to keep_resolution"));
				return;
			}

			AWTVideoSizeControl videoSizeControl = (AWTVideoSizeControl) this.getControl(AWTVideoSizeControl.class.getName());
			Rectangle ds = videoSizeControl.getDefaultSize().getDestination();
			Rectangle d = videoSizeControl.getSize().getDestination();
			if (ds.width != d.width || ds.height != d.height || (d.x != 0) || (d.y != 0)) {
				postEvent(new ResourceUnavailableEvent(this, "cannot start playlist with pip" + " when main video is scaled"));
				return;
			}
		}

		/* start the nativeHandler and report the result to the controller */
		getNativeHandler().play(new NativeHandlerCallback() {
			public void onSuccess(Object obj) {
				onStartSuccess();
			}

			public void onFailure() {
				onStartFailed();
			}
		});

		// If the target rate is updated, set the rate here.
		if (Float.isNaN(targetRate)) {
			return;
		}
		try {
			getNativeHandler().setRate(targetRate, null);
		} catch (PlayerActionFailedException e) { /* ignoring exception */
			Log.debug(ENTNAME, "setRate() in doPlayerStart() failed, ignoring failure");
		}
		targetRate = Float.NaN;

	}

	/**
	 * Completion is asynchronous; postStopEventRunnable is handed through to onStopSuccess.
	 */
	protected void doStop(final Object postStopEventRunnable) throws PlayerActionException {
		Log.info(ENTNAME, "Stopping player");
		getNativeHandler().stop(new NativeHandlerCallback() {
			public void onSuccess(Object obj) {
				Log.info(ENTNAME, "Stopping player succeeded");
				onStopSuccess(postStopEventRunnable);
			}

			public void onFailure() {
				Log.info(ENTNAME, "Stopping player failed");
				onStopFailed();
			}
		});
	}

	/**
	 * Native release is reported through the callback; playback rights and the device are given
	 * back separately, in doPlayerPostDeallocate and stateChangedByNative.
	 */
	protected void doDeallocate() throws PlayerActionException {
		getNativeHandler().release(new NativeHandlerCallback() {
			public void onSuccess(Object obj) {
				onDeallocateSuccess();
			}

			public void onFailure() {
				onDeallocateFailed();
			}
		});
	}

	/**
	 * Clearing hVideoDeviceReserved after releaseDevice keeps this cleanup, or the same cleanup in
	 * stateChangedByNative, from releasing the device a second time.
	 */
	protected void doPlayerPostDeallocate() {
		Log.debug(ENTNAME, "doPlayerPostDeallocate");
		PlayerManagerFactory.getInstance().getVideoPlayerManager().releasePlaybackRights(this);
		if (hVideoDeviceReserved) {
			hVideoDevice.releaseDevice();
			hVideoDeviceReserved = false;
		}

		// send DurationUpdateEvent if duration has become unknown
		Time duration = getDurationInternal();
		if (duration.equals(DURATION_UNKNOWN)) {
			postEvent(new DurationUpdateEvent(this, duration));
		}
	}

	/**
	 * Before Prefetched the time is only stored, cut down to whole milliseconds, and reported
	 * complete at once. Example: 1,500,999,999 ns is stored as 1500 ms and reported as
	 * 1,500,000,000 ns.
	 */
	protected Time doSetMediaTime(final Time mediaTime) throws PlayerActionException {
		/* if not yet prefetched, store the position and apply it once prefetched */
		if (getState() < Controller.Prefetched) {
			targetPosition = nanosToMillis(mediaTime.getNanoseconds());
			Time newTime = new Time(millisToNanos(targetPosition));

			// emit SetTimeCompleteEvent
			onSetTimeSuccess(newTime);

			return newTime;
		}

		/* otherwise, set the mediatime on the nativeHandler and report back */
		long nativeRetVal = getNativeHandler().setMediaTime(nanosToMillis(mediaTime.getNanoseconds()), new NativeHandlerCallback() {
			public void onSuccess(Object obj) {
				onSetTimeSuccess(new Time(millisToNanos(((Long) obj).longValue())));
			}

			public void onFailure() {
				onSetTimeFailed();
			}
		});

		return new Time(millisToNanos(nativeRetVal));
	}

	/**
	 * The rate goes to the native side only when Started and the native handler is playing or
	 * paused. Otherwise the closest supported rate is stored in targetRate, reported as set at
	 * once and applied by doStart.
	 */
	protected float doSetRate(float newRate, final Object whileStarted) throws PlayerActionException {
		/* if nativeHandler is Started and get paused or playing, then set rate to nativHandler; */
		if (getState() == Controller.Started && (getNativeHandler().isPlaying() || getNativeHandler().isPaused())) {
			return getNativeHandler().setRate(newRate, new NativeHandlerCallback() {
				public void onSuccess(Object obj) {
					// The callback argument is the rate actually applied, as a Float; whileStarted
					// is passed back unchanged.
					onSetRateSuccess(((Float) obj).floatValue(), whileStarted);
				}

				public void onFailure() {
					onSetRateFailed();
				}
			});
		}
		/* if not playing or paused then store the targetRate and set it to nativeHandler upon start */
		else {
			targetRate = getNativeHandler().getClosestSupportedRate(newRate);
			onSetRateSuccess(targetRate, whileStarted);

			return targetRate;
		}
	}

	/**
	 * All native calls in this class go through whatever NativeHandler.getInstance returns.
	 */
	protected NativeHandler getNativeHandler() {
		return NativeHandler.getInstance();
	}

	// -----------------------------------------------------------
	// The ServiceMediaHandler implementation
	// -----------------------------------------------------------
	/**
	 * Returns the current selection once prefetched, otherwise the locators
	 * split up from the data source locator.
	 */
	public Locator[] getServiceContentLocators() {

		// From Prefetched on, the DVBMediaSelectControl implementation holds the selection made in
		// doPrefetch; before that, SIUtil splits up the data source locator. An unparsable locator
		// gives an empty array, not null.
		if (getState() >= Controller.Prefetched) {
			// extract the services from the DVBMediaSelectControl
			DVBMediaSelectControlImpl mediaSelect = (DVBMediaSelectControlImpl) ((ControlProxy) Proxy.getInvocationHandler(getControl(DVBMediaSelectControl.class.getName()))).getControl();
			return mediaSelect.getCurrentSelection();
		} else {
			// services aren't determined yet, construct a BDLocator without selected components
			BDLocator locator;
			try {
				locator = new BDLocator(getDataSource().getLocator().toExternalForm());
				return SIUtil.getInstance().splitUpBDLocator(locator);
			} catch (InvalidLocatorException e) {
				Log.debug(ENTNAME, e, "Can't create BDLocator from " + getDataSource().getLocator().toExternalForm() + ".");
				return new Locator[0];
			}
		}
	}

	// -----------------------------------------------------------
	// The ResourceClient implementation
	// -----------------------------------------------------------

	public boolean requestRelease(ResourceProxy resource, Object requestData) {
		// The device is given up only if it is the one this handler reserved and still holds; then
		// ResourceWithdrawnEvent is posted and true returned. Every other case returns false and
		// refuses the request.
		if (resource == hVideoDevice) {
			if (hVideoDeviceReserved) {
				HScreen.getDefaultHScreen().getDefaultHVideoDevice().releaseDevice();
				hVideoDeviceReserved = false;
				postEvent(new org.davic.media.ResourceWithdrawnEvent(this));
				return true;
			} else
				Log.debug(ENTNAME, "video.mpeg.Handler has been asked to " + "release the videodevice, but it isn't reserved.");
		} else
			Log.warning(ENTNAME, "video.mpeg.Handler has been asked to " + "release an unknown resource.");
		return false;
	}

	/**
	 * The device has already been taken here, so only the flag is cleared and
	 * ResourceWithdrawnEvent posted; releaseDevice is not called.
	 */
	public void release(ResourceProxy resource) {
		if (resource == hVideoDevice) {
			if (hVideoDeviceReserved) {
				hVideoDeviceReserved = false;
				postEvent(new org.davic.media.ResourceWithdrawnEvent(this));
			} else
				Log.debug(ENTNAME, "video.mpeg.Handler has been told to " + "release the videodevice, but it isn't reserved.");
		} else
			Log.warning(ENTNAME, "video.mpeg.Handler has been told to " + "release an unknown resource.");
	}

	/**
	 * Handled like release: the first notice clears the flag and posts ResourceWithdrawnEvent, and
	 * a repeated notice finds the flag false and only logs.
	 */
	public void notifyRelease(ResourceProxy resource) {
		if (resource == hVideoDevice) {
			if (hVideoDeviceReserved) {
				hVideoDeviceReserved = false;
				postEvent(new org.davic.media.ResourceWithdrawnEvent(this));
			} else
				Log.debug(ENTNAME, "video.mpeg.Handler has been told it has lost " + "the videodevice, but it isn't reserved.");
		} else
			Log.warning(ENTNAME, "video.mpeg.Handler has been told it has " + "lost an unknown resource.");
	}

	// -----------------------------------------------------------
	// package methods (called by the NativeEventListeners)
	// -----------------------------------------------------------

	final void endOfMediaFromNative() {
		// Only a flag is set here; the controller learns of it when the native side next reports
		// Prefetched.
		endOfMediaReached = true;
	}

	final void dataStarvedFromNative() {
		dataStarvedReached = true;
	}

	/**
	 * Started marks an external start and drops any pending rate. Prefetched becomes end of media,
	 * data starvation or a plain external stop, depending on the flags. Realized marks a native
	 * deallocation and repeats the cleanup of doPlayerPostDeallocate. Other states are ignored.
	 */
	final void stateChangedByNative(int state) {

		if (state == Controller.Started) {
			/* this indicates that the controller has been started */
			controllerStartedExternal();

			/* check if rate pending and empty it */
			if (!Float.isNaN(targetRate)) {
				targetRate = Float.NaN;
			}
		} else {
			if (state == Controller.Prefetched) {
				// Only one flag is consumed per Prefetched report; if both were set, end of media
				// goes first and starvation is reported at the following Prefetched.
				if (endOfMediaReached) {
					endOfMediaReached();
					// the flag can be reset now
					endOfMediaReached = false;
				} else if (dataStarvedReached) {
					dataStarved();
					// the flag can be reset now
					dataStarvedReached = false;
				} else {
					// pass controller state
					controllerStoppedExternal(true);
				}
			} else {
				if (state == Controller.Realized) {
					/* this indicates that the controller has been deallocated */
					controllerDeallocatedExternal();

					PlayerManagerFactory.getInstance().getVideoPlayerManager().releasePlaybackRights(this);
					if (hVideoDeviceReserved) {
						hVideoDevice.releaseDevice();
						hVideoDeviceReserved = false;
					}

					// send DurationUpdateEvent if duration has become unknown
					Time duration = getDurationInternal();
					if (duration.equals(DURATION_UNKNOWN)) {
						postEvent(new DurationUpdateEvent(this, duration));
					}
				}
			}
		}
	}

	final void rateChangedByNative(float newRate) {
		/* this indicates that the rate of the controller has been changed */
		controllerRateChangedExternal(newRate);
	}

	/**
	 * Native positions are in milliseconds and are converted for the controller, for example 2500
	 * becomes 2,500,000,000 ns.
	 */
	final void positionChangedByNative(long timePosition) {
		/* this indicates that the mediaTime of the controller has been changed */
		controllerMediaTimeChangedExternal(new Time(millisToNanos(timePosition)));
	}

	/**
	 * A native close resets the whole controller.
	 */
	final void closedByNative() {
		Log.warning(ENTNAME, "PCE is in ERROR state, going to reset " + toString());
		controllerReset();
	}

	// -----------------------------------------------------------
	// BluRay Media Package API
	// -----------------------------------------------------------

	public void setPlayList(BDLocator newPlayListLocator) throws InvalidPlayListException, javax.tv.locator.InvalidLocatorException, ClockStartedError {
		// Refused with ClockStartedError while Started, and with InvalidLocatorException if the
		// locator is not a playlist item. Otherwise a new DataSource is created and installed
		// through setSourceFromHandler. Creation failure and connect failure both surface as
		// InvalidPlayListException, each with its own message.
		synchronized (APILOCK) {
			BDLocator oldPlayListLocator = null;

			if (getState() == Controller.Started)
				throw new ClockStartedError("New playList can't be set " + "when handler is in the started state");

			if (!newPlayListLocator.isPlayListItem())
				throw new javax.tv.locator.InvalidLocatorException(newPlayListLocator, "Locator doesn't reference a PlayList");

			// create a new DataSource ..
			DataSource ds;
			try {
				ds = Manager.createDataSource(new MediaLocator(newPlayListLocator));
				setSourceFromHandler(ds);
			} catch (NoDataSourceException e1) {
				throw new InvalidPlayListException("Playlist locator validation failed");
			} catch (IOException e2) {
				throw new InvalidPlayListException("Created data source failed connecting");
			}
		}
	}

	/**
	 * Parses the current data source locator again on each call, and returns null instead of
	 * throwing when it is not a valid BDLocator.
	 */
	public BDLocator getPlaylist() {
		try {
			return new BDLocator(getDataSource().getLocator().toString());
		} catch (InvalidLocatorException e) {
			return null;
		}
	}

	// -----------------------------------------------------------
	// Helpers
	// -----------------------------------------------------------

	private long nanosToMillis(long nanos) {
		// Integer division truncates, so 999,999 ns gives 0 ms.
		return nanos / (1000 * 1000);
	}

	/**
	 * Inverse of nanosToMillis for whole milliseconds, for example 1500 ms becomes 1,500,000,000
	 * ns.
	 */
	private long millisToNanos(long millis) {
		return millis * (1000 * 1000);
	}

	public String toString() {
		return "video/mpeg Handler";
	}

	@Override
	public int getPlayerId() {
		return 0;
	}

	@Override
	public boolean isStereo() {
		return false;
	}

	@Override
	public void feed(long address, int size) {
		// This handler takes its content from the playlist given to the native side; pushed
		// buffers are rejected with UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}
}
