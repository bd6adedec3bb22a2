package org.dvb.dsmcc;

import com.philips.bluray.io.PathFactory;
import com.philips.bluray.io.dsmcc.StreamMessage;
import com.philips.bluray.io.dsmcc.StreamMessageManager;
import com.philips.bluray.logger.Log;

import java.io.IOException;

import org.bluray.net.BDLocator;
import org.davic.net.InvalidLocatorException;
import org.davic.net.Locator;

/**
 * Gives access to the properties of a DSMCC stream object.
 */
public class DSMCCStream
{
    /**
     * Tag passed to Log calls in this class.
     */
    private static final String ENTNAME = DSMCCStream.class.getName();

    StreamMessage streamMessage;

	/**
	 * Taken from the object's path and used as the disc part of the locator from getStreamLocator.
	 */
	private String discID = null;

	/*
	 * -----------------------------------------------------------------------
	 * constructors - begin
	 * -----------------------------------------------------------------------
	 */
    
	/**
     * Creates a DSMCCStream object given a loaded DSMCCObject.
     * 
     * @param obj 
     * @throws NotLoadedException if the object is not loaded.
     * @throws IllegalObjectTypeException if the object is not a stream
     */
    public DSMCCStream(DSMCCObject obj) throws NotLoadedException,
            IllegalObjectTypeException
    {
		// The caller keeps ownership of the loaded object; this constructor never unloads it.
		if (!obj.isLoaded())
        {
			throw new NotLoadedException("DSMCCObject is not loaded");
		}

		final String absPath = obj.getAbsolutePath();

		discID = PathFactory.getDiscIDFromPath (absPath);

		Log.debug(ENTNAME, "absPath = " + absPath);

		try
		{
			streamMessage = StreamMessageManager.getStreamMessageInstance(obj);
		}
		catch (IllegalObjectTypeException e)
		{
			throw e;
		}
		catch (IOException e)
		{
			throw new NotLoadedException("DSMCCObject is no longer loaded");
		}
    }

    /**
     * Creates a DSMCCStream for the object at the given path. The object is
     * loaded, read and unloaded again.
     * 
     * @param pathname
     *            A pathname string
     * @throws IOException
     * @throws IllegalObjectTypeException
     */
    public DSMCCStream(String pathname) throws IOException,
            IllegalObjectTypeException
    {
        this(pathname, null);
    }

    /**
     * Creates a DSMCCStream from the given parent pathname string and child
     * pathname string. The object is loaded, read and unloaded again.
     * 
     * @param parent
     *            The parent pathname string
     * @param child
     *            The child pathname string, may be null
     * @throws IOException
     * @throws IllegalObjectTypeException
     */
    public DSMCCStream(String parent, String child) throws IOException,
            IllegalObjectTypeException
    {
		// A null child selects the single-path constructor, so DSMCCStream(pathname) names the
		// object by pathname alone.
		DSMCCObject obj = child == null ? new DSMCCObject(parent)
										: new DSMCCObject(parent, child);

		discID = PathFactory.getDiscIDFromPath (obj.getAbsolutePath());

		// Load failures propagate as IOException subtypes. Load, read and unload run in that
		// order, so the message is read while the object is loaded.
		obj.synchronousLoad();
		try
		{
			streamMessage = StreamMessageManager.getStreamMessageInstance(obj);
		}
		finally
		{
			obj.unload();
		}
    }

    /*
     * -----------------------------------------------------------------------
     * constructors - end
     * -----------------------------------------------------------------------
     */

    /**
     * Returns the total duration of the streaming data. The duration is not
     * known, so 0 is always returned.
     * 
     * @return the duration in milliseconds.
     */
	public long getDuration()
	{
		return 0;
	}

	/**
	 * Returns the normal play time of the stream. NPT is not supported, so 0
	 * is always returned.
	 * 
	 * @return the NPT value in milliseconds.
	 * @throws MPEGDeliveryException
	 */
	public long getNPT() throws MPEGDeliveryException
	{
		return 0;
	}

	/**
     * Returns the current NPT rate of the stream. NPT is not supported, so
     * null is always returned.
     * 
     * @return null
     * @throws MPEGDeliveryException
     */
	public NPTRate getNPTRate() throws MPEGDeliveryException
	{
		return null;
	}

	/**
     * NPT listeners are not supported; does nothing.
     * 
     * @param npt
     */
    public void addNPTListener(NPTListener npt)
    {
	}

    /**
     * NPT listeners are not supported; does nothing.
     * 
     * @param npt
     */
    public void removeNPTListener(NPTListener npt)
    {
    }

	/**
     * Returns a locator for the title of this stream if it is an MPEG
     * program. Otherwise, or if no valid locator can be built, this method
     * returns null.
     * 
     * @return the locator
     */
    public Locator getStreamLocator()
    {
		Locator retVal = null;
		// Returns null when the stream is not an MPEG program or when BDLocator rejects the
		// values.
		if (isMPEGProgram())
            try
			{
                retVal = new BDLocator(discID, streamMessage.getTitleNumber(), -1);
			}
			catch (InvalidLocatorException e)
			{
			}
		return retVal;
	}

	/**
	 * Returns if this stream is an MPEG program.
     */
	public boolean isMPEGProgram()
	{
		return streamMessage.isMPEGProgram();
	}

	/**
	 * Indicates whether the stream contains audio.
    */
	public boolean isAudio()
	{
		return streamMessage.isAudio();
	}
	
	/**
	 * Indicates whether the stream contains video.
	 */
	public boolean isVideo()
	{
		return streamMessage.isVideo();
	}
	
	/**
	 * Indicates whether the stream contains DSMCC data.
	 */
	public boolean isData()
	{
		return streamMessage.isData();
	}
}
