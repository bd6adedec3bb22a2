package org.havi.ui;

import java.awt.Dimension;

/**
 * Holds a priority for each of the nine preferences in prefSettings, and the value object for the
 * four object preferences in prefObjects. Object preferences use indices 0 to 3, so one index
 * addresses both arrays, and the boolean preferences (4 to 8) have no object slot.
 */
public abstract class HScreenConfigTemplate {

    /**
     * Constructs a default screen configuration template.
     * Initially, <code>DONT_CARE</code> is set as the priority for each preference.
     * It is up to the order in which the preferences are provided to determine how to resolve
     * conflicts and to find the closest available configuration.
     */
    public HScreenConfigTemplate(){
        // Initialize array index for prefered setting and objects.
        // Array index is in order of preference selection from the
        // priority point of view .
        for(int i=0; i < PREF_COUNT; i++){
            // Specify 'don't care' for all the preference
            // as a default specification.
            prefSettings[i] = DONT_CARE;
        }
        // A new Object array already holds nulls, so this loop only restates the default state.
        for(int i=0; i < OBJ_COUNT; i++){
            // Made preferred objects clear.
            prefObjects[i] = null;
        }
    }

    /**
     * Constructs a configuration template by copying an existing screen configuration template.
     *
     * @param hSCT the screen configuration template to be copied
     */
    HScreenConfigTemplate(HScreenConfigTemplate hSCT){
        // this() sets every priority to DONT_CARE first, and the copies then overwrite every slot.
        // The copy is shallow: both templates share the same preference objects, so changing one
        // of those objects is seen through both.
        this();
        // Both arrays have the same length in every instance, so copying PREF_COUNT and OBJ_COUNT
        // entries always fills them exactly.
        System.arraycopy(hSCT.prefSettings,0,prefSettings,0,PREF_COUNT);
        System.arraycopy(hSCT.prefObjects,0,prefObjects,0,OBJ_COUNT);
    }

    /**
     * Sets preference for Boolean type preference elements.
     * Those elements are described below:
     * <BR>    ZERO_BACKGROUND_IMPACT
     * <BR>    ZERO_GRAPHICS_IMPACT
     * <BR>    ZERO_VIDEO_IMPACT
     * <BR>    INTERLACED_DISPLAY
     * <BR>    FLICKER_FILTERING
     * @param preference represents the preference element to be set
     * @param desire represents desire of the <code>preference</code> parameter
     * <BR>    HScreenConfigTemplate.REQUIRED
     * <BR>    HScreenConfigTemplate.PREFERRED
     * <BR>    HScreenConfigTemplate.DONT_CARE
     * <BR>    HScreenConfigTemplate.PREFERRED_NOT
     * <BR>    HScreenConfigTemplate.REQUIRED_NOT
     */
    public void setPreference(int preference, int desire){
        // Validate desire for the preference requested.
        if(!((desire == REQUIRED) || (desire == REQUIRED_NOT) ||
            (desire == PREFERRED) || (desire == PREFERRED_NOT) ||
            (desire == DONT_CARE))){
            // The desire is checked before the preference, so a bad desire throws even when the
            // preference is also invalid. Only the five priority constants, 1 to 5, pass.
            throw new IllegalArgumentException();
        }
        // Search the corresponding index in the array by
        // using preference requested.
        switch(preference){
        case ZERO_BACKGROUND_IMPACT:
            prefSettings[INDEX_ZERO_BKGND_IMPACT] = desire;
            break;
        case ZERO_GRAPHICS_IMPACT:
            prefSettings[INDEX_ZERO_GFX_IMPACT] = desire;
            break;
        case ZERO_VIDEO_IMPACT:
            prefSettings[INDEX_ZERO_VID_IMPACT] = desire;
            break;
        case INTERLACED_DISPLAY:
            prefSettings[INDEX_INTERLACED] = desire;
            break;
        case FLICKER_FILTERING:
            prefSettings[INDEX_FLICKER_FILTER] = desire;
            break;
            // No corresponding preference.
        case VIDEO_GRAPHICS_PIXEL_ALIGNED:
        case PIXEL_ASPECT_RATIO:
        case PIXEL_RESOLUTION:
        case SCREEN_RECTANGLE:
        default:// not appropriate preference
            throw new IllegalArgumentException();
        }
    }

