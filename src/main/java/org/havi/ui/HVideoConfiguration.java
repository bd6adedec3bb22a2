/*
 * Describes one video plane configuration: the screen properties held by the superclass, plus a
 * keep-resolution flag and the owning device. It can express itself as a BDVideoConfigTemplate. It
 * tests whether it satisfies a template first by the screen checks and then by the keep-resolution
 * requirement.
 */
package org.havi.ui;

import java.awt.Dimension;

import org.bluray.ui.BDVideoConfigTemplate;

public class HVideoConfiguration extends HScreenConfiguration {
    private HVideoDevice device;
    private boolean keepResolution;

    /**
     * Used for the NOT_CONTRIBUTING constant in HVideoDevice; it has no device and does not keep
     * resolution.
     */
    protected HVideoConfiguration() {
        this.device = null;
        this.keepResolution = false;
    }

    HVideoConfiguration(boolean flickerFilter, boolean interlaced, Dimension pixelAspectRatio, Dimension pixelResolution, HScreenRectangle screenArea, boolean keepResolution, HVideoDevice hVideoDevice) {
        super(flickerFilter, interlaced, pixelAspectRatio, pixelResolution, screenArea);
        this.device = hVideoDevice;
        this.keepResolution = keepResolution;
    }

    public HVideoDevice getDevice() {
        return this.device;
    }

    /**
     * Builds a BDVideoConfigTemplate from the superclass properties, then sets mixing to
     * DONT_CARE. KEEP_RESOLUTION becomes REQUIRED or REQUIRED_NOT from the flag, so the
     * keep-resolution value is always stated as a hard requirement.
     */
    public HVideoConfigTemplate getConfigTemplate() {
        BDVideoConfigTemplate bDVideoConfigTemplate = new BDVideoConfigTemplate();
        updateConfigTemplate(bDVideoConfigTemplate);
        bDVideoConfigTemplate.setPreference(HVideoConfigTemplate.GRAPHICS_MIXING, null, HScreenConfigTemplate.DONT_CARE);
        bDVideoConfigTemplate.setPreference(BDVideoConfigTemplate.KEEP_RESOLUTION, this.keepResolution ? HScreenConfigTemplate.REQUIRED : HScreenConfigTemplate.REQUIRED_NOT);
        return bDVideoConfigTemplate;
    }

    /**
     * Once the screen checks pass, the template is cast to HVideoConfigTemplate, so callers must
     * pass a video template. Only a BDVideoConfigTemplate can state a keep-resolution priority;
     * any other template is tested with DONT_CARE.
     */
    boolean isVideoCompatibleConfiguration(HScreenConfigTemplate hScreenConfigTemplate) {
        boolean isScreenCompatibleConfiguration = super.isScreenCompatibleConfiguration(hScreenConfigTemplate);
        if (isScreenCompatibleConfiguration) {
            HVideoConfigTemplate hVideoConfigTemplate = (HVideoConfigTemplate) hScreenConfigTemplate;
            int keepResolutionPriority = HScreenConfigTemplate.DONT_CARE;
            if (hVideoConfigTemplate instanceof BDVideoConfigTemplate) {
                keepResolutionPriority = hVideoConfigTemplate.getPreferencePriority(BDVideoConfigTemplate.KEEP_RESOLUTION);
            }
            if (!requirementMatched(keepResolutionPriority, this.keepResolution)) {
                isScreenCompatibleConfiguration = false;
            }
        }
        return isScreenCompatibleConfiguration;
    }

    boolean getKeepResolution() {
        return this.keepResolution;
    }

    /**
     * Equality adds the keep-resolution flag to the superclass comparison; the owning device is
     * not compared.
     */
    public boolean equals(Object obj) {
        boolean equal = false;
        if (obj instanceof HVideoConfiguration) {
            equal = super.equals(obj);
            if (equal) {
                equal = this.keepResolution == ((HVideoConfiguration) obj).keepResolution;
            }
        }
        return equal;
    }

    public int hashCode() {
        // Combines the superclass hash, the device hash (0 when null) and the flag into a base-31
        // polynomial seeded with 7; a kept resolution contributes 0 and a dropped one 1.
        return 31 * (31 * (31 * 7 + super.hashCode()) + (null == this.device ? 0 : this.device.hashCode())) + (this.keepResolution ? 0 : 1);
    }

    public String toString() {
        return new StringBuffer().append(super.toString()).append(", keepresolution: ").append(this.keepResolution ? "yes" : "no").toString();
    }
}
