/*
 * Reads a jar manifest and keeps two lists of lowercased paths, taken from the comma-separated
 * main attributes "DSMCC-StreamDescription" and "DSMCC-TriggerSignalling". isStream and
 * isStreamEvent normalise a candidate path the same way and test whether it is in the matching
 * list. Instances come only from createManifest, because the constructor is private.
 */
package com.philips.bluray.io.dsmcc;

import com.philips.bluray.logger.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

public final class BDManifest
{
	private static final String ENTNAME      = BDManifest.class.getName();
	private              Collection streamMessageFiles      = new ArrayList();
	private              Collection streamEventMessageFiles = new ArrayList();

	private BDManifest()
	{
	}

	/**
	 * Returns null when the file cannot be opened or read, because IOException is caught. A
	 * missing attribute still yields a manifest, with that list left empty. Tokens are split only
	 * on commas, so "A.sef, B.sef" stores "a.sef" and " b.sef", keeping the space.
	 */
	static final BDManifest createManifest( final String path_ )
	{
		BDManifest bdManifest = null;
		try
		{
			FileInputStream fis = new FileInputStream( path_ );
			try
			{
				Manifest      manifest = new Manifest( fis );
				Attributes    attrib   = manifest.getMainAttributes();
				String streamDesc      = attrib.getValue( "DSMCC-StreamDescription" );
				String streamEventDesc = attrib.getValue( "DSMCC-TriggerSignalling" );
				Log.debug( ENTNAME, "streamDesc = "+streamDesc );
				Log.debug( ENTNAME, "streamEventDesc = "+streamEventDesc );
				bdManifest = new BDManifest();
				if( streamDesc != null )
				{
					StringTokenizer st = new StringTokenizer( streamDesc, "," );
					while( st.hasMoreElements() )
					{
						bdManifest.streamMessageFiles.add( st.nextToken().toLowerCase() );
					}
				}
				if( streamEventDesc != null )
				{
					StringTokenizer st = new StringTokenizer( streamEventDesc, "," );
					while( st.hasMoreElements() )
					{
						bdManifest.streamEventMessageFiles.add( st.nextToken().toLowerCase() );
					}
				}
			}
			finally
			{
				// Closing in finally releases the stream even when Manifest parsing throws.
				fis.close();
			}
		}
		catch( IOException e )
		{
		}
		return bdManifest;
	}

	public boolean isStream( final String path_ )
	{
		// On a platform with '\\' as separator, "BDMV\\JAR\\A.SEF" becomes "bdmv/jar/a.sef".
		// Stored entries are only lowercased, so they match only if they were written with '/'.
		String streamFileCandidate = path_.toLowerCase().replace( File.separatorChar, '/' );
		Log.debug( ENTNAME, "isStream( path )    = "+path_ );
		Log.debug( ENTNAME, "streamFileCandidate = "+streamFileCandidate );
		return streamMessageFiles.contains( streamFileCandidate );
	}

	public boolean isStreamEvent( final String path_ )
	{
		// Uses the same normalisation as isStream, checked against the trigger-signalling list.
		String streamEventFileCandidate = path_.toLowerCase().replace( File.separatorChar, '/' );
		Log.debug( ENTNAME, "isStreamEvent(path)      = "+path_ );
		Log.debug( ENTNAME, "streamEventFileCandidate = "+streamEventFileCandidate );
		return streamEventMessageFiles.contains( streamEventFileCandidate );
	}
}