    /**
     * Sets preference for Java Object type preferences.
     * Those entities are described below:
     * <BR>        VIDEO_GRAPHICS_PIXEL_ALIGNED
     * <BR>        PIXEL_ASPECT_RATIO
     * <BR>        PIXEL_RESOLUTION
     * <BR>        SCREEN_RECTANGLE
     * @param preference represents the preference element being set
     * @param objPreference represents object preference associated
     * with the preference element
     * @param desire represents desire for the requested preference
     * <BR>        HScreenConfigTemplate.REQUIRED
     * <BR>        HScreenConfigTemplate.PREFERRED
     * <BR>        HScreenConfigTemplate.DONT_CARE
     * <BR>        HScreenConfigTemplate.PREFERRED_NOT
     * <BR>        HScreenConfigTemplate.REQUIRED_NOT
     */
    public void setPreference(int preference, Object objPreference, int desire){

        if(!((desire == REQUIRED) || (desire == REQUIRED_NOT) ||
            (desire == PREFERRED) || (desire == PREFERRED_NOT) ||
            (desire == DONT_CARE))){
            throw new IllegalArgumentException();
        }
        switch(preference){
        case VIDEO_GRAPHICS_PIXEL_ALIGNED:
            // A null object resets the slot to DONT_CARE and clears the stored object, whatever
            // desire was passed. The desire must still be valid, since it was checked above. This
            // keeps the rule that a priority other than DONT_CARE always has a non-null object.
            if(objPreference == null){
                // Specify 'don't care" to the setting.
                setPreferenceDontCareByIndex( INDEX_VID_GFX_ALI );
                break;
            }
            // Either configuration type is accepted as the alignment reference.
            if(!(objPreference instanceof HGraphicsConfiguration) &&
               !(objPreference instanceof HVideoConfiguration)){
                throw new IllegalArgumentException();
            }
            // The caller's object reference is stored as given, so later changes to it change this
            // template.
            setPreferenceByIndex( INDEX_VID_GFX_ALI, desire, objPreference );
            break;
        case PIXEL_ASPECT_RATIO:
            if(objPreference == null){
                // Specify 'don't care" to the setting.
                setPreferenceDontCareByIndex( INDEX_ASPECT_RATIO );
                break;
            }
            if(!(objPreference instanceof Dimension)){
                // Not a appropriate object class.
                throw new IllegalArgumentException();
            }
            setPreferenceByIndex( INDEX_ASPECT_RATIO, desire,
                                  objPreference );
            break;
        case PIXEL_RESOLUTION:
            if(objPreference == null){
                // Specify 'don't care" to the setting.
                setPreferenceDontCareByIndex( INDEX_RESOLUTION );
                break;
            }
            if(!(objPreference instanceof Dimension)){
                // Not a appropriate object class.
                throw new IllegalArgumentException();
            }
            setPreferenceByIndex( INDEX_RESOLUTION, desire, objPreference );
            break;
        case SCREEN_RECTANGLE:
            if(objPreference == null){
                // Specify 'don't care' to the setting.
                setPreferenceDontCareByIndex( INDEX_SCREEN_RECTANGLE );
                break;
            }
            if(!(objPreference instanceof HScreenRectangle)){
                // Not a appropriate object class.
                throw new IllegalArgumentException();
            }
            setPreferenceByIndex( INDEX_SCREEN_RECTANGLE, desire,
                                  objPreference );
            break;
            // Support only object preference case.
        case ZERO_BACKGROUND_IMPACT:
        case ZERO_GRAPHICS_IMPACT:
        case ZERO_VIDEO_IMPACT:
        case INTERLACED_DISPLAY:
        case FLICKER_FILTERING:
        default:
            // Boolean preferences carry no object and must use the two-argument overload.
            throw new IllegalArgumentException();
        }
    }

