package com.philips.bluray.media.player.content;

import com.philips.bluray.graphics.devices.BDJDeviceManager;
import com.philips.bluray.logger.Log;
import com.philips.bluray.media.content.video.mpeg.NativeHandlerWrapper;
import com.philips.bluray.media.controls.DVBMediaSelectControlImpl;
import com.philips.bluray.media.player.AbstractPlayerContext;
import com.philips.bluray.media.player.ControlFactory;
import com.philips.bluray.media.player.PlayerListenerManager;
import com.philips.bluray.media.player.SimpleClock;
import com.philips.bluray.media.support.player.PlayerManagerFactory;
import com.philips.bluray.media.util.MediaNativeLayer;

import java.awt.Rectangle;

import javax.media.Duration;
import javax.media.DurationUpdateEvent;
import javax.media.PrefetchCompleteEvent;
import javax.media.ResourceUnavailableEvent;
import javax.media.Time;
import javax.tv.media.AWTVideoSizeControl;

import org.bluray.media.PlaybackControl;
import org.bluray.media.PrimaryGainControl;
import org.bluray.net.BDLocator;

/**
 * Player context for "video/mpeg" playlists, over the shared MPEG native handler. The native
 * calls only make a request; the native player answers with "media_stateChange" events, which
 * reach this context through the VideoMpegNativeEventListener once playback rights are held.
 */
public class VideoMpegPlayerContext extends AbstractPlayerContext
{
    private final String ENTNAME = getClass().getName();

    private final NativeHandlerWrapper nativeHandler;

    private final VideoMpegResourceClient resourceClient;

    public VideoMpegPlayerContext(NativeHandlerWrapper nativeHandler,
                                  SimpleClock clock,
                                  ControlFactory controlFactory,
                                  PlayerListenerManager listenerManager,
                                  VideoMpegResourceClient resourceClient) {
        super(clock, controlFactory, listenerManager);
        this.nativeHandler = nativeHandler;
        this.resourceClient = resourceClient;
    }

    /**
     * The playlist is loaded: hands its video format to the graphics devices, posts
     * PrefetchCompleteEvent and DurationUpdateEvent, then applies what the locator selects
     * (components, mark, play item) and a media time set before prefetch.
     */
    public void performPrefetchCompleteTask() {
        logTask("performPrefetchCompleteTask()");

        int sourceResolution = nativeHandler.nativeRetrieveSourceSize();
        int aspectRatio = nativeHandler.nativeRetrieveAspectRatio();
        BDJDeviceManager.processVideoChange(sourceResolution, aspectRatio);
        nativeHandler.nativeProcessGraphicsResolution();

        eventHandler.postEvent(new PrefetchCompleteEvent(player, getPrevStateCode(), getStateCode(), getTargetStateCode()));

        Time duration = getDataSource().getDuration();
        if (!duration.equals(Duration.DURATION_UNKNOWN)) {
            eventHandler.postEvent(new DurationUpdateEvent(player, duration));
        }

        BDLocator locator = getLocator();
        if (locator.getComponentTags() != null && locator.getComponentTags().length > 0) {
            DVBMediaSelectControlImpl mediaSelect = (DVBMediaSelectControlImpl) controlFactory.getDVBMediaSelectControl(player);
            mediaSelect.processLocators(new BDLocator[] { locator }, new boolean[] { true });
        }
        if (locator.getMarkId() != -1) {
            PlaybackControl playbackControl = controlFactory.getPlaybackControl(player);
            playbackControl.skipToMark(locator.getMarkId());
        }
        if (locator.getPlayItemId() != -1) {
            PlaybackControl playbackControl = controlFactory.getPlaybackControl(player);
            playbackControl.skipToPlayItem(locator.getPlayItemId());
        }

        if (clock.toggleMediaTimeChanged()) {
            nativeSetMediaTime();
        }
    }

    protected void requestPlaybackRights() {
        PlayerManagerFactory.getInstance().getVideoPlayerManager().requestPlaybackRights(player);
    }

    protected void releasePlaybackRights() {
        PlayerManagerFactory.getInstance().getVideoPlayerManager().releasePlaybackRights(player);
    }

    /**
     * Reserves the video device and makes sure the PrimaryGainControl exists, so that it follows
     * the native gain events from the start.
     */
    protected void claimResources() {
        resourceClient.reserveDevice();
        PrimaryGainControl pgc = (PrimaryGainControl) controlFactory.getControl(player, PrimaryGainControl.class.getName());
        Log.debug(ENTNAME, "created PrimaryGainControl " + pgc);
    }

    protected void disposeResources() {
        resourceClient.releaseDevice();
    }

    /**
     * A closed player leaves the video unclipped and unscaled.
     */
    protected void shutdown() {
        nativeHandler.nativeResetClipScale();
    }

    /**
     * A playlist cannot start beside Picture-in-Picture while the video device keeps its
     * resolution or while the main video is scaled; a ResourceUnavailableEvent tells why.
     */
    protected boolean isStartAllowed() {
        if (!MediaNativeLayer.isSecondaryVideoPresent()) {
            return true;
        }
        if (nativeHandler.nativeGetKeepResolution()) {
            eventHandler.postEvent(new ResourceUnavailableEvent(player, "cannot start playlist with pip"
                    + " when video device is set to keep_resolution"));
            return false;
        }
        AWTVideoSizeControl videoSizeControl = controlFactory.getAWTVideoSizeControl(player);
        Rectangle ds = videoSizeControl.getDefaultSize().getDestination();
        Rectangle d = videoSizeControl.getSize().getDestination();
        if (ds.width != d.width || ds.height != d.height || d.x != 0 || d.y != 0) {
            eventHandler.postEvent(new ResourceUnavailableEvent(player, "cannot start playlist with pip"
                    + " when main video is scaled"));
            return false;
        }
        return true;
    }

    protected int nativePause() {
        return nativeHandler.nativePause();
    }

    protected int nativeStart() {
        return nativeHandler.nativePlay();
    }

    protected int nativeDeallocate() {
        return nativeHandler.nativeRelease();
    }

    protected int nativeStop() {
        return nativeHandler.nativeStop();
    }

    protected int nativeUnpause() {
        return nativeHandler.nativeUnpause();
    }

    /**
     * Loads the playlist of the locator. The native player reports the loaded playlist as state
     * STOP; a refused request counts as a native error, which gives the prefetch up.
     */
    protected int nativePrefetch() {
        int playListId = getLocator().getPlayListId();
        Log.debug(ENTNAME, "nativeSetPlayList(" + playListId + ")");
        int result = nativeHandler.nativeSetPlayList(playListId);
        if (result != 0) {
            Log.warning(ENTNAME, "nativeSetPlayList(" + playListId + ") failed: " + result);
            onNativePlayerError();
        }
        return result;
    }

    protected int nativeSetRate() {
        return nativeHandler.nativeSetRate(clock.getRate());
    }

    protected int nativeSetMediaTime() {
        return nativeHandler.nativeSetMediaTime(clock.getMediaTimeMillis());
    }

    /**
     * Rates 0 and 1 are returned unchanged without a native call.
     */
    protected float nativeGetClosestSupportedRate(float requestedRate) {
        if (requestedRate == 0.0f || requestedRate == 1.0f) {
            return requestedRate;
        }
        return nativeHandler.nativeGetClosestRate(requestedRate);
    }
}
