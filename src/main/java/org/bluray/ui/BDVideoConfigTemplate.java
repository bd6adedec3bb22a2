/*
 * Intercepts KEEP_RESOLUTION in each preference setter and getter and keeps its priority and
 * object in local fields. Every other preference id passes unchanged to the HAVi superclass.
 */
package org.bluray.ui;

import org.havi.ui.HVideoConfigTemplate;

/**
 * Adds the KEEP_RESOLUTION preference (id 16) to the video template. Its priority starts as
 * DONT_CARE; like GRAPHICS_MIXING it is kept here and never reaches HScreenConfigTemplate.
 */
public class BDVideoConfigTemplate extends HVideoConfigTemplate {

    public static final int KEEP_RESOLUTION = 16;

    private int keepResolutionPriority = DONT_CARE;
    private Object keepResolutionObject = null;

    public BDVideoConfigTemplate() {
        super();
    }

    /**
     * The two-argument form changes only the priority, so any object stored earlier stays in
     * place.
     */
    public void setPreference(int preference, int priority) {
        if (preference == KEEP_RESOLUTION) {
            keepResolutionPriority = priority;
        } else {
            super.setPreference(preference, priority);
        }
    }

    /**
     * Stores the object as given, null included, and replaces the priority as well.
     */
    public void setPreference(int preference, Object object, int priority) {
        if (preference == KEEP_RESOLUTION) {
            keepResolutionObject = object;
            keepResolutionPriority = priority;
        } else {
            super.setPreference(preference, object, priority);
        }
    }

    public int getPreferencePriority(int preference) {
        if (preference == KEEP_RESOLUTION) {
            return keepResolutionPriority;
        }
        return super.getPreferencePriority(preference);
    }

    /**
     * Returns null until the three-argument setter has stored an object for this preference.
     */
    public Object getPreferenceObject(int preference) {
        if (preference == KEEP_RESOLUTION) {
            return keepResolutionObject;
        }
        return super.getPreferenceObject(preference);
    }
}
