/*
 * Provides the one screen object, which hands out one lazily created background, video and
 * graphics device each and picks or applies combinations of their configurations that do not
 * conflict. getCoherentScreenConfigurations sorts the templates by type with checkTemplates.
 * getConfigList then dispatches to a getCoherentConfigurations overload, which searches the
 * devices' configuration arrays in nested loops for the first acceptable combination.
 * setCoherentScreenConfigurations maps each requested configuration onto a device's known one,
 * checks the set with checkAllConfigurationsCoherent and then applies them one by one. Conflicts
 * are judged by rebuilding one configuration's template as a video, graphics or background
 * template and asking whether it supports the other configuration, while device change events from
 * the shared static manager arrive through DeviceListener and are turned into templates by
 * constructScreenConfigTemplate.
 */
package org.havi.ui;

import com.philips.bluray.graphics.devices.BDJDeviceConfig;
import com.philips.bluray.graphics.devices.BDJDeviceEvent;
import com.philips.bluray.graphics.devices.BDJDeviceListener;
import com.philips.bluray.graphics.devices.BDJDeviceManager;
import com.philips.bluray.logger.Log;
import com.philips.bluray.media.support.player.PlayerManagerFactory;
import com.philips.bluray.ui.DeviceConfigrationsHelper;

import java.awt.Dimension;

import org.bluray.ui.BDVideoConfigTemplate;

public class HScreen {

   /**
    * Listener attached to manager by addDeviceChangedListener; it stays null until then, and
    * dispose uses it to unregister before clearing the references.
    */
   private DeviceListener deviceListener = null;
   
   /**
    * Slot indices into the per-type arrays filled by checkTemplates and read by getConfigList, and
    * also the type codes accepted by constructScreenConfigTemplate, which returns null for any
    * other code.
    */
   static final int GRAPHICS = 0;
   static final int VIDEO = 1;
   static final int BG = 2;
   
   /**
    * Lengths of the results built by the two- and three-layer getCoherentConfigurations overloads,
    * and the template counts that getConfigList dispatches on.
    */
   private static final int CONFIG_ARRAY_LENGTH_TWO_CONFIGS = 2;
   private static final int CONFIG_ARRAY_LENGTH_THREE_CONFIGS = 3;
	private static final String ENTNAME = HScreen.class.getName(); 

   /**
    * Singleton created by getDefaultHScreen and reset to null by dispose.
    */
   private static HScreen screen = null;
   /**
    * Each device is built on first request by its getDefault getter, which also calls initConfigs;
    * deviceChanged reads these fields directly rather than through the getters.
    */
   private HBackgroundDevice hBackgroundDevice = null;
   private HGraphicsDevice hGraphicsDevice = null;
   private HVideoDevice hVideoDevice =  null;
   
  /**
   * Static, so every instance shares it; each constructor call overwrites it, and dispose sets it
   * to null together with screen.
   */
  static BDJDeviceManager manager = null;

   /**
    * Package-private; getDefaultHScreen passes BDJDeviceManager.getInstance() here.
    */
   HScreen(BDJDeviceManager m)
   {
	    manager = m;
   }

   /**
    * Always a one-element array holding the default screen, which is created if needed.
    */
   public static synchronized HScreen[] getHScreens() {
	   HScreen[] screens = {getDefaultHScreen()};
	   return screens;
   }

   /**
    * Does nothing when no screen exists; the listener is removed from manager first because
    * manager is the last reference cleared.
    */
   static void dispose() {
     if(screen!=null) {
       if(screen.deviceListener!=null) {
         manager.removeDeviceChangedListener(screen.deviceListener);
       }
       screen.hBackgroundDevice = null;
       screen.hVideoDevice = null;
       screen.hGraphicsDevice = null;
       screen = null;
       manager = null;
     }
   }
   
   /**
    * getDefault HScreen
    */
   public static synchronized HScreen getDefaultHScreen() {
	   // Synchronized on the class, so concurrent first calls create only one instance.
	   if(screen==null) {
		   screen = new HScreen(BDJDeviceManager.getInstance());
		}
		return screen;
	}

   public synchronized HVideoDevice[] getHVideoDevices() {
      HVideoDevice[] vdv = { getDefaultHVideoDevice() };
      return vdv;
   }
   
   /**
    * Synchronized on the screen, so the device is built and its configurations initialised once,
    * and initConfigs finishes before the device is returned to any caller.
    */
   public synchronized HVideoDevice getDefaultHVideoDevice() {
     if(hVideoDevice==null) {
       hVideoDevice = new HVideoDevice(this);
       hVideoDevice.initConfigs();
     }
     return hVideoDevice;
   }
   
   /**
    * A null template array gives null without consulting the device; otherwise the device's own
    * best match is returned.
    */
   public HVideoConfiguration getBestConfiguration(HVideoConfigTemplate[] hvctemplates) {
     HVideoConfiguration hvconfig = null;
     HVideoDevice hvd = getDefaultHVideoDevice();
     if(hvd!=null && hvctemplates!=null)
       hvconfig = hvd.getBestConfiguration(hvctemplates);
     return hvconfig;
   }
   
   public synchronized HGraphicsDevice[] getHGraphicsDevices() {
     HGraphicsDevice[] gdv = { getDefaultHGraphicsDevice() };
     return gdv;
   }
   
