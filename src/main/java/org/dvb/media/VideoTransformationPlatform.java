/*
 * Adds pan-and-scan and platform-managed flags to VideoTransformation. Both flags start false, and
 * the setters can only turn them on.
 */
package org.dvb.media;

public class VideoTransformationPlatform extends VideoTransformation {

    private boolean isPanAndScan = false;

    private boolean isPlatformManaged = false;

    public boolean isPanAndScan() {
        return isPanAndScan;
    }

    public boolean isPlatformManaged() {
        return isPlatformManaged;
    }

    public void setPanAndScan() {
        isPanAndScan = true;
    }

    public void setPlatformManaged() {
        isPlatformManaged = true;
    }
}
