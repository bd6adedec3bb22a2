/*
 * Player for bd-protocol video/mpeg content that also serves as a service media handler and a
 * Handler. It inherits its lifecycle from AbstractPlayer and registers itself with the video
 * player manager when constructed; unregisterPlayer undoes that. The shared PlayerContext does the
 * state work. This class validates data sources, reports content locators and swaps playlists
 * while waiting for the PrefetchCompleteEvent. It also ties the stop time to a native media-time
 * event whose callback asks the context to handle reaching the stop.
 */
package com.philips.bluray.media.player.content;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.controls.ControlProxy;
import com.philips.bluray.media.controls.DVBMediaSelectControlImpl;
import com.philips.bluray.media.controls.MediaTimeListenerManagerFactory;
import com.philips.bluray.media.controls.MediaTimeNativeEvent;
import com.philips.bluray.media.controls.MediaTimeNativeEventListener;
import com.philips.bluray.media.player.AbstractPlayer;
import com.philips.bluray.media.player.ControlFactory;
import com.philips.bluray.media.player.ControllerEventBlocker;
import com.philips.bluray.media.player.PlayerContext;
import com.philips.bluray.media.player.PlayerListenerManager;
import com.philips.bluray.media.player.SimpleClock;
import com.philips.bluray.media.support.player.Handler;
import com.philips.bluray.media.support.player.PlayerManagerFactory;
import com.philips.bluray.media.util.MediaNativeLayer;
import com.philips.bluray.ti.SIUtil;
import com.philips.util.listener.ListenerManager;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.EventListener;

import javax.media.Clock;
import javax.media.ClockStartedError;
import javax.media.Controller;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.IncompatibleSourceException;
import javax.media.Manager;
import javax.media.NoDataSourceException;
import javax.media.Time;
import javax.media.protocol.DataSource;
import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.selection.ServiceMediaHandler;

import org.bluray.media.InvalidPlayListException;
import org.bluray.net.BDLocator;
import org.davic.media.MediaLocator;

public class VideoMpegHandler extends AbstractPlayer implements ServiceMediaHandler, Handler
{
    protected final String ENTNAME = getClass().getName();

    protected final EventListener eventListener;

    private final MediaTimeNativeEventListener stopTimeListener = new MediaTimeNativeEventListener() {
        public void receiveMediaTimeEvent(MediaTimeNativeEvent ev) {
            // Native media times arrive in milliseconds while the stop time is held in
            // nanoseconds, so the event time is scaled before an exact comparison. For example, an
            // event at 5000 ms matches only a stop time of 5000 times the factor. Nothing fires
            // while the stop time is RESET.
            long lEventTime = ev.getEventTime() * SimpleClock.MILLIS_TO_NANOS_FACTOR;
            if (getStopTime() != Clock.RESET && getStopTime().getNanoseconds() == lEventTime) {
                context.onStopTimeReached();
            }
        }
    };

    /**
     * Registration with the video player manager happens here, before the factory has given the
     * context its player.
     */
    public VideoMpegHandler(PlayerContext context,
                                 SimpleClock clock,
                                 ControlFactory controlFactory,
                                 PlayerListenerManager listenerManager,
                                 EventListener eventListener) {
        super(context, clock, controlFactory, listenerManager);
        this.eventListener = eventListener;
        PlayerManagerFactory.getInstance().getVideoPlayerManager().registerPlayer(this);
    }

    public final EventListener getEventListener(){
        return eventListener;
    }

    public String toString() {
        return new StringBuffer().append("video/mpeg Handler(instance=").append(getUID()).append(")").toString();
    }


    //------------------------------< ServiceMediaHandler >------------------------------------


    /** {@inheritDoc} */
    public final Locator[] getServiceContentLocators() {
        // From Prefetched onward the current selection is read from the DVBMediaSelectControl.
        // getControl hands back a dynamic proxy, so its invocation handler is unwrapped to reach
        // the implementation. Below Prefetched the locators come from splitting the data source's
        // BD locator, or an empty array is returned when that locator can't be converted.
        if (getState() >= Controller.Prefetched) {
            Class controlClass = org.dvb.media.DVBMediaSelectControl.class;
            ControlProxy controlProxy = (ControlProxy)
                    Proxy.getInvocationHandler(getControl(controlClass.getName()));
            DVBMediaSelectControlImpl dvbMediaSelectControl = (DVBMediaSelectControlImpl) controlProxy.getControl();
            return dvbMediaSelectControl.getCurrentSelection();

        } else {
            BDLocator bdLocator = convertToBDLocator(context.getDataSource().getLocator());
            if (bdLocator != null) {
                return SIUtil.getInstance().splitUpBDLocator(bdLocator);
            } else {
                return new Locator[0];
            }
        }
    }