   public synchronized HGraphicsDevice getDefaultHGraphicsDevice() {
     if(hGraphicsDevice==null) {
       hGraphicsDevice = new HGraphicsDevice(this);
       hGraphicsDevice.initConfigs();
     }
     return hGraphicsDevice;
   }
   
   public HGraphicsConfiguration getBestConfiguration(HGraphicsConfigTemplate[] hgctemplates) {
     HGraphicsConfiguration hgconfig = null;
     HGraphicsDevice hgd = getDefaultHGraphicsDevice();
     if(hgd!=null && hgctemplates!=null) {
       hgconfig = hgd.getBestConfiguration(hgctemplates);
     }
     return hgconfig;
   }

   public synchronized HBackgroundDevice[] getHBackgroundDevices() {
     HBackgroundDevice[] bdv = { getDefaultHBackgroundDevice() };
     return bdv;
   }
   
   public synchronized HBackgroundDevice getDefaultHBackgroundDevice() {
     if(hBackgroundDevice==null) {
       hBackgroundDevice = new HBackgroundDevice(this);
       hBackgroundDevice.initConfigs();
     }
     return hBackgroundDevice;
   }
   
   public HBackgroundConfiguration getBestConfiguration(HBackgroundConfigTemplate[] hbctemplates) {
     HBackgroundConfiguration hbconfig = null;
     HBackgroundDevice hbd = getDefaultHBackgroundDevice();
     if(hbd!=null && hbctemplates!=null)
       hbconfig = hbd.getBestConfiguration(hbctemplates);
     return hbconfig;
   }

   /**
    * Throws IllegalArgumentException for a null or empty array. Returns null when checkTemplates
    * reports a repeated or unrecognised template type, or when no combination satisfies every
    * template. Example: [graphics, graphics] makes the second iteration of checkTemplates find
    * nothing new, so it returns true and this method returns null without searching.
    */
   public HScreenConfiguration[] getCoherentScreenConfigurations(HScreenConfigTemplate[] hsconfigtemplates) {
     if(hsconfigtemplates==null || hsconfigtemplates.length==0)
       throw new IllegalArgumentException();
     // Slots GRAPHICS, VIDEO and BG receive, per type, the index of that type's template in the
     // input and that device's configuration array; -1 and null mark a type not asked for.
     int[] configIndices = { -1, -1, -1 }; 
     HScreenConfiguration[][] configLists = { null, null, null };
     boolean allTypes = checkTemplates(hsconfigtemplates, configLists, configIndices);
     HScreenConfiguration[] returnList = null;
     if(!allTypes) {
       returnList = getConfigList(hsconfigtemplates, configLists, configIndices);
     }
     return returnList;
   }
   
   /**
    * Returns false when the configurations conflict or a device refuses one. Throws
    * HConfigurationException when an entry is not one of its device's known configurations, is of
    * none of the three types, or repeats a type already seen.
    */
   public boolean setCoherentScreenConfigurations(HScreenConfiguration[] hsconfigs)
                                                  throws SecurityException, HPermissionDeniedException,
                                                         HConfigurationException {
     HBackgroundConfiguration hbconfig = null;
     HGraphicsConfiguration hgconfig = null;
     HVideoConfiguration hvconfig = null;
     boolean modified = true;
     HBackgroundDevice hBackgroundDevice = getDefaultHBackgroundDevice();
     HGraphicsDevice hGraphicsDevice = getDefaultHGraphicsDevice();
     HVideoDevice hVideoDevice =  getDefaultHVideoDevice();

     if(hsconfigs==null || hsconfigs.length==0)
       throw new IllegalArgumentException();
     
     // set once a configuration is found that the devices do not know
     boolean foundInvalid = false;
     // This first loop only validates: a second background configuration fails the hbconfig ==
     // null test, falls through every branch, leaves valid false and ends the loop.
     for(int i = 0; !foundInvalid && i < hsconfigs.length; i++) {
       boolean valid = false;
       if(hsconfigs[i] instanceof HBackgroundConfiguration && hbconfig == null) {
         int configloc = hBackgroundDevice.getConfigArrayLocation((HBackgroundConfiguration)hsconfigs[i]);
         if(configloc >= 0) {
           valid = true;
           // Coherence is later checked on the device's stored configuration at that index, not on
           // the caller's object.
           hbconfig = hBackgroundDevice.getConfigurations()[configloc];
         }
       } else if(hsconfigs[i] instanceof HGraphicsConfiguration && hgconfig == null) {
         int configloc = hGraphicsDevice.getConfigArrayLocation((HGraphicsConfiguration)hsconfigs[i]);
         if(configloc >= 0) {
           valid = true;
           hgconfig = hGraphicsDevice.getConfigurations()[configloc];
         }
       } else if(hsconfigs[i] instanceof HVideoConfiguration && hvconfig == null) {
         int configloc = hVideoDevice.getConfigArrayLocation((HVideoConfiguration)hsconfigs[i]);
         if(configloc >= 0) {
           valid = true;
           hvconfig = hVideoDevice.getConfigurations()[configloc];
         }
       }
       foundInvalid = !valid;
     }
     if(foundInvalid) {
       throw new HConfigurationException("setCoherentScreenConfigurations cannot find " +
                                         "a valid configuration");
     }
     // Only types present in hsconfigs are non-null here, so absent layers are left out of the
     // check.
     boolean coherent = checkAllConfigurationsCoherent(hbconfig, hvconfig, hgconfig);
     
     if(coherent) {
       // Applies in array order and stops at the first device that returns false; layers set
       // before that keep their new configuration.
       for(int i = 0; i < hsconfigs.length && modified; i++) {
         if(hsconfigs[i] instanceof HBackgroundConfiguration) {
           HBackgroundConfiguration thehbconfig = (HBackgroundConfiguration)hsconfigs[i];
           modified = hBackgroundDevice.setBackgroundConfiguration(thehbconfig);
         } else if(hsconfigs[i] instanceof HGraphicsConfiguration) {
           HGraphicsConfiguration thehgconfig = (HGraphicsConfiguration)hsconfigs[i];
           modified = hGraphicsDevice.setGraphicsConfiguration(thehgconfig);
         } else if(hsconfigs[i] instanceof HVideoConfiguration) {
           HVideoConfiguration thehvconfig = (HVideoConfiguration)hsconfigs[i];
           modified = hVideoDevice.setVideoConfiguration(thehvconfig);
         } 
       }
     } else modified = false;
     return modified;
   }
   
