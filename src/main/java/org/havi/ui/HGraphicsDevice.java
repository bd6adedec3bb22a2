/*
 * Keeps a fixed table of fourteen graphics configurations, filled by initConfigs, and the active
 * one in the inherited currentConfig. getBestConfiguration filters that table with the screen
 * check, drops entries whose effect on the screen's video or background device breaks a hard rule,
 * and scores the rest by soft mismatches. setGraphicsConfiguration asks HScreen.manager to apply a
 * choice, updates this device, and then reconfigures the video and background devices when the
 * manager reports them changed. modifyGraphicsConfiguration is the package path that reserves the
 * device itself if nobody holds it. initConfigs must run before any search, because table entries
 * stay null until it does.
 */
package org.havi.ui;

import com.philips.bluray.graphics.devices.BDJDeviceConfig;
import com.philips.bluray.logger.Log;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;

public class HGraphicsDevice extends HScreenDevice
{
  /**
   * Fourteen slots, all filled by initConfigs; getConfigurations returns this array itself.
   */
  private HGraphicsConfiguration[] configs;
  private HGraphicsConfiguration defaultConfig;
  private HScreen hScreen;
  private static final String ENTNAME = HGraphicsDevice.class.getName();

  protected HGraphicsDevice()
  {
    configs = new HGraphicsConfiguration[14];

    defaultConfig = null;

    hScreen = null;
  }

  /**
   * The screen must not be null: it is later used to reach the default video and background
   * devices.
   */
  HGraphicsDevice(HScreen hScreen1)
  {
    this();
    hScreen = hScreen1;
    hScreen1.addDeviceChangedListener();
  }

  public HGraphicsConfiguration[] getConfigurations()
  {
    return configs;
  }

  public HGraphicsConfiguration getDefaultConfiguration()
  {
    return defaultConfig;
  }

