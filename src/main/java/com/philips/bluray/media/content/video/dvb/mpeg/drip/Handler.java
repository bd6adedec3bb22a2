/*
 * Adapts a player for data sources whose locator protocol is "dripfeed". Each lifecycle step is
 * forwarded to the one shared NativeHandler, and the result is reported back through the base
 * player's success or failure hooks. Prefetch first requests playback rights from the dripfeed
 * player manager and then initialises the native side. The rights are given back if init throws,
 * or after deallocation. Realize completes at once, seeking leaves the media time unchanged and
 * the rate is fixed at 1. Callers push video data with feed, which goes straight to the native
 * handler.
 */
package com.philips.bluray.media.content.video.dvb.mpeg.drip;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.support.player.GenericPlayer;
import com.philips.bluray.media.support.player.NativeHandlerCallback;
import com.philips.bluray.media.support.player.PlayerActionException;
import com.philips.bluray.media.support.player.PlayerActionFailedException;
import com.philips.bluray.media.support.player.PlayerManagerFactory;

import java.io.IOException;

import javax.media.IncompatibleSourceException;
import javax.media.Time;
import javax.media.protocol.DataSource;

public class Handler extends GenericPlayer {
    /**
     * A string containing the full name of this entity. For logging purposes.
     */
    private final String ENTNAME = getClass().getName();

    public void setSource(DataSource ds)
        throws IOException, IncompatibleSourceException {
        // The literal is compared first, so a null protocol is also rejected, before the base
        // class ever sees the source.
        if (!"dripfeed".equals(ds.getLocator().getProtocol())) {
            throw new IncompatibleSourceException("protocol not " + "\"dripfeed\"");
        }

        super.setSource(ds);
    }

    public DataSource getDataSource() {
        return super.getDataSource();
    }

    protected void doRealize() {
        // No native work is needed to realize, so success is reported synchronously.
        onRealizeSuccess();
    }

    protected void doPlayerPrePrefetch() throws PlayerActionException {
    }

    protected void doPrefetch() throws PlayerActionException {
        // Rights are taken before init, and every path must pair this with releasePlaybackRights:
        // either the catch below or doPlayerPostDeallocate.
        PlayerManagerFactory.getInstance().getDripfeedPlayerManager().requestPlaybackRights(this);

        try {
            // NativeHandler.init runs the callback synchronously before it returns or throws, so
            // onPrefetchFailed has already run when the exception reaches the catch.
            this.getNativeHandler().init(new NativeHandlerCallback() {
                @Override
                public void onSuccess(Object args) {
                    onPrefetchSuccess();
                }

                @Override
                public void onFailure() {
                    onPrefetchFailed();
                }
            });
        } catch (PlayerActionFailedException e) {
            // A failed init gives the rights back here, then rethrows so the caller still sees the
            // failure.
            PlayerManagerFactory.getInstance().getDripfeedPlayerManager().releasePlaybackRights(this);
            throw e;
        }
    }

    protected void doStart() throws PlayerActionException {
        this.getNativeHandler().play(new NativeHandlerCallback() {
            @Override
            public void onSuccess(Object args) {
                onStartSuccess();
            }

            @Override
            public void onFailure() {
                onStartFailed();
            }
        });
    }

    /**
     * The runnable is passed untouched to onStopSuccess; it is final so the anonymous callback can
     * capture it.
     */
    protected void doStop(final Object postStopEventRunnable) throws PlayerActionException {
        this.getNativeHandler().stop(new NativeHandlerCallback() {
            @Override
            public void onSuccess(Object args) {
                onStopSuccess(postStopEventRunnable);
            }

            @Override
            public void onFailure() {
                onStopFailed();
            }
        });
    }

    protected void doDeallocate() throws PlayerActionException {
        this.getNativeHandler().release(new NativeHandlerCallback() {
            @Override
            public void onSuccess(Object args) {
                onDeallocateSuccess();
            }

            @Override
            public void onFailure() {
                onDeallocateFailed();
            }
        });
    }

    protected void doPlayerPostDeallocate() {
        Log.debug(this.ENTNAME, "doPlayerPostDeallocate");
        // Counterpart of the request made in doPrefetch.
        PlayerManagerFactory.getInstance().getDripfeedPlayerManager().releasePlaybackRights(this);
    }

    @Override
    protected Time doSetMediaTime(Time t) throws PlayerActionException {
        // The requested time t is ignored: the current media time is both reported and returned,
        // so a seek to any t leaves the position as it was.
        Time actualt = getMediaTimeInternal();

        onSetTimeSuccess(actualt);

        return actualt;
    }

    /**
     * Any requested rate, including 0 or a negative value, yields 1.0.
     */
    protected float doSetRate(float requestedRate, Object whileStarted) throws PlayerActionException {
        // class uses a rate of 1
        onSetRateSuccess(1.0F, whileStarted);
        return 1.0F;
    }

    protected void doResetClipScale() {
    }

    /**
     * Feeds more videodata to the native handler.
     * @param offset the offset
     * @param length the length
     */
    public void feed(long offset, int length) {
        // Offset and length are passed on unchecked; NativeHandler.feed may drop them without
        // telling this caller.
        getNativeHandler().feed(offset, length);
    }

    /**
     * Gets the NativeHandler that this class writes to.
     * @return the NativeHandler
     */
    protected NativeHandler getNativeHandler() {
        // Every Handler gets the same singleton, so all of them control and feed one native
        // stream.
        return NativeHandler.getInstance();
    }

    @Override
    public String toString() {
        return "video/dvb.mpeg.drip Handler";
    }
}