   /**
    * Each iteration starts with allTypes true and clears it only when the template introduces a
    * type not yet recorded, filling that type's slots. The loop therefore stops at the first
    * repeated or unknown template, and true is returned. Example: [video, background] records
    * VIDEO=0 and BG=1 and returns false; [video, video] returns true at index 1.
    */
   private boolean checkTemplates(HScreenConfigTemplate[] tmps,
                                HScreenConfiguration[][] configs, int[] configIndices) {
     boolean allTypes = false;
     
     for(int i = 0; !allTypes && i < tmps.length; i++) {
       allTypes = true;
       if(tmps[i] instanceof HGraphicsConfigTemplate && configs[GRAPHICS]==null) {
         allTypes = false;
         configs[GRAPHICS] = getDefaultHGraphicsDevice().getConfigurations();
         configIndices[GRAPHICS] = i;
       } else if(tmps[i] instanceof HVideoConfigTemplate && configs[VIDEO]==null) {
         allTypes = false;
         configs[VIDEO] = getDefaultHVideoDevice().getConfigurations();
         configIndices[VIDEO] = i;
       } else if(tmps[i] instanceof HBackgroundConfigTemplate && configs[BG]==null) {
         allTypes = false;
         configs[BG] = getDefaultHBackgroundDevice().getConfigurations();
         configIndices[BG] = i;
       }
     }
     return allTypes;
   }

   /**
    * Chooses the search by template count; with two templates, which type is absent decides the
    * overload. checkTemplates has already guaranteed that each type appears at most once.
    */
   private HScreenConfiguration[] getConfigList(HScreenConfigTemplate[] tmps,
                                                HScreenConfiguration[][] configs, int[] configIndices) {
     HScreenConfiguration[] returnList =  new HScreenConfiguration[tmps.length];
     if(tmps.length==CONFIG_ARRAY_LENGTH_THREE_CONFIGS) {
       returnList = getCoherentConfigurations((HBackgroundConfiguration[])configs[BG],
                                              (HBackgroundConfigTemplate)tmps[configIndices[BG]],
                                              (HVideoConfiguration[])configs[VIDEO],
                                              (HVideoConfigTemplate)tmps[configIndices[VIDEO]],
                                              (HGraphicsConfiguration[])configs[GRAPHICS],
                                              (HGraphicsConfigTemplate)tmps[configIndices[GRAPHICS]]);
     } else if(tmps.length==CONFIG_ARRAY_LENGTH_TWO_CONFIGS) {
       // configs[GRAPHICS] being null means the two templates are background and video.
       if(configs[GRAPHICS] == null) {
         returnList = getCoherentConfigurations((HBackgroundConfiguration[])configs[BG],
                                                (HBackgroundConfigTemplate)tmps[configIndices[BG]],
                                                (HVideoConfiguration[])configs[VIDEO],
                                                (HVideoConfigTemplate)tmps[configIndices[VIDEO]]);
       } else if(configs[VIDEO] == null) {
         returnList = getCoherentConfigurations((HBackgroundConfiguration[])configs[BG],
                                                (HBackgroundConfigTemplate)tmps[configIndices[BG]],
                                                (HGraphicsConfiguration[])configs[GRAPHICS],
                                                (HGraphicsConfigTemplate)tmps[configIndices[GRAPHICS]]);
       } else {
         returnList = getCoherentConfigurations((HVideoConfiguration[])configs[VIDEO],
                                                (HVideoConfigTemplate)tmps[configIndices[VIDEO]],
                                                (HGraphicsConfiguration[])configs[GRAPHICS],
                                                (HGraphicsConfigTemplate)tmps[configIndices[GRAPHICS]]);
       }
     } else if(tmps.length==1) {
       // A single template needs no coherence search, only the device's best match; the final else
       // can assume a background template because checkTemplates rejects unknown types before this
       // is reached.
       if(tmps[0] instanceof HGraphicsConfigTemplate) {
         returnList[0] = getDefaultHGraphicsDevice().getBestConfiguration((HGraphicsConfigTemplate)tmps[0]);
       } else if(tmps[0] instanceof HVideoConfigTemplate) {
         returnList[0] = getDefaultHVideoDevice().getBestConfiguration((HVideoConfigTemplate)tmps[0]);
       } else {
         returnList[0] = getDefaultHBackgroundDevice().getBestConfiguration((HBackgroundConfigTemplate)tmps[0]);
       }
     }
     // A null entry, as when getBestConfiguration finds no match, turns the whole result into
     // null; the loop condition then ends the scan.
     for(int i = 0; returnList!=null && i < returnList.length; i++) {
       if(returnList[i]==null) returnList = null;
     }
     return returnList;
   }