  /**
   * A null template returns the default configuration with no search. Otherwise the lowest score
   * wins, and ties keep the earlier index because only a strictly smaller score replaces the best.
   * Returns null when every entry is filtered out or rejected.
   */
  public HGraphicsConfiguration getBestConfiguration(HGraphicsConfigTemplate hGraphicsConfigTemplate)
  {
    HGraphicsConfiguration bestConfig = null;
    int bestScore = Integer.MAX_VALUE;
    if (hGraphicsConfigTemplate == null) {
      return getDefaultConfiguration();
    }
    // Works on a copy so the resolution requirement added below never changes the caller's
    // template.
    hGraphicsConfigTemplate = new HGraphicsConfigTemplate(hGraphicsConfigTemplate);
    // While video plays and the caller left resolution open, the current video resolution becomes
    // REQUIRED, so only configurations that match the video can pass the screen check.
    if ((HScreen.isVideoPlaying()) && (hGraphicsConfigTemplate.getPreferencePriority(HScreenConfigTemplate.PIXEL_RESOLUTION) == HScreenConfigTemplate.DONT_CARE))
    {
      HVideoConfiguration currentVideoConfig = hScreen.getDefaultHVideoDevice().getCurrentConfiguration();
      hGraphicsConfigTemplate.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, currentVideoConfig.getPixelResolution(), HScreenConfigTemplate.REQUIRED);
    }
    for (int index = 0; index < configs.length; index++)
    {
      HGraphicsConfiguration tempConfig = configs[index];
      int score = 0;
      // Only entries that pass the screen check are compared with the video and background
      // devices.
      if (tempConfig.isScreenCompatibleConfiguration(hGraphicsConfigTemplate))
      {
        // a required/required-not conflict with the video or background device rejects the config;
        // a preferred/preferred-not mismatch only raises its score
        int rejected = 0;
        HGraphicsConfigTemplate configTemplate = tempConfig.getConfigTemplate();
        HVideoDevice videoDevice = hScreen.getDefaultHVideoDevice();
        int videoPriority = hGraphicsConfigTemplate.getPreferencePriority(HScreenConfigTemplate.ZERO_VIDEO_IMPACT);
        if (HScreen.conflictsWithVideoConfiguration(configTemplate, videoDevice.getCurrentConfiguration()))
        {
          // The ternary applies to the whole || expression, so once rejected is 1 it stays 1. A
          // video conflict rejects only when zero video impact is REQUIRED, and adds a point when
          // it is PREFERRED.
          rejected = (rejected != 0) || (videoPriority == HScreenConfigTemplate.REQUIRED) ? 1 : 0;
          if (videoPriority == HScreenConfigTemplate.PREFERRED) {
            score++;
          }
        }
        else
        {
          // Without a conflict, REQUIRED_NOT rejects and PREFERRED_NOT adds a point.
          rejected = (rejected != 0) || (videoPriority == HScreenConfigTemplate.REQUIRED_NOT) ? 1 : 0;
          if (videoPriority == HScreenConfigTemplate.PREFERRED_NOT) {
            score++;
          }
        }
        HBackgroundDevice backgroundDevice = hScreen.getDefaultHBackgroundDevice();
        int backgroundPriority = hGraphicsConfigTemplate.getPreferencePriority(HScreenConfigTemplate.ZERO_BACKGROUND_IMPACT);
        // The same rules apply with ZERO_BACKGROUND_IMPACT against the background device's current
        // configuration.
        if (HScreen.conflictsWithBackgroundConfiguration(configTemplate, backgroundDevice.getCurrentConfiguration()))
        {
          rejected = (rejected != 0) || (backgroundPriority == HScreenConfigTemplate.REQUIRED) ? 1 : 0;
          if (backgroundPriority == HScreenConfigTemplate.PREFERRED) {
            score++;
          }
        }
        else
        {
          rejected = (rejected != 0) || (backgroundPriority == HScreenConfigTemplate.REQUIRED_NOT) ? 1 : 0;
          if (backgroundPriority == HScreenConfigTemplate.PREFERRED_NOT) {
            score++;
          }
        }
        if (rejected == 0)
        {
          // Adds the template's unmatched-preference count: one video point plus two unmatched
          // preferences scores 3, which only a later entry scoring 2 or less can beat.
          score += tempConfig.getUnmatchedCount(hGraphicsConfigTemplate);
          if (score < bestScore)
          {
            bestScore = score;
            bestConfig = tempConfig;
          }
        }
      }
    }
    return bestConfig;
  }

  /**
   * Tries templates in array order and returns the first non-null result, even if a later template
   * fits better. A null entry yields the default configuration and, once initConfigs has run, ends
   * the loop. An empty array gives null.
   */
  public HGraphicsConfiguration getBestConfiguration(HGraphicsConfigTemplate[] templates)
  {
    HGraphicsConfiguration bestConfig = null;
    for (int index = 0; index < templates.length; index++)
    {
      bestConfig = getBestConfiguration(templates[index]);
      if (bestConfig != null) {
        break;
      }
    }
    return bestConfig;
  }

  public HGraphicsConfiguration getCurrentConfiguration()
  {
    // currentConfig is inherited and is null until a configuration has been applied.
    return (HGraphicsConfiguration)currentConfig;
  }

  /**
   * Checks run in order: null argument, a holding client (else HPermissionDeniedException), an
   * early true when the configuration already equals the current one, then membership in the
   * table. Only then is the platform manager asked.
   */
  public boolean setGraphicsConfiguration(HGraphicsConfiguration hGraphicsConfiguration)
    throws SecurityException, HPermissionDeniedException, HConfigurationException
  {
    int graphicsChanged = 0;
    if (hGraphicsConfiguration == null) {
      throw new NullPointerException();
    }
    if (getClient() == null) {
      throw new HPermissionDeniedException();
    }
    if (hGraphicsConfiguration.equals(currentConfig)) {
      return true;
    }
    int location = getConfigArrayLocation(hGraphicsConfiguration);
    if (location == -1) {
      throw new HConfigurationException("Invalid graphics configuration");
    }
    // The manager receives a resolution type derived from the pixel resolution, plus the interlace
    // flag; null means the platform refused, and nothing has changed yet.
    BDJDeviceConfig deviceConfig = HScreen.manager.setGraphicsConfiguration(getResolutionType(hGraphicsConfiguration.getPixelResolution()), hGraphicsConfiguration.getInterlaced());

    if (deviceConfig == null) {
      throw new HConfigurationException("Invalid graphics configuration");
    }
    // currentConfig is replaced and listeners notified only when the manager reports that graphics
    // actually changed.
    if (deviceConfig.isGraphicsChanged())
    {
      currentConfig = hGraphicsConfiguration;
      graphicsChanged = 1;
      fireHScreenConfigurationEvent();
    }
    // When the manager reports that video changed too, a template built from its result picks a
    // compatible video configuration, applied without forced release. If none is found it throws,
    // and by then currentConfig may already be the new value.
    if (deviceConfig.isVideoChanged())
    {
      HScreenConfigTemplate screenConfigTemplate = HScreen.constructScreenConfigTemplate(deviceConfig, HScreen.VIDEO);
      HVideoDevice videoDevice = hScreen.getDefaultHVideoDevice();
      HVideoConfiguration videoConfiguration = HVideoDevice.getCompatibleVideoConfiguration(screenConfigTemplate, videoDevice);

      if (videoConfiguration == null) {
        throw new HConfigurationException("Invalid video configuration");
      }
      videoDevice.modifyVideoConfiguration(videoConfiguration, false);
    }
    // Same steps for the background device, also passing whether the background is a still image.
    if (deviceConfig.isBackgroundChanged())
    {
      HScreenConfigTemplate screenConfigTemplate = HScreen.constructScreenConfigTemplate(deviceConfig, HScreen.BG);
      HBackgroundDevice backgroundDevice = hScreen.getDefaultHBackgroundDevice();
      HBackgroundConfiguration backgroundConfiguration = HBackgroundDevice.getCompatibleBackgroundConfiguration(screenConfigTemplate, backgroundDevice, deviceConfig.isBackgroundStillImage());

      if (backgroundConfiguration == null) {
        throw new HConfigurationException("Invalid background configuration");
      }
      backgroundDevice.modifyBackgroundConfiguration(backgroundConfiguration, false);
    }
    if (HScreen.manager.setGraphicsConfiguration(getResolutionType(hGraphicsConfiguration.getPixelResolution()), hGraphicsConfiguration.getInterlaced()) == null) {
      throw new HConfigurationException("Invalid graphics configuration");
    }
    return true;
  }

  /**
   * The same instance returns at once. If forceRelease is set, the device is first taken from its
   * holder. If no client holds it, it is reserved with a client that always agrees to release. The
   * finally block releases only a reservation made here, even when the change throws.
   */
  void modifyGraphicsConfiguration(HGraphicsConfiguration hGraphicsConfiguration, boolean forceRelease)
    throws HConfigurationException
  {
    if (hGraphicsConfiguration == getCurrentConfiguration()) {
      return;
    }
    boolean reserved = false;
    if (forceRelease) {
      forceRelease();
    }
    if (getClient() == null) {
      reserved = reserveDevice(new ResourceClient()
      {
        public boolean requestRelease(ResourceProxy paramResourceProxy, Object paramObject)
        {
          return true;
        }

        public void release(ResourceProxy paramResourceProxy)
        {
        }

        public void notifyRelease(ResourceProxy paramResourceProxy)
        {
        }
      });
    }
    try
    {
      modifyGraphicsConfigurationNoReserve(hGraphicsConfiguration);
    }
    finally
    {
      if (reserved) {
        releaseDevice();
      }
    }
  }

  /**
   * Uses equals, so an equal configuration is a no-op. It never calls the platform manager and
   * fires the event whenever it replaces currentConfig.
   */
  void modifyGraphicsConfigurationNoReserve(HGraphicsConfiguration hGraphicsConfiguration) throws HConfigurationException
  {
    if (hGraphicsConfiguration.equals(currentConfig)) {
      return;
    }
    int location = getConfigArrayLocation(hGraphicsConfiguration);
    if (location == -1) {
      throw new HConfigurationException();
    }
    currentConfig = hGraphicsConfiguration;
    fireHScreenConfigurationEvent();
  }

  /**
   * Scans from the last index down and returns the highest index that is equal; returns -1 for
   * null or no match.
   */
  int getConfigArrayLocation(HGraphicsConfiguration hGraphicsConfiguration)
  {
    int location = -1;
    if (hGraphicsConfiguration != null)
    {
      for (int index = configs.length - 1; index >= 0; index--) {
        if (hGraphicsConfiguration.equals(configs[index])) {
          return index;
        }
      }
      return location;
    }
    return location;
  }

  /**
   * Turns a generic screen template into a graphics template and runs the single-template search
   * on the given device.
   */
  static HGraphicsConfiguration getCompatibleGraphicsConfiguration(HScreenConfigTemplate screenConfigTemplate, HGraphicsDevice graphicsDevice)
  {
    return graphicsDevice.getBestConfiguration(constructGraphicsConfigTemplate(screenConfigTemplate));
  }

  /**
   * Copies the interlace and flicker priorities, and the aspect ratio and resolution with their
   * objects. The screen rectangle is always requested as PREFERRED, whatever priority the source
   * gave it.
   */
  private static HGraphicsConfigTemplate constructGraphicsConfigTemplate(HScreenConfigTemplate screenConfigTemplate)
  {
    HGraphicsConfigTemplate graphicsConfigTemplate = new HGraphicsConfigTemplate();
    graphicsConfigTemplate.setPreference(HScreenConfigTemplate.INTERLACED_DISPLAY, screenConfigTemplate.getPreferencePriority(HScreenConfigTemplate.INTERLACED_DISPLAY));

    graphicsConfigTemplate.setPreference(HScreenConfigTemplate.FLICKER_FILTERING, screenConfigTemplate.getPreferencePriority(HScreenConfigTemplate.FLICKER_FILTERING));

    graphicsConfigTemplate.setPreference(HScreenConfigTemplate.PIXEL_ASPECT_RATIO, screenConfigTemplate.getPreferenceObject(HScreenConfigTemplate.PIXEL_ASPECT_RATIO), screenConfigTemplate.getPreferencePriority(HScreenConfigTemplate.PIXEL_ASPECT_RATIO));

    graphicsConfigTemplate.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, screenConfigTemplate.getPreferenceObject(HScreenConfigTemplate.PIXEL_RESOLUTION), screenConfigTemplate.getPreferencePriority(HScreenConfigTemplate.PIXEL_RESOLUTION));

    graphicsConfigTemplate.setPreference(HScreenConfigTemplate.SCREEN_RECTANGLE, screenConfigTemplate.getPreferenceObject(HScreenConfigTemplate.SCREEN_RECTANGLE), HScreenConfigTemplate.PREFERRED);

    return graphicsConfigTemplate;
  }

  /**
   * Fills the table in pairs: each even index passes true for flicker filtering and interlacing,
   * the next odd index false. The pairs cover resolution codes 1, 2, 5, 4 and 6 with the listed
   * pixel aspect ratios. The entry matching the platform manager's active configuration is then
   * made current without a reservation.
   */
  void initConfigs()
  {
    HScreenRectangle screenRect = getScreenRectangle();
    // Each entry receives this copy rather than the device's own rectangle object.
    HScreenRectangle rectangle = new HScreenRectangle(screenRect.x, screenRect.y, screenRect.width, screenRect.height);
    configs[0] = new HGraphicsConfiguration(true, true, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_1_1), getResolutionDimension(1), rectangle, this);
    configs[1] = new HGraphicsConfiguration(false, false, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_1_1), getResolutionDimension(1), rectangle, this);
    configs[2] = new HGraphicsConfiguration(true, true, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_1_1), getResolutionDimension(2), rectangle, this);
    configs[3] = new HGraphicsConfiguration(false, false, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_1_1), getResolutionDimension(2), rectangle, this);
    configs[4] = new HGraphicsConfiguration(true, true, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_120_99), getResolutionDimension(5), rectangle, this);
    configs[5] = new HGraphicsConfiguration(false, false, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_120_99), getResolutionDimension(5), rectangle, this);
    configs[6] = new HGraphicsConfiguration(true, true, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_11_10), getResolutionDimension(5), rectangle, this);
    configs[7] = new HGraphicsConfiguration(false, false, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_11_10), getResolutionDimension(5), rectangle, this);
    configs[8] = new HGraphicsConfiguration(true, true, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_64_45), getResolutionDimension(4), rectangle, this);
    configs[9] = new HGraphicsConfiguration(false, false, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_64_45), getResolutionDimension(4), rectangle, this);
    configs[10] = new HGraphicsConfiguration(true, true, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_48_45), getResolutionDimension(4), rectangle, this);
    configs[11] = new HGraphicsConfiguration(false, false, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_48_45), getResolutionDimension(4), rectangle, this);
    configs[12] = new HGraphicsConfiguration(true, true, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_1_1), getResolutionDimension(6), rectangle, this);
    configs[13] = new HGraphicsConfiguration(false, false, getPixelAspectRatioDimension(PIXEL_ASPECT_RATIO_1_1), getResolutionDimension(6), rectangle, this);

    // configs[0] is what a null template gets, independent of which entry becomes current below.
    defaultConfig = configs[0];
    HGraphicsConfiguration compatibleConfig = getCompatibleGraphicsConfiguration(HScreen.constructScreenConfigTemplate(HScreen.manager.getActiveConfiguration(), HScreen.GRAPHICS), this);
    try
    {
      modifyGraphicsConfigurationNoReserve(compatibleConfig);
    }
    catch (HConfigurationException e)
    {
      // A rejected configuration is only logged, and the device keeps its previous current
      // configuration.
      Log.error(ENTNAME, "initConfigs() caused an HConfigurationException");
    }
  }

}
