/*
 * Models the screen's video plane as a reservable device with a fixed table of fourteen video
 * configurations, which initConfigs fills, and picks, applies and reports among them.
 * getBestConfiguration normalises a template and pins the resolution while video plays. It then
 * scores each compatible candidate by its unmatched preferences plus penalties for graphics and
 * background conflicts, and returns the lowest score. setVideoConfiguration checks the reservation
 * and table membership, asks the platform manager to switch, then moves the graphics and
 * background devices to configurations compatible with what the manager reports. Changes always go
 * through currentConfig and fireHScreenConfigurationEvent; the package-private modify methods skip
 * the public reservation check and may reserve the device themselves.
 */
package org.havi.ui;

import com.philips.bluray.graphics.devices.BDJDeviceConfig;
import com.philips.bluray.logger.Log;

import javax.media.Controller;
import javax.tv.locator.Locator;
import javax.tv.service.selection.ServiceContentHandler;
import javax.tv.service.selection.ServiceContext;
import javax.tv.service.selection.ServiceContextFactory;
import javax.tv.service.selection.ServiceMediaHandler;

import org.bluray.ui.BDVideoConfigTemplate;
import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;

public class HVideoDevice extends HScreenDevice {
    /**
     * Fixed table of fourteen slots that every lookup and the best-match scan walk, so initConfigs
     * must fill it before those methods are called.
     */
    private HVideoConfiguration[] configs;
    /**
     * initConfigs sets this to slot 0; it is null before then and is what getBestConfiguration
     * returns for a null template.
     */
    private HVideoConfiguration defaultConfig;
    /**
     * Owning screen, which supplies the sibling graphics and background devices used in conflict
     * scoring and reconfiguration; it stays null after the protected constructor.
     */
    private HScreen hScreen;
    /**
     * Shared configuration with no device, built by the protected HVideoConfiguration constructor.
     */
    public static final HVideoConfiguration NOT_CONTRIBUTING = new HVideoConfiguration();
    private static final String ENTNAME = HVideoDevice.class.getName();

    protected HVideoDevice() {
        this.configs = new HVideoConfiguration[14];
        this.defaultConfig = null;
        this.hScreen = null;
    }

    /**
     * Runs the no-argument constructor first so the table exists, then links the screen and calls
     * its addDeviceChangedListener. initConfigs must still be called before any configuration
     * query.
     */
    HVideoDevice(HScreen hScreen) {
        this();
        this.hScreen = hScreen;
        hScreen.addDeviceChangedListener();
    }

    /**
     * Returns the internal table itself; its slots are null until initConfigs runs.
     */
    public HVideoConfiguration[] getConfigurations() {
        return this.configs;
    }

    public HVideoConfiguration getDefaultConfiguration() {
        return this.defaultConfig;
    }

