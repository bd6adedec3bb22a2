/*
 * Declares a control that reports how far media content has downloaded and supplies AWT components
 * that show this progress.
 */
package javax.media;

import java.awt.Component;

public interface CachingControl extends Control {

    long LENGTH_UNKNOWN = Long.MAX_VALUE;

    boolean isDownloading();

    Component getControlComponent();

    Component getProgressBarComponent();

    long getContentLength();

    long getContentProgress();
}
