/*
 * Two callbacks for loading an HBackgroundImage: one for success and one for any failure.
 */
package org.havi.ui.event;

import java.util.EventListener;

/**
 * Receives the outcome of HBackgroundImage.load.
 */
public interface HBackgroundImageListener extends EventListener {

    public void imageLoaded(HBackgroundImageEvent e);

    public void imageLoadFailed(HBackgroundImageEvent e);
}