   /**
    * With a background configuration present, video and graphics are each checked against the
    * background's template, but not against each other; without one, graphics is checked against
    * the video template only when both exist. Fewer than two non-null arguments always give true.
    */
   private boolean checkAllConfigurationsCoherent( HBackgroundConfiguration hbc,
                                                   HVideoConfiguration hvc,
                                                   HGraphicsConfiguration hgc)
   {
      boolean res = true; // starting condition, configs are coherent
      if(hbc != null) {
         // check the other configurations against the background config template
         HBackgroundConfigTemplate bgConfTemp = hbc.getConfigTemplate();
         if(hvc != null) {
            res = res && !conflictsWithVideoConfiguration(bgConfTemp, hvc);
         }
         if(hgc != null) {
            res = res && !conflictsWithGraphicsConfiguration(bgConfTemp, hgc);
         }
      } else if(hvc != null && hgc != null) {
         // check the graphics config against the video config template
         HVideoConfigTemplate videoConfTemp = hvc.getConfigTemplate();
         res = res && !conflictsWithGraphicsConfiguration(videoConfTemp, hgc);
      } 

      return res;
   }
   
   /**
    * First-fit search: the outer loop walks background configurations and the inner one graphics
    * configurations, and the returnList == null condition in both loops ends the search at the
    * first supported, non-conflicting pair, so array order decides the winner. Returns null if
    * none is found; the result holds background at 0 and graphics at 1.
    */
   private HScreenConfiguration[] getCoherentConfigurations(HBackgroundConfiguration[] bgconfigs,
                                                            HBackgroundConfigTemplate bgtemplate,
                                                            HGraphicsConfiguration[] gconfigs,
                                                            HGraphicsConfigTemplate gtemplate) {
     
     HScreenConfiguration[] returnList = null;
     for(int j = 0; j < bgconfigs.length && returnList == null; j++) {
       if(bgtemplate.isConfigSupported(bgconfigs[j])) {
         for(int k = 0; k < gconfigs.length && returnList == null; k++) {
           if(gtemplate.isConfigSupported(gconfigs[k])) {
             if(!conflictsWithGraphicsConfiguration(bgconfigs[j].getConfigTemplate(),
                                                    gconfigs[k])) {
               returnList = new HScreenConfiguration[CONFIG_ARRAY_LENGTH_TWO_CONFIGS];
               returnList[0] = bgconfigs[j];
               returnList[1] = gconfigs[k];
             }
           }
         }
       }
     }
     return returnList;
   }

   /**
    * The same first-fit search over background and video; the result holds background at 0 and
    * video at 1, or is null.
    */
   private HScreenConfiguration[] getCoherentConfigurations(HBackgroundConfiguration[] bgconfigs,
                                                            HBackgroundConfigTemplate bgtemplate, 
                                                            HVideoConfiguration[] vconfigs,
                                                            HVideoConfigTemplate vtemplate) {
     HScreenConfiguration[] returnList = null;
     for(int i = 0; i < bgconfigs.length && returnList == null; i++) {
       if(bgtemplate.isConfigSupported(bgconfigs[i])) {
         for(int j = 0; j < vconfigs.length && returnList == null; j++) {
           if(vtemplate.isConfigSupported(vconfigs[j])) {
             if(!conflictsWithVideoConfiguration(bgconfigs[i].getConfigTemplate(),
                                                 vconfigs[j])) {
                  returnList = new HScreenConfiguration[CONFIG_ARRAY_LENGTH_TWO_CONFIGS];
                  returnList[0] = bgconfigs[i];
                  returnList[1] = vconfigs[j];
             }
           }
         }
       }
     }
     return returnList;
   }
   
   /**
    * Three-level first-fit search; a triple is accepted only when video and graphics each fit the
    * background's template and graphics fits the video's template. The work grows with the product
    * of the array lengths, e.g. 4, 3 and 5 configurations give up to 60 innermost checks. The
    * result holds background, video and graphics in that order.
    */
   private HScreenConfiguration[] getCoherentConfigurations(HBackgroundConfiguration[] bgconfigs,
                                                            HBackgroundConfigTemplate bgtemplate,
                                                            HVideoConfiguration[] vconfigs,
                                                            HVideoConfigTemplate vtemplate,
                                                            HGraphicsConfiguration[] gconfigs,
                                                            HGraphicsConfigTemplate gtemplate) {
     HScreenConfiguration[] returnList = null;
     for(int i = 0; i < bgconfigs.length && returnList == null; i++) {
       if(bgtemplate.isConfigSupported(bgconfigs[i])) {
         for(int j = 0; j < vconfigs.length && returnList == null; j++) {
           if(vtemplate.isConfigSupported(vconfigs[j])) {
             for(int k = 0; k < gconfigs.length && returnList == null; k++) {
               if(gtemplate.isConfigSupported(gconfigs[k])) {
                 if(!conflictsWithVideoConfiguration(bgconfigs[i].getConfigTemplate(),
                                                     vconfigs[j]) &&
                    !conflictsWithGraphicsConfiguration(bgconfigs[i].getConfigTemplate(),
                                                        gconfigs[k]) &&
                    !conflictsWithGraphicsConfiguration(vconfigs[j].getConfigTemplate(),
                                                        gconfigs[k])) {
                   returnList = new HScreenConfiguration[CONFIG_ARRAY_LENGTH_THREE_CONFIGS];
                   returnList[0] = bgconfigs[i];
                   returnList[1] = vconfigs[j];
                   returnList[2] = gconfigs[k];
                 }
               }
             }
           }
         }
       }
     }
     return returnList;
   }

