/*
 * Holds three graphics-specific preference priorities (video mixing, matte support, image scaling)
 * on top of the screen-template preferences. Each getter and setter reads the preference key and
 * either uses its own field or hands the call to HScreenConfigTemplate. Every priority value is
 * checked against the five priority constants before any state changes. HGraphicsConfiguration
 * reads these priorities when judging compatibility. HGraphicsDevice copies a template through the
 * package constructor before adjusting it in its best-configuration search.
 */
package org.havi.ui;

public class HGraphicsConfigTemplate extends HScreenConfigTemplate
{
    /**
     * videoMixing is written only by the three-argument setPreference, together with
     * videoMixingObject; the two-argument overload routes VIDEO_MIXING to the superclass.
     */
    private int videoMixing;
    private int matteSupport;
    private int imageScalingSupport;
    private Object videoMixingObject = null;
    /**
     * Keys 12 to 14 are handled by the switches below; every other key is passed to
     * HScreenConfigTemplate.
     */
    public static final int VIDEO_MIXING = 12;
    public static final int MATTE_SUPPORT = 13;
    public static final int IMAGE_SCALING_SUPPORT = 14;

    public HGraphicsConfigTemplate()
    {
        super();
        videoMixing = DONT_CARE;
        matteSupport = DONT_CARE;
        imageScalingSupport = DONT_CARE;
    }

    /**
     * Package copy constructor used by HGraphicsDevice.getBestConfiguration, so it can add a
     * resolution requirement without touching the caller's template; videoMixingObject is not
     * copied and stays null in the copy.
     */
    HGraphicsConfigTemplate(HGraphicsConfigTemplate configTemplate)
    {
        super(configTemplate);
        videoMixing = configTemplate.videoMixing;
        matteSupport = configTemplate.matteSupport;
        imageScalingSupport = configTemplate.imageScalingSupport;
    }

    /**
     * Returns false for null; otherwise the configuration decides by comparing these priorities
     * with the platform features it reports.
     */
    public boolean isConfigSupported(HGraphicsConfiguration hGraphicsConfiguration)
    {
        boolean isSupported = false;
        if ( hGraphicsConfiguration != null)
        {
            isSupported = hGraphicsConfiguration.isGraphicsCompatibleConfiguration(this);
        }
        return isSupported;
    }

    public void setPreference(int preference, int preferenceValue)
    {
        // An invalid priority throws before any field is written, so a failed call leaves the
        // template unchanged.
        if( (preferenceValue != REQUIRED) && (preferenceValue != REQUIRED_NOT) && (preferenceValue != PREFERRED) && (preferenceValue != PREFERRED_NOT) && (preferenceValue != DONT_CARE) )
        {
            throw new IllegalArgumentException();
        }
        // VIDEO_MIXING has no case here, so a two-argument call with that key reaches the
        // superclass rather than videoMixing.
        switch (preference)
        {
            case MATTE_SUPPORT:
                matteSupport = preferenceValue;
                break;
            case IMAGE_SCALING_SUPPORT:
                imageScalingSupport = preferenceValue;
                break;
            default:
                super.setPreference(preference, preferenceValue);
                break;
        }
    }

    public int getPreferencePriority(int preference)
    {
        // Keys 12 to 14 read their fields, which start as DONT_CARE in a new template; all other
        // keys ask the superclass.
        int preferenceValue = DONT_CARE;
        switch(preference)
        {
            case VIDEO_MIXING:
                preferenceValue = videoMixing;
                break;
            case MATTE_SUPPORT:
                preferenceValue = matteSupport;
                break;
            case IMAGE_SCALING_SUPPORT:
                preferenceValue = imageScalingSupport;
                break;
            default:
                preferenceValue = super.getPreferencePriority(preference);
                break;
        }
        return preferenceValue;
    }

    public void setPreference(final int preference, final Object preferenceObject, final int preferenceValue)
    {
        if( (preferenceValue != REQUIRED) && (preferenceValue != REQUIRED_NOT) && (preferenceValue != PREFERRED) && (preferenceValue != PREFERRED_NOT) && (preferenceValue != DONT_CARE) )
        {
            throw new IllegalArgumentException();
        }
        // Only VIDEO_MIXING stores its object here; for example, the pixel-resolution Dimension
        // passed by HGraphicsDevice goes to the superclass.
        switch (preference)
        {
            case VIDEO_MIXING:
                videoMixing = preferenceValue;
                videoMixingObject = preferenceObject;
                break;
            default:
                super.setPreference(preference, preferenceObject, preferenceValue);
                break;
        }
    }

    /**
     * Returns the object stored with VIDEO_MIXING, null until the three-argument setter has set
     * it; other keys are answered by the superclass.
     */
    public Object getPreferenceObject(final int preference)
    {
        Object preferenceObject = null;
        switch (preference)
        {
            case VIDEO_MIXING:
                preferenceObject = videoMixingObject;
                break;
            default:
                preferenceObject = super.getPreferenceObject(preference);
                break;
        }
        return preferenceObject;
    }

    public String toString()
    {
        // Appends the three priorities after the superclass text, each followed by ", ", so the
        // result ends with a trailing separator.
        String str = super.toString();
        str = new StringBuffer().append(str).append("videomixing: ").append(priorityToString(videoMixing)).append(", ").toString();
        str = new StringBuffer().append(str).append("matteSupport: ").append(priorityToString(matteSupport)).append(", ").toString();
        str = new StringBuffer().append(str).append("imageScalingSupport: ").append(priorityToString(imageScalingSupport)).append(", ").toString();
        return str;
    }
}
