package org.havi.ui;

import java.awt.Dimension;
import java.awt.Point;

/**
 * The display attributes are set only by the constructor and have no setters here. A configuration
 * built with the no-argument constructor has every object attribute null and both flags false.
 */
public abstract class HScreenConfiguration {

    /**
     * Converts the coordinate System of a specified <code>p</code> point within this screen configuration to
     * the coordinate system of another screen configuration.
     * Conversions are made between different coordinate systems with respect to the screen areas.
     * @param hsconfig is the screen configuration and reference point for
     *  which coordinates are to be converted.
     * @param p the specified point
     * @return the point in converted coordinate system that was originally
     * in the specified point(p). Returns null if either pixel resolution is unknown.
     */
    public Point convertTo(HScreenConfiguration hsconfig, Point p){
        // Scales each coordinate by the ratio of the destination resolution to this one. For
        // example, with a base of 640x480 and a destination of 1920x1080, the point (320,240)
        // becomes (960,540). Returns null when either resolution is null.
        Dimension dBase = getPixelResolution();
        Dimension dDest = hsconfig.getPixelResolution();
        Point converted = null;
        if(dBase != null && dDest != null){
            converted = new Point();
            long baseX = p.x;
            long baseY = p.y;
            long desX, desY;
            // Multiplying before dividing in long avoids int overflow of width times coordinate.
            // The integer division then truncates toward zero.
            desX = (dDest.width) * baseX / dBase.width;
            desY = (dDest.height) * baseY / dBase.height;
            converted.x = (new Long(desX)).intValue();
            converted.y = (new Long(desY)).intValue();
        }
        return converted;
    }
    /**
     * Gets the flicker filtering value for this screen configuration.
     * @return true if filtering of flicker artifacts is used. Otherwise, returns FALSE.
     */
    public boolean getFlickerFilter(){
        return flickerFiltering;
    }
    /**
     * Gets the interlacing of the display.
     * @return true if an interlaced display is used. Otherwise, false is returned for a progressive display.
     */
    public boolean getInterlaced(){
        return interlaced;
    }
    /**
     * Gets the pixel aspect ratio having an <code>x:y</code> form.
     * Example, in the 100 diameter square, the ratio is 1:1.
     * @return a <code>Dimension</code> associated with the pixel aspect ratio of the screen object
     */
    public Dimension getPixelAspectRatio(){
        return pixelAspectRatio;
    }
    /**
     * Gets the pixel resolution information having a <code>width,height</code> form.
     * Example, a resolution of 640x480 indicates that the width is 640 and height is 480 pixels.
     * @return the <code>Dimension</code> associated with the pixel resolution of the screen
     */
    public Dimension getPixelResolution(){
        return pixelResolution ;
    }
    /**
     * Gets the size/orientation of a rectangle on the overall display.
     * This rectangle defines the overall area on the display that this configuration is able to render to.
     * @return the HScreenRectangle on the overall display
     */
    public HScreenRectangle getScreenArea(){
        return screenArea;
    }
    /**
     * Returns the offset information between two screen configurations.
     * <P>
     * It is allowed to set this value either because of the configuration capability, or to represent
     * an input default setting. This default setting is implementation dependent. This parameter is specified
     * <em> for informational purpose only </em> and is not taken as an input.
     * @param other reference point for which this offset is desired
     * @return the pixel offset
     */
    public Dimension getOffset(HScreenConfiguration other){
        // Both screen areas are scaled by this configuration's resolution, not the other's. This
        // needs a non-null resolution here and non-null areas on both sides. For example, at
        // 720x576 with r1.x of 0.5 and r2.x of 0.25, the width offset is 360 - 180 = 180.
        Dimension dim = new Dimension();
        dim.width = getPixelResolution().width;
        dim.height = getPixelResolution().height;
        HScreenRectangle r1 = getScreenArea();
        HScreenRectangle r2 = other.getScreenArea();

        Point p1 = new Point();
        // intValue truncates toward zero, so each position is rounded down before subtracting.
        p1.x = (new Float(r1.x * dim.width) ).intValue();
        p1.y = (new Float(r1.y * dim.height) ).intValue() ;

        Point p2 = new Point();
        p2.x = (new Float(r2.x * dim.width) ).intValue();
        p2.y = (new Float(r2.y * dim.height) ).intValue() ;

        Dimension dimOffset = new Dimension();
        dimOffset.width = p1.x - p2.x;
        dimOffset.height = p1.y - p2.y;

        return dimOffset;
    }

