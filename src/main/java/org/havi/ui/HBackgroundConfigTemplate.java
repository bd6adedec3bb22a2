package org.havi.ui;

/**
 * {@link HBackgroundConfigTemplate} class defines a set of preferences and requirements used for selecting {@link HBackgroundConfiguration}s attached to {@link HBackgroundDevice}s.
 */
public class HBackgroundConfigTemplate extends HScreenConfigTemplate {
    /**
     * Both settings hold one of the five priority constants accepted by setPreference, and start
     * as DONT_CARE.
     */
    private int singleColorSetting;
    private int stillImageSetting;
    /**
     * These ids must not match any id the superclass handles, because the switches below catch
     * them before any forwarding.
     */
    public static final int CHANGEABLE_SINGLE_COLOR = 10;
    public static final int STILL_IMAGE = 11;

    /**
     * Constructs an {@link HBackgroundConfigTemplate} with all fields initialised to preference level "DONT_CARE".
     */
    public HBackgroundConfigTemplate() {
        this.singleColorSetting = HScreenConfigTemplate.DONT_CARE;
        this.stillImageSetting = HScreenConfigTemplate.DONT_CARE;
    }

    /*
     * Creates a copy of an {@link HBackgroundConfigTemplate}.
     *
     * @param template the {@link HBackgroundConfigTemplate} to be copied.
     */
    HBackgroundConfigTemplate(final HBackgroundConfigTemplate template) {
        // The superclass copies its own preferences, then the two background settings are copied.
        super(template);
        this.singleColorSetting = template.singleColorSetting;
        this.stillImageSetting = template.stillImageSetting;
    }

    /**
     * Queries whether an {@link HBackgroundConfiguration} is compatible with this {@link HBackgroundConfigTemplate}.
     *
     * @param config {@link HBackgroundConfiguration} to test against.
     * @return true if the {@link HBackgroundConfiguration} is compatible; false if it is not or config is null.
     */
    public boolean isConfigSupported(final HBackgroundConfiguration config) {
        boolean rc = false;
        if (config != null) {
            rc = config.isBackgroundCompatibleConfiguration(this);
        }
        return rc;
    }

    /**
     * Register a preference for a particular configuration. Preferences not defined in this class are passed to {@link HScreenConfigTemplate}.
     *
     * @param config   the configuration that is being preferenced.
     * @param priority the priority the described preference should have. This must be one of the priority constants defined in {@link HScreenConfigTemplate}.
     * @throws java.lang.IllegalArgumentException thrown if the specified priority parameter does not match one of the defined preference constants.
     */
    public void setPreference(final int config, final int priority) {
        // The priority is checked before the switch, so an invalid priority throws even for ids
        // the superclass would handle.
        if ((priority == HScreenConfigTemplate.REQUIRED) || (priority == HScreenConfigTemplate.REQUIRED_NOT) || (priority == HScreenConfigTemplate.PREFERRED) || (priority == HScreenConfigTemplate.PREFERRED_NOT) || (priority == HScreenConfigTemplate.DONT_CARE)) {
            switch (config) {
            case CHANGEABLE_SINGLE_COLOR:
                this.singleColorSetting = priority;
                break;
            case STILL_IMAGE:
                this.stillImageSetting = priority;
                break;
            default:
                // Unknown ids are passed on unchanged, and the superclass decides what to do with
                // them.
                super.setPreference(config, priority);
            }
        } else {
            throw new IllegalArgumentException("HBackgroundConfigTemplate.setPreference() found invalid priority");
        }
    }

    /**
     * Returns the Preference Priority for the specified configuration.
     *
     * @param config the configuration in question.
     * @return one of the static constants of <code>HScreenConfigTemplate</code>, indicating the preference level.
     */
    public int getPreferencePriority(final int config) {
        int rc;
        switch (config) {
        case CHANGEABLE_SINGLE_COLOR:
            rc = this.singleColorSetting;
            break;
        case STILL_IMAGE:
            rc = this.stillImageSetting;
            break;
        default:
            rc = super.getPreferencePriority(config);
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
        // Appended directly after the superclass text, and ends with a trailing ", ".
        rc += "singlecolor: " + priorityToString(this.singleColorSetting) + ", ";
        rc += "stillimage: " + priorityToString(this.stillImageSetting) + ", ";
        return rc;
    }
}
