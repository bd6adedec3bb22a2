package org.dvb.application;

import com.philips.bluray.logger.Log;

import java.util.BitSet;

import org.davic.net.Locator;

public class AppIcon {
	private final String ENTNAME = getClass().getName();
	protected Locator locator = null;
	protected BitSet iconFlags = null;
	/**
	 * Only subclasses or package code set locator and iconFlags. Until then both getters return
	 * null.
	 */
	protected AppIcon(){}
	
	/**
	 * Retrieves a locator that locates the PNG file containing an application icon.
	 * 
	 * @return A locator representing the file location of an PNG file containing an application icon.
	 */
	public Locator getLocator() {
		// Logs on every call, not only when the locator changes.
		Log.info(ENTNAME,"Retrieving locator="+locator); 
		return (locator);
	}

	/**
	 * Returns a bitset that indicates which icons are available.
	 * 
	 * @return	 A java.util.Bitset of icon flags; null if not set.
	 */
	public BitSet getIconFlags() {
		return (iconFlags);
	}
}