    /**
     * Retrieves the priority setting for a preference.
     * @param preference represents the preference element requested by a <code>preference</code> field
     * @return one of the following priority settings:
     * <BR><blockquote><pre>
     *     HScreenConfigTemplate.REQUIRED
     *     HScreenConfigTemplate.PREFERRED
     *     HScreenConfigTemplate.DONT_CARE
     *     HScreenConfigTemplate.REQUIRED_NOT
     *     HScreenConfigTemplate.PREFERRED_NOT
     * </pre></blockquote>
     */
    public int getPreferencePriority(int preference){
        // All nine preferences are readable here, including the object ones. Any other value
        // throws rather than returning a default.
        int desire;
        switch(preference){
        case ZERO_BACKGROUND_IMPACT:
            desire = prefSettings[INDEX_ZERO_BKGND_IMPACT];
            break;
        case ZERO_GRAPHICS_IMPACT:
            desire = prefSettings[INDEX_ZERO_GFX_IMPACT];
            break;
        case ZERO_VIDEO_IMPACT:
            desire = prefSettings[INDEX_ZERO_VID_IMPACT];
            break;
        case INTERLACED_DISPLAY:
            desire = prefSettings[INDEX_INTERLACED];
            break;
        case FLICKER_FILTERING:
            desire = prefSettings[INDEX_FLICKER_FILTER];
            break;
        case VIDEO_GRAPHICS_PIXEL_ALIGNED:
            desire = prefSettings[INDEX_VID_GFX_ALI];
            break;
        case PIXEL_ASPECT_RATIO:
            desire = prefSettings[INDEX_ASPECT_RATIO];
            break;
        case PIXEL_RESOLUTION:
            desire = prefSettings[INDEX_RESOLUTION];
            break;
        case SCREEN_RECTANGLE:
            desire = prefSettings[INDEX_SCREEN_RECTANGLE];
            break;
        default:
            throw new IllegalArgumentException();
        }
        return desire;
    }

    /**
     * Retrieves the preference object set to a preference.
     * Only object type preferences are accepted; any other preference
     * causes an <code>IllegalArgumentException</code>.
     * @param preference represents the preference element requested by a <code>preference</code> field
     * @return an object with the <code>preference</code> field, if defined; otherwise <code>null</code> is returned
     */
    public Object getPreferenceObject(int preference){
        // Returns null both for an object preference that was never set and for one reset by
        // passing a null object.
        Object obj = null;
        switch(preference){
        case VIDEO_GRAPHICS_PIXEL_ALIGNED:
            obj = prefObjects[INDEX_VID_GFX_ALI];
            break;
        case PIXEL_ASPECT_RATIO:
            obj = prefObjects[INDEX_ASPECT_RATIO];
            break;
        case PIXEL_RESOLUTION:
            obj = prefObjects[INDEX_RESOLUTION];
            break;
        case SCREEN_RECTANGLE:
            obj = prefObjects[INDEX_SCREEN_RECTANGLE];
            break;
        default:
            throw new IllegalArgumentException();
        }
        return obj;
    }

    /**
     * Specify "Don't care" to the index-specified preference setting.
     * @param index is the array index of the setting to be
     * specified to the application incompatible priority.
     */
    private void setPreferenceDontCareByIndex(int index){
        // Writes both arrays, so index must be an object-preference index below OBJ_COUNT. A
        // boolean index would go past the end of prefObjects.
        prefSettings[index] = DONT_CARE;
        // No preference related object exists.
        prefObjects[index] = null;
    }

    /**
     * Specify the preferrence setting specified by index to
     * the preference information passed from the appplication.
     * @param index is an array index for this preference setting.
     * @param desire is an application priority.
     * @param obj is a preference related object passed
     * from the application.
     */
    private void setPreferenceByIndex(int index, int desire, Object obj){
        // Same index rule as above: index must be below OBJ_COUNT. Only the three-argument
        // setPreference calls this, after checking the object's type.
        prefSettings[index] = desire;
        prefObjects[index] = obj;
    }

