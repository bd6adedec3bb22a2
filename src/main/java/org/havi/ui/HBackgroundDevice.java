/*
 * Models the screen's background plane as a fixed table of 24 background configurations and tracks
 * which one is current. initConfigs fills the table, picks a default, and applies the entry that
 * matches the platform's active state. getBestConfiguration scores table entries against a
 * template and against the current graphics and video configurations. setBackgroundConfiguration
 * sends a choice to HScreen.manager and then realigns the graphics and video devices to whatever
 * the manager reports as changed. Lookups and changes all read the configs array, so initConfigs
 * must have run before them, and each accepted change ends in fireHScreenConfigurationEvent.
 */
package org.havi.ui;

import com.philips.bluray.graphics.devices.BDJDeviceConfig;
import com.philips.bluray.logger.Log;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;

public class HBackgroundDevice extends HScreenDevice {
    /**
     * Fixed 24-slot table. After initConfigs, slots 0-11 hold plain configurations and slots 12-23
     * hold their still-image counterparts in the same order.
     */
    private HBackgroundConfiguration configs[] = null;
    private HScreen hScreen = null;
    /**
     * initConfigs sets this to slot 12. Until then it is null, which is also what a null template
     * passed to getBestConfiguration returns.
     */
    private HBackgroundConfiguration defaultConfig = null;
    /**
     * Log tag for this class's error messages.
     */
    private static final String ENTNAME = HBackgroundDevice.class.getName();

    /**
     * Allocates the empty table only; every slot stays null until initConfigs runs.
     */
    protected HBackgroundDevice() {
        configs = new HBackgroundConfiguration[24];
        hScreen = null;
        defaultConfig = null;
    }

    /**
     * Binds the device to the screen whose default graphics and video devices the matching and
     * change logic query, then calls addDeviceChangedListener on that screen.
     */
    HBackgroundDevice(HScreen hs) {
        this();
        hScreen = hs;
        hs.addDeviceChangedListener();
    }

    /**
     * Returns the live table, not a copy, so writing into the result changes what this device
     * matches against.
     */
    public HBackgroundConfiguration[] getConfigurations() {
        return configs;
    }

    public HBackgroundConfiguration getDefaultConfiguration() {
        return defaultConfig;
    }

