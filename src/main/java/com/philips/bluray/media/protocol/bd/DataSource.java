package com.philips.bluray.media.protocol.bd;

import com.philips.bluray.logger.Log;
import com.philips.bluray.media.content.audio.pcm.SoundBDMVParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.media.MediaLocator;
import javax.media.Time;

import org.bluray.net.BDLocator;
import org.davic.net.InvalidLocatorException;
import org.dvb.dsmcc.ServiceDomain;

/**
 * 
 * Blu-ray disc MediaLocator DataSource (BDLocator)
 * 
 */
public class DataSource extends javax.media.protocol.DataSource {
	private boolean connected = false;
	private boolean started = false;

	private BDLocator bdlocator = null;
	private String contentType = null;
	
	/**
	 * @return the duration in milliseconds, or a negative value if unknown
	 */
	protected native long nativeGetDuration();

	/**
	 * Instantiates a new bD data source.
	 */
	public DataSource() {
		super();
	}

	/**
	 * Instantiates a new bD data source.
	 * 
	 * @param locator
	 *            the locator
	 */
	public DataSource(MediaLocator locator) {
		super(locator);
	}

	/* (non-Javadoc)
	 * @see javax.media.protocol.DataSource#getControl(java.lang.String)
	 */
	public Object getControl(String controlType) {
		return null;
	}

	/* (non-Javadoc)
	 * @see javax.media.protocol.DataSource#getControls()
	 */
	public Object[] getControls() {
		return new Object[] {};
	}

	/* (non-Javadoc)
	 * @see javax.media.protocol.DataSource#getContentType()
	 */
	public String getContentType() {
		if ( this.connected ) {
			return contentType;
		} else {
			throw new IllegalStateException("DataSource was not connected.");
		}
	}

	/* (non-Javadoc)
	 * @see javax.media.protocol.DataSource#getDuration()
	 */
	public Time getDuration() {
		// Only a started MPEG source asks the native layer. Started implies connected, because
		// start requires a connection and disconnect clears both flags, so getContentType cannot
		// throw here.
		if ( this.started == true && "video/mpeg".equals( this.getContentType() ) ) {
			long duration = nativeGetDuration();
			if ( duration >= 0 ) {
				// nativeGetDuration reports milliseconds but Time takes nanoseconds, so 1500 ms
				// becomes 1,500,000,000 ns.
				return new Time( duration * 1000 * 1000 );
			}
		}
		return javax.media.protocol.DataSource.DURATION_UNKNOWN;
	}

	/* (non-Javadoc)
	 * @see javax.media.protocol.DataSource#connect()
	 */
	public void connect() throws IOException {
		if ( this.connected ) {
			throw new IllegalStateException("DataSource was already connected.");
		}
		try {
			this.bdlocator = createBDLocator(super.getLocator().toString());
		} catch (InvalidLocatorException e) {
			throw new IOException("invalid locator");
		}
		// Stays "unknown" for other locator kinds and for a sound.bdmv that does not hold exactly
		// one sound.
		this.contentType = "unknown";
		if( bdlocator.isPlayListItem() ) {
			this.contentType = "video/mpeg";
		} else if ( bdlocator.isSoundItem() ) {
			this.contentType = "audio/pcm";
		} else if ( bdlocator.isJarFileItem() ) {
			// parse the sound.bdmv file to determine the number of sounds
			// that exist in it; if there is 1, it is treated as audio/pcm
			
			ServiceDomain dvbDomain = new ServiceDomain();
			dvbDomain.attach( bdlocator );
			byte[] header = new byte[ 2048 ];
			int nrOfBytesRead = -1;
			try {
				String mountPath = dvbDomain.getMountPoint().getPath();
				String locStr = bdlocator.getPathSegments();
				String locPath = mountPath + File.separator + locStr.replace('/', File.separatorChar);
				
				FileInputStream fis = new FileInputStream( new File( locPath ) );
				try {
					nrOfBytesRead = fis.read( header );
					Log.debug(DataSource.class.getName(), "read " + nrOfBytesRead + " bytes");
				} finally {
					fis.close();
				}
			} finally {
				dvbDomain.detach();
			}
			
			// fail if too little of the file could be read
			if (nrOfBytesRead >= 46) {
				SoundBDMVParser.SoundIndex soundIndex = SoundBDMVParser.parse(header);
				if (soundIndex.getNrOfSounds() == 1) {
					this.contentType = "audio/pcm";
				}
			} else {
				throw new IOException("Error reading sound.bdmv file");
			}
		}
		// Set only after every step has succeeded, so a failed connect leaves the source
		// disconnected and connect may be called again.
		this.connected = true;
	}

	/* (non-Javadoc)
	 * @see javax.media.protocol.DataSource#disconnect()
	 */
	public void disconnect() {
		if ( this.connected ) {
			try {
				stop();
			} catch (IOException io) {
				// ignore
			}
		}
		// Both flags are reset even when the source was never connected. Errors from stop are
		// dropped.
		this.connected = false;
		this.started = false;
	}

	/* (non-Javadoc)
	 * @see javax.media.protocol.DataSource#start()
	 */
	public void start() throws IOException {
		if ( !this.connected ) {
			throw new IllegalStateException("DataSource was not connected.");
		}
		if ( this.started ) {
			throw new IllegalStateException("DataSource was already started.");
		}
		this.started = true;
	}

	/* (non-Javadoc)
	 * @see javax.media.protocol.DataSource#stop()
	 */
	public void stop() throws IOException {
		this.started = false;
	}

	/**
	 * Create a new BD locator instance.
	 * 
	 * @param bdlocatorString
	 * @return the created locator
	 * @throws InvalidLocatorException
	 */
	protected BDLocator createBDLocator(String bdlocatorString) throws InvalidLocatorException {
		// Overridable so subclasses can supply their own locator instance.
		return new BDLocator(bdlocatorString);
	}
}