    /**
     * Tests whether another object is equal to the HScreenConfiguration.
     * @return true if this object is the same as the obj argument; otherwise, false is returned.
     */
    public boolean equals(Object obj){
        // The two flags are compared first and short-circuit. The object attributes are compared
        // by calling equals on this instance's values, so those must be non-null.
        boolean equalFlag = false;
        if(obj instanceof HScreenConfiguration ){
            HScreenConfiguration config =
                (HScreenConfiguration)obj;
            equalFlag =
                (getFlickerFilter() == config.getFlickerFilter())
                && (getInterlaced() == config.getInterlaced())
                && (getPixelAspectRatio().equals(
                    config.getPixelAspectRatio()))
                && (getPixelResolution().equals(
                    config.getPixelResolution()))
                && (getScreenArea().equals(config.getScreenArea()));
        }
        return equalFlag;
    }

    /**
     * Returns the hash code value for this HScreenConfiguration.
     * @return the hash code value for this screen configuration
     */
    public int hashCode() {
	// Uses a subset of the fields that equals compares, so equal configurations still get equal
	// hashes. A true flicker flag adds 0 and a false one adds 1; only consistency matters.
	int hash = 7;
	hash = 31 * hash + (flickerFiltering ? 0 : 1);
	hash = 31 * hash + (null == pixelAspectRatio ? 0 : pixelAspectRatio.hashCode());
	hash = 31 * hash + (null == pixelResolution ? 0 : pixelResolution.hashCode());
	hash = 31 * hash + (null == screenArea ? 0 : screenArea.hashCode());
	return hash;
    }

    ////////////////////////
    // Constructors ///////////////////////////////////////////////////////
    /**
     * Constructs a screen configuration with no display information set.
     */
    HScreenConfiguration(){
    }

    /**
     * Specifies the constructor for subclass access.
     * @param flickerFiltering indicates whether the flicker filtering is desired or not.
     * If filtering is desired, TRUE is specified. Otherwise, FALSE is specified.
     * @param interlaced specifies if the display type of a screen is interlaced or not.
     * If interlaced display is selected, TRUE is specified; otherwise, FALSE is used.
     * @param pixelAspectRatio is specified in an x:y form. For example, the 100 diameter square is 1:1.
     * @param pixelResolution is the resolution specified in a width,height form.
     * @param screenArea is the size and orientation of a rectangle on the overall display.
     */
    HScreenConfiguration(boolean flickerFiltering,
                boolean interlaced,
                Dimension pixelAspectRatio,
                Dimension pixelResolution,
                HScreenRectangle screenArea){
        // Initialize display information.
        this.flickerFiltering = flickerFiltering;
        // The arguments are stored as references without copies, so the caller's Dimension and
        // HScreenRectangle objects stay shared.
        this.interlaced = interlaced;
        this.pixelAspectRatio = pixelAspectRatio;
        this.pixelResolution = pixelResolution;
        this.screenArea = screenArea;
    }

    ///////////////////////
    // Private variables //////////////////////////////////////////////////
    /**
     * Preference item for HScreenConfigTemplate. <code>FlickerFilter</code> is a typical
     * HScreenConfiguration capability.
     */
    private boolean flickerFiltering;
    /**
     * Interlaced flag for the HScreenConfiguration.
     */
    private boolean interlaced;
    /**
     * Pixel aspect ratio of the display. In the HAVi LCC, it is used when imposed on a video source.
     */
    private Dimension pixelAspectRatio;
    /**
     * Pixel resolution of the display. In the HAVi LCC, it should be set
     * with the resolution for which the overlay <code>HScreenDevice</code> is defined.
     */
    private Dimension pixelResolution = null;
    /**
     * Screen-specific value.
     */
    private HScreenRectangle screenArea;

    // Checks whether the HScreenConfigTemplate instance is compatible with this.
    boolean isScreenCompatibleConfiguration(HScreenConfigTemplate hsct){
        // Only REQUIRED and REQUIRED_NOT can make a configuration incompatible. PREFERRED,
        // PREFERRED_NOT and DONT_CARE always pass. The zero-impact and pixel-alignment preferences
        // are not checked here.
        boolean compatible = true;

        int filterDesire = hsct.getPreferencePriority(
            HScreenConfigTemplate.FLICKER_FILTERING);
        int interlacedReq = hsct.getPreferencePriority(
            HScreenConfigTemplate.INTERLACED_DISPLAY);
        int aspectRatioReq = hsct.getPreferencePriority(
            HScreenConfigTemplate.PIXEL_ASPECT_RATIO);
        int displayReq = hsct.getPreferencePriority(
            HScreenConfigTemplate.PIXEL_RESOLUTION);
        int areaReq = hsct.getPreferencePriority(
            HScreenConfigTemplate.SCREEN_RECTANGLE);

        // These casts hold because setPreference only stores objects of these types in these
        // slots.
        Dimension dimAspectRatio =    (Dimension)hsct.getPreferenceObject(
            HScreenConfigTemplate.PIXEL_ASPECT_RATIO);
        Dimension dimPixelResolution =    (Dimension)hsct.getPreferenceObject(
            HScreenConfigTemplate.PIXEL_RESOLUTION);
        HScreenRectangle area = (HScreenRectangle)hsct.getPreferenceObject(
            HScreenConfigTemplate.SCREEN_RECTANGLE);

        // Every check runs even after one fails. The result is the logical AND of all five checks.
        boolean matched = requirementMatched(filterDesire, this.getFlickerFilter() );
        if(! matched){
            compatible = false;
        }
        matched = requirementMatched(interlacedReq,
                                       this.getInterlaced() );
        if(! matched){
            compatible = false;
        }
        // checkPref calls equals on the template's object only for REQUIRED and REQUIRED_NOT. A
        // null object always forces DONT_CARE, so that object is never null there.
        compatible = checkPref(compatible, areaReq,area,
                               this.getScreenArea()) ;
        compatible = checkPref(compatible, aspectRatioReq,
                               dimAspectRatio, this.getPixelAspectRatio());
        compatible = checkPref(compatible, displayReq, dimPixelResolution,
                               this.getPixelResolution());
        return compatible;
    }

