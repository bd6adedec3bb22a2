/*
 * Holds one eagerly created instance that builds three player managers once. Video and dripfeed
 * each get a SimplePlayerManager allowing one player. The interactive audio manager is sized from
 * natively reported channel and stereo-stream counts, which are checked against the expected
 * minimums. The getters always return these same instances.
 */
package com.philips.bluray.media.support.player;

import com.philips.bluray.test.Assert;

import org.bluray.system.RegisterAccess;

public class PlayerManagerFactory
{
   private static final int MAX_NR_OF_VIDEO_PLAYERS    = 1;
   private static final int MAX_NR_OF_DRIPFEED_PLAYERS = 1;

   /**
    * Created during class initialization, so the constructor and its native calls run when the
    * class is first used.
    */
   private static PlayerManagerFactory instance = new PlayerManagerFactory();

   private PlayerManager videoPlayerManager = null;
   private PlayerManager audioPlayerManager = null;
   private PlayerManager dripfeedPlayerManager = null;

   private PlayerManagerFactory()
   {
      videoPlayerManager    = new SimplePlayerManager(MAX_NR_OF_VIDEO_PLAYERS);

      dripfeedPlayerManager = new SimplePlayerManager(MAX_NR_OF_DRIPFEED_PLAYERS);

      int nrOfSupportedAudioChannels;
      int nrOfSupportedStereoStreams;

      final int MAX_NR_OF_ALL             = 4;
      final int MAX_NR_OF_STEREO_STREAMS = 1;

      // Example: a profile value of 0x00030000 masks to 0x30000, and shifting by 16 gives 3, so
      // the else branch is taken.
      int npsrData = RegisterAccess.getInstance().getPSR(RegisterAccess.PSR_PLAYER_PROFILE);
      if (((npsrData & 0xF0000) >> 16) == 0x0)
      {
         // Both branches set 4 channels and 1 stereo stream, so these values serve only as the
         // lower bounds checked below.
         nrOfSupportedAudioChannels = MAX_NR_OF_ALL;
         nrOfSupportedStereoStreams = MAX_NR_OF_STEREO_STREAMS;
      }
      else
      {
         nrOfSupportedAudioChannels = MAX_NR_OF_ALL;
         nrOfSupportedStereoStreams = MAX_NR_OF_STEREO_STREAMS;
      }

      // determine if we get what we expect
      final int recheck_nrOfSupportedAudioChannels = nativeGetSupportedNrOfInterActiveAudioChannels();
      final int recheck_nrOfSupportedStereoStreams = nativeGetSupportedNrOfInterActiveAudioStereoStreams();

      // These checks compare the native counts with the expected minimums, for example requiring
      // at least 4 channels.
      Assert.postCondition(recheck_nrOfSupportedAudioChannels >= nrOfSupportedAudioChannels, "Number of supported audio channels should be at least " + nrOfSupportedAudioChannels);
      Assert.postCondition(recheck_nrOfSupportedStereoStreams >= nrOfSupportedStereoStreams, "Number of supported stereo streams should be at least " + nrOfSupportedStereoStreams);


      // The manager is sized from the native counts, which may be larger than the expected values.
      audioPlayerManager = new InteractiveAudioPlayerManager(recheck_nrOfSupportedAudioChannels, recheck_nrOfSupportedStereoStreams);
   }

   /**
    * Gets the instance of the player manager factory
    * @return player manager factory
    */
   public static PlayerManagerFactory getInstance()
   {
      return instance;
   }

   /**
    * Gets the player manager for video playback
    * @return video player manager
    */
   public PlayerManager getVideoPlayerManager()
   {
      return videoPlayerManager;
   }

   /**
    * Gets the player manager for audio playback
    * @return audio player manager
    */
   public PlayerManager getInteractiveAudioPlayerManager()
   {
      return audioPlayerManager;
   }

   /**
    * Gets the player manager for dripfeed playback
    * @return dripfeed player manager
    */
   public PlayerManager getDripfeedPlayerManager()
   {
      return dripfeedPlayerManager;
   }


   private native int nativeGetSupportedNrOfInterActiveAudioChannels();


   private native int nativeGetSupportedNrOfInterActiveAudioStereoStreams();

}
