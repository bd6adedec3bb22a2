/*
 * Control for video scaling that reports the source video size and the current and default sizes,
 * checks a proposed AWTVideoSize, and sets one while returning whether that succeeded.
 */
package javax.tv.media;

import java.awt.Dimension;

import javax.media.Control;

public interface AWTVideoSizeControl extends Control {

    boolean setSize(AWTVideoSize awtvideosize);

    Dimension getSourceVideoSize();

    AWTVideoSize checkSize(AWTVideoSize awtvideosize);

    AWTVideoSize getDefaultSize();

    AWTVideoSize getSize();

}