   /**
    * First-fit search over video then graphics, checking graphics against the video
    * configuration's template; the result holds video at 0 and graphics at 1, or is null.
    */
   private HScreenConfiguration[] getCoherentConfigurations(HVideoConfiguration[] vconfigs,
                                                            HVideoConfigTemplate vtemplate,
                                                            HGraphicsConfiguration[] gconfigs,
                                                            HGraphicsConfigTemplate gtemplate) {
     HScreenConfiguration[] returnList = null;
     for(int i = 0; i < vconfigs.length && returnList == null; i++) {
       if(vtemplate.isConfigSupported(vconfigs[i])) {
         for(int j = 0; j < gconfigs.length && returnList == null; j++) {
           if(gtemplate.isConfigSupported(gconfigs[j])) {
             if(!conflictsWithGraphicsConfiguration(vconfigs[i].getConfigTemplate(), gconfigs[j])) {
               returnList = new HScreenConfiguration[CONFIG_ARRAY_LENGTH_TWO_CONFIGS];
               returnList[0] = vconfigs[i];
               returnList[1] = gconfigs[j];
             }
           }
         }
       }
     }
     return returnList;
   }
   
   /**
    * Registers at most one listener per screen, so repeated calls do nothing; manager must be set,
    * which holds once a screen has been constructed since the last dispose.
    */
   synchronized void addDeviceChangedListener() {
     if(deviceListener == null) {
       deviceListener = new DeviceListener();
       manager.addDeviceChangedListener(deviceListener);
     }
   }
   
   /**
    * Each layer that the event's BDJDeviceConfig flags as changed is handled on its own: a
    * template is built from the event, the device's static helper picks a compatible
    * configuration, and the device is told to switch to it. A failure is only logged and does not
    * stop the remaining layers, which run in background, graphics, video order.
    */
   void deviceChanged(BDJDeviceEvent e)
	   {
			// e.getConfig() is dereferenced several times here, so the event must carry a config.
			Log.debug(ENTNAME,"entering deviceChanged(): eventSrc="+e.getSrc()+
							", graphicsRes="+e.getConfig().graphicsResolution+
							", videoRes="+e.getConfig().videoResolution+
							", bgRes="+e.getConfig().backgroundResolution+
							", keepRes="+e.getConfig().keepResolution);

			// Events whose source is SRC_HAVI are ignored.
			if ( (e.getSrc() != BDJDeviceEvent.SRC_HAVI) )
			{
				BDJDeviceConfig deviceConfig = e.getConfig();

				if ( deviceConfig.isBackgroundChanged() )
				{
					// With the known BG code, constructScreenConfigTemplate returns a background
					// template rather than null.
					HScreenConfigTemplate bkgndTemplate = HScreen.constructScreenConfigTemplate( deviceConfig, HScreen.BG );
					
				   HBackgroundConfiguration bgConfig = HBackgroundDevice.getCompatibleBackgroundConfiguration( bkgndTemplate, 
					        hBackgroundDevice,
					        deviceConfig.isBackgroundStillImage() );

					try
					{
						hBackgroundDevice.modifyBackgroundConfiguration(bgConfig, true);
					}
					catch (HConfigurationException e1)
					{
						Log.error(ENTNAME,"HScreen.deviceChanged cannot modify background configuration");
					}
				}
				if ( deviceConfig.isGraphicsChanged() )
				{
					HScreenConfigTemplate graphicsTemplate = HScreen.constructScreenConfigTemplate( deviceConfig, HScreen.GRAPHICS );

					HGraphicsConfiguration gfxConfig = HGraphicsDevice.getCompatibleGraphicsConfiguration( graphicsTemplate, hGraphicsDevice );
					try
					{
						hGraphicsDevice.modifyGraphicsConfiguration(gfxConfig, true);
					}
					catch (HConfigurationException e1)
					{
						Log.error(ENTNAME,"HScreen.deviceChanged cannot modify graphics configuration");
					}
				}
				if ( deviceConfig.isVideoChanged() )
				{
					HScreenConfigTemplate videoTemplate = HScreen.constructScreenConfigTemplate( deviceConfig, HScreen.VIDEO );

					HVideoConfiguration videoConfig = HVideoDevice.getCompatibleVideoConfiguration( videoTemplate, hVideoDevice );

					try
					{
						hVideoDevice.modifyVideoConfiguration(videoConfig, true);
					}
					catch (HConfigurationException e1)
					{
						Log.error(ENTNAME,"HScreen.deviceChanged cannot modify video configuration");
					}
				}
			}
		}
   
   /**
    * Inner class so the callback reaches the owning screen through HScreen.this; every event is
    * forwarded unchanged.
    */
   class DeviceListener implements BDJDeviceListener {
     public void deviceChanged(BDJDeviceEvent e) {
              HScreen.this.deviceChanged(e);
           }
   }
   