    /**
     * Counts soft mismatches, from 0 to 5: a PREFERRED attribute that is absent, or a
     * PREFERRED_NOT attribute that is present. Required and don't-care settings add nothing.
     */
    int getUnmatchedCount(HScreenConfigTemplate hsct){
        int noMatch = 0;
        boolean equal;
        int filterDesire = hsct.getPreferencePriority(
            HScreenConfigTemplate.FLICKER_FILTERING);
        int interlacedReq = hsct.getPreferencePriority(
            HScreenConfigTemplate.INTERLACED_DISPLAY);
        int aspectRatioReq = hsct.getPreferencePriority(
            HScreenConfigTemplate.PIXEL_ASPECT_RATIO);
        int displayReq = hsct.getPreferencePriority(
            HScreenConfigTemplate.PIXEL_RESOLUTION);
        int areaReq = hsct.getPreferencePriority(
            HScreenConfigTemplate.SCREEN_RECTANGLE);

        Dimension dimAspectRatio =    (Dimension)hsct.getPreferenceObject(
            HScreenConfigTemplate.PIXEL_ASPECT_RATIO);
        Dimension dimPixelResolution =    (Dimension)hsct.getPreferenceObject(
            HScreenConfigTemplate.PIXEL_RESOLUTION);
        HScreenRectangle area = (HScreenRectangle)hsct.getPreferenceObject(
            HScreenConfigTemplate.SCREEN_RECTANGLE);

        boolean unmatched;
        unmatched = preferredNotMatched(filterDesire,
                                        this.getFlickerFilter());
        if(unmatched){
            noMatch++;
        }
        unmatched = preferredNotMatched(interlacedReq,
                                        this.getInterlaced());
        if(unmatched){
            noMatch++;
        }

        // equal is true when the template's object equals this
        // configuration's value. For example, a template that PREFERRED 640x480 compared against
        // 720x576 gives false, and the count goes up by one.
        equal = false;
        if(area != null){
            equal = area.equals(this.getScreenArea());
        }
        unmatched = preferredNotMatched(areaReq, equal);
        if(unmatched){
            noMatch++;
        }
        equal = false;
        if(dimAspectRatio != null){
            equal =
                dimAspectRatio.equals(this.getPixelAspectRatio());
        }
        unmatched = preferredNotMatched(aspectRatioReq, equal);
        if(unmatched){
            noMatch++;
        }

        equal = false;
        if(dimPixelResolution != null){
            equal =
                dimPixelResolution.equals(this.getPixelResolution());
        }
        unmatched = preferredNotMatched(displayReq, equal);
        if(unmatched){
            noMatch++;
        }
        return noMatch;
    }

    // Preference investigation about Boolean flag.
    // The argument flag indicates whether this HScreenConfig
    // satisfies the requirement specified by desire or not.
    // If the requirement is satisfied, true is return.
    // Otherwise, false is returned.
    static boolean requirementMatched(int desire, boolean b_flag){
        // PREFERRED, PREFERRED_NOT and DONT_CARE never fail this check, and an unrecognised desire
        // is also treated as satisfied.
        boolean matchRequest = true;

        switch(desire){
        case HScreenConfigTemplate.REQUIRED:
            if(!b_flag){
                matchRequest = false;
            }
            break;
        case HScreenConfigTemplate.REQUIRED_NOT:
            if(b_flag){
                matchRequest = false;
            }
            break;
        case HScreenConfigTemplate.PREFERRED:
        case HScreenConfigTemplate.PREFERRED_NOT:
        case HScreenConfigTemplate.DONT_CARE:
            break;
        default:
            matchRequest = true;
        }
        return matchRequest;
    }