    /** {@inheritDoc} */
    public final void addInternalControllerListener(ControllerListener listener) {
        super.addInternalListener(listener);
    }
    /** {@inheritDoc} */
    public final void feed(long address, int size) {
        throw new UnsupportedOperationException();
    }
    /** {@inheritDoc} */
    public final DataSource getDataSource() {
        return super.getDataSource();
    }
    /** {@inheritDoc} */
    public final int getPlayerId() {
        // Returns a fixed id of 0 for every instance.
        return 0;
    }
    /** {@inheritDoc} */
    public final BDLocator getPlaylist() {
        if (isClosed()) {
            return null;
        }
        return context.getLocator();
    }
    /** {@inheritDoc} */
    public final boolean isStereo() {
        return false;
    }
    /** {@inheritDoc} */
    public final void removeInternalControllerListener(ControllerListener listener) {
        super.removeInternalListener(listener);
    }
    /** {@inheritDoc} */
    public final void setPlayList(BDLocator locator) throws InvalidPlayListException, InvalidLocatorException, ClockStartedError {
        // A closed handler ignores the request without error. A locator that is not a playlist
        // item, or a handler in the Started state, is rejected before anything is released, so the
        // current playlist stays in place on those errors.
        if (isClosed()) {
            return;
        }
        if (!locator.isPlayListItem()) {
            throw new InvalidLocatorException(locator, "Locator doesn't reference a PlayList");
        }
        if (context.getStateCode() == Controller.Started) {
            throw new ClockStartedError("New playList can't be set when handler is in the started state");
        }
        // Controller events are disabled for other listeners during the swap, and an internal
        // blocker waits for the PrefetchCompleteEvent that ends the new prefetch. The finally
        // block restores events and removes the blocker even when release, data source creation or
        // prefetch throws.
        ControllerEventBlocker prefetchCompleteEventBlocker = new ControllerEventBlocker(javax.media.PrefetchCompleteEvent.class);
        listenerManager.addInternalListener(prefetchCompleteEventBlocker);
        listenerManager.disableControllerEvents();
        try {
            release();
            DataSource dataSource = createDataSource(locator);
            context.setDataSource(dataSource, locator);
            prefetch();
            // A null result means the blocker returned without the event, which is only logged. An
            // InterruptedException sets the thread's interrupt flag again so callers can still see
            // it.
            ControllerEvent  ev = prefetchCompleteEventBlocker.waitForEvent();
            if (ev == null) {
                Log.warning(ENTNAME, "expected PrefetchCompleteEvent not received");
            }
        } catch(InterruptedException ie) {
            Thread.currentThread().interrupt();
            Log.debug(ENTNAME, "interrupted");
        } finally {
            listenerManager.enableControllerEvents();
            listenerManager.removeInternalListener(prefetchCompleteEventBlocker);
        }
    }
    /** {@inheritDoc} */
    public final void postEvent(ControllerEvent event) {
        super.postEvent(event);
    }
    /** {@inheritDoc} */
    public void release() {
        super.release();
    }
    /** {@inheritDoc} */
    public Time setMediaTimePosition(Time time) {
        return super.setMediaTimePosition(time);
    }
    /** {@inheritDoc} */
    protected void registerStopTime(Time time) {
        // Any time other than RESET registers a native media-time event at the time converted from
        // nanoseconds to milliseconds and adds the shared listener. RESET only removes the
        // listener, so no native event is cancelled here.
        ListenerManager mediaTimeListenerManager = MediaTimeListenerManagerFactory.getInstance().getListenerManager();
        if (time != Clock.RESET) {
            MediaNativeLayer.registerMediaTimeEvent(0, time.getNanoseconds() / SimpleClock.MILLIS_TO_NANOS_FACTOR);
            mediaTimeListenerManager.addListener(stopTimeListener);
        } else {
            mediaTimeListenerManager.removeListener(stopTimeListener);
        }
    }
    /** {@inheritDoc} */
    protected void unregisterStopTime() {
        MediaTimeListenerManagerFactory.getInstance().getListenerManager().removeListener(stopTimeListener);
    }

    private DataSource createDataSource(BDLocator locator) throws InvalidPlayListException {
        DataSource dataSource = null;
        try {
            // Failures from Manager.createDataSource are rethrown as InvalidPlayListException. The
            // message tells apart a locator that no source accepts from a source that failed to
            // connect, but the original exception is not kept.
            dataSource = Manager.createDataSource(new MediaLocator(locator));
        } catch(NoDataSourceException e) {
            throw new InvalidPlayListException("Playlist locator validation failed");
        } catch(IOException e) {
            throw new InvalidPlayListException("Created data source failed connecting");
        }
        return dataSource;
    }

    /** {@inheritDoc} */
    protected final BDLocator validateDataSource(DataSource source) throws IncompatibleSourceException {

        // validate datasource

        if (source.getLocator() == null) {
            // The checks run in order: non-null locator, bd protocol, video/mpeg content type,
            // then conversion to a BDLocator. The first failure throws, and on success the
            // converted locator is returned.
            throw new IncompatibleSourceException("'null' locator");
        }
        if (!"bd".equals(source.getLocator().getProtocol())) {
            throw new IncompatibleSourceException("protocol not \"bd\"");
        }
        if (!"video/mpeg".equals(source.getContentType())) {
            throw new IncompatibleSourceException("contenttype not \"video/mpeg\"");
        }
        BDLocator bdLocator = convertToBDLocator(source.getLocator());
        if (bdLocator == null) {
            throw new IncompatibleSourceException("not a valid BDLocator");
        }

        return bdLocator;
    }


    /** {@inheritDoc} */
    protected final void unregisterPlayer() {
        PlayerManagerFactory.getInstance().getVideoPlayerManager().unregisterPlayer(this);
    }

}