   /**
    * True unless the video template rebuilt from config supports vidConf; only the preferences
    * copied by constructVideoConfigTemplate take part.
    */
   static boolean conflictsWithVideoConfiguration(HScreenConfigTemplate config,
                                                         HVideoConfiguration vidConf) {
      boolean res = true;    // start by assuming conflict
      
      HVideoConfigTemplate tmp = constructVideoConfigTemplate(config);
      if(tmp.isConfigSupported(vidConf))
         res = false;        // no conflict
      return res;
   }

   
   /**
    * Reports a conflict only if neither the graphics template rebuilt from config nor its
    * resolution-6 variant supports gConf.
    */
   public static boolean conflictsWithGraphicsConfiguration(HScreenConfigTemplate config,
                                                            HGraphicsConfiguration gConf) {

     boolean res = true;    // start by assuming conflict
     boolean extra = false;
     
     HGraphicsConfigTemplate  gtemp = constructGraphicsConfigTemplate(config);
     
     // a template asking for resolution 1 is also accepted when the
     // configuration matches the same template with resolution 6
     Dimension pres = 
      (Dimension)gtemp.getPreferenceObject(HScreenConfigTemplate.PIXEL_RESOLUTION);    
      
     if ( (pres != null) &&
           pres.equals(HScreenDevice.getResolutionDimension(1)) )
     {
      // A second, fresh template is built so that changing its resolution leaves gtemp untouched;
      // the priority is taken from gtemp, so a REQUIRED resolution stays REQUIRED.
      HGraphicsConfigTemplate  gtempNTSC = constructGraphicsConfigTemplate(config);
      gtempNTSC.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION,
                              HScreenDevice.getResolutionDimension(6),
                              gtempNTSC.getPreferencePriority(HScreenConfigTemplate.PIXEL_RESOLUTION) );                               

      extra = gtempNTSC.isConfigSupported(gConf);
     }
                  
     // Example: config asks for resolution 1, gConf has resolution 6 and every other preference
     // matches; gtemp rejects it, gtempNTSC accepts it, extra is true and the result is false.
     if(gtemp.isConfigSupported(gConf) || extra)
     {
        res = false;        // no conflict
     }

