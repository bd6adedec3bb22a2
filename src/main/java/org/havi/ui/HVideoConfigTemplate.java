package org.havi.ui;

import org.bluray.ui.BDVideoConfigTemplate;

/**
 * Preference 15 (GRAPHICS_MIXING) is stored in this class. Every other preference id is passed on
 * to HScreenConfigTemplate.
 */
public class HVideoConfigTemplate extends HScreenConfigTemplate {
    private int graphicsMixingSetting;
    private Object graphicsMixingObject = null;
    public static final int GRAPHICS_MIXING = 15;

    public HVideoConfigTemplate() {
        // Graphics mixing starts at priority 3 with a null object until setPreference is called
        // with id 15.
        graphicsMixingSetting = 3;
    }

    /**
     * Copies the template into a fresh BDVideoConfigTemplate, so getBestConfiguration can change
     * the copy without touching the caller's template. Id 16 is copied only from a BD template;
     * otherwise the copy keeps its constructor default. Ids 1 to 5 carry only a priority, while 6
     * to 9 and 15 also carry an object.
     */
    static HVideoConfigTemplate newInstance(HVideoConfigTemplate hVideoConfigTemplate) {
        BDVideoConfigTemplate bDVideoConfigTemplate = new BDVideoConfigTemplate();
        if (hVideoConfigTemplate instanceof BDVideoConfigTemplate) {
            bDVideoConfigTemplate.setPreference(16, hVideoConfigTemplate.getPreferenceObject(16), hVideoConfigTemplate.getPreferencePriority(16));
        }
        bDVideoConfigTemplate.setPreference(15, hVideoConfigTemplate.getPreferenceObject(15), hVideoConfigTemplate.getPreferencePriority(15));
        bDVideoConfigTemplate.setPreference(1, hVideoConfigTemplate.getPreferencePriority(1));
        bDVideoConfigTemplate.setPreference(2, hVideoConfigTemplate.getPreferencePriority(2));
        bDVideoConfigTemplate.setPreference(3, hVideoConfigTemplate.getPreferencePriority(3));
        bDVideoConfigTemplate.setPreference(4, hVideoConfigTemplate.getPreferencePriority(4));
        bDVideoConfigTemplate.setPreference(5, hVideoConfigTemplate.getPreferencePriority(5));
        bDVideoConfigTemplate.setPreference(6, hVideoConfigTemplate.getPreferenceObject(6), hVideoConfigTemplate.getPreferencePriority(6));
        bDVideoConfigTemplate.setPreference(7, hVideoConfigTemplate.getPreferenceObject(7), hVideoConfigTemplate.getPreferencePriority(7));
        bDVideoConfigTemplate.setPreference(8, hVideoConfigTemplate.getPreferenceObject(8), hVideoConfigTemplate.getPreferencePriority(8));
        bDVideoConfigTemplate.setPreference(9, hVideoConfigTemplate.getPreferenceObject(9), hVideoConfigTemplate.getPreferencePriority(9));
        return bDVideoConfigTemplate;
    }

    public boolean isConfigSupported(HVideoConfiguration hVideoConfiguration) {
        boolean supported = false;
        // A null configuration is reported as unsupported rather than throwing.
        if (hVideoConfiguration != null) {
            supported = hVideoConfiguration.isVideoCompatibleConfiguration(this);
        }
        return supported;
    }

    @Override
    public int getPreferencePriority(int preference) {
        int priority;
        switch (preference) {
            case 15:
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
        // Id 15 never reaches the superclass. getPreferencePriority and getPreferenceObject must
        // keep the same id 15 branch, or the stored values would be read from the wrong place.
        switch (preference) {
            case 15:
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
            case 15:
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
        return new StringBuffer().append(super.toString()).append("graphicsmixing: ").append(priorityToString(this.graphicsMixingSetting)).append(", ").toString();
    }
}