    // Translate given priority to string.

    String priorityToString(int priority)
    {
	// Any value outside the five priority constants is shown as "UNKNOWN" instead of throwing, so
	// printing never fails on a bad priority.
	String priorityString = null;
	switch (priority) {
	case HScreenConfigTemplate.DONT_CARE:
	    priorityString = "DONT_CARE";
	    break;
	case HScreenConfigTemplate.PREFERRED:
	    priorityString = "PREFERRED";
	    break;
	case HScreenConfigTemplate.PREFERRED_NOT:
	    priorityString = "PREFERRED_NOT";
	    break;
	case HScreenConfigTemplate.REQUIRED:
	    priorityString = "REQUIRED";
	    break;
	case HScreenConfigTemplate.REQUIRED_NOT:
	    priorityString = "REQUIRED_NOT";
	    break;
	default:
	    priorityString = "UNKNOWN";
	}
	return priorityString;
    }

    /**
     * Walks the indices from 0 to 8, so the output starts with screenrect and ends with
     * zerobackgroundimpact, with a trailing ", ". For example: "screenrect: DONT_CARE, res:
     * REQUIRED: (640,480), ...".
     */
    public String toString()

    {
	String prefsString = "";
        // Dump each preference setting status.
        for(int index=0; index < PREF_COUNT; index++){
            switch(index){
            case INDEX_SCREEN_RECTANGLE:
		prefsString += "screenrect: " + priorityToString(prefSettings[index]);
                // The cast and field access depend on the stored object being non-null whenever
                // the priority is not DONT_CARE. A null object always forces DONT_CARE, so that
                // holds.
                if(prefSettings[index] != DONT_CARE){
                    HScreenRectangle rect = (HScreenRectangle)prefObjects[index];
		    prefsString += ": (" + rect.x + ","  + rect.y + "," + rect.width + "," + rect.height + "), ";
                } else {
                    prefsString += ", ";
                }
                break;
            case INDEX_RESOLUTION:
		prefsString += "res: " + priorityToString(prefSettings[index]);
                if(prefSettings[index] != DONT_CARE){
                    Dimension dim = (Dimension)prefObjects[index];
                    prefsString += ": (" + dim.width + ","  + dim.height + "), ";
                } else {
                    prefsString += ", ";
                }
                break;
            case INDEX_ASPECT_RATIO:
		prefsString += "aspectratio: " + priorityToString(prefSettings[index]);
                if(prefSettings[index] != DONT_CARE){
                    Dimension dim = (Dimension)prefObjects[index];
                    prefsString += ": (" + dim.width + ","  + dim.height + "), ";
                } else {
                    prefsString += ", ";
                }
                break;
            case INDEX_VID_GFX_ALI:
		prefsString += "videographicsaligned: " + priorityToString(prefSettings[index]) + ", ";
                break;
            case INDEX_FLICKER_FILTER:
		prefsString += "flickerfilter: " + priorityToString(prefSettings[index]) + ", ";
                break;
            case INDEX_INTERLACED:
		prefsString += "interlaced: " + priorityToString(prefSettings[index]) + ", ";
                break;
            case INDEX_ZERO_VID_IMPACT:
		prefsString += "zerovideoimpact: " + priorityToString(prefSettings[index]) + ", ";
                break;
            case INDEX_ZERO_GFX_IMPACT:
		prefsString += "zerographicsimpact: " + priorityToString(prefSettings[index]) + ", ";
                break;
            case INDEX_ZERO_BKGND_IMPACT:
		prefsString += "zerobackgroundimpact: " + priorityToString(prefSettings[index]) + ", ";
                break;
            }
        }
	return prefsString;
    }


    ////////////////////
    // Inner variables ////////////////////////////////////////////////////
    // Preference array specified by preference properties.
    // Representation is a subclass specific property setting.
    private int[] prefSettings = new int[PREF_COUNT];
    // Preference object related to each preference setting.
    private Object[] prefObjects = new Object[OBJ_COUNT];