    /**
     * A lower score wins. For each compatible candidate, the score is its unmatched-preference
     * count plus one point for each PREFERRED or PREFERRED_NOT impact wish it fails. Ties keep the
     * earlier slot, because only a strictly smaller score replaces the current best. Returns null
     * if no slot is both compatible and not excluded.
     */
    public HVideoConfiguration getBestConfiguration(HVideoConfigTemplate hVideoConfigTemplate) {
        HVideoConfiguration hVideoConfiguration = null;
        // Starts at the largest int so the first surviving candidate always replaces it.
        int bestScore = Integer.MAX_VALUE;
        if (hVideoConfigTemplate == null) {
            return getDefaultConfiguration();
        }
        // Works on a normalised copy, so the resolution pin below never changes the caller's
        // template.
        HVideoConfigTemplate template = HVideoConfigTemplate.newInstance(hVideoConfigTemplate);
        // While video is playing, keep the current pixel resolution unless the caller cares about it
        if (HScreen.isVideoPlaying() && template.getPreferencePriority(HScreenConfigTemplate.PIXEL_RESOLUTION) == HScreenConfigTemplate.DONT_CARE) {
            // Pins the resolution of the screen's default video device, which need not be this
            // device, as REQUIRED for the rest of the scan.
            template.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, this.hScreen.getDefaultHVideoDevice().getCurrentConfiguration().getPixelResolution(), HScreenConfigTemplate.REQUIRED);
        }
        for (int index = 0; index < this.configs.length; index++) {
            HVideoConfiguration candidate = this.configs[index];
            int penalty = 0;
            // Candidates that fail the screen or keep-resolution checks are skipped entirely and
            // get no score.
            if (candidate.isVideoCompatibleConfiguration(template)) {
                // Excluded when a required (non-)conflict with the graphics or background device is violated
                boolean excluded = false;
                // The candidate's own template is what gets compared with the current graphics and
                // background configurations.
                HVideoConfigTemplate configTemplate = candidate.getConfigTemplate();
                HGraphicsDevice defaultHGraphicsDevice = this.hScreen.getDefaultHGraphicsDevice();
                int graphicsPriority = template.getPreferencePriority(HScreenConfigTemplate.ZERO_GRAPHICS_IMPACT);
                if (HScreen.conflictsWithGraphicsConfiguration(configTemplate, defaultHGraphicsDevice.getCurrentConfiguration())) {
                    // Example: a candidate that conflicts with graphics while ZERO_GRAPHICS_IMPACT
                    // is REQUIRED is dropped; the same conflict under PREFERRED only adds one to
                    // the penalty.
                    excluded = excluded || graphicsPriority == HScreenConfigTemplate.REQUIRED;
                    if (graphicsPriority == HScreenConfigTemplate.PREFERRED) {
                        penalty++;
                    }
                } else {
                    // With no conflict the rules flip: REQUIRED_NOT drops the candidate and
                    // PREFERRED_NOT costs one point.
                    excluded = excluded || graphicsPriority == HScreenConfigTemplate.REQUIRED_NOT;
                    if (graphicsPriority == HScreenConfigTemplate.PREFERRED_NOT) {
                        penalty++;
                    }
                }
                HBackgroundDevice defaultHBackgroundDevice = this.hScreen.getDefaultHBackgroundDevice();
                int backgroundPriority = template.getPreferencePriority(HScreenConfigTemplate.ZERO_BACKGROUND_IMPACT);
                // Background scoring mirrors the graphics case, so the penalty is 0, 1 or 2.
                if (HScreen.conflictsWithBackgroundConfiguration(configTemplate, defaultHBackgroundDevice.getCurrentConfiguration())) {
                    excluded = excluded || backgroundPriority == HScreenConfigTemplate.REQUIRED;
                    if (backgroundPriority == HScreenConfigTemplate.PREFERRED) {
                        penalty++;
                    }
                } else {
                    excluded = excluded || backgroundPriority == HScreenConfigTemplate.REQUIRED_NOT;
                    if (backgroundPriority == HScreenConfigTemplate.PREFERRED_NOT) {
                        penalty++;
                    }
                }
                if (!excluded) {
                    // Example: a background penalty of 1 plus an unmatched count of 2 gives a
                    // score of 3, which beats an earlier best of 4 but not one of 3.
                    int unmatchedCount = penalty + candidate.getUnmatchedCount(template);
                    if (unmatchedCount < bestScore) {
                        bestScore = unmatchedCount;
                        hVideoConfiguration = candidate;
                    }
                }
            }
        }
        return hVideoConfiguration;
    }

    /**
     * Tries the templates in array order and stops at the first one that yields a configuration;
     * an empty array gives null. A null element returns the default configuration, which ends the
     * search when that default is set.
     */
    public HVideoConfiguration getBestConfiguration(HVideoConfigTemplate[] hVideoConfigTemplateArr) {
        HVideoConfiguration hVideoConfiguration = null;
        for (int i = 0; i < hVideoConfigTemplateArr.length; i++) {
            hVideoConfiguration = getBestConfiguration(hVideoConfigTemplateArr[i]);
            if (hVideoConfiguration != null) {
                break;
            }
        }
        return hVideoConfiguration;
    }

    public HVideoConfiguration getCurrentConfiguration() {
        // currentConfig is inherited; the cast relies on this device storing only video
        // configurations in it.
        return (HVideoConfiguration) this.currentConfig;
    }

    /**
     * Returns true or throws; a configuration equal to the current one succeeds at once, without
     * calling the platform manager.
     */
    public boolean setVideoConfiguration(HVideoConfiguration hVideoConfiguration) throws SecurityException, HPermissionDeniedException, HConfigurationException {
        int changes = 0;
        if (hVideoConfiguration == null) {
            throw new NullPointerException();
        }
        // The caller must already hold the device reservation; a null client means nobody has
        // reserved it.
        if (getClient() == null) {
            throw new HPermissionDeniedException();
        }
        if (hVideoConfiguration.equals(this.currentConfig)) {
            return true;
        }
        // Only configurations equal to a table entry are accepted, and since equality ignores the
        // device, the device inside the argument is not checked here.
        if (getConfigArrayLocation(hVideoConfiguration) == -1) {
            throw new HConfigurationException("Invalid video configuration");
        }
        // The manager answers with what changed; a null answer means it refused the requested
        // mode.
        BDJDeviceConfig deviceConfig = HScreen.manager.setVideoConfiguration(getResolutionType(hVideoConfiguration.getPixelResolution()), hVideoConfiguration.getInterlaced(), hVideoConfiguration.getKeepResolution());
        if (deviceConfig == null) {
            throw new HConfigurationException("Invalid video configuration");
        }
        // currentConfig and the event change only when the manager reports a video change, so a
        // call can return true while the current configuration stays as it was.
        if (deviceConfig.isVideoChanged()) {
            this.currentConfig = hVideoConfiguration;
            changes++;
            fireHScreenConfigurationEvent();
        }
        // A video switch can force the graphics plane to change. The manager's result becomes a
        // graphics template, and the nearest graphics configuration is applied without forcing its
        // reservation.
        if (deviceConfig.isGraphicsChanged()) {
            HScreenConfigTemplate graphicsTemplate = HScreen.constructScreenConfigTemplate(deviceConfig, HScreen.GRAPHICS);
            HGraphicsDevice defaultHGraphicsDevice = this.hScreen.getDefaultHGraphicsDevice();
            HGraphicsConfiguration compatibleGraphicsConfiguration = HGraphicsDevice.getCompatibleGraphicsConfiguration(graphicsTemplate, defaultHGraphicsDevice);
            if (compatibleGraphicsConfiguration == null) {
                throw new HConfigurationException("Invalid graphics configuration");
            }
            defaultHGraphicsDevice.modifyGraphicsConfiguration(compatibleGraphicsConfiguration, false);
        }
        // The background plane is handled the same way, but its match also depends on whether the
        // manager reports a still-image background.
        if (deviceConfig.isBackgroundChanged()) {
            HScreenConfigTemplate backgroundTemplate = HScreen.constructScreenConfigTemplate(deviceConfig, HScreen.BG);
            HBackgroundDevice defaultHBackgroundDevice = this.hScreen.getDefaultHBackgroundDevice();
            HBackgroundConfiguration compatibleBackgroundConfiguration = HBackgroundDevice.getCompatibleBackgroundConfiguration(backgroundTemplate, defaultHBackgroundDevice, deviceConfig.isBackgroundStillImage());
            if (compatibleBackgroundConfiguration == null) {
                throw new HConfigurationException("Invalid background configuration");
            }
            defaultHBackgroundDevice.modifyBackgroundConfiguration(compatibleBackgroundConfiguration, false);
        }
        // The same request goes to the manager again after the sibling planes are updated, and a
        // null answer here also fails the call.
        if (HScreen.manager.setVideoConfiguration(getResolutionType(hVideoConfiguration.getPixelResolution()), hVideoConfiguration.getInterlaced(), hVideoConfiguration.getKeepResolution()) == null) {
            throw new HConfigurationException("Invalid video configuration");
        }
        return true;
    }

    public Object getVideoSource() throws SecurityException, HPermissionDeniedException {
        Object obj;
        // The source is the first content locator of the started media handler; it is null when
        // nothing is started or the handler has no locators.
        ServiceMediaHandler serviceMediaHandler = (ServiceMediaHandler) getVideoController();
        if (serviceMediaHandler != null) {
            Locator[] serviceContentLocators = serviceMediaHandler.getServiceContentLocators();
            obj = (serviceContentLocators == null || serviceContentLocators.length <= 0) ? null : serviceContentLocators[0];
        } else {
            obj = null;
        }
        return obj;
    }

    /**
     * Only the first service context is searched. The first media handler whose state is Started is
     * returned; otherwise null.
     */
    public Object getVideoController() throws SecurityException, HPermissionDeniedException {
        Object obj = null;
        ServiceContext[] serviceContexts = ServiceContextFactory.getInstance().getServiceContexts();
        if (serviceContexts != null && serviceContexts.length > 0) {
            ServiceContentHandler[] serviceContentHandlers = serviceContexts[0].getServiceContentHandlers();
            if (serviceContentHandlers != null) {
                for (int i = 0; i < serviceContentHandlers.length; i++) {
                    // A handler qualifies only if it is a ServiceMediaHandler whose Java Media
                    // Framework state equals Controller.Started, so players in any other state are
                    // passed over.
                    if ((serviceContentHandlers[i] instanceof ServiceMediaHandler) && ((ServiceMediaHandler) serviceContentHandlers[i]).getState() == Controller.Started) {
                        obj = serviceContentHandlers[i];
                        break;
                    }
                }
            }
        }
        return obj;
    }

    /**
     * Must run before lookups, since the constructor leaves every slot null. It fills the table
     * and makes slot 0 the default. It then selects the entry closest to the manager's active
     * configuration and applies it without reserving the device.
     */
    void initConfigs() {
        HScreenRectangle screenRectangle = HScreenDevice.getScreenRectangle();
        // All fourteen entries share this one rectangle, copied field by field from the static
        // screen rectangle.
        HScreenRectangle hScreenRectangle = new HScreenRectangle(screenRectangle.x, screenRectangle.y, screenRectangle.width, screenRectangle.height);
        // Flicker filtering and interlacing are set together in every slot, so each neighbouring
        // pair differs in both; only slots 2 and 3 keep resolution.
        this.configs[0] = new HVideoConfiguration(true, true, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_1_1), getResolutionDimension(1), hScreenRectangle, false, this);
        this.configs[1] = new HVideoConfiguration(false, false, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_1_1), getResolutionDimension(1), hScreenRectangle, false, this);
        this.configs[2] = new HVideoConfiguration(true, true, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_1_1), getResolutionDimension(1), hScreenRectangle, true, this);
        this.configs[3] = new HVideoConfiguration(false, false, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_1_1), getResolutionDimension(1), hScreenRectangle, true, this);
        this.configs[4] = new HVideoConfiguration(true, true, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_1_1), getResolutionDimension(2), hScreenRectangle, false, this);
        this.configs[5] = new HVideoConfiguration(false, false, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_1_1), getResolutionDimension(2), hScreenRectangle, false, this);
        this.configs[6] = new HVideoConfiguration(true, true, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_120_99), getResolutionDimension(5), hScreenRectangle, false, this);
        this.configs[7] = new HVideoConfiguration(false, false, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_120_99), getResolutionDimension(5), hScreenRectangle, false, this);
        this.configs[8] = new HVideoConfiguration(true, true, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_11_10), getResolutionDimension(5), hScreenRectangle, false, this);
        this.configs[9] = new HVideoConfiguration(false, false, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_11_10), getResolutionDimension(5), hScreenRectangle, false, this);
        this.configs[10] = new HVideoConfiguration(true, true, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_64_45), getResolutionDimension(4), hScreenRectangle, false, this);
        this.configs[11] = new HVideoConfiguration(false, false, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_64_45), getResolutionDimension(4), hScreenRectangle, false, this);
        this.configs[12] = new HVideoConfiguration(true, true, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_48_45), getResolutionDimension(4), hScreenRectangle, false, this);
        this.configs[13] = new HVideoConfiguration(false, false, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_48_45), getResolutionDimension(4), hScreenRectangle, false, this);
        // Slot 0 is the default whatever the active configuration turns out to be.
        this.defaultConfig = this.configs[0];
        // The scan reads the screen's default graphics and background devices, and the default
        // video device when video is playing, so these must already be reachable.
        HVideoConfiguration compatibleVideoConfiguration = getCompatibleVideoConfiguration(HScreen.constructScreenConfigTemplate(HScreen.manager.getActiveConfiguration(), HScreen.VIDEO), this);
        try {
            // A null match makes this call throw; the failure is only logged, and currentConfig
            // keeps whatever value it had.
            modifyVideoConfigurationNoReserve(compatibleVideoConfiguration);
        } catch (HConfigurationException e) {
            Log.error(ENTNAME, "HVideoDevice.initConfigs cannot modify video configuration");
        }
    }

    /**
     * Scans from the last slot down and returns the index of the first equal entry, or -1 for null
     * or an unknown configuration. Because equality ignores the device, an equal configuration
     * from another device is found too.
     */
    int getConfigArrayLocation(HVideoConfiguration hVideoConfiguration) {
        int location = -1;
        if (hVideoConfiguration != null) {
            int length = this.configs.length;
            while (true) {
                // Decrementing before the test means the first index checked is length - 1, and
                // the loop ends after index 0.
                length--;
                if (length < 0) {
                    break;
                } else if (hVideoConfiguration.equals(this.configs[length])) {
                    location = length;
                    break;
                }
            }
        }
        return location;
    }

    /**
     * Internal change path that skips the public reservation check; force first takes the
     * reservation away from its current holder.
     */
    void modifyVideoConfiguration(HVideoConfiguration hVideoConfiguration, boolean force) throws HConfigurationException {
        // Tests identity, not equality; an equal but distinct object falls through and is caught
        // by the equality test in modifyVideoConfigurationNoReserve.
        if (hVideoConfiguration == getCurrentConfiguration()) {
            return;
        }
        boolean reserved = false;
        if (force) {
            forceRelease();
        }
        // If nobody holds the device, it is reserved for the length of the change by a client that
        // always agrees to give it up.
        if (getClient() == null) {
            reserved = reserveDevice(new ResourceClient() {
                @Override
                public boolean requestRelease(ResourceProxy resourceProxy, Object obj) {
                    return true;
                }

                @Override
                public void release(ResourceProxy resourceProxy) {
                }

                @Override
                public void notifyRelease(ResourceProxy resourceProxy) {
                }
            });
        }
        try {
            modifyVideoConfigurationNoReserve(hVideoConfiguration);
        } finally {
            // Released only when this call made the reservation, and in finally, so a thrown
            // HConfigurationException cannot leave it held.
            if (reserved) {
                releaseDevice();
            }
        }
    }

    /**
     * Null and unknown configurations throw, and an equal configuration returns silently with no
     * event. Otherwise the stored reference is replaced and listeners are notified.
     */
    void modifyVideoConfigurationNoReserve(HVideoConfiguration hVideoConfiguration) throws HConfigurationException {
        if (hVideoConfiguration == null) {
            throw new HConfigurationException();
        }
        if (hVideoConfiguration.equals(this.currentConfig)) {
            return;
        }
        if (getConfigArrayLocation(hVideoConfiguration) == -1) {
            throw new HConfigurationException();
        }
        this.currentConfig = hVideoConfiguration;
        fireHScreenConfigurationEvent();
    }

    /**
     * Turns a generic screen template into a video template and asks the device for its best
     * match, which may be null.
     */
    static HVideoConfiguration getCompatibleVideoConfiguration(HScreenConfigTemplate hScreenConfigTemplate, HVideoDevice hVideoDevice) {
        return hVideoDevice.getBestConfiguration(constructVideoConfigTemplate(hScreenConfigTemplate));
    }

    /**
     * Carries over only interlacing, flicker filtering, aspect ratio, resolution and screen
     * rectangle; the impact and mixing preferences stay at the new template's defaults.
     */
    private static HVideoConfigTemplate constructVideoConfigTemplate(HScreenConfigTemplate hScreenConfigTemplate) {
        BDVideoConfigTemplate bDVideoConfigTemplate = new BDVideoConfigTemplate();
        bDVideoConfigTemplate.setPreference(HScreenConfigTemplate.INTERLACED_DISPLAY, hScreenConfigTemplate.getPreferencePriority(HScreenConfigTemplate.INTERLACED_DISPLAY));
        bDVideoConfigTemplate.setPreference(HScreenConfigTemplate.FLICKER_FILTERING, hScreenConfigTemplate.getPreferencePriority(HScreenConfigTemplate.FLICKER_FILTERING));
        bDVideoConfigTemplate.setPreference(HScreenConfigTemplate.PIXEL_ASPECT_RATIO, hScreenConfigTemplate.getPreferenceObject(HScreenConfigTemplate.PIXEL_ASPECT_RATIO), hScreenConfigTemplate.getPreferencePriority(HScreenConfigTemplate.PIXEL_ASPECT_RATIO));
        bDVideoConfigTemplate.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, hScreenConfigTemplate.getPreferenceObject(HScreenConfigTemplate.PIXEL_RESOLUTION), hScreenConfigTemplate.getPreferencePriority(HScreenConfigTemplate.PIXEL_RESOLUTION));
        // The rectangle is always set as PREFERRED, so the priority the source gave it is never
        // used.
        bDVideoConfigTemplate.setPreference(HScreenConfigTemplate.SCREEN_RECTANGLE, hScreenConfigTemplate.getPreferenceObject(HScreenConfigTemplate.SCREEN_RECTANGLE), HScreenConfigTemplate.PREFERRED);
        // KEEP_RESOLUTION can only be read from a BDVideoConfigTemplate; other sources leave it at
        // the new template's default.
        if (hScreenConfigTemplate instanceof BDVideoConfigTemplate) {
            BDVideoConfigTemplate bDVideoConfigTemplate2 = (BDVideoConfigTemplate) hScreenConfigTemplate;
            bDVideoConfigTemplate.setPreference(BDVideoConfigTemplate.KEEP_RESOLUTION, bDVideoConfigTemplate2.getPreferenceObject(BDVideoConfigTemplate.KEEP_RESOLUTION), bDVideoConfigTemplate2.getPreferencePriority(BDVideoConfigTemplate.KEEP_RESOLUTION));
        }
        return bDVideoConfigTemplate;
    }
}
