package com.philips.bluray.media.player.content;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.player.PlayerListenerManager;

import org.davic.media.ResourceWithdrawnEvent;
import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;
import org.havi.ui.HScreen;
import org.havi.ui.HVideoDevice;

/**
 * Holds the default HVideoDevice for a video/mpeg player while it is prefetched or started. When
 * the device is taken away, the player posts a ResourceWithdrawnEvent; it goes on playing.
 */
public class VideoMpegResourceClient implements ResourceClient {

    private final String ENTNAME = getClass().getName();

    private final PlayerListenerManager listenerManager;

    private VideoMpegHandler player = null;

    private HVideoDevice hVideoDevice = null;

    /**
     * Cleared before the device is released on purpose, so that only a withdrawal by others
     * posts the event.
     */
    private boolean reserved = false;

    public VideoMpegResourceClient(PlayerListenerManager listenerManager) {
        this.listenerManager = listenerManager;
    }

    public void setPlayer(VideoMpegHandler player) {
        this.player = player;
    }

    /**
     * Best effort: with no screen or no default video device nothing is reserved and playback
     * goes on.
     */
    public synchronized void reserveDevice() {
        if (reserved) {
            return;
        }
        HScreen hscreen = HScreen.getDefaultHScreen();
        if (hscreen != null) {
            hVideoDevice = hscreen.getDefaultHVideoDevice();
            if (hVideoDevice != null) {
                reserved = hVideoDevice.reserveDevice(this);
            }
        }
        Log.debug(ENTNAME, player + ": video device reserved=" + reserved);
    }

    public synchronized void releaseDevice() {
        if (reserved) {
            reserved = false;
            hVideoDevice.releaseDevice();
        }
    }

    // -- ResourceClient

    /**
     * Another client asks for the device: it is given up at once.
     */
    public boolean requestRelease(ResourceProxy proxy, Object requestData) {
        synchronized (this) {
            if (proxy != hVideoDevice || !reserved) {
                Log.debug(ENTNAME, player + ": asked to release a resource it does not hold");
                return false;
            }
            reserved = false;
            hVideoDevice.releaseDevice();
        }
        withdrawn();
        return true;
    }

    public void release(ResourceProxy proxy) {
        lost(proxy);
    }

    public void notifyRelease(ResourceProxy proxy) {
        lost(proxy);
    }

    private void lost(ResourceProxy proxy) {
        synchronized (this) {
            if (proxy != hVideoDevice || !reserved) {
                return;
            }
            reserved = false;
        }
        withdrawn();
    }

    private void withdrawn() {
        Log.info(ENTNAME, player + ": video device withdrawn");
        listenerManager.postEvent(new ResourceWithdrawnEvent(player));
    }
}
