/*
 * Reports and accepts only unscaled drip-feed video: every size is built from the source
 * dimensions that native code returns, with the source and destination rectangles both at the
 * origin and equal to that size. No state is kept, so each call asks native code again, and a
 * native failure yields null or false.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.support.player.Handler;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.tv.media.AWTVideoSize;
import javax.tv.media.AWTVideoSizeControl;

public class DripFeedAWTVideoSizeControlImpl extends GenericControl implements AWTVideoSizeControl {

    private final String ENTNAME = getClass().getName();

    public DripFeedAWTVideoSizeControlImpl(Handler controller) {
        super(controller);
    }

    /**
     * Changes nothing; it returns true only for the identity mapping, so a 720x480 source accepts
     * source and destination (0,0,720,480), while any offset or scaling returns false.
     */
    public boolean setSize(AWTVideoSize size) {
        if (size == null) {
            return false;
        }
        Dimension d = getSourceVideoSize();

        if (d == null) {
            return false;
        }
        AWTVideoSize tmp = new AWTVideoSize(new Rectangle(0, 0, d.width, d.height), new Rectangle(0, 0, d.width, d.height));
        return tmp.equals(size);
    }

    public Dimension getSourceVideoSize() {
        int[] result = new int[2];
        // Native code fills index 0 with the width and index 1 with the height; a nonzero return
        // is logged and gives null.
        int retval = nativeGetDripFeedSourceSize(result);
        if (retval != 0) {
            Log.error(this.ENTNAME, "Native failed to retreive the dripfeed size");
            return null;
        }

        return new Dimension(result[0], result[1]);
    }

    /**
     * The requested size is ignored.
     */
    public AWTVideoSize checkSize(AWTVideoSize size) {
        Dimension d = getSourceVideoSize();
        if (d == null) {
            return null;
        }

        Rectangle source = new Rectangle(0, 0, d.width, d.height);
        Rectangle dest = new Rectangle(0, 0, d.width, d.height);

        return new AWTVideoSize(source, dest);
    }

    public AWTVideoSize getDefaultSize() {
        Dimension d = getSourceVideoSize();
        if (d == null) {
            return null;
        }

        Rectangle source = new Rectangle(0, 0, d.width, d.height);
        Rectangle dest = new Rectangle(0, 0, d.width, d.height);

        return new AWTVideoSize(source, dest);
    }

    /**
     * Matches the default size because the mapping cannot be changed.
     */
    public AWTVideoSize getSize() {
        Dimension d = getSourceVideoSize();
        if (d == null) {
            return null;
        }

        Rectangle source = new Rectangle(0, 0, d.width, d.height);
        Rectangle dest = new Rectangle(0, 0, d.width, d.height);

        return new AWTVideoSize(source, dest);
    }

    protected native int nativeGetDripFeedSourceSize(int[] dimension);

}
