/*
 * Plays a PCM sound clip through the NativeHandler singleton. Before prefetch, loadDataSource
 * copies the clip into native memory and records its address, length, channel mode, frequency and
 * bit depth. doPrefetch claims interactive audio playback rights and passes that buffer to the
 * native handler. The handler's callback supplies the player id that every later native call uses.
 * A rate or media time requested before a native player exists is kept in targetRate or
 * targetPosition and applied on start or prefetch. Native code reports back through the
 * package-private from-native methods, and doPlayerPostDeallocate frees the buffer and returns the
 * rights.
 */
package com.philips.bluray.media.content.audio.pcm;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.support.player.GenericPlayer;
import com.philips.bluray.media.support.player.NativeHandlerCallback;
import com.philips.bluray.media.support.player.PlayerActionException;
import com.philips.bluray.media.support.player.PlayerActionFailedException;
import com.philips.bluray.media.support.player.PlayerManagerFactory;
import com.philips.bluray.media.util.NativeCopier;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.media.ClockStartedError;
import javax.media.Controller;
import javax.media.GainControl;
import javax.media.IncompatibleSourceException;
import javax.media.Time;
import javax.media.protocol.DataSource;

import org.bluray.media.InvalidPlayListException;
import org.bluray.net.BDLocator;
import org.davic.net.InvalidLocatorException;
import org.dvb.dsmcc.ServiceDomain;

public class Handler extends GenericPlayer implements com.philips.bluray.media.support.player.Handler {
    

    /**
     * Native player id from the setSource callback; -1 means no native player, and a successful
     * release sets it back to -1.
     */
    private int playerid = -1;

    /**
     * Rate stored while the native player is not running, applied and cleared by doStart; NaN
     * means none is pending.
     */
    private float targetRate = Float.NaN;
    /**
     * Position in milliseconds requested before Prefetched, sent once doPrefetch runs; -1 means
     * none is pending.
     */
    private long targetPosition = -1;

    /**
     * Native address of the copied clip, 0 when nothing is allocated; the four fields below
     * describe its format and are written alongside it.
     */
    private long buffer = 0;
    private int bufferLength = 0;
    private int frequency = 0;
    private int numberOfBits = 0;
    private boolean isStereo = false;

    private final String ENTNAME = this.getClass().getName();
    /**
     * Set by the native end-of-media report so that the next Prefetched state report becomes an
     * end-of-media event rather than a stop.
     */
    private boolean endOfMediaReached = false;

    // Guards the copy of a sound clip into native memory
    private final Object myLock = new Object();

    public boolean isStereo() {
        return isStereo;
    }

    public int getPlayerId() {
        return playerid;
    }

    private void setPlayerId(int id) {
        playerid = id;
    }

    public void setSource(DataSource source) throws IOException, IncompatibleSourceException {
        // Constant-first equals means a null content type is rejected like any other non-PCM type,
        // before the superclass sees the source.
        if ("audio/pcm".equals(source.getContentType())) {
            super.setSource(source);
        } else {
            throw new IncompatibleSourceException("contenttype not \"audio/pcm\"");
        }
    }

    /**
     * Set the playback rate of this Player.
     * 
     * @param rate
     *            New playback rate.
     * @return The actual playback rate in effect.
     */
    public float setRate(float rate) {
        // A started player takes the superclass's while-started path; every other state takes the
        // plain one.
        if (getState() == Controller.Started) {
            return super.setRateWhileStarted(rate);
        }

        return super.setRate(rate);
    }

    /**
     * Realizing needs no native work here, so it succeeds at once.
     */
    protected void doRealize() throws PlayerActionFailedException {
        onRealizeSuccess();
    }

    /**
     * Stores the buffer address, length and format that NativeCopier returns for this sound id;
     * the five fields are written together under myLock.
     */
    private void copyToNative(int id) throws IOException {
        synchronized (myLock) {
            final SoundClipInfo clipInfo = NativeCopier.allocateAndCopy(id);
            buffer = clipInfo.buffer;
            bufferLength = clipInfo.length;
            isStereo = clipInfo.stereo;
            frequency = clipInfo.freq;
            numberOfBits = clipInfo.bits;
        }
    }

