/*
 * Lets an application push chunks of video data to the drip-feed player bound to this source. feed
 * hands each chunk to the first active drip-feed player through a temporary native buffer. A chunk
 * is dropped while the main video player shows HD-sized content, or when that drip-feed player is
 * bound to another source. The DataSource lifecycle methods are empty and no controls are exposed.
 */
package org.dvb.media;

import com.philips.bluray.media.support.player.Handler;
import com.philips.bluray.media.support.player.PlayerManagerFactory;
import com.philips.bluray.media.util.NativeCopier;

import java.awt.Dimension;
import java.io.IOException;

import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.Time;
import javax.media.protocol.DataSource;
import javax.tv.media.AWTVideoSizeControl;

public class DripFeedDataSource extends DataSource {

    public DripFeedDataSource() {
        super(new MediaLocator("dripfeed://"));
        // Construction needs DripFeedPermission whenever a security manager is installed; the
        // permission's implies method accepts any DripFeedPermission.
        if (System.getSecurityManager() != null) {
            System.getSecurityManager().checkPermission(new DripFeedPermission("foo", null));
        }
    }

    public void feed(byte[] bytes) {
        // During HD playback, chunks are silently discarded, not queued.
        if (isHDContentPlaying()) {
            return;
        }
        Player[] players = PlayerManagerFactory.getInstance().getDripfeedPlayerManager().getActivePlayers();
        if (players.length > 0) {
            Player player = players[0];
            Handler dripfeedPlayer = (Handler) player;
            // This is an identity comparison, so a player created from another DripFeedDataSource
            // does not receive this source's data.
            if (dripfeedPlayer.getDataSource() == this) {
                // The bytes are copied into newly allocated native memory and passed to the player
                // with their length, and then the buffer is released.
                long pointer = NativeCopier.allocate(1, bytes.length);
                NativeCopier.copyToNative(bytes, 0, bytes.length, pointer);
                dripfeedPlayer.feed(pointer, bytes.length);
                NativeCopier.free(pointer);
            }
        }
    }

    private boolean isHDContentPlaying() {
        Player[] players = PlayerManagerFactory.getInstance().getVideoPlayerManager().getActivePlayers();
        if (players.length > 0) {
            Player videoPlayer = players[0];
            AWTVideoSizeControl sizeControl = (AWTVideoSizeControl) videoPlayer.getControl(AWTVideoSizeControl.class.getName());
            if (sizeControl != null) {
                Dimension sourceSize = sizeControl.getSourceVideoSize();
                // HD means a source at least 720 high or 1280 wide: 1280x720 counts and 720x576
                // does not. A missing control or a missing size counts as not HD.
                if (sourceSize != null && (sourceSize.height >= 720 || sourceSize.width >= 1280)) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getContentType() {
        return "video/dvb.mpeg.drip";
    }

    public void connect() throws IOException {
    }

    public void disconnect() {
    }

    public void start() throws IOException {
    }

    public void stop() throws IOException {
    }

    public Time getDuration() {
        return DURATION_UNKNOWN;
    }

    public Object[] getControls() {
        return new Object[0];
    }

    public Object getControl(String controlType) {
        return null;
    }

    public void setLocator(MediaLocator locator) {
    }
}
