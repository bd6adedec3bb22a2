/*
 * Builds a fixed table, once at class load, that maps each content handler class name to a map
 * from control interface names to the names of the classes that implement them. Callers look a map
 * up either by the handler's class name or by testing a player object against each listed handler
 * class. Three system properties, each read under a privileged action, choose which of two class
 * names each of the three handlers is registered under. Both lookups return null when no listed
 * handler matches.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.logger.Log;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.media.Controller;

/**
 * Controls supported by which implementation of the Controller that can support
 * them. Read only implementation.
 * 
 */
public class SupportedControls {

    /**
     * Maps the implementation (of a implementation of Player) to controls.
     */
    private final static Map supportedControls;

    /**
     * Key under which the video MPEG handler's control map is stored; the static block below sets
     * it from a system property.
     */
    private static String VIDEO_MPEG_HANDLER_FQN;

    private static String AUDIO_PCM_HANDLER_FQN;

    private static String VIDEO_DVB_MPEG_DRIP_HANDLER_FQN;

    static {
        // Are we using the old content player implementations?
        VIDEO_MPEG_HANDLER_FQN = (String) AccessController.doPrivileged(new PrivilegedAction() {
            // The property is read inside doPrivileged so the check uses this class's own
            // permissions rather than those of every caller on the stack.
            public Object run() {

                return System.getProperty("philips.bluray.useOldVideoMpegPlayer");
            }
        });
        // Any non-null value selects the first name, even "false" or an empty string; only an
        // unset property selects the second name.
        if (VIDEO_MPEG_HANDLER_FQN != null) {
            VIDEO_MPEG_HANDLER_FQN = "com.philips.bluray.media.content.video.mpeg.Handler";
        } else {
            VIDEO_MPEG_HANDLER_FQN = "com.philips.bluray.media.player.content.VideoMpegHandler";
        }

        // Are we using the old content player implementations?
        AUDIO_PCM_HANDLER_FQN = (String) AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {

                return System.getProperty("philips.bluray.useOldAudioPcmPlayer");
            }
        });
        // Same rule as for the video handler: the property only has to be present, and its value
        // is ignored.
        if (AUDIO_PCM_HANDLER_FQN != null) {
            AUDIO_PCM_HANDLER_FQN = "com.philips.bluray.media.content.audio.pcm.Handler";
        } else {
            AUDIO_PCM_HANDLER_FQN = "com.philips.bluray.media.player.content.AudioPcmHandler";
        }

        // Are we using the old content player implementations?
        VIDEO_DVB_MPEG_DRIP_HANDLER_FQN = (String) AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {

                return System.getProperty("philips.bluray.useOldVideoDripfeedPlayer");
            }
        });
        // Same presence-only rule decides the drip feed handler's key.
        if (VIDEO_DVB_MPEG_DRIP_HANDLER_FQN != null) {
            VIDEO_DVB_MPEG_DRIP_HANDLER_FQN = "com.philips.bluray.media.content.video.dvb.mpeg.drip.Handler";
        } else {
            VIDEO_DVB_MPEG_DRIP_HANDLER_FQN = "com.philips.bluray.media.player.content.VideoDripfeedHandler";
        }

        // Each inner map is put into the outer map before it is filled. This works because the
        // outer map keeps a reference to the inner map, so the entries added afterwards show up in
        // lookups.
        supportedControls = new HashMap();

        Map audioVideoPlayerControls = new HashMap();
        supportedControls.put(VIDEO_MPEG_HANDLER_FQN, audioVideoPlayerControls);

        Map audioPcm = new HashMap();
        supportedControls.put(AUDIO_PCM_HANDLER_FQN, audioPcm);

        Map dripFeed = new HashMap();
        supportedControls.put(VIDEO_DVB_MPEG_DRIP_HANDLER_FQN, dripFeed);

        // video content handler
        audioVideoPlayerControls.put("javax.media.GainControl", "com.philips.bluray.media.controls.PrimaryGainControlImpl");
        // Several interface names point to one implementation class. For example, the three
        // subtitling interfaces all map to SubtitlingControlImpl and four audio or language
        // interfaces map to PrimaryAudioControlImpl. A player can therefore answer all of those
        // interface lookups with the same class.
        audioVideoPlayerControls.put("javax.tv.media.AWTVideoSizeControl",
                "com.philips.bluray.media.controls.AWTVideoSizeControlImpl");
        audioVideoPlayerControls.put("javax.tv.media.MediaSelectControl",
                "com.philips.bluray.media.controls.DVBMediaSelectControlImpl");
        audioVideoPlayerControls.put("org.davic.media.AudioLanguageControl",
                "com.philips.bluray.media.controls.PrimaryAudioControlImpl");
        audioVideoPlayerControls.put("org.davic.media.LanguageControl", "com.philips.bluray.media.controls.PrimaryAudioControlImpl");
        audioVideoPlayerControls.put("org.davic.media.MediaTimeEventControl",
                "com.philips.bluray.media.controls.MediaTimeEventControlImpl");
        audioVideoPlayerControls.put("org.davic.media.MediaTimePositionControl",
                "com.philips.bluray.media.controls.MediaTimePositionControlImpl");
        audioVideoPlayerControls.put("org.davic.media.SubtitlingLanguageControl",
                "com.philips.bluray.media.controls.SubtitlingControlImpl");
        audioVideoPlayerControls.put("org.dvb.media.BackgroundVideoPresentationControl",
                "com.philips.bluray.media.controls.BackgroundVideoPresentationControlImpl");
        audioVideoPlayerControls.put("org.dvb.media.DVBMediaSelectControl",
                "com.philips.bluray.media.controls.DVBMediaSelectControlImpl");
        audioVideoPlayerControls.put("org.dvb.media.SubtitlingEventControl",
                "com.philips.bluray.media.controls.SubtitlingControlImpl");
        audioVideoPlayerControls.put("org.dvb.media.VideoFormatControl",
                "com.philips.bluray.media.controls.VideoFormatControlImpl");
        audioVideoPlayerControls.put("org.dvb.media.VideoPresentationControl",
                "com.philips.bluray.media.controls.BackgroundVideoPresentationControlImpl");
        audioVideoPlayerControls.put("org.bluray.media.AngleControl", "com.philips.bluray.media.controls.AngleControlImpl");
        audioVideoPlayerControls.put("org.bluray.media.AudioControl", "com.philips.bluray.media.controls.PrimaryAudioControlImpl");
        audioVideoPlayerControls.put("org.bluray.media.PrimaryAudioControl",
                "com.philips.bluray.media.controls.PrimaryAudioControlImpl");
        audioVideoPlayerControls.put("org.bluray.media.PrimaryGainControl",
                "com.philips.bluray.media.controls.PrimaryGainControlImpl");
        audioVideoPlayerControls.put("org.bluray.media.SecondaryGainControl",
                "com.philips.bluray.media.controls.SecondaryGainControlImpl");
        audioVideoPlayerControls.put("org.bluray.media.OverallGainControl",
                "com.philips.bluray.media.controls.OverallGainControlImpl");
        audioVideoPlayerControls.put("org.bluray.media.PanningControl", "com.philips.bluray.media.controls.PanningControlImpl");
        audioVideoPlayerControls.put("org.bluray.media.PlaybackControl", "com.philips.bluray.media.controls.PlaybackControlImpl");
        audioVideoPlayerControls.put("org.bluray.media.PlayListChangeControl",
                "com.philips.bluray.media.controls.PlayListChangeControlImpl");
        audioVideoPlayerControls.put("org.bluray.media.SubtitlingControl",
                "com.philips.bluray.media.controls.SubtitlingControlImpl");
        audioVideoPlayerControls.put("org.bluray.media.UOMaskTableControl",
                "com.philips.bluray.media.controls.UOMaskTableControlImpl");
        audioVideoPlayerControls.put("org.bluray.media.PiPControl", "com.philips.bluray.media.controls.PiPControlImpl");
        audioVideoPlayerControls.put("org.bluray.media.AsynchronousPiPControl",
                "com.philips.bluray.media.controls.AsynchronousPiPControlImpl");
        audioVideoPlayerControls.put("org.bluray.media.AudioMetadataControl",
                "com.philips.bluray.media.controls.AudioMetadataControlImpl");
        audioVideoPlayerControls.put("org.bluray.media.SecondaryAudioControl",
                "com.philips.bluray.media.controls.SecondaryAudioControlImpl");

        // audio content handler
        audioPcm.put("javax.media.GainControl", "com.philips.bluray.media.controls.InteractiveAudioGainControlImpl");
        // The PCM audio handler gets interactive-audio classes for gain, time position and
        // panning. It shares only OverallGainControlImpl with the video handler.
        audioPcm.put("org.davic.media.MediaTimePositionControl",
                "com.philips.bluray.media.controls.InteractiveAudioMediaTimePositionControlImpl");
        audioPcm.put("org.bluray.media.PanningControl", "com.philips.bluray.media.controls.InteractiveAudioPanningControlImpl");
        audioPcm.put("org.bluray.media.OverallGainControl", "com.philips.bluray.media.controls.OverallGainControlImpl");

        // drip feed content handler
        dripFeed.put("javax.tv.media.AWTVideoSizeControl",
                "com.philips.bluray.media.controls.DripFeedAWTVideoSizeControlImpl");
        // The drip feed handler has just these two controls, both of them drip-feed-specific
        // variants of the video handler's entries.
        dripFeed.put("org.dvb.media.BackgroundVideoPresentationControl",
                "com.philips.bluray.media.controls.DripFeedBackgroundVideoPresentationControlImpl");

    }

    /**
     * Returns a map of control names to class names for the supplied handler
     * class.
     * 
     * @param handlerClassname
     *            the (fully qualified) class name of the handler class.
     */
    public static Map getSupportedControls(String handlerClassname) {
        // The lookup is an exact string match against the resolved handler names. An unknown name
        // returns null, and so does the name of whichever alternative the property did not select.
        return (Map) supportedControls.get(handlerClassname);
    }

    /**
     * Returns a map of control names to class names for the supplied player
     * instance.
     * 
     * @param player
     *            the player for which to return a list of supported controls.
     */
    public static Map getSupportedControls(Controller player) {

        Map map = null;
        String classname;
        // HashMap key order is unspecified, and the loop stops at the first match. If a player
        // were an instance of more than one listed handler class, the map returned would depend on
        // iteration order.
        for (Iterator iter = supportedControls.keySet().iterator(); iter.hasNext();) {
            classname = (String) iter.next();
            try {
                // Class.forName loads and initializes each handler class by name. A class that
                // cannot be found is logged at debug level and skipped, so the search goes on with
                // the remaining keys.
                Class player_class = Class.forName(classname);
                if (player_class.isInstance(player)) {
                    map = (Map) supportedControls.get(classname);
                    break;
                }
            } catch (ClassNotFoundException e) {
                // The Class object's string form serves as the log tag.
                Log.debug(SupportedControls.class.toString(), e,
                        new StringBuffer().append("SupportedControls lists a class that doesn't exist: ").append(classname)
                                .append(".").toString());
            }
        }
        // Stays null when no listed class is both loadable and a supertype of the player's class.
        // This includes a null player, because isInstance(null) is always false.
        return map;
    }
}