    /**
     * Reads sound entry id's format from the stream's index, allocates a native SOUND buffer of
     * its length and copies that many bytes starting at the entry's start address; an entry at 64
     * with length 1000 copies bytes 64 to 1063.
     */
    private void copyToNative(SoundDataStream soundDataStream, int id) {
        int startaddressToCopy = soundDataStream.getSoundIndex().getSound(id).getStartAddress();
        bufferLength = soundDataStream.getSoundIndex().getSound(id).getLength();
        isStereo = soundDataStream.getSoundIndex().getSound(id).isStereo();
        frequency = soundDataStream.getSoundIndex().getSound(id).getSamplingFrequency();
        numberOfBits = soundDataStream.getSoundIndex().getSound(id).getBitsPerSample();
        buffer = NativeCopier.allocate(NativeCopier.SOUND, bufferLength);
        NativeCopier.copyToNative(soundDataStream.getBytes(), startaddressToCopy, bufferLength, buffer);
    }

    private void loadDataSource() throws PlayerActionException {
        Log.debug(ENTNAME, "prefetch: loading sound clip");

        try {
            if (getDataSource() instanceof SoundDataSource) {
                Log.debug(ENTNAME, "we have a SoundDataSource");
                SoundDataSource soundSource = (SoundDataSource) getDataSource();

                copyToNative(soundSource.getStream(), 0);
            } else if (getDataSource() instanceof com.philips.bluray.media.protocol.bd.DataSource) {

                final BDLocator locator = new BDLocator(getDataSource().getLocator().toExternalForm());
                Log.debug(ENTNAME, "we have a bd:// source: " + locator.toString());

                if (locator.isSoundItem()) {
                    Log.debug(ENTNAME, "bd:// points to sound item");
                    copyToNative(locator.getSoundId());
                } else if (locator.isJarFileItem()) {
                    final String filename = locator.getPathSegments();
                    final ServiceDomain serviceDomain = new ServiceDomain();
                    // The jar is attached only to obtain a mount point; the finally block detaches
                    // it after the copy, also when reading fails.
                    serviceDomain.attach(locator);
                    try {
                        final String jarfilePath = serviceDomain.getMountPoint().getPath();
                        // A mount point without a path is treated as a failed mount.
                        if (jarfilePath == null) {
                            throw new PlayerActionException("Problem mounting jar");
                        }

                        // Locator path segments use '/', so they are converted to the platform
                        // separator before being joined to the mount path.
                        final String sfilename = filename.replace('/', File.separatorChar);
                        final String filePath = jarfilePath + File.separator + sfilename;

                        SoundDataStream soundDataStream = new SoundDataStream(filePath);

                        copyToNative(soundDataStream, 0);
                    } finally {
                        serviceDomain.detach();
                    }

                }

            }
        } catch (InvalidLocatorException e) {
            Log.warning(ENTNAME, e, "invalid BD locator");
            throw new PlayerActionException("Datasource doesnt contain a valid BD locator: "
                    + getDataSource().getLocator().toExternalForm());
        } catch (FileNotFoundException e) {
            Log.warning(ENTNAME, e, "sound.bdmv not found");
            throw new PlayerActionException("Error opening sound.bdmv file");
        } catch (IOException e) {
            Log.warning(ENTNAME, e, "read error in sound.bdmv");
            throw new PlayerActionException("Error reading sound.bdmv file");
        }

        Log.debug(ENTNAME, "prefetch: finished loading sound clip");
    }

