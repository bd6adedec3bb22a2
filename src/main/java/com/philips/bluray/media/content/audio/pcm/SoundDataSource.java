/*
 * Wraps a SoundDataStream as a JMF DataSource, tracking connected and started flags. start needs a
 * prior connect, and connect and start each reject a second call. disconnect stops the source and
 * drops the stream.
 */
package com.philips.bluray.media.content.audio.pcm;

import java.io.IOException;

import javax.media.Time;
import javax.media.protocol.DataSource;

public class SoundDataSource extends DataSource
{
    private SoundDataStream stream = null;
    private boolean connected = false;
    private boolean started = false;

    public SoundDataSource() {
    }

    public synchronized void setSourceStream(SoundDataStream source) {
        stream = source;
    }

    public SoundDataStream getStream() {
        return stream;
    }

    public Object getControl(java.lang.String str)
    {
	return null;
    }

    public Object[] getControls()
    {
	return new Object[0];
    }

    public String getContentType()
    {
	if(!connected)
	    throw new IllegalStateException("DataSource was not connected.");
	       
	// Reports "audio/pcm" only while a stream is set, else null.
	return((stream == null)? null : "audio/pcm");
    }

    public Time getDuration()
    {
	return DURATION_UNKNOWN;
    }

    public void connect() throws IOException
    {
	if(connected)
	    throw new IllegalStateException("DataSource was already connected.");

	connected = true;
    }

    public void disconnect()
    {
	if(connected)
	{
	    try
	    {
		// stop only resets the flag, so the empty catch never runs in this class.
		stop();
	    }
	    catch(IOException ioe)
	    {}
	}
	    
	connected = false;
	// Clearing the stream means a later reconnect needs setSourceStream again.
	stream = null;
    }

    public void start() throws IOException
    {
	if(!connected)
	    throw new IllegalStateException("DataSource was not connected.");
	if(started)
	    throw new IllegalStateException("DataSource was already started.");
        started = true;
    }

    public void stop() throws IOException
    {
        // stop does not check connected, so after stop a new start is allowed.
        started = false;
    }
}
