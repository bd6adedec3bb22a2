package org.havi.ui;

import com.philips.bluray.graphics.devices.BDJBackground;

import java.awt.Color;
import java.awt.Dimension;

import org.dvb.ui.DVBColor;

/**
 * {@link HBackgroundConfiguration} class represents the information known about a background configuration and its device.
 */
public class HBackgroundConfiguration extends HScreenConfiguration {
    private boolean changeableSingleColor;
    /**
     * Null when the protected constructor is used; setColor dereferences it without a check.
     */
    HBackgroundDevice device;
    /**
     * False after either constructor; it takes part in equals, hashCode and toString.
     */
    boolean stillImage;
    /**
     * Alpha value of a fully opaque colour.
     */
    private static final int OPAQUE = 255;

    // Default constructor
    /**
     * Creates an <code>HBackgroundConfiguration</code>. This constructor is used by subclasses as it initialises the default values.
     */
    protected HBackgroundConfiguration() {
        this.changeableSingleColor = false;
        this.device = null;
        this.stillImage = false;
    }

    // Parametered constructor
    /**
     * Creates an <code>HBackgroundConfiguration</code> with the given details.
     *
     * @param flickerFiltering      <code>true</code> if this configuration uses flicker filtering.
     * @param interlaced            <code>true</code> if this configuration uses an interlaced video format, otherwise <code>false</code> indicating progressive.
     * @param pixelAspectRatio      width and height ratio of each pixel.
     * @param pixelResolution       effective pixel resolution.
     * @param screenArea            area of the screen covered by this configuration.
     * @param changeableBackground  indicates whether the background color can be changed with the {@link #setColor} method.
     * @param backgroundDevice      background device corresponding to the background configuration.
     */
    HBackgroundConfiguration(final boolean flickerFiltering, final boolean interlaced, final Dimension pixelAspectRatio, final Dimension pixelResolution, final HScreenRectangle screenArea, final boolean changeableBackground, final HBackgroundDevice backgroundDevice) {
        super(flickerFiltering, interlaced, pixelAspectRatio, pixelResolution, screenArea);
        this.changeableSingleColor = changeableBackground;
        this.device = backgroundDevice;
        this.stillImage = false;
    }

    /**
     * Returns the Background Device to which this Background Configuration belongs.
     *
     * @return the Background Device to which this Background Configuration belongs.
     */
    public HBackgroundDevice getDevice() {
        return device;
    }

    /**
     * Gets an HBackgroundConfigTemplate that describes this HBackgroundConfiguration.
     *
     * @return an HBackgroundConfigTemplate that describes this HBackgroundConfiguration.
     */
    public HBackgroundConfigTemplate getConfigTemplate() {
        final HBackgroundConfigTemplate template = new HBackgroundConfigTemplate();
        updateConfigTemplate(template);

        if (changeableSingleColor) {
            template.setPreference(HBackgroundConfigTemplate.CHANGEABLE_SINGLE_COLOR, HScreenConfigTemplate.REQUIRED);
        } else {
            template.setPreference(HBackgroundConfigTemplate.CHANGEABLE_SINGLE_COLOR, HScreenConfigTemplate.REQUIRED_NOT);
        }
        // STILL_IMAGE is derived from the runtime type, not from the stillImage field.
        if (this instanceof HStillImageBackgroundConfiguration) {
            template.setPreference(HBackgroundConfigTemplate.STILL_IMAGE, HScreenConfigTemplate.REQUIRED);
        } else {
            template.setPreference(HBackgroundConfigTemplate.STILL_IMAGE, HScreenConfigTemplate.REQUIRED_NOT);
        }

        return template;
    }

    /**
     * Returns the current background color.
     *
     * @return the current background color.
     */
    public Color getColor() {
        // Reads the colour from the shared background instance, not from state held by this
        // configuration.
        return BDJBackground.getInstance().getColor();
    }

    /**
     * Sets the color of the background object.
     *
     * @param color object used to fill the current background with color.
     * @throws org.havi.ui.HPermissionDeniedException thrown if the HBackgroundDevice has not been reserved, this configuration is not the current configuration of the device, or the color cannot be set.
     * @throws org.havi.ui.HConfigurationException    thrown if the color is <code>null</code> or is a non opaque {@link DVBColor}.
     */
    public void setColor(final Color color) throws HPermissionDeniedException, HConfigurationException {
        // Checks run in order (null, opacity, reservation, current configuration, then the write),
        // and the first failure throws.
        if (color == null) {
            throw new HConfigurationException("No color specified");
        }
        // Only fully opaque DVBColors are accepted.
        if ((color instanceof DVBColor) && (((DVBColor) color).getAlpha() < OPAQUE)) {
            throw new HConfigurationException("Non opaque colours forbidden");
        }

        // The device must be set here; a null device throws NullPointerException instead of a
        // declared exception.
        if (this.device.getClient() == null) {
            throw new HPermissionDeniedException("Device not reserved");
        }

        if (this.device.getCurrentConfiguration() != this) {
            throw new HPermissionDeniedException("This configuration is not the current configuration");
        }

        BDJBackground background = BDJBackground.getInstance();
        // A rejected write is reported as a permission failure, not as a configuration error.
        if (!(background.setColor(color))) {
            throw new HPermissionDeniedException("Cannot set color");
        }
    }