    /**
     * Prefetch completion and the player id arrive asynchronously through the callback, not
     * through the return of setSource.
     */
    protected void doPrefetch() throws PlayerActionException {
        // Claim the interactive audio playback rights before setting the source.
        PlayerManagerFactory.getInstance().getInteractiveAudioPlayerManager().requestPlaybackRights(this);

        try {
            Log.debug(ENTNAME, "setting source " + buffer + " " + isStereo);
            getNativeHandler().setSource(this, buffer, bufferLength, isStereo, frequency, numberOfBits,
                    new NativeHandlerCallback() {
                        public void onSuccess(Object result) {
                            // The Integer result is stored before onPrefetchSuccess so that code
                            // reacting to the prefetch sees the new id.
                            setPlayerId(((Integer) result).intValue());
                            onPrefetchSuccess();
                            // The control is looked up only for the debug log; the result is not
                            // kept.
                            GainControl iaGc = (GainControl) getControl("javax.media.GainControl");
                            Log.debug(ENTNAME, "Handler created InteractiveAudioGainControl " + iaGc);
                        }

                        public void onFailure() {
                            onPrefetchFailed();
                        }
                    }

            );
        } catch (PlayerActionFailedException e) {
            // In case of an exception, we got to release the playback rights again.
            PlayerManagerFactory.getInstance().getInteractiveAudioPlayerManager().releasePlaybackRights(this);

            throw e;
        }

        // A position saved by doSetMediaTime is sent once, in milliseconds and without a callback,
        // then cleared.
        if (targetPosition != -1) {
            getNativeHandler().setMediaTime(targetPosition, getPlayerId(), null);
            targetPosition = -1;
        }
    }

    protected void doPlayerPrePrefetch() throws PlayerActionException {
        // Fills buffer and its format fields, which doPrefetch hands to the native handler.
        loadDataSource();
    }

    protected void doStart() throws PlayerActionException {
        // Start completion is reported through the callback.
        getNativeHandler().play(getPlayerId(), new NativeHandlerCallback() {
            public void onSuccess(Object result) {
                onStartSuccess();
            }

            public void onFailure() {
                onStartFailed();
            }
        });

        // Apply a rate that was set before the player was started
        if (Float.isNaN(targetRate)) {
            return;
        }
        // The pending rate is sent without a callback because doSetRate already reported success
        // when it stored it, and it is cleared so it is applied only once.
        getNativeHandler().setRate(targetRate, getPlayerId(), null);
        targetRate = Float.NaN;
    }

    protected void doStop(final Object postStopEventRunnable) throws PlayerActionException {
        Log.info(ENTNAME, "Stopping " + this.toString());

        // postStopEventRunnable is passed unchanged to onStopSuccess once native code confirms the
        // stop.
        getNativeHandler().stop(getPlayerId(), new NativeHandlerCallback() {
            public void onSuccess(Object result) {
                Log.info(ENTNAME, "Stopping " + Handler.this.toString() + " succeeded");
                onStopSuccess(postStopEventRunnable);
            }

            public void onFailure() {
                Log.info(ENTNAME, "Stopping " + Handler.this.toString() + " failed");
                onStopFailed();
            }
        });
    }

    protected void doDeallocate() throws PlayerActionException {
        // On success the id returns to -1 before the superclass is told; the native buffer is
        // freed separately in doPlayerPostDeallocate.
        getNativeHandler().release(getPlayerId(), new NativeHandlerCallback() {
            public void onSuccess(Object result) {
                setPlayerId(-1);
                onDeallocateSuccess();
            }

            public void onFailure() {
                onDeallocateFailed();
            }
        });
    }

    protected void doPlayerPostDeallocate() {
        Log.debug(ENTNAME, "doPlayerPostDeallocate");
        // Give the interactive audio playback rights back.
        PlayerManagerFactory.getInstance().getInteractiveAudioPlayerManager().releasePlaybackRights(this);

        // Buffer 0 means nothing was allocated, so free is skipped; resetting it to 0 keeps a
        // later deallocate from freeing the same address again.
        if (buffer != 0) {
            NativeCopier.free(buffer);
            buffer = 0;
        }
        isStereo = false;
    }

    protected Time doSetMediaTime(final Time newTime) throws PlayerActionException {
        // With no native player yet, the time is stored and reported as set at once, truncated to
        // whole milliseconds, so 1500000 ns comes back as 1000000 ns. Otherwise the native handler
        // seeks and its millisecond result is returned, while the callback reports the confirmed
        // time.
        if (getState() < Controller.Prefetched) {
            targetPosition = nanosToMillis(newTime.getNanoseconds());

            Time currentTime = new Time(millisToNanos(targetPosition));
            onSetTimeSuccess(currentTime);
            return currentTime;
        } else {

            long result = getNativeHandler().setMediaTime(nanosToMillis(newTime.getNanoseconds()), getPlayerId(),
                    new NativeHandlerCallback() {
                        public void onSuccess(Object result) {
                            onSetTimeSuccess(new Time(millisToNanos(((Long) result).longValue())));
                        }

                        public void onFailure() {
                            onSetTimeFailed();
                        }
                    });

            return new Time(millisToNanos(result));
        }
    }