    // Index of corresponding preference settings in the array.
    private static final int INDEX_ZERO_BKGND_IMPACT = 8;
    /**
     * The object preferences must stay at 0 to 3 so they fit in prefObjects. These indices are not
     * the public preference numbers: for example, SCREEN_RECTANGLE (9) is stored at index 0.
     */
    private static final int INDEX_ZERO_GFX_IMPACT = 7;
    private static final int INDEX_ZERO_VID_IMPACT = 6;
    private static final int INDEX_INTERLACED = 5;
    private static final int INDEX_FLICKER_FILTER = 4;
    private static final int INDEX_VID_GFX_ALI = 3;
    private static final int INDEX_ASPECT_RATIO = 2;
    private static final int INDEX_RESOLUTION = 1;
    private static final int INDEX_SCREEN_RECTANGLE = 0;
    // Preference array size. The size is from 0 to PREF_COUNT - 1.
    private static final int OBJ_COUNT = 4;
    /**
     * One slot for each of the nine public preference constants.
     */
    private static final int PREF_COUNT = 9;

    // Priority levels of the preference requested
    // from the applications.

    /**
     * Indicates that an intersection location must have the preference element of a screen rectangle that is sellected.
     */
    public static final int REQUIRED        = 1;
    /**
     * Indicates that an intersection location should have the preference element of a screen rectangle that is selected.
     */
    public static final int PREFERRED       = 2;
    /**
     * Indicates that an intersection location does not care about the preference element of a screen rectangle that is seleceted.
     */
    public static final int DONT_CARE       = 3;
    /**
     * Indicates that an intersection location should not have the preference element of a screen rectabgle that is selected.
     */
    public static final int PREFERRED_NOT   = 4;
    /**
     * Indicats that an intersection location must not have the preference element of a screen rectangle that is selected.
     */
    public static final int REQUIRED_NOT    = 5;


    // Preference item specification as a predefined constant.

    /**
     * Preference of low-granular background impact.
     * This element has a Boolean type preference setting.
     */
    public static final int ZERO_BACKGROUND_IMPACT      = 1;
    /**
     * Preference of the graphic impact.
     * This element has a Boolean type preference setting.
     */
    public static final int ZERO_GRAPHICS_IMPACT        = 2;
    /**
     * Preference of little video impact.
     * This element has a Boolean type preference setting.
     */
    public static final int ZERO_VIDEO_IMPACT           = 3;
    /**
     * Preference of interlaced scan mode.
     * If TRUE is set as the preference value, interlaced frame display type is desired.
     * Otherwise, non-interlaced(progressive scan) frame display type is desired.
     * This element has a Boolean type preference setting.
     */
    public static final int INTERLACED_DISPLAY          = 4;
    /**
     * Preference for the flicker filtering function.
     * If TRUE is set as the preference value, flicker filtering is desired.
     * ,Otherwise, no filtering type is desired.
     * This element has a Boolean type preference setting.
     */
    public static final int FLICKER_FILTERING           = 5;
    /**
     * <em> VIDEO_GRAPHICS_PIXEL_ALIGNED </em>
     * is described with an HGraphicsConfiguration or an HVideoConfiguration object as the preferred object.
     */
    public static final int VIDEO_GRAPHICS_PIXEL_ALIGNED= 6;
    /**
     * <em> PIXEL_ASPECT_RATIO </em>
     * is described in x:y format. For example, the 100 diameter square is 1:1.
     */
    public static final int PIXEL_ASPECT_RATIO          = 7;
    /**
     * <em> PIXEL_RESOLUTION</em>
     * resolution is described <em> width,height </em> as a screen-specific number of pixels information.
     */
    public static final int PIXEL_RESOLUTION            = 8;
    /**
     * <em> SCREEN_RECTANGLE</em>
     * determines the size of a bounding rectangle within the entire graphics display.
     * <em> SCREEN_RECTANGLE </em> is described as an HScreenRectangle object .
     */
    public static final int SCREEN_RECTANGLE            = 9;
}