    // Preference investigation about Object preference.
    // objPref is compared with objScreenConfig of this HScreenConfig
    // according to the requirement specified by desire.
    // If the requirement is satisfied and flag is true, true is returned.
    // Otherwise, false is returned.

    private boolean checkPref(boolean flag, int desire,
			      Object objPref, Object objScreenConfig){
	// flag carries the earlier result, so once it is false it stays false. Passing a null
	// objScreenConfig makes a REQUIRED check fail and a REQUIRED_NOT check pass.
	boolean result = flag;
	if(desire == HScreenConfigTemplate.REQUIRED){
	    result = result && objPref.equals(objScreenConfig);
	} else if(desire == HScreenConfigTemplate.REQUIRED_NOT){
	    result = result && !(objPref.equals(objScreenConfig));
	}
	return result;
    }

    // Preference investigation about Boolean flag.
    // The argument flag indicates whether this HScreenConfig
    // satisfies the requirement specified by desire or not.
    // If the requirement is satisfied, true is return.
    // Otherwise, false is returned.
    static boolean preferredMatched(int desire, boolean b_flag){
        // This is the mirror of requirementMatched for the soft priorities. REQUIRED,
        // REQUIRED_NOT, DONT_CARE and unknown values always count as matched.
        boolean matchRequest = true;

        switch(desire){
        case HScreenConfigTemplate.PREFERRED:
            if(!b_flag){
                matchRequest = false;
            }
            break;
        case HScreenConfigTemplate.PREFERRED_NOT:
            if(b_flag){
                matchRequest = false;
            }
            break;
        case HScreenConfigTemplate.REQUIRED:
        case HScreenConfigTemplate.REQUIRED_NOT:
        case HScreenConfigTemplate.DONT_CARE:
            break;
        default:
            matchRequest = true;
        }
        return matchRequest;
    }

    /**
     * Returns true when a PREFERRED or PREFERRED_NOT setting is not met. getUnmatchedCount adds
     * one for each such result.
     */
    static boolean preferredNotMatched(int desire, boolean b_flag){
        return !preferredMatched( desire, b_flag);
    }

    public String toString() {
	// Expects the resolution, aspect ratio and screen area all to be non-null.
	return "res: " + pixelResolution.width + "x" + pixelResolution.height +
	    ", aspect: " + pixelAspectRatio.width + ":" + pixelAspectRatio.height +
	    ", flicker: " + ((flickerFiltering) ? "yes" : "no") +
	    ", interlaced: " + ((interlaced) ? "yes" : "no") +
	    ", area: (" + screenArea.x + "," + screenArea.y + "," + screenArea.width + ","  + screenArea.height + ")";
    }

    void updateConfigTemplate(HScreenConfigTemplate template)
    {
	// Overwrites all nine preferences, so the template's earlier state is fully replaced by hard
	// requirements that describe this configuration.
	template.setPreference(HScreenConfigTemplate.FLICKER_FILTERING, getFlickerFilter() ?
			       HScreenConfigTemplate.REQUIRED : HScreenConfigTemplate.REQUIRED_NOT);
	template.setPreference(HScreenConfigTemplate.INTERLACED_DISPLAY, getInterlaced() ?
			       HScreenConfigTemplate.REQUIRED : HScreenConfigTemplate.REQUIRED_NOT);

	// When a value is null, the REQUIRED_NOT branch still ends as DONT_CARE, because a null object
	// resets the slot.
	template.setPreference(HScreenConfigTemplate.PIXEL_ASPECT_RATIO, getPixelAspectRatio(),
			       getPixelAspectRatio() != null ? HScreenConfigTemplate.REQUIRED : HScreenConfigTemplate.REQUIRED_NOT);
	template.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, getPixelResolution(),
			       getPixelResolution() != null ? HScreenConfigTemplate.REQUIRED : HScreenConfigTemplate.REQUIRED_NOT);
	template.setPreference(HScreenConfigTemplate.SCREEN_RECTANGLE, getScreenArea(),
			       getScreenArea() != null ? HScreenConfigTemplate.REQUIRED : HScreenConfigTemplate.REQUIRED_NOT);

	// Passing a null object clears the alignment reference and sets it to DONT_CARE.
	template.setPreference(HScreenConfigTemplate.VIDEO_GRAPHICS_PIXEL_ALIGNED, null, HScreenConfigTemplate.DONT_CARE);

	// The zero-impact preferences are not attributes of this class, so they are left open.
	template.setPreference(HScreenConfigTemplate.ZERO_BACKGROUND_IMPACT, HScreenConfigTemplate.DONT_CARE);
	template.setPreference(HScreenConfigTemplate.ZERO_GRAPHICS_IMPACT, HScreenConfigTemplate.DONT_CARE);
	template.setPreference(HScreenConfigTemplate.ZERO_VIDEO_IMPACT, HScreenConfigTemplate.DONT_CARE);
    }
}
