/*
 * Extends the screen configuration template with a graphics-mixing preference, which it keeps in
 * its own two fields, and passes every other preference to the superclass. newInstance copies any
 * video template into a fresh BDVideoConfigTemplate, which the device selection code then edits
 * without touching the caller's template. isConfigSupported hands the compatibility test to the
 * configuration being checked.
 */
package org.havi.ui;

import org.bluray.ui.BDVideoConfigTemplate;

public class HVideoConfigTemplate extends HScreenConfigTemplate {
    /**
     * Priority for GRAPHICS_MIXING; it starts at DONT_CARE and changes only through setPreference.
     */
    private int graphicsMixingSetting;
    /**
     * Object paired with the GRAPHICS_MIXING priority; it stays null until setPreference supplies
     * one.
     */
    private Object graphicsMixingObject = null;
    public static final int GRAPHICS_MIXING = 15;

    public HVideoConfigTemplate() {
        graphicsMixingSetting = DONT_CARE;
    }

    /**
     * Copies preferences one at a time, so the result is always a BDVideoConfigTemplate, even when
     * the input is a plain HVideoConfigTemplate. KEEP_RESOLUTION is read only when the source is a
     * BDVideoConfigTemplate; otherwise the copy keeps its own default for it. The three impact
     * flags, interlacing and flicker filtering are copied by priority alone, while the other
     * entries carry their objects as well.
     */
    static HVideoConfigTemplate newInstance(HVideoConfigTemplate hVideoConfigTemplate) {
        BDVideoConfigTemplate bDVideoConfigTemplate = new BDVideoConfigTemplate();
        if (hVideoConfigTemplate instanceof BDVideoConfigTemplate) {
            bDVideoConfigTemplate.setPreference(BDVideoConfigTemplate.KEEP_RESOLUTION, hVideoConfigTemplate.getPreferenceObject(BDVideoConfigTemplate.KEEP_RESOLUTION), hVideoConfigTemplate.getPreferencePriority(BDVideoConfigTemplate.KEEP_RESOLUTION));
        }
        bDVideoConfigTemplate.setPreference(GRAPHICS_MIXING, hVideoConfigTemplate.getPreferenceObject(GRAPHICS_MIXING), hVideoConfigTemplate.getPreferencePriority(GRAPHICS_MIXING));
        bDVideoConfigTemplate.setPreference(ZERO_BACKGROUND_IMPACT, hVideoConfigTemplate.getPreferencePriority(ZERO_BACKGROUND_IMPACT));
        bDVideoConfigTemplate.setPreference(ZERO_GRAPHICS_IMPACT, hVideoConfigTemplate.getPreferencePriority(ZERO_GRAPHICS_IMPACT));
        bDVideoConfigTemplate.setPreference(ZERO_VIDEO_IMPACT, hVideoConfigTemplate.getPreferencePriority(ZERO_VIDEO_IMPACT));
        bDVideoConfigTemplate.setPreference(INTERLACED_DISPLAY, hVideoConfigTemplate.getPreferencePriority(INTERLACED_DISPLAY));
        bDVideoConfigTemplate.setPreference(FLICKER_FILTERING, hVideoConfigTemplate.getPreferencePriority(FLICKER_FILTERING));
        bDVideoConfigTemplate.setPreference(VIDEO_GRAPHICS_PIXEL_ALIGNED, hVideoConfigTemplate.getPreferenceObject(VIDEO_GRAPHICS_PIXEL_ALIGNED), hVideoConfigTemplate.getPreferencePriority(VIDEO_GRAPHICS_PIXEL_ALIGNED));
        bDVideoConfigTemplate.setPreference(PIXEL_ASPECT_RATIO, hVideoConfigTemplate.getPreferenceObject(PIXEL_ASPECT_RATIO), hVideoConfigTemplate.getPreferencePriority(PIXEL_ASPECT_RATIO));
        bDVideoConfigTemplate.setPreference(PIXEL_RESOLUTION, hVideoConfigTemplate.getPreferenceObject(PIXEL_RESOLUTION), hVideoConfigTemplate.getPreferencePriority(PIXEL_RESOLUTION));
        bDVideoConfigTemplate.setPreference(SCREEN_RECTANGLE, hVideoConfigTemplate.getPreferenceObject(SCREEN_RECTANGLE), hVideoConfigTemplate.getPreferencePriority(SCREEN_RECTANGLE));
        return bDVideoConfigTemplate;
    }

    /**
     * A null configuration yields false rather than an exception; otherwise the configuration
     * judges itself against this template.
     */
    public boolean isConfigSupported(HVideoConfiguration hVideoConfiguration) {
        boolean supported = false;
        if (hVideoConfiguration != null) {
            supported = hVideoConfiguration.isVideoCompatibleConfiguration(this);
        }
        return supported;
    }

    @Override
    public int getPreferencePriority(int preference) {
        int priority;
        switch (preference) {
            case GRAPHICS_MIXING:
                priority = this.graphicsMixingSetting;
                break;
            default:
                priority = super.getPreferencePriority(preference);
                break;
        }
        return priority;
    }

    @Override
    public void setPreference(int preference, Object object, int priority) {
        // GRAPHICS_MIXING is stored here and never passed on to the superclass; other preference
        // numbers are delegated unchanged with their object and priority.
        switch (preference) {
            case GRAPHICS_MIXING:
                this.graphicsMixingSetting = priority;
                this.graphicsMixingObject = object;
                return;
            default:
                super.setPreference(preference, object, priority);
                return;
        }
    }

    @Override
    public Object getPreferenceObject(int preference) {
        Object obj;
        switch (preference) {
            case GRAPHICS_MIXING:
                obj = this.graphicsMixingObject;
                break;
            default:
                obj = super.getPreferenceObject(preference);
                break;
        }
        return obj;
    }

    @Override
    public String toString() {
        // The mixing priority goes after the superclass text and ends with a comma and space, in
        // the form "graphicsmixing: " followed by the priorityToString output.
        return new StringBuffer().append(super.toString()).append("graphicsmixing: ").append(priorityToString(this.graphicsMixingSetting)).append(", ").toString();
    }
}