    // Override method
    /**
     * Returns whether this configuration is equal to the specified object.
     *
     * @param obj the object to compare with this configuration.
     * @return true if obj is an equal {@link HBackgroundConfiguration}.
     */
    public boolean equals(final Object obj) {
        boolean rc = false;
        if (obj instanceof HBackgroundConfiguration) {
            rc = super.equals(obj);
            if (rc) {
                final HBackgroundConfiguration bConfig = (HBackgroundConfiguration) obj;
                // Beyond the superclass fields, only the two flags are compared; device is not.
                rc = ((this.changeableSingleColor == bConfig.changeableSingleColor) && (this.stillImage == bConfig.stillImage));
            }
        }
        return rc;
    }

    // Override method
    /**
     * Returns an integer hash value for this object. This method must be overridden because the equals(Object) method has been overridden.
     *
     * @return an integer hash value for this object.
     */
    public int hashCode() {
        int result = 31 * 7 + super.hashCode();
        // The flags hash as 0 for true and 1 for false.
        result = result * 31 + (this.changeableSingleColor ? 0 : 1);
        result = result * 31 + (this.device == null ? 0 : this.device.hashCode());
        result = result * 31 + (this.stillImage ? 0 : 1);
        return result;
    }

    /**
     * Returns how many preferences in the template are not satisfied by this configuration.
     *
     * @param template the template to be tested.
     * @return Integer.MAX_VALUE if this configuration is not compatible with the template, otherwise the number of unmatched preferences.
     */
    int getUnmatchedCountForHBackgroundConfigTemplate(final HBackgroundConfigTemplate template) {
        // MAX_VALUE marks an incompatible configuration; otherwise counting starts from the
        // screen-level unmatched count.
        int rc = Integer.MAX_VALUE;

        if (isBackgroundCompatibleConfiguration(template)) {
            rc = super.getUnmatchedCount(template);
            if (!preferredMatched(template.getPreferencePriority(HBackgroundConfigTemplate.CHANGEABLE_SINGLE_COLOR), this.changeableSingleColor)) {
                rc++;
            }
            final int zeroVideoImpactPriority = template.getPreferencePriority(HScreenConfigTemplate.ZERO_VIDEO_IMPACT);
            final int stillImagePriority = template.getPreferencePriority(HBackgroundConfigTemplate.STILL_IMAGE);

            // A still-image configuration counts as having video impact. A non-still one with
            // STILL_IMAGE PREFERRED and ZERO_VIDEO_IMPACT PREFERRED_NOT adds 2.
            if (this instanceof HStillImageBackgroundConfiguration) {
                if (stillImagePriority == HScreenConfigTemplate.PREFERRED_NOT) {
                    rc++;
                }
                if (zeroVideoImpactPriority == HScreenConfigTemplate.PREFERRED) {
                    rc++;
                }
            } else {
                if (stillImagePriority == HScreenConfigTemplate.PREFERRED) {
                    rc++;
                }
                if (zeroVideoImpactPriority == HScreenConfigTemplate.PREFERRED_NOT) {
                    rc++;
                }
            }
        }
        return rc;
    }

    /**
     * Returns true if this {@link HBackgroundConfiguration} is compatible with the specified {@link HScreenConfigTemplate}.
     *
     * @param template {@link HScreenConfigTemplate} to match against.
     * @return true if this {@link HBackgroundConfiguration} is compatible with the specified template.
     */
    boolean isBackgroundCompatibleConfiguration(final HScreenConfigTemplate template) {
        boolean rc = false;

        // A null template is never compatible.
        if (template != null) {
            // Starts from screen compatibility; each rule below can only clear the result, never
            // set it.
            rc = super.isScreenCompatibleConfiguration(template);
            if (!requirementMatched(template.getPreferencePriority(HBackgroundConfigTemplate.CHANGEABLE_SINGLE_COLOR), this.changeableSingleColor)) {
                rc = false;
            }
            final int zeroVideoImpactPriority = template.getPreferencePriority(HScreenConfigTemplate.ZERO_VIDEO_IMPACT);
            final int stillImagePriority = template.getPreferencePriority(HBackgroundConfigTemplate.STILL_IMAGE);

            if (this instanceof HStillImageBackgroundConfiguration) {
                if (stillImagePriority == HScreenConfigTemplate.REQUIRED_NOT) {
                    rc = false;
                }
                if (zeroVideoImpactPriority == HScreenConfigTemplate.REQUIRED) {
                    rc = false;
                }
            } else {
                if (stillImagePriority == HScreenConfigTemplate.REQUIRED) {
                    rc = false;
                }
                if (zeroVideoImpactPriority == HScreenConfigTemplate.REQUIRED_NOT) {
                    rc = false;
                }
            }
        }
        return rc;
    }

    /**
     * Returns a String representation of this object.
     *
     * @return a string representation of this object.
     */
    public String toString() {
        String rc;

        rc = super.toString();
        rc += ", ";
        rc += "singlecolor: " + (this.changeableSingleColor ? "yes" : "no") + ", ";
        rc += "stillimage: " + (this.stillImage ? "yes" : "no");
        return rc;
    }
}
