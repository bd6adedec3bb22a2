package org.havi.ui;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.content.audio.pcm.SoundDataSource;
import com.philips.bluray.media.content.audio.pcm.SoundDataStream;

import java.io.IOException;
import java.net.URL;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.Manager;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.media.Time;
import javax.media.protocol.DataSource;

/**
 * One HSound instance is meant to be used for one single sound.
 */
public class HSound
{
    /**
     * One data source is reused for every sound loaded into this object.
     */
    private SoundDataSource datasource = null;
    Player player = null;
    boolean loop = false;
    private ControllerListener listener = null;

    private final static String ENTNAME = HSound.class.getName();

    /**
     * Constructs an HSound without sound data.
     */
    public HSound()
    {
      datasource = new SoundDataSource();
      // On end of media, the sound restarts while looping. Otherwise it calls playerDeallocate,
      // which has an empty body.
      listener = new ControllerListener()
      {
        public void controllerUpdate(ControllerEvent ev)
        {
          if (!(ev instanceof EndOfMediaEvent))
          {
            return;
          }

          if (loop)
          {
            player.setMediaTime(new Time(0L));
            player.start();
          }
          else
          {
            playerDeallocate();
          }
        }
      };
    }

    final void playerDeallocate()
    {
    }

    /**
     * This method loads the sound data from the specified location.
     * @param filename         a <code>String</code> object
     * @throws IOException     if reading the data throws an exception or if no player
     *                         can be created for the data.
     * @throws SecurityException if access to the data is denied.
     */
    public void load(String filename) throws IOException, SecurityException
    {
      // Disposing first closes the previous player and detaches the listener before the stream is
      // replaced. If connect throws, player stays null and play and loop do nothing.
      dispose();
      datasource.setSourceStream(new SoundDataStream(filename));
      datasource.connect();

      try
      {
        player = createPlayer(datasource);
        player.addControllerListener(listener);
      }

      catch (NoPlayerException e)
      {
        // NoPlayerException is reported as IOException.
        throw new IOException("Cannot find player for: " + filename);
      }
    }


    /**
     * Loads the sound data from the specified location.
     * @param loc              The location from which to load the sound.
     * @throws IOException     If reading the data throws an exception or if no player
     *                         can be created for the data.
     * @throws SecurityException if access to the data is denied.
     */
    public void load(URL loc) throws IOException, SecurityException
    {
      dispose();
      datasource.setSourceStream(new SoundDataStream(loc));
      datasource.connect();

      try
      {
        player = createPlayer(datasource);
        player.addControllerListener(listener);
      }

      catch (NoPlayerException e)
      {
        throw new IOException("Cannot find player for: " + loc.toExternalForm());
      }
    }

    /**
     * Sets the data for the sound.
     * @param theSound         an array of <code>byte</code> objects
     */
    public void set(byte[] theSound)
    {
      // A null array keeps the current sound.
      if (theSound == null)
      {
        return;
      }

      dispose();

      try
      {
        datasource.setSourceStream(new SoundDataStream(theSound));
        datasource.connect();
        player = createPlayer(datasource);
        player.addControllerListener(listener);
      }

      catch (java.io.IOException e)
      {
        // Failures are only logged, and the player may then stay null.
        Log.error(ENTNAME, "HSound.set() caused an IOException");
      }

      catch (javax.media.NoPlayerException e)
      {
        Log.error(ENTNAME, "HSound.set() caused a NoPlayerException");
      }
    }

    /**
     * Play the loaded sound once from the beginning. This method will not block.
     */
    public void play()
    {
      if (player != null)
      {
        // Cleared before starting, so the end-of-media listener will not restart the sound.
        loop = false;
        // The media time is reset only once the player has reached Prefetched.
        if (player.getState() >= Player.Prefetched)
        {
          player.setMediaTime(new Time(0L));
        }

        player.start();
      }
    }
    
    /**
     * Stops playing the sound.
     */
    public void stop()
    {
      if (player != null)
      {
        loop = false;
        player.stop();
        playerDeallocate();
      }
    }

    /**
     * Play the loaded sound in an indefinite loop. This method will not block.
     */
    public void loop()
    {
      if (player != null)
      {
        loop = true;
        if (player.getState() >= Player.Prefetched)
        {
          player.setMediaTime(new Time(0L));
        }

        player.start();
      }
    }

    /**
     * Works with no player; the data source is still disconnected and cleared. The listener is
     * removed before close, so later end-of-media events no longer reach it.
     */
    public void dispose()
    {
      if (player != null)
      {
        loop = false;
        player.removeControllerListener(listener);
        player.close();
        player = null;
      }

      datasource.disconnect();
      datasource.setSourceStream(null);
    }

    /**
     * Creates the player for the given data source; subclasses may override this.
     */
    protected Player createPlayer(DataSource datasource)
    throws NoPlayerException, IOException
    {
        // Subclasses may override this to supply their own player.
        return Manager.createPlayer(datasource);
    }

}