     return res;
   }
   

   /**
    * Background counterpart of the video check, using the template built by
    * constructBackgroundConfigTemplate.
    */
   static boolean conflictsWithBackgroundConfiguration(HScreenConfigTemplate config,
                                              HBackgroundConfiguration bgConf) {

      boolean res = true;    // start by assuming conflict
      
      HBackgroundConfigTemplate bgTemp = constructBackgroundConfigTemplate(config);
      if(bgTemp.isConfigSupported(bgConf))
         res = false;        // no conflict
      return res;
   }

   
   /**
    * True while the video player manager lists at least one active player.
    */
   static boolean isVideoPlaying()
   {
	   return PlayerManagerFactory
	   		.getInstance()
	   			.getVideoPlayerManager()
	   				.getActivePlayers().length > 0;
   }

   
   /**
    * Copies five preferences: interlacing and flicker filtering by priority only, aspect ratio and
    * resolution with value and priority, and the screen rectangle with its value but a fixed
    * PREFERRED priority in place of whatever priority config held.
    */
   private static HVideoConfigTemplate constructVideoConfigTemplate(HScreenConfigTemplate config) {
      BDVideoConfigTemplate videoconf = new BDVideoConfigTemplate();

      videoconf.setPreference(HScreenConfigTemplate.INTERLACED_DISPLAY,
            config.getPreferencePriority(HScreenConfigTemplate.INTERLACED_DISPLAY));
      videoconf.setPreference(HScreenConfigTemplate.FLICKER_FILTERING,
            config.getPreferencePriority(HScreenConfigTemplate.FLICKER_FILTERING));
      videoconf.setPreference(HScreenConfigTemplate.PIXEL_ASPECT_RATIO, 
            config.getPreferenceObject(HScreenConfigTemplate.PIXEL_ASPECT_RATIO),
            config.getPreferencePriority(HScreenConfigTemplate.PIXEL_ASPECT_RATIO));
      videoconf.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, 
            config.getPreferenceObject(HScreenConfigTemplate.PIXEL_RESOLUTION),
            config.getPreferencePriority(HScreenConfigTemplate.PIXEL_RESOLUTION));
      videoconf.setPreference(HScreenConfigTemplate.SCREEN_RECTANGLE, 
              config.getPreferenceObject(HScreenConfigTemplate.SCREEN_RECTANGLE),
              HScreenConfigTemplate.PREFERRED);

      return videoconf;
   }

   /**
    * The same five-preference copy producing a graphics template; each call returns a new object,
    * which conflictsWithGraphicsConfiguration relies on when building its second template.
    */
   private static HGraphicsConfigTemplate constructGraphicsConfigTemplate(HScreenConfigTemplate config) {
      HGraphicsConfigTemplate gconf = new HGraphicsConfigTemplate();

      gconf.setPreference(HScreenConfigTemplate.INTERLACED_DISPLAY,
            config.getPreferencePriority(HScreenConfigTemplate.INTERLACED_DISPLAY));
      gconf.setPreference(HScreenConfigTemplate.FLICKER_FILTERING,
            config.getPreferencePriority(HScreenConfigTemplate.FLICKER_FILTERING));
      gconf.setPreference(HScreenConfigTemplate.PIXEL_ASPECT_RATIO, 
            config.getPreferenceObject(HScreenConfigTemplate.PIXEL_ASPECT_RATIO),
            config.getPreferencePriority(HScreenConfigTemplate.PIXEL_ASPECT_RATIO));
      gconf.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, 
            config.getPreferenceObject(HScreenConfigTemplate.PIXEL_RESOLUTION),
            config.getPreferencePriority(HScreenConfigTemplate.PIXEL_RESOLUTION));
      gconf.setPreference(HScreenConfigTemplate.SCREEN_RECTANGLE, 
                          config.getPreferenceObject(HScreenConfigTemplate.SCREEN_RECTANGLE),
                          HScreenConfigTemplate.PREFERRED);

      return gconf;
   }

    /**
     * Constructs a HScreenConfigTemplate based upon the resolution config params
     * of the given type. i.e GRAPHICS,VIDEO, BG
     * @param dc Device Paramaters containg the resolution flags
     * @param type a type value indicating what type of HScreenConfigTemplate to create.
     * @return HScreenConfigTemplate based on the type passed in with it's priorites and values
     * set from the device config, or null if type is not GRAPHICS, VIDEO, or BG
     */
    static HScreenConfigTemplate constructScreenConfigTemplate(BDJDeviceConfig dc, int type) 
    {
        // winRes stays -1 only on the default branch, which returns null before the resolution
        // switch reads it.
        HScreenConfigTemplate hsconfig = null;
        int winRes = -1;

        // create the correct type of template based upon the type passed in
         switch(type)
        {
            case GRAPHICS:
            {
                hsconfig = new HGraphicsConfigTemplate();
                winRes = dc.getGraphicsResolution();
                break;
            }
            case VIDEO:
            {
                hsconfig = new BDVideoConfigTemplate();
                winRes = dc.getVideoResolution();

                // The keep-resolution flag becomes REQUIRED or REQUIRED_NOT, never DONT_CARE, so
                // the template always constrains it.
                if(dc.keepResolution == true)
                {
                    hsconfig.setPreference(BDVideoConfigTemplate.KEEP_RESOLUTION,
                                       HScreenConfigTemplate.REQUIRED );
                }
                else {
                    hsconfig.setPreference(BDVideoConfigTemplate.KEEP_RESOLUTION,
                               HScreenConfigTemplate.REQUIRED_NOT);                    
                }
                
                break;
            }
            case BG:
            {
                hsconfig = new HBackgroundConfigTemplate();
                winRes = dc.getBackgroundResolution();
                // The still-image flag is likewise always REQUIRED or REQUIRED_NOT.
                if(dc.isBackgroundStillImage())
                {
                    hsconfig.setPreference(HBackgroundConfigTemplate.STILL_IMAGE,
                                       HScreenConfigTemplate.REQUIRED);
                }
                else {
                    hsconfig.setPreference(HBackgroundConfigTemplate.STILL_IMAGE,
                                       HScreenConfigTemplate.REQUIRED_NOT);
                }
                
                break;
            }
            default:
            {
                break;
            }
        }

        // Reached only when type is none of GRAPHICS, VIDEO or BG.
        if(hsconfig == null)
        {
            Log.error(ENTNAME,"HScreen.constructScreenConfigTemplate found a null template");
            return null;
        }

        // Defaults go in before the resolution switch; they set different preferences, so neither
        // step overwrites the other.
        constructScreenConfigDefaults(hsconfig, dc);

        // pixel aspect ratio (7) and pixel resolution (8) follow the window resolution
        switch(winRes)
        {
            // These three codes share the 1_1 pixel aspect ratio whatever the device aspect ratio
            // is, and the code itself is passed to getResolutionDimension.
            case 1:
            case 2:
            case 6:
            {
                hsconfig.setPreference(HScreenConfigTemplate.PIXEL_ASPECT_RATIO,
                             HScreenDevice.getPixelAspectRatioDimension(HScreenDevice.PIXEL_ASPECT_RATIO_1_1),
                             HScreenConfigTemplate.REQUIRED );
                
                hsconfig.setPreference( HScreenConfigTemplate.PIXEL_RESOLUTION,
                           HScreenDevice.getResolutionDimension(winRes), HScreenConfigTemplate.REQUIRED);
                break;
            }
            // The aspect ratio pair depends on getDeviceConfigurationsSDResolution: 5 selects the
            // 11_10 / 120_99 pair used by code 5, anything else the 48_45 / 64_45 pair used by
            // code 4, and ASPECT_4_3 takes the first of the pair. Example: helper returns 5 and
            // the device is ASPECT_4_3, giving PIXEL_ASPECT_RATIO_11_10.
            case 3:
            {
                if(DeviceConfigrationsHelper.getDeviceConfigurationsSDResolution() == 5)
                {
                    hsconfig.setPreference(HScreenConfigTemplate.PIXEL_ASPECT_RATIO,
                                 (dc.getAspectRatio() == BDJDeviceConfig.ASPECT_4_3) ? HScreenDevice.getPixelAspectRatioDimension(HScreenDevice.PIXEL_ASPECT_RATIO_11_10) : HScreenDevice.getPixelAspectRatioDimension(HScreenDevice.PIXEL_ASPECT_RATIO_120_99),
                                 HScreenConfigTemplate.REQUIRED );
                }
                else {
                    hsconfig.setPreference(HScreenConfigTemplate.PIXEL_ASPECT_RATIO,
                                 (dc.getAspectRatio() == BDJDeviceConfig.ASPECT_4_3) ? HScreenDevice.getPixelAspectRatioDimension(HScreenDevice.PIXEL_ASPECT_RATIO_48_45) : HScreenDevice.getPixelAspectRatioDimension(HScreenDevice.PIXEL_ASPECT_RATIO_64_45),
                                 HScreenConfigTemplate.REQUIRED );                    
                }
                
                hsconfig.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION,
                         HScreenDevice.getResolutionDimension(winRes),HScreenConfigTemplate.REQUIRED);
                
                break;
            }
            case 4:
            {
                hsconfig.setPreference(HScreenConfigTemplate.PIXEL_ASPECT_RATIO,
                             (dc.getAspectRatio() == BDJDeviceConfig.ASPECT_4_3) ? HScreenDevice.getPixelAspectRatioDimension(HScreenDevice.PIXEL_ASPECT_RATIO_48_45) : HScreenDevice.getPixelAspectRatioDimension(HScreenDevice.PIXEL_ASPECT_RATIO_64_45),
                             HScreenConfigTemplate.REQUIRED );
                
                hsconfig.setPreference( HScreenConfigTemplate.PIXEL_RESOLUTION,
                           HScreenDevice.getResolutionDimension(winRes), HScreenConfigTemplate.REQUIRED);
                break;
            }
            case 5:
            {
                hsconfig.setPreference(HScreenConfigTemplate.PIXEL_ASPECT_RATIO,
                             (dc.getAspectRatio() == BDJDeviceConfig.ASPECT_4_3) ? HScreenDevice.getPixelAspectRatioDimension(HScreenDevice.PIXEL_ASPECT_RATIO_11_10) : HScreenDevice.getPixelAspectRatioDimension(HScreenDevice.PIXEL_ASPECT_RATIO_120_99),
                             HScreenConfigTemplate.REQUIRED );

                hsconfig.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION,
                         HScreenDevice.getResolutionDimension(winRes),HScreenConfigTemplate.REQUIRED);                
                break;
            }
            // Any other code leaves aspect ratio and resolution unset, so the template constrains
            // neither.
            default:
            {
                break;
            }
        }
        return hsconfig;
    }

    /**
     * Sets default values for BG,VIDEO,GRAPHCIS templates
     * @param hsconfig the template to have priorites set for.
     * @param dcfg the curernt device config.
     */
    static void constructScreenConfigDefaults(HScreenConfigTemplate hsconfig, BDJDeviceConfig dcfg) 
    {
        // Everything set here is DONT_CARE except the screen rectangle, which is REQUIRED to equal
        // HScreenDevice.getScreenRectangle().
        hsconfig.setPreference(HScreenConfigTemplate.INTERLACED_DISPLAY,
                          HScreenConfigTemplate.DONT_CARE);
        hsconfig.setPreference(HScreenConfigTemplate.FLICKER_FILTERING,
                          HScreenConfigTemplate.DONT_CARE);
        hsconfig.setPreference( HScreenConfigTemplate.SCREEN_RECTANGLE,
                           HScreenDevice.getScreenRectangle(),HScreenConfigTemplate.REQUIRED);
        hsconfig.setPreference( HScreenConfigTemplate.VIDEO_GRAPHICS_PIXEL_ALIGNED, 
                  null, HScreenConfigTemplate.DONT_CARE);    

        hsconfig.setPreference(  HScreenConfigTemplate.ZERO_GRAPHICS_IMPACT,
            HScreenConfigTemplate.DONT_CARE);
        hsconfig.setPreference(HScreenConfigTemplate.ZERO_VIDEO_IMPACT,
                          HScreenConfigTemplate.DONT_CARE);
        hsconfig.setPreference( HScreenConfigTemplate.ZERO_BACKGROUND_IMPACT ,
                             HScreenConfigTemplate.DONT_CARE );         
    }    


    /**
     * Background version of the five-preference copy; STILL_IMAGE is not carried over, so
     * background conflict checks ignore it.
     */
    static private HBackgroundConfigTemplate constructBackgroundConfigTemplate(HScreenConfigTemplate config) {
        HBackgroundConfigTemplate bconf = new HBackgroundConfigTemplate();

        bconf.setPreference(HScreenConfigTemplate.INTERLACED_DISPLAY,
              config.getPreferencePriority(HScreenConfigTemplate.INTERLACED_DISPLAY));
        bconf.setPreference(HScreenConfigTemplate.FLICKER_FILTERING,
              config.getPreferencePriority(HScreenConfigTemplate.FLICKER_FILTERING));
        bconf.setPreference(HScreenConfigTemplate.PIXEL_ASPECT_RATIO, 
              config.getPreferenceObject(HScreenConfigTemplate.PIXEL_ASPECT_RATIO),
              config.getPreferencePriority(HScreenConfigTemplate.PIXEL_ASPECT_RATIO));
        bconf.setPreference(HScreenConfigTemplate.PIXEL_RESOLUTION, 
              config.getPreferenceObject(HScreenConfigTemplate.PIXEL_RESOLUTION),
              config.getPreferencePriority(HScreenConfigTemplate.PIXEL_RESOLUTION));
        bconf.setPreference(HScreenConfigTemplate.SCREEN_RECTANGLE, 
                                     config.getPreferenceObject(HScreenConfigTemplate.SCREEN_RECTANGLE),
                                     HScreenConfigTemplate.PREFERRED);


        return bconf;
    }

}