    protected float doSetRate(final float newRate, final Object whileStarted) throws PlayerActionException {
        // Outside Started, or when the native player is neither playing nor paused, the closest
        // supported rate is stored, reported as success and left for doStart to apply. Otherwise
        // the native handler changes the rate, and the callback reports the rate it actually used.
        if (getState() != Controller.Started
                || (getNativeHandler().isPlaying(getPlayerId()) == false && getNativeHandler().isPaused(getPlayerId()) == false)) {
            // fake the set
            targetRate = getNativeHandler().getClosestSupportedRate(newRate);
            onSetRateSuccess(targetRate, whileStarted);
            return targetRate;
        }

        return getNativeHandler().setRate(newRate, getPlayerId(), new NativeHandlerCallback() {
            public void onSuccess(Object result) {
                onSetRateSuccess(((Float) result).floatValue(), whileStarted);
            }

            public void onFailure() {
                onSetRateFailed();
            }
        });
    }

    protected void doResetClipScale() {
        // NOP player does not support clipscaling
    }

    protected NativeHandler getNativeHandler() {
        return NativeHandler.getInstance();
    }

    /* from native */final void endOfMediaFromNative() {
        // Only sets the flag; the event itself is raised when native code next reports Prefetched.
        endOfMediaReached = true;
    }

    /* from native */final void stateChangedByNative(int state) {
        // Started reports an external start and drops any pending rate; Prefetched is end of media
        // when flagged, otherwise an external stop; Realized reports deallocation and releases
        // video playback rights.
        if (state == Controller.Started) {
            controllerStartedExternal();

            if (!Float.isNaN(targetRate)) {
                targetRate = Float.NaN;
            }
        } else if (state == Controller.Prefetched) {
            if (endOfMediaReached) {
                // The flag is cleared before reporting so that one end-of-media report yields one
                // event.
                endOfMediaReached = false;
                endOfMediaReached();
            } else {
                controllerStoppedExternal(true);
            }
        } else if (state == Controller.Realized) {
            controllerDeallocatedExternal();

            PlayerManagerFactory.getInstance().getVideoPlayerManager().releasePlaybackRights(this);
        }
    }

    /* from native */final void rateChangedByNative(float rate) {
        controllerRateChangedExternal(rate);
    }

    /* from native */final void positionChangedByNative(long newtime) {
        // Native positions are milliseconds and are converted to nanoseconds for the Time.
        controllerMediaTimeChangedExternal(new Time(millisToNanos(newtime)));
    }

    /* from native */final void closedByNative() {
        Log.warning(ENTNAME, "PCE is in ERROR state, going to reset " + this.toString());

        // A native close is logged as an error state and answered with a controller reset.
        controllerReset();
    }

    private long nanosToMillis(final long nanos) {
        // Integer division truncates toward zero: 1999999 ns gives 1 ms.
        return nanos / 1000000; // 10exp6
    }

    private long millisToNanos(final long millis) {
        // The product overflows for inputs above Long.MAX_VALUE / 1000000, about 9.2e12 ms.
        return millis * 1000000;// 10exp6
    }

    // To assist in debugging
    public String toString() {
        return ("audio/pcm Handler" + "[" + getPlayerId() + "]");
    }

    /**
     * Playlists are not supported by this handler.
     * 
     * @throws UnsupportedOperationException
     *             always
     */
    public BDLocator getPlaylist() {
        throw new UnsupportedOperationException();
    }

    /**
     * Playlists are not supported by this handler.
     * 
     * @param playList
     *            the playlist locator
     * @throws UnsupportedOperationException
     *             always
     */
    public void setPlayList(BDLocator playList) throws InvalidPlayListException,
            javax.tv.locator.InvalidLocatorException, ClockStartedError {
        throw new UnsupportedOperationException();
    }

    public void feed(long address, int size) {
        // Clip data comes only from loadDataSource, so feeding data in is rejected.
        throw new UnsupportedOperationException();
    }

}