    /*
     * Returns the compatible configuration with the fewest unmatched
     * preferences that does not conflict with the current graphics and video
     * configurations as the template demands. A null template yields the
     * default configuration.
     */
    public HBackgroundConfiguration getBestConfiguration(HBackgroundConfigTemplate hbct) {
        HBackgroundConfiguration hbc = null;
        // Holds the lowest score found so far. Because the comparison below is strict, the
        // earliest slot wins a tie. It stays at MAX_VALUE, and the result stays null, when no slot
        // is both compatible and conflict-free.
        int bestCount = Integer.MAX_VALUE;
        if (hbct == null) {
            hbc = getDefaultConfiguration();
        } else {
            //clone a config template
            HBackgroundConfigTemplate hbct1 = new HBackgroundConfigTemplate(hbct);
            //While video is playing, a don't-care pixel resolution becomes a required match with the video's.
            if (HScreen.isVideoPlaying()) {
                // Working on the copy hbct1 leaves the caller's template unchanged. Only DONT_CARE
                // is overridden; a resolution the caller stated explicitly is kept even while
                // video plays.
                if (hbct1.getPreferencePriority(HScreenConfigTemplate.PIXEL_RESOLUTION) == HScreenConfigTemplate.DONT_CARE) {
                    hbct1.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, hScreen.getDefaultHVideoDevice().getCurrentConfiguration().getPixelResolution(),
                            HScreenConfigTemplate.REQUIRED);
                }
            }
            // Every slot is dereferenced here, so the table must already have been filled by
            // initConfigs.
            for (int i = 0; i < configs.length; i++) {
                HBackgroundConfiguration hbc1 = configs[i];
                int count = 0;
                // only compatible configurations are considered
                if (hbc1.isBackgroundCompatibleConfiguration(hbct1)) {
                    //Check graphics and video configuration one by one.
                    //The result of graphics or video check should reference to both template
                    //preference and the previous results.
                    boolean conflict = false;
                    // Conflicts are judged with the candidate's own template, not the caller's.
                    HBackgroundConfigTemplate backTemplate = hbc1.getConfigTemplate();
                    //graphic part
                    HGraphicsDevice gd = hScreen.getDefaultHGraphicsDevice();
                    // ZERO_GRAPHICS_IMPACT decides how a graphics conflict is treated. REQUIRED
                    // rejects a conflicting candidate and REQUIRED_NOT rejects a non-conflicting
                    // one. PREFERRED and PREFERRED_NOT only add one to the score when they are not
                    // met.
                    int priority = hbct1.getPreferencePriority(HScreenConfigTemplate.ZERO_GRAPHICS_IMPACT);
                    if (HScreen.conflictsWithGraphicsConfiguration(backTemplate, gd.getCurrentConfiguration())) {
                        //Rejected if a conflict was already found or the template requires no conflict
                        conflict = (!conflict && (priority != HScreenConfigTemplate.REQUIRED)) ? false : true;
                        //Count + 1 if it conflicts although the template prefers no conflict
                        if (priority == HScreenConfigTemplate.PREFERRED) {
                            count++;
                        }
                    } else {
                        // This is equivalent to conflict || priority == REQUIRED_NOT, so a
                        // rejection from an earlier check is never cleared.
                        conflict = (!conflict && (priority != HScreenConfigTemplate.REQUIRED_NOT)) ? false : true;
                        if (priority == HScreenConfigTemplate.PREFERRED_NOT) {
                            count++;
                        }
                    }
                    //Video part
                    //If graphic part is ok, check it; Or it should be false directly.
                    HVideoDevice vd = hScreen.getDefaultHVideoDevice();
                    // The same rules apply to video with ZERO_VIDEO_IMPACT, and a graphics
                    // rejection carries over because conflict is only ever set, never cleared.
                    priority = hbct1.getPreferencePriority(HScreenConfigTemplate.ZERO_VIDEO_IMPACT);
                    if (HScreen.conflictsWithVideoConfiguration(backTemplate, vd.getCurrentConfiguration())) {
                        //Rejected if a conflict was already found or the template requires no conflict
                        conflict = (!conflict && (priority != HScreenConfigTemplate.REQUIRED)) ? false : true;
                        //Count + 1 if it conflicts although the template prefers no conflict
                        if (priority == HScreenConfigTemplate.PREFERRED) {
                            count++;
                        }
                    } else {
                        conflict = (!conflict && (priority != HScreenConfigTemplate.REQUIRED_NOT)) ? false : true;
                        if (priority == HScreenConfigTemplate.PREFERRED_NOT) {
                            count++;
                        }
                    }
                    //Check the next BackgroundConfiguration
                    if (conflict) {
                        // A rejected candidate is skipped before its unmatched preferences are
                        // counted.
                        continue;
                    }
                    // keep the configuration with the fewest unmatched preferences
                    count += hbc1.getUnmatchedCountForHBackgroundConfigTemplate(hbct1);
                    // Score is the impact penalties plus the unmatched preferences. Example: a
                    // graphics conflict under PREFERRED adds 1, no video conflict under REQUIRED
                    // adds 0, and two unmatched preferences add 2. The total of 3 replaces a best
                    // of 4 but not a best of 3.
                    if (count < bestCount) {
                        bestCount = count;
                        hbc = hbc1;
                    }
                }
            }
        }
        // Null when no candidate passes; defaultConfig when the template was null.
        return hbc;
    }

    /**
     * Returns the best configuration for the first template that yields one.
     */
    public HBackgroundConfiguration getBestConfiguration(HBackgroundConfigTemplate hctArr[]) {
        // A null array, an empty array, or templates that all yield null give null. A null element
        // counts as a null template, so the search stops there and returns the default once
        // defaultConfig is set.
        HBackgroundConfiguration hbc = null;

        if (hctArr != null) {
            for (int i = 0; i < hctArr.length; i++) {
                hbc = getBestConfiguration(hctArr[i]);
                if (hbc != null) {
                    return hbc;
                }
            }
        }
        return hbc;
    }

    public HBackgroundConfiguration getCurrentConfiguration() {
        // The field is inherited and is only assigned HBackgroundConfiguration values in this
        // class, which keeps the cast valid.
        return (HBackgroundConfiguration) this.currentConfig;
    }

    /*
     * Returns true once this HBackgroundDevice has been configured; failures
     * are reported by exceptions.
     */
    public boolean setBackgroundConfiguration(HBackgroundConfiguration hbc) throws SecurityException, HPermissionDeniedException, HConfigurationException {
        // The order of the checks decides which exception a caller sees: first a null argument,
        // then no client holding the device, then a configuration outside the table.
        if (hbc == null) {
            throw new NullPointerException();
        }
        if (getClient() == null) {
            throw new HPermissionDeniedException();
        }
        // Asking for the current configuration returns true without contacting the manager.
        if (!hbc.equals(currentConfig)) {
            if (getConfigArrayLocation(hbc) == -1) {
                throw new HConfigurationException("Invalid background configuration");
            }

            // The request sent to the manager is reduced to a resolution type, the interlaced flag
            // and whether the configuration is a still-image one.
            int type = getResolutionType(hbc.getPixelResolution());
            BDJDeviceConfig deviceConfig = HScreen.manager.setBackgroundConfiguration(type, hbc.getInterlaced(), (hbc instanceof HStillImageBackgroundConfiguration));
            //if no return changed value by OverSight, throw HConfigurationException
            if (deviceConfig == null) {
                throw new HConfigurationException("Invalid background configuration");
            }
            //if background configuration changed, set current config and fire the hsevent
            if (deviceConfig.isBackgroundChanged()) {
                // currentConfig is updated and the event is fired before the graphics and video
                // steps. If one of those steps throws below, the background change has already
                // been recorded.
                currentConfig = hbc;
                fireHScreenConfigurationEvent();
            }
            //if graphics configuration changed, setGC
            if (deviceConfig.isGraphicsChanged()) {
                // The reported graphics state is turned into a template and matched against
                // configurations of the default graphics device. If nothing matches, the call ends
                // with HConfigurationException.
                HScreenConfigTemplate hsgt = HScreen.constructScreenConfigTemplate(deviceConfig, HScreen.GRAPHICS);
                HGraphicsDevice gd = hScreen.getDefaultHGraphicsDevice();
                HGraphicsConfiguration gc = HGraphicsDevice.getCompatibleGraphicsConfiguration(hsgt, gd);

                if (gc == null) {
                    throw new HConfigurationException("Invalid graphics configuration");
                }
                gd.modifyGraphicsConfiguration(gc, false);
            }
            //if video configuration changed, setVC
            if (deviceConfig.isVideoChanged()) {
                // The reported video state goes through the same steps against the default video
                // device.
                HScreenConfigTemplate hsvt = HScreen.constructScreenConfigTemplate(deviceConfig, HScreen.VIDEO);
                HVideoDevice vd = hScreen.getDefaultHVideoDevice();
                HVideoConfiguration vc = HVideoDevice.getCompatibleVideoConfiguration(hsvt, vd);

                if (vc == null) {
                    throw new HConfigurationException("Invalid video configuration");
                }
                vd.modifyVideoConfiguration(vc, false);
            }
            //set configuration in OverSight again.
            if (HScreen.manager.setBackgroundConfiguration(type, hbc.getInterlaced(), (hbc instanceof HStillImageBackgroundConfiguration)) == null) {
                throw new HConfigurationException("Invalid background configuration");
            }
        }
        // Only reached when no exception was thrown, so the return value is always true.
        return true;
    }

    static HBackgroundConfiguration getCompatibleBackgroundConfiguration(HScreenConfigTemplate hsct, HBackgroundDevice bd, boolean still) {
        // Converts the screen-level template, then sets STILL_IMAGE to REQUIRED or REQUIRED_NOT,
        // so the still flag decides whether a still-image entry is demanded or excluded.
        HBackgroundConfigTemplate hbct = constructBackgroundConfigTemplate(hsct);
        // still image background required or required not
        if (still) {
            hbct.setPreference(HBackgroundConfigTemplate.STILL_IMAGE, HScreenConfigTemplate.REQUIRED);
        } else {
            hbct.setPreference(HBackgroundConfigTemplate.STILL_IMAGE, HScreenConfigTemplate.REQUIRED_NOT);
        }
        return bd.getBestConfiguration(hbct);
    }

    /**
     * Copies only the priorities for interlacing and flicker filtering, and both the value and the
     * priority for pixel aspect ratio and pixel resolution. The screen rectangle is always marked
     * PREFERRED, whatever priority the source template gave it.
     */
    private static HBackgroundConfigTemplate constructBackgroundConfigTemplate(HScreenConfigTemplate hsct) {
        HBackgroundConfigTemplate hbct = new HBackgroundConfigTemplate();
        hbct.setPreference(HScreenConfigTemplate.INTERLACED_DISPLAY,
                hsct.getPreferencePriority(HScreenConfigTemplate.INTERLACED_DISPLAY));
        hbct.setPreference(HScreenConfigTemplate.FLICKER_FILTERING,
                hsct.getPreferencePriority(HScreenConfigTemplate.FLICKER_FILTERING));
        hbct.setPreference(HScreenConfigTemplate.PIXEL_ASPECT_RATIO,
                hsct.getPreferenceObject(HScreenConfigTemplate.PIXEL_ASPECT_RATIO),
                hsct.getPreferencePriority(HScreenConfigTemplate.PIXEL_ASPECT_RATIO));
        hbct.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION,
                hsct.getPreferenceObject(HScreenConfigTemplate.PIXEL_RESOLUTION),
                hsct.getPreferencePriority(HScreenConfigTemplate.PIXEL_RESOLUTION));
        hbct.setPreference(HScreenConfigTemplate.SCREEN_RECTANGLE,
                hsct.getPreferenceObject(HScreenConfigTemplate.SCREEN_RECTANGLE),
                HScreenConfigTemplate.PREFERRED);
        return hbct;
    }

    int getConfigArrayLocation(HBackgroundConfiguration b) {
        // Scans from the end, so among equal entries the highest index is returned; -1 means the
        // argument was null or is not in the table.
        int ret = -1;

        if (b != null) {
            for (int i = (configs.length - 1); i >= 0; i--) {
                if (b.equals(configs[i])) {
                    ret = i;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Applies a configuration without taking the device reservation. A null argument throws and an
     * equal configuration does nothing. A configuration not in the table is silently ignored,
     * leaving currentConfig unchanged and firing no event.
     */
    void modifyBackgroundConfigurationNoReserve(HBackgroundConfiguration b) throws HConfigurationException {
        if (b != null) {
            if (b.equals(currentConfig)) {
                return;
            }
            if (getConfigArrayLocation(b) != -1) {
                currentConfig = b;
                fireHScreenConfigurationEvent();
            }
        } else {
            throw new HConfigurationException("HBackgroundConfiguration.modifyBackgroundConfiguration() could not find a valid location");
        }
    }

    void modifyBackgroundConfiguration(HBackgroundConfiguration b, boolean forceRelease) throws HConfigurationException {
        // This check uses identity, while modifyBackgroundConfigurationNoReserve uses equals. An
        // equal but distinct object therefore goes through the reservation before it is dropped
        // there as a no-op.
        if (b == getCurrentConfiguration()) {
            return;
        }
        boolean reserved = false;

        // forceRelease makes the current holder give up the device first.
        if (forceRelease == true) {
            forceRelease();
        }
        // The device is reserved here only when no client holds it. If a client already holds it,
        // the change goes ahead under that client's reservation.
        if (getClient() == null) {
            reserved = reserveDevice(new ResourceClient() {
                /**
                 * Always agrees to release the device
                 * 
                 * @param proxy The proxy that is trying to get control
                 * @param requestData anything the requester wants to pass along
                 */
                public boolean requestRelease(ResourceProxy proxy, Object requestData) {
                    return true;
                }

                public void release(ResourceProxy proxy) {
                }

                /**
                 * Notifies the app that the proxy has been released
                 * 
                 * @param proxy The proxy being released
                 */
                public void notifyRelease(ResourceProxy proxy) {
                }
            });
        }
        try {
            modifyBackgroundConfigurationNoReserve(b);
        } finally {
            // A reservation taken here is released even if the change above throws.
            if (reserved) {
                releaseDevice();
            }
        }
    }

    void initConfigs() {
        HScreenRectangle ss = HScreenDevice.getScreenRectangle();
        // A copy of the screen rectangle, shared by all 24 entries.
        HScreenRectangle ssr = new HScreenRectangle(ss.x, ss.y, ss.width, ss.height);

        // Entries come in pairs with the same aspect ratio and resolution: the first has both
        // leading flags true and the second has both false. Slot 12+k is the still-image version
        // of slot k.
        configs[0] = new HBackgroundConfiguration(true, true, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_1_1),
                getResolutionDimension(1), ssr, true, this);
        configs[1] = new HBackgroundConfiguration(false, false, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_1_1),
                getResolutionDimension(1), ssr, true, this);
        configs[2] = new HBackgroundConfiguration(true, true, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_1_1),
                getResolutionDimension(2), ssr, true, this);
        configs[3] = new HBackgroundConfiguration(false, false, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_1_1),
                getResolutionDimension(2), ssr, true, this);
        configs[4] = new HBackgroundConfiguration(true, true, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_120_99),
                getResolutionDimension(5), ssr, true, this);
        configs[5] = new HBackgroundConfiguration(false, false, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_120_99),
                getResolutionDimension(5), ssr, true, this);
        configs[6] = new HBackgroundConfiguration(true, true, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_11_10),
                getResolutionDimension(5), ssr, true, this);
        configs[7] = new HBackgroundConfiguration(false, false, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_11_10),
                getResolutionDimension(5), ssr, true, this);
        configs[8] = new HBackgroundConfiguration(true, true, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_64_45),
                getResolutionDimension(4), ssr, true, this);
        configs[9] = new HBackgroundConfiguration(false, false, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_64_45),
                getResolutionDimension(4), ssr, true, this);
        configs[10] = new HBackgroundConfiguration(true, true, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_48_45),
                getResolutionDimension(4), ssr, true, this);
        configs[11] = new HBackgroundConfiguration(false, false, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_48_45),
                getResolutionDimension(4), ssr, true, this);
        configs[12] = new HStillImageBackgroundConfiguration(true, true, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_1_1),
                getResolutionDimension(1), ssr, true, this);
        configs[13] = new HStillImageBackgroundConfiguration(false, false, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_1_1),
                getResolutionDimension(1), ssr, true, this);
        configs[14] = new HStillImageBackgroundConfiguration(true, true, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_1_1),
                getResolutionDimension(2), ssr, true, this);
        configs[15] = new HStillImageBackgroundConfiguration(false, false, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_1_1),
                getResolutionDimension(2), ssr, true, this);
        configs[16] = new HStillImageBackgroundConfiguration(true, true, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_120_99),
                getResolutionDimension(5), ssr, true, this);
        configs[17] = new HStillImageBackgroundConfiguration(false, false, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_120_99),
                getResolutionDimension(5), ssr, true, this);
        configs[18] = new HStillImageBackgroundConfiguration(true, true, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_11_10),
                getResolutionDimension(5), ssr, true, this);
        configs[19] = new HStillImageBackgroundConfiguration(false, false, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_11_10),
                getResolutionDimension(5), ssr, true, this);
        configs[20] = new HStillImageBackgroundConfiguration(true, true, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_64_45),
                getResolutionDimension(4), ssr, true, this);
        configs[21] = new HStillImageBackgroundConfiguration(false, false, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_64_45),
                getResolutionDimension(4), ssr, true, this);
        configs[22] = new HStillImageBackgroundConfiguration(true, true, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_48_45),
                getResolutionDimension(4), ssr, true, this);
        configs[23] = new HStillImageBackgroundConfiguration(false, false, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_48_45),
                getResolutionDimension(4), ssr, true, this);
        // The default is the first still-image entry.
        defaultConfig = configs[12];
        try {
            // Matches the platform's active state to a table entry, requiring a still-image entry
            // exactly when the active configuration reports one.
            BDJDeviceConfig activeConfig = HScreen.manager.getActiveConfiguration();
            HScreenConfigTemplate hsct = HScreen.constructScreenConfigTemplate(activeConfig, HScreen.BG);
            HBackgroundConfiguration hbc = HBackgroundDevice.getCompatibleBackgroundConfiguration(hsct, this, activeConfig.isBackgroundStillImage());
            modifyBackgroundConfigurationNoReserve(hbc);
        } catch (HConfigurationException hce) {
            // Reached when no entry is compatible. The null result makes
            // modifyBackgroundConfigurationNoReserve throw, and the current configuration is left
            // as it was.
            Log.error(ENTNAME, "HBackgroundDevice.initConfigs cannot modify background configuration");
        }
    }
}
