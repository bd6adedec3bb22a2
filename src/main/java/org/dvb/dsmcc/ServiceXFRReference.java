/*
 * Describes one service transfer, built from either a locator with carousel id and path or an NSAP
 * address with path; fields are set only by the constructors, and fields the chosen constructor
 * skips keep their defaults.
 */
package org.dvb.dsmcc;

import org.davic.net.Locator;

/**
 *  ServiceXFRReference provides access to the service transfer's locator,
 *  carousel id, path name and NSAP address.
 */
public class ServiceXFRReference {

	/**
	 * Stays -1 when the NSAP-address constructor is used.
	 */
	private int carouselID = -1;
	
	private Locator locator = null;

	private String pathname = null;

	private byte[] serviceDomainNsapAddress = null;

	
	public ServiceXFRReference(Locator locator, int carouselID, String pathname) {
		this.locator = locator;
		this.carouselID = carouselID;
		this.pathname = pathname;
	}


	/**
	 * The array is stored as given, not copied, so getNSAPAddress returns the caller's own array.
	 */
	public ServiceXFRReference(byte[] serviceDomainNSAPAddress, String pathname) {
		this.serviceDomainNsapAddress = serviceDomainNSAPAddress;
		this.pathname = pathname;
	}


	public Locator getLocator() {
		return locator;
	}
	
	public int getCarouselId() {
		return carouselID;
	}

			
	public String getPathName() {
		return pathname;
	}


	public byte[] getNSAPAddress() {
		return serviceDomainNsapAddress;
	}

} // ServiceXFRReference
